package obdetia.v1.ble;

/**
 * Service Listener
 *
 * Links BLE callback functions to the desired view
 */
public interface BleServiceListener {

	/** BLE is connected */
	public void onConnected();

	/** BLE is disconnected */
	public void onDisconnected();

	/** GATT services are ready */
	public void onServiceDiscovered();

	/**
	 * New data available
	 * 
	 * @param deviceAddress
	 *          - address of the device
	 * @param serviceUuid
	 *          - address of the service
	 * @param charUuid
	 *          - address of the characteristic
	 * @param data
	 *          - new data
	 */
	public void onDataAvailable(String deviceAddress, String serviceUuid, String charUuid, byte data[]);

}
