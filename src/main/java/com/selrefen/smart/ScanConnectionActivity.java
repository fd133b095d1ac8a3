/*
 * Runs one connection attempt to a registered BLE device while showing progress text, then closes
 * itself. onCreate picks one of three paths. With auto-connect it scans, onActionFound records
 * signal strength for registered devices, and onStopScan connects to the first device after
 * sorting. With a link already open it disconnects and reconnects to that same device from
 * onDisconnect; otherwise it calls connect() with no device. The isStartScan and isDisConnect
 * flags make onStopScan and onDisconnect act only for a scan or disconnect this activity started.
 */
package com.selrefen.smart;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.BleApplication;
import com.selrefen.smart.blemanager.BleManager;
import com.selrefen.smart.blemanager.EntityDevice;
import com.selrefen.smart.blemanager.OnConnectionStateChangeListener;
import com.selrefen.smart.blemanager.OnBluetoothDiscoveryListener;
import com.selrefen.smart.util.BasicsUtil;
import com.selrefen.smart.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ScanConnectionActivity extends BaseActivity implements OnBluetoothDiscoveryListener, OnConnectionStateChangeListener {

    /**
     * Status messages indexed 0 to 8; every read checks the array length first and falls back to
     * built-in English text when the resource array is shorter.
     */
    private String[] connectDescribe;
    private TextView textState;//显示当前连接状态
    private LinearLayout linearLayoutStroke;
    private List<EntityDevice> registerList = new ArrayList<>();

    private boolean isDisConnect = false;
    private boolean isStartScan = false;
    /**
     * Target for the reconnect in onDisconnect; set either from the current connection in onCreate
     * or from entry 0 of the sorted list in onStopScan.
     */
    private EntityDevice device;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_connection);

        textState = findViewById(R.id.textState);
        linearLayoutStroke = findViewById(R.id.LinearLayoutStroke);
        connectDescribe = getResources().getStringArray(R.array.connect_describe);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int mScreenWidth = mDisplayMetrics.widthPixels;
        int mScreenHeight = mDisplayMetrics.heightPixels;
        // Example: a 1080 x 2340 portrait screen gives a box of 972 x 936 pixels; in landscape the
        // two factors swap axes.
        if (mScreenHeight > mScreenWidth) {

            setViewSize(linearLayoutStroke, (int) (mScreenWidth * 0.9), (int) (mScreenHeight / 2.5));

        } else {

            setViewSize(linearLayoutStroke, (int) (mScreenWidth / 2.5), (int) (mScreenHeight * 0.9));
        }

        registerList = getRegisterList();

        if (registerList != null && registerList.size() > 0) {

            // The connection listener is registered on every non-empty path, the discovery
            // listener only when scanning.
            BleManager.getInstance().registerOnConnectionStateChangeListener(this);
            if (BleApplication.getAutoConnect()) {

                BleManager.getInstance().registerOnBluetoothDiscoveryListener(this);
                isStartScan = true;
                textState.setText(connectDescribe != null && connectDescribe.length > 0 ?
                        connectDescribe[0] : "Start scanning registered online devices......");
                // No connect is issued here; the choice waits for onStopScan, after onActionFound
                // has had the chance to fill in RSSI values.
                BleManager.getInstance().startScan(6000);

            } else if (BleManager.getInstance().isConnection()) {

                isDisConnect = true;
                device = new EntityDevice();
                device.setDevice(BleManager.getInstance().getBluetoothDevice());
                textState.setText(connectDescribe != null && connectDescribe.length > 2 ?
                        connectDescribe[2] : "Connection device is different from the specified device, start to disconnect the device......");
                BleManager.getInstance().disConnect();

            } else {

                textState.setText(connectDescribe != null && connectDescribe.length > 1 ?
                        connectDescribe[1] : "Start connecting to the specified device......");
                BleManager.getInstance().connect();
            }

        } else {

            textState.setText(connectDescribe != null && connectDescribe.length > 8 ?
                    connectDescribe[8] : "No devices available!");

            // With nothing registered the message stays visible for 500 ms before the activity
            // closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BleManager.getInstance().isDiscovering()) {
            BleManager.getInstance().stopScan();
        }
        // Both removals run unconditionally, including on the empty-list path where neither
        // listener was registered.
        BleManager.getInstance().removeOnBluetoothDiscoveryListener(this);
        BleManager.getInstance().removeOnConnectionStateChangeListener(this);
    }

    @Override
    public boolean onConnection(BluetoothGatt gatt) {
        textState.setText(connectDescribe != null && connectDescribe.length > 4 ?
                connectDescribe[4] : "Connected to remote device, start to find service, please wait......");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Service discovery needs API 18; the discoverServices result is returned as is, and
            // older versions get false.
            return gatt.discoverServices();
        }
        return false;
    }

    @Override
    public void onDisconnect(BluetoothGatt gatt) {
        if (isDisConnect) {

            // The flag is cleared before reconnecting so a later, unrequested disconnect does not
            // start another reconnect; the old gatt is closed before the new connect call.
            isDisConnect = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                gatt.close();
            }
            textState.setText(connectDescribe != null && connectDescribe.length > 3 ?
                    connectDescribe[3] : "Device disconnected, start connecting to new device......");
            BleManager.getInstance().connect(device.getDevice(), false);
        }
    }

    @Override
    public void onConnectionTimedOut(BluetoothGatt gatt) {
        textState.setText(connectDescribe != null && connectDescribe.length > 6 ?
                connectDescribe[6] : "Connecting to remote device timed out!");
        finish();
    }

    @Override
    public boolean onConnectionFail(BluetoothGatt gatt, int status) {
        textState.setText(connectDescribe != null && connectDescribe.length > 7 ?
                connectDescribe[7] : "Failed to connect to remote device!");
        finish();
        return false;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        textState.setText(connectDescribe != null && connectDescribe.length > 5 ?
                connectDescribe[5] : "The Bluetooth service of the remote device has been found. It is allowed to start the data receiving and sending processing!");
        // Only this path sets Constants.START_CHARACTERISTIC_CHANGED as the result code; finishing
        // on timeout or failure leaves the default result.
        setResult(Constants.START_CHARACTERISTIC_CHANGED);
        finish();
    }

    @Override
    public void onStartScan() {

    }

    @Override
    public void onStopScan() {
        // Only the scan started in onCreate leads to a connection; the flag is cleared at once so
        // a second stop callback is ignored.
        if (isStartScan) {

            isStartScan = false;
            if (registerList != null && registerList.size() > 0) {

                // After orderDevList from strongest to weakest, entry 0 is taken as the device to
                // connect to.
                BasicsUtil.orderDevList(registerList, false);
                device = registerList.get(0);
                // If another link is open it is dropped first, and onDisconnect then connects to
                // the chosen device.
                if (BleManager.getInstance().isConnection()) {

                    isDisConnect = true;
                    textState.setText(connectDescribe != null && connectDescribe.length > 2 ?
                            connectDescribe[2] : "Connection device is different from the specified device, start to disconnect the device......");
                    BleManager.getInstance().disConnect();

                } else {

                    textState.setText(connectDescribe != null && connectDescribe.length > 1 ?
                            connectDescribe[1] : "Start connecting to the specified device......");
                    BleManager.getInstance().connect(device.getDevice(), false);
                }
            }
        }
    }

    @Override
    public void onActionFound(BluetoothDevice device, Intent intent) {
        if (registerList != null && registerList.size() > 0) {

            for (int i = 0; i < registerList.size(); i++) {
                EntityDevice item = registerList.get(i);
                // Addresses are compared after upper-casing both sides, so letter case does not
                // matter; already bonded devices are skipped, and only the first matching entry is
                // updated.
                if (item.getAddr().toUpperCase().equals(device.getAddress().toUpperCase())
                        && device.getBondState() != BluetoothDevice.BOND_BONDED) {

                    item.setRSSI(intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
                    break;
                }
            }
        }
    }

    /**
     * Overwrites the view's existing layout params in place, so the view must already have params
     * from its parent layout.
     */
    private void setViewSize(View v, int width, int height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);
    }
}
