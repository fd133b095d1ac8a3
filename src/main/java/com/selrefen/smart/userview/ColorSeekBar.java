/*
 * Draws a horizontal seek bar as a thin bar with a round thumb and maps touches on it to an
 * integer progress between min and max. The constructor reads the styleable attributes by index
 * and derives the thumb size and the fixed view height from the bar thickness. onMeasure then
 * fixes the width and places the thumb. Touch handling uses isThumb and isProgress to choose
 * between dragging the thumb and jumping to a tapped point. Both progress setters update
 * thumbCentrePoint, redraw and report to the listener. The fields min, max, progress, width,
 * height and thumbCentrePoint are shared by measuring, drawing and hit testing.
 */
package com.selrefen.smart.userview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.selrefen.smart.R;

public class ColorSeekBar extends View
{
    private int maxHeight = 4;
    private int minHeight = 4;

    private int max = 100;         // the max of the bar
    private int min = 0;           // the min of the bar
    private int progress = 0;      // the progress of the bar
    private int width;             // the view width
    private int height;            // the view height
    private int thumbSize;         // the color thumb diameter
    private int thumbColor;        // the color resource of thumb
    private int thumbOffset = 0;   // the thumb's touch expansion

    private PointF thumbCentrePoint;   // the thumb centre point,according to this to draw the thumb
    private Drawable progressDrawable; // the color drawable
    private Drawable thumbDrawable;    // the thumb drawable
    private Paint thumbInnerPaint;     // the thumb paint
    private Paint thumbOuterPaint;     // the out circle paint of the thumb

    private OnColorSeekBarChangeListener changeListener;

    private int defaultThumbColor = 0xffd81b60;
    private int defaultProgressColor = 0xffd81b60;
    private int defaultThumbOuterColor = 0x40000000;
    private boolean isThumbDown = false;
    private boolean isProgressDown = false;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int mh = maxHeight < minHeight ? minHeight : maxHeight;

        thumbSize = mh * 3;

        height = thumbSize * 2;

        TypedArray t = context.obtainStyledAttributes(attrs,R.styleable.ColorSeekBar);

        // Styleable indices as read here: 0 max, 1 maxHeight, 2 min, 3 minHeight, 4 progress, 5
        // progress drawable, 6 thumb, 7 thumb offset. Min is pulled up to max if needed, and
        // progress is clamped into the range.
        max = t.getInteger(0, max);
        min = t.getInteger(2, min);
        progress = t.getInteger(4, progress);

        if (min > max) {
            max = min;
        }
        if (progress < min) {
            progress = min;
        } else if (progress > max) {
            progress = max;
        }

        maxHeight = t.getDimensionPixelOffset(1, dp2px(context,maxHeight));
        minHeight = t.getDimensionPixelOffset(3, dp2px(context,minHeight));

        // a plain color is used as the thumb color, anything else as the thumb drawable
        try {
            // With no thumb attribute the cast of null succeeds, then getColor throws. The thumb
            // drawable is then null and thumbColor stays 0, so onDraw uses the default colour.
            thumbColor = ((ColorDrawable)t.getDrawable(6)).getColor();
        } catch (Exception e) {
            thumbDrawable = t.getDrawable(6);
            e.printStackTrace();
        }

        progressDrawable = t.getDrawable(5);

        if (progressDrawable == null) {
            progressDrawable = new ColorDrawable(defaultProgressColor);
        }

        thumbOffset = t.getDimensionPixelOffset(7, thumbOffset);
        t.recycle();

        if (minHeight > maxHeight) {
            maxHeight = minHeight;
        }

        // Only the larger of the two thicknesses drives the size. For example, 4 dp at density 2
        // gives maxHeight 8, thumbSize 20 and height 30 px, and height stays fixed for measuring
        // and hit testing.
        thumbSize = (int)((maxHeight * 2.5));
        height = (int)(thumbSize * 1.5);

        thumbInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbInnerPaint.setColor(defaultThumbColor);
        thumbInnerPaint.setStyle(Paint.Style.FILL);

        thumbOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbOuterPaint.setColor(defaultThumbOuterColor);
        thumbOuterPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height was fixed in the constructor, so only the width depends on the parent. The
        // thumb can only be placed once the width is known.
        width = measureWidthSize(widthMeasureSpec);

        // define the width and the height , and tell the size to the system.
        setMeasuredDimension(width, height);

        setThumbCentrePoint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the progress bar

        float radius = height / 2f;

        // The bar is inset by half the view height at each end so that a thumb at min or max still
        // fits inside the view. It is maxHeight thick and centred on the thumb's y.
        progressDrawable.setBounds((int)radius,
                (int)thumbCentrePoint.y - maxHeight / 2,
                (int)(width - radius),
                (int)(thumbCentrePoint.y + maxHeight / 2));

