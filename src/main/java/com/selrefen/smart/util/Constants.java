/*
 * Shared constants for the app's BLE device handling: the local database file name, request codes,
 * the GATT service and characteristic UUIDs for two module types, and one-byte codes for commands
 * and status replies. The UUIDs use the 128-bit Bluetooth base form, so only the 16-bit value in
 * the first group differs between them. Nothing here holds state; every member is a compile-time
 * constant or a fixed array.
 */
package com.selrefen.smart.util;

public class Constants {

    public static final String DATABASE_NAME = "bleinfo.db";


    /**
     * Request codes only need to differ from the others handled by the same caller. 1001 and 2001
     * stay apart from each other.
     */
    public static final int PERMISSIONS_REQUEST_CODE_CONTACT = 1001;

    public static final int REMOVE_REGISTER_DEV = 2001;

    public static final int START_CHARACTERISTIC_CHANGED = 105;
    public static final int DELAY_TIME = 100;

    /**
     * JDY19 uses one characteristic for write, read and notify, so ffe1 under service ffe0 both
     * receives commands and reports changes.
     */
    public static final String WRITE_CHARA_UUID_JDY19 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String READ_CHARA_UUID_JDY19 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARA_UUID_JDY19 = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /* 服务 */
    public static final String SERVICE_UUID_JDY19 = "0000ffe0-0000-1000-8000-00805f9b34fb";

    /**
     * RACER03_HX splits the roles: writes go to ae01, while reads and notifications share ae02,
     * all under service ae00.
     */
    public static final String WRITE_CHARA_UUID_RACER03_HX = "0000ae01-0000-1000-8000-00805f9b34fb";
    public static final String READ_CHARA_UUID_RACER03_HX = "0000ae02-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARA_UUID_RACER03_HX = "0000ae02-0000-1000-8000-00805f9b34fb";


    /* 服务 */
    public static final String SERVICE_UUID_RACER03_HX = "0000ae00-0000-1000-8000-00805f9b34fb";

    /**
     * Values above 0x7F need a (byte) cast because Java bytes are signed, so 0xAF is stored as
     * -81. Compare it against a received byte directly, not against an unsigned int.
     */
    public static final byte CMD_PARTY_MODE = (byte) 0xAF;

    public static final byte CMD_GET_STATUS = (byte) 0xFF;

    public static final byte CMD_SOUND_MUSIC = 0x20;

    public static final byte CMD_OPEN_CLOSE = 0x21;

    public static final byte CMD_BRIGHTNESS_ADD = 0x22;

    public static final byte CMD_BRIGHTNESS_SUB = 0x23;

    public static final byte CMD_COLOUR_ADD = 0x24;

    public static final byte CMD_COLOUR_SUB = 0x25;

    public static final byte CMD_GALAXY_MODE = 0x26;

    public static final byte CMD_GOODNIGHT_MODE = 0x27;

    public static final byte CMD_COOLWHITE_MODE = 0x28;

    /**
     * These codes are not declared in numeric order: 0x29 comes after 0x2A.
     */
    public static final byte CMD_WARMWHITE_MODE = 0x2A;

    public static final byte CMD_DAYLIGHT_MODE = 0x29;

    public static final byte CMD_BRIGHTNESS_10 = 0x2B;

    public static final byte CMD_BRIGHTNESS_50 = 0x2C;

    public static final byte CMD_BRIGHTNESS_100 = 0x2D;

    public static final byte CMD_EXIT_CONFERENCE = 0x2E;

    public static final byte CMD_PARTY_MODE_1 = 0x2F;

    public static final byte CMD_TIME_CLOSE = 0x30;

    public static final byte CMD_ENTER_MUTE = 0x31;

    public static final byte CMD_EXIT_MUTE = 0x32;

    public static final byte CMD_MAN_FEMALE = 0x33;

    public static final byte CMD_OPEN_RGB = (byte) 0xF8;

    public static final byte CMD_CLOSE_RGB = (byte) 0xF9;

    public static final byte CMD_RED = (byte) 0xFB;

    public static final byte CMD_GREEN = (byte) 0xFC;

    public static final byte CMD_BLUE = (byte) 0xFD;

    public static final byte CMD_OPEN_BREATHE = (byte) 0xFE;

    public static final byte CMD_CLOSE_BREATHE = (byte) 0xFA;

    /**
     * 0xEF is shared by CMD_SWITCH_BREATHE and SET_BLUETOOTH_PASSWORD_END, so this value alone
     * does not tell the two apart.
     */
    public static final byte CMD_SWITCH_BREATHE = (byte) 0xEF;

    /**
     * 写入RGB颜色的色阶值
     */
    public static final byte CMD_WRITE_RGB = (byte) 0xEE;

    public static final byte CMD_ENTER_CONFERENCE = (byte) 0xB0;

    /**
     * GET_PASSWORD begins with these same four bytes and ends with SET_BLUETOOTH_PASSWORD_END's
     * 0xEF, with two 0xBF bytes between them.
     */
    public static final byte[] SET_BLUETOOTH_PASSWORD_HEAD = new byte[]{(byte) 0xAC, (byte) 0x69, (byte) 0x25, (byte) 0xB4};
    public static final byte SET_BLUETOOTH_PASSWORD_END = (byte) 0xEF;

    public static final byte[] GET_PASSWORD = new byte[]{(byte) 0xAC, (byte) 0x69, (byte) 0x25, (byte) 0xB4, (byte) 0xBF, (byte) 0xBF, (byte) 0xEF};

    /* 呼吸周期 */
    public static final byte BREATHE_DEFAULT_TIME = (byte) 0x30;

    /* 灯带状态返回 */
    public static final byte STATUS_RETURN_00 = 0x00;
    public static final byte STATUS_RETURN_01 = 0x01;
    public static final byte STATUS_RETURN_02 = 0x02;
    public static final byte STATUS_RETURN_03 = 0x03;
    /**
     * The high-bit status codes are negative as Java bytes (0x80 is -128, 0x83 is -125), so mask
     * with 0xff before comparing them with int values.
     */
    public static final byte STATUS_RETURN_80 = (byte) 0x80;
    public static final byte STATUS_RETURN_81 = (byte) 0x81;
    public static final byte STATUS_RETURN_82 = (byte) 0x82;
    public static final byte STATUS_RETURN_83 = (byte) 0x83;

}
