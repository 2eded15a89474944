/*
 * Shows the two channel-pair switches and a slide-in menu, and with a device drives the amplifier
 * through the bound BluetoothLeService. With no device name in the launch intent it runs as DEMO:
 * no service is bound and no receiver is registered. Otherwise onCreate binds, and
 * onServiceConnected initializes and connects. After that, mGattUpdateReceiver reacts to the
 * service's broadcasts. Discovery triggers loadRouting, whose "L:" reply is saved and hides the
 * progress bar. An "OK" reply reloads the table when callBridgeRefresh is set. loadTimeout ends a
 * load that gets no table within 30 seconds.
 */
package br.com.talsator.xair;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main screen: the bridge/stereo switch of each channel pair and the side menu that opens Routing
 * and Help. With a device it keeps the BLE link and stores the device's routing table in the
 * "commands" preferences, where Routing reads it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so each pair's bridge state survives across instances of this activity until
     * something resets it.
     */
    static boolean mBridge1 = false, mBridge2 = false;
    /**
     * Also static. It is "DEMO" when the launch intent names no device, and onCreate, onResume,
     * onPause and onDestroy all check for that value.
     */
    static String mDeviceName;
    private String mDeviceAddress;

    /** 0 = the pair is bridged, 1 = stereo. */
    int modo1 = 1, modo2 = 1;
    View btnBridge1, btnStereo1, btnBridge2, btnStereo2, buttonToggleMainLayout;
    LinearLayout menuComandos2, toggleLayoutMain, toggleLayoutPages;
    ProgressBar pgsBar;
    /**
     * When true, the next reply containing "OK" clears it and reloads the routing table; "OK"
     * replies that arrive while it is false are ignored.
     */
    boolean callBridgeRefresh = false;
    /**
     * True while the main layout is slid aside to show the menu, as the menu test checks after
     * each toggle.
     */
    boolean buttonToggleMainLayoutStatus = false;
    boolean toggleFirst = true;
    /**
     * Display width in pixels. The menu test expects the pages layout to be this minus 200, e.g.
     * 880 on a 1080-pixel screen.
     */
    int screenWidth;

    private BluetoothLeService mBluetoothLeService;
    private boolean mConnected = false;
    /**
     * Created on the main thread with its looper, so loadTimeout runs on the UI thread and may
     * touch pgsBar.
     */
    private final android.os.Handler mHandler = new android.os.Handler();
    /**
     * Runs only if no "L:" reply removed it first; setLoadTimer re-arms it for each load.
     */
    private final Runnable loadTimeout = new Runnable() {
        @Override
        public void run() {
            pgsBar.setVisibility(View.GONE);
            Toast.makeText(MainActivity.this, "Loading failed. Try again.", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both extras use Routing's keys, the same ones this screen passes on when it opens
        // Routing.
        mDeviceName = getIntent().getStringExtra(Routing.EXTRAS_DEVICE_NAME);
        mDeviceAddress = getIntent().getStringExtra(Routing.EXTRAS_DEVICE_ADDRESS);
        if (mDeviceName == null) {
            mDeviceName = "DEMO";
        }
        // The width is read once here and kept for the side-menu layout.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        btnBridge1 = findViewById(R.id.btnBridge1);
        btnStereo1 = findViewById(R.id.btnStereo1);
        btnBridge2 = findViewById(R.id.btnBridge2);
        btnStereo2 = findViewById(R.id.btnStereo2);
        menuComandos2 = findViewById(R.id.menuComandos2);
        pgsBar = findViewById(R.id.pgsBar);
        toggleLayoutMain = findViewById(R.id.toggleLayoutMain);
        toggleLayoutPages = findViewById(R.id.toggleLayoutPages);
        buttonToggleMainLayout = findViewById(R.id.buttonToggleMainLayout);

        // One toggle instance handles both the bridge and stereo buttons of a pair, so either
        // click goes through the same confirmation. The STEREO text label has its own listener.
        Bridge1Toggle bridge1 = new Bridge1Toggle(this);
        btnBridge1.setOnClickListener(bridge1);
        btnStereo1.setOnClickListener(bridge1);
        findViewById(R.id.txtStereo1).setOnClickListener(new Stereo1Relay(this));
        Bridge2Toggle bridge2 = new Bridge2Toggle(this);
        btnBridge2.setOnClickListener(bridge2);
        btnStereo2.setOnClickListener(bridge2);
        findViewById(R.id.txtStereo2).setOnClickListener(new Stereo2Relay(this));
        buttonToggleMainLayout.setOnClickListener(new ToggleMenuListener(this));
        findViewById(R.id.menuRouting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing receives the same name and address, so it opens in the same DEMO or
                // device mode as this screen.
                Intent intent = new Intent(MainActivity.this, Routing.class);
                intent.putExtra(Routing.EXTRAS_DEVICE_NAME, mDeviceName);
                intent.putExtra(Routing.EXTRAS_DEVICE_ADDRESS, mDeviceAddress);
                startActivity(intent);
            }
        });
        findViewById(R.id.menuHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HelpPopUp.class));
            }
        });

        // Only a named device binds the service; the bind callback does the connecting.
        if (!mDeviceName.equals("DEMO")) {
            bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize means no Bluetooth adapter, so the screen closes because nothing
            // could be sent.
            if (!mBluetoothLeService.initialize()) {
                finish();
                return;
            }
            // The result is not checked; success shows up later as ACTION_GATT_CONNECTED.
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                // This only records the state. The table is requested after discovery, because the
                // write needs the discovered characteristic.
                mConnected = true;
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                mConnected = false;
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                loadRouting();
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                if (data == null) {
                    return;
                }
                // The whole reply, prefix included, is stored under command_L, e.g.
                // "L:0!0!0!0!0!0!0!0\r\n" in the tests. The timer and the bar are then cleared
                // because the load is done.
                if (data.startsWith("L:")) {
                    getSharedPreferences("commands", MODE_PRIVATE).edit().putString("command_L", data).apply();
                    mHandler.removeCallbacks(loadTimeout);
                    pgsBar.setVisibility(View.GONE);
                } else if (data.contains("OK") && callBridgeRefresh) {
                    callBridgeRefresh = false;
                    loadRouting();
                }
            }
        }
    };

    /** Asks the device for its routing table; the "L:" reply is stored by mGattUpdateReceiver. */
    private void loadRouting() {
        // The bar is shown and the timeout armed before the write, so a lost reply still ends with
        // the bar hidden and a toast.
        pgsBar.setVisibility(View.VISIBLE);
        setLoadTimer();
        write("[0][3]");
    }

    /** Pair i (0 or 2) to mode m: 0 bridged, 1 stereo. */
    void setBridge(int i, int m) {
        write("[2][" + i + "][" + m + "]");
    }

    /** (Re)arms the single load timeout. */
    void setLoadTimer() {
        // Removing first keeps at most one pending timeout, so each load restarts the 30000 ms
        // count instead of stacking timers.
        mHandler.removeCallbacks(loadTimeout);
        mHandler.postDelayed(loadTimeout, 30000);
    }

    private void write(String command) {
        // Skipped in DEMO and before the service is bound. getBytes uses the default charset,
        // which gives plain ASCII bytes for these bracketed commands.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), command.getBytes(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mDeviceName.equals("DEMO")) {
            // The receiver is registered only from onResume to onPause, so broadcasts sent while
            // another screen is on top are not seen here.
            registerReceiver(mGattUpdateReceiver, Routing.makeGattUpdateIntentFilter());
            // Returning with a live link, for example from Routing, reads the table again and so
            // picks up changes made there.
            if (mConnected) {
                loadRouting();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mDeviceName.equals("DEMO")) {
            unregisterReceiver(mGattUpdateReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot touch the views of a destroyed activity.
        mHandler.removeCallbacks(loadTimeout);
        if (!mDeviceName.equals("DEMO")) {
            unbindService(mServiceConnection);
        }
    }
}
