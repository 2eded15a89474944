/*
 * Robolectric tests of the Routing screen, opened from the main screen's menu or directly with
 * named. In DEMO they check the six-channel local layout and the merging of bridged channels. With
 * the Amplifier they follow a change from click to device state to the reloaded table. They also
 * cover the back-press delay, the signal icon and unlocking after unanswered reads. The last tests
 * check that a missing stored table closes the screen and that the model name picks the channel
 * rows and extra columns.
 */
package br.com.talsator.xair;

import static br.com.talsator.xair.Phone.idle;
import static br.com.talsator.xair.Phone.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Amplifier;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /**
     * Only create runs, so the activity is not started or resumed, and no main screen has loaded a
     * table first.
     */
    private static Routing named(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Routing.class);
        intent.putExtra(Routing.EXTRAS_DEVICE_NAME, name);
        intent.putExtra(Routing.EXTRAS_DEVICE_ADDRESS, Amplifier.ADDRESS);
        return Robolectric.buildActivity(Routing.class, intent).create().get();
    }

    @Test
    public void demoShowsSixChannelsAndRedrawsLocally() {
        Phone.start();
        Routing routing = Phone.open(Phone.main(null), R.id.menuRouting, Routing.class).get();
        // DEMO keeps rows for channels 1 to 6. Rows 7 and 8 are removed, not just hidden, so
        // findViewById returns null.
        assertNotNull(routing.findViewById(R.id.LLCH6));
        assertNull(routing.findViewById(R.id.LLCH7));
        assertNull(routing.findViewById(R.id.LLCH8));
        for (int ch = 0; ch < 6; ch++) {
            // Every DEMO channel starts on the LR choice.
            assertEquals(R.drawable.lrbutton, image(routing, routing.LRButtons[ch].getId()));
        }
        // In DEMO a click redraws at once: the chosen button turns active and LR switches to its
        // unclicked image.
        routing.findViewById(R.id.LeftCH2Button).performClick();
        assertEquals(R.drawable.leftbutton, image(routing, R.id.LeftCH2Button));
        assertEquals(R.drawable.lrunclickedbutton, image(routing, R.id.LRCH2Button));
    }

    @Test
    public void demoWithPairOneBridgedJoinsChannelsOneAndTwo() {
        Phone.start();
        ActivityController<MainActivity> main = Phone.main(null);
        main.get().btnBridge1.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Routing routing = Phone.open(main, R.id.menuRouting, Routing.class).get();
        // With pair 1 bridged, channels 1 and 2 share one row labelled CH 1/2 and row 2 is gone,
        // while the later rows stay.
        assertNull(routing.findViewById(R.id.LLCH2));
        assertNotNull(routing.findViewById(R.id.LLCH4));
        assertEquals("CH 1/2", ((TextView) routing.findViewById(R.id.CH1RoutingText)).getText().toString());
    }

    @Test
    public void withTheAmplifierAChangeIsSentConfirmedAndReloaded() {
        Amplifier amp = Phone.start();
        ActivityController<MainActivity> main = Phone.main("X8");
        ActivityController<Routing> screen = Phone.open(main, R.id.menuRouting, Routing.class);
        Routing routing = screen.get();
        // The table stored by the main screen puts channel 1 on AB.
        assertEquals(R.drawable.routing_ab_button, image(routing, R.id.LRCH1Button));

        // Until the device confirms, the channel's other choices stay disabled, although the
        // device already holds 2 at index 0.
        routing.findViewById(R.id.LeftCH1Button).performClick();
        assertFalse(routing.findViewById(R.id.RightCH1Button).isEnabled());
        assertEquals(2, amp.routing(0));
        // Running the looper delivers the confirmation, which enables the row again and draws A as
        // selected.
        idle();
        assertTrue(routing.findViewById(R.id.RightCH1Button).isEnabled());
        assertEquals(R.drawable.routing_a_button, image(routing, R.id.LeftCH1Button));
        routing.findViewById(R.id.RightCH3Button).performClick();
        idle();
        // Right on channel 3 is stored as 1 at index 2; Left was sent as 2 above.
        assertEquals(1, amp.routing(2));

        // Back on the main screen the table is read again; the next Routing draws it.
        screen.pause().stop().destroy();
        main.resume();
        idle();
        routing = Phone.open(main, R.id.menuRouting, Routing.class).get();
        assertEquals(R.drawable.routing_a_button, image(routing, R.id.LeftCH1Button));
        assertEquals(R.drawable.routing_ab_button, image(routing, R.id.LRCH2Button));
        assertEquals(R.drawable.routing_b_button, image(routing, R.id.RightCH3Button));
        assertEquals(R.drawable.routing_ab_unclickbutton, image(routing, R.id.LRCH3Button));
    }

    @Test
    public void backTwiceOrLeavingWithinTheBackDelayClosesWithoutACrash() {
        Phone.start();
        ActivityController<MainActivity> main = Phone.main("X8");
        Routing routing = Phone.open(main, R.id.menuRouting, Routing.class).get();
        // Two back presses within the delay, then one second of clock, must finish the screen
        // without a crash from the pending delayed work.
        routing.onBackPressed();
        routing.onBackPressed();
        Phone.idleFor(1000);
        assertTrue(routing.isFinishing());

        main.resume();
        Phone.idle();
        ActivityController<Routing> screen = Phone.open(main, R.id.menuRouting, Routing.class);
        // One back press followed by destroying the screen before the delay ends must not crash
        // when the delayed work runs.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        Phone.idleFor(1000);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void signalIsShownAndThreeReadsUnlockWithoutAnAnswer() {
        Amplifier amp = Phone.start();
        // A signal of -72 is expected to draw the connection2 icon.
        amp.setSignal(-72);
        Routing routing = Phone.open(Phone.main("X8"), R.id.menuRouting, Routing.class).get();
        assertEquals(R.drawable.connection2, image(routing, R.id.RoutingSignalBarImage));

        // With replies dropped the channel stays locked: still disabled after 4 seconds, then
        // re-enabled by 6 seconds with Right left unselected.
        amp.dropNotifications();
        routing.findViewById(R.id.RightCH4Button).performClick();
        assertEquals(1, amp.routing(3));
        Phone.idleFor(4000);
        assertFalse(routing.findViewById(R.id.LeftCH4Button).isEnabled());
        Phone.idleFor(2000);
        assertTrue(routing.findViewById(R.id.LeftCH4Button).isEnabled());
        assertEquals(R.drawable.routing_b_unclickedbutton, image(routing, R.id.RightCH4Button));
    }

    @Test
    public void withoutAStoredTableTheScreenCloses() {
        Phone.start();
        // Nothing has stored command_L in this fresh app, so once the looper runs the screen
        // finishes with a toast mentioning (L).
        Routing routing = named("X8");
        idle();
        assertTrue(routing.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(L)"));
    }

    @Test
    public void channelsAndColumnsFollowTheModelName() {
        Phone.start();
        // X4 gets four rows and no C column. X8 gets eight rows with C but no ABC. PRO8 shows ABC
        // and draws Left with routingaunclickedbutton.
        Routing x4 = named("X4");
        assertNotNull(x4.findViewById(R.id.LLCH4));
        assertNull(x4.findViewById(R.id.LLCH5));
        assertEquals(View.GONE, x4.findViewById(R.id.C_CH1Button).getVisibility());

        Routing x8 = named("X8");
        assertNotNull(x8.findViewById(R.id.LLCH8));
        assertEquals(View.VISIBLE, x8.findViewById(R.id.C_CH1Button).getVisibility());
        assertEquals(View.GONE, x8.findViewById(R.id.ABC_CH1Button).getVisibility());

        Routing pro8 = named("PRO8");
        assertNotNull(pro8.findViewById(R.id.LLCH8));
        assertEquals(View.VISIBLE, pro8.findViewById(R.id.ABC_CH1Button).getVisibility());
        assertEquals(R.drawable.routingaunclickedbutton, image(pro8, R.id.LeftCH1Button));
    }
}
