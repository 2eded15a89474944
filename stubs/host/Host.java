/*
 * The host's part, played here by Robolectric as the phone: grants BLUETOOTH_CONNECT (as the phone
 * does for an app that targets 30), registers BluetoothLeService's binder for bindService, starts
 * the stand-in amplifier and points api.tutorials.example at the stand-in tutorials server.
 * Used by the launcher and the tests alike.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Path;

import org.robolectric.Robolectric;

import br.com.talsator.xair.BluetoothLeService;

public final class Host {

    public static final String API_HOST = "api.tutorials.example";
    private static final String PORT_PROPERTY = "host.tutorials.port";

    private Host() {
    }

    /** Prepares the phone for the app and returns the stand-in amplifier at Amplifier.ADDRESS. */
    public static Amplifier start(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Intent intent = new Intent(app, BluetoothLeService.class);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(intent));
        return new Amplifier(Amplifier.ADDRESS);
    }

    /** Starts the stand-in tutorials server on data and sends https://api.tutorials.example/ to it. */
    public static TutorialsServer startTutorials(Path data) throws IOException {
        TutorialsServer server = new TutorialsServer(data);
        pointApiAt(server.port());
        return server;
    }

    /** The JVM takes one URL handler factory; it reads the port anew on each request. */
    public static synchronized void pointApiAt(int port) {
        if (System.getProperty(PORT_PROPERTY) == null) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!API_HOST.equals(url.getHost())) {
                        throw new IOException("no route from the host to " + url.getHost());
                    }
                    int to = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                    return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), to, url.getFile()).openConnection();
                }
            });
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
    }
}
