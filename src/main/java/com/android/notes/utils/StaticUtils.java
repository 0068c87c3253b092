/*
 * Collects the notes app's static helpers together with a block of mutable static state that many
 * screens share. Date and time text is built from DateUtils and from a dot-separated pattern that
 * getDatePattern derives from the system short date format, with convertBuddhistYear and
 * replaceThaiEraYear applied last. Note content travels as a tagged string: addAbandonedTags wraps
 * plain lines in content and normal tags, and buildNoteSummary, isRecordOnlyNote and
 * countVisibleChars strip those markers again to read the text. Picture work depends on
 * computeLayoutSizes filling the width fields, which compressBitmap and the thumbnail writers then
 * use to decode, crop and save scaled copies beside the source file. The rest sends broadcasts,
 * reads system settings and properties, reaches hidden platform methods through reflection, and
 * hands slow work such as location lookup and cloud sync to a thread pool or a bound service.
 */
package com.android.notes.utils;

import android.os.Bundle;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.IActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.FtBuild;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.notes.ComponentManager;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.PartMarkers;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.span.NotesBulletSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesNumberedLeadingSpan;
import com.android.notes.table.TableUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.LinedEditText;
import com.evmerel.cloud.aidl.IBBKCloudOpenSyncInterface;
import com.evmerel.cloud.aidl.ISyncCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 笔记应用的公共静态工具方法
 */

public class StaticUtils {
    /** The picture's width and height read from its file; 0 x 0 when it cannot be read. */
    public static android.graphics.Point getPicWH(String path) {
        // A null path skips BitmapLoader entirely; both a null path and an unreadable file fall
        // through to the no-argument Point, whose x and y are 0.
        android.util.Size size = path == null ? null : BitmapLoader.getImageSize(path);
        return size == null ? new android.graphics.Point() : new android.graphics.Point(size.getWidth(), size.getHeight());
    }

    /**
     * Colour for search highlighting; it starts as a fixed red parsed once at class load, and
     * setDefaultColorForVivo replaces it with the theme accent colour when given a context.
     */
    public static int highlightColor = Color.parseColor("#fe0000");
    public static int defaultIndex = -1;
    /**
     * Last value read by isBuddhistYearEnabled, rewritten on every call; only the string "1" turns
     * the Buddhist year on, so null or any other value means off.
     */
    public static String calendarSetting = null;
    public static boolean flagD = false; // 默认为false
    public static boolean flagE = false; // 默认为false
    public static boolean flagF = false; // 默认为false
    public static int zeroValue = 0;
    public static String tempString;
    public static String tempText;
    /**
     * Set together by initRatioEditShare from two dimension resources; each is the reciprocal of
     * the other, and both stay 0 until that method runs.
     */
    public static float ratioEditToShare = 0; // 编辑界面和分享界面的宽度比例
    public static float ratioShareToEdit = 0; // 分享界面和编辑界面的宽度比例
    /**
     * The four width fields here are filled only by computeLayoutSizes. A 0 in any of them means
     * not computed yet and makes the next call recompute all four, so getBitmapWidthForPath and
     * the decoders read 0 if nothing has called it first.
     */
    public static float layoutContentWidth = 0; // 编辑界面内容可用宽度
    public static float sharePreviewWidth = 0; // 分享预览界面内容可用宽度
    public static float widgetBitmapWidth = 0; // 桌面显示的图片的宽度
    public static float listItemContentWidth = 0; // 笔记列表展示的宽度
    public static int displayWidth;

    /**
     * In compressBitmap a picture whose scaled height passes the active limit is cut from the top,
     * and the region height is always this value divided by the zoom, even when the half limit
     * chose the long-shot path.
     */
    public static int maxLongShotHeight = 4500;  // 长截屏的最大高度
    public static int longShotLimitSmall = 2000;
    /**
     * Limit used instead of maxLongShotHeight when compressBitmap is asked for less than the
     * editor's default width; in that mode the banner is also drawn at half size.
     */
    public static int longShotLimitHalf = 2250;  // 50%的比例时的最大高度
    public static int defaultCount = 10;
    /**
     * Both heights are written by setListItemSuperFontLayoutHeight from fontScaleBig and stay 0
     * until initFontScaleBig runs.
     */
    public static float superFontItemHeight;     // 大字体下列表单行item高度
    public static float superFontMultiLineHeight;  // 大字体下列表多行item高度
    public static String aboveSuffix = "_ABOVE";
    public static String belowSuffix = "_BELOW";
    public static String longSuffix = "_LONG";
    /**
     * Cache for getRomVersion; 0 means not read yet, so a version that parses to 0 is read again
     * on every call.
     */
    public static float romVersion = 0;
    public static boolean flagX = false;
    public static boolean defaultTrue = true;
    public static boolean defaultFlagZ = true;
    public static boolean flagA = false;
    public static int negativeOne = -1;
    public static int zeroCount = 0;
    public static int oneValue = 1;
    public static int negativeOneE = -1;
    public static int negativeOneF = -1;
    public static int defaultLimit1200 = 1200;
    public static int defaultLimit4500 = 4500;
    public static boolean flagI = true;
    public static int navBarModeOn = 0;
    public static int navBarModeOff = 1;
    public static boolean flagL = false;
    /**
     * Cache for isMtkPlatform: -1 before the system property is read, then 1 or 0 for the rest of
     * the process.
     */
    public static int mtkCache = -1;
    /**
     * False makes animated views (HorizontalBarView's bar) draw their end state at once.
     */
    public static boolean animationEnabled = true;
    /**
     * Written by loadNightModeFromRes, updateNightModeFromSettings and updateNightModeFromConfig;
     * switchViewNightMode and switchCanvasNightMode do nothing while it is false.
     */
    public static boolean isNightMode = false;
    /**
     * updateNightModeFromConfig sets it to true whenever the uiMode changes; nothing in this class
     * sets it back to false.
     */
    public static boolean nightModeChanged = false;
    /**
     * Both night-mode loaders clear it right after they read the mode.
     */
    public static boolean nightModeReset = false;
    public static boolean isHomeKeyPressed = false;
    public static boolean isShareOrExport = false;
    public static boolean isInitialLoad = false; // the monthly report sets it on its first load
    public static boolean returnToAlarm = false;
    /**
     * Written by initFontScaleBig; at the default 1.0 the list heights computed from it equal the
     * plain resource heights.
     */
    public static float fontScaleBig = 1.0f;          // 超大字体模式的字体倍数
    /**
     * initEncryptionOpen sets it from a secure setting whose missing value counts as open.
     */
    public static boolean encryptionOpen = false;  // 屏幕密码是否开启
    public static boolean isDataUpToDate = true; // cleared whenever the provider changes notes
    public static boolean SUPPORT_ENCRYPTION = true; // the lists mark encrypted notes
    public static boolean showEncryptedOnRestart = false; // the home shows the encrypted content again when it restarts
    public static boolean pendingEncryptedLaunch = false; // an encrypted note waits to open once unlocked
    public static boolean needPopAgreementUpdate = false; // the updated agreement is to be shown
    public static boolean billSettingPending = false; // the bill switch is decided again on the next launch
    public static boolean decryptFinished = false; // the encrypted notes' references have been rebuilt after decryption

    public static long lastTime = 0;
    public static boolean flagT = false;
    public static boolean flagU = false;
    /**
     * Keeps one location lookup at a time: startLocationLookup sets it under the class lock, and
     * the worker clears it in a finally block when its run ends.
     */
    private static boolean isGettingLocation = false;
    public static int maxValue = 9999;
    public static long longDefault600 = 600L;
    public static boolean isExploreDesktop = false;
    /**
     * disableNoteGuide writes false both here and to the shared preference, so the in-memory copy
     * and the stored one agree.
     */
    private static boolean showNoteGuide = true; // 是否显示笔记指导
    /**
     * Reflective handle cached by switchCanvasNightMode on its first use in night mode, so the
     * class and method lookup runs once per process.
     */
    private static Method setNightModeMethod = null;
    /**
     * Recomputed by setListItemSuperFontSize from the list text size and fontScaleBig, never above
     * 25.
     */
    public static float listItemSuperFontSize = 17.0f;     // 大字体状态下的笔记列表内容微调
    /**
     * Time of the last accepted click, shared by both isFastClick overloads across the whole app;
     * -1 after resetClickTime, so the next click always passes.
     */
    private static long lastClickTime = -1;
    /**
     * While false, resetDebugTimer and logTimingSince do nothing and timingStartTime keeps the
     * class-load time.
     */
    private static boolean debugTiming = false;
    private static long timingStartTime = System.currentTimeMillis();
    /***
     * 统计字数时需要去除的标签
     */
    private static String abandonedTagPattern = "_TAG_OF_NORMAL_"
            + "|" + NoteInfo.BULLET_CHAR
            + "|" + NoteInfo.CIRCLE_CHAR
            + "|__END_OF_CONTENT__"
            + "|__RECORD__"
            + "|\u200b"
            + "|\u25c0 | \u25b6| \u2a3c|\u2a3d "
            + "|" + TableUtils.cellSeparator
            + "|" + TableUtils.rowSeparator
            + "|" + TableUtils.newlineMarker
            + "|\n| ";
    /**
     * Process-wide switch, read and written only through setEnabled and isEnabled.
     */
    private static boolean enabled = true;
    /**
     * -1 until getTuyaFirstLoadTime has read the stored time.
     */
    private static long tuyaFirstLoadTime = -1;

