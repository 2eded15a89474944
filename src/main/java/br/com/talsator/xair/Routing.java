/*
 * Shows and changes the per-channel output routing of a Bluetooth LE device, with one row of
 * selector buttons for each channel. Unless the device name is "DEMO", onCreate binds
 * BluetoothLeService, looks up the views, removes rows according to the channel count and the
 * bridge flags in MainActivity, and wires the click handlers. Once the service connects, the rows
 * are drawn from a value list cached in SharedPreferences and an RSSI poll starts. A click writes
 * a "[3][channel][code]" command, records it in lastLESEND and locks the buttons.
 * mGattUpdateReceiver then redraws that row through setBtnPress on an "OK" reply, or unlocks after
 * three RSSI replies. The device name picks the button set and the drawables throughout.
 */
package br.com.talsator.xair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * All state lives in instance fields shared by the service callbacks, the broadcast receiver, the
 * Handler runnable and the click listeners, and all of these run on the main thread, so no field
 * needs synchronisation as long as that stays true.
 */
public class Routing extends AppCompatActivity {

    /**
     * Keys of the extras read from the starting Intent. The name decides demo mode, button set and
     * channel count, and the address is what onServiceConnected passes to connect.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE = "DEVICE";

    /**
     * Assigned in restoreData, which reads the "commands" file in private mode.
     */
    SharedPreferences preferences;

    private String mDeviceName, mDeviceAddress;
    private BluetoothLeService mBluetoothLeService;
    /**
     * True from registration in onResume until quit, the delayed task in onBackPressed or
     * onDestroy first releases the receiver and the service binding; each of these checks it, so
     * the pair is released at most once.
     */
    private boolean registerGattReceiver = false;

    LinearLayout MainLL;
    /**
     * Each array has eight slots indexed by channel 0 to 7. ABButtons, ACButtons and BCButtons are
     * looked up with the same ids as CButtons, CDButtons and DButtons, so each pair holds the same
     * view objects.
     */
    ImageButton[] LButtons, LRButtons, RButtons, CButtons, CDButtons, DButtons, ABButtons, ACButtons, BCButtons, ABCButtons;
    TextView[] RoutingCHTexts;
    TextView RoutingRssi, RoutingCHBarText;
    ImageView RoutingSignalBarImage;
    Activity activity;
    ProgressBar pBar;

    private BluetoothDevice mDevice;
    /**
     * Set once from getChNumber to 4, 6 or 8 and read by setComponents to decide which rows stay.
     */
    int ChNo = 0;
    boolean isLoading = true;
    /**
     * Delay in milliseconds between RSSI requests made by runnable.
     */
    int rssiReadTime = 2000;

    ProgressDialog progress;

    int screenHeight, screenWidth;

    /**
     * Created with the activity on the main thread, so everything posted to it runs on the UI
     * thread.
     */
    android.os.Handler mHandler = new android.os.Handler();

    private boolean mConnected = false;

    LinearLayout topBar2, LLCH2, LLCH3, LLCH4, LLCH5, LLCH6, LLCH7, LLCH8, SeparatorCH2, SeparatorCH3, SeparatorCH4, SeparatorCH5, SeparatorCH6, SeparatorCH7, SeparatorCH8;

    /**
     * Holds "[command][index]" for the last write, for example "[R][2]", which setBtnPress parses
     * when the device confirms. It stays empty until the first click.
     */
    String lastLESEND = "";

    int timeOut = 30000;

    /**
     * loadingData is true while a command waits for its reply. countRSI counts RSSI replies since
     * the last setLoadingData call and releases the lock when no reply comes.
     */
    boolean loadingData = false;
    int countRSI = 0;

