package com.vivo.cowork.constant;

/**
 * Constant values of Cowork.
 */
public class Constants {
    /**
     * This is a byte limit: 50 * 1024 = 51200 bytes.
     */
    public static final int MAX_BYTES_LENGTH_PERMIT_BY_BINDER = 50 * 1024;

    public static String PRI_DB_SUPER = "com.vivo.vdfs.super";

    /**
     * These have the same values as DiscoveryState.FOUND and LOST (1 and 2), so values from the
     * two sets compare equal.
     */
    public static final int DEVICE_FOUND = 1; // Find the device.
    public static final int DEVICE_LOST = 2; // Find the device failed.

    // Define the value of the advertise parameter.
    public static class AdvertiseParams {
        public static final String KEY_CONNBASE_DEV_ID = "cowork_sdk_connbase_dev_id";
        public static final String KEY_PHYSICAL_DEV_ID = "cowork_sdk_physical_dev_id";

        public static final String KEY_DEVICE_TYPE = "cowork_sdk_device_type";
        public static final String KEY_PAGING_FLAG = "paging_flag";
        public static final int VALUE_DUAL_CONNECT = 1;
        public static final int VALUE_IWATCH_CONNECT = 2;
    }

    // Define the extra parameter.
    public static class ExtraParams {
        public static final String KEY_REAL_CONNECT_STATUS = "vdfs_real_connect_state";
    }

    // Define the status for the connection use.
    public static class ConnUseState {
        /**
         * These are ordinals 0 to 6, not flags. Each in-progress state (DECLARING, UNDECLARING)
         * has its own success state and its own failure state.
         */
        public static final int UNKNOWN = 0;
        public static final int DECLARED = 1;
        public static final int UNDECLARED = 2;
        public static final int DECLARING = 3;
        public static final int UNDECLARING = 4;
        public static final int DECLARED_FAILED = 5;
        public static final int UNDECLARED_FAILED = 6;
    }

    // Define the value for using effect.
    public static class UsingState {
        public static final int UNKNOWN = 0;
        public static final int USING = 1;
        public static final int STOP_USE = 2;

        /**
         * Only USING counts. UNKNOWN (0), STOP_USE (2) and any other int return false.
         */
        public static boolean isUsing(int state) {
            return state == USING;
        }
    }

    // Define the message priority level.
    public static class MsgPriorityLevel {
        public static final int LEVEL_0 = 0;
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;
    }

    // Define the reading and writing operation values of the database.
    public static class DatabaseOp {
        /**
         * These are powers of two, so several operations fit in one mask: INSERT | UPDATE = 3,
         * DELETE | QUERY = 12, and all four = 15.
         */
        public static final int INSERT = 1; // Insert data.
        public static final int UPDATE = 2; // Update data.
        public static final int DELETE = 4; // Delete data.
        public static final int QUERY = 8; // Query data.
    }

    // Define the table value of the database.
    public static class DatabaseTable {
        /**
         * Unlike DatabaseOp, these are ordinals 1 to 4. A table value names one table and must not
         * be OR-ed with another.
         */
        public static final int PUBLIC = 1;
        public static final int PRIVATE = 2;
        public static final int PKG_INFO = 3;
        public static final int DATA_BUFFER = 4;
    }

