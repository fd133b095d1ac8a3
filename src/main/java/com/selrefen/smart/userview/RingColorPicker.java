/*
 * Draws a hue ring with a draggable mark and an optional centre button that toggles a checked
 * state, and reports angle, tracking and checked changes to listeners. The constructor reads the
 * attributes first, then init builds the paints from those values. onMeasure or
 * setColorPickerStyle derives the centre and radii, which onDraw, the hit tests and the mark
 * position all share. Touches set flags on ACTION_DOWN, drag the mark through setAngle on
 * ACTION_MOVE, and on release turn the angle into currentColor. The angle is in degrees, 0 at the
 * top and growing clockwise, and the hue is the angle minus 90, wrapped into 0 to 360.
 */
package com.selrefen.smart.userview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selrefen.smart.R;
import com.selrefen.smart.userview.color.unitColor;
import com.selrefen.smart.util.BasicsUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RingColorPicker extends View {
    private static final String TAG = "RingColorPicker";
    /**
     * Ring thickness in pixels. It also sets the mark size, the mark hit radius and the extra
     * padding used in the outer styles.
     */
    private int RingWidth = 20;
    private float circleY;
    private float circleX;
    private float outerRadius;
    private float innerRadius;
    private Paint paintCircleRing;
    private Shader shader;
    /**
     * Colours for the SweepGradient, spaced evenly round the ring from the 3 o'clock position. Red
     * repeats at both ends so the sweep closes without a seam. interpCircleColor samples the same
     * array, so the mark colour matches the ring under it.
     */
    private final int[] mCircleColors = new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private PickerStyle colorPickerStyle = PickerStyle.MARK_RING_INNER;
    private int width;
    private int height;

    private float markPointX;
    private float markPointY;
    private Paint paintSelecter;
    private int colorMarkFill = 0xafffffff;
    private Paint paintSelecterStroke;
    private boolean markStroke = false;
    private int colorMarkStroke = Color.BLACK;
    /**
     * Mark position in degrees, 0 at the top and increasing clockwise. The hue under it is angle -
     * 90: angle 90 puts the mark at 3 o'clock, where the sweep starts at red.
     */
    private float angle = 0;
    private boolean markAutoColor = true;
    /**
     * Alpha from 0 to 255 for the outer edge of the glow drawn round the pressed mark in
     * MARK_RING_DOWN_OUTER.
     */
    private int spreadAlpha = 128;
    private int markStrokeWidth = 1;
    private Bitmap centerBitmap = null;
    private Paint centerPaint;
    private Paint centerBitmapPaint;
    private int tintColor = Color.BLACK;
    private boolean isTint = false;
    /**
     * Gradient colours for the centre image; they are used only when the array holds two or more
     * entries.
     */
    private int tinArrayColor[];
    private float centerRadius;
    private int centerImageAlpha = 0xff;
    private boolean showCenterButton = true;
    private static final int CENTER_CIRCLE_WIDTH = 5;
    /**
     * Set while a press that started on the ring is active; cleared on release or cancel.
     */
    private boolean isRingDown = false;
    /**
     * Set while the mark itself is pressed or dragged; in MARK_RING_DOWN_OUTER it also switches
     * the mark to its larger glow.
     */
    private boolean isMarkPointRangeDown = false;
    /**
     * Passed to the next onChangeListener call, then cleared by setInitMarkToXY, so it marks only
     * the change caused by the current touch.
     */
    private boolean isFromUser = false;
    private boolean checked = false;
    /**
     * Updated only on release, by setCurrentColor or in the constructor, so it lags behind the
     * mark while a drag is in progress.
     */
    private int currentColor;
    private OnRingColorPickerChangeListener onRingColorPickerChangeListener;
    private OnCheckedChangeListener onCheckedChangeListener;
    private OnClickListener onClickListener;
    private OnLongClickListener onLongClickListener;
    /**
     * True from a press on the centre button until the press moves more than 20 px, turns into a
     * long press, or is released.
     */
    private boolean isButtonClick = false;
    private Timer timer;
    private TimerTask timerTaskLongDown;
    /**
     * Position of the centre-button press, used for the 20 px movement check.
     */
    private float lastX;
    private float lastY;
    /**
     * Angle last reported to onChangeListener.
     */
    private float oldAngle = 0;
    private boolean isLongClick = false;
    /**
     * Delay in milliseconds before a held centre-button press becomes a long click.
     */
    private final static int LONGPRESSTIME = 300;


    public RingColorPicker(Context context) {
        this(context, null);
    }
    public RingColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RingColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every attribute is read into the fields before init runs, because init copies those
        // fields into the paints.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingColorPicker);
        angle = typedArray.getFloat(R.styleable.RingColorPicker_angle, angle);
        colorMarkFill = typedArray.getColor(R.styleable.RingColorPicker_mark_background, colorMarkFill);
        colorMarkStroke = typedArray.getColor(R.styleable.RingColorPicker_mark_stroke_color, colorMarkStroke);
        markStroke = typedArray.getBoolean(R.styleable.RingColorPicker_mark_stroke, markStroke);
        // Stored in pixels; the default of 20 goes through BasicsUtil.dp2px first.
        RingWidth = typedArray.getDimensionPixelOffset(R.styleable.RingColorPicker_ring_width, BasicsUtil.dp2px(context, RingWidth));
        markAutoColor = typedArray.getBoolean(R.styleable.RingColorPicker_mark_auto_color, markAutoColor);
        spreadAlpha = typedArray.getInt(R.styleable.RingColorPicker_spread_alpha, spreadAlpha);
        markStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.RingColorPicker_mark_stroke_width, BasicsUtil.dp2px(context, markStrokeWidth));
        showCenterButton = typedArray.getBoolean(R.styleable.RingColorPicker_show_center_button, showCenterButton);
        int src = typedArray.getResourceId(R.styleable.RingColorPicker_center_image_src, 0);
        // The vector drawable route is tried first, and BitmapFactory.decodeResource is the
        // fallback when that conversion returns null.
        if (src != 0) {
            centerBitmap = VectorDrawableToBitmap(src);
            if (centerBitmap == null) {
                centerBitmap = BitmapFactory.decodeResource(getResources(), src);
            }
        }
        centerImageAlpha = typedArray.getInt(R.styleable.RingColorPicker_center_image_alpha, centerImageAlpha);
        // The tint applies whether the attribute is a literal colour or a resource reference.
        isTint = typedArray.hasValue(R.styleable.RingColorPicker_tint_Color);
        if (isTint) {
            tintColor = typedArray.getColor(R.styleable.RingColorPicker_tint_Color, tintColor);
        }
        checked = typedArray.getBoolean(R.styleable.RingColorPicker_checked, checked);
        String current_color = typedArray.getString(R.styleable.RingColorPicker_current_color);
        // A current_color string wins over the angle attribute, and the angle comes from its hue.
        // Example: a hue of 300 gives 390, which wraps to 30.
        if(current_color != null){
            float[] hsv = new float[3];
            currentColor = Color.parseColor(current_color);
            unitColor.colorToHSV(currentColor,hsv);
            angle = hsv[0] + 90;
            if(angle > 360){
                angle = angle - 360;
            }
        }else{
            // Without a current_color string, the colour is rebuilt from the angle at full
            // saturation and value. The default angle 0 gives -90, which wraps to a hue of 270.
            float tempAngle = angle - 90.0f;
            if (tempAngle < 0) {
                tempAngle = tempAngle + 360f;
            }
            currentColor = unitColor.HSVToColor(255, tempAngle,1,1);
        }
        // Values 0, 1 and 2 map to the three styles; any other value keeps MARK_RING_INNER.
        int colorPickerStyleTemp = typedArray.getInteger(R.styleable.RingColorPicker_colorPickerStyle, 0);
        if (colorPickerStyleTemp == 0) {
            colorPickerStyle = PickerStyle.MARK_RING_INNER;
        } else if (colorPickerStyleTemp == 1) {
            colorPickerStyle = PickerStyle.MARK_RING_OUTER;
        } else if(colorPickerStyleTemp == 2) {
            colorPickerStyle = PickerStyle.MARK_RING_DOWN_OUTER;
        }
        init();
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        int paddingStart;
        int paddingEnd;
        // Start and end padding fall back to left and right when they are zero, and a 4 px margin
        // is added on every side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getPaddingStart() == 0) {
                paddingStart = 4 + getPaddingLeft();
            } else {
                paddingStart = 4 + getPaddingStart();
            }
            if (getPaddingEnd() == 0) {
                paddingEnd = 4 + getPaddingRight();
            } else {
                paddingEnd = 4 + getPaddingEnd();
            }
        } else {
            paddingStart = 4 + getPaddingLeft();
            paddingEnd = 4 + getPaddingRight();
        }
        int paddingTop = 4 + getPaddingTop();
        int paddingBottom = 4 + getPaddingBottom();

        // In the outer styles the mark has a radius of RingWidth and sits on the middle of the
        // band. Its edge then reaches half a ring width past the outer edge, and this extra
        // padding keeps that room free.
        if (colorPickerStyle == PickerStyle.MARK_RING_OUTER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
            paddingStart = paddingStart + RingWidth / 2;
            paddingEnd = paddingEnd + RingWidth / 2;
            paddingTop = paddingTop + RingWidth / 2;
            paddingBottom = paddingBottom + RingWidth / 2;
        }
        // The diameter fits the smaller free side. Example: a 200 x 300 px view, no padding,
        // RingWidth 20, inner style: free area 192 x 292, diameter 192, centre (100, 150),
        // outerRadius 96, innerRadius 76. An outer style gives a diameter of 172, so radii of 86
        // and 66.
        int diameter = width - paddingStart - paddingEnd > height - paddingTop - paddingBottom
                ? height - paddingTop - paddingBottom
                : width - paddingStart - paddingEnd;
        circleX = paddingStart + (width - paddingStart - paddingEnd) / 2;
        circleY = paddingTop + (height - paddingTop - paddingBottom) / 2;
        // diameter / 2 is integer division, so an odd diameter loses half a pixel.
        outerRadius = diameter / 2;
        innerRadius = outerRadius - RingWidth;
        // The sweep is centred on the ring centre, so it is rebuilt whenever the centre moves.
        shader = new SweepGradient(circleX, circleY, mCircleColors, null);
        paintCircleRing.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outer circle and the reversed inner circle share one path, and their opposite
        // winding leaves the inner disc unfilled, which gives a ring.
        Path path = new Path();
        RectF bigOval = new RectF(circleX - outerRadius, circleY - outerRadius, circleX + outerRadius, circleY + outerRadius);
        RectF smailOval = new RectF(circleX - innerRadius, circleY - innerRadius, circleX + innerRadius, circleY + innerRadius);
        path.addArc(bigOval, 0, 360);
        path.arcTo(smailOval, 359, -360);
        path.close();
        canvas.drawPath(path, paintCircleRing);
        // Recomputes the mark from angle on each draw and fires the change callback when the angle
        // has moved.
        setInitMarkToXY(angle);
        // The mark radius is the full ring width for MARK_RING_OUTER, so the mark overhangs the
        // band. In the other styles it is half the width, so the mark fits inside the band.
        float tempRingWidth = RingWidth;
        if(colorPickerStyle == PickerStyle.MARK_RING_INNER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER){
            tempRingWidth = RingWidth/2;
        }
        // Auto colour samples the ring colour under the mark and replaces any colour set with
        // setMarkBackground.
        if(markAutoColor){
            paintSelecter.setColor(interpCircleColor(mCircleColors,angle));
        }
        // A pressed mark in MARK_RING_DOWN_OUTER grows to a radius of RingWidth. It fades from the
        // mark colour at its centre to the spreadAlpha variant from unitColor.toColor at its edge.
        if(colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER && isMarkPointRangeDown) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            int tempColor;
            if(markAutoColor){
                tempColor = interpCircleColor(mCircleColors,angle);
            }else{
                tempColor = colorMarkFill;
            }
            paint.setShader(new RadialGradient(markPointX, markPointY, RingWidth,
                    new int[]{tempColor, unitColor.toColor(tempColor, spreadAlpha)},
                    null, Shader.TileMode.CLAMP));
            canvas.drawCircle(markPointX, markPointY, RingWidth, paint);
        }else{
            canvas.drawCircle(markPointX,markPointY,tempRingWidth,paintSelecter);
        }
        // A stroke is centred on its circle, so the outline is inset by half its width to line its
        // outer edge up with the mark edge. Example: radius 10 and stroke 2 give a circle of 9,
        // covering 8 to 10. MARK_RING_OUTER draws the outline only when markStroke is on; the
        // other styles always draw it.
        if(markStroke || colorPickerStyle != PickerStyle.MARK_RING_OUTER) {
            float temMarkStrokeWidth = tempRingWidth - markStrokeWidth / 2;
            canvas.drawCircle(markPointX, markPointY, temMarkStrokeWidth, paintSelecterStroke);
        }

        if (showCenterButton) {
            // The button is a disc of half the inner radius, e.g. 38 px for an inner radius of 76.
            centerRadius = innerRadius / 2;
            // When checked, a glow fades from currentColor to transparent over the whole inner
            // disc, and a solid currentColor disc fills the button.
            if (checked) {
                centerPaint.setShader(new RadialGradient(circleX, circleY, innerRadius,
                        new int[]{currentColor, 0x00ffffff}, null, Shader.TileMode.CLAMP));
                centerPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(circleX, circleY, innerRadius, centerPaint);
                centerPaint.setShader(null);
                centerPaint.setColor(currentColor);
                canvas.drawCircle(circleX, circleY, centerRadius, centerPaint);
            }
            // centerPaint is shared, so its style and colour are reset before the white outline.
            // This width of 3 replaces the 5 set in init from the first draw on.
            centerPaint.setStyle(Paint.Style.STROKE);
            centerPaint.setColor(Color.WHITE);
            centerPaint.setStrokeWidth(3);
            canvas.drawCircle(circleX, circleY, centerRadius, centerPaint);
            if (centerBitmap != null) {
                // The image is drawn into a square centred on the ring whose side equals
                // centerRadius, e.g. 38 px.
                int radius = (int) (centerRadius / 2);
                // The gradient result replaces centerBitmap, so each later draw applies the
                // gradient again to the already processed bitmap.
                if (tinArrayColor != null && tinArrayColor.length > 1) {
                    centerBitmap = getGradientBitmap(centerBitmap,tinArrayColor);
                    canvas.drawBitmap(centerBitmap, null, new Rect((int) (circleX - radius), (int) (circleY - radius), (int) (circleX + radius), (int) (circleY + radius)), null);
                }else{
                    // The tint paint is passed only when isTint is set. Otherwise, and in the
                    // gradient branch, no paint is used, so centerImageAlpha has no effect there.
                    canvas.drawBitmap(centerBitmap, null, new Rect((int) (circleX - radius), (int) (circleY - radius), (int) (circleX + radius), (int) (circleY + radius)), (isTint ? centerBitmapPaint : null));
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float touchX = ev.getX();
        float touchY = ev.getY();
        // On each event over the ring or the mark, the parent is asked not to intercept, so a
        // scrolling parent does not take over a drag of the mark.
        if (isPointRange(touchX,touchY) || isMarkPointRange(touchX,touchY)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The ring is tested before the mark and the centre. A press on the ring that
                // misses the mark moves the mark straight to the finger.
                if (isPointRange(touchX, touchY)) {
                    if (onRingColorPickerChangeListener != null) {
                        onRingColorPickerChangeListener.onStartTrackingTouch(this);
                    }
                    isRingDown = true;
                    if (!isMarkPointRange(touchX,touchY)) {
                        isFromUser = true;
                        if(colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER){
                            isMarkPointRangeDown = true;
                        }
                        setAngle(touchX, touchY);
                    }else{
                        isMarkPointRangeDown = true;
                        if(colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER){
                            invalidate();
                        }
                    }
                } else if (isMarkPointRange(touchX,touchY)) {
                    // A press on the mark outside the band starts a drag without calling
                    // onStartTrackingTouch. This can happen where the MARK_RING_OUTER mark
                    // overhangs the ring.
                    isRingDown = false;
                    isMarkPointRangeDown = true;
                    if(colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER){
                        invalidate();
                    }
                } else if (isCenterButton(touchX, touchY) && showCenterButton) {
                    timer = new Timer();
                    timerTaskLongDown = new TimerTask() {
                        public void run() {
                            // The long click runs on the UI thread, and only while the press is
                            // still pending there. It ends the press as a click.
                            post(new Runnable() {
                                public void run() {
                                    if (!isButtonClick) {
                                        return;
                                    }
                                    isButtonClick = false;
                                    if(onLongClickListener != null){
                                        isLongClick = onLongClickListener.onLongClick(RingColorPicker.this);
                                    }
                                }
                            });
                        }
                    };
                    // The press is held as a pending click, with its position kept for the
                    // movement check.
                    isButtonClick = true;
                    // The task first runs after LONGPRESSTIME. Release, cancel and moving away all
                    // cancel the timer.
                    timer.schedule(timerTaskLongDown, LONGPRESSTIME, 60 * 60 * 24 * 1000);
                    lastX = touchX;
                    lastY = touchY;
                }else{
                    // Returning false on ACTION_DOWN outside every target means the view gets no
                    // further events from this gesture.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                Log.e("onTouchEvent","取消操作");
                // A cancelled gesture ends as a release does, but never as a click.
                isButtonClick = false;
            case MotionEvent.ACTION_UP:
                // After a ring or mark press, the hue comes from the angle, while saturation and
                // value are kept from the previous currentColor. Example: pure red with the mark
                // at 210 becomes a hue of 120 at the same saturation and value.
                // onStopTrackingTouch can fire after a mark press that never called
                // onStartTrackingTouch.
                if(isRingDown || isMarkPointRangeDown){ //点击圆环的某点
                    float[] hsv = new float[3];
                    unitColor.colorToHSV(currentColor,hsv);
                    float tempAngle = angle - 90.0f;
                    if (tempAngle < 0) {
                        tempAngle = tempAngle + 360f;
                    }
                    currentColor = unitColor.HSVToColor(255, tempAngle,hsv[1],hsv[2]);
                    if (onRingColorPickerChangeListener != null) {
                        onRingColorPickerChangeListener.onStopTrackingTouch(this);
                    }
                }
                // The click only fires for a press on the centre button that neither moved away
                // nor became a long press, released inside the centre disc.
                if(isButtonClick && isCenterButton(touchX, touchY) && !isLongClick){ //点击圆环的中心按钮
                    setChecked(!checked,true);
                    if(onClickListener != null){
                        onClickListener.onClick(RingColorPicker.this);
                    }
                }
                // Redraws to drop the pressed glow and show the new checked state, then cancels
                // any pending long press and clears every press flag.
                invalidate();
                if (timerTaskLongDown != null) {
                    timerTaskLongDown.cancel();
                }
                if (timer != null) {
                    timer.cancel();
                }
                isRingDown = false;
                isMarkPointRangeDown = false;
                isButtonClick = false;
                isLongClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began on the ring moves the mark only once the finger is over the
                // mark. ACTION_DOWN already moved the mark under the finger.
                if(isRingDown){
                    if(isMarkPointRangeDown){
                        isFromUser = true;
                        setAngle(touchX, touchY);
                    }else{
                        if (isMarkPointRange(touchX,touchY)) {
                            isMarkPointRangeDown = true;
                            if(colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER){
                                invalidate();
                            }
                        }
                    }
                    return true;
                }else{
                    if(isMarkPointRangeDown){
                        isFromUser = true;
                        setAngle(touchX, touchY);
                        return true;
                    }else {
                        // A centre press that moves more than 20 px along either axis stops being
                        // a click or a long press, but the gesture is still consumed.
                        if (isButtonClick && showCenterButton) {
                            boolean offetX = Math.abs(lastX - touchX) > 20;
                            boolean offetY = Math.abs(lastY - touchY) > 20;
                            if (offetX || offetY) {
                                isButtonClick = false;
                                if (timerTaskLongDown != null) {
                                    timerTaskLongDown.cancel();
                                }
                                if (timer != null) {
                                    timer.cancel();
                                }
                            }
                            return true;
                        }
                    }
                }
                break;
        }
        return false;
    }

    public void setOnRingColorPickerChangeListener(OnRingColorPickerChangeListener onRingColorPickerChangeListener) {
        this.onRingColorPickerChangeListener = onRingColorPickerChangeListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        onClickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void setAngle(float angle) {
        // The angle is stored without wrapping, and currentColor is left as it was. The change
        // callback fires on the next draw with isFromUser false. interpCircleColor needs the angle
        // minus 90, after one wrap, to stay below 360.
        this.angle = angle;
        isFromUser = false;
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    public void setRingWidth(int ringWidth) {
        // The argument is in dp. The radii are recomputed with the last measured size.
        this.RingWidth = BasicsUtil.dp2px(getContext(), ringWidth);
        // Reusing setColorPickerStyle recomputes the geometry and the shader for the new width.
        setColorPickerStyle(colorPickerStyle);
    }

    public int getRingWidth() {
        return RingWidth;
    }

    public void setMarkBackground(@ColorInt int markBackground) {
        // With markAutoColor on, onDraw overwrites this paint colour, so the value shows only when
        // auto colour is off.
        this.colorMarkFill = markBackground;
        paintSelecter.setColor(this.colorMarkFill);
        invalidate();
    }

    public void setMarkBackground(Color color) {
        // Color.toArgb needs API 26, so below that level the Color overloads do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setMarkBackground(color.toArgb());
        }
    }

    public void setMarkBackground(@NonNull String color) {
        // A string that Color.parseColor rejects is logged, and the colour stays unchanged.
        try {
            setMarkBackground(Color.parseColor(color));
        } catch (Exception e) {
            Log.e("setSelecterBackground", e.getMessage());
        }
    }

    public int getMarkBackground() {
        return colorMarkFill;
    }

    public void setMarkStrokeColor(@ColorInt int mark_stroke_color) {
        this.colorMarkStroke = mark_stroke_color;
        paintSelecterStroke.setColor(this.colorMarkStroke);
        invalidate();
    }

    public void setMarkStrokeColor(Color color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setMarkStrokeColor(color.toArgb());
        }
    }

    public void setMarkStrokeColor(@NonNull String color) {
        try {
            setMarkStrokeColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e("setSelecterStroke", e.getMessage());
        }
    }

    public int getMarkStrokeColor() {
        return colorMarkStroke;
    }

    public void setMarkStroke(boolean markStroke) {
        // markStroke matters only in MARK_RING_OUTER; the other styles draw the outline
        // regardless.
        this.markStroke = markStroke;
        invalidate();
    }

    public boolean isMarkStroke() {
        return markStroke;
    }

    /**
     * 设置colorPickerStyle
     *
     * @param colorPickerStyle 颜色选择器样式
     */
    public void setColorPickerStyle(PickerStyle colorPickerStyle) {
        // Uses the same padding and radius arithmetic as onMeasure, but on the last measured width
        // and height. Before the first measure both are 0, so the radii come out negative until
        // onMeasure runs.
        this.colorPickerStyle = colorPickerStyle;
        int paddingStart;
        int paddingEnd;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getPaddingStart() == 0) {
                paddingStart = 4 + getPaddingLeft();
            } else {
                paddingStart = 4 + getPaddingStart();
            }
            if (getPaddingEnd() == 0) {
                paddingEnd = 4 + getPaddingRight();
            } else {
                paddingEnd = 4 + getPaddingEnd();
            }
        } else {
            paddingStart = 4 + getPaddingLeft();
            paddingEnd = 4 + getPaddingRight();
        }
        int paddingTop = 4 + getPaddingTop();
        int paddingBottom = 4 + getPaddingBottom();

        if (colorPickerStyle == PickerStyle.MARK_RING_OUTER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
            paddingStart = paddingStart + RingWidth / 2;
            paddingEnd = paddingEnd + RingWidth / 2;
            paddingTop = paddingTop + RingWidth / 2;
            paddingBottom = paddingBottom + RingWidth / 2;
        }
        int diameter = width - paddingStart - paddingEnd > height - paddingTop - paddingBottom
                ? height - paddingTop - paddingBottom
                : width - paddingStart - paddingEnd;
        circleX = paddingStart + (width - paddingStart - paddingEnd) / 2;
        circleY = paddingTop + (height - paddingTop - paddingBottom) / 2;
        outerRadius = diameter / 2;
        innerRadius = outerRadius - RingWidth;
        shader = new SweepGradient(circleX, circleY, mCircleColors, null);
        paintCircleRing.setShader(shader);
        invalidate();
    }

    public PickerStyle getColorPickerStyle() {
        return colorPickerStyle;
    }

    public void setMarkAutoColor(boolean markAutoColor) {
        this.markAutoColor = markAutoColor;
        invalidate();
    }

    public boolean isMarkAutoColor() {
        return markAutoColor;
    }

    public void setSpreadAlpha(int spreadAlpha) {
        // Clamped to 0..255.
        if(spreadAlpha < 0){
            spreadAlpha = 0;
        } else if(spreadAlpha > 255) {
            spreadAlpha = 255;
        }
        this.spreadAlpha = spreadAlpha;
        invalidate();
    }

    public void setSpreadAlpha(float spreadAlpha) {
        // Fractions from 0 to 1 are scaled to 0..255 with truncation, e.g. 0.5 gives 127.
        if(spreadAlpha < 0f){
            spreadAlpha = 0;
        } else if(spreadAlpha > 1f) {
            spreadAlpha = 1f;
        }
        setSpreadAlpha((int) (spreadAlpha*255));
    }

    public int getSpreadAlpha() {
        return spreadAlpha;
    }

    public void setMarkStrokeWidth(int markStrokeWidth) {
        // Converted with BasicsUtil.dp2px like setRingWidth, and applied to the outline paint at
        // once.
        this.markStrokeWidth = BasicsUtil.dp2px(getContext(), markStrokeWidth);
        paintSelecterStroke.setStrokeWidth(this.markStrokeWidth);
        invalidate();
    }

    public int getMarkStrokeWidth() {
        return markStrokeWidth;
    }

    public void setCenterImageBitmap(Bitmap centerBitmap) {
        // The given bitmap is stored as is. With a gradient set, it is later replaced by processed
        // copies.
        this.centerBitmap = centerBitmap;
        invalidate();
    }

    public void setCenterImageDrawable(Drawable drawable) {
        // DrawableToBitmap returns the backing bitmap of a BitmapDrawable and renders any other
        // drawable at its intrinsic size.
        setCenterImageBitmap(DrawableToBitmap(drawable));
    }

    public void setCenterImageResource(@DrawableRes int resId) {
        // Decodes straight through BitmapFactory, without the vector drawable route the
        // constructor uses. BitmapFactory returns null for resources it cannot decode, such as
        // vector XML.
        setCenterImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setImageIcon(@NonNull Icon icon){
        // Below API 23 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        setCenterImageDrawable(icon.loadDrawable(getContext()));
    }
    public void setCenterImageURI(@Nullable Uri uri) {
        try {
            // A failed read is logged, and the previous image stays.
            setCenterImageBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    public Bitmap getCenterImageBitmap() {
        return centerBitmap;
    }

    public void setCenterImageAlpha(int centerImageAlpha) {
        this.centerImageAlpha = centerImageAlpha;
        // The alpha reaches the screen only when a tint is set, since onDraw passes
        // centerBitmapPaint only then.
        centerBitmapPaint.setAlpha(this.centerImageAlpha);
        invalidate();
    }

    public float getCenterImageAlpha() {
        return centerImageAlpha;
    }


    public void setChecked(boolean checked) {
        // Programmatic changes report fromUser false, and the listener is called even when the
        // value does not change.
        setChecked(checked, false);
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setTintColor(@ColorInt int tintColor) {
        this.tintColor = tintColor;
        // SRC_IN keeps the image's alpha and replaces its colours with the tint, so the image
        // shows as a single-colour silhouette. Once set, isTint stays true.
        centerBitmapPaint.setColorFilter(new PorterDuffColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN));
        isTint = true;
        invalidate();
    }

    public void setTintColor(Color color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTintColor(color.toArgb());
        }
    }

    public void setTintColor(@NonNull String color) {
        try {
            setTintColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e("setTintColor", e.getMessage());
        }
    }

    public int getTintColor() {
        return tintColor;
    }

    /**
     * 设置的颜色数组
     */
    public void setTinArrayColor(@Nullable int[] tinArrayColor) {
        // Null or a single colour falls back to the plain or tinted drawing path.
        this.tinArrayColor = tinArrayColor;
        invalidate();
    }
    public int[] getTinArrayColor() {
        return tinArrayColor;
    }

    public void setCurrentColor(int currentColor) {
        // The mark shows only the hue; saturation and value stay in currentColor and are reused on
        // the next release. Example: a hue of 0 gives angle 90, at 3 o'clock, and a hue of 120
        // gives 210.
        this.currentColor = currentColor;
        float[] hsv = new float[3];
        unitColor.colorToHSV(this.currentColor,hsv);
        angle = hsv[0] + 90;
        if(angle > 360){
            angle = angle - 360;
        }
        isFromUser = false;
        invalidate();
    }

    public void setCurrentColor(Color color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setCurrentColor(color.toArgb());
        }
    }

    public void setCurrentColor(@NonNull String color) {
        try {
            setCurrentColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e("setCurrentColor", e.getMessage());
        }
    }

    public void setCurrentColor(float[] hsv){
        // Both HSV overloads go through unitColor.HSVToColor and then set the angle from the
        // resulting colour.
        setCurrentColor(unitColor.HSVToColor(hsv));
    }

    public void setCurrentColor(float hue, float saturation, float value){
        setCurrentColor(unitColor.HSVToColor(hue,saturation,value));
    }

    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * 根据渐变颜色数组获得一张渐变图片
     */
    public Bitmap getGradientBitmap(@DrawableRes int drawable,int[] colors){
        // decodeResource returns an immutable bitmap, so a mutable ARGB_8888 copy is made for
        // BasicsUtil.addGradient to work on.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable);
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        BasicsUtil.addGradient(mutableBitmap,colors);
        bitmap = mutableBitmap;
        return bitmap;
    }

    /**
     * 根据渐变颜色数组获得一张渐变图片
     */
    public Bitmap getGradientBitmap(Bitmap bitmap,int[] colors){
        // The gradient goes into a new copy, which is returned, so the bitmap passed in keeps its
        // pixels.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        BasicsUtil.addGradient(mutableBitmap,colors);
        bitmap = mutableBitmap;
        return bitmap;
    }

    public void setShowCenterButton(boolean showCenterButton) {
        // Hiding the button also turns off its touch handling, since onTouchEvent checks this
        // flag.
        this.showCenterButton = showCenterButton;
        invalidate();
    }

    public boolean isShowCenterButton() {
        return showCenterButton;
    }

    /**
     * Builds the paints from the current field values, so it must run after the attributes are
     * read.
     */
    private void init() {
        //环
        paintCircleRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleRing.setAntiAlias(true);
        paintCircleRing.setStyle(Paint.Style.FILL);
        //选择点
        paintSelecter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelecter.setColor(colorMarkFill);
        paintSelecter.setAntiAlias(true);
        paintSelecter.setStrokeWidth(10);
        //选择点边框
        paintSelecterStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelecterStroke.setColor(colorMarkStroke);
        paintSelecterStroke.setStyle(Paint.Style.STROKE);
        paintSelecterStroke.setStrokeWidth(markStrokeWidth);
        //中心button
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setAntiAlias(true);
        centerPaint.setStrokeWidth(CENTER_CIRCLE_WIDTH);

        // 中心图片的画笔
        centerBitmapPaint = new Paint();
        centerBitmapPaint.setStyle(Paint.Style.STROKE);
        centerBitmapPaint.setAlpha(centerImageAlpha);
        // The tint filter is set even when isTint is false; onDraw uses this paint only when
        // isTint is true.
        centerBitmapPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
    }

    private void setInitMarkToXY(float angle) {
        // The mark sits on the middle of the band. Example: outerRadius 96, RingWidth 20 and angle
        // 90 give (circleX + 86, circleY); angle 0 gives (circleX, circleY - 86).
        markPointX = (float) (circleX + (outerRadius - RingWidth/2) * Math.sin(angle * Math.PI / 180));
        markPointY = (float) (circleY - (outerRadius - RingWidth/2) * Math.cos(angle * Math.PI / 180));
        // The listener fires from onDraw, not from the setter, and only when the angle differs
        // from the last reported one. oldAngle starts at 0, so an initial angle of 0 is never
        // reported.
        if (onRingColorPickerChangeListener != null && oldAngle != angle) {
            onRingColorPickerChangeListener.onChangeListener(this,this.angle,isFromUser);
            oldAngle = angle;
        }
        // Clearing the flag after each draw means later changes count as programmatic unless a
        // touch sets it again.
        isFromUser = false;
    }

    private boolean isMarkPointRange(float touchX, float touchY) {
        // Uses the mark position from the last draw. The hit radius is half the ring width in the
        // inner and pressed-outer styles and the full width in MARK_RING_OUTER. The pressed
        // MARK_RING_DOWN_OUTER glow is drawn at the full width, but it is hit-tested at half.
        float temp = (float) Math.sqrt(Math.pow(touchX - markPointX, 2) + Math.pow(touchY - markPointY, 2));
        if(colorPickerStyle == PickerStyle.MARK_RING_INNER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER){
            if (temp <= RingWidth/2) {
                return true;
            }
        }else{
            if (temp <= RingWidth) {
                return true;
            }
        }
        return false;

    }

    private boolean isCenterButton(float touchX, float touchY) {
        // The hit area is the same disc of half the inner radius that onDraw draws, even when the
        // button is hidden; callers check showCenterButton.
        float temp = (float) Math.sqrt(Math.pow(touchX - circleX, 2) + Math.pow(touchY - circleY, 2));
        if (temp <= innerRadius / 2) {
            return true;
        }
        return false;
    }

    private boolean isPointRange(float touchX, float touchY) {
        float temp = (float) Math.sqrt(Math.pow(touchX - circleX, 2) + Math.pow(touchY - circleY, 2));
        // Both radii are inclusive, so a touch exactly on either edge counts as the ring.
        if (temp >= innerRadius && temp <= outerRadius) {
            return true;
        }
        return false;
    }

    private void setAngle(float x, float y) {
        // atan2(dx, -dy) measures the touch direction clockwise from the top: directly right gives
        // 90 degrees, directly above 0, directly left -90. These coordinates lie on the outer
        // edge, and setInitMarkToXY replaces them on the next draw.
        markPointX = (float) (circleX + outerRadius * Math.cos(Math.atan2(x - circleX, circleY - y) - Math.PI / 2));
        markPointY = (float) (circleY + outerRadius * Math.sin(Math.atan2(x - circleX, circleY - y) - Math.PI / 2));
        double temp2 = Math.atan2(x - circleX, circleY - y);
        // Adding 360 and taking the remainder maps -180..180 onto 0..360, so left becomes 270. The
        // angle is then rounded to whole degrees.
        float myAngle = (float) (Math.toDegrees(temp2) + 360);
        myAngle = myAngle % 360;
        if (myAngle < 0) {
            myAngle = (float) (myAngle + 2 * Math.PI);
        }
        this.angle = Math.round(myAngle);
        invalidate();
    }

    private void setChecked(boolean checked, boolean fromUser) {
        // The listener is called on every call, changed or not; invalidating is left to the
        // callers.
        this.checked = checked;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, this.checked, fromUser);
        }
    }

    /**
     * 插值法
     */
    private int ave(int e1, int e2, float scale) {
        // Linear interpolation between two channel values. Example: 255 and 0 at 0.5 give 255 +
        // round(-127.5) = 128.
        return e1 + Math.round(scale * (e2 - e1));
    }

    /**
     * 按角度在颜色数组中均匀插值
     */
    private int interpCircleColor(int colors[], float angle) {
        // Shifts the angle so that 0 is the red at 3 o'clock, then spreads it over the gaps
        // between colours. Example: angle 180 gives 90, and 90 * 6 / 360 = 1.5, halfway between
        // yellow and green: red 128, green 255, blue 0. The shifted angle must stay below 360 so
        // that index + 1 exists.
        angle = angle - 90f;
        if (angle < 0) {
            angle = angle + 360f;
        }
        float go = angle * (colors.length - 1) / 360;
        int index = (int) go;
        go = go - index;
        int a = ave(Color.alpha(colors[index]), Color.alpha(colors[index + 1]), go);
        int r = ave(Color.red(colors[index]), Color.red(colors[index + 1]), go);
        int g = ave(Color.green(colors[index]), Color.green(colors[index + 1]), go);
        int b = ave(Color.blue(colors[index]), Color.blue(colors[index + 1]), go);
        return Color.argb(a, r, g, b);
    }

    private Bitmap DrawableToBitmap(Drawable drawable) {
        BitmapDrawable bd = null;
        // A failed cast is caught and leaves bd null, so the drawable is rendered instead.
        try {
           bd = (BitmapDrawable) drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bd != null) {
            return bd.getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Opaque drawables use RGB_565; all others use ARGB_8888 to keep their transparency.
            Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }
    private Bitmap VectorDrawableToBitmap(@DrawableRes int drawable){
        // Wrapping and mutating gives the drawable its own state, so rendering it here does not
        // alter other users of the same resource.
        Drawable vectorDrawable =  ContextCompat.getDrawable(getContext(), drawable);
        Drawable wrapDrawable = DrawableCompat.wrap(vectorDrawable);
        Drawable mutate = wrapDrawable.mutate();
        return DrawableToBitmap(mutate);
    }

    /**
     * 选择色环放置在中心的样式
     */
    public enum PickerStyle {

        /**
         * The numbers match the colorPickerStyle attribute values, but the constructor maps those
         * integers itself and does not read getStyle.
         */
        MARK_RING_INNER(0),//默认样式 按压后选中点在环中心
        MARK_RING_OUTER(1),//选中点在环上
        MARK_RING_DOWN_OUTER(2);//按压后选中点在环上
        private int style;

        PickerStyle(int style) {
            this.style = style;
        }

        public int getStyle() {
            return style;
        }
    }

    /**
     * onChangeListener is called from onDraw after the angle changes. onStartTrackingTouch fires
     * only for presses on the ring, and onStopTrackingTouch on release or cancel after a ring or
     * mark press.
     */
    public interface OnRingColorPickerChangeListener {
        /**
         *
         * @param view 选择器
         * @param angle 角度
         * @param isFromUser 值由用户改变
         */
        void onChangeListener(RingColorPicker view, float angle, boolean isFromUser);

        /**
         *
         * @param view 选择器；
         */
        void onStartTrackingTouch(RingColorPicker view);

        /**
         *
         * @param view 选择器
         */
        void onStopTrackingTouch(RingColorPicker view);
    }

    /**
     * Called for user toggles of the centre button and for setChecked, even when the state stays
     * the same.
     */
    public interface OnCheckedChangeListener {
        /**
         *
         * @param view 选择器
         * @param fromUser 值由用户改变
         */
        void onCheckedChanged(RingColorPicker view, boolean checked, boolean fromUser);
    }
}
