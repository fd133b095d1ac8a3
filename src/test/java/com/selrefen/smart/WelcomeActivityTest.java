/*
 * Runs WelcomeActivity once under Robolectric and checks, in order, that it creates the BEL_Info
 * table, asks for location with request code 1001, opens MainActivity with CurrentItem 0 one
 * second after the answer and finishes, and that MainActivity then shows the first tab with the
 * main lamp title.
 */
package com.selrefen.smart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selrefen.BleApplication;
import com.selrefen.smart.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * WelcomeActivity prepares the database, asks for location and opens MainActivity on tab 0.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void startCreatesTableAsksLocationThenOpensMainOnFirstTab() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(DatabaseManager.isExistTable(BleApplication.liteDatabase, "BEL_Info"));
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(BleApplication.permissions, request.requestedPermissions);
        // Taking this intent off the queue makes MainActivity's intent the next one read below.
        shadowOf(welcome).getNextStartedActivity(); // the system's permission screen

        // The answer is given by hand as the system would give it, with every permission granted.
        welcome.onRequestPermissionsResult(1001, BleApplication.permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After 999 ms of simulated time nothing has been started; the single further millisecond
        // below starts MainActivity, which pins the delay at exactly 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        // peek leaves the intent queued, so the get below still finds it.
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("CurrentItem", -1));
        assertTrue(welcome.isFinishing());
        assertTrue(BleApplication.isPermissionLocation);

        // Built from the started intent, so the CurrentItem extra reaches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager_fragment)).getCurrentItem());
        assertEquals(main.getString(R.string.main_main_lamp), ((TextView) main.findViewById(R.id.textTitle)).getText().toString());
    }
}
