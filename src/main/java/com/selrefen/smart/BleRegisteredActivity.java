/*
 * Lists the registered devices read from the local database, shows their live signal strength and
 * lets the user edit a device's room or delete it. onCreate loads the list, asks for location
 * permission when needed, registers for BleManager state, discovery, RSSI and connection
 * callbacks, then starts RSSI reading and scanning or turns Bluetooth on and leaves that to
 * onBluetoothOn. Scan results and RSSI reads update entries with a matching address. A swipe or
 * long press opens a two-item menu; selectPosition carries the chosen row into the edit dialog and
 * the delete confirmation.
 */
package com.selrefen.smart;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrefen.BleApplication;
import com.selrefen.smart.adapter.RoomTypeListAdapter;
import com.selrefen.smart.adapter.SwipListAdapter;
import com.selrefen.smart.blemanager.BleManager;
import com.selrefen.smart.blemanager.EntityDevice;
import com.selrefen.smart.blemanager.OnBluetoothStateListener;
import com.selrefen.smart.blemanager.OnConnectionStateChangeListener;
import com.selrefen.smart.blemanager.OnBluetoothDiscoveryListener;
import com.selrefen.smart.blemanager.OnReadRemoteRssiListener;
import com.selrefen.smart.database.DatabaseManager;
import com.selrefen.smart.dialog.MsgDialog;
import com.selrefen.smart.userview.swipemenulistview.SwipeMenu;
import com.selrefen.smart.userview.swipemenulistview.SwipeMenuCreator;
import com.selrefen.smart.userview.swipemenulistview.SwipeMenuItem;
import com.selrefen.smart.userview.swipemenulistview.SwipeMenuListView;
import com.selrefen.smart.util.BasicsUtil;
import com.selrefen.smart.util.Constants;

import java.util.List;

/**
 *	<b>BleRegisteredActivity<b/>
 *	<dd>注册界面</dd>
 *	//requestCode 请求码，在接收结果的时候需要用到，非负数
 *	//activity需要重写 onRequestPermissionsResult 回调函数
 *	//request Permission:权限请求,在程序运行过程中，在不同的时机请求相应的权限。
 *  //参数列表：requestCode:请求码，在接收结果的时候需要用到，非负数，requestPermissions：待请求权限列表，可以一次请求多个权限。
 *	//requestPermissions方法：同样是需要接收结果的，但是却可以一次请求多个权限。
 **/
