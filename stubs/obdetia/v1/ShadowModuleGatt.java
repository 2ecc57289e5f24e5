/*
 * Stand-in for the bike's Bluetooth LE module (a device, not rebuilt here): a Robolectric shadow
 * of BluetoothGatt, listed in src/test/resources/robolectric.properties. The module keeps one
 * value per characteristic of its service, answers reads with it, keeps writes (zero-filled to
 * the value's width) and notifies the characteristics whose notifications are switched on. Like
 * a real stack it answers later, on the main looper: each call is posted, and runs when the
 * looper idles. Like a phone it runs one read, write or descriptor write at a time: while one is
 * unanswered it refuses another (returns false, changes nothing); the answer frees it just before
 * its callback runs. Tests and the start example use the static members to put the module in range,
 * set or read a stored value and send a notification as a ride would.
 */
package obdetia.v1;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowModuleGatt extends ShadowBluetoothGatt {
    public static final UUID SERVICE = uuid("fff0");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The characteristics of the module's service, with the width of each value in bytes. */
    private static final Map<UUID, Integer> WIDTHS = new LinkedHashMap<>();
    private static final Map<UUID, byte[]> values = new HashMap<>();
    private static final List<ShadowModuleGatt> connections = new ArrayList<>();

    static {
        for (String id : "fff1 fff2 fff3 fff4 fff5 fff6 fff7 fff8 fff9 fffa fffb fffc fffd fffe ffff f0ff f1ff f2ff".split(" "))
            WIDTHS.put(uuid(id), 1);
        for (String id : "fffd fffe f0ff f2ff".split(" "))
            WIDTHS.put(uuid(id), 4);
        WIDTHS.put(uuid("fff8"), 16);
    }

    @RealObject private BluetoothGatt gatt;
    /** Characteristics the app registered for locally, and those it switched on at the module. */
    private final Set<UUID> registered = new HashSet<>();
    private final Set<UUID> subscribed = new HashSet<>();
    /** A read, write or descriptor write is unanswered. */
    private boolean busy;

    /** The full UUID of the module's characteristic with this short id, such as "fffa". */
    public static UUID uuid(String shortId) {
        return UUID.fromString("f000" + shortId + "-0452-4000-b000-000000000000");
    }

    /** Forgets the stored values and connections; Robolectric does not reset this shadow itself. */
    public static void reset() {
        values.clear();
        connections.clear();
    }

    /** Stores a value on the module, one int a byte, zero-filled to the characteristic's width. */
    public static void set(UUID characteristic, int... value) {
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < value.length; i++)
            bytes[i] = (byte) value[i];
        store(characteristic, bytes);
    }

    private static void store(UUID characteristic, byte[] value) {
        values.put(characteristic, Arrays.copyOf(value, WIDTHS.get(characteristic)));
    }

    public static byte[] get(UUID characteristic) {
        byte[] value = values.get(characteristic);
        return value == null ? new byte[WIDTHS.get(characteristic)] : value.clone();
    }

    /** Stores the value and notifies every connection that switched this characteristic on. */
    public static void notify(UUID characteristic, int... value) {
        set(characteristic, value);
        for (ShadowModuleGatt connection : connections)
            connection.notifyChanged(characteristic);
    }

    /** Advertises a module to the scans that are running; a null name advertises none. */
    public static void inRange(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            later(() -> callback.onLeScan(device, -60, new byte[0]));
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Called when the app's connectGatt opens this connection: the module accepts it. */
    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID id : WIDTHS.keySet()) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(id,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        addDiscoverableService(service);
        connections.add(this);
        answer(() -> callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Posts an answer of the module, dropped if the connection is closed by then. */
    private void answer(Runnable runnable) {
        later(() -> {
            if (!isClosed())
                runnable.run();
        });
    }

    /** Starts a read, write or descriptor write whose answer is posted; refused while one is unanswered. */
    private boolean start(Runnable callback) {
        if (busy)
            return false;
        busy = true;
        answer(() -> {
            busy = false;
            callback.run();
        });
        return true;
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        connections.remove(this);
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        answer(() -> super.discoverServices());
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return start(() -> {
            byte[] value = get(characteristic.getUuid());
            characteristic.setValue(value);
            getGattCallback().onCharacteristicRead(gatt, characteristic, value, BluetoothGatt.GATT_SUCCESS);
        });
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue().clone();
        return start(() -> {
            store(characteristic.getUuid(), value);
            getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        });
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (enable)
            registered.add(characteristic.getUuid());
        else
            registered.remove(characteristic.getUuid());
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        boolean on = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return start(() -> {
            UUID characteristic = descriptor.getCharacteristic().getUuid();
            if (on)
                subscribed.add(characteristic);
            else
                subscribed.remove(characteristic);
            getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        });
    }

    private void notifyChanged(UUID id) {
        if (!registered.contains(id) || !subscribed.contains(id))
            return;
        BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE).getCharacteristic(id);
        byte[] value = get(id);
        answer(() -> {
            characteristic.setValue(value);
            getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        });
    }
}
