/*
 * Shows six language choices as rows, each with a tick image, and marks the one returned by
 * getLanguage() when it opens. Tapping a row moves the tick, stores that language under
 * LOCAL_LANGUAGE_KEY with putSharedPreferences and, when the store reports success, relaunches
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes. The tab index received in the
 * CurrentItem extra is passed back in the same extra, so the main screen gets back the tab it came
 * from. The return icon and the close button finish without saving.
 */
package com.selrefen.smart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
*
* 设置应用语言
*
* 语言种类 语言代码 示例
        英语 en English
        中文简体 zh 中文
        中文繁体（台湾） zh-rTW 中文（台湾）
        泰语 th ภาษาไทย
        日语 ja 日本語
         自动识别手机语言 auto follow phone language

    手动切换语言：指用户自定义修改程序语言创建语言资源+在代码中修改语言

* */
public class SetLanguageActivity extends BaseActivity implements View.OnClickListener{

    TextView textTitle;

    ImageView image_return;
    Button but_confirm;
    Button but_close;
    /**
     * Each language row pairs with the img_select_ tick of the same suffix; setSelect keeps
     * exactly one tick visible.
     */
    LinearLayout linear_language_zh;
    LinearLayout linear_language_zh_tw;
    LinearLayout linear_language_en;
    LinearLayout linear_language_th;
    LinearLayout linear_language_ja;
    LinearLayout linear_language_auto;

    ImageView img_select_zh;
    ImageView img_select_zh_tw;
    ImageView img_select_en;
    ImageView img_select_th;
    ImageView img_select_ja;
    ImageView img_select_auto;

