package com.android.notes.cloudsync;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.TransactionTooLargeException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.android.notes.Notes;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.cloudsync.data.CloudSpaceBean;
import com.android.notes.cloudsync.data.DeviceStatusBean;
import com.android.notes.cloudsync.data.GetSingleNoteInformation;
import com.android.notes.cloudsync.network.CloudNetworkClient;
import com.android.notes.cloudsync.network.OKHttpException;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DisplayUtils;
import com.evmerel.account.base.BBKAccountManager;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.widget.NotesTextView;
import com.google.gson.Gson;

import notecontent.NoteContentHelper;

import tasks.NoteTaskManager;

import cloudservice.ApiEndpoints;

import account.AccountLoginHelper;

import java.io.File;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

import todosync.PlainTextHandler;
import todosync.TodoSyncCallback;
import todosync.TodoSyncManager;

import prefs.PrefsProvider;

import events.NoteEventDispatcher;

import com.android.notes.utils.CloudSyncHelper;
import syncstate.SyncEvent;

public abstract class SyncUtils {
	private static final String TAG = "SyncUtils";
	/**
	 * Time of the last isFrequentNotification call that was not judged frequent; -1 until the
	 * first call.
	 */
	private static long lastSyncTime = -1;
	/**
	 * Written only by throttled syncDeviceStatus calls; -1 means no throttled request has gone out
	 * yet.
	 */
	private static long lastDeviceStatusTime = -1;

	public enum TYPE {
        TYPE_SYNERGY,
        TYPE_SYNC
	}
	
	public enum DATATYPE {
        TYPE_NOTE,
        TYPE_TODO,
        TYPE_DOCUMENT
	}
	

	/**
	 * Error 127 opens the system settings screen. Error 123 reports a tip-click event and sends a
	 * local broadcast that switches Notes to tab index 3 with the cloud_sync_network entry
	 * highlighted. Any other code does nothing.
	 */
	private static void handleTipClick(int errorCode, DATATYPE dataType, View v) {
        if (127 == errorCode) {
			openSystemSettings();
        } else if (123 == errorCode) {
			// A null dataType leaves "page" out of the event.
			HashMap<String, String> publicParams = new HashMap<>();
			if (dataType == DATATYPE.TYPE_NOTE) {
				publicParams.put("page", "1");
			} else if (dataType == DATATYPE.TYPE_TODO) {
				publicParams.put("page", "2");
			} else if (dataType == DATATYPE.TYPE_DOCUMENT) {
				publicParams.put("page", "3");
			}
			StatisticsUtils.onSingleEvent("040|10079", true, publicParams);
			StaticUtils.sendLocalBroadcast(new Intent("com.android.notes.actions.TAB_CHANGED")
					.setComponent(new ComponentName(NotesBaseApplication.getInstance().getTopActivity(),Notes.class))
					.putExtra("tab_index",3)
					.putExtra("extra_highlight_key", "cloud_sync_network"));
		}
	}

	/**
	 * The message and the exception text are joined with "==". A null throwable gives an empty
	 * tail, so "upload" becomes "upload==".
	 */
	public static void reportException(String errorMsg, Throwable throwable) {
		HashMap<String, String> publicParams = new HashMap<>();
		publicParams.put("exception",errorMsg + "==" + (throwable==null?"":StatisticsUtils.getExceptionMessage(throwable)));
		StatisticsUtils.onSingleEvent("040|10063", false, publicParams);
	}
	/**
	 * Client failure index 0, 1 or 2 maps to fail reasons 218, 221 or 224. Server and OkHttp
	 * failures use the same indexes shifted by one and two (219/222/225 and 220/223/226). Any
	 * other index sends the event with only result "0".
	 */
	public static void reportClientException(int errorCode) {
		try {
			Map<String, String> params = new HashMap<>();
			params.put("result", "0");
			if (errorCode == 0) {
				params.put("fail_reason", String.valueOf(218));
			} else if (1 == errorCode) {
				params.put("fail_reason", String.valueOf(221));
			} else if (2 == errorCode) {
				params.put("fail_reason", String.valueOf(224));
			}
			// Wrapped in try/catch so a statistics failure never reaches the sync code that
			// reports it.
			StatisticsUtils.onTraceEvent("040|10012", true, params);
		} catch (Exception ex) {
			LogUtils2.error(TAG,"reportClientException Exception ",ex);
		}
	}

	/**
	 *
	 * @param type 同步方向
	 * @param dataType 数据类型
	 * @param result 是否成功
	 * @param stageType 失败阶段
	 * @param errorCode 错误码/异常
	 * @param operType 同步类型
	 */
	public static void reportSyncResult(String type, String dataType, boolean result, String stageType, String errorCode, String operType) {
		// fail_reason is always sent, even on success. fail_stage is added only for a failure with
		// a non-empty stage, and sync_type only when it is non-empty.
		Map<String, String> params = new HashMap<>();
		params.put("result",  result ? "1" : "0");
		params.put("sync_direction", type);
		params.put("data_type", dataType);
		params.put("fail_reason", errorCode);
		if (!result && !TextUtils.isEmpty(stageType)) {
			params.put("fail_stage", stageType);
		}
		if (!TextUtils.isEmpty(operType)) {
			params.put("sync_type", operType);
		}
		StatisticsUtils.onTraceEvent("040|10118", true, params);
	}

	/**
	 * The number is sent as its decimal string on the shared failure event 040|10012.
	 */
	public static void reportFailCode(int failCode) {
		reportFailInfo(String.valueOf(failCode));
	}

	/**
	 * Uses the same event id, 040|10012, as the client, server and OkHttp reports, so every
	 * failure kind lands in one event that fail_reason tells apart.
	 */
	public static void reportFailInfo(String failInf) {
		LogUtils2.debug(TAG,"reportFailInf info = " + failInf);
		Map<String, String> params = new HashMap<>();
		params.put("result", "0");
		params.put("fail_reason",failInf);
		StatisticsUtils.onTraceEvent("040|10012", true, params);
	}

	/**
	 * The event carries no parameters; only the count of requests matters.
	 */
	public static void reportSyncRequest() {
		HashMap<String, String> publicParams = new HashMap<>();
		StatisticsUtils.onSingleEvent("040|10062", true, publicParams);
	}
	
