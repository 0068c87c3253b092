/*
 * Preference row offering two mutually exclusive alarm modes, notice (0) and ring (1), each shown
 * as a radio button inside a tappable layout. The mode can be set with setAlarmMode before or
 * after binding. onBindViewHolder applies the stored mode, the padding, a themed rounded
 * background and a layout that depends on locale and font size. Exclusivity is kept by hand:
 * checking one button unchecks the other and reports the chosen mode to the AlarmModeListener
 * given to the three-argument constructor. Change listeners are attached only after the initial
 * state is applied, so binding itself does not notify the listener.
 */
package com.android.notes.remind.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.utils.DeviceUtils4;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.TextSizeUtils;
import com.torviria.core.utils.G2CornerUtil;
import com.torviria.widget.selection.VRadioButton;

import java.util.Locale;

import theme.ThemeColorManager;

public class AlarmModePreference extends Preference {

    private static final String TAG = "AlarmModePreference";

    interface AlarmModeListener {
        void onModeSelected(int mode);
    }

    private View itemView;
    /**
     * Selected mode: 0 shows notice, and any other value shows ring.
     */
    private int alarmMode = 0;
    private VRadioButton noticeRadioButton;
    private VRadioButton ringRadioButton;
    private AlarmModeListener modeListener;
    private RadioGroup radioGroup;
    /**
     * True when this row is last in its group. It then rounds only the bottom corners and drops
     * the extra top padding.
     */
    private boolean roundBottom = false;

    public AlarmModePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AlarmModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The row is not persisted: the mode lives only in alarmMode and is pushed in through
     * setAlarmMode.
     */
    public AlarmModePreference(Context context, boolean roundBottom, AlarmModeListener listener) {
        super(context);
        this.roundBottom = roundBottom;
        setLayoutResource(2131493600);
        setPersistent(false);
        modeListener = listener;
    }

