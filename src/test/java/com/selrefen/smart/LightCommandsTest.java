/*
 * Drives MainActivity's controls against a connected LampStandIn and checks the exact bytes the
 * lamp receives. setUp must register and connect the lamp before any control is used. Each test
 * then sets the state the lamp will report, acts on a view or dialog, and compares what the lamp
 * received with frames built by bytes. clearReceived between steps keeps each comparison to a
 * single command.
 */
package com.selrefen.smart;

import static com.selrefen.smart.TestHost.received;
import static com.selrefen.smart.TestHost.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.selrefen.lamp.LampStandIn;
import com.selrefen.smart.userview.ColorSeekBar;
import com.selrefen.smart.userview.RingColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Each control of MainActivity ends as the bytes the lamp receives, after
 * the 0xFF query and the mode corrections for the state the lamp reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightCommandsTest {
    /**
     * Bit masks of the reported state; the tests combine them with & to decide which correction
     * bytes to expect.
     */
    private static final int RGB = LampStandIn.RGB, BEATING = LampStandIn.BEATING, VOICE_OFF = LampStandIn.VOICE_OFF;
    private LampStandIn lamp;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // true starts the app with Bluetooth on; ScanConnectionActivityTest passes false to cover
        // an adapter that starts off.
        TestHost.freshApp(true);
        lamp = new LampStandIn("JDY-08", "00:11:22:33:44:01", -60).inRange();
        TestHost.register(lamp, "Study", 3);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.connect(main, lamp);
    }

    /**
     * The cast keeps the low eight bits, so hex literals above 0x7F can be written as ints: 0xFF
     * becomes -1 and 0xFA becomes -6.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * Page 1 of the pager is the colour tab, which holds the colour buttons, ring, bar and
     * breathing lamp image; idle(0) runs pending work so that page's views exist before they are
     * looked up.
     */
    private void showColourTab() {
        ((ViewPager) main.findViewById(R.id.pager_fragment)).setCurrentItem(1);
        TestHost.idle(0);
    }

    /**
     * A down and an up at the same point, so views that act on release see a complete touch.
     */
    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Fills the open MsgDialog's box and confirms it. */
    private void confirmDialog(String input) {
        // The latest dialog is the one opened by the preceding long press or drawer item.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_output)).setText(input);
        dialog.findViewById(R.id.btn_pso).performClick();
    }

    private void drawer(int itemId) {
        TestHost.drawer(main, itemId);
    }

    private ImageView voiceIcon() {
        return main.findViewById(R.id.image_voice);
    }

    /**
     * With both BEATING and RGB reported, the 0xFF query is followed by 0xFA and 0xF9 before the
     * white-light byte 0x21, and the voice icon is shown.
     */
    @Test
    public void whiteLightSwitchLeavesBeatingAndRgbThenSendsItsByte() throws Exception {
        lamp.setState(RGB | BEATING);
        main.findViewById(R.id.b_frame_switch).performClick();
        assertArrayEquals(bytes(0xFF, 0xFA, 0xF9, 0x21), received(lamp, 4));
        assertEquals(View.VISIBLE, voiceIcon().getVisibility());
        assertEquals(R.drawable.ic_mic_black_24dp, shadowOf(voiceIcon().getDrawable()).getCreatedFromResId());
    }

    /**
     * Only BEATING is reported for the red press, so its frame has 0x20 and 0xF8 and the single
     * correction 0xFA before the colour. 0xFB, 0xFC and 0xFD each precede one channel: red gives
     * FF, 00, 00 and green gives 00, FF, 00. The green press and the later colours carry no
     * correction bytes.
     */
    @Test
    public void colourButtonRingAndBarReleaseSendTheColour() throws Exception {
        showColourTab();
        lamp.setState(BEATING);
        main.findViewById(R.id.button_red).performClick();
        assertArrayEquals(bytes(0xFF, 0x20, 0xF8, 0xFA, 0xFB, 0xFF, 0xFC, 0x00, 0xFD, 0x00), received(lamp, 10));

        lamp.clearReceived();
        main.findViewById(R.id.button_green).performClick();
        assertArrayEquals(bytes(0xFF, 0xFB, 0x00, 0xFC, 0xFF, 0xFD, 0x00), received(lamp, 7));

        lamp.clearReceived();
        RingColorPicker ring = main.findViewById(R.id.ringColorPicker);
        int ringWidth = Math.round(24 * main.getResources().getDisplayMetrics().density);
        // x is the centre. y starts half the smaller side above the centre and comes ringWidth
        // pixels back down, inside the ring's band: on a 300 by 400 view at density 1, y = 200 -
        // 150 + 24 = 74.
        tap(ring, ring.getWidth() / 2f, ring.getHeight() / 2f - Math.min(ring.getWidth(), ring.getHeight()) / 2f + ringWidth);
        assertArrayEquals(bytes(0xFF, 0xFB, 0x84, 0xFC, 0x00, 0xFD, 0xFF), received(lamp, 7));

        lamp.clearReceived();
        ColorSeekBar bar = main.findViewById(R.id.colorSeekBar);
        // Tapping the bar's thumb where it sits is expected to send the same frame as the ring
        // tap.
        tap(bar, bar.getThumbCentrePoint().x, bar.getThumbCentrePoint().y);
        assertArrayEquals(bytes(0xFF, 0xFB, 0x84, 0xFC, 0x00, 0xFD, 0xFF), received(lamp, 7));
    }

    /**
     * The first tap starts breathing with 0xFE followed by 0x30, after 0x20 and 0xF8. The second
     * tap, with the lamp now reporting BEATING, starts its frame after the query with 0xFA, ends
     * on the red colour frame, and leaves the state without BEATING. The long press sends only
     * 0xFE and the number typed into the dialog.
     */
    @Test
    public void breathingTapStartsOrStopsBeatingAndLongPressSetsItsSpeed() throws Exception {
        showColourTab();
        View lampImage = main.findViewById(R.id.image_breathing_lamp);
        lampImage.performClick();
        assertArrayEquals(bytes(0xFF, 0x20, 0xF8, 0xFE, 0x30), received(lamp, 5));

        lamp.clearReceived();
        lampImage.performClick();
        // Nine bytes, of which only the second and the last six are pinned.
        byte[] stop = received(lamp, 9);
        assertEquals((byte) 0xFA, stop[1]);
        assertArrayEquals(bytes(0xFB, 0xFF, 0xFC, 0x00, 0xFD, 0x00), Arrays.copyOfRange(stop, stop.length - 6, stop.length));
        assertFalse((lamp.getState() & BEATING) != 0);

        lamp.clearReceived();
        lampImage.performLongClick();
        confirmDialog("5");
        assertArrayEquals(bytes(0xFF, 0xFE, 0x05), received(lamp, 3));
    }

    /**
     * A direct onWriteData call sends the query and then its byte. The test then presses green
     * after red has delivered three bytes. Red's send is replaced, and the lamp's stream must end
     * with the whole green frame.
     */
    @Test
    public void aSendEndsOnItsLastByteAndANewOneReplacesOneStillRunning() throws Exception {
        main.onWriteData((byte) 0xAF, null, false);
        assertArrayEquals(bytes(0xFF, 0xAF), received(lamp, 2));

        showColourTab();
        lamp.setState(RGB | VOICE_OFF);
        lamp.clearReceived();
        main.findViewById(R.id.button_red).performClick();
        // Waits only for the first three bytes of red's frame, so green is pressed while red is
        // still sending.
        received(lamp, 3);
        main.findViewById(R.id.button_green).performClick();
        byte[] green = bytes(0xFF, 0xFB, 0x00, 0xFC, 0xFF, 0xFD, 0x00);
        TestHost.waitFor(() -> endsWith(lamp.getReceived(), green));
        assertTrue(endsWith(received(lamp, 0), green));
    }

    /**
     * True when tail equals the last tail.length bytes of all; a shorter all gives false instead
     * of an out-of-range copy.
     */
    private static boolean endsWith(byte[] all, byte[] tail) {
        return all.length >= tail.length && Arrays.equals(tail, Arrays.copyOfRange(all, all.length - tail.length, all.length));
    }

    /**
     * The 45 typed into the timer dialog is sent as the single byte 45 (0x2D) after 0x30.
     */
    @Test
    public void timerOffSendsItsMinutes() throws Exception {
        drawer(R.id.nav_time);
        confirmDialog("45");
        assertArrayEquals(bytes(0xFF, 0x30, 45), received(lamp, 3));
    }

    /**
     * The voice press and its two bytes show the lamp is live before the drawer's disconnect item
     * runs.
     */
    @Test
    public void disconnectDropsTheLampAndHidesLabelAndVoiceIcon() throws Exception {
        main.findViewById(R.id.b_frame_voice).performClick();
        received(lamp, 2);
        drawer(R.id.nav_disconnect);
        assertFalse(lamp.isConnected());
        assertEquals(View.GONE, main.findViewById(R.id.text_connect_dev).getVisibility());
        assertEquals(View.GONE, voiceIcon().getVisibility());
    }

    /**
     * Walks eight states: the four combinations of the low two bits, with 0x80 off and then on.
     * For each, the voice press sends 0xFF, then 0xFA if BEATING, then 0xF9 if RGB, then 0x20;
     * with both set, count is 4 and the frame is FF FA F9 20. The icon is ic_mic when VOICE_OFF is
     * set and ic_mic_off otherwise.
     */
    @Test
    public void eachStatusReplySetsTheCorrectionsAndTheVoiceIcon() throws Exception {
        int[] states = {0x00, 0x01, 0x02, 0x03, 0x80, 0x81, 0x82, 0x83};
        for (int state : states) {
            lamp.setState(state);
            lamp.clearReceived();
            main.findViewById(R.id.b_frame_voice).performClick();
            int count = 2 + ((state & BEATING) != 0 ? 1 : 0) + ((state & RGB) != 0 ? 1 : 0);
            int[] expected = new int[count];
            expected[0] = 0xFF;
            int i = 1;
            if ((state & BEATING) != 0) expected[i++] = 0xFA;
            if ((state & RGB) != 0) expected[i++] = 0xF9;
            expected[i] = 0x20;
            assertArrayEquals("state " + state, bytes(expected), received(lamp, count));
            int icon = (state & VOICE_OFF) != 0 ? R.drawable.ic_mic_black_24dp : R.drawable.ic_mic_off_black_24dp;
            // waitFor repeats the check until the icon matches, instead of reading it once.
            TestHost.waitFor(() -> shadowOf(voiceIcon().getDrawable()).getCreatedFromResId() == icon);
        }

        lamp.clearReceived();
        lamp.setState(RGB);
        main.findViewById(R.id.b_frame_switch).performClick();
        // A notification arriving after the reply must not change the corrections: only 0xF9 for
        // RGB is sent.
        lamp.sendNotification((byte) 0x00, (byte) 0x00); // before the app has read the reply
        assertArrayEquals(bytes(0xFF, 0xF9, 0x21), received(lamp, 3));

        lamp.clearReceived();
        // With this reply queued, the switch press sends the query and nothing more.
        lamp.replyWith((byte) 0x01, (byte) 0x00);
        main.findViewById(R.id.b_frame_switch).performClick();
        assertArrayEquals(bytes(0xFF), received(lamp, 1));
    }

    /**
     * Text that is not a number sends nothing for either speed or timer, not even the 0xFF query.
     */
    @Test
    public void breathingSpeedAndTimerThatAreNotNumbersSendNothing() throws Exception {
        showColourTab();
        main.findViewById(R.id.image_breathing_lamp).performLongClick();
        confirmDialog("fast");
        drawer(R.id.nav_time);
        confirmDialog("");
        assertArrayEquals(new byte[0], received(lamp, 0));
    }
}