	/**
	 * Maps a sync error code to a coarser fail_cause bucket. For example, 211 and 301 both give
	 * "4", and an unlisted code such as 500 falls to "1". page is sent as given.
	 */
	public static void reportFailCause(int errorCode,int page){
		HashMap<String, String> publicParams = new HashMap<>();
		publicParams.put("page", "" + page);
		switch (errorCode) {
		case 123:
			publicParams.put("fail_cause", "7");
			break;
		case 127:
			publicParams.put("fail_cause", "3");
			break;
		case 209:
			publicParams.put("fail_cause", "5");
			break;
		case 211:
		case 301:
			publicParams.put("fail_cause", "4");
			break;
		case 310:
			publicParams.put("fail_cause", "8");
			break;
		case 312:
			publicParams.put("fail_cause", "9");
			break;
		case 313:
			publicParams.put("fail_cause", "6");
			break;
		default:
			publicParams.put("fail_cause", "1");
			break;
		}
		StatisticsUtils.onSingleEvent("040|10078", true, publicParams);
	}

	/**
	 * Index 0, 1 or 2 gives 220, 223 or 226; the series matches the client and server reports.
	 */
	public static void reportOKHttpException(int errorCode) {
		try {
			Map<String, String> params = new HashMap<>();
			params.put("result", "0");
			if (errorCode == 0) {
				params.put("fail_reason", String.valueOf(220));
			} else if (1 == errorCode) {
				params.put("fail_reason", String.valueOf(223));
			} else if (2 == errorCode) {
				params.put("fail_reason", String.valueOf(226));
			}
			StatisticsUtils.onTraceEvent("040|10012", true, params);
		} catch (Exception ex) {
			LogUtils2.error(TAG,"reportOKHttpException Exception ",ex);
		}
	}

	/**
	 * Only result == 1 counts as success and carries the edit and cover labels; any other value is
	 * sent as result "0" with the cause. The log line prints only the type.
	 */
	public static void reportPushSync(int type ,int resource_label,int conver_label,int result,int cause) {
		Map<String, String> params = new HashMap<>();
		params.put("page",String.valueOf(type));
		if (result == 1) {
			params.put("result","1");
			params.put("redact_state",String.valueOf(resource_label));
			params.put("if_cover",String.valueOf(conver_label));
		}else {
			params.put("result","0");
			params.put("fail_cause",String.valueOf(cause));
		}
		LogUtils2.debug(TAG, "reportPushSync params = " + type);
		StatisticsUtils.onTraceEvent("040|10077", true, params);
	}

	/**
	 * result 1 adds status and time, result 0 adds the error text, and any other result sends
	 * result alone.
	 */
	private static void reportDeviceStatus(int result, int status, long statusTime, String errorCode) {
		Map<String, String> params = new HashMap<>();
		params.put("result", String.valueOf(result));
		if (result == 1) {
			params.put("status", String.valueOf(status));
			params.put("statusTime", String.valueOf(statusTime));
		} else if (result == 0) {
			params.put("errorCode", errorCode);
		}
		StatisticsUtils.onSingleEvent("040|10083", true, params);
	}


	/**
	 *
	 * @param errorCode 错误码
	 * @param file_type 1:picture; 2:record;3.doc;4.hand
	 * @param resource_key 文件的key
	 */
	public static void reportResourceDownloadFail(int errorCode, int file_type, String resource_key) {
		// Shares event 040|10015 with the upload reports. oper_type "2" marks download and "1"
		// marks upload, and result says success or failure.
		Map<String, String> params = new HashMap<>();
		params.put("result", "0");
		params.put("fail_reason", String.valueOf(errorCode));
		params.put("file_type", String.valueOf(file_type));
		params.put("oper_type", "2");
		params.put("resource_key", resource_key);
		StatisticsUtils.onTraceEvent("040|10015", true, params);
	}

	/**
	 * Maps the file kind to the file_type numbering used in the reports: rec 2, pic 1, doc 3, hdw
	 * 4. An unknown or null kind leaves file_type out, because equals is called on the literal.
	 */
	public static void reportFileType(String fileType,String resource_key) {
		Map<String, String> params = new HashMap<>();
		if ("rec".equals(fileType)) {
			params.put("file_type", String.valueOf(2));
		} else if ("pic".equals(fileType)) {
			params.put("file_type", String.valueOf(1));
		} else if ("doc".equals(fileType)) {
			params.put("file_type", String.valueOf(3));
		}else if ("hdw".equals(fileType)) {
			params.put("file_type", String.valueOf(4));
		}
		params.put("resource_key", resource_key);
		StatisticsUtils.onTraceEvent("040|10018", true, params);
	}

	/**
	 * A successful download on the same event as failed downloads, with result "1" and oper_type
	 * "2".
	 */
	public static void reportResourceDownloadSuccess(int file_type, String resource_key) {
		Map<String, String> params = new HashMap<>();
		params.put("result", "1");
		params.put("file_type", String.valueOf(file_type));
		params.put("oper_type", "2");
		StatisticsUtils.onTraceEvent("040|10015", true, params);
	}

	/**
	 * Same kind-to-number mapping as reportFileType, but sent on event 040|10017.
	 */
	public static void reportFileDownload(String fileType,String resource_key) {
		Map<String, String> params = new HashMap<>();
		if ("rec".equals(fileType)) {
			params.put("file_type", String.valueOf(2));
		} else if ("pic".equals(fileType)) {
			params.put("file_type", String.valueOf(1));
		} else if ("doc".equals(fileType)) {
			params.put("file_type", String.valueOf(3));
		}else if ("hdw".equals(fileType)) {
			params.put("file_type", String.valueOf(4));
		}
		params.put("resource_key", resource_key);
		StatisticsUtils.onTraceEvent("040|10017", true, params);
	}

	/**
	 *
	 * @param errorCode 错误码
	 * @param file_type 1:picture; 2:record;3.doc;4.hand
	 */
	public static void reportResourceUploadFail(int errorCode, int file_type) {
		// Upload counterpart of reportResourceDownloadFail: oper_type "1", with no resource key.
		Map<String, String> params = new HashMap<>();
		params.put("result", "0");
		params.put("fail_reason", String.valueOf(errorCode));
		params.put("file_type", String.valueOf(file_type));
		params.put("oper_type", "1");
		StatisticsUtils.onTraceEvent("040|10015", true, params);
	}

	/**
	 * @param errorCode 错误码
	 * @param filePath  文件路径
	 */
	public static void reportFileError(int errorCode, String filePath) {
		// Sends the failing file path with the error code on its own event, 040|10043.
		Map<String, String> params = new HashMap<>();
		params.put("fail_reason", String.valueOf(errorCode));
		params.put("file_path", filePath);
		StatisticsUtils.onTraceEvent("040|10043", true, params);
	}

	/**
	 * Successful upload: result "1", oper_type "1".
	 */
	public static void reportResourceUploadSuccess(int file_type) {
		Map<String, String> params = new HashMap<>();
		params.put("result", "1");
		params.put("file_type", String.valueOf(file_type));
		params.put("oper_type", "1");
		StatisticsUtils.onTraceEvent("040|10015", true, params);
	}

