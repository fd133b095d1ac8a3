/*
 * Callback for a completed GATT characteristic read, giving the connection, the characteristic and
 * the status code.
 */
package com.selrefen.smart.blemanager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface OnCharacteristicReadListener extends OnBluetoothListener{
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
