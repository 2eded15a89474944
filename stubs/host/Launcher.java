/*
 * The start: Robolectric plays the phone. It does the host's part (Host), launches MainActivity
 * with the device name and address given on the command line (no name: DEMO), lets the looper
 * run, prints what the main screen shows and saves it as a PNG. Run it as the README says:
 *   mvn -q test -Dtest=Launcher [-Ddevice.name=X8 -Ddevice.address=00:11:22:33:44:55] [-Dscreen.png=FILE]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import br.com.talsator.xair.MainActivity;
import br.com.talsator.xair.Routing;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        TutorialsServer tutorials = Host.startTutorials(Path.of("stubs", "tutorials.json"));
        Intent intent = new Intent(app, MainActivity.class);
        String name = System.getProperty("device.name");
        if (name != null) {
            intent.putExtra(Routing.EXTRAS_DEVICE_NAME, name);
            intent.putExtra(Routing.EXTRAS_DEVICE_ADDRESS, System.getProperty("device.address", Amplifier.ADDRESS));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Main screen of " + (name == null ? "DEMO" : name) + ":");
        show(screen, "  ");
        System.out.println("Stored routing (command_L): "
                + app.getSharedPreferences("commands", 0).getString("command_L", "none").trim());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = System.getProperty("screen.png", "target/main-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
        tutorials.stop();
    }

    private static void show(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            String line = indent + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                line += " \"" + ((TextView) view).getText() + "\"";
            }
            int background = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
            if (background > 0) {
                line += " [" + view.getResources().getResourceEntryName(background) + "]";
            }
            System.out.println(line + " " + view.getWidth() + "x" + view.getHeight() + " at x=" + (int) view.getX());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
