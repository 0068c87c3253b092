package com.torviria.widget.timepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.widget.datepicker.DateSelector;
import com.torviria.widget.datepicker.Month;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.controller.GridRuleProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import gridrule.GridRuleManager;

import vivo.util.VLog;

/**
 * Only one of the two modes is live per instance: either calendarPicker is the sole child, or the
 * inflated layout holding three VScrollNumberPicker wheels is.
 */
public class VDatePicker extends FrameLayout implements GridRuleProvider {
    /**
     * Each wheel field may end up bound to a differently named view from the layout, because
     * findPickers rebinds them to reorder the columns for the locale.
     */
    protected VScrollNumberPicker yearPicker;
    protected VScrollNumberPicker monthPicker;
    protected VScrollNumberPicker dayPicker;
    protected Locale locale;
    /**
     * When true, day and month wheel changes update emptyStatusMonth and emptyStatusDayOfMonth
     * through refreshPickers instead of going through onPickerValueChanged; the year listener sets
     * it from whether the year text is all dashes.
     */
    private boolean emptyStatus;
    /**
     * Month index 0 to 11 and day of month used while in empty status; syncPickersToCalendar
     * copies both from the selected date.
     */
    private int emptyStatusMonth;
    private int emptyStatusDayOfMonth;
    /**
     * Rows shown per wheel; the constructor sets 5 when wholeUnitStyle holds and 3 otherwise, and
     * every setRange call passes it along.
     */
    private int visibleItemCount = 3;

    /**
     * Compared with Locale.getLanguage() to choose numeric month names and Chinese unit labels.
     */
    private static final String DEFAULT_LOCALE = "zh";
    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
    private static final String LOG_TAG = "VDatePicker";
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;
    private static float density;
    /**
     * Added to Gregorian years for display when isThaiCalendar is true and subtracted again on
     * selection, so 2024 shows as 2567.
     */
    private final int buddhistYearOffset = 543;
    /**
     * Scratch calendar reused by onPickerValueChanged, setMinDate, setMaxDate and initPickers; it
     * holds no lasting state.
     */
    private Calendar tempCalendar = null;
    /**
     * Inclusive bounds for selectedCalendar; setClampedDate, setMinDate and setMaxDate keep the
     * selection between them.
     */
    private Calendar minCalendar = null;
    private Calendar maxCalendar = null;
    private Calendar selectedCalendar = null;
    private int minYear = DEFAULT_START_YEAR;
    private int maxYear = DEFAULT_END_YEAR;
    /**
     * Display string per month index 0 to 11, plus the reverse map from string to index written as
     * a decimal string; both are filled by initMonthNames.
     */
    private String[] monthNames = new String[12];
    private Map monthNameToIndex = new HashMap();
    /**
     * Set by findPickers to a value from 0 to 5 from RTL direction and date-pattern order, then
     * used to pick the item alignment of each wheel.
     */
    private int layoutCase = 0;
    /**
     * Raw vDatePickerType attribute: 3 forces wheels, 1 asks for wheels, 0 follows the overseas
     * flag and any other value asks for the calendar, subject to the ROM version checks in the
     * constructor.
     */
    private int pickerType = 0;
    /**
     * True when the overseas flag is set or DensityUtils reports at least 14; it brings five
     * visible rows, unit text on every wheel for Chinese, and alignment code 3 in layout cases 0,
     * 2 and 5.
     */
    protected boolean wholeUnitStyle;

    protected boolean calendarStyle; //组件样式：true 使用日历样式，false 使用滚轮样式

    /**
     * Created only when calendarStyle is true; null otherwise.
     */
    private com.torviria.widget.datepicker.VDatePicker calendarPicker;
    /**
     * Full date pattern of the default locale, read once in the constructor; findPickers orders
     * the wheels from it.
     */
    protected String datePattern;


    /**
     * Type accepted by init; it declares no methods.
     */
    public interface OnDateSetListener {
    }

