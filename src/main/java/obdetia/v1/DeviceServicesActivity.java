/*
 * Shows and edits the settings of one Bluetooth LE device through a single GATT service, where
 * each setting is a characteristic whose bytes onDataAvailable turns into button texts, labels and
 * seek bar positions. When the service is discovered, displayGattService caches the characteristic
 * objects and reads the anti-theft value. Read_All_Char_AtStart then chains the remaining reads,
 * one per answer, turns on notifications for the live values and finally enables the controls.
 * User input in the listeners from addListenerOnButton writes a value, pauses 500 ms and reads it
 * back, so the screen shows the device's answer rather than the input. SpeedUnit and DivideFreeze
 * are shared state that every label builder reads, and SpeedUnit is also kept in shared
 * preferences.
 */
package obdetia.v1;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Hauptscreen
 */
public class DeviceServicesActivity extends BleServiceBindingActivity {
    private final static String TAG = DeviceServicesActivity.class.getSimpleName();

    private String deviceName;
    private String deviceAddress;
    private BleService bleService;

    /**
     * Set to this activity in onCreate; getContext hands it to the AlertDialog builder in the
     * visibility seek bar listener, where plain this would refer to the listener.
     */
    private Context mContext;

    Timer mytimers;
    final Handler myHandlerrr = new Handler();

    /**
     * onDataAvailable matches the incoming characteristic UUID string against the toString() form
     * of these values, and characteristic_speichern uses them to look up the characteristic
     * objects inside the service.
     */
    private UUID PUMAPED_SERVICE_UUID = UUID.fromString("F000FFF0-0452-4000-B000-00000000000");
    private UUID ALWAYS_ON_UUID       = UUID.fromString("F000FFF1-0452-4000-B000-00000000000");
    private UUID TEMPORARY_ON_UUID    = UUID.fromString("F000FFF2-0452-4000-B000-00000000000");
    private UUID DIAMETER_UUID        = UUID.fromString("F000FFF3-0452-4000-B000-00000000000");
    private UUID MOTOR_UUID           = UUID.fromString("F000FFF4-0452-4000-B000-00000000000");
    private UUID DIVIDER_UUID         = UUID.fromString("F000FFF5-0452-4000-B000-00000000000");
    private UUID SPEED_TO_DIVIDE_UUID = UUID.fromString("F000FFF6-0452-4000-B000-00000000000");
    private UUID AVERAGE_SPEED_UUID   = UUID.fromString("F000FFF7-0452-4000-B000-00000000000");
    private UUID MODULE_NAME_UUID     = UUID.fromString("F000FFF8-0452-4000-B000-00000000000");
    private UUID VISIBILITY_UUID      = UUID.fromString("F000FFF9-0452-4000-B000-00000000000");
    private UUID CURRENT_SPEED_UUID   = UUID.fromString("F000FFFA-0452-4000-B000-00000000000");
    private UUID MODE_UUID            = UUID.fromString("F000FFFB-0452-4000-B000-00000000000");
    private UUID ANTI_THEFT_UUID      = UUID.fromString("F000FFFC-0452-4000-B000-00000000000");
    private UUID TOTAL_DISTANCE_UUID  = UUID.fromString("F000FFFD-0452-4000-B000-00000000000");
    private UUID DISTANCE_UUID        = UUID.fromString("F000FFFE-0452-4000-B000-00000000000");
    private UUID MAX_SPEED_UUID       = UUID.fromString("F000FFFF-0452-4000-B000-00000000000");
    private UUID PASSWORD_UUID        = UUID.fromString("F000F0FF-0452-4000-B000-00000000000");
    private UUID HEADLIGHT_ACTIVATION_UUID = UUID.fromString("F000F1FF-0452-4000-B000-00000000000");
    private UUID DURATION_UUID        = UUID.fromString("F000F2FF-0452-4000-B000-00000000000");

    /**
     * Filled by characteristic_speichern once the service is found. Every write, read and
     * notification request goes through these objects, and Read_All_Char_AtStart compares them by
     * reference to decide which read comes next.
     */
    private BluetoothGattCharacteristic ALWAYS_ON_CHAR;
    private BluetoothGattCharacteristic TEMPORARY_ON_CHAR;
    private BluetoothGattCharacteristic DIAMETER_CHAR;
    private BluetoothGattCharacteristic MOTOR_CHAR;
    private BluetoothGattCharacteristic DIVIDER_CHAR;
    private BluetoothGattCharacteristic SPEED_TO_DIVIDE_CHAR;
    private BluetoothGattCharacteristic AVERAGE_SPEED_CHAR;
    private BluetoothGattCharacteristic MODULE_NAME_CHAR;
    private BluetoothGattCharacteristic VISIBILITY_CHAR;
    private BluetoothGattCharacteristic CURRENT_SPEED_CHAR;
    private BluetoothGattCharacteristic MODE_CHAR;
    private BluetoothGattCharacteristic ANTI_THEFT_CHAR;
    private BluetoothGattCharacteristic TOTAL_DISTANCE_CHAR;
    private BluetoothGattCharacteristic DISTANCE_CHAR;
    private BluetoothGattCharacteristic MAX_SPEED_CHAR;
    private BluetoothGattCharacteristic PASSWORD_CHAR;
    private BluetoothGattCharacteristic HEADLIGHT_ACTIVATION_CHAR;
    private BluetoothGattCharacteristic DURATION_CHAR;

    /**
     * Becomes true on the first name or password send. From then on the matching read-back
     * re-enables the send button that the click disabled.
     */
    private boolean setModuleName = false;
    private boolean setPassword = false;

    /**
     * Cancelled and replaced on every CURRENT_SPEED value, so the 3 s reset task only runs after
     * values stop arriving. myHandler carries the reset from the timer thread back to the thread
     * that created the activity.
     */
    Timer Geschw_Timer = new Timer();
    final Handler myHandler = new Handler();

    /**
     * Raised by displayGattService and cleared when the PASSWORD answer is handled. While it is
     * true, each handled answer passes its characteristic to Read_All_Char_AtStart to request the
     * next read, and the seek bars filled during that time stay disabled.
     */
    boolean READ_ALL_CHAR_AT_START = false;

    /**
     * Every onDataAvailable branch multiplies by 0.62137 when this is 1. The tap on the speed
     * label flips it, and onCreate restores it from preferences.
     */
    int SpeedUnit = 0;      // 0 = km/h; 1 = mph
    /**
     * Picks the speedtodivide or speedtofreeze wording for the speed label. It is set only by the
     * MODE answer and is read by the seek bar listener and the unit toggle.
     */
    int DivideFreeze = 0;   // 0 = Divide; 1 = Freeze

    private boolean visibilityAlertFlag = false;

    /**
     * Builds the screen with every control disabled and the empty view shown, and both stay that
     * way until the device answers. The speed unit is restored from the preferences key SpeedUnit,
     * which holds the label text km/h or mph. When nothing is stored, SpeedUnit is set to 0
     * (km/h).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_services_activity);
        final View emptyView = findViewById(R.id.empty_view);

        emptyView.setVisibility(View.VISIBLE);
        getActionBar().setTitle(getDeviceName());
        getActionBar().setSubtitle(getDeviceAddress());
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Disable_All_Controls();
        // Keeps the display on while this window is visible.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String storedSpeedUnit = prefs.getString("SpeedUnit", "null");
        Log.i(TAG, "SpeedUnit: " + storedSpeedUnit);
        if(storedSpeedUnit != "null")
        {
            // A stored text other than km/h or mph leaves SpeedUnit at its field default of 0.
            if(storedSpeedUnit.equals("km/h"))
                SpeedUnit = 0;
            else if(storedSpeedUnit.equals("mph"))
                SpeedUnit = 1;
        }
        else
        {
            SpeedUnit = 0;
        }

        // The unit label is set here from SpeedUnit. The toggle listener changes it and saves its
        // text to preferences, so it also serves as the stored value.
        final TextView lblSpeedUnit = (TextView) findViewById(R.id.textViewSpeedUnit);
        if(SpeedUnit == 0)
            lblSpeedUnit.setText("km/h");
        else
            lblSpeedUnit.setText("mph");


        // Stored so that dialog builders inside listener classes can get the activity through
        // getContext.
        setContext(DeviceServicesActivity.this);

        // Attaches every control listener now. The writing listeners use the characteristic fields
        // that characteristic_speichern fills in later.
        addListenerOnButton();
    }

    /**
     * Called on the Geschw_Timer thread. Posting through myHandler runs speedResetRunnable on the
     * thread that owns the views.
     */
    private void UpdateGUI() {
        myHandler.post(speedResetRunnable);
    }

    /**
     * Clears the speed display once 3 s pass without a new value. It also enables every control,
     * whether or not the start-up read chain has finished.
     */
    final Runnable speedResetRunnable = new Runnable() {
        public void run() {
            TextView b = (TextView) findViewById(R.id.textViewGeschwindigkeit);
            b.setText("0");
            Enable_All_Controls();
        }
    };

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns true without adding any item, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * getService returns null when the device lacks this service. In that case displayGattService
     * does nothing, no read starts and the controls stay disabled.
     */
    @Override
    public void onServiceDiscovered() {
        displayGattService(getBleService().getService(PUMAPED_SERVICE_UUID));
    }

