/*
 * Empty marker type serving as the common parent of the Bluetooth listener interfaces.
 */
package com.selrefen.smart.blemanager;

public interface OnBluetoothListener {
}
