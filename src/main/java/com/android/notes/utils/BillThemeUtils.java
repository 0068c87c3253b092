/*
 * Tracks the days on which bills are recorded, awards theme-unlock credits for each run of seven
 * consecutive bill days, and keeps per-theme unlock state in shared preferences. Bill days are
 * stored as a comma-separated list of millisecond timestamps. getInternetPermission adds today and
 * scans for seven-day runs, and handleBillEventOnPageResume re-scans once per day. Each completed
 * run is zeroed out so it is not counted twice. Credits drive the launcher badge count and are
 * spent by getTheme, which sets a theme's JSON state to "1", while useTheme marks one theme "2".
 * getCurrentUseThemeId must run before the color getters, because it sets the shared
 * currentThemeIndex they read.
 */
package com.android.notes.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.notes.NotesApplication;
import com.android.notes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bill card theme utils
 */
public class BillThemeUtils extends NotesUtils {
    private final static String TAG = "BillThemeUtils";

    /**
     * In-memory copy of the last week-completion time. The value 0 means not yet loaded, so
     * getLastFinishTime reads the "last_finish_time" preference on first use, and
     * setLastFinishTime updates both the copy and the preference together.
     */
    private static long lastFinishTime = 0;

    /**
     * Records today as a bill day, at most once per calendar day, and awards a theme credit for
     * every seven-day run it finds. Returns early without touching history when no more themes can
     * be earned.
     */
    public static void getInternetPermission(Context context) {
        if (!BillThemeUtils.isNeedHandleBillEvent(context)) {
            Logger.debug(TAG, "handleBillEvent isNeedHandleBillEvent: false");
            return;
        }
        Logger.debug(TAG, "handleBillEvent isNeedHandleBillEvent: true");
        long startTime = System.currentTimeMillis();
        ArrayList<Long> historyTimes = getHistoryBillTimes(context);
        if (!historyTimes.isEmpty()) {
            int count = historyTimes.size();
            boolean isTodayBillAlready = false;
            for (int i = 0; i < count; i++) {
                // Any stored entry on the same calendar day as now means today is already
                // recorded, and the list is then saved back unchanged.
                if (StaticUtils.daysBetween(historyTimes.get(i), startTime) == 0) {
                    isTodayBillAlready = true;
                    break;
                }
            }
            if (!isTodayBillAlready) {
                historyTimes.add(startTime);
                // Sorting is required because the run scan compares each entry only with its
                // predecessor, so runs are found only when entries are in ascending order.
                StaticUtils.quickSortLongs(historyTimes, 0, historyTimes.size() - 1);// sort history time, from small to large
                count = historyTimes.size();
                // Fewer than seven entries cannot hold a seven-day run, so the scan is skipped and
                // only today's entry is added.
                if (count >= 7) {
                    long lastDay = 0L, recentTime;
                    int continuousBillDays = 0;
                    ArrayList<Integer> positions = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        recentTime = historyTimes.get(i);
                        // Entries later than now are ignored; they neither extend nor break a run.
                        if (recentTime <= startTime) {
                            // A run starts when lastDay is 0, or grows when daysBetween reports
                            // exactly one day from the previous entry. Any other gap restarts the
                            // count at 1 with this entry. For example, seven entries each one day
                            // apart reach count 7 on the seventh.
                            if (lastDay == 0L || StaticUtils.daysBetween(lastDay, recentTime) == 1) {
                                continuousBillDays++;
                                if (continuousBillDays == 7) {
                                    // got a theme
                                    sendThemeTips(context);
                                    positions.add(i);
                                    setLastFinishTime(context, recentTime);
                                    // Resetting lastDay to 0 lets the next entry start a fresh
                                    // run, so fourteen consecutive days award two credits.
                                    lastDay = 0;
                                    continuousBillDays = 0;
                                } else {
                                    lastDay = recentTime;
                                }
                            } else {
                                lastDay = recentTime;
                                continuousBillDays = 1;
                            }
                        }
                    }
                    int pPositionfrom, positionCount = positions.size(), position;
                    for (int i = 0; i < positionCount; i++) {
                        position = positions.get(i);
                        if (position < count) {
                            // A completed run ends at index position and covers the six entries
                            // before it, so indexes position-6 through position are set to 0.
                            // updateHistoryBillTimes drops zero entries, which keeps those days
                            // from being counted again.
                            pPositionfrom = position - 7 + 1;
                            if (pPositionfrom >= 0) {
                                for (int to = pPositionfrom; to <= position; to++) {
                                    historyTimes.set(to, 0L);
                                }
                            }
                        }
                    }
                    // History is capped at the newest 60 entries by zeroing the oldest ones; for
                    // example, 65 entries zero indexes 0 to 4. count is the size before the run
                    // entries were zeroed, so zeroed entries still count toward the cap.
                    if (count > 60) {
                        int remove = count - 60;
                        for (int i = 0; i < remove; i++)
                            historyTimes.set(i, 0L);
                    }
                }
            }
        } else {
            // With empty history, today becomes the first entry.
            historyTimes.add(startTime);
        }
        // Saved on every path, including when today was already recorded; zeroed entries are
        // discarded during the save.
        updateHistoryBillTimes(context, historyTimes);
        Logger.debug(TAG, "handleBillEvent spent time " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Re-scans stored history for seven-day runs without adding today, at most once per calendar
     * day. Returns true when at least one credit was awarded.
     */
    public static boolean handleBillEventOnPageResume(Context context) {
        boolean get = false;
        // This check runs first so the daily stamp is updated even when nothing is left to earn. A
        // second call on the same day returns false immediately.
        if (isSameDateAsLastHandle(context)) {
            Logger.debug(TAG, "handleBillEventOnPageResume isSameDate: true");
            return false;
        }

        Logger.debug(TAG, "handleBillEventOnPageResume isSameDate: false");

        if (!isNeedHandleBillEvent(context)) {
            return false;
        }

        ArrayList<Long> historyBillTimes = getHistoryBillTimes(context);
        long currentTime = System.currentTimeMillis(), recentTime;
        if (!historyBillTimes.isEmpty()) {
            int count = historyBillTimes.size();
            if (count >= 7) {
                long lastDay = 0;
                int continuousBillDays = 0;
                ArrayList<Integer> positions = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    recentTime = historyBillTimes.get(i);
                    // Future entries are skipped unless they fall on today's calendar day.
                    if (recentTime > currentTime && StaticUtils.daysBetween(recentTime, currentTime) != 0) {
                        continue;
                    }
                    if (lastDay == 0 || StaticUtils.daysBetween(lastDay, recentTime) == 1) {
                        continuousBillDays++;
                        if (continuousBillDays == 7) {
                            // got a theme
                            sendThemeTips(context);

                            positions.add(i);
                            setLastFinishTime(context, recentTime);
                            lastDay = 0;
                            continuousBillDays = 0;
                            get = true;
                            // The continue skips the lastDay assignment below, leaving lastDay at
                            // 0 so the next entry starts a new run.
                            continue;
                        }
                    } else {
                        // A gap other than one day restarts the run at this entry, and the
                        // assignment below makes it the new lastDay.
                        continuousBillDays = 1;
                    }

                    lastDay = recentTime;
                }
                int pPositionfrom, positionCount = positions.size(), position;
                if (positionCount > 0) {
                    for (int i = 0; i < positionCount; i++) {
                        position = positions.get(i);
                        if (position < count) {
                            pPositionfrom = position - 7 + 1;
                            if (pPositionfrom >= 0) {
                                for (int to = pPositionfrom; to <= position; to++) {
                                    historyBillTimes.set(to, 0L);
                                }
                            }
                        }
                    }
                    // History is rewritten only when a run was consumed, so an unchanged list
                    // causes no preference write.
                    updateHistoryBillTimes(context, historyBillTimes);
                }
            }
        }
        return get;
    }

