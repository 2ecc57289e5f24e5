/*
 * Builds one screen of trip readouts and setting controls, and keeps their text labels in step
 * with what the user taps and slides. onCreate inflates the layout, gives the sliders, radio
 * buttons and toggle buttons their starting values, and formats each label by hand. It then calls
 * addListenerOnButton, which attaches the handlers that keep those labels current. Two int fields
 * are shared by every handler: SpeedUnit picks km/h or mph for all speed texts, and DivideFreeze
 * picks the wording of the speed-threshold label. The divider slider and the speed-threshold
 * slider limit each other. Each toggle button keeps its on/off state only in its own text.
 */
package obdetia.v1;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DemoActivity extends Activity {
    private static final String TAG = DemoActivity.class.getSimpleName();
    /**
     * Context that the low-visibility warning dialog is built with. onCreate sets it through
     * setContext, and it is read back through getContext.
     */
    private Context mContext;
    /**
     * 0 shows speeds in km/h and 1 in mph. Only a tap on the current-speed text flips it, and
     * every speed label reads it when it is rebuilt.
     */
    int SpeedUnit = 0;
    /**
     * 0 means divide mode and 1 means freeze mode. The mode radio group sets it, and it chooses
     * between the speedtodivide and speedtofreeze wordings of the threshold label.
     */
    int DivideFreeze= 0;

    /**
     * Only the negative button is handled: Cancel moves the visibility slider back to 5, while OK
     * keeps the low value. setProgress does not call onStopTrackingTouch, so moving the slider
     * here does not bring the warning back.
     */
    DialogInterface.OnClickListener visiblityAlertClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int pos)
        {
            switch (pos)
            {
                case DialogInterface.BUTTON_NEGATIVE:
                    SeekBar visibility = (SeekBar)findViewById(R.id.skBarVisibilty);
                    visibility.setProgress(5);
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_services_activity_demo);

        final ActionBar actionBar = getActionBar();
        actionBar.setTitle("ObdeTia");
        actionBar.setSubtitle("00:00:00:00:00:00");
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Window win = getWindow();
        // The screen stays on for as long as this activity's window is visible.
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        final SeekBar seekBarDevideSpeed =  (SeekBar) findViewById(R.id.skBarSpeedToDivide);
        final SeekBar seekBarDivider =  (SeekBar) findViewById(R.id.skBarDivider);
        final SeekBar seekBarVisibility =  (SeekBar) findViewById(R.id.skBarVisibilty);
        final RadioButton radioClassicLine = (RadioButton) findViewById(R.id.radButtonMotorClassic);
        final RadioButton radioActiveLine = (RadioButton)findViewById(R.id.radButtonMotorActive);
        final RadioButton radioYamaha = (RadioButton)findViewById(R.id.radButtonMotorYamaha);
        final SeekBar seekBarWheelDiameter =  (SeekBar) findViewById(R.id.skBarWheelDiameter);
        final RadioButton radioDivide = (RadioButton) findViewById(R.id.radButtonDivide);
        final RadioButton radioFreeze = (RadioButton)findViewById(R.id.radButtonFreeze);
        final RadioGroup radioGroupMotor=(RadioGroup)findViewById(R.id.radGroupMotor);
        final RadioGroup radioGroupFreezeDivide=(RadioGroup)findViewById(R.id.radGroupMode);
        final Button btnSend = (Button)findViewById(R.id.btnSendName);
        final TextView modulnametext = (TextView)findViewById(R.id.edTextModuleName);
        final TextView password = (TextView)findViewById(R.id.edTextPassword);
        final Button btnAlwON = (Button)findViewById(R.id.btnAlways);
        final Button btnTempON = (Button)findViewById(R.id.btnTemporary);
        final Button btnAntiTheft = (Button)findViewById(R.id.btnAntiTheft);
        final Button btnHeadlightActivation = (Button)findViewById(R.id.btnHeadlight);
        final Button btnSendPassword = (Button)findViewById(R.id.btnSendPin);
        final TextView TotalDistanceValue = (TextView)findViewById(R.id.txtViewTotalDistanceValue);
        final TextView Distance = (TextView)findViewById(R.id.txtViewDistanceValue);
        final TextView MaxSpeed = (TextView)findViewById(R.id.txtViewMaxSpeedValue);
        final TextView AverageSpeed = (TextView)findViewById(R.id.txtViewAverageSpeedValue);
        final TextView CurrentSpeed = (TextView)findViewById(R.id.txtViewGeschwindigkeit);
        final TextView lblSpeedUnit = (TextView)findViewById(R.id.txtViewSpeedUnit);
        final TextView Time = (TextView)findViewById(R.id.txtViewDuration);

        // Starting time text, e.g. "5 h 25 m" when the h and m strings read "h" and "m".
        Time.setText("5 " +getResources().getText(R.string.h) +" 25 " + getResources().getText(R.string.m));
        btnHeadlightActivation.setTextColor(Color.RED);
        btnAntiTheft.setTextColor(Color.RED);
        // 251 is above the 120 limit checked below, so the label starts out reading the infinite
        // string.
        seekBarVisibility.setProgress(251);
        TextView textVisibility =  (TextView) findViewById(R.id.txtViewVisibility);
        String stringDivideValue;
        int value = seekBarVisibility.getProgress();
        // Values above 120 mean the display stays visible without limit
        if(value <=120)
            stringDivideValue = getResources().getString(R.string.visibility) +" " + Integer.toString(value * 2)+ " sec";
        else
            stringDivideValue =  getResources().getString(R.string.visibility) +" " + getResources().getString(R.string.infinite);
        textVisibility.setText(stringDivideValue);
        radioYamaha.setChecked(true);
        seekBarDivider.setProgress(14);
        TextView textDivider =   (TextView) findViewById(R.id.txtViewDivider);
        // Example: progress 14 gives (6 + 14) / 10 = 2.0, and 2.0 * 25 = 50 as the top speed in
        // km/h.
        float prog = seekBarDivider.getProgress();
        float divider = (6+prog)/10;
        String kmh="";
        float maxkmh = divider * 25;
        // SpeedUnit is still 0 at this point, so the km/h branch is taken. The mph branch would
        // give 50 * 0.62137 = 31.07.
        if(SpeedUnit==1)
        {
            maxkmh = (float)(maxkmh * 0.62137);
        }
        // The "0" pattern with RoundingMode.DOWN drops the fraction instead of rounding it, so
        // 31.07 becomes "31" and 50.0 becomes "50".
        NumberFormat numberFormat = new DecimalFormat("0");
        numberFormat.setRoundingMode(RoundingMode.DOWN);
        String s = numberFormat.format(maxkmh);
        if(SpeedUnit==0) kmh = "|Max: "+ s +" km/h";
        else kmh = "|Max: "+ s +" mph";

        // With progress 14 the label reads the divider string followed by "2.0|Max: 50 km/h".
        textDivider.setText(getResources().getString(R.string.divider)+" " + Float.toString(divider)  + kmh);
        String p="";
        seekBarDevideSpeed.setProgress(23);
        TextView textSpeedToDivide =   (TextView) findViewById(R.id.txtViewSpeedToDivide);
        float speedKmh = seekBarDevideSpeed.getProgress();
        if (SpeedUnit == 0) {
            stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(seekBarDevideSpeed.getProgress()) + " km/h";
        } else {
            // The slider value is always in km/h. For mph it is scaled and cut to an int, so 23
            // becomes 23 * 0.62137 = 14.29, shown as 14.
            int speedMph = (int) (float) (speedKmh * 0.62137);
            stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(speedMph) + " mph";
        }
        textSpeedToDivide.setText(stringDivideValue);
        seekBarWheelDiameter.setProgress(72);
        p="";
        // Each test compares progress + 150 against a lower bound and the raw progress against an
        // upper bound, and every test that passes overwrites p, so the last one to pass wins. With
        // progress 72, 222 meets the lower bounds 150 through 216 and 72 is below every upper
        // bound, so p ends as |28".
        if((seekBarWheelDiameter.getProgress() + 150)>= 150 && seekBarWheelDiameter.getProgress()<= 166)
            p="|20\"";
        if((seekBarWheelDiameter.getProgress() + 150)>= 167 && seekBarWheelDiameter.getProgress()<= 184)
            p="|22\"";
        if((seekBarWheelDiameter.getProgress() + 150)>= 185 && seekBarWheelDiameter.getProgress()<= 199)
            p="|24\"";
        if((seekBarWheelDiameter.getProgress() + 150)>= 200 && seekBarWheelDiameter.getProgress()<= 215)
            p="|26\"";
        if((seekBarWheelDiameter.getProgress() + 150)>= 216 && seekBarWheelDiameter.getProgress()<= 227)
            p="|28\"";
        if((seekBarWheelDiameter.getProgress() + 150)>= 228 && seekBarWheelDiameter.getProgress()<= 250)
            p="|29\"";
        // With progress 72 the label reads the wheelsize string, then "222cm|28"". The slider
        // offset of 150 makes progress 0 mean 150 cm.
        s = getResources().getString(R.string.wheelsize) + " " + Integer.toString(seekBarWheelDiameter.getProgress()+150) + "cm" +p;
        TextView textWheelDiameter =   (TextView) findViewById(R.id.txtViewRaddurchmesser);
        textWheelDiameter.setText(s);
        radioDivide.setChecked(true);
        btnTempON.setTextColor(Color.GREEN);
        btnAlwON.setTextColor(Color.GREEN);
        btnHeadlightActivation.setTextColor(Color.RED);
        // getContext returns this field, so it must be set before the visibility warning can be
        // built; here that happens before any listener exists.
        setContext(this);
        addListenerOnButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Looks up the same views again by id, so it must run after setContentView. The final locals
     * are captured by the anonymous listeners below, and every label update goes through them.
     */
    public void addListenerOnButton() {
        final SeekBar seekBarDevideSpeed =  (SeekBar) findViewById(R.id.skBarSpeedToDivide);
        final SeekBar seekBarDivider =  (SeekBar) findViewById(R.id.skBarDivider);
        final SeekBar seekBarVisibility =  (SeekBar) findViewById(R.id.skBarVisibilty);
        final RadioButton radioClassicLine = (RadioButton) findViewById(R.id.radButtonMotorClassic);
        final RadioButton radioActiveLine = (RadioButton)findViewById(R.id.radButtonMotorActive);
        final RadioButton radioYamaha = (RadioButton)findViewById(R.id.radButtonMotorYamaha);
        final SeekBar seekBarWheelDiameter =  (SeekBar) findViewById(R.id.skBarWheelDiameter);
        final RadioButton radioDivide = (RadioButton) findViewById(R.id.radButtonDivide);
        final RadioButton radioFreeze = (RadioButton)findViewById(R.id.radButtonFreeze);
        final RadioGroup radioGroupMotor=(RadioGroup)findViewById(R.id.radGroupMotor);
        final RadioGroup radioGroupFreezeDivide=(RadioGroup)findViewById(R.id.radGroupMode);
        final Button btnSend = (Button)findViewById(R.id.btnSendName);
        final TextView modulnametext = (TextView)findViewById(R.id.edTextModuleName);
        final TextView password = (TextView)findViewById(R.id.edTextPassword);
        final Button btnAlwON = (Button)findViewById(R.id.btnAlways);
        final Button btnTempON = (Button)findViewById(R.id.btnTemporary);
        final Button btnAntiTheft = (Button)findViewById(R.id.btnAntiTheft);
        final Button btnHeadlightActivation = (Button)findViewById(R.id.btnHeadlight);
        final Button btnSendPassword = (Button)findViewById(R.id.btnSendPin);
        final TextView TotalDistanceValue = (TextView)findViewById(R.id.txtViewTotalDistanceValue);
        final TextView Distance = (TextView)findViewById(R.id.txtViewDistanceValue);
        final TextView MaxSpeed = (TextView)findViewById(R.id.txtViewMaxSpeedValue);
        final TextView AverageSpeed = (TextView)findViewById(R.id.txtViewAverageSpeedValue);
        final TextView CurrentSpeed = (TextView)findViewById(R.id.txtViewGeschwindigkeit);
        final TextView lblSpeedUnit = (TextView)findViewById(R.id.txtViewSpeedUnit);
        final TextView Time = (TextView)findViewById(R.id.txtViewDuration);

        // Tapping the current speed toggles between km/h and mph
        CurrentSpeed.setOnClickListener(new OnClickListener() {
            @Override

            public void onClick(View arg1) {

                String stringDivideValue;

                // Each readout is parsed from its own text, scaled and written back, so the screen
                // text is the only copy of these values. Every one of these texts must hold a
                // plain number, because Float.parseFloat throws NumberFormatException on anything
                // else.
                if (SpeedUnit == 0) {
                    SpeedUnit = 1;
                    lblSpeedUnit.setText("mph");
                    float value = Float.parseFloat(MaxSpeed.getText().toString());
                    // Example: a max speed of 40 becomes 40 * 0.621 = 24.84, which rounds to 25.
                    // Going back, 25 * 1.609 = 40.2 rounds to 40. Because each step rounds, small
                    // values can change over a round trip: 1 becomes 1 mph, and then 2 km/h.
                    int roundedSpeed = Math.round((float)(value * 0.621));
                    MaxSpeed.setText(Integer.toString(roundedSpeed));
                    roundedSpeed = Math.round((float)(Float.parseFloat(AverageSpeed.getText().toString()) * 0.621));
                    AverageSpeed.setText(Integer.toString(roundedSpeed));
                    roundedSpeed = Math.round((float)(Float.parseFloat(CurrentSpeed.getText().toString()) * 0.621));
                    CurrentSpeed.setText(Integer.toString(roundedSpeed));
                    value = (float) (Float.parseFloat(Distance.getText().toString()) * 0.621);
                    // Locale.US forces a dot as the decimal separator, so Float.parseFloat can
                    // read the text on the next tap. A comma separator would make the parse fail.
                    String s = String.format(Locale.US, "%.3f", value);
                    Distance.setText(s);
                    value = (float) (Float.parseFloat(TotalDistanceValue.getText().toString()) * 0.621);
                    s = String.format(Locale.US, "%.2f", value);
                    TotalDistanceValue.setText(s);

                    TextView textDivideSpeed = (TextView) findViewById(R.id.txtViewSpeedToDivide);
                    // The threshold label is rebuilt from the slider, not from its text. It uses
                    // the 0.62137 factor and truncates, while the readouts above use 0.621 and
                    // round.
                    float speedKmh = seekBarDevideSpeed.getProgress();
                    int speedMph = (int) (float) (speedKmh * 0.62137);
                    if(DivideFreeze ==0)
                    stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(speedMph)+ " mph";
                    else
                    stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(speedMph)+ " mph";
                    textDivideSpeed.setText(stringDivideValue);

                    TextView textDivider = (TextView) findViewById(R.id.txtViewDivider);
                    float prog = seekBarDivider.getProgress();
                    float divider = (6 + prog) / 10;
                    // The top speed is worked out in km/h first and then converted: progress 14
                    // gives 50 km/h, which becomes 31.07 and is shown as "31".
                    float maxkmh = divider * 25;
                    maxkmh = (float) (maxkmh * 0.62137);
                    NumberFormat numberFormat = new DecimalFormat("0");
                    numberFormat.setRoundingMode(RoundingMode.DOWN);
                    s = numberFormat.format(maxkmh);
                    String kmh = "|Max: " + s + " mph";
                    textDivider.setText(getResources().getString(R.string.divider) + " " + Float.toString(divider) + kmh);

                }
                else
                {
                    SpeedUnit = 0;
                    lblSpeedUnit.setText("km/h");
                    float value = Float.parseFloat(MaxSpeed.getText().toString());
                    // Reverse factor: 25 mph becomes 25 * 1.609 = 40.2, which rounds to 40.
                    int roundedSpeed = Math.round((float)(value * 1.609));
                    MaxSpeed.setText(Integer.toString(roundedSpeed));
                    roundedSpeed = Math.round((float)(Float.parseFloat(AverageSpeed.getText().toString()) * 1.609));
                    AverageSpeed.setText(Integer.toString(roundedSpeed));
                    roundedSpeed = Math.round((float)(Float.parseFloat(CurrentSpeed.getText().toString()) * 1.609));
                    CurrentSpeed.setText(Integer.toString(roundedSpeed));
                    value = (float) (Float.parseFloat(Distance.getText().toString()) * 1.609 );
                    String s = String.format(Locale.US, "%.3f", value);
                    Distance.setText(s);
                    value = (float) (Float.parseFloat(TotalDistanceValue.getText().toString()) * 1.609);
                    s = String.format(Locale.US, "%.2f", value);
                    TotalDistanceValue.setText(s);

                    TextView textDivideSpeed =   (TextView) findViewById(R.id.txtViewSpeedToDivide);
                    // The slider already holds km/h, so switching back shows its raw progress.
                    // Only the label text changes, never the slider values.
                    int speedKmh = seekBarDevideSpeed.getProgress();
                    if(DivideFreeze ==0)
                        stringDivideValue = getResources().getString(R.string.speedtodivide)  +" " + Integer.toString(speedKmh)+ " km/h";
                    else
                        stringDivideValue = getResources().getString(R.string.speedtofreeze) +" "  + Integer.toString(speedKmh)+ " km/h";
                    textDivideSpeed.setText(stringDivideValue);

                    TextView textDivider =   (TextView) findViewById(R.id.txtViewDivider);
                    float prog = seekBarDivider.getProgress();
                    float divider = (6+prog)/10;
                    float maxkmh = divider * 25;
                    NumberFormat numberFormat = new DecimalFormat("0");
                    numberFormat.setRoundingMode(RoundingMode.DOWN);
                    s = numberFormat.format(maxkmh);
                    String kmh = "|Max: "+ s +" km/h";
                    textDivider.setText(getResources().getString(R.string.divider) +" " +Float.toString(divider) +kmh);
                }
            }
        });

        // Resets the trip readouts but leaves TotalDistanceValue alone. Returning true consumes
        // the long press, so it is not also handled as a tap that would toggle the unit.
        CurrentSpeed.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                MaxSpeed.setText("0");
                AverageSpeed.setText("0");
                Distance.setText("0.000");
                CurrentSpeed.setText("0");
                // Writes the literal "0h 0m", whereas the long press on Time itself builds the
                // text from the h and m string resources.
                Time.setText("0h 0m");
                return true;
            }
        });

        AverageSpeed.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                // Resets only the average speed; the other readouts stay as they are.
                AverageSpeed.setText("0");
                return true;
            }
        });

        MaxSpeed.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                MaxSpeed.setText("0");
                return true;
            }
        });

        Distance.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                Distance.setText("0.000");
                return true;
            }
        });

        // Total distance is reset only here, with two decimals to match the format the unit toggle
        // writes.
        TotalDistanceValue.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                TotalDistanceValue.setText("0.00");
                return true;
            }
        });


        //button Temporary an/aus
        btnTempON.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current text is its state: it is compared to both localized strings
                // and swapped for the other one, with green for on and red for off. Text that
                // matches neither string leaves the button unchanged.
                String buttonText = btnTempON.getText().toString();
                String aus =  getResources().getString(R.string.temporaryoff);
                String an =  getResources().getString(R.string.temporaryon);

                if(buttonText.equals(aus)) {
                    btnTempON.setText(R.string.temporaryon);
                    btnTempON.setTextColor(Color.GREEN);
                }
                else if (buttonText.equals(an)) {
                    btnTempON.setText(R.string.temporaryoff);
                    btnTempON.setTextColor(Color.RED);
                }
            }
        });

        //button Always an/aus
        btnAlwON.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same text-as-state toggle as the temporary button, using the alwayson and
                // alwaysoff strings.
                String buttonText = btnAlwON.getText().toString();
                String aus =  getResources().getString(R.string.alwaysoff);
                String an =  getResources().getString(R.string.alwayson);

                if(buttonText.equals(aus)) {
                    btnAlwON.setText(R.string.alwayson);
                    btnAlwON.setTextColor(Color.GREEN);
                }
                else if (buttonText.equals(an)) {
                    btnAlwON.setText(R.string.alwaysoff);
                    btnAlwON.setTextColor(Color.RED);
                }

            }
        });

        modulnametext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping makes the field focusable in touch mode, so from then on it can take
                // keyboard input.
                modulnametext.setFocusableInTouchMode(true);
                modulnametext.setFocusable(true);
            }
        });

        password.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the module-name field: the first tap makes the password field focusable.
                password.setFocusableInTouchMode(true);
                password.setFocusable(true);
            }
        });

        radioGroupFreezeDivide.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int speedKmh;
                // Divide mode shows the divider slider and its label. Freeze mode hides both with
                // GONE, so they take no space in the layout. Both branches also rewrite the
                // threshold label with the wording for the new mode, while the slider value stays
                // as it is.
                if(radioDivide.isChecked()){
                    seekBarDivider.setVisibility(View.VISIBLE);
                    TextView textDivider =   (TextView) findViewById(R.id.txtViewDivider);
                    textDivider.setVisibility(View.VISIBLE);
                    DivideFreeze = 0;
                    TextView SpeedToDivide =   (TextView) findViewById(R.id.txtViewSpeedToDivide);
                    final SeekBar seekBarDevideSpeed =  (SeekBar) findViewById(R.id.skBarSpeedToDivide);
                    speedKmh = seekBarDevideSpeed.getProgress();
                    String stringDivideValue;
                    if (SpeedUnit == 0)
                        stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(speedKmh) + " km/h";
                    else
                        stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString((int)(float)(speedKmh * 0.62137)) + " mph";
                    SpeedToDivide.setText(stringDivideValue);
                }

                if(radioFreeze.isChecked()){
                    seekBarDivider.setVisibility(View.GONE);
                    TextView textDivider =   (TextView) findViewById(R.id.txtViewDivider);
                    textDivider.setVisibility(View.GONE);
                    DivideFreeze = 1;
                    TextView SpeedToDivide =  (TextView) findViewById(R.id.txtViewSpeedToDivide);
                    final SeekBar seekBarDevideSpeed =  (SeekBar) findViewById(R.id.skBarSpeedToDivide);
                    speedKmh = seekBarDevideSpeed.getProgress();
                    String stringDivideValue;
                    if (SpeedUnit == 0)
                        stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(speedKmh) + " km/h";
                    else
                        stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString((int)(float)(speedKmh * 0.62137)) + " mph";
                    SpeedToDivide.setText(stringDivideValue);
                }
            }
        });

        seekBarWheelDiameter.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {


            public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
                String p="";
                // Same last-match-wins range chain as in onCreate. seekBarWheelDiameter and
                // seekBar are the same view here, so the bounds and the shown centimetres use the
                // same value.
                if((seekBarWheelDiameter.getProgress() + 150)>= 150 && seekBarWheelDiameter.getProgress()<= 166)
                    p="|20\"";
                if((seekBarWheelDiameter.getProgress() + 150)>= 167 && seekBarWheelDiameter.getProgress()<= 184)
                    p="|22\"";
                if((seekBarWheelDiameter.getProgress() + 150)>= 185 && seekBarWheelDiameter.getProgress()<= 199)
                    p="|24\"";
                if((seekBarWheelDiameter.getProgress() + 150)>= 200 && seekBarWheelDiameter.getProgress()<= 215)
                    p="|26\"";
                if((seekBarWheelDiameter.getProgress() + 150)>= 216 && seekBarWheelDiameter.getProgress()<= 227)
                    p="|28\"";
                if((seekBarWheelDiameter.getProgress() + 150)>= 228 && seekBarWheelDiameter.getProgress()<= 250)
                    p="|29\"";
                String s = getResources().getString(R.string.wheelsize) + " " + Integer.toString(seekBar.getProgress()+150) + "cm" +p;
                TextView textWheelDiameter =   (TextView) findViewById(R.id.txtViewRaddurchmesser);
                textWheelDiameter.setText(s);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        radioGroupMotor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(radioClassicLine.isChecked()) ;
                if(radioActiveLine.isChecked());
                if( radioYamaha.isChecked());
            }
        });

        seekBarDevideSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){



            public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
                TextView textDivideSpeed =   (TextView) findViewById(R.id.txtViewSpeedToDivide);
                // Rebuilds the threshold label on every change, including changes made by
                // setProgress elsewhere. The unit is chosen by SpeedUnit and the wording by
                // DivideFreeze.
                float speedKmh = seekBar.getProgress();
                String stringDivideValue;
                if(SpeedUnit ==0)
                {
                    if(DivideFreeze ==0)
                    stringDivideValue = getResources().getString(R.string.speedtodivide) + " " + Integer.toString(seekBar.getProgress()) + " km/h";
                    else
                    stringDivideValue = getResources().getString(R.string.speedtofreeze) + " " + Integer.toString(seekBar.getProgress()) + " km/h";
                }
                else
                {
                    int speedMph = (int)(float)(speedKmh * 0.62137);
                    if(DivideFreeze == 0)
                        stringDivideValue = getResources().getString(R.string.speedtodivide)+ " " + Integer.toString(speedMph)+ " mph";
                    else
                        stringDivideValue = getResources().getString(R.string.speedtofreeze)+ " " + Integer.toString(speedMph)+ " mph";
                }
                textDivideSpeed.setText(stringDivideValue);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Keeps the speed threshold above the minimum allowed for the current divider
            public void onStopTrackingTouch(SeekBar seekBar) {
                int dividerValue = seekBarDivider.getProgress()+6;
                // Example: divider progress 14 gives 20 / 10 = 2.0, so the threshold must be at
                // least 12, and a thumb released at 10 is moved up to 12. The divider is below 1
                // only for progress 0 to 3 (0.6 to 0.9); in that case the threshold is capped at
                // 8.
                float divider = (float)dividerValue/10;
                if(divider >= 1) {
                    if (seekBarDevideSpeed.getProgress() < 6 * divider) {
                        // setProgress calls onProgressChanged above, which refreshes the threshold
                        // label with the corrected value.
                        seekBarDevideSpeed.setProgress((int)(divider * 6));
                    }
                }
                else
                {
                    if (seekBarDevideSpeed.getProgress() > 8 ) {
                        seekBarDevideSpeed.setProgress(8);
                    }
                }
            }
        });

        seekBarDivider.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

            public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
                TextView textDivider =   (TextView) findViewById(R.id.txtViewDivider);
                // Example: progress 9 gives 15 / 10 = 1.5 and a top speed of 37.5 km/h, shown
                // truncated as "37" (or 23.3, shown as "23", in mph).
                float prog = progress;
                float divider = (6+prog)/10;
                float maxkmh = divider * 25;

                if(SpeedUnit==1)
                {
                    maxkmh = (float)(maxkmh * 0.62137);
                }
                NumberFormat numberFormat = new DecimalFormat("0");
                numberFormat.setRoundingMode(RoundingMode.DOWN);
                String s = numberFormat.format(maxkmh);
                String kmh="";
                if(SpeedUnit==0)  kmh = "|Max: "+ s +" km/h";
                else kmh = "|Max: "+ s +" mph";
                textDivider.setText(getResources().getString(R.string.divider)+ " " + Float.toString(divider) +" " +kmh);
                if(divider >= 1)
                {
                    // The same minimum is applied while the divider moves: at 1.5 the threshold is
                    // raised to at least (int) 9.0 = 9. Below 1 the threshold is set to 8 on every
                    // change, whatever its value.
                    if(seekBarDevideSpeed.getProgress() < (int)(6 * divider))
                    {
                        seekBarDevideSpeed.setProgress((int)(6 * divider));
                    }
                }
                else
                {
                    seekBarDevideSpeed.setProgress(8);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnSendPassword.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }

        });


        btnSend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });


        seekBarVisibility.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
                TextView textVisibility =  (TextView) findViewById(R.id.txtViewVisibility);
                String stringVisibilityValue;
                // Each slider step stands for 2 seconds, so 45 shows "90" followed by the sec
                // string. Any value above 120 shows the infinite string instead.
                int value = seekBarVisibility.getProgress();
                if(value <=120)
                    stringVisibilityValue = getResources().getString(R.string.visibility) +" " + Integer.toString(value * 2)+getResources().getString(R.string.sec);
                else
                    stringVisibilityValue =  getResources().getString(R.string.visibility) + getResources().getString(R.string.infinite);
                textVisibility.setText(stringVisibilityValue);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Letting go at 5 or below shows a warning. The dialog is built with getContext,
                // so it depends on mContext having been set in onCreate.
                if(seekBarVisibility.getProgress() <= 5)
                {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.visibilityalert)
                            .setPositiveButton(R.string.ok, visiblityAlertClickListener)
                            .setNegativeButton(R.string.cancel, visiblityAlertClickListener)
                            .show();
                }
            }
        });

        btnAntiTheft.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                // Same text-as-state toggle, but switching on also shows an information dialog.
                // Its OK button has a null listener and only closes the dialog.
                String buttonText = btnAntiTheft.getText().toString();
                String aus =  getResources().getString(R.string.antitheftoff);
                String an =  getResources().getString(R.string.antithefton);

                if(buttonText.equals(aus)) {
                    btnAntiTheft.setText(R.string.antithefton);
                    btnAntiTheft.setTextColor(Color.GREEN);
                    AlertDialog.Builder alert =new AlertDialog.Builder(v.getContext());
                    alert.setMessage(R.string.antitheftalert);
                    alert.setPositiveButton(R.string.ok,null);
                    alert.show();
                }
                else if (buttonText.equals(an)) {
                    btnAntiTheft.setText(R.string.antitheftoff);
                    btnAntiTheft.setTextColor(Color.RED);
                }
            }

        });

        btnHeadlightActivation.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same text-as-state toggle, using the headlightactivationon and
                // headlightactivationaus strings.
                String buttonText = btnHeadlightActivation.getText().toString();
                String aus =  getResources().getString(R.string.headlightactivationaus);
                String an =  getResources().getString(R.string.headlightactivationon);
                if(buttonText.equals(aus)) {
                    btnHeadlightActivation.setText(R.string.headlightactivationon);
                    btnHeadlightActivation.setTextColor(Color.GREEN);
                }
                else if (buttonText.equals(an)) {
                    btnHeadlightActivation.setText(R.string.headlightactivationaus);
                    btnHeadlightActivation.setTextColor(Color.RED);
                }
            }
        });

        Time.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg1) {
                // Resets the duration to zero hours and zero minutes, using the same h and m
                // resources as the starting text.
                Time.setText( "0 " +getResources().getText(R.string.h) +" 0 " + getResources().getText(R.string.m));
                return true;
            }
        });
    }



    /**
     * Returns null until setContext has run.
     */
    public Context getContext() {
        return mContext;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled on the action bar in onCreate, and it is handled like a
        // back press. Any other item is passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }





}
