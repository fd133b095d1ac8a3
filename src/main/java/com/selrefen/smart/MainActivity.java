/*
 * Hosts the three light-control pages in a pager with a side drawer, and turns each command a page
 * reports through onWriteData into a paced series of single-byte BLE writes. A command is first
 * stored in mapControl. connectBle then either opens the scan-and-connect screen, whose result
 * comes back through onActivityResult and retries connectBle, or writes a status query and sets
 * isReadState. The next characteristic notification is parsed into the isRGB, isBeating and
 * isVoice flags, and the stored command is handed to one of four send methods. Each send method
 * runs a Timer whose ticks first bring the light into the needed mode and then write the command
 * bytes, one per tick.
 */
package com.selrefen.smart;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.selrefen.BleApplication;
import com.selrefen.smart.adapter.ViewPagerAdapter;
import com.selrefen.smart.blemanager.BleManager;
import com.selrefen.smart.blemanager.EntityDevice;
import com.selrefen.smart.blemanager.OnBluetoothStateListener;
import com.selrefen.smart.blemanager.OnCharacteristicChangedListener;
import com.selrefen.smart.blemanager.OnConnectionStateChangeListener;
import com.selrefen.smart.dialog.MsgDialog;
import com.selrefen.smart.util.BasicsUtil;
import com.selrefen.smart.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own views, the drawer, the pager, the pages' write requests and BLE connection
 * events. The Bluetooth-state and notification listeners are separate fields, registered in
 * onCreate and removed in onDestroy.
 */
public class MainActivity extends BaseActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, OnWriteDataListener, OnConnectionStateChangeListener {
    private LinearLayout linear_titlebar, linear_titlebar_web;
    private TextView textTitle, text_connect_dev;
    private ImageView image_menu;
    private ViewPager pager_fragment;
    private ViewPagerAdapter pagerAdapter;
    private Button tab_main, tab_color, tab_music;
    private DrawerLayout drawerLayout;
    private NavigationView nav_view;//侧边栏
    private WhiteLightFragment whiteLightFragment;
    private ColorLightFragment colorLightFragment;
    private MusicFragment musicFragment;

