/*
 * Exercises MainActivity's navigation without a lamp. Tab clicks and pager swipes switch the
 * title, the selected tab and the title bar, and drawer items start other screens or open dialogs.
 * SetLanguageActivity stores a code under "lan" in the "rst" preferences and restarts
 * MainActivity. Further tests cover the music tab's WebView with its back, forward and refresh
 * buttons, and exit. Pager and drawer motion only advances while frames are drawn, so those checks
 * go through frames.
 */
package com.selrefen.smart;

import static com.selrefen.smart.TestHost.idle;
import static com.selrefen.smart.TestHost.runStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.selrefen.BleApplication;
import com.selrefen.lamp.LampStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;
import java.util.Locale;

/**
 * The main screen's tabs and drawer, the language screen, the music tab and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built fresh in setUp, with Bluetooth on and nothing connected.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.freshApp(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.textTitle)).getText().toString();
    }

    private ViewPager pager() {
        return main.findViewById(R.id.pager_fragment);
    }

    private void drawer(int itemId) {
        TestHost.drawer(main, itemId);
    }

    /**
     * Ten moves 10 ms apart carry the touch from fromX to toX. From 0.9 to 0.1 of the width, each
     * move covers 0.08 of the width. The up comes 10 ms after the last move, and frames then lets
     * the pager settle.
     */
    private void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() - 5f; // below the colour ring, which keeps its touches
        int steps = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / steps, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + steps * 10 + 10, MotionEvent.ACTION_UP, toX, y, 0));
        frames();
    }

    /** The screen's frames for a second: the pager's scroll animates only while it is drawn. */
    private void frames() {
        // The decor view is drawn into an offscreen bitmap as the frame pass. Sixty steps of 16 ms
        // advance the clock by 960 ms.
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idle(16);
            screen.draw(canvas);
        }
    }

    /**
     * The colour tab selects page 1, its title and only its own tab. A right-to-left swipe reaches
     * page 2, the music tab, which hides the normal title bar and shows the web one; the opposite
     * swipe restores page 1 and the normal bar. The menu opens the drawer. Scan and switch start
     * their screens, register starts one for a result with request code 2001, time opens the
     * set-time dialog, and afterwards the drawer is closed.
     */
    @Test
    public void tabsAndSwipesChangePageTitleAndBarAndTheDrawerOpensEachScreen() {
        main.findViewById(R.id.tab_color).performClick();
        frames();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(main.getString(R.string.main_color_lamp), title());
        assertTrue(main.findViewById(R.id.tab_color).isSelected());
        assertFalse(main.findViewById(R.id.tab_main).isSelected());

        swipe(pager(), pager().getWidth() * 0.9f, pager().getWidth() * 0.1f);
        assertEquals(2, pager().getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_music).isSelected());
        assertEquals(View.GONE, main.findViewById(R.id.linear_titlebar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_titlebar_web).getVisibility());
        assertNotNull(main.findViewById(R.id.web_music));

        swipe(pager(), pager().getWidth() * 0.1f, pager().getWidth() * 0.9f);
        assertEquals(1, pager().getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_titlebar).getVisibility());
        main.findViewById(R.id.tab_main).performClick();
        assertEquals(main.getString(R.string.main_main_lamp), title());

        main.findViewById(R.id.image_menu).performClick();
        frames();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        drawer(R.id.nav_scan);
        // runStarted runs the screen MainActivity started, as the named class.
        runStarted(main, BleScanActivity.class);
        drawer(R.id.nav_register);
        assertEquals(2001, shadowOf(main).getNextStartedActivityForResult().requestCode);
        drawer(R.id.nav_switch);
        runStarted(main, SwitchRoomActivity.class);
        drawer(R.id.nav_time);
        assertEquals(main.getString(R.string.set_time_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
        frames();
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void languageChoiceIsStoredAndReopensMainOnTheSameTabInThatLanguage() {
        // Choosing the colour tab first lets the test check that the restart keeps page 1.
        main.findViewById(R.id.tab_color).performClick();
        drawer(R.id.nav_language);
        SetLanguageActivity language = runStarted(main, SetLanguageActivity.class);
        // With no stored choice, English is the one marked.
        assertEquals(View.VISIBLE, language.findViewById(R.id.img_select_en).getVisibility());
        assertEquals(View.INVISIBLE, language.findViewById(R.id.img_select_zh).getVisibility());

        // Picking traditional Chinese finishes the screen, stores "zh-rTW" and starts MainActivity
        // with FLAG_ACTIVITY_CLEAR_TOP among its flags.
        language.findViewById(R.id.linear_language_zh_tw).performClick();
        assertTrue(language.isFinishing());
        assertEquals("zh-rTW", RuntimeEnvironment.getApplication().getSharedPreferences("rst", 0).getString("lan", ""));
        Intent restart = shadowOf(language).getNextStartedActivity();
        // Masking checks only that flag, since the intent may carry others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Building MainActivity from that intent shows it reopens on page 1 with the colour tab's
        // title in the new language.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(1, ((ViewPager) reopened.findViewById(R.id.pager_fragment)).getCurrentItem());
        assertEquals("彩光", ((TextView) reopened.findViewById(R.id.textTitle)).getText().toString());

        // A second language screen reads the stored code back and marks zh_tw. Closing it starts
        // nothing and leaves the stored code as it was.
        SetLanguageActivity again = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_select_zh_tw).getVisibility());
        again.findViewById(R.id.but_close).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertEquals("zh-rTW", RuntimeEnvironment.getApplication().getSharedPreferences("rst", 0).getString("lan", ""));
    }

    /**
     * Opening the music tab loads its page with JavaScript on. The WebViewClient returns true for
     * a link and loads it in the same view. The WebChromeClient copies the page title into
     * textWebTitle. onPageFinished sets back and forward from the history: enabled buttons get a
     * white SRC_ATOP filter, disabled ones grey 0xffb0b0b0.
     */
    @Test
    public void musicTabLoadsItsPageKeepsLinksAndFollowsHistory() {
        main.findViewById(R.id.tab_music).performClick();
        idle(0);
        WebView web = main.findViewById(R.id.web_music);
        ShadowWebView shadowWeb = shadowOf(web);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("https://m.youtube.com/", shadowWeb.getLastLoadedUrl());

        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "https://m.youtube.com/next"));
        assertEquals("https://m.youtube.com/next", shadowWeb.getLastLoadedUrl());
        shadowWeb.getWebChromeClient().onReceivedTitle(web, "Next page");
        assertEquals("Next page", ((TextView) main.findViewById(R.id.textWebTitle)).getText().toString());

        // Two entries with the second current, so back is allowed and forward is not, as the
        // checks after onPageFinished show.
        shadowWeb.pushEntryToHistory("https://m.youtube.com/");
        shadowWeb.pushEntryToHistory("https://m.youtube.com/next");
        ImageView back = main.findViewById(R.id.image_back);
        ImageView forward = main.findViewById(R.id.image_forward);
        shadowWeb.getWebViewClient().onPageFinished(web, "https://m.youtube.com/next");
        assertTrue(back.isEnabled());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), back.getColorFilter());
        assertFalse(forward.isEnabled());
        assertEquals(new PorterDuffColorFilter(0xffb0b0b0, PorterDuff.Mode.SRC_ATOP), forward.getColorFilter());

        back.performClick();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        // onPageFinished is called by hand for the first entry, after which only forward is
        // allowed.
        shadowWeb.getWebViewClient().onPageFinished(web, "https://m.youtube.com/");
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(1, shadowWeb.getGoForwardInvocations());
        main.findViewById(R.id.image_refresh).performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());
    }

    /** Stops System.exit where the process would end, so that the test run goes on. */
    private static class ProcessEnd extends SecurityException {
    }

    /**
     * Connects a lamp, then runs the exit item under a SecurityManager whose checkExit throws
     * ProcessEnd, so System.exit comes back as an exception to the catch. Afterwards the lamp is
     * disconnected, the database closed and Bluetooth off, so these steps run before the exit
     * call.
     */
    @Test
    @SuppressWarnings("removal")
    public void exitDropsTheLampTurnsBluetoothOffClosesTheDatabaseAndEndsTheProcess() throws Exception {
        LampStandIn lamp = new LampStandIn("JDY-08", "00:11:22:33:44:01", -60).inRange();
        TestHost.register(lamp, "Study", 3);
        TestHost.connect(main, lamp);
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so other checks pass, including the
        // setSecurityManager call in finally; only exit is stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnd();
            }
        });
        boolean ended = false;
        try {
            drawer(R.id.nav_exitapp);
        } catch (ProcessEnd end) {
            ended = true;
        } finally {
            // Restoring in finally keeps the replacement from reaching later tests, whatever the
            // drawer call throws.
            System.setSecurityManager(previous);
        }
        assertTrue(ended);
        assertFalse(lamp.isConnected());
        assertFalse(BleApplication.liteDatabase.isOpen());
        assertFalse(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /**
     * Each case stores a "lan" value, or clears the preferences, then creates SetLanguageActivity
     * and compares its first locale. "zh-rTW" gives zh_TW. "AuTo" shows auto is matched in any
     * case and gives the default locale. A plain code like "ja" is used as is. With nothing
     * stored, only the default's language part is used.
     */
    @Test
    public void languageRulesPickTaiwanAutoInAnyCaseAPlainCodeOrTheSystemLanguage() {
        String[][] cases = {{"zh-rTW", Locale.TAIWAN.toString()}, {"AuTo", Locale.getDefault().toString()},
                {"ja", "ja"}, {null, Locale.getDefault().getLanguage()}};
        for (String[] c : cases) {
            if (c[0] == null) {
                RuntimeEnvironment.getApplication().getSharedPreferences("rst", 0).edit().clear().commit();
            } else {
                RuntimeEnvironment.getApplication().getSharedPreferences("rst", 0).edit().putString("lan", c[0]).commit();
            }
            // create() alone is enough here, as the locale is checked right after creation.
            SetLanguageActivity activity = Robolectric.buildActivity(SetLanguageActivity.class).create().get();
            // String.valueOf names the failing case in the message, printing null for the cleared
            // one.
            assertEquals(String.valueOf(c[0]), c[1], activity.getResources().getConfiguration().getLocales().get(0).toString());
        }
    }
}