    /**
     * Returns true when the stored handle time is on today's calendar day. Otherwise it stamps now
     * and returns false, so the first call each day returns false and later calls that day return
     * true.
     */
    private static boolean isSameDateAsLastHandle(Context context) {
        long lastHandleTime = getLongPref(context, "last_handle_bill_time");
        long currentTime = System.currentTimeMillis();
        if (StaticUtils.daysBetween(lastHandleTime, currentTime) == 0) {
            return true;
        } else {
            saveLong(context, "last_handle_bill_time", currentTime);
            return false;
        }
    }

    /**
     * Adds one earned credit, capped at the number of themes still in state "0", and copies a
     * positive result into the launcher badge count. For example, a stored 2 with only 2 unearned
     * themes becomes 3 and is then capped back to 2; a negative stored count starts from 0.
     */
    private static void sendThemeTips(Context context) {
        int tipsCount = getIntPref(context, "get_bill_theme_count");
        if (tipsCount < 0) {
            tipsCount = 0;
        }
        ++tipsCount;

        int newThemesCount = getUnGetThemeCount(context);
        if (tipsCount > newThemesCount) {
            tipsCount = newThemesCount;
        }
        saveInt(context, "get_bill_theme_count", tipsCount);
        if (tipsCount > 0) {
            Logger.debug(TAG, "handleBillEvent send theme tips and notification");

            saveInt(context, "theme_tips_count_need_show_on_launcher_icon", tipsCount);
        }
    }