    /**
     * The order here fixes the page indices 0, 1 and 2 used by setTabSelect, onClick and the
     * CurrentItem extra.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Indexed the same way as mFragmentList, so setTabSelect can take a title by page index.
     */
    private String[] tabButtonTitle = new String[3];
    /**
     * isBleEnable marks that onWriteData switched Bluetooth on itself, so onBluetoothOn continues
     * the pending command once and then clears the mark.
     */
    private boolean isBleEnable=false,userDisconnect=false;
    /**
     * The pending command: "CMD" holds a Byte, "DATA" a byte array and "IS_RGB" a Boolean. It is
     * replaced on every onWriteData. sendTwoColorData and sendCloseData set it to null after their
     * last write, while the color and breathe sends leave it in place.
     */
    private Map<String, Object> mapControl;
    /**
     * The timer of the latest send. Each send runs on a timer of its own and counts its own steps
     * (writeRgbcount), so a new send cancels this one instead of sharing it.
     */
    private Timer mTimer;
    /**
     * The last known light state, set from each status reply and updated by the send tasks as they
     * write mode changes, so later ticks skip steps already done. isReadState is true only between
     * a status query and the next notification.
     */
    private boolean isRGB, isBeating, isVoice, isReadState;
    private List<EntityDevice> registerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CurrentItem picks the first page. Missing extras give page 0, and a value outside 0 to 2
        // selects no tab and leaves the pager on its first page.
        Bundle bundle = this.getIntent().getExtras();
        int currentItem = 0;
        if (bundle != null) {
            currentItem = bundle.getInt("CurrentItem");
        }
        setContentView(R.layout.activity_main);
        linear_titlebar = findViewById(R.id.linear_titlebar);
        linear_titlebar_web = findViewById(R.id.linear_titlebar_web);
        textTitle = findViewById(R.id.textTitle);
        text_connect_dev = findViewById(R.id.text_connect_dev);
        // Stays hidden until a connection result names a device.
        text_connect_dev.setVisibility(View.GONE);
        image_menu = findViewById(R.id.image_menu);
        pager_fragment = findViewById(R.id.pager_fragment);
        tab_main = findViewById(R.id.tab_main);
        tab_color = findViewById(R.id.tab_color);
        tab_music = findViewById(R.id.tab_music);
        nav_view = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        tabButtonTitle[0] = getString(R.string.main_main_lamp);
        tabButtonTitle[1] = getString(R.string.main_color_lamp);
        tabButtonTitle[2] = getString(R.string.main_music);
        whiteLightFragment = new WhiteLightFragment();
        colorLightFragment = new ColorLightFragment();
        musicFragment = new MusicFragment();
        mFragmentList.add(whiteLightFragment);
        mFragmentList.add(colorLightFragment);
        mFragmentList.add(musicFragment);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
        pager_fragment.setAdapter(pagerAdapter);
        // All three tabs get the same text and icon tint; which one is chosen is shown through
        // setSelected in setTabSelect.
        setTabButtonTintColor(tab_color, 0xFF0099CC);
        setTabButtonTintColor(tab_music, 0xFF0099CC);
        setTabButtonTintColor(tab_main, 0xFF0099CC);
        BasicsUtil.setNavigationMenuLineStyleEx(nav_view, R.drawable.gradual_line, 2);
        if (currentItem == 0) {
            setTabSelect(0);
            pager_fragment.setCurrentItem(0);
        } else if (currentItem == 1) {
            setTabSelect(1);
            pager_fragment.setCurrentItem(1);
        } else if (currentItem == 2) {
            setTabSelect(2);
            pager_fragment.setCurrentItem(2);
        }
        image_menu.setOnClickListener(this);
        tab_main.setOnClickListener(this);
        tab_color.setOnClickListener(this);
        tab_music.setOnClickListener(this);
        pager_fragment.addOnPageChangeListener(this);
        nav_view.setNavigationItemSelectedListener(this);

