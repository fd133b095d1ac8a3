/*
 * Shows a modal message dialog with an optional title, a message, an optional text input and one
 * or two buttons, laid out from the msg_dialog layout. Callers set the texts, the input flag and
 * the listeners through the setters; onCreate copies these fields into the views, so they have to
 * be set before the dialog is first shown. Pressing confirm first copies the input text into
 * outputData, then calls the confirm listener, then dismisses. Pressing cancel calls the cancel
 * listener, then dismisses.
 */
package com.selrefen.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.smart.R;

public class MsgDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String message;
    /**
     * Holds the text preset into the input field, and after confirm the text the user typed, which
     * getOutputData returns.
     */
    private String outputData;
    private String cancel;
    private String confirm;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;
    /**
     * When false the input field is hidden, but confirm still copies its text into outputData.
     */
    private boolean output = false;
    private View dialogView;
    private TextView txt_title;
    private TextView txt_msg;
    private EditText edit_output;
    private LinearLayout lLayout_bg;
    private ImageView ing_line;
    private Button btn_neg;
    private Button btn_pso;

    public MsgDialog(Context context) {
        super(context);
    }

    public MsgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MsgDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Routes the resource string into the stored title that onCreate puts in txt_title, not into
     * the window title.
     */
    @Override
    public void setTitle(int resid) {
        setTitle(this.getContext().getString(resid));
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(int resid) {
        setMessage(this.getContext().getString(resid));
    }

    public void setOutputData(String message) {
        this.outputData = message;
    }

    public void setOutputData(int resid) {
        setOutputData(this.getContext().getString(resid));
    }

    public String getOutputData() {

        return outputData;
    }

    public void setOutput(boolean output){
        this.output=output;
    }

    /**
     * An empty or null label hides the cancel button and its divider line in onCreate. The
     * listener is the DialogInterface.OnCancelListener inherited through Dialog.
     */
    public void setCancel(String cancel, OnCancelListener listener) {
        this.cancel = cancel;
        this.cancelListener = listener;
    }

    public void setCancel(int resid, OnCancelListener listener) {
        setCancel(this.getContext().getString(resid), listener);
    }

    public void setConfirm(String confirm, OnConfirmListener listener) {
        this.confirm = confirm;
        this.confirmListener = listener;
    }

    public void setConfirm(int resid, OnConfirmListener listener) {
        setConfirm(this.getContext().getString(resid), listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_dialog);
        // Sets the dialog to 90% of the display width, truncated to int; for example, a 1080 px
        // wide display gives 972 px.
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
        Point p = new Point();
        display.getSize(p);
        windowParams.width = (int) (p.x * 0.90);
        this.getWindow().setAttributes(windowParams);

        txt_title = findViewById(R.id.txt_title);
        txt_msg = findViewById(R.id.txt_msg);
        lLayout_bg = findViewById(R.id.lLayout_bg);
        ing_line=findViewById(R.id.ing_line);
        btn_neg = findViewById(R.id.btn_neg);
        btn_pso = findViewById(R.id.btn_pso);
        edit_output = findViewById(R.id.edit_output);
        // Empty or null values leave the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            txt_title.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            txt_msg.setText(message);
        }
        if(output){
            if(!TextUtils.isEmpty(outputData)){
                edit_output.setText(outputData);
            }
            edit_output.setVisibility(View.VISIBLE);
        }else
        {
            edit_output.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancel)) {
            btn_neg.setText(cancel);
            btn_neg.setVisibility(View.VISIBLE);
            ing_line.setVisibility(View.VISIBLE);
        }else{
            btn_neg.setVisibility(View.GONE);
            ing_line.setVisibility(View.GONE);
        }
        // Without a confirm label the button still shows and falls back to the literal "Confirm",
        // so the dialog always has at least that button.
        if (!TextUtils.isEmpty(confirm)) {
            btn_pso.setText(confirm);
        }else{
            btn_pso.setText("Confirm");
        }
        btn_neg.setOnClickListener(this);
        btn_pso.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_neg) {
            if (this.cancelListener != null) {
                this.cancelListener.onCancel(this);
            }
            this.dismiss();
        } else if (v.getId() == R.id.btn_pso) {
            // Captured before the listener runs so that onConfirm can read the typed text through
            // getOutputData on the dialog it receives.
            outputData=edit_output.getText().toString();
            if (this.confirmListener != null) {
                this.confirmListener.onConfirm(this);
            }
            this.dismiss();
        }
    }


    public interface OnConfirmListener {
        void onConfirm(DialogInterface dialog);

    }
}