    /**
     * Loads bill-day timestamps and migrates the older storage format, which kept only a run
     * length and a last bill time. Writing -1 into continuous_bill_days ensures that migration
     * runs only once.
     */
    private static ArrayList<Long> getHistoryBillTimes(Context mContext) {
        ArrayList<Long> historyBillTimes = new ArrayList<>();
        int continuousBillDays;
        long lastBillTime, currentTime;
        String historyBillTimeStr;
        final SharedPreferences perferences = BillThemeUtils.getPreferences(mContext, "notes_preferences");
        continuousBillDays = perferences.getInt("continuous_bill_days", 0);
        lastBillTime = perferences.getLong("last_bill_time", -1L);
        currentTime = System.currentTimeMillis();

        Logger.debug(TAG, "<getHistoryBillTimes> billDays:" + continuousBillDays + ", lastBillTime:" + lastBillTime);
        // Older format with no run: the last bill time becomes the last finish time and is then
        // cleared, and an empty list is returned.
        if (continuousBillDays == 0 && lastBillTime > 0) {
            // update to new version
            setLastFinishTime(mContext, lastBillTime);
            saveLong(perferences, "last_bill_time", 0L);
        } else if (continuousBillDays > 0) {
            // handle old version data
            saveInt(perferences, "continuous_bill_days", -1);

            // Rebuilds one timestamp per day of the stored run (86400000 ms is 24*60*60*1000, one
            // day). The run ends today if the last bill was today, otherwise yesterday. For
            // example, 3 days billed today gives now-2d, now-1d, now; not billed today gives
            // now-3d, now-2d, now-1d.
            if (StaticUtils.daysBetween(lastBillTime, currentTime) == 0) {
                for (int i = continuousBillDays - 1; i >= 0; i--)
                    historyBillTimes.add(currentTime - i * 86400000L);
            } else {
                for (int i = continuousBillDays - 1; i >= 0; i--)
                    historyBillTimes.add(currentTime - (i + 1) * 86400000L);
            }

            // Persisting straight away means later calls take the normal comma-separated path.
            updateHistoryBillTimes(mContext, historyBillTimes);
        } else {
            // Normal path: parse the comma-separated list. An unparseable piece is logged and
            // skipped, so one bad value does not lose the rest.
            historyBillTimeStr = perferences.getString("history_bill_time", "");
            if (!TextUtils.isEmpty(historyBillTimeStr)) {
                final String[] times = historyBillTimeStr.split(",");
                int count = times.length;
                for (int i = 0; i < count; i++) {
                    try {
                        historyBillTimes.add(Long.parseLong(times[i]));
                    } catch (Exception e) {
                        Logger.error(TAG, "getHistoryBillTimes exception, " + e.toString());
                    }
                }
            }
        }
        return historyBillTimes;
    }

    /**
     * Serialises the list as comma-separated milliseconds, dropping every 0 entry, since callers
     * use 0 to mark entries for deletion. A null, empty or all-zero list saves an empty string,
     * which clears the history.
     */
    private static void updateHistoryBillTimes(Context context, ArrayList<Long> historyBillTimes) {
        Logger.debug(TAG, "updateHistoryBillTimes -------------");
        final String splitMark = ",";
        final int minLength = 0;

        final SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
        final Date rightNow = new Date();
        String newHistoryBillTimes = "";
        if (historyBillTimes != null && !historyBillTimes.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            int count = historyBillTimes.size();
            for (int i = 0; i < count; i++) {
                long time = historyBillTimes.get(i);
                if (time != 0) {
                    builder.append(historyBillTimes.get(i));
                    builder.append(splitMark);
                    rightNow.setTime(time);
                    Logger.debug(TAG, dtFormat.format(rightNow));
                }
            }

            // Drops the trailing comma, so "100,200," becomes "100,200". With nothing appended,
            // len is -1 and the empty string is kept.
            int len = builder.length() - 1;
            if (len > minLength)
                newHistoryBillTimes = builder.substring(minLength, len);
        }
        Logger.debug(TAG, "updateHistoryBillTimes newHistoryBillTimes " + newHistoryBillTimes);
        BillThemeUtils.saveString(context, "history_bill_time", newHistoryBillTimes);
    }

