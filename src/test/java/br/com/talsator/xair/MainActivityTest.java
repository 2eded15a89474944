/*
 * Robolectric tests of the main screen, in DEMO and against the Amplifier returned by Phone.start.
 * The DEMO test walks both pairs through cancel and confirm and checks each button background and
 * the combined menu image. The menu test checks slide positions and widths. The amplifier tests
 * check the stored routing table, the bridge command reaching the device and the 30-second load
 * timeout.
 */
package br.com.talsator.xair;

import static br.com.talsator.xair.Phone.background;
import static br.com.talsator.xair.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Amplifier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Presses a button of the newest dialog and runs the looper, so its handler and any posted
     * work finish before the next assertion.
     */
    private static void answerDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void demoBridgesEachPairOnlyAfterConfirmingAndLeavesAtOnce() {
        Phone.start();
        MainActivity main = Phone.main(null).get();
        // A null name sends no extras, so the activity falls back to DEMO.
        assertEquals("DEMO", MainActivity.mDeviceName);

        // Pair 1: cancel keeps stereo, OK bridges, the STEREO label goes back at once.
        main.btnBridge1.performClick();
        // The neutral button is the cancel choice: the pair stays in stereo and modo1 stays 1.
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, main.modo1);
        assertEquals(R.drawable.bridgeoff, background(main.btnBridge1));
        // Pressing STEREO also opens the bridge dialog, because both buttons share one listener.
        main.btnStereo1.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, main.modo1);
        assertTrue(MainActivity.mBridge1);
        assertEquals(R.drawable.bridgeon, background(main.btnBridge1));
        assertEquals(R.drawable.stereooff, background(main.btnStereo1));
        // menuComandos2 reflects both pairs: dynamic_power2c with only pair 1 bridged,
        // dynamic_power3c with only pair 2, dynamic_power1c with both and dynamic_power4c with
        // neither.
        assertEquals(R.drawable.dynamic_power2c, background(main.menuComandos2));
        // The label switches back to stereo at once, with no dialog.
        main.findViewById(R.id.txtStereo1).performClick();
        assertEquals(1, main.modo1);
        assertFalse(MainActivity.mBridge1);
        assertEquals(R.drawable.bridgeoff, background(main.btnBridge1));
        assertEquals(R.drawable.stereoon, background(main.btnStereo1));
        assertEquals(R.drawable.dynamic_power4c, background(main.menuComandos2));

        // Pair 2 through its own classes.
        main.btnBridge2.performClick();
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, main.modo2);
        main.btnBridge2.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, main.modo2);
        assertTrue(MainActivity.mBridge2);
        assertEquals(R.drawable.bridgeon, background(main.btnBridge2));
        assertEquals(R.drawable.dynamic_power3c, background(main.menuComandos2));

        // Both bridged.
        main.btnBridge1.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.dynamic_power1c, background(main.menuComandos2));
        main.findViewById(R.id.txtStereo2).performClick();
        assertFalse(MainActivity.mBridge2);
        assertEquals(R.drawable.stereoon, background(main.btnStereo2));
        assertEquals(R.drawable.dynamic_power2c, background(main.menuComandos2));
        // DEMO never shows the progress bar because no load is sent.
        assertEquals(View.GONE, main.pgsBar.getVisibility());
    }

    @Test
    public void sideMenuSetsWidthsOnFirstShowThenSlides() {
        Phone.start();
        MainActivity main = Phone.main(null).get();
        main.buttonToggleMainLayout.performClick();
        idle();
        // The pages layout is the screen width less 200 pixels, and the main layout slides right
        // by that amount, e.g. to x 880 on a 1080-pixel screen.
        int pages = main.screenWidth - 200;
        assertEquals(pages, main.toggleLayoutPages.getWidth());
        assertEquals(main.screenWidth, main.toggleLayoutMain.getWidth());
        assertEquals(pages, main.toggleLayoutMain.getX(), 0.5f);
        assertTrue(main.buttonToggleMainLayoutStatus);

        main.buttonToggleMainLayout.performClick();
        // Closing and reopening are animated, so the clock is advanced one second before positions
        // are checked.
        Phone.idleFor(1000);
        assertEquals(0, main.toggleLayoutMain.getX(), 0.5f);
        assertFalse(main.buttonToggleMainLayoutStatus);

        main.buttonToggleMainLayout.performClick();
        Phone.idleFor(1000);
        assertEquals(pages, main.toggleLayoutMain.getX(), 0.5f);
        // While the menu is open, the toggle button is turned 180 degrees.
        assertEquals(180, main.buttonToggleMainLayout.getRotation(), 0.5f);
    }

    @Test
    public void withTheAmplifierLoadsTheTableAndSendsTheBridge() {
        Amplifier amp = Phone.start();
        // A device name makes Phone.main pass the amplifier address, so binding, connecting and
        // loading the table all happen during setup.
        MainActivity main = Phone.main("X8").get();
        SharedPreferences commands = main.getSharedPreferences("commands", 0);
        assertEquals("L:0!0!0!0!0!0!0!0\r\n", commands.getString("command_L", null));
        assertEquals(View.GONE, main.pgsBar.getVisibility());

        // Cleared so the next check proves the table was stored again by the reload that follows
        // the bridge's OK.
        commands.edit().clear().commit();
        main.btnBridge1.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming pair 1 sets index 0 on the device to 0 (bridged) and leaves pair 2, index 2,
        // at 1 (stereo).
        assertEquals(0, amp.bridge(0));
        assertEquals(1, amp.bridge(2));
        // The receiver cleared it when the OK arrived.
        assertFalse(main.callBridgeRefresh);
        assertEquals("L:0!0!0!0!0!0!0!0\r\n", commands.getString("command_L", null));
        assertEquals(View.GONE, main.pgsBar.getVisibility());
    }

    @Test
    public void loadTimerHidesTheBarWhenNoAnswerComes() {
        Amplifier amp = Phone.start();
        MainActivity main = Phone.main("X8").get();
        main.btnBridge2.performClick();
        // From here the amplifier sends no replies, so the reload never gets its "L:" answer.
        amp.dropNotifications();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, amp.bridge(2));
        assertEquals(View.VISIBLE, main.pgsBar.getVisibility());
        // The bar is still visible at 29 seconds. One more second reaches the 30000 ms timeout,
        // which hides the bar and shows the failure toast.
        Phone.idleFor(29000);
        assertEquals(View.VISIBLE, main.pgsBar.getVisibility());
        Phone.idleFor(1000);
        assertEquals(View.GONE, main.pgsBar.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("failed"));
    }
}
