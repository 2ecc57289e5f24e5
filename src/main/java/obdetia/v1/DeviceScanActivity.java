/*
 * Lists Bluetooth LE devices found while the screen is resumed, one row per device, and opens
 * DeviceServicesActivity for the row tapped. onResume checks the location permission first, then
 * whether Bluetooth is on, and starts the LE scan only when both hold; onPause stops it. Scan
 * results are added on the UI thread, and a tap hands the device's name and address to the next
 * screen under the keys BleServiceBindingActivity reads.
 */
package obdetia.v1;

import android.Manifest;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Start screen: lists the modules in range while it is in front, and opens the main screen for
 * the one tapped.
 */
public class DeviceScanActivity extends ListActivity {
    /**
     * Request codes; only REQUEST_ENABLE_BT is matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_LOCATION = 2;

    private BluetoothAdapter bluetoothAdapter;
    private DeviceListAdapter devices;

    /** Scan results arrive on a binder thread; the list is changed on the main thread. */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // getPosition matches by equals, and BluetoothDevice equals compares
                    // addresses, so a device heard many times adds one row.
                    if (devices.getPosition(device) < 0)
                        devices.add(device);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_scan_activity);
        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        devices = new DeviceListAdapter();
        setListAdapter(devices);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One step per resume: the permission dialog or the enable-Bluetooth screen pauses this
        // activity, and the next onResume checks again from the top before scanning.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Declining to turn Bluetooth on closes the app rather than asking again on every resume.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED)
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning is tied to the resumed state, so any screen or dialog brought in front ends it.
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        BluetoothDevice device = devices.getItem(position);
        bluetoothAdapter.stopLeScan(scanCallback);
        Intent intent = new Intent(this, DeviceServicesActivity.class);
        // A device with no name passes null here; the address is what the next screen connects to.
        intent.putExtra(BleServiceBindingActivity.EXTRAS_DEVICE_NAME, device.getName());
        intent.putExtra(BleServiceBindingActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_acitivity_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Demo, about and exit entries; any other item goes to the default handling.
            case R.id.opt_demo:
                startActivity(new Intent(this, DemoActivity.class));
                return true;
            case R.id.opt_about:
                new AboutDialog(this).show();
                return true;
            case R.id.opt_exit:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows are recycled; getView rewrites both fields each time so a reused row keeps no earlier
     * device's text.
     */
    private class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {
        DeviceListAdapter() {
            super(DeviceScanActivity.this, R.layout.li_device);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.li_device, parent, false);
            BluetoothDevice device = getItem(position);
            // A null or empty name, as from a device that advertises none, falls back to the
            // unknown-device string.
            String name = device.getName();
            ((TextView) view.findViewById(R.id.device_name)).setText(
                    name != null && name.length() > 0 ? name : getString(R.string.unknown_device));
            ((TextView) view.findViewById(R.id.device_address)).setText(device.getAddress());
            return view;
        }
    }
}