    // Define the property keys and their sources.
    public static class Properties {
        // DeviceInfo
        public static final String KEY_COWORK_VERSION = "cowork_version";
        /**
         * Key strings are used exactly as written. Most start with cowork_, but the IP keys and
         * some version keys start with vdfs_, connbase_ or remote_. Build lookups from these
         * constants, not from a prefix.
         */
        public static final String KEY_COWORK_DEV_ID = "cowork_dev_id";
        public static final String KEY_ACCOUNT_ID = "cowork_account_id";
        public static final String KEY_SYSTEM_VERSION = "cowork_system_version";
        public static final String KEY_ANDROID_VERSION = "cowork_android_version";
        public static final String KEY_ROM_VERSION = "cowork_rom_version";
        public static final String KEY_MANUFACTURER = "cowork_manufacturer";
        public static final String KEY_PRODUCT_SERIES = "cowork_product_series";
        public static final String KEY_PRODUCT_MODEL = "cowork_product_model";
        public static final String KEY_HARDWARE = "cowork_hardware";
        public static final String KEY_CONNCENTER_DEV_ID = "cowork_conncenter_dev_id";
        public static final String KEY_LOCAL_P2P_IP = "vdfs_local_p2p_ip";
        public static final String KEY_BLE_MAC = "cowork_ble_mac";
        public static final String KEY_BR_MAC = "cowork_br_mac";
        /**
         * This has the same name as AdvertiseParams.KEY_CONNBASE_DEV_ID but a different string:
         * "cowork_connbase_dev_id" here versus "cowork_sdk_connbase_dev_id" there. The two are not
         * interchangeable.
         */
        public static final String KEY_CONNBASE_DEV_ID = "cowork_connbase_dev_id";
        public static final String KEY_CONNBASE_VERSION = "connbase_version";
        public static final String KEY_DEV_SCREEN_WIDTH = "cowork_dev_scr_width";
        public static final String KEY_DEV_SCREEN_HEIGHT = "cowork_dev_scr_height";
        // CloudState
        public static final String KEY_P2P_IP = "vdfs_p2p_ip";
        public static final String KEY_IP = "vdfs_ip";
        public static final String KEY_REMOTE_VDFS_VERSION = "vdfs_remote_version";
        public static final String KEY_REMOTE_ANDROID_VERSION = "remote_android_version";


        /**
         * Source ids are ordinals 1 to 6 that say where a property is read from. They are not
         * flags and cannot be combined.
         */
        public static final int SOURCE_VDFS = 1;
        public static final int SOURCE_SYSTEM_PROPERTIES = 2;
        public static final int SOURCE_SETTINGS_SECURE = 3;
        public static final int SOURCE_SETTINGS_SYSTEM = 4;
        public static final int SOURCE_SETTINGS_GLOBAL = 5;
        public static final int SOURCE_CONN_CENTER_SWITCH = 6;
    }

    // Define the constant value of the main access link on the cloud.
    public interface CloudConnectState {
        /**
         * The states are ordered by value: 0 is failed, 1 is retrying, 2 is connected.
         */
        int STATE_FAIL = 0; // failed.
        int STATE_RETRY = 1;
        int STATE_OK = 2; // connected.
    }

    // Define the status of the cloud service.
    public static class CloudServerState {
        public static final String RECONNECT_COUNT = "RECONNECT_COUNT"; //the count of reconnection.
    }

    // Define the traffic control parameter.
    public static class TrafficLimit {
        public static final String TOTAL = "TOTAL"; // Total status.
        public static final String USED = "USED"; // Traffic usage.
        public static final String ONCE = "ONCE"; // One time.
    }

    // Define the known error code under vdfs_kill.
    public static class VdfsKillCode {
        /**
         * CODE_FAILURE aliases UNKNOWN, so both are -1, while CODE_UNKNOWN is -2. "Unknown" by
         * name and "unknown" by value are different codes. The positive values give the reason
         * VDFS was killed.
         */
        public static final int UNKNOWN = -1;
        // success.
        public static final int CODE_SUCCESS = 0;
        // failed.
        public static final int CODE_FAILURE = UNKNOWN;
        // unknown.
        public static final int CODE_UNKNOWN = -2;
        // Kill VDFS if the switch is off.
        public static final int CLOSE_ACROSS_DEVICE = 1;
        // Log out of the account.
        public static final int LOGOUT_ACCOUNT = 2;
        // Kill VDFS when you cannot find the device for over 2 minutes.
        public static final int NOT_FOUNT_DEVICE_OVER_2_MINUTE = 3;
    }

