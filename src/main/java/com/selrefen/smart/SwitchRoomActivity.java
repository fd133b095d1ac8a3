/*
 * Shows the registered devices from getRegisterList in a list with their signal strength, and lets
 * the user choose between automatic and manual device selection. In onCreate it registers itself
 * with the BleManager singleton for Bluetooth state, discovery and remote RSSI callbacks, and it
 * removes them again in onDestroy. If Bluetooth is off, it turns it on and leaves readRSSI and
 * startScan for onBluetoothOn, using isBleEnable as a flag; otherwise it starts both at once.
 * Discovery results and GATT RSSI reads write the RSSI into the matching list entry and refresh
 * the adapter. In manual mode, the device of the chosen row is handed to BleManager through
 * setBluetoothDevice.
 */
package com.selrefen.smart;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selrefen.BleApplication;
import com.selrefen.smart.adapter.RoomDeviceAdapter;
import com.selrefen.smart.blemanager.BleManager;
import com.selrefen.smart.blemanager.EntityDevice;
import com.selrefen.smart.blemanager.OnBluetoothStateListener;
import com.selrefen.smart.blemanager.OnBluetoothDiscoveryListener;
import com.selrefen.smart.blemanager.OnReadRemoteRssiListener;
import com.selrefen.smart.util.Constants;

import java.util.Iterator;
import java.util.List;

public class SwitchRoomActivity extends BaseActivity implements View.OnClickListener, OnBluetoothStateListener, OnBluetoothDiscoveryListener, AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener, OnReadRemoteRssiListener {

    TextView textTitle;
    private ListView devList;
    private RoomDeviceAdapter deviceAdapter;
    private List<EntityDevice> registerList;
    private RadioGroup radioGroup;
    ImageView image_return;
    private int selectPosition = -1;
    /**
     * Set to true only at the point where this screen itself turns Bluetooth on, so onBluetoothOn
     * starts the RSSI read and scan once and then clears it; an on event that this screen did not
     * trigger leaves the scan alone.
     */
    private boolean isBleEnable = false; //蓝牙启用，需要查询相关列表数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_room);
        image_return = findViewById(R.id.image_return);
        textTitle = findViewById(R.id.textTitle);
        textTitle.setText(R.string.room_conversion);
        devList = findViewById(R.id.dev_list);
        radioGroup = findViewById(R.id.radioGroup);
        // The RSSI callbacks below change entries of this list and then call notifyDataSetChanged
        // on the adapter built from it.
        registerList = getRegisterList();

        deviceAdapter = new RoomDeviceAdapter(this, registerList);
        devList.setAdapter(deviceAdapter);
        image_return.setOnClickListener(this);
        devList.setOnItemClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        // The result of this request arrives in onRequestPermissionsResult, which here only shows
        // toasts and leaves BleApplication.isPermissionLocation unchanged.
        if (!BleApplication.isPermissionLocation){
            //动态权限判断
            BleApplication.requestPermissions(this,Constants.PERMISSIONS_REQUEST_CODE_CONTACT, BleApplication.permissions);
        }

        // The listeners are registered before enable() is called, so that the onBluetoothOn
        // callback for that enable reaches this screen.
        BleManager.getInstance().registerOnBluetoothStateListener(this);
        BleManager.getInstance().registerOnBluetoothDiscoveryListener(this);
        BleManager.getInstance().registerOnReadRemoteRssiListener(this);

        //判断蓝牙是否开启
        if (!BleManager.getInstance().isEnabled()){
            isBleEnable = true;
            BleManager.getInstance().enable();
        }else {
            //查询信号强度
            BleManager.getInstance().readRSSI();
            BleManager.getInstance().startScan(0);
        }


        // The checked-change listener is already attached at this point, so checking a button here
        // can run onCheckedChanged, which saves the same auto-connect value back.
        if (BleApplication.getAutoConnect()){
            radioGroup.check(R.id.radio_recognition_auto);
        }else {
            radioGroup.check(R.id.radio_recognition_not_auto);
        }

