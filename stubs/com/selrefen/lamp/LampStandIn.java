/*
 * Stand-in for the Bluetooth LE lamp (a device that can't be had here). It is not the lamp's
 * firmware: it plugs into Robolectric's Bluetooth shadows, advertises every 100 ms while in range
 * so that running LE scans find it with its name, address and RSSI, accepts a GATT connection, offers service 0000ffe0 with characteristic
 * 0000ffe1 (write without response, notify, descriptor 2902), keeps the mode state that the app
 * decodes and answers the 0xFF status query with the notification [0xFF, state]; a test can have
 * it send a notification of its own. Every byte it receives is recorded in order.
 */
package com.selrefen.lamp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LampStandIn {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** State bits as the lamp reports them. */
    public static final int RGB = 0x80;
    public static final int BEATING = 0x01;
    public static final int VOICE_OFF = 0x02;

    private static final long ADVERTISING_INTERVAL_MS = 100;

    /** Commands whose next byte is their value, not a command. */
    private static final List<Integer> WITH_VALUE = Arrays.asList(0x30, 0xFB, 0xFC, 0xFD, 0xFE);

    private final BluetoothDevice device;
    private final int rssi;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic characteristic;
    private final List<Byte> received = new ArrayList<>();
    private int state;
    private int pendingCommand = -1;
    private byte[] nextReply;
    private boolean refuseConnections;
    private boolean connected;
    private boolean notifying;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
                }
            }
            air.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    public LampStandIn(String name, String address, int rssi) {
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewConnection);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
    }

    /** Starts advertising: from the next interval on, every running scan finds the lamp. */
    public LampStandIn inRange() {
        air.removeCallbacks(advertising);
        air.post(advertising);
        return this;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /** The next 0xFF query is answered with these bytes instead of [0xFF, state]. */
    public synchronized void replyWith(byte... reply) {
        nextReply = reply;
    }

    /** A connection attempt then fails with GATT error 133. */
    public void refuseConnections() {
        refuseConnections = true;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isNotifying() {
        return notifying;
    }

    /** Every byte received so far, in order. */
    public synchronized byte[] getReceived() {
        byte[] bytes = new byte[received.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = received.get(i);
        }
        return bytes;
    }

    public synchronized void clearReceived() {
        received.clear();
    }

    private void onNewConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        gatt = newGatt;
        app = shadowGatt.getGattCallback();
        if (refuseConnections) {
            app.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        shadowGatt.setGattCallback(new Link());
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        shadowGatt.notifyConnection(device.getAddress());
    }

    private void receive(byte[] value) {
        byte[] answer = null;
        synchronized (this) {
            for (byte b : value) {
                received.add(b);
                int command = b & 0xFF;
                if (pendingCommand >= 0) {
                    if (pendingCommand == 0xFE) {
                        state |= BEATING;
                    }
                    pendingCommand = -1;
                } else if (WITH_VALUE.contains(command)) {
                    pendingCommand = command;
                } else if (command == 0xF8) {
                    state |= RGB;
                } else if (command == 0xF9) {
                    state &= ~RGB;
                } else if (command == 0xFA) {
                    state &= ~BEATING;
                } else if (command == 0x20) {
                    state ^= VOICE_OFF;
                } else if (command == 0xFF && notifying) {
                    answer = nextReply != null ? nextReply : new byte[]{(byte) 0xFF, (byte) state};
                    nextReply = null;
                }
            }
        }
        if (answer != null) {
            sendNotification(answer);
        }
    }

    /** Notifies the app of a value on ffe1, as the lamp does for its answers. */
    public void sendNotification(byte... value) {
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** Sits between the phone's GATT client and the app's callback, as the lamp's end of the link. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (LampStandIn.this) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                notifying &= connected;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (CHARACTERISTIC.equals(c.getUuid())) {
                receive(c.getValue());
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CLIENT_CONFIG.equals(d.getUuid())) {
                synchronized (LampStandIn.this) {
                    notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            app.onReadRemoteRssi(g, value, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
