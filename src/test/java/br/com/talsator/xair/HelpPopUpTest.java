/*
 * Robolectric tests of the Help screen against a tutorials server that serve starts from a JSON
 * file. Each test opens Help from the main screen's menu and waits for the loading spinner to
 * hide. It then clicks rows and checks the dialog or web view they bring up. stopServer stops the
 * server and restores user.language after every test, so no state leaks into the next one.
 */
package br.com.talsator.xair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.talsator.xair.Model.Tutorial;
import host.Host;
import host.TutorialsServer;

@RunWith(RobolectricTestRunner.class)
public class HelpPopUpTest {

    /**
     * Read when the test object is built, before any test changes it, so stopServer can put it
     * back.
     */
    private final String language = System.getProperty("user.language");
    private TutorialsServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.setProperty("user.language", language);
    }

    /**
     * Resets the phone side first, then serves data as the tutorial list.
     */
    private void serve(Path data) throws Exception {
        Phone.start();
        server = Host.startTutorials(data);
    }

    /** Opens Help from the side menu and waits until the spinner is hidden. */
    private static HelpPopUp openHelp() throws Exception {
        HelpPopUp help = Phone.open(Phone.main(null), R.id.menuHelp, HelpPopUp.class).get();
        View spinner = help.findViewById(R.id.loadTutorial);
        // Polls every 20 ms, running the main looper each time so posted callbacks are delivered.
        // After 10 seconds it stops, and the assertion below then fails.
        for (long end = System.currentTimeMillis() + 10000; spinner.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            Phone.idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
        return help;
    }

    private static AlertDialog click(HelpPopUp help, int position) {
        // Calls the list's item-click handling directly with no row view; position doubles as the
        // id, matching TutorialAdapter.getItemId.
        help.listView.performItemClick(null, position, position);
        Phone.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsTheTutorialsOpensTextAndVideoAndGoesBack() throws Exception {
        serve(Path.of("stubs", "tutorials.json"));
        HelpPopUp help = openHelp();
        ListAdapter list = help.listView.getAdapter();
        // The stub holds three tutorials. Item 2 is checked through getView to cover the adapter's
        // row layout.
        assertEquals(3, list.getCount());
        assertEquals("Connecting", ((Tutorial) list.getItem(0)).getTitle());
        assertEquals("Routing", ((Tutorial) list.getItem(1)).getTitle());
        assertEquals("Bridge video", ((TextView) list.getView(2, null, help.listView)
                .findViewById(R.id.tutorialTitle)).getText().toString());

        AlertDialog dialog = click(help, 1);
        assertEquals("Routing", shadowOf(dialog).getTitle().toString());
        assertEquals("Each channel plays the left input, the right input or both.",
                ((TextView) shadowOf(dialog).getView()).getText().toString());

        // A video item hides the list layout ll and puts the web view into cl. The first back
        // press removes the web view and shows the list again; only the second press closes the
        // screen.
        click(help, 2);
        assertEquals(View.GONE, help.ll.getVisibility());
        assertEquals("https://videos.tutorials.example/bridge.mp4", shadowOf(help.webView).getLastLoadedUrl());
        assertEquals(help.cl, help.webView.getParent());
        help.onBackPressed();
        assertNull(help.webView.getParent());
        assertEquals(View.VISIBLE, help.ll.getVisibility());
        assertTrue(!help.isFinishing());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void textFollowsTheSystemLanguage() throws Exception {
        // With pt as the system language, the dialog shows titlePT and textPT of the same record.
        System.setProperty("user.language", "pt");
        serve(Path.of("stubs", "tutorials.json"));
        AlertDialog dialog = click(openHelp(), 0);
        assertEquals("Conectando", shadowOf(dialog).getTitle().toString());
        assertEquals("Ligue o amplificador e escolha-o na lista de aparelhos.",
                ((TextView) shadowOf(dialog).getView()).getText().toString());
    }

    @Test
    public void aBadItemOrNoServerLeavesNoList() throws Exception {
        Path data = Files.createTempFile("tutorials", ".json");
        // An item with no text fields makes the whole load fail, so the adapter stays null instead
        // of showing a partial list.
        Files.writeString(data, "[{\"app\": \"app2\", \"category\": \"tutorial\", \"idTutorial\": \"1\", "
                + "\"orderIndex\": 0, \"isVideo\": 0, \"title\": \"No texts\"}]");
        serve(data);
        assertNull(openHelp().listView.getAdapter());

        // With the server stopped, the request fails and again no adapter is set, while openHelp
        // still sees the spinner hide.
        server.stop();
        server = null;
        assertNull(openHelp().listView.getAdapter());
    }
}