        if (BleManager.getInstance().getBluetoothDevice()!=null){
            // Highlights the row whose address matches the device BleManager currently holds;
            // getItemId returns a long, which is cast to int for setSelectPosition.
            deviceAdapter.setSelectPosition((int) deviceAdapter.getItemId(BleManager.getInstance().getBluetoothDevice().getAddress()));
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When discovery is running, the listeners are removed only after stopScan returns true;
        // when it is not running, they are removed directly.
        if (BleManager.getInstance().isDiscovering()){
            if (BleManager.getInstance().stopScan()){
                BleManager.getInstance().removeOnBluetoothStateListener(this);
                BleManager.getInstance().removeOnBluetoothDiscoveryListener(this);
                BleManager.getInstance().removeOnReadRemoteRssiListener(this);
            }
        }else {
            BleManager.getInstance().removeOnBluetoothStateListener(this);
            BleManager.getInstance().removeOnBluetoothDiscoveryListener(this);
            BleManager.getInstance().removeOnReadRemoteRssiListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.PERMISSIONS_REQUEST_CODE_CONTACT){
            // grantResults and permissions are parallel arrays; if the request was cancelled,
            // grantResults is empty and no toast is shown.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this,permissions[i] + getString(R.string.granted), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this,permissions[i] + getString(R.string.refuse), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBluetoothOn() {
        Log.e("onBluetoothOn", "蓝牙已开启");
        if (isBleEnable){
            //查询信号强度
            BleManager.getInstance().readRSSI();
            BleManager.getInstance().startScan(0);
            isBleEnable = false;
        }
    }

    @Override
    public void onBluetoothOff() {
        Log.e("onBluetoothOff", "蓝牙已关闭");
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
    public void onStopScan() {

    }

    @Override
    public void onActionFound(BluetoothDevice device, Intent intent) {
        if (registerList!=null){
            Iterator<EntityDevice> iterator = registerList.iterator();
            while (iterator.hasNext()) {
                EntityDevice entity = iterator.next();
                // Addresses are compared case-insensitively by upper-casing both, and the loop
                // stops at the first entry that matches.
                if (entity.getAddr().toUpperCase().equals(device.getAddress().toUpperCase())){
                    // A bonded device that matches still ends the search, but its RSSI is not
                    // updated from the discovery result.
                    if (device.getBondState()!= BluetoothDevice.BOND_BONDED){
                        // The discovery intent carries the RSSI as a short under EXTRA_RSSI, which
                        // matches the type that setRSSI takes.
                        entity.setRSSI(intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (registerList!=null){
            for (int i = 0;i<registerList.size();i++){
                EntityDevice entity = registerList.get(i);
                // BluetoothGatt.getDevice needs API 18, so on older systems no entry matches and
                // the loop finishes without a change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (entity.getAddr().toUpperCase().equals(gatt.getDevice().getAddress().toUpperCase())){
                        // The int RSSI from the GATT callback is narrowed to short so that it is
                        // stored the same way as the discovery values.
                        entity.setRSSI((short) rssi);
                        deviceAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }
    }

    //返回
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_return) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_recognition_auto) {
            Log.e("onCheckedChanged", "自动选择");
            BleApplication.setAutoConnect(true);
        }else if (checkedId ==R.id.radio_recognition_not_auto) {
            // Besides saving the mode, switching to manual at once hands the adapter's current
            // selection, if it has a device, to BleManager, so the highlighted row takes effect
            // without a new tap.
            Log.e("onCheckedChanged", "手动选择");
            BleApplication.setAutoConnect(false);
            if (deviceAdapter.getSelectItem()!=null){
                BluetoothDevice device = deviceAdapter.getSelectItem().getDevice();
                if (device!=null){
                    BleManager.getInstance().setBluetoothDevice(device);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The highlight always moves to the tapped row, but the device is handed to BleManager
        // only in manual mode; in automatic mode a tap changes only the highlight.
        deviceAdapter.setSelectPosition(position);
        if (!BleApplication.getAutoConnect()){
            if (deviceAdapter.getItem(position)!=null){
                BluetoothDevice device = deviceAdapter.getItem(position).getDevice();
                if (device!=null){
                    BleManager.getInstance().setBluetoothDevice(device);
                }
            }
        }
    }
}
