/*
 * Callback delivering the signal strength read from a remote device and its status.
 */
package com.selrefen.smart.blemanager;

import android.bluetooth.BluetoothGatt;

public interface OnReadRemoteRssiListener extends OnBluetoothListener{
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);
}
