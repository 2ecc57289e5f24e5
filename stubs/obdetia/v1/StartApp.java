/*
 * Start example: runs the app on Robolectric, which plays Android's part and no more. It grants
 * the location permission and turns Bluetooth on as the user would, puts the module stand-in
 * (ShadowModuleGatt) in range with the values of a ride, launches the launcher DeviceScanActivity,
 * taps the module it lists, and hands each started activity on, binding BleService the way
 * Android would. It prints what the scan screen lists, then what the main screen shows once the
 * module's values are loaded. Run it with: mvn -q test -Dtest=StartApp
 */
package obdetia.v1;

import static obdetia.v1.ShadowModuleGatt.uuid;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleService service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));

        ShadowModuleGatt.reset();
        ShadowModuleGatt.set(uuid("fff1"), 1);
        ShadowModuleGatt.set(uuid("fff2"), 1);
        ShadowModuleGatt.set(uuid("fff3"), 222);
        ShadowModuleGatt.set(uuid("fff5"), 10);
        ShadowModuleGatt.set(uuid("fff6"), 23);
        ShadowModuleGatt.set(uuid("fff7"), 18);
        ShadowModuleGatt.set(uuid("fff8"), 'B', 'i', 'k', 'e');
        ShadowModuleGatt.set(uuid("fff9"), 30);
        ShadowModuleGatt.set(uuid("fffa"), 24);
        ShadowModuleGatt.set(uuid("fffd"), 0x40, 0x42, 0x0F);
        ShadowModuleGatt.set(uuid("fffe"), 0x10, 0x27);
        ShadowModuleGatt.set(uuid("ffff"), 42);
        ShadowModuleGatt.set(uuid("f0ff"), 0xD2, 0x04);
        ShadowModuleGatt.set(uuid("f2ff"), 75);

        Activity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        ShadowModuleGatt.inRange("Bike", "00:11:22:33:44:55");
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((DeviceScanActivity) activity).getListView();
        System.out.println("Scan screen lists:");
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            print(list.getAdapter().getView(i, null, list), "  ");
        shadowOf(list).performItemClick(0);

        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(activity.getActionBar().getTitle() + " " + activity.getActionBar().getSubtitle() + " shows:");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        } else if (view instanceof SeekBar) {
            System.out.println(indent + "[bar " + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax() + "]");
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") : "";
            String text = ((TextView) view).getText().toString().replaceAll("\\p{Cntrl}", "");
            System.out.println(indent + checked + text + (view.isEnabled() ? "" : " (disabled)"));
        }
    }
}