    /**
     * Define the capability status.
     * Used to mark that the capability is unknown, enabled, and disabled.
     */
    public static class CapacityState {
        /**
         * This is a tri-state. -1 marks a capability not yet known, which is different from 0,
         * disabled.
         */
        public static final int UNKNOWN = -1;
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    /**
     * Define the capacity value of cowork.
     */
    public static class CapabilityDef {
        /**
         * Each capability owns one bit, so a set of capabilities fits in one int mask: MOUSE |
         * KEYBOARD = 2 | 4 = 6. Bits 0 to 14 are each taken once.
         */
        public static final int CAP_DISTRIBUTED = 1<<0; // distributed.
        public static final int CAP_MOUSE = 1<<1; // mouse.
        public static final int CAP_KEYBOARD = 1<<2; // keyboard.
        public static final int CAP_CLIPBOARD = 1<<3; // clipboard.
        public static final int CAP_DISPLAY = 1<<4; // display.
        public static final int CAP_CAMERA = 1<<5; // camera.
        public static final int CAP_MIC = 1<<6; // microphone.
        public static final int CAP_SPEAKER = 1<<7; // speaker.
        public static final int CAP_VIBRATE = 1<<8; // vibrate.
        public static final int CAP_SENSOR = 1<<9; // sensor.
        public static final int CAP_NOTIFICATION = 1<<10; // notification.

        public static final int CAP_PHONE_FOLD = 1<<11; // fold the phone.
        public static final int CAP_PHONE_FLIP= 1<<12; // flip the phone.

        /**
         * This is declared after bit 12 but holds bit 14 (16384). AWC_SHARE below holds bit 13
         * (8192).
         */
        public static final int CAP_COMMUNICATION_SHARE = 1<<14; // cross device sharing.
        public static final int CAP_AWC_SHARE = 1<<13; // work and entertainment sharing.
    }

    /**
     * Define the switch types corresponding to the provider.
     */
    public static class SwitchType {
        // Key, value.
        // Across device.
        public static final int SWITCH_ACROSS = 1;
        // Cross-device account levels.
        public static final int SWITCH_ACCOUNT = 2;
        // Bluetooth.
        public static final int SWITCH_BLUETOOTH = 4;
        // WLAN.
        public static final int SWITCH_WIFI = 8;
        // BBKLog.
        public static final int SWITCH_BBKLOG = 16;
        // Cross-device start.
        public static final int SWITCH_SCREEN = 32;
        // Cross-device files.
        public static final int SWITCH_FILE_MANAGER = 64;
        // Cross-device albums.
        public static final int SWITCH_GALLERY = 128;
        // Cross-device clipboard.
        public static final int SWITCH_CLIPBOARD = 512;
        // Cross-device WLAN connection.
        public static final int SWITCH_WIFI_CONNECTED = 1024;
        // AP.
        public static final int SWITCH_AP = 2048;
        // AP enabled.
        public static final int SWITCH_AP_OPENING = 4096;
        // Breakthrough networking level.
        public static final int SWITCH_ANYWHERE = 256;
        // Cross-transfer switch.
        public static final int SWITCH_HANDOFF = 8192;
        // Screen mirror switch.
        public static final int SWITCH_SCREEN_MIRROR = 16384;
        // Cross-share access switch.
        public static final int SWITCH_ANYWHERE_SHARE = 32768;
        // Multi-LINK concurrency switch.
        public static final int SWITCH_MULTI_LINK = 65536;

        /**
         * 131072 is 1 << 17. Every switch type is a distinct power of two up to 2097152 (1 << 21),
         * so several switches can share one mask. SWITCH_ANYWHERE (256, 1 << 8) is declared out of
         * order but fills the gap between 128 and 512.
         */
        public static final int SWITCH_WIFI_NETWORK_ENABLE = 131072;
        // SMS.
        public static final int SWITCH_SMS = 262144;
        // Call.
        public static final int SWITCH_CALL = 524288;
        // Data.
        public static final int SWITCH_DATA = 1048576;