        progressDrawable.draw(canvas);

        // draw the thumb outside,if the state is press,draw the outer circle on the progress

        if (isThumbDown) {
            // The pressed halo uses the full half height, so it fills the view vertically.
            canvas.drawCircle(thumbCentrePoint.x, thumbCentrePoint.y, height / 2, thumbOuterPaint);
        }
        // draw the thumb,if there is no setting thumb Drawable,draw the default colorDrawable
        if (thumbDrawable != null) {
            int x = (int) (thumbCentrePoint.x - thumbSize / 2f);
            int y = (int) (thumbCentrePoint.y - thumbSize / 2f);

            thumbDrawable.setBounds(x, y, x + thumbSize, y + thumbSize);thumbDrawable.draw(canvas);

        } else if (thumbColor != 0) {
            thumbInnerPaint.setColor(thumbColor);

            canvas.drawCircle(thumbCentrePoint.x, thumbCentrePoint.y, thumbSize / 2f, thumbInnerPaint);
        } else {
            thumbInnerPaint.setColor(defaultThumbColor);

            canvas.drawCircle(thumbCentrePoint.x, thumbCentrePoint.y, thumbSize / 2f, thumbInnerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // A press on the thumb starts a drag. A press elsewhere on the bar jumps the thumb
                // to the finger. A press outside both is ignored until the finger is lifted.
                if (isThumb(x, y)) {
                    isThumbDown = true;
                    isProgressDown = false;
                } else if (isProgress(x, y)) {
                    isProgressDown = true;
                    isThumbDown = false;
                    setProgress(x);
                } else {
                    isProgressDown = false;
                    isThumbDown = false;
                }
                if (isThumbDown || isProgressDown) {
                    if (changeListener != null) {
                        changeListener.onStartTrackingTouch(this);
                    }
                }
            break;

            case MotionEvent.ACTION_MOVE:
                // After a bar tap the thumb has already jumped under the finger, so the first move
                // over it turns the gesture into a thumb drag. Only thumb drags change progress on
                // move.
                if (isProgressDown) {
                    if (isThumb(x, y)) {
                        isThumbDown = true;
                        isProgressDown = false;
                    }
                } else if (isThumbDown) {
                    setProgress(x);
                }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isThumbDown || isProgressDown) {
                    if (changeListener != null) {
                        changeListener.onStopTrackingTouch(this);
                    }

                    isThumbDown = false;
                    isProgressDown = false;
                    invalidate();
                }
            break;
        }

        // Consumes every event, even those outside the bar, so the view keeps receiving the rest
        // of the gesture.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();

