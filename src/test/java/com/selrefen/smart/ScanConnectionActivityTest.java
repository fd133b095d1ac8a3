/*
 * Drives ScanConnectionActivity through the white-light button while no lamp is connected. That
 * button starts the connect screen, which scans, connects to a registered lamp and returns a
 * result to MainActivity. MainActivity then shows the lamp's room and sends the pending command.
 * The two registered lamps differ in address and signal, -80 for the living room and -50 for the
 * bedroom, so the automatic choice can be told apart.
 */
package com.selrefen.smart;

import static com.selrefen.smart.TestHost.idle;
import static com.selrefen.smart.TestHost.runStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.selrefen.BleApplication;
import com.selrefen.lamp.LampStandIn;
import com.selrefen.smart.blemanager.BleManager;
import com.selrefen.smart.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A command from MainActivity opens ScanConnectionActivity, which connects to a lamp.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanConnectionActivityTest {
    private LampStandIn living;
    private LampStandIn bedroom;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.freshApp(true);
        living = new LampStandIn("JDY-08", "00:11:22:33:44:01", -80).inRange();
        bedroom = new LampStandIn("JDY-08", "00:11:22:33:44:02", -50).inRange();
        TestHost.register(living, "Living room", 0);
        TestHost.register(bedroom, "Bedroom", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TextView label() {
        return main.findViewById(R.id.text_connect_dev);
    }

    /** A white-light command while nothing is connected; runs the connect screen it opens. */
    private ScanConnectionActivity command() {
        main.findViewById(R.id.b_frame_switch).performClick();
        return runStarted(main, ScanConnectionActivity.class);
    }

    /**
     * The bedroom lamp has the stronger -50 signal and is chosen. It is not connected at 5.5 s but
     * is by 6 s, and the screen ends with result code 105. Returned to MainActivity, that result
     * yields the room label and notifications.
     */
    @Test
    public void autoModeScansSixSecondsThenConnectsStrongestAndShowsItsRoom() throws Exception {
        ScanConnectionActivity scan = command();
        idle(5500);
        assertFalse(bedroom.isConnected());
        idle(500);
        assertTrue(bedroom.isConnected());
        assertFalse(living.isConnected());
        assertEquals(105, shadowOf(scan).getResultCode());
        TestHost.returnResult(main, scan);
        assertEquals(View.VISIBLE, label().getVisibility());
        assertEquals("Bedroom", label().getText().toString());
        assertTrue(bedroom.isNotifying());
        // The command that opened the screen follows: the status query, then its own byte.
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x21}, TestHost.received(bedroom, 2));
    }

    /**
     * After an automatic connect to the bedroom, autoconnect is turned off and the living-room
     * device chosen. The next command skips the scan wait: after idle(0) the bedroom is already
     * dropped and the living room connected.
     */
    @Test
    public void manualModeDropsAnotherLampFirstThenConnectsTheChosenOne() throws Exception {
        ScanConnectionActivity scan = command();
        idle(6000);
        TestHost.returnResult(main, scan);
        // Waits for the first connect's query and command before changing mode.
        TestHost.received(bedroom, 2);
        BleApplication.setAutoConnect(false);
        BleManager.getInstance().setBluetoothDevice(living.getDevice());

        scan = command();
        idle(0);
        assertFalse(bedroom.isConnected());
        assertTrue(living.isConnected());
        TestHost.returnResult(main, scan);
        assertEquals("Living room", label().getText().toString());
    }

    /**
     * With the BEL_Info table emptied, the screen shows entry 8 of connect_describe and finishes
     * within 500 ms.
     */
    @Test
    public void noRegisteredLampShowsNoDevicesAndCloses() {
        DatabaseManager.deleteAll(BleApplication.liteDatabase, "BEL_Info");
        ScanConnectionActivity scan = command();
        assertEquals(scan.getResources().getStringArray(R.array.connect_describe)[8],
                ((TextView) scan.findViewById(R.id.textState)).getText().toString());
        idle(500);
        assertTrue(scan.isFinishing());
    }

    /**
     * The stronger lamp refusing leaves nothing connected after the scan, and the returned result
     * keeps the room label hidden.
     */
    @Test
    public void failedConnectionClosesAndTheLampLabelStaysHidden() {
        bedroom.refuseConnections();
        ScanConnectionActivity scan = command();
        idle(6000);
        assertFalse(bedroom.isConnected());
        assertFalse(BleManager.getInstance().isConnection());
        TestHost.returnResult(main, scan);
        assertEquals(View.GONE, label().getVisibility());
    }

    /**
     * freshApp(false) starts with Bluetooth off. The press turns the adapter on but starts no
     * screen until switchBluetooth(true) reports the change, after which the connect screen
     * starts.
     */
    @Test
    public void bluetoothOffIsTurnedOnThenTheCommandGoesOnToConnect() throws Exception {
        TestHost.freshApp(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.b_frame_switch).performClick();
        assertTrue(BleManager.getInstance().getBluetoothAdapter().isEnabled());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        TestHost.switchBluetooth(true);
        runStarted(main, ScanConnectionActivity.class);
    }
}