        // Automatic connection to the cross-device sharing level.
        public static final int SWITCH_AUTO_CONNECT_COMM_SHARE = 2097152;
    }

    /*
    * 开关打开状态
    * */
    public static class SwitchStatus {
        // Unknown.
        public static final int SWITCH_STATUS_UNKNOWN = -1;
        // ON.
        public static final int SWITCH_STATUS_ON = 1;
        // OFF.
        public static final int SWITCH_STATUS_OFF = 2;
    }

    // Define the provide value of the IM parameter.
    public interface ImmParam{
        // Traffic control.
        String TRAFFIC_CONTROL = "control";
        // Unique data ID.
        String DATA_ID = "cowork_data_id";

        /**
         * IM constant used for IMM business communication.
         * Used for Message encapsulation.
         *
         */
        String SEQ = "seq";
        /**
         * "seqNum" is a separate key from SEQ ("seq"); the two are not aliases.
         */
        String SEQ_NUM = "seqNum";
        String IS_NEED_PEER_RESP = "is_need_peer_resp";
        String IS_NEED_SEND_RESULT = "is_need_send_result";

        String MODULE_FROM = "fromPkg";
        String MODULE_TO = "toPkg";
        /**
         * This is the same string as ComponentsConstant.Key.CMD, "cmd".
         */
        String CMD = "cmd";
        String PARAMS = "params";
        // Status of the connection.
        String CONNECT_STATUS = "connectStatus";

        String RECV = "recv";
        String HEAD = "head";
        String BODY = "body";
        /**
         * Unlike most keys here, this value is upper case, "BODY_LENGTH". String key lookups are
         * case-sensitive.
         */
        String BODY_LENGTH = "BODY_LENGTH";
        String METHOD = "method";
        String RESPONSE = "response";

        String URL = "url";
        String WHAT = "what";
        String DATA = "data";
        /**
         * DATA_FROM is "from", which is a different key from MODULE_FROM ("fromPkg").
         */
        String DATA_FROM = "from";

        String DATE_MODIFIED = "date_modified";
        /**
         * The value is "date_expired" even though the constant is DATE_EXPIRE. The value is what
         * appears in the data.
         */
        String DATE_EXPIRE = "date_expired";

        String ACTION = "cowork_action";
        String CONNECT_TYPE = "connectType";

        // Identify the business Id of the access side.
        String BUSINESS_ID = "business";
        String DECRYPT = "decrypt";
        String DATA_TYPE = "dataType";
        String DATA_PENETRATE = "data_penetrate";
        String ID = "id";
        String PRIORITY = "priority";

        String PKG_NAME = "pkgName";

        String DEVICE_ID = "deviceId";

        /** Pipe change. */
        String PIPE_CHANGE = "PIPE_CHANGE";

        /** VDFS data channel. */
        String VDFS_DATA_CHANNEL = "vdfs_data_channel";

        /**
         * ConnOption.BASE_CONNECT_TYPE holds the same string, "base_connect_type".
         */
        @Deprecated
        String BASE_CONNECT_TYPE = "base_connect_type";
        /**
         * ConnOption.CODE holds the same string, "code".
         */
        @Deprecated
        String CODE = "code";
    }

     /**
     * Define the constant value of a connection option.
     * Used for constant value of the Connect method.
     *
     */
    public interface ConnOption {
        // Disable filtering.
        String NO_FILTER = "no_filter";
        // Connection pairing.
        String CONN_PAIR = "conn_pair";
        // Name of the conflicting app.
        String CONFLICT_APP = "conflict_app_name";
        // Forcibly disconnect a link.
        String FORCE_DISCONNECT = "force_disconnect";
        // Preempt connections.
        String PREEMPT_CONN = "preempt_conn";
        // Connection security.
        String CONN_SECURITY = "conn_security";
        /**
         * This is "pkg_name" with an underscore, unlike ImmParam.PKG_NAME ("pkgName"). Use the
         * constant from the set the receiving side reads.
         */
        String PKG_NAME = "pkg_name";
        String CODE = "code";