public class BleRegisteredActivity extends BaseActivity implements View.OnClickListener,
        SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemLongClickListener,
        OnBluetoothDiscoveryListener,OnBluetoothStateListener,
        SwipeMenuListView.OnMenuStateChangeListener, OnReadRemoteRssiListener,OnConnectionStateChangeListener {
    private ImageView image_return;
    private TextView textTitle;
    private SwipeMenuListView register_list;
    private List<EntityDevice> registerList;//注册列表
    private SwipListAdapter listAdapter;
    /**
     * Row index chosen by the last menu open or menu click, and -1 after a successful save; the
     * delete confirmation and the save handler read it later, so it must still point at the same
     * row when they run.
     */
    private int selectPosition=-1;
    private Dialog mDialog;
    private View dialogView;
    private Button btn_cancel;
    private Button btn_save;
    private TextView text_Name;
    private TextView text_Addr;
    private Spinner spinnerType;
    private EditText edit_room;
    /**
     * True only while this activity has asked Bluetooth to turn on and has not yet received
     * onBluetoothOn; it makes that callback start RSSI reading and scanning once.
     */
    private boolean isBleEnable=false;
    /**
     * Set when a menu starts opening and cleared by onMenuClose; while it is true, scan results do
     * not refresh the list.
     */
    private boolean isSmoothOpenMenu=false;//是否正在打开Menu
    /**
     * Marks a disconnect requested when the connected device is deleted, so onDisconnect closes
     * the GATT; onDisconnect resets it on every disconnect.
     */
    private boolean userDisconnect=false;//是否 由用户触发断开。
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_registered);
        // 105 is the result code handed back to the caller. It is set here, since a result set
        // after finish(), as in onDestroy, never reaches the caller.
        setResult(Constants.START_CHARACTERISTIC_CHANGED);
        image_return=findViewById(R.id.image_return);
        textTitle=findViewById(R.id.textTitle);
        textTitle.setText(R.string.ble_registered);
        register_list=findViewById(R.id.register_list);
        // May be null when nothing is registered, which the callbacks below check before walking
        // the list.
        registerList=getRegisterList();
        listAdapter=new SwipListAdapter(this,registerList,this);
        register_list.setAdapter(listAdapter);
        register_list.setMenuCreator(new registerMenuCreator());
        register_list.setOnMenuItemClickListener(this);
        register_list.setOnItemLongClickListener(this);
        register_list.setOnMenuStateChangeListener(this);
        image_return.setOnClickListener(this);
        if(!BleApplication.isPermissionLocation) {
            BleApplication.requestPermissions(this, Constants.PERMISSIONS_REQUEST_CODE_CONTACT, BleApplication.permissions);
        }

        // Registered before enable() or startScan so the state and discovery callbacks for this
        // start are not missed; onDestroy removes the same four listeners.
        BleManager.getInstance().registerOnBluetoothStateListener(this);
        BleManager.getInstance().registerOnBluetoothDiscoveryListener(this);
        BleManager.getInstance().registerOnReadRemoteRssiListener(this);
        BleManager.getInstance().registerOnConnectionStateChangeListener(this);
        // With Bluetooth off, scanning cannot start yet, so the flag defers readRSSI and startScan
        // to onBluetoothOn.
        if(!BleManager.getInstance().isEnabled()) {
            isBleEnable=true;
            BleManager.getInstance().enable();
        }else{
            BleManager.getInstance().readRSSI();
            BleManager.getInstance().startScan(0);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While a scan is running, the four listeners are removed only when stopScan returns true;
        // with no scan running they are removed directly.
        if(BleManager.getInstance().isDiscovering()){
            if(BleManager.getInstance().stopScan()){
                BleManager.getInstance().removeOnBluetoothStateListener(this);
                BleManager.getInstance().removeOnBluetoothDiscoveryListener(this);
                BleManager.getInstance().removeOnReadRemoteRssiListener(this);
                BleManager.getInstance().removeOnConnectionStateChangeListener(this);
            }
        }else{
            BleManager.getInstance().removeOnBluetoothStateListener(this);
            BleManager.getInstance().removeOnBluetoothDiscoveryListener(this);
            BleManager.getInstance().removeOnReadRemoteRssiListener(this);
            BleManager.getInstance().removeOnConnectionStateChangeListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows one toast per permission, pairing permissions[i] with grantResults[i], e.g. the
        // fine-location permission name followed by the granted or refused text.
        if (requestCode == Constants.PERMISSIONS_REQUEST_CODE_CONTACT) {//请求 获取地理位置权限
            for (int i = 0; i < grantResults.length; i++) {
                //授权成功之后的回调
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, permissions[i] + getString(R.string.granted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, permissions[i] + getString(R.string.refuse), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick( View v) {
        if(v.getId()==R.id.image_return){
            finish();
        }else if(v.getId()==R.id.img_right){
            // The tag must hold an Integer row position; the unboxing cast throws if it holds
            // another type or nothing.
            selectPosition= (int) v.getTag();
            register_list.smoothOpenMenu(selectPosition);//打开Menu
            // Set before the menu finishes opening so scan results stop refreshing the list at
            // once; onMenuOpen sets it again.
            isSmoothOpenMenu=true;
        }
    }
    /**
     * @功能描述 Menu点击事件。
     **/
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        selectPosition=position;
        // index follows the order the items are added in registerMenuCreator: 0 is the edit item,
        // 1 the delete item.
        if(index==0){//编辑：修改设备所位于的房间信息。
            EntityDevice mDevice=registerList.get(position);
            showDialog(mDevice.getName(),mDevice.getAddr(),mDevice.getDeviceType(),mDevice.getRoom(),mDevice.getRoomType());
        }else if(index==1){//删除
            MsgDialog msgDialog=new MsgDialog(this);
            msgDialog.setTitle(R.string.delete_item_title);
            msgDialog.setMessage(R.string.delete_item_msg);
            msgDialog.setCancel(R.string.btn_no_title,null);
            msgDialog.setConfirm(R.string.btn_yes_title, new MsgDialog.OnConfirmListener() {//设置 确认
                @Override
                public void onConfirm(DialogInterface dialog) {
                    // Reads selectPosition when the user confirms, not the position passed to the
                    // menu click.
                    EntityDevice mEntity=registerList.get(selectPosition);
                    //根据地址 删除 列表数据。
                    if(DatabaseManager.delete(BleApplication.liteDatabase, "BEL_Info","Addr=?",new String[]{mEntity.getAddr()}))  {
                        //若当前BLE正在连接 则需要断开BLE.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // Addresses are compared after toUpperCase, so aa:bb:… and AA:BB:…
                            // match; only a live connection to the deleted address is dropped, and
                            // userDisconnect makes onDisconnect close its GATT.
                            if (BleManager.getInstance().isServicesDiscovered()
                                    //已经存在Gatt连接成功
                                    && BleManager.getInstance().getConnectGatt()
                                    .getDevice().getAddress().toUpperCase().equals(mEntity.getAddr().toUpperCase())
                                //连接的设备地址和删除设备地址是同一个设备。
                            ) {
                                //断开BLE覆盖默认设置保证：删除BLE数据后 资源释放。
                                userDisconnect=true;//屏蔽 自动重连机制。
                                BleManager.getInstance().disConnect();
                            }
                        }
                        // The in-memory row is removed only after the database delete succeeds, so
                        // list and table stay in step; notifyDataSetInvalidated makes the adapter
                        // redraw from the changed list.
                        registerList.remove(selectPosition);//移除删除的对象
                        listAdapter.notifyDataSetInvalidated();
                    }
                }
            });
            msgDialog.show();
        }
        return false;
    }
    /**
     * @功能描述 长按打开Menu
     **/
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no item click follows it.
        selectPosition=position;
        register_list.smoothOpenMenu(selectPosition);
        isSmoothOpenMenu=true;
        return true;
    }
    /**
     * @功能描述 发现设备时更新已注册设备的信号
     **/
    @Override
    public void onActionFound(BluetoothDevice bluetoothDevice, Intent intent) {
        // No entry changes while a menu is open or opening; the first entry whose address matches,
        // ignoring case, ends the search, and only an unbonded device takes the RSSI extra of the
        // found intent while a bonded one keeps its old value.
        if(registerList!=null&&!isSmoothOpenMenu){
            for (EntityDevice device:registerList){
                if(device.getAddr().toUpperCase().equals(bluetoothDevice.getAddress().toUpperCase())){
                    if(bluetoothDevice.getBondState()!=BluetoothDevice.BOND_BONDED){//发现蓝牙 信号
                        device.setRSSI(intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
                        listAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onStartScan() {

    }

    @Override
    public void onStopScan() {

    }

    /**
     * @功能描述 更新已连接设备的信号
     **/
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Updates the entry whose address matches the GATT device; the version check guards
        // BluetoothGatt.getDevice, which the platform added in Android 4.3.
        if(registerList!=null){
            for(int i=0;i<registerList.size();i++){
                EntityDevice device=registerList.get(i);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        &&device.getAddr().toUpperCase().equals(gatt.getDevice().getAddress().toUpperCase())) {
                    device.setRSSI((short)rssi);
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }

    }

    /**
     * @功能描述 蓝牙已经关闭回调
     **/
    @Override
    public void onBluetoothOff() {
        Log.e("onBluetoothOff","蓝牙已关闭");
    }

    /**
     * @功能描述 蓝牙已经开启回调。自动启动扫描
     **/
    @Override
    public void onBluetoothOn() {
        Log.e("onBluetoothOn","蓝牙已开启");
        // Acts only when this activity turned Bluetooth on in onCreate; clearing the flag keeps
        // later on events from starting another scan.
        if(isBleEnable) {//启动 蓝牙监测器，读取信号，搜索设备
            BleManager.getInstance().readRSSI();
            BleManager.getInstance().startScan(0);
            isBleEnable=false;
        }
    }

    @Override
    public void onTurningBluetoothOff() {

    }

    @Override
    public void onTurningBluetoothOn() {

    }

    /**
     * @功能描述 打开菜单中事件
     **/
    @Override
    public void onMenuOpen(int position) {
        isSmoothOpenMenu=true;
    }

    /**
     * @功能描述 关闭菜单中事件
     **/
    @Override
    public void onMenuClose(int position) {
        // Clearing the flag lets scan results refresh the list again.
        isSmoothOpenMenu=false;
    }

    @Override
    public boolean onConnection(BluetoothGatt bluetoothGatt) {
        return false;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {

    }

    @Override
    public boolean onConnectionFail(BluetoothGatt bluetoothGatt, int status) {
        return false;
    }

    /**
     * @功能描述 设备连接断开触发回调函数
     **/
    @Override
    public void onDisconnect(BluetoothGatt bluetoothGatt) {
        // A user-triggered disconnect also closes the GATT; other disconnects leave it open.
        if(userDisconnect) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                bluetoothGatt.close();
        }
        userDisconnect=false;
    }

    @Override
    public void onConnectionTimedOut(BluetoothGatt bluetoothGatt) {

    }

    /**
     * @功能描述 注册Menu项目 编辑（进入编辑）和 删除（删除本地数据库）
     **/
    private class registerMenuCreator implements SwipeMenuCreator{
        @Override
        public void create(SwipeMenu menu) {
            // Items are added edit first, delete second, and onMenuItemClick relies on that order
            // for index 0 and 1; both are 72 dp wide, converted to pixels for this screen.
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            openItem.setBackground("#FBC103");
            openItem.setWidth(BasicsUtil.dp2px(BleRegisteredActivity.this, 72));
            openItem.setIcon(R.drawable.ic_edit);
            openItem.setTint("#ffffff");
            menu.addMenuItem(openItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem( getApplicationContext());
            deleteItem.setBackground("#FFFF0000");
            deleteItem.setWidth(BasicsUtil.dp2px(BleRegisteredActivity.this, 72));// set item width
            deleteItem.setIcon(R.drawable.ic_dell);// set a icon
            deleteItem.setTint("#ffffff");
            menu.addMenuItem(deleteItem);// add to menu
        }
    }
    /**
     * @功能描述 图层显示
     * @param name
     * @param addr
     * @param devType
     * @param room
     * @param roomType
     **/
    private void showDialog(String name,String addr,int devType,String room,int roomType){
        // The dialog and its views are built on the first call and reused; later calls only refill
        // the fields and rebind the buttons.
        if(mDialog==null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            dialogView = getLayoutInflater().inflate(R.layout.layout_device_edit_dialog, null);
            btn_cancel = dialogView.findViewById(R.id.btn_cancel);
            btn_save = dialogView.findViewById(R.id.btn_save);
            text_Name = dialogView.findViewById(R.id.text_Name);
            text_Addr = dialogView.findViewById(R.id.text_Addr);
            edit_room = dialogView.findViewById(R.id.edit_room);
            spinnerType = dialogView.findViewById(R.id.spinner_type);
            String[] typeList=res.getStringArray(R.array.type_list);
            RoomTypeListAdapter typeListAdapter=new RoomTypeListAdapter(this,typeList);
            spinnerType.setAdapter(typeListAdapter);
            mDialog = new Dialog(this);
            mDialog.setContentView(dialogView);
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Dialog width is 98% of the screen width, e.g. 1080 px gives 1058 px; the spinner
            // dropdown below is that width minus 114 dp.
            params.width = (int) (size.x * 0.98);
            params.gravity= Gravity.CENTER;//设置对话框 位置
            mDialog.getWindow().setAttributes(params);
            // setDropDownWidth exists from Android 4.1 on, so older versions keep the default
            // dropdown width.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)//安卓4.1以上系统
                spinnerType.setDropDownWidth(params.width-BasicsUtil.dp2px(this,114));
        }
        text_Name.setText(name);
        text_Addr.setText(addr);
        text_Addr.setTag(devType);
        if(room!=null&&room.length()>0)
            edit_room.setText(room);
        else
            edit_room.setText("");
        // A room type outside the spinner's items is skipped, and the spinner keeps its previous
        // selection, which may be left from another device.
        if(roomType<spinnerType.getCount())
            spinnerType.setSelection(roomType);
        //为控件添加事件
        View.OnClickListener mClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_save) {//保存
                    if(BleApplication.liteDatabase==null){
                        // Opens the database here when no handle exists yet, so saving works even
                        // if nothing opened it earlier.
                        BleApplication.liteDatabase=DatabaseManager.getDatabase(BleRegisteredActivity.this,Constants.DATABASE_NAME);
                    }
                    if(BleApplication.liteDatabase!=null) {
                        String addr = text_Addr.getText().toString();
                        String mRoom = edit_room.getText().toString();
                        // The spinner position is stored as RoomType, the same index showDialog
                        // uses to preselect the spinner.
                        int mType=spinnerType.getSelectedItemPosition();
                        //根据地址 更新本地数据。
                        if(DatabaseManager.isExistTable(BleApplication.liteDatabase, "BEL_Info")
                                &&addr != null
                                && addr.length() > 0 && DatabaseManager.sqlFind(BleApplication.liteDatabase, "BEL_Info", "Addr='" + addr.replace("'", "''") + "'")) {
                            // Reached only when the table exists and a row with this address is
                            // found; sqlFind gets the address inside quotes with each ' doubled,
                            // so a'b becomes 'a''b', while the update binds it as a parameter.
                            ContentValues values=new ContentValues();
                            values.put("Room",mRoom);
                            values.put("RoomType",mType);
                            int result=DatabaseManager.update(BleApplication.liteDatabase, "BEL_Info",values, "Addr=?",new String[]{addr});
                            // A nonzero count means at least one row changed; only then is the
                            // entry at selectPosition updated in memory and selectPosition reset
                            // to -1.
                            if(result!=0) {//数据库更新成功 则刷新本地列表。
                                EntityDevice device = registerList.get(selectPosition);
                                device.setRoom(mRoom);
                                device.setRoomType(mType);
                                selectPosition = -1;
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Also runs when save finds no database, table or row, so the dialog closes either
                // way.
                mDialog.dismiss();
            }
        };
        btn_cancel.setOnClickListener(mClickListener);
        btn_save.setOnClickListener(mClickListener);
        mDialog.show();//显示 图层
    }

}
