/*
 * Callbacks across a GATT connection's life: connect, failure with a status, service discovery,
 * disconnect and timeout. The connect and failure callbacks hand a boolean back to the caller.
 */
package com.selrefen.smart.blemanager;

import android.bluetooth.BluetoothGatt;

public interface OnConnectionStateChangeListener extends OnBluetoothListener{
    public boolean onConnection(BluetoothGatt gatt);
    public boolean onConnectionFail(BluetoothGatt gatt, int mStatus);
    public void onServicesDiscovered(BluetoothGatt gatt, int status);
    public void onDisconnect(BluetoothGatt gatt);
    public void onConnectionTimedOut(BluetoothGatt gatt);
}