        String IS_BIND = "is_bind";
        String IS_UNBIND = "is_unbind";

        /*
        * 蓝牙base类型
         */
        String BASE_CONNECT_TYPE = "base_connect_type";
    }

    /**
     * Define the status of the process.
     */
    public static class ProcessState {
        /**
         * UNKNOWN is -1, so BACKGROUND at 0 is a real state and not the default.
         */
        public static final int UNKNOWN = -1;
        public static final int BACKGROUND = 0; // The process is running in the background.
        public static final int FOREGROUND = 1; // The process is running in the foreground.
        public static final int CREATED = 2; // The process is starting.
        public static final int DIED = 3; // The process is died.
    }

    /**
     * Define the status when the dialog box is displayed.
     */
    public static class DialogStatus {
        /**
         * 0 doubles as the initial value, so an untouched status reads as unknown rather than as
         * confirmed or canceled.
         */
        public static final int DIALOG_UNKNOWN = 0; // Initial status or unknown.
        public static final int DIALOG_CONFIRM = 1; // Confirmed.
        public static final int DIALOG_CANCEL = 2; // Canceled.
    }

    /**
     * Define the status after all authentication actions are completed.
     */
    public static class AuthorStatus {
        /**
         * This follows the same layout as DialogStatus: 0 is initial, 1 is success, 2 is failure.
         */
        public static final int AUTHOR_UNKNOWN = 0; // Initial status or unknown class.
        public static final int AUTHOR_SUCCESS = 1; // Authentication succeeded.
        public static final int AUTHOR_FAIL = 2; // Authentication failed.
    }

    /**
     * Define the authorization type.
     */
    public static class AuthorType {
        public static final int TYPE_UNKNOWN = -1;
        public static final int TYPE_CONN_BASE = 1;
        public static final int TYPE_DUAL_MACHINE = 2;
    }

    /**
     * Define the binding state.
     */
    public static class BindState {
        /**
         * The states are declared out of numeric order. By value they run BOUND 1, BINDING 2,
         * UNBOUND 3, UNBINDING 4, BIND_FAILURE 5, UNBIND_FAILURE 6, SWITCH_BIND_FAILURE 7,
         * BIND_UPDATE 8. They are plain ordinals, not flags.
         */
        public static final int UNKNOWN = -1; // Unknown.
        public static final int BINDING = 2; // Binding.
        public static final int BOUND = 1; // Bound.
        public static final int UNBIND_FAILURE = 6; // Failed to unbind UNBIND_FAILURE.
        public static final int UNBINDING = 4; // Unbinding.
        public static final int UNBOUND = 3; // Unbound.
        public static final int BIND_FAILURE = 5; // Failed to bind BIND_FAILURE.

        public static final int SWITCH_BIND_FAILURE = 7; // Failed to switch account binding SWITCH_BIND_FAILURE.
        // Binding updated.
        public static final int BIND_UPDATE = 8;
    }

    /**Handshake status*/
    public static class ConnPairState {
        public static final int UNKNOWN = -1; // Unknown.
        public static final int PAIRED = 1; // Handshake succeeded.
        public static final int PAIRING = 2; // Handshaking.
        public static final int UNPAIRED = 3; // initial value, or the handshake fails.
        public static final int UNPAIRING = 4; // the receiving side receives the handshake failure.
    }

    /**Handshake security status*/
    public static class ConnSafetyState {
        public static final int UNKNOWN = -1; // Unknown.
        public static final int SAFETY = 1; // Secure connection.
        public static final int SAFETY_VERIFYING = 2; // the intermediate state of the secure connection.
        public static final int UNSAFETY = 3; // Insecure connection.
    }