	/**
	 * Server failure index 0, 1 or 2 maps to 219, 222 or 225; any other index sends result "0"
	 * alone.
	 */
	public static void reportServerException(int errorCode) {
		try {
			Map<String, String> params = new HashMap<>();
			params.put("result", "0");
			if (errorCode == 0) {
				params.put("fail_reason", String.valueOf(219));
			} else if (1 == errorCode) {
				params.put("fail_reason", String.valueOf(222));
			} else if (2 == errorCode) {
				params.put("fail_reason", String.valueOf(225));
			}
			StatisticsUtils.onTraceEvent("040|10012", true, params);
		} catch (Exception ex) {
			LogUtils2.error(TAG,"reportServerException Exception ",ex);
		}
	}

	/**
	 * Unlike notifySyncStateChanged, this always sends is_open 1 and does not read the switch.
	 * Export projects send nothing.
	 */
	public static void notifySyncStateOpen(){
		if(DisplayUtils.isExportProject()) return;
		Intent intent = new Intent("action_notes_sync_state_open");
		intent.putExtra("is_open", 1);
		intent.putExtra("moduleId", 125501);
		intent.setPackage("com.example.cloud");
		Context context = NotesBaseApplication.getInstance().getApplicationContext();
		// The broadcast is limited to the cloud package, and only receivers holding the
		// NOTES_SYNC_OPEN permission get it.
		context.sendBroadcast(intent,"com.android.notes.permission.NOTES_SYNC_OPEN");
	}

	/** Tells the cloud app the sync switch changed (is_open 1 or 0); export projects skip it. */
	public static void notifySyncStateChanged() {
		// The switch is read when the call runs, so calling this before the setting is saved sends
		// the old state.
		if (DisplayUtils.isExportProject()) return;
		Context context = NotesBaseApplication.getInstance().getApplicationContext();
		Intent intent = new Intent("action_notes_sync_state_open");
		intent.putExtra("is_open", NotesUtils.isCloudSyncOpen(context) ? 1 : 0);
		intent.putExtra("moduleId", 125501);
		intent.setPackage("com.example.cloud");
		context.sendBroadcast(intent, "com.android.notes.permission.NOTES_SYNC_OPEN");
	}

	/** Signed in, but the account's token is gone: the account needs signing in again. */
	public static boolean isAccountAbnormal() {
		BBKAccountManager account = BBKAccountManager.getInstance(NotesBaseApplication.getInstance());
		return account.isLogin() && TextUtils.isEmpty(account.getvivoToken());
	}

	/** A push asked for a sync: it is reported and the sync is started. */
	public static void startSync(int type, int resourceLabel, int converLabel, int message, String extra) {
		LogUtils2.debug(TAG, "startSync from push " + message + " " + extra);
		// message is passed as the result, so message 1 takes the success branch of
		// reportPushSync; the cause is always 0.
		reportPushSync(type, resourceLabel, converLabel, message, 0);
		triggerSync();
	}

	/**
	 * The key is spelled "frist" and must match isFirstRequestHandWritten, which reads it with a
	 * default of true. apply() writes to disk asynchronously.
	 */
	public static void setFirstRequestHandWritten(boolean flag) {
		LogUtils2.debug(TAG, "<setFirstRequestHandWritten> ");
		SharedPreferences preferences = PrefsProvider.getPreferences(AppContextHolder.getContext(), "atomic_notes_preferences");
		preferences.edit().putBoolean("is_frist_request_handwritten",flag).apply();
	}

	/**
	 * Paired with isFirstRequestLatestData, which defaults to true while the key is unset.
	 */
	public static void setFirstRequestLatestData(Context context, boolean flag) {
		LogUtils2.debug(TAG, "<setFirstRequestLatestData> ");
		SharedPreferences preferences = PrefsProvider.getPreferences(context, "atomic_notes_preferences");
		preferences.edit().putBoolean("is_request_latest_data",flag).apply();
	}

	/**
	 * Goes through NoteSettings, not PrefsProvider, for the same file name.
	 * isHandleRepeatDirtyAuid reads it the same way with a default of false.
	 */
	public static void setHandleRepeatDirtyAuid(boolean handled){
		SharedPreferences preferences = NoteSettings.getSharedPreferences(AppContextHolder.getContext().getApplicationContext(), "atomic_notes_preferences");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("handle_repeat_dirty_auid",handled);
		editor.apply();
	}


	/**
	 * Fills the text only for codes 127 and 123, and records the display under the keys that
	 * isNeedShowTips later reads. Any other code shows an empty message and a title that is just
	 * the separator, yet still gets the click listener.
	 */
	public static void showNetworkTips(Context context, TextView titleTv, NotesTextView messageTv, final int errorCode, int percent, final DATATYPE dataType) {
		if (context == null) {
			return;
		}
		String titleText = "";
		String messageText = "";
		if (127 == errorCode) {
			NotesUtils.saveTipsRecord(context, "networkConnectionFailure", System.currentTimeMillis(), percent);
			titleText = context.getResources().getString(R.string.network_error);
			messageText = context.getResources().getString(R.string.network_error_summary);
		} else if (123 == errorCode) {
			NotesUtils.saveTipsRecord(context, "networkTypeError", System.currentTimeMillis(), percent);
			titleText = NotesBaseApplication.getInstance().getResources().getString(R.string.network_error);
			messageText = NotesBaseApplication.getInstance().getResources().getString(R.string.network_error_wifi);
		}
		messageTv.setText(messageText);
		// The title ends with a middle dot so it and the message read as one line.
		titleTv.setText( titleText + " \u00B7 ");
		messageTv.setOnClickListener(v -> handleTipClick(errorCode, dataType, v));
	}

	/**
	 * Unthrottled form: every call may send a request.
	 */
	public static void syncDeviceStatus(){
		syncDeviceStatus(false);
	}

