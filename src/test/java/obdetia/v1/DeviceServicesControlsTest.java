/*
 * Presses each control of DeviceServicesActivity as a user would and checks both the first bytes
 * stored for the module, read back through ShadowModuleGatt.get, and the labels the screen shows
 * afterwards. Each test seeds values, calls open() to connect and load them, then acts through a
 * click, a seek-bar release or a long press; each action is followed by idle() so queued GATT
 * writes, read-backs and listener calls finish before the asserts.
 */
package obdetia.v1;

import static obdetia.v1.DeviceServicesActivityTest.idle;
import static obdetia.v1.DeviceServicesActivityTest.open;
import static obdetia.v1.DeviceServicesActivityTest.text;
import static obdetia.v1.ShadowModuleGatt.uuid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each control of the main screen, pressed as a user would, against the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesControlsTest {
    /**
     * Set by each test through open(), after setUp has reset the stored values.
     */
    private DeviceServicesActivity activity;

    @Before
    public void setUp() {
        ShadowModuleGatt.reset();
    }

    private static int stored(String shortId) {
        // Masks to unsigned because Java bytes are signed: 0xD2 would otherwise read as -46.
        return ShadowModuleGatt.get(uuid(shortId))[0] & 0xFF;
    }

    private void release(int seekBarId, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress moves the bar, and calling onStopTrackingTouch plays the finger lift on
        // which the screen writes.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void longPressesZeroTheRideValuesOnTheModule() {
        ShadowModuleGatt.set(uuid("fff7"), 20);
        ShadowModuleGatt.set(uuid("ffff"), 40);
        ShadowModuleGatt.set(uuid("fffe"), 0x10, 0x27);
        ShadowModuleGatt.set(uuid("f2ff"), 90);
        ShadowModuleGatt.set(uuid("fffd"), 0x40, 0x42, 0x0F);
        activity = open();

        // Long press on the speed zeroes average, max, trip distance and ride time while the total
        // stays at 10.00.
        activity.findViewById(R.id.textViewGeschwindigkeit).performLongClick();
        idle();
        // stored() is never negative, so a zero sum means all four first bytes are 0.
        assertEquals(0, stored("fff7") + stored("ffff") + stored("fffe") + stored("f2ff"));
        assertEquals("0", text(activity, R.id.textViewAverageSpeedValue));
        assertEquals("0", text(activity, R.id.textViewMaxSpeedValue));
        assertEquals("0.000", text(activity, R.id.textViewDistanceValue));
        assertEquals("0 h 0 m", text(activity, R.id.textViewTime));
        assertEquals("10.00", text(activity, R.id.textViewTotalDistanceValue));

        activity.findViewById(R.id.textViewTotalDistanceValue).performLongClick();
        idle();
        // Four zero bytes are expected, so the total reset writes four bytes although three were
        // seeded.
        assertArrayEquals(new byte[4], ShadowModuleGatt.get(uuid("fffd")));
        assertEquals("0.00", text(activity, R.id.textViewTotalDistanceValue));
    }

    @Test
    public void alwaysOnAlsoSwitchesTemporaryOn() {
        activity = open();

        // Always-on sets fff1 and also fff2, the temporary-on value; pressing temporary-on
        // afterwards clears only fff2.
        click(R.id.buttonAlwaysON);
        assertEquals(1, stored("fff1"));
        assertEquals(1, stored("fff2"));
        assertEquals("Light always on", text(activity, R.id.buttonAlwaysON));
        assertEquals("Temporary light on", text(activity, R.id.buttonTemporaryON));

        click(R.id.buttonTemporaryON);
        assertEquals(0, stored("fff2"));
        assertEquals("Temporary light off", text(activity, R.id.buttonTemporaryON));
    }

    @Test
    public void antiTheftAlertsWhenArmingAndHeadlightActivationToggles() {
        activity = open();

        // Arming anti-theft stores 1 and raises the alert dialog.
        click(R.id.buttonAntiTheft);
        assertEquals(1, stored("fffc"));
        assertEquals("Anti-theft on", text(activity, R.id.buttonAntiTheft));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.antitheftalert), dialogMessage());

        click(R.id.btnHeadlightActivation);
        assertEquals(1, stored("f1ff"));
        assertEquals("Headlight activation on", text(activity, R.id.btnHeadlightActivation));
    }

    @Test
    public void rideSettingsAreWrittenOnReleaseAndReadBack() {
        ShadowModuleGatt.set(uuid("fff6"), 20);
        activity = open();

        // Progress 72 is expected to store 222, shown as 222cm.
        release(R.id.seekBarWheelDiameter, 72);
        assertEquals(222, stored("fff3"));
        assertEquals("Wheel diameter: 222cm|28\"", text(activity, R.id.textViewRaddurchmesser));

        click(R.id.radioButtonMotorActive);
        assertEquals(1, stored("fff4"));

        // Progress 4 is expected to store 10, shown as divider 1.0 with a 25 km/h maximum.
        release(R.id.seekBarDivider, 4);
        assertEquals(10, stored("fff5"));
        assertEquals("Divider: 1.0 |Max: 25 km/h", text(activity, R.id.textViewDivider));

        release(R.id.seekBarSpeedToDivide, 0);
        assertEquals("progress 0 is sent as 1", 1, stored("fff6"));
        // A nonzero progress such as 18 goes out unchanged.
        release(R.id.seekBarSpeedToDivide, 18);
        assertEquals(18, stored("fff6"));

        // Freeze mode relabels the same 18 km/h and hides the divider bar.
        click(R.id.radioButtonFreeze);
        assertEquals(1, stored("fffb"));
        assertEquals("Speed to freeze: 18 km/h", text(activity, R.id.textViewDivideSpeedValue));
        assertEquals(View.GONE, activity.findViewById(R.id.seekBarDivider).getVisibility());
    }

    @Test
    public void freezeMinimumInMphComparesKilometresPerHour() {
        ShadowModuleGatt.set(uuid("fffb"), 1);
        ShadowModuleGatt.set(uuid("fff6"), 12);
        // mph stored under SpeedUnit in MyPrefsFile before open() makes the screen start in mph.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit().putString("SpeedUnit", "mph").commit();
        activity = open();

        // Starting in mph leaves the stored km/h value 12 as it was.
        assertEquals(12, stored("fff6"));
        release(R.id.seekBarSpeedToDivide, 15);
        assertEquals(15, stored("fff6"));
        // The bar works in km/h: 15 is stored as 15 and shown as 9 mph.
        assertEquals("Speed to freeze: 9 mph", text(activity, R.id.textViewDivideSpeedValue));

        release(R.id.seekBarSpeedToDivide, 8);
        // Progress 8 is raised to 10 before sending; this minimum differs from divide mode, where
        // only 0 is raised, to 1.
        assertEquals(10, stored("fff6"));
    }

    @Test
    public void shortVisibilityWarnsAndCancelSetsTenSeconds() {
        activity = open();

        release(R.id.seekBarVisibilty, 3);
        // Progress 3 is written as is and the warning is shown.
        assertEquals(3, stored("fff9"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.visibilityalert), dialogMessage());
        // Cancel is expected to raise the value to 5, which shows as 10 sec.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(5, stored("fff9"));
        assertEquals("Display visibility: 10 sec", text(activity, R.id.textViewVisibility));

        // Progress 125 is expected to be stored as 127 and shown as infinite.
        release(R.id.seekBarVisibilty, 125);
        assertEquals(127, stored("fff9"));
        assertEquals("Display visibility: infinite", text(activity, R.id.textViewVisibility));
    }

    @Test
    public void moduleNameAndPinAreSentAndReadBack() {
        activity = open();

        click(R.id.editTextModuleName);
        ((TextView) activity.findViewById(R.id.editTextModuleName)).setText("Bike");
        // Sending is expected to write 16 bytes, the name then 0x14 in each remaining byte, and
        // the read-back puts that padding into the field.
        click(R.id.buttonSend);
        byte[] name = ShadowModuleGatt.get(uuid("fff8"));
        assertEquals("Bike", new String(name, 0, 4));
        for (int i = 4; i < 16; i++)
            assertEquals(0x14, name[i]);
        assertTrue(text(activity, R.id.editTextModuleName).startsWith("Bike\u0014"));

        byte[] pin = ShadowModuleGatt.get(uuid("f0ff")).clone();
        ((TextView) activity.findViewById(R.id.editTextPassword)).setText("");
        // An empty PIN field is expected to change nothing on the module.
        click(R.id.btnSendPassword);
        assertArrayEquals(pin, ShadowModuleGatt.get(uuid("f0ff")));

        ((TextView) activity.findViewById(R.id.editTextPassword)).setText("1234");
        click(R.id.btnSendPassword);
        // 1234 is 0x04D2, stored little-endian in four bytes; the read-back shows it zero-padded
        // to six digits.
        assertArrayEquals(new byte[] {(byte) 0xD2, 0x04, 0, 0}, ShadowModuleGatt.get(uuid("f0ff")));
        assertEquals("001234", text(activity, R.id.editTextPassword));
    }
}
