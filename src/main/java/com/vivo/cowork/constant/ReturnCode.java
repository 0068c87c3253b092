package com.vivo.cowork.constant;

/**
 * Define return values for this service.
 */
public class ReturnCode {
    /**
     * Translate the declaration of related code from VDFS.
     */
    public static final int SUCCESS = 0; // success.
    /**
     * These have the same values as ComponentsConstant.ReturnCode SUCCESS and ERROR_CODE_FAILED,
     * so 0 and -1 read alike in both sets.
     */
    public static final int ERROR_CODE_FAILED = -1; // failure.
    /**
     * Values from -1 to -13 run without gaps. -2 also appears as VdfsKillCode.CODE_UNKNOWN, so
     * read a -2 against the constant set of the call that returned it.
     */
    public static final int ERROR_CODE_INVALID_ARGUMENT = -2;
    public static final int ERROR_CODE_REMOTE_EXCEPTION = -3;
    public static final int ERROR_CODE_CONNECTED_FAILED_VERSION_EXCEPTION = -4; // Cloud version exceptions cannot be connected.
    public static final int ERROR_CODE_CONNECTED_FAILED_QUERY_VERSION_EXCEPTION = -5; // Failed to query the cloud version.
    public static final int ERROR_CODE_SEND_BUDGET_NOT_ENOUGH = -6;
    /**
     * The three "not connected" cases keep separate values: -7 for the server, -9 for the device,
     * -10 for the VDFS service. Callers can tell them apart only by value.
     */
    public static final int ERROR_CODE_NOT_CONNECTED_TO_SERVER = -7;
    public static final int ERROR_CODE_EXCEED_MAX_SEND_SIZE = -8; // The data body length exceeds the limit.
    public static final int ERROR_CODE_NOT_CONNECTED_TO_DEVICE = -9;
    public static final int ERROR_CODE_NOT_CONNECTED_VDFS_SERVICE = -10;
    public static final int ERROR_CODE_NOT_SUPPORT_SERVICE = -11; // The `vdfs version does not support this method.
    public static final int ERROR_CODE_NOT_SUPPORT_MANAGER_METHOD = -12;
    /**
     * This is the last of the -1 to -13 run. The other codes here sit in separate ranges: -100,
     * -400 to -478, -700 to -703 and -10001. Check a new value against all of them so it does not
     * collide.
     */
    public static final int ERROR_CODE_NOT_CONNBASE_AUTHORIZED = -13;

    /**
    * The error codes of the parameter starting from -400.
    */

    /**The device ID is invalid.*/
    public static final int CODE_INVALID_DEVICE_ID = -401;

    /**The package name is invalid.*/
    public static final int CODE_INVALID_PACKAGE_NAME = -402;

    /**The connection type is invalid.*/
    public static final int CODE_INVALID_CONNECT_TYPE = -403;

    /** The device is not found.*/
    public static final int CODE_DEVICE_NOT_FOUND = -404;

    /**An invalid IP address is detected.*/
    public static final int CODE_INVALID_IP = -405;

    /**The device information is invalid.*/
    public static final int CODE_INVALID_DEVICE_INFO = -406;

    /**The input parameter is not correct.*/
    public static final int CODE_INVALID_DATA = -407;

    /**A P2P connection has been established.*/
    public static final int CODE_OTHER_P2P_CONNECTED = -408;

    /**The connection is not found.*/
    public static final int CODE_CONN_NOT_FOUND = -409;

    /**The connection information cannot be found.*/
    public static final int CODE_CONNECT_CONN_NOT_FOUND = -410;

    /**The connection timed out.*/
    public static final int CODE_CONNECT_TIMEOUT = -411;

    /**The connection has been established.*/
    public static final int CODE_ALREADY_CONNECTED = -400;

    /**Local screen lock*/
    public static final int CODE_LOCAL_SCREEN_OFF = -421;

    /**Remote screen lock*/
    public static final int CODE_PEER_SCREEN_OFF = -422;

    /**Local Log out*/
    public static final int CODE_LOCAL_ACCOUNT_LOGOUT = -423;

    /**Peer logout*/
    public static final int CODE_PEER_ACCOUNT_LOGOUT = -424;

