/*
 * Callback for a completed GATT characteristic write, giving the connection, the characteristic
 * and the status code.
 */
package com.selrefen.smart.blemanager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface OnCharacteristicWriteListener extends OnBluetoothListener{
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
