/*
 * Checks DatabaseManager's static helpers against an SQLite database created through Robolectric,
 * with a Lamp table keyed on ID. getNotExistNumber returns the smallest number missing from an
 * ascending array, and getFirstNotExistNumber does the same over a table column. The second test
 * walks through table lookup, insert with a duplicate key, find, update and delete, checking each
 * return value.
 */
package com.selrefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.selrefen.smart.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * The table helpers and ID rules that the lamp screens rest on, on a real database.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), "rules.db");
        // The second argument lists the key columns; keying on ID alone is what makes a second row
        // with ID 0 fail.
        DatabaseManager.createTable(db, "Lamp", Collections.singletonList("ID"), Arrays.asList(
                new DatabaseManager.Fields("ID", "INT"), new DatabaseManager.Fields("Addr", "TEXT"),
                new DatabaseManager.Fields("Room", "TEXT")));
    }

    private long insert(int id, String addr) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("Addr", addr);
        values.put("Room", "Hall");
        // Gives the new row id, or -1 when the insert fails.
        return DatabaseManager.insert(db, "Lamp", values);
    }

    @Test
    public void smallestFreeNumberFillsGapsOrFollowsTheLast() {
        assertEquals(0, DatabaseManager.getNotExistNumber(new int[0]));
        assertEquals(3, DatabaseManager.getNotExistNumber(new int[]{0, 1, 2}));
        // A missing 0 is returned even when the array starts higher.
        assertEquals(0, DatabaseManager.getNotExistNumber(new int[]{1, 2}));
        assertEquals(1, DatabaseManager.getNotExistNumber(new int[]{0, 2, 3, 4}));
        // The first gap at 6 wins over 8, which would follow the last value.
        assertEquals(6, DatabaseManager.getNotExistNumber(new int[]{0, 1, 2, 3, 4, 5, 7}));
        assertEquals(2, DatabaseManager.getNotExistNumber(new int[]{0, 1, 5}));
        assertEquals(1, DatabaseManager.getNotExistNumber(new int[]{0, 3, 5}));

        assertEquals(0, DatabaseManager.getFirstNotExistNumber(db, "Lamp", "ID"));
        insert(3, "A");
        insert(0, "B");
        insert(1, "C");
        // Inserted as 3, 0 and 1, the column still yields 2, so insert order does not matter.
        assertEquals(2, DatabaseManager.getFirstNotExistNumber(db, "Lamp", "ID"));
    }

    @Test
    public void tableHelpersCreateFindInsertUpdateAndDelete() {
        // A lowercase name finds the table Lamp, so the lookup ignores case.
        assertTrue(DatabaseManager.isExistTable(db, "lamp"));
        assertFalse(DatabaseManager.isExistTable(db, "Other"));
        assertTrue(insert(0, "00:11") > 0);
        assertEquals(-1, insert(0, "00:22"));
        assertTrue(DatabaseManager.sqlFind(db, "Lamp", "Addr='00:11'"));
        assertFalse(DatabaseManager.sqlFind(db, "Lamp", "Addr='00:22'"));

        ContentValues room = new ContentValues();
        room.put("Room", "Study");
        // update gives the number of changed rows: 1 for the matching address and 0 when no row
        // matches.
        assertEquals(1, DatabaseManager.update(db, "Lamp", room, "Addr=?", new String[]{"00:11"}));
        assertTrue(DatabaseManager.sqlFind(db, "Lamp", "Room='Study'"));
        assertEquals(0, DatabaseManager.update(db, "Lamp", room, "Addr=?", new String[]{"00:22"}));

        // delete gives false when nothing matched and true once a row is removed.
        assertFalse(DatabaseManager.delete(db, "Lamp", "Addr=?", new String[]{"00:22"}));
        assertTrue(DatabaseManager.delete(db, "Lamp", "Addr=?", new String[]{"00:11"}));
        assertFalse(DatabaseManager.sqlFind(db, "Lamp", "Addr='00:11'"));
    }
}
