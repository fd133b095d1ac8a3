package com.selrefen.smart.blemanager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrefen.smart.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * BLE Connection manager.
 */
public class BleManager {
    /**
     * Single shared BLE helper. GATT events are routed through msgHandler. All listener kinds
     * share one mListeners list and are filtered by interface type when events are dispatched.
     */
    private static final String TAG = "bleManager";
    /**
     * Request code used when asking the user to start bluetooth
     */
    private final static int REQUEST_ENABLE_BLUETOOTH = 1200;
    /**
     * Return Message ID
     */
    private final static int CONNECTED_STATE_CHANGED = 101;
    private final static int SERVICES_DISCOVERED = 102;
    private final static int CHARACTERISTIC_READ = 103;
    private final static int CHARACTERISTIC_WRITE = 104;
    private final static int CHARACTERISTIC_CHANGED = 105;
    private final static int READ_REMOTE_RSSI = 106;
    private final static int MTU_CHANGED = 107;
    /**
     * Client Characteristic Configuration descriptor. Writing it is what makes the peripheral
     * start or stop sending notifications and indications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Created lazily by getInstance. Building the instance also builds msgHandler, so the first
     * getInstance call must happen on a thread that has a Looper.
     */
    private static BleManager mInstance = null;
    Activity activity;
    /**
     * Bluetooth Adapter
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * default false
     */
    private boolean isEnabled = false;
    /**
     * Set to true only by a successful STATE_CONNECTED event while mDevice is set. Together with
     * isServicesDiscovered it gates readRSSI and the UUID-based read, write, notify and indicate
     * methods.
     */
    private boolean isConnection = false;
    /**
     * One list holds every listener kind. Registering skips an object already present, so an
     * object implementing several listener interfaces is stored once and still receives each of
     * its callbacks.
     */
    private List<OnBluetoothListener> mListeners = new ArrayList<>();
    private Context mContext;
    /**
     * Default MTU = 23 bytes
     */
    private int mtu = 23;
    /**
     * whether more than 30 seconds
     */
    private boolean isRepeat = false;
    /**
     * Whether FirstGetEnabled
     */
    private boolean isNotFirstGetEnabled = false;
    /**
     * Whether start scan
     */
    private boolean isStartScan = false;
    /**
     * Counts the scans started, so that the delayed stop of an earlier scan leaves a newer one
     * running.
     */
    private int scanCount = 0;
    /**
     * Handles LE scan results on Lollipop and later. Each result is repackaged in an Intent with
     * the same extras as the classic ACTION_FOUND broadcast, so discovery listeners see one
     * onActionFound shape on both scan paths.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // Advertisers without a name are skipped, as in the ACTION_FOUND branch of
            // msgReceiver.
            if (device.getName() != null) {
                for (int i = 0; i < mListeners.size(); i++) {
                    OnBluetoothListener l = mListeners.get(i);
                    if (l != null) {
                        if (l instanceof OnBluetoothDiscoveryListener) {
                            Intent intent = new Intent();
                            intent.putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
                            intent.putExtra(BluetoothDevice.EXTRA_CLASS, device.getBluetoothClass());
                            // ACTION_FOUND carries EXTRA_RSSI as a short, so the int RSSI is
                            // narrowed to match.
                            intent.putExtra(BluetoothDevice.EXTRA_RSSI, ((short) result.getRssi()));
                            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                            ((OnBluetoothDiscoveryListener) l).onActionFound(device, intent);
                        }
                    }
                }
            }

        }

        // Scan failures are not reported to listeners. A scan that did not start clears
        // isStartScan; one already started goes on.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
                isStartScan = false;
            }
        }
    };
    /**
     * GATT client of the current connection. It is null before the first connect and after
     * disConnect. The characteristic-level read, write and notification methods use it without
     * checking the connection flags.
     */
    private BluetoothGatt connectGatt;
    /**
     * Whether the services of the connected device have been discovered.
     */
    private boolean isServicesDiscovered;
    private BluetoothDevice mDevice;
    /**
     * Characteristic roles, each a service and characteristic pair. ReadPropertyUUID fills them
     * after every service discovery, or the setters set them by hand. They drive the no-argument
     * read, write, notify and indicate methods.
     */
    private UUID ReadServiceUUID;
    private UUID ReadCharaUUID;
    private UUID WriteServiceUUID;
    private UUID WriteCharaUUID;
    private UUID WriteServiceNoResponseUUID;
    private UUID WriteCharaNoResponseUUID;
    private UUID NotifyServiceUUID;
    private UUID NotifyCharaUUID;
    private UUID IndicateServiceUUID;
    private UUID IndicateCharaUUID;
    /**
     * Timer handler of the latest connect call made with autoConnect true. Each such call replaces
     * it.
     */
    private Handler handler;
    /**
     * Runs on a Bluetooth binder thread. Each callback only packs its arguments into a Message for
     * msgHandler, so listeners are never called from here directly.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Message message = new Message();
            message.obj = gatt;
            message.arg1 = status;
            message.arg2 = newState;
            message.what = CONNECTED_STATE_CHANGED;
            msgHandler.sendMessage(message);


        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Message msg = new Message();
            // A read result has three values, more than arg1 and arg2 can carry, so it travels in
            // a map. The key strings must match the ones read back in the CHARACTERISTIC_READ
            // case.
            Map<String, Object> map = new HashMap<>();
            map.put("GATT", gatt);
            map.put("GattCharacteristic", characteristic);
            map.put("Status", status);
            msg.obj = map;
            msg.what = CHARACTERISTIC_READ;
            msgHandler.sendMessage(msg);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Message msg = new Message();
            Map<String, Object> map = new HashMap<>();
            map.put("GATT", gatt);
            map.put("GattCharacteristic", characteristic);
            map.put("Status", status);
            msg.what = CHARACTERISTIC_WRITE;
            msg.obj = map;
            msgHandler.sendMessage(msg);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Below API 18 no change is forwarded, and msgHandler drops every message on those
            // versions anyway.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }
            Log.e(TAG, "onCharacteristicChanged()" + characteristic.getValue());
            Message msg = new Message();
            Map<String, Object> map = new HashMap<>();
            map.put("GATT", gatt);
            // Listeners get a copy holding this notification's value: the stack reuses the
            // characteristic for the next one before msgHandler runs.
            BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(characteristic.getUuid(),
                    characteristic.getProperties(), characteristic.getPermissions());
            copy.setValue(characteristic.getValue());
            map.put("GattCharacteristic", copy);
            msg.obj = map;
            msg.what = CHARACTERISTIC_CHANGED;
            msgHandler.sendMessage(msg);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only a successful discovery is forwarded. Any other status tears the connection down
            // here on the binder thread, and SERVICES_DISCOVERED listeners are not called.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message msg = new Message();
                msg.obj = gatt;
                msg.arg1 = status;
                msg.what = SERVICES_DISCOVERED;
                msgHandler.sendMessage(msg);
                // Request a new maximum data length.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mtu > 20) {
                    // Three bytes are added to the stored value, the size of the ATT header. The
                    // default 23 requests 26, setMTU(244) requests 247, and the 512 cap requests
                    // 515. A stored value of 20 or less sends no request. The outcome comes back
                    // as MTU_CHANGED.
                    connectGatt.requestMtu(mtu + 3);
                }
            } else {
                Log.e(TAG, "Service discovery failed. status = " + status);
                disConnect();
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Message msg = new Message();
            msg.obj = gatt;
            msg.arg1 = rssi;
            msg.arg2 = status;
            msg.what = READ_REMOTE_RSSI;
            msgHandler.sendMessage(msg);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Message msg = new Message();
            msg.obj = gatt;
            msg.arg1 = mtu;
            msg.arg2 = status;
            msg.what = MTU_CHANGED;
            msgHandler.sendMessage(msg);
        }
    };
    /**
     * Delivers GATT events to listeners on the thread whose Looper was current when the singleton
     * was built. Returning false lets the Handler's own handleMessage run as well, and that method
     * does nothing here.
     */
    private Handler msgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // On versions below API 18 every event is dropped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return false;
            }
            switch (msg.what) {
                case CONNECTED_STATE_CHANGED:
                    Log.d(TAG, "onConnectionStateChange()");
                    BluetoothGatt gatt = (BluetoothGatt) msg.obj;
                    int status = msg.arg1;
                    int newState = msg.arg2;
                    // Any non-success status goes to the else branch whatever newState says. A
                    // disconnect reported with an error status therefore reaches onConnectionFail,
                    // not onDisconnect.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothProfile.STATE_CONNECTING) {
                            // nothing to do while connecting
                        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                            // Becomes true when at least one listener's onConnection returns true.
                            // Such a listener takes over service discovery, and no
                            // discoverServices call is made here.
                            boolean isConnected = false;
                            for (int i = 0; i < mListeners.size(); i++) {
                                OnBluetoothListener l = mListeners.get(i);
                                if (l != null) {
                                    if (l instanceof OnConnectionStateChangeListener) {
                                        if (((OnConnectionStateChangeListener) l).onConnection(gatt)) {
                                            isConnected = true;
                                        }
                                    }
                                }
                            }
                            if (!isConnected) {
                                gatt.discoverServices();
                            }
                            Log.d(TAG, "连接成功");
                            // The flags move only while a target device is set.
                            // isServicesDiscovered is reset because the new connection has not
                            // been discovered yet.
                            if (mDevice != null) {
                                isServicesDiscovered = false;
                                isConnection = true;
                            }
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                            // nothing to do while disconnecting
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            // A dropped link resets the flags, as a failed one does below.
                            if (mDevice != null) {
                                isServicesDiscovered = false;
                                isConnection = false;
                                clearUUID();
                            }
                            for (int i = 0; i < mListeners.size(); i++) {
                                OnBluetoothListener l = mListeners.get(i);
                                if (l != null) {
                                    if (l instanceof OnConnectionStateChangeListener) {
                                        ((OnConnectionStateChangeListener) l).onDisconnect(gatt);
                                    }
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < mListeners.size(); i++) {
                            OnBluetoothListener l = mListeners.get(i);
                            if (l != null) {
                                if (l instanceof OnConnectionStateChangeListener) {
                                    ((OnConnectionStateChangeListener) l).onConnectionFail(gatt, status);
                                }
                            }
                        }
                        Log.e(TAG, "失败==" + status);
                        // UUID roles from the failed connection are dropped, so the no-argument
                        // helpers cannot aim at its services.
                        if (mDevice != null) {
                            isServicesDiscovered = false;
                            isConnection = false;
                            clearUUID();
                        }
                    }
                    break;
                case SERVICES_DISCOVERED:
                    BluetoothGatt discoveredGatt = (BluetoothGatt) msg.obj;
                    int discoveredStatus = msg.arg1;
                    // UUID roles are filled, and isServicesDiscovered is set, before any listener
                    // runs. A listener can therefore call startNotification() or
                    // writeCharacteristic(byte[]) straight from onServicesDiscovered and pass the
                    // connection gate.
                    ReadPropertyUUID();
                    Log.e(TAG, "onServicesDiscovered()" + "---建立连接");
                    if (mDevice != null) {
                        isServicesDiscovered = true;
                    }
                    for (int i = 0; i < mListeners.size(); i++) {
                        OnBluetoothListener l = mListeners.get(i);
                        if (l != null) {
                            if (l instanceof OnConnectionStateChangeListener) {
                                ((OnConnectionStateChangeListener) l).onServicesDiscovered(discoveredGatt, discoveredStatus);
                            }
                        }
                    }
                    break;
                case CHARACTERISTIC_READ:
                    Map<String, Object> readMap = (Map<String, Object>) msg.obj;
                    BluetoothGatt readGatt = (BluetoothGatt) readMap.get("GATT");
                    BluetoothGattCharacteristic readCharacteristic = (BluetoothGattCharacteristic) readMap
                            .get("GattCharacteristic");
                    int readStatus = (int) readMap.get("Status");
                    Log.e(TAG, "onCharacteristicRead()");
                    for (int i = 0; i < mListeners.size(); i++) {
                        OnBluetoothListener l = mListeners.get(i);
                        if (l != null) {
                            if (l instanceof OnCharacteristicReadListener) {
                                ((OnCharacteristicReadListener) l)
                                        .onCharacteristicRead(readGatt, readCharacteristic, readStatus);
                            }
                        }
                    }
                    break;
                case CHARACTERISTIC_WRITE:
                    Map<String, Object> writeMap = (Map<String, Object>) msg.obj;
                    BluetoothGatt writeGatt = (BluetoothGatt) writeMap.get("GATT");
                    BluetoothGattCharacteristic writtenCharacteristic = (BluetoothGattCharacteristic) writeMap
                            .get("GattCharacteristic");
                    int writeStatus = (int) writeMap.get("Status");

                    for (int i = 0; i < mListeners.size(); i++) {
                        OnBluetoothListener l = mListeners.get(i);
                        if (l != null) {
                            if (l instanceof OnCharacteristicWriteListener) {
                                ((OnCharacteristicWriteListener) l)
                                        .onCharacteristicWrite(writeGatt, writtenCharacteristic, writeStatus);
                            }
                        }
                    }
                    break;
                case CHARACTERISTIC_CHANGED:
                    Map<String, Object> changedMap = (Map<String, Object>) msg.obj;
                    BluetoothGatt changedGatt = (BluetoothGatt) changedMap.get("GATT");
                    BluetoothGattCharacteristic changedCharacteristic = (BluetoothGattCharacteristic) changedMap
                            .get("GattCharacteristic");
                    // ------------------- Are there notifications that arrives -----------------

                    for (int i = 0; i < mListeners.size(); i++) {
                        OnBluetoothListener l = mListeners.get(i);
                        if (l != null) {
                            if (l instanceof OnCharacteristicChangedListener) {
                                ((OnCharacteristicChangedListener) l)
                                        .onCharacteristicChanged(changedGatt, changedCharacteristic);
                            }
                        }
                    }
                    break;
                case READ_REMOTE_RSSI:
                    BluetoothGatt rssiGatt = (BluetoothGatt) msg.obj;
                    int rssi = msg.arg1;
                    int rssiStatus = msg.arg2;
                    Log.e(TAG, "onReadRemoteRssi() RSSI=" + rssi + " status=" + rssiStatus);
                    for (int i = 0; i < mListeners.size(); i++) {
                        OnBluetoothListener l = mListeners.get(i);
                        if (l != null) {
                            if (l instanceof OnReadRemoteRssiListener) {
                                ((OnReadRemoteRssiListener) l).onReadRemoteRssi(rssiGatt, rssi, rssiStatus);
                            }
                        }
                    }
                    break;
                // This local mtu shadows the field. The negotiated value goes to listeners but is
                // not stored, so the field keeps the requested size.
                case MTU_CHANGED: {
                    BluetoothGatt mtuGatt = (BluetoothGatt) msg.obj;
                    int mtu = msg.arg1;
                    int mtuStatus = msg.arg2;
                    for (int i = 0; i < mListeners.size(); i++) {
                        OnBluetoothListener l = mListeners.get(i);
                        if (l != null) {
                            if (l instanceof OnMtuChangedListener) {
                                ((OnMtuChangedListener) l).onMtuChanged(mtuGatt, mtu, mtuStatus);
                            }
                        }
                    }
                    Log.d(TAG, "onMtuChanged mtu=" + mtu + ",status=" + mtuStatus);

                }
                break;
            }
            return false;
        }
    });

    /**
     * Get BleManager instance.
     *
     * @return BleManager
     */
    public static synchronized BleManager getInstance() {
        if (null == mInstance) {
            mInstance = new BleManager();
        }
        return mInstance;
    }

    /**
     * Initialize BluetoothAdapter.
     *
     * @param context context
     */
    public void init(Context context) {
        // Must run before any method that uses bluetoothAdapter. On a device without Bluetooth the
        // adapter stays null and no receiver is registered.
        this.mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (null != bluetoothManager) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }

        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (null != bluetoothAdapter) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            filter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            // Each init call registers a new receiver, so a second call would deliver every
            // broadcast to listeners twice.
            mContext.registerReceiver(new msgReceiver(), filter);
        }

    }

    /**
     * Return whether bluetooth is enabled
     *
     * @return boolean
     */
    public boolean isEnabled() {
        // The answer is read from the adapter only on the first call that finds an adapter, and
        // later calls return the cached flag. The ACTION_STATE_CHANGED receiver and disable() keep
        // that flag current. startScan, stopScan and isDiscovering check the field, not the
        // adapter, so they report false until this method has run once or a STATE_ON broadcast has
        // arrived.
        if (!isNotFirstGetEnabled) {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    isEnabled = true;
                }
                // The cache is latched only when an adapter exists. With no adapter the flag stays
                // false and the next call checks again.
                isNotFirstGetEnabled = true;
            } else {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    /**
     * Enable Bluetooth.Please use enable(Activity activity)
     */
    public void enable() {
        if (null != bluetoothAdapter) {
            // Asks the adapter to turn on without prompting the user. The cached flag changes
            // later, when the STATE_ON broadcast arrives.
            bluetoothAdapter.enable();
        }
    }

    /**
     * Use the Intent to start bluetooth
     *
     * @param activity Activity
     */
    public void enable(Activity activity) {
        // The outcome reaches the activity's onActivityResult with request code 1200.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
    }

    /**
     * Disable Bluetooth.
     */
    public boolean disable() {
        // The adapter is called only when the cached flag says Bluetooth is on. The scan flag is
        // cleared either way.
        boolean isDisabled = false;
        if (bluetoothAdapter != null) {
            if (isEnabled) {
                isDisabled = bluetoothAdapter.disable();
            }
        }
        if (isDisabled)
            isEnabled = false;
        isStartScan = false;
        return isDisabled;
    }

    /**
     * Is it scanning
     */
    public boolean isDiscovering() {
        if (isEnabled) {
            // On Lollipop and later this reports the flag kept by startScan and stopScan, not the
            // LE scanner's own state. On older versions it asks the adapter about classic
            // discovery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return isStartScan;
            } else {
                return bluetoothAdapter.isDiscovering();
            }

        } else {
            return false;
        }
    }

    /**
     * Scanning for 12 seconds.
     */
    public boolean startScan() {
        // Default of 12000 ms, which is 12 s, before stopScan runs.
        return startScan(12000);
    }

    /**
     * Customize the scan time.
     *
     * @param timeout In milliseconds
     */
    public boolean startScan(int timeout) {
        // The flag is reset first, so a disabled adapter returns false.
        isStartScan = false;
        if (isEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
                isStartScan = true;
                // A timeout of 0 or less leaves the scan running until stopScan is called. The
                // delayed stop runs on the Looper of the calling thread, which must have one.
                final int scan = ++scanCount;
                if (timeout > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scan == scanCount) {
                                stopScan();
                            }
                        }
                    }, timeout);
                }
                if (isStartScan) {
                    for (OnBluetoothListener l : mListeners) {
                        if (l instanceof OnBluetoothDiscoveryListener) {
                            ((OnBluetoothDiscoveryListener) l).onStartScan();
                        }
                    }
                }
            } else {
                // Classic discovery is used below Lollipop. The timeout is not applied here.
                // onStartScan and onStopScan come from the DISCOVERY_STARTED and
                // DISCOVERY_FINISHED broadcasts instead.
                isStartScan = bluetoothAdapter.startDiscovery();
            }
        }
        return isStartScan;
    }

    /**
     * Specify to scan the BLE device.
     */
    public boolean startScan(List<ScanFilter> filters, ScanSettings settings) {
        return startScan(filters, settings, 12000);
    }

    /**
     * Specify to scan the BLE device.
     */
    public boolean startScan(List<ScanFilter> filters, ScanSettings settings, int timeout) {
        // Below Lollipop nothing starts and false is returned, since filters and settings exist
        // only for the LE scanner.
        isStartScan = false;
        if (isEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, scanCallback);
                isStartScan = true;
                final int scan = ++scanCount;
                if (timeout > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scan == scanCount) {
                                stopScan();
                            }
                        }
                    }, timeout);
                }
                if (isStartScan) {
                    for (OnBluetoothListener l : mListeners) {
                        if (l instanceof OnBluetoothDiscoveryListener) {
                            ((OnBluetoothDiscoveryListener) l).onStartScan();
                        }
                    }
                }
            }
        }
        return isStartScan;
    }

    /**
     * Stop scanning device
     */
    public boolean stopScan() {
        boolean isStop = false;
        // Nothing is stopped when the cached flag is false, but isStartScan is still cleared.
        if (isEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // For LE scans onStopScan is sent directly from here. Classic discovery reports it
                // through ACTION_DISCOVERY_FINISHED.
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                for (int i = 0; i < mListeners.size(); i++) {
                    OnBluetoothListener l = mListeners.get(i);
                    if (l instanceof OnBluetoothDiscoveryListener) {
                        ((OnBluetoothDiscoveryListener) l).onStopScan();
                    }
                }
                isStop = true;
            } else {
                isStop = bluetoothAdapter.cancelDiscovery();
            }
        }
        isStartScan = false;
        return isStop;
    }

    /**
     * 获取蓝牙设备的名字
     */
    public String getBluetoothName() {
        return bluetoothAdapter.getName();
    }

    /**
     * 设置蓝牙设备的名字
     */
    public boolean setBluetoothName(String name) {
        return bluetoothAdapter.setName(name);
    }

    /**
     * Get the MAC address of the bluetooth device.
     */
    public String getBluetoothAddress() {
        return bluetoothAdapter.getAddress();
    }

    /**
     * @return the set of paired devices
     */
    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * Validate a String BLE Address for correctness.
     *
     * @param address address
     * @return True if the address is valid, false otherwise
     */
    public boolean checkBluetoothAddress(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * Get a BluetoothDevice object for the given Bluetooth hardware address. Valid Bluetooth hardware addresses must be
     * upper case, in a format like 00:11:22:33:AA:BB. You can use {@link #checkBluetoothAddress} to validate a Bluetooth
     * address. A {@link BluetoothDevice} will always be returned for a valid hardware address, even if this adapter has
     * never seen that device.
     *
     * @param address adress
     */
    public BluetoothDevice getRemoteDevice(String address) {
        return bluetoothAdapter.getRemoteDevice(address);
    }

    /**
     * Get a {@link BluetoothDevice} object for the given Bluetooth hardware address.
     * <p>
     * Valid Bluetooth hardware addresses must be 6 bytes. This method expects the address in network byte order (MSB
     * first).
     * <p>
     * A {@link BluetoothDevice} will always be returned for a valid hardware address, even if this adapter has never
     * seen that device
     *
     * @param address Bluetooth MAC address (6 bytes)
     * @return the instance of Bluetooth device
     */
    public BluetoothDevice getRemoteDevice(byte[] address) {
        // Returns null below API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return bluetoothAdapter.getRemoteDevice(address);
        } else {
            return null;
        }
    }

    /**
     * Get BluetoothDevice
     *
     * @return BluetoothDevice
     */
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    /**
     * Set BluetoothDevice to connect
     *
     * @param device BluetoothDevice
     */
    public void setBluetoothDevice(BluetoothDevice device) {
        this.mDevice = device;
    }

    /**
     * Connect device.Auto Connect:false.
     */
    public void connect() {
        if (mDevice != null) {
            connect(mDevice, false);
        }
    }

    /**
     * Connect device.Auto Connect
     *
     * @param autoConnect is auto Connect?
     */
    public void connect(boolean autoConnect) {
        if (mDevice != null) {
            connect(mDevice, autoConnect);
        }
    }

    /**
     * Connect to devices by address.AutoConnect:false.
     *
     * @param address address
     */
    public void connect(String address) {
        connect(address, false);
    }

    /**
     * Connect to devices by address.AutoConnect
     *
     * @param address     address
     * @param autoConnect is AutoConnect?
     */
    public void connect(String address, boolean autoConnect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // getRemoteDevice throws IllegalArgumentException for an address that
            // checkBluetoothAddress would reject.
            connect(getRemoteDevice(address), autoConnect);
        }
    }

    /**
     * Only connect to devices.
     *
     * @param device      The device information must be the device you scan
     * @param autoConnect is AutoConnect?
     */
    public void connect(BluetoothDevice device, boolean autoConnect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The given device becomes the remembered target, and connectGatt is replaced by the
            // new client even if a connection is already open; the earlier client is closed.
            if (mDevice == null || !mDevice.equals(device)) {
                mDevice = device;
            }
            if (mDevice != null) {
                if (connectGatt != null) {
                    connectGatt.close();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectGatt = mDevice.connectGatt(mContext, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    connectGatt = mDevice.connectGatt(mContext, autoConnect, gattCallback);
                }
                // Applies a one-shot 30 s check to autoConnect connections. isRepeat is reset so
                // that a previous window's value cannot suppress this one.
                if (autoConnect) {
                    isRepeat = false;
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Fires only if the target is still set and no connection came up
                            // within 30000 ms. Otherwise isRepeat just records that the window has
                            // passed.
                            if (!isRepeat && mDevice != null && !isConnection) {
                                for (OnBluetoothListener l : mListeners) {
                                    if (l instanceof OnConnectionStateChangeListener) {
                                        ((OnConnectionStateChangeListener) l).onConnectionTimedOut(connectGatt);
                                    }
                                }
                                isConnection = false;
                                isServicesDiscovered = false;
                                disConnect();
                                handler.removeCallbacks(this);
                            } else {
                                isRepeat = true;
                            }
                        }
                    }, 30000);
                }
            }
        }
    }

    /**
     * connect device
     */
    public void reconnect() {
        // Reuses the existing client. After disConnect, connectGatt is null, so connect() must be
        // used instead.
        if (mDevice != null && connectGatt != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                connectGatt.connect();
            }
        }
    }

    /**
     * Disconnect from the device.
     */
    public void disConnect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mDevice == null)
                return;
            // mDevice stays set so that connect() can reach the same device again. The connection
            // flags and UUID roles are reset right away, before the DISCONNECTED event arrives.
            if (null != connectGatt) {
                connectGatt.disconnect();
                connectGatt = null;
                isConnection = false;
                isServicesDiscovered = false;
                clearUUID();
            }
        }
    }

    /**
     * Read the RSSI of the remote device.
     *
     * @return When the result is asynchronously returned{@link OnReadRemoteRssiListener} will use the callback
     */
    public boolean readRSSI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mDevice == null)
                return false;
            // The RSSI value arrives later through OnReadRemoteRssiListener.
            if (connectGatt != null && isConnection && isServicesDiscovered) {
                return connectGatt.readRemoteRssi();
            }
        }
        return false;
    }

    /**
     * Open Notifications.
     *
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean startNotification() {
        if (null != NotifyServiceUUID && null != NotifyCharaUUID) {
            return startNotification(NotifyServiceUUID, NotifyCharaUUID);
        }
        return false;
    }

    /**
     * Open Notifications and specify the service chara.
     *
     * @param serviceUUID    Service UUID
     * @param notifyCharaUUID chara UUID
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean startNotification(String serviceUUID, String notifyCharaUUID) {
        return startNotification(UUID.fromString(serviceUUID), UUID.fromString(notifyCharaUUID));
    }

    /**
     * Open Notifications and specify the service chara.
     *
     * @param serviceUUID    Service UUID
     * @param notifyCharaUUID chara UUID
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean startNotification(UUID serviceUUID, UUID notifyCharaUUID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mDevice == null)
                return false;
            if (connectGatt != null && isConnection && isServicesDiscovered) {
                BluetoothGattService service = connectGatt.getService(serviceUUID);
                if (null != service) {
                    BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(notifyCharaUUID);
                    if (null != gattCharacteristic) {
                        return startNotification(gattCharacteristic);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Open Notifications and specify the BluetoothGattCharacteristic
     *
     * @param gattCharacteristic BluetoothGattCharacteristic
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean startNotification(BluetoothGattCharacteristic gattCharacteristic) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (connectGatt != null && gattCharacteristic != null) {
                // A characteristic without the notify property is refused before any state
                // changes.
                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    return false;
                }
                Log.d("BLE", "gatt.setCharacteristicNotification(" + gattCharacteristic.getUuid() + ", true)");
                // Both steps are needed. setCharacteristicNotification only enables local
                // delivery, while the descriptor write tells the peripheral to send. The boolean
                // returned says only whether the write was queued. Its result arrives in
                // onDescriptorWrite, which is not passed on to listeners.
                if (connectGatt.setCharacteristicNotification(gattCharacteristic, true)) {
                    BluetoothGattDescriptor descriptor = gattCharacteristic
                            .getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION_UUID);
                    if (null != descriptor) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        Log.v("BLE", "Enabling notifications for " + gattCharacteristic.getUuid());
                        Log.d("BLE", "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIGURATION_UUID
                                + ", value=0x02-00)");
                        return connectGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turn off the notification switch
     *
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean stopNotification() {
        if (null != NotifyServiceUUID && null != NotifyCharaUUID) {
            return stopNotification(NotifyServiceUUID, NotifyCharaUUID);
        }
        return false;
    }

    /**
     * Turn off the notification switch.Specify the service chara.
     *
     * @param serviceUUID    Service UUID
     * @param notifyCharaUUID chara UUID
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean stopNotification(String serviceUUID, String notifyCharaUUID) {
        return stopNotification(UUID.fromString(serviceUUID), UUID.fromString(notifyCharaUUID));
    }

    /**
     * Turn off the notification switch.Specify the service chara.
     *
     * @param serviceUUID    Service UUID
     * @param notifyCharaUUID chara UUID
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean stopNotification(UUID serviceUUID, UUID notifyCharaUUID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mDevice == null)
                return false;
            if (connectGatt != null && isConnection && isServicesDiscovered) {
                BluetoothGattService service = connectGatt.getService(serviceUUID);
                if (null != service) {
                    BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(notifyCharaUUID);
                    if (null != gattCharacteristic) {
                        return stopNotification(gattCharacteristic);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turn off the notification switch
     *
     * @param gattCharacteristic BluetoothGattCharacteristic
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean stopNotification(BluetoothGattCharacteristic gattCharacteristic) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (connectGatt != null && gattCharacteristic != null) {
                // No property check is made here. Local delivery is switched off first, then the
                // descriptor is written with the disable value.
                if (connectGatt.setCharacteristicNotification(gattCharacteristic, false)) {
                    BluetoothGattDescriptor descriptor = gattCharacteristic
                            .getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION_UUID);
                    if (null != descriptor) {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        return connectGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Open Indication.
     *
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean startIndication() {
        if (null != IndicateServiceUUID && null != IndicateCharaUUID) {
            return startIndication(IndicateServiceUUID, IndicateCharaUUID);
        }
        return false;
    }

    /**
     * Open Indication and specify the BluetoothGattCharacteristic
     *
     * @param gattCharacteristic BluetoothGattCharacteristic
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean startIndication(BluetoothGattCharacteristic gattCharacteristic) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (connectGatt != null && gattCharacteristic != null) {
                // A characteristic without the indicate property is refused before any state
                // changes.
                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
                    return false;
                }
                Log.d("BLE", "gatt.setCharacteristicNotification(" + gattCharacteristic.getUuid() + ", true)");
                if (connectGatt.setCharacteristicNotification(gattCharacteristic, true)) {
                    BluetoothGattDescriptor descriptor = gattCharacteristic
                            .getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION_UUID);
                    if (null != descriptor) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        Log.v("BLE", "Enabling indications for " + gattCharacteristic.getUuid());
                        Log.d("BLE", "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIGURATION_UUID
                                + ", value=0x02-00)");
                        return connectGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param serviceUUID      serviceUUID
     * @param indicateCharaUUID indicateCharaUUID
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean startIndication(UUID serviceUUID, UUID indicateCharaUUID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mDevice == null)
                return false;
            if (connectGatt != null && isConnection && isServicesDiscovered) {
                BluetoothGattService service = connectGatt.getService(serviceUUID);
                if (null != service) {
                    BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(indicateCharaUUID);
                    if (null != gattCharacteristic) {
                        return startIndication(gattCharacteristic);
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param serviceUUID      serviceUUID
     * @param indicateCharaUUID indicateCharaUUID
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean startIndication(String serviceUUID, String indicateCharaUUID) {
        return startIndication(UUID.fromString(serviceUUID), UUID.fromString(indicateCharaUUID));
    }

    /**
     * Turn off the Indication switch
     *
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean stopIndication() {
        if (null != IndicateServiceUUID && null != IndicateCharaUUID) {
            return stopIndication(IndicateServiceUUID, IndicateCharaUUID);
        }
        return false;
    }

    /**
     * Turn off the Indication switch and specify the service chara.
     *
     * @param serviceUUID      serviceUUID
     * @param indicateCharaUUID indicateCharaUUID
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean stopIndication(String serviceUUID, String indicateCharaUUID) {
        return stopIndication(UUID.fromString(serviceUUID), UUID.fromString(indicateCharaUUID));
    }

    /**
     * @param serviceUUID      serviceUUID
     * @param indicateCharaUUID indicateCharaUUID
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean stopIndication(UUID serviceUUID, UUID indicateCharaUUID) {
        // Indications are switched off the same way as notifications, because both are cleared by
        // writing the disable value to the same descriptor.
        return stopNotification(serviceUUID, indicateCharaUUID);
    }

    /**
     * @param gattCharacteristic BluetoothGattCharacteristic
     * @return When the result is asynchronously returned onDescriptorWrite was Call Back
     */
    public boolean stopIndication(BluetoothGattCharacteristic gattCharacteristic) {
        return stopNotification(gattCharacteristic);
    }

    /**
     * Read characteristics defaults to this
     * readServiceUUID,readntfCharaUUID
     *
     * @return When the result is asynchronously returned onCharacteristicRead is called back
     */
    public boolean readCharacteristic() {
        if (null != ReadServiceUUID && null != ReadCharaUUID) {
            return readCharacteristic(ReadServiceUUID, ReadCharaUUID);
        } else {
            return false;
        }
    }

    /**
     * Specify the service data to read characteristics
     *
     * @param serviceUUID      serviceUUID
     * @param readntfCharaUUID readntfCharaUUID
     * @return When the result is asynchronously returned onCharacteristicRead is called back
     */
    public boolean readCharacteristic(String serviceUUID, String readntfCharaUUID) {
        return readCharacteristic(UUID.fromString(serviceUUID), UUID.fromString(readntfCharaUUID));
    }

    /**
     * Specify the service data to read characteristics
     *
     * @param serviceUUID      serviceUUID
     * @param readntfCharaUUID readntfCharaUUID
     * @return When the result is asynchronously returned onCharacteristicRead is called back
     */
    public boolean readCharacteristic(UUID serviceUUID, UUID readntfCharaUUID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mDevice == null)
                return false;
            if (connectGatt != null && isConnection && isServicesDiscovered) {
                BluetoothGattService service = connectGatt.getService(serviceUUID);
                if (null != service) {
                    BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(readntfCharaUUID);
                    if (null != readCharacteristic) {
                        return readCharacteristic(readCharacteristic);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Specify BluetoothGattCharacteristic to read the data
     *
     * @param readCharacteristic BluetoothGattCharacteristic
     * @return When the result is asynchronously returned onCharacteristicRead is called back
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic readCharacteristic) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Expects connectGatt to be set. The value arrives through
            // OnCharacteristicReadListener.
            return connectGatt.readCharacteristic(readCharacteristic);
        } else {
            return false;
        }

    }

    /**
     * Writes the new value in byte to the characteristic
     * <p>
     * This function will automatically select the characteristic WriteServiceUUID,WriteCharaUUID or
     * WriteServiceNoResponseUUID,WriteCharaNoResponseUUID.
     *
     * @param value value
     */
    public boolean writeCharacteristic(byte[] value) {
        // Prefers the with-response pair. The no-response pair is used only when no with-response
        // pair is set, which is always the case after ReadPropertyUUID has matched one of its two
        // fixed services.
        if (null != WriteServiceUUID && null != WriteCharaUUID) {
            return writeCharacteristic(WriteServiceUUID, WriteCharaUUID, value);
        } else if (null != WriteServiceNoResponseUUID && null != WriteCharaNoResponseUUID) {
            return writeCharacteristic(WriteServiceNoResponseUUID, WriteCharaNoResponseUUID, value);
        }
        return false;
    }

    /**
     * Writes the new value in string to the characteristic
     * <p>
     * This function will automatically select the characteristic WriteServiceUUID,WriteCharaUUID or
     * WriteServiceNoResponseUUID,WriteCharaNoResponseUUID.
     *
     * @param value value
     */
    public boolean writeCharacteristic(String value) {
        if (null != WriteServiceUUID && null != WriteCharaUUID) {
            return writeCharacteristic(WriteServiceUUID, WriteCharaUUID, value);
        } else if (null != WriteServiceNoResponseUUID && null != WriteCharaNoResponseUUID) {
            return writeCharacteristic(WriteServiceNoResponseUUID, WriteCharaNoResponseUUID, value);
        }
        return false;
    }

    /**
     * Write data to the BluetoothGattCharacteristic
     *
     * @param characteristic BluetoothGattCharacteristic
     * @see #writeCharacteristic(UUID, UUID, byte[])
     * @see #writeCharacteristic(UUID, UUID, String)
     * @see #writeCharacteristic(UUID, UUID, byte[], int)
     * @see #writeCharacteristic(UUID, UUID, String, int)
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // A false return, for example while another GATT operation is still pending, starts a
            // fresh service discovery. That discovery reruns ReadPropertyUUID and the
            // onServicesDiscovered listeners.
            boolean status = connectGatt.writeCharacteristic(characteristic);
            if (status) {
                Log.e(TAG, "writeCharacteristic::写数据成功");
            } else {
                Log.e(TAG, "writeCharacteristic::写数据失败");
                getConnectGatt().discoverServices();
            }
            return status;
        } else {
            return false;
        }
    }

    /**
     * Write characteristic value
     *
     * @param serviceUUID      serviceUUID
     * @param writeCharacUUID  writeCharacUUID
     * @param value            value
     * @param writeType        write type: WRITE_TYPE_DEFAULT, WRITE_TYPE_NO_RESPONSE, WRITE_TYPE_SIGNED
     */
    public boolean writeCharacteristic(UUID serviceUUID, UUID writeCharacUUID, byte[] value, int writeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mDevice == null)
                return false;
            if (connectGatt != null && isConnection && isServicesDiscovered) {
                BluetoothGattService service = connectGatt.getService(serviceUUID);
                if (null != service) {
                    BluetoothGattCharacteristic charac = service.getCharacteristic(writeCharacUUID);
                    if (null != charac) {
                        charac.setValue(value);
                        charac.setWriteType(writeType);
                        return writeCharacteristic(charac);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Write characteristic value
     *
     * @param serviceUUID      serviceUUID
     * @param writeCharacUUID  writeCharacUUID
     * @param value            value
     * @param writeType        write type: WRITE_TYPE_DEFAULT, WRITE_TYPE_NO_RESPONSE, WRITE_TYPE_SIGNED
     */
    public boolean writeCharacteristic(UUID serviceUUID, UUID writeCharacUUID, String value, int writeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mDevice == null)
                return false;
            if (connectGatt != null && isConnection && isServicesDiscovered) {
                BluetoothGattService service = connectGatt.getService(serviceUUID);
                if (null != service) {
                    BluetoothGattCharacteristic charac = service.getCharacteristic(writeCharacUUID);
                    if (null != charac) {
                        charac.setValue(value);
                        charac.setWriteType(writeType);
                        return writeCharacteristic(charac);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Write characteristic value
     *
     * @param serviceUUID     service UUID
     * @param writeCharacUUID characteristic UUID
     * @param value           value
     */
    public boolean writeCharacteristic(UUID serviceUUID, UUID writeCharacUUID, byte[] value) {
        if (null != serviceUUID && null != writeCharacUUID) {
            // The write type follows the stored roles, checked in this order: the no-response
            // pair, then the with-response pair, then WRITE_TYPE_NO_RESPONSE for any other pair. A
            // characteristic stored in both pairs, such as one with both the WRITE and
            // WRITE_NO_RESPONSE properties, is therefore written without response.
            if (serviceUUID.equals(WriteServiceNoResponseUUID) && writeCharacUUID.equals(WriteCharaNoResponseUUID)) {// no response
                return writeCharacteristic(serviceUUID, writeCharacUUID, value,
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else if (serviceUUID.equals(WriteServiceUUID) && writeCharacUUID.equals(WriteCharaUUID)) {
                return writeCharacteristic(serviceUUID, writeCharacUUID, value,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                return writeCharacteristic(serviceUUID, writeCharacUUID, value,
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }
        }
        return false;
    }

    /**
     * Write characteristic value
     *
     * @param serviceUUID     service UUID
     * @param writeCharacUUID characteristic
     * @param value           value
     */
    public boolean writeCharacteristic(UUID serviceUUID, UUID writeCharacUUID, String value) {
        if (null != serviceUUID && null != writeCharacUUID) {
            if (serviceUUID.equals(WriteServiceNoResponseUUID) && writeCharacUUID.equals(WriteCharaNoResponseUUID)) {// no response
                return writeCharacteristic(serviceUUID, writeCharacUUID, value,
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else if (serviceUUID.equals(WriteServiceUUID) && writeCharacUUID.equals(WriteCharaUUID)) {
                return writeCharacteristic(serviceUUID, writeCharacUUID, value,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                return writeCharacteristic(serviceUUID, writeCharacUUID, value,
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }
        }
        return false;
    }

    /**
     * Write characteristic value
     *
     * @param serviceUUID      serviceUUID
     * @param writeCharacUUID  writeCharacUUID
     * @param value            value
     * @param writeType        write type: int
     *                         (WRITE_TYPE_DEFAULT,WRITE_TYPE_NO_RESPONSE,WRITE_TYPE_SIGNED)
     */
    public boolean writeCharacteristic(String serviceUUID, String writeCharacUUID, byte[] value, int writeType) {
        // UUID.fromString throws on a null or malformed string. The three-argument String
        // overloads check for null first and return false instead.
        return writeCharacteristic(UUID.fromString(serviceUUID), UUID.fromString(writeCharacUUID), value,
                writeType);
    }

    /**
     * Write characteristic
     *
     * @param serviceUUID      serviceUUID
     * @param writeCharacUUID  writeCharacUUID
     * @param value            value
     * @param writeType        write type: int
     *                         (WRITE_TYPE_DEFAULT,WRITE_TYPE_NO_RESPONSE,WRITE_TYPE_SIGNED)
     */
    public boolean writeCharacteristic(String serviceUUID, String writeCharacUUID, String value, int writeType) {
        return writeCharacteristic(UUID.fromString(serviceUUID), UUID.fromString(writeCharacUUID), value,
                writeType);
    }

    /**
     * Write characteristic; the write type is chosen from the stored write UUIDs.
     *
     * @param serviceUUID     serviceUUID
     * @param writeCharacUUID writeCharacUUID
     * @param value           value
     */
    public boolean writeCharacteristic(String serviceUUID, String writeCharacUUID, byte[] value) {
        // A null string gives false, but a malformed one still throws IllegalArgumentException.
        UUID sUUID = null, wCUUID = null;
        if (null != serviceUUID) {
            sUUID = UUID.fromString(serviceUUID);
        }
        if (null != writeCharacUUID) {
            wCUUID = UUID.fromString(writeCharacUUID);
        }
        if (null != sUUID && null != wCUUID) {
            if (sUUID.equals(WriteServiceNoResponseUUID) && wCUUID.equals(WriteCharaNoResponseUUID)) {// no response
                return writeCharacteristic(sUUID, wCUUID, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else if (sUUID.equals(WriteServiceUUID) && wCUUID.equals(WriteCharaUUID)) {
                return writeCharacteristic(sUUID, wCUUID, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                return writeCharacteristic(sUUID, wCUUID, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }
        } else {
            return false;
        }
    }

    /**
     * Write characteristic
     *
     * @param serviceUUID     service UUID
     * @param writeCharacUUID characteristic UUID
     * @param value           value
     */
    public boolean writeCharacteristic(String serviceUUID, String writeCharacUUID, String value) {
        UUID sUUID = null, wCUUID = null;
        if (null != serviceUUID) {
            sUUID = UUID.fromString(serviceUUID);
        }
        if (null != writeCharacUUID) {
            wCUUID = UUID.fromString(writeCharacUUID);
        }
        if (null != sUUID && null != wCUUID) {
            if (sUUID.equals(WriteServiceNoResponseUUID) && wCUUID.equals(WriteCharaNoResponseUUID)) {// no response
                return writeCharacteristic(sUUID, wCUUID, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else if (sUUID.equals(WriteServiceUUID) && wCUUID.equals(WriteCharaUUID)) {
                return writeCharacteristic(sUUID, wCUUID, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                return writeCharacteristic(sUUID, wCUUID, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }
        } else {
            return false;
        }
    }

    /**
     * Write with no response to the specified service and characteristic
     *
     * @param serviceUUID     serviceUUID
     * @param writeCharacUUID writeCharacUUID
     * @param value           value
     */
    public boolean writeNoResponseCharacteristic(String serviceUUID, String writeCharacUUID, byte[] value) {
        // Always uses WRITE_TYPE_NO_RESPONSE, whatever roles are stored.
        return writeCharacteristic(serviceUUID, writeCharacUUID, value,
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    /**
     * Write with no response to the specified service and characteristic
     *
     * @param serviceUUID     serviceUUID
     * @param writeCharacUUID writeCharacUUID
     * @param value           value
     */
    public boolean writeNoResponseCharacteristic(String serviceUUID, String writeCharacUUID, String value) {
        return writeCharacteristic(serviceUUID, writeCharacUUID, value,
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    /**
     * Set the MTU to request, at most 512
     *
     * @param mtu MTU
     */
    public void setMTU(int mtu) {
        // Caps the value at 512 with no lower bound. The value is read only when services are
        // discovered, so it must be set before that point to affect the request.
        if (mtu > 512) {
            this.mtu = 512;
        } else {
            this.mtu = mtu;
        }
    }

    /**
     * Get uuid of ReadCharacteristic
     *
     * @return UUID
     */
    public UUID getReadCharaUUID() {
        return ReadCharaUUID;
    }

    /**
     * Set up Read characteristic
     *
     * @param readCharaUUID UUID
     */
    public void setReadCharaUUID(UUID readCharaUUID) {
        ReadCharaUUID = readCharaUUID;
    }

    /**
     * Get UUID of the ReadService
     *
     * @return UUID
     */
    public UUID getReadServiceUUID() {
        return ReadServiceUUID;
    }

    /**
     * Set the Read service
     *
     * @param readServiceUUID UUID
     */
    public void setReadServiceUUID(UUID readServiceUUID) {
        ReadServiceUUID = readServiceUUID;
    }

    /**
     * Get WriteCharacteristic
     *
     * @return UUID
     */
    public UUID getWriteCharaUUID() {
        return WriteCharaUUID;
    }

    /**
     * Set up a Write Characteristic
     *
     * @param writeCharaUUID UUID
     */
    public void setWriteCharaUUID(UUID writeCharaUUID) {
        WriteCharaUUID = writeCharaUUID;
    }

    /**
     * Get UUID of WriteService
     *
     * @return UUID
     */
    public UUID getWriteServiceUUID() {
        return WriteServiceUUID;
    }

    /**
     * Set up WriteService
     *
     * @param writeServiceUUID UUID
     */
    public void setWriteServiceUUID(UUID writeServiceUUID) {
        WriteServiceUUID = writeServiceUUID;
    }

    /**
     * Get UUID of WriteCharaNoResponse
     *
     * @return UUID
     */
    public UUID getWriteCharaNoResponseUUID() {
        return WriteCharaNoResponseUUID;
    }

    /**
     * Set up a Write Characteristic No Response
     *
     * @param writeCharaNoResponseUUID UUID
     */
    public void setWriteCharaNoResponseUUID(UUID writeCharaNoResponseUUID) {
        WriteCharaNoResponseUUID = writeCharaNoResponseUUID;
    }

    /**
     * Get UUID of WriteServiceNoResponse.
     *
     * @return UUID
     */
    public UUID getWriteServiceNoResponseUUID() {
        return WriteServiceNoResponseUUID;
    }

    /**
     * Set up a Write Service No Response
     *
     * @param writeServiceNoResponseUUID UUID
     */
    public void setWriteServiceNoResponseUUID(UUID writeServiceNoResponseUUID) {
        WriteServiceNoResponseUUID = writeServiceNoResponseUUID;
    }

    /**
     * Get UUID of NotifyCharacteristic.
     *
     * @return UUID
     */
    public UUID getNotifyCharaUUID() {
        return NotifyCharaUUID;
    }

    /**
     * Set up a Notify Characteristic
     *
     * @param notifyCharaUUID UUID
     */
    public void setNotifyCharaUUID(UUID notifyCharaUUID) {
        NotifyCharaUUID = notifyCharaUUID;
    }

    /**
     * Get UUID of NotifyService
     *
     * @return UUID
     */
    public UUID getNotifyServiceUUID() {
        return NotifyServiceUUID;
    }

    /**
     * Set up a Notify Service
     *
     * @param notifyServiceUUID UUID
     */
    public void setNotifyServiceUUID(UUID notifyServiceUUID) {
        NotifyServiceUUID = notifyServiceUUID;
    }

    /**
     * Get the UUID of IndicateCharacteristic
     *
     * @return UUID
     */
    public UUID getIndicateCharaUUID() {
        return IndicateCharaUUID;
    }

    /**
     * Set up Indicate Characteristic
     *
     * @param indicateCharaUUID UUID
     */
    public void setIndicateCharaUUID(UUID indicateCharaUUID) {
        IndicateCharaUUID = indicateCharaUUID;
    }

    /**
     * Get UUID of IndicateService
     *
     * @return UUID
     */
    public UUID getIndicateServiceUUID() {
        return IndicateServiceUUID;
    }

    /**
     * Set up a Indicate Service
     *
     * @param indicateServiceUUID UUID
     */
    public void setIndicateServiceUUID(UUID indicateServiceUUID) {
        IndicateServiceUUID = indicateServiceUUID;
    }

    /**
     * Get Current BluetoothGatt
     *
     * @return BluetoothGatt
     */
    public BluetoothGatt getConnectGatt() {
        return connectGatt;
    }

    /**
     * Are you Connection
     *
     * @return boolean
     */
    public boolean isConnection() {
        return isConnection;
    }

    /**
     * Is Services discovered
     *
     * @return boolean
     */
    public boolean isServicesDiscovered() {
        return isServicesDiscovered;
    }

    /**
     * Get the currently used BluetoothAdapter object
     *
     * @return BluetoothAdapter
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * Read characteristics attributes
     */
    public void ReadPropertyUUID() {
        // Chooses UUID roles from the discovered services. A service with one of the two fixed
        // UUIDs sets every role explicitly and ends the loop. For any other service, each
        // characteristic with a matching property overwrites that role, so the last match in
        // service order wins. A fixed service found after other services still replaces all of
        // their roles.
        if (connectGatt == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            List<BluetoothGattService> list_service = connectGatt.getServices();
            for (BluetoothGattService s : list_service) {
                if (s.getUuid().toString().toLowerCase().equals(Constants.SERVICE_UUID_JDY19)) {
                    // Reads, no-response writes and notifications all share one characteristic
                    // here. The with-response write and indicate roles are cleared, so
                    // writeCharacteristic(byte[]) picks the no-response pair.
                    setReadServiceUUID(UUID.fromString(Constants.SERVICE_UUID_JDY19));
                    setWriteServiceUUID(null);
                    setWriteServiceNoResponseUUID(UUID.fromString(Constants.SERVICE_UUID_JDY19));
                    setNotifyServiceUUID(UUID.fromString(Constants.SERVICE_UUID_JDY19));
                    setIndicateServiceUUID(null);

                    setReadCharaUUID(UUID.fromString(Constants.READ_CHARA_UUID_JDY19));
                    setWriteCharaUUID(null);
                    setWriteCharaNoResponseUUID(UUID.fromString(Constants.WRITE_CHARA_UUID_JDY19));
                    setNotifyCharaUUID(UUID.fromString(Constants.NOTIFY_CHARA_UUID_JDY19));
                    setIndicateCharaUUID(null);
                    break;
                } else if (s.getUuid().toString().toLowerCase().equals(Constants.SERVICE_UUID_RACER03_HX)) {
                    setReadServiceUUID(UUID.fromString(Constants.SERVICE_UUID_RACER03_HX));
                    setWriteServiceUUID(null);
                    setWriteServiceNoResponseUUID(UUID.fromString(Constants.SERVICE_UUID_RACER03_HX));
                    setNotifyServiceUUID(UUID.fromString(Constants.SERVICE_UUID_RACER03_HX));
                    setIndicateServiceUUID(null);

                    // Reads and notifications share one characteristic here, while no-response
                    // writes use another.
                    setReadCharaUUID(UUID.fromString(Constants.READ_CHARA_UUID_RACER03_HX));
                    setWriteCharaUUID(null);
                    setWriteCharaNoResponseUUID(UUID.fromString(Constants.WRITE_CHARA_UUID_RACER03_HX));
                    setNotifyCharaUUID(UUID.fromString(Constants.NOTIFY_CHARA_UUID_RACER03_HX));
                    setIndicateCharaUUID(null);
                    break;
                } else {
                    List<BluetoothGattCharacteristic> list_characteristic = s.getCharacteristics();
                    for (BluetoothGattCharacteristic c : list_characteristic) {
                        int charaProp = c.getProperties();
                        // Properties are bit flags, so one characteristic can fill several roles
                        // at once.
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            setReadCharaUUID(c.getUuid());
                            setReadServiceUUID(s.getUuid());
                            Log.e(TAG, "read_chara=" + c.getUuid() + "----read_service=" + s.getUuid());
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                            setWriteCharaUUID(c.getUuid());
                            setWriteServiceUUID(s.getUuid());
                            Log.e(TAG, "write_chara=" + c.getUuid() + "----write_service=" + s.getUuid());
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {// no response
                            setWriteCharaNoResponseUUID(c.getUuid());
                            setWriteServiceNoResponseUUID(s.getUuid());
                            Log.e(TAG, "write_chara=" + c.getUuid() + "----write_service=" + s.getUuid());
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            setNotifyCharaUUID(c.getUuid());
                            setNotifyServiceUUID(s.getUuid());
                            Log.e(TAG, "notify_chara=" + c.getUuid() + "----notify_service=" + s.getUuid());
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                            setIndicateCharaUUID(c.getUuid());
                            setIndicateServiceUUID(s.getUuid());
                            Log.e(TAG, "indicate_chara=" + c.getUuid() + "----indicate_service=" + s.getUuid());
                        }
                    }
                }
            }
        }
    }

    /**
     * registerOnCharacteristicChangedListener
     *
     * @param l OnCharacteristicChangedListener
     */
    public void registerOnCharacteristicChangedListener(OnCharacteristicChangedListener l) {
        // Duplicate registration is ignored, judged by equals.
        if (!mListeners.contains(l))
            mListeners.add(l);
    }

    /**
     * registerOnCharacteristicReadListener
     *
     * @param l OnCharacteristicReadListener
     */
    public void registerOnCharacteristicReadListener(OnCharacteristicReadListener l) {
        if (!mListeners.contains(l))
            mListeners.add(l);
    }

    /**
     * registerOnCharacteristicWriteListener
     *
     * @param l OnCharacteristicWriteListener
     */
    public void registerOnCharacteristicWriteListener(OnCharacteristicWriteListener l) {
        if (!mListeners.contains(l))
            mListeners.add(l);
    }

    /**
     * registerOnReadRemoteRssiListener
     *
     * @param l OnReadRemoteRssiListener
     */
    public void registerOnReadRemoteRssiListener(OnReadRemoteRssiListener l) {
        if (!mListeners.contains(l))
            mListeners.add(l);
    }

    /**
     * registerOnConnectionStateChangeListener
     *
     * @param l OnConnectionStateChangeListener
     */
    public void registerOnConnectionStateChangeListener(OnConnectionStateChangeListener l) {
        if (!mListeners.contains(l))
            mListeners.add(l);
    }

    /**
     * registerOnMtuChangedListener
     *
     * @param l OnMtuChangedListener
     */
    public void registerOnMtuChangedListener(OnMtuChangedListener l) {
        if (!mListeners.contains(l))
            mListeners.add(l);
    }

    /**
     * registerOnBluetoothStateListener
     *
     * @param l OnBluetoothStateListener
     */
    public void registerOnBluetoothStateListener(OnBluetoothStateListener l) {
        if (!mListeners.contains(l))
            mListeners.add(l);
    }

    /**
     * registerOnBluetoothDiscoveryListener
     *
     * @param l OnBluetoothDiscoveryListener
     */
    public void registerOnBluetoothDiscoveryListener(OnBluetoothDiscoveryListener l) {
        if (!mListeners.contains(l))
            mListeners.add(l);
    }

    /**
     * removeOnBluetoothDiscoveryListener
     *
     * @param l OnBluetoothDiscoveryListener
     */
    public void removeOnBluetoothDiscoveryListener(OnBluetoothDiscoveryListener l) {
        if (mListeners.contains(l)) {
            // Removes the object from the one shared list, so it also stops receiving every other
            // listener kind it implements.
            mListeners.remove(l);
        }
    }

    /**
     * removeOnBluetoothStateListener
     *
     * @param l OnBluetoothStateListener
     */
    public void removeOnBluetoothStateListener(OnBluetoothStateListener l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
    }

    /**
     * removeOnCharacteristicChangedListener
     *
     * @param l OnCharacteristicChangedListener
     */
    public void removeOnCharacteristicChangedListener(OnCharacteristicChangedListener l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
    }

    /**
     * removeOnCharacteristicReadListener
     *
     * @param l OnCharacteristicReadListener
     */
    public void removeOnCharacteristicReadListener(OnCharacteristicReadListener l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
    }

    /**
     * removeOnCharacteristicWriteListener
     *
     * @param l OnCharacteristicWriteListener
     */
    public void removeOnCharacteristicWriteListener(OnCharacteristicWriteListener l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
    }

    /**
     * removeOnReadRemoteRssiListener
     *
     * @param l OnReadRemoteRssiListener
     */
    public void removeOnReadRemoteRssiListener(OnReadRemoteRssiListener l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
    }

    /**
     * removeOnConnectionStateChangeListener
     *
     * @param l OnConnectionStateChangeListener
     */
    public void removeOnConnectionStateChangeListener(OnConnectionStateChangeListener l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
    }

    /**
     * removeOnMtuChangedListener
     *
     * @param l OnMtuChangedListener
     */
    public void removeOnMtuChangedListener(OnMtuChangedListener l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
    }

    /**
     * ClearUUID
     */
    private void clearUUID() {
        // Clears the read, both write, notify and indicate pairs.
        ReadCharaUUID = null;
        ReadServiceUUID = null;
        WriteCharaUUID = null;
        WriteServiceUUID = null;
        WriteCharaNoResponseUUID = null;
        WriteServiceNoResponseUUID = null;
        NotifyCharaUUID = null;
        NotifyServiceUUID = null;
        IndicateCharaUUID = null;
        IndicateServiceUUID = null;
    }

    /**
     * The Bluetooth of the global broadcast
     */
    private class msgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the adapter broadcasts that init registered.
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {// Change the state of bluetooth
                // A missing extra yields ERROR, which falls through to default and is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        for (int i = 0; i < mListeners.size(); i++) {
                            OnBluetoothListener l = mListeners.get(i);
                            if (l != null) {
                                if (l instanceof OnBluetoothStateListener) {
                                    ((OnBluetoothStateListener) l).onBluetoothOff();
                                }
                            }
                        }
                        // The flag is cleared only after listeners run, so onBluetoothOff handlers
                        // still see isEnabled true.
                        isEnabled = false;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        for (int i = 0; i < mListeners.size(); i++) {
                            OnBluetoothListener l = mListeners.get(i);
                            if (l != null) {
                                if (l instanceof OnBluetoothStateListener) {
                                    ((OnBluetoothStateListener) l).onTurningBluetoothOff();
                                }
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // The flag is set before listeners run, so an onBluetoothOn handler can
                        // start a scan at once.
                        isEnabled = true;
                        for (int i = 0; i < mListeners.size(); i++) {
                            OnBluetoothListener l = mListeners.get(i);
                            if (l != null) {
                                if (l instanceof OnBluetoothStateListener) {
                                    ((OnBluetoothStateListener) l).onBluetoothOn();
                                }
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        for (int i = 0; i < mListeners.size(); i++) {
                            OnBluetoothListener l = mListeners.get(i);
                            if (l != null) {
                                if (l instanceof OnBluetoothStateListener) {
                                    ((OnBluetoothStateListener) l).onTurningBluetoothOn();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {// scan mode changed, ignored
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {// Start scanning devices
                for (int i = 0; i < mListeners.size(); i++) {
                    OnBluetoothListener l = mListeners.get(i);
                    if (l != null) {
                        if (l instanceof OnBluetoothDiscoveryListener) {
                            ((OnBluetoothDiscoveryListener) l).onStartScan();
                        }
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {// Stop scanning equipment
                for (int i = 0; i < mListeners.size(); i++) {
                    OnBluetoothListener l = mListeners.get(i);
                    if (l != null) {
                        if (l instanceof OnBluetoothDiscoveryListener) {
                            ((OnBluetoothDiscoveryListener) l).onStopScan();
                        }
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)) {// Local Bluetooth name changed
                Log.e(TAG, "蓝牙设备Name发生改变");
            } else if (action.equals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)) {// Ask users to choose whether
                // Bluetooth can be scanned
                Log.e(TAG, "请求用户选择是否使该蓝牙能被扫描");
            } else if (action.equals(BluetoothAdapter.ACTION_REQUEST_ENABLE)) {// Ask users whether to open Bluetooth
                Log.e(TAG, "请求用户选择是否打开蓝牙");
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {// Device found
                // This broadcast comes from classic discovery. LE scan results go through
                // scanCallback instead.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getName() != null) {// Filter out devices without a name
                    for (int i = 0; i < mListeners.size(); i++) {
                        OnBluetoothListener l = mListeners.get(i);
                        if (l != null) {
                            if (l instanceof OnBluetoothDiscoveryListener) {
                                ((OnBluetoothDiscoveryListener) l).onActionFound(device, intent);
                            }
                        }
                    }
                }
            }
        }
    }

}
