/*
 * Callbacks for the adapter's power state: off, on, and the two transitions between.
 */
package com.selrefen.smart.blemanager;

public interface OnBluetoothStateListener extends OnBluetoothListener{
	public void onBluetoothOff();
	public void onBluetoothOn();
	public void onTurningBluetoothOff();
	public void onTurningBluetoothOn();
}