    /**System device type*/
    public static class DeviceType {
        /**
         * -1 has every bit set in two's complement, so masking any type against UNKNOWN_DEV_TYPE
         * gives a nonzero result. It is not a flag, and it differs from UNKNOWN (0x1), which is
         * one.
         */
        public static final int UNKNOWN_DEV_TYPE = -1;
        /**
         * Each type from here on is one bit, so types combine into a mask: PHONE | PAD = 0x20 |
         * 0x100 = 0x120.
         */
        public static final int UNKNOWN = 0x1; //default unknown device.
        public static final int TV = 0x2; //default TV.
        public static final int CAMERA = 0x4; //default camera.
        public static final int VOICEBOX = 0x8; //default speaker.
        public static final int WATCH = 0x10; //default watch.
        public static final int PHONE = 0x20; //default mobile phone.
        public static final int COMPUTER = 0x40; //default computer.
        public static final int CAR_MACHINE = 0x80; //default car machine.
        public static final int PAD = 0x100; //default pad.
        public static final int IPHONE = 0x200; //default iPhone device.
        public static final int IPAD = 0x400; //default iPad device.
        public static final int IWATCH = 0x800; //default iWatch device.
}

    /**Callback data source*/
    public static class DeviceSource {
        public static final int UNKNOWN = -1;
        /**
         * SCAN and SERVER are separate bits, so both can be set at once: 0x3.
         */
        public static final int SCAN = 0x1; //default scan.
        public static final int SERVER = 0x2; //default server.
    }

    /**Truncation type information*/
    public static class DeviceNameForm {
        public static final int UNKNOWN = -1;
        public static final int COMPLETE = 0x1; //default COMPLETE.
        public static final int TRUNCATED = 0x2; //default TRUNCATED.

    }

    /**Discovery type information*/
    public static class DiscoveryType {
        /**
         * These are bit flags: WLAN | BLE = 0x1 | 0x4 = 0x5. They overlap ConnectType numerically
         * (0x1 is WLAN here but P2P there), so values from the two sets must not be mixed.
         */
        public static final int WLAN  = 0x1;
        public static final int BR = 0x2;
        public static final int BLE = 0x4;
        public static final int NFC = 0x8;
        public static final int CLOUD = 0x10;
        public static final int P2P = 0x20; // p2p
        public static final int UDP_BASE_P2P = 0x40;
        public static final int UDP_BASE_WLAN = 0x80;
    }
    /**
     * Discovery status information
     */
    public static class DiscoveryState {
        public static final int UNKNOWN = -1;
        public static final int FOUND = 1; // Find the device.
        public static final int LOST = 2; // Unable to find the device.
        public static final int UPDATE = 3; // Update the device information.
    }

    /**Connection status information*/
    public static class ConnectState {
        /**
         * Connection states sit at 101 to 106, with UNKNOWN at -1. 0 is not a state.
         */
        public static final int UNKNOWN = -1;
        public static final int CONNECTED = 101; // connected.
        public static final int TIMEOUT_DISCONNECT = 102; // disconnected on timeout.
        public static final int DISCONNECT = 103; // Disconnected.
        public static final int CONNECT_FAILURE = 104; // fail to connect (illegal disconnection).
        public static final int FAKE_DISCONNECT = 105;
        public static final int CONNECTING = 106;
    }

    /**Connection type information*/
    public static class ConnectType {
        /**
         * These are bit flags. COWORK_BLE (0x200) is declared before UDP_BASE_P2P (0x80) and
         * BASECONN_TUNNEL (0x100), so go by value rather than order when adding one. The low bits
         * 0x1 to 0x200, AUTO 0x10000, SYSTEM_AP 0x800000 and CONNBASE_* 0x1000000 to 0x10000000
         * are all distinct. Example: CONNBASE_BLE | BLE = 0x2000008.
         */
        public static final int P2P = 0x1;
        public static final int WLAN = 0x2;
        public static final int BR = 0x4;
        public static final int BLE = 0x8;
        public static final int PC = 0x10;
        public static final int SCREEN_MIRROR = 0x20; // screen mirror.
        public static final int CLOUD = 0x40;
        public static final int COWORK_BLE = 0x200;
        public static final int UDP_BASE_P2P = 0x80;

