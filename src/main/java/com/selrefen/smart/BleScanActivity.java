/*
 * Scans for Bluetooth devices whose names contain "JDY" or "RACER", lists the ones not yet
 * registered, and lets the user save one into the BEL_Info database table with a room name and
 * room type. onCreate loads the registered list and subscribes this activity to the BleManager
 * singleton. It then either starts a scan or first turns Bluetooth on, in which case isBleEnable
 * defers the scan to onBluetoothOn. onActionFound filters each result and appends it to devList,
 * which bleAdapter displays. A long press or the row's img_right view opens a reusable edit
 * dialog, and a successful save moves the entry from devList to registerList, with selectPosition
 * carrying the chosen row from the click to the save handler.
 */
package com.selrefen.smart;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selrefen.BleApplication;
import com.selrefen.smart.adapter.BluetoothScanAdapter;
import com.selrefen.smart.adapter.RoomTypeListAdapter;
import com.selrefen.smart.blemanager.BleManager;
import com.selrefen.smart.blemanager.EntityDevice;
import com.selrefen.smart.blemanager.OnBluetoothStateListener;
import com.selrefen.smart.blemanager.OnBluetoothDiscoveryListener;
import com.selrefen.smart.database.DatabaseManager;
import com.selrefen.smart.util.BasicsUtil;
import com.selrefen.smart.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙扫描
 */
