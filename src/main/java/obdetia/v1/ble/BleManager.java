package obdetia.v1.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * Connects to one module over GATT and hands its events to the BleServiceListener on the main
 * thread. The GATT runs one read, write or descriptor write at a time, so these wait in a queue:
 * the next one starts when the previous one is answered, or at once when starting one fails.
 */
public class BleManager implements BleExecutorListener {
    /** Client Characteristic Configuration descriptor, which switches notifications on the module. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private String deviceAddress;
    private BleServiceListener serviceListener;
    /** Reads, writes and descriptor writes not yet started; one is unanswered while busy. */
    private final Queue<GattOperation> operations = new LinkedList<>();
    private boolean busy;

    /** GATT callbacks arrive on a binder thread; each one is handed to this manager. */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleManager.this.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleManager.this.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleManager.this.onCharacteristicRead(gatt, characteristic, status);
            next();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            next();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleManager.this.onCharacteristicChanged(gatt, characteristic);
        }
    };

    public BleManager(Context context) {
        this.context = context;
    }

    public void setServiceListener(BleServiceListener listener) {
        serviceListener = listener;
    }

    /** Opens a new GATT connection to the module, closing any earlier one. */
    public boolean connect(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || address == null)
            return false;
        close();
        deviceAddress = address;
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public synchronized void close() {
        operations.clear();
        busy = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    public BluetoothGattService getService(UUID uuid) {
        return gatt == null ? null : gatt.getService(uuid);
    }

    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (gatt != null)
            enqueue(new GattOperation() {
                public boolean start(BluetoothGatt gatt) {
                    return gatt.readCharacteristic(characteristic);
                }
            });
    }

    /** Sends the value that the characteristic holds now, even if a read answer changes it meanwhile. */
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue().clone();
        if (gatt != null)
            enqueue(new GattOperation() {
                public boolean start(BluetoothGatt gatt) {
                    characteristic.setValue(value);
                    return gatt.writeCharacteristic(characteristic);
                }
            });
    }

    /** Switches notifications locally and on the module, through its 0x2902 descriptor. */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt == null)
            return;
        gatt.setCharacteristicNotification(characteristic, enabled);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        final byte[] value = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        if (descriptor != null)
            enqueue(new GattOperation() {
                public boolean start(BluetoothGatt gatt) {
                    descriptor.setValue(value);
                    return gatt.writeDescriptor(descriptor);
                }
            });
    }

    private interface GattOperation {
        /** Starts the operation on the GATT; false when the GATT refused it. */
        boolean start(BluetoothGatt gatt);
    }

    private synchronized void enqueue(GattOperation operation) {
        operations.add(operation);
        if (!busy)
            next();
    }

    /** The unanswered operation is done: starts the queued ones until one is accepted. */
    private synchronized void next() {
        busy = false;
        while (!busy && gatt != null && !operations.isEmpty())
            busy = operations.poll().start(gatt);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            post(new ListenerCall() {
                public void run(BleServiceListener listener) {
                    listener.onConnected();
                }
            });
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            post(new ListenerCall() {
                public void run(BleServiceListener listener) {
                    listener.onDisconnected();
                }
            });
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            post(new ListenerCall() {
                public void run(BleServiceListener listener) {
                    listener.onServiceDiscovered();
                }
            });
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS)
            dataAvailable(characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        dataAvailable(characteristic);
    }

    private void dataAvailable(BluetoothGattCharacteristic characteristic) {
        final String address = deviceAddress;
        final String serviceUuid = characteristic.getService().getUuid().toString();
        final String charUuid = characteristic.getUuid().toString();
        final byte[] data = characteristic.getValue();
        post(new ListenerCall() {
            public void run(BleServiceListener listener) {
                listener.onDataAvailable(address, serviceUuid, charUuid, data);
            }
        });
    }

    private interface ListenerCall {
        void run(BleServiceListener listener);
    }

    /** Runs the call on the main thread, for the listener that is set by then. */
    private void post(final ListenerCall call) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (serviceListener != null)
                    call.run(serviceListener);
            }
        });
    }
}
