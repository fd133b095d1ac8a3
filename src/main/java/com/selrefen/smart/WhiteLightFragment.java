/*
 * Control panel for a white light, in which every tappable view stands for one command byte from
 * Constants. onClick maps the id of the tapped view to its byte and passes it to the
 * OnWriteDataListener that the host sets with setOnWriteDataListener. setVoiceFlag shows or hides
 * a microphone icon and picks its on or off image. The fragment writes nothing to Bluetooth
 * itself; sending is left to the listener.
 */
package com.selrefen.smart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrefen.smart.util.Constants;

public class WhiteLightFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private ImageView image_voice;
    /**
     * Stays null until the host calls setOnWriteDataListener; clicks made before then send
     * nothing.
     */
    private OnWriteDataListener mListener;
    private TextView text_msg;
    private FrameLayout frame_sleep,b_frame_switch,b_frame_voice;
    private ImageView b_image_switch;
    private Button button_galaxy,button_day,button_natual,button_yellow;
    private Button button_10,button_50,button_100;
    private ImageView b_image_bright,b_image_dim,b_image_color_white,image_color_yellow;
    private LinearLayout b_linear_sleep;
    private ViewTreeObserver observer;
    private boolean isMeasured = false;

    private WhiteLightViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_white_light, container, false);
        image_voice = view.findViewById(R.id.image_voice);
        text_msg = view.findViewById(R.id.text_msg);
        frame_sleep = view.findViewById(R.id.frame_sleep);
        b_frame_switch = view.findViewById(R.id.b_frame_switch);
        b_image_switch = view.findViewById(R.id.b_image_switch);
        button_galaxy = view.findViewById(R.id.button_galaxy);
        button_day = view.findViewById(R.id.button_day);
        button_natual = view.findViewById(R.id.button_natual);
        button_yellow = view.findViewById(R.id.button_yellow);
        button_10 = view.findViewById(R.id.button_10);
        button_50 = view.findViewById(R.id.button_50);
        button_100 = view.findViewById(R.id.button_100);
        b_image_bright = view.findViewById(R.id.b_image_bright);
        b_image_dim = view.findViewById(R.id.b_image_dim);
        b_image_color_white = view.findViewById(R.id.b_image_color_white);
        image_color_yellow = view.findViewById(R.id.image_color_yellow);
        b_linear_sleep = view.findViewById(R.id.b_linear_sleep);
        b_frame_voice = view.findViewById(R.id.b_frame_voice);
        // The mic icon starts hidden. setVoiceFlag uses image_voice, so it may be called only
        // after onCreateView has found that view.
        setVoiceFlag(false,false);

        b_frame_switch.setOnClickListener(this);
        b_image_switch.setOnClickListener(this);
        button_galaxy.setOnClickListener(this);
        button_day.setOnClickListener(this);
        button_natual.setOnClickListener(this);
        button_yellow.setOnClickListener(this);
        button_10.setOnClickListener(this);
        button_50.setOnClickListener(this);
        button_100.setOnClickListener(this);
        b_image_bright.setOnClickListener(this);
        b_image_dim.setOnClickListener(this);
        b_image_color_white.setOnClickListener(this);
        image_color_yellow.setOnClickListener(this);
        b_linear_sleep.setOnClickListener(this);
        b_frame_voice.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // 0 serves as "no command": any view not in the chain below leaves it at 0, and the check
        // after the chain then sends nothing.
        byte data = 0;
        // The switch frame and the image inside it send the same toggle command, so a tap on
        // either one works.
        if (v.getId() == R.id.b_frame_switch || v.getId() == R.id.b_image_switch){
            data = Constants.CMD_OPEN_CLOSE;
        }else if (v.getId() == R.id.button_galaxy){
            data = Constants.CMD_GALAXY_MODE;
        }else if (v.getId() == R.id.button_day){
            data = Constants.CMD_COOLWHITE_MODE;
        }else if (v.getId() == R.id.button_natual){
            data = Constants.CMD_DAYLIGHT_MODE;
        }else if (v.getId() == R.id.button_yellow){
            data = Constants.CMD_WARMWHITE_MODE;
        }else if (v.getId() == R.id.button_10){
            data = Constants.CMD_BRIGHTNESS_10;
        }else if (v.getId() == R.id.button_50){
            data = Constants.CMD_BRIGHTNESS_50;
        }else if (v.getId() == R.id.button_100){
            data = Constants.CMD_BRIGHTNESS_100;
        }else if (v.getId() == R.id.b_image_bright){
            data = Constants.CMD_BRIGHTNESS_ADD;
        }else if (v.getId() == R.id.b_image_dim){
            data = Constants.CMD_BRIGHTNESS_SUB;
        }else if (v.getId() == R.id.b_image_color_white){
            data = Constants.CMD_COLOUR_ADD;
        }else if (v.getId() == R.id.image_color_yellow){
            data = Constants.CMD_COLOUR_SUB;
        }else if (v.getId() == R.id.b_linear_sleep){
            data = Constants.CMD_GOODNIGHT_MODE;
        }else if (v.getId() == R.id.b_frame_voice){
            data = Constants.CMD_SOUND_MUSIC;
        }
        if (data!=0){
            if (mListener!=null){
                // Only the single command byte is passed; the second argument is null and the
                // third is false for every button.
                mListener.onWriteData(data,null,false);
            }
        }

    }

    public void setOnWriteDataListener(OnWriteDataListener listener){
        mListener = listener;
    }

    /**
     * voiceFlag decides whether the icon shows at all, and flag picks the image; for example,
     * (true, false) shows the mic-off image and (false, anything) hides the icon.
     */
    public void setVoiceFlag(boolean voiceFlag,boolean flag){
        if (voiceFlag){
            image_voice.setVisibility(View.VISIBLE);
            image_voice.setImageResource(flag?R.drawable.ic_mic_black_24dp: R.drawable.ic_mic_off_black_24dp);


        }else {
            // GONE also gives up the icon's layout space, unlike INVISIBLE.
            image_voice.setVisibility(View.GONE);

        }
    }

    /**
     * Returning false leaves each touch event to the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private void setViewSize(View view,int w,int h){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
    }

}
