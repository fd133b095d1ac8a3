/*
 * Callbacks for a Bluetooth discovery scan: its start and stop, and each device found with its
 * intent.
 */
package com.selrefen.smart.blemanager;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

public interface OnBluetoothDiscoveryListener extends OnBluetoothListener{
    public void onStartScan();
    public void onStopScan();
    public void onActionFound(BluetoothDevice device,Intent intent);
}
