/*
 * Connects the transfer framework's DataBackupRestore callbacks to the notes send and receive
 * handler singletons. onInit prepares one side according to the mode. getInfo builds JSON from the
 * send handler's note and bill counts, and setInfo parses those same keys into the receive
 * handler. Data then moves through onRead and onWrite, each closed by its finish call, while
 * onBackup and onRestore run the database step and report progress. The four progress counters are
 * shared fields that are reset at the start of each backup or restore and clamped to the counted
 * totals, and every cancel fans out to both handlers.
 */
package com.android.notes.easyshare;

import android.content.Context;

import com.android.notes.NotesApplication;
import com.android.notes.db.BillDbHelper;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesEasyShareTransfer extends DataBackupRestore {
    private static final String TAG = "NotesEasyShareTransfer";
    private static final String KEY_BILL_ENCRYPTED = "bill_encrypted";

    private long mBackUpEncryptProgress = 0L; // 已迁移的加密数据数量
    private long mBackUpUnEncryptProgress = 0L; // 已迁移的未加密数据数量

    private long mRestoreEncryptProgress = 0L; // 已恢复的加密数据数量
    private long mRestoreUnEncryptProgress = 0L; // 已恢复的未加密数据数量

    // 保存传入Context对应的应用Context
    private Context mContext;

    /**
     * 分享准备前的初始化，按mode做发送端或接收端的准备工作
     */
    @Override
    public boolean onInit(Context context, int mode) {
        NoteLog.debug(TAG, "onInit mode:" + mode);
        // The application context is stored, so this object does not keep a short-lived caller
        // context alive.
        mContext = context.getApplicationContext();
        // Modes 2 and 4 prepare the send handler and modes 3 and 5 the receive handler. Modes 0, 1
        // and 6 need no preparation and succeed, and any other mode returns false.
        switch (mode) {
            case 2:
                EasyShareTransferSendHandler.getInstance().prepareBackUp();
                return true;
            case 3:
                EasyShareTransferReceiveHandler.getInstance().prepareRestore();
                return true;
            case 4:
                EasyShareTransferSendHandler.getInstance().prepareReadFilesForEasyShare();
                return true;
            case 5:
                // Only mode 5 catches exceptions here, so a failure while preparing file writes
                // turns into a false result instead of propagating.
                try {
                    EasyShareTransferReceiveHandler.getInstance().prepareWriteFiles();
                } catch (Exception e) {
                    NoteLog.error(TAG, "<onInit> e:" + e.getClass().getName() + " msg:" + e.getMessage());
                    e.printStackTrace();
                    return false;
                }
                return true;
            case 0:
            case 1:
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * 分享前的获取信息，type按位指定需要返回的字段
     *
     * @return JSON格式的信息，出错时返回null
     */
    @Override
    public String getInfo(int type) {
        JSONObject jsonObject = new JSONObject();
        // Index 0 holds the unencrypted count and index 1 the encrypted count; onBackup and
        // onRestore rely on the same layout.
        int[] countNotesAndBill = EasyShareTransferSendHandler.getInstance().countNotesAndBillForShare();
        int countUnEncrypt = countNotesAndBill[0];
        int countEncrypt = countNotesAndBill[1];
        NoteLog.debug(TAG, "<getInfo> type:" + type + " thread:" + Thread.currentThread().getName()
                + " countUnEncrypt:" + countUnEncrypt + " countEncrypt:" + countEncrypt);

        boolean encrypted = false;
        // Reads the is_encrypt property from the bill database with a default of "false"; only the
        // exact string "true" marks the bill data as encrypted.
        String property = PropertyUtils.getProperty(
                BillDbHelper.getInstance(NotesApplication.getInstance()).getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()),
                "is_encrypt", "false");
        if ("true".equals(property)) {
            encrypted = true;
        }

        try {
            // Each bit of type adds one key. For example, type 0x25 (bits 0x20, 0x4 and 0x1)
            // yields version, encrypt_not_count and data_total_count, where the total is
            // countUnEncrypt plus countEncrypt.
            if ((type & 1) != 0) {
                jsonObject.put("version", "1.1.5.1");
            }
            if ((type & 4) != 0) {
                jsonObject.put("encrypt_not_count", countUnEncrypt);
            }
            if ((type & 8) != 0) {
                jsonObject.put("encrypt_only_count", countEncrypt);
            }
            if ((type & 0x20) != 0) {
                jsonObject.put("data_total_count", countUnEncrypt + countEncrypt);
            }
            if ((type & 0x40) != 0) {
                jsonObject.put("download_finish", false);
            }
            if ((type & 0x80) != 0) {
                jsonObject.put("need_redownload", true);
            }
            if ((type & 0x10) != 0) {
                jsonObject.put("data_total_size", 0L);
            }
            // bill_encrypted is added whatever bits type holds, so the receiving setInfo can
            // always look for it.
            jsonObject.put(KEY_BILL_ENCRYPTED, encrypted);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        NoteLog.debug(TAG, "getInfo: " + jsonObject.toString());
        return jsonObject.toString();
    }

    /***
     * 获取到key-value信息并把他们储存下来
     */
    @Override
    public boolean setInfo(int type, String info) {
        NoteLog.debug(TAG, "<setInfo> mode:" + type + " s:" + info);
        try {
            // Both counts are read with getInt, so info lacking either key throws and setInfo
            // returns false; bill_encrypted uses optBoolean, which yields false when the key is
            // absent.
            JSONObject jsonObject = new JSONObject(info);
            EasyShareTransferReceiveHandler.getInstance().setBackUpNotesCount(
                    jsonObject.getInt("encrypt_not_count"), jsonObject.getInt("encrypt_only_count"));
            EasyShareTransferReceiveHandler.getInstance().setBillEncrypted(jsonObject.optBoolean(KEY_BILL_ENCRYPTED));
            // The base class receives the info only after the receive handler has stored the
            // counts and the encryption flag.
            return super.setInfo(type, info);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /***
     * 发送端读取备份数据
     * Read the backup data on the send side
     *
     * @return 读取的长度，出错时为-1
     */
    @Override
    public int onRead(byte[] bytes) {
        // If readFiles throws, size keeps this initial value and the failure is also reported
        // through FfpmReporter together with the stack trace.
        int size = -1;
        try {
            size = EasyShareTransferSendHandler.getInstance().readFiles(bytes);
        } catch (Exception e) {
            NoteLog.error(TAG, "<onRead> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
            FfpmReporter.reportEvent("10065_12", 2, 1, "10065_12_2", 1, VcdAssistantUtils.getStackTraceString(e));
        }
        return size;
    }

    /***
     * 发送端读取数据结束
     * The sender has finished reading the data
     */
    @Override
    public void onReadFinish(int code) {
        NoteLog.debug(TAG, "onReadFinish mode:" + code);
        // The finish code goes to the send handler unchanged before it is reported.
        EasyShareTransferSendHandler.getInstance().readFinish(code);
        VcdAssistantUtils.reportError(802, "code:" + code);
    }

    /***
     * 这个代表此次分享取消
     * The share is canceled
     */
    @Override
    public void cancel() {
        // Both handlers are cancelled regardless of which one onInit prepared, so this also stops
        // whichever side is active.
        super.cancel();
        EasyShareTransferReceiveHandler.getInstance().cancel();
        EasyShareTransferSendHandler.getInstance().cancel();
        NoteLog.debug(TAG, "cancel");
    }

    /***
     * 接收端接收到迁移数据后会回调此方法
     * The receiver calls this method when it receives the migrated data
     */
    @Override
    public void onWrite(byte[] b, int off, int len) {
        // onWrite has no return value, so an exception here is logged and the share is cancelled
        // instead of carrying on with incomplete data.
        try {
            EasyShareTransferReceiveHandler.getInstance().writeFiles(b, off, len);
        } catch (Exception e) {
            NoteLog.error(TAG, "<onWrite> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
            cancel();
        }
    }

    /**
     * writeFinish runs whatever the code is. The code is only logged and reported. A stream that
     * failed to unpack after the last write cancels the share, as a failed write does.
     */
    @Override
    public void onWriteFinish(int code) {
        NoteLog.debug(TAG, "onWriteFinish code:" + code);
        try {
            EasyShareTransferReceiveHandler.getInstance().writeFinish();
        } catch (Exception e) {
            NoteLog.error(TAG, "<onWriteFinish> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            cancel();
        }
        // Reporting still runs after a failed writeFinish, because the catch block cancels but
        // does not return.
        VcdAssistantUtils.reportError(803, "code:" + code);
    }

    /***
     * 带回调参数的备份,分别统计加密和未加密数据的进度
     * Backup that reports the progress of encrypted and unencrypted data separately
     */
    @Override
    public boolean onBackup(ProgressCallBackWithEncrypt progressCallBackWithEncrypt, int type) {
        NoteLog.debug(TAG, "onBackup progressCallBackWithEncrypt:" + progressCallBackWithEncrypt + " mode:" + type);
        // These counts are taken before the backup starts and serve as both the totals and the
        // upper bounds for the two progress streams.
        int[] countNotesAndBill = EasyShareTransferSendHandler.getInstance().countNotesAndBillForShare();
        mBackUpEncryptProgress = 0L;
        mBackUpUnEncryptProgress = 0L;
        // The start and finish callbacks always receive 0 here, whatever startBackUpNotes returns.
        progressCallBackWithEncrypt.onStart(0);
        // 迁移便签数据库
        int fileListSize = EasyShareTransferSendHandler.getInstance().startBackUpNotes(
                new EasyShareTransferSendHandler.OnBackUpDatabaseListener() {
                    @Override
                    public void onBackUpdate(boolean encrypted) {
                        // Called once per backed-up item. The counter is clamped to the counted
                        // total, so with a count of 3 a fourth encrypted callback still reports 3
                        // of 3 instead of overshooting.
                        if (encrypted) {
                            mBackUpEncryptProgress++;
                            if (mBackUpEncryptProgress > countNotesAndBill[1]) {
                                mBackUpEncryptProgress = countNotesAndBill[1];
                            }
                            progressCallBackWithEncrypt.onProgressEncryptOnly(countNotesAndBill[1], mBackUpEncryptProgress);
                            NoteLog.debug(TAG, "onBackup encrypted progress update: " + mBackUpEncryptProgress + "  count:" + countNotesAndBill[1]);
                        } else {
                            mBackUpUnEncryptProgress++;
                            if (mBackUpUnEncryptProgress > countNotesAndBill[0]) {
                                mBackUpUnEncryptProgress = countNotesAndBill[0];
                            }
                            progressCallBackWithEncrypt.onProgressEncryptNot(countNotesAndBill[0], mBackUpUnEncryptProgress);
                            NoteLog.debug(TAG, "onBackup unencrypted progress update: " + mBackUpUnEncryptProgress + "  count:" + countNotesAndBill[0]);
                        }
                    }
                }, type);
        NoteLog.debug(TAG, "onBackup file list size:" + fileListSize);
        // fileListSize is only logged and reported; onBackup returns true whatever it is.
        VcdAssistantUtils.reportError(801, "mode:" + type +
                " unEncrypted size:" + countNotesAndBill[0] + " encrypted size:" + countNotesAndBill[1] + " size:" + fileListSize);
        progressCallBackWithEncrypt.onFinish(0);
        return true;
    }

    /**
     * This overload only logs and returns true; the real backup runs in the overload that takes
     * ProgressCallBackWithEncrypt.
     */
    @Override
    public boolean onBackup(final ProgressCallBack progressCallBack) {
        NoteLog.debug(TAG, "onBackup progressCallBack: " + progressCallBack + " thread:" + Thread.currentThread().getName());
        return true;
    }

    /**
     * Like the plain onBackup, this overload only logs and returns true.
     */
    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        NoteLog.debug(TAG, "onRestore progressCallBack:" + progressCallBack);
        return true;
    }

    @Override
    public boolean onRestore(ProgressCallBackWithEncrypt progressCallBackWithEncrypt, int type) {
        // 接收端开始恢复
        NoteLog.debug(TAG, "onRestore progressCallBackWithEncrypt:" + progressCallBackWithEncrypt + " mode:" + type);
        progressCallBackWithEncrypt.onStart(0);
        // The totals come from what setInfo stored, so restore progress is only meaningful once
        // setInfo has run. The counters are clamped the same way as in onBackup.
        final int[] countNotesAndBill = EasyShareTransferReceiveHandler.getInstance().getBackUpNotesCount();
        mRestoreEncryptProgress = 0L;
        mRestoreUnEncryptProgress = 0L;
        int ret = EasyShareTransferReceiveHandler.getInstance().restoreDbData(
                new EasyShareTransferReceiveHandler.OnRestoreDatabaseListener() {
                    @Override
                    public void onRestore(boolean encrypted) {
                        if (encrypted) {
                            mRestoreEncryptProgress++;
                            if (mRestoreEncryptProgress > countNotesAndBill[1]) {
                                mRestoreEncryptProgress = countNotesAndBill[1];
                            }
                            progressCallBackWithEncrypt.onProgressEncryptOnly(countNotesAndBill[1], mRestoreEncryptProgress);
                            NoteLog.debug(TAG, "onRestore encrypted progress update: " + mRestoreEncryptProgress + "  count:" + countNotesAndBill[1]);
                        } else {
                            mRestoreUnEncryptProgress++;
                            if (mRestoreUnEncryptProgress > countNotesAndBill[0]) {
                                mRestoreUnEncryptProgress = countNotesAndBill[0];
                            }
                            progressCallBackWithEncrypt.onProgressEncryptNot(countNotesAndBill[0], mRestoreUnEncryptProgress);
                            NoteLog.debug(TAG, "onRestore unencrypted progress update: " + mRestoreUnEncryptProgress + "  count:" + countNotesAndBill[0]);
                        }
                    }
                }, type);
        NoteLog.debug(TAG, "onRestore ret:" + ret);
        // Unlike onBackup, which always finishes with 0, the restore handler's result is passed on
        // to onFinish.
        progressCallBackWithEncrypt.onFinish(ret);
        VcdAssistantUtils.reportError(804, "mode:" + type +
                " unEncrypted size:" + countNotesAndBill[0] + " encrypted size:" + countNotesAndBill[1] + " ret:" + ret);

        Map<String, String> baseMap = new HashMap<>();
        // result holds the total expected from setInfo, not the number of restore callbacks
        // actually received.
        baseMap.put("result", String.valueOf(countNotesAndBill[0] + countNotesAndBill[1]));
        baseMap.put("tra_time", String.valueOf(System.currentTimeMillis()));
        VivoDataReporter.reportSingleDelayEvent(NotesApplication.getInstance(),
                "00010|040",
                Long.toString(System.currentTimeMillis()), "0", baseMap);

        // Returns true even when ret reports a failure; the failure reaches the framework only
        // through onFinish.
        return true;
    }

    @Override
    public void onClose() {
        NoteLog.debug(TAG, "onClose");
        try {
            // Exceptions from the base close are swallowed, so onClose never throws back to the
            // framework.
            super.onClose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
