package obdetia.v1.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Interface for GATT callback handlers.
 */
public interface BleExecutorListener {
  /**
   * Called when connection state changes occur.
   * 
   * @param gatt
   *          the GATT object
   * @param status
   *          the status codes
   * @param newState
   *          the new state ID
   */
  void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

  /**
   * Called when characteristic has been read.
   * 
   * @param gatt
   *          the GATT object
   * @param characteristic
   *          the updated characteristic
   * @param status
   *          the status codes
   */
  void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

  /**
   * Called when the service discovery is complete.
   * 
   * @param gatt
   *          the GATT object
   * @param status
   *          the status codes
   */
  void onServicesDiscovered(BluetoothGatt gatt, int status);

  /**
   * Called when notified that values of a characteristic has been updated.
   * 
   * @param gatt
   *          the GATT object
   * @param characteristic
   *          the updated value
   */
  void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

}
