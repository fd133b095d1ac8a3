/*
 * Drives MainActivity's drawer into the scan, registered-lamp and switch-room screens under
 * Robolectric, with LampStandIn lamps advertising and rows in the app's BEL_Info table. Each test
 * resets the app with TestHost.freshApp, then opens a screen with open: tap a drawer item, start
 * the launched activity and idle until scan results arrive. Rows are read as the list shows them
 * after a short idle. The assertions cover which lamps the scan lists, what the register dialogs
 * save, the swipe menu's edit and delete, the switch-room choice, and the signal icons of three
 * adapters.
 */
package com.selrefen.smart;

import static com.selrefen.smart.TestHost.idle;
import static com.selrefen.smart.TestHost.runStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrefen.BleApplication;
import com.selrefen.lamp.LampStandIn;
import com.selrefen.smart.adapter.BluetoothScanAdapter;
import com.selrefen.smart.adapter.RoomDeviceAdapter;
import com.selrefen.smart.adapter.SwipListAdapter;
import com.selrefen.smart.blemanager.BleManager;
import com.selrefen.smart.blemanager.EntityDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The lamp management screens, opened from MainActivity's drawer, with lamps in range and the
 * real bleinfo.db.
 */
@RunWith(RobolectricTestRunner.class)
public class LampScreensTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.freshApp(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends android.app.Activity> T open(int drawerItem, Class<T> screen) {
        TestHost.drawer(main, drawerItem);
        T activity = runStarted(main, screen);
        idle(150); // more than one advertising interval of the lamps in range
        return activity;
    }

    /** The rows as the list shows them. */
    private static View row(ListView list, int position) {
        // Lets queued UI work run, so the list has laid out rows for the current data.
        idle(20);
        // Maps an adapter position to its view through the first visible row; the result is null
        // for a row off screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int icon(View row, int id) {
        // Icons are compared by the resource id the shadow drawable was created from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Cursor rowOf(LampStandIn lamp) {
        Cursor cursor = BleApplication.liteDatabase.rawQuery("SELECT * FROM BEL_Info WHERE Addr=?", new String[]{lamp.getAddress()});
        // Null when no row has the lamp's address, so a test can assert that nothing was saved.
        return cursor.moveToFirst() ? cursor : null;
    }

    @Test
    public void scanListsUnregisteredLampOnceAndSaveRegistersIt() {
        LampStandIn registered = new LampStandIn("RACER-1", "00:11:22:33:44:01", -60).inRange();
        TestHost.register(registered, "Hall", 0);
        for (int id : new int[]{3, 5}) { // IDs 0, 3 and 5 taken: the smallest free one is 1
            // These rows carry only ID and Addr and serve just to occupy IDs.
            BleApplication.liteDatabase.execSQL("INSERT INTO BEL_Info (ID, Addr) VALUES (?, ?)", new Object[]{id, "00:11:22:33:44:1" + id});
        }
        LampStandIn lamp = new LampStandIn("JDY-08", "00:11:22:33:44:02", -70).inRange();
        BleScanActivity scan = open(R.id.nav_scan, BleScanActivity.class);
        ListView list = scan.findViewById(R.id.dev_list);
        // The registered lamp is filtered out and only the new one is left; its -70 dBm falls in
        // -65 to -78, which is band 4.
        assertEquals(1, list.getCount());
        assertEquals(R.mipmap.stat_4_1, icon(row(list, 0), R.id.img_left));

        // The right-hand image of a scan row opens the register dialog for that lamp.
        row(list, 0).findViewById(R.id.img_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("JDY-08", text(dialog.findViewById(android.R.id.content), R.id.text_Name));
        assertEquals(lamp.getAddress(), text(dialog.findViewById(android.R.id.content), R.id.text_Addr));
        ((EditText) dialog.findViewById(R.id.edit_room)).setText("Kitchen");
        ((Spinner) dialog.findViewById(R.id.spinner_type)).setSelection(2);
        dialog.findViewById(R.id.btn_save).performClick();

        Cursor saved = rowOf(lamp);
        // Saved with ID 1, the smallest free one, and with RoomType 2 taken from the spinner
        // position.
        assertEquals(1, saved.getInt(saved.getColumnIndex("ID")));
        assertEquals("JDY-08", saved.getString(saved.getColumnIndex("Name")));
        assertEquals("Kitchen", saved.getString(saved.getColumnIndex("Room")));
        assertEquals(2, saved.getInt(saved.getColumnIndex("RoomType")));
        // Saving drops the lamp from the scan list at once, and its later adverts during the idle
        // do not bring it back.
        assertEquals(0, list.getCount());
        idle(300);
        assertEquals(0, list.getCount());
    }

    @Test
    public void scanDialogCancelSavesNothing() {
        LampStandIn lamp = new LampStandIn("JDY-08", "00:11:22:33:44:02", -70).inRange();
        BleScanActivity scan = open(R.id.nav_scan, BleScanActivity.class);
        ListView list = scan.findViewById(R.id.dev_list);
        // A long press on the row also opens the register dialog.
        row(list, 0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_room)).setText("Kitchen");
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel discards the typed room: no row is written and the lamp stays listed.
        assertEquals(null, rowOf(lamp));
        assertEquals(1, list.getCount());
    }

    @Test
    public void scanListsOnlyNamedJdyOrRacerLampsNotRegisteredAndEachOnce() {
        new LampStandIn(null, "00:11:22:33:44:03", -50).inRange();
        new LampStandIn("Headphones", "00:11:22:33:44:04", -50).inRange();
        LampStandIn registered = new LampStandIn("JDY-08", "00:11:22:33:44:05", -50).inRange();
        TestHost.register(registered, "Hall", 0);
        new LampStandIn("racer lamp", "00:11:22:33:44:06", -50).inRange();
        BleScanActivity scan = open(R.id.nav_scan, BleScanActivity.class);
        LampStandIn repeated = new LampStandIn("xJDYx", "00:11:22:33:44:07", -50).inRange();
        // Several advertising intervals pass, so each lamp is reported more than once yet must be
        // listed once.
        idle(300);
        ListView list = scan.findViewById(R.id.dev_list);
        // Only "racer lamp" and "xJDYx" remain: the unnamed lamp, the non-matching name and the
        // registered lamp are dropped, and the name match ignores case and position.
        assertEquals(2, list.getCount());
        java.util.Set<String> listed = new java.util.HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            listed.add(((EntityDevice) list.getItemAtPosition(i)).getName());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("racer lamp", "xJDYx")), listed);
    }

    /** Taps a button of the open swipe menu of a row. */
    private static void menuItem(ListView list, int position, int index) {
        // Child 1 of a row is the menu strip, because SwipeMenuLayout keeps the content at index
        // 0.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, position)).getChildAt(1);
        menu.getChildAt(index).performClick();
    }

    private static void swipeLeft(View view, float y) {
        long now = SystemClock.uptimeMillis();
        // Goes from 80% to 20% of the width in 20 ms steps at a fixed y: well past touch slop,
        // horizontal, and ending left of the start, so the menu opens.
        float[] xs = {view.getWidth() * 0.8f, view.getWidth() * 0.5f, view.getWidth() * 0.2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], xs[i], y, 0);
            // Sent to the list itself, so its swipe handling sees the whole gesture.
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void registeredListEditsAndDeletesLampsAndShowsTheirSignal() throws Exception {
        LampStandIn living = new LampStandIn("JDY-08", "00:11:22:33:44:01", -60).inRange();
        LampStandIn bedroom = new LampStandIn("JDY-08", "00:11:22:33:44:02", -100).inRange();
        TestHost.register(living, "Living room", 0);
        TestHost.register(bedroom, "Bedroom", 1);
        // Connecting the living-room lamp lets the delete step also check that deleting
        // disconnects it.
        TestHost.connect(main, living);
        BleRegisteredActivity screen = open(R.id.nav_register, BleRegisteredActivity.class);
        ListView list = screen.findViewById(R.id.register_list);
        assertEquals(2, list.getCount());
        // Row 1, the bedroom lamp at -100 dBm, falls in -93 to -106, band 2; row 0, at -60, is
        // band 5.
        assertEquals(R.mipmap.stat_2_1, icon(row(list, 1), R.id.img_left));
        assertEquals(R.mipmap.stat_5_1, icon(row(list, 0), R.id.img_left));

        // The long click opens row 1's swipe menu, and its first button opens the edit dialog.
        row(list, 1).performLongClick();
        menuItem(list, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bedroom", ((EditText) dialog.findViewById(R.id.edit_room)).getText().toString());
        // The dialog is filled from the stored row: room Bedroom, and RoomType 1 as the spinner
        // position.
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinner_type)).getSelectedItemPosition());
        ((EditText) dialog.findViewById(R.id.edit_room)).setText("Office");
        ((Spinner) dialog.findViewById(R.id.spinner_type)).setSelection(3);
        dialog.findViewById(R.id.btn_save).performClick();
        Cursor saved = rowOf(bedroom);
        assertEquals("Office", saved.getString(saved.getColumnIndex("Room")));
        assertEquals(3, saved.getInt(saved.getColumnIndex("RoomType")));
        // The row's room text is updated right after the save.
        assertTrue(text(row(list, 1), R.id.text_room).endsWith("Office"));

        // Swipes at row 0's vertical middle, so pointToPosition resolves that row.
        swipeLeft(list, row(list, 0).getTop() + row(list, 0).getHeight() / 2f);
        // A non-zero scroll shows that row 0's menu is open.
        assertNotEquals(0, row(list, 0).getScrollX());
        // The second button deletes, and it first asks for confirmation in a new dialog.
        menuItem(list, 0, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotEquals(dialog, ask);
        // After the looper runs, confirming removes the lamp from BEL_Info and from the list and
        // disconnects it.
        ask.findViewById(R.id.btn_pso).performClick();
        idle(0);
        assertEquals(null, rowOf(living));
        assertEquals(1, list.getCount());
        assertFalse(living.isConnected());

        screen.findViewById(R.id.image_return).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(105, shadowOf(screen).getResultCode());
    }

    @Test
    public void switchRoomShowsRoomsAndManualChoiceSetsTheLampToConnect() {
        LampStandIn living = new LampStandIn("JDY-08", "00:11:22:33:44:01", -60).inRange();
        LampStandIn bedroom = new LampStandIn("JDY-08", "00:11:22:33:44:02", -80).inRange();
        TestHost.register(living, "Living room", 0);
        TestHost.register(bedroom, "Bedroom", 1);
        SwitchRoomActivity screen = open(R.id.nav_switch, SwitchRoomActivity.class);
        ListView list = screen.findViewById(R.id.dev_list);
        View bedroomRow = row(list, 1);
        assertEquals("Bedroom", text(bedroomRow, R.id.text_room));
        // The type line is the dev_room_type string followed by the type_list entry at the stored
        // RoomType, and the left icon is chosen by that same number.
        assertEquals(screen.getString(R.string.dev_room_type) + screen.getResources().getStringArray(R.array.type_list)[1],
                text(bedroomRow, R.id.text_type));
        assertEquals(screen.getResources().getIdentifier("icon_yeelight_room_type_1", "mipmap", screen.getPackageName()),
                icon(bedroomRow, R.id.img_left));
        // -80 dBm falls in -79 to -92, band 3.
        assertEquals(R.mipmap.stat_3_1, icon(bedroomRow, R.id.img_right));

        // With automatic choice off, tapping a row sets that lamp as BleManager's device.
        screen.findViewById(R.id.radio_recognition_not_auto).performClick();
        assertFalse(BleApplication.getAutoConnect());
        list.performItemClick(bedroomRow, 1, 1);
        assertEquals(bedroom.getDevice(), BleManager.getInstance().getBluetoothDevice());
        screen.finish();

        screen = open(R.id.nav_switch, SwitchRoomActivity.class);
        list = screen.findViewById(R.id.dev_list);
        // When the screen reopens, only the chosen lamp's row has a colour background.
        assertTrue(row(list, 1).getBackground() instanceof ColorDrawable);
        assertFalse(row(list, 0).getBackground() instanceof ColorDrawable);
        screen.findViewById(R.id.radio_recognition_auto).performClick();
        assertTrue(BleApplication.getAutoConnect());
    }

    @Test
    public void adaptersShowTheBoundRoomAndSelectOnlyRowsOfTheList() {
        EntityDevice hall = new EntityDevice("JDY-08", "00:11:22:33:44:01", (short) -60, 0);
        hall.setRoom("Hall");
        EntityDevice office = new EntityDevice(null, "00:11:22:33:44:02", (short) -60, 0);
        office.setRoom("Office");
        java.util.List<EntityDevice> devices = java.util.Arrays.asList(hall, office);
        SwipListAdapter registered = new SwipListAdapter(main, devices);
        // Binding position 1 into the view made for position 0 must show the second lamp's room,
        // so a reused row is fully rebound.
        View row = registered.getView(1, registered.getView(0, null, null), null);
        assertTrue(text(row, R.id.text_room).endsWith("Office"));

        RoomDeviceAdapter rooms = new RoomDeviceAdapter(main, devices);
        // A selection equal to the list size is past the last row, and getSelectItem gives null
        // for it.
        rooms.setSelectPosition(devices.size());
        assertEquals(null, rooms.getSelectItem());
    }

    @Test
    public void adaptersBandTheSignalInStepsOf14Dbm() {
        // Pairs each rssi with a band: each band spans 14 dBm below -64, so -64 is 5, -65 to -78
        // is 4, and so on down to 0 from -121, with -1000 still 0.
        int[] rssi = {-64, -65, -78, -79, -92, -93, -106, -107, -120, -121, -1000};
        int[] band = {5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0};
        java.util.List<EntityDevice> devices = new java.util.ArrayList<>();
        for (int value : rssi) {
            EntityDevice device = new EntityDevice("JDY-08", "00:11:22:33:44:01", (short) value, 0);
            device.setRoom("Hall");
            device.setRoomType(0);
            devices.add(device);
        }
        android.widget.BaseAdapter[] adapters = {new BluetoothScanAdapter(main, devices),
                new SwipListAdapter(main, devices), new RoomDeviceAdapter(main, devices)};
        // The scan and registered adapters show the signal on the left image and the room adapter
        // shows it on the right.
        int[] signalView = {R.id.img_left, R.id.img_left, R.id.img_right};
        for (int a = 0; a < adapters.length; a++) {
            for (int i = 0; i < rssi.length; i++) {
                View row = adapters[a].getView(i, null, null);
                int expected = main.getResources().getIdentifier("stat_" + band[i] + "_1", "mipmap", main.getPackageName());
                assertEquals(adapters[a].getClass().getSimpleName() + " " + rssi[i], expected, icon(row, signalView[a]));
            }
        }
    }
}