    /**The switch is disabled.*/
    public static final int CODE_LOCAL_ACROSS_DEVICE_SWITCH_OFF = -425;

    /**The switch on the peer end is disabled.*/
    public static final int CODE_PEER_ACROSS_DEVICE_SWITCH_OFF = -426;

    /**The WLAN is disabled on the local device.*/
    public static final int CODE_LOCAL_WIFI_OFF = -427;

    /**The WLAN is disabled on the peer device.*/
    public static final int CODE_PEER_WIFI_OFF = -428;

    /**Bluetooth is disabled on the local device.*/
    public static final int CODE_LOCAL_BLUETOOTH_OFF = -429;

    /**Bluetooth is disabled on the peer device.*/
    public static final int CODE_PEER_BLUETOOTH_OFF = -430;

    /**This operation scenario is not supported*/
    public static final int CODE_LOCAL_ENVIRONMENT_NOT_SUPPORTED = -431;

    /**Connecting*/
    public static final int CODE_CONNECTING = -432;

    /**Confirmation failure.*/
    public static final int CODE_CONFIRM_FAIL = -462;

    /**Failed to create a UDP connection.*/
    public static final int CODE_CREATE_UDP_FAIL = -463;

    /**Failed to disconnect from UDP.*/
    public static final int CODE_DISCONNECT_UDP_FAIL = -464;

    /**Invalid P2P IP address*/
    public static final int CODE_INVALID_P2P_IP = -465;

    /**The UDP connection does not exist.*/
    public static final int CODE_UDP_NOT_EXISTED = -466;

    /**The UDP connection already exists.*/
    public static final int CODE_UDP_EXISTED = -467;

    /**Not supported by this Cowork version.*/
    public static final int CODE_COWORK_UNSUPPORTED = -468;

    /**
     * Define the error code sequence starting from -470.
     */

    /**Timeout occurred when creating a connection*/
    public static final int CODE_CONNBASE_CONNECTION_TIMEOUT = -470;

    /**The connection is disconnected during handshake.*/
    public static final int CODE_CONNBASE_HANDSHAKE_FAIL = -471;

    /**Connection failed*/
    public static final int CODE_CONNBASE_CONNECTION_FAILURE = -472;

    /**Failed to notify the result of connection establishment.*/
    public static final int CODE_CONNBASE_CONNECTION_RESULT_FAILURE = -473;

    /**Disconnect the connection.*/
    public static final int CODE_CONNBASE_CONNECTION_DISC = -474;

    /**The connection base process died.*/
    public static final int CODE_CONNBASE_PROC_DIED = -475;

    /**Security verification timed out while connecting.*/
    public static final int CODE_CONNBASE_SAFETY_VERIFY_TIMEOUT = -476;

    /**Security level downgraded when a connection is established.*/
    public static final int CODE_CONNBASE_SAFETY_DOWNGRADE = -477;

    /**Pairing timed out.*/
    public static final int CODE_CONNBASE_PAIR_TIMEOUT = -478;

    /**
     * The task is running.
     */
    public static final int CODE_TASK_RUNNING = -450;

    /**
     * The error codes of sending data start from -10000.
     */

    /**The transmission timed out.*/
    public static final int CODE_SEND_TIMEOUT = -10001;

    /**The number of connections exceeds the limit.*/
    public static final int CODE_OVER_CONNECTION_LIMIT = -460;

    /**
     * Some connections are abnormal but not disconnected.
     */
    public static final int CODE_SHADOW_CONNECTION_FAIL = -461;

    /**
     * Define the unknown error.
     */
    public static final int CODE_UNKNOWN_REASON = -100;

    /**
     * VDDevice is not found.
     */
    public static final int CODE_VDDEVICE_NOT_FOUND = -420;

    /**
     * Device binding.
     */
    public static final int CODE_DEVICE_BINDING = -700;

    /**
     * Timeout occurred when device binding.
     */
    public static final int CODE_DEVICE_BIND_TIMEOUT = -701;

    /**
     * Device unbinding.
     */
    public static final int CODE_DEVICE_UNBINDING = -702;

    /**
     * Timeout occurred when device unbinding.
     */
    public static final int CODE_DEVICE_UNBIND_TIMEOUT = -703;
}