    public VDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VDatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        // When not overseas the right side reduces to density being at least 14, so overseas the
        // flag is true regardless of density.
        wholeUnitStyle = VReflectionUtils.isOverSeas() || (!VReflectionUtils.isOverSeas() && DensityUtils.getDensity(context) >= 14.0f);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VDatePicker, defStyleAttr, defStyleRes);
        pickerType = typedArray.getInt(R.styleable.VDatePicker_vDatePickerType, 0);
        typedArray.recycle();
        // Precedence: type 3 always gives wheels; next, a ROM version below the threshold decides
        // (overseas below 7.0 gives calendar, domestic below 16.0 gives wheels); only then is the
        // attribute consulted. A domestic device at 16.0 with type 0 gets wheels, because type 0
        // copies the overseas flag.
        if (pickerType == 3) {
            //默认原生方式
            calendarStyle = false;
        } else if (VReflectionUtils.isOverSeas() && VRomVersionUtils.getMergedRomVersion(context) < 7.0f) {
            calendarStyle = true;
        } else if (!VReflectionUtils.isOverSeas() && VRomVersionUtils.getMergedRomVersion(context) < 16.0f) {
            calendarStyle = false;
        } else {
            if (pickerType == 0) {
                calendarStyle = VReflectionUtils.isOverSeas();
            } else if (pickerType == 1) {
                calendarStyle = false;
            } else {
                //CALENDAR
                calendarStyle = true;
            }
        }

        // Calendar mode returns here: no layout is inflated, the wheel and Calendar fields stay
        // null and grid attributes are not parsed, which is why most methods test calendarStyle
        // first.
        if (calendarStyle) {
            calendarPicker = new com.torviria.widget.datepicker.VDatePicker(context, attrs, defStyleAttr);
            addView(calendarPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return;
        }
        visibleItemCount = wholeUnitStyle ? 5 : 3;
        // datePattern and locale must be set before initPickers: findPickers reads both, and
        // setCurrentLocale creates selectedCalendar and the other Calendar fields that initPickers
        // uses for ranges and bounds.
        datePattern = getDatePattern(context);
        setCurrentLocale(Locale.getDefault());

        initPickers(context, attrs, defStyleAttr);
        gridAttrParse(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Pushes selectedCalendar into the wheels. The day range is rebuilt first, so moving from
     * January 31 to February 2023 shrinks the day wheel to 28 entries before it scrolls; the month
     * wheel is positioned by display string and the year wheel by number, plus the Buddhist offset
     * under the Thai setting.
     */
    private void syncPickersToCalendar() {
        if (dayPicker.hasRange()) {
            // 重新设置范围
            dayPicker.setRange(1, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), visibleItemCount);
            dayPicker.setScrollItemPositionByRange(selectedCalendar.get(Calendar.DAY_OF_MONTH));
        }

        monthPicker.setScrollItemPositionByRange(monthNames[selectedCalendar.get(Calendar.MONTH)]);
        if (isThaiCalendar(getContext())) {
            yearPicker.setScrollItemPositionByRange(selectedCalendar.get(Calendar.YEAR) + buddhistYearOffset);
        } else {
            yearPicker.setScrollItemPositionByRange(selectedCalendar.get(Calendar.YEAR));
        }
        // Seeding the empty-status fields here means entering empty status starts from the month
        // and day last shown.
        emptyStatusDayOfMonth = getDayOfMonth();
        emptyStatusMonth = getMonth();
    }

    /**
     * Lets Calendar compute the month length: (2023, 1) gives 28, (2024, 1) gives 29 and (2024, 3)
     * gives 30, with month zero-based as in Calendar.
     */
    private int getMaxDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // 先重置日期，否则设置 month 时，会根据原始的日期做偏移显示
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // 设置月份
        calendar.set(Calendar.MONTH, month);
        //这里不能自己设置相关天数，交给类库去处理2月
        // 获取日历显示的当前月的最大天数为多少
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds the wheel UI and initial state. Every wheel gets its range or displayed values before
     * setMinDate and setMaxDate run, since those call syncPickersToCalendar, which positions the
     * wheels by value.
     */
    private void initPickers(Context context, AttributeSet attrs, int defStyle) {
        density = DensityUtils.getDensity(context);
        //layout
        inflateLayout(context);
        //find pickers
        findPickers();
        //month names
        initMonthNames();
        //日期
        dayPicker.setRange(1, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), visibleItemCount);
        // day
        dayPicker.setOnSelectChangedListener(new VScrollNumberPicker.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(String oldVal, String valText) {
                // In empty status the day is only stored and the wheels refreshed against the
                // reference year; otherwise the new day text goes through onPickerValueChanged.
                if (emptyStatus) {
                    emptyStatusDayOfMonth = VStringUtils.parseInt(valText);
                    refreshPickersAndNotify();
                } else {
                    onPickerValueChanged(oldVal, valText, DateType.DAY);
                }
            }
        });

        //月份
        monthPicker.setDisplayedValues(monthNames, visibleItemCount);
        monthPicker.setOnSelectChangedListener(new VScrollNumberPicker.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(String oldVal, String valText) {
                if (emptyStatus) {
                    // The listener receives display strings such as "Feb" or "02", so the reverse
                    // map turns them back into the zero-based index before parsing.
                    emptyStatusMonth = VStringUtils.parseInt((String) monthNameToIndex.get(valText));
                    refreshPickersAndNotify();
                } else {
                    // Both strings are mapped to indices, so onPickerValueChanged receives "1" for
                    // February.
                    onPickerValueChanged((String) monthNameToIndex.get(oldVal), (String) monthNameToIndex.get(valText), DateType.MONTH);
                }
            }
        });
        //年
        if (isThaiCalendar(context)) {
            // With the Thai setting and the default bounds the wheel lists 2443 to 2643; the
            // offset is removed again in onPickerValueChanged.
            yearPicker.setRange(minYear + buddhistYearOffset, maxYear + buddhistYearOffset, visibleItemCount);
        } else {
            yearPicker.setRange(minYear, maxYear, visibleItemCount);
        }

        yearPicker.setOnSelectChangedListener(new VScrollNumberPicker.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(String oldVal, String valText) {
                // A year text made only of '-' characters turns empty status on, and any other
                // text turns it off and is handled as a year; matches needs the whole string, so
                // "-1" does not count as dashes.
                if (valText.matches("[-]+")) {
                    emptyStatus = true;
                    refreshPickersAndNotify();
                } else {
                    emptyStatus = false;
                    onPickerValueChanged(oldVal, valText, DateType.YEAR);
                }
            }
        });


        // Unit labels are added only for Chinese; the year label is the platform's global "year"
        // string looked up by name, and wholeUnitStyle also turns on setWholeUnitText for all
        // three wheels.
        if (VStringUtils.equals(DEFAULT_LOCALE, locale.getLanguage())) {
            dayPicker.setPickText(context.getString(R.string.torviria_timepicker_per_day));
            monthPicker.setPickText(context.getString(R.string.torviria_timepicker_per_month));
            yearPicker.setPickText(VResUtils.getString(context, VGlobalThemeUtils.getGlobalIdentifier(context, "year", "string", "android")));
            if (wholeUnitStyle) {
                dayPicker.setWholeUnitText(true);
                monthPicker.setWholeUnitText(true);
                yearPicker.setWholeUnitText(true);
            }
        }

        // Gaps between value and unit: day 4 dp or 5 dp, month always 4 dp, year 4 dp or none,
        // depending on wholeUnitStyle.
        if (wholeUnitStyle) {
            dayPicker.setUnitTextGap(DensityUtils.dpToPx(context, 4));
        } else {
            dayPicker.setUnitTextGap(DensityUtils.dpToPx(context, 5));
        }

        monthPicker.setUnitTextGap(DensityUtils.dpToPx(context, 4));
        if (wholeUnitStyle) {
            yearPicker.setUnitTextGap(DensityUtils.dpToPx(context, 4));
        } else {
            yearPicker.setUnitTextGap(DensityUtils.dpToPx(context, 0));
        }

        // Default bounds run from January 1 of minYear to December 31 of maxYear; clear() first
        // drops the current time of day, so both bounds fall at midnight.
        tempCalendar.clear();
        tempCalendar.set(minYear, Calendar.JANUARY, 1);
        setMinDate(tempCalendar.getTimeInMillis());
        tempCalendar.clear();
        tempCalendar.set(maxYear, Calendar.DECEMBER, 31);
        setMaxDate(tempCalendar.getTimeInMillis());
        // The first selection is now; init clamps it into the bounds just set and scrolls the
        // wheels.
        this.selectedCalendar.setTimeInMillis(System.currentTimeMillis());
        init(this.selectedCalendar.get(Calendar.YEAR), this.selectedCalendar.get(Calendar.MONTH),
                this.selectedCalendar.get(Calendar.DAY_OF_MONTH), null);
    }

    /**
     * For Chinese the names come out as "01" to "12"; for other languages they are short localized
     * names such as "Jan", falling back to the counter as text when the locale gives none. Each
     * name maps back to its index as "0" to "11".
     */
    private void initMonthNames() {
        boolean needZeroBefore = !VStringUtils.equals(DEFAULT_LOCALE, locale.getLanguage());
        Calendar calendar = Calendar.getInstance(locale);
        // Day 1 keeps calendar.set(MONTH, i) from rolling over, as setting February on the 31st
        // would land in March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // For other languages i starts at the calendar's first month index, 0 for Gregorian,
        // because it is fed to Calendar.MONTH; for Chinese it starts at 1 because it is only
        // printed.
        int i = needZeroBefore ? calendar.getActualMinimum(Calendar.MONTH) : 1;
        StringBuilder sb = new StringBuilder();

        //根据语言使用国际化的月份或数字，如果国际化取的月份没取到则默认为数字
        for (int m = 0; m < 12; ++m) {
            if (needZeroBefore) {
                calendar.set(Calendar.MONTH, i);
                monthNames[m] = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale);
            } else {
                monthNames[m] = Integer.toString(i);
            }

            if (monthNames[m] == null) {
                monthNames[m] = Integer.toString(i);
                VLog.e(LOG_TAG, "get locale name for month " + i + " failed");
            }
            // Pads single-digit names, so "3" becomes "03"; "10" to "12" and text names stay as
            // they are.
            if (monthNames[m].matches("^[1-9]$")) {
                sb.setLength(0);
                sb.append("0").append(monthNames[m]);
                monthNames[m] = sb.toString();
            }
            // If two months share a display string, put keeps the later index for it.
            monthNameToIndex.put(monthNames[m], Integer.toString(m));
            i++;
        }
    }

    /**
     * A non-lenient Calendar makes getTime throw IllegalArgumentException for out-of-range fields
     * instead of rolling over, so (2023, 1, 29) returns false and (2024, 1, 29) returns true.
     */
    private boolean isValidDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        try {
            calendar.getTime();
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Compares only year, month and day, so time of day is ignored.
     */
    private boolean isDateChanged(int year, int month, int day) {
        return this.selectedCalendar.get(Calendar.YEAR) != year ||
                this.selectedCalendar.get(Calendar.MONTH) != month ||
                this.selectedCalendar.get(Calendar.DAY_OF_MONTH) != day;
    }

    /**
     * Returns a new Calendar in the given locale holding the same instant as from, or the current
     * time when from is null.
     */
    private Calendar copyCalendar(Calendar from, Locale locale) {
        Calendar calendar;
        if (from == null) {
            calendar = Calendar.getInstance(locale);
        } else {
            long timeInMillis = from.getTimeInMillis();
            calendar = Calendar.getInstance(locale);
            calendar.setTimeInMillis(timeInMillis);
        }
        return calendar;
    }

    /**
     * Judges direction from the first character of the locale's display name; 1 and 2 are
     * Character.DIRECTIONALITY_RIGHT_TO_LEFT and DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC. charAt(0)
     * throws if the display name is empty.
     */
    public static boolean isRtlLocale(Locale locale) {
        char first = locale.getDisplayName().charAt(0);
        int directionality = Character.getDirectionality(first);
        return directionality == 1 || directionality == 2;
    }

    public static boolean isDefaultLocaleRtl() {
        Locale locale = Locale.getDefault();
        return isRtlLocale(locale);
    }

    /**
     * No-op for the same locale. Otherwise each Calendar field is replaced by a copy in the new
     * locale with the same instant; on the first call all four are null, so this is where they are
     * created, holding the current time.
     */
    private void setCurrentLocale(Locale locale) {
        if (locale.equals(this.locale)) {
            return;
        }
        this.locale = locale;
        this.tempCalendar = this.copyCalendar(this.tempCalendar, locale);
        this.minCalendar = this.copyCalendar(this.minCalendar, locale);
        this.maxCalendar = this.copyCalendar(this.maxCalendar, locale);
        this.selectedCalendar = this.copyCalendar(this.selectedCalendar, locale);
    }

    /**
     * Reads the system setting on every call, so a change applies at the next wheel event or sync;
     * only the exact value "1" turns it on.
     */
    protected static boolean isThaiCalendar(Context context) {
        return VStringUtils.equals("1", Settings.System.getString(context.getContentResolver(), "use_thai_calendar"));
    }

    /**
     * Both helpers send TYPE_VIEW_SELECTED; onPopulateAccessibilityEvent adds the formatted
     * selected date as the event text.
     */
    private void sendTextChangedEvent() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    private void sendAnnouncementEvent() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * Sets the fields leniently, so out-of-range values roll over (January 32 becomes February 1),
     * then clamps to minCalendar or maxCalendar by copying its whole instant, time of day
     * included.
     */
    private void setClampedDate(int year, int month, int day) {
        this.selectedCalendar.set(year, month, day);
        if (this.selectedCalendar.before(this.minCalendar)) {
            this.selectedCalendar.setTimeInMillis(this.minCalendar.getTimeInMillis());
        } else if (this.selectedCalendar.after(this.maxCalendar)) {
            this.selectedCalendar.setTimeInMillis(this.maxCalendar.getTimeInMillis());
        }
    }

    /**
     * Builds the candidate on tempCalendar from selectedCalendar plus the one changed field,
     * keeping the day inside the target month, then hands it to setDate for the change check,
     * clamping and wheel sync. Empty text is ignored.
     */
    private void onPickerValueChanged(String oldVal, String valText, DateType type) {
        if (TextUtils.isEmpty(valText)) {
            return;
        }
        int changedTo = VStringUtils.parseInt(valText);
        this.tempCalendar.setTimeInMillis(this.selectedCalendar.getTimeInMillis());
        if (type == DateType.DAY) {
            //DAY
            this.tempCalendar.set(Calendar.DAY_OF_MONTH, changedTo);
        } else if (type == DateType.MONTH) {
            // Starting from 2023-01-31, choosing February fails the check, so the date becomes
            // 2023-02-28 rather than rolling into March.
            if (isValidDate(this.tempCalendar.get(Calendar.YEAR), changedTo, this.tempCalendar.get(Calendar.DAY_OF_MONTH))) {
                this.tempCalendar.set(Calendar.MONTH, changedTo);
            } else {
                this.tempCalendar.set(this.tempCalendar.get(Calendar.YEAR), changedTo, getMaxDayOfMonth(this.tempCalendar.get(Calendar.YEAR), changedTo));
            }
        } else if (type == DateType.YEAR) {
            // The wheel shows Buddhist years: 2567 becomes 2024, and the day is capped at that
            // month's length, so February 29 moved to a non-leap year becomes the 28th.
            if (isThaiCalendar(getContext())) {
                int year = changedTo - buddhistYearOffset;
                int month = this.tempCalendar.get(Calendar.MONTH);
                this.tempCalendar.set(year, month, Math.min(this.tempCalendar.get(Calendar.DAY_OF_MONTH), getMaxDayOfMonth(year, month)));
            } else {
                // Same cap for Gregorian years: 2024-02-29 moved to 2023 gives 2023-02-28.
                if (isValidDate(changedTo, this.tempCalendar.get(Calendar.MONTH), this.tempCalendar.get(Calendar.DAY_OF_MONTH))) {
                    this.tempCalendar.set(Calendar.YEAR, changedTo);
                } else {
                    this.tempCalendar.set(changedTo, this.tempCalendar.get(Calendar.MONTH), getMaxDayOfMonth(changedTo, this.tempCalendar.get(Calendar.MONTH)));
                }
            }
        }
        setDate(this.tempCalendar.get(Calendar.YEAR), this.tempCalendar.get(Calendar.MONTH), this.tempCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Wheel mode fills the event from this view only and returns true without dispatching to
        // the child wheels.
        if (calendarStyle) {
            return calendarPicker.dispatchPopulateAccessibilityEvent(event);
        }
        onPopulateAccessibilityEvent(event);
        return true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Dispatch to self but not children (listeners).
        dispatchThawSelfOnly(container);
    }

    protected com.torviria.widget.datepicker.VDatePicker getCalendarPicker() {
        return calendarPicker;
    }

    protected boolean getCalendarStyle() {
        return calendarStyle;
    }

    protected Month getCurrentMonth() {
        if (calendarStyle) {
            return calendarPicker.getCurrentMonth();
        }
        return null;
    }

    protected DateSelector<Long> getDateSelector() {
        if (calendarStyle) {
            return calendarPicker.getDateSelector();
        }
        return null;
    }

    /**
     * Calendar mode reads the selected instant from the widget's DateSelector and converts it
     * through its current Month.
     */
    public int getDayOfMonth() {
        if (calendarStyle) {
            Long selection = getDateSelector().getSelection();
            return getCurrentMonth().getDayOfMonth(selection);
        }
        return this.selectedCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Null in calendar mode; otherwise the view currently bound as the day column.
     */
    public VScrollNumberPicker getDayPicker() {
        if (calendarStyle) {
            return null;
        }
        return dayPicker;
    }

    public boolean getEmptyStatus() {
        if (calendarStyle) {
            return false;
        }
        return emptyStatus;
    }

    public int getEmptyStatusDayOfMonth() {
        if (calendarStyle) {
            return 0;
        }
        return emptyStatusDayOfMonth;
    }

    public int getEmptyStatusMonth() {
        if (calendarStyle) {
            return 0;
        }
        return emptyStatusMonth;
    }

    @Override
    public GridRule getGridRule() {
        return GridRuleManager.getInstance().getGridRule(getView());
    }

    protected int getLayoutCase() {
        if (calendarStyle) {
            return 0;
        }
        return layoutCase;
    }

    /**
     * Returns 0 in calendar mode, where maxCalendar is never created.
     */
    public long getMaxDate() {
        if (calendarStyle) {
            return 0;
        }
        return maxCalendar.getTimeInMillis();
    }

    public long getMinDate() {
        if (calendarStyle) {
            return 0;
        }
        return this.minCalendar.getTimeInMillis();
    }

    public int getMonth() {
        if (calendarStyle) {
            return getCurrentMonth().month;
        }
        return this.selectedCalendar.get(Calendar.MONTH);
    }

    public VScrollNumberPicker getMonthPicker() {
        if (calendarStyle) {
            return null;
        }
        return monthPicker;
    }

    public View getView() {
        return this;
    }

    public int getVisibleItemCount() {
        if (calendarStyle) {
            return 0;
        }
        return visibleItemCount;
    }

    public int getYear() {
        if (calendarStyle) {
            return getCurrentMonth().year;
        }
        return this.selectedCalendar.get(Calendar.YEAR);
    }

    public VScrollNumberPicker getYearPicker() {
        if (calendarStyle) {
            return null;
        }
        return yearPicker;
    }

    /**
     * Called from the constructor only in wheel mode.
     */
    public void gridAttrParse(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        GridRuleManager.getInstance().gridAttrParse(getView(), attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the default locale's FULL date pattern, such as "EEEE, MMMM d, y", and falls back to
     * yyyy-MM-dd when the DateFormat is not a SimpleDateFormat; returns null in calendar mode.
     */
    public String getDatePattern(Context context) {
        if (calendarStyle) {
            return null;
        }
        String pattern = null;
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        if (dateFormat instanceof SimpleDateFormat) {
            pattern = ((SimpleDateFormat) dateFormat).toPattern();
        } else {
            VLog.w(LOG_TAG, "can't get DateFormat for SimpleDateFormat");
        }

        if (pattern == null) {
            pattern = DEFAULT_DATE_PATTERN;
        }
        VLog.d(LOG_TAG, "DateFormat : " + pattern);
        return pattern;
    }

    /**
     * In wheel mode the date is clamped and the wheels synced even when unchanged, and no
     * accessibility event is sent, unlike setDate.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateSetListener callBack) {
        if (calendarStyle) {
            calendarPicker.init(year, monthOfYear, dayOfMonth);
            return;
        }
        setClampedDate(year, monthOfYear, dayOfMonth);
        syncPickersToCalendar();
    }

    /**
     * Binds the three wheels, then may rebind the fields to other layout views and swap widths, so
     * the visible column order follows where D, M and Y first appear in the upper-cased
     * datePattern.
     */
    protected void findPickers() {
        dayPicker = (VScrollNumberPicker) findViewById(R.id.bbk_day);
        monthPicker = (VScrollNumberPicker) findViewById(R.id.bbk_month);
        yearPicker = (VScrollNumberPicker) findViewById(R.id.bbk_year);
        yearPicker.setVibrateNumber(101);
        monthPicker.setVibrateNumber(102);
        dayPicker.setVibrateNumber(103);
        yearPicker.setCurved(true);
        monthPicker.setCurved(true);
        dayPicker.setCurved(true);

        ViewGroup.LayoutParams dayLayoutParam;
        ViewGroup.LayoutParams monthLayoutParam;
        ViewGroup.LayoutParams yearLayoutParam;
        int temp;
        // RTL alone sets layoutCase 1; the branches below may overwrite it.
        boolean isRtlLocal = isDefaultLocaleRtl();
        int day = 0;
        int month = 0;
        int year = 0;
        if (isRtlLocal) {
            layoutCase = 1;
        }
        // Upper-casing merges letters such as d and D, or y and Y, and indexOf takes the first
        // hit; a missing letter gives -1. Example: "EEEE, MMMM d, y" becomes "EEEE, MMMM D, Y",
        // giving month 6, day 11 and year 14.
        String datePattern = this.datePattern.toUpperCase();
        day = datePattern.indexOf('D');
        month = datePattern.indexOf('M');
        year = datePattern.indexOf('Y');
        VLog.d(LOG_TAG, "dayIndex[" + day + "] monthIndex[" + month + "] yearIndex[" + year + "]");
        // Arabic mirrors the positions as length - 1 - index, which reverses their order before
        // the comparisons below.
        if (VStringUtils.equals("ar", locale.getLanguage())) {
            VLog.d(LOG_TAG, "revert date sequence anim at Arabic");
            day = datePattern.length() - 1 - day;
            month = datePattern.length() - 1 - month;
            year = datePattern.length() - 1 - year;
        }
        // Day-month-year order: dayPicker is bound to the bbk_year view and yearPicker to bbk_day,
        // and outside domestic style their widths are swapped to match, giving layoutCase 3, or 2
        // under RTL.
        if (day >= 0 && day < month && month < year) {
            dayPicker = (VScrollNumberPicker) findViewById(R.id.bbk_year);
            monthPicker = (VScrollNumberPicker) findViewById(R.id.bbk_month);
            yearPicker = (VScrollNumberPicker) findViewById(R.id.bbk_day);

            if (!VRomVersionUtils.isDomesticStyle(getContext())) {
                dayLayoutParam = dayPicker.getLayoutParams();
                yearLayoutParam = yearPicker.getLayoutParams();
                temp = dayLayoutParam.width;
                dayLayoutParam.width = yearLayoutParam.width;
                yearLayoutParam.width = temp;
                dayPicker.setLayoutParams(dayLayoutParam);
                yearPicker.setLayoutParams(yearLayoutParam);
            }

            if (isRtlLocal) {
                layoutCase = 2;
            } else {
                layoutCase = 3;
            }

            // Domestic style rebinds once more, the same way as the month-day-year branch below,
            // and ends with layoutCase 5, or 4 under RTL.
            if (VRomVersionUtils.isDomesticStyle(getContext())) {
                dayPicker = (VScrollNumberPicker) findViewById(R.id.bbk_month);
                monthPicker = (VScrollNumberPicker) findViewById(R.id.bbk_year);
                yearPicker = (VScrollNumberPicker) findViewById(R.id.bbk_day);

                monthLayoutParam = monthPicker.getLayoutParams();
                yearLayoutParam = yearPicker.getLayoutParams();
                temp = monthLayoutParam.width;
                monthLayoutParam.width = yearLayoutParam.width;
                yearLayoutParam.width = temp;
                monthPicker.setLayoutParams(monthLayoutParam);
                yearPicker.setLayoutParams(yearLayoutParam);
                if (isRtlLocal) {
                    layoutCase = 4;
                } else {
                    layoutCase = 5;
                }
            }
        } else if (month >= 0 && month < day && day < year) {
            // Month-day-year order, as in the example above: day goes to bbk_month, month to
            // bbk_year and year to bbk_day, and the month and year widths are swapped. Year-first
            // patterns like yyyy-MM-dd match neither branch and keep case 0 or 1.
            dayPicker = (VScrollNumberPicker) findViewById(R.id.bbk_month);
            monthPicker = (VScrollNumberPicker) findViewById(R.id.bbk_year);
            yearPicker = (VScrollNumberPicker) findViewById(R.id.bbk_day);
            monthLayoutParam = monthPicker.getLayoutParams();
            yearLayoutParam = yearPicker.getLayoutParams();
            temp = monthLayoutParam.width;
            monthLayoutParam.width = yearLayoutParam.width;
            yearLayoutParam.width = temp;
            monthPicker.setLayoutParams(monthLayoutParam);
            yearPicker.setLayoutParams(yearLayoutParam);

            if (isRtlLocal) {
                layoutCase = 4;
            } else {
                layoutCase = 5;
            }
        }
        VLog.d(LOG_TAG, "layoutCase:" + layoutCase);
        // Alignment codes for each wheel follow layoutCase; with wholeUnitStyle, cases 0, 2 and 5
        // give all three wheels code 3 instead.
        switch (layoutCase) {
            case 0:
            case 2:
                if (!wholeUnitStyle) {
                    yearPicker.setItemAlign(2);
                    monthPicker.setItemAlign(0);
                    dayPicker.setItemAlign(1);
                } else {
                    yearPicker.setItemAlign(3);
                    monthPicker.setItemAlign(3);
                    dayPicker.setItemAlign(3);
                }
                break;
            case 1:
            case 3:
                yearPicker.setItemAlign(1);
                monthPicker.setItemAlign(0);
                dayPicker.setItemAlign(2);
                break;
            case 4:
                yearPicker.setItemAlign(2);
                monthPicker.setItemAlign(1);
                dayPicker.setItemAlign(0);
                break;
            case 5:
                if (!wholeUnitStyle) {
                    yearPicker.setItemAlign(1);
                    monthPicker.setItemAlign(2);
                    dayPicker.setItemAlign(0);
                } else {
                    yearPicker.setItemAlign(3);
                    monthPicker.setItemAlign(3);
                    dayPicker.setItemAlign(3);
                }
                break;
        }


    }

    /**
     * findPickers expects the bbk_day, bbk_month and bbk_year ids in this layout.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.torviria_timepicker_date_picker_rom13_5, this, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // In wheel mode only the Calendar fields move to the new locale; month names, pattern and
        // column order set in the constructor stay as they are.
        if (calendarStyle) {
            calendarPicker.onConfigurationChanged(newConfig);
            return;
        }
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (calendarStyle) {
            calendarPicker.onPopulateAccessibilityEvent(event);
            return;
        }
        super.onPopulateAccessibilityEvent(event);
        // The date is formatted by DateUtils with the year and date flags from selectedCalendar.
        String selectedDateUtterance = DateUtils.formatDateTime(getContext(), this.selectedCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
        event.getText().add(selectedDateUtterance);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The saved date is clamped into the current bounds before the wheels are scrolled to it.
        super.onRestoreInstanceState(state);
        if (calendarStyle) {
            return;
        }
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            setClampedDate(ss.savedYear, ss.savedMonth, ss.savedDay);
            syncPickersToCalendar();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (calendarStyle) {
            return superState;
        }
        // Month is the zero-based Calendar value; the three ints are written after the superclass
        // state.
        return new SavedState(superState, getYear(), getMonth(), getDayOfMonth());
    }

    @Deprecated
    public void setDatePickerTopBackgroundResource(int resId) {
        return;
    }

    public void setEmptyStatus(boolean empty) {
        if (calendarStyle) {
            return;
        }
        // Only sets the flag; wheels and selected date stay as they are until a listener runs.
        emptyStatus = empty;
    }

    /**
     * Forwarded only when a calendar widget exists, which is exactly calendar mode.
     */
    protected void setIsOneThirdDisplay(boolean isOneThirdDisplay) {
        if (calendarPicker == null) {
            return;
        }
        calendarPicker.setIsOneThirdDisplay(isOneThirdDisplay);
    }

    /**
     * A bound on the same calendar day as the current one is ignored, since only year and day of
     * year are compared, so a new time within that day does not apply. Otherwise the bound is
     * replaced, a later selection is pulled down to it and the wheels resync.
     */
    public void setMaxDate(long maxDate) {
        if (calendarStyle) {
            return;
        }
        this.tempCalendar.setTimeInMillis(maxDate);
        if (this.tempCalendar.get(Calendar.YEAR) != this.maxCalendar.get(Calendar.YEAR) ||
                this.tempCalendar.get(Calendar.DAY_OF_YEAR) != this.maxCalendar.get(Calendar.DAY_OF_YEAR)) {
            this.maxCalendar.setTimeInMillis(maxDate);
            if (this.selectedCalendar.after(this.maxCalendar)) {
                this.selectedCalendar.setTimeInMillis(this.maxCalendar.getTimeInMillis());
            }
            syncPickersToCalendar();
        }
    }

    /**
     * Lower-bound counterpart of setMaxDate, with the same same-day rule.
     */
    public void setMinDate(long minDate) {
        if (calendarStyle) {
            return;
        }
        this.tempCalendar.setTimeInMillis(minDate);
        if (this.tempCalendar.get(Calendar.YEAR) != this.minCalendar.get(Calendar.YEAR) ||
                this.tempCalendar.get(Calendar.DAY_OF_YEAR) != this.minCalendar.get(Calendar.DAY_OF_YEAR)) {
            this.minCalendar.setTimeInMillis(minDate);
            if (this.selectedCalendar.before(this.minCalendar)) {
                this.selectedCalendar.setTimeInMillis(this.minCalendar.getTimeInMillis());
            }
            syncPickersToCalendar();
        }
    }

    public void setSelectedItemTextColor(int color) {
        if (calendarStyle) {
            return;
        }
        dayPicker.setSelectedItemTextColor(color);
        monthPicker.setSelectedItemTextColor(color);
        yearPicker.setSelectedItemTextColor(color);
    }

    /**
     * Stores the count for later setRange calls and pushes it to the wheels; wheels not yet bound
     * are skipped.
     */
    public void setVisibleItemCount(int visibleItemCount) {
        if (calendarStyle) {
            return;
        }
        this.visibleItemCount = visibleItemCount;
        if (yearPicker != null) {
            yearPicker.setVisibleItemCount(visibleItemCount);
        }
        if (monthPicker != null) {
            monthPicker.setVisibleItemCount(visibleItemCount);
        }
        if (dayPicker != null) {
            dayPicker.setVisibleItemCount(visibleItemCount);
        }
    }

    /**
     * Applies the empty-status month and day against reference year 2020, a leap year, so February
     * offers 29 days: month 1 with day 30 fails isValidDate and is cut to 29. When the result
     * differs from the selection, selectedCalendar becomes 2020 with that month and day, clamped
     * to the bounds.
     */
    private void refreshPickers() {
        if (dayPicker.hasRange()) {
            int maxDay = getMaxDayOfMonth(2020, emptyStatusMonth);
            if (!isValidDate(2020, emptyStatusMonth, emptyStatusDayOfMonth)) {
                emptyStatusDayOfMonth = maxDay;
            }
            // 重新设置范围
            dayPicker.setRange(1, maxDay, visibleItemCount);
            if (emptyStatusMonth == 1) {
                // 空状态下二月显示 29 天
                dayPicker.setRange(1, 29, visibleItemCount);
            }
            dayPicker.setScrollItemPositionByRange(emptyStatusDayOfMonth);
        }
        // emptyStatusMonth must be 0 to 11 or the array lookup throws.
        monthPicker.setScrollItemPositionByRange(monthNames[emptyStatusMonth]);

        if (!isDateChanged(2020, emptyStatusMonth, emptyStatusDayOfMonth)) {
            return;
        }
        setClampedDate(2020, emptyStatusMonth, emptyStatusDayOfMonth);
    }

    /**
     * Used by the wheel listeners whenever empty status applies.
     */
    private void refreshPickersAndNotify() {
        refreshPickers();
        sendAnnouncementEvent();
    }

    /**
     * Also the end point of onPickerValueChanged. An unchanged date returns early with no event;
     * otherwise the date is clamped, the wheels follow and a TYPE_VIEW_SELECTED event is sent.
     * Calendar mode reinitializes the calendar widget instead.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        if (calendarStyle) {
            calendarPicker.init(year, month, dayOfMonth);
            return;
        }
        // 如果日期一样，则直接返回，不进行其他操作。
        if (!isDateChanged(year, month, dayOfMonth)) {
            return;
        }
        setClampedDate(year, month, dayOfMonth);
        syncPickersToCalendar();
        sendTextChangedEvent();
    }


    /**
     * Carries the wheel-mode selection through state saves; writeToParcel and the Parcel
     * constructor must keep the same year, month, day order.
     */
    private static final class SavedState extends BaseSavedState {
        private final int savedYear;
        private final int savedMonth;
        private final int savedDay;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            this.savedYear = year;
            this.savedMonth = month;
            this.savedDay = day;
        }

        private SavedState(Parcel in) {
            super(in);
            this.savedYear = in.readInt();
            this.savedMonth = in.readInt();
            this.savedDay = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.savedYear);
            dest.writeInt(this.savedMonth);
            dest.writeInt(this.savedDay);
        }
    }

    /**
     * Tells onPickerValueChanged which single field the changed wheel text replaces.
     */
    private enum DateType {
        YEAR,
        MONTH,
        DAY
    }
}
