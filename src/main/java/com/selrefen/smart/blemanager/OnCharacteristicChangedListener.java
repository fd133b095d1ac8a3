/*
 * Callback receiving a GATT characteristic whose value changed, together with the connection it
 * arrived on.
 */
package com.selrefen.smart.blemanager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface OnCharacteristicChangedListener extends OnBluetoothListener{
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
