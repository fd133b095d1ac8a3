/*
 * Splash screen that opens the app database into BleApplication.liteDatabase and, on first run,
 * creates the BEL_Info table with ID as primary key and five more columns. It then asks for
 * permissions and opens MainActivity after a delay, passing CurrentItem 0, and finishes itself. If
 * requestPermissions returns false, the main screen opens after 3 s; otherwise it opens 1 s after
 * the permission results arrive, which also set BleApplication.isPermissionLocation.
 */
package com.selrefen.smart;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.selrefen.BleApplication;
import com.selrefen.smart.database.DatabaseManager;
import com.selrefen.smart.util.BasicsUtil;
import com.selrefen.smart.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
    DatabaseManager databaseManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //实例化数据库
        databaseManager = new DatabaseManager(WelcomeActivity.this);
        //获取数据库
        BleApplication.liteDatabase = databaseManager.createDatabase(Constants.DATABASE_NAME);
        // If createDatabase returns null, table creation is skipped and startup still goes on to
        // the permission step.
        if (BleApplication.liteDatabase!=null){
            //判断数据表是否存在
            if (!DatabaseManager.isExistTable(BleApplication.liteDatabase,"BEL_Info")){
                List<String> primaryList = new ArrayList<>();
                List<DatabaseManager.Fields> fieldsList = new ArrayList<>();
                primaryList.add("ID");
                fieldsList.add(new DatabaseManager.Fields("ID",DatabaseManager.Fields.FIELD_TYPE_INT));
                fieldsList.add(new DatabaseManager.Fields("Name",DatabaseManager.Fields.FIELD_TYPE_TEXT));
                fieldsList.add(new DatabaseManager.Fields("Addr",DatabaseManager.Fields.FIELD_TYPE_TEXT));
                fieldsList.add(new DatabaseManager.Fields("DeviceType",DatabaseManager.Fields.FIELD_TYPE_INT));
                fieldsList.add(new DatabaseManager.Fields("Room",DatabaseManager.Fields.FIELD_TYPE_TEXT));
                fieldsList.add(new DatabaseManager.Fields("RoomType",DatabaseManager.Fields.FIELD_TYPE_INT));
                DatabaseManager.createTable(BleApplication.liteDatabase,"BEL_Info",primaryList,fieldsList);
            }
        }

        // When requestPermissions returns true, no timer starts here and the main screen is opened
        // from onRequestPermissionsResult instead.
        if (!BleApplication.requestPermissions(this,Constants.PERMISSIONS_REQUEST_CODE_CONTACT,BleApplication.permissions)){
            delayed(3000);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.PERMISSIONS_REQUEST_CODE_CONTACT){
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    // Each result overwrites the flag, so it ends up matching the last entry; for
                    // example, [GRANTED, DENIED] leaves it false.
                    BleApplication.isPermissionLocation = true;
                    Toast.makeText(this,permissions[i] + getString(R.string.granted), Toast.LENGTH_SHORT).show();

                }else {
                    BleApplication.isPermissionLocation = false;
                    Toast.makeText(this,permissions[i] + getString(R.string.refuse), Toast.LENGTH_SHORT).show();
                }
            }
            // Opens the main screen 1 s after the results, also when the request was cancelled
            // and grantResults is empty.
            delayed(1000);
        }
    }

    /**
     * The no-argument Handler uses the looper of the calling thread, here the UI thread, so the
     * runnable runs there; finish() takes the splash screen off the back stack.
     */
    private void delayed(int millis){
        //延时打开主界面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle=new Bundle();
                bundle.putInt("CurrentItem",0);
                BasicsUtil.OpenNewWindow(WelcomeActivity.this,MainActivity.class,bundle);
                finish();
            }
        }, millis);
    }
}