    /**
     * Ends the screen after a failed load and shows a toast with the given code, for example "L"
     * from restoreData. For a real device the receiver and the binding are released only if still
     * registered, and the flag is cleared so onDestroy does not release them again.
     */
    private void quit(final String code){
        System.out.println("Finalizando Activity");
        if(!mDeviceName.equals("DEMO")) {
            if (registerGattReceiver){
                unregisterReceiver(mGattUpdateReceiver);
                unbindService(mServiceConnection);
                registerGattReceiver = false;
            }
            mBluetoothLeService = null;
        }
        activity.finish();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Error loading values ("+code+")\nTry again.\nReset "+mDeviceName+" if the error insist", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Draws every channel from the string cached under "command_L", not from a read of the device.
     * The buttons stay locked and the progress bar shows while this runs. It needs a connected
     * mBluetoothLeService, so it is only called from onServiceConnected.
     */
    private void restoreData(){
        setLoadingData(true);
        pBar.setVisibility(View.VISIBLE);

        preferences = getSharedPreferences("commands", MODE_PRIVATE);
        mBluetoothLeService.cleanLE(mBluetoothLeService.getmBluetoothCharacteristic());
        String resultL = preferences.getString("command_L", "");

        System.out.println("Resultado --> " + resultL);

        // A missing value, or one of three characters or fewer, ends the screen through quit("L").
        // On that path the buttons stay locked and the bar stays visible until the activity is
        // gone.
        if (resultL != null && resultL.length() > 3) {
            // The first two and the last two characters are dropped. For example, a stored
            // "[[0!2!1]]" of length 9 gives substring(2, 7) = "0!2!1", so channel 0 gets code 0,
            // channel 1 gets code 2 and channel 2 gets code 1.
            String result = resultL.substring(2, resultL.length()-2);

            System.out.println("Dados --> " + result);


            // Every piece must parse as an int or parseInt throws, and there may be at most eight
            // pieces because the button arrays have eight slots. The split is recomputed on each
            // pass but gives the same pieces every time.
            for (int i = 0; i < result.split("!").length; i++) {
                Log.e("VETOR " + i, result.split("!")[i]);
                setValueAndButtons(i, Integer.parseInt(result.split("!")[i]));
            }

            // The lock is set and cleared within this one main-thread call, so no broadcast can
            // arrive while restoreData holds it.
            pBar.setVisibility(View.GONE);
            setLoadingData(false);
            isLoading = false;
        }else{
            quit("L");
        }

    }

    /**
     * Shows demo mode by drawing all eight rows with code 0 and no Bluetooth traffic. loadingData
     * is assigned directly instead of through setLoadingData, so the buttons keep their default
     * enabled state.
     */
    private void restoreDEMO(){
        for(int i = 0; i < 8; i++) {
            setValueAndButtons(i, 0);
        }
        loadingData = false;
        isLoading = false;
    }

    /**
     * Maps an RSSI string to one of five bar images. The bands are -50 and above for four bars,
     * -51 to -70 for three, -71 to -85 for two, -86 to -95 for one, and below -95 for none. For
     * example, "-72" fails the first two tests and passes rssi >= -85, giving connection2. The
     * value must parse as an int.
     */
    private void setRssiValueAndImage(String value){
        int rssi = Integer.parseInt(value);
        if (rssi >= -50) {
            RoutingSignalBarImage.setImageResource(R.drawable.connection4);
        } else if (rssi < -50 && rssi >= -70) {
            RoutingSignalBarImage.setImageResource(R.drawable.connection3);
        } else if (rssi < -70 && rssi >= -85) {
            RoutingSignalBarImage.setImageResource(R.drawable.connection2);
        } else if (rssi < -85 && rssi >= -95) {
            RoutingSignalBarImage.setImageResource(R.drawable.connection1);
        } else if (rssi < -95) {
            RoutingSignalBarImage.setImageResource(R.drawable.connection0);
        }
    }

    /**
     * Draws one channel for a routing code, which is the same code the click handlers send: 0
     * lights the middle button (LR, or B on PRO8), 1 the right one, 2 the left one, and 3, 4 and 5
     * light C, CD and D (AB, AC and BC on PRO8). Code 6 is ABC and is drawn only on PRO8. Names
     * are tested as an "X8" prefix first, then an exact "PRO8", then everything else, so a name
     * must have at least two characters.
     */
    private void setValueAndButtons(int channel, int value){
        if(value == 0) {
            if(mDeviceName.substring(0,2).equals("X8")) {
                LButtons[channel].setImageResource(R.drawable.routing_a_unclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.routing_ab_button);
                RButtons[channel].setImageResource(R.drawable.routing_b_unclickedbutton);
            }else if(mDeviceName.equals("PRO8")){
                LButtons[channel].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.routingbbutton);
                RButtons[channel].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[channel].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[channel].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[channel].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[channel].setImageResource(R.drawable.routingabcunclickedbutton);
            }else{
                LButtons[channel].setImageResource(R.drawable.leftunclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.lrbutton);
                RButtons[channel].setImageResource(R.drawable.rightunclickedbutton);
            }

        }else if(value == 1) {
            if(mDeviceName.substring(0,2).equals("X8")) {
                LButtons[channel].setImageResource(R.drawable.routing_a_unclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.routing_ab_unclickbutton);
                RButtons[channel].setImageResource(R.drawable.routing_b_button);
            }else if(mDeviceName.equals("PRO8")){
                LButtons[channel].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[channel].setImageResource(R.drawable.routingcbutton);
                ABButtons[channel].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[channel].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[channel].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[channel].setImageResource(R.drawable.routingabcunclickedbutton);
            }else{
                LButtons[channel].setImageResource(R.drawable.leftunclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.lrunclickedbutton);
                RButtons[channel].setImageResource(R.drawable.rightbutton);
            }
        }else if(value == 2) {
            if(mDeviceName.substring(0,2).equals("X8")) {
                LButtons[channel].setImageResource(R.drawable.routing_a_button);
                LRButtons[channel].setImageResource(R.drawable.routing_ab_unclickbutton);
                RButtons[channel].setImageResource(R.drawable.routing_b_unclickedbutton);
            }else if(mDeviceName.equals("PRO8")){
                LButtons[channel].setImageResource(R.drawable.routingabutton);
                LRButtons[channel].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[channel].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[channel].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[channel].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[channel].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[channel].setImageResource(R.drawable.routingabcunclickedbutton);
            }else{
                LButtons[channel].setImageResource(R.drawable.leftbutton);
                LRButtons[channel].setImageResource(R.drawable.lrunclickedbutton);
                RButtons[channel].setImageResource(R.drawable.rightunclickedbutton);
            }
        }else if(value == 3) {
            if(mDeviceName.equals("PRO8")){
                LButtons[channel].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[channel].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[channel].setImageResource(R.drawable.routingabbutton);
                ACButtons[channel].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[channel].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[channel].setImageResource(R.drawable.routingabcunclickedbutton);
            }else {
                CButtons[channel].setImageResource(R.drawable.routing_c_button);
                CDButtons[channel].setImageResource(R.drawable.routing_cd_unclickbutton);
                DButtons[channel].setImageResource(R.drawable.routing_d_unclickedbutton);
            }
        }else if(value == 4) {
            if(mDeviceName.equals("PRO8")){
                LButtons[channel].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[channel].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[channel].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[channel].setImageResource(R.drawable.routingacbutton);
                BCButtons[channel].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[channel].setImageResource(R.drawable.routingabcunclickedbutton);
            }else {
                CButtons[channel].setImageResource(R.drawable.routing_c_unclickedbutton);
                CDButtons[channel].setImageResource(R.drawable.routing_cd_button);
                DButtons[channel].setImageResource(R.drawable.routing_d_unclickedbutton);
            }
        }else if(value == 5) {
            if(mDeviceName.equals("PRO8")){
                LButtons[channel].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[channel].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[channel].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[channel].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[channel].setImageResource(R.drawable.routingbcbutton);
                ABCButtons[channel].setImageResource(R.drawable.routingabcunclickedbutton);
            }else {
                CButtons[channel].setImageResource(R.drawable.routing_c_unclickedbutton);
                CDButtons[channel].setImageResource(R.drawable.routing_cd_unclickbutton);
                DButtons[channel].setImageResource(R.drawable.routing_d_button);
            }
        }else if(value == 6) {
            if(mDeviceName.equals("PRO8")){
                LButtons[channel].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[channel].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[channel].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[channel].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[channel].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[channel].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[channel].setImageResource(R.drawable.routingabcbutton);
            }
        }
    }