        // Stops a scrolling parent from taking over a gesture that starts on the bar or thumb.
        // This is checked on every event, before onTouchEvent runs.
        if (isProgress(x, y) || isThumb(x, y)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Does it touch the color View.
     * @param x the x cordinate point.
     * @param y the y cordinate point.
     */
    private boolean isProgress(float x,float y) {
        float r = height / 2f;
        float l = r;
        // maxHeight / 2 is integer division, so an odd thickness gives a hit box one pixel shorter
        // than the drawn bar.
        float t = r - maxHeight / 2;
        float ri = width - r;
        float b = t + maxHeight;

        return x >= l && x <= ri && y >= t && y <= b;
    }

    /**
     *Does it touch the thumb.
     * @param x the x cordinate point.
     * @param y the y cordinate point.
     */
    private boolean isThumb(float x, float y) {
        float r = height / 2f;
        float progressWidth = width - r - r;
        // The centre is recomputed from progress rather than read from thumbCentrePoint, so during
        // a drag the hit circle sits at the snapped position. The radius is widened by
        // thumbOffset.
        float cx = progressWidth / (max - min) * (progress - min) + r;
        float radius = (float) Math.sqrt(Math.pow(x - cx, 2f) + Math.pow(y - r, 2f));

        return radius <= thumbSize / 2 + thumbOffset;
    }

    /**
     * Set The thumb coordinates.
     */
    private void setThumbCentrePoint() {
        float r = height / 2f;
        float w = width - r - r;
        float cy = r;
        // The centre x is linear in progress. With a 300 px bar from x 15 to 315 and a range of 0
        // to 100, progress 50 puts the thumb at 165.
        float cx = w / (max - min) * (progress - min) + r;

        if (thumbCentrePoint == null) {
            thumbCentrePoint = new PointF(cx, cy);
        } else {
            thumbCentrePoint.set(cx, cy);
        }
    }

    /**
     *The thumb moves and modifies Progress.
     */
    private void setProgress(float x) {
        // Outside the bar ends, progress clamps to min or max and the thumb is pinned to that end.
        // Inside, the thumb follows the finger exactly while progress is the offset into the bar
        // rounded to the nearest block of (bar length / (max - min)) pixels.
        float r = height / 2f;
        float w;

        if (x < r) {
            progress = min;
            x = r;
        } else if (x > (w = width - r)) {
            progress = max;
            x = w;
        } else {
            // For example, with r 15, width 330 and a range of 0 to 100, block is 3. At x 100 the
            // offset 85 gives p 28 with remainder 1, which is under half a block, so progress is
            // 28. At x 101 the remainder is 2, so progress is 29. The p < max - min test keeps the
            // rounding from passing max.
            float block = (w - r) / (max - min);
            int p = (int) ((x - r) / block);

            progress = ((x - r) % block) * 2 >= block && (p < max - min) ? p + 1 : p;
            progress += min;
        }

        thumbCentrePoint.x = x;

        invalidate();

        if (changeListener != null) {
            // fromUser is true while a touch is being tracked.
            changeListener.onProgressChanged(this, getProgress(), isThumbDown || isProgressDown);
        }
    }

    /**
     *Measuring the Width.
     */
    private int measureWidthSize(int measureSpec){
        int wSize = MeasureSpec.getSize(measureSpec);
        int wMode = MeasureSpec.getMode(measureSpec);

        switch(wMode){
            case MeasureSpec.EXACTLY:
                break;

            case MeasureSpec.AT_MOST:
                wSize = Math.min((height * 4), wSize);

                break;

            case MeasureSpec.UNSPECIFIED:
                wSize = (height * 4);
            break;
        }

        return wSize;
    }

    private int dp2px(Context context,float dpValue){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue,context.getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        // A new max below min becomes the larger of min and progress instead. For example, with
        // min 10 and progress 20, setMax(5) makes max 20.
        this.max = this.min > max ? this.min >= this.progress ? this.min : this.progress : max;
        // Progress is kept inside the new range.
        if (this.progress > this.max) {
            this.progress = this.max;
        }

        setThumbCentrePoint();
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMin(int min) {
        // A new min above max becomes the smaller of max and progress instead. For example, with
        // max 50 and progress 30, setMin(60) makes min 30.
        this.min = this.max < min ? this.max <= this.progress ? this.max : this.progress : min;
        if (this.progress < this.min) {
            this.progress = this.min;
        }

        setThumbCentrePoint();
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setProgress(int progress) {
        // Out-of-range values clamp to the nearer end. Unlike a drag, this always reports fromUser
        // as false.
        this.progress = progress >= min && progress <= max ? progress : progress < min ? min : max;

        setThumbCentrePoint();
        invalidate();

        if (changeListener != null) {
            changeListener.onProgressChanged(this, this.progress, false);
        }
    }

    public int getProgress() {
        return progress;
    }

    public PointF getThumbCentrePoint() {
        return thumbCentrePoint;
    }

    public int getThumbSize(){
        return thumbSize;
    }

    public  void setThumbColor(int color) {
        // A thumb colour and a thumb drawable are kept mutually exclusive: setting one clears the
        // other.
        thumbColor = color;
        thumbDrawable = null;

        invalidate();
    }

    public int getThumbColor() {
        return thumbColor;
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
        thumbColor = 0;

        invalidate();
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    public void setProgressDrawable(Drawable d) {
        progressDrawable = d;

        invalidate();
    }

    public void setProgressColor(int color) {
        setProgressDrawable(new ColorDrawable(color));
    }

    public void setProgressColor(ColorStateList cl) {
        GradientDrawable gd = new GradientDrawable();

        // Before Lollipop a GradientDrawable cannot take a colour state list, so only its default
        // colour is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gd.setColor(cl);
        } else {
            gd.setColor(cl.getDefaultColor());
        }
        setProgressDrawable(gd);
    }

    /**
     * Set the progress color from left to right.
     */
    public void setProgressColor(int[] colors) {
        setProgressColor(colors, GradientDrawable.Orientation.LEFT_RIGHT);
    }

    /**
     * Set the progress color from the orientation.
     */
    public void setProgressColor(int[] colors, GradientDrawable.Orientation orientation) {
        setProgressDrawable(new GradientDrawable(orientation, colors));
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    /**
     * Only affects hit testing in isThumb, so no redraw is requested.
     */
    public void setThumbOffset(int thumbOffset){
        this.thumbOffset = thumbOffset;
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    /**
     * Half the view height, which is both the horizontal inset of the bar ends and the thumb
     * centre's y.
     */
    public float getThumbToViewOffset() {
        return height / 2f;
    }

    public void setOnColorSeekBarChangeListener(OnColorSeekBarChangeListener listener) {
        changeListener = listener;
    }

    public static interface OnColorSeekBarChangeListener {
        void onProgressChanged(ColorSeekBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(ColorSeekBar seekBar);
        void onStopTrackingTouch(ColorSeekBar seekBar);
    }
}
