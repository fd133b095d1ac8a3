/*
 * Lets the user pick a lamp color and brightness and hands RGB commands to a host-supplied
 * OnWriteDataListener. The ring picker or one of seven preset buttons picks a hue. setSeekBarColor
 * then repaints the brightness bar as a black, hue, white gradient and samples the pixel under the
 * thumb, and that sampled color is what is sent as CMD_WRITE_RGB. isSeekBarTouch holds back sends
 * during a drag, so one write goes out when the drag ends. A tap on the lamp image sends
 * CMD_SWITCH_BREATHE, and a long press opens a dialog whose number becomes the breathing type for
 * CMD_OPEN_BREATHE; setOnWriteDataListener must be called before any of these events, because
 * mListener is used without a null check.
 */
package com.selrefen.smart;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.selrefen.smart.dialog.MsgDialog;
import com.selrefen.smart.userview.ColorSeekBar;
import com.selrefen.smart.userview.RingColorPicker;
import com.selrefen.smart.util.BasicsUtil;
import com.selrefen.smart.util.Constants;

public class ColorLightFragment extends Fragment implements View.OnClickListener
        ,View.OnLongClickListener,ColorSeekBar.OnColorSeekBarChangeListener
        ,ViewTreeObserver.OnPreDrawListener,RingColorPicker.OnRingColorPickerChangeListener{
    private static final String TAG = "ColorLightFragment";

    private ImageView image_breathing_lamp;
    private ColorSeekBar seek_brightness;
    private RingColorPicker ringColorPicker;
    private Button button_red;
    private Button button_qrange;
    private Button button_yellow;
    private Button button_green;
    private Button button_blue;
    private Button button_cyan;
    private Button button_violet;
    private LinearLayout linear_color;
    /**
     * Receives every command this fragment produces; set through setOnWriteDataListener.
     */
    private OnWriteDataListener mListener;
    /**
     * One-shot flag so onPreDraw resizes the preset buttons only on the first pass.
     */
    private boolean isMeasured = false;
    /**
     * True while the user drags the brightness bar, and checked by setSeekBarThumb to hold back
     * writes.
     */
    private boolean isSeekBarTouch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_light, container, false);
        ringColorPicker = view.findViewById(R.id.ringColorPicker);
        image_breathing_lamp = view.findViewById(R.id.image_breathing_lamp);
        seek_brightness = view.findViewById(R.id.colorSeekBar);
        button_red = view.findViewById(R.id.button_red);
        button_qrange = view.findViewById(R.id.button_qrange);
        button_yellow = view.findViewById(R.id.button_yellow);
        button_green = view.findViewById(R.id.button_green);
        button_blue = view.findViewById(R.id.button_blue);
        button_cyan = view.findViewById(R.id.button_cyan);
        button_violet = view.findViewById(R.id.button_violet);
        linear_color = view.findViewById(R.id.linear_color);
        //设置监听
        image_breathing_lamp.setOnLongClickListener(this);
        image_breathing_lamp.setOnClickListener(this);
        button_red.setOnClickListener(this);
        button_qrange.setOnClickListener(this);
        button_yellow.setOnClickListener(this);
        button_green.setOnClickListener(this);
        button_blue.setOnClickListener(this);
        button_cyan.setOnClickListener(this);
        button_violet.setOnClickListener(this);
        seek_brightness.setOnColorSeekBarChangeListener(this);
        ringColorPicker.setOnRingColorPickerChangeListener(this);

        isMeasured = true;
        // The button sizes depend on the row's measured width, which is known only at pre-draw;
        // the listener stays registered, but isMeasured stops the work from repeating.
        linear_color.getViewTreeObserver().addOnPreDrawListener(this);
        setProgressColor(seek_brightness, new int[]{Color.BLACK,ringColorPicker.getCurrentColor(),Color.WHITE});
        // The thumb is set directly instead of through setSeekBarThumb, so creating the view sends
        // no command.
        seek_brightness.setThumbColor(ringColorPicker.getCurrentColor());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.image_breathing_lamp){
            // Uses the thumb color rather than the picker color, so the chosen brightness is
            // included.
            int seekBarThumbColor = seek_brightness.getThumbColor();
            // The byte cast keeps the low 8 bits; for example, red 200 becomes -56, which has the
            // same bit pattern.
            byte r = (byte) Color.red(seekBarThumbColor);
            byte g = (byte) Color.green(seekBarThumbColor);
            byte b = (byte) Color.blue(seekBarThumbColor);
            // The leading 0 fills the type slot that CMD_OPEN_BREATHE fills with the dialog's
            // value.
            mListener.onWriteData(Constants.CMD_SWITCH_BREATHE,new byte[]{0,r,g,b},true);
        }else{
            // Every other clicked view ends up here, so each one must carry a color-string tag
            // that Color.parseColor accepts.
            int tagColor = Color.parseColor(v.getTag().toString());
            ringColorPicker.setCurrentColor(tagColor);
            setSeekBarColor(seek_brightness, ringColorPicker.getCurrentColor());
        }
        Log.e("onClick","id:"+v.getId());
    }

    @Override
    public boolean onLongClick(View v) {
        if(v.getId() == R.id.image_breathing_lamp){
            showDialog();
        }
        // Returning true consumes the long press, so the lamp's click action does not also fire.
        return true;
    }

    @Override
    public void onChangeListener(RingColorPicker ringColorPicker, float angle, boolean isFromUser) {
    }

    @Override
    public void onStopTrackingTouch(RingColorPicker ringColorPicker) {
        // The hue is applied only when the ring is released, since onChangeListener does nothing,
        // so one write follows each ring gesture.
        setSeekBarColor(seek_brightness,ringColorPicker.getCurrentColor());
        Log.e(TAG,"RingColorPicker触摸停止,颜色值:#"+Integer.toHexString(ringColorPicker.getCurrentColor()));
    }

    @Override
    public void onStartTrackingTouch(RingColorPicker ringColorPicker) {

    }

    @Override
    public void onProgressChanged(ColorSeekBar colorSeekBar, int progress, boolean fromUser) {
        // Finds the thumb color by rendering the gradient to a bitmap at the bar's measured size
        // and reading the pixel under the thumb centre.
        Drawable seekbarDrawable = colorSeekBar.getProgressDrawable();
        if(seekbarDrawable != null){
            Bitmap bitmap = BasicsUtil.DrawableToBitmap(seekbarDrawable,colorSeekBar.getMeasuredWidth(),colorSeekBar.getMeasuredHeight());
            int color = bitmap.getPixel((int)colorSeekBar.getThumbCentrePoint().x,(int)colorSeekBar.getThumbCentrePoint().y);
            // During a drag this only recolors the thumb; a progress change outside a drag also
            // sends the color.
            setSeekBarThumb(colorSeekBar,color);
        }
    }

    @Override
    public void onStartTrackingTouch(ColorSeekBar colorSeekBar) {
        isSeekBarTouch = true;
    }

    @Override
    public void onStopTrackingTouch(ColorSeekBar colorSeekBar) {
        isSeekBarTouch = false;
        // Sends the final color once, when the drag ends, instead of on every progress step.
        int seekBarThumbColor = colorSeekBar.getThumbColor();
        byte r = (byte) Color.red(seekBarThumbColor);
        byte g = (byte) Color.green(seekBarThumbColor);
        byte b = (byte) Color.blue(seekBarThumbColor);
        mListener.onWriteData(Constants.CMD_WRITE_RGB,new byte[]{r,g,b},true);
    }

    @Override
    public boolean onPreDraw() {
        if(isMeasured){
            // Integer division happens first and the 0.8 is applied after; for example, a 703 px
            // row gives 703 / 7 = 100, and 100 × 0.8 = 80 px per button.
            int size = (int)((linear_color.getMeasuredWidth() / 7) * 0.8);
            setViewSize(button_red,size,size);
            setViewSize(button_qrange,size,size);
            setViewSize(button_yellow,size,size);
            setViewSize(button_green,size,size);
            setViewSize(button_blue,size,size);
            setViewSize(button_cyan,size,size);
            setViewSize(button_violet,size,size);
            isMeasured = false;
        }
        return true;
    }

    /**
     * 设置写数据监听
     * @param listener
     */
    public void setOnWriteDataListener(OnWriteDataListener listener){
        mListener = listener;
    }

    private void showDialog(){
        MsgDialog mDialog = new MsgDialog(getContext());
        mDialog.setTitle(R.string.breathing_title);
        mDialog.setMessage(R.string.breathing_msg);
        mDialog.setOutput(true);
        mDialog.setCancel(R.string.btn_cancel_title,null);
        mDialog.setConfirm(R.string.btn_confirm_title, new MsgDialog.OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                try {
                    int seekBarThumbColor = seek_brightness.getThumbColor();
                    byte r = (byte) Color.red(seekBarThumbColor);
                    byte g = (byte) Color.green(seekBarThumbColor);
                    byte b = (byte) Color.blue(seekBarThumbColor);
                    // The dialog text is parsed as an int and truncated to a byte; text that is
                    // not a number throws, so the catch below runs and nothing is sent.
                    byte type = (byte) Integer.parseInt(((MsgDialog)dialog).getOutputData());
                    mListener.onWriteData(Constants.CMD_OPEN_BREATHE,new byte[]{type,r,g,b},true);
                }catch (Exception ex){
                    ex.printStackTrace();
                    Log.e("MainActivity","showDialog::"+ex.getMessage());
                }
            }
        });
        mDialog.show();
    }

    private void setSeekBarColor(ColorSeekBar colorSeekBar,int color){
        // The gradient has to be replaced before sampling, so the pixel under the thumb reflects
        // the new hue at the current brightness position.
        setProgressColor(colorSeekBar, new int[]{Color.BLACK,color,Color.WHITE});
        Drawable seekbarDrawable = colorSeekBar.getProgressDrawable();
        if(seekbarDrawable != null){
            Bitmap bitmap = BasicsUtil.DrawableToBitmap(seekbarDrawable,colorSeekBar.getMeasuredWidth(),colorSeekBar.getMeasuredHeight());
            int colorTmp = bitmap.getPixel((int)colorSeekBar.getThumbCentrePoint().x,(int)colorSeekBar.getThumbCentrePoint().y);
            setSeekBarThumb(colorSeekBar,colorTmp);
            Log.e(TAG,"setSeekBarColor:setSeekBarThumb,颜色值:#"+Integer.toHexString(colorTmp));
        }
    }
    /**
     * 修改View的大小
     * @param view
     * @param w
     * @param h
     */
    private void setViewSize(View view,int w,int h){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view must already have layout params, which a view inflated into a layout has.
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
    }

    private void setProgressColor(ColorSeekBar colorSeekBar,int[] colorsArr){
        // A null or empty color array leaves the bar unchanged.
        if(colorsArr != null && colorsArr.length > 0){
            colorSeekBar.setProgressColor(colorsArr);
            String colorBar = "";
            for (int color:colorsArr) {
                colorBar += "#" + Integer.toHexString(color);
            }
            Log.e(TAG,"setProgressColor,颜色值:"+colorBar);
        }
    }

    private void setSeekBarThumb(ColorSeekBar colorSeekBar,int color){
        colorSeekBar.setThumbColor(color);
        // Outside a drag every thumb color change is sent; during a drag, onStopTrackingTouch
        // sends the final value instead.
        if(!isSeekBarTouch) {
            byte r = (byte) Color.red(color);
            byte g = (byte) Color.green(color);
            byte b = (byte) Color.blue(color);
            mListener.onWriteData(Constants.CMD_WRITE_RGB, new byte[]{r, g, b}, true);
        }
    }
}
