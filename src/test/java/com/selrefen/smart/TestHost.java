package com.selrefen.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.selrefen.BleApplication;
import com.selrefen.lamp.LampStandIn;
import com.selrefen.smart.blemanager.BleManager;
import com.selrefen.smart.database.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone around the app in tests: a fresh BleManager and app state for each test, the
 * database as WelcomeActivity makes it, the Bluetooth switch with its broadcast, and the clock.
 */
final class TestHost {
    private TestHost() {
    }

    /** The app as a new process would have it, with Bluetooth on or off. */
    static void freshApp(boolean bluetoothOn) throws Exception {
        Field instance = BleManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        BleApplication.liteDatabase = null;
        BleApplication.isPermissionLocation = true;
        BleApplication.setAutoConnect(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(WelcomeActivity.class).create().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static void register(LampStandIn lamp, String room, int roomType) {
        ContentValues values = new ContentValues();
        values.put("ID", DatabaseManager.getFirstNotExistNumber(BleApplication.liteDatabase, "BEL_Info", "ID"));
        values.put("Name", lamp.getDevice().getName());
        values.put("Addr", lamp.getAddress());
        values.put("DeviceType", 0);
        values.put("Room", room);
        values.put("RoomType", roomType);
        DatabaseManager.insert(BleApplication.liteDatabase, "BEL_Info", values);
    }

    /** The system's side of the switch: the adapter's state and its broadcast. */
    static void switchBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; the app's Timer thread runs on real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle(10);
        }
    }

    /**
     * Connects the lamp the way the app does on its first command, waits for that command's query
     * and byte, then forgets what it received.
     */
    static void connect(MainActivity main, LampStandIn lamp) throws InterruptedException {
        main.findViewById(R.id.b_frame_switch).performClick();
        ScanConnectionActivity scan = runStarted(main, ScanConnectionActivity.class);
        idle(6000);
        returnResult(main, scan);
        if (!lamp.isNotifying()) {
            throw new AssertionError("lamp not connected");
        }
        received(lamp, 2);
        lamp.clearReceived();
    }

    /** Hands the closed connect screen's result back to MainActivity. */
    static void returnResult(MainActivity main, ScanConnectionActivity scan) {
        if (!scan.isFinishing()) {
            throw new AssertionError("connect screen still open");
        }
        shadowOf(main).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), null);
    }

    /**
     * Waits until the lamp has received as many bytes as expected, then a few more of the app's
     * 100 ms send ticks, and returns all it received.
     */
    static byte[] received(LampStandIn lamp, int count) throws InterruptedException {
        waitFor(() -> lamp.getReceived().length >= count);
        Thread.sleep(250);
        idle(0);
        return lamp.getReceived();
    }

    /** Dispatches one touch event to the view. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps an item of MainActivity's drawer menu. */
    static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(0);
    }

    /** Runs the activity that the given one started for a result, and hands the result back. */
    static <T extends Activity> T runStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
