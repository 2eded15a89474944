/*
 * STAND-IN for the amplifier, a Bluetooth LE device that is not rebuilt here. It plays the
 * peripheral through Robolectric's Bluetooth shadows: on connectGatt it offers service FFE0 with
 * characteristic FFE1 (write, notify) beside the two generic services, reports the connection,
 * keeps its own state (8 routing codes, 2 bridge modes, a signal level) and answers each command
 * of the protocol that the README lists with a notification posted to the main looper.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Amplifier {

    public static final String ADDRESS = "00:11:22:33:44:55";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Pattern COMMAND = Pattern.compile("\\[(\\d)\\]\\[(\\d)\\](?:\\[(\\d)\\])?");

    private final int[] routing = new int[8];
    /** Mode of the pair whose first channel is 0 and of the one at 2: 0 bridged, 1 stereo. */
    private final int[] bridge = {1, 1};
    private int signal = -60;
    private boolean notifying;
    private ShadowBluetoothGatt link;

    public Amplifier(String address) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
                .setGattConnectionInterceptor(gatt -> accept(gatt, address));
    }

    public int routing(int channel) {
        return routing[channel];
    }

    public int bridge(int firstChannel) {
        return bridge[firstChannel / 2];
    }

    public void setSignal(int level) {
        signal = level;
        if (link != null) {
            link.setRssi(level);
        }
    }

    /** The app's subscription is lost: commands still take effect, but no reply reaches the app. */
    public void dropNotifications() {
        notifying = false;
    }

    private void accept(BluetoothGatt gatt, String address) {
        BluetoothGattService uart = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic port = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        port.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(port);
        link = shadowOf(gatt);
        link.addDiscoverableService(new BluetoothGattService(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        link.addDiscoverableService(new BluetoothGattService(UUID.fromString("00001801-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        link.addDiscoverableService(uart);
        link.allowCharacteristicNotification(port);
        link.setRssi(signal);
        link.setGattCallback(new Air(link.getGattCallback()));
        new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(address));
    }

    /** Carries the app's GATT calls to the app's callback, and the written commands to the amplifier. */
    private class Air extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Air(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(CLIENT_CONFIG)) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            byte[] reply = (answer(new String(characteristic.getValue())) + "\r\n").getBytes();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (notifying) {
                    characteristic.setValue(reply);
                    app.onCharacteristicChanged(gatt, characteristic, reply);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }
    }

    String answer(String command) {
        Matcher m = COMMAND.matcher(command);
        if (!m.matches()) {
            return "ERR";
        }
        int kind = Integer.parseInt(m.group(1));
        int a = Integer.parseInt(m.group(2));
        int b = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
        if (kind == 3 && a < 8 && b >= 0 && b <= 6) {
            routing[a] = b;
            return "OK";
        }
        if (kind == 2 && (a == 0 || a == 2) && (b == 0 || b == 1)) {
            bridge[a / 2] = b;
            return "OK";
        }
        if (kind == 0 && a == 3 && b == -1) {
            StringBuilder table = new StringBuilder("L:");
            for (int i = 0; i < routing.length; i++) {
                table.append(i == 0 ? "" : "!").append(routing[i]);
            }
            return table.toString();
        }
        return "ERR";
    }
}