public class BleScanActivity extends BaseActivity implements View.OnClickListener
        ,OnBluetoothStateListener, OnBluetoothDiscoveryListener, AdapterView.OnItemLongClickListener {

    private ListView dev_list;
    /**
     * Backing list handed to bleAdapter and changed in place, so notifyDataSetChanged shows each
     * add or remove.
     */
    private List<EntityDevice> devList = new ArrayList<>();
    /**
     * Devices already saved, used to hide their addresses from scan results; stays null until
     * getRegisterList returns a list or the first save creates one.
     */
    private List<EntityDevice> registerList;
    private ImageView image_return;
    private TextView textTitle;
    private BluetoothScanAdapter bleAdapter;
    private View dialogView;
    private Dialog mDialog;
    private Button btn_cancel;
    private Button btn_save;
    private TextView text_Name;
    private TextView text_Addr;
    private EditText edit_room;
    private Spinner spinnerType;
    /**
     * True only while this activity has asked for Bluetooth to be turned on, so onBluetoothOn
     * starts exactly one scan for that request and then clears the flag.
     */
    private boolean isBleEnable = false;
    /**
     * Index into devList of the device being edited; -1 means none, and it is reset after a
     * successful save.
     */
    private int selectPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_scan);
        image_return = findViewById(R.id.image_return);
        textTitle = findViewById(R.id.textTitle);
        textTitle.setText(R.string.ble_scan);
        dev_list = findViewById(R.id.dev_list);
        image_return.setOnClickListener(this);
        // Loaded before any scan starts, so every discovery callback can filter out addresses that
        // are already registered.
        registerList = getRegisterList();
        if(!BleApplication.isPermissionLocation){
            // The grant results arrive in onRequestPermissionsResult under the same request code.
            BleApplication.requestPermissions(this,Constants.PERMISSIONS_REQUEST_CODE_CONTACT,
                    BleApplication.permissions);
        }
        BleManager.getInstance().registerOnBluetoothStateListener(this);
        BleManager.getInstance().registerOnBluetoothDiscoveryListener(this);
        // When Bluetooth is off, it is enabled here and the scan is left to onBluetoothOn;
        // otherwise scanning starts at once.
        if(!BleManager.getInstance().isEnabled()){
            isBleEnable = true;
            BleManager.getInstance().enable();
        }else{
            BleManager.getInstance().startScan(0);
        }
        bleAdapter = new BluetoothScanAdapter(this, devList, this);
        dev_list.setAdapter(bleAdapter);
        dev_list.setOnItemLongClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // During a running scan the listeners are removed only if stopScan returns true; with no
        // scan running they are removed directly.
        if(BleManager.getInstance().isDiscovering()){
            if(BleManager.getInstance().stopScan()){
                BleManager.getInstance().removeOnBluetoothStateListener(this);
                BleManager.getInstance().removeOnBluetoothDiscoveryListener(this);
            }
        }else{
            BleManager.getInstance().removeOnBluetoothStateListener(this);
            BleManager.getInstance().removeOnBluetoothDiscoveryListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case Constants.PERMISSIONS_REQUEST_CODE_CONTACT:
                // Pairs permissions[i] with grantResults[i] and shows one toast per permission;
                // empty arrays show nothing.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        //授权成功
                        Toast.makeText(this,permissions[i]+getString(R.string.granted),Toast.LENGTH_SHORT).show();
                    }else{
                        //授权失败
                        Toast.makeText(this,permissions[i]+getString(R.string.refuse),Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_return) {
            finish();

        }else if(v.getId() == R.id.img_right){
            // Reads the row index from the clicked view's tag, so that view must carry an Integer
            // tag.
            selectPosition = (int)v.getTag();
            EntityDevice mDevEntity = bleAdapter.getItem(selectPosition);
            // A scanned device has no room yet, so null clears the room field in the dialog.
            showDialog(mDevEntity.getName(),mDevEntity.getAddr(),mDevEntity.getDeviceType(),null, -1);
        }
    }

    @Override
    public void onBluetoothOff() {
        Log.e("onBluetoothOff", "蓝牙已关闭");
    }

    @Override
    public void onBluetoothOn() {
        Log.e("onBluetoothOn", "蓝牙已开启");
        //蓝牙开启后开始扫描
        if(isBleEnable){
            BleManager.getInstance().startScan(0);
            isBleEnable = false;
        }
    }

    @Override
    public void onTurningBluetoothOn() {

    }

    @Override
    public void onTurningBluetoothOff() {

    }

    @Override
    public void onStartScan() {

    }

    @Override
    public void onActionFound(BluetoothDevice device, Intent intent) {
        // Unnamed devices are skipped, because the name filter below needs a name.
        if(device.getName() == null || device.getName().length() < 1) return;
        // Case-insensitive substring match, so "jdy-08" and "Racer1" both pass.
        if(!device.getName().toUpperCase().contains("JDY") && !device.getName().toUpperCase().contains("RACER")) return;
        if(registerList != null){
            // Address comparison ignores case, so a stored "aa:bb:cc:dd:ee:ff" hides a found
            // "AA:BB:CC:DD:EE:FF".
            for(EntityDevice mEntity : registerList){
                if(mEntity.getAddr().toUpperCase().equals(device.getAddress().toUpperCase())){
                    return;
                }
            }
        }
        // Discovery can report the same device several times, so a row is added only when
        // isRepeatAddr returns false for this address.
        if(!bleAdapter.isRepeatAddr(device.getAddress())){
            EntityDevice deviceInfo = new EntityDevice();
            deviceInfo.setDevice(device);
            // RSSI is read from the intent only for devices not bonded.
            if(device.getBondState() != BluetoothDevice.BOND_BONDED){
                deviceInfo.setRSSI(intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
            }
            devList.add(deviceInfo);
            bleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStopScan() {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("onItemClick","位置："+position);
        // Stored for the save handler, which moves this row to registerList.
        selectPosition = position;
        EntityDevice mDevEntity = bleAdapter.getItem(selectPosition);
        showDialog(mDevEntity.getName(),mDevEntity.getAddr(),mDevEntity.getDeviceType(),null, -1);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * The dialog and its views are built on the first call and reused afterwards. Each call
     * refills the fields and installs a fresh button listener, and devType travels to the save
     * handler as the tag on text_Addr.
     */
    private void showDialog(String name,String addr,int devType,String rooms,int roomType){
        if(mDialog == null){
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            dialogView = getLayoutInflater().inflate(R.layout.layout_device_edit_dialog, null);
            btn_cancel = dialogView.findViewById(R.id.btn_cancel);
            btn_save = dialogView.findViewById(R.id.btn_save);
            text_Name = dialogView.findViewById(R.id.text_Name);
            text_Addr = dialogView.findViewById(R.id.text_Addr);
            edit_room = dialogView.findViewById(R.id.edit_room);
            spinnerType = dialogView.findViewById(R.id.spinner_type);
            //创建RoomTypeListAdapter
            String[] roomType_list = res.getStringArray(R.array.type_list);
            RoomTypeListAdapter adapter=new RoomTypeListAdapter(this,roomType_list);
            spinnerType.setAdapter(adapter);

            mDialog = new Dialog(this);
            mDialog.setContentView(dialogView);
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            // The dialog takes 98% of the screen width; for example, 1080 px gives (int)1058.4 =
            // 1058.
            params.width = (int)(point.x * 0.98);
            params.gravity = Gravity.CENTER;
            mDialog.getWindow().setAttributes(params);
            //根据屏幕宽度设置下拉框宽度
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                spinnerType.setDropDownWidth(params.width - BasicsUtil.dp2px(this, 114));
            }
        }
        text_Name.setText(name);
        text_Addr.setText(addr);
        // Keeps the device type with the address so the save handler can store it without another
        // lookup.
        text_Addr.setTag(devType);
        if(rooms != null && rooms.length() > 0){
            edit_room.setText(rooms);
        }else{
            edit_room.setText("");
        }
        // Only positions below the spinner's item count are applied.
        if(roomType < spinnerType.getCount()){
            spinnerType.setSelection(roomType);
        }
        // Both buttons share this listener. Every path, including a failed or duplicate save, ends
        // in dismiss.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_save) {
                    // The database is opened lazily on the first save and then kept in
                    // BleApplication for reuse.
                    if (BleApplication.liteDatabase == null) {
                        //获取数据库
                        BleApplication.liteDatabase = DatabaseManager.getDatabase(BleScanActivity.this,
                                Constants.DATABASE_NAME);
                    }
                    if (BleApplication.liteDatabase != null) {
                        if (!DatabaseManager.isExistTable(BleApplication.liteDatabase, "BEL_Info")) {
                            //表不存在时定义字段
                            List<String> idList = new ArrayList<>();
                            List<DatabaseManager.Fields> columnList = new ArrayList<>();
                            // ID is the key column; its value is chosen below as the lowest free
                            // number.
                            idList.add("ID");
                            columnList.add(new DatabaseManager.Fields("ID", DatabaseManager.Fields.FIELD_TYPE_INT));
                            columnList.add(new DatabaseManager.Fields("Name", DatabaseManager.Fields.FIELD_TYPE_TEXT));
                            columnList.add(new DatabaseManager.Fields("Addr", DatabaseManager.Fields.FIELD_TYPE_TEXT));
                            columnList.add(new DatabaseManager.Fields("DeviceType", DatabaseManager.Fields.FIELD_TYPE_INT));
                            columnList.add(new DatabaseManager.Fields("Room", DatabaseManager.Fields.FIELD_TYPE_TEXT));
                            columnList.add(new DatabaseManager.Fields("RoomType", DatabaseManager.Fields.FIELD_TYPE_INT));
                            //创建表
                            DatabaseManager.createTable(BleApplication.liteDatabase, "BEL_Info", idList, columnList);
                        }
                        // The address comes from the dialog rather than devList, because it is the
                        // value checked for duplicates and stored.
                        String Addr = text_Addr.getText().toString();
                        int DeviceType = (int)text_Addr.getTag();
                        // The table is checked again because createTable may not have produced it,
                        // and nothing is written without the table.
                        if (DatabaseManager.isExistTable(BleApplication.liteDatabase, "BEL_Info")) {
                            //创建成功后判断表是否存在，存在后执行下一步
                            if (Addr != null && Addr.length() > 0) {
                                //查询条件，判断蓝牙物理地址是否已存在，存在->false,不存在->true
                                if (!DatabaseManager.sqlFind(BleApplication.liteDatabase, "BEL_Info", "Addr='" + Addr.replace("'", "''") + "'")) {
                                    //获取当前蓝牙序列号最小可用值
                                    int ID = DatabaseManager.getFirstNotExistNumber(BleApplication.liteDatabase, "BEL_Info", "ID");

                                    // Room type is stored as the spinner position, the same index
                                    // that showDialog's roomType argument selects.
                                    ContentValues value = new ContentValues();
                                    value.put("ID", ID);
                                    value.put("Name", text_Name.getText().toString());
                                    value.put("Addr", Addr);
                                    value.put("DeviceType", DeviceType);
                                    value.put("Room", edit_room.getText().toString());
                                    value.put("RoomType", spinnerType.getSelectedItemPosition());
                                    long row = DatabaseManager.insert(BleApplication.liteDatabase, "BEL_Info", value);
                                    // A row count other than 0 is treated as success, and only
                                    // then is the device moved from the scan list to the
                                    // registered list.
                                    if (row != 0) {
                                        if(registerList == null){
                                            registerList = new ArrayList<>();
                                        }
                                        // devList only grows at its end and loses entries only
                                        // here, so selectPosition still points at the device shown
                                        // in the dialog.
                                        registerList.add(devList.get(selectPosition));
                                        //删除已保存扫描列表数据
                                        devList.remove(selectPosition);
                                        // Cleared because the index no longer refers to the saved
                                        // device once it is removed.
                                        selectPosition = -1;
                                        bleAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }

                // The dialog closes on Cancel, and on Save whether or not a row was written.
                mDialog.dismiss();
            }
        };
        btn_cancel.setOnClickListener(onClickListener);
        btn_save.setOnClickListener(onClickListener);
        mDialog.show();
    }
}
