/*
 * Runs BleManager against a Robolectric shadow device whose GATT connection offers one built
 * service, then reads which service and characteristic UUIDs it stores for each role. discover
 * resets the app, connects, and idles the looper so that discovery finishes before any getter is
 * read. Three layouts are probed: an ffe0 service, an ae00 service, and another service whose
 * roles come from the characteristics' property bits. A second test checks that connecting again
 * closes the earlier BluetoothGatt.
 */
package com.selrefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.selrefen.smart.blemanager.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The characteristic roles that BleManager.ReadPropertyUUID picks after service discovery.
 */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {

    private static UUID uuid(String shortId) {
        // Expands a four-hex-digit short id into a full 128-bit UUID with a fixed prefix and
        // suffix, so the test data stays short.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * The varargs come in pairs of short id and property bits; an odd count fails on the missing
     * property, and every permission is 0.
     */
    private static BluetoothGattService service(String id, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.length; i += 2) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid((String) characteristics[i]),
                    (Integer) characteristics[i + 1], 0));
        }
        return service;
    }

    /** Connects BleManager to a device offering the service and lets discovery run. */
    private static BleManager discover(BluetoothGattService service) throws Exception {
        TestHost.freshApp(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Runs when the connection is made: it adds the service to what discovery will return,
        // then reports the connection as established.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(device.getAddress());
        });
        BleManager.getInstance().connect(device, false);
        // Drains queued looper work, so the connection callback, service discovery and role
        // assignment complete first.
        TestHost.idle(0);
        return BleManager.getInstance();
    }

    @Test
    public void readPropertyUuidPicksRolesByServiceOrByProperties() throws Exception {
        // Under ffe0 the single characteristic takes every role except write-with-response and
        // indicate, whatever its properties.
        BleManager ffe0 = discover(service("ffe0", "ffe1", BluetoothGattCharacteristic.PROPERTY_READ));
        assertEquals(uuid("ffe0"), ffe0.getWriteServiceNoResponseUUID());
        assertEquals(uuid("ffe1"), ffe0.getWriteCharaNoResponseUUID());
        assertEquals(uuid("ffe1"), ffe0.getReadCharaUUID());
        assertEquals(uuid("ffe1"), ffe0.getNotifyCharaUUID());
        assertEquals(uuid("ffe0"), ffe0.getNotifyServiceUUID());
        assertNull(ffe0.getWriteCharaUUID());
        assertNull(ffe0.getIndicateCharaUUID());

        // Under ae00, with all properties 0, the first characteristic writes without response and
        // the second reads and notifies.
        BleManager ae00 = discover(service("ae00", "ae01", 0, "ae02", 0));
        assertEquals(uuid("ae00"), ae00.getWriteServiceNoResponseUUID());
        assertEquals(uuid("ae01"), ae00.getWriteCharaNoResponseUUID());
        assertEquals(uuid("ae02"), ae00.getReadCharaUUID());
        assertEquals(uuid("ae02"), ae00.getNotifyCharaUUID());
        assertNull(ae00.getWriteCharaUUID());

        // Any other service gives each role to the characteristic carrying that role's property
        // bit, so fff3's two bits give it two roles.
        BleManager other = discover(service("fff0",
                "fff1", BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                "fff2", BluetoothGattCharacteristic.PROPERTY_WRITE,
                "fff3", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_INDICATE));
        assertEquals(uuid("fff1"), other.getReadCharaUUID());
        assertEquals(uuid("fff1"), other.getNotifyCharaUUID());
        assertEquals(uuid("fff2"), other.getWriteCharaUUID());
        assertEquals(uuid("fff3"), other.getWriteCharaNoResponseUUID());
        assertEquals(uuid("fff3"), other.getIndicateCharaUUID());
        assertEquals(uuid("fff0"), other.getIndicateServiceUUID());
    }

    @Test
    public void connectingAgainClosesTheEarlierClient() throws Exception {
        BleManager manager = discover(service("ffe0", "ffe1", BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        BluetoothGatt first = manager.getConnectGatt();
        manager.connect(false);
        // The shadow's closed flag shows the first client was closed when the second connect
        // began.
        assertTrue(shadowOf(first).isClosed());
    }
}
