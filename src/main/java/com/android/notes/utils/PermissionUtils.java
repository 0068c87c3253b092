/*
 * Static helpers that check Android runtime permissions, request the missing ones with fixed
 * request codes, and show one explanation dialog that can send the user to the app's system
 * settings page. Check methods compare ContextCompat.checkSelfPermission with PERMISSION_GRANTED.
 * Request methods collect the denied permissions and pass them to ActivityCompat or Fragment
 * requestPermissions. They return false as soon as a request starts, so the caller must wait for
 * onRequestPermissionsResult, where isAllGranted reads the outcome. The dialog lives in one static
 * field shared by the show, dismiss and clear methods, and two static flags record a storage
 * request and a denial that sent the user to settings. Deny counts are kept per permission type in
 * shared preferences.
 */
package com.android.notes.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.notes.NotesApplication;
import com.android.notes.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    /**
     * 存储权限弹框的对象
     */
    private static AlertDialog permissionAlertDialog;

    /**
     * Set to true when requestRunningPermission sends a storage request, and reset to false when
     * the dialog's settings button opens the app details page.
     */
    public static boolean runningPermissionRequested = false;
    /**
     * Set to true in handleDialogResult after the settings page is opened; this class never sets
     * it back to false.
     */
    public static boolean permissionDenialHandled;

    /**
     * 该权限弹框是否显示
     * @return 该权限弹框是否显示
     */
    public static boolean isPermissionAlertShowing() {
        // A dialog that was dismissed but not cleared counts as not showing, so
        // showPermissionDialog may replace it.
        return permissionAlertDialog != null && permissionAlertDialog.isShowing();
    }

    /**
     * 判断该权限弹框 是否显示
     * 如果显示则 关闭它
     */
    public static void dismissPermissionAlert() {
        if (null != permissionAlertDialog && permissionAlertDialog.isShowing()) {
            Logger.d("PermissionUtils","---mPermissionAlertDialog is showing, dismiss");
            Activity ownerActivity = permissionAlertDialog.getOwnerActivity();
            // Dismisses only while the owner activity is alive, and keeps the static reference,
            // unlike clearPermissionAlert.
            if (ownerActivity != null && !ownerActivity.isFinishing() && !ownerActivity.isDestroyed()) {
                Logger.d("PermissionUtils","---mPermissionAlertDialog owner activity not null and not finish, dismiss");
                permissionAlertDialog.dismiss();
            }
        }
    }

    /**
     * Drops the static dialog reference. A showing dialog with an owner activity is dismissed and
     * nulled, even when that activity is finishing. A hidden dialog is simply nulled. A showing
     * dialog without an owner activity is kept.
     */
    public static void clearPermissionAlert() {
        if(null != permissionAlertDialog && permissionAlertDialog.isShowing()){
            Logger.d("PermissionUtils","---mPermissionAlertDialog is showing, dismiss");
            Activity ownerActivity = permissionAlertDialog.getOwnerActivity();
            if (ownerActivity != null) {
                Logger.d("PermissionUtils","---mPermissionAlertDialog owner activity not null and not finish, dismiss");
                permissionAlertDialog.dismiss();
                permissionAlertDialog = null;
            }
        } else if (permissionAlertDialog != null && !permissionAlertDialog.isShowing()) {
            permissionAlertDialog = null;
        }
    }

    /**
     * 是否有写权限
     * @param mContext 上下文
     * @return 是否拥有写入权限
     */
    public static boolean hasWriteStoragePermission(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否有此权限
     * @param permission 权限字符
     * @return 是否拥有该权限
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 权限集合申请
     * @param activity 当前的activity
     * @return 是否拥有了所有权限
     */
    public static boolean requestNotesPermissions(Activity activity){
        boolean hasPermission = true;
        List<String> requestList = new ArrayList<>();
        // Checks the two voice permissions, microphone and phone state, and collects only those
        // not yet granted.
        for (String permission:getVoicePermissions()){
            if(ContextCompat.checkSelfPermission(activity,permission) !=
                    PackageManager.PERMISSION_GRANTED){
                requestList.add(permission);
            }
        }
        if(requestList.size() != 0){
            // Requests only the missing ones, and returns false right away rather than after the
            // user answers; the outcome arrives in the activity's onRequestPermissionsResult with
            // request code 128.
            ActivityCompat.requestPermissions(activity,requestList.toArray(new String[requestList.size()]),
                    128);
            hasPermission = false;
        }
        return hasPermission;
    }
    /**
     * 日程权限申请
     * @param activity 当前的activity
     * @return 是否拥有日程权限
     */
    public static boolean requestCalendarPermission(Activity activity){
        // When the calendar package's version code is below StaticUtils.defaultLimit4500, this
        // returns false without requesting anything, so a caller sees the same result as for a
        // pending request.
        if (StaticUtils.getAppVersionCode(activity, "com.evmerel.calendar") < StaticUtils.defaultLimit4500) {
            return false;
        }
        boolean hasPermission = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Logger.d("PermissionUtils","---request CALENDAR_PERMISSION---");
            // The result arrives with request code 129.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR}, 129);
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * 日程权限是否允许
     * @return 是否拥有了日程的所有权限
     */
    public static boolean hasCalendarPermission(){
        final NotesApplication instance = NotesApplication.getInstance();
        // Applies the same version gate as requestCalendarPermission, but through the application
        // instance, so no activity is needed; an old calendar app counts as no permission.
        if (StaticUtils.getAppVersionCode(instance, "com.evmerel.calendar") < StaticUtils.defaultLimit4500) {
            Logger.v("PermissionUtils", "CalendarPermission < CALENDAR_VERSION_CODE");
            return false;
        }
        if (ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Logger.v("PermissionUtils", "CalendarPermission == PERMISSION_GRANTED");
            return true;
        } else {
            Logger.v("PermissionUtils", "CalendarPermission == PERMISSION_DENIED");
            return false;
        }
    }
    /**
     * 拨打电话权限申请
     * @param activity 当前的activity
     * @return 是否拥有电话权限
     */
    public static boolean requestCallPhonePermission(Activity activity){
        boolean hasPermission = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Logger.d("PermissionUtils","---request CALL_PHONE_PERMISSION---");
            // The result arrives with request code 130.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 130);
            hasPermission = false;
        }
        return hasPermission;
    }
    /**
     * 读取电话状态权限申请
     * @param activity 当前的activity
     * @return 是否拥有读取电话状态权限
     */
    public static boolean requestReadPhoneStatePermission(Activity activity){
        boolean hasPermission = true;
        if(ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED){
            // The result arrives with request code 127.
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_PHONE_STATE},
                    127);
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * 存储权限申请
     * @param activity 当前的activity
     */
    public static void requestRunningPermission(Activity activity){
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            Logger.d("PermissionUtils","---request Running Permissions---");
            // The flag is raised before the request so it is already true when the result callback
            // runs. When the permission is already granted, nothing is requested and the flag is
            // left as it was.
            runningPermissionRequested = true;
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},126);
        }
    }

    /**
     * 权限弹窗展示
     * @param activity 当前的activity
     */
    public static void showPermissionDialog(final Activity activity, final int permissionCode) {
        // Keeps one dialog at a time: returns without showing when the static dialog is already
        // up, or when the activity is null or finishing.
        if (isPermissionAlertShowing() || activity == null || activity.isFinishing()) {
            return;
        }

        String permission = "";
        String describe = "";
        boolean hasRecord = true;
        boolean hasState = true;

        // permissionCode picks the text: 1 phone, 2 voice, 3 calendar, 4 camera, 5 location, and
        // any other value storage.
        if (permissionCode == 1) {
            permission = activity.getString(R.string.apply_for_phone_permission);
            describe = activity.getString(R.string.phone_permission_describe);

        } else if (permissionCode == 2) {
            // For code 2 the label names whichever of microphone and phone state is missing. With
            // only RECORD_AUDIO denied it is the microphone label; with both denied it is the two
            // labels joined by 、. With both granted it stays empty.
            if (!hasPermission(NotesApplication.getInstance().getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
                hasRecord = false;
                permission = activity.getString(R.string.apply_for_microphone_permission);
            }

            if(!hasPermission(NotesApplication.getInstance().getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                hasState = false;
                permission = activity.getString(R.string.apply_for_phone_permission);
            }

            if (!hasRecord && !hasState) {
                permission = activity.getString(R.string.apply_for_microphone_permission) +"、"+ activity.getString(R.string.apply_for_phone_permission);
            }
            describe = activity.getString(R.string.edit_note_voice);
        }else if (permissionCode == 3) {
            permission = activity.getString(R.string.apply_for_calendar_permission);
            describe = activity.getString(R.string.calendar_permission_describe);
            // Showing the calendar dialog also stores false for the calendar permission tip
            // through NotesUtils.
            NotesUtils.saveShowCalendarPermissionTip(activity, false);
        } else if (permissionCode == 4) {
            permission = activity.getString(R.string.apply_for_camera_permission);
            describe = activity.getString(R.string.scanner);
        } else if (permissionCode == 5) {
            permission = activity.getString(R.string.apply_for_location_permission);
            describe = activity.getString(R.string.location_permission_describe);
        }
        else {
            permission = activity.getString(R.string.apply_for_storage_permission);

            // The storage description lists five feature labels joined by 、.
            describe = activity.getString(R.string.picture)+"、"+
                    activity.getString(R.string.record_title)+"、"+
                    activity.getString(R.string.do_speech)+"、"+
                    activity.getString(R.string.tuya)+"、"+
                    activity.getString(R.string.table);
        }

        // Positive button: handles the result with callRequest true and then always finishes the
        // activity, even in lock task mode, where settings are not opened.
        createPermissionDialog(activity,permission,describe,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleDialogResult(activity, dialog, true);
                activity.finish();
            }
        }, new DialogInterface.OnClickListener() {
            // Negative button: has an effect only in lock task mode, since callRequest is false.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleDialogResult(activity, dialog, false);
            }
        });
    }
    /**
     * In lock task mode the settings page is not opened. Instead, the private mShowing field of
     * the dialog's superclass is set to false by reflection, and any reflection failure is only
     * printed. Outside lock task mode with callRequest true, the app details page opens, the
     * storage flag is cleared and permissionDenialHandled is set.
     */
    private static void handleDialogResult(Activity activity, DialogInterface dialog, boolean callRequest) {
        if (isInLockTaskMode2()) {
            try {
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(dialog, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (callRequest) {
            openAppDetailsSettings(activity, "com.android.notes");
            runningPermissionRequested = false;
            permissionDenialHandled = true;
        }
    }

    /**
     * Asks the activity manager through ActivityManagerNative whether the device is in lock task
     * mode; a RemoteException is logged and treated as not in lock task mode.
     */
    public static boolean isInLockTaskMode2() {
        boolean inLockTaskMode;
        try {
            inLockTaskMode = ActivityManagerNative.getDefault().isInLockTaskMode();
        } catch (RemoteException e) {
            Logger.d("PermissionUtils", "Unable to reach activity manager" + e.toString());
            inLockTaskMode = false;
        }
        return inLockTaskMode;
    }

    private static void createPermissionDialog(Context context,String permission,String describe,
                                               DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative){
        // On ROM version 9.2 or later the message fills multi_device_login_describe with both the
        // permission label and the description. Earlier versions use permission_content with the
        // label only, so the description is not shown.
        final String content = context.getString(R.string.permission_content,permission);
        final String multi = StaticUtils.getRomVersion() >= 9.2F ? context.getString(R.string.multi_device_login_describe,permission,describe) : content;
        // The theme comes from StaticUtils on OS 12 or later, otherwise NoteAlertDialog.
        final int ThemeID = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(true) : R.style.NoteAlertDialog;
        // setCancelable(false) keeps the back key and outside touches from closing the dialog, so
        // only its two buttons do.
        permissionAlertDialog = new AlertDialog.Builder(context, ThemeID)
                .setTitle(context.getString(R.string.permission_title))
                .setMessage(multi)
                .setPositiveButton(context.getString(R.string.setting),positive)
                .setNegativeButton(context.getString(R.string.dialog_cancle),negative)
                .setCancelable(false).create();
        if (context instanceof Activity) {
            // The owner activity lets dismissPermissionAlert and clearPermissionAlert check
            // whether that activity is still alive.
            permissionAlertDialog.setOwnerActivity((Activity) context);
        }
        permissionAlertDialog.show();
    }
    /**
     * NEW_TASK allows starting from any context, and CLEAR_TASK clears that task first. Failures
     * such as no matching activity are caught and logged, so the caller gets no signal.
     */
    public static void openAppDetailsSettings(Context context, String packageName) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("PermissionUtils", "startApplicationDetailsActivity exception:" + e.getMessage());
        }

    }
    /**
     * Returns true only when all seven permissions from getAllPermissions are granted. When some
     * are missing, it requests them with code 131 only if isNormalSyncOrBackup is true, and
     * returns false either way.
     */
    public static boolean checkAndRequestAllPermissions(Activity activity, boolean isNormalSyncOrBackup) {
        boolean hasAllPermission = true;
        List<String> permissionList = new ArrayList<>();
        for (String permission : getAllPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.size() != 0) {
            if (isNormalSyncOrBackup) {
                ActivityCompat.requestPermissions(activity,
                        permissionList.toArray(new String[permissionList.size()]),
                        131);
            }
            hasAllPermission = false;
        }
        return hasAllPermission;
    }
    /**
     * Builds a new array on each call, so a caller that changes the result does not affect later
     * calls.
     */
    private static String[] getAllPermissions(){
        return new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
    }
    private static String[] getVoicePermissions(){
        return new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE
        };
    }

    /**
     * @param context      上下文
     * @param permissionNeed    权限组
     * @param requestCode  请求码
     * @param callback     已拥有全部权限时的回调
     */
    public static void requestPermissionsWithCallback(Context context, String[] permissionNeed, int requestCode, HasPermissionCallback callback) {
        // The callback runs at once only when nothing is missing. Otherwise a request starts and
        // the callback is not kept, so the caller must finish the work in
        // onRequestPermissionsResult.
        List<String> permissionList = getDeniedPermissions(context, permissionNeed);
        if (permissionList.size() == 0) {
            if (callback != null) {
                callback.onHasPermission();
            }
            return;
        }
        requestDeniedPermissions(context, permissionList, requestCode);
    }

    /**
     * @param f      Fragment
     * @param permissionNeed    权限组
     * @param requestCode  请求码
     * @param callback     已拥有全部权限时的回调
     */
    public static void requestFragmentPermissionsWithCallback(Fragment f, String[] permissionNeed, int requestCode, HasPermissionCallback callback) {
        Context context = f.getContext();
        // A fragment with no context causes a silent return, with neither a callback nor a
        // request.
        if (context == null) return;
        List<String> permissionList = getDeniedPermissions(context, permissionNeed);
        if (permissionList.size() == 0) {
            if (callback != null) {
                callback.onHasPermission();
            }
            return;
        }
        requestDeniedFragmentPermissions(f, permissionList, requestCode);
    }

    /**
     * 检测此次所需的权限permissions中还有哪些权限没有获取到
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        // Keeps the input order and any duplicates; permissions must not be null, since its length
        // is read.
        Logger.d("PermissionUtils","checkMorePermissions: permissions: " + Arrays.toString(permissions));
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; ++i) {
            if (!hasPermission(context, permissions[i])) {
                permissionList.add(permissions[i]);
            }
        }
        return permissionList;
    }

    /**
     * The request-with-callback methods call this only when every needed permission was already
     * granted at call time, not after a user grants one.
     */
    public interface HasPermissionCallback {
        public void onHasPermission();
    }

    /**
     * 请求权限
     */
    public static void requestDeniedPermissions(Context context, List<String> permissionList, int requestCode) {
        Logger.d("PermissionUtils","<requestMorePermissions> permissionList: "+permissionList);
        String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);
        // context must be an Activity, since it is cast here; any other Context throws
        // ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, permissionArray, requestCode);
    }

    /**
     * 请求权限
     */
    public static void requestDeniedFragmentPermissions(Fragment f, List<String> permissionList, int requestCode) {
        Logger.d("PermissionUtils","<requestMorePermissions> permissionList: "+permissionList);
        String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);
        // Requesting through the fragment routes the result to that fragment's
        // onRequestPermissionsResult.
        f.requestPermissions(permissionArray, requestCode);
    }

    /**
     * 判断所有权限是否获取
     * {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     *
     * @return true if all permissions are granted
     */
    public static boolean isAllGranted(int[] grantResults) {
        // Empty results, which Android delivers when the request was interrupted, count as not
        // granted.
        if (grantResults.length <= 0) {
            return false;
        }
        boolean isAllGranted = true;
        // Example: {PERMISSION_GRANTED, PERMISSION_DENIED} stops at the second entry and returns
        // false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        Logger.d("PermissionUtils","<isAllGranted>: "+grantResults.length+" permission(s) granted: "+isAllGranted);
        return isAllGranted;
    }


    //安卓 >= 10 时申请存储权限
    public static boolean requestStoragePermissionOnQ(Activity activity){
        // Below Android 10 this returns true without checking. On 10 and later it uses request
        // code 126 like requestRunningPermission, but does not set runningPermissionRequested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean hasPermission = true;
            if (ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},126);
                hasPermission = false;
            }
            return hasPermission;
        } else {
            return true;
        }
    }

    //判断是否不需要权限
    public static boolean isPermissionNotRequired(Activity activity){
        return true;
    }

    /** Exact alarms for a reminder: true when allowed, else the system page that allows them opens. */
    public static boolean checkAlarmPermission(Activity activity) {
        if (AlarmPermissionChecker.hasPermission(activity)) {
            return true;
        }
        AlarmPermissionChecker.requestPermission(activity);
        return false;
    }

    /**
     * How many times in a row the user refused a kind of permission (0 once granted).
     */
    public static int getDenyCount(int permissionType) {
        // Each type has its own key, e.g. type 3 reads permission_deny_count_3, and the count is 0
        // when never written.
        return NotesApplication.getInstance().getSharedPreferences("notes_preferences", Context.MODE_PRIVATE)
                .getInt("permission_deny_count_" + permissionType, 0);
    }

    public static void setDenyCount(int permissionType, int count) {
        // apply writes to disk in the background, but a following getDenyCount in the same process
        // already sees the new value.
        NotesApplication.getInstance().getSharedPreferences("notes_preferences", Context.MODE_PRIVATE).edit()
                .putInt("permission_deny_count_" + permissionType, count).apply();
    }
}
