/*
 * Sets up BleManager when the process starts and holds process-wide state shared by the
 * activities: the location permission list, the auto-reconnect flag, the permission flag and the
 * database handle. exit() tears this down in order, disconnecting and disabling Bluetooth, then
 * closing the database before ending the process.
 */
package com.selrefen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.selrefen.smart.blemanager.BleManager;
import com.selrefen.smart.database.DatabaseManager;

/**
 *	<b>BleApplication<b/>
 *	<dd>初始化</dd>
 **/
public class BleApplication extends Application {
    /**
     * Passed as one array to requestPermissions, so both location permissions are asked for in a
     * single system prompt.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static boolean autoConnect=true;//设备断开是否自动连接
    public static boolean isPermissionLocation=false;//是否允许位置权限
    public static SQLiteDatabase liteDatabase;
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so every later
        // BleManager.getInstance() call finds the manager already bound to this context.
        BleManager.getInstance().init(this);
    }



    /**
     * @功能描述 退出整个程序
     **/
    public static void exit() {
        BleManager.getInstance().disConnect();
        BleManager.getInstance().disable();
        DatabaseManager.closeDatabase(liteDatabase);
        liteDatabase.releaseReference();
        System.exit(0);
    }

    /**
     * 功能描述：以activity的context为参数请求权限
     *
     * @param activity      activity对象
     * @param requestCode 请求码，在接收结果的时候需要用到，非负数
     * @param permissions 待请求权限列表，可以一次请求多个权限
     **/
    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Stays false below Android M, where permissions are granted at install time, and when
        // every listed permission is already granted; true means the answer will arrive in
        // onRequestPermissionsResult with this requestCode.
        boolean requestFlag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(permissions, requestCode);
                    requestFlag = true;
                    // One request asks for the whole list.
                    break;
                }
            }
        }
        return requestFlag;
    }

    public static void setAutoConnect(boolean connect){
        autoConnect=connect;
    }

    public static boolean getAutoConnect(){
        return autoConnect;
    }
}
