/*
 * Runs DeviceServicesActivity against module values seeded through ShadowModuleGatt and checks
 * what the screen shows: the values read when it connects, values pushed later as notifications,
 * and the km/h to mph switch carried to the next start. open() and idle() are shared with
 * DeviceServicesControlsTest, and every open() connects to ADDRESS.
 */
package obdetia.v1;

import static obdetia.v1.ShadowModuleGatt.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesActivityTest {
    static final String ADDRESS = "00:11:22:33:44:55";

    /** Opens the main screen on the module as Android would, and lets the read chain run. */
    static DeviceServicesActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        BleService service = Robolectric.buildService(BleService.class).create().get();
        // Registering the created service's binder makes bindService in
        // BleServiceBindingActivity.onStart hand back this LocalBinder, so onServiceConnected
        // connects its BleManager to ADDRESS.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));
        Intent intent = new Intent(app, DeviceServicesActivity.class)
                .putExtra(BleServiceBindingActivity.EXTRAS_DEVICE_NAME, "Bike")
                .putExtra(BleServiceBindingActivity.EXTRAS_DEVICE_ADDRESS, ADDRESS);
        // setup() reaches onStart, which requests the bind; idle() then runs the delivered
        // connection and each GATT answer and listener call posted to the main looper.
        DeviceServicesActivity activity = Robolectric.buildActivity(DeviceServicesActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the posted work; bounded, so that a write/read-back loop fails instead of hanging. */
    static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks can post further tasks, as BleManager posts each listener call, so this loops
        // until the queue is empty or 400 tasks have run.
        for (int i = 0; i < 400 && !looper.isIdle(); i++)
            looper.runOneTask();
        assertTrue("the main looper never settled", looper.isIdle());
    }

    static String text(DeviceServicesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        ShadowModuleGatt.reset();
    }

    @Test
    public void loadOnConnectFillsEveryControlAndEnablesThem() {
        // Values are seeded before open() so they are what the screen loads on connect.
        ShadowModuleGatt.set(uuid("fffc"), 1);
        ShadowModuleGatt.set(uuid("ffff"), 42);
        ShadowModuleGatt.set(uuid("fff3"), 222);
        ShadowModuleGatt.set(uuid("fff8"), 'B', 'i', 'k', 'e');
        // 0xD2, 0x04 read little-endian is 0x04D2 = 1234, expected as the zero-padded 001234.
        ShadowModuleGatt.set(uuid("f0ff"), 0xD2, 0x04);
        // 135 minutes is expected as 2 h 15 m, and the visibility of 30 below as 60 sec.
        ShadowModuleGatt.set(uuid("f2ff"), 135);
        ShadowModuleGatt.set(uuid("fff9"), 30);

        DeviceServicesActivity activity = open();

        assertEquals("Anti-theft on", text(activity, R.id.buttonAntiTheft));
        assertEquals("42", text(activity, R.id.textViewMaxSpeedValue));
        assertEquals("Wheel diameter: 222cm|28\"", text(activity, R.id.textViewRaddurchmesser));
        assertTrue(text(activity, R.id.editTextModuleName).startsWith("Bike"));
        assertEquals("001234", text(activity, R.id.editTextPassword));
        assertEquals("2 h 15 m", text(activity, R.id.textViewTime));
        assertEquals("Display visibility: 60 sec", text(activity, R.id.textViewVisibility));
        assertEquals("Headlight activation off", text(activity, R.id.btnHeadlightActivation));
        // Once data has loaded the empty view is gone and the controls are enabled.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertTrue(activity.findViewById(R.id.seekBarWheelDiameter).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonSend).isEnabled());
    }

    @Test
    public void rideValuesArriveAsNotificationsAndSpeedFallsBackToZero() throws Exception {
        DeviceServicesActivity activity = open();

        ShadowModuleGatt.notify(uuid("fffa"), 30);
        ShadowModuleGatt.notify(uuid("ffff"), 45);
        ShadowModuleGatt.notify(uuid("fff7"), 18);
        // Little-endian, 0x2710 = 10000 is expected as 0.100 and 0x0F4240 = 1,000,000 as a 10.00
        // total.
        ShadowModuleGatt.notify(uuid("fffe"), 0x10, 0x27);
        ShadowModuleGatt.notify(uuid("fffd"), 0x40, 0x42, 0x0F);
        ShadowModuleGatt.notify(uuid("f2ff"), 61);
        idle();

        assertEquals("30", text(activity, R.id.textViewGeschwindigkeit));
        assertEquals("45", text(activity, R.id.textViewMaxSpeedValue));
        assertEquals("18", text(activity, R.id.textViewAverageSpeedValue));
        assertEquals("0.100", text(activity, R.id.textViewDistanceValue));
        assertEquals("10.00", text(activity, R.id.textViewTotalDistanceValue));
        assertEquals("1 h 1 m", text(activity, R.id.textViewTime));

        // After 3.3 s with no new speed the shown speed is expected to drop to 0; the sleep is
        // real time, so this test takes at least that long.
        Thread.sleep(3300);
        idle();
        assertEquals("0", text(activity, R.id.textViewGeschwindigkeit));
    }

    @Test
    public void unitSwitchConvertsShownValuesAndIsKeptForTheNextStart() {
        ShadowModuleGatt.set(uuid("ffff"), 25);
        ShadowModuleGatt.set(uuid("fffd"), 0x40, 0x42, 0x0F);
        ShadowModuleGatt.set(uuid("fff6"), 19);
        DeviceServicesActivity activity = open();

        // Tapping the speed switches to mph: max 25 km/h shows as 16 and the 1,000,000 total as
        // 6.21.
        activity.findViewById(R.id.textViewGeschwindigkeit).performClick();
        assertEquals("mph", text(activity, R.id.textViewSpeedUnit));
        assertEquals("16", text(activity, R.id.textViewMaxSpeedValue));
        assertEquals("6.21", text(activity, R.id.textViewTotalDistanceValue));

        // A new activity reads the unit back from shared preferences; here the loaded max 25 is
        // expected as 15 and speed-to-divide 19 as 11 mph.
        DeviceServicesActivity next = open();
        assertEquals("mph", text(next, R.id.textViewSpeedUnit));
        assertEquals("15", text(next, R.id.textViewMaxSpeedValue));
        assertEquals("6.21", text(next, R.id.textViewTotalDistanceValue));
        assertEquals("Speed to divide: 11 mph", text(next, R.id.textViewDivideSpeedValue));
    }
}
