/*
 * Callback reporting a GATT connection's negotiated MTU together with its status.
 */
package com.selrefen.smart.blemanager;

import android.bluetooth.BluetoothGatt;

public interface OnMtuChangedListener extends OnBluetoothListener{
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status);
}
