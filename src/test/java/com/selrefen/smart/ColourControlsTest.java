/*
 * Exercises ColorSeekBar and RingColorPicker inside a plain Robolectric Activity, driving them
 * with synthetic touches through TestHost.touch. setUp gives the ring a 300 by 300 px layout,
 * which puts its centre at 150,150, and records click, start and stop callbacks in one list that
 * the tests compare. The tests cover step rounding and min/max clamping on the bar, the centre
 * button's click, checked state and long click, tracking on the ring, and the centre image.
 */
package com.selrefen.smart;

import static com.selrefen.smart.TestHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrefen.smart.userview.ColorSeekBar;
import com.selrefen.smart.userview.RingColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the colour tab's controls: where a drag on the brightness bar leaves its
 * progress, and how the colour ring tells presses, clicks, long clicks and cancelled gestures apart.
 */
@RunWith(RobolectricTestRunner.class)
public class ColourControlsTest {
    private Activity activity;
    private RingColorPicker ring;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ring = new RingColorPicker(activity);
        activity.setContentView(ring, new ViewGroup.LayoutParams(300, 300));
        // Lets the layout pass run, so the views have their sizes before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        ring.setOnClickListener(v -> events.add("click"));
        ring.setOnRingColorPickerChangeListener(new RingColorPicker.OnRingColorPickerChangeListener() {
            @Override
            public void onChangeListener(RingColorPicker picker, float angle, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(RingColorPicker picker) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(RingColorPicker picker) {
                events.add("stop");
            }
        });
    }

    /** Drags the bar's thumb to x. */
    private static void drag(ColorSeekBar bar, float x) {
        // Pressing on the thumb's centre makes the down grab the thumb; the move then carries it
        // to x at the same height.
        PointF thumb = bar.getThumbCentrePoint();
        float y = thumb.y;
        touch(bar, MotionEvent.ACTION_DOWN, thumb.x, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void barRoundsTheOffsetToTheNearestStepAndKeepsProgressInRange() {
        ColorSeekBar bar = new ColorSeekBar(activity);
        activity.setContentView(bar, new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        // r is the inset at each end. If the bar were 40 px tall, r would be 20, and one step
        // would be (320 - 40) / 100 = 2.8 px.
        float r = bar.getHeight() / 2f;
        float block = (320 - 2 * r) / 100;
        // 10.75 steps gives 11 and 20.25 gives 20, so progress goes to the nearest step rather
        // than being truncated.
        drag(bar, r + 10.75f * block);
        assertEquals(11, bar.getProgress());
        drag(bar, r + 20.25f * block);
        assertEquals(20, bar.getProgress());

        bar.setProgress(80);
        // Lowering max below the current progress pulls progress down to the new max; raising min
        // above it pulls progress up in the same way.
        bar.setMax(50);
        assertEquals(50, bar.getProgress());
        bar.setProgress(20);
        bar.setMin(30);
        assertEquals(30, bar.getProgress());
    }

    @Test
    public void centreButtonClicksOnlyOnAStillPressAndLongClicksOnTheUiThread() throws Exception {
        touch(ring, MotionEvent.ACTION_DOWN, 150, 150);
        touch(ring, MotionEvent.ACTION_UP, 150, 150);
        assertEquals(1, events.size());
        assertTrue(ring.isChecked());

        touch(ring, MotionEvent.ACTION_DOWN, 150, 150);
        // A 25 px move before release cancels the click, so no event is recorded and the checked
        // state stays as it was.
        touch(ring, MotionEvent.ACTION_MOVE, 175, 150);
        touch(ring, MotionEvent.ACTION_UP, 175, 150);
        assertEquals(1, events.size());
        assertTrue(ring.isChecked());

        List<Boolean> onUiThread = new ArrayList<>();
        ring.setOnLongClickListener(v -> onUiThread.add(Looper.myLooper() == Looper.getMainLooper()));
        touch(ring, MotionEvent.ACTION_DOWN, 150, 150);
        // Waits past the long-press delay in real time, then idles so that the long click posted
        // to the main looper runs; the listener records which thread it ran on.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        touch(ring, MotionEvent.ACTION_UP, 150, 150);
        assertEquals(List.of(true), onUiThread);
    }

    @Test
    public void cancelledRingPressEndsTrackingAndAWiderRingTakesTouchesAtOnce() {
        // 136 px below the centre lies on the ring, not the button: the press starts tracking and
        // the cancel must stop it.
        touch(ring, MotionEvent.ACTION_DOWN, 150, 150 + 136);
        touch(ring, MotionEvent.ACTION_CANCEL, 150, 150 + 136);
        assertEquals(List.of("start", "stop"), events);

        events.clear();
        ring.setRingWidth(40); // the inner edge moves from 126 to 106 px from the centre
        // 116 px lies inside the new inner edge only, so tracking starts on the down event with no
        // new layout pass.
        touch(ring, MotionEvent.ACTION_DOWN, 150, 150 + 116);
        assertEquals(List.of("start"), events);
    }

    @Test
    public void iconOfAShapeDrawableBecomesTheCentreImage() {
        ring.setImageIcon(Icon.createWithResource(activity, R.drawable.control_shape));
        // The centre bitmap must keep the drawable's intrinsic width after the Icon is resolved.
        assertEquals(activity.getDrawable(R.drawable.control_shape).getIntrinsicWidth(), ring.getCenterImageBitmap().getWidth());
    }
}