    /**
     * Returns the length of the current run of consecutive bill days. Shortly after a completed
     * week, the result comes from the last finish time. Otherwise it counts backward through
     * history from now.
     */
    public static int getContinuousBillDays(Context context) {
        final int REQUEST_THEME_BILL_DAYS = 7;
        int continuousBillDays = 0;
        long currentTime = System.currentTimeMillis();
        long lastTime = getLastFinishTime(context);
        int dayInterval = StaticUtils.daysBetween(currentTime, lastTime);
        // If the week finished on today's calendar day, dayInterval is 0 and the result is 7. If
        // the finish time lies after now and fewer than seven days away, the result is 7 minus
        // that distance; for example, 2 days gives 5.
        if (dayInterval == 0 || (currentTime < lastTime && dayInterval < REQUEST_THEME_BILL_DAYS)) {
            continuousBillDays = REQUEST_THEME_BILL_DAYS - dayInterval;
        } else {
            ArrayList<Long> historyTime = getHistoryBillTimes(context);
            int historyTimeCount = historyTime.size();

            // Builds a debug line listing every history date; it has no effect on the result.
            StringBuilder sb = new StringBuilder();
            final SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
            final Date rightNow = new Date();
            for (int i = 0; i < historyTimeCount; i++) {
                rightNow.setTime(historyTime.get(i));
                sb.append(dtFormat.format(rightNow));
                sb.append(",");
            }
            rightNow.setTime(currentTime);
            sb.append(" current time: ").append(dtFormat.format(rightNow));
            Logger.debug(TAG, "getContinuousBillDays history time: " + sb);

            long lastDay = 0, entryTime = 0;
            // Walks from the newest entry backward. Entries later than now are skipped unless they
            // fall on today's calendar day.
            for (int i = historyTimeCount - 1; i >= 0; i--) {
                entryTime = historyTime.get(i);
                if (entryTime <= currentTime) {
                } else if (StaticUtils.daysBetween(entryTime, currentTime) == 0) {
                } else {
                    continue;
                }

                // The newest counted entry must be today or one day away from now, so a run still
                // counts before today's bill is entered. A bigger gap means the run is broken and
                // the result stays 0.
                if (lastDay == 0) {
                    dayInterval = StaticUtils.daysBetween(entryTime, currentTime);
                    if (dayInterval == 0 || dayInterval == 1) {
                        continuousBillDays++;
                        lastDay = entryTime;
                        continue;
                    } else {
                        break;
                    }
                }

                // Each older entry must be exactly one day from the previous counted entry, or
                // counting stops. For example, entries on days 10, 11 and 12, with today being day
                // 12, give 3.
                if (StaticUtils.daysBetween(lastDay, entryTime) == 1) {
                    continuousBillDays++;
                    lastDay = entryTime;
                } else {
                    break;
                }

            }
        }
        return continuousBillDays;
    }

    /**
     * Formats the dates of the current run, oldest first, one per counted day. Returns an empty
     * list when the run length is 0.
     */
    public static List<String> getRecentBillDates(Context context) {
        List<String> recentBillDates = new ArrayList<>();
        int billDays = getContinuousBillDays(context);
        if (billDays > 0) {
            long currentTime = System.currentTimeMillis();
            long lastTime = getLastFinishTime(context);
            int dayInterval = StaticUtils.daysBetween(lastTime, currentTime);
            // Outside the just-finished-week case, the run ends today if today is a bill day and
            // yesterday otherwise, matching the one-day allowance in getContinuousBillDays. For
            // example, a run of 3 with no bill today gives the three days ending yesterday.
            if (dayInterval != 0 && (currentTime >= lastTime || dayInterval >= 7)) {
                if (!isBillDay(context, currentTime)) {
                    currentTime -= 86400000L;
                }
            } else {
                // In the just-finished-week case, the end date is the last finish time shifted
                // back by dayInterval days.
                currentTime = lastTime - dayInterval * 86400000L;
            }

            // i counts down so the dates are added in ascending order.
            for (int i = billDays - 1; i >= 0; i--) {
                recentBillDates.add(StaticUtils.formatDateOrTime(context, currentTime - i * 86400000L));
            }
        }
        return recentBillDates;
    }

    private static long getLastFinishTime(Context context) {
        if (lastFinishTime == 0)
            lastFinishTime = getLongPref(context, "last_finish_time");
        return lastFinishTime;
    }

    private static void setLastFinishTime(Context context, long time) {
        lastFinishTime = time;
        saveLong(context, "last_finish_time", lastFinishTime);
    }

