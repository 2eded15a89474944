package br.com.talsator.xair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Amplifier;
import host.Host;

/** Test helper: the phone as a user drives it, with the host's part done by host.Host. */
final class Phone {

    private Phone() {
    }

    static Amplifier start() {
        MainActivity.mBridge1 = false;
        MainActivity.mBridge2 = false;
        return Host.start(RuntimeEnvironment.getApplication());
    }

    /** MainActivity as the launcher starts it; name null means DEMO. */
    static ActivityController<MainActivity> main(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (name != null) {
            intent.putExtra(Routing.EXTRAS_DEVICE_NAME, name);
            intent.putExtra(Routing.EXTRAS_DEVICE_ADDRESS, Amplifier.ADDRESS);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Presses a side-menu entry of main and brings up the screen it starts, main going to the background. */
    static <T extends Activity> ActivityController<T> open(ActivityController<MainActivity> main, int entry, Class<T> screen) {
        main.get().findViewById(entry).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