    /**
     * Checking notice reports mode 0 and unchecks ring. That uncheck reaches onRingChecked with
     * false, which only logs, so the listener fires once per selection.
     */
    private void onNoticeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            modeListener.onModeSelected(0);
            ringRadioButton.setChecked(false);
        } else {
            LogUtils.i(TAG, " <setChecked>  mRadioButtonRing");
        }
    }

    /**
     * Mirror of onNoticeChecked for the ring button, reporting mode 1.
     */
    private void onRingChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            modeListener.onModeSelected(1);
            noticeRadioButton.setChecked(false);
        } else {
            LogUtils.i(TAG, " <setChecked>  mRadioButtonNotice");
        }
    }

    /**
     * Needs a bound view. The drawable variant and the corner rounding both follow roundBottom,
     * using the theme's level-4 corner radius.
     */
    private void applyItemBackground() {
        if (itemView == null)
            return;
        com.torviria.widget.vclickdrawable.c_2 by;
        if (roundBottom) {
            by = new com.torviria.widget.vclickdrawable.c_2(getContext(), 3, true);
        } else {
            by = new com.torviria.widget.vclickdrawable.c_2(getContext(), 1, true);
        }

        by.R(0);
        by.O(ColorStateList.valueOf(ThemeColorManager.getInstance().getAccentColor(getContext())));
        itemView.setBackground(by);

        float radius = ThemeColorManager.getInstance().getCornerRadius(4);
        // These flags round only the two bottom corners; otherwise all four corners are rounded.
        if (roundBottom) {
            G2CornerUtil.setViewG2Corner(itemView, radius, false, false, true, true);
        } else {
            G2CornerUtil.setViewG2Corner(itemView, radius);
        }
    }

    // padding 调整最上面加4dp垂直间距 || 底部加4dp垂直间距
    private void applyItemPadding() {
        if (itemView == null)
            return;

        // Left and right padding keep the layout's values; only the vertical padding is set here.
        itemView.setPadding(itemView.getPaddingLeft(), DisplayUtils.dpToPx(roundBottom ? 0.0F : 4.0F),
                itemView.getPaddingRight(), DisplayUtils.dpToPx(4.0F));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        // Stored so the padding and background helpers can reach the currently bound view.
        itemView = view;
        applyItemPadding();
        applyItemBackground();

        radioGroup = view.findViewById(2131298758);
        LinearLayout noticeLayout = view.findViewById(2131298031);
        LinearLayout ringLayout = view.findViewById(2131298042);
        noticeRadioButton = view.findViewById(2131298760);
        ringRadioButton = view.findViewById(2131298761);
        // Tapping anywhere in a layout checks its button. It never unchecks, so a selected mode
        // stays selected.
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeRadioButton.setChecked(true);
            }
        });
        ringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringRadioButton.setChecked(true);
            }
        });
        // The initial state is applied before the listeners are attached below, so binding does
        // not fire onModeSelected.
        if (alarmMode == 0) {
            noticeRadioButton.setChecked(true);
            ringRadioButton.setChecked(false);
        } else {
            noticeRadioButton.setChecked(false);
            ringRadioButton.setChecked(true);
        }

        int fontLevel = TextSizeUtils.getFontLevel(getContext());
        LogUtils.i(TAG, "fontLeave =  " + fontLevel);
        // Font-level threshold: 4 for export builds, 6 otherwise. Example: on a non-export special
        // device, level 5 gives a horizontal row, while level 6 stacks the buttons vertically.
        int fontLevel4 = 4;
        if (!DisplayUtils.isExportProject()) {
            fontLevel4 = 6;
        }
        boolean isSpecialDevice = DeviceUtils4.isSpecialDevice();
        // The row is horizontal only on special devices with a small enough font; every other case
        // is vertical.
        if (isSpecialDevice && (fontLevel < fontLevel4)) {
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        } else {
            radioGroup.setOrientation(RadioGroup.VERTICAL);

            String localLanguage = "";
            try {
                Locale locale = Locale.getDefault();
                localLanguage = locale.getLanguage();
                // Vertical-layout tweaks per language. For "be", the notice label gets a line
                // break after its second word. For "ru", both labels get balanced line breaking
                // with hyphenation. Any failure is ignored and leaves the default text layout.
                if ("be".equals(localLanguage)) {
                    String noticeStr = insertNewLineAfterSecondSpace(getContext().getString(2131755369));
                    noticeRadioButton.setText(noticeStr);
                } else if ("ru".equals(localLanguage)) {
                    noticeRadioButton.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
                    noticeRadioButton.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
                    ringRadioButton.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
                    ringRadioButton.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
                }
            } catch (Exception ignore) {
            }
        }
        noticeRadioButton.setOnCheckedChangeListener((v, flag) -> onNoticeChecked(v, flag));
        ringRadioButton.setOnCheckedChangeListener((v, flag) -> onRingChecked(v, flag));
    }

    /**
     * 在第二个空格之后插入换行符。
     */
    public String insertNewLineAfterSecondSpace(String input) {
        // Example: "a b c d" has spaces at indices 1 and 3, so the result is "a b \nc d". Any
        // exception is logged, and the input is returned unchanged.
        try {
            if (input == null || input.isEmpty()) {
                return input; // 处理空字符串或null输入
            }

            // 找到第一个空格的位置
            int firstSpaceIndex = input.indexOf(' ');
            if (firstSpaceIndex == -1 || firstSpaceIndex == input.length() - 1) {
                return input; // 如果没有找到空格或第一个空格位于末尾，则直接返回原字符串
            }

            // 找到第二个空格的位置
            int secondSpaceIndex = input.indexOf(' ', firstSpaceIndex + 1);
            if (secondSpaceIndex == -1 || secondSpaceIndex == input.length() - 1) {
                return input; // 如果没有找到第二个空格或第二个空格位于末尾，则直接返回原字符串
            }

            // 在第二个空格后面插入换行符
            return input.substring(0, secondSpaceIndex + 1) + "\n" + input.substring(secondSpaceIndex + 1);
        } catch (Exception e) {
            LogUtils.e(TAG, "insertNewLineAfterSecondSpace:" + e.getMessage());
        }
        return input;
    }

    public void setAlarmMode(int alarmMode) {
        // Always stores the mode, but updates the buttons only once they are bound. After binding
        // the listeners are attached, so a call that changes the checked button also notifies
        // modeListener.
        LogUtils.i(TAG, hashCode() + " <setChecked> " + alarmMode + " ," +
                "mRadioButtonNotice =" + noticeRadioButton + ", mRadioButtonRing =" + ringRadioButton + ",alarmMode = " + alarmMode);
        this.alarmMode = alarmMode;
        if (noticeRadioButton == null || ringRadioButton == null) {
            return;
        }
        if (alarmMode == 0) {
            noticeRadioButton.setChecked(true);
            ringRadioButton.setChecked(false);
        } else {
            noticeRadioButton.setChecked(false);
            ringRadioButton.setChecked(true);
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }
}