    /**
     * Tab index read from the incoming CurrentItem extra and sent back unchanged on relaunch.
     */
    private int tabItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);
       image_return = findViewById(R.id.image_return);

        textTitle = findViewById(R.id.textTitle);
        textTitle.setText(R.string.set_language);

        // bundle.getInt also yields 0 when extras exist but lack CurrentItem, so both that case
        // and a missing bundle give 0.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            tabItem = bundle.getInt("CurrentItem");
        }else{
            tabItem = 0;
        }

        img_select_zh = findViewById(R.id.img_select_zh);
        img_select_zh_tw = findViewById(R.id.img_select_zh_tw);
        img_select_en = findViewById(R.id.img_select_en);
        img_select_th = findViewById(R.id.img_select_th);
        img_select_ja = findViewById(R.id.img_select_ja);
        img_select_auto = findViewById(R.id.img_select_auto);

        but_close = findViewById(R.id.but_close);
        but_confirm = findViewById(R.id.but_confirm);

        linear_language_zh = findViewById(R.id.linear_language_zh);
        linear_language_zh_tw = findViewById(R.id.linear_language_zh_tw);
        linear_language_en = findViewById(R.id.linear_language_en);
        linear_language_th = findViewById(R.id.linear_language_th);
        linear_language_ja = findViewById(R.id.linear_language_ja);
        linear_language_auto = findViewById(R.id.linear_language_auto);

        image_return.setOnClickListener(this);
        but_close.setOnClickListener(this);
        but_confirm.setOnClickListener(this);
        linear_language_zh.setOnClickListener(this);
        linear_language_zh_tw.setOnClickListener(this);
        linear_language_en.setOnClickListener(this);
        linear_language_th.setOnClickListener(this);
        linear_language_ja.setOnClickListener(this);
        linear_language_auto.setOnClickListener(this);

        // The tick is set from getLanguage() before any click, so the screen opens with one tick
        // already shown.
        setSelect(getLanguage());
    }

    @Override
    public void onClick(View v) {
        // success stays false for the return, close and confirm views, so only a language row can
        // trigger the restart below.
        boolean success = false;
        if (v.getId() == R.id.image_return || v.getId() == R.id.but_close) {
            finish();
        } else if (v.getId() == R.id.but_confirm) {

        } else if (v.getId() == R.id.linear_language_zh) {
            // The tick moves before the save, so it shows the new choice even if
            // putSharedPreferences reports failure and no restart follows.
            setSelect(LOCAL_SIMPLE_CHINESE_LANGUAGE);
            success = putSharedPreferences(LOCAL_LANGUAGE_KEY, LOCAL_SIMPLE_CHINESE_LANGUAGE);
        } else if (v.getId() == R.id.linear_language_zh_tw) {
            setSelect(LOCAL_TRADITIONAL_CHINESE_LANGUAGE);
            success = putSharedPreferences(LOCAL_LANGUAGE_KEY, LOCAL_TRADITIONAL_CHINESE_LANGUAGE);
        } else if (v.getId() == R.id.linear_language_en) {
            setSelect(LOCAL_ENGLISH_LANGUAGE);
            success = putSharedPreferences(LOCAL_LANGUAGE_KEY, LOCAL_ENGLISH_LANGUAGE);
        } else if (v.getId() == R.id.linear_language_th) {
            setSelect(LOCAL_THAI_LANGUAGE);
            success = putSharedPreferences(LOCAL_LANGUAGE_KEY, LOCAL_THAI_LANGUAGE);
        } else if (v.getId() == R.id.linear_language_ja) {
            setSelect(LOCAL_JAPANESE_LANGUAGE);
            success = putSharedPreferences(LOCAL_LANGUAGE_KEY, LOCAL_JAPANESE_LANGUAGE);
        } else if (v.getId() == R.id.linear_language_auto) {
            setSelect(LOCAL_DEFAULT_LANGUAGE);
            // Choosing the automatic row stores LOCAL_DEFAULT_LANGUAGE; setSelect has no branch
            // for it and reaches the auto tick through its final else.
            success = putSharedPreferences(LOCAL_LANGUAGE_KEY, LOCAL_DEFAULT_LANGUAGE);
        }
        // A restart happens even when the chosen language equals the one already stored, as long
        // as the save reports success.
        if (success) {
            //重新启动app
            Intent intent = new Intent(this, MainActivity.class);
            //通过调用intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)方法，可以在启动的时候清掉已经存在的activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            // Reuses the CurrentItem key read in onCreate, carrying tabItem back to MainActivity.
            bundle.putInt("CurrentItem", tabItem);
            intent.putExtras(bundle);
            startActivity(intent);
            //结束掉当前的activity
            finish();
        }
    }

    /**
     * Makes exactly one of the six tick images visible and the other five invisible. Values are
     * compared with equals on value, so it must not be null; matching is exact and case-sensitive,
     * and any value outside the five named constants shows the auto tick. For example,
     * LOCAL_THAI_LANGUAGE leaves only img_select_th visible.
     */
    private void setSelect (String value){
        if (value.equals(LOCAL_SIMPLE_CHINESE_LANGUAGE)) {
            img_select_zh.setVisibility(View.VISIBLE);
            img_select_zh_tw.setVisibility(View.INVISIBLE);
            img_select_en.setVisibility(View.INVISIBLE);
            img_select_th.setVisibility(View.INVISIBLE);
            img_select_ja.setVisibility(View.INVISIBLE);
            img_select_auto.setVisibility(View.INVISIBLE);
        } else if (value.equals(LOCAL_TRADITIONAL_CHINESE_LANGUAGE)) {
            img_select_zh.setVisibility(View.INVISIBLE);
            img_select_zh_tw.setVisibility(View.VISIBLE);
            img_select_en.setVisibility(View.INVISIBLE);
            img_select_th.setVisibility(View.INVISIBLE);
            img_select_ja.setVisibility(View.INVISIBLE);
            img_select_auto.setVisibility(View.INVISIBLE);
        } else if (value.equals(LOCAL_ENGLISH_LANGUAGE)) {
            img_select_zh.setVisibility(View.INVISIBLE);
            img_select_zh_tw.setVisibility(View.INVISIBLE);
            img_select_en.setVisibility(View.VISIBLE);
            img_select_th.setVisibility(View.INVISIBLE);
            img_select_ja.setVisibility(View.INVISIBLE);
            img_select_auto.setVisibility(View.INVISIBLE);
        } else if (value.equals(LOCAL_THAI_LANGUAGE)) {
            img_select_zh.setVisibility(View.INVISIBLE);
            img_select_zh_tw.setVisibility(View.INVISIBLE);
            img_select_en.setVisibility(View.INVISIBLE);
            img_select_th.setVisibility(View.VISIBLE);
            img_select_ja.setVisibility(View.INVISIBLE);
            img_select_auto.setVisibility(View.INVISIBLE);
        } else if (value.equals(LOCAL_JAPANESE_LANGUAGE)) {
            img_select_zh.setVisibility(View.INVISIBLE);
            img_select_zh_tw.setVisibility(View.INVISIBLE);
            img_select_en.setVisibility(View.INVISIBLE);
            img_select_th.setVisibility(View.INVISIBLE);
            img_select_ja.setVisibility(View.VISIBLE);
            img_select_auto.setVisibility(View.INVISIBLE);
        } else {
            img_select_zh.setVisibility(View.INVISIBLE);
            img_select_zh_tw.setVisibility(View.INVISIBLE);
            img_select_en.setVisibility(View.INVISIBLE);
            img_select_th.setVisibility(View.INVISIBLE);
            img_select_ja.setVisibility(View.INVISIBLE);
            img_select_auto.setVisibility(View.VISIBLE);
        }
    }

}