    /**
     * Handles one characteristic value. Each if block compares the UUID string and decodes data
     * into its views; the UUIDs are distinct, so at most one block matches. Single-byte settings
     * use data[0] as a signed Java byte. The four-byte counters are decoded little-endian and need
     * data to hold at least four bytes. While READ_ALL_CHAR_AT_START is true, each block ends by
     * handing its characteristic to Read_All_Char_AtStart, which requests the next read.
     */
    @Override
    public void onDataAvailable(String deviceAddress, String serviceUuid, String characteristicUUid, byte[] data) {
        // The SPEED_TO_DIVIDE block uses this view and hides it as soon as that setting is known.
        final View emptyView = findViewById(R.id.empty_view);

        // The button text and colour carry the state. The click listener decides what to write by
        // comparing this text with the alwaysoff string. Bytes other than 0 and 1 leave the button
        // as it was.
        if (characteristicUUid.equals(ALWAYS_ON_UUID.toString())){
            Button btnAlwON = (Button) findViewById(R.id.buttonAlwaysON);
            if (data[0] == 0x00){
                btnAlwON.setText(R.string.alwaysoff);
                btnAlwON.setTextColor(Color.RED);
            }
            if(data[0] == 0x01){
                btnAlwON.setText(R.string.alwayson);
                btnAlwON.setTextColor(Color.GREEN);
            }

            // Reports this answer to the start-up chain, which then reads TEMPORARY_ON.
            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(ALWAYS_ON_CHAR);
        }

        // Uses the same text-as-state scheme as ALWAYS_ON. This value also arrives by notification
        // after start-up, and the ALWAYS_ON switch-on writes 1 here as well.
        if (characteristicUUid.equals(TEMPORARY_ON_UUID.toString())){
            Button btnTempON = (Button) findViewById(R.id.buttonTemporaryON);
            if (data[0] == 0x00){
                btnTempON.setText(R.string.temporaryoff);
                btnTempON.setTextColor(Color.RED);
            }
            if(data[0] == 0x01){
                btnTempON.setText(R.string.temporaryon);
                btnTempON.setTextColor(Color.GREEN);
            }

            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(TEMPORARY_ON_CHAR);
        }

        if (characteristicUUid.equals(DIAMETER_UUID.toString())){
            SeekBar b = (SeekBar) findViewById(R.id.seekBarWheelDiameter);
            TextView textViewWheelDiameter = (TextView) findViewById(R.id.textViewRaddurchmesser);

            //Convert byte to int, because byte ranges from -128 - 127
            int data0 = 0;
            // Adding 256 undoes Java's signed byte. Example: byte -36 becomes 220, so the label
            // reads 220cm|28" and the seek bar moves to progress 70.
            if(data[0] < 0) data0 = (int)data[0] + 256;
            else data0 = (int)data[0];
            // Each range maps centimetres to a rim-size suffix. Values outside 150 to 250 get no
            // suffix.
            String p = "";
            if (data0 >= 150 && data0 <= 166) p = "|20\"";
            if (data0 >= 167 && data0 <= 184) p = "|22\"";
            if (data0 >= 185 && data0 <= 199) p = "|24\"";
            if (data0 >= 200 && data0 <= 215) p = "|26\"";
            if (data0 >= 216 && data0 <= 227) p = "|28\"";
            if (data0 >= 228 && data0 <= 250) p = "|29\"";
            String s = getResources().getString(R.string.wheelsize) + " " + Integer.toString(data0) + "cm" + p;
            textViewWheelDiameter.setText(s);
            // Seek bar progress is centimetres minus 150. A programmatic setProgress fires
            // onProgressChanged, which rewrites the label. onStopTrackingTouch is not called, so
            // this sets nothing on the device.
            b.setProgress(data0-150);

            // The seek bar is disabled only during the start-up chain, and Enable_All_Controls
            // turns it back on at the end.
            if(READ_ALL_CHAR_AT_START == true) {
                b.setEnabled(false);
                Read_All_Char_AtStart(DIAMETER_CHAR);
            }
        }

        // Values 0, 1 and 2 each check one radio button. When the checked button changes, the
        // motor group listener runs and writes that value back with a read-back.
        if (characteristicUUid.equals(MOTOR_UUID.toString())){
            final RadioButton c = (RadioButton) findViewById(R.id.radioButtonMotorClassic);
            final RadioButton d = (RadioButton) findViewById(R.id.radioButtonMotorActive);
            final RadioButton e = (RadioButton) findViewById(R.id.radioButtonMotorYamaha);
            if (data[0] == 0) c.setChecked(true);
            if (data[0] == 1) d.setChecked(true);
            if (data[0] == 2) e.setChecked(true);

            // Reports this answer to the chain, which then reads VISIBILITY.
            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(MOTOR_CHAR);
        }

        // The device byte is the divider times ten, and seek bar progress is that byte minus 6.
        // Example: 12 gives progress 6, divider 1.2 and a maximum of 25 × 1.2 = 30 km/h. In mph
        // that is 18.64, shown as 18 because the rounding is DOWN.
        if (characteristicUUid.equals(DIVIDER_UUID.toString())){
            SeekBar b = (SeekBar) findViewById(R.id.seekBarDivider);
            int seekBarValue = data[0] - 6;
            b.setProgress(seekBarValue);
            TextView textDivider = (TextView) findViewById(R.id.textViewDivider);
            float prog = data[0];
            float divider = prog / 10;
            float maxkmh = 25 * divider;
            if(SpeedUnit == 1)
                maxkmh = (float) (maxkmh * 0.62137);
            NumberFormat numberFormat = new DecimalFormat("0");
            numberFormat.setRoundingMode(RoundingMode.DOWN);
            String s = numberFormat.format(maxkmh);
            String kmh;
            if(SpeedUnit == 0)
                kmh = " |Max: " + s + " km/h";
            else
                kmh = " |Max: " + s + " mph";
            textDivider.setText(getResources().getString(R.string.divider) + " " + Float.toString(divider) + kmh);

            // Reports this answer to the chain, which reads DIAMETER next; the seek bar stays off
            // until the chain ends.
            if(READ_ALL_CHAR_AT_START == true)
            {
                b.setEnabled(false);
                Read_All_Char_AtStart(DIVIDER_CHAR);
            }
        }

        // The seek bar keeps the raw km/h byte, so the listeners and the unit toggle start from
        // its progress. Only the label uses the selected unit.
        if (characteristicUUid.equals(SPEED_TO_DIVIDE_UUID.toString())){
            SeekBar b = (SeekBar) findViewById(R.id.seekBarSpeedToDivide);
            b.setProgress(data[0]);
            TextView textDivideSpeedValue = (TextView) findViewById(R.id.textViewDivideSpeedValue);

            // Example in mph: 20 km/h × 0.62137 = 12.43, which the byte cast below truncates to
            // 12.
            float SpeedToDivide = data[0];
            if(SpeedUnit == 1)
                SpeedToDivide = (float) (SpeedToDivide * 0.62137);
            // From here on data[0] holds the converted value and no longer the raw device byte.
            // The label uses this value; the freeze minimum check below reads the raw km/h value
            // from the seek bar. The caller's array is changed in place.
            data[0] = (byte)SpeedToDivide;

            // SpeedUnit picks the unit text and DivideFreeze picks divide or freeze wording,
            // giving four label forms.
            String stringDivideValue;
            if(SpeedUnit == 0)
            {
                if(DivideFreeze == 0)
                    stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(data[0]) + " km/h";
                else
                    stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(data[0]) + " km/h";
            }
            else
            {
                if(DivideFreeze == 0)
                    stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(data[0]) + " mph";
                else
                    stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(data[0]) + " mph";
            }

            // In freeze mode the speed must be at least 10, so lower values are raised to 10
            final RadioButton d = (RadioButton) findViewById(R.id.radioButtonFreeze);
            if (d.isChecked()) {
                // In freeze mode, a value under 10 km/h is replaced by 10 on the device and read
                // back. The read-back answer comes through this branch again, now at 10 or more,
                // so the write happens at most once per low value.
                if (b.getProgress() < 10)
                {
                    SPEED_TO_DIVIDE_CHAR.setValue(new byte[]{10});
                    getBleService().getBleManager().writeCharacteristic(SPEED_TO_DIVIDE_CHAR);
                    try {
                        // The pause separates the write from the read-back. Every writing listener
                        // below repeats the same write, 500 ms pause and read sequence on the
                        // calling thread.
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    characteristics_lesen(SPEED_TO_DIVIDE_CHAR);
                }
            }

            textDivideSpeedValue.setText(stringDivideValue);

            // The empty view goes away once this value is known, even while the start-up chain is
            // still running.
            emptyView.setVisibility(View.GONE);

            // Reports this answer to the chain, which then reads MODE.
            if(READ_ALL_CHAR_AT_START == true) {
                b.setEnabled(false);
                Read_All_Char_AtStart(SPEED_TO_DIVIDE_CHAR);
            }
        }

        // Each byte becomes a char with the same code for values 0 to 127. The whole array is
        // shown, so padding bytes written by the send button come back as characters as well.
        if (characteristicUUid.equals(MODULE_NAME_UUID.toString())){
            TextView b = (TextView) findViewById(R.id.editTextModuleName);
            int length = data.length;
            char chars[] = new char[length];
            // convert byte array to string
            for (int i = 0; i < length; i++) {
                chars[i] = (char) data[i];
            }
            // assign the char array to an editText
            b.setText(chars, 0, length);
            // The name field is enabled only by this answer. The send button is enabled here only
            // after a send has set setModuleName.
            b.setEnabled(true);
            Button btnSend = (Button) findViewById(R.id.buttonSend);
            if(setModuleName == true)
                btnSend.setEnabled(true);

            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(MODULE_NAME_CHAR);
        }

        // The byte times 2 gives seconds up to 120, which is 240 s. Values 121 to 127, including
        // the 127 written for the top of the seek bar, show the infinite text. Example: 30 shows
        // 60 sec.
        if (characteristicUUid.equals(VISIBILITY_UUID.toString())){
            final SeekBar b = (SeekBar) findViewById(R.id.seekBarVisibilty);
            TextView textVisibility = (TextView) findViewById(R.id.textViewVisibility);
            b.setProgress(data[0]);
            String stringVisibilityValue;
            if(data[0] <= 120) // 240sec or 4 min
                stringVisibilityValue = getResources().getString(R.string.visibility) + " " + Integer.toString(data[0] * 2) + " " + getResources().getString(R.string.sec);
            else
                stringVisibilityValue = getResources().getString(R.string.visibility) + " " + getResources().getString(R.string.infinite);
            textVisibility.setText(stringVisibilityValue);

            if(READ_ALL_CHAR_AT_START == true) {
                b.setEnabled(false);
                Read_All_Char_AtStart(VISIBILITY_CHAR);
            }
        }

        // Live speed, which also arrives by notification once the chain enables it. HALF_UP
        // rounding means 25 km/h shows as 16 mph (15.53). The max and average fields round the
        // same value DOWN and show 15.
        if (characteristicUUid.equals(CURRENT_SPEED_UUID.toString())){
            final TextView b = (TextView) findViewById(R.id.textViewGeschwindigkeit);

            //Convert byte to int
            float speed = data[0];
            if(SpeedUnit == 1)
                speed = (float) (speed * 0.62137);
            NumberFormat numberFormat = new DecimalFormat("0");
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);
            String s = numberFormat.format(speed);
            b.setText(s);

            // reset the displayed speed to 0 if no new value arrives within 3 seconds
            try
            {
                // Cancelling the old timer drops its pending reset. A cancelled Timer takes no new
                // tasks, so a fresh one is created for each value.
                Geschw_Timer.cancel();
            }
            catch (Exception e) {}
            try
            {
                Geschw_Timer = new Timer();
                Geschw_Timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        UpdateGUI();
                    }
                }, 3000);
            }
            catch (Exception e) {}
        }

        // Stores 0 for divide or 1 for freeze in DivideFreeze. It rebuilds the speed label from
        // the seek bar progress, which holds km/h, and freeze hides the divider seek bar and its
        // label.
        if (characteristicUUid.equals(MODE_UUID.toString())){
            final RadioButton c = (RadioButton) findViewById(R.id.radioButtonDivide);
            final RadioButton d = (RadioButton) findViewById(R.id.radioButtonFreeze);
            final SeekBar e = (SeekBar) findViewById(R.id.seekBarDivider);
            final TextView f = (TextView) findViewById(R.id.textViewDivider);
            if (data[0] == 0){
                c.setChecked(true);
                e.setEnabled(true);
                e.setVisibility(View.VISIBLE);
                f.setVisibility(View.VISIBLE);
                // Set before the label is built so that later seek bar drags use divide wording.
                DivideFreeze = 0;
                TextView SpeedToDivide = (TextView) findViewById(R.id.textViewDivideSpeedValue);
                int speedKmh = ((SeekBar) findViewById(R.id.seekBarSpeedToDivide)).getProgress();
                String stringDivideValue;
                if(SpeedUnit == 0)
                    stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(speedKmh) + " km/h";
                else
                    stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString((int)(float)(speedKmh * 0.62137)) + " mph";

                SpeedToDivide.setText(stringDivideValue);
            }
            if (data[0] == 1){
                d.setChecked(true);
                e.setEnabled(false);
                e.setVisibility(View.GONE);
                f.setVisibility(View.GONE);
                // From here on, speed-to-divide labels use the freeze wording until a MODE answer
                // of 0 arrives.
                DivideFreeze = 1;
                TextView SpeedToDivide = (TextView) findViewById(R.id.textViewDivideSpeedValue);
                int speedKmh = ((SeekBar) findViewById(R.id.seekBarSpeedToDivide)).getProgress();
                String stringDivideValue;
                if(SpeedUnit == 0)
                    stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(speedKmh) + " km/h";
                else
                    stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString((int)(float)(speedKmh * 0.62137)) + " mph";

                SpeedToDivide.setText(stringDivideValue);
            }

            // Applies the same minimum of 10 as the SPEED_TO_DIVIDE block and reads it from the
            // seek bar progress left by the last answer. In the start-up chain that answer arrives
            // just before MODE is read.
            if (d.isChecked())
            {
                int speedKmh = ((SeekBar) findViewById(R.id.seekBarSpeedToDivide)).getProgress();
                if (speedKmh < 10)
                {
                    SPEED_TO_DIVIDE_CHAR.setValue(new byte[]{10});
                    getBleService().getBleManager().writeCharacteristic(SPEED_TO_DIVIDE_CHAR);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    characteristics_lesen(SPEED_TO_DIVIDE_CHAR);
                }
            }

            // Reports this answer to the chain, which then reads DIVIDER.
            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(MODE_CHAR);
        }

        // Uses the text-as-state scheme like ALWAYS_ON. This is the first answer of the start-up
        // chain, and Read_All_Char_AtStart reacts to it by enabling notifications.
        if (characteristicUUid.equals(ANTI_THEFT_UUID.toString())){
            Button btnAntiTheft = (Button) findViewById(R.id.buttonAntiTheft);
            if (data[0] == 0){
                btnAntiTheft.setText(R.string.antitheftoff);
                btnAntiTheft.setTextColor(Color.RED);
            }
            if(data[0] == 1){
                btnAntiTheft.setText(R.string.antithefton);
                btnAntiTheft.setTextColor(Color.GREEN);
            }

            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(ANTI_THEFT_CHAR);
        }

        // A little-endian counter in centimetres with data[0] as the lowest byte. Example: 10 27
        // 00 00 is 0x2710 = 10000 cm = 100 m = 0.1 km, shown as 0.10, or 0.06 in mph.
        if (characteristicUUid.equals(TOTAL_DISTANCE_UUID.toString())){
            TextView b = (TextView) findViewById(R.id.textViewTotalDistanceValue);

            //Convert byte to int, because byte ranges from -128 - 127
            int data0 = 0;
            // Adding 256 to a negative byte gives its unsigned value, so -1 becomes 255 before it
            // is weighted by its position.
            if(data[0] < 0) data0 = (int)data[0] + 256;
            else data0 = (int)data[0];
            int data1 = 0;
            if(data[1] < 0) data1 = (int)data[1] + 256;
            else data1 = (int)data[1];
            int data2 = 0;
            if(data[2] < 0) data2 = (int)data[2] + 256;
            else data2 = (int)data[2];
            int data3 = 0;
            if(data[3] < 0) data3 = (int)data[3] + 256;
            else data3 = (int)data[3];
            float distance = (data1 * 256 + data0 + 65536 * data2 + 16777216 * data3);
            distance = distance / 100; //cm to m
            distance = distance / 1000; // m to km
            if(SpeedUnit == 1)
                distance = (float) (distance * 0.62137);
            // Locale.US keeps a dot as the decimal mark. The unit toggle relies on this because it
            // parses this text back with Float.parseFloat.
            String s = String.format(Locale.US, "%.2f", distance);
            b.setText(s);

            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(TOTAL_DISTANCE_CHAR);
        }

        // Decoded like the total distance but shown with three decimals. Example: 1234 cm is
        // 0.01234 km, shown as 0.012.
        if (characteristicUUid.equals(DISTANCE_UUID.toString())){
            TextView b = (TextView) findViewById(R.id.textViewDistanceValue);

            //Convert byte to int, because byte ranges from -128 - 127
            int data0 = 0;
            if(data[0] < 0) data0 = (int)data[0] + 256;
            else data0 = (int)data[0];
            int data1 = 0;
            if(data[1] < 0) data1 = (int)data[1] + 256;
            else data1 = (int)data[1];
            int data2 = 0;
            if(data[2] < 0) data2 = (int)data[2] + 256;
            else data2 = (int)data[2];
            int data3 = 0;
            if(data[3] < 0) data3 = (int)data[3] + 256;
            else data3 = (int)data[3];
            float distance = (data1 * 256 + data0 + 65536 * data2 + 16777216 * data3);
            distance = distance / 100; //cm to m
            distance = distance / 1000; // m to km
            if(SpeedUnit == 1)
                distance = (float) (distance * 0.62137);
            // Three decimals here and two for the total, matching the formats the unit toggle
            // writes back.
            String s = String.format(Locale.US, "%.3f", distance);
            b.setText(s);

            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(DISTANCE_CHAR);
        }

        // A signed byte in km/h, converted and rounded DOWN like the divider maximum. Example: 25
        // shows 15 in mph.
        if (characteristicUUid.equals(MAX_SPEED_UUID.toString())){
            TextView b = (TextView) findViewById(R.id.textViewMaxSpeedValue);

            //Convert byte to int

            float maxkmh = data[0];
            if(SpeedUnit == 1)
                maxkmh = (float) (maxkmh * 0.62137);
            NumberFormat numberFormat = new DecimalFormat("0");
            numberFormat.setRoundingMode(RoundingMode.DOWN);
            String s = numberFormat.format(maxkmh);
            b.setText(s);

            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(MAX_SPEED_CHAR);
        }

        // Same decoding as MAX_SPEED. A long press on this field, or on the live speed, writes 0
        // and reads it back here.
        if (characteristicUUid.equals(AVERAGE_SPEED_UUID.toString())){
            TextView b = (TextView) findViewById(R.id.textViewAverageSpeedValue);

            float maxkmh = data[0];
            if(SpeedUnit == 1)
                maxkmh = (float) (maxkmh * 0.62137);
            NumberFormat numberFormat = new DecimalFormat("0");
            numberFormat.setRoundingMode(RoundingMode.DOWN);
            String s = numberFormat.format(maxkmh);
            b.setText(s);

            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(AVERAGE_SPEED_CHAR);
        }

        // Uses the text-as-state scheme like ALWAYS_ON. Its click listener compares the text with
        // headlightactivationaus and headlightactivationon.
        if (characteristicUUid.equals(HEADLIGHT_ACTIVATION_UUID.toString())){
            Button btnHeadlightActivation = (Button) findViewById(R.id.btnHeadlightActivation);
            if (data[0] == 0){
                btnHeadlightActivation.setText(R.string.headlightactivationaus);
                btnHeadlightActivation.setTextColor(Color.RED);
            }
            if(data[0] == 1){
                btnHeadlightActivation.setText(R.string.headlightactivationon);
                btnHeadlightActivation.setTextColor(Color.GREEN);
            }

            // HEADLIGHT is read last in the chain, and the flag is already false by then, so this
            // call does not run at start-up.
            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(HEADLIGHT_ACTIVATION_CHAR);
        }

        // A four-byte little-endian PIN formatted with at least six digits. Example: 42 shows
        // 000042. The send listener builds the same byte order.
        if (characteristicUUid.equals(PASSWORD_UUID.toString())){
            TextView b = (TextView) findViewById(R.id.editTextPassword);

            //Convert byte to int, because byte ranges from -128 - 127
            int data0 = 0;
            if(data[0] < 0) data0 = (int)data[0] + 256;
            else data0 = (int)data[0];
            int data1 = 0;
            if(data[1] < 0) data1 = (int)data[1] + 256;
            else data1 = (int)data[1];
            int data2 = 0;
            if(data[2] < 0) data2 = (int)data[2] + 256;
            else data2 = (int)data[2];
            int data3 = 0;
            if(data[3] < 0) data3 = (int)data[3] + 256;
            else data3 = (int)data[3];
            float pin = (data1 * 256 + data0 + 65536 * data2 + 16777216 * data3);
            NumberFormat numberFormat = new DecimalFormat("000000");
            numberFormat.setRoundingMode(RoundingMode.DOWN);
            String s = numberFormat.format(pin);
            b.setText(s);
            // Only this answer enables the field. It enables the send button only after a first
            // send has set setPassword.
            b.setEnabled(true);
            Button btnSendPassword = (Button) findViewById(R.id.btnSendPassword);
            if(setPassword == true)
                btnSendPassword.setEnabled(true);

            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(PASSWORD_CHAR);
        }

        // A four-byte little-endian count of minutes, split into whole hours and the remainder.
        // Example: 125 shows 2, the h string, 5 and the m string.
        if (characteristicUUid.equals(DURATION_UUID.toString())){
            TextView b = (TextView) findViewById(R.id.textViewTime);

            //Convert byte to int, because byte ranges from -128 - 127
            int data0 = 0;
            if(data[0] < 0) data0 = (int)data[0] + 256;
            else data0 = (int)data[0];
            int data1 = 0;
            if(data[1] < 0) data1 = (int)data[1] + 256;
            else data1 = (int)data[1];
            int data2 = 0;
            if(data[2] < 0) data2 = (int)data[2] + 256;
            else data2 = (int)data[2];
            int data3 = 0;
            if(data[3] < 0) data3 = (int)data[3] + 256;
            else data3 = (int)data[3];
            int minutes = (data1 * 256 + data0 + 65536 * data2 + 16777216 * data3);
            int stunden = minutes / 60;
            int rest = minutes % 60;
            NumberFormat numberFormat = new DecimalFormat("0");
            numberFormat.setRoundingMode(RoundingMode.DOWN);
            String s = numberFormat.format(stunden) + " " + getResources().getString(R.string.h) + " " + numberFormat.format(rest) + " " + getResources().getString(R.string.m);
            b.setText(s);

            if(READ_ALL_CHAR_AT_START == true)
                Read_All_Char_AtStart(DURATION_CHAR);
        }
    }

    /**
     * Connects every control to the device. Most listeners set a value, write it, sleep 500 ms and
     * read it back, so onDataAvailable redraws from the device's answer. Seek bars only relabel
     * while dragged and write in onStopTrackingTouch, so setProgress calls made by onDataAvailable
     * never lead to writes. Listeners that toggle a state read it from the button text.
     */
    public void addListenerOnButton() {
        final Button btnTempON = (Button) findViewById(R.id.buttonTemporaryON);
        final Button btnAlwON = (Button) findViewById(R.id.buttonAlwaysON);
        final SeekBar seekBarDevideSpeed = (SeekBar) findViewById(R.id.seekBarSpeedToDivide);
        final SeekBar seekBarDivider = (SeekBar) findViewById(R.id.seekBarDivider);
        final SeekBar seekBarVisibility = (SeekBar) findViewById(R.id.seekBarVisibilty);
        final RadioButton radioClassicLine = (RadioButton) findViewById(R.id.radioButtonMotorClassic);
        final RadioButton radioActiveLine = (RadioButton) findViewById(R.id.radioButtonMotorActive);
        final RadioButton radioYamaha = (RadioButton) findViewById(R.id.radioButtonMotorYamaha);
        final SeekBar seekBarWheelDiameter = (SeekBar) findViewById(R.id.seekBarWheelDiameter);
        final RadioButton radioDivide = (RadioButton) findViewById(R.id.radioButtonDivide);
        final RadioButton radioFreeze = (RadioButton) findViewById(R.id.radioButtonFreeze);
        final RadioGroup radioGroupMotor = (RadioGroup) findViewById(R.id.radioGroupMotor);
        final RadioGroup radioGroupFreezeDivide = (RadioGroup) findViewById(R.id.radioGroupMode);
        final Button btnSend = (Button) findViewById(R.id.buttonSend);
        final TextView modulnametext = (TextView) findViewById(R.id.editTextModuleName);
        final TextView password = (TextView) findViewById(R.id.editTextPassword);
        final Button btnAntiTheft = (Button) findViewById(R.id.buttonAntiTheft);
        final Button btnHeadlightActivation = (Button) findViewById(R.id.btnHeadlightActivation);
        final Button btnSendPassword = (Button)findViewById(R.id.btnSendPassword);

        // These value views also act as controls: long presses reset counters, and a tap on the
        // current speed toggles the unit.
        final TextView TotalDistanceValue = (TextView) findViewById(R.id.textViewTotalDistanceValue);
        final TextView Distance = (TextView) findViewById(R.id.textViewDistanceValue);
        final TextView MaxSpeed = (TextView) findViewById(R.id.textViewMaxSpeedValue);
        final TextView AverageSpeed = (TextView) findViewById(R.id.textViewAverageSpeedValue);
        final TextView CurrentSpeed = (TextView) findViewById(R.id.textViewGeschwindigkeit);
        final TextView lblSpeedUnit = (TextView) findViewById(R.id.textViewSpeedUnit);
        final TextView Time = (TextView) findViewById(R.id.textViewTime);

        // Flips SpeedUnit and converts the values already on screen by parsing their text, using
        // 0.621 toward mph and 1.609 back. Example: a max speed of 30 becomes round(18.63) = 19.
        // Device values that arrive later go through the 0.62137 path in onDataAvailable instead.
        CurrentSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg1) {
                if(SpeedUnit == 0)
                {
                    SpeedUnit = 1; // mph
                    lblSpeedUnit.setText("mph");
                    // convert Speed Values
                    float value = Float.parseFloat(MaxSpeed.getText().toString());
                    // Math.round rounds half up, unlike the DOWN formatting used when these fields
                    // come from the device.
                    int roundedSpeed = Math.round((float)(value * 0.621));
                    MaxSpeed.setText(Integer.toString(roundedSpeed));
                    roundedSpeed = Math.round((float)(Float.parseFloat(AverageSpeed.getText().toString()) * 0.621));
                    AverageSpeed.setText(Integer.toString(roundedSpeed));
                    roundedSpeed = Math.round((float)(Float.parseFloat(CurrentSpeed.getText().toString()) * 0.621));
                    CurrentSpeed.setText(Integer.toString(roundedSpeed));

                    // Convert Distance and TotalDistance Values
                    value = (float) (Float.parseFloat(Distance.getText().toString()) * 0.621);
                    // Keeps the three- and two-decimal formats with Locale.US so the texts can be
                    // parsed again on the next toggle.
                    String s = String.format(Locale.US, "%.3f", value);
                    Distance.setText(s);
                    value = (float) (Float.parseFloat(TotalDistanceValue.getText().toString()) * 0.621);
                    s = String.format(Locale.US, "%.2f", value);
                    TotalDistanceValue.setText(s);

                    // Convert SpeedToDivide/Freeze Value
                    TextView textDivideSpeed = (TextView) findViewById(R.id.textViewDivideSpeedValue);
                    // The speed and divider labels are rebuilt from seek bar progress, which stays
                    // in device units, so repeated toggles add no rounding to them.
                    float speedKmh = seekBarDevideSpeed.getProgress();
                    int speedMph = (int)(float)(speedKmh * 0.62137);
                    String stringDivideValue;
                    if(DivideFreeze == 0)
                        stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(speedMph) + " mph";
                    else
                        stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(speedMph) + " mph";

                    textDivideSpeed.setText(stringDivideValue);

                    // Convert Divider Value
                    TextView textDivider = (TextView) findViewById(R.id.textViewDivider);
                    // get the SeekBar-Value and add 6 so 6 => 0,6 ratio and 16 => 1,6ratio
                    float prog = seekBarDivider.getProgress();
                    float divider = (prog+6) / 10;
                    // Calculate max Speed by Ratio
                    float maxkmh = 25 * divider;
                    maxkmh = (float) (maxkmh * 0.62137);
                    NumberFormat numberFormat = new DecimalFormat("0");
                    numberFormat.setRoundingMode(RoundingMode.DOWN);
                    s = numberFormat.format(maxkmh);
                    String kmh = "|Max: " + s + " mph";

                    textDivider.setText(getResources().getString(R.string.divider) + " " + Float.toString(divider) + kmh);
                }
                else
                {
                    SpeedUnit = 0; // km/h
                    lblSpeedUnit.setText("km/h");
                    // convert Speed Values
                    float value = Float.parseFloat(MaxSpeed.getText().toString());
                    // Example: 19 mph shown becomes round(30.57) = 31 km/h.
                    int roundedSpeed = Math.round((float)(value * 1.609));
                    MaxSpeed.setText(Integer.toString(roundedSpeed));
                    roundedSpeed = Math.round((float)(Float.parseFloat(AverageSpeed.getText().toString()) * 1.609));
                    AverageSpeed.setText(Integer.toString(roundedSpeed));
                    roundedSpeed = Math.round((float)(Float.parseFloat(CurrentSpeed.getText().toString()) * 1.609));
                    CurrentSpeed.setText(Integer.toString(roundedSpeed));

                    // Convert Distance and TotalDistance Values
                    value = (float) (Float.parseFloat(Distance.getText().toString()) * 1.609);
                    String s = String.format(Locale.US, "%.3f", value);
                    Distance.setText(s);
                    value = (float) (Float.parseFloat(TotalDistanceValue.getText().toString()) * 1.609);
                    s = String.format(Locale.US, "%.2f", value);
                    TotalDistanceValue.setText(s);

                    // Convert SpeedToDivide Value
                    TextView textDivideSpeed = (TextView) findViewById(R.id.textViewDivideSpeedValue);
                    // Progress already holds km/h, so no conversion is needed here.
                    int speedKmh = seekBarDevideSpeed.getProgress();
                    String stringDivideValue;
                    if(DivideFreeze == 0)
                        stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(speedKmh) + " km/h";
                    else
                        stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(speedKmh) + " km/h";

                    textDivideSpeed.setText(stringDivideValue);

                    // Convert Divider Value
                    TextView textDivider = (TextView) findViewById(R.id.textViewDivider);
                    // get the SeekBar-Value and add 6 so 6 => 0,6 ratio and 16 => 1,6ratio
                    float prog = seekBarDivider.getProgress();
                    float divider = (prog+6) / 10;
                    // Calculate max Speed by Ratio
                    float maxkmh = 25 * divider;
                    NumberFormat numberFormat = new DecimalFormat("0");
                    numberFormat.setRoundingMode(RoundingMode.DOWN);
                    s = numberFormat.format(maxkmh);
                    String kmh = "|Max: " + s + " km/h";

                    textDivider.setText(getResources().getString(R.string.divider) + " " + Float.toString(divider) + kmh);
                }

                // The label text just set, km/h or mph, is what onCreate reads back on the next
                // start. commit writes it synchronously.
                SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("SpeedUnit");
                editor.putString("SpeedUnit", lblSpeedUnit.getText().toString());
                Log.i(TAG, "SpeedUnit saved: " + lblSpeedUnit.getText().toString());
                editor.commit();
            }
        });

        // A long press on the live speed resets four trip values in turn: average, max, distance
        // and duration. Each is set by writing 0 and reading it back, and the total distance is
        // left alone. With seven 500 ms pauses the handler holds its thread for about 3.5 s.
        CurrentSpeed.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                // AverageSpeed
                AVERAGE_SPEED_CHAR.setValue(new byte[] {(byte) 0x00});
                getBleService().getBleManager().writeCharacteristic(AVERAGE_SPEED_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(AVERAGE_SPEED_CHAR);
                // MaxSpeed
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MAX_SPEED_CHAR.setValue(new byte[] {(byte) 0x00});
                getBleService().getBleManager().writeCharacteristic(MAX_SPEED_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(MAX_SPEED_CHAR);
                // Distance
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DISTANCE_CHAR.setValue(new byte[] {(byte) 0x00});
                getBleService().getBleManager().writeCharacteristic(DISTANCE_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(DISTANCE_CHAR);
                // Duration
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DURATION_CHAR.setValue(new byte[] {(byte) 0x00});
                getBleService().getBleManager().writeCharacteristic(DURATION_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(DURATION_CHAR);
                return true;
            }
        });

        // Resets only the average speed. Returning true consumes the long press, so no click
        // follows.
        AverageSpeed.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                AVERAGE_SPEED_CHAR.setValue(new byte[] {(byte) 0x00});
                getBleService().getBleManager().writeCharacteristic(AVERAGE_SPEED_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(AVERAGE_SPEED_CHAR);
                return true;
            }
        });

        // Resets only the max speed with the same write, pause and read-back sequence.
        MaxSpeed.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                MAX_SPEED_CHAR.setValue(new byte[] {(byte) 0x00});
                getBleService().getBleManager().writeCharacteristic(MAX_SPEED_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(MAX_SPEED_CHAR);
                return true;
            }
        });

        // Resets only the trip distance.
        Distance.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                DISTANCE_CHAR.setValue(new byte[] {(byte) 0x00});
                getBleService().getBleManager().writeCharacteristic(DISTANCE_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(DISTANCE_CHAR);
                return true;
            }
        });

        // The only listener that resets the total distance.
        TotalDistanceValue.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                TOTAL_DISTANCE_CHAR.setValue(new byte[] {(byte) 0x00});
                getBleService().getBleManager().writeCharacteristic(TOTAL_DISTANCE_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(TOTAL_DISTANCE_CHAR);
                return true;
            }
        });


        // Writes the opposite of the state shown: 1 when the button shows temporaryoff, 0 for any
        // other text. The read-back then sets the new text.
        btnTempON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String buttonText = btnTempON.getText().toString();

                String aus = getResources().getString(R.string.temporaryoff);


                if(buttonText.equals(aus)) {

                    TEMPORARY_ON_CHAR.setValue(new byte[] {(byte) 0x01});

                    getBleService().getBleManager().writeCharacteristic(TEMPORARY_ON_CHAR);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(TEMPORARY_ON_CHAR);
                }

                else{
                    TEMPORARY_ON_CHAR.setValue(new byte[] {(byte) 0x00});
                    getBleService().getBleManager().writeCharacteristic(TEMPORARY_ON_CHAR);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(TEMPORARY_ON_CHAR);
                }
            }
        });

        // Switching on writes ALWAYS_ON and then TEMPORARY_ON as 1, each with its read-back, so
        // both buttons show on. Switching off writes only ALWAYS_ON and leaves TEMPORARY_ON as it
        // was.
        btnAlwON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buttonText = btnAlwON.getText().toString();
                String aus = getResources().getString(R.string.alwaysoff);



                if(buttonText.equals(aus)) {
                    ALWAYS_ON_CHAR.setValue(new byte[] {(byte) 0x01});
                    getBleService().getBleManager().writeCharacteristic(ALWAYS_ON_CHAR);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(ALWAYS_ON_CHAR);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    TEMPORARY_ON_CHAR.setValue(new byte[] {(byte) 0x01});
                    getBleService().getBleManager().writeCharacteristic(TEMPORARY_ON_CHAR);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(TEMPORARY_ON_CHAR);
                }
                else{
                    ALWAYS_ON_CHAR.setValue(new byte[] {(byte) 0x00});
                    getBleService().getBleManager().writeCharacteristic(ALWAYS_ON_CHAR);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(ALWAYS_ON_CHAR);
                }
            }
        });

        // The name field becomes focusable only after a tap. A send makes it unfocusable again.
        modulnametext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modulnametext.setFocusableInTouchMode(true);
                modulnametext.setFocusable(true);
            }
        });

        // The password field becomes focusable on tap, the same way as the name field.
        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password.setFocusableInTouchMode(true);
                password.setFocusable(true);
            }
        });

        // Writes 0 for divide or 1 for freeze. RadioGroup calls this whenever the checked button
        // changes, including checks made by onDataAvailable, and the read-back lands in the MODE
        // block.
        radioGroupFreezeDivide.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioDivide.isChecked())
                {
                    MODE_CHAR.setValue(new byte[] {(byte) 0x00});
                    getBleService().getBleManager().writeCharacteristic(MODE_CHAR);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(MODE_CHAR);
                }
                if (radioFreeze.isChecked())
                {
                    MODE_CHAR.setValue(new byte[] {(byte) 0x01});
                    getBleService().getBleManager().writeCharacteristic(MODE_CHAR);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(MODE_CHAR);
                }
            }
        });

        seekBarWheelDiameter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String p = "";
                if (seekBar.getProgress()+150 >= 150 && seekBar.getProgress() <= 166) p = "|20\"";
                if (seekBar.getProgress()+150 >= 167 && seekBar.getProgress() <= 184) p = "|22\"";
                if (seekBar.getProgress()+150 >= 185 && seekBar.getProgress() <= 199) p = "|24\"";
                if (seekBar.getProgress()+150 >= 200 && seekBar.getProgress() <= 215) p = "|26\"";
                if (seekBar.getProgress()+150 >= 216 && seekBar.getProgress() <= 227) p = "|28\"";
                if (seekBar.getProgress()+150 >= 228 && seekBar.getProgress() <= 250) p = "|29\"";
                // Progress plus 150 is the diameter in centimetres, the inverse of the mapping in
                // the DIAMETER block.
                String s = getResources().getString(R.string.wheelsize) + " " + Integer.toString(seekBar.getProgress()+150) + "cm" + p;
                TextView textWheelDiameter = (TextView) findViewById(R.id.textViewRaddurchmesser);
                textWheelDiameter.setText(s);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: progress 70 sends 220, which Java stores as byte -36 and the read
                // branch turns back into 220.
                DIAMETER_CHAR.setValue(new byte[] {(byte) (seekBarWheelDiameter.getProgress()+150)});
                getBleService().getBleManager().writeCharacteristic(DIAMETER_CHAR);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(DIAMETER_CHAR);
            }
        });

        // Writes 0, 1 or 2 for the three motor buttons in layout order. Only the checked button's
        // branch runs.
        radioGroupMotor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioClassicLine.isChecked()){
                    MOTOR_CHAR.setValue(new byte[] {(byte) 0x00});
                    getBleService().getBleManager().writeCharacteristic(MOTOR_CHAR);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(MOTOR_CHAR);
                }
                if (radioActiveLine.isChecked()){
                    MOTOR_CHAR.setValue(new byte[] {(byte) 0x01});
                    getBleService().getBleManager().writeCharacteristic(MOTOR_CHAR);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(MOTOR_CHAR);
                }
                if (radioYamaha.isChecked()){
                    MOTOR_CHAR.setValue(new byte[] {(byte) 0x02});
                    getBleService().getBleManager().writeCharacteristic(MOTOR_CHAR);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(MOTOR_CHAR);
                }
            }
        });

        // The label shows the progress as km/h, or its mph value truncated by the int cast.
        // Example: 25 becomes 15.53 and is shown as 15.
        seekBarDevideSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView textDivideSpeed = (TextView) findViewById(R.id.textViewDivideSpeedValue);
                float speedKmh = seekBar.getProgress();
                String stringDivideValue;
                if(SpeedUnit == 0)
                {
                    if(DivideFreeze == 0)
                        stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(seekBar.getProgress()) + " km/h";
                    else
                        stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(seekBar.getProgress()) + " km/h";
                }
                else
                {
                    int speedMph = (int)(float)(speedKmh * 0.62137);
                    if(DivideFreeze == 0)
                        stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(speedMph) + " mph";
                    else
                        stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(speedMph) + " mph";
                }

                textDivideSpeed.setText(stringDivideValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 is sent as 1, so this control never sends 0.
                if (seekBarDevideSpeed.getProgress() > 0) {
                    SPEED_TO_DIVIDE_CHAR.setValue(new byte[]{(byte) seekBarDevideSpeed.getProgress()});
                }
                else {
                    SPEED_TO_DIVIDE_CHAR.setValue(new byte[]{(byte) 0x01});
                }
                getBleService().getBleManager().writeCharacteristic(SPEED_TO_DIVIDE_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Both the speed and the divider are read back after a change to either one; the
                // divider listener reads them in the reverse order.
                characteristics_lesen(SPEED_TO_DIVIDE_CHAR);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(DIVIDER_CHAR);
            }
        });

        seekBarDivider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView textDivider = (TextView) findViewById(R.id.textViewDivider);
                // get the SeekBar-Value and add 6 so 6 => 0,6 ratio and 16 => 1,6ratio
                float prog = progress;
                // Example: progress 4 gives divider 1.0 and Max: 25 km/h.
                float divider = (prog+6) / 10;
                // Calculate max Speed by Ratio
                float maxkmh = 25 * divider;
                if(SpeedUnit == 1)
                    maxkmh = (float) (maxkmh * 0.62137);
                NumberFormat numberFormat = new DecimalFormat("0");
                numberFormat.setRoundingMode(RoundingMode.DOWN);
                String s = numberFormat.format(maxkmh);
                String kmh;
                if(SpeedUnit == 0)
                    kmh = " |Max: " + s + " km/h";
                else
                    kmh = " |Max: " + s + " mph";

                textDivider.setText(getResources().getString(R.string.divider) + " " + Float.toString(divider) + kmh);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekBarValue = seekBarDivider.getProgress()+6; // 6 => 0,6 ratio => 16 => 1,6ratio
                // Sends the divider times ten. Example: progress 6 sends 12, which reads back as
                // 1.2.
                DIVIDER_CHAR.setValue(new byte[] {(byte) seekBarValue});
                getBleService().getBleManager().writeCharacteristic(DIVIDER_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(DIVIDER_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(SPEED_TO_DIVIDE_CHAR);
            }
        });

        btnSendPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte reversed[] = new byte[4];
                // ByteBuffer is big-endian by default. For 1234 = 0x000004D2 it gives 00 00 04 D2,
                // and the device receives D2 04 00 00, which is the order the PASSWORD read branch
                // decodes. Empty text sends nothing; the field takes digits only.
                if(password.getText().length() == 0)
                    return;
                byte bytes[] = ByteBuffer.allocate(4).putInt(Integer.parseInt(password.getText().toString())).array();
                // reverse to little-endian byte order
                if(password.getText().length() > 0)
                {
                    reversed[3] = bytes[0];
                }
                reversed[2] = bytes[1];
                reversed[1] = bytes[2];
                reversed[0] = bytes[3];
                PASSWORD_CHAR.setValue(reversed);
                getBleService().getBleManager().writeCharacteristic(PASSWORD_CHAR);
                // The button stays disabled until the PASSWORD read-back, which re-enables it
                // because setPassword is now true.
                btnSendPassword.setEnabled(false);
                setPassword = true;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                password.setFocusableInTouchMode(false);
                password.setFocusable(false);
                characteristics_lesen(PASSWORD_CHAR);
            }
        });

        // Builds a 16-byte value with one byte per char, keeping the char's low 8 bits. Every slot
        // after the text, up to index 15, is filled with 0x14. Example: a four-char name fills
        // bytes 0 to 3 and pads bytes 4 to 15.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte nameBytes[] = new byte[16];
                if(modulnametext.getText().length() > 0)
                {
                    for (int i = 0; i < modulnametext.getText().length(); i++) {
                        // char to byte
                        nameBytes[i] = (byte) modulnametext.getText().charAt(i);
                    }
                }
                for (int i = modulnametext.getText().length(); i <= 15; i++) {
                    nameBytes[i] = (byte) 0x14;
                }
                MODULE_NAME_CHAR.setValue(nameBytes);
                getBleService().getBleManager().writeCharacteristic(MODULE_NAME_CHAR);
                // The button stays disabled until the MODULE_NAME read-back, which re-enables it
                // because setModuleName is now true.
                btnSend.setEnabled(false);
                setModuleName = true;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                modulnametext.setFocusableInTouchMode(false);
                modulnametext.setFocusable(false);
                characteristics_lesen(MODULE_NAME_CHAR);
            }
        });

        // The label uses the same rule as onDataAvailable: up to 120 shows twice the value in
        // seconds, and anything above shows the infinite text.
        seekBarVisibility.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView textVisibility = (TextView) findViewById(R.id.textViewVisibility);
                int value = seekBarVisibility.getProgress();
                String stringVisibilityValue;
                if(value <= 120)
                    stringVisibilityValue = getResources().getString(R.string.visibility) + " " + Integer.toString(value * 2) + " " + getResources().getString(R.string.sec);
                else
                    stringVisibilityValue = getResources().getString(R.string.visibility) + " " + getResources().getString(R.string.infinite);
                textVisibility.setText(stringVisibilityValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // show() returns at once, so the value below is written before the user answers.
                // Cancel then writes 5 over it, and OK keeps it.
                if (seekBarVisibility.getProgress() <= 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.visibilityalert)
                            .setPositiveButton(R.string.ok, visiblityAlertClickListener)
                            .setNegativeButton(R.string.cancel, visiblityAlertClickListener)
                            .show();
                }

                // Values above 120 are sent as 127, which the read branch shows as infinite.
                if (seekBarVisibility.getProgress() <= 120)
                    VISIBILITY_CHAR.setValue(new byte[]{(byte) seekBarVisibility.getProgress()});
                else
                    VISIBILITY_CHAR.setValue(new byte[]{127});

                getBleService().getBleManager().writeCharacteristic(VISIBILITY_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(VISIBILITY_CHAR);
            }
        });

        // Turning on writes 1 and shows an information dialog, and turning off writes 0. An
        // unknown button text writes nothing, but the read-back runs in every case.
        btnAntiTheft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buttonText = btnAntiTheft.getText().toString();

                String aus = getResources().getString(R.string.antitheftoff);
                String an = getResources().getString(R.string.antithefton);


                if(buttonText.equals(aus)) {
                    ANTI_THEFT_CHAR.setValue(new byte[] {(byte) 0x01});
                    getBleService().getBleManager().writeCharacteristic(ANTI_THEFT_CHAR);

                    AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                    alert.setMessage(R.string.antitheftalert);
                    alert.setPositiveButton(R.string.ok, null);
                    alert.show();
                }
                else if(buttonText.equals(an)){
                    ANTI_THEFT_CHAR.setValue(new byte[] {(byte) 0x00});
                    getBleService().getBleManager().writeCharacteristic(ANTI_THEFT_CHAR);
                }


                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(ANTI_THEFT_CHAR);
            }
        });

        // Follows the same scheme as anti-theft but shows no dialog. The read-back runs even when
        // neither text matches.
        btnHeadlightActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buttonText = btnHeadlightActivation.getText().toString();

                String aus = getResources().getString(R.string.headlightactivationaus);
                String an = getResources().getString(R.string.headlightactivationon);


                if(buttonText.equals(aus)) {
                    HEADLIGHT_ACTIVATION_CHAR.setValue(new byte[] {(byte) 0x01});
                    getBleService().getBleManager().writeCharacteristic(HEADLIGHT_ACTIVATION_CHAR);
                }
                else if(buttonText.equals(an)){
                    HEADLIGHT_ACTIVATION_CHAR.setValue(new byte[] {(byte) 0x00});
                    getBleService().getBleManager().writeCharacteristic(HEADLIGHT_ACTIVATION_CHAR);
                }


                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(HEADLIGHT_ACTIVATION_CHAR);
            }
        });

        // Resets only the duration counter. The long press on the live speed also resets it.
        Time.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                DURATION_CHAR.setValue(new byte[] {(byte) 0x00});
                getBleService().getBleManager().writeCharacteristic(DURATION_CHAR);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                characteristics_lesen(DURATION_CHAR);
                return true;
            }
        });
    }

    /**
     * Registered for both dialog buttons but acts only on Cancel, which writes 5 and reads it
     * back. OK leaves the value the seek bar already wrote.
     */
    DialogInterface.OnClickListener visiblityAlertClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_NEGATIVE:
                    VISIBILITY_CHAR.setValue(new byte[]{(byte) 0x05});
                    getBleService().getBleManager().writeCharacteristic(VISIBILITY_CHAR);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    characteristics_lesen(VISIBILITY_CHAR);
                    break;
            }
        }
    };

    // Reads all characteristics one after another, each read triggered by the previous answer
    private void Read_All_Char_AtStart(BluetoothGattCharacteristic Characteristic) {
        // Chain order: anti-theft, max speed, duration, average speed, distance, total distance,
        // always-on, temporary-on, speed to divide, mode, divider, diameter, module name, motor,
        // visibility, password, headlight. Each step runs only when the previous answer arrives.
        // If one answer never comes, the chain stops before this method enables the controls.
        final View emptyView = findViewById(R.id.empty_view);
        if(Characteristic == ANTI_THEFT_CHAR)
        {
            // Runs once, on the first answer, for the values that change on their own. Current
            // speed is never read in the chain and arrives only through its notification.
            getBleService().getBleManager().setCharacteristicNotification(CURRENT_SPEED_CHAR, true);
            getBleService().getBleManager().setCharacteristicNotification(AVERAGE_SPEED_CHAR, true);
            getBleService().getBleManager().setCharacteristicNotification(TOTAL_DISTANCE_CHAR, true);
            getBleService().getBleManager().setCharacteristicNotification(MAX_SPEED_CHAR, true);
            getBleService().getBleManager().setCharacteristicNotification(DISTANCE_CHAR, true);
            getBleService().getBleManager().setCharacteristicNotification(TEMPORARY_ON_CHAR, true);
            getBleService().getBleManager().setCharacteristicNotification(DURATION_CHAR, true);

            characteristics_lesen(MAX_SPEED_CHAR);
        }
        else if(Characteristic == MAX_SPEED_CHAR)
        {
            characteristics_lesen(DURATION_CHAR);
        }
        else if(Characteristic == DURATION_CHAR)
        {
            characteristics_lesen(AVERAGE_SPEED_CHAR);
        }
        else if(Characteristic == AVERAGE_SPEED_CHAR)
        {
            characteristics_lesen(DISTANCE_CHAR);
        }
        else if(Characteristic == DISTANCE_CHAR)
        {
            characteristics_lesen(TOTAL_DISTANCE_CHAR);
        }
        else if(Characteristic == TOTAL_DISTANCE_CHAR)
        {
            characteristics_lesen(ALWAYS_ON_CHAR);
        }
        else if(Characteristic == ALWAYS_ON_CHAR)
        {
            characteristics_lesen(TEMPORARY_ON_CHAR);
        }
        else if(Characteristic == TEMPORARY_ON_CHAR)
        {
            characteristics_lesen(SPEED_TO_DIVIDE_CHAR);
        }
        else if(Characteristic == SPEED_TO_DIVIDE_CHAR)
        {
            characteristics_lesen(MODE_CHAR);
        }
        else if(Characteristic == MODE_CHAR)
        {
            characteristics_lesen(DIVIDER_CHAR);
        }
        else if(Characteristic == DIVIDER_CHAR)
        {
            characteristics_lesen(DIAMETER_CHAR);
        }
        else if(Characteristic == DIAMETER_CHAR)
        {
            characteristics_lesen(MODULE_NAME_CHAR);
        }
        else if(Characteristic == MODULE_NAME_CHAR)
        {
            characteristics_lesen(MOTOR_CHAR);
        }
        else if(Characteristic == MOTOR_CHAR)
        {
            characteristics_lesen(VISIBILITY_CHAR);
        }
        else if(Characteristic == VISIBILITY_CHAR)
        {
            characteristics_lesen(PASSWORD_CHAR);
        }
        else if(Characteristic == PASSWORD_CHAR)
        {
            // The flag is cleared before the headlight answer comes back, so that answer ends the
            // chain instead of calling this method again.
            characteristics_lesen(HEADLIGHT_ACTIVATION_CHAR);
            READ_ALL_CHAR_AT_START = false;
            Enable_All_Controls();
            // Hides the empty view even if the SPEED_TO_DIVIDE answer has not already hidden it.
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each characteristic by UUID. BluetoothGattService.getCharacteristic returns null
     * for a UUID the service lacks, and that null stays in the field. A null service leaves every
     * field as it was.
     */
    private void characteristic_speichern(BluetoothGattService gattServices){
        if(gattServices != null){
            ALWAYS_ON_CHAR = gattServices.getCharacteristic(ALWAYS_ON_UUID);
            TEMPORARY_ON_CHAR = gattServices.getCharacteristic(TEMPORARY_ON_UUID);
            DIAMETER_CHAR = gattServices.getCharacteristic(DIAMETER_UUID);
            MOTOR_CHAR = gattServices.getCharacteristic(MOTOR_UUID);
            DIVIDER_CHAR = gattServices.getCharacteristic(DIVIDER_UUID);
            SPEED_TO_DIVIDE_CHAR = gattServices.getCharacteristic(SPEED_TO_DIVIDE_UUID);
            AVERAGE_SPEED_CHAR = gattServices.getCharacteristic(AVERAGE_SPEED_UUID);
            MODULE_NAME_CHAR = gattServices.getCharacteristic(MODULE_NAME_UUID);
            VISIBILITY_CHAR = gattServices.getCharacteristic(VISIBILITY_UUID);
            CURRENT_SPEED_CHAR= gattServices.getCharacteristic(CURRENT_SPEED_UUID);
            MODE_CHAR = gattServices.getCharacteristic(MODE_UUID);
            ANTI_THEFT_CHAR = gattServices.getCharacteristic(ANTI_THEFT_UUID);
            TOTAL_DISTANCE_CHAR = gattServices.getCharacteristic(TOTAL_DISTANCE_UUID);
            DISTANCE_CHAR = gattServices.getCharacteristic(DISTANCE_UUID);
            MAX_SPEED_CHAR = gattServices.getCharacteristic(MAX_SPEED_UUID);
            PASSWORD_CHAR = gattServices.getCharacteristic(PASSWORD_UUID);
            HEADLIGHT_ACTIVATION_CHAR = gattServices.getCharacteristic(HEADLIGHT_ACTIVATION_UUID);
            DURATION_CHAR = gattServices.getCharacteristic(DURATION_UUID);

        }
    }

    /**
     * Asks the BleManager for a read. The answer is handled in onDataAvailable, which the chain
     * and every read-back rely on.
     */
    private void characteristics_lesen(BluetoothGattCharacteristic characteristic){
            getBleService().getBleManager().readCharacteristic(characteristic);
            Log.i(TAG, "Characteristic lesen: " + characteristic.getUuid().toString());
    }



    /**
     * Caches the characteristics, raises READ_ALL_CHAR_AT_START and reads anti-theft, the first
     * link of the chain. The flag must be set before that read so its answer continues the chain.
     */
    private void displayGattService(BluetoothGattService gattService){
        if(gattService != null) {
            characteristic_speichern(gattService);
            READ_ALL_CHAR_AT_START = true;
            characteristics_lesen(ANTI_THEFT_CHAR);
        }
    }


    /**
     * Disables each listed control, including every radio button one by one, because disabling a
     * RadioGroup does not disable its children. The live speed view is not in the list.
     */
    private void Disable_All_Controls()
    {
        final Button AlwaysON = (Button) findViewById(R.id.buttonAlwaysON);
        final Button TemporaryON = (Button) findViewById(R.id.buttonTemporaryON);
        final Button Anti_Theft = (Button) findViewById(R.id.buttonAntiTheft);
        final Button Send = (Button) findViewById(R.id.buttonSend);
        final RadioGroup Mode = (RadioGroup) findViewById(R.id.radioGroupMode);
        final RadioGroup Motor = (RadioGroup) findViewById(R.id.radioGroupMotor);
        final TextView MaxSpeed = (TextView) findViewById(R.id.textViewMaxSpeedValue);
        final TextView AverageSpeed = (TextView) findViewById(R.id.textViewAverageSpeedValue);
        final TextView Distance = (TextView) findViewById(R.id.textViewDistanceValue);
        final TextView TotalDistance = (TextView) findViewById(R.id.textViewTotalDistanceValue);
        // This is the module name caption. The editable name field is enabled only by the
        // MODULE_NAME answer.
        final TextView ModuleName = (TextView) findViewById(R.id.textViewModulName);
        final TextView Time = (TextView) findViewById(R.id.textViewTime);

        final SeekBar SpeedToDivide = (SeekBar) findViewById(R.id.seekBarSpeedToDivide);
        final SeekBar Divider = (SeekBar) findViewById(R.id.seekBarDivider);
        final SeekBar Visibility = (SeekBar) findViewById(R.id.seekBarVisibilty);

        final SeekBar seekBarWheelDiameter = (SeekBar) findViewById(R.id.seekBarWheelDiameter);
        final RadioButton Yamaha = (RadioButton) findViewById(R.id.radioButtonMotorYamaha);
        final RadioButton Classic = (RadioButton) findViewById(R.id.radioButtonMotorClassic);
        final RadioButton Active = (RadioButton) findViewById(R.id.radioButtonMotorActive);

        final RadioButton ModeDivide= (RadioButton) findViewById(R.id.radioButtonDivide);
        final RadioButton ModeFreeze= (RadioButton) findViewById(R.id.radioButtonFreeze);

        final Button btnHeadlightActivation = (Button) findViewById(R.id.btnHeadlightActivation);
        final Button btnSendPassword = (Button)findViewById(R.id.btnSendPassword);


        AlwaysON.setEnabled(false);
        TemporaryON.setEnabled(false);
        Anti_Theft.setEnabled(false);
        Send.setEnabled(false);
        Mode.setEnabled(false);
        Motor.setEnabled(false);
        MaxSpeed.setEnabled(false);
        AverageSpeed.setEnabled(false);
        Distance.setEnabled(false);
        TotalDistance.setEnabled(false);
        ModuleName.setEnabled(false);
        SpeedToDivide.setEnabled(false);
        Divider.setEnabled(false);
        Visibility.setEnabled(false);
        seekBarWheelDiameter.setEnabled(false);
        Yamaha.setEnabled(false);
        Classic.setEnabled(false);
        Active.setEnabled(false);
        ModeDivide.setEnabled(false);
        ModeFreeze.setEnabled(false);
        btnHeadlightActivation.setEnabled(false);
        btnSendPassword.setEnabled(false);
        Time.setEnabled(false);
    }

    /**
     * Enables the same views that Disable_All_Controls disables. It is called at the end of the
     * start-up chain and by every 3 s speed reset.
     */
    private void Enable_All_Controls()
    {
        final Button AlwaysON = (Button) findViewById(R.id.buttonAlwaysON);
        final Button TemporaryON = (Button) findViewById(R.id.buttonTemporaryON);
        final Button Anti_Theft = (Button) findViewById(R.id.buttonAntiTheft);
        final Button Send = (Button) findViewById(R.id.buttonSend);
        final RadioGroup Mode = (RadioGroup) findViewById(R.id.radioGroupMode);
        final RadioGroup Motor = (RadioGroup) findViewById(R.id.radioGroupMotor);
        final TextView MaxSpeed = (TextView) findViewById(R.id.textViewMaxSpeedValue);
        final TextView AverageSpeed = (TextView) findViewById(R.id.textViewAverageSpeedValue);
        final TextView Distance = (TextView) findViewById(R.id.textViewDistanceValue);
        final TextView TotalDistance = (TextView) findViewById(R.id.textViewTotalDistanceValue);
        final TextView ModuleName = (TextView) findViewById(R.id.textViewModulName);
        final TextView Time = (TextView) findViewById(R.id.textViewTime);

        final SeekBar SpeedToDivide = (SeekBar) findViewById(R.id.seekBarSpeedToDivide);
        final SeekBar Divider = (SeekBar) findViewById(R.id.seekBarDivider);
        final SeekBar Visibility = (SeekBar) findViewById(R.id.seekBarVisibilty);

        final SeekBar seekBarWheelDiameter = (SeekBar) findViewById(R.id.seekBarWheelDiameter);
        final Button btnHeadlightActivation = (Button) findViewById(R.id.btnHeadlightActivation);
        final Button btnSendPassword = (Button)findViewById(R.id.btnSendPassword);
        final RadioButton Yamaha = (RadioButton) findViewById(R.id.radioButtonMotorYamaha);
        final RadioButton Classic = (RadioButton) findViewById(R.id.radioButtonMotorClassic);
        final RadioButton Active = (RadioButton) findViewById(R.id.radioButtonMotorActive);

        final RadioButton ModeDivide= (RadioButton) findViewById(R.id.radioButtonDivide);
        final RadioButton ModeFreeze= (RadioButton) findViewById(R.id.radioButtonFreeze);

        AlwaysON.setEnabled(true);
        TemporaryON.setEnabled(true);
        Anti_Theft.setEnabled(true);
        // The send buttons are enabled here as well, whatever setModuleName and setPassword hold.
        Send.setEnabled(true);
        Mode.setEnabled(true);
        Motor.setEnabled(true);
        MaxSpeed.setEnabled(true);
        AverageSpeed.setEnabled(true);
        Distance.setEnabled(true);
        TotalDistance.setEnabled(true);
        ModuleName.setEnabled(true);
        SpeedToDivide.setEnabled(true);
        Divider.setEnabled(true);
        Visibility.setEnabled(true);
        seekBarWheelDiameter.setEnabled(true);
        Yamaha.setEnabled(true);
        Classic.setEnabled(true);
        Active.setEnabled(true);
        btnHeadlightActivation.setEnabled(true);
        btnSendPassword.setEnabled(true);
        ModeDivide.setEnabled(true);
        ModeFreeze.setEnabled(true);
        Time.setEnabled(true);
    }
}