    /**
     * True when any stored bill timestamp falls on the same calendar day as time. Each call reads
     * and parses the whole history.
     */
    private static boolean isBillDay(Context context, long time) {
        ArrayList<Long> historyBillTimes = getHistoryBillTimes(context);
        if (!historyBillTimes.isEmpty()) {
            int count = historyBillTimes.size();
            for (int i = 0; i < count; i++) {
                if (StaticUtils.daysBetween(time, historyBillTimes.get(i)) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When no more themes can be earned, the badge shows unclaimed credits. Otherwise it shows the
     * count stored by sendThemeTips, which clearLauncherTips resets.
     */
    public static int getLauncherThemeTipsCount(Context context) {
        int tipsCount;
        if (!BillThemeUtils.isNeedHandleBillEvent(context)) {
            tipsCount = getGetThemeCount(context);
        } else {
            tipsCount = getIntPref(context, "theme_tips_count_need_show_on_launcher_icon");
            if (tipsCount < 0) {
                tipsCount = 0;
            }
        }
        Logger.debug(TAG, "getLauncherThemeTipsCount " + tipsCount);
        return tipsCount;
    }

    /**
     * More themes can be earned while unclaimed credits plus themes in state "1" or "2" number
     * fewer than the theme list. For example, 11 themes with 3 held and 2 credits gives 5 < 11, so
     * the result is true.
     */
    public static boolean isNeedHandleBillEvent(Context context) {
        int getThemeCount = getGetThemeCount(context);
        int alreadyGetThemeCount = getAlreadyGotThemeCount(context);
        boolean needHandle = getThemeCount + alreadyGetThemeCount < themeDrawables.length;
        Logger.debug(TAG, "<isNeedHandleBillEvent> canGet=" + getThemeCount + ", alreadyGot=" + alreadyGetThemeCount
                + ", isNeed=" + needHandle);
        return needHandle;
    }

    /**
     * Broadcasts count as the app's launcher badge number, naming the package and launcher class.
     * The extra flag is added only on Oreo or later.
     */
    @SuppressLint("WrongConstant")
    public static void setInternetPermission(Context context, int count) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", "com.android.notes");
        intent.putExtra("className", "com.android.notes.Notes");
        intent.putExtra("notificationNum", count);
        if (StaticUtils.isOreoOrLater()) {
            intent.addFlags(0x01000000);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Clears the badge count and the IS_NEW_THEME flag that updateThemesState sets when themes are
     * added.
     */
    public static void clearLauncherTips(Context context) {
        Logger.debug(TAG, "clearLauncherTips clear launcher theme tips");
        saveInt(context, "theme_tips_count_need_show_on_launcher_icon", 0);
        saveBoolean(context, "IS_NEW_THEME", false);
    }

    /**
     * Spends one earned credit to unlock the theme drawable resId by setting its state to "1".
     * Returns false with no changes when there are no credits, the state JSON cannot be loaded, or
     * the JSON write fails. The new state and the decremented count are saved to the same
     * preferences file.
     */
    public static boolean getTheme(Context context, int resId) {
        boolean succ = false;
        int tipsCount = getIntPref(context, "get_bill_theme_count");
        if (tipsCount > 0) {
            JSONObject oldState = getThemesState(context);
            if (oldState != null) {
                String themeName = context.getResources().getResourceEntryName(resId);
                if (themeName != null) {
                    try {
                        // This is reached only when a credit is available, so the count cannot
                        // drop below 0 here.
                        oldState.put(themeName, "1");
                        --tipsCount;
                        succ = true;

                        SharedPreferences preferences = getPreferences(context, "notes_preferences");
                        saveString(preferences, "bill_theme_new_state", oldState.toString());
                        saveInt(preferences, "get_bill_theme_count", tipsCount);

                    } catch (JSONException e) {
                        Logger.error(TAG, "getTheme exception, " + e.toString());
                    }
                }
            } else {
                Logger.debug(TAG, "getTheme failed, theme state json obj is null");
            }
        }
        return succ;
    }

    /**
     * Returns the theme state JSON, keyed by drawable entry name, with "0" meaning not earned, "1"
     * earned and "2" in use. Returns null when the stored text cannot be parsed. Takes one of four
     * paths: legacy migration, first-time init, adding new themes after an app version change, or
     * a plain parse.
     */
    public static JSONObject getThemesState(Context context) {
        final SharedPreferences preferences = getPreferences(context, "notes_preferences");
        int i = themeDrawables.length;
        String oldStateStr = preferences.getString("bill_theme_state", "");
        JSONObject newStateJson = null;
        if (!TextUtils.isEmpty(oldStateStr)) {
            // handle old version data
            newStateJson = new JSONObject();
            // Legacy states are matched from the end: the last value goes to the last drawable,
            // and so on backward until either list runs out. For example, 3 values with 11
            // drawables fill indexes 8, 9 and 10. Values are stored as ints, which optString reads
            // back as text.
            String[] states = oldStateStr.split(",");
            int j = states.length - 1;
            --i;
            try {
                while (j >= 0 && i >= 0) {
                    newStateJson.put(getThemeName(context, themeDrawables[i]), StaticUtils.parseIntSafe(states[j]));
                    --j;
                    --i;
                }
            } catch (Exception e) {
                Logger.error(TAG, "getNewThemesState update theme state exception, " + e.toString());
            }

            // Clearing the legacy key makes this migration run only once; commit writes
            // synchronously.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("bill_theme_state", "");
            editor.putString("bill_theme_new_state", newStateJson.toString());
            editor.commit();
        } else {
            String newStateStr = preferences.getString("bill_theme_new_state", "");
            if (TextUtils.isEmpty(newStateStr)) {
                newStateJson = initThemesState(context, preferences);
            } else {
                // checkVersionChanged saves the new version, so only the first call after an app
                // update merges in new themes.
                if (checkVersionChanged(preferences)) {
                    newStateJson = updateThemesState(context, preferences, newStateStr);
                } else {
                    try {
                        newStateJson = new JSONObject(newStateStr);
                    } catch (JSONException e) {
                        Logger.error(TAG, "getThemesState create theme state jsonObj exception, " + e.toString());
                    }
                }
            }
        }

        if (newStateJson != null) {
            Logger.debug(TAG, "getThemesState state = " + newStateJson.toString());
        }
        return newStateJson;
    }

    /**
     * Compares the stored version code with the installed one and saves the installed one when
     * they differ, so it returns true once per change.
     */
    private static boolean checkVersionChanged(SharedPreferences preferences) {
        boolean changed = false;
        int lastCheckVersionCode = preferences.getInt("last_check_version_code", 0);
        int appVersionCode = StaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes");
        if (lastCheckVersionCode != appVersionCode) {
            changed = true;
        }
        if (changed) {
            saveInt(preferences, "last_check_version_code", appVersionCode);
        }
        return changed;
    }

    /**
     * Adds any theme missing from the stored JSON with its default state, keeping existing states.
     * When something was added, it saves the JSON and sets IS_NEW_THEME, which clearLauncherTips
     * later resets.
     */
    private static JSONObject updateThemesState(Context context, SharedPreferences preferences, String newStateStr) {
        JSONObject newStateJson = null;
        int themeCount;
        boolean hasNewTheme = false;
        try {
            newStateJson = new JSONObject(newStateStr);
            themeCount = themeDrawables.length;
            for (int i = 0; i < themeCount; i++) {
                String name = getThemeName(context, themeDrawables[i]);
                if (!newStateJson.has(name)) {
                    newStateJson.put(name, getDefaultThemeState(themeDrawables[i]));
                    hasNewTheme = true;
                }
            }
            if (hasNewTheme) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("bill_theme_new_state", newStateJson.toString());
                editor.putBoolean("IS_NEW_THEME", true);
                editor.commit();
            }
        } catch (JSONException e) {
            Logger.error(TAG, "getNewThemesState get newStateJson exception, " + e.toString());
        }
        return newStateJson;
    }

    /**
     * Builds every theme's default state and saves it together with the current version code, so
     * checkVersionChanged reports no change until the version differs. On an exception, the partly
     * filled JSON is still saved and returned.
     */
    private static JSONObject initThemesState(Context context, SharedPreferences preferences) {
        JSONObject newStateJson = null;
        newStateJson = new JSONObject();
        int themeCount = themeDrawables.length;
        try {
            for (int i = 0; i < themeCount; i++) {
                newStateJson.put(getThemeName(context, themeDrawables[i]), getDefaultThemeState(themeDrawables[i]));
            }
        } catch (Exception e) {
            Logger.error(TAG, "getNewThemesState init theme state exception, " + e.toString());
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bill_theme_new_state", newStateJson.toString());
        int appVersionCode = StaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes");
        editor.putInt("last_check_version_code", appVersionCode);
        editor.commit();
        return newStateJson;
    }

    /**
     * Picks the Chinese-region description array or the default one and stores it in the shared
     * themeDescs.
     */
    public static void loadThemeDescs(Context context) {
        if (LanguageUtils.isChineseRegion()) {
            themeDescs = context.getResources().getStringArray(R.array.array_theme_desc_zh_cn);
        } else {
            themeDescs = context.getResources().getStringArray(R.array.array_theme_desc);
        }
    }

    /**
     * Marks resId's theme "2" and demotes any other "2" to "1", leaving at most one theme in use.
     * The state is saved only if the whole loop completes without an exception.
     */
    public static void useTheme(Context context, int resId) {
        String themeName = context.getResources().getResourceEntryName(resId);
        JSONObject newStateJson = getThemesState(context);
        if (newStateJson == null) {
            Logger.debug(TAG, "useTheme failed, theme state json obj is null");
            return;
        }
        try {
            for (Iterator<String> itr = newStateJson.keys(); itr.hasNext(); ) {
                String key = itr.next();
                if (key != null) {
                    if (key.equals(themeName)) {
                        newStateJson.put(key, "2");
                    } else {
                        if ("2".equals(newStateJson.optString(key))) {
                            newStateJson.put(key, "1");
                        }
                    }
                }
            }
            BillThemeUtils.saveString(context, "bill_theme_new_state", newStateJson.toString());
        } catch (Exception e) {
            Logger.error(TAG, "useTheme exception, " + e.toString());
        }
    }

    /**
     * Returns the drawable id of the first theme in state "2", or 0 when none is found or the JSON
     * is null, and sets currentThemeIndex to that theme's position in themeDrawables. If the id
     * matches no drawable, the index stays unchanged and the color getters keep the previous
     * theme.
     */
    public static int getCurrentUseThemeId(Context context) {
        long startTime = System.currentTimeMillis();
        int id = 0;
        JSONObject json = getThemesState(context);
        if (json != null) {
            for (Iterator<String> itr = json.keys(); itr.hasNext(); ) {
                String key = itr.next();
                if (key != null) {
                    if ("2".equals(json.optString(key))) {
                        id = context.getResources().getIdentifier(key, "drawable", "com.android.notes");
                        break;
                    }
                }
            }

            int themeCount = themeDrawables.length;
            for (int i = 0; i < themeCount; i++) {
                if (id == themeDrawables[i]) {
                    currentThemeIndex = i;
                    break;
                }
            }
        } else {
            Logger.debug(TAG, "getCurrentUseThemeId failed, theme json object is null");
        }
        Logger.debug(TAG, "getCurrentUseThemeId spent time " + (System.currentTimeMillis() - startTime));
        return id;
    }

    /**
     * Loads the descriptions for the current region and returns the first one.
     */
    public static String getThemeDesc(Context context) {
        BillThemeUtils.loadThemeDescs(context);
        return BillThemeUtils.themeDescs[0];
    }

    public static boolean getSuccessfulAlarms(Context context) {
        return true;
    }

    /**
     * Counts themes in state "0", the ones still to be earned; returns 0 when the JSON is null.
     */
    public static int getUnGetThemeCount(Context context) {
        JSONObject json = getThemesState(context);
        int unGetCount = 0;
        if (json != null) {
            for (Iterator<String> itr = json.keys(); itr.hasNext(); ) {
                String key = itr.next();
                if (key != null) {
                    if ("0".equals(json.optString(key))) {
                        unGetCount++;
                    }
                }
            }
        } else {
            Logger.debug(TAG, "getUnGetThemeCount failed, theme json object is null");
        }

        return unGetCount;
    }

    /**
     * Unclaimed credits, with a negative stored value read as 0.
     */
    public static int getGetThemeCount(Context context) {
        int count = getIntPref(context, "get_bill_theme_count");
        if (count < 0) {
            count = 0;
        }
        return count;
    }

    /**
     * Counts themes in state "1" or "2", whether earned or in use.
     */
    public static int getAlreadyGotThemeCount(Context context) {
        int alreadyGetCount = 0;
        JSONObject json = getThemesState(context);
        if (json != null) {
            for (Iterator<String> itr = json.keys(); itr.hasNext(); ) {
                String key = itr.next();
                if (key != null) {
                    String state = json.optString(key);
                    if ("1".equals(state) || "2".equals(state)) {
                        alreadyGetCount++;
                    }
                }
            }
        } else {
            Logger.debug(TAG, "getAlreadyGotThemeCount failed, theme json object is null");
        }
        return alreadyGetCount;
    }

    public static boolean isNationalDayTheme(int resId) {
        return resId == R.drawable.theme_national_day;
    }

    public static boolean isSpringFestivalTheme(int resId) {
        return resId == R.drawable.theme_spring_festival;
    }

    /**
     * The default theme is whichever drawable sits last in themeDrawables.
     */
    public static boolean isDefaultTheme(int resId) {
        return resId == themeDrawables[themeDrawables.length - 1];
    }

    public static void getFailedAlarms(Context context) {
    }

    /**
     * Theme drawables in a fixed order. The four color arrays below are indexed in parallel with
     * this one, and the last entry is the default theme, which pairs with the classic colors.
     */
    public static int[] themeDrawables = {R.drawable.theme_spring_festival, R.drawable.theme_national_day,
            R.drawable.theme_xv, R.drawable.theme_zoey, R.drawable.theme_dd, R.drawable.theme_jeek,
            R.drawable.theme_spring, R.drawable.theme_summer, R.drawable.theme_autumn, R.drawable.theme_winter,
            R.drawable.theme_default};

    public static int[] billDescFontColors = {R.color.spring_festival_theme_bill_card_desc_font_color,
            R.color.national_day_theme_bill_card_desc_font_color, R.color.xv_theme_bill_card_desc_font_color,
            R.color.zoey_theme_bill_card_desc_font_color, R.color.dd_theme_bill_card_desc_font_color,
            R.color.jeek_theme_bill_card_desc_font_color, R.color.spring_theme_bill_card_desc_font_color,
            R.color.summer_theme_bill_card_desc_font_color, R.color.autumn_theme_bill_card_desc_font_color,
            R.color.winter_theme_bill_card_desc_font_color, R.color.classic_theme_bill_card_desc_font_color};

    public static int[] billValueFontColors = {R.color.spring_festival_theme_bill_card_value_font_color,
            R.color.national_day_theme_bill_card_value_font_color, R.color.xv_theme_bill_card_value_font_color,
            R.color.zoey_theme_bill_card_value_font_color, R.color.dd_theme_bill_card_value_font_color,
            R.color.jeek_theme_bill_card_value_font_color, R.color.spring_theme_bill_card_value_font_color,
            R.color.summer_theme_bill_card_value_font_color, R.color.autumn_theme_bill_card_value_font_color,
            R.color.winter_theme_bill_card_value_font_color, R.color.classic_theme_bill_card_value_font_color};

    public static int[] billFinancialFontColors = {
            R.color.spring_festival_theme_bill_card_financial_font_color,
            R.color.national_day_theme_bill_card_financial_font_color,
            R.color.xv_theme_bill_card_financial_font_color, R.color.zoey_theme_bill_card_financial_font_color,
            R.color.dd_theme_bill_card_financial_font_color, R.color.jeek_theme_bill_card_financial_font_color,
            R.color.spring_theme_bill_card_financial_font_color,
            R.color.summer_theme_bill_card_financial_font_color,
            R.color.autumn_theme_bill_card_financial_font_color,
            R.color.winter_theme_bill_card_financial_font_color,
            R.color.classic_theme_bill_card_financial_font_color};

    public static int[] billMonthReportFontColors = {
            R.color.spring_festival_theme_bill_card_month_report_font_color,
            R.color.national_day_theme_bill_card_month_report_font_color,
            R.color.xv_theme_bill_card_month_report_font_color, R.color.zoey_theme_bill_card_month_report_font_color,
            R.color.dd_theme_bill_card_month_report_font_color, R.color.jeek_theme_bill_card_month_report_font_color,
            R.color.spring_theme_bill_card_month_report_font_color,
            R.color.summer_theme_bill_card_month_report_font_color,
            R.color.autumn_theme_bill_card_month_report_font_color,
            R.color.winter_theme_bill_card_month_report_font_color,
            R.color.classic_theme_bill_card_month_report_font_color};

    /**
     * Index into the color arrays, set by getCurrentUseThemeId; it starts at the default theme.
     */
    private static int currentThemeIndex = themeDrawables.length - 1;

    /**
     * Filled by loadThemeDescs and null until that has run.
     */
    public static String[] themeDescs;

    public static int getBillDescColor(Context context) {
        // Clamps the index to the last color so a longer theme list cannot run past this array.
        int billFontIndex = currentThemeIndex >= billDescFontColors.length ? billDescFontColors.length - 1
                : currentThemeIndex;
        return ContextCompat.getColor(context, billDescFontColors[billFontIndex]);
    }

    public static int getBillValueColor(Context context) {
        int billFontIndex = currentThemeIndex >= billValueFontColors.length ? billValueFontColors.length - 1
                : currentThemeIndex;
        // In night mode, the default theme's value color is replaced by the xv theme's color. The
        // financial and month-report getters follow the same rule.
        if (StaticUtils.isNightMode && billFontIndex == billValueFontColors.length - 1) {
            return ContextCompat.getColor(context, R.color.xv_theme_bill_card_value_font_color);
        } else {
            return ContextCompat.getColor(context, billValueFontColors[billFontIndex]);
        }
    }

    public static int getBillFinancialColor(Context context) {
        int billFontIndex = currentThemeIndex >= billFinancialFontColors.length ? billFinancialFontColors.length - 1
                : currentThemeIndex;
        if (StaticUtils.isNightMode && billFontIndex == billFinancialFontColors.length - 1) {
            return ContextCompat.getColor(context, R.color.xv_theme_bill_card_financial_font_color);
        } else {
            return ContextCompat.getColor(context, billFinancialFontColors[billFontIndex]);
        }
    }

    public static int getBillMonthReportColor(Context context) {
        int billFontIndex = currentThemeIndex >= billMonthReportFontColors.length ? billMonthReportFontColors.length
                - 1 : currentThemeIndex;
        if (StaticUtils.isNightMode && billFontIndex == billMonthReportFontColors.length - 1) {
            return ContextCompat.getColor(context, R.color.xv_theme_bill_card_month_report_font_color);
        } else {
            return ContextCompat.getColor(context, billMonthReportFontColors[billFontIndex]);
        }
    }

    /**
     * Returns the drawable's resource entry name, which serves as that theme's JSON key, or an
     * empty string if the lookup throws.
     */
    private static String getThemeName(Context context, int drawable) {
        String name = "";
        try {
            name = context.getResources().getResourceEntryName(drawable);
        } catch (Exception e) {
            Logger.debug(TAG, "getThemeName exception, " + e.toString());
        }
        return name;
    }

    /**
     * The default theme starts as "2" (in use), the spring-festival and national-day themes as "1"
     * (earned), and every other theme as "0".
     */
    private static String getDefaultThemeState(int resId) {
        if (isDefaultTheme(resId)) {
            return "2";
        }
        return (isNationalDayTheme(resId) || isSpringFestivalTheme(resId)) ? "1"
                : "0";
    }

    /**
     * Returns the stored state for resId, falling back to its default state when the JSON is null,
     * has no entry for it, or the name lookup throws.
     */
    public static String getThemeState(Context context, JSONObject json, int resId) {
        String state;
        try {
            if (json != null) {
                String resName = context.getResources().getResourceEntryName(resId);
                if (json.has(resName)) {
                    state = json.optString(resName);
                } else {
                    state = BillThemeUtils.getDefaultThemeState(resId);
                }
            } else {
                state = BillThemeUtils.getDefaultThemeState(resId);
            }
        } catch (Exception e) {
            state = BillThemeUtils.getDefaultThemeState(resId);
        }
        return state;
    }
}
