/*
 * Shared static helpers for importing transferred note data: reading JSON with
 * android.util.JsonReader while tolerating odd number formats, re-encoding non-whitelisted images
 * as JPEG, checking attachments by type, extension and size, filtering file names, rewriting paths
 * into the app's private files directory, deleting files recursively and sending statistics
 * events. Parse failures go through reportParseException, which bumps a static counter and sends
 * an exception event. The class keeps mutable static state shared by all callers: counters and a
 * map installed by setNoteFolderIdMap. Several static paths are computed at class load from
 * NotesBaseApplication, so the application instance must exist before first use.
 */
package com.android.notes.easyshare.mov;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Pair;

import com.android.notes.NotesBaseApplication;
import com.android.notes.easyshare.EasyShareTransferJsonUtils;
import com.android.notes.utils.IllegalNameUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.vcd.NotesStatistics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MovParseUtils {
    private static final String TAG = "MovParseUtils";
    /**
     * Private import root inside the app's files directory; the three absolute JSON paths below
     * are this root plus the matching end-name constants.
     */
    public static String mPrivateString = NotesBaseApplication.getInstance().getApplicationContext().getFilesDir() + File.separator + "iTrans";
    private final String mExternalStorage = Environment.getExternalStorageDirectory() + File.separator + "Download/Notes/iTrans";
    public final String mFolderEndName = "folder.json";
    public final String mNotesListEndName = "notes.json";
    public final String mReminderEndName = "reminder.json";
    public static String mIPhoneFolderPath = NotesBaseApplication.getInstance().getApplicationContext().getFilesDir() + File.separator + "iTrans/folder.json";
    public static String mIPhoneNotesListPath = NotesBaseApplication.getInstance().getApplicationContext().getFilesDir() + File.separator + "iTrans/notes.json";
    public static String mIPhoneReminderPath = NotesBaseApplication.getInstance().getApplicationContext().getFilesDir() + File.separator + "iTrans/reminder.json";
    public static final int DATA_TYPE_NORMAL = 1;
    public static String mSplitTag = "iTrans";
    /**
     * Ends with a separator, so the path helpers append a relative part straight onto it.
     */
    private static String privatePath = NotesBaseApplication.getInstance().getApplicationContext().getFilesDir() + File.separator;
    /**
     * Plain static counter raised by reportParseException once per reported failure.
     */
    private static long mExceptionCount = 0;
    public static AtomicInteger mSuccessCount = new AtomicInteger(0); // AtomicInteger 保证原子操作
    public static AtomicInteger mSuccessNotesCount = new AtomicInteger(0);
    /**
     * Keyed by a Long id, each value pairing a Long with a String; setNoteFolderIdMap swaps in a
     * caller's map by reference, so the getter hands out that same instance.
     */
    public static HashMap<Long, Pair<Long, String>> noteFolderIdMap = new HashMap<>();


    /**
     * Returns the input path untouched when its extension is on the image whitelist; otherwise
     * decodes the file with BitmapFactory, writes a JPEG beside it with the extension replaced by
     * .jpg and returns that new path. On a decode failure or an IOException it returns the
     * original path.
     */
    public static String convertHeicToJpg(String inputPath) {
        long startTime = System.currentTimeMillis();
        File file = new File(inputPath);
        if (file.exists()) {
            LogUtils2.i(TAG, "convertHeicToJpg file length = " + file.length() + "KB, " + file.length() / 1024 + "M ");
        }
        LogUtils2.i(TAG, "convertHeicToJpg inputpath = " + inputPath);
        String fileSuffix = getFileExtension(inputPath);
        int pos = inputPath.lastIndexOf("/");
        int posDot = inputPath.lastIndexOf(".");
        // Full, case-sensitive match: jpg or JPG returns early, but Jpg does not and goes on to
        // decoding.
        if (fileSuffix.matches("(JPEG|jpeg|JPG|jpg|GIF|gif|BMP|bmp|PNG|png|WEBP|webp|gft)")) {
            return inputPath;
        }
        String pathF = inputPath.substring(0, pos);
        // 获取路径和文件名
        LogUtils2.i(TAG, "convertHeicToJpg  pathF = " + pathF + ", inputPath = " + inputPath);
        // The name keeps its leading slash because it starts at pos. Example: "/a/b/pic.heic"
        // gives pos 4 and posDot 8, so pathF is "/a/b", name is "/pic" and outputPath is
        // "/a/b/pic.jpg"; without a dot after the last slash the name runs to the end.
        String name = inputPath.substring(pos, posDot > pos ? posDot : inputPath.length());
        LogUtils2.i(TAG, "convertHeicToJpg name = " + name);
        String outputPath = pathF + name + ".jpg";
        LogUtils2.i(TAG, "convertHeicToJpg outputPath = " + outputPath);
        
        try {
            FileInputStream fis = new FileInputStream(inputPath);
            Bitmap bitmap;
                bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            // BitmapFactory returns null for data it cannot decode; the source path is then kept
            // and no output file is created.
            if (bitmap == null) {
                LogUtils2.i(TAG, "convertHeicToJpg decode failed, keep inputPath");
                return inputPath;
            }
            FileOutputStream out = new FileOutputStream(outputPath);
            // Re-encodes at JPEG quality 70 into the sibling file; the source file is left in
            // place.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
            bitmap.recycle();
            inputPath = outputPath;
            LogUtils2.i("ImageConverter", "HEIC转换为JPG成功，输出路径：" + outputPath + ", costTime =" + (System.currentTimeMillis() - startTime));
        } catch (IOException e){
            // inputPath is only replaced after the output is written and closed, so any I/O
            // failure returns the original path.
            LogUtils2.e("ImageConverter", "转换过程中发生错误", e);
        }
        return inputPath;
    }

    /**
     * Depth-first delete: children are removed before their directory because File.delete does not
     * remove a directory that still has entries; results of delete are ignored.
     */
    public static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    /**
     * A null or empty path is logged and ignored.
     */
    public static void deleteFileByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            LogUtils2.i(TAG, "deleteFile path is null");
            return;
        }
        deleteFile(new File(filePath));
    }

    public static boolean isValueJsonToken(JsonToken token) {
        return token == JsonToken.BOOLEAN
                || token == JsonToken.NUMBER
                || token == JsonToken.STRING
                || token == JsonToken.NULL;
    }

    /**
     * Advances the reader by exactly one token. Names, booleans and strings come back as their
     * values, numbers go through safeNumber, and object or array brackets and JSON null are
     * consumed with null returned.
     */
    public static Object nextJsonToken(JsonReader oJsonReader){
        try{
            JsonToken oJsonToken = oJsonReader.peek();
            if (oJsonToken == JsonToken.NAME) {
                return oJsonReader.nextName();
            } else if (oJsonToken == JsonToken.END_OBJECT) {
                oJsonReader.endObject();
            } else if (oJsonToken == JsonToken.BEGIN_ARRAY) {
                oJsonReader.beginArray();
            } else if (oJsonToken == JsonToken.BOOLEAN) {
                return oJsonReader.nextBoolean();
            } else if (oJsonToken == JsonToken.BEGIN_OBJECT) {
                oJsonReader.beginObject();
            } else if (oJsonToken == JsonToken.END_ARRAY) {
                oJsonReader.endArray();
            } else if (oJsonToken == JsonToken.NULL) {
                oJsonReader.nextNull();
            } else if (oJsonToken == JsonToken.STRING) {
                return oJsonReader.nextString();
            } else if (oJsonToken == JsonToken.NUMBER) {
                return safeNumber(oJsonReader);
            }
        } catch (Exception e){
            reportParseException(e, "nextJsonToken");
        }
        // Also reached for END_DOCUMENT, which matches no branch, so the reader does not move;
        // skipToTargetToken relies on this to stop there.
        return null;
    }

    /**
     * Steps one token at a time until the next token is the target, which is left unconsumed, or
     * the document ends. Example: at {"a":1,"b":[2]} with target BEGIN_ARRAY it consumes the
     * object start, name a, the 1 and name b, then stops before the bracket and returns true.
     */
    public static boolean skipToTargetToken(JsonReader oJsonReader, JsonToken oTargetJsonToken) {
        JsonToken oJsonToken = null;
        try {
            oJsonToken = oJsonReader.peek();
            while (true) {
                if (oJsonToken == oTargetJsonToken || oJsonToken == JsonToken.END_DOCUMENT) {
                    break;
                }
                nextJsonToken(oJsonReader);
                oJsonToken = oJsonReader.peek();
            }
        } catch (Exception e) {
            reportParseException(e, "skipToTargetToken");
        }
        return (oJsonToken != JsonToken.END_DOCUMENT);
    }

    /**
     * Returns the given default for JSON null or boolean tokens (skipped), for empty or "null"
     * text, and for text Double cannot parse. Example: "3.5" gives 3.5, while "" gives the
     * default.
     */
    public static double safeDouble(JsonReader reader, double value) {
        try {
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL || token == JsonToken.BOOLEAN) {
                reader.skipValue();
                return value;
            }
            // nextString also accepts NUMBER tokens and returns their text, so numbers and numeric
            // strings share one path.
            String valueString = reader.nextString();
            if (TextUtils.isEmpty(valueString) || "null".equalsIgnoreCase(valueString)) {
                LogUtils2.i(TAG, "<safeDouble> EMPTY TEXT");
                return value;
            }
            try {
                value = Double.parseDouble(valueString);
            } catch (NumberFormatException e) {
                EasyShareTransferJsonUtils.reportReceiveException(e, "safeDouble 1");
            }
        } catch (IOException e) {
            EasyShareTransferJsonUtils.reportReceiveException(e, "safeDouble 2");
        }
        return value;
    }

    /**
     * Reads the token as text and parses it with Long.parseLong; text with a fraction such as
     * "12.0" fails that parse, is reported, and the default comes back.
     */
    public static long safeLong(JsonReader reader, long value) {
        try {
            String valueString = reader.nextString();
            if (TextUtils.isEmpty(valueString) || "null".equalsIgnoreCase(valueString)) {
                LogUtils2.i(TAG, "<safeLong> EMPTY TEXT ");
                return value;
            }
            try {
                value = Long.parseLong(valueString);
            } catch (NumberFormatException e) {
                reportParseException(e, "safeLong 1");
            }
        } catch (IOException e) {
            reportParseException(e, "safeLong 2");
        }
        return value;
    }

    /**
     * Goes through safeDouble and narrows, so "7.9" becomes 7, and a value past the int range
     * saturates at Integer.MAX_VALUE or MIN_VALUE.
     */
    public static int safeInt(JsonReader reader, int value){
        return (int)safeDouble(reader, value);
    }

    /**
     * Any parse failure, null included, yields 0; "12.5" also yields 0.
     */
    public static long safeTransLong(String text){
        long result = 0;
        try {
            result = Long.parseLong(text);
        } catch (Exception e) {
            LogUtils2.w(TAG, "safeTransLong exception : " + e);
        }
        return result;
    }

    /**
     * Same 0 fallback as safeTransLong; text beyond the int range, such as "3000000000", also
     * gives 0.
     */
    public static int safeTransInt(String text){
        int result = 0;
        try {
            result = Integer.parseInt(text);
        } catch (Exception e) {
            LogUtils2.w(TAG, "safeTransInt exception : " + e);
        }
        return result;
    }

    /**
     * Reads the number as text, upper-cases it and strips D, F and L markers, then parses it with
     * BigDecimal. Integral values come back as Integer when they fit an int and as Long otherwise,
     * fractional ones as Double. Examples: "1e3" becomes "1E3", then Integer 1000; "1.5f" becomes
     * Double 1.5; "5000000000" becomes Long.
     */
    public static Object safeNumber(JsonReader reader) {
        String text = null;
        try {
            text = reader.nextString();

            // Empty or "null" text yields Integer 0, not null.
            if (TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text)) {
                LogUtils2.i(TAG, "<safeDouble> EMPTY TEXT");
                return 0;
            }
            // 对于数字的处理
            text = text.toUpperCase(Locale.ROOT).replace("D", "").replace("F", "").replace("L", "");
            BigDecimal number = new BigDecimal(text);
            double dValue = number.doubleValue();
            long lValue = number.longValue();
            // Values past the long range come back as Double, since longValue keeps only the low
            // bits and so no longer equals the double.
            if (dValue == lValue) {
                if ((Integer.MIN_VALUE <= lValue) && (lValue <= Integer.MAX_VALUE)) {
                    return (int) lValue;
                } else {
                    return lValue;
                }
            } else {
                return dValue;
            }
        } catch (IOException | NumberFormatException e) {
            // After a failure the method falls through and returns the text read so far: the raw
            // string if nextString succeeded, null if it threw.
            reportParseException(e, "safeNumber");
        }
        // 解析失败时返回已读取的文本
        return text;
    }

    /**
     * Each reported failure raises mExceptionCount, sends a statistics event through
     * parseDateExceptionEvent and is logged.
     */
    public static void reportParseException(Throwable e, String desc) {
        mExceptionCount++;
        // do statistics
        parseDateExceptionEvent(e, desc);
        LogUtils2.w(TAG, "reportReceiveException: msg = " + desc + ", e:" + StatisticsUtils.getExceptionInfo(e));
    }

    /**
     * Sends a progress event under a fixed event id with the current time; the errorCode argument
     * goes out under "from" and errorDesc under "args".
     */
    public static void parseDateProgressEvent(String methodName, String progressInfo, int errorCode, String errorDesc) {
        Map<String, String> params = new HashMap<>();
        params.put("methodName", methodName);
        params.put("progress", progressInfo);
        params.put("from", String.valueOf(errorCode));
        params.put("args", errorDesc);

        NotesStatistics.reportStartEvent(NotesBaseApplication.getInstance(), "040|10071", Long.toString(System.currentTimeMillis()), "0", params);
    }

    /**
     * Parameter names differ from the keys they fill: errorDesc goes to "from", errorCode to
     * "result", endCode to "fail_reason", errorReason to "duration" and allFiles to "number".
     */
    public static void parseEndEvent(int errorDesc, int errorCode, String endCode, long errorReason, int allFiles) {
        Map<String, String> endParams = new HashMap<>();
        endParams.put("fail_reason", endCode);
        endParams.put("from", String.valueOf(errorDesc));
        endParams.put("result", String.valueOf(errorCode));
        endParams.put("duration", String.valueOf(errorReason));
        endParams.put("number", String.valueOf(allFiles));

        NotesStatistics.reportStartEvent(NotesBaseApplication.getInstance(), "040|10069", Long.toString(System.currentTimeMillis()), "0", endParams);
    }

    /**
     * Sends an exception event; endCode goes out as "fileName", errorReason as "key" and des as
     * "msg", with the exception formatted by StatisticsUtils.
     */
    public static void parseExceptionEvent(int errorDesc, String methodName, String endCode, String errorReason, String des, Throwable e) {
        Map<String, String> endParams = new HashMap<>();
        endParams.put("methodName", methodName);
        endParams.put("from", String.valueOf(errorDesc));
        endParams.put("fileName", endCode);
        endParams.put("key", errorReason);
        endParams.put("msg", des);
        endParams.put("Exception", StatisticsUtils.getExceptionInfo(e));

        NotesStatistics.reportStartEvent(NotesBaseApplication.getInstance(), "040|10072", Long.toString(System.currentTimeMillis()), "0", endParams);
    }

    /**
     * errorCode is sent as the success count and errorReason as the failure count.
     */
    public static void receiveFileEvent(int errorDesc, int errorCode, int errorReason) {
        Map<String, String> endParams = new HashMap<>();
        endParams.put("from", String.valueOf(errorDesc));
        endParams.put("check_succeed_num", String.valueOf(errorCode));
        endParams.put("check_fail_num", String.valueOf(errorReason));

        NotesStatistics.reportStartEvent(NotesBaseApplication.getInstance(), "040|10073", Long.toString(System.currentTimeMillis()), "0", endParams);
    }

    /**
     * Wraps parseExceptionEvent with DATA_TYPE_NORMAL, a fixed method name and empty file name and
     * key.
     */
    public static void parseDateExceptionEvent(Throwable e, String des) {
        parseExceptionEvent(DATA_TYPE_NORMAL, "parseDateExceptionEvent", "", "", des, e);
    }

    /**
     * Returns false for an unknown type before touching the file, then false for a missing file,
     * an empty extension, an extension outside the type's list, or a size of 209715200 bytes (200
     * * 1024 * 1024) or more. Type 5 skips only the list check. Example: a 1 MB a.mp3 passes as
     * type 4, while a.flac passes as type 3 but not as type 4.
     */
    public static boolean isInsertAttachmentFile(String filename, int attachmentType) {
        // 判断文件类型是否在支持列表中
        String suffix;
        switch (attachmentType) {
            case 1: {
                // 图片白名单：.jpg .jpeg .png .bmp .webp .gif .gft
                suffix = "(JPEG|jpeg|JPG|jpg|GIF|gif|BMP|bmp|PNG|png|WEBP|webp|gft)";
            }
            break;
            case 3: {
                suffix = "(mp3|flac|ape|wav|m4a|mid|aac|ogg|opus|qcq|mmf|gsm|dff|pmd|smf|xmf|mp2|mp1|wma|dsf|mpga|awb|midi|dsd|amr|vms|sns|svs|cue|vts)";

            }
            break;
            case 5:
                suffix = "";
                // 暂时不需要检测
                break;
            case 4: {
                suffix = "(m4a|wav|mp3)";
            }
            break;
            default: {
                LogUtils2.i(TAG, "isInsertAttachmentFile unknown file type return false");
                return false;
            }
        }

        // file attach or path check
        File file = new File(filename);
        if (!file.exists()) {
            LogUtils2.i(TAG, "isInsertAttachmentFile fail file not exists file name :" + filename + ", type = " + attachmentType);
            return false;
        }
        boolean supportFlag = true;
        boolean supportAttachType = true;
        String fileSuffix = getFileExtension(filename);
        // The type check comes first, so the empty pattern for type 5 is never matched; an empty
        // extension still fails for every type.
        if (TextUtils.isEmpty(fileSuffix) || (5 != attachmentType && !fileSuffix.matches(suffix))) {
            supportFlag = false;
            LogUtils2.i(TAG, "isInsertAttachmentFile fail file type not support file name :" + filename + ", type = " + attachmentType);
        }
        // 文件大小限制为200M
        long fileSize = file.length();
        switch (attachmentType) {
            case 1:
            case 3:
            case 4:
            case 5: {
                if (fileSize >= 209715200L) {
                    supportAttachType = false;
                    LogUtils2.i(TAG, "isInsertAttachmentFile fail file size not support file size :" + fileSize / 1024 / 1024 + ", type = " + attachmentType);
                }
                break;
            }
            default:
                break;
        }
        return supportFlag && supportAttachType;
    }

    /**
     * When the name has an illegal character or an illegal ending, it is cut at the last illegal
     * character, dropping that character and everything after it; if no illegal character is
     * found, only the illegal suffix is removed. Null or empty names come back unchanged.
     */
    public static String handleIllFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // 对附件文件名进行名称过滤
            int illegalIndex = IllegalNameUtils.firstIllegalIndex(fileName);
            if ((illegalIndex >= 0) || IllegalNameUtils.hasIllegalEnd(fileName)) {
                int lastIllegalIndex = IllegalNameUtils.lastIllegalIndex(fileName);
                if (lastIllegalIndex >= 0) {
                    fileName = fileName.substring(0, lastIllegalIndex);
                } else {
                    fileName = IllegalNameUtils.removeIllegalSuffix(fileName);
                }
            }
        }
        return fileName;
    }


    /**
     * Sends a progress event under its own fixed event id, with no "from" entry.
     */
    public static void transferSDKProgress(String methodName, String progressInfo, String errorDesc) {
        Map<String, String> params = new HashMap<>();
        params.put("methodName", methodName);
        params.put("progress", progressInfo);
        params.put("args", errorDesc);

        NotesStatistics.reportStartEvent(NotesBaseApplication.getInstance(), "040|10074", Long.toString(System.currentTimeMillis()), "0", params);
    }

    /**
     * Returns the text after the last dot, or "" when the path ends with a dot. With no dot at
     * all, dotIndex is -1 and the whole path comes back. Examples: "a/b.JPG" gives "JPG", "a/b."
     * gives "", "abc" gives "abc".
     */
    public static String getFileExtension(String path) {
        String name = "";
        int dotIndex = path.lastIndexOf(".");
        if ((dotIndex + 1) < path.length()) {
            name = path.substring(dotIndex + 1);
        }
        return name;
    }

    /**
     * Keeps everything from the last slash on, slash included, and moves it under privatePath plus
     * "iTrans/attachment"; for example "/x/y/z.jpg" maps to privatePath +
     * "iTrans/attachment/z.jpg".
     */
    public static String pathCoverToAttachmentPath(String contentPath) {
        String subPath = contentPath.substring(contentPath.lastIndexOf("/"), contentPath.length());
        LogUtils2.i(TAG, "sub path is : " + subPath);
        //  /data/user/0/com.android.notes/files/iTrans/attachment/xx.jpg
        return TextUtils.isEmpty(subPath) ? contentPath : privatePath + mSplitTag + File.separator + "attachment" + subPath;
    }

    /**
     * Splits on fileName, which String.split treats as a regex, and rebases the last piece under
     * privatePath + fileName. Example: "/sdcard/iTrans/notes/a.txt" with "iTrans" gives
     * privatePath + "iTrans/notes/a.txt". When fileName is absent or only at the end, split yields
     * one piece and the input is returned unchanged.
     */
    public static String pathCoverToPrivatePath(String contentPath, String fileName) {
        String[] arrAttrPath = contentPath.split(fileName);

        String result;
        int len = arrAttrPath.length;
        if (len > 1) {
            String subPath = arrAttrPath[len - 1];
            result = privatePath + fileName + subPath;
        } else {
            result = contentPath;
        }
        return result;
    }

    /**
     * Replaces the shared reference; later getNoteFolderIdMap calls return this same map.
     */
    public static void setNoteFolderIdMap(HashMap<Long, Pair<Long, String>> map) {
        noteFolderIdMap = map;
    }

    public static HashMap<Long, Pair<Long, String>> getNoteFolderIdMap() {
        return noteFolderIdMap;
    }
}