    /**
     * Runs once bindService in onCreate succeeds. Service connection callbacks arrive on the main
     * thread after onCreate has returned, so the views and arrays that restoreData uses already
     * exist.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If the service cannot set up Bluetooth the screen closes, and neither restore nor
            // polling starts.
            if (!mBluetoothLeService.initialize()) {
                Log.e("Service connect", "Unable to initialize Bluetooth");
                finish();
                return;
            }
            // restoreData runs right after connect, without waiting for the connected broadcast,
            // because it draws from the cached preferences. Posting runnable starts the RSSI poll
            // that keeps repeating itself.
            if(!mDeviceName.equals("DEMO")) {
                mBluetoothLeService.connect(getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS));
                if(mBluetoothLeService != null){
                    restoreData();
                    mHandler.post(runnable);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference also stops the RSSI poll at its next tick, because runnable
            // reschedules itself only while the service is set.
            mBluetoothLeService = null;
            Log.e("Service connect","Bluetooth disconnected");
        }
    };

    /**
     * Registered only in onResume with makeGattUpdateIntentFilter, so it handles the connection
     * state and data broadcasts from the service on the main thread.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
            }
            else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
            }
            else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            }
            else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                String dataRet = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                if (dataRet != null && !mDeviceName.equals("DEMO")) {
                    // A reply starting with 'r' is taken as an RSSI reading, and the text after
                    // its first ':' is parsed. For example, "r:-72" gives -72 and two bars. A
                    // reply with no ':' throws when index 1 is read.
                    if(dataRet.charAt(0) == 'r'){

                        countRSI += 1;

                        String retStringRSI = dataRet.split(":")[1];

                        setRssiValueAndImage(retStringRSI);

                        // countRSI is reset whenever the lock is set, so the third RSSI reply
                        // after a click releases it even if no "OK" came. If readings arrive every
                        // rssiReadTime, that is about six seconds.
                        if(countRSI > 2) {
                            if(loadingData){
                                setLoadingData(false);
                            }
                        }
                    }else{
                        // Only the first line of a non-RSSI reply is checked, and replies
                        // containing "Write" are ignored. While a command is pending, a first line
                        // containing "OK" confirms it: setBtnPress redraws the row named in
                        // lastLESEND, then the buttons unlock.
                        System.out.println("RETORNO BLUETOOTH: " + dataRet.split("\n")[0]);
                        if(!dataRet.contains("Write")) {
                            // Replies that arrive while no command is pending are dropped, so an
                            // "OK" that comes after the RSSI fallback has unlocked does not redraw
                            // anything.
                            if(loadingData) {
                                if (dataRet.split("\n")[0].contains("OK")) {
                                    setBtnPress();
                                    setLoadingData(false);
                                }
                            }
                        }
                    }
                }

            }else if ("com.example.bluetooth.le.ACTION_E0_DATA_AVAILABLE".equals(action)) {
                String dataRet = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                Log.e(dataRet, dataRet);
            }else if ("com.example.bluetooth.le.ACTION_RSSI".equals(action)) {
                String dataRet = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                Log.e(dataRet, dataRet);
            }
        }
    };

    /**
     * Asks the service for an RSSI reading and schedules itself again after rssiReadTime. The
     * reading comes back as an 'r' reply to mGattUpdateReceiver. onDestroy removes any pending
     * run.
     */
    final Runnable runnable = new Runnable() {
        public void run() {
            if(mBluetoothLeService != null) {
                mBluetoothLeService.readDeviceRssi(mDevice);
                mHandler.postDelayed(this, rssiReadTime);
            }
        }
    };

