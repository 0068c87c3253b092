/*
 * Combines four wheel pickers (date, hour, minute and AM/PM) into one alarm date-time chooser
 * whose value lives in selectedCalendar. When a wheel is scrolled, its selection handler writes
 * into selectedCalendar and notifies the OnTimeChangedListener. Calls to setDate and state restore
 * run the other way: through setDateInternal, then refreshViews to move the wheels. The
 * constructors build nothing. setCyclic creates the calendars, inflates the layout and wires the
 * wheels, so it must run before any method that touches them. Date wheel positions count days from
 * 1970-01-01 in cyclic mode and from today otherwise, the same origins DateScrollAdapter uses.
 */
package com.android.notes.datetimepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class BBKNoteAlarmTimePicker extends FrameLayout {
    /**
     * Empty listener installed by initViews; the setDate call at the end of initViews then
     * replaces it with null.
     */
    private static final OnTimeChangedListener NO_OP_LISTENER = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(BBKNoteAlarmTimePicker view, int year, int month,
                                  int dayOfMonth, int hour, int minute) {
        }
    };

    /**
     * Picks the date wheel's origin and is read by initViews, DateScrollAdapter and
     * setDateInternal, so it only takes effect through setCyclic, which rebuilds the views.
     */
    private boolean isCyclic = true;
    private ScrollNumberPicker datePicker;
    private ScrollNumberPicker hourPicker;
    private ScrollNumberPicker minutePicker;
    private ScrollNumberPicker amPmPicker;

    private boolean is24HourView = false;

    // For a given view, these are the fallback strings
    private String todayLabel;

    // These are the times for the pickers' selections
    private int hourOfDay = 0;
    /**
     * Last minute set or scrolled to; getCurrentMinute reads selectedCalendar, not this field.
     */
    private int minute = 0;
    /**
     * Set to hourOfDay < 12 by updateAmPmPicker and initViews, and flipped by onAmPmSelected;
     * onHourSelected adds 12 to the wheel hour when it is false.
     */
    private boolean isPm;

    /**
     * Built in initViews with the current isCyclic; its positions are the day offsets that
     * updateDateScroll computes.
     */
    private DateScrollAdapter dateAdapter;

    // This is the strings array for this view
    private String[] amPmStrings;

    /**
     * Own copy of the enabled state so setEnabled can skip repeated calls; isEnabled reports this
     * value.
     */
    private boolean enabled = true;

    /**
     * @return the minimal date supported by this {@link BBKNoteAlarmTimePicker} in milliseconds
     * since January 1, 1970 00:00:00 in {@link TimeZone#getDefault()} time
     * zone.
     */
    public long getMinDate() {
        return minCalendar.getTimeInMillis();
    }

    /**
     * Sets the minimal date supported by this {@link BBKNoteAlarmTimePicker} in milliseconds
     * since January 1, 1970 00:00:00 in {@link TimeZone#getDefault()} time
     * zone.
     *
     * @param minDate The minimal supported date in milliseconds since January
     *                1, 1970 00:00:00 in {@link TimeZone#getDefault()} time
     *                zone.
     */
    public void setMinDate(long minDate) {
        // tempCalendar is scratch space shared with onDateSelected and initViews; here it only
        // holds the new bound for the same-day test.
        tempCalendar.setTimeInMillis(minDate);
        // A bound on the same calendar day as the current one is ignored, even if its time of day
        // differs.
        if (tempCalendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                && tempCalendar.get(Calendar.DAY_OF_YEAR) == minCalendar.get(
                Calendar.DAY_OF_YEAR)) {
            return;
        }
        // The selection is clamped to this minimum only by setDateInternal, on its next call.
        minCalendar.setTimeInMillis(minDate);
        refreshViews();
    }

    /**
     * 设置时间基点
     *
     * @param startDate
     */
    public void setStartDate(long startDate) {
        // The time of day is zeroed below so that updateDateScroll counts whole days from local
        // midnight of this date.
        startCalendar.clear();
        startCalendar.setTimeInMillis(startDate);
        // 时分秒毫秒清零
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * @return The maximal date supported by this {@link BBKNoteAlarmTimePicker} in
     * milliseconds since January 1, 1970 00:00:00 in
     * {@link TimeZone#getDefault()} time zone.
     */
    public long getMaxDate() {
        return maxCalendar.getTimeInMillis();
    }

    /**
     * @param maxDate The maximal supported date in milliseconds since January
     *                1, 1970 00:00:00 in {@link TimeZone#getDefault()} time zone.
     */
    public void setMaxDate(long maxDate) {
        tempCalendar.setTimeInMillis(maxDate);
        if (tempCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && tempCalendar.get(Calendar.DAY_OF_YEAR) == maxCalendar.get(
                Calendar.DAY_OF_YEAR)) {
            return;
        }
        maxCalendar.setTimeInMillis(maxDate);
        // A selection later than the new maximum is moved back to it before the wheels refresh.
        if (selectedCalendar.after(maxCalendar)) {
            selectedCalendar.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
        refreshViews();
    }

    /**
     * 周期性达到无限
     *
     * @param isCyclic
     */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        // todayPattern is static, so this sets it for every picker instance.
        todayPattern = getPickerPattern(getContext());
        // setCurrentLocale creates the calendars on its first call, so it has to run before
        // initViews, which uses tempCalendar and selectedCalendar.
        setCurrentLocale(Locale.getDefault());
        // Inflates the layout into this view and builds the adapters and listeners from the
        // current isCyclic.
        initViews(getContext());
        todayLabel = getResources().getString(R.string.today);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Repeated calls with the same value return before touching the child wheels.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        super.setEnabled(enabled);
        datePicker.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
        hourPicker.setEnabled(enabled);
        amPmPicker.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A locale change replaces the calendars and month names; setCurrentLocale returns at once
        // when the default locale is unchanged.
        setCurrentLocale(Locale.getDefault());
    }

    private void setCurrentLocale(Locale locale) {
        // On the first call this.locale is null, so equals is false and the calendars get created.
        if (locale.equals(this.locale)) {
            return;
        }
        this.locale = locale;

        tempCalendar = localizeCalendar(tempCalendar, locale);

        minCalendar = localizeCalendar(minCalendar, locale);
        maxCalendar = localizeCalendar(maxCalendar, locale);
        selectedCalendar = localizeCalendar(selectedCalendar, locale);
        startCalendar = localizeCalendar(startCalendar, locale);

        // For a Gregorian calendar getActualMaximum(MONTH) is 11, giving monthCount 12.
        monthCount = tempCalendar.getActualMaximum(Calendar.MONTH) + 1; // months
        // start from
        // 0.

        // Update the label for the month.
        monthStrings = new String[monthCount];
        for (int i = 0; i < monthCount; i++) {
            monthStrings[i] = DateUtils.getMonthString(Calendar.JANUARY + i,
                    DateUtils.LENGTH_MEDIUM);
        }
        // update accessbility
        accessibilityCalendar = Calendar.getInstance(locale);

    }

    /**
     * Carries the old instant into a calendar built for the new locale; a null old calendar yields
     * one set to the current time, which is how the calendars are first created.
     */
    private Calendar localizeCalendar(Calendar oldCalendar, Locale locale) {
        if (oldCalendar == null) {
            return Calendar.getInstance(locale);
        } else {
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            final Calendar newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
            return newCalendar;
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores this view's own state only, without dispatching to the child wheels;
        // onRestoreInstanceState then positions them from the saved date.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Saves just year, month, day, hour and minute of the selection; the bounds and start date
        // are not part of it.
        return new SavedState(superState, getYear(), getMonth(), getDayOfMonth(),
                getCurrentHour(), getCurrentMinute());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The restored values are clamped to the current bounds by setDateInternal before the
        // wheels refresh.
        setDateInternal(ss.savedYear, ss.savedMonth, ss.savedDay, ss.savedHour, ss.savedMinute);
        refreshViews();
        onRestoreComplete();
    }

    public void setDate(int year, int month, int day, int hour, int minute,
                        OnTimeChangedListener call) {
        // setDateInternal notifies through setCurrentHour and setCurrentMinute, so the listener in
        // place before this call hears those updates; the new listener is set last, and null
        // removes any listener.
        setDateInternal(year, month, day, hour, minute);
        refreshViews();
        onRestoreComplete();
        mOnTimeChangedListener = call;
    }

    private void onRestoreComplete() {
    }

    /**
     * Scratch calendar reused by setMinDate, setMaxDate, onDateSelected and initViews; its value
     * means nothing between calls.
     */
    private Calendar tempCalendar;
    /**
     * initViews sets the minimum to 1970-01-01 00:00 local in cyclic mode or to the current
     * instant otherwise, and the maximum to 2100-12-31; setDateInternal clamps the selection to
     * both.
     */
    private Calendar minCalendar;
    private Calendar maxCalendar;
    /**
     * The selection: every getter reads from it and every wheel handler writes into it.
     */
    private Calendar selectedCalendar;

    /**
     * Origin of the date wheel, day 0. setDateInternal sets it to 1970-01-01 in cyclic mode, and
     * setStartDate sets it to today otherwise.
     */
    private Calendar startCalendar;

    private Locale locale;

    private String[] monthStrings;

    private int monthCount;

    /**
     * Receives every hour, minute, AM/PM and date change; it may be null, which both notify
     * methods check.
     */
    private OnTimeChangedListener mOnTimeChangedListener;

    private Calendar accessibilityCalendar;

    /**
     * Static and rewritten by each setCyclic call; getTodayStr formats today's date with it.
     */
    private static String todayPattern;
    /**
     * Format of the date wheel labels; onDateSelected re-creates today's label with it so the
     * label can be parsed like any other.
     */
    private String pickerPattern;

    /**
     * Suffixes read from resources that onDateSelected uses to find month and day in a zh_ label;
     * its index arithmetic assumes each is one character long.
     */
    private String yearSuffix;
    private String monthSuffix;
    private String daySuffix;

    public BBKNoteAlarmTimePicker(Context context) {
        this(context, null);
    }

    public BBKNoteAlarmTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No constructor builds views or calendars; setCyclic does that.
     */
    public BBKNoteAlarmTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the zh_ pattern when the default locale string starts with zh_ (such as zh_CN or
     * zh_TW) and the general pattern otherwise.
     */
    public static String getPickerPattern(Context context) {
        boolean isZh = false;
        String country = Locale.getDefault().getCountry();
        if (Locale.getDefault().toString().startsWith("zh_")) {
            isZh = true;
        }
        String result = null;
        if (isZh) {
            result = context.getString(R.string.picker_string_cn);
        } else {
            result = context.getString(R.string.picker_string);
        }
        return result;
    }

    private void setDateInternal(int year, int month, int day, int hourValue,
                                 int minuteValue) {
        // Seconds and milliseconds keep their old values; getTimeInMillis zeroes them when read.
        selectedCalendar.set(year, month, day, hourValue, minuteValue);

        // Moving the origin to 1970-01-01 at the same hour and minute keeps the time of day from
        // shifting the day count in updateDateScroll.
        if (isCyclic) {
            startCalendar.set(1970, 0, 1, hourValue, minuteValue);
        }

        NoteLog.debug("BBKNoteAlarmTimePicker", "setDate------------------>" + selectedCalendar);
        // Each of these writes selectedCalendar again and notifies the listener, so one call here
        // fires it twice.
        setCurrentHour(hourValue);
        setCurrentMinute(minuteValue);

        // Clamping comes after hour and minute are set, so a selection before the minimum takes
        // the minimum's full instant, time of day included.
        if (selectedCalendar.before(minCalendar)) {
            selectedCalendar.setTimeInMillis(minCalendar.getTimeInMillis());
        } else if (selectedCalendar.after(maxCalendar)) {
            selectedCalendar.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
    }

    private void refreshViews() {
        // Date first, then hour and AM/PM; the minute wheel is moved inside setCurrentMinute
        // instead.
        updateDateScroll();
        updateHourPicker();
        updateAmPmPicker();
    }

    /**
     * Gets the current year.
     *
     * @return The current year.
     */
    public int getYear() {
        return selectedCalendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return selectedCalendar.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return selectedCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public long getTimeInMillis() {
        // Zeroes seconds and milliseconds on the selection itself, so 09:30:42.500 is returned as
        // 09:30:00.000 of that day.
        selectedCalendar.set(Calendar.SECOND, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);
        return selectedCalendar.getTimeInMillis();
    }

    /**
     * Called from onDateSelected; sends the accessibility event and then reports the full
     * selection.
     */
    private void dispatchTimeChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(this, getYear(), getMonth(), getDayOfMonth(),
                    getCurrentHour(), getCurrentMinute());
        }
    }

    /**
     * 按时分秒数据滚动回调
     */

    private void onAmPmSelected(String value) {
        // With isPm true an hour below 12 moves up 12 (9 becomes 21); with it false an hour of 12
        // or more moves down (21 becomes 9). The flag is then flipped, and the wheels are not
        // refreshed.
        if (isPm) {
            if (hourOfDay < 12) {
                hourOfDay = hourOfDay + 12;
            }
        } else {
            if (hourOfDay >= 12) {
                hourOfDay = hourOfDay - 12;
            }
        }
        isPm = !isPm;
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        notifyTimeChanged();

    }

    private void onHourSelected(String value) {
        hourOfDay = Integer.valueOf(value);
        // In 12-hour mode a 12 is read as 0, and 12 is added when isPm is false, so wheel 03 gives
        // 15 with isPm false and 3 with isPm true.
        if (!is24HourView) {
            //没有12 点
            if (hourOfDay == 12) {
                hourOfDay = 0;
            }
            if (!isPm) {
                hourOfDay += 12;
            }
        }
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        notifyTimeChanged();
    }

    private void onDateSelected(String value) {
        // The today label holds no date, so it is replaced by today's date formatted with
        // pickerPattern, the form the parsing below expects.
        if (value.startsWith(getResources().getString(R.string.today))) {
            long now = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(now);
            value = (String) DateFormat.format(pickerPattern, calendar);
        }
        int year, month, day;

        // The zh_ form is parsed by suffix position: the first four characters are the year, the
        // month runs from just after yearSuffix to just before monthSuffix, and the day from just
        // after monthSuffix to daySuffix; the month is then made 0-based.
        if (isChineseLocale) {
            year = Integer.valueOf(value.substring(0, 4));
            int start = value.indexOf(yearSuffix) + 1;
            int end = value.indexOf(monthSuffix) + 1;
            int dayEnd = value.indexOf(daySuffix);

            month = Integer.valueOf(value.substring(start, end - 1)) - 1;
            day = Integer.valueOf(value.substring(end, dayEnd));
            // Passing through lenient tempCalendar lets an out-of-range day roll into the next
            // month before the fields are read back.
            tempCalendar.set(Calendar.YEAR, year);
            tempCalendar.set(Calendar.MONTH, month);
            tempCalendar.set(Calendar.DAY_OF_MONTH, day);
        } else {
            // For "2024.03.05 Tue", start is 5, end is 8 and dayEnd is 10. That gives month 3 - 1 =
            // 2 and day 5. A value with no space after the day makes dayEnd -1 and throws.
            year = Integer.valueOf(value.substring(0, 4));
            int start = value.indexOf(".") + 1;
            int end = value.indexOf(".", start) + 1;
            int dayEnd = value.indexOf(" ");
            month = Integer.valueOf(value.substring(start, end - 1)) - 1;
            day = Integer.valueOf(value.substring(end, dayEnd));
            tempCalendar.set(Calendar.YEAR, year);
            tempCalendar.set(Calendar.MONTH, month);
            tempCalendar.set(Calendar.DAY_OF_MONTH, day);
        }
        // The parsed date keeps the current hour and minute; then the wheels refresh and the
        // listener hears the change a third time, after the two calls from setDateInternal.
        setDateInternal(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH),
                tempCalendar.get(Calendar.DAY_OF_MONTH), selectedCalendar.get(Calendar.HOUR_OF_DAY),
                selectedCalendar.get(Calendar.MINUTE));
        refreshViews();
        onRestoreComplete();
        dispatchTimeChanged();
    }

    /**
     * Set the callback that indicates the time has been adjusted by the user.
     *
     * @param onTimeChangedListener the callback.
     */
    /** The editor goes: the picker tells no one of its changes any more. */
    public void destroy() {
        mOnTimeChangedListener = null;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        mOnTimeChangedListener = onTimeChangedListener;
    }

    /**
     * @return The current hour in the range (0-23).
     */
    public Integer getCurrentHour() {
        return selectedCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Set the current hour.
     */
    public void setCurrentHour(Integer currentHour) {
        // Moves the hour and AM/PM wheels but not the date wheel; a null argument throws when
        // unboxed.
        this.hourOfDay = currentHour;
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        updateHourPicker();
        updateAmPmPicker();
        notifyTimeChanged();
    }

    /**
     * Set whether in 24 hour or AM/PM mode.
     *
     * @param is24HourView True = 24 hour mode. False = AM/PM.
     */
    public void setIs24HourView(Boolean is24HourView) {
        // A change swaps the hour wheel between 0..23 and 0..11 and hides or shows the AM/PM
        // wheel.
        if (this.is24HourView == is24HourView) {
            return;
        }
        this.is24HourView = is24HourView;
        updateHourRange();
    }

    public Integer getCurrentMinute() {
        return selectedCalendar.get(Calendar.MINUTE);
    }

    /**
     * Set the current minute (0-59).
     */
    public void setCurrentMinute(Integer currentMinute) {
        // The minute doubles as the wheel position because the minute adapter starts at 0, so
        // minute 7 is item 7.
        minute = currentMinute;
        selectedCalendar.set(Calendar.MINUTE, minute);
        minutePicker.setScrollItemPositionByPosition(minute);
        notifyTimeChanged();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Fills the text from onPopulateAccessibilityEvent without asking the children; returning
        // true marks the event as complete.
        onPopulateAccessibilityEvent(event);
        return true;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(BBKNoteAlarmTimePicker view, int year, int month, int dayOfMonth,
                           int hourOfDay, int minute);
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        final int flags = is24HourView
                ? DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR
                : DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR;
        // Only hour and minute are copied; with FORMAT_SHOW_TIME alone the date is not spoken.
        accessibilityCalendar.set(Calendar.HOUR_OF_DAY, getCurrentHour());
        accessibilityCalendar.set(Calendar.MINUTE, getCurrentMinute());
        String selectedDateUtterance = DateUtils.formatDateTime(getContext(),
                accessibilityCalendar.getTimeInMillis(), flags);
        event.getText().add(selectedDateUtterance);
    }

    /**
     * 滚轮滚动时 小时显示更新
     */
    private void updateHourPicker() {
        int currentHour = hourOfDay;

        // Maps 12-23 to 0-11, matching the 0-11 hour wheel. For example, 15 shows as 3.
        if (!is24HourView) {
            if (currentHour >= 12) {
                currentHour = currentHour - 12;
            }
        }

        hourPicker.setScrollItemPositionByRange(currentHour);
    }

    /**
     * 滚轮滚动时 上下午显示更新
     */
    private void updateAmPmPicker() {
        // isPm is true for hours before noon, which selects amPmStrings[0], the first
        // DateFormatSymbols string: hour 9 picks item 0 and hour 15 picks item 1.
        isPm = hourOfDay < 12;
        if (isPm) {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[0]);
        } else {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[1]);
        }
    }

    /**
     * Fires for every hour, minute and AM/PM change, including programmatic ones from
     * setCurrentHour and setCurrentMinute.
     */
    private void notifyTimeChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(this, getYear(), getMonth(), getDayOfMonth(),
                    getCurrentHour(), getCurrentMinute());
        }
    }

    private float density;

    /**
     * Picks the parsing branch in onDateSelected; recomputed from the default locale in initViews.
     */
    private boolean isChineseLocale = true;

    private void initViews(Context context) {
        // The layout is attached to this FrameLayout and must contain the four wheels with ids
        // bbk_date, bbk_hour, bbk_minute and bbk_ampm.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.note_remind_date_picker, this, true);
        density = context.getResources().getDisplayMetrics().density;

        // initialize the date and hour picks with scrollnumberpicker
        Resources resources = context.getResources();
        boolean isZh = false;
        String country = Locale.getDefault().getCountry();
        if (Locale.getDefault().toString().startsWith("zh_")) {
            isZh = true;
        }
        if (isZh) {
            pickerPattern = resources.getString(R.string.picker_string_cn);
        } else {
            pickerPattern = resources.getString(R.string.picker_string);
        }
        // This is the same zh_ test used for pickerPattern and in DateScrollAdapter, so
        // onDateSelected parses with the rule that matches the labels.
        isChineseLocale = false;
        if (Locale.getDefault().toString().startsWith("zh_")) {
            isChineseLocale = true;
        }
        yearSuffix = resources.getString(R.string.per_year);
        monthSuffix = resources.getString(R.string.per_month);
        daySuffix = resources.getString(R.string.per_day);

        datePicker = (ScrollNumberPicker) this.findViewById(R.id.bbk_date);
        datePicker.setCyclic(isCyclic);
        hourPicker = (ScrollNumberPicker) this.findViewById(R.id.bbk_hour);
        minutePicker = (ScrollNumberPicker) this.findViewById(R.id.bbk_minute);
        amPmPicker = (ScrollNumberPicker) this.findViewById(R.id.bbk_ampm);

        // 按键音键值
        datePicker.setVibrateNumber(103);
        hourPicker.setVibrateNumber(104);
        minutePicker.setVibrateNumber(105);
        amPmPicker.setVibrateNumber(107);

        dateAdapter = new DateScrollAdapter(isCyclic);
        datePicker.setAdapter(dateAdapter, 5);
        datePicker.setOnSelectChangedListener(new ScrollNumberPicker.OnSelectChangedListener() {

            @Override
            public void onSelectChanged(int oldPosition, String oldValue, String newValue) {
                // Date scrolls are handled from the label text, not the position.
                onDateSelected(newValue);
            }
        });
        datePicker.setIsDate(true);
        hourPicker.setOnSelectChangedListener(new ScrollNumberPicker.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(int oldPosition, String oldValue, String newValue) {
                onHourSelected(newValue);
            }
        });
        // Positions 0..59 map straight to minutes, which setCurrentMinute depends on.
        minutePicker.setAdapter(new NumberScrollAdapter(0, 59), 5);

        minutePicker.setOnSelectChangedListener(new ScrollNumberPicker.OnSelectChangedListener() {

            @Override
            public void onSelectChanged(int oldPosition, String oldValue, String newValue) {
                // A minute scroll updates only the calendar and the listener; the other wheels
                // stay where they are.
                minute = Integer.valueOf(newValue);
                selectedCalendar.set(Calendar.MINUTE, minute);
                notifyTimeChanged();

            }
        });
        // updateHourRange only changes the AM/PM wheel's visibility, so it can run before that
        // wheel's adapter is set below.
        updateHourRange();

        // This placeholder is replaced when setDate below passes null.
        setOnTimeChangedListener(NO_OP_LISTENER);
        // On a first build hourOfDay is 0, so the AM/PM wheel starts on amPmStrings[0].
        isPm = hourOfDay < 12;
        DateFormatSymbols dfs = new DateFormatSymbols();
        // Taken for the default locale; updateAmPmPicker later selects by these exact strings.
        amPmStrings = dfs.getAmPmStrings();
        final ScrollNumberPicker.ScrollAdapter adapter = new ScrollNumberPicker.ScrollAdapter();
        adapter.setItems(amPmStrings);
        amPmPicker.setAdapter(adapter, 5);
        if (isPm) {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[0]);
        } else {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[1]);
        }
        amPmPicker.setOnSelectChangedListener(new ScrollNumberPicker.OnSelectChangedListener() {

            @Override
            public void onSelectChanged(int oldPosition, String oldValue, String newValue) {
                onAmPmSelected(newValue);
            }
        });

        // After clear() tempCalendar stands at 1970-01-01 00:00 local time, the cyclic minimum; in
        // non-cyclic mode the current instant is used instead.
        tempCalendar.clear();
        if (isCyclic) {
            setMinDate(tempCalendar.getTimeInMillis());
        } else {
            tempCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        setMinDate(tempCalendar.getTimeInMillis());
        tempCalendar.clear();
        // Month 11 is December, so the maximum is 2100-12-31 at midnight.
        tempCalendar.set(2100, 11, 31);
        setMaxDate(tempCalendar.getTimeInMillis());

        // Non-cyclic wheels count days from today, matching DateScrollAdapter's position 0.
        if (!isCyclic) {
            setStartDate(System.currentTimeMillis());
        }

        // Re-applies the current selection, clamped to the new bounds, to move all wheels; the
        // null argument leaves no listener.
        setDate(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH),
                selectedCalendar.get(Calendar.DAY_OF_MONTH),
                selectedCalendar.get(Calendar.HOUR_OF_DAY),
                selectedCalendar.get(Calendar.MINUTE), null);
        if (!isEnabled()) {
            setEnabled(false);
        }
        // set select item color
        if (StaticUtils.isFtOs12OrLater()) {
            // When isFtOs12OrLater holds, the selected text is white in night mode and black
            // otherwise; else it comes from the scroll_selected_item_text_color resource.
            int colorRes = StaticUtils.isNightMode ? Color.WHITE : Color.BLACK;
            setSelectedItemTextColor(colorRes);
        } else {
            setSelectedItemTextColor(ResourceUtils.getColorRes(R.color.scroll_selected_item_text_color));
        }
    }

    private void updateHourRange() {
        // 24-hour mode hides AM/PM and uses a 0..23 wheel; 12-hour mode shows it and uses 0..11,
        // so noon and midnight both show as 00.
        if (is24HourView) {
            amPmPicker.setVisibility(View.GONE);
            this.hourPicker.setAdapter(new NumberScrollAdapter(0, 23), 5);
        } else {
            String value = null;
            String[] values = new String[12];
            for (int i = 0; i < 12; i += 1) {
                value = String.format("%02d", i);
                values[i] = value;
            }
            amPmPicker.setVisibility(View.VISIBLE);
            this.hourPicker.setAdapter(new NumberScrollAdapter(0, 11), 5);
        }
    }

    public ScrollNumberPicker getDatePicker() {
        return datePicker;
    }

    public ScrollNumberPicker getHourPicker() {
        return hourPicker;
    }

    public ScrollNumberPicker getMinutePicker() {
        return minutePicker;
    }

    public ScrollNumberPicker getAmPmPicker() {
        return amPmPicker;
    }

    /**
     * Applies one color to all four wheels; initViews calls it at the end of each build.
     */
    public void setSelectedItemTextColor(int color) {
        datePicker.setSelectedItemTextColor(color);
        hourPicker.setSelectedItemTextColor(color);
        minutePicker.setSelectedItemTextColor(color);
        amPmPicker.setSelectedItemTextColor(color);
    }

    public void updateDateScroll() {
        // Adding the zone and DST offsets turns each instant into local wall-clock milliseconds,
        // so dividing by 86400000 gives a local day number.
        long startTime = startCalendar.getTimeInMillis()
                + startCalendar.get(Calendar.ZONE_OFFSET) + startCalendar.get(Calendar.DST_OFFSET);
        long now = selectedCalendar.getTimeInMillis()
                + selectedCalendar.get(Calendar.ZONE_OFFSET)
                + selectedCalendar.get(Calendar.DST_OFFSET);

        // whole days between the start date and the selected date
        int position = (int) (now / 86400000L - startTime / 86400000L);
        // Example: start 1970-01-01 and selection 1970-01-03 09:00 local give day numbers 0 and 2,
        // so position 2.
        datePicker.setScrollItemPositionByPosition(position);
    }

    private String getTodayStr() {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        return (String) DateFormat.format(todayPattern, calendar);
    }

    /**
     * Parcels the five fields in a fixed order; the Parcel constructor must read them in the order
     * writeToParcel writes them.
     */
    private static final class SavedState extends BaseSavedState {
        private SavedState(Parcelable superState, int year, int month, int day, int hour, int minute) {
            super(superState);

            this.savedYear = year;
            this.savedMonth = month;
            this.savedDay = day;

            savedHour = hour;
            savedMinute = minute;
        }

        private SavedState(Parcel in) {
            super(in);
            savedYear = in.readInt();
            savedMonth = in.readInt();
            savedDay = in.readInt();
            savedHour = in.readInt();
            savedMinute = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(savedYear);
            dest.writeInt(savedMonth);
            dest.writeInt(savedDay);

            dest.writeInt(savedHour);
            dest.writeInt(savedMinute);
        }

        private final int savedYear;

        private final int savedMonth;

        private final int savedDay;

        private final int savedHour;

        private final int savedMinute;

        /**
         * Parcelable needs this static CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
        };
    }

}
