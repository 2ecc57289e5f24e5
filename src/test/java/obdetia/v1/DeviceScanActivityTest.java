/*
 * Walks DeviceScanActivity through each branch of onResume under Robolectric's Bluetooth adapter:
 * no scan without the location permission, the enable request with Bluetooth off and finish on
 * refusal, and the scan once both hold. Devices appear through ShadowModuleGatt.inRange, and the
 * main looper is idled before the list is read; the tap and menu tests then check the intents
 * started.
 */
package obdetia.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() {
        // Resets ShadowModuleGatt's static state so devices from one test do not show up in the
        // next.
        ShadowModuleGatt.reset();
    }

    /** Grants the location permission and turns Bluetooth on, as the user would. */
    static DeviceScanActivity scanning() {
        // Shared with AboutDialogTest; setup() runs through onResume, so the returned activity is
        // already scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes getView build a new row, so the text comes from the adapter
        // rather than from what the ListView laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsEachModuleOnceAndUnnamedOnesAsUnknown() {
        DeviceScanActivity activity = scanning();
        ShadowModuleGatt.inRange("Bike", "00:11:22:33:44:55");
        // The repeated address is expected to give one row and the null name the unknown-device
        // text.
        ShadowModuleGatt.inRange("Bike", "00:11:22:33:44:55");
        ShadowModuleGatt.inRange(null, "00:11:22:33:44:66");
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bike", row(list, 0, R.id.device_name));
        assertEquals("Unknown device", row(list, 1, R.id.device_name));
        assertEquals("00:11:22:33:44:66", row(list, 1, R.id.device_address));
    }

    @Test
    public void withoutPermissionItAsksAndDoesNotScan() {
        // Bluetooth on but no permission, so onResume stops at the permission request.
        shadowOf(adapter).setEnabled(true);
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // An empty callback list means startLeScan was never reached.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void withBluetoothOffItAsksToTurnItOnAndClosesWhenRefused() {
        // Permission granted but Bluetooth left off, so onResume asks to enable it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // RESULT_CANCELED for the enable request makes onActivityResult call finish.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensTheMainScreenForThatModule() {
        DeviceScanActivity activity = scanning();
        ShadowModuleGatt.inRange("Bike", "00:11:22:33:44:55");
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity.getListView()).performItemClick(0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceServicesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Bike", started.getStringExtra(BleServiceBindingActivity.EXTRAS_DEVICE_NAME));
        assertEquals("00:11:22:33:44:55", started.getStringExtra(BleServiceBindingActivity.EXTRAS_DEVICE_ADDRESS));
        // Empty because onListItemClick called stopLeScan before starting the next screen.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void menuOpensTheDemoAndExitFinishes() {
        DeviceScanActivity activity = scanning();

        // Demo starts DemoActivity; exit then finishes the scan screen.
        shadowOf(activity).clickMenuItem(R.id.opt_demo);
        assertEquals(DemoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.opt_exit);
        assertTrue(activity.isFinishing());
    }
}