	/**
	 *
	 * @param throttle 如果为true则限制1分钟内只请求一次
     */
	public static void syncDeviceStatus(boolean throttle){
		// Checked before the throttle so a logged-out call does not use up the one-minute window.
		if(!AccountLoginHelper.getInstance().isLogin()){
			return;
		}
		if (throttle) {
			// For example, a throttled call at 0 s sends a request, one at 30 s returns, and one
			// at 61 s sends again. The stamp is set before the request, so a failed request also
			// blocks for a minute.
			if (lastDeviceStatusTime != -1 && (System.currentTimeMillis() - lastDeviceStatusTime) < 60 * 1000) {
				return;
			}
			lastDeviceStatusTime = System.currentTimeMillis();
		}
		if(!AccountLoginHelper.getInstance().isLogin()){
			return;
		}
		// Privacy check, id lookup and network request all run off the calling thread.
		ThreadUtils.executeInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					Context context = NotesBaseApplication.getInstance().getApplicationContext();
					// Device status is sent only in full privacy mode.
					if(!PrivacyUtils.isFullMode(context)){
						LogUtils2.debug(TAG,"not allow level 1 safety tip");
						return;
					}
					// 1 only while a sync is running and the cloud switch is on; otherwise 0.
					int screenState = 0;
					if(NotesBaseApplication.isSyncing() && NotesUtils.isCloudSyncOpen(context)){
						screenState = 1;
					}
					LogUtils2.debug(TAG,"syncDeviceStatus = " + screenState);
					String openId = AccountLoginHelper.getInstance().getOpenId();
					String accountToken = AccountLoginHelper.getInstance().getToken();
					JSONObject deviceStatusJsonObject = new JSONObject();
					// Domestic builds send a vaid and others send a clientId. An empty id is
					// replaced by "nil_" + openId + "_" + the device name so the server always
					// gets a key.
					if(DisplayUtils.isDomesticProject()){
						String vaid = DeviceTypeChecker.getVaid();
						if(TextUtils.isEmpty(vaid)){
							vaid = "nil_" + openId + "_" + DeviceTypeChecker.getDeviceName();
							deviceStatusJsonObject.put("vaid",vaid);
						}else {
							deviceStatusJsonObject.put("vaid",vaid);
						}
					}else {
						String clientId = CloudSyncHelper.getClientId(context);
						if (TextUtils.isEmpty(clientId)) {
							clientId = "nil_" + openId + "_" + DeviceTypeChecker.getDeviceName();
							deviceStatusJsonObject.put("clientId", clientId);
						} else {
							deviceStatusJsonObject.put("clientId", clientId);
						}
					}
					// Read again without the "nil_" placeholder, so when the real id is empty
					// checkOnline reports nothing.
					String clientID = DisplayUtils.isDomesticProject() ? DeviceTypeChecker.getVaid() : CloudSyncHelper.getClientId(context);
					deviceStatusJsonObject.put("screenState", screenState);
					long updateTime = System.currentTimeMillis();
					deviceStatusJsonObject.put("updateTime", updateTime);
					String requestJson = deviceStatusJsonObject.toString();
					CloudNetworkClient.getInstance().request(0,
							getSyncServerUrl(),
							openId,
							accountToken,
							requestJson,
							new CloudNetworkClient.CloudNetworkCallback() {
								@Override
								public void onResponse(String result) {
									try {
										// Code 0 checks each returned device id; any other code
										// reports a failure with the server message.
										DeviceStatusBean deviceStatusBean = new Gson().fromJson(result, DeviceStatusBean.class);
										int code = deviceStatusBean.getCode();
										if(code == 0){
											List<String> deviceIds = deviceStatusBean.getData();
											// If the data list is null, forEach throws, and the
											// catch below reports it as a failure.
											deviceIds.forEach(s -> checkOnline(clientID,updateTime,s));
										}else {
											String msg = deviceStatusBean.getMsg();
											reportDeviceStatus(0, 0, 0, msg);
											LogUtils2.debug(TAG," syncDeviceStatus code = " + code + " message = " + msg);
										}
									} catch (Exception e) {
                                        reportDeviceStatus(0, 0, 0, StatisticsUtils.getExceptionMessage(e));
                                        LogUtils2.error(TAG,"syncDeviceStatus Exception",e);
									}
								}

								@Override
								public void onFailure(Exception e) {
                                    reportDeviceStatus(0, 0, 0, StatisticsUtils.getExceptionMessage(e));
                                    LogUtils2.error(TAG,"syncDeviceStatus IOException",e);
								}

								// The device counts as online when a returned id starts with this
								// device's id: clientID "abc" and deviceId "abc_1" report status
								// 1. Each id sends its own event, so three ids give three reports.
								// An empty id on either side reports nothing.
								private void checkOnline(String clientID,long updateTime,String deviceId){
									boolean onLine = false;
									if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(clientID)) {
										onLine = deviceId.startsWith(clientID);
										if(onLine) {
											// 0: 不在线, 1: 在线
											reportDeviceStatus(1, 1, updateTime, "");
										}else {
											reportDeviceStatus(1, 0, updateTime, "");
										}
										LogUtils2.debug(TAG,"syncDeviceStatus onLine = " + onLine);
									}
								}
							});
				} catch (Exception e) {
                    reportDeviceStatus(0, 0, 0, StatisticsUtils.getExceptionMessage(e));
					LogUtils2.error(TAG,"syncDeviceStatus Exception",e);
				}
			}
		});
	}

	public static void triggerSync() {
		// null is passed through, so StaticUtils chooses the defaults for the sync.
		StaticUtils.triggerSync(null);
	}

	/** A push asked for a sync, with the data it carries. */
	public static void handlePushSync(int type, int resourceLabel, int converLabel, int message, Object data) {
		// data is turned into text with String.valueOf; null stays null and is only logged.
		startSync(type, resourceLabel, converLabel, message, data == null ? null : String.valueOf(data));
	}

	/** A note opens for editing: the home stops waiting for the sync it asked for. */
	public static void stopCurrentSync() {
		sync.NoteSyncManager.getInstance().stopSync();
	}

	/** Logs how a sync the user asked for from the screen (from) ended. */
	public static void reportSyncCode(int code, int from) {
		// Only logs: unlike the report methods, nothing goes to statistics.
		LogUtils2.debug(TAG, "<reportSyncCode> code " + code + " from " + from);
	}


	public static void triggerTodoSync(){
		triggerTodoSyncAndNotify(false);
	}
	/**
	 * notify 是否通知更新
	 */
	public static void triggerTodoSyncAndNotify(final boolean notify){
		// Returns silently while the task manager is busy, then with a log line when the cloud
		// switch is off.
		if(NoteTaskManager.getInstance().isBusy()) {
			return;
		}
		if(!NotesUtils.isCloudSyncOpen(NotesBaseApplication.getInstance())){
			LogUtils2.debug(TAG, "setting switch not open");
			return;
		}else {
			TodoSyncManager syncManager =  TodoSyncManager.getInstance();
			if(syncManager != null) {
				// On success with notify set, posts a SyncEvent(1) with action 1 through the event
				// dispatcher. Failures are only logged.
				syncManager.sync(new TodoSyncCallback() {
					@Override
					public void onSuccess() {
						LogUtils2.debug(TAG,"triggerTodoSync  onSuccess");
						if (notify) {
							SyncEvent syncEvent = new SyncEvent(1);
							syncEvent.setAction(1);
							NoteEventDispatcher.getInstance().post(syncEvent);
						}
					}

					@Override
					public void onFail(int errorCode, String message) {
						LogUtils2.debug(TAG,"errorCode = " + errorCode + "msg = " + message);
					}
				});
			}
		}

	}

	/**
	 * Applies cps as one batch and, when it overflows a transaction, halves the list and recurses.
	 * Each successful slice is copied into results at its begin offset. Example: 5 operations with
	 * begin 0 and end 5 fail, so ops 0-1 run with begin 0 and end 2, and ops 2-4 with begin 2 and
	 * end 5. Only a lone operation that still overflows ends the recursion with an exception.
	 */
	private static void applyBatchRecursive(ContentProviderResult[] results, Context sContext, String authority,
			final ArrayList<ContentProviderOperation> cps, int begin, int end) throws TransactionTooLargeException {
		// Rejects a negative start or an inverted range before any provider call.
		if (begin > end || begin < 0) {
			LogUtils2.debug(TAG, "applyBatch: start = " + begin + ", end = " + end);
			return;
		}

		ContentProviderResult[] ret = applyBatchSafely(sContext, authority, cps);

		// One operation cannot be split further, so it is thrown rather than retried forever.
		if (ret == null && cps.size() == 1) {
			// Retrying can never get a sane result.
			throw new TransactionTooLargeException(
					"The Content Provider Operation only have one and it threw TransactionTooLargeException.");
		}

		if (ret == null) { // Try split and retry failed ones again.
			// Integer halving gives the left side the smaller part when the size is odd: 5 splits
			// into 2 and 3.
			int half = cps.size() / 2;
			ArrayList<ContentProviderOperation> left = new ArrayList<ContentProviderOperation>(cps.subList(0, half));
			applyBatchRecursive(results, sContext, authority, left, begin, begin + half);

			int rightBegin = begin + half;
			ArrayList<ContentProviderOperation> right = new ArrayList<ContentProviderOperation>(
					cps.subList(half, cps.size()));
			applyBatchRecursive(results, sContext, authority, right, rightBegin, end);
		} else {
			// Copies only when the slice fits inside results, which applyBatch2 sizes to the full
			// operation count.
			if(begin < results.length && (begin + ret.length) <= results.length){
				System.arraycopy(ret, 0, results, begin, ret.length);
			}

		}
	}

	/**
	 * Returns null only on TransactionTooLargeException, which tells the caller to split the
	 * batch. RemoteException and OperationApplicationException leave as unchecked throws, so they
	 * end the whole batch instead of causing a split.
	 */
	private static ContentProviderResult[] applyBatchSafely(final Context context, final String authority,
			final ArrayList<android.content.ContentProviderOperation> cps) {
		ContentProviderResult[] ret = null;
		boolean isError = true;
		try {
			ret = context.getContentResolver().applyBatch(authority, cps);
			isError = false;
		} catch (android.os.TransactionTooLargeException e) {
			LogUtils2.warn(TAG, "isError " + cps.size() + ", e.getMessage = " + e.getMessage());
		} catch (RemoteException | OperationApplicationException e) {
			// rethrowUnchecked throws by itself; the outer throw only satisfies the compiler's
			// flow check.
			throw SyncUtils.<RuntimeException>rethrowUnchecked(e);
		}
		if (!isError) {
			LogUtils2.debug(TAG, "isError: cps.size = " + cps.size() + ", ret = " + isError);
		}
		return ret;
	}

	/**
	 * Reads the resource names from the note's content in their on-screen order. If that order
	 * differs from the database, each row's sort becomes its 0-based position and its dirty flag
	 * is set to 1. Pictures, records and other resources are updated in their own tables.
	 */
	public static void updateResSort(final int noteId, final String xhtmlContent) {
		if (TextUtils.isEmpty(xhtmlContent)) {
			LogUtils2.debug(TAG, "<updateResSort>, xhtmlContent is null");
			return;
		}
		try {
			final Context context = NotesBaseApplication.getInstance().getApplicationContext();
			final ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<android.content.ContentProviderOperation>();
			FileUtils fu = FileUtils.getInstance(context);

			String recordFileDirPath = fu.getNotesRecordPath("/.exampleNotes/record");
			final ArrayList<String> resList = SyncUtils.getPlainTextFromHtml(xhtmlContent);
			ArrayList<String> resNameList = new ArrayList<String>();
			boolean isUpdate = false;
			int size = resList.size();
			if (size > 0) {
				StringBuilder nameSb = new StringBuilder();
				for (int i = 0; i < resList.size(); i++) {
					String resName = resList.get(i);
					// Record names get the first extension found on disk, tried in the order mp3,
					// m4a, wav. With RECD_1.m4a on disk, RECD_1 becomes "RECD_1.m4a"; with none
					// found, the name is left as is.
					if (resName.startsWith("RECD_")) {
						String mp3file = recordFileDirPath + File.separator + resName + ".mp3";
						String m4afile = recordFileDirPath + File.separator + resName + ".m4a";
						String wavfile = recordFileDirPath + File.separator + resName + ".wav";
						if (new File(mp3file).exists()) {
							resName = resName + ".mp3";
						} else if (new File(m4afile).exists()) {
							resName = resName + ".m4a";
						} else if(new File(wavfile).exists()){
							resName = resName + ".wav";
						}
					}
					LogUtils2.debug(TAG, " contentFile resName = " + resName);
					resNameList.add(resName);
					nameSb.append(resName);
				}
				// The concatenated names are compared with the same concatenation built from the
				// database, so any change of order or of names counts as changed.
				isUpdate = isResSortChanged(nameSb.toString(), noteId);
				LogUtils2.info(TAG, " updateResSort resList = " + size);
			}
			// Content with no resources leaves isUpdate false, so nothing is written.
			if (!isUpdate) {
				return;
			}
			if (resNameList.size() > 0) {
				for (int index = 0; index < resNameList.size(); index++) {
					String resName = resNameList.get(index);
					// IMG_ names update notes_picture by its picture column. RECD_ names update
					// the record table by recordname. Every other name updates resources by name.
					// Each update sets the kind's own dirty column.
					if (resName.startsWith("IMG_")) {
						operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Picture.CONTENT_URI)
								.withValue("sort", index)
								.withValue("picture_dirty", 1)
								.withSelection("picture=?",
										new String[] { resName })
								.build());
						LogUtils2.debug(TAG, "<updateResSort>, picture = " + index);
					} else if (resName.startsWith("RECD_")) {
						String mp3file = recordFileDirPath + File.separator + resName + ".mp3";
						String m4afile = recordFileDirPath + File.separator + resName + ".m4a";
						String wavfile = recordFileDirPath + File.separator + resName + ".wav";
						if (new File(mp3file).exists()) {
							resName = resName + ".mp3";
						} else if (new File(m4afile).exists()) {
							resName = resName + ".m4a";
						} else if (new File(wavfile).exists()) {
							resName = resName + ".wav";
						}
						operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Record.CONTENT_URI)
								.withValue("sort", index)
								.withValue("record_dirty", 1)
								.withSelection("recordname=?",
										new String[] { resName })
								.build());
						LogUtils2.debug(TAG, "<updateResSort>, record = " + index);
					} else {
						operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Resources.CONTENT_URI)
								.withValue("sort", index)
								.withValue("dirty", 1)
								.withSelection("name=?",
										new String[] { resName })
								.build());
						LogUtils2.debug(TAG, "<updateResSort>, resources　= " + index);
					}
				}
				if (operations.size() > 0) {
					try {
						LogUtils2.debug(TAG, "<updateResSort>, applyBatch");
						// Batch errors are only logged, and the list is cleared either way.
						applyBatch2(NotesBaseApplication.getInstance().getApplicationContext(),
								"com.provider.notes", operations);
					} catch (Exception e) {
						LogUtils2.error(TAG, "<updateResSort> applyBatch failed ", e);
					} finally {
						operations.clear();
					}
				}
			}
		} catch (Exception ex) {
            LogUtils2.error(TAG,"updateResSort Exception",ex);
		}
	}

	/**
	 * Sizes the result array to the operation count and runs the splitting batch inside a
	 * transaction on the app's writable database. The transaction is marked successful only if the
	 * recursion returns normally; endTransaction runs in finally even when it throws.
	 */
	public static ContentProviderResult[] applyBatch2(Context context, String authority,
			ArrayList<ContentProviderOperation> cps) throws TransactionTooLargeException {
		LogUtils2.debug(TAG, "applyBatch: c = " + cps.size());
		int size = cps.size();
		ContentProviderResult[] ret = new ContentProviderResult[size];

		SQLiteDatabase db = NoteDBHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			// end is passed as cps.size(), an exclusive bound that the recursion splits from.
			applyBatchRecursive(ret, context, authority, cps, 0, cps.size());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		LogUtils2.debug(TAG, "applyBatch: ret = " + ret.length);
		return ret;
	}

	/**
	 * Copies the server note into a NoteInfo. Plain text and summary are derived from the content
	 * by parseContent, and folder name and id come from the notebook guid. The alarm flags depend
	 * on the alarm time.
	 */
	public static NoteInfo createSyncNoteInfo(GetSingleNoteInformation mNoteInfo){		
		NoteInfo noteInfo = new NoteInfo();
		GetSingleNoteInformation.DataBean data = mNoteInfo.getData();
		noteInfo.setGuid(data.getGuid());
		String title = data.getTitle();
		noteInfo.setTitle(title);
		String content = data.getContent();
		noteInfo.setXhtmlContent(content);
		Pair<String, String> stringStringPair = NoteContentHelper.parseContent(content);
		noteInfo.setPlainText(stringStringPair.first);
		String summary = NotesUtils.buildSummary(stringStringPair.first,title);
		noteInfo.setSummary(NotesUtils.completeSummary(summary, content));
		noteInfo.setPictureMode(data.getPictureMode());
		long alarmTime = data.getAlarmTime();
		noteInfo.setAlarmTime(alarmTime);
		noteInfo.setOldAlarmTime(data.getOldAlarmTime());
		try {
			// A background color that is not an integer is logged and skipped, and NoteInfo keeps
			// its own default.
			int bgcolor = Integer.parseInt(data.getBgColor());
			noteInfo.setBgColor(bgcolor);
		} catch (NumberFormatException e) {
			LogUtils2.warn(TAG, "createSyncNoteInfo: BgColor error");
		}
		noteInfo.setNoteBookGuid(data.getNoteBookGuid());
		noteInfo.setEncryptType(data.getEncryptType());
		noteInfo.setImportantLevel(data.getImportantLevel());
		noteInfo.setSyncProtocolVersion(data.getSyncProtocolVersion());
		noteInfo.setSymbolCnf(data.getSymbolCnf());
		NoteBookResolver.NoteBookInfo ga = NoteBookResolver.resolve(data.getNoteBookGuid());
		noteInfo.setFolderName(ga.getFolderName());
		noteInfo.setFolderId(ga.getFolderId());
		// A future alarm gives status 1 with an alarm. A past time above 0 keeps the alarm but
		// status 0. 0 or below means no alarm.
		if (alarmTime > System.currentTimeMillis()) {
			noteInfo.setAlarmStatus(1);
			noteInfo.setHasAlarm(1);
		}else if (alarmTime > 0) {
			noteInfo.setAlarmStatus(0);
			noteInfo.setHasAlarm(1);
		}else {
			noteInfo.setAlarmStatus(0);
			noteInfo.setHasAlarm(0);
		}
		return noteInfo;
	}
	
	/**
	 * Chooses the unit by thresholds of 2^30 and 2^20 bytes; anything smaller is shown in KB. For
	 * example, 1572864 gives "1.5" plus the MB text, and 512 gives "0.5" plus the KB text.
	 * String.format uses the default locale, so the decimal mark can be a comma.
	 */
	public static String formatFileSize(Context context, float fileSize) {
		String toastMsg = "";
		float unitBytes;
		if (fileSize >= 1073741824F) {
			unitBytes = 1073741824F;
			toastMsg = context.getString(R.string.note_file_size_gb);
		}else if (fileSize >= 1048576F) {
			unitBytes = 1048576F;
			toastMsg = context.getString(R.string.note_file_size_mb);
		}else {
			unitBytes = 1024F;
			toastMsg = context.getString(R.string.note_file_size_kb);
		}
		return String.format("%.1f%s", fileSize / unitBytes, toastMsg);
	}
	
	public static ArrayList<String> getPlainTextFromHtml(String result) {
		PlainTextHandler plainTextParser = new PlainTextHandler();
		try {
			SAXParserFactory jsonSpf = SAXParserFactory.newInstance();
	        SAXParser parser;
			parser = jsonSpf.newSAXParser();
			// Wrapping in one <vnote> root lets content with several top-level elements parse as
			// one document.
			result =  "<vnote>" + result + "</vnote>";
			parser.parse(new InputSource(new StringReader(result)), plainTextParser);
		} catch (Exception e) {
			LogUtils2.error(TAG,"<getPlainTextFromHtml> failed",e);
		}
		// After a parse error, the names collected before the failure are still returned.
		return plainTextParser.getResNames();
	}
	
	public static float getAvailableStorageSize() {
		float totalStorageSize = 0;
		try {
			// Free bytes on external storage as a float; 0 if StatFs rejects the path.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());//获取路径
			totalStorageSize = (float) stat.getAvailableBytes();
		} catch (IllegalArgumentException e) {
			LogUtils2.warn(TAG, "--getAvailableStorageSize-- exceptoin: " + e);
		}
		return totalStorageSize;
	}

	/**
	 * 获取云空间剩余内存
	 * @return Mb
	 */
	public static long getCloudRemainSpace(){
		// Defaults to 5 when the server gives no answer. The unit is 1048576 bytes, so the result
		// is in MiB.
		return getCloudRemainSpaceInUnits(5, 1048576);
	}
	/**
	 * remainSize is a one-element array so the anonymous callback can write it. Example: total 10
	 * GiB, used 2 GiB, unit 1048576 gives 8192. The default is returned unless the callback has
	 * written before request returns.
	 */
	public static long getCloudRemainSpaceInUnits(long defaultSpaceSize,long unitSize){
		long[] remainSize = new long[1];
		remainSize[0] = defaultSpaceSize;
		try {
			CloudNetworkClient.getInstance().request(2,
					ApiEndpoints.cloudSpaceUrl(),
					AccountLoginHelper.getInstance().getOpenId(),
					AccountLoginHelper.getInstance().getToken(),
					"",
					new CloudNetworkClient.CloudNetworkCallback() {
						@Override
						public void onResponse(String result) {
							// getSyncCode gives "-1" for unreadable JSON, and a non-numeric code
							// keeps 1, so both stay off the success branch.
							String[] code = getSyncCode(result);
							int serverCode = 1;
							try {
								serverCode = Integer.parseInt(code[0]);
							} catch (NumberFormatException e) {
								LogUtils2.error(TAG,"getCloudRemainSpace: ", e);
							}
							if (serverCode == 0) {
								CloudSpaceBean cloudSpaceBean = new Gson().fromJson(result, CloudSpaceBean.class);
								long totalSize = cloudSpaceBean.getData().getTotalSize();
								long usedSize = cloudSpaceBean.getData().getUsedSize();
								remainSize[0] = (totalSize - usedSize) / unitSize;
								LogUtils2.debug(TAG, "remainSize is " + remainSize[0]);
							}else {
								LogUtils2.debug(TAG,"getCloudSpace responseString " + result);
							}
						}

						@Override
						public void onFailure(Exception e) {
							LogUtils2.error(TAG,"getCloudSpace Exception = ",e);
						}
					});
		}catch (Exception e){
			LogUtils2.error(TAG,"getCloudSpace Exception",e);
		}
		return remainSize[0];
	}

	/**
	 * Same request as getCloudRemainSpaceInUnits but returns the whole bean. null means no
	 * successful response arrived before request returned.
	 */
	public static CloudSpaceBean getCloudSpaceInfo() {
		CloudSpaceBean[] spaceBean = new CloudSpaceBean[]{null};
		try {
			CloudNetworkClient.getInstance().request(2,
					ApiEndpoints.cloudSpaceUrl(),
					AccountLoginHelper.getInstance().getOpenId(),
					AccountLoginHelper.getInstance().getToken(),
					"",
					new CloudNetworkClient.CloudNetworkCallback() {
						@Override
						public void onResponse(String result) {
							String[] code = getSyncCode(result);
							int serverCode = 1;
							try {
								serverCode = Integer.parseInt(code[0]);
							} catch (NumberFormatException e) {
								LogUtils2.error(TAG,"getCloudSpaceInfo: ", e);
							}
							if (serverCode == 0) {
								CloudSpaceBean cloudSpaceBean = new Gson().fromJson(result, CloudSpaceBean.class);
								spaceBean[0] = cloudSpaceBean;
							} else {
								LogUtils2.debug(TAG, "getCloudSpace responseString " + result);
							}
						}

						@Override
						public void onFailure(Exception e) {
							LogUtils2.error(TAG, "getCloudSpace Exception = ", e);
						}
					});
		} catch (Exception e) {
			LogUtils2.error(TAG, "getCloudSpace Exception", e);
		}
		return spaceBean[0];
	}
	
	public static boolean isHandleRepeatDirtyAuid(){
		SharedPreferences preferences = NoteSettings.getSharedPreferences(AppContextHolder.getContext().getApplicationContext(), "atomic_notes_preferences");
		return preferences.getBoolean("handle_repeat_dirty_auid",false);
	}

	/**
	 * Buckets a network failure for reports. OKHttpException gives null, and getOKHttpErrorCode
	 * gives its code instead. ConnectException is a SocketException, so it must be tested before
	 * the socket_error case or it would be reported as socket_error.
	 */
	public static String getNetworkFailReason(Exception e) {
		if (e == null) {
			return "other_network";
		}
		if (e instanceof OKHttpException) {
			return null;
		}
		if (e instanceof SocketTimeoutException) {
			return "network_timeout";
		}
		if (e instanceof UnknownHostException) {
			return "dns_failure";
		}
		if (e instanceof ConnectException) {
			return "connection_refused";
		}
		if (e instanceof SSLException) {
			return "ssl_error";
		}
		if (e instanceof SocketException) {
			return "socket_error";
		}
		return "other_network";
	}

	/**
	 * The answer goes into exists[0]. Server code 0 with a "data" field sets it. A failed request
	 * or a thrown exception sets true. Any other response leaves the caller's value unchanged.
	 */
	public static void checkOpenIdExist(String openId, boolean[] exists) {
		// The openId is appended as the openId query parameter.
		String url = ApiEndpoints.openIdExistUrl() + "?openId=" + openId;
		String token = AccountLoginHelper.getInstance().getToken();
		String userId = AccountLoginHelper.getInstance().getAccountId();
		try {
			CloudNetworkClient.getInstance().request(0,
					url,
					userId,
					token,
					"",
					new CloudNetworkClient.CloudNetworkCallback() {
						@Override
						public void onResponse(String result) throws JSONException {
							int serverCode = Integer.parseInt(getSyncCode(result)[0]);
							JSONObject jsonObject = new JSONObject(result);
							if (serverCode == 0) {
								LogUtils2.debug(TAG, "<getOpenIdExist onResponse>");
								if (jsonObject.has("data")) {
									boolean exist = jsonObject.getBoolean("data");
									exists[0] = exist;
								}
							}
						}

						@Override
						public void onFailure(Exception e) {
							LogUtils2.error(TAG, "<getOpenIdExist onFailure>:", e);
							exists[0] = true;
						}
					});
		} catch (Exception e) {
			exists[0] = true;
			LogUtils2.error(TAG, "<getOpenIdExist failed>", e);
		}
	}

	public static String getOKHttpErrorCode(Exception e) {
		// Gives the HTTP error code only for OKHttpException and null for any other exception, the
		// reverse of getNetworkFailReason.
		if (e instanceof OKHttpException) {
			return String.valueOf(((OKHttpException) e).getErrorCode());
		}
		return null;
	}
	
	public static boolean isFirstRequestHandWritten() {
		// Defaults to true until setFirstRequestHandWritten stores a value under the same "frist"
		// key.
		LogUtils2.debug(TAG, "<isFristRequestHandWritten> ");
		SharedPreferences preferences = PrefsProvider.getPreferences(AppContextHolder.getContext(), "atomic_notes_preferences");
		return preferences.getBoolean("is_frist_request_handwritten",true);
	}

	public static boolean isFirstRequestLatestData(Context context) {
		// Defaults to true until setFirstRequestLatestData stores a value.
		LogUtils2.debug(TAG, "<isFirstRequestLatestData> ");
		SharedPreferences preferences = PrefsProvider.getPreferences(context, "atomic_notes_preferences");
		return preferences.getBoolean("is_request_latest_data",true);
	}

	public static boolean isFrequentNotification(){
		// A call within 1000 ms of the last accepted call returns true and keeps the old stamp.
		// Calls at 0, 500 and 1200 ms give false, true, false, because 1200 is measured from 0.
		// abs also covers a clock moved backwards, and the -1 start makes the first call false.
		long currentTime = System.currentTimeMillis();		
		if (Math.abs(currentTime - lastSyncTime) < 1000) {
			LogUtils2.debug(TAG, "isFrequentNotification currentTime:" +currentTime+ ", sLastSyncTime:"+ lastSyncTime);
			return true;
		}else {
			lastSyncTime = currentTime;
			return false;
		}
	}
	
	/**
	 * count is an out parameter filled with the stored count. With no record at all, the tip
	 * shows. A tip already shown today is hidden; otherwise it shows while fewer than 3 have been
	 * recorded. Example: last shown yesterday with count 2 shows; count 3 does not. A parse error
	 * hides it.
	 */
	public static boolean isNeedShowTips(int errorCode,int[] count){
		String type = "";
		boolean isNeedShow = true;
		try {
			long currentTime = System.currentTimeMillis();		
			if (127 == errorCode) {
				// Codes other than 127 and 123 look up the key "", which is not checked for here
				// and normally is absent, so they show.
				type = "networkConnectionFailure";
			}else if (123 == errorCode) {
				type = "networkTypeError";
			}
			String value = NotesUtils.getTipsRecord();
			if (TextUtils.isEmpty(value)) {
				return isNeedShow;
			}else {
				JSONObject mJSONObject = new JSONObject(value);
				if (mJSONObject.has(type)) {
					String subValue = mJSONObject.getString(type);
					JSONObject subJSONObject = new JSONObject(subValue);
					long upDateTime = subJSONObject.getLong("time");
					count[0] = subJSONObject.getInt("count");
					boolean isSameDay = DisplayUtils.isSameDay(currentTime, upDateTime);
					isNeedShow = isSameDay ? false : count[0] < 3;
					LogUtils2.debug(TAG, "<isNeedShowTips> count = " + count[0] + " isSameDay = " + isSameDay);
				}
			}
		} catch (Exception ex) {
			LogUtils2.error(TAG,"<isNeedShowTips> Exception",ex);
			isNeedShow = false;
		}
		return isNeedShow;
	}

	/**
	 * 比较内容中的资源顺序与数据库中的资源顺序是否不同
	 */
	private static boolean isResSortChanged(String resNames, int noteId) {
		// Concatenates the stored names of the note's records, pictures and resources with dirty 0
		// or 1, in sort order, and compares the result with resNames. No rows or a query error
		// both give false, so content with resources but an empty database is not counted as
		// changed.
		boolean isResSortChanged = false;
		Cursor cursor = null;
		try {
			String sql = "SELECT recordname as  name  , sort   FROM notes_record  where record_dirty in ('1','0')   and noteid = '"
					+ noteId
					+ "' union all  SELECT picture as  name  ,sort   FROM notes_picture  where picture_dirty in ('1','0')  and name not like '%_sd.gft'  and noteid = '"
					+ noteId
					+ "' union all  SELECT name as  name  ,sort   FROM resources  where dirty in ('1','0')  and note_id = '"
					+ noteId + "' order by sort ASC ";
			cursor = NoteDBHelper.getInstance(NotesBaseApplication.getInstance()).getReadableDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				StringBuilder nameSb = new StringBuilder();
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					int sort = cursor.getInt(1);
					nameSb.append(name);
					// Recomputed after every row, so the value left after the loop compares the
					// full concatenation.
					isResSortChanged = !resNames.equals(nameSb.toString());
					LogUtils2.debug(TAG, "---isNeedUpdateResSort name = " + name + " sort = " + sort);
				}
			}
		} catch (Exception e) {
			LogUtils2.error(TAG, "---isNeedUpdateResSort Exception !---", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LogUtils2.debug(TAG, "---isNeedUpdateResSort isResSortChanged = " + isResSortChanged);
		return isResSortChanged;
	}
    
    /**
	 * 校验code是否成功
	 * @param result
	 * @return
	 */
	public static String[] getSyncCode(String result) {
		// Defaults to {"-1", ""} and fills each field that is present. {"code":0,"msg":"ok"} gives
		// {"0","ok"}. A non-integer code throws inside the try and keeps "-1".
		String[] codeMsg = new String[] {"-1", ""};
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("code")) {
				codeMsg[0] = String.valueOf(jsonObject.getInt("code"));
			}
			if (jsonObject.has("msg")) {
				codeMsg[1] = jsonObject.getString("msg");
			}
		} catch (Exception ex) {
			//异常返回"-1"
			LogUtils2.error(TAG, "getSyncCode Exception", ex);
		}
		return codeMsg;
	}

	private static String getSyncServerUrl(){
		// Domestic builds post device status to one endpoint and all other builds to the overseas
		// one.
		return DisplayUtils.isDomesticProject() ? ApiEndpoints.deviceStatusUrl() : ApiEndpoints.deviceStatusUrlOverseas();

	}

	public static void openSystemSettings() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		// Started only if some activity handles the settings action. FLAG_ACTIVITY_NEW_TASK is
		// needed because the start comes from the application context.
		if (intent.resolveActivity(NotesBaseApplication.getInstance().getPackageManager()) != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NotesBaseApplication.getInstance().startActivity(intent);
		}
	}


	/**
	 * 检查账户是否发生了变化
	 * @return true-账户已变化
	 */
	public static boolean checkAccountChanged() {
		String oldAccount = NotesUtils.getLastAccount();// 上一用户
		String currentAccount = AccountLoginHelper.getInstance().getAccountId();
		// 前后两个非空的不同用户账号才视为发生了账户变化
		boolean accountChanged = !TextUtils.isEmpty(currentAccount) && !TextUtils.isEmpty(oldAccount) && !currentAccount.equals(oldAccount);
		if (accountChanged) {// 账户变化标记下
			// Only clears the synced flag; the stored last account is not updated here.
			NotesUtils.setAccountSynced(false);
		}
		return accountChanged;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Generic type erasure turns the cast to T into a no-op, so the checked exception leaves
		// as it is while callers infer T as RuntimeException.
		throw (T) thrown;
	}

}
