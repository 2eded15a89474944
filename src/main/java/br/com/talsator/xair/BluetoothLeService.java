/*
 * Wraps one BLE GATT connection for the activities that bind to it. initialize obtains the
 * adapter, connect opens the link, and mGattCallback turns each connection, discovery and data
 * event into a broadcast that receivers filter by action. After a successful discovery the
 * callback caches the command characteristic and enables its notifications. Callers fetch it with
 * getmBluetoothCharacteristic and pass it to writeDataToCharacteristic. Notification, read and
 * RSSI results all arrive as ACTION_DATA_AVAILABLE with text in EXTRA_DATA. Calls must go
 * initialize, connect, then write only after ACTION_GATT_SERVICES_DISCOVERED, since the
 * characteristic is null until then and is cleared again on disconnect.
 */
package br.com.talsator.xair;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Keeps the GATT connection to the amplifier and reports what happens on it as
 * "com.example.bluetooth.le.*" broadcasts. Commands go to characteristic FFE1 of service FFE0,
 * whose notifications carry the replies.
 */
public class BluetoothLeService extends Service {

    /**
     * broadcastUpdate sends these as the Intent action, and MainActivity's receiver compares
     * against the same constants.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * Set only when broadcastUpdate gets non-null data, so connect, disconnect and discovery
     * broadcasts carry no extra.
     */
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor that onServicesDiscovered writes with ENABLE_NOTIFICATION_VALUE. Without that
     * write the device does not send notifications, even though setCharacteristicNotification
     * enabled them on the phone side.
     */
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Returned by onBind, so a client in this process gets the service object itself through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address of the last connect call; together with mBluetoothGatt it lets connect skip a repeat
     * connection.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Null until discovery finds the characteristic, and reset to null on disconnect.
     */
    private BluetoothGattCharacteristic mBluetoothCharacteristic;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery starts as soon as the link is up; its result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED, null);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cleared so that callers fetching it after a drop get null, and
                // writeDataToCharacteristic's null check then skips the write.
                mBluetoothCharacteristic = null;
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery broadcasts nothing, so a listener waiting for
            // ACTION_GATT_SERVICES_DISCOVERED keeps waiting.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w("BluetoothLeService", "onServicesDiscovered received: " + status);
                return;
            }
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service != null) {
                mBluetoothCharacteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            }
            // Notifications are enabled locally and, when the descriptor exists, on the device as
            // well; the descriptor write completes asynchronously.
            if (mBluetoothCharacteristic != null) {
                gatt.setCharacteristicNotification(mBluetoothCharacteristic, true);
                BluetoothGattDescriptor descriptor = mBluetoothCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            // Sent after every successful discovery, whether or not the characteristic was found.
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The bytes become text with the platform default charset, so an "L:" reply
                // reaches receivers as that string.
                broadcastUpdate(ACTION_DATA_AVAILABLE, new String(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are how replies to written commands arrive; they use the same action
            // and extra as reads.
            broadcastUpdate(ACTION_DATA_AVAILABLE, new String(characteristic.getValue()));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // RSSI results share the data action and are told apart by their prefix, e.g. a
                // reading of -72 arrives as "rssi:-72".
                broadcastUpdate(ACTION_DATA_AVAILABLE, "rssi:" + rssi);
            }
        }
    };

    private void broadcastUpdate(String action, String data) {
        final Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    /**
     * Looks up the adapter once and caches it. Returns false when there is no Bluetooth system
     * service or adapter, and MainActivity then finishes.
     */
    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                mBluetoothAdapter = manager.getAdapter();
            }
        }
        return mBluetoothAdapter != null;
    }

    /** Connects to the device at address; a second call for the address already held keeps that connection. */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return true;
        }
        // autoConnect is false, so this is a direct connection attempt. Returning true only means
        // the attempt started; the outcome comes later in onConnectionStateChange.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before connect has run; otherwise the services from the last discovery.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /**
     * The value arrives asynchronously in onCharacteristicRead as an ACTION_DATA_AVAILABLE
     * broadcast.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    public BluetoothGattCharacteristic getmBluetoothCharacteristic() {
        return mBluetoothCharacteristic;
    }

    /**
     * Writes are dropped silently when there is no GATT or no characteristic. withResponse selects
     * WRITE_TYPE_DEFAULT, which waits for the device's acknowledgement, over
     * WRITE_TYPE_NO_RESPONSE.
     */
    public void writeDataToCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, boolean withResponse) {
        if (mBluetoothGatt == null || characteristic == null) {
            return;
        }
        characteristic.setValue(data);
        characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /** Forgets the characteristic's last value locally; nothing is written to the device. */
    public void cleanLE(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            characteristic.setValue(new byte[0]);
        }
    }

    /** Reads the RSSI of the connected device; the value arrives as "rssi:<value>". */
    public void readDeviceRssi(BluetoothDevice device) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readRemoteRssi();
        }
    }
}