        // The outcome arrives in onRequestPermissionsResult, which only reports it.
        if (!BleApplication.isPermissionLocation) {
            BleApplication.requestPermissions(this, Constants.PERMISSIONS_REQUEST_CODE_CONTACT, BleApplication.permissions);
        }
        BleManager.getInstance().registerOnBluetoothStateListener(bluetoothStateListener);
        BleManager.getInstance().registerOnCharacteristicChangedListener(characteristicChangedListener);
        BleManager.getInstance().registerOnConnectionStateChangeListener(this);
        // musicFragment gets no write listener, so only the white and color pages can start a
        // send.
        whiteLightFragment.setOnWriteDataListener(this);
        colorLightFragment.setOnWriteDataListener(this);
    }

    /**
     * 动态权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_CODE_CONTACT:
                // Shows one toast per permission, its name followed by the granted or refused
                // text. Nothing else depends on the outcome.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//授权成功
                        Toast.makeText(MainActivity.this, permissions[i] + getString(R.string.granted), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, permissions[i] + getString(R.string.refuse), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result of the scan-and-connect screen, handled whatever resultCode it returned.
            case Constants.START_CHARACTERISTIC_CHANGED:
                String devName = null;
                registerList = getRegisterList();
                // Needs the register list and discovered services; otherwise the result is ignored
                // and any pending command keeps waiting.
                if (registerList != null && BleManager.getInstance().isServicesDiscovered()&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    BluetoothDevice bluetoothDevice = BleManager.getInstance().getConnectGatt().getDevice();
                    if (bluetoothDevice != null) {
                        // The device is labelled with its registered room name, matched by address
                        // ignoring case, or with its bare address when it is not registered.
                        for (EntityDevice item : registerList) {
                            if (item.getAddr().toUpperCase().equals(bluetoothDevice.getAddress().toUpperCase())) {
                                devName = item.getRoom();
                                break;
                            }
                        }
                        if (devName == null) {
                            devName = bluetoothDevice.getAddress();
                        }
                        text_connect_dev.setText(devName);
                        text_connect_dev.setVisibility(View.VISIBLE);
                        // Notifications are enabled before connectBle writes the query, so the
                        // status reply can come back through characteristicChangedListener.
                        BleManager.getInstance().startNotification();
                        // The command that opened the connect screen now goes on with its 0xFF query.
                        if (mapControl != null) {
                            connectBle();
                        }
                    }
                }
                break;
            // Back from the registered-devices screen, the label is cleared only when no
            // connection remains, so a device that is still connected keeps its name.
            case Constants.REMOVE_REGISTER_DEV:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (!BleManager.getInstance().isConnection()) {
                        text_connect_dev.setText("");
                        text_connect_dev.setVisibility(View.GONE);
                    }

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listeners added in onCreate and cancels the latest send timer, so no
        // further tick writes after the screen is gone.
        super.onDestroy();
        BleManager.getInstance().removeOnBluetoothStateListener(bluetoothStateListener);
        BleManager.getInstance().removeOnCharacteristicChangedListener(characteristicChangedListener);
        BleManager.getInstance().removeOnConnectionStateChangeListener(this);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab button selects its page and highlights itself at once; swipes are synced later
        // in onPageScrollStateChanged.
        switch (view.getId()) {
            case R.id.image_menu:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.tab_main:
                setTabSelect(0);
                pager_fragment.setCurrentItem(0);
                break;
            case R.id.tab_color:
                setTabSelect(1);
                pager_fragment.setCurrentItem(1);
                break;
            case R.id.tab_music:
                setTabSelect(2);
                pager_fragment.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.e("MainActivity", "onPageScrolled Page:" + position);
    }

    @Override
    public void onPageSelected(int position) {
        Log.e("MainActivity", "onPageSelected Page:" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Updating only when the pager is idle highlights the page it settled on, not one passed
        // during a drag.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            setTabSelect(pager_fragment.getCurrentItem());
        }
        Log.e("MainActivity", "onPageScrollStateChanged state:" + state);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Every item closes the drawer afterwards and reports the selection as handled.
        switch (menuItem.getItemId()) {
            case R.id.nav_scan://扫描
                BasicsUtil.OpenNewWindow(MainActivity.this, BleScanActivity.class);
                break;
            case R.id.nav_register://注册设备
                // Opened with REMOVE_REGISTER_DEV so that its return is handled in
                // onActivityResult.
                BasicsUtil.OpenNewWindow(MainActivity.this, BleRegisteredActivity.class, Constants.REMOVE_REGISTER_DEV);
                break;
            case R.id.nav_switch://切换房间
                BasicsUtil.OpenNewWindow(MainActivity.this, SwitchRoomActivity.class);
                break;
            case R.id.nav_disconnect://断开连接
                // Also resets the white page's voice indicator, since the light state known here
                // no longer applies.
                BleManager.getInstance().disConnect();
                whiteLightFragment.setVoiceFlag(false, false);
                break;
            case R.id.nav_time://设置时间
                showDialog();
                break;
            case R.id.nav_language://设置语言
                Bundle mBundle = new Bundle();
                // Passes the current page on under CurrentItem, the same extra onCreate reads.
                mBundle.putInt("CurrentItem", pager_fragment.getCurrentItem());
                BasicsUtil.OpenNewWindow(MainActivity.this, SetLanguageActivity.class,mBundle);
                break;
            case R.id.nav_exitapp://退出APP
                BleApplication.exit();
                break;
        }
        drawerLayout.closeDrawer(Gravity.LEFT);
        return true;
    }


    @Override
    public void onWriteData(byte cmd, byte[] data, boolean isRGB) {
        // A fresh map is built per request, so a newer command replaces one still waiting for its
        // status reply.
        mapControl = new HashMap<String, Object>();
        mapControl.put("CMD", cmd);
        mapControl.put("DATA", data);
        mapControl.put("IS_RGB", isRGB);
        // With Bluetooth off the request waits: isBleEnable makes onBluetoothOn call connectBle
        // once the adapter is on.
        if (BleManager.getInstance().isEnabled()) {//判断蓝牙是否开启
            connectBle();
        } else {
            isBleEnable=true;
            BleManager.getInstance().enable();
        }
    }

    /**
     * Each failure path closes the GATT and hides the device label; mapControl is left as it is.
     */
    @Override
    public void onDisconnect(BluetoothGatt gatt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            gatt.close();
        }
        text_connect_dev.setText("");
        text_connect_dev.setVisibility(View.GONE);
    }

    @Override
    public boolean onConnectionFail(BluetoothGatt gatt, int status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            gatt.close();
        }
        text_connect_dev.setText("");
        text_connect_dev.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onConnectionTimedOut(BluetoothGatt gatt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            gatt.close();
        }
        text_connect_dev.setText("");
        text_connect_dev.setVisibility(View.GONE);
    }

    @Override
    public boolean onConnection(BluetoothGatt gatt) {
        return false;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

    }

    /**
     * Clears the label when Bluetooth goes off, and resumes a command that onWriteData held back
     * while enabling Bluetooth.
     */
    OnBluetoothStateListener bluetoothStateListener = new OnBluetoothStateListener() {
        @Override
        public void onBluetoothOff() {
            text_connect_dev.setText("");
            text_connect_dev.setVisibility(View.GONE);
        }

        @Override
        public void onBluetoothOn() {
            // Only a switch-on that onWriteData asked for continues a command. The flag is cleared
            // first so that one switch-on resumes it just once.
            if(isBleEnable) {
                isBleEnable=false;
                connectBle();
            }
        }

        @Override
        public void onTurningBluetoothOff() {

        }

        @Override
        public void onTurningBluetoothOn() {

        }
    };

    /**
     * Handles the reply to the CMD_GET_STATUS query written by connectBle.
     */
    OnCharacteristicChangedListener characteristicChangedListener = new OnCharacteristicChangedListener() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Only the first notification after the query is read as status, because
                // isReadState is cleared below for every notification, whatever its content.
                if (isReadState) {
                    byte ret[] = null;
                    // A status reply is either two or more bytes led by 0xFF (CMD_GET_STATUS),
                    // with the status in the second byte, or a single status byte. Any other shape
                    // leaves ret null, and the pending command is not sent.
                    if (characteristic.getValue().length > 1 && characteristic.getValue()[0] == Constants.CMD_GET_STATUS) {
                        ret = new byte[]{characteristic.getValue()[1]};
                    } else if (characteristic.getValue().length == 1) {
                        ret = new byte[]{characteristic.getValue()[0]};
                    }
                    // Needs a pending command. Without one the reply is dropped, and the flags
                    // keep their old values.
                    if (ret != null && mapControl != null && mapControl.get("CMD") != null) {
                        // STATUS_RETURN_80 to 83 set RGB on and 00 to 03 set it off; 01, 03, 81
                        // and 83 set breathing; 00, 01, 80 and 81 set voice on. An unlisted status
                        // keeps the previous flags, but the command is still sent.
                        if (ret[0] == Constants.STATUS_RETURN_00) {
                            isRGB = false;
                            isBeating = false;
                            isVoice = true;
                        } else if (ret[0] == Constants.STATUS_RETURN_01) {
                            isRGB = false;
                            isBeating = true;
                            isVoice = true;
                        } else if (ret[0] == Constants.STATUS_RETURN_02) {
                            isRGB = false;
                            isBeating = false;
                            isVoice = false;
                        } else if (ret[0] == Constants.STATUS_RETURN_03) {
                            isRGB = false;
                            isBeating = true;
                            isVoice = false;
                        } else if (ret[0] == Constants.STATUS_RETURN_80) {
                            isRGB = true;
                            isBeating = false;
                            isVoice = true;
                        } else if (ret[0] == Constants.STATUS_RETURN_81) {
                            isRGB = true;
                            isBeating = true;
                            isVoice = true;
                        } else if (ret[0] == Constants.STATUS_RETURN_82) {
                            isRGB = true;
                            isBeating = false;
                            isVoice = false;
                        } else if (ret[0] == Constants.STATUS_RETURN_83) {
                            isRGB = true;
                            isBeating = true;
                            isVoice = false;
                        }
                        // The white page's voice indicator follows the reply before any send
                        // starts.
                        whiteLightFragment.setVoiceFlag(true, isVoice);
                        // The timed close is checked first, whatever IS_RGB says. An RGB color
                        // needs three data bytes and breathing needs four, and a shorter array
                        // sends nothing. Any other command goes out as a single byte.
                        byte currentCmd = (byte) mapControl.get("CMD");
                        if (currentCmd == Constants.CMD_TIME_CLOSE) {// 关灯定时
                            byte data[] = (byte[]) mapControl.get("DATA");
                            if (data != null && data.length > 0) {
                                sendCloseData(data[0]);
                            }
                        } else if ((boolean) mapControl.get("IS_RGB")) {// RGB光
                            byte data[] = (byte[]) mapControl.get("DATA");
                            if (currentCmd == Constants.CMD_WRITE_RGB) {//RGB
                                if (data != null && data.length > 2) {
                                    sendColorData(data[0], data[1], data[2]);
                                }
                            } else if (currentCmd == Constants.CMD_SWITCH_BREATHE || currentCmd == Constants.CMD_OPEN_BREATHE) {//RGB BREATHE
                                if (data != null && data.length > 3) {
                                    sendBreatheData(data[0], data[1], data[2], data[3]);
                                }
                            }
                        } else {// 单色光
                            sendTwoColorData(currentCmd);
                        }
                    }

                }
            }
            isReadState = false;
        }
    };

    /**
     * 设置选中颜色
     */
    private void setTabButtonTintColor(Button button, int selectColor) {
        // getCompoundDrawables gives the four side drawables, with null for unset sides. SRC_IN
        // paints each icon's shape in the given color.
        button.setTextColor(selectColor);
        Drawable[] drawables = button.getCompoundDrawables();
        for (Drawable item : drawables) {
            if (item != null) {
                item.setColorFilter(new PorterDuffColorFilter(selectColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Writes one byte per tick, the first after 10 ms and then one every Constants.DELAY_TIME.
     * Mode steps return early without advancing writeRgbcount, so they delay the color bytes but
     * never skip them. From STATUS_RETURN_00 (RGB off, voice on, no breathing) the ticks write
     * CMD_SOUND_MUSIC, CMD_OPEN_RGB, then CMD_RED, r, CMD_GREEN, g, CMD_BLUE, b, which is eight
     * ticks in all.
     */
    private void sendColorData(final byte r, final byte g, final byte b) {
        // A send still running is replaced: its timer is cancelled and this one gets its own.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The task cancels through the local timer, so a later send that reassigns mTimer does not
        // make this task stop the newer timer.
        final Timer timer = mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            private int writeRgbcount = 0;
            @Override
            public void run() {

                // Voice off comes first, then RGB on, then breathing off. Each flag is changed as
                // its byte is written, so the next tick moves on.
                if (isVoice) {//RGB语音开关
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_SOUND_MUSIC});
                    isVoice = false;
                    whiteLightFragment.setVoiceFlag(true, isVoice);
                    return;
                }
                if (!isRGB) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_OPEN_RGB});
                    isRGB = true;
                    return;
                }
                if (isBeating) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_CLOSE_BREATHE});
                    isBeating = false;
                    return;
                }
                // Each color is a selector byte followed by its value byte.
                if (writeRgbcount == 0) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_RED});
                } else if (writeRgbcount == 1) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{r});
                } else if (writeRgbcount == 2) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_GREEN});
                } else if (writeRgbcount == 3) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{g});
                } else if (writeRgbcount == 4) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_BLUE});
                } else if (writeRgbcount == 5) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{b});
                    // Once cancelled, a Timer cannot take new tasks; the next send creates a
                    // fresh one.
                    timer.cancel();
                }
                writeRgbcount++;
            }
        };
        timer.schedule(timerTask, 10, Constants.DELAY_TIME);

    }

    private void sendBreatheData(final byte time, final byte r, final byte g, final byte b) {
        // Zero or below while breathing means stop breathing and show the plain color. time is a
        // signed byte, so a caller's 200 arrives as -56 and also counts as zero or below.
        if (isBeating && time <= 0) {
            // Written straight away, outside any timer. isBeating stays true, so the color send's
            // own breathe-off step writes CMD_CLOSE_BREATHE once more before the colors.
            BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_CLOSE_BREATHE});
            sendColorData(r, g, b);
        } else {
            // Otherwise breathing is started. After voice off and RGB on, two ticks write
            // CMD_OPEN_BREATHE and the period, using BREATHE_DEFAULT_TIME for zero or below. r, g
            // and b are not written on this path.
            if (mTimer != null) {
                mTimer.cancel();
            }
            final Timer timer = mTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                private int writeRgbcount = 0;
                @Override
                public void run() {
                    if (isVoice) {//RGB语音开关
                        BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_SOUND_MUSIC});
                        isVoice = false;
                        whiteLightFragment.setVoiceFlag(true, isVoice);
                        return;
                    }
                    if (!isRGB) {
                        BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_OPEN_RGB});
                        isRGB = true;
                        return;
                    }

                    if (writeRgbcount == 0) {
                        BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_OPEN_BREATHE});
                    } else if (writeRgbcount == 1) {
                        BleManager.getInstance().writeCharacteristic(new byte[]{time <= 0 ? Constants.BREATHE_DEFAULT_TIME : time});
                        // Marks breathing as on, so a later color or single-color send stops it
                        // first.
                        isBeating = true;
                        timer.cancel();
                    }
                    writeRgbcount++;
                }
            };
            timer.schedule(timerTask, 10, Constants.DELAY_TIME);

        }
    }

    /**
     * Each tick does one step: breathing off, then RGB off, then the command byte. From
     * STATUS_RETURN_83 that takes three ticks: CMD_CLOSE_BREATHE, CMD_CLOSE_RGB, then cmd. The
     * first tick runs after 1 ms, and the voice state is left alone except for CMD_SOUND_MUSIC.
     */
    private void sendTwoColorData(final byte cmd) {
        // A send still running is replaced: its timer is cancelled and this one gets its own.
        if (mTimer != null) {
            mTimer.cancel();
        }
        final Timer timer = mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isBeating) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_CLOSE_BREATHE});
                    isBeating = false;
                } else if (isRGB) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_CLOSE_RGB});
                    isRGB = false;
                } else {
                    BleManager.getInstance().writeCharacteristic(new byte[]{cmd});
                    if (cmd == Constants.CMD_PARTY_MODE) {//0xAF 之后把待发命令改为 0x2F
                        // The map is kept for the party command, so a later status reply
                        // dispatches the entry again under the new command. Any other command
                        // clears it.
                        mapControl.put("CMD", Constants.CMD_PARTY_MODE_1);
                    } else {
                        if (cmd == Constants.CMD_SOUND_MUSIC) {//切换语音状态
                            // Mirrors the toggle just written in the local flag and on the white
                            // page.
                            isVoice = !isVoice;
                            whiteLightFragment.setVoiceFlag(true, isVoice);
                        }
                        mapControl = null;
                    }
                    timer.cancel();
                }
            }
        };
        timer.schedule(timerTask, 1, Constants.DELAY_TIME);
    }

    /**
     * A timed switch-off takes two ticks, CMD_TIME_CLOSE and then the time byte as given, with no
     * mode steps. The first tick runs after 1 ms.
     */
    private void sendCloseData(final byte time) {
        // A send still running is replaced: its timer is cancelled and this one gets its own.
        if (mTimer != null) {
            mTimer.cancel();
        }
        final Timer timer = mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            private int writeRgbcount = 0;
            @Override
            public void run() {
                if (writeRgbcount == 0) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_TIME_CLOSE});
                } else if (writeRgbcount == 1) {
                    BleManager.getInstance().writeCharacteristic(new byte[]{time});
                    // Clears the pending command, so a later connection result does not send it
                    // again.
                    mapControl = null;
                    timer.cancel();
                }
                writeRgbcount++;
            }
        };
        timer.schedule(timerTask, 1, Constants.DELAY_TIME);
    }

    /**
     * 设置状态选中
     */
    private void setTabSelect(int i) {
        // Index 2, the music page, swaps the normal title bar for the web one. Indices other than
        // 0 to 2 change nothing.
        if (i == 0) {
            textTitle.setText(tabButtonTitle[0]);
            tab_main.setSelected(true);
            tab_color.setSelected(false);
            tab_music.setSelected(false);
            linear_titlebar.setVisibility(View.VISIBLE);
            linear_titlebar_web.setVisibility(View.GONE);
        } else if (i == 1) {
            textTitle.setText(tabButtonTitle[1]);
            tab_main.setSelected(false);
            tab_color.setSelected(true);
            tab_music.setSelected(false);
            linear_titlebar.setVisibility(View.VISIBLE);
            linear_titlebar_web.setVisibility(View.GONE);
        } else if (i == 2) {
            textTitle.setText(tabButtonTitle[2]);
            tab_main.setSelected(false);
            tab_color.setSelected(false);
            tab_music.setSelected(true);
            linear_titlebar.setVisibility(View.GONE);
            linear_titlebar_web.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for a number and sends it as a timed close. The cast keeps only the low 8 bits, so 300
     * becomes 44 and 200 becomes -56. Text that is not an integer is caught and logged, and
     * nothing is sent.
     */
    private void showDialog() {
        MsgDialog dialog = new MsgDialog(this);
        dialog.setTitle(R.string.set_time_title);
        dialog.setMessage(R.string.set_time_msg);
        dialog.setOutput(true);
        dialog.setCancel(R.string.btn_cancel_title, null);
        dialog.setConfirm(R.string.btn_confirm_title, new MsgDialog.OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                try {
                    byte time = (byte) Integer.parseInt(((MsgDialog) dialog).getOutputData());
                    onWriteData(Constants.CMD_TIME_CLOSE, new byte[]{time}, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("MainActivity", "showDialog::" + ex.getMessage());
                }
            }
        });
        dialog.show();
    }

    /**
     * Below API 18 nothing happens, and the command stays pending. With auto-connect on, a missing
     * device or connection opens the scan-and-connect screen; otherwise the status query is
     * written. Without auto-connect nothing happens until a device has been chosen, and a
     * connection to a different address, compared ignoring case, also goes through the scan
     * screen.
     */
    private void connectBle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            boolean isConnection = BleManager.getInstance().isConnection();
            BluetoothDevice bluetoothDevice = BleManager.getInstance().getBluetoothDevice();
            if (BleApplication.getAutoConnect()) {  //自动连接设备
                if (bluetoothDevice == null || !isConnection) {
                    // Opened for a result; onActivityResult calls connectBle again once services
                    // are discovered and a command is still pending.
                    BasicsUtil.OpenNewWindow(MainActivity.this, ScanConnectionActivity.class, Constants.START_CHARACTERISTIC_CHANGED);//扫描连接设备
                }else{
                    // Set before the write, so the reply is never seen while the flag is still
                    // false.
                    isReadState=true;
                    BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_GET_STATUS});
                }
            } else {
                if (bluetoothDevice != null) {
                    if (isConnection) {
                        if (!BleManager.getInstance().getConnectGatt().getDevice().getAddress().toUpperCase().equals(bluetoothDevice.getAddress().toUpperCase())) {
                            //当前连接的设备不是选择的设备就重新连接新的设备
                            BasicsUtil.OpenNewWindow(MainActivity.this, ScanConnectionActivity.class, Constants.START_CHARACTERISTIC_CHANGED);//扫描连接设备
                        } else {
                            isReadState=true;
                            //当前连接的设备就是选择的设备则不用重新连接
                            BleManager.getInstance().writeCharacteristic(new byte[]{Constants.CMD_GET_STATUS});
                        }
                    } else {
                        BasicsUtil.OpenNewWindow(MainActivity.this, ScanConnectionActivity.class, Constants.START_CHARACTERISTIC_CHANGED);
                    }
                }
            }
        }

    }

}
