/*
 * Base for the app's screens: on creation it goes full screen, hides the action bar and applies
 * the language saved in shared preferences to the app resources. The preferences, resources,
 * display metrics and configuration sit in static fields that each new activity overwrites in
 * updateConfiguration, and getLanguage and the preference helpers depend on sharedPreferences
 * having been set there first. getRegisterList turns the rows of the BEL_Info table into
 * EntityDevice objects for screens that list registered devices.
 */
package com.selrefen.smart;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.selrefen.BleApplication;
import com.selrefen.smart.blemanager.EntityDevice;
import com.selrefen.smart.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *	<b>BaseActivity<b/>
 *	<dd>初始化</dd>
 **/
public class BaseActivity extends AppCompatActivity {
    protected static final String LOCAL_SIMPLE_CHINESE_LANGUAGE="zh";//简体中文
    protected static final String LOCAL_TRADITIONAL_CHINESE_LANGUAGE="zh-rTW";//繁体中文
    protected static final String LOCAL_ENGLISH_LANGUAGE="en";//英语
    protected static final String LOCAL_THAI_LANGUAGE ="th";//泰语
    protected static final String LOCAL_JAPANESE_LANGUAGE="ja";//日语
    protected static final String LOCAL_DEFAULT_LANGUAGE="auto";//跟随系统语言
    protected static final String LOCAL_LANGUAGE_KEY="lan";//语言设置的存储键
    protected static DisplayMetrics dm;
    protected static Configuration config;
    protected static Resources res;
    protected static SharedPreferences sharedPreferences;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();//设置 状态栏
        updateConfiguration();
    }
    /**
     * @功能描述 设置语言
     **/
    protected void updateConfiguration() {
        // Must run before getLanguage below, which reads through this static field; a subclass
        // calling the preference helpers before super.onCreate may find it unset.
        sharedPreferences = getSharedPreferences("rst",MODE_PRIVATE);
        res=getResources();
        dm=res.getDisplayMetrics();
        config=res.getConfiguration();
        Locale locale;
        // 应用用户选择语言
        String language=getLanguage();
        // Traditional Chinese matches only the exact stored string zh-rTW and maps to
        // Locale.TAIWAN; auto matches in any letter case and follows the system; anything else is
        // taken as a language code, so ja becomes new Locale("ja").
        if(language.equals(LOCAL_TRADITIONAL_CHINESE_LANGUAGE)){//台灣。
            locale= Locale.TAIWAN;
        }else if(language.toLowerCase().equals(LOCAL_DEFAULT_LANGUAGE)){
            locale=Locale.getDefault();
        }else {
            locale=new Locale(language);
        }
        // setLocale is used from Android N on; older versions only offer the public locale field.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            config.setLocale(locale);
        else
            config.locale = locale;

        // This changes the shared Resources, so the locale applies to strings loaded after this
        // call, including the layout a subclass sets after super.onCreate.
        res.updateConfiguration(config, dm);
    }

    /**
     * @功能描述 设置 状态栏
     **/
    protected void setStatusBar(){
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // getSupportActionBar returns null when the theme has no action bar; the catch keeps
            // that from failing onCreate.
            getSupportActionBar().hide();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @功能描述 获取语言
     * 方法描述 未设置时返回手机系統的語言代字：eg:日本【ja】 简体中文【zh】 英语【en】 泰语【th】
     **/
    protected String getLanguage(){
        String language=getSharedPreferences(LOCAL_LANGUAGE_KEY);
        // An unset key reads back as an empty string, so the fallback is the system language code,
        // such as en.
        if(language==null||language.equals(""))
            language=Locale.getDefault().getLanguage();
        Log.e("Locale",language);
        return language;
    }

    protected boolean putSharedPreferences(String key,String value){
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key,value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();// 更新表里的值。
    }

    protected String getSharedPreferences(String key){
        return sharedPreferences.getString(key,"");

    }
    /**
     * @功能描述 获取设备注册列表
     **/
    protected List<EntityDevice> getRegisterList(){
        // Stays null when the database handle is missing or the query yields no rows, so callers
        // get null rather than an empty list.
        List<EntityDevice> list=null;
        if(BleApplication.liteDatabase!=null){
            Cursor cursor= DatabaseManager.rawQuery(BleApplication.liteDatabase, "BEL_Info","Addr");
            while (cursor.moveToNext()){
                EntityDevice device=new EntityDevice();
                String name=cursor.getString(cursor.getColumnIndex("Name"));
                String addr=cursor.getString(cursor.getColumnIndex("Addr"));
                String room=cursor.getString(cursor.getColumnIndex("Room"));
                int devType=cursor.getInt(cursor.getColumnIndex("DeviceType"));
                int roomType=cursor.getInt(cursor.getColumnIndex("RoomType"));
                device.setName(name);
                device.setAddr(addr);
                device.setDeviceType(devType);
                device.setRoom(room);
                device.setRoomType(roomType);
                // Each loaded device starts with this RSSI until a scan result or a GATT RSSI read
                // for its address replaces it.
                device.setRSSI((short) -1000);
                if(list==null)
                    list=new ArrayList<>();
                list.add(device);
                Log.e("getRegisterList","名称:"+name+" addr:"+addr+" devType:"+devType+" Room:"+room+" roomtype:"+roomType);
            }
            cursor.close();
        }
        return list;
    }
}