    public static void setEnabled(boolean enabled) {
        StaticUtils.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Matches both the full picture and its thumbnail by suffix; null gives false. The check is
     * case-sensitive, so a suffix in capitals does not match.
     */
    public static boolean isTuyaPicture(String picPath) {
        return picPath != null && (picPath.endsWith("_tuya.jpg") || picPath.endsWith("_tuya_thumb.jpg"));
    }

    /**
     * Replaces a stale thumbnail: it is deleted only when it exists as a file, was last modified
     * before the stored first-load time and the full picture still exists, after which
     * createCloudThumbnail writes a fresh one from the picture.
     */
    public static void deleteOldTuyaThumb(String picPath, String thumbPath) {
        File f = new File(thumbPath);
        if (f.exists() && f.isFile()) {
            long tuyaFirstLoadTime = getTuyaFirstLoadTime();
            // A thumbnail written before the first call stored its time counts as stale; one
            // written afterwards is kept.
            if (f.lastModified() < tuyaFirstLoadTime) {
                File picFile = new File(picPath);
                if (picFile.exists() && picFile.isFile()) {
                    NoteLog.debug("StaticUtils", "handleTuyaBorderThumbFile delete thumbFile " + thumbPath);
                    f.delete();
                    // createCloudThumbnail derives its output name by replacing "_tuya" with
                    // "_tuya_thumb", so for a picture ending in "_tuya.jpg" it rewrites the very
                    // file deleted above.
                    StaticUtils.createCloudThumbnail(NotesApplication.getInstance(), picPath);
                }
            }

        }
    }

    /**
     * Lazy load of a stored time: the preference is read once per process, and when it holds 0
     * (never stored) the current time is saved, so the first call fixes the moment after which
     * thumbnails count as current.
     */
    private static long getTuyaFirstLoadTime() {
        if (tuyaFirstLoadTime == -1) {
            tuyaFirstLoadTime = NotesUtils.getLongPrefWithDefault(NotesApplication.getInstance(), "app_version_71_first_load_tuya_time", 0L);
        }
        if (tuyaFirstLoadTime == 0) {
            tuyaFirstLoadTime = System.currentTimeMillis();
            NotesUtils.saveLong(NotesApplication.getInstance(), "app_version_71_first_load_tuya_time", tuyaFirstLoadTime);
        }
        return tuyaFirstLoadTime;
    }

    /**
     * A null activity counts as destroyed, so callers can skip UI work with one check.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * replaceAll treats its first argument as a regex and changes every occurrence: "a_tuya.jpg"
     * becomes "a_tuya_thumb.jpg". A null path throws NullPointerException.
     */
    public static String toTuyaThumbPath(String picPath) {
        return picPath.replaceAll("_tuya", "_tuya_thumb");
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * 获取格式化日期
     *
     * @param context
     * @param calendar
     * @param needWeek
     * @return
     */
    public static String formatDateLabel(Context context, Calendar calendar, boolean needWeek) {
        // The label is assembled from three pieces: the date through formatDateWithPattern, the
        // time and the weekday name. Despite their names, weekDay holds the formatted time and
        // weekMonth holds the weekday.
        long dateTimeInMillis = calendar.getTimeInMillis();
        String weekDay = DateUtils.formatDateTime(context, dateTimeInMillis, DateUtils.FORMAT_SHOW_TIME);
        String weekMonth = DateUtils.formatDateTime(context, dateTimeInMillis, DateUtils.FORMAT_SHOW_WEEKDAY);
        // Swedish and Danish locales move the weekday to the front; the check uses the locale's
        // string form, so only the sv_SE and da_DK prefixes qualify.
        boolean isSweden = Locale.getDefault().toString().startsWith("sv_SE");
        boolean isDenmark = Locale.getDefault().toString().startsWith("da_DK");
        StringBuilder sb = new StringBuilder();
        sb.append(weekDay);
        String country = Locale.getDefault().getCountry();
        // For Hong Kong and Taiwan the weekday comes from the short names in DateFormatSymbols
        // instead of DateUtils. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and
        // the Calendar constants have the same values, so each case reads the array slot equal to
        // its own number.
        if (country.equals("HK") || country.equals("TW")) {
            String[] weekDaysArray = new DateFormatSymbols().getShortWeekdays();
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            switch (weekday) {
                case 1:
                    weekMonth = weekDaysArray[Calendar.SUNDAY];
                    break;
                case 2:
                    weekMonth = weekDaysArray[Calendar.MONDAY];
                    break;
                case 3:
                    weekMonth = weekDaysArray[Calendar.TUESDAY];
                    break;
                case 4:
                    weekMonth = weekDaysArray[Calendar.WEDNESDAY];
                    break;
                case 5:
                    weekMonth = weekDaysArray[Calendar.THURSDAY];
                    break;
                case 6:
                    weekMonth = weekDaysArray[Calendar.FRIDAY];
                    break;
                case 7:
                    weekMonth = weekDaysArray[Calendar.SATURDAY];
                    break;
            }

        }
        // Default order with the weekday: "<date>  <time> <weekday> ", ending in a space; without
        // needWeek the label is only "<date>  <time>".
        if (needWeek && !(isSweden || isDenmark)) {
            sb.append(" ");
            sb.append(weekMonth + " ");
        }
        // Swedish and Danish order: "<weekday> <date>  <time>", with no weekday at the end.
        if (needWeek && (isSweden || isDenmark)) {
            return weekMonth + " " + StaticUtils.formatDateWithPattern(context, dateTimeInMillis) + "  " + sb.toString();
        }
        return StaticUtils.formatDateWithPattern(context, dateTimeInMillis) + "  " + sb.toString();
    }

    public static String[] formatDateStrings(Context context, Calendar dataCalendar) {
        // Index 0 holds the date and index 1 the time, each formatted separately and passed
        // through replaceThaiEraYear.
        String[] result = new String[2];
        long dateTimeInMillis = dataCalendar.getTimeInMillis();
        result[0] = replaceThaiEraYear(DateUtils.formatDateTime(context, dateTimeInMillis, DateUtils.FORMAT_SHOW_DATE));
        result[1] = replaceThaiEraYear(DateUtils.formatDateTime(context, dateTimeInMillis, DateUtils.FORMAT_SHOW_TIME));
        return result;
    }

    public static String replaceThaiEraYear(String dateString) {
        // Only for the Thai language is one era abbreviation swapped for another, everywhere in
        // the string; other languages get the text back unchanged.
        if (Locale.getDefault().getLanguage().equals("th")) {
            dateString = dateString.replace("\u0E04.\u0E28.", "\u0E1E.\u0E28.");
        }
        return dateString;
    }

    // 将yyyyMMdd格式的日期按系统日期格式转换为带-分隔的日期
    public static String formatNoteDate(Context context, String noteDate) {
        // The pattern is read before the input check, but it only chooses the order of the three
        // fields; the input is always taken as yyyyMMdd and only its first 8 chars are used.
        String datePattern = getDatePattern(context);
        // Null, empty or shorter than 8 chars gives an empty string instead of an exception from
        // substring.
        if (noteDate == null || noteDate.isEmpty() || 8 > noteDate.length()) {
            NoteLog.debug("StaticUtils", "--getNoteDateString-- : date=" + noteDate);
            return "";
        }
        String resultDate;
        // Three orders: "yyyy.MM.dd" gives year-month-day, "MM.dd.yyyy" gives month-day-year, and
        // any other pattern gives day-month-year. Input "AAAABBCC" comes out as "AAAA-BB-CC",
        // "BB-CC-AAAA" or "CC-BB-AAAA", always joined with hyphens.
        if (datePattern.equals("yyyy.MM.dd")) {
            resultDate = noteDate.substring(0, 4);
            resultDate += "-" + noteDate.substring(4, 6);
            resultDate += "-" + noteDate.substring(6, 8);
        } else if (datePattern.equals("MM.dd.yyyy")) {
            resultDate = noteDate.substring(4, 6);
            resultDate += "-" + noteDate.substring(6, 8);
            resultDate += "-" + noteDate.substring(0, 4);
        } else {
            resultDate = noteDate.substring(6, 8);
            resultDate += "-" + noteDate.substring(4, 6);
            resultDate += "-" + noteDate.substring(0, 4);
        }
        // The year is converted last, so the four-digit year text is what convertBuddhistYear
        // finds and shifts.
        return StaticUtils.convertBuddhistYear(context, resultDate);
    }

    // 根据24小时制或12小时制获取时间显示
    public static String formatTimeFromString(Context context, String timeStamp) {
        // timeStamp is epoch milliseconds as a decimal string; Long.parseLong throws
        // NumberFormatException for null or non-digits. The 12- or 24-hour style follows the
        // system setting.
        return DateUtils.formatDateTime(context, Long.parseLong(timeStamp), DateFormat.is24HourFormat(context)
                ? DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_TIME);
    }

    // 合并两张图
    public static Bitmap mergeBitmapsVertically(Bitmap top, Bitmap bottom) {
        // When one side is null the other is returned as is, not copied; both null gives null.
        if (top == null && bottom == null) {
            return null;
        } else if (top == null) {
            return bottom;
        } else if (bottom == null) {
            return top;
        }

        // The output is as wide as the wider input and as tall as both together: 100x50 over 80x30
        // gives 100x80, with the lower one drawn at y 50. The narrower input is left-aligned, and
        // the area it leaves uncovered keeps the new bitmap's initial transparent pixels.
        int width = Math.max(top.getWidth(), bottom.getWidth());
        int height = top.getHeight() + bottom.getHeight();
        try {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (result == null || result.isRecycled()) {
                return top;
            }
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(top, 0, 0, null);
            canvas.drawBitmap(bottom, 0, top.getHeight(), null);
            return result;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the event is reported and the method falls through to return the
            // top bitmap alone.
            try {
                Map<String, String> traceMap = new HashMap<String, String>();
                traceMap.put("errortype", "6");
                DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", traceMap);
            } catch (Exception e2) {
                NoteLog.error("StaticUtils", e2.getMessage());
            }
        }
        return top;
    }

    public static String getImagePathFromList(Activity mActivity, ArrayList<Uri> list, int index) {
        // list.get throws IndexOutOfBoundsException for an index outside the list; the Uri is
        // resolved with the application context.
        Uri uri = list.get(index);
        NoteLog.debug("StaticUtils", "<getImageRealPathFromURI> original uri: " + uri);
        String realPath = getFilePathFromUri(uri, NotesApplication.getInstance());
        NoteLog.debug("StaticUtils", "<getImageRealPathFromURI> real uri: " + realPath);
        return realPath;
    }

    public static void reportPicNameFailure(String tag, String originalPath, String picName) {
        VcdAssistantUtils.reportError(407, tag + ", originalPath=" + originalPath + ", picName=" + picName);
    }

    /**
     * Only the listed spellings pass, each either all lower case or all capitals, after at least
     * one leading char; a mixed-case suffix or a null name fails and is reported with code 407 and
     * logged.
     */
    public static boolean isValidPicName(String originalPath, String picName) {
        // 是否是以常规图片后缀结尾
        boolean ret = (picName != null) && (picName.matches(".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png|.WEBP|.webp)$"));
        if (!ret) {
            VcdAssistantUtils.reportError(407,
                    "PicName suffix check failure, originalPath=" + originalPath + ", picName=" + picName);
            NoteLog.debug("StaticUtils", "PicName suffix check failure, originalPath=" + originalPath + ", picName=" + picName);
        }
        return ret;
    }

    /**
     * Reads a text file behind a file or content Uri: the path comes from getFilePathFromUri (a
     * content Uri may first be copied to a file), the charset from detectFileCharset, and every
     * line is appended followed by a newline.
     */
    public static String readTextFile(Uri uri) {
        String filePath = StaticUtils.getFilePathFromUri(uri, NotesApplication.getInstance());
        NoteLog.debug("StaticUtils", "<readTxt> filePath: " + filePath);
        String result = null;
        // Returns null when no path could be resolved and also when reading throws; an empty file
        // returns an empty string.
        if (filePath == null) {
            NoteLog.debug("StaticUtils", "<readTxt> filePath is null.");
            return null;
        }
        StringBuilder builder = new StringBuilder("");
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            String filecode = detectFileCharset(new File(filePath));
            NoteLog.debug("StaticUtils", "readTxt file code: " + filecode);
            File file = new File(filePath);
            in = new FileInputStream(file);
            isr = new InputStreamReader(in, filecode);
            br = new BufferedReader(isr);
            String line;
            // readLine drops each line terminator, so CRLF endings come back as plain newlines,
            // and the result always ends with a newline unless it is empty.
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            result = builder.toString();
        } catch (Exception e) {
            NoteLog.error("StaticUtils", "readTxt exception: " + e);
        } finally {
            // Streams are closed outermost first; closing the reader also closes what it wraps, so
            // the later closes find their stream already closed and do nothing.
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    NoteLog.error("StaticUtils", "readTxt close IOException1: " + e);
                }
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException e) {
                    NoteLog.error("StaticUtils", "readTxt close IOException2: " + e);
                }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    NoteLog.error("StaticUtils", "readTxt close IOException3: " + e);
                }
            }
        }
        return result;
    }

    public static String detectFileCharset(File sourceFile) {
        // GBK is the answer whenever no byte order mark is found and the scan below finds no
        // three-byte UTF-8 sequence, including for an empty file or one in plain ASCII.
        String charsetName = "GBK";
        BufferedInputStream in = null;

        try {
            in = new BufferedInputStream(new FileInputStream(sourceFile));
            // The mark at the start lets reset return there after the first three bytes are read,
            // so the scan below reads them again.
            in.mark(0);
            byte[] first3bytes = new byte[3];
            if (in.read(first3bytes, 0, 3) == -1) {
                return charsetName;
            }
            boolean hasBom = true;
            // Bytes are signed in Java, so the byte order marks are compared as negative values; a
            // matching mark decides the charset and skips the scan.
            if (first3bytes[0] == -1 && first3bytes[1] == -2) {
                charsetName = "UTF-16LE";
            } else if (first3bytes[0] == -2 && first3bytes[1] == -1) {
                charsetName = "UTF-16BE";
            } else if (first3bytes[0] == -17 && first3bytes[1] == -69 && first3bytes[2] == -65) {
                charsetName = "UTF-8";
            } else {
                hasBom = false;
            }

            // 回到文件开头，无BOM时按字节判断是否为UTF-8
            in.reset();
            if (!hasBom) {
                int loc = 0;

                while ((loc = in.read()) != -1) {
                    // Each read returns 0 to 255. ASCII bytes under 128 are passed over; a byte
                    // from 192 to 223 must be followed by one continuation byte (128 to 191) to
                    // keep scanning; a stray continuation byte or any byte from 240 up ends the
                    // scan and leaves GBK.
                    if (loc < 240 && (128 > loc || loc > 191)) {
                        if (192 <= loc && loc <= 223) {
                            loc = in.read();
                            if (128 <= loc && loc <= 191) {
                                continue;
                            }
                            break;
                        }

                        // The first lead byte from 224 to 239 settles it: two continuation bytes
                        // after it mean UTF-8, anything else keeps GBK. For the bytes 65, 228,
                        // 184, 173 the 65 is passed over and 228 is followed by 184 and 173, so
                        // the answer is UTF-8.
                        if (224 <= loc) {
                            loc = in.read();
                            if (128 <= loc && loc <= 191) {
                                loc = in.read();
                                if (128 <= loc && loc <= 191) {
                                    charsetName = "UTF-8";
                                }
                            }
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            NoteLog.error("StaticUtils", "getCodeType exception: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    NoteLog.error("StaticUtils", "getCodeType bis IOException: " + e);
                }
            }
        }
        return charsetName;
    }

    /**
     * 通过Uri解析出图片真实路径
     *
     * @param uri
     * @return
     */
    public static String getFilePathFromUri(Uri uri, Context context) {
        // A null Uri or scheme gives null; a file Uri gives its path as is, a content Uri goes
        // through getFilePathFromContentUri, and any other scheme gives null.
        if (uri == null) {
            return null;
        }
        String filePath = null;
        String uriScemiStr = uri.getScheme();
        NoteLog.debug("StaticUtils", "<getFilePathFromUri> uri scheme: " + uriScemiStr);
        if (uriScemiStr == null) {
            return null;
        }
        switch (uriScemiStr) {
            case ContentResolver.SCHEME_FILE:
                filePath = uri.getPath();
                break;
            case ContentResolver.SCHEME_CONTENT:
                filePath = getFilePathFromContentUri(uri, context);
                break;
            default:
                break;
        }
        return filePath;
    }

    /**
     * For the media authority the provider's data path is used when it names an existing non-empty
     * file; for any other authority, or when that path is missing, the content is copied to a new
     * file and that file's path is returned.
     */
    private static String getFilePathFromContentUri(Uri selectedVideoUri, Context context) {
        NoteLog.debug("StaticUtils", "<getFilePathFromContentUri> contentUri: " + selectedVideoUri);
        if (selectedVideoUri == null) {
            return null;
        }
        // Starts as an empty string, so a null cursor returns "" rather than null and skips the
        // copy.
        String filePath = "";
        String fileName = "";
        String authority = selectedVideoUri.getAuthority();
        String[] filePathColumn = {MediaColumns.DATA, MediaColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(selectedVideoUri, null, null, null, null);
        if (cursor != null) {
            // The result of moveToFirst is not checked; on an empty cursor getString throws, the
            // catch logs it, and the copy below still runs with an empty file name.
            cursor.moveToFirst();
            try {
                NoteLog.debug("StaticUtils", "<getFilePathFromContentUri> authority: " + authority);
                if ("media".equals(authority)) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                    int columnIndex2 = cursor.getColumnIndex(filePathColumn[1]);
                    fileName = cursor.getString(columnIndex2);
                } else {
                    int index = cursor.getColumnIndex(MediaColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    fileName = cursor.getString(index);
                }
                NoteLog.debug("StaticUtils", "<getFilePathFromContentUri> filePath: " + filePath + ", fileName: " + fileName);
            } catch (Exception e) {
                NoteLog.error("StaticUtils", "<getFilePathFromContentUri> cursor exception e: " + e);
            } finally {
                // The cursor is closed before any copying, so the provider's cursor is not held
                // open during the stream copy.
                if (cursor != null) {
                    cursor.close();
                }
            }

            File videoFile = null;
            if (!TextUtils.isEmpty(filePath)) {
                videoFile = new File(filePath);
            }
            // The copy runs whenever the path is empty or its file is absent or zero bytes long.
            if (videoFile == null || !videoFile.exists() || videoFile.length() <= 0 || TextUtils.isEmpty(filePath)) {
                filePath = getPathFromInputStreamUri(context, selectedVideoUri, fileName);
            }
        }
        return filePath;
    }

    /**
     * Needs a Uri with an authority; otherwise, or when the copy throws, it returns null. The
     * copied file is named by buildPhotoFileName, and fileName is only logged.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, String fileName) {
        NoteLog.debug("StaticUtils", "<getPathFromInputStreamUri> original uri: " + uri + ", fileName: " + fileName);
        String filePath = null;
        if (uri.getAuthority() != null) {
            try {
                File photoFile = copyUriToTempFile(context, uri, fileName);
                if (photoFile != null) {
                    filePath = photoFile.getPath();
                }
            } catch (Exception e) {
                NoteLog.error("StaticUtils", "<getPathFromInputStreamUri> 1" + e);
            }
        }
        NoteLog.debug("StaticUtils", "<getPathFromInputStreamUri> real filePath: " + filePath);
        return filePath;
    }

    /**
     * Copies the Uri's bytes in 8 KB chunks into a new file in the app's picture directory,
     * deleting any file already at that generated name first.
     */
    private static File copyUriToTempFile(Context context, Uri uri, String fileName) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[8192];
        int len;
        FileDescriptor fd = null;
        ParcelFileDescriptor parcelFd = null;
        NoteLog.debug("StaticUtils", "<createTemporalFileFrom> fileName: " + fileName);
        EmptyImageSpanEssentialUtils utils = new EmptyImageSpanEssentialUtils(NotesApplication.getInstance().getApplicationContext());
        String pictureName = utils.buildPhotoFileName(NotesApplication.getInstance().getApplicationContext());
        String picPath = FileUtils2.getInstance(NotesApplication.getInstance()).getPicturePath(".vivoNotes");
        String photoPath = picPath + "/" + pictureName;
        File photoFile = new File(photoPath);
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            // A null descriptor skips the copy; the File is returned in every case, so after a
            // null descriptor or an IOException it may not exist or may hold only part of the
            // data.
            parcelFd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFd != null) {
                fd = parcelFd.getFileDescriptor();
                fis = new FileInputStream(fd);
                fos = new FileOutputStream(photoFile);
                while ((len = fis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            }
        } catch (IOException e) {
            NoteLog.errorWithTrace("StaticUtils", "<createTemporalFileFrom> IOException e1: ", e);
        } finally {
            // Output is closed first, then the input and the descriptor that backs it.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
                if (parcelFd != null) {
                    parcelFd.close();
                }
            } catch (IOException e) {
                NoteLog.errorWithTrace("StaticUtils", "<createTemporalFileFrom> IOException e2: ", e);
            }
        }
        return photoFile;
    }

    // 统一格式化显示时间
    public static String formatDisplayTime(Context context, long timestamp) {
        // Today shows only the time in the system's 12- or 24-hour style; any other day shows only
        // the date, through formatDateWithYearCheck.
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        boolean isToday = DateUtils.isToday(timestamp);
        if (isToday) {
            return DateUtils.formatDateTime(context, timestamp, is24HourFormat
                    ? DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME
                    : DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_TIME);
        } else {
            return formatDateWithYearCheck(context, timestamp);
        }
    }

    // 统一格式化日期，供桌面多条笔记界面使用
    public static String formatDateAndTime(Context mContext, long timeInMillis) {
        // Always date then time, separated by one space, even for today; formatTodayOrFullDateTime
        // drops the date for today.
        int time_style = DateFormat.is24HourFormat(mContext)
                ? DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_TIME;
        String time = StaticUtils.formatDateWithYearCheck(mContext, timeInMillis)
                + " " + DateUtils.formatDateTime(mContext, timeInMillis, time_style);
        return time;
    }

    /**
     * 获取日期时间：今天只显示时间，其他显示日期+时间
     *
     * @return
     */
    public static String formatTodayOrFullDateTime(Context context, long timeInMillis) {
        int timeFlag = DateFormat.is24HourFormat(context)
                ? DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_TIME;
        // Unlike formatDateAndTime this returns only the time for today; unlike formatDisplayTime
        // it adds the time on other days.
        boolean isDisplayToday = DateUtils.isToday(timeInMillis); // 今天
        if (isDisplayToday) {
            // 只显示时间
            return DateUtils.formatDateTime(context, timeInMillis, timeFlag);
        }
        return formatDateWithYearCheck(context, timeInMillis) + " " + DateUtils.formatDateTime(context, timeInMillis, timeFlag);
    }

    // 格式化时间
    public static String formatTimeOnly(Context context, long timeMillis) {
        int timeFlags = DateFormat.is24HourFormat(context)
                ? DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_TIME;
        return DateUtils.formatDateTime(context, timeMillis, timeFlags);
    }

    // 判断当前时间和历史时间是否是同一年，同一年不显示年份
    public static String formatDateWithYearCheck(Context context, long date) {
        // A date in the current year drops the year and so needs no Buddhist conversion or era
        // replacement; a date in another year shows the year and is converted.
        if (isSameYear(date)) {
            return DateUtils.formatDateTime(context, date, DateUtils.FORMAT_NO_YEAR);
        } else {
            return convertBuddhistYear(context, DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_YEAR));
        }
    }

    // 格式化日期、时间，用于编辑界面
    public static String formatDateTimeForDisplay(long createdTimeMs, String language) {
        // Date with year, two spaces, then the time, formatted with the application context and
        // converted to the Buddhist year when that is on.
        String dateStr = DateUtils.formatDateTime(NotesApplication.getInstance(),
                createdTimeMs,
                DateUtils.FORMAT_SHOW_YEAR) + "  " + DateUtils.formatDateTime(
                NotesApplication.getInstance(),
                createdTimeMs,
                DateUtils.FORMAT_SHOW_TIME);
        return convertBuddhistYear(NotesApplication.getInstance(), dateStr);
    }

    // 毫秒时间转成yyyy/MM/dd类型的字符串
    public static String formatDateYmd(long createNoteTimes) {
        // A new SimpleDateFormat on each call, since that class is not thread-safe; the default
        // locale and time zone apply.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy/MM/dd");
        return simpleFormat.format(new Date(createNoteTimes));
    }

    public static int toYyyyMmDdInt(long millis) {
        // The yyyyMMdd digits read as one int, which keeps date order under numeric comparison;
        // eight digits fit easily in an int. The -1 branch only runs if formatting yields an empty
        // string.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd");
        String formateDate = simpleFormat.format(new Date(millis));
        if (!TextUtils.isEmpty(formateDate)) {
            return Integer.parseInt(formateDate);
        }
        return -1;
    }

    public static Date parseYmdDate(String selectDate) {
        Date completeTime = null;
        // Parses "yyyy/MM/dd" in the default time zone and returns null on failure.
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // into the next year instead of failing.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy/MM/dd");
        try {
            completeTime = simpleFormat.parse(selectDate);// 完成时间
        } catch (ParseException e) {
            NoteLog.errorWithTrace("StaticUtils", "---getCompleteDate Exception !---", e);
        }
        return completeTime;

    }

    // Timestamp
    private static boolean isSameYear(long date) {
        // Compares the four-digit year strings of the given time and of now in the default time
        // zone; one Calendar is reused for both reads.
        Calendar calendarTime = Calendar.getInstance();
        // 时间戳里的日期
        calendarTime.setTimeInMillis(date);
        String stampYearStr = (String) DateFormat.format("yyyy", calendarTime);
        // 当前系统时间
        calendarTime.setTimeInMillis(System.currentTimeMillis());

        String currentYearStr = (String) DateFormat.format("yyyy", calendarTime);
        return currentYearStr.equals(stampYearStr);
    }

    /**
     * 是否开启了泰国佛历
     *
     * @param context
     * @return
     */
    public static boolean isBuddhistYearEnabled(Context context) {
        // Reads the setting from NotesApplication on every call and records it in calendarSetting
        // before comparing.
        calendarSetting = NotesApplication.getInstance().getUseThaiCalendarValue();
        return "1".equals(calendarSetting);
    }

    // 泰国佛历：日期中的年份+543
    public static String convertBuddhistYear(Context context, String timeStr) {
        // Outside overseas ROMs, or with the setting off, only the era text is replaced. Otherwise
        // each four-digit run from 1000 to 2999 is shifted by 543 when the sum stays below 2800,
        // so only runs up to 2256 change; 1234 becomes 1777.
        if (!StaticUtils.isOverseasRom() || !isBuddhistYearEnabled(context)) {
            return replaceThaiEraYear(timeStr);
        }
        char[] yearChars = new char[]{0, 0, 0, 0};
        Pattern pattern = Pattern.compile("^[1-2]\\d{3}$");
        // Every shifted value still has four digits, so the string keeps its length and the index
        // stays valid after replace. replace changes every occurrence of the matched text, and a
        // matched run makes the scan skip past its four chars whether or not it was replaced.
        for (int i = 0; i < timeStr.length() - 3; i++) {
            if (timeStr.charAt(i) == '1' || timeStr.charAt(i) == '2') {
                timeStr.getChars(i, i + 4, yearChars, 0);
                String yearStr = new String(yearChars);
                if (pattern.matcher(yearStr).matches()) {
                    int year = Integer.parseInt(yearStr);
                    year += 543;
                    if (year < 2800) {
                        String yearNewStr = String.valueOf(year);
                        timeStr = timeStr.replace(yearStr, yearNewStr);
                    }
                    i += 3;
                }
            }
        }
        return replaceThaiEraYear(timeStr);
    }

    /**
     * Formats with the dot-separated pattern from getDatePattern in the default locale; no
     * Buddhist conversion is applied here.
     */
    public static String formatDateWithPattern(Context context, long dateTimeInMillis) {
        String resultDate;
        String datePattern = getDatePattern(context);
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        resultDate = sdf.format(new Date(dateTimeInMillis));
        return resultDate;
    }

    /**
     * 获取日期格式以yyyy.MM.dd或MM.dd.yyyy或dd.MM.yyy形式展现
     *
     * @param context
     * @return
     */
    public static String getDatePattern(Context context) {
        // Starts from the system short date format and normalises it: a lone y becomes yyyy, a
        // lone d dd and a lone M MM, each only when the doubled letter is absent, then hyphens and
        // slashes become dots. "M/d/yy" becomes "MM.dd.yy" and "d.M.y" becomes "dd.MM.yyyy".
        String pattern = ((SimpleDateFormat) DateFormat
                .getDateFormat(context)).toPattern().trim();
        // An empty system pattern falls back to "yyyy.M.d", which the steps below turn into
        // "yyyy.MM.dd".
        if (pattern == null || pattern.equals("")) {
            pattern = "yyyy.M.d";
        }
        if (pattern.contains("y") && !pattern.contains("yy")) {

            pattern = pattern.replaceAll("y", "yyyy");

        }
        if (pattern.contains("d") && !pattern.contains("dd")) {

            pattern = pattern.replaceAll("d", "dd");

        }
        if (pattern.contains("M") && !pattern.contains("MM")) {

            pattern = pattern.replaceAll("M", "MM");

        }

        // 统一使用.作为分隔符
        pattern = pattern.replaceAll("-", ".");
        pattern = pattern.replaceAll("/", ".");

        // With the Buddhist year on, any run of y widens to yyyy, so "MM.dd.yy" ends as
        // "MM.dd.yyyy" and convertBuddhistYear always finds a four-digit year.
        if (isBuddhistYearEnabled(context)) {
            pattern = pattern.replaceAll("y+", "yyyy");
        }
        return pattern;
    }

    public static String formatDateLocalized(Context context, long timeStamp) {
        // French gets day first, every other language year first; either result is converted to
        // the Buddhist year when that is on.
        SimpleDateFormat dateFormat = null;
        if ("fr".equals(Locale.getDefault().getLanguage())) {
            dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        String formateDate = dateFormat.format(new Date(timeStamp));
        return convertBuddhistYear(context, formateDate);
    }

    // 停止显示加密笔记
    /**
     * Sends an in-app broadcast through the local broadcast manager; only the app's own receivers
     * registered there get it.
     */
    public static void sendLocalBroadcast(Intent intent) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(NotesApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * This method and the three after it send one system action that toggles the privacy display
     * of a package's encrypted content: to_insert true hides it, false shows it again. These two
     * name this app, the next two the messaging package.
     */
    public static void sendBlurEncryptedContent(Context context) {
        NoteLog.debug("StaticUtils", "----blurEncryptedContent---");
        Intent intent = new Intent("vivo.intent.action.HANDLE_PRIVACY_LIST");
        intent.putExtra("package", "com.android.notes");
        intent.putExtra("to_insert", true);
        context.sendBroadcast(intent);
    }

    // 显示加密笔记
    public static void sendShowEncryptedContent(Context context) {
        NoteLog.debug("StaticUtils", "----showEncryptedContent---");
        Intent intent = new Intent("vivo.intent.action.HANDLE_PRIVACY_LIST");
        intent.putExtra("package", "com.android.notes");
        intent.putExtra("to_insert", false);
        context.sendBroadcast(intent);
    }

    // 停止显示短信加密内容的广播
    public static void sendBlurEncryptedMmsContent(Context context) {
        NoteLog.debug("StaticUtils", "----blurEncryptedContentForMms---");
        Intent intent = new Intent("vivo.intent.action.HANDLE_PRIVACY_LIST");
        intent.putExtra("package", "com.android.mms");
        intent.putExtra("to_insert", true);
        context.sendBroadcast(intent);
    }

    // 显示短信加密内容的广播
    public static void sendShowEncryptedMmsContent(Context context) {
        NoteLog.debug("StaticUtils", "----showEncryptedContentForMms---");
        Intent intent = new Intent("vivo.intent.action.HANDLE_PRIVACY_LIST");
        intent.putExtra("package", "com.android.mms");
        intent.putExtra("to_insert", false);
        context.sendBroadcast(intent);
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds non-negative
     * results to nearest: 2 dp at density 2.75 is 5.5, giving 6.
     */
    public static int dipToPx(Context context, int dipValue) {
        return (int) (dipValue * context.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same rounding for a fractional dp value: 1.5 dp at density 3.0 is 4.5, giving 5.
     */
    public static int dipToPxFloat(Context context, float dipValue) {
        return (int) (dipValue * context.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    // 使一个数字分组，转换成字符串
    public static String formatNumberGroup(long value) {
        // Uses the default locale's grouping, so 1234567 prints as "1,234,567" in English and with
        // other separators in other locales.
        NumberFormat nf = NumberFormat.getInstance();
        return nf.format(value);
    }

    /**
     * 为new_content补加标签后写入content，并更新has_photo
     *
     * @param insertValues
     * @return
     */
    public static ContentValues fillContentValues(ContentValues insertValues) {
        // 插入修改标签
        String newContent = insertValues.getAsString("new_content");
        // Only untagged new_content is processed; when it is absent or already holds the content
        // tag the values pass through unchanged. The same ContentValues object is changed and
        // returned.
        if (newContent != null && !newContent.contains("__END_OF_CONTENT__")) {
            newContent = addAbandonedTags(newContent);
            insertValues.put("content", newContent);
            // has_photo follows the part marker that pictures and sketches leave in the content: 1
            // when present, else 0.
            boolean picOrSketch = newContent.contains("__END_OF_PART__");
            if (picOrSketch) {
                insertValues.put("has_photo", 1);
            } else {
                insertValues.put("has_photo", 0);
            }

        }
        return insertValues;
    }

    /**
     * Turns plain note text into the tagged form: each line is wrapped as content tag, normal tag,
     * text, content tag, and list characters and picture parts get their own boundaries. "a",
     * newline, "b" becomes the content and normal tags, a, the content tag, then the same around
     * b. Null or already tagged text is returned as is.
     */
    public static String addAbandonedTags(String toSaveNotesContent) {
        String saveContent = toSaveNotesContent;
        if (toSaveNotesContent != null && !toSaveNotesContent.contains("__END_OF_CONTENT__")) {
            // Runs of newlines first collapse to one, then a content tag goes before every bullet
            // and circle character; one that follows a newline takes the newline's place and still
            // gains a second tag from the plain replacement.
            String tmpString = toSaveNotesContent
                    .replaceAll("[\n]+", "\n")
                    .replaceAll("\n" + NoteInfo.BULLET_CHAR, "__END_OF_CONTENT__" + NoteInfo.BULLET_CHAR)
                    .replaceAll("\n" + NoteInfo.CIRCLE_CHAR, "__END_OF_CONTENT__" + NoteInfo.CIRCLE_CHAR)
                    .replaceAll(NoteInfo.BULLET_CHAR, "__END_OF_CONTENT__" + NoteInfo.BULLET_CHAR)
                    .replaceAll(NoteInfo.CIRCLE_CHAR, "__END_OF_CONTENT__" + NoteInfo.CIRCLE_CHAR);
            StringBuffer stringBuffer = new StringBuffer(tmpString);
            // The 18-char content tag is the unit here: untagged text is opened as a normal line,
            // while text that now starts with two tags (36 chars) keeps only one.
            if (!tmpString.startsWith("__END_OF_CONTENT__")) {
                stringBuffer.insert(0, "__END_OF_CONTENT___TAG_OF_NORMAL_"); // 在首部加标签，表示开始是普通文字
            } else if (tmpString.startsWith("__END_OF_CONTENT____END_OF_CONTENT__")) {
                stringBuffer.replace(0, 36, "__END_OF_CONTENT__"); // 首部重复的标签只保留一个
            }
            // The end depends on what closes the text: after a picture part an empty normal line
            // is appended, a final newline becomes the closing tag, and plain text just gets the
            // closing tag.
            if (tmpString.endsWith("__END_OF_PART__")) {
                stringBuffer.insert(stringBuffer.length(), "__END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT__"); // 在尾部加标签
            } else if (tmpString.endsWith("__END_OF_PART__\n")) {
                stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "__END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT__"); // 在尾部加标签
            } else if (tmpString.endsWith("\n")) {
                stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "__END_OF_CONTENT__"); // 在尾部加标签
            } else {
                stringBuffer.insert(stringBuffer.length(), "__END_OF_CONTENT__");

            }
            tmpString = stringBuffer.toString();
            // Every remaining newline is now a line boundary: between two picture parts an empty
            // normal line is inserted, after a part a normal line opens, before a part the line
            // closes, and any other newline closes one line and opens the next.
            tmpString = tmpString
                    .replaceAll("__END_OF_PART__\n__END_OF_PART__", "__END_OF_PART____END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT____END_OF_PART__")
                    .replaceAll("__END_OF_PART__\n", "__END_OF_PART____END_OF_CONTENT___TAG_OF_NORMAL_")
                    .replaceAll("\n__END_OF_PART__", "__END_OF_CONTENT____END_OF_PART__")

                    .replaceAll("\n", "__END_OF_CONTENT____END_OF_CONTENT___TAG_OF_NORMAL_");

            // Collapses the doubled content tags that the steps above leave right before or after
            // a picture part marker.
            tmpString = tmpString
                    .replaceAll("__END_OF_CONTENT____END_OF_CONTENT____END_OF_PART__", "__END_OF_CONTENT____END_OF_PART__")
                    .replaceAll("__END_OF_PART____END_OF_CONTENT____END_OF_CONTENT__", "__END_OF_PART____END_OF_CONTENT__")
                    .replaceAll("__END_OF_CONTENT____END_OF_CONTENT____END_OF_PART__", "__END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT____END_OF_PART__")
                    .replaceAll("__END_OF_PART____END_OF_CONTENT____END_OF_CONTENT__", "__END_OF_PART____END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT__");
            saveContent = tmpString;
            NoteLog.debug("StaticUtils", "---addAbandonedTags---");
        }

        return saveContent;
    }

    /**
     * 显示存储空间不足的提示界面
     *
     * @param context
     * @param type
     */

    public static void showFeatureTips(Context context, int type) {
        // Maps the feature type 0 to 7 to a title and an unable-to title; any other type leaves
        // both null, and they are sent as null extras.
        String title = null;
        String unableTitle = null;
        switch (type) {
            case 0:
                title = context.getString(R.string.export_text);
                unableTitle = context.getString(R.string.unable_to_export_text);
                break;
            case 1:
                title = context.getString(R.string.export_picture);
                unableTitle = context.getString(R.string.unable_to_export_picture);
                break;
            case 2:
                title = context.getString(R.string.add_picture);
                unableTitle = context.getString(R.string.unable_to_add_picture);
                break;
            case 3:
                title = context.getString(R.string.add_doodle);
                unableTitle = context.getString(R.string.unable_to_add_doodle);
                break;
            case 4:
                title = context.getString(R.string.record_title);
                unableTitle = context.getString(R.string.unable_to_record);
                break;
            case 5:
                title = context.getString(R.string.export_to_record);
                unableTitle = context.getString(R.string.unable_to_export_record);
                break;
            case 6:
                title = context.getString(R.string.export_to_word);
                unableTitle = context.getString(R.string.unable_to_export_word);
                break;
            case 7:
                title = context.getString(R.string.export_to_pdf);
                unableTitle = context.getString(R.string.unable_to_export_pdf);
                break;
            default:
                break;
        }
        // Opens another package's low-storage screen; NEW_TASK is needed because the context may
        // not be an activity, and CLEAR_TASK starts that screen's task fresh. When no activity
        // handles the action a short toast about low space is shown instead.
        Intent intent = new Intent("com.iqoo.secure.LOW_MEMORY_WARNING");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("pkg_name", "com.android.notes");
        intent.putExtra("extra_loc", 1);
        intent.putExtra("tips_title", title);
        intent.putExtra("tips_title_all", unableTitle);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.dialog_space_lack), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 格式化hms
     * <p>
     * 毫秒转 时:分:秒
     *
     * @return
     */
    public static String formatHms(int ms) {
        // Integer division drops leftover milliseconds: 3723999 ms is 3723 s and 62 min, so
        // "01:02:03". Hours are not wrapped at 24, and values past 99 hours widen the field.
        int timing = ms / 1000;
        int totalMinutes = timing / 60;
        int hour = totalMinutes / 60;
        int second = timing % 60;
        int minute = totalMinutes % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /** A recording's length as its card shows it: {@link #formatMinSec}. */
    public static String timeToString(long ms) {
        // The cast to int wraps lengths above Integer.MAX_VALUE ms, about 24.8 days.
        return formatMinSec((int) ms);
    }

    /**
     * 格式化ms
     * <p>
     * 毫秒转 分:秒
     *
     * @return
     */
    public static String formatMinSec(int ms) {
        // Minutes are not wrapped at 60: 3723999 ms gives "62:03".
        int timing = ms / 1000;
        int minute = timing / 60;
        int second = timing % 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * 获取普通LeadingMargin类型索引
     *
     * @param span
     * @return
     */
    public static int getSpanType(LeadingMarginSpan span) {
        // 7, 8 and 9 mark bullet, numbered and check spans; null or any other LeadingMarginSpan
        // gives -1.
        int spanType = -1;
        if (null != span) {
            // 项目符号类别
            if (span instanceof NotesBulletSpan) {
                spanType = 7;
            } else if (span instanceof NotesNumberedLeadingSpan) {
                spanType = 8;
            } else if (span instanceof NotesCheckLeadingSpan) {
                spanType = 9;
            }
        }
        return spanType;
    }

    /**
     * 为列表stamp生成缩略图的文件Bitmap
     *
     * @param photoPath
     * @param thumbFilePath
     */
    public synchronized static void saveStampThumbnail(Context context, String photoPath, String thumbFilePath) {
        // Synchronized on the class, the same lock as computeLayoutSizes and resetLayoutSizes.
        // Decodes the picture at the list width, crops its centre to the stamp's aspect, scales it
        // down to the stamp size when still wider, and writes it as PNG over any earlier file.
        NoteLog.debug("StaticUtils", "createThumbPictureForListStampThumb photoPath:" + photoPath + " thumbPath:" + thumbFilePath);
        if (TextUtils.isEmpty(photoPath) || TextUtils.isEmpty(thumbFilePath))
            return;
        NoteLog.debug("StaticUtils", "--For List stamp Thumb--");
        //初始化最大宽度
        computeLayoutSizes(context);
        Bitmap bmp = compressBitmap(context, photoPath, (int) listItemContentWidth);
        if (bmp == null)
            return;
        // The stamp box is the screen width minus the list item padding on both sides, with a
        // fixed height from resources.
        int widgetWidth = DisplayHelper.getInstance().getScreenWidth();
        int paddingStart = (int) context.getResources().getDimension(R.dimen.notes_list_item_padding);
        widgetWidth -= paddingStart * 2;
        int widgetHeight = (int) context.getResources().getDimension(R.dimen.notes_list_stamp_thumb_height);
        // cropBitmapCenter keeps the source resolution, so a crop wider than the box is then
        // scaled to exactly its size; a narrower one is written at its own size.
        bmp = StaticUtils.cropBitmapCenter(bmp, widgetWidth, widgetHeight, true);
        // 经过缩放，要再进行统一宽度
        if (bmp != null && bmp.getWidth() > widgetWidth) {
            bmp = Bitmap.createScaledBitmap(bmp, widgetWidth, widgetHeight, true);
        }
        if (thumbFilePath != null) {
            FileOutputStream os = null;
            try {
                File thumbFile = new File(thumbFilePath);
                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
                thumbFile.createNewFile();
                os = new FileOutputStream(thumbFile);
                if (null != bmp) {
                    // PNG is lossless, so the quality value 95 has no effect here.
                    bmp.compress(CompressFormat.PNG, 95, os);
                }
                os.flush();
            } catch (Exception e) {
                NoteLog.errorWithTrace("StaticUtils", "---createThumbPictureForListStampThumb Exception1 !---", e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                        NoteLog.errorWithTrace("StaticUtils", "---createThumbPictureForListStampThumb Exception2 !---", ex);
                    }
                }
            }
        }
    }

    /**
     * 为列表生成缩略图的文件Bitmap
     *
     * @param photoPath
     * @param thumbFilePath
     */
    public static void saveListThumbnail(Context context, String photoPath, String thumbFilePath) {
        // Decodes at the widget width, crops the centre to a square and scales it down to 200x200
        // when larger, then writes it as PNG over any earlier file.
        NoteLog.debug("StaticUtils", "createThumbPictureForListThumb photoPath:" + photoPath + " thumbPath:" + thumbFilePath);
        if (TextUtils.isEmpty(photoPath) || TextUtils.isEmpty(thumbFilePath))
            return;
        NoteLog.debug("StaticUtils", "--For List Thumb--");
        //初始化最大宽度
        computeLayoutSizes(context);
        Bitmap bmp = compressBitmap(context, photoPath, (int) widgetBitmapWidth);
        if (bmp == null)
            return;
        // 40 by 40 only sets a 1:1 aspect for the crop; the crop itself keeps its source
        // resolution.
        bmp = StaticUtils.cropBitmapCenter(bmp, 40, 40, true);
        // 经过缩放，要再进行统一宽度
        if (bmp != null && bmp.getWidth() > 200) {
            bmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        }
        if (thumbFilePath != null) {
            FileOutputStream os = null;
            try {
                File thumbFile = new File(thumbFilePath);
                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
                thumbFile.createNewFile();
                os = new FileOutputStream(thumbFile);
                if (null != bmp) {
                    bmp.compress(CompressFormat.PNG, 95, os);
                }
                os.flush();
            } catch (Exception e) {
                NoteLog.errorWithTrace("StaticUtils", "---createThumbPictureForListThumb Exception1 !---", e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                        NoteLog.errorWithTrace("StaticUtils", "---createThumbPictureForListThumb Exception2 !---", ex);
                    }
                }
            }
        }
        NoteLog.debug("StaticUtils", "createThumbPictureForListThumb photoPath end");
    }

    /**
     * 为Widget生成缩略图的文件Bitmap
     *
     * @param photoPath
     */
    public static void createWidgetThumbnail(Context context, String photoPath) {
        // Writes a widget-sized copy beside the picture, named by inserting "_widget" after the
        // path's marker; a path with none of the known markers is still decoded, but nothing is
        // written.
        if (TextUtils.isEmpty(photoPath))
            return;
        NoteLog.debug("StaticUtils", "--For Widget--");
        long startTime = System.currentTimeMillis();
        //初始化最大宽度
        computeLayoutSizes(context);
        Bitmap bmp = compressBitmap(context, photoPath, (int) widgetBitmapWidth);
        if (bmp == null)
            return;
        String thumbFilePath = null;
        // The thumb markers are tested before their shorter forms, so "x_gallery_thumb.jpg" maps
        // to "x_gallery_widget.jpg" rather than getting "_widget" inserted before "_thumb".
        if (photoPath.contains("_gallery_thumb")) {
            thumbFilePath = photoPath.replace("_gallery_thumb", "_gallery_widget");
        } else if (photoPath.contains("_gallery")) {
            thumbFilePath = photoPath.replace("_gallery", "_gallery_widget");
        } else if (photoPath.contains("_camara_thumb")) {
            thumbFilePath = photoPath.replace("_camara_thumb", "_camara_widget");
        } else if (photoPath.contains("_camara")) {
            thumbFilePath = photoPath.replace("_camara", "_camara_widget");
        } else if (photoPath.contains("_tuya")) {
            thumbFilePath = photoPath.replace("_tuya", "_tuya_widget");
        }

        // PNG only for a ".png" extension in any letter case; JPEG at quality 95 for everything
        // else, including a path whose only dot is at index 0 or that has none.
        CompressFormat compressFormat = CompressFormat.JPEG;
        int indexOfPointer = photoPath.lastIndexOf(".");
        if (indexOfPointer > 0) {
            String picSuffix = photoPath.substring(indexOfPointer).toLowerCase();
            compressFormat = ".png".equals(picSuffix) ? CompressFormat.PNG : CompressFormat.JPEG;
        }
        if (thumbFilePath != null) {
            FileOutputStream os = null;
            try {
                File thumbFile = new File(thumbFilePath);
                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
                thumbFile.createNewFile();
                os = new FileOutputStream(thumbFile);
                if (bmp != null) {
                    bmp.compress(compressFormat, 95, os);
                }
                os.flush();
            } catch (Exception e) {
                NoteLog.error("StaticUtils", "--For Widget-- Exception: " + e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        NoteLog.errorWithTrace("StaticUtils", "---createThumbPictureForWidget Exception !---", e);
                    }
                }
            }
            NoteLog.debug("StaticUtils", "--ForWidget-- The caculateCompressTime is " + (System.currentTimeMillis() - startTime));
        }

    }

    /**
     * 为Cloud生成缩略图的文件Bitmap
     *
     * @param photoPath
     */
    public static void createCloudThumbnail(Context context, String photoPath) {
        // Writes the editor-width copy, inserting "_thumb" after the path's marker; String.replace
        // changes every occurrence of the marker in the path, directory names included.
        if (TextUtils.isEmpty(photoPath))
            return;
        NoteLog.debug("StaticUtils", "--For Cloud--");
        long startTime = System.currentTimeMillis();
        //初始化最大宽度
        computeLayoutSizes(context);
        // getDefaultWidth reads layoutContentWidth, which computeLayoutSizes above has just filled
        // if it was 0.
        Bitmap bmp = compressBitmap(context, photoPath, getDefaultWidth(photoPath));
        if (bmp == null)
            return;
        String thumbFilePath = null;
        if (photoPath.contains("_gallery")) {
            thumbFilePath = photoPath.replace("_gallery", "_gallery_thumb");
        } else if (photoPath.contains("_camara")) {
            thumbFilePath = photoPath.replace("_camara", "_camara_thumb");
        } else if (photoPath.contains("_tuya")) {
            thumbFilePath = photoPath.replace("_tuya", "_tuya_thumb");
        }

        CompressFormat compressFormat = CompressFormat.JPEG;
        int indexOfPointer = photoPath.lastIndexOf(".");
        if (indexOfPointer > 0) {
            String picSuffix = photoPath.substring(indexOfPointer).toLowerCase();
            NoteLog.debug("StaticUtils", "<createThumbPictureForCloud> picSuffix " + picSuffix);
            compressFormat = ".png".equals(picSuffix) ? CompressFormat.PNG : CompressFormat.JPEG;
        }
        if (thumbFilePath != null) {
            FileOutputStream os = null;
            try {
                File thumbFile = new File(thumbFilePath);
                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
                thumbFile.createNewFile();
                os = new FileOutputStream(thumbFile);
                if (bmp != null) {
                    bmp.compress(compressFormat, 95, os);
                }
                os.flush();
            } catch (Exception e) {
                NoteLog.error("StaticUtils", "--For Cloud-- Exception: " + e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        NoteLog.errorWithTrace("StaticUtils", "---createThumbPictureForCloud Exception !---", e);
                    }
                }
            }
            NoteLog.debug("StaticUtils", "--ForCloud-- The caculateCompressTime is " + (System.currentTimeMillis() - startTime));
        }

    }

    /**
     * Each writer decodes the source file on its own, so the picture is read twice.
     */
    public static void createAllThumbnails(Context context, String photoPath) {
        createWidgetThumbnail(context, photoPath);
        createCloudThumbnail(context, photoPath);
    }

    /**
     * Crops the centre to the aspect destWidth:destHeight without scaling; the sides are compared
     * by cross-multiplying, so no float division is needed. 400x300 into 1:1 gives a 300x300 crop
     * from x 50. The source comes back unchanged for null, non-positive sizes or a matching
     * aspect, and it is never recycled here.
     */
    public static Bitmap cropBitmapCenter(Bitmap bmp, int destWidth, int destHeight, boolean isRecycle) {
        if (bmp == null || destWidth <= 0 || destHeight <= 0)
            return bmp;
        // 获取图片的宽高
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int newWidth;
        int newHeight;
        Bitmap resizeBitmap = null;
        if (width * destHeight > height * destWidth) { // 保持图像高度优先。
            newWidth = height * destWidth / destHeight;
            if (newWidth != width) {
                resizeBitmap = Bitmap.createBitmap(bmp, (width - newWidth) / 2, 0, newWidth, height);
            }
        } else if (width * destHeight < height * destWidth) { // 保持图像宽度优先。
            newHeight = width * destHeight / destWidth;
            if (newHeight != height) {
                resizeBitmap = Bitmap.createBitmap(bmp, 0, (height - newHeight) / 2, width, newHeight);
            }
        }
        if (resizeBitmap != null) {
            bmp = resizeBitmap;
        }
        return bmp;
    }

    /**
     * 判断当前Activity是否在栈顶
     *
     * @param contextActivity 上下文
     * @param tops            活动名
     * @return
     */
    public static boolean isActivityTop(Context contextActivity, String... tops) {
        // On recent platform versions getRunningTasks reports only the caller's own tasks, so this
        // looks at the top of this app's most recent task. Any given name contained in the top
        // activity's class name counts as a match; no names give false.
        String calssName;
        ActivityManager am = (ActivityManager) contextActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isActivityTop = false;
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks != null) {
            if (runningTasks.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
                if (runningTaskInfo != null) {
                    calssName = runningTaskInfo.topActivity.getClassName();
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } else {
            return false;
        }
        for (String top : tops) {
            if (calssName.contains(top)) {
                isActivityTop = true;
                break;
            }
        }
        NoteLog.debug("StaticUtils", "---isActivityTop---isTop=" + isActivityTop);
        return isActivityTop;
    }

    /**
     * 分享录音
     *
     * @param uris    录音集合
     * @param context 上下文
     */
    public static void shareAudioRecords(ArrayList<Parcelable> uris, Context context) {

        // Nothing happens for a null or empty list or a null context, and more than 50 items only
        // shows a toast.
        if (uris != null && uris.size() > 0 && context != null) {

            if (uris.size() > 50) {
                Toast.makeText(context, context.getString(R.string.too_many_records_selected),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Intent send = new Intent();

            // Several items go as one SEND_MULTIPLE stream list in a new document; a single item
            // goes as a plain SEND stream.
            if (uris.size() > 1) {
                send.setAction(Intent.ACTION_SEND_MULTIPLE);
                send.setType("audio/mp4a-latm");
                send.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                send.setAction(Intent.ACTION_SEND);
                send.setType("audio/mp4a-latm");
                send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            // On N and later an empty VM policy replaces the process's StrictMode policy for the
            // rest of the process, so file Uris in the extras do not throw
            // FileUriExposedException, and read permission on the Uris is granted to the chosen
            // app.
            try {
                // 放开StrictMode对file uri的检查
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                    StrictMode.setVmPolicy(vmPolicy);
                    send.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Any Throwable from the chooser is logged and a toast is posted through
                // MainThreadRunner, so the failure message reaches the main thread from any
                // calling thread.
                context.startActivity(Intent.createChooser(send, context.getString(R.string.dialog_share)));
            } catch (Throwable e) {
                NoteLog.debug("StaticUtils", "---createChooser FAILED---" + e);
                e.printStackTrace();
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.no_available_app_for_sending), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }

    // 获取要分享笔记的文本描述。
    public static StringBuilder buildNoteSummary(Context context, String text, boolean isShare) {
        // Builds a share or list summary: the first non-empty text line, at most 20 chars, or a
        // type label when the note has no text at all.
        StringBuilder strBuilder = new StringBuilder();
        String clearnPaintText = PartMarkers.stripParts(text);
        if (text == null || clearnPaintText == null) {
            return strBuilder;
        }
        // Splitting on the part marker alternates text and part bodies: even indexes are text
        // between parts, odd ones the part contents, which both loops skip.
        String[] parts = clearnPaintText.trim().split("__END_OF_PART__");
        StringBuilder temp = new StringBuilder();
        // 保留所有的placehold
        List<String> placeholdList = ComponentManager.getManager(0, null).getNames();
        // Placeholder names are quoted and joined with "|" so they are removed as literals; the
        // trailing "|" adds an empty alternative, which removes nothing, and with no names the
        // pattern is empty and also removes nothing.
        if (placeholdList != null && placeholdList.size() > 0) {
            for (String placehold : placeholdList) {
                temp.append(Pattern.quote(placehold.trim())).append("|");
            }
        }
        /***
         * 判断有没有文本
         */
        boolean isHasText = false;
        // The first pass only asks whether any line of any text segment has something left once
        // placeholders, table separators, record and list markers, newlines and spaces are
        // removed.
        for (int i = 0; i < parts.length; i++) {
            if (i % 2 != 0) {
                continue;
            }
            String[] tempParts = parts[i].split("\\n|" + TableUtils.rowSeparator + "|" + TableUtils.cellSeparator);
            for (int j = 0; j < tempParts.length; j++) {
                String temClearText = tempParts[j].replaceAll(temp.toString(), "");
                temClearText = temClearText.replaceAll(TableUtils.newlineMarker + "|"
                                + TableUtils.cellSeparator + "|"
                                + TableUtils.rowSeparator + "|"
                                + " \u25b6".trim() + "|"
                                + "\u25c0 ".trim() + "|"
                                + "__RECORD__".trim() + "|"
                                + NoteInfo.BULLET_CHAR + "| \u25b6|\u25c0 | \u2a3c|\u2a3d |"
                                + " \u2a3c".trim() + "|"
                                + "\u2a3d ".trim() + "|"
                                + NoteInfo.CIRCLE_CHAR + "|\n| ",
                        "");
                temClearText = temClearText.trim();
                if (!temClearText.equals("")) {
                    isHasText = true;
                    break;
                }
            }
        }
        NoteLog.debug("StaticUtils", "isHasText: " + isHasText);
        if (isHasText) {
            // The second pass takes, from the first text segment that yields one, its first line
            // with content; table separators become tabs here instead of being dropped, and spaces
            // inside the line are kept.
            for (int i = 0; i < parts.length; i++) {
                if (i % 2 == 0) {
                    String[] texts = parts[i].split("\\n|" + TableUtils.rowSeparator + "|" + TableUtils.cellSeparator);
                    for (int j = 0; j < texts.length; j++) {
                        String content = texts[j].replaceAll(temp.toString(), "");
                        content = content.replaceAll(
                                        " \u25b6".trim() + "|"
                                                + "\u25c0 ".trim()
                                                + "|__RECORD__|_TAG_OF_NORMAL_|"
                                                + NoteInfo.BULLET_CHAR + "| \u25b6|\u25c0 | \u2a3c|\u2a3d |"
                                                + " \u2a3c".trim() + "|"
                                                + "\u2a3d ".trim() + "|"
                                                + NoteInfo.CIRCLE_CHAR,
                                        "").replaceAll(TableUtils.newlineMarker + "|"
                                        + TableUtils.cellSeparator + "|"
                                        + TableUtils.rowSeparator,
                                "\t");
                        if (!content.trim().equals("")) {
                            strBuilder.append(content);
                            break;
                        }
                    }
                    if (!("".equals(strBuilder.toString().trim()))) {
                        break;
                    }
                }
            }
            // Over 20 chars the summary is cut to the first 20 and one suffix character is
            // appended: "Hello world, this is a long note" keeps "Hello world, this is".
            int max = 20;
            if (strBuilder.length() > max) {
                String temp1 = strBuilder.substring(0, max) + "\u2026";
                return new StringBuilder(temp1);
            } else {
                return strBuilder;
            }
        } else {
            // A note without text gets its label from getNoteTypeLabel, which can be empty.
            strBuilder.append(getNoteTypeLabel(context, clearnPaintText, isShare));
            return strBuilder;
        }
    }

    /**
     * The digest the sync compares notes by: the MD5 (lower-case hex) of the title and the
     * text, a null title or text counting as empty.
     */
    public static String getContentDigest(String content, String title) {
        // The title comes first and the text after it, with no separator between them; the UTF-8
        // bytes of the joined string are hashed.
        String source = (title == null ? "" : title) + (content == null ? "" : content);
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5")
                    .digest(source.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // b & 0xff turns each signed byte into 0 to 255, so %02x prints exactly two digits, 32
            // hex chars in all.
            for (byte b : md5) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected to run.
            NoteLog.error("StaticUtils", "getContentDigest: " + e.getMessage());
            return "";
        }
    }

    /**
     * Only one label is chosen, in priority order: recording, then reminder (decided by isShare
     * alone), then picture part, then table marker; none of them gives an empty string.
     */
    public static String getNoteTypeLabel(Context context, String noteContent, boolean isShare) {
        StringBuilder strBuilder = new StringBuilder();
        boolean isHasPicture = noteContent.contains("__END_OF_PART__");
        boolean isHasRecord = noteContent.contains("__RECORD__");
        boolean isHasReminder = isShare;
        boolean isHasTable = noteContent.contains("\u2a3d ");
        String pictureNote = context.getString(R.string.picture_note);
        String recordNote = context.getString(R.string.record_note);
        String reminderNote = context.getString(R.string.reminder_note);
        String tableNote = context.getString(R.string.table_note);
        if (isHasRecord) {
            strBuilder.append(recordNote);
        } else if (isHasReminder) {
            strBuilder.append(reminderNote);
        } else if (isHasPicture) {
            strBuilder.append(pictureNote);
        } else if (isHasTable) {
            strBuilder.append(tableNote);
        }
        return strBuilder.toString();
    }

    /**
     * Whether the notes lists hold the provider's current rows; false makes them read again.
     */
    public static void setRefreshFlag(boolean upToDate) {
        isDataUpToDate = upToDate;
    }

    /**
     * A note comes in from the call screen: the lists read their rows again.
     */
    public static void onCallNoteInsert(Context context) {
        setRefreshFlag(false);
    }

    /**
     * Despite the name, the result is true only when no text segment has a line left after
     * removing record and list markers and the raw text holds both a part marker and a record
     * marker; any text line makes it false. A null text throws NullPointerException.
     */
    public static boolean isRecordOnlyNote(final Context context, String orignalText) {
        String temp = orignalText.trim();
        String[] parts = temp.split("__END_OF_PART__");
        boolean hasPicture = false;
        boolean hasRecord = false;
        boolean hasText = false;
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i % 2 != 0) {
                continue;
            }
            String[] lines = parts[i].split("\\n");
            for (int j = 0; j < lines.length; j++) {
                String tmp = lines[j].replaceAll(
                        "__RECORD__|"
                                + NoteInfo.BULLET_CHAR
                                + "|"
                                + NoteInfo.CIRCLE_CHAR
                                + "|\n| ", "");
                if (!tmp.equals("")) {
                    hasText = true;
                    break;
                }
            }
        }
        if (hasText) {
            for (int i = 0; i < parts.length; i++) {
                if (i % 2 == 0) {
                    String part = parts[i];
                    String[] tempText = part.split("\\n");
                    for (int j = 0; j < tempText.length; j++) {
                        String tmp = tempText[j].replaceAll(
                                "__RECORD__|_TAG_OF_NORMAL_|"
                                        + NoteInfo.BULLET_CHAR
                                        + "|" + NoteInfo.CIRCLE_CHAR, "");
                        if (tmp.equals("")) {
                            continue;
                        } else {
                            strBuilder.append(tmp);
                            hasPicture = false;
                            break;
                        }
                    }
                    if (!("".equals(strBuilder.toString()))) {
                        break;
                    }
                }
            }
        } else {
            hasPicture = orignalText.contains("__END_OF_PART__");
            hasRecord = orignalText.contains("__RECORD__");
        }
        return hasPicture && hasRecord;
    }

    /**
     * Reads the system property on each call; only the exact value "yes" counts, and a missing
     * property defaults to "no".
     */
    public static boolean isOverseasRom() {
        return SystemProperties
                .get("ro.vivo.product.overseas", "no").equals("yes");
    }

    public static boolean isRecordLimitReached(Context context, LinedEditText mContent) {
        if (context == null || mContent == null)
            return false;
        // Counts every RecordSpan in the whole text; at 50 or more a toast is shown and true is
        // returned, so the caller can refuse another recording.
        RecordSpan[] rSpans = mContent.getEditableText().getSpans(0, mContent.getText().length(),
                RecordSpan.class);
        if (rSpans != null && rSpans.length >= 50) {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.max_record_count), Toast.LENGTH_SHORT)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Sends the same widget update action to three packages, this app and two others, each made
     * explicit by setPackage so that only that package receives its copy.
     */
    public static void sendWidgetUpdateBroadcasts(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intentNotes = new Intent();
        Intent intentDream = new Intent();
        Intent intentLauncher = new Intent();
        // 小部件刷新
        intentNotes.setAction("android.widget.action.WIDGET_UPDATE");
        intentDream.setAction("android.widget.action.WIDGET_UPDATE");
        intentLauncher.setAction("android.widget.action.WIDGET_UPDATE");
        intentNotes.setPackage("com.android.notes");
        intentDream.setPackage("com.vivo.dream.note");
        intentLauncher.setPackage("com.evmerel.launcher2");
        appContext.sendBroadcast(intentNotes);
        appContext.sendBroadcast(intentDream);
        appContext.sendBroadcast(intentLauncher);
    }

    /**
     * After a migration restore the widgets show the restored notes.
     */
    public static void onRestoreFinished(Context context) {
        sendWidgetUpdateBroadcasts(context);
    }

    /**
     * 只刷新指定Id的小部件
     */

    public static void sendWidgetUpdateForId(Context context, int id) {
        // Only this app's receiver gets this one, with extras that limit the update to the widget
        // with that id.
        Context appContext = context.getApplicationContext();
        Intent intentNotes = new Intent();
        intentNotes.setAction("android.widget.action.WIDGET_UPDATE");
        intentNotes.putExtra("isUpdateSpecificWidget", true);
        intentNotes.putExtra("widgetId", id);
        intentNotes.setPackage("com.android.notes");
        appContext.sendBroadcast(intentNotes);
    }

    /**
     * Only the launcher package gets the update.
     */
    public static void sendLauncherWidgetUpdate(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intentLauncher = new Intent();
        intentLauncher.setAction("android.widget.action.WIDGET_UPDATE");
        intentLauncher.setPackage("com.evmerel.launcher2");
        appContext.sendBroadcast(intentLauncher);
    }

    //判断某个规则匹配的次数
    public static int countMatches(String realText, String rule) {
        // Compiles the rule on each call and counts non-overlapping matches: "aaaa" against "aa"
        // counts 2. An invalid rule throws PatternSyntaxException.
        Pattern pattern = Pattern.compile(rule);
        Matcher matcher = pattern.matcher(realText);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    public static float getRomVersion() {
        // Cached after the first usable read. A property containing "rom_" is parsed from its
        // fifth char on, so "rom_3.5" gives 3.5; a missing property falls back to FtBuild. Any
        // other value returns -1 without caching, so the property is read again next time.
        if (romVersion == 0) {
            String version;
            // 没有ro.vivo.rom.version时使用FtBuild获取
            version = SystemProperties.get("ro.vivo.rom.version", "unknown");
            NoteLog.debug("StaticUtils", "getRomVersion:" + version);
            if (version.contains("rom_")) {
                // Float.valueOf throws NumberFormatException when the rest is not a number, and
                // that reaches the caller.
                romVersion = Float.valueOf(version.substring(4, version.length()));
                NoteLog.debug("StaticUtils", "version:" + romVersion);
                return romVersion;
            } else if ("unknown".equals(version)) {
                romVersion = FtBuild.getRomVersion();
                NoteLog.debug("StaticUtils", "FtBuild getRomVersion:" + romVersion);
                return romVersion;
            }
        } else {
            return romVersion;
        }
        return -1;
    }

    // 获取笔记同步开启状态
    public static boolean getNoteAutoSyncOn(Context ctx) {
        // Only 1 means on; a missing setting reads as 0, off.
        int autoSyncState = Settings.Global.getInt(ctx.getApplicationContext().getContentResolver(), "com.evmerel.cloud.spkey.NOTE_AUTO_SYNC_STATE", 0);
        if (autoSyncState == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAndroidNOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Receivers must register this exact action string; the broadcast is limited to this app's
     * package.
     */
    public static void sendCloseEditBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.android.notes.colse.editnotes");
        intent.setPackage("com.android.notes");
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; null or malformed text is logged and
     * gives -1.
     */
    public static long convertTimeStringToMillis(String time) {
        long result;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(time);
            result = date.getTime();
            NoteLog.debug("StaticUtils", "---convert " + time + " to " + result);
        } catch (Exception e) {
            NoteLog.errorWithTrace("StaticUtils", "---convertTimeStringToTimeMillis FAILED! Exception!---", e);
            result = -1;
        }
        return result;
    }

    /**
     * 获取exif方向值
     *
     * @param picPath
     * @return
     */
    public static int getExifRotation(String picPath) {
        // Only the three plain rotations map to degrees; undefined, normal and the mirrored
        // orientations give 0, as does any read error.
        int rotate = 0; // 旋转角度
        try {
            ExifInterface exif = new ExifInterface(picPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rotate = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rotate = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rotate = 270;
                    break;
                }
                default:
                    break;
            }
        } catch (IOException e) {
            NoteLog.errorWithTrace("StaticUtils", "---compressBitmap IOException1 !---", e);
        }
        return rotate;
    }

    /**
     * Decodes the full sampled image, then scales it by ratio and rotates it by rotation in one
     * filtered matrix pass; point is only logged.
     */
    private static Bitmap decodeNormalBitmap(FileInputStream fis, Options options, int point, float ratio, int rotation) throws IOException {
        if (fis == null || options == null)
            return null;
        NoteLog.verboseIfEnabled("StaticUtils", "--No,is normal picture--");
        // decodeFileDescriptor leaves the descriptor's position unchanged, so the same stream can
        // be decoded again after the bounds passes.
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
        if (bitmap != null) {
            NoteLog.verboseIfEnabled("StaticUtils",
                    "decode bitmap third: size=" + (bitmap.getByteCount() / 1024)
                            + "KB  |  width is= " + (bitmap.getWidth()) + "  |  height is="
                            + (bitmap.getHeight()) + "  |  Except_width=" + (point) + "  |  SampleSize="
                            + (options.inSampleSize));
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            matrix.postRotate(rotation);
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError exception) {
                // When the scaled copy does not fit in memory the event is reported and the
                // decoded, unscaled bitmap is returned.
                NoteLog.errorWithTrace("StaticUtils", "--- OutOfMemoryError !---", exception);
                NoteLog.verboseIfEnabled("StaticUtils",
                        "-compressBitmap- : scale bitmap out of memory |size=" + (bitmap.getByteCount() / 1024));

                try {
                    Map<String, String> traceMap = new HashMap<String, String>();
                    traceMap.put("errortype", "6");
                    DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", traceMap);
                } catch (Exception e2) {
                    NoteLog.error("StaticUtils", e2.getMessage());
                }
            }
            return bitmap;
        } else {
            // A failed decode closes the stream here; the caller's finally closes it again, which
            // does nothing for a closed FileInputStream.
            fis.close();
            NoteLog.verboseIfEnabled("StaticUtils", "the create bitmap is null,we return");
            return null;
        }

    }

    /**
     * Decodes at the editor width, then scales each axis separately to the span's size, so the
     * picture takes the span's aspect. It relies on computeLayoutSizes having filled the editor
     * width already.
     */
    public static Bitmap scaleBitmapToFrame(EmptyNotesImageSpan imageSpan, String originalFilePath) {
        Bitmap bmp = StaticUtils.compressBitmap(NotesApplication.getInstance(), originalFilePath, StaticUtils.getDefaultWidth(originalFilePath));
        if (bmp == null)
            return null;
        // Each scale is span size over bitmap size for its axis: a 900x600 bitmap for a 450x400
        // span scales by 0.5 across and about 0.667 down.
        float scaleWidth = ((float) imageSpan.getWidth() * 1.0F) / (float) bmp.getWidth() * 1.0f;
        float scaleHeight = ((float) imageSpan.getHeight() * 1.0f) / (float) bmp.getHeight() * 1.0F;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        return bmp;
    }

    /*
     * 加载本地图片并按期望宽度压缩
     * 缩放后高度超过长截屏限制时，按区域解码并在底部添加"查看全部"横幅
     */
    public static Bitmap compressBitmap(Context context, String picPath, int expectWidth) {
        // Decodes a picture for display at expectWidth: a bounds pass, a sampled bounds pass to
        // learn the sampled size, then either a plain scaled decode or, for pictures too tall
        // after scaling, a top region decode with a read-all banner.
        NoteLog.verboseIfEnabled("StaticUtils", "compressBitmap()... expectWidth =" + expectWidth);
        if (null == picPath)
            return null;
        Options options = null; // 图片属性
        Bitmap bitmap = null; // 压缩后的图片
        // The editor's default width decides the half mode below; it reads layoutContentWidth,
        // which stays 0 until computeLayoutSizes has run.
        int defaultWidth = getDefaultWidth(picPath);
        int rotate = getExifRotation(picPath); // 旋转角度
        long starTime = System.currentTimeMillis();
        Rect rect = new Rect();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(picPath);
            options = new Options();
            options.inSampleSize = 1;//1/x
            // RGB_565 halves memory, but a path containing "IMG_00000000" or a true isMtkPlatform
            // keeps ARGB_8888.
            if (!picPath.contains("IMG_00000000") && !isMtkPlatform()) {
                options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
            } else {
                options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
            }
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
            NoteLog.verboseIfEnabled("StaticUtils", "--zoomed-- : imagePath =" + picPath + " , options2.outWidth =" + options.outWidth);
            // 判断是否获取了宽度，如果获取了宽度大于0，那么就说明为真实的图片
            if (options.outWidth > 0) {
                float isZoom = 0.0f; // 缩放比例
                // 获取原始图
                int orgWidth = options.outWidth; // 原始宽
                // For a 90 or 270 degree EXIF rotation the displayed width is the stored height,
                // so that side is used for sampling.
                if (rotate == 90 || rotate == 270) {
                    orgWidth = options.outHeight; // 旋转后宽高互换
                }
                if (picPath.contains("IMG_00000000")) {
                    options.inSampleSize = 1;
                } else {
                    // The sample size rounds orgWidth / expectWidth to nearest: 4000 for 1000
                    // gives 4.5, so 4. An expectWidth of 0 makes the quotient infinite, and the
                    // int cast turns it into Integer.MAX_VALUE.
                    float sampledSize0 = orgWidth / (float) expectWidth + 0.5f;
                    options.inSampleSize = (int) sampledSize0;
                    NoteLog.verboseIfEnabled("StaticUtils",
                            "--zoomed-- : inSampleSize=" + sampledSize0 + "  ~=" + (options.inSampleSize));
                }
                // inJustDecodeBounds is still true, so this decode returns null and only updates
                // outWidth and outHeight to the sampled size; BitmapFactory may round the sample
                // size down to a power of two, and this pass captures that. isZoom is the
                // remaining scale: 3000 wide for 1000 samples at 2 to 1500, so isZoom is about
                // 0.667.
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
                isZoom = expectWidth * 1.0F / (options.outWidth) * 1.0f;
                if (rotate == 90 || rotate == 270) {
                    isZoom = expectWidth * 1.0F / (options.outHeight) * 1.0f;
                }
                NoteLog.verboseIfEnabled("StaticUtils", "--zoomed accurate-- : accurateScale=" + isZoom + "  rotate=" + rotate);
                // 长截屏 逻辑
                options.inJustDecodeBounds = false;
                // array is the banner scale and longShotMax the height limit; both halve when the
                // caller wants less than the editor's default width.
                float array = 1;
                int longShotMax = maxLongShotHeight;
                // 期望宽度小于默认宽度时使用50%压缩
                if (defaultWidth > expectWidth) {
                    array = 0.5f;
                    longShotMax = longShotLimitHalf;
                    NoteLog.verboseIfEnabled("StaticUtils", " need half for widget");
                }
                /***
                 * 按比例缩放后高度超过长截屏限制
                 */
                if (options.outHeight * isZoom > longShotMax) {
                    NoteLog.verboseIfEnabled("StaticUtils", "--Yes,is Long shot--");
                    // Long-shot path. With expectWidth equal to the default width, a 1000x12000
                    // picture decoded for 1000 gets sample 1 and isZoom 1, and 12000 exceeds 4500.
                    BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(fis, false);
                    NoteLog.verboseIfEnabled("StaticUtils",
                            "--Get the original width of the picture-- : width=" + options.outWidth + " expectWidth=" + expectWidth);
                    // The region starts at the top and spans the picture's width; its height is
                    // maxLongShotHeight / isZoom in the file's pixels. No EXIF rotation is applied
                    // on this path.
                    rect.left = 0;
                    rect.top = 0;
                    rect.right = (rect.left + orgWidth); // 右边的x坐标
                    rect.bottom = (rect.top + (int) (maxLongShotHeight / isZoom)); // 底边的y坐标
                    NoteLog.verboseIfEnabled("StaticUtils",
                            "--segment loading-- : width=" + (rect.right) + "  |  height=" + (rect.bottom));
                    bitmap = regionDecoder.decodeRegion(rect, options);
                    if (bitmap != null) {
                        NoteLog.verboseIfEnabled("StaticUtils",
                                "decode bitmap third: size=" + (bitmap.getByteCount() / 1024)
                                        + "KB  |  width is= " + (bitmap.getWidth()) + "  |  height is="
                                        + (bitmap.getHeight()) + "  |  Except_width="
                                        + (expectWidth) + "  |  SampleSize="
                                        + (options.inSampleSize));
                        Matrix matrix = new Matrix();
                        matrix.postScale(isZoom, isZoom);
                        try {
                            // If scaling runs out of memory the unscaled region is returned
                            // without a banner.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } catch (OutOfMemoryError exception) {
                            NoteLog.errorWithTrace("StaticUtils", "---compressBitmap OutOfMemoryError2 !---", exception);
                            NoteLog.verboseIfEnabled("StaticUtils",
                                    "-compressBitmap- : scale bitmap out of memory |size=" + (bitmap.getByteCount() / 1024));

                            try {
                                Map<String, String> traceMap = new HashMap<String, String>();
                                traceMap.put("errortype", "6");
                                DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", traceMap);
                            } catch (Exception e2) {
                                NoteLog.error("StaticUtils", e2.getMessage());
                            }
                            fis.close();
                            return bitmap;
                        }
                        // 增加查看全部的横幅
                        try {
                            NoteLog.verboseIfEnabled("StaticUtils",
                                    "Make long shot form source : size=" + (bitmap.getByteCount() / 1024)
                                            + "KB  |  width is= " + (bitmap.getWidth()) + "  |  height is="
                                            + (bitmap.getHeight()) + " | half=" + array);
                            // The banner is drawn over the bottom of the region; if that runs out
                            // of memory the scaled region is kept without it.
                            bitmap = addLongShotBanner(context, bitmap, array);
                        } catch (OutOfMemoryError exception) {
                            NoteLog.errorWithTrace("StaticUtils", "---compressBitmap OutOfMemoryError3 !---", exception);
                            try {
                                Map<String, String> traceMap = new HashMap<String, String>();
                                traceMap.put("errortype", "6");
                                DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", traceMap);
                            } catch (Exception e2) {
                                NoteLog.error("StaticUtils", e2.getMessage());
                            }
                        }
                    } else {
                        fis.close();
                        NoteLog.verboseIfEnabled("StaticUtils", "the create bitmap is null,we return");
                        return null;
                    }
                } else {
                    /***
                     * 按比例缩放 原始图 -> 生成图片
                     */
                    bitmap = decodeNormalBitmap(fis, options, expectWidth, isZoom, rotate);
                }
                NoteLog.verboseIfEnabled("StaticUtils",
                        "--decode Bitmap time--: " + (System.currentTimeMillis() - starTime) + " --bitmap is--: " + picPath);
            } else {
                NoteLog.verboseIfEnabled("StaticUtils",
                        "Get the original width of the picture < 0,make sure path ! returned");
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("StaticUtils", "compressBitmap FAILED!!! Exception!", e);
        } catch (Throwable t) {
            // 其他错误不向外抛出，返回当前已得到的图片
            return bitmap;
        } finally {
            // Closes the stream on every path, including the early returns above.
            closeQuietly(fis);
        }
        return bitmap;
    }

    /**
     * Share preview takes the share width; the editor takes the content width less two thirds of
     * the span spacing. Both come from computeLayoutSizes and are 0 before it runs.
     */
    public static int getBitmapWidthForPath(String picPath, boolean isSharePreview) {
        int width;
        if (isSharePreview) {
            // 分享预览界面的宽度
            width = (int) sharePreviewWidth;
        } else {
            // 编辑界面中，获取Bitmap的宽度
            int editMax = (int) (layoutContentWidth - EmptyNotesImageSpan.spacing * 2 / 3); // 编辑界面的默认值
            width = editMax;
            if (isTuyaPicture(picPath)) {
                width = (int) (layoutContentWidth - EmptyNotesImageSpan.spacing * 2 / 3);
            }
        }
        return width;
    }

    /**
     * Editor width for the path, used as the decode width for editor pictures and cloud
     * thumbnails.
     */
    public static int getDefaultWidth(String picPath) {
        return getBitmapWidthForPath(picPath, false);
    }

    /**
     * Width a picture takes in the editor: a picture fitted to the width (a long shot) takes the
     * whole content width, any other the editor's picture width for its path.
     */
    public static int getContentWidth(String picPath, boolean fitWidth) {
        return fitWidth ? (int) layoutContentWidth : getBitmapWidthForPath(picPath, false);
    }

    // 获取图片的信息
    public static Options getBitmapOptions(String picPath, int expectWidth) {
        // Returns bounds only: after the second pass outWidth and outHeight are the sampled size,
        // and inJustDecodeBounds stays true, so the caller must clear it before decoding pixels.
        // An unreadable file leaves outWidth at -1 and skips the second pass.
        if (null == picPath)
            return null;
        // 1.获取图片属性
        Options options = new Options();
        options.inSampleSize = 1;//1/x
        if (picPath.contains("IMG_00000000") || isMtkPlatform()) {
            options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
        } else {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        options.inJustDecodeBounds = true;
        NoteLog.verboseIfEnabled("StaticUtils", "decodeFile(imagePath)=" + picPath);

        BitmapFactory.decodeFile(picPath, options);
        if (options.outWidth > 0) {
            options.inSampleSize = (int) ((options.outWidth / (float) expectWidth) + 0.5f);
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(picPath, options);
        }
        return options;
    }

    /**
     * editToShare is edit width over share width and shareToEdit its reciprocal: 900 px and 600 px
     * give 1.5 and about 0.667. Only the first is returned.
     */
    public static float initRatioEditShare() {
        Context context = NotesApplication.getInstance();
        float editWidth = Float.valueOf(context.getResources().getDimensionPixelSize(R.dimen.bitmap_width_skin_old));
        float shareWidth = Float.valueOf(context.getResources().getDimensionPixelSize(R.dimen.shared_bitmap_width_skin_old));
        ratioEditToShare = editWidth / shareWidth;
        ratioShareToEdit = shareWidth / editWidth;
        NoteLog.debug("StaticUtils", "-RATIO_BETWEEN_EDIT_AND_SHARE- = " + ratioEditToShare);
        NoteLog.debug("StaticUtils", "-RATIO_BETWEEN_SHARE_AND_EDIT- = " + ratioShareToEdit);
        return ratioEditToShare;
    }

    /**
     * Fills all four width fields when any of them is 0 and otherwise leaves them alone;
     * synchronized so concurrent callers never see a half-finished set.
     */
    public synchronized static float computeLayoutSizes(Context context) {
        if (0 == layoutContentWidth || 0 == sharePreviewWidth || 0 == widgetBitmapWidth || 0 == listItemContentWidth) {
            int screenWidth = DisplayHelper.getInstance().getScreenWidth();
            // 编辑界面宽度
            int paddingStart = context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.lined_edit_text_start_padding);
            paddingStart = paddingStart * 2;
            int timgLeftRightPadding = dipToPx(context, 2);
            // Editor width is the screen width less twice the start padding and 2 dp: a 1080 px
            // screen with 48 px padding at density 3.0 gives 1080 - 96 - 6 = 978.
            layoutContentWidth = screenWidth - paddingStart - timgLeftRightPadding;
            // 分享预览界面的可用宽度
            sharePreviewWidth = (int) (screenWidth - (context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.edit_in_share_preview_content_padding_start) * 2 + context.getResources().getDimension(R.dimen.main_area_padding_start) + context.getResources().getDimension(R.dimen.main_area_padding_end)) + 0.5f);
            // The share width above is the screen width less twice the share start padding and the
            // main area's start and end padding, rounded; 2 dp more come off here.
            int sharePadding = dipToPx(context, 2);
            sharePreviewWidth = sharePreviewWidth - sharePadding;

            // 计算小挂件需要显示的图片大小
            widgetBitmapWidth = context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.widget_bitmap_width);
            //计算笔记列表图片加载宽度
            listItemContentWidth = screenWidth - context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.notes_list_item_padding) * 2;
        }
        return layoutContentWidth;
    }

    /**
     * Zeroing one field is enough to make computeLayoutSizes redo all four, for example after the
     * screen width changes.
     */
    public synchronized static void resetLayoutSizes(Context context) {
        layoutContentWidth = 0;
        computeLayoutSizes(context);
    }

    /**
     * 长截屏底部的横幅
     *
     * @param bitmap
     * @param half
     * @return
     */
    public static Bitmap addLongShotBanner(Context context, Bitmap bitmap, float half) {
        // Draws the banner over the bottom-left of the bitmap, scaled by half, with the read-all
        // text centred on it; the output is the same size as the input, so the banner covers part
        // of the picture rather than extending it.
        Context appContext = context.getApplicationContext();
        // 加载图片
        Bitmap banner = BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.read_all_for_long_shot);

        int addWidth = (int) (banner.getWidth() * half);

        int addHeight = (int) (banner.getHeight() * half);

        // 等比缩放
        banner = Bitmap.createScaledBitmap(banner, addWidth, addHeight, true);
        if (addWidth <= 0 || addHeight <= 0) {
            return null;
        }
        // 图片合成
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // y lines up the banner's bottom edge with the picture's bottom edge.
        int y = height - addHeight; // 底部对齐
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        // 画原始的bitmap
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // 画banner
        canvas.drawBitmap(banner, 0, y, paint);
        // 画文本提示
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        // 12 sp at full size, 6 sp for the half banner.
        paint.setTextSize(StaticUtils.spToPx(appContext, 12 * half));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The baseline centres the text vertically: addHeight / 2 - (top + bottom) / 2. With
        // addHeight 100, top -30 and bottom 8 this is 50 + 15 - 4 = 61.
        int baseLine = (int) (addHeight / 2f - fontMetrics.top / 2f - fontMetrics.bottom / 2f);
        // x is the banner's horizontal centre because the paint aligns text to the centre.
        canvas.drawText(appContext.getResources().getString(R.string.notes_click_read_all), addWidth / 2f, y + baseLine, paint);

        return outputBitmap;
    }

    /**
     * scaledDensity includes the user's font scale, so sizes follow it: 12 sp at 3.0 gives 36.5,
     * truncated to 36.
     */
    public static int spToPx(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 截取第一个{到最后一个}之间的内容
     *
     * @param name
     * @return
     */
    public static String extractBraceContent(String name) {
        // Takes from the first "{" through the last "}" inclusive: "ab{c}d}e" gives "{c}d}". Null,
        // a name without both braces, or one whose last "}" comes before its first "{" is returned
        // unchanged.
        String result = name;
        if (name != null && name.contains("{") && name.contains("}")) {
            int braceStart = name.indexOf("{");
            int braceEnd = name.lastIndexOf("}") + 1;
            if (braceStart >= 0 && braceStart < braceEnd && braceEnd <= name.length()) {
                result = name.substring(braceStart, braceEnd);
            }
        }
        return result;
    }

    /**
     * 获取指定应用 versionName
     *
     * @param context
     * @param pkgName
     * @return
     */
    public static String getAppVersionName(Context context, String pkgName) {
        // Empty string for a null context, null when the package is not installed or has no
        // version name.
        if (context == null) {
            NoteLog.debug("StaticUtils", "getAppVersionCode : context is null");
            return "";
        }
        String verName = null;

        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(pkgName, 0);
            if (pinfo != null) {
                verName = pinfo.versionName;
                NoteLog.debug("StaticUtils", "getAppVersionName : versionName=" + verName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            NoteLog.errorWithTrace("StaticUtils", "getAppVersionName NameNotFoundException:", e);
        }

        return verName;
    }

    /**
     * 获取指定应用 versionCode
     *
     * @param context
     * @param pkgName
     * @return
     */
    public static int getAppVersionCode(Context context, String pkgName) {
        // -100 for a null context, -1 when the package is not installed; otherwise the legacy int
        // versionCode.
        if (context == null) {
            NoteLog.debug("StaticUtils", "getAppVersionCode : context is null");
            return -100;
        }
        int verCode = -1;

        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(pkgName, 0);
            if (pinfo != null) {
                verCode = pinfo.versionCode;
                NoteLog.debug("StaticUtils", "<getAppVersionCode> pkgName=" + pkgName + ", verCode=" + verCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            NoteLog.errorWithTrace("StaticUtils", "getAppVersionCode NameNotFoundException:", e);
        }

        return verCode;
    }

    /**
     * 获取指定应用配置的指定字段内容
     *
     * @param context       上下文
     * @param pkgName       包名
     * @param activityClass activity名,如果要在ActivityInfo获取，必须传 activity名，否则传null
     * @param key           字段名
     * @param type          字段类型 0：int 1：String 2：boolean 3:float
     * @return type 对应类型返回
     */
    public static Object getAppMetaData(Context context, String pkgName, String activityClass, String key, int type) {
        // type picks the Bundle getter: 0 int, 1 String, 2 boolean, 3 float. With activityClass
        // the activity's meta-data is read, otherwise the application's. A missing key yields the
        // Bundle default (0, null, false or 0.0); a missing package or activity, an unknown type
        // or absent meta-data yields null.
        if (context == null) {
            NoteLog.debug("StaticUtils", "getAppMetaData : context is null");
            return null;
        }
        Object msg = null;
        try {
            ActivityInfo info = null;
            if (activityClass != null) {
                PackageManager pm = context.getApplicationContext().getPackageManager();
                ComponentName componentName = new ComponentName(pkgName, activityClass);

                info = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    switch (type) {
                        case 0:
                            msg = info.metaData.getInt(key);
                            NoteLog.debug("StaticUtils", "getAppMetaData : msg=" + msg);
                            break;
                        case 1:
                            msg = info.metaData.getString(key);
                            NoteLog.debug("StaticUtils", "getAppMetaData : msg=" + msg);
                            break;
                        case 2:
                            msg = info.metaData.getBoolean(key);
                            NoteLog.debug("StaticUtils", "getAppMetaData : msg=" + msg);
                            break;
                        case 3:
                            msg = info.metaData.getFloat(key);
                            NoteLog.debug("StaticUtils", "getAppMetaData : msg=" + msg);
                            break;
                        default:
                            NoteLog.debug("StaticUtils", "getAppMetaData : default");
                            break;
                    }
                }

            } else {
                PackageManager pm = context.getApplicationContext().getPackageManager();
                ApplicationInfo app = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                if (app != null && app.metaData != null) {
                    switch (type) {
                        case 0:
                            msg = app.metaData.getInt(key);
                            NoteLog.debug("StaticUtils", "getAppMetaData : msg=" + msg);
                            break;
                        case 1:
                            msg = app.metaData.getString(key);
                            NoteLog.debug("StaticUtils", "getAppMetaData : msg=" + msg);
                            break;
                        case 2:
                            msg = app.metaData.getBoolean(key);
                            NoteLog.debug("StaticUtils", "getAppMetaData : msg=" + msg);
                            break;
                        case 3:
                            msg = app.metaData.getFloat(key);
                            NoteLog.debug("StaticUtils", "getAppMetaData : msg=" + msg);
                            break;
                        default:
                            NoteLog.debug("StaticUtils", "getAppMetaData : default");
                            break;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            NoteLog.error("StaticUtils", "getAppMetaData NameNotFoundException:" + e);
        }

        return msg;
    }

    /**
     * Holds one path between setPendingPath and getPendingPath; only another set replaces it.
     */
    private static String pendingPath = null;

    public static void setPendingPath(String path) {
        pendingPath = path;
    }

    public static String getPendingPath() {
        return pendingPath;
    }

    public static boolean hasNavigationBar() {
        // The property's default is navBarModeOff (1), so a missing property means no bar; "0"
        // means a bar, any other integer none, and a non-numeric value throws
        // NumberFormatException.
        String nav = SystemProperties.get("qemu.hw.mainkeys", String.valueOf(navBarModeOff));
        return Integer.valueOf(nav) == navBarModeOff ? false : (Integer.valueOf(nav) == navBarModeOn);
    }

    /**
     * 0 when hasNavigationBar is false, otherwise the framework's navigation_bar_height dimension
     * in pixels.
     */
    public static int getNavigationBarHeight() {
        int height = 0;
        if (hasNavigationBar()) {
            Resources resources = NotesApplication.getInstance().getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * The framework's status_bar_height dimension in pixels, read through the given context's
     * resources.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * A null view never matches, whatever visibility is asked for.
     */
    public static boolean isVisibilityEqual(View view, int visibility) {
        boolean isVisibilityEqual = false;
        if (view != null) {
            isVisibilityEqual = visibility == view.getVisibility();
        }
        return isVisibilityEqual;
    }

    /**
     * True when DisplayManager returns a display for id 4096; any failure counts as false.
     */
    public static boolean isMultiDisplay() {
        Display display = null;
        try {
            display = ((DisplayManager) NotesApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE)).
                    getDisplay(4096);
        } catch (Exception e) {
            NoteLog.debug("StaticUtils", "isMultiDisplay FAILED!" + e);
        }
        return display != null;
    }

    /**
     * On N and later the public areNotificationsEnabled, which answers for this app, is called
     * through reflection, once for the log and once for the result. Earlier versions ask AppOps
     * for the notification op with this app's uid and the given package. Any failure counts as
     * enabled.
     */
    public static boolean areNotificationsEnabled(String packageName) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.N) {
            try {
                NotificationManager notificationManager = (NotificationManager)
                        NotesApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Method sNM = NotificationManager.class.getDeclaredMethod("areNotificationsEnabled");
                NoteLog.debug("StaticUtils", "NotificationsEnabledForPackage in NorNLater SUCCESS!" + (Boolean) sNM.invoke(notificationManager));
                return (Boolean) sNM.invoke(notificationManager);
            } catch (Exception e) {
                NoteLog.errorWithTrace("StaticUtils", "NotificationsEnabledForPackage FAILED! Exception", e);
                return true;
            }
        } else {
            try {
                AppOpsManager appOps = (AppOpsManager) NotesApplication.getInstance().getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                int uid = NotesApplication.getInstance().getApplicationContext().getApplicationInfo().uid;
                NoteLog.debug("StaticUtils", "NotificationsEnabledForPackage in M");
                return (Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, packageName) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * Reads the platform property once and caches the answer in mtkCache; two threads arriving
     * first may both read it, and both store the same value.
     */
    public static boolean isMtkPlatform() {
        boolean isMtk = false;
        if (-1 == mtkCache) {
            if ("MTK".equals(SystemProperties
                    .get("ro.vivo.product.solution"))) {
                mtkCache = 1;
                isMtk = true;
            } else {
                mtkCache = 0;
                isMtk = false;
            }
        } else {
            isMtk = (mtkCache == 1) ? true : false;
        }
        return isMtk;
    }

    /**
     * 获取SVG图片的bitmap
     *
     * @param context
     * @param id      drawable资源id
     * @return
     */
    public static Bitmap getBitmapFromSvg(Context context, int id) {
        // Rasterises a drawable at its intrinsic size onto a new ARGB bitmap, setting canvas night
        // mode 0 first. A drawable without an intrinsic size reports -1, createBitmap then throws,
        // and null is returned.
        Bitmap bmp = null;
        try {
            Drawable drawable = context.getDrawable(id);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            switchCanvasNightMode(canvas, 0);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            NoteLog.error("StaticUtils", "getBitmapFromSVG FAILED!" + e);
        }
        return bmp;
    }

    /**
     * Exact comparison with the default launcher's package; empty or null names give false.
     */
    public static boolean isHomePackage(String origantionName) {
        boolean isHomeLauncher = false;
        if (TextUtils.isEmpty(origantionName))
            return isHomeLauncher;
        String homePackageName = getDefaultHomePackageName();
        NoteLog.debug("StaticUtils", "homePackageName=" + homePackageName);
        isHomeLauncher = origantionName.equals(homePackageName);
        return isHomeLauncher;
    }

    /**
     * 获取默认的Launcher packageName
     *
     * @return pckageName
     */
    public static String getDefaultHomePackageName() {
        // Resolves the HOME intent the way the system does; when no default launcher is set, the
        // system's chooser can be what resolves. Any failure, including a null resolve result,
        // gives an empty string.
        String pkgName = "";
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_HOME);
            PackageManager pm = NotesApplication.getInstance().getPackageManager();
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            pkgName = info.activityInfo.packageName;
        } catch (Exception e) {
            NoteLog.errorWithTrace("StaticUtils", "---getDefaultHomePackageName Exception !---", e);
        }
        return pkgName;
    }

    /** Registers a receiver for the app's local broadcasts. */
    public static void registerLocalReceiver(android.content.BroadcastReceiver receiver, android.content.IntentFilter filter) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(NotesApplication.getInstance())
                .registerReceiver(receiver, filter);
    }

    public static void unRegisterLocalReceiver(android.content.BroadcastReceiver receiver) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(NotesApplication.getInstance())
                .unregisterReceiver(receiver);
    }

    /** switchViewNightMode for each of the views. */
    public static void switchNightmodes(int nightMode, View... views) {
        for (View view : views) {
            switchViewNightMode(view, nightMode);
        }
    }

    /**
     * Only acts while isNightMode is true; Q and later look up setNightMode on View, earlier
     * versions on a platform base view class. The lookup runs on every call, and failures are only
     * logged.
     */
    public static void switchViewNightMode(View view, int nightMode) {
        try {
            if (isNightMode) {
                Method getNightModeMethod;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    getNightModeMethod = Class.forName("android.view.View")
                            .getDeclaredMethod("setNightMode", int.class);
                else
                    getNightModeMethod = Class.forName("android.view.VivoBaseView")
                            .getDeclaredMethod("setNightMode", int.class);
                getNightModeMethod.setAccessible(true);
                getNightModeMethod.invoke(view, nightMode);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("StaticUtils", "switchNightmode FAILED! Exception!", e);
        }
    }

    /**
     * Only acts while isNightMode is true, and keeps the reflective method in setNightModeMethod
     * after the first lookup.
     */
    public static void switchCanvasNightMode(Canvas canvas, int nightMode) {
        try {
            if (isNightMode) {
                if (setNightModeMethod == null) {
                    setNightModeMethod = Class.forName("android.graphics.BaseCanvas")
                            .getDeclaredMethod("setNightMode", int.class);
                    setNightModeMethod.setAccessible(true);
                }
                setNightModeMethod.invoke(canvas, nightMode);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("StaticUtils", "switchCanvasNightmode FAILED! Exception!", e);
        }
    }

    /**
     * Reads the night flag from a resource boolean, which follows the current configuration's
     * resource qualifiers.
     */
    public static boolean loadNightModeFromRes() {
        Resources res = NotesApplication.getInstance().getResources();
        isNightMode = res.getBoolean(R.bool.night_mode);
        nightModeReset = false;
        return isNightMode;
    }

    /**
     * From Pie on, reads a system setting where 1 means night; before Pie, or when the setting is
     * missing, night mode is off. Either way isNightMode is overwritten.
     */
    public static boolean updateNightModeFromSettings() {
        boolean isNight = false;
        if (isPieOrLater()) {
            try {
                // 1开启，0关闭
                int nightModeUsed = Settings.System.getInt(NotesApplication.getInstance().getContentResolver(),
                        "vivo_nightmode_used");
                if (1 == nightModeUsed) {
                    isNight = true;
                } else {
                    isNight = false;
                }
            } catch (Exception e) {
                NoteLog.errorWithTrace("StaticUtils", "---changeNightMode Exception !---", e);
            }
        }
        isNightMode = isNight;
        NoteLog.debug("StaticUtils", "changeNightMode " + isNightMode);
        nightModeReset = false;
        return isNight;
    }

    /**
     * false below N or when reflection fails.
     */
    public static boolean isInMultiWindowMode(Activity activity) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method isInMultiWindowMode = Activity.class.getDeclaredMethod("isInMultiWindowMode");
                result = (Boolean) isInMultiWindowMode.invoke(activity);
            } catch (Exception e) {
                NoteLog.error("StaticUtils", "isInMultiWindowModeReflect error: " + e);
            }
        }
        return result;
    }

    /**
     * Three ways by version: from R the window's controller callback is found by name on the
     * window's superclass and asked through another method found by name; from P the activity is
     * asked directly; before P a window stack id of 2 means freeform. Any reflection failure
     * leaves false.
     */
    public static boolean isWindowModeFreeForm(Activity activity) {
        boolean isNote = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Window window = activity.getWindow();
            Method method = null;
            try {
                Class clazz = window.getClass();
                if (clazz != null && clazz.getSuperclass() != null) {
                    Method[] methods = clazz.getSuperclass().getDeclaredMethods();
                    for (Method item : methods) {
                        if (item != null && "getWindowControllerCallback".equals(item.getName())) {
                            method = item;
                        }
                    }
                }
                if (method != null) {
                    Object windowControllerCallback = method.invoke(window);
                    if (windowControllerCallback != null) {
                        Method[] methods =
                                windowControllerCallback.getClass().getDeclaredMethods();
                        for (Method item : methods) {
                            if (item != null
                                    && "isInVivoFreeformMode".equals(item.getName())) {
                                method = item;
                            }
                        }
                        isNote = (boolean) method.invoke(windowControllerCallback);
                    }
                } else {
                    NoteLog.error("StaticUtils",
                            "<isWindowModeFreeForm> registerActivityObserver not implement in IActivityManager");
                }
            } catch (Exception e) {
                NoteLog.errorWithTrace("StaticUtils", "<isWindowModeFreeForm> registerActivityObserver-e = ", e);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            Object isFreeform = ReflectUtils.invokeMethod(activity, "android.app.Activity", "isInVivoFreeformMode");
            if (isFreeform != null) {
                isNote = (Boolean) isFreeform;
            }
        } else {
            Object stackId = ReflectUtils.invokeMethod(activity, "android.app.Activity", "getWindowStackId");
            // 栈id为2表示自由窗口
            if (stackId != null && (Integer) stackId == 2) {
                isNote = true;
            }
        }

        NoteLog.debug("StaticUtils", "isWindowModeFreeForm\uff0cret = " + isNote);
        return isNote;
    }

    // 设置大字体模式下笔记列表微调数值
    private static void setListItemSuperFontSize() {
        // Converts the list text size from px back to sp after applying fontScaleBig, then caps it
        // at 25: 45 px at scaledDensity 3.0 with scale 1.5 gives 22.5.
        try {
            listItemSuperFontSize = NotesApplication.getInstance().getResources().getDimension(R.dimen.note_list_item_text_size) * fontScaleBig / NotesApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
            if (listItemSuperFontSize >= 25) {
                listItemSuperFontSize = 25;
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("StaticUtils", "---setListItemSuperFontSize Exception !---", e);
        }
    }

    // 设置大字体模式下笔记列表item高度
    private static void setListItemSuperFontLayoutHeight() {
        // Grows the single-line item by one scaled line and the multi-line item by three, a line
        // being 1.5 times the text size. With a 200 px item and 40 px text the line is 60 px, so
        // scale 1.5 gives 200 - 60 + 90 = 230; a 300 px multi-line item gives 300 - 180 + 270 =
        // 390.
        try {
            float itemHeight = NotesApplication.getInstance().getResources().getDimension(R.dimen.notes_list_item_height);
            float multiLinesHeight = NotesApplication.getInstance().getResources().getDimension(R.dimen.notes_list_item_multi_lines_height);
            float lineHeight = NotesApplication.getInstance().getResources().getDimension(R.dimen.note_list_item_text_size) * 1.5f;
            //one line
            superFontItemHeight = itemHeight - lineHeight + fontScaleBig * lineHeight;
            //multi line
            float multiLineTextHeight = lineHeight * 3.0f;
            superFontMultiLineHeight = multiLinesHeight - multiLineTextHeight + multiLineTextHeight * fontScaleBig;
        } catch (Exception e) {
            NoteLog.errorWithTrace("StaticUtils", "---setListItemSuperFontLayoutHeight Exception !---", e);
        }
    }

    /**
     * Null or length 0 is blank; otherwise the plain text is tested, dropping any spans.
     */
    public static boolean isBlankSequence(CharSequence charSequence) {
        if (charSequence == null || charSequence.length() == 0) {
            return true;
        }
        return isBlankText(charSequence.toString());
    }

    /**
     * Tabs are not removed, so a text of only tabs is not blank. BULLET_CHAR and CIRCLE_CHAR go
     * into the regex as written.
     */
    public static boolean isBlankText(String text) {
        if (TextUtils.isEmpty(text))
            return true;// 为空直接返回true
        // 去掉空格、换行、零宽字符和列表符号，如果变为空，也返回true
        String clearText = text.replaceAll(" |\n" + "|\u200B" + "|" + NoteInfo.CIRCLE_CHAR + "|" + NoteInfo.BULLET_CHAR, "");
        return TextUtils.isEmpty(clearText);
    }

    /**
     * 0 for null, empty or unparsable text; Double.parseDouble also accepts forms such as "1e3"
     * and "NaN".
     */
    public static double parseDoubleSafe(String str) {
        double value = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                value = Double.parseDouble(str);
            } catch (Exception e) {
                NoteLog.debug("StaticUtils", "getParseDouble exception, " + e.toString());
            }
        }
        return value;
    }

    /**
     * Parses within int range and widens to long, so "3000000000" fails and gives 0, as do null,
     * empty and non-numeric text.
     */
    public static long parseIntSafe(String str) {
        int value = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                value = Integer.parseInt(str);
            } catch (Exception e) {
                NoteLog.debug("StaticUtils", "getParseInt exception, " + e.toString());
            }
        }
        return value;
    }

    /**
     * Same year, month and day of month in the default time zone; the time of day is ignored.
     */
    public static boolean isSameDay(long today, long date) {
        Calendar dayC = Calendar.getInstance();
        Calendar dateC = Calendar.getInstance();
        dayC.setTime(new Date(today));
        dateC.setTime(new Date(date));
        return dayC.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)
                && dayC.get(Calendar.MONTH) == dateC.get(Calendar.MONTH)
                && dayC.get(Calendar.DAY_OF_MONTH) == dateC.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Whole calendar days between two times in either order, never negative: full years from the
     * earlier year up to the later one are summed by the Gregorian leap rule, then the day-of-year
     * difference is added. Day 360 of a 365-day year to day 5 of the next gives 365 + 5 - 360 =
     * 10.
     */
    public static int daysBetween(long launchTime, long curTime) {
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        if (curTime > launchTime) {
            begin.setTimeInMillis(launchTime);
            end.setTimeInMillis(curTime);
        } else {
            begin.setTimeInMillis(curTime);
            end.setTimeInMillis(launchTime);
        }
        int beginYear = begin.get(Calendar.YEAR);
        int endYear = end.get(Calendar.YEAR);

        int beginDay = begin.get(Calendar.DAY_OF_YEAR);
        int endDay = end.get(Calendar.DAY_OF_YEAR);

        if (beginYear != endYear) {
            int ret = 0;
            for (int i = beginYear; i < endYear; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    ret += 366;
                } else {
                    ret += 365;
                }
            }
            ret = ret + (endDay - beginDay);
            return ret;
        } else {
            return (endDay - beginDay);
        }

    }

    /**
     * A click within 500 ms of the last accepted one is rejected and does not move lastClickTime,
     * so a burst is measured from its first click; Math.abs makes a clock set back by less than
     * 500 ms count too. The time is shared app-wide, so a click anywhere can block another place
     * for 500 ms.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick;
        if (Math.abs(currentTime - lastClickTime) < 500L) {
            NoteLog.debug("StaticUtils", "isFastClick currentTime:" + currentTime + ", mLastClickTime:" + lastClickTime);
            isFastClick = true;
        } else {
            lastClickTime = currentTime;
            isFastClick = false;
        }
        return isFastClick;
    }

    /** isFastClick with the widget's own interval in ms instead of 500. */
    public static boolean isFastClick(int intervalMillis) {
        // Same rule as the 500 ms overload with the caller's interval; both share lastClickTime.
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) < intervalMillis) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static void resetClickTime() {
        lastClickTime = -1;
    }

    /*
     * 设置图片并着色
     */
    public static void setTintedImage(ImageView imageView, int drawableRes, int tintColorRes, Context context) {
        // tintColorRes is handed to setTint as a colour value, not resolved as a resource. A fresh
        // copy from the constant state is wrapped and mutated so the tint does not reach other
        // users of the same drawable; the second setImageDrawable replaces the untinted one set
        // first.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        imageView.setImageDrawable(drawable);
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable wrapedDrawable = state == null ? drawable : state.newDrawable();
        wrapedDrawable = DrawableCompat.wrap(wrapedDrawable).mutate();
        wrapedDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        DrawableCompat.setTint(wrapedDrawable, tintColorRes);
        imageView.setImageDrawable(wrapedDrawable);
    }

    /**
     * Reads the private mReferrer field of Activity; null when the field is absent, inaccessible
     * or not set.
     */
    public static String getReferrerViaReflection(Activity mActivity) {
        String referrerValue = null;
        try {
            Class<?> activityCls = Class.forName("android.app.Activity");
            Field fr;
            fr = activityCls.getDeclaredField("mReferrer");
            fr.setAccessible(true);
            referrerValue = (String) fr.get(mActivity);
        } catch (Exception e) {
            NoteLog.error("StaticUtils", "<reflectGetReferrer>,Exception: " + e.toString());
        }
        return referrerValue;

    }

    // 加入秒精确的时间显示
    public static String formatFullDateTimeWithSeconds(Context context, long createdTimeMs) {
        // Date with year, the time as HH:mm:ss in 24-hour form whatever the system setting, then
        // the abbreviated weekday, separated by spaces.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return DateUtils.formatDateTime(context, createdTimeMs, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE) + " " + sdf.format(createdTimeMs) + " " +
                DateUtils.formatDateTime(context, createdTimeMs, DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    // 根据年份判断，同一年不显示年份
    public static String formatDateOrTime(Context context, long createdTimeMs) {
        // Despite the name this always returns a date without time; the year appears only for
        // other years, and no Buddhist conversion is made.
        String dateOrTime;
        if (isSameYear(createdTimeMs)) {
            dateOrTime = DateUtils.formatDateTime(context, createdTimeMs, DateUtils.FORMAT_SHOW_DATE);
        } else {
            dateOrTime = DateUtils.formatDateTime(context, createdTimeMs, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
        }
        return dateOrTime;
    }

    public static boolean isRtlLayout() {
        return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * In-place quicksort over the inclusive range low to high; sort a whole list with (list, 0,
     * size - 1), and an empty list's range ends at once. The first element of the range is the
     * pivot.
     */
    public static void quickSortLongs(ArrayList<Long> list, int low, int high) {
        if (low > high)
            return;
        //从第一个元素开始拆分
        long key = list.get(low);
        int left = low;
        int right = high;
        //终止标识
        while (left < right) {
            // The right scan runs first, so when the scans meet, left rests on an element no
            // larger than the pivot, which may take the pivot's slot.
            while (key <= list.get(right) && left < right) {
                right--;
            }
            while (key >= list.get(left) && left < right) {
                left++;
            }
            if (left < right) {
                long temp = list.get(right);
                list.set(right, list.get(left));
                list.set(left, temp);
            }
        }
        list.set(low, list.get(left));
        // Sorted input peels off one element per call, so recursion depth can grow to the length
        // of the range.
        list.set(left, key);
        //左边递归排序
        quickSortLongs(list, low, right - 1);
        //右边递归排序
        quickSortLongs(list, right + 1, high);
    }

    /**
     * 获取位置地址信息的后台线程
     */
    public static synchronized boolean startLocationLookup(final ThreadPoolUtils.ResultCallback callback) {
        // Returns false without doing anything while a lookup runs; otherwise queues one on the
        // thread pool and returns true. The callback runs on the pool thread and always gets a
        // non-empty place string.
        NoteLog.debug("StaticUtils", "<startGetCurLocationInfoAsync> mGetingLocationThreadRunning:" + isGettingLocation);
        if (isGettingLocation) {
            return false;
        }
        isGettingLocation = true;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                Context context = NotesApplication.getInstance();
                SharedPreferences preferences = NotesUtils.getPreferences(context, "notes_preferences");
                long lastGetLocationTime = preferences.getLong("last_get_location_time", 0L);
                // Within 5 minutes (300000 ms) of the last stored lookup the stored string is
                // reused; Math.abs makes a clock set back count too. A first run has 0 stored, so
                // it always looks up.
                long currentTime = System.currentTimeMillis();
                String loc = "";
                String language = Locale.getDefault().getLanguage();
                // 每隔5分钟更新位置信息
                if (Math.abs(lastGetLocationTime - currentTime) > 300000L) {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Without fine location permission nothing is looked up and the fallback
                    // string is used.
                    if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            NoteLog.debug("StaticUtils", "getLocation location:" + location);
                            // 获取地址位置信息
                            Locale locale = "zh".equalsIgnoreCase(language) ? Locale.CHINA : Locale.getDefault();
                            // Chinese uses the China locale for geocoding; other languages use the
                            // default one.
                            Geocoder geocoder = new Geocoder(context, locale);
                            List<Address> addressList = null;
                            try {
                                addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            } catch (Exception e) {
                                NoteLog.errorWithTrace("StaticUtils", "---startGetCurLocationInfoAsync Exception !---", e);
                            }
                            if (addressList != null && addressList.size() > 0) {
                                Address address = addressList.get(0);
                                StringBuilder sb = new StringBuilder();
                                String country = address.getCountryName(); // 国家
                                String province = address.getAdminArea(); // 省
                                String city = address.getLocality(); // 城市
                                String district = address.getSubLocality(); // 区
                                String region = address.getSubAdminArea(); // 镇
                                String section = address.getSubThoroughfare(); // 路
                                // Chinese joins the non-empty parts from largest to smallest
                                // (province, city, district, sub-admin area, street number) and
                                // other languages in reverse, with ", " between: parts P, C and D
                                // give "P, C, D" in Chinese and "D, C, P" otherwise.
                                if ("zh".equalsIgnoreCase(language)) {
                                    boolean isNullBit = true;
                                    if (!TextUtils.isEmpty(province)) {
                                        sb.append(province);
                                        isNullBit = false;
                                    }
                                    if (!TextUtils.isEmpty(city)) {
                                        if (isNullBit) {
                                            sb.append(city);
                                        } else {
                                            sb.append(", ").append(city);
                                        }
                                        isNullBit = false;
                                    }
                                    if (!TextUtils.isEmpty(district)) {
                                        if (isNullBit) {
                                            sb.append(district);
                                        } else {
                                            sb.append(", ").append(district);
                                        }
                                        isNullBit = false;
                                    }
                                    if (!TextUtils.isEmpty(region)) {
                                        if (isNullBit) {
                                            sb.append(region);
                                        } else {
                                            sb.append(", ").append(region);
                                        }
                                        isNullBit = false;
                                    }
                                    if (!TextUtils.isEmpty(section)) {
                                        if (isNullBit) {
                                            sb.append(section);
                                        } else {
                                            sb.append(", ").append(section);
                                        }
                                    }
                                } else {
                                    boolean isNullBit = true;
                                    if (!TextUtils.isEmpty(section)) {
                                        sb.append(section);
                                        isNullBit = false;
                                    }
                                    if (!TextUtils.isEmpty(region)) {
                                        if (isNullBit) {
                                            sb.append(region);
                                        } else {
                                            sb.append(", ").append(region);
                                        }
                                        isNullBit = false;
                                    }
                                    if (!TextUtils.isEmpty(district)) {
                                        if (isNullBit) {
                                            sb.append(district);
                                        } else {
                                            sb.append(", ").append(district);
                                        }
                                        isNullBit = false;
                                    }
                                    if (!TextUtils.isEmpty(city)) {
                                        if (isNullBit) {
                                            sb.append(city);
                                        } else {
                                            sb.append(", ").append(city);
                                        }
                                        isNullBit = false;
                                    }
                                    if (!TextUtils.isEmpty(province)) {
                                        if (isNullBit) {
                                            sb.append(province);
                                        } else {
                                            sb.append(", ").append(province);
                                        }
                                    }
                                }
                                loc = sb.toString();

                                // Time and string are stored only when geocoding returned an
                                // address; a lookup that found none stores nothing, so the next
                                // call looks up again.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putLong("last_get_location_time", currentTime);
                                editor.putString("last_get_location", loc);
                                editor.apply();
                            }
                        }
                        // With no place yet, network updates are requested with a PendingIntent
                        // broadcast to this app's update action, so a later fix reaches a receiver
                        // rather than this thread.
                        if (TextUtils.isEmpty(loc)) {
                            NoteLog.debug("StaticUtils", "<getLocation> location is empty ,need to request for update");
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1,
                                    PendingIntent.getBroadcast(context, 1,
                                            new Intent("com.android.notes.UPDATE_LOCATION"), PendingIntent.FLAG_UPDATE_CURRENT));
                        }
                    }
                } else {
                    loc = preferences.getString("last_get_location", "");
                }
                if (TextUtils.isEmpty(loc)) {
                    // Every path without a place ends with the unknown-location string, so the
                    // callback never gets an empty string.
                    loc = context.getResources().getString(R.string.unknown_location);
                }
                NoteLog.debug("StaticUtils", "getLocation ret:" + loc + " language:" + language);
                if (callback != null) {
                    callback.onResult(loc);
                }
                } finally {
                    isGettingLocation = false;
                }
            }
        });
        return true;
    }

    /**
     * 此方法区分浮点数相等判断中精确度所引发的差异
     *
     * @param fa
     * @param fb
     * @return
     */
    public static boolean floatEquals(float fa, float fb) {
        // Absolute tolerance of 0.001: values 0.0005 apart are equal. For large magnitudes the gap
        // between neighbouring floats exceeds it, so such values must match exactly.
        return Math.abs(fa - fb) < 0.001f;
    }

    /**
     * 此方法区分double型数据相等判断中精确度所引发的差异
     *
     * @param da
     * @param db
     * @return
     */
    public static boolean doubleEquals(double da, double db) {
        // Same absolute tolerance of 0.001 for doubles.
        return Math.abs(da - db) < 0.001;
    }

    /**
     * Asks FtBuild directly on each call rather than using the cached getRomVersion.
     */
    public static boolean isRomVersionAtLeast11() {
        return FtBuild.getRomVersion() >= 11.f;
    }

    /**
     * 方法功能，设置系统的回弹效果。
     *
     * @param listView 列表视图
     * @param enable  true为开启，false为关闭
     */
    public static void setListSpringEffect(ListView listView, boolean enable) {
        // Calls the list's setSpringEffect through ReflectUtils; where it is absent the failure is
        // only logged.
        try {
            ReflectUtils.on(listView).call("setSpringEffect", new Object[]{enable});
        } catch (Exception e) {
            NoteLog.error("StaticUtils", "<setSpringEffect> exception, " + e.toString());
        }
    }

    // 获取当前默认的输入法的包名
    public static String getDefaultInputMethodPackage(Context contxt) {
        // The setting holds "package/class"; the part before the first slash is the package, so
        // "com.example.ime/.Service" gives "com.example.ime". Null when the setting is empty.
        String defaultInputMethodCls = Settings.Secure.getString(contxt.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        NoteLog.debug("StaticUtils", "<getDefaultInputMethodPkgName> mDefaultInputMethodCls: " + defaultInputMethodCls);
        String defaultInputMethodPkg = null;
        if (!TextUtils.isEmpty(defaultInputMethodCls)) {
            String[] clsNames = defaultInputMethodCls.split("/");
            defaultInputMethodPkg = clsNames[0];
            NoteLog.debug("StaticUtils", "<getDefaultInputMethodPkgName> mDefaultInputMethodPkg: " + defaultInputMethodPkg);
        }
        return defaultInputMethodPkg;
    }

    /**
     * 检测应用是否已安装
     */
    /** Shows the drawable on the button in the theme's colour. */
    public static void changeSVGColor(ImageView view, int drawableRes, int color, Context context) {
        // mutate gives this drawable its own state, so the tint does not change other users of the
        // same resource.
        view.setImageDrawable(ResourceUtils2.tintDrawable(context.getDrawable(drawableRes).mutate(), color));
    }

    /**
     * Null or empty names give false; a missing package is logged with its trace and gives false.
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean ret = false;
        if (TextUtils.isEmpty(packageName)) {
            return ret;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = NotesApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            NoteLog.errorWithTrace("StaticUtils", "---checkApplicationInstalled Exception !---", e);
        }
        if (packageInfo != null) {
            ret = true;
        }
        return ret;
    }

    /**
     * An IOException on close is logged twice, once briefly and once with its trace, and not
     * rethrown; other exceptions still propagate.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ioe) {
                NoteLog.error("StaticUtils", "<closeCloseable> e:" + ioe.getClass().getName()
                        + " msg:" + ioe.getMessage());
                NoteLog.errorWithTrace("StaticUtils", "---closeCloseable Exception !---", ioe);
            }
        }
    }

    /**
     * On overseas ROMs the two spellings in the pattern are replaced with Build.BRAND; elsewhere
     * the text is returned unchanged. str must not be null.
     */
    public static String replaceBrandName(String str) {
        if (StaticUtils.isOverseasRom()) {
            String brand = Build.BRAND;
            String replaceStr = str.replaceAll("vivo|Vivo", brand);
            NoteLog.debug("StaticUtils", "<exchangeBrand> str:" + replaceStr + " oriStr:" + str
                    + " brand:" + brand);
            return replaceStr;
        }
        return str;
    }

    /* 系统是否存在vigourNewBuildActivity样式 */
    public static boolean hasVigourNewBuildStyle() {
        // getIdentifier returns 0 when the framework has no style by that name.
        int bossStyleResId = NotesApplication.getInstance().getResources().getIdentifier(
                "vigourNewBuildActivity", "style", "android");
        return bossStyleResId > 0 ? true : false;
    }

    // 初始化大字体倍数
    /** The font scale the system is set to. */
    public static float getFontScale() {
        return DisplayUtils2.getFontScale();
    }

    /**
     * A missing setting leaves fontScaleBig as it was; the list text size and then the item
     * heights are recomputed from it either way.
     */
    public static void initFontScaleBig() {
        try {
            fontScaleBig = Settings.System.getFloat(NotesApplication.getInstance().getContentResolver(), "font_scale_big");
            NoteLog.debug("StaticUtils", "initFontScaleBig sSuperBigFontScale=" + fontScaleBig);
        } catch (Exception e) {
            NoteLog.error("StaticUtils", "<initFontScaleBig> exception, " + e.toString());
        }
        setListItemSuperFontSize();
        setListItemSuperFontLayoutHeight();
    }

    // 是否开启密码加密
    public static void initEncryptionOpen() {
        // The secure setting defaults to 1, so a missing value counts as open and only 0 means
        // off; failures keep the previous value.
        try {
            int type = Settings.Secure.getInt(NotesApplication.getInstance().getContentResolver(),
                    "secret_password_type", 1);
            encryptionOpen = type != 0;
            NoteLog.debug("StaticUtils", "<initIsEncryptionOpen> sIsOpen " + encryptionOpen
                    + ", secretType " + type);
        } catch (Exception e) {
            NoteLog.error("StaticUtils", "<initIsEncryptionOpen> e, " + e.toString());
        }
    }

    public static void resetDebugTimer() {
        if (debugTiming) {
            timingStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Logs the time since resetDebugTimer or the previous log, then restarts the timer, so
     * consecutive calls measure consecutive steps.
     */
    public static void logTimingSince(String tag, String s) {
        if (debugTiming) {
            long timingEndTime = System.currentTimeMillis();
            NoteLog.debug("StaticUtils", tag + " " + s + " handle time " + (timingEndTime - timingStartTime) + "ms");
            timingStartTime = timingEndTime;
        }
    }

    /**
     * @return 根据版本号判断是否是平台签名
     */
    public static boolean isPlatformSignature() {
        // Reads this app's versionCode: last two digits of 50 or more mean platform signature, so
        // 123456 gives 56 and true. The error codes -1 and -100 leave remainders -1 and 0, so both
        // read as false.
        boolean isPlatSig = getAppVersionCode(NotesApplication.getInstance(), "com.android.notes") % 100 >= 50;
        NoteLog.debug("StaticUtils", "<isPlatFormSignature> isPlatSig: " + isPlatSig);
        return isPlatSig;
    }

    /**
     * moveTaskToFront needs the REORDER_TASKS permission and throws SecurityException without it;
     * MOVE_TASK_WITH_HOME brings the home screen up behind the task. The result is true whenever
     * no exception is thrown.
     */
    public static boolean moveTaskToFront2(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        return true;
    }

    /**
     * Joins ids with commas and no spaces: {1, 2, 3} gives "1,2,3"; an empty array gives "" and
     * null gives null.
     */
    public static String joinLongArrayIds(long[] ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (long id : ids) {
            if (i == 0) {
                sb.append(id);
            } else {
                sb.append(",").append(id);
            }
            i++;
        }
        NoteLog.debug("StaticUtils", "<getIdsInSelection> idsStr " + sb.toString());
        return sb.toString();
    }

    /**
     * Same join for a list; a null list or a null element throws NullPointerException.
     */
    public static String joinListIds(ArrayList<Long> ids) {
        StringBuilder sb = new StringBuilder();
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            long id = ids.get(i);
            if (i == 0) {
                sb.append(id);
            } else {
                sb.append(",").append(id);
            }
        }
        NoteLog.debug("StaticUtils", "<getIdsInSelection> idsStr " + sb.toString());
        return sb.toString();
    }

    /**
     * Start and end of the input's day in the default time zone, 00:00:00 and 23:59:59. The
     * 12-hour branch sets AM hour 0 and PM hour 11, the same wall times as the 24-hour branch.
     * MILLISECOND is left as in createdTime, so both ends carry the input's millisecond part.
     */
    public static long[] getTimeRangeOneDay(long createdTime) { // 根据传入的时间，获取当日开始和结束的时间
        long[] timeRange = new long[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createdTime);
        boolean is24Hour = DateFormat.is24HourFormat(NotesApplication.getInstance());
        if (is24Hour) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        } else {
            calendar.set(Calendar.AM_PM, 0);
            calendar.set(Calendar.HOUR, 0);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        timeRange[0] = calendar.getTimeInMillis();
        if (is24Hour) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
        } else {
            calendar.set(Calendar.AM_PM, 1);
            calendar.set(Calendar.HOUR, 11);
        }
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        timeRange[1] = calendar.getTimeInMillis();
        NoteLog.debug("StaticUtils", "<getTimeRangeOneDay> " + timeRange[0] + ", " + timeRange[1]);
        return timeRange;
    }

    // 判断bitmap对象不为空时再进行绘制
    public static void drawBitmapIfNotNull(Canvas canvas, Bitmap bitmap, float left, float top, Paint paint) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    // 通知云空间接口 笔记已修改
    public static void notifyCloudDataChange() {
        // Broadcast limited to the cloud package by setPackage, telling it that notes changed.
        NoteLog.debug("StaticUtils", "notify to cloud");
        Intent intent = new Intent("com.evmerel.cloud.note.DATA_CHANGE");
        intent.setPackage("com.evmerel.cloud");
        NotesApplication.getInstance().sendBroadcast(intent);
    }

    // 表格字体大小为15dp
    public static float getFontSizeForTable() {
        // 15 dp in px for the app's display metrics: 45 px at density 3.0.
        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15.0f, NotesApplication.getInstance().getResources().getDisplayMetrics());
        NoteLog.debug("StaticUtils", "<getFontSizeForTable>: " + fontSize);
        return fontSize;
    }

    /**
     * 判断用户是否已解锁，反射失败时默认返回true
     *
     * @param context
     * @return
     */
    public static boolean isUserUnlocked(Context context) {
        // Asks UserManager.isUserUnlocked through reflection on N and later; earlier versions and
        // any failure count as unlocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                UserManager um = context.getSystemService(UserManager.class);
                Method isUserUnlocked = UserManager.class.getDeclaredMethod("isUserUnlocked");
                isUserUnlocked.setAccessible(true);
                NoteLog.debug("StaticUtils", "android.os.UserManager reflection SUCCESS!");
                return (Boolean) isUserUnlocked.invoke(um);
            } catch (Exception e) {
                NoteLog.debug("StaticUtils", "android.os.UserManager reflection FAILED!");
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }

    // 统计字符数量
    public static int countVisibleChars(CharSequence charSequence) {
        // 异常null等直接返回0
        if (TextUtils.isEmpty(charSequence))
            return 0;
        // Counts what the user typed: placeholder names (quoted) and abandonedTagPattern are
        // removed, then picture parts, and the rest is measured in UTF-16 units, so a surrogate
        // pair counts 2. Spaces and newlines are in the pattern and are not counted: a tagged line
        // holding "ab c" counts 3.
        StringBuilder temp = new StringBuilder();
        // 保留所有的placehold
        List<String> placeholdList = ComponentManager.getManager(0, null).getNames();
        if (placeholdList != null && placeholdList.size() > 0) {
            for (String placehold : placeholdList) {
                temp.append(Pattern.quote(placehold)).append("|");
            }
        }
        temp.append(abandonedTagPattern);
        // 过滤掉弃用的标签
        String text2Count = charSequence.toString().replaceAll(temp.toString(), "");
        // 过滤掉图片部分
        String newText2Count = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).
                matcher(text2Count).replaceAll("");
        // 统计字符
        return newText2Count.length();
    }

    /**
     * Exact package name comparison; null gives false.
     */
    public static boolean isCloudPackage(String packageName) {
        return "com.evmerel.cloud".equals(packageName);
    }

    /**
     * False for newline, tab, space, the three table markers and any char found in the four
     * two-char marker strings; everything else counts as printable.
     */
    public static boolean isPrintableChar(char c) {
        String clearText = String.valueOf(c);
        return c != '\n' && c != '\t' && c != ' '
                && c != TableUtils.newlineMarker
                && c != TableUtils.cellSeparator
                && c != TableUtils.rowSeparator
                && !"\u2a3d ".contains(clearText)
                && !" \u2a3c".contains(clearText)
                && !" \u25b6".contains(clearText)
                && !"\u25c0 ".contains(clearText);
    }

    /**
     * Reads an int meta-data value from another package, where 1 or more means supported; a
     * missing package or meta-data ends in an exception that is logged and gives false.
     */
    public static boolean isVtouchSupported(Context context){
        boolean ret = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.vivo.vtouch", PackageManager.GET_META_DATA);
            int val = appInfo.metaData.getInt("vivo.vtouch.launcher.support.vision");
            ret = val >= 1 ? true : false;
        } catch (Exception e) {
           NoteLog.error("StaticUtils","isVtouchVersionSupport Exception:"+e.toString());
        }
        return ret;
    }

    /**
     * Whether icons and colours switch to their high-contrast (black) variants: while barrier-free
     * mode is on (a screen reader explores by touch).
     */
    public static boolean isNeedModifyBarrierFreeColor(Context context) {
        return BarrierFreeHelper.isEnabled(context);
    }

    /** Whether a file manager answers the editor's file pick, whose choice then comes in the result. */
    public static boolean isFileManagerVersionSupport(Context context) {
        return isActivityResolvable(context, new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE));
    }

    /**
     * Resolves with MATCH_ALL, so activities without the default category count too; a null intent
     * or any failure gives false.
     */
    public static boolean isActivityResolvable(Context context, Intent intent) {

        boolean ret = false;
        try {

            if (null != intent) {
                ResolveInfo resolveInfo = context.getPackageManager().
                        resolveActivity(intent, PackageManager.MATCH_ALL);
                if (null != resolveInfo) {
                    ret = true;
                }

            }
        } catch (Exception e) {

            NoteLog.error("StaticUtils", "checkActivityResolve Exception:" + e.toString());

        }
        return ret;
    }



    /**
     * Builds, but does not start, an action intent aimed at one package, with a fixed data Uri
     * whose query names this app and the default and offered modes.
     */
    public static Intent createVtouchLauncherIntent() {
        Uri uri = Uri.parse("vtouch://launcher.example/launcher?id=notes&default_mode=text&mode_list=office");
        Intent intent = new Intent();
        intent.setAction("vivo.intent.action.vtouch.launcher");
        intent.setData(uri);
        intent.setPackage("com.vivo.vtouch");
        return intent;

    }

    // 通过反射设置列表的Holding模式
    public static void setListHoldingMode(ListView listView, boolean mode) {
        // N及以上平台才生效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Looks up setHoldingModeEnabled declared on AbsListView and calls it on the list; N
            // and later only, and a missing method is only logged.
            try {
                Class<?> listClass = Class.forName("android.widget.AbsListView");
                Method setHoldingModeEnabledMethod = listClass.
                        getDeclaredMethod("setHoldingModeEnabled", boolean.class);
                setHoldingModeEnabledMethod.setAccessible(true);
                setHoldingModeEnabledMethod.invoke(listView, mode);
            } catch (Exception e) {
                NoteLog.debug("StaticUtils", "setListHoldingModeEnabled FAILED!" + e);
            }
        }
    }

    // Sets the holding mode of a button through reflection, as setListHoldingMode does for lists;
    // platforms without the method leave the button as it is.
    public static void setButtonHoldingMode(Button button, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method setHoldingModeMethod = View.class.getDeclaredMethod("setHoldingMode", int.class);
                setHoldingModeMethod.setAccessible(true);
                setHoldingModeMethod.invoke(button, mode);
            } catch (Exception e) {
                NoteLog.debug("StaticUtils", "setButtonHoldingMode FAILED!" + e);
            }
        }
    }

    // 过渡动画，使用系统公共的任务打开动画
    public static void overrideTaskOpenAnim(Activity activity) {
        // getIdentifier returns 0 for an animation the framework lacks, and 0 in
        // overridePendingTransition means no animation. Like the three methods after it, this must
        // follow startActivity or finish to take effect.
        Resources r = activity.getResources();
        activity.overridePendingTransition(
                r.getIdentifier("task_open_enter", "anim", "android"),
                r.getIdentifier("task_open_exit", "anim", "android"));
    }

    // 过渡动画，应用内打开页面时使用系统公共的页面打开动画
    public static void transitionAnimationInApplication(Activity activity) {
        Resources r = activity.getResources();
        activity.overridePendingTransition(
                r.getIdentifier("activity_open_enter", "anim", "android"),
                r.getIdentifier("activity_open_exit", "anim", "android"));
    }

    // 过渡动画，应用内关闭页面时使用系统公共的页面关闭动画
    public static void transitionFinishAnimationInApplication(Activity activity) {
        Resources r = activity.getResources();
        activity.overridePendingTransition(
                r.getIdentifier("activity_close_enter", "anim", "android"),
                r.getIdentifier("activity_close_exit", "anim", "android"));
    }

    // 过渡动画，使用系统公共的任务关闭动画
    public static void overrideTaskCloseAnim(Activity activity) {
        Resources r = activity.getResources();
        activity.overridePendingTransition(
                r.getIdentifier("task_close_enter", "anim", "android"),
                r.getIdentifier("task_close_exit", "anim", "android"));
    }

    /**
     * Reads FtBuild on each call; 12.0 and above count.
     */
    public static boolean isFtOs12OrLater() {
        return FtBuild.getRomVersion() >= 12.0f;
    }

    /**
     * Below 12 nothing changes. The six values are passed in the order setSwitchColors takes them,
     * the first and fifth as null; a switch without that method only logs.
     */
    public static void setSwitchButtonColors(Object vigourSwitch, Context context) {
        if (!isFtOs12OrLater()) {
            return;
        }
        ColorStateList ringBegin = context.getResources().getColorStateList(R.color.vigour_switch_ring_begin_color_test);
        ColorStateList ringEnd = context.getResources().getColorStateList(R.color.vigour_switch_ring_end_color_test);
        ColorStateList textEnd = context.getResources().getColorStateList(R.color.vigour_switch_bg_end_color_test);
        ColorStateList thumbEnd = context.getResources().getColorStateList(R.color.vigour_switch_thumb_end_color_test);
        try {
            ReflectUtils.on(vigourSwitch).call("setSwitchColors", new Object[]{
                    null, textEnd, ringBegin,
                    ringEnd, null, thumbEnd
            });
        } catch (Exception e) {
            NoteLog.errorWithTrace("StaticUtils", "<setSwitchButtonColors> exception ", e);
        }
    }

    /**
     * Whether the list's first row is (at least partly) on screen, given the scroll callback's
     * first visible position.
     */
    public static boolean isFirstRowVisible(AbsListView view, int firstVisibleItem) {
        return firstVisibleItem == 0;
    }

    /**
     * scrollY is compared with SCROLL_STATE_IDLE, so callers pass the scroll state. At rest the
     * list counts as at top when its first attached child sits exactly at the top padding;
     * getChildAt(0) is the first visible child, whatever its adapter position.
     */
    public static boolean isListAtTop(AbsListView view,int scrollY){
        boolean isAtTop = false;
        if (scrollY == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 空闲时看第一个item的位置
            View firstView = view.getChildAt(0);
            if (firstView != null) {
                if (firstView.getY() - view.getPaddingTop() == 0.0F) {
                    isAtTop = true;
                }
            }
        }
        return isAtTop;
    }

    /**
     * From P on, removes this package from the multi-window disallowed list: reads the list's rows
     * from a system provider, deletes the matching row and, when one was found, sends the
     * shortened list through updateMultiWindowConfig. Failures are logged, and the cursor is
     * always closed.
     */
    public static void deleteNotAllowPackage(Context context,String pkgName){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String name = "NotAllowSplitAppsList";
        Uri configContentUri = Uri.parse("content://com.vivo.smartmultiwindow/multiwindowconstantsconfig");
        String[] args = new String[] { name };
        ArrayList<String> notAllowList = new ArrayList<String>();
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try{
            cursor = contentResolver.query(configContentUri, null, "module=?", args, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    notAllowList.add(cursor.getString(cursor.getColumnIndex("value")));
                }
            }
            if(notAllowList.contains(pkgName)){
                NoteLog.debug("StaticUtils","<deleteNotAllowPackage> notAllowList.contains["
                        +pkgName+"], need to delete.");
                contentResolver.delete(configContentUri, "module=? and value=?",
                        new String[] { name, pkgName});
                notAllowList.remove(pkgName);
                HashMap<String, Object> configMap = new HashMap<String, Object>();
                configMap.put(name, notAllowList);
                updateMultiWindowConfig(configMap);
            }
        }catch(Exception e){
            NoteLog.errorWithTrace("StaticUtils","<deleteNotAllowPackage> Exception: ",e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    private static void updateMultiWindowConfig(HashMap configMap){
        NoteLog.debug("StaticUtils","<updateMultiWindowConfig>");
        // getService is reached before the try, so its failures go to the caller's catch. The
        // method is found by name among the proxy class's declared methods, the last match wins,
        // and nothing happens when none matches.
        IActivityManager activityManager = (IActivityManager) ReflectUtils.onClass("android.app.ActivityManager").invoke("getService").get();
        try{
            Method updateMultiWindowConfig = null;
            Class clazz = activityManager.getClass();
            if (clazz != null) {
                Method[] methods = clazz.getDeclaredMethods();
                for(Method item : methods){
                    if ("updateMultiWindowConfig".equals(item.getName())) {
                        updateMultiWindowConfig = item;
                    }
                }
            }
            if (updateMultiWindowConfig != null) {
                updateMultiWindowConfig.invoke(activityManager, configMap);
            }
        }catch(Exception e){
            NoteLog.errorWithTrace("StaticUtils","<updateMultiWindowConfig> Exception: ",e);
        }
    }

    /**
     * OS11 uses the app's own style; otherwise a framework style found by name, falling back to
     * the app's style when getIdentifier returns 0.
     */
    public static int getAlertDialogStyle(boolean isVigour11) {
        int dialogTheme = R.style.NoteAlertDialogOS11;
        if (!isVigour11) {
            dialogTheme = NotesApplication.getInstance().getResources().
                    getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert.Slide.Message", null, null);
            if (dialogTheme <= 0) {
                dialogTheme = R.style.NoteAlertDialogOS11;
            }
        }
        return dialogTheme;
    }

    /**
     * Stores false and updates the in-memory copy so both agree.
     */
    public static void disableNoteGuide() {
        NotesUtils.saveBoolean(NotesApplication.getInstance(), "sp_show_note_guide", false);
        showNoteGuide = false;
    }

    /**
     * The view's LayoutParams must be RelativeLayout.LayoutParams, or the cast throws
     * ClassCastException.
     */
    public static void setViewMargins(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        lp.rightMargin = rightMargin;
        lp.bottomMargin = bottomMargin;
        view.setLayoutParams(lp);
    }

    /**
     * The view must be laid out: a width or height of 0 makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap captureViewBitmap(View headView) {
        return captureViewBitmapSized(headView, headView.getWidth(), headView.getHeight());
    }

    public static Bitmap captureViewBitmapSized(View headView, int width, int height) {
        // RGB_565 holds no alpha, so areas the view leaves uncovered come out black, and the
        // bitmap takes half the memory of ARGB_8888.
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(overlay);
        headView.draw(canvas);
        return overlay;
    }

    /**
     * Writes JPEG at quality 80 and reports whether writing and closing succeeded; a null bitmap
     * throws inside the try and gives false. The second close of an already closed
     * FileOutputStream does nothing.
     */
    public static boolean saveBitmapToFile(Bitmap bmpMcrW, File mcrWFile) {
        NoteLog.debug("StaticUtils", "savePicFile start");
        boolean isSuccess = true;
        FileOutputStream os = null;
        try {
            try {
                os = new FileOutputStream(mcrWFile);
                bmpMcrW.compress(CompressFormat.JPEG, 80, os);
                os.flush();
                os.close();
            } catch (Exception e) {
                NoteLog.errorWithTrace("StaticUtils", "---savePicFile Exception !---", e);
                isSuccess = false;
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                NoteLog.errorWithTrace("StaticUtils", "---os.close() IOException !---", e);
                isSuccess = false;
            }
        }
        NoteLog.debug("StaticUtils", "savePicFile end");
        return isSuccess;
    }

    /**
     * Shows an indeterminate progress dialog with no title; ROM version 10 or above gets the newer
     * text, and an unknown version (-1) the older one. Must run on the UI thread, and the caller
     * dismisses the returned dialog.
     */
    public static ProgressDialog showComposingDialog(Activity activity){
        String loadingTips;
        ProgressDialog progressDialog;
        NotesApplication application = NotesApplication.getInstance();
        if (getRomVersion() >= 10) {
            loadingTips = application.getString(R.string.composing_new);
            progressDialog = ProgressDialog.show(activity, null, loadingTips);
        } else {
            loadingTips = application.getString(R.string.composing);
            progressDialog = ProgressDialog.show(activity, null, loadingTips);
        }
        return progressDialog;
    }

    /**
     * Shows only when the dialog is not already up and the activity is neither finishing nor
     * destroyed; showing on a dead activity would raise BadTokenException.
     */
    public static void showDialogSafely(Activity activity,Dialog dialog){
        if (dialog != null && !dialog.isShowing() && activity != null && !activity.isFinishing()
                && !activity.isDestroyed()) {
            dialog.show();
        }
    }

    public static int[] getPictureSize(String timImaePath) {
        // Reads the bounds of the second path from resolvePaths. The two option changes after
        // decoding do not affect the result.
        String originalFilePath = new EmptyImageSpanEssentialUtils(NotesApplication.getInstance())
                .resolvePaths(timImaePath)[1];
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        // If the file cannot be decoded, BitmapFactory sets outWidth and outHeight to -1, and
        // those are what is returned.
        BitmapFactory.decodeFile(originalFilePath, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * Adjusted: the height is fixed at smallImageWidth and the width follows the aspect, raised to
     * minWidth when small and replaced by defaultWidth when over it; if smallImageWidth were 200,
     * 1200x800 gives width 300. Otherwise the width is defaultWidth and the height follows:
     * 1200x800 at width 900 gives 600. A 0 exceptHeight in the adjusted path throws
     * ArithmeticException.
     */
    public static int[] computeScaledSize(int exceptWidth, int exceptHeight,
                                          boolean isAdjusted, int defaultWidth) {
        int compressedWidth = defaultWidth;
        int imageHeight;
        if (isAdjusted) {
            imageHeight = EmptyNotesImageSpan.smallImageWidth;
            int fixWidth = exceptWidth * imageHeight / exceptHeight;
            if (fixWidth <= defaultWidth) {
                if (fixWidth < EmptyNotesImageSpan.minWidth) {
                    fixWidth = EmptyNotesImageSpan.minWidth;
                }
                compressedWidth = fixWidth;
            }
        } else {
            imageHeight = (int) (defaultWidth * 1.0F / exceptWidth * exceptHeight);
        }
        return new int[]{compressedWidth, imageHeight};
    }

    /**
     * Reads a UTF-8 asset and joins its lines with nothing between them: "a", newline, "b" gives
     * "ab". A missing asset is logged and gives an empty string.
     */
    public static String readAssetText(Context context, String assetFile) {
        AssetManager am = context.getResources().getAssets();
        String result = "";
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            is = am.open(assetFile);
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (IOException e) {
            NoteLog.errorWithTrace("StaticUtils", "fail to get string from asset file, exception is ", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    NoteLog.errorWithTrace("StaticUtils", "fail to close inputStream, exception is ", e);
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    NoteLog.errorWithTrace("StaticUtils", "fail to close inputStreamReader, exception is ", e);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    NoteLog.errorWithTrace("StaticUtils", "fail to close bufferedReader, exception is ", e);
                }
            }
        }
        return result;
    }

    /**
     * A global setting of 1 marks the explore desktop; a missing setting reads as 0, and failures
     * keep the previous value.
     */
    public static void initDesktopType() {
        try {
            int desktopType = Settings.Global.getInt(NotesApplication.getInstance().
                            getContentResolver(), "current_desktop_type",
                    0);
            isExploreDesktop = (desktopType == 1);
            NoteLog.debug("StaticUtils", "<initDesktopType> mIsExploreDesktop " + isExploreDesktop
                    + ", desktopType " + desktopType);
        } catch (Exception e) {
            NoteLog.errorWithTrace("StaticUtils", "<initDesktopType> Exception", e);
        }
    }

    /* R及以上版本根据uiMode的变化更新夜间模式 */
    private static int lastUiMode;
    /**
     * R and later only; lastUiMode starts at 0, so the first non-zero configuration always counts
     * as a change. The whole uiMode is compared, so a change of UI mode type alone also sets
     * nightModeChanged, while isNightMode follows only the night bits.
     */
    public static void updateNightModeFromConfig(Configuration newConfig) {
        if (isROrLater() && lastUiMode != newConfig.uiMode) {
            lastUiMode = newConfig.uiMode;
            nightModeChanged = true;
            isNightMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES;
            NoteLog.debug("StaticUtils", "setNightMode isNightMode=" + isNightMode);
        }
    }

    /** Reads the night mode from the system setting (see updateNightModeFromSettings). */
    public static boolean initNightMode() {
        return updateNightModeFromSettings();
    }

    public static boolean initNightMode(Context context) {
        return updateNightModeFromSettings();
    }

    public static boolean isOS11() {
        return isRomVersionAtLeast11();
    }

    /**
     * When auto sync is on and the network is allowed, asks the cloud app to sync the notes now, as
     * the cloud sync settings' manual sync does (source 8 on its backup service).
     */
    public static void triggerSync(Activity activity) {
        // Falls back to the application when no activity is given and does nothing when
        // defaultTrue is false or auto sync is off; the application context does the binding, so
        // the connection is not tied to the activity's lifetime.
        Context context = activity != null ? activity : NotesApplication.getInstance();
        if (context == null || !defaultTrue || !getNoteAutoSyncOn(context)) {
            return;
        }
        NoteLog.debug("StaticUtils", "<triggerSync> from " + activity);
        CloudSyncRequest request = new CloudSyncRequest(context.getApplicationContext());
        Intent intent = new Intent("com.evmerel.cloud.services.BackgroundBackUpService").setPackage("com.evmerel.cloud");
        request.context.bindService(intent, request, Context.BIND_AUTO_CREATE);
    }

    /**
     * One sync asked of the cloud app's service; the service is let go when the sync ends, and the
     * home hears the end (ACTION_SYNC_FINISH with the error code, 0 for success).
     */
    private static class CloudSyncRequest extends ISyncCallback.Stub implements ServiceConnection {
        /**
         * The application context that bound the service; unbindService has to go through this
         * same context.
         */
        private final Context context;

        CloudSyncRequest(Context context) {
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On connect the sync is started with source 8 and this object as its callback; the
            // binding is released here only when the interface is null or the call throws, and
            // otherwise onSuccess or onFail release it.
            IBBKCloudOpenSyncInterface cloud = IBBKCloudOpenSyncInterface.Stub.asInterface(service);
            try {
                if (cloud != null) {
                    cloud.startSyncByManual(8, this);
                    return;
                }
            } catch (RemoteException e) {
                NoteLog.error("StaticUtils", "<triggerSync> startSyncByManual: " + e);
            }
            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onSuccess() {
            // The callback arrives on a binder thread; LocalBroadcastManager delivers the finish
            // broadcast to receivers on the main thread.
            context.unbindService(this);
            sendLocalBroadcast(new Intent("com.vivo.notes.ACTION_SYNC_FINISH").putExtra("code", 0));
        }

        @Override
        public void onFail(int errorCode, String msg) {
            NoteLog.debug("StaticUtils", "<triggerSync> failed: " + errorCode + " " + msg);
            context.unbindService(this);
            sendLocalBroadcast(new Intent("com.vivo.notes.ACTION_SYNC_FINISH").putExtra("code", errorCode));
        }
    }

    /** The current density of the default display (it differs from the stable one after a display-size change). */
    public static int getDefaultDisplayDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /** Keeps the app's resources at the default display density, whatever display size the user picks. */
    public static void setDefaultDisplay(Context context) {
        // Sets density to dpi / 160 and scaledDensity to density times fontScale: 480 dpi with
        // font scale 1.15 gives 3.0 and 3.45. Nothing changes when the density already matches or
        // no default dpi is known.
        int dpi = AppSettingsUtils.DISPLAY_DEFAULT_DPI;
        if (context == null || dpi <= 0) {
            return;
        }
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        if (metrics.densityDpi == dpi) {
            return;
        }
        Configuration config = res.getConfiguration();
        config.densityDpi = dpi;
        metrics.densityDpi = dpi;
        metrics.density = dpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        metrics.scaledDensity = metrics.density * config.fontScale;
        res.updateConfiguration(config, metrics);
    }

    /** Whole calendar days from the first time to the second (local time); negative when the second is earlier. */
    public static int differentDays(long from, long to) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(from);
        // Calendar months start at 0, hence the + 1 for LocalDate; counting epoch days makes 23:59
        // on one day to 00:01 on the next a difference of 1.
        long start = java.time.LocalDate.of(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                day.get(java.util.Calendar.DAY_OF_MONTH)).toEpochDay();
        day.setTimeInMillis(to);
        long end = java.time.LocalDate.of(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                day.get(java.util.Calendar.DAY_OF_MONTH)).toEpochDay();
        return (int) (end - start);
    }

    /** A settings page the app opened follows the app's display density; one the system opened keeps the system's. */
    public static void switchDisplayMode(boolean fromNotes, Context context) {
        // Only settings opened from the app change the density; otherwise nothing is done.
        if (fromNotes) {
            setDefaultDisplay(context);
        }
    }

    /** The search highlight takes the system theme's accent colour. */
    public static void setDefaultColorForVivo(Context context) {
        // A null context leaves the colour as it was.
        if (context != null) {
            highlightColor = theme.ThemeColorManager.getInstance().getAccentColor(context);
        }
    }

    /** A new guid for a row (a to-do, a resource). */
    public static String createGuid() {
        return GuidGenerator.generateGuid();
    }

    /** The number suffix that tells a repeated name apart: 1 gives "(1)". */
    public static String changeNumberToString(int number) {
        return "(" + number + ")";
    }

    /**
     * Drops the fragments from an activity's saved state, so a recreated screen builds its
     * fragments anew instead of restoring them.
     */
    public static void abandonSaveFragmentState(Bundle outState) {
        if (outState == null) {
            return;
        }
        // The key is also removed from the registry bundle, which covers fragment state saved
        // through the saved-state registry.
        outState.remove("android:support:fragments");
        Bundle registry = outState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        if (registry != null) {
            registry.remove("android:support:fragments");
        }
    }

    /** The title a note shows: the one given, or "Note empty" when the note has no text to take one from. */
    public static String getSpecificNoteTitle(Context context, String title, boolean saved) {
        // Null and empty titles both get the empty-note string; any other title is returned as
        // given.
        return TextUtils.isEmpty(title) ? context.getString(R.string.note_empty) : title;
    }
}