        //Tunnel type use
        /** Streaming channel. */
        public static final int BASECONN_TUNNEL = 0x100;

        /**
         * Discovery link and discovery type.
         * Discovery links include: ble, br, p2p.
         */
        public static final int CONNBASE_P2P = 0x1000000;
        public static final int CONNBASE_BLE = 0x2000000;
        public static final int CONNBASE_BR = 0x4000000;

        public static final int CONNBASE_ANCS = 0x8000000;
        public static final int CONNBASE_HFP = 0x10000000;

        /** AP devices. */
        public static final int SYSTEM_AP = 0x800000;
        /** Supports cross-business routing matching. */
        public static final int AUTO = 0x10000;
    }

    /**Cowork service layer current business type*/
    public static class BusinessType {
        /**
         * Business ids are plain ordinals, 1 to 23, with 127 set apart. Each id names one
         * business, and ids do not combine.
         */
        public static final int BUSINESS_UNKNOWN = -1;   // Cowork, Cowork public business thread. Generally,
                                                            // do not process it here. Do not call related interfaces.

        public static final int BUSINESS_ANYWHERE = 1;      // Cross-device networking.

        public static final int BUSINESS_CLIPBOARD = 2;     // Cowork cross-device clipboard synchronization.

        public static final int BUSINESS_DISTRIBUTED = 3;   // Cowork Other cross-device capabilities except
                                                            // for clipboard, operation, and file transfer.

        public static final int BUSINESS_CONNECT_CENTER = 4;// Cowork cross-device connect center.

        public static final int BUSINESS_CONNECT_CENTER_UI = 5;// Cowork cross-device connect center UI.

        public static final int BUSINESS_PCSUITE = 6;       // Cowork cross-device PC Suite.

        /** Cowork cross-device sharing service. */
        public static final int BUSINESS_COMMUNICATION_SHARE = 7;

        public static final int BUSINESS_VDFS_DATA_SERVER = 8; // Vdfs cross-device data transmission.

        public static final int BUSINESS_VDFS_AUDIO_SERVER = 9; // Vdfs cross-device audio transmission.

        public static final int BUSINESS_FILEMANAGER = 10; //file manager service.

        public static final int BUSINESS_GALLERY = 11; //cross-device photo album service.

        public static final int BUSINESS_HANDOFF = 12; //task continuation switch business.

        public static final int BUSINESS_VDFS_HEALTH = 13; //watch health kit.

        public static final int BUSINESS_GLOBAL_SEARCH = 14; //watch global search service.

        public static final int BUSINESS_XR_ASSISTANT = 15; //xr assistant sever.

        public static final int BUSINESS_VDFS_FILE_SERVER = 16; //vdfs file server.

        public static final int BUSINESS_EASY_SHARE = 17; //easy share service.

        public static final int BUSINESS_VIVO_SHARE = 18; //share business.

        public static final int BUSINESS_FIND_PHONE = 19; //Find_phone business.

        public static final int BUSINESS_MMS_SERVER = 20; //sms service.

        public static final int BUSINESS_TELECOM = 21; //cross-device call business.

        public static final int BUSINESS_NOTES = 22; //notes business.

        /** Cross-components business. */
        public static final int BUSINESS_CROSS_COMPONENTS = 23;

        public static final int BUSINESS_COWORK_DEMO = 127; //cowork demo business.
    }

    /**Business group information*/
    public static final class BizGroup {
        /** Unknown. */
        public static final int UNKNOWN = 0;
        /** Dual Activities. */
        public static final int DUAL = 1;
    }
}
