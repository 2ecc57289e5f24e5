/*
 * Holds one BleManager for the life of the service: onCreate builds it, onDestroy closes it, and
 * bound clients in the same process reach this instance through LocalBinder.getService(). The
 * other public methods forward to the manager, so they need onCreate to have run first, since
 * bleManager is null until then.
 */
package obdetia.v1;

import android.app.Service;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

import obdetia.v1.ble.BleManager;
import obdetia.v1.ble.BleServiceListener;

/**
 * Bound service that owns the connection to one module through its BleManager.
 */
public class BleService extends Service {
    /**
     * One binder serves every bind, so all clients share this service and its manager.
     */
    private final IBinder binder = new LocalBinder();
    private BleManager bleManager;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bleManager = new BleManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        bleManager.close();
        super.onDestroy();
    }

    public BleManager getBleManager() {
        return bleManager;
    }

    /** The connected module's service with this UUID, or null. */
    public BluetoothGattService getService(UUID uuid) {
        return bleManager.getService(uuid);
    }

    public void setServiceListener(BleServiceListener listener) {
        bleManager.setServiceListener(listener);
    }
}
