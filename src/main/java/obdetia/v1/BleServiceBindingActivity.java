/*
 * Ties a screen's started state to one module's connection: onCreate takes the name and address
 * from the launching intent, onStart binds BleService, and when the binder arrives the screen
 * registers itself as listener and asks the manager to connect to that address. onStop detaches
 * the listener and unbinds, and the listener callbacks do nothing here until a subclass overrides
 * them.
 */
package obdetia.v1;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import obdetia.v1.ble.BleServiceListener;

/**
 * Base of the screens that talk to one module: reads the module's name and address from the
 * intent, binds BleService while the screen is started and connects to the module.
 */
public abstract class BleServiceBindingActivity extends Activity implements BleServiceListener {
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    private String deviceName;
    private String deviceAddress;
    private BleService bleService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
            bleService.setServiceListener(BleServiceBindingActivity.this);
            // Runs on every bind, so each onStart opens a new GATT connection; connect closes any
            // earlier one first, and a null address makes it return false without connecting.
            bleService.getBleManager().connect(deviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceName = getIntent().getStringExtra(EXTRAS_DEVICE_NAME);
        deviceAddress = getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, BleService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bleService != null) {
            // Clearing the listener first means events the manager has already posted find no
            // listener when they run on the main thread.
            bleService.setServiceListener(null);
            bleService = null;
        }
        unbindService(serviceConnection);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * Null until the binder arrives and again after onStop, so callers must check it.
     */
    public BleService getBleService() {
        return bleService;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onServiceDiscovered() {
    }

    @Override
    public void onDataAvailable(String deviceAddress, String serviceUuid, String charUuid, byte[] data) {
    }
}