    /**
     * Dismisses the dialog only when it exists and is showing, so calling this more than once does
     * nothing extra.
     */
    private void dismissProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * With the receiver registered, teardown waits one second with the progress bar shown.
     * Unregistering a receiver that is no longer registered throws IllegalArgumentException, so
     * the delayed task releases only what an earlier press, quit or onDestroy has not released,
     * and clears registerGattReceiver so onDestroy does not release it again.
     */
    @Override
    public void onBackPressed() {
        Log.d("ROUTING", "onBackPressed Called");

        if(registerGattReceiver){
            pBar.setVisibility(View.VISIBLE);
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    if(registerGattReceiver){
                        unregisterReceiver(mGattUpdateReceiver);
                        unbindService(mServiceConnection);
                    }
                    mBluetoothLeService = null;
                    registerGattReceiver = false;
                    activity.finish();
                }
            }, 1000);
        }else{
            // With no registered receiver, as in demo mode or after quit, there is nothing to
            // release and the screen closes at once.
            activity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!mDeviceName.equals("DEMO")) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            registerGattReceiver = true;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismiss the progress dialog
        dismissProgressDialog();
        mHandler.removeCallbacks(runnable);
        if(!mDeviceName.equals("DEMO")) {
            if (registerGattReceiver){
                unregisterReceiver(mGattUpdateReceiver);
                unbindService(mServiceConnection);
                registerGattReceiver = false;
            }
        }
    }


    /**
     * Requests a read of characteristic ch of the third GATT service in the service's list; the
     * value comes back as a broadcast, not as a return value. The list must have at least three
     * services and the index must exist, or get throws IndexOutOfBoundsException.
     */
    private void readValue(int ch)
    {
        List<BluetoothGattService> gattServices = mBluetoothLeService.getSupportedGattServices();
        final BluetoothGattCharacteristic characteristic = gattServices.get(2).getCharacteristics().get(ch);
        mBluetoothLeService.readCharacteristic(characteristic);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routing);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LButtons = new ImageButton[8];
        LRButtons = new ImageButton[8];
        RButtons = new ImageButton[8];
        CButtons = new ImageButton[8];
        CDButtons = new ImageButton[8];
        DButtons = new ImageButton[8];
        ABButtons = new ImageButton[8];
        ACButtons = new ImageButton[8];
        BCButtons = new ImageButton[8];
        ABCButtons = new ImageButton[8];

        RoutingCHTexts = new TextView[8];

        mDeviceName = getIntent().getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS);

        // In demo mode nothing is bound, so mBluetoothLeService stays null. Every click handler
        // checks the name before touching the service.
        if (!mDeviceName.equals("DEMO")){
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
        ChNo = getChNumber();

        System.out.println("INICIANDO ROUNTING: " + ChNo);

        // get required screen lengths
        getScreenSize();
        // get screen components from the layout and add them to an array
        getComponents();
        // fit the components to different screen size and devices
        setComponents();
        setButtonsListener();
        // The demo rows are drawn at once. A real device's rows wait for onServiceConnected and
        // restoreData.
        if(mDeviceName.equals("DEMO")){
            restoreDEMO();
        }

    }

    /**
     * Derives the channel count from the device name. The 4-channel names are tested first, then
     * the 6-channel ones, then the 8-channel ones, and any other name gets 6. For example, "PX
     * 8.1" contains "PX 8" and gets 8, while "X8 MINI" is not exactly "X8" and falls through to 6.
     */
    private int getChNumber(){
        int CHs;
        if(mDeviceName.equals("X4") || mDeviceName.equals("PX 1 PRO")){
            CHs = 4;
        }else if(mDeviceName.equals("X6") || mDeviceName.equals("PX 2 PRO")){
            CHs = 6;
        }else if(mDeviceName.equals("X8") || mDeviceName.contains("PRO8") || mDeviceName.contains("PX 8") || mDeviceName.equals("PX 8.2") || mDeviceName.equals("PX 8.2H")){
            CHs = 8;
        }else{
            CHs = 6;
        }
        return CHs;
    }

    /**
     * Sizes the top bar to a tenth of the screen height, so 2400 pixels gives 240. Rows and
     * separators beyond ChNo are detached from MainLL, while the button arrays still hold their
     * views.
     */
    private void setComponents() {

        topBar2.getLayoutParams().height = screenHeight / 10;
        // initialize typefaces objects and add desired text ttf font
        Typeface tfUnispaceRegular = Typeface.createFromAsset(getAssets(), "fonts/unispace rg.ttf");

        if(ChNo == 4) {
            MainLL.removeView(LLCH5);
            MainLL.removeView(LLCH6);
            MainLL.removeView(LLCH7);
            MainLL.removeView(LLCH8);
            MainLL.removeView(SeparatorCH5);
            MainLL.removeView(SeparatorCH6);
            MainLL.removeView(SeparatorCH7);
            MainLL.removeView(SeparatorCH8);

        }else if(ChNo == 6){
            MainLL.removeView(LLCH7);
            MainLL.removeView(LLCH8);
            MainLL.removeView(SeparatorCH7);
            MainLL.removeView(SeparatorCH8);
        }
        System.out.println("MODD BRIDGE1: " + MainActivity.mBridge1);
        System.out.println("MODD BRIDGE2: " + MainActivity.mBridge2);
        // The bridge flags act independently of ChNo. mBridge1 removes row 2 and labels row 1 "CH
        // 1/2", and mBridge2 does the same for rows 4 and 3.
        if(MainActivity.mBridge1) {
            MainLL.removeView(LLCH2);
            MainLL.removeView(SeparatorCH2);
            RoutingCHTexts[0].setText("CH 1/2");
        }
        if(MainActivity.mBridge2) {
            MainLL.removeView(LLCH4);
            MainLL.removeView(SeparatorCH4);
            RoutingCHTexts[2].setText("CH 3/4");
        }

        // Created here so that dismissProgressDialog in onDestroy finds a dialog to check.
        progress = new ProgressDialog(this, R.style.AlertDialog);
    }

    /**
     * Stores the default display's size in pixels. Only screenHeight is used, by setComponents.
     */
    private void getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Fills the eight-slot arrays from the layout in channel order. AB, AC and BC reuse the C, CD
     * and D ids, so on PRO8 those three columns draw AB, AC and BC images while their click
     * handlers send codes 3, 4 and 5.
     */
    private void getComponents() {

        topBar2 = findViewById(R.id.TopBar2);
        LButtons[0] = findViewById(R.id.LeftCH1Button);
        LButtons[1] = findViewById(R.id.LeftCH2Button);
        LButtons[2] = findViewById(R.id.LeftCH3Button);
        LButtons[3] = findViewById(R.id.LeftCH4Button);
        LButtons[4] = findViewById(R.id.LeftCH5Button);
        LButtons[5] = findViewById(R.id.LeftCH6Button);
        LButtons[6] = findViewById(R.id.LeftCH7Button);
        LButtons[7] = findViewById(R.id.LeftCH8Button);

        LRButtons[0] = findViewById(R.id.LRCH1Button);
        LRButtons[1] = findViewById(R.id.LRCH2Button);
        LRButtons[2] = findViewById(R.id.LRCH3Button);
        LRButtons[3] = findViewById(R.id.LRCH4Button);
        LRButtons[4] = findViewById(R.id.LRCH5Button);
        LRButtons[5] = findViewById(R.id.LRCH6Button);
        LRButtons[6] = findViewById(R.id.LRCH7Button);
        LRButtons[7] = findViewById(R.id.LRCH8Button);

        RButtons[0] = findViewById(R.id.RightCH1Button);
        RButtons[1] = findViewById(R.id.RightCH2Button);
        RButtons[2] = findViewById(R.id.RightCH3Button);
        RButtons[3] = findViewById(R.id.RightCH4Button);
        RButtons[4] = findViewById(R.id.RightCH5Button);
        RButtons[5] = findViewById(R.id.RightCH6Button);
        RButtons[6] = findViewById(R.id.RightCH7Button);
        RButtons[7] = findViewById(R.id.RightCH8Button);

        CButtons[0] = findViewById(R.id.C_CH1Button);
        CButtons[1] = findViewById(R.id.C_CH2Button);
        CButtons[2] = findViewById(R.id.C_CH3Button);
        CButtons[3] = findViewById(R.id.C_CH4Button);
        CButtons[4] = findViewById(R.id.C_CH5Button);
        CButtons[5] = findViewById(R.id.C_CH6Button);
        CButtons[6] = findViewById(R.id.C_CH7Button);
        CButtons[7] = findViewById(R.id.C_CH8Button);

        CDButtons[0] = findViewById(R.id.CD_CH1Button);
        CDButtons[1] = findViewById(R.id.CD_CH2Button);
        CDButtons[2] = findViewById(R.id.CD_CH3Button);
        CDButtons[3] = findViewById(R.id.CD_CH4Button);
        CDButtons[4] = findViewById(R.id.CD_CH5Button);
        CDButtons[5] = findViewById(R.id.CD_CH6Button);
        CDButtons[6] = findViewById(R.id.CD_CH7Button);
        CDButtons[7] = findViewById(R.id.CD_CH8Button);

        DButtons[0] = findViewById(R.id.D_CH1Button);
        DButtons[1] = findViewById(R.id.D_CH2Button);
        DButtons[2] = findViewById(R.id.D_CH3Button);
        DButtons[3] = findViewById(R.id.D_CH4Button);
        DButtons[4] = findViewById(R.id.D_CH5Button);
        DButtons[5] = findViewById(R.id.D_CH6Button);
        DButtons[6] = findViewById(R.id.D_CH7Button);
        DButtons[7] = findViewById(R.id.D_CH8Button);

        ABButtons[0] = findViewById(R.id.C_CH1Button);
        ABButtons[1] = findViewById(R.id.C_CH2Button);
        ABButtons[2] = findViewById(R.id.C_CH3Button);
        ABButtons[3] = findViewById(R.id.C_CH4Button);
        ABButtons[4] = findViewById(R.id.C_CH5Button);
        ABButtons[5] = findViewById(R.id.C_CH6Button);
        ABButtons[6] = findViewById(R.id.C_CH7Button);
        ABButtons[7] = findViewById(R.id.C_CH8Button);

        ACButtons[0] = findViewById(R.id.CD_CH1Button);
        ACButtons[1] = findViewById(R.id.CD_CH2Button);
        ACButtons[2] = findViewById(R.id.CD_CH3Button);
        ACButtons[3] = findViewById(R.id.CD_CH4Button);
        ACButtons[4] = findViewById(R.id.CD_CH5Button);
        ACButtons[5] = findViewById(R.id.CD_CH6Button);
        ACButtons[6] = findViewById(R.id.CD_CH7Button);
        ACButtons[7] = findViewById(R.id.CD_CH8Button);

        BCButtons[0] = findViewById(R.id.D_CH1Button);
        BCButtons[1] = findViewById(R.id.D_CH2Button);
        BCButtons[2] = findViewById(R.id.D_CH3Button);
        BCButtons[3] = findViewById(R.id.D_CH4Button);
        BCButtons[4] = findViewById(R.id.D_CH5Button);
        BCButtons[5] = findViewById(R.id.D_CH6Button);
        BCButtons[6] = findViewById(R.id.D_CH7Button);
        BCButtons[7] = findViewById(R.id.D_CH8Button);

        ABCButtons[0] = findViewById(R.id.ABC_CH1Button);
        ABCButtons[1] = findViewById(R.id.ABC_CH2Button);
        ABCButtons[2] = findViewById(R.id.ABC_CH3Button);
        ABCButtons[3] = findViewById(R.id.ABC_CH4Button);
        ABCButtons[4] = findViewById(R.id.ABC_CH5Button);
        ABCButtons[5] = findViewById(R.id.ABC_CH6Button);
        ABCButtons[6] = findViewById(R.id.ABC_CH7Button);
        ABCButtons[7] = findViewById(R.id.ABC_CH8Button);

        // The ABC column is shown only on PRO8.
        if(!mDeviceName.equals("PRO8")){
            for(int i = 0; i <= 7; i++) {
                ABCButtons[i].setVisibility(View.GONE);
            }
        }

        RoutingCHTexts[0] = findViewById(R.id.CH1RoutingText);
        RoutingCHTexts[1] = findViewById(R.id.CH2RoutingText);
        RoutingCHTexts[2] = findViewById(R.id.CH3RoutingText);
        RoutingCHTexts[3] = findViewById(R.id.CH4RoutingText);
        RoutingCHTexts[4] = findViewById(R.id.CH5RoutingText);
        RoutingCHTexts[5] = findViewById(R.id.CH6RoutingText);
        RoutingCHTexts[6] = findViewById(R.id.CH7RoutingText);
        RoutingCHTexts[7] = findViewById(R.id.CH8RoutingText);

        // Models that are neither "X8"-prefixed nor PRO8 keep only the L, LR and R columns. X8 and
        // PRO8 get their neutral starting images, and on PRO8 the ABC view keeps the image set in
        // the layout.
        if(!mDeviceName.substring(0,2).equals("X8") && !mDeviceName.equals("PRO8")){
            for(int i = 0; i < 8; i++) {
                CButtons[i].setVisibility(View.GONE);
                CDButtons[i].setVisibility(View.GONE);
                DButtons[i].setVisibility(View.GONE);
                ABButtons[i].setVisibility(View.GONE);
                ACButtons[i].setVisibility(View.GONE);
                BCButtons[i].setVisibility(View.GONE);

            }
        }else{
            if(mDeviceName.equals("PRO8")){
                for (int i = 0; i < 8; i++) {
                    LButtons[i].setImageResource(R.drawable.routingaunclickedbutton);
                    LRButtons[i].setImageResource(R.drawable.routingbunclickedbutton);
                    RButtons[i].setImageResource(R.drawable.routingcunclickedbutton);
                    ABButtons[i].setImageResource(R.drawable.routingabunclickedbutton);
                    ACButtons[i].setImageResource(R.drawable.routingacunclickedbutton);
                    BCButtons[i].setImageResource(R.drawable.routingbcunclickedbutton);
                }
            }else{
                for (int i = 0; i < 8; i++) {
                    LButtons[i].setImageResource(R.drawable.routing_a_unclickedbutton);
                    LRButtons[i].setImageResource(R.drawable.routing_ab_unclickbutton);
                    RButtons[i].setImageResource(R.drawable.routing_b_unclickedbutton);
                }
            }
        }

        RoutingCHBarText = findViewById(R.id.RoutingCHBarText);

        LLCH2 = findViewById(R.id.LLCH2);
        LLCH3 = findViewById(R.id.LLCH3);
        LLCH4 = findViewById(R.id.LLCH4);
        LLCH5 = findViewById(R.id.LLCH5);
        LLCH6 = findViewById(R.id.LLCH6);
        LLCH7 = findViewById(R.id.LLCH7);
        LLCH8 = findViewById(R.id.LLCH8);

        SeparatorCH2 = findViewById(R.id.RoutingSeparatorCH2);
        SeparatorCH4 = findViewById(R.id.RoutingSeparatorCH4);
        SeparatorCH5 = findViewById(R.id.RoutingSeparatorCH5);
        SeparatorCH6 = findViewById(R.id.RoutingSeparatorCH6);
        SeparatorCH7 = findViewById(R.id.RoutingSeparatorCH7);
        SeparatorCH8 = findViewById(R.id.RoutingSeparatorCH8);

        MainLL = findViewById(R.id.RoutingMainLL);

        RoutingSignalBarImage = findViewById(R.id.RoutingSignalBarImage);

        // Hidden until restoreData or onBackPressed shows it.
        pBar = findViewById(R.id.pBar);
        pBar.setVisibility(View.GONE);

        // quit and onBackPressed finish the screen through this reference.
        activity = this;
    }

    /**
     * Redraws the row named in lastLESEND once the device confirms it. Splitting "[CD][3]" on '['
     * gives "", "CD]" and "3]", and cutting each at ']' gives command "CD" and channel 3. The
     * empty starting value would split into one piece and throw, so this relies on the receiver
     * calling it only while a click's lock is held.
     */
    private void setBtnPress(){
        String cmd = lastLESEND;
        Log.e("BUTTON PRESSED: ", cmd);
        String _cmd = "";
        String _ch = "";

        _cmd = cmd.split("\\[")[1].split("\\]")[0];
        _ch = cmd.split("\\[")[2].split("\\]")[0];

        int ch = Integer.parseInt(_ch);

        System.out.println(" BTN: " + _cmd + " SEQ: " + _ch);

        // On X8 each command also resets the C, CD and D column. On two-column models only L, LR
        // and R are redrawn, and on PRO8 all seven views are redrawn.
        if (_cmd.equals("L")) {
            if(!mDeviceName.substring(0,2).equals("X8") && !mDeviceName.equals("PRO8")) {
                LButtons[ch].setImageResource(R.drawable.leftbutton);
                LRButtons[ch].setImageResource(R.drawable.lrunclickedbutton);
                RButtons[ch].setImageResource(R.drawable.rightunclickedbutton);
            }else if(mDeviceName.equals("PRO8")){
                LButtons[ch].setImageResource(R.drawable.routingabutton);
                LRButtons[ch].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[ch].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[ch].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[ch].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[ch].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[ch].setImageResource(R.drawable.routingabcunclickedbutton);
            }else{
                LButtons[ch].setImageResource(R.drawable.routing_a_button);
                LRButtons[ch].setImageResource(R.drawable.routing_ab_unclickbutton);
                RButtons[ch].setImageResource(R.drawable.routing_b_unclickedbutton);

                CButtons[ch].setImageResource(R.drawable.routing_c_unclickedbutton);
                CDButtons[ch].setImageResource(R.drawable.routing_cd_unclickbutton);
                DButtons[ch].setImageResource(R.drawable.routing_d_unclickedbutton);
            }
        }
        if (_cmd.equals("LR")) {
            if(!mDeviceName.substring(0,2).equals("X8") && !mDeviceName.equals("PRO8")) {
                LButtons[ch].setImageResource(R.drawable.leftunclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.lrbutton);
                RButtons[ch].setImageResource(R.drawable.rightunclickedbutton);
            }else if(mDeviceName.equals("PRO8")){
                LButtons[ch].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routingbbutton);
                RButtons[ch].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[ch].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[ch].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[ch].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[ch].setImageResource(R.drawable.routingabcunclickedbutton);
            }else{
                LButtons[ch].setImageResource(R.drawable.routing_a_unclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routing_ab_button);
                RButtons[ch].setImageResource(R.drawable.routing_b_unclickedbutton);

                CButtons[ch].setImageResource(R.drawable.routing_c_unclickedbutton);
                CDButtons[ch].setImageResource(R.drawable.routing_cd_unclickbutton);
                DButtons[ch].setImageResource(R.drawable.routing_d_unclickedbutton);
            }
        }
        if (_cmd.equals("R")) {
            if(!mDeviceName.substring(0,2).equals("X8") && !mDeviceName.equals("PRO8")) {
                LButtons[ch].setImageResource(R.drawable.leftunclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.lrunclickedbutton);
                RButtons[ch].setImageResource(R.drawable.rightbutton);
            }else if(mDeviceName.equals("PRO8")){
                LButtons[ch].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[ch].setImageResource(R.drawable.routingcbutton);
                ABButtons[ch].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[ch].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[ch].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[ch].setImageResource(R.drawable.routingabcunclickedbutton);
            }else{

                LButtons[ch].setImageResource(R.drawable.routing_a_unclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routing_ab_unclickbutton);
                RButtons[ch].setImageResource(R.drawable.routing_b_button);

                CButtons[ch].setImageResource(R.drawable.routing_c_unclickedbutton);
                CDButtons[ch].setImageResource(R.drawable.routing_cd_unclickbutton);
                DButtons[ch].setImageResource(R.drawable.routing_d_unclickedbutton);
            }
        }

        // The same "C" command lights C on X8 but AB on PRO8, because those share one view.
        if (_cmd.equals("C")) {
            if(mDeviceName.equals("PRO8")){
                LButtons[ch].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[ch].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[ch].setImageResource(R.drawable.routingabbutton);
                ACButtons[ch].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[ch].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[ch].setImageResource(R.drawable.routingabcunclickedbutton);
            }else{
                LButtons[ch].setImageResource(R.drawable.routing_a_unclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routing_ab_unclickbutton);
                RButtons[ch].setImageResource(R.drawable.routing_b_unclickedbutton);

                CButtons[ch].setImageResource(R.drawable.routing_c_button);
                CDButtons[ch].setImageResource(R.drawable.routing_cd_unclickbutton);
                DButtons[ch].setImageResource(R.drawable.routing_d_unclickedbutton);
            }
        }
        if (_cmd.equals("CD")) {
            if(mDeviceName.equals("PRO8")){
                LButtons[ch].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[ch].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[ch].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[ch].setImageResource(R.drawable.routingacbutton);
                BCButtons[ch].setImageResource(R.drawable.routingbcunclickedbutton);
                ABCButtons[ch].setImageResource(R.drawable.routingabcunclickedbutton);
            }else {
                LButtons[ch].setImageResource(R.drawable.routing_a_unclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routing_ab_unclickbutton);
                RButtons[ch].setImageResource(R.drawable.routing_b_unclickedbutton);

                CButtons[ch].setImageResource(R.drawable.routing_c_unclickedbutton);
                CDButtons[ch].setImageResource(R.drawable.routing_cd_button);
                DButtons[ch].setImageResource(R.drawable.routing_d_unclickedbutton);
            }
        }
        if (_cmd.equals("D")) {
            if(mDeviceName.equals("PRO8")){
                LButtons[ch].setImageResource(R.drawable.routingaunclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routingbunclickedbutton);
                RButtons[ch].setImageResource(R.drawable.routingcunclickedbutton);
                ABButtons[ch].setImageResource(R.drawable.routingabunclickedbutton);
                ACButtons[ch].setImageResource(R.drawable.routingacunclickedbutton);
                BCButtons[ch].setImageResource(R.drawable.routingbcbutton);
                ABCButtons[ch].setImageResource(R.drawable.routingabcunclickedbutton);
            }else {
                LButtons[ch].setImageResource(R.drawable.routing_a_unclickedbutton);
                LRButtons[ch].setImageResource(R.drawable.routing_ab_unclickbutton);
                RButtons[ch].setImageResource(R.drawable.routing_b_unclickedbutton);

                CButtons[ch].setImageResource(R.drawable.routing_c_unclickedbutton);
                CDButtons[ch].setImageResource(R.drawable.routing_cd_unclickbutton);
                DButtons[ch].setImageResource(R.drawable.routing_d_button);
            }
        }
        // ABC always draws PRO8 images, since only PRO8 shows the ABC column.
        if (_cmd.equals("ABC")) {
            LButtons[ch].setImageResource(R.drawable.routingaunclickedbutton);
            LRButtons[ch].setImageResource(R.drawable.routingbunclickedbutton);
            RButtons[ch].setImageResource(R.drawable.routingcunclickedbutton);
            ABButtons[ch].setImageResource(R.drawable.routingabunclickedbutton);
            ACButtons[ch].setImageResource(R.drawable.routingacunclickedbutton);
            BCButtons[ch].setImageResource(R.drawable.routingbcunclickedbutton);
            ABCButtons[ch].setImageResource(R.drawable.routingabcbutton);
        }


    }

    /**
     * Locks the buttons while true and unlocks them while false, so passing true disables every
     * button. It also resets countRSI so the RSSI fallback counts from this call. The AB, AC and
     * BC arrays are not listed because they hold the same views as C, CD and D.
     */
    private void setLoadingData(Boolean status){
        countRSI = 0;
        loadingData = status;
        status = !status;
        Log.i("SET CONTEXTCLICKABLE", String.valueOf(status));
        for(int i = 0; i < LButtons.length; i++) {
            LButtons[i].setEnabled(status);
            LRButtons[i].setEnabled(status);
            RButtons[i].setEnabled(status);
            CButtons[i].setEnabled(status);
            CDButtons[i].setEnabled(status);
            DButtons[i].setEnabled(status);
            ABCButtons[i].setEnabled(status);
        }
    }

    /**
     * Each button sends "[3][channel][code]", with the code as listed for setValueAndButtons. For
     * example, R on index 2 sends "[3][2][1]". lastLESEND and the lock are set before the write,
     * so a reply that comes back at once finds both in place. In the demo only L, LR and R redraw
     * locally, and the other buttons do nothing.
     */
    private void setButtonsListener() {
        for(int i = 0; i < LButtons.length; i++) {
            // A final copy of the loop index, so each listener keeps its own channel instead of
            // the loop's last value.
            final int index = i;
            LButtons[i].setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDeviceName.equals("DEMO")) {
                        String mSendData = "[3][" + index + "][2]";
                        byte[] mData = mSendData.getBytes();
                        lastLESEND = "[L][" + index + "]";
                        setLoadingData(true);
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), mData, true);
                    } else{
                        LButtons[index].setImageResource(R.drawable.leftbutton);
                        LRButtons[index].setImageResource(R.drawable.lrunclickedbutton);
                        RButtons[index].setImageResource(R.drawable.rightunclickedbutton);
                    }
                }
            });
            LRButtons[i].setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDeviceName.equals("DEMO")) {
                        String mSendData = "[3][" + index + "][0]";
                        byte[] mData = mSendData.getBytes();
                        lastLESEND = "[LR][" + index + "]";
                        setLoadingData(true);
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), mData, true);
                    } else {
                        LButtons[index].setImageResource(R.drawable.leftunclickedbutton);
                        LRButtons[index].setImageResource(R.drawable.lrbutton);
                        RButtons[index].setImageResource(R.drawable.rightunclickedbutton);
                    }
                }
            });
            RButtons[i].setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDeviceName.equals("DEMO")) {
                        String mSendData = "[3][" + index + "][1]";
                        byte[] mData = mSendData.getBytes();
                        lastLESEND = "[R][" + index + "]";
                        setLoadingData(true);
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), mData, true);
                    } else {
                        LButtons[index].setImageResource(R.drawable.leftunclickedbutton);
                        LRButtons[index].setImageResource(R.drawable.lrunclickedbutton);
                        RButtons[index].setImageResource(R.drawable.rightbutton);
                    }
                }
            });
            CButtons[i].setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDeviceName.equals("DEMO")) {
                        String mSendData = "[3][" + index + "][3]";
                        byte[] mData = mSendData.getBytes();
                        lastLESEND = "[C][" + index + "]";
                        setLoadingData(true);
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), mData, true);
                    }
                }
            });
            CDButtons[i].setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDeviceName.equals("DEMO")) {
                        String mSendData = "[3][" + index + "][4]";
                        byte[] mData = mSendData.getBytes();
                        lastLESEND = "[CD][" + index + "]";
                        setLoadingData(true);
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), mData, true);
                    }
                }
            });
            DButtons[i].setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDeviceName.equals("DEMO")) {
                        String mSendData = "[3][" + index + "][5]";
                        byte[] mData = mSendData.getBytes();
                        lastLESEND = "[D][" + index + "]";
                        setLoadingData(true);
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), mData, true);
                    }
                }
            });
            //PRO8
            ABCButtons[i].setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDeviceName.equals("DEMO")) {
                        String mSendData = "[3][" + index + "][6]";
                        byte[] mData = mSendData.getBytes();
                        lastLESEND = "[ABC][" + index + "]";
                        setLoadingData(true);
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), mData, true);
                    }
                }
            });
        }
    }

    /**
     * Builds the filter that onResume registers with. It lists the connection, service discovery
     * and data actions that the receiver tests for.
     */
    static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }
}
