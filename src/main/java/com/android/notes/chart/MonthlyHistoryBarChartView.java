/*
 * Draws a horizontally scrollable bar chart of monthly totals, one bar per sixth of the screen,
 * with amounts above bars, month or "today" text below and year labels under the chart.
 * setChartData or setHistoryList turns newest-first totals into oldest-to-newest HistoryItem
 * entries, then derives the scroll range, bar positions, the visible maximum and the Y labels.
 * onDraw plays a 27-frame grow animation or lays bars out from scrollOffset, which drags,
 * ScrollAnimator flings and setClickIndex change. When scrolling settles, a change in the rounded
 * visible maximum eases bars to new heights over 20 frames. Taps and setClickIndex move the
 * selected bar and notify ClickIndexListener.
 */
package com.android.notes.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.bill.BillUtils;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdExceptionUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Sizes come from the display's pixel width rather than the view's measured width, and all
 * coordinates here are pixels; the worked numbers in these comments use a 1080-pixel width at
 * density 3.
 */
public class MonthlyHistoryBarChartView extends View {

    // 绘图相关参数
    private int chartLeft = 0;// 图表左边距（绘制坐标系原点）
    /**
     * Shared base Y of every bar (126 dp, 378 px at density 3); bar tops, the axis line, the month
     * labels and the year labels are all placed relative to it.
     */
    private float chartBottom = 0;// 图表底部（绘制坐标系原点）
    /**
     * Six scale labels built by updateYLabels, largest first; getYCoordinate reads back only the
     * first, as the amount whose bar rises four fifths of chartBottom above the base.
     */
    private List<String> yLabels;// Y轴坐标显示值
    /**
     * Snapshot of yLabels taken just before they are rebuilt, and only when updateDataMax reports
     * that the rounded scale changed.
     */
    private List<String> cachedYLabels;// 缓存Y轴坐标显示
    private int textBaselineOffset = 0; // 字体基准线偏移量
    private int chartWidth = 0; // 图表宽度
    private int labelTopMargin = 0; // 标签距离柱状图的顶边距
    private int labelHeight = 0; // 标签高度
    private int titleHeight = 0; // 标题高度
    private int labelGap = 0;// 标签间距
    /**
     * Both bar colors are static and read from the application's resources when the class loads,
     * so NotesApplication.getInstance() must already return an instance by then.
     */
    private static int unusableBarColor = NotesApplication.getInstance().getResources()
            .getColor(R.color.button_not_usable); // 未选中的柱条颜色
    private static int activeBarColor = NotesApplication.getInstance().getResources()
            .getColor(R.color.button_color); // 选中的柱条颜色
    
    // 数据相关参数
    private List<HistoryItem> historyList = new ArrayList<>();
    /**
     * Top Y per bar as last settled by drawBars. While maxChanged is true it still holds the old
     * tops that the rescale animation eases away from; setHistoryList replaces it with a
     * zero-filled array sized to the data.
     */
    private float[] barTops;
    /**
     * Largest total among the bars that were visible when updateDataMax last replaced it; it
     * survives new data sets and is replaced only when its rounded scale differs, or when it is
     * not positive.
     */
    private int maxValue;
    
    /**
     * Screen X of the previous touch event, updated on every ACTION_MOVE so each move scrolls by
     * the distance since the last event, not since ACTION_DOWN.
     */
    private float rawX;
    private float downX;
    private float downY;
    
    // 绘制相关参数
    private Paint labelPaint; // 标签画笔
    private Paint barPaint; // 未选中的柱条画笔
    private Paint activeBarPaint; // 选中的柱条画笔
    private Paint dividerPaint; // 分割线画笔
    private Paint titlePaint;// 大标题画笔
    private Paint subtitlePaint;// 小标题画笔
    private Paint dateTextPaint;// 日期标签画笔

    private TextPaint textPaint; // 绘制柱条文字的画笔
    private TextPaint highlightTextPaint;// 绘制柱条文字的画笔，特殊处理“今天”
    private Rect textBounds = new Rect();// 获取底部标签文字长宽
    private RectF barRect = new RectF();// 当前绘制的柱条区域
    private static float xOffsetValue = 0;// 图表宽度六等分后的单位宽度
    private int barWidth = 0; // 柱条宽度
    private float extraOffset;
    /**
     * Length of the whole bar strip: leftBound plus one pitch per month plus the small slot
     * offset, which at 1080 px cancel to 180 × n.
     */
    private int maxOffset = 0;
    /**
     * Width from leftBound to the screen's right edge, 1083 at 1080 px; subtracting it from
     * maxOffset gives the largest allowed scroll.
     */
    private int visibleWidth = 0;

    //动画相关参数
    private int growStep = 0; // 开机动画步骤
    private int labelStep = 0; // 标签动画的步骤
    private int moveStep = 0;

    /**
     * Fraction of the height change applied on each of the 20 rescale frames; the final 1 lands
     * every bar exactly on its new top.
     */
    private static final float[] moveEasingTable = { 0.020F, 0.070F, 0.164F, 0.300F, 0.450F,
            0.575F, 0.668F, 0.740F, 0.800F, 0.845F, 0.880F, 0.910F, 0.935F, 0.955F, 0.970F,
            0.980F, 0.990F, 0.995F, 0.998F, 1F };
    private static final float[] offsetSteps = { 0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 0.6F, 0.7F, 0.8F,
            0.9F, 1.0F, -1.0F, -0.9F, -0.8F, -0.7F, -0.6F, -0.5F, -0.4F, -0.3F, -0.2F, -0.1F };
    // 开机动画步骤缓存中间过度值
    private static final float[] growEasingTable = { 0.000F, 0.058F, 0.139F, 0.236F, 0.333F, 0.422F,
            0.502F, 0.572F, 0.632F, 0.684F, 0.732F, 0.770F, 0.807F, 0.836F, 0.864F, 0.888F, 0.909F,
            0.927F, 0.942F, 0.955F, 0.967F, 0.976F, 0.983F, 0.990F, 0.994F, 0.998F, 0.999F };

    /**
     * Rising fractions for the amount labels during the start animation; with 18 entries,
     * labelStep holds at the last one while the bars finish their 27 frames.
     */
    private static final float[] labelEasingTable = { 0.000F, 0.218F, 0.404F, 0.537F, 0.636F,
            0.713F, 0.773F, 0.822F, 0.862F, 0.894F, 0.921F, 0.943F, 0.960F, 0.973F, 0.983F, 0.991F,
            0.996F, 0.999F };

    private int barSpacing = 0; // 每个组合柱状图的间隙

    private int leftPadding;
    private int extraRight;

    /**
     * These three, like xOffsetValue, are static, so all instances share them and each constructor
     * rewrites them from the display width; at 1080 px they are −3, 1259 and 0.
     */
    private static float leftBound = 0;
    private static float rightBound = 0;
    private static float startX = 0;

    /**
     * Largest scrollOffset that clampScroll accepts, maxOffset − visibleWidth + startX; at that
     * offset the newest bar's right edge meets the screen's right edge (1077 for 12 months at 1080
     * px).
     */
    private float scrollLimit = 0;

    /**
     * First January bar in view, recomputed each frame by updateLeftAndFirstItem2 together with
     * leftItem; the two decide which year labels drawCurrentTime2 shows.
     */
    private HistoryItem firstMonthItem; // 每年首月数据
    /**
     * Left X of every bar, rebuilt from scrollOffset by updateBarPositions and indexed like
     * historyList.
     */
    private float[] barXPositions;

    /**
     * Also forced to true during the start animation; drawBars and drawStartAnimation keep
     * requesting frames while it is set.
     */
    private boolean maxChanged; // 最大值较上一次绘制是否有变化

    private int selectedIndex = -1; // 点击时选中的下标
    /**
     * Starts at −100 so no bar index matches it before the first selection; handleClick ignores a
     * tap on the bar whose index equals it.
     */
    private int lastClickIndex = -100; // 点击/滚动后选中的下标
    private boolean isIndexChanging = false; // 正在改变点击的下标而滚动屏幕

    /**
     * How far the strip is shifted left in pixels; each bar's X is its base position minus this,
     * so larger values bring newer months into view. Below zero until setHistoryList sets it.
     */
    private float scrollOffset = -1f; // 起始滚动位置
    private float movingDistance = 0F; // 当前滚动距离

    private HistoryItem leftItem; // 图表左侧边界第一个可见柱状图的数据

    private ArrayList<ClickIndexListener> clickListeners = new ArrayList<>();

    /**
     * −1 means unset, which makes initListData2 end the months at the current date; maxMonth is
     * 0-based, as Date and Calendar expect.
     */
    private int maxYear = -1;
    private int maxMonth = -1;

    //排序比较器:金额由大到小排序
    private Comparator<HistoryItem> amountComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            HistoryItem preBean = (HistoryItem) first;
            HistoryItem nextBean = (HistoryItem) second;
            // Sorts by total, largest first. Totals are compared as exact values.
            return Double.compare(nextBean.total, preBean.total);
        }
    };

    private boolean clickPending; // 是否发生点击事件

    /**
     * When true, onDraw plays the grow animation until growStep passes the last growEasingTable
     * index and only then switches to the settled layout; when false it draws the settled layout
     * directly.
     */
    public boolean startAnimationEnabled = true; // 控制是否执行开机动画
    /**
     * initListData2 reads the current month from it before addMonths uses it as scratch, then
     * replaces it with a fresh instance so the next call again starts from the present.
     */
    public Calendar calendar;// 日期

    /**
     * Stored by setDataList as passed; each element is an int[] whose first two entries are logged
     * as year and month.
     */
    private ArrayList<int[]> yearMonthPairs;

    public MonthlyHistoryBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = Calendar.getInstance();
        yLabels = new ArrayList<String>();
        cachedYLabels = new ArrayList<String>();
        initView();
    }

    /**
     * Creates every paint and converts the fixed sizes to pixels; all layout values used by
     * drawing and scrolling come from here, so it runs before any data is set.
     */
    private void initView() {
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.parseColor("#818181"));

        dateTextPaint = new Paint();
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setColor(Color.parseColor("#818181"));
        dateTextPaint.setTextSize(StaticUtils.dipToPx(getContext(), 10));

        barPaint = new Paint();
        barPaint.setColor(unusableBarColor);
        activeBarPaint = new Paint();
        activeBarPaint.setColor(activeBarColor);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(2);
        // Night mode is read once here, so the divider color is fixed for the life of the view.
        if (StaticUtils.isNightMode) {
            dividerPaint.setColor(Color.parseColor("#888888"));
        } else {
            dividerPaint.setColor(Color.parseColor("#33000000"));
        }

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.parseColor("#FF343434"));
        subtitlePaint = new Paint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setColor(Color.parseColor("#FF343434"));
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#818181"));
        textPaint.setTextSize(StaticUtils.dipToPx(getContext(), 10));
        highlightTextPaint = new TextPaint(textPaint);
        highlightTextPaint.setTextSize(StaticUtils.dipToPx(getContext(), 12));

        // 尺寸参数
        chartBottom = dpToPx(126);
        chartLeft = dpToPx(0);
        labelTopMargin = dpToPx(2);
        labelHeight = dpToPx(21);
        titleHeight = dpToPx(18);
        labelGap = dpToPx(2);
        // Six months fill the screen's width (1080 px on a 360 dp screen at density 3).
        chartWidth = getResources().getDisplayMetrics().widthPixels;
        labelPaint.setTextSize(StaticUtils.dipToPx(getContext(), 12));
        leftPadding = dpToPx(0);
        extraRight = dpToPx(0);
        textBaselineOffset = dpToPx(2);
        // These two sizes are raw pixels, unlike the dp-converted sizes around them.
        titlePaint.setTextSize(24);
        subtitlePaint.setTextSize(24);

        barSpacing = dpToPx(1);
        barWidth = chartWidth / 6 - barSpacing;
        extraOffset = 0;

        // 计算位置信息
        xOffsetValue = (chartWidth - chartLeft) / 6f;
        leftBound = xOffsetValue - barSpacing * 2 - barWidth + chartLeft;
        rightBound = chartLeft + 6 * xOffsetValue + (barSpacing + barWidth) - 1;
        startX = xOffsetValue - barSpacing - barWidth;
    }

    /**
     * Each frame first clears leftItem and firstMonthItem, since updateLeftAndFirstItem2 only
     * assigns them while they are null; any exception from drawing is logged so it does not
     * propagate out of onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            firstMonthItem = null;
            leftItem = null;
            if (startAnimationEnabled) {
                if (growStep <= growEasingTable.length - 1) {
                    // Runs before drawStartAnimation, which recomputes positions only on its first
                    // frame, so here it reads positions from setHistoryList or the previous frame.
                    updateLeftAndFirstItem2();
                    drawStartAnimation(canvas);
                    drawBaseline(canvas);
                    drawCurrentTime2(canvas);
                } else {
                    // The offset is clamped before positions are derived from it, and leftItem and
                    // firstMonthItem are then found from this frame's positions.
                    clampScroll();
                    updateBarPositions();
                    updateLeftAndFirstItem2();
                    drawBars(canvas);
                    drawBaseline(canvas);
                    drawCurrentTime2(canvas);
                }
            } else {
                clampScroll();
                updateBarPositions();
                updateLeftAndFirstItem2();

                // The axis is drawn again after the bars, so the later call paints it over the bar
                // bottoms.
                drawBaseline(canvas);// 画坐标系
                drawBars(canvas);// 画柱状图
                drawBaseline(canvas);
                drawCurrentTime2(canvas);// 画年份标签
            }
        } catch (Exception e) {
            e.printStackTrace();
            NoteLog.error("MonthlyHistoryBarChartView","onDraw," + e.getMessage());
        }
    }

    /**
     * Walks bars oldest first. leftItem becomes the first bar whose right edge reaches leftBound,
     * the leftmost bar still partly visible; firstMonthItem becomes the first January bar whose
     * right edge also lies at or before chartWidth − leftBound, that is between −3 and 1083 at
     * 1080 px.
     */
    private void updateLeftAndFirstItem2() {
        int i;
        NoteLog.debug("MonthlyHistoryBarChartView", "updateLeftAndFirstItem()");
        for (i = 0; i < historyList.size(); i++) {
            if ((barXPositions[i] + barWidth) >= leftBound) {
                if (leftItem == null) {
                    leftItem = historyList.get(i);
                }

                if ((barXPositions[i] + barWidth) <= (chartWidth - leftBound)) {
                    if ((historyList.get(i).firstMonth)
                            && (this.firstMonthItem == null)) {
                        this.firstMonthItem = historyList.get(i);
                    }

                    NoteLog.verboseIfEnabled("MonthlyHistoryBarChartView", "mHistoryList.get(i).firstMonth=" + historyList.get(i).firstMonth);
                }
            }
            NoteLog.verboseIfEnabled("MonthlyHistoryBarChartView", "updateLeftAndFirstItem : mFirstMonth=" + this.firstMonthItem + ", mDataLeft=" + this.leftItem);
        }
    }

    /**
     * Draws bars, their amounts and their month labels at heights from the current yLabels. When
     * maxChanged is set, each frame blends the stored barTops toward the new tops by
     * moveEasingTable[moveStep] and requests another frame until the 20th.
     */
    private void drawBars(Canvas canvas) {
        int stopScroll = 0;
        NoteLog.verboseIfEnabled("MonthlyHistoryBarChartView", "mXOffsetValue=" + xOffsetValue + " mRight=" + leftBound + "  mStartX=" + startX);
        // Not rescaling: moveStep returns to 0 so the next rescale starts from its first frame.
        if (this.maxChanged) {
            stopScroll = 1;
        } else {
            this.moveStep = 0;
        }

        for (int i = 0; i < historyList.size(); i++) {
            // A bar is drawn when the following bar's left edge has reached chartLeft + startX and
            // its own left edge is not past rightBound; the last bar is tested against itself, as
            // it has no follower.
            if ((barXPositions[(i == (historyList.size() - 1) ? i : i + 1)] >= chartLeft + startX)
                    && (barXPositions[i] <= rightBound)) {
                this.barRect.left = barXPositions[i];

                float targetTop;
                // Settled: the top goes straight to the target and is stored, so a later rescale
                // eases from this height.
                if (!this.maxChanged) {
                    targetTop = getYCoordinate((int) historyList.get(i).total);
                    if (this.barRect.top < 0) {
                        this.barRect.top = 0;
                    }
                    this.barRect.top = targetTop;
                    this.barTops[i] = this.barRect.top;
                } else {
                    // Example: stored top 191, new target 250 and step 3 (0.300) give 191 + 59 ×
                    // 0.3 = 208.7.
                    targetTop = getYCoordinate((int) historyList.get(i).total);
                    if (targetTop > this.barTops[i]) {
                        this.barRect.top = (this.barTops[i] + (targetTop - this.barTops[i])
                                * moveEasingTable[this.moveStep]);
                    } else if (targetTop < this.barTops[i]) {
                        this.barRect.top = (this.barTops[i] - (this.barTops[i] - targetTop)
                                * moveEasingTable[this.moveStep]);
                    } else {
                        this.barRect.top = targetTop;
                    }
                }
                this.barRect.right = (this.barRect.left + barWidth);
                this.barRect.bottom = this.chartBottom;

                // A bar reaching past rightBound is cut off there.
                if ((this.barRect.right >= rightBound) && (this.barRect.left <= rightBound)
                        && (this.barRect.left >= rightBound - barWidth)) {
                    this.barRect.right = rightBound;
                }

                Paint paint = this.barPaint;
                if (i == selectedIndex) {
                    paint = this.activeBarPaint;
                }
                // A bar overlapping leftBound is drawn from leftBound; one whose right edge ends
                // at or before leftBound is not drawn.
                if (this.barRect.left <= rightBound) {
                    if (this.barRect.left >= leftBound) {
                        canvas.drawRect(this.barRect, paint);
                    } else if ((this.barRect.left < leftBound)
                            && (this.barRect.left > leftBound - barWidth)) {
                        this.barRect.left = leftBound;
                        canvas.drawRect(this.barRect, paint);
                    }
                }

                String insertString = BillUtils.amountFormat.format(historyList.get(i).total);

                float translateOri = 0;
                // Same eased offset as the bar, so the amount moves with its bar during a rescale;
                // once settled, barTops equals the target and the offset is 0.
                targetTop = getYCoordinate((int) historyList.get(i).total);
                if (targetTop > this.barTops[i]) {
                    translateOri += (targetTop - this.barTops[i]) * moveEasingTable[this.moveStep];
                } else if (targetTop < this.barTops[i]) {
                    translateOri -= (this.barTops[i] - targetTop) * moveEasingTable[this.moveStep];
                }

                // The translate is undone by restoring this save count, so later drawing in the
                // frame is not shifted.
                int count = canvas.save();
                StaticLayout textSl = new StaticLayout(insertString, textPaint, barWidth,
                        Alignment.ALIGN_CENTER, 1, 0, false);
                // Centres the wrapped text on its anchor by half its layout height; strings longer
                // than 11 characters are lifted a further textBaselineOffset.
                float translateTop = insertString.length() > 11 ? translateOri - textSl.getHeight()
                        / 2.0F - textBaselineOffset : translateOri - textSl.getHeight() / 2;
                canvas.translate(barXPositions[i], barTops[i] - textBaselineOffset - labelHeight / 2
                        + labelGap + translateTop);
                textSl.draw(canvas);
                if (count >= 1) {
                    canvas.restoreToCount(count);
                }

                // The current month shows the resource "today" text in the larger highlight paint,
                // laid out centred in the bar's width just under the axis.
                if (getResources().getString(R.string.bill_today).equals(historyList.get(i).showDay)) {
                    int labelSaveCount = canvas.save();
                    StaticLayout textSl2 = new StaticLayout(historyList.get(i).showDay,
                            this.highlightTextPaint, barWidth, Alignment.ALIGN_CENTER, 1, 0, false);
                    if (barRect.right <= rightBound) {
                        if (barXPositions[i] >= leftBound) {
                        } else if (barXPositions[i] < leftBound
                                && barXPositions[i] > leftBound - barWidth) {
                            barRect.left = leftBound;
                        }
                        canvas.translate(barXPositions[i], barRect.bottom + labelTopMargin);
                        textSl2.draw(canvas);
                    }
                    if (labelSaveCount >= 1) {
                        canvas.restoreToCount(labelSaveCount);
                    }
                } else {
                    // Other month labels are centred by their measured width, with the baseline
                    // one text height plus labelTopMargin below the axis.
                    this.labelPaint.getTextBounds(historyList.get(i).showDay, 0,historyList.get(i).showDay.length(), textBounds);
                    if (this.barRect.right <= rightBound) {
                        if (this.barXPositions[i] >= leftBound) {
                            canvas.drawText(historyList.get(i).showDay, this.barXPositions[i]
                                    + (barWidth - this.textBounds.width()) / 2, this.barRect.bottom
                                    + this.textBounds.height() + labelTopMargin, this.labelPaint);
                        } else if (this.barXPositions[i] < leftBound
                                && this.barXPositions[i] > leftBound - barWidth) {
                            this.barRect.left = leftBound;
                            canvas.drawText(historyList.get(i).showDay, this.barXPositions[i]
                                    + (barWidth - this.textBounds.width()) / 2, this.barRect.bottom
                                    + this.textBounds.height() + labelTopMargin, this.labelPaint);
                        }
                    }
                }
            }
        }

        // After the frame drawn with the last fraction the rescale ends and no further frame is
        // requested.
        if (this.moveStep == moveEasingTable.length - 1) {
            this.maxChanged = false;
            stopScroll = 0;
        }
        if (this.maxChanged) {
            this.moveStep += 1;
        }
        if (stopScroll != 0) {
            invalidate();
        }
    }

    /**
     * Takes the "yyyy-MM" form written by initListData2 and returns its year. On an unexpected
     * string it logs and returns whatever was built so far.
     */
    private String formatYearLabel(String dateStr) {
        StringBuilder dMonthBuilder = new StringBuilder();
        try {
            // Without a hyphen, split yields the whole string, which is returned as is; only a
            // null string reaches the catch, leaving an empty label.
            String[] dataSplit = dateStr.split("-");
            dMonthBuilder.append(dataSplit[0]);
        } catch (Exception e) {
            e.printStackTrace();
            NoteLog.error("MonthlyHistoryBarChartView","day = " + dateStr + ",  " + e.getMessage());
        }
        return dMonthBuilder.toString();
    }

    /**
     * Reallocates the array only when the item count changes, then places bar i at leftBound +
     * pitch × i − scrollOffset + (xOffsetValue − startX − barWidth). At 1080 px the constants
     * cancel to 180 × i − scrollOffset, so with 12 months and offset 1077 the last bar spans 903
     * to 1080.
     */
    private void updateBarPositions() {
        if ((this.barXPositions == null) || (this.barXPositions.length != historyList.size())) {
            this.barXPositions = null;
            this.barXPositions = new float[historyList.size()];
        }
        int i = 0;
        while (i < historyList.size()) {
            barXPositions[i] = leftBound + (barSpacing + barWidth) * i - scrollOffset + (xOffsetValue - startX - barWidth);
            i++;
        }
    }

    /**
     * Maps an amount to a Y pixel: the first Y label is turned back into a number, then y =
     * chartBottom − (4/5 × chartBottom) × total / label. With chartBottom 378, label "2000" and
     * total 1234: 378 − 302.4 × 1234 / 2000 = 191.4, returned as 191. With no labels, or an
     * unparseable one, the divisor stays 1.
     */
    private int getYCoordinate(int dataTotal) {
        float baseLabel = 1.0F;
        if (yLabels.size() > 0) {
            try {
                // Labels under 100000 are plain integers and parse here; suffixed ones fall into
                // the catch.
                baseLabel = Integer.valueOf(yLabels.get(0)).intValue();
            } catch (NumberFormatException e) {
                try {
                    String tmpString = yLabels.get(0);
                    // DecimalFormat follows the default locale, so formatAmount may have written a
                    // comma as the decimal mark; it is turned into a dot before parsing.
                    if (yLabels.get(0).contains(",")) {
                        tmpString = tmpString.replace(",", ".");
                        NoteLog.error("MonthlyHistoryBarChartView","NumberFormatException 1: " + e.getMessage());
                        VcdExceptionUtils.reportException("getYCoordByData","MoneyFormatError");
                    }
                    // Undoes formatAmount's suffixes: "12.5w" gives 125000 and "250k" gives
                    // 250000.
                    if (yLabels.get(0).endsWith("w")) {
                        baseLabel = Float.valueOf(tmpString.replace("w", "")).floatValue() * 10000;
                    } else if (yLabels.get(0).endsWith("k")) {
                        baseLabel = Float.valueOf(tmpString.replace("k", "")).floatValue() * 1000;
                    }
                } catch (NumberFormatException ex) {
                    NoteLog.error("MonthlyHistoryBarChartView","NumberFormatException 2: " + ex.getMessage());
                } catch (IndexOutOfBoundsException ie) {
                    NoteLog.error("MonthlyHistoryBarChartView","IndexOutOfBoundsException: " + ie.getMessage());
                }
            }
        }
        float bodyHeight = 4 * this.chartBottom / 5;

        return (int) (chartBottom - bodyHeight * dataTotal / baseLabel);
    }

    /**
     * Returns the item with the largest total, or null when there is no data or sorting fails.
     * Sorting happens on a copy, so historyList keeps its month order.
     */
    public HistoryItem getDataMax() {
        if ((historyList == null) || (historyList.size() <= 0)) {
            return null;
        }
        
        List list = new ArrayList();
        HistoryItem result;
        try {
            list.addAll(historyList);
            Collections.sort(list, amountComparator);

            result = (HistoryItem) list.get(0);

            return result;
        } catch (Exception e) {
            return null;
        } finally {
            list.clear();
        }
    }

    /**
     * Finds the largest total among bars passing the same visibility test drawBars uses and
     * reports whether its rounded scale differs from that of maxValue. Example: maxValue 1234 and
     * a new visible maximum of 1800 both round to 2000, so it returns false and maxValue stays
     * 1234. barXPositions must already match the current scroll.
     */
    private boolean updateDataMax() {
        int i;
        boolean result = false;
        try {
            if ((historyList != null) && (historyList.size() > 0)) {
                List list = new ArrayList();
                for (i = 0; i < historyList.size(); i++) {
                    if ((barXPositions[(i == historyList.size() - 1 ? i : i + 1)] >= chartLeft + startX)
                            && (barXPositions[i] <= rightBound)) {
                        NoteLog.verboseIfEnabled("MonthlyHistoryBarChartView","updateDataMax : list.add=" + historyList.get(i) + " List.size()=" + historyList.size());
                        list.add(historyList.get(i));
                    }
                }

                Collections.sort(list, amountComparator);

                if ((list.size() > 0)
                        && (calcNiceMax((int) ((HistoryItem) list.get(0)).total) != calcNiceMax(this.maxValue))) {
                    result = true;
                    this.maxValue = (int) ((HistoryItem) list.get(0)).total;
                }

                // Covers the first data set: maxValue starts at 0, and a visible maximum of 300
                // rounds to 500 just as 0 does, so without this it would stay 0.
                if ((this.maxValue <= 0) && (list.size() > 0)) {
                    this.maxValue = (int) ((HistoryItem) list.get(0)).total;
                }
                list.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            NoteLog.error("MonthlyHistoryBarChartView","updateDataMax--" + e.getMessage());
            return false;
        }
        return result;
    }

    /**
     * Draws the year labels under the chart. When the leftmost visible bar matches the first
     * January bar in view, one label sits 16 dp right of it, or of the drawing area's left edge
     * once the bar scrolls off. Otherwise the January bar's year travels with that bar, while the
     * previous year, taken from the leftmost bar, stays pinned at the left and is pushed out and
     * faded as January approaches.
     */
    private void drawCurrentTime2(Canvas canvas) {
        NoteLog.verboseIfEnabled("MonthlyHistoryBarChartView", "--drawCurrentTime()--");

        if (leftItem == null) {
            NoteLog.error("MonthlyHistoryBarChartView","null == mDataLeft");
            return;
        }
        boolean sameDay = (this.firstMonthItem != null)
                && (this.firstMonthItem.isSameDay(this.leftItem));
        NoteLog.debug("MonthlyHistoryBarChartView", "drawCurrentTime : sameDay=" + sameDay);

        float dMaxStart = startX + chartLeft;

        // The paint keeps its alpha between frames, so it is reset before each draw.
        this.dateTextPaint.setAlpha(255);
        if (sameDay) {
            canvas.drawText(formatYearLabel(leftItem.day), dpToPx(16)
                    + (barXPositions[historyList.indexOf(this.leftItem)] >= dMaxStart ? barXPositions[historyList
                    .indexOf(this.leftItem)] : dMaxStart), chartBottom + titleHeight * 3 / 2.0F + labelGap + dpToPx(11), dateTextPaint);
        } else {
            if ((this.firstMonthItem != null)
                    && (this.firstMonthItem != null)) {
                String dSMonth = formatYearLabel(this.firstMonthItem.day);
                this.dateTextPaint.getTextBounds(dSMonth, 0, dSMonth.length(), textBounds);
                canvas.drawText(dSMonth, dpToPx(16)
                        + barXPositions[historyList.indexOf(this.firstMonthItem)], chartBottom + titleHeight * 3 / 2 + labelGap + dpToPx(11), this.dateTextPaint);
            }

            String dE = formatYearLabel(leftItem.day);

            this.dateTextPaint.getTextBounds(dE, 0, dE.length(), textBounds);
            float count;
            int tempAlpha;
            if ((firstMonthItem != null)
                    && (firstMonthItem != null)) {
                NoteLog.verboseIfEnabled(
                        "MonthlyHistoryBarChartView",
                        String.format("mDataLeft{%s}, mFirstMonth{%s} = A{%s} > B{%s} ? ", new Object[] {
                                leftItem,
                                firstMonthItem,
                                Float.valueOf(barXPositions[historyList.indexOf(leftItem)]
                                        - dpToPx(16)),
                                Float.valueOf(barXPositions[historyList.indexOf(firstMonthItem)]) }));

                float text = Math.abs(barXPositions[historyList.indexOf(leftItem)]
                                - dpToPx(16));
                count = 0;
                tempAlpha = 255;
                float result = barXPositions[historyList.indexOf(firstMonthItem)];
                // Once the January bar is within one label width of the left edge, the pinned
                // label shifts left by the overlap and fades. With label width 100, barSpacing 3,
                // dMaxStart 0 and the January bar at 60: shift 40, alpha (100 − 3 − 40) × 255 / 97
                // = 149.
                if (result < textBounds.width() + dMaxStart) {
                    count = textBounds.width() - result + dMaxStart;

                    float dedge = textBounds.width() - barSpacing - count;
                    tempAlpha = (int) (dedge * 255.0F / (textBounds.width() - barSpacing));
                }
                // Keeps alpha in 0..255 once the shift exceeds the label width.
                tempAlpha = tempAlpha >= 255 ? 255 : tempAlpha >= 0 ? tempAlpha : 0;
                this.dateTextPaint.setAlpha(tempAlpha);
                canvas.drawText(dE, dMaxStart - count + dpToPx(16), chartBottom + titleHeight * 3
                        / 2 + labelGap + dpToPx(11), this.dateTextPaint);
            } else {
                this.dateTextPaint.setAlpha(255);
                canvas.drawText(dE, dMaxStart + dpToPx(16), chartBottom + titleHeight * 3 / 2
                        + labelGap + dpToPx(11), dateTextPaint);
            }
        }
    }

    /**
     * Axis line one pixel below chartBottom, from chartLeft to just past rightBound, in the
     * divider paint chosen for night or day mode.
     */
    private void drawBaseline(Canvas canvas) {
        canvas.drawLine(chartLeft, chartBottom + 1, rightBound + 1, chartBottom + 1, dividerPaint);
    }

    /**
     * Negative offsets become 0, so the oldest bar starts no further right than x 0 at 1080 px;
     * above scrollLimit the offset is set to scrollLimit plus the 2-pixel divider stroke. With 12
     * months at 1080 px, an offset of 1100 becomes 1079.
     */
    private void clampScroll() {
        if (scrollOffset < 0) {
            scrollOffset = 0f;
        }
        if (scrollOffset > scrollLimit) {
            scrollOffset = maxOffset - visibleWidth + startX
                    + dividerPaint.getStrokeWidth();
        }
    }

    /**
     * Takes view-local coordinates from onTouchEvent. A tap selects the bar whose horizontal span
     * contains x, at any height down to chartBottom, so taps on the month labels below never
     * select; tapping the already selected bar, or empty space, only redraws. A new selection is
     * stored in both indexes and reported to listeners.
     */
    private void handleClick(float rawX, float rawY) {
        int i = 0;
        while (i < historyList.size()) {
            float left = barXPositions[i];
            if ((rawX >= left) && (rawX <= left + barWidth)
                    && (rawY <= chartBottom) && (i != lastClickIndex)) {
                clickPending = true;
                selectedIndex = lastClickIndex = i;
                notifyClickIndexChanged();
                return;
            }
            i++;
        }
        invalidate();
    }

    /**
     * Drags move the strip directly; a release after movement hands the last move's distance to a
     * ScrollAnimator as a fling velocity. Either way the visible maximum and Y labels are
     * recomputed once movement ends, and a release within 15 px of the press is also handled as a
     * tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((historyList == null) || (historyList.size() == 0)) {
            return true;
        }

        int action = event.getAction();
        // Stops parent views from intercepting the rest of this gesture, so a horizontal drag is
        // not taken over by a scrolling parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            default:
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_DOWN: {
                rawX = event.getRawX();
                downX = event.getX();
                downY = event.getY();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float offset = event.getRawX();
                // Finger moving left gives a positive distance, which raises scrollOffset and
                // brings newer months into view.
                movingDistance = rawX - offset;
                scrollOffset += movingDistance;
                rawX = offset;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float mUpX = event.getX();
                // A release more than 1 px from the press starts a fling whose finish runs the
                // same rescale steps as the else branch below.
                if (Math.abs(event.getX() - downX) > 1F) {
                    AnimationHandler.getInstance().post(new ScrollAnimator(movingDistance, new FinishCallback() {
                        public void onFinish() {
                            // Runs when the fling stops: the new visible maximum is found at the
                            // final offset, the old labels are saved if the scale changed, and the
                            // labels are rebuilt before the redraw starts any rescale animation.
                            maxChanged = updateDataMax();
                            if (maxChanged) {
                                cachedYLabels.clear();
                                cachedYLabels.addAll(yLabels);
                            }
                            updateYLabels();
                            postInvalidate();
                        }
                    }), 0);
                } else {
                    maxChanged = updateDataMax();
                    if (maxChanged) {
                        cachedYLabels.clear();
                        cachedYLabels.addAll(yLabels);
                    }
                    updateYLabels();
                    postInvalidate();
                }
                // The tap check uses the press-to-release distance, so a short drag of 2 to 14 px
                // both scrolls and selects.
                if (Math.abs(mUpX - downX) < 15F) {
                    handleClick(event.getX(), event.getY());
                }
                break;
            }
        }
        return true;
    }

    /**
     * Adds 0.5 before truncating, rounding to the nearest pixel: 1 dp at density 2.75 is 2.75 +
     * 0.5 = 3.25, so 3 px.
     */
    private int dpToPx(float dp) {
        Resources res = getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return (int) ((dp * dm.density) + 0.5F);
    }

    /**
     * Builds historyList from totals given newest first: history[0] becomes the last item, dated
     * at the begin month, and history[n − 1] the first, n − 1 months earlier. For {a, b, c} the
     * list holds c, b, a at two, one and zero months before the begin month, each with its
     * "yyyy-MM" key, display text and January flag.
     */
    private void initListData2(double[] history) {
        NoteLog.debug("MonthlyHistoryBarChartView", "--initListData()--");
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        String today = monthFormat.format(calendar.getTime());

        Date beginDate;
        // Without a valid setMaxYearMonth the months end at the current date; otherwise at the
        // first day of the given month, the deprecated Date constructor taking year − 1900 and a
        // 0-based month.
        if ((this.maxYear < 0) || (this.maxMonth < 0)) {
            beginDate = new Date();
        } else {
            beginDate = new Date(
                    this.maxYear - 1900, this.maxMonth, 1);
        }
        NoteLog.verboseIfEnabled("MonthlyHistoryBarChartView",
                "maxYear=" + this.maxYear + " beginDate=" + beginDate);

        historyList.clear();
        for (int i = 0; i < history.length; i++) {
            HistoryItem item = new HistoryItem();
            item.total = history[(history.length - i - 1)];
            Date date = addMonths(monthFormat, beginDate, calendar,
                    i - history.length + 1);
            if (date != null) {
                item.day = monthFormat.format(date);
                NoteLog.verboseIfEnabled(
                        "MonthlyHistoryBarChartView",
                        "bean.day=" + item.day + "  this.today=" + today);
                // The month matching the current month shows the resource "today" text; others
                // show the month number, followed by a resource suffix under Simplified Chinese.
                if (item.day.equals(today)) {
                    item.showDay = getResources().getString(R.string.bill_today);
                } else if (LanguageUtils.isChineseSimplified()) {
                    item.showDay = (date.getMonth() + 1
                            + getResources().getString(R.string.per_month));
                } else {
                    item.showDay = String.valueOf(date.getMonth() + 1);
                }

                NoteLog.verboseIfEnabled("MonthlyHistoryBarChartView", "date.getMonth()=" + date.getMonth());
                // Date.getMonth() is 0-based, so + 1 == 1 marks January.
                item.firstMonth = ((date.getMonth() + 1 == 1));
            }
            NoteLog.verboseIfEnabled(
                    "MonthlyHistoryBarChartView",
                    "--initListData-- : add bean="
                            + item);
            historyList.add(item);
        }
        // addMonths left the shared calendar on the last computed month; a fresh instance makes
        // the next call read the present month again.
        calendar = Calendar.getInstance();
    }

    /**
     * Shifts the date by offset months using the passed calendar, which here is the calendar field
     * and is overwritten, and returns the first of that month; null if formatting or parsing
     * fails.
     */
    private Date addMonths(SimpleDateFormat dateFormat, Date date,
            Calendar calendar, int offset) {
        calendar.setTime(date);
        // Calendar is lenient by default, so a month outside 0..11 rolls into another year: month
        // 0 with offset −1 gives month 11 of the year before.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + offset);
        try {
            // Formatting to "yyyy-MM" and parsing back drops the day and time, leaving the first
            // of the month.
            return dateFormat.parse(dateFormat.format(calendar.getTime()));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Rounds a maximum up to a scale top: below 500 it returns 500; for up to nine digits the
     * leading digit is raised by one and the rest zeroed. Examples: 500 → 600, 1234 → 2000, 9999 →
     * 10000, 56789 → 60000, and an already round 2000 becomes 3000.
     */
    private int calcNiceMax(int financeMax) {
        int result = 500;
        if (financeMax >= 500) {
            String lengStr = String.valueOf(financeMax);
            int lengNum = 1;
            int highNum = 0;
            for (int i = 1; i < lengStr.length(); i++) {
                lengNum *= 10;
            }
            highNum = financeMax / lengNum + 1;
            if (lengStr.length() <= 4) {
                result = highNum * lengNum;
            } else {
                if ((lengNum > 100000000)
                        && ((highNum > 2) || (lengNum > 1000000000))) {
                    result = highNum + lengNum * 2;
                } else {
                    result = highNum * lengNum;
                }
            }
            NoteLog.verboseIfEnabled("MonthlyHistoryBarChartView","lengNum=" + lengNum + "  result=" + result);
        }
        return result;
    }

    private void updateYLabels() {
        boolean isChinese = LanguageUtils.isChineseSimplified();

        int lengLevel = 4;
        int step = 4;

        int finalMax = calcNiceMax(maxValue);
        this.yLabels.clear();

        for (int count = 0; count < 5; count++) {
            // finalMax is divided by 4 before multiplying, so the labels are even quarters: 2000
            // gives 2000, 1500, 1000, 500 and 0, then a further "0" is appended, six entries in
            // all.
            String yString = formatAmount(isChinese, finalMax / lengLevel * (step - count));
            this.yLabels.add(yString);
        }
        this.yLabels.add("0");
    }

    /**
     * Amounts under 100000 stay plain integers; larger ones become thousands with "k", or
     * ten-thousands with "w" under Simplified Chinese, with one decimal and trailing zeros
     * removed: 250000 gives "250k" or "25w", and 125000 in Chinese gives "12.5w".
     */
    private String formatAmount(boolean isChinese, int finance) {
        if (finance < 100000) {
            return String.valueOf(finance);
        }

        String tmpValue = "";
        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        String value;
        if (!isChinese) {
            value = decimalFormat.format(finance / 1000.0F);
            tmpValue = trimTrailingZeros(value) + "k";
        } else {
            value = decimalFormat.format(finance / 10000.0F);
            tmpValue = trimTrailingZeros(value) + "w";
        }
        return tmpValue;
    }

    /**
     * Only acts when a dot follows the first character: trailing zeros go, then a dot left at the
     * end, so "250.0" becomes "250" and "12.50" becomes "12.5". A comma-separated value passes
     * unchanged.
     */
    private String trimTrailingZeros(String tmpValue) {
        if (tmpValue.indexOf(".") > 0) {
            tmpValue = tmpValue.replaceAll("0+?$", "");
            tmpValue = tmpValue.replaceAll("[.]$", "");
        }

        return tmpValue;
    }

    /**
     * Ignores null or empty arrays, keeping the previous chart. Otherwise it rebuilds the items
     * and a zeroed barTops, then sets scroll geometry so the newest month sits at the right edge:
     * at 1080 px, maxOffset is 180 × n, visibleWidth 1083, and both scrollOffset and scrollLimit
     * become 180 × n − 1083, 1077 for 12 months.
     */
    public void setHistoryList(double[] data) {
        if ((data == null) || (data.length <= 0)) {
            return;
        }

        initListData2(data);
        getDataMax();
        this.barTops = new float[historyList.size()];
        float right1 = rightBound + 1;
        maxOffset = (int) (leftBound
                + data.length * (barSpacing + barWidth) + (xOffsetValue - startX - barWidth)
                + extraOffset);

        visibleWidth = (int) (chartWidth - leftBound);
        scrollOffset = leftBound + historyList.size() * (barSpacing + barWidth) - right1
                - (xOffsetValue - startX - barWidth - xOffsetValue) + dpToPx(1);

        scrollLimit = maxOffset - visibleWidth + startX;

        // Positions must exist before updateDataMax tests visibility, and maxValue must be updated
        // before updateYLabels builds labels from it.
        updateBarPositions();

        updateDataMax();
        updateYLabels();

        // updateDataMax's result is discarded and maxChanged cleared, so the first settled frame
        // draws bars at their heights instead of easing from the zeroed barTops.
        this.maxChanged = false;
        invalidate();
    }

    /**
     * Plays the opening animation one frame per call: bars grow from the axis by
     * growEasingTable[growStep] and amounts rise by labelEasingTable[labelStep], with the newest
     * bar kept selected. Each frame requests the next until the last table entry; then growStep
     * moves past the table so onDraw switches to drawBars.
     */
    private void drawStartAnimation(Canvas canvas) {
        NoteLog.debug("MonthlyHistoryBarChartView", "--drawFirstStartAnimation()--");
        NoteLog.debug("MonthlyHistoryBarChartView", "mMaxChanged=" + this.maxChanged);
        int stopScroll = 0;
        // Only the first frame clamps scrolling and recomputes positions; later frames reuse them.
        if (this.growStep == 0) {
            clampScroll();

            updateBarPositions();
        }
        if (this.growStep > growEasingTable.length - 1) {
            return;
        }
        // Forced on every frame so the counters advance and another frame is requested; the
        // selection is likewise reset to the newest bar.
        this.maxChanged = true;
        this.selectedIndex = (this.historyList.size() - 1);
        if (this.maxChanged) {
            stopScroll = 1;
        } else {
            this.growStep = (this.labelStep = 0);
        }
        for (int i = 0; i < historyList.size(); i++) {
            // Unlike drawBars, a bar counts as visible here only when its own left edge is at or
            // right of chartLeft + startX, so a bar already partly off the left edge is not drawn.
            if ((barXPositions[i] >= chartLeft + startX)
                    && (barXPositions[i] <= rightBound)) {
                this.barRect.left = barXPositions[i];
                int targetTop = getYCoordinate((int) historyList.get(i).total);
                if (this.maxChanged) {
                    // Example: chartBottom 378, target 191 and step 4 (0.333) give 378 − 187 ×
                    // 0.333 = 315.7.
                    this.barRect.top = (this.chartBottom - (this.chartBottom - targetTop)
                            * growEasingTable[this.growStep]);
                }
                this.barRect.right = (this.barRect.left + barWidth);
                this.barRect.bottom = this.chartBottom;

                if ((this.barRect.right >= rightBound) && (this.barRect.left <= rightBound)
                        && (this.barRect.left >= rightBound - barWidth)) {
                    this.barRect.right = rightBound;
                }

                Paint paint = this.barPaint;
                if (i == selectedIndex) {
                    paint = this.activeBarPaint;
                }
                if (this.barRect.left <= rightBound) {
                    if (this.barRect.left >= leftBound) {
                        canvas.drawRect(this.barRect, paint);
                    } else if ((this.barRect.left < leftBound)
                            && (this.barRect.left > leftBound - barWidth)) {
                        this.barRect.left = leftBound;
                        canvas.drawRect(this.barRect, paint);
                    }
                }

                String insertString = BillUtils.amountFormat.format(historyList.get(i).total);
                float translateOri = 0;
                // The amount starts at the axis and rises toward half a label height above the
                // bar's final top.
                translateOri = this.chartBottom
                        - (this.chartBottom - targetTop + labelHeight / 2.0F)
                        * labelEasingTable[this.labelStep];

                int count = canvas.save();
                StaticLayout textSl = new StaticLayout(insertString, textPaint, barWidth,
                        Alignment.ALIGN_CENTER, 1, 0, false);
                float translateTop = insertString.length() > 11 ? translateOri - textSl.getHeight()
                        / 2 - textBaselineOffset : translateOri - textSl.getHeight() / 2;
                canvas.translate(barXPositions[i], translateTop);
                textSl.draw(canvas);
                if (count >= 1) {
                    canvas.restoreToCount(count);
                }

                if (getResources().getString(R.string.bill_today).equals(historyList.get(i).showDay)) {
                    int labelSaveCount = canvas.save();
                    StaticLayout textSl2 = new StaticLayout(historyList.get(i).showDay,
                            this.highlightTextPaint, barWidth, Alignment.ALIGN_CENTER, 1, 0, false);
                    if (barRect.right <= rightBound) {
                        if (barXPositions[i] >= leftBound) {
                        } else if (barXPositions[i] < leftBound
                                && barXPositions[i] > leftBound - barWidth) {
                            barRect.left = leftBound;
                        }
                        canvas.translate(barXPositions[i], barRect.bottom + labelTopMargin);
                        textSl2.draw(canvas);
                    }
                    if (labelSaveCount >= 1) {
                        canvas.restoreToCount(labelSaveCount);
                    }
                } else {
                    this.labelPaint.getTextBounds(historyList.get(i).showDay, 0,historyList.get(i).showDay.length(), textBounds);
                    if (this.barRect.right <= rightBound) {
                        if (this.barXPositions[i] >= leftBound) {
                            canvas.drawText(historyList.get(i).showDay, this.barXPositions[i]
                                    + (barWidth - this.textBounds.width()) / 2, this.barRect.bottom
                                    + this.textBounds.height() + labelTopMargin, this.labelPaint);
                        } else if (this.barXPositions[i] < leftBound
                                && this.barXPositions[i] > leftBound - barWidth) {
                            this.barRect.left = leftBound;
                            canvas.drawText(historyList.get(i).showDay, this.barXPositions[i]
                                    + (barWidth - this.textBounds.width()) / 2, this.barRect.bottom
                                    + this.textBounds.height() + labelTopMargin, this.labelPaint);
                        }
                    }
                }
            }
        }

        // On the last entry the animation ends: growStep is pushed past the table and no further
        // frame is requested.
        if (this.growStep == growEasingTable.length - 1) {
            this.maxChanged = false;
            stopScroll = 0;
            this.growStep += 1;
        }
        if (this.maxChanged) {
            this.growStep += 1;
            if (this.labelStep < labelEasingTable.length - 1) {
                this.labelStep += 1;
            }
        }
        if (stopScroll != 0) {
            invalidate();
        }
    }

    /**
     * onDraw checks this on every frame, so turning it off mid-animation switches straight to the
     * settled layout.
     */
    public void setStartAnimation(boolean enable) {
        this.startAnimationEnabled = enable;
    }

    /**
     * Null listeners are ignored; the same listener added twice is notified twice.
     */
    public void setClickCallBacks(ClickIndexListener l) {
        if (l == null) {
            return;
        }
        NoteLog.info("MonthlyHistoryBarChartView", "---setWidgetProvider---");
        if (clickListeners == null) {
            clickListeners = new ArrayList<>();
        }
        clickListeners.add(l);
    }

    /**
     * Moves the selection one bar toward older months for pos 1 or newer months for pos 2; other
     * values, or a move past either end, do nothing. If the new bar is partly off screen, a fling
     * of ±54 px starts, which at the 0.8 decay adds 43, 34, 27, 21, 16, 12, 9, 7, 5 and 4, 178 px
     * in all, about one 180-px pitch at 1080 px. Listeners are told at once, before the fling
     * ends.
     */
    public void setClickIndex(int pos) {
        float right1 = rightBound + 2 - (barSpacing + barWidth);
        if (pos == 1) {
            if (selectedIndex <= 0) {
                return;
            }
            selectedIndex -= 1;
            lastClickIndex = selectedIndex;
            movingDistance = -54F;
        } else if (pos == 2) {
            if (selectedIndex >= historyList.size() - 1) {
                return;
            }
            selectedIndex += 1;
            lastClickIndex = selectedIndex;
            movingDistance = 54F;
        } else {
            return;
        }
        NoteLog.debug("MonthlyHistoryBarChartView","--setClickIndex()-- mClickIndex=" + selectedIndex + "  mMovingLeftThisTime=" + movingDistance);
        this.isIndexChanging = true;
        if ((barXPositions[this.selectedIndex] < 0)
                || (barXPositions[this.selectedIndex] + barSpacing + barWidth > right1)) {
            NoteLog.debug("MonthlyHistoryBarChartView", "moving");
            AnimationHandler.getInstance().post(new ScrollAnimator(this.movingDistance, new FinishCallback() {
                public void onFinish() {
                    maxChanged = updateDataMax();
                    if (maxChanged) {
                        cachedYLabels.clear();
                        cachedYLabels.addAll(yLabels);
                    }
                    updateYLabels();
                    postInvalidate();
                }
            }), 0);
        } else {
            invalidate();
        }
        notifyClickIndexChanged();
    }

    /**
     * Selects the newest bar and, while scrollOffset is still negative, gives it the same starting
     * offset setHistoryList computes, then re-places the bars and notifies listeners.
     */
    public void resetClickIndex() {
        selectedIndex = (this.lastClickIndex = this.historyList.size() - 1);
        NoteLog.debug("MonthlyHistoryBarChartView",
                "resetClickIndex: mClickIndex=" + this.selectedIndex);
        float right1 = rightBound + 1;
        if (this.scrollOffset < 0) {
            this.scrollOffset = (leftBound + this.historyList.size()
                    * (this.barSpacing + this.barWidth) - right1
                    - (xOffsetValue - startX - this.barWidth - xOffsetValue) + dpToPx(1));
        }
        updateBarPositions();
        notifyClickIndexChanged();
    }

    /**
     * Calls each non-null listener in the order added, passing selectedIndex.
     */
    private void notifyClickIndexChanged() {
        NoteLog.debug("MonthlyHistoryBarChartView", "--onClickIndexChanged()--");
        this.isIndexChanging = false;
        for (int i = 0; i < clickListeners.size(); i++) {
            if (clickListeners.get(i) != null) {
                clickListeners.get(i)
                        .onIndexChanged(selectedIndex);
            }
        }
    }

    /**
     * Takes a 1-based month and stores it 0-based; if either string fails to parse, both reset to
     * −1 so the months end at the current date.
     */
    public void setMaxYearMonth(String year, String month) {
        try {
            this.maxYear = Integer.valueOf(year).intValue();
            this.maxMonth = (Integer.valueOf(month).intValue() - 1);
        } catch (Exception e) {
            NoteLog.debug("MonthlyHistoryBarChartView", "setMaxMonth fail !");
            e.printStackTrace();
            this.maxYear = (this.maxMonth = -1);
        }
        NoteLog.debug(
                "MonthlyHistoryBarChartView",
                "setMaxMonth : maxYear=" + this.maxYear
                        + "  maxMonth=" + this.maxMonth);
    }

    /**
     * Ignores null or empty lists; otherwise keeps the same list object, which must be an
     * ArrayList of int[] with at least two entries each, or the cast or the logging throws.
     */
    public void setDataList(List list) {
        if (list == null) {
            return;
        }
        if (list.size() <= 0) {
            return;
        }

        this.yearMonthPairs = ((ArrayList) list);
        int[] times;
        for (Iterator iterator = this.yearMonthPairs.iterator(); iterator.hasNext();) {
            times = (int[]) iterator.next();
            NoteLog.verboseIfEnabled(
                    "MonthlyHistoryBarChartView",
                    "mYearAndMonth : {year, month}=" + times[0] + " , " + times[1]);
        }
    }

    /**
     * The end month must be set before setHistoryList, because initListData2 reads it when dating
     * the bars.
     */
    public void setChartData(String maxYear, String maxMonth, List mYearMonthList,
            double[] mMoneyData) {
        setMaxYearMonth(maxYear, maxMonth);
        NoteLog.verboseIfEnabled("MonthlyHistoryBarChartView","maxDay=" + maxYear + maxMonth);
        setDataList(mYearMonthList);
        setHistoryList(mMoneyData);
    }

    /**
     * Returns 2 when the newest bar is selected, 1 for the oldest, else 0; with a single bar the
     * newest check wins, giving 2, and with no data the initial −1 equals size − 1, also giving 2.
     */
    public int getClickEdgeState() {
        NoteLog.debug("MonthlyHistoryBarChartView", "mClickIndex=" + selectedIndex);
        if (selectedIndex == historyList.size() - 1) {
            return 2;
        }
        if (selectedIndex == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Called by ScrollAnimator once its velocity has decayed.
     */
    private interface FinishCallback {
        public abstract void onFinish();
    }

    /**
     * Receives the selected bar's index in historyList, 0 being the oldest month.
     */
    public static abstract interface ClickIndexListener {
        public abstract void onIndexChanged(int newIndex);
    }

    /**
     * One month of the chart, an inner class tied to its view: day is the "yyyy-MM" key, showDay
     * the text under the bar, firstMonth whether the month is January.
     */
    public class HistoryItem {
        public double total;
        public String day;
        public String showDay;
        public boolean firstMonth;

        public HistoryItem() {
        }

        public String toString() {
            return "total:" + this.total + ", day:" + this.day + ", showDay:"
                    + this.showDay + ", firstMonth:" + this.firstMonth;
        }

        /**
         * Value comparison that tells drawCurrentTime2 whether leftItem and firstMonthItem are the
         * same bar: totals within 0.001 plus equal day, showDay and flag. This item's day and
         * showDay must be non-null.
         */
        public boolean isSameDay(HistoryItem another) {
            if (another == null) {
                return false;
            }
            return (Math.abs(total - another.total) < 0.001)
                    && (day.equals(another.day))
                    && (showDay.equals(another.showDay))
                    && (firstMonth == another.firstMonth);
        }
    }

    /**
     * Decaying scroll posted to AnimationHandler by onTouchEvent and setClickIndex. Each pass
     * shrinks the velocity, adds it to scrollOffset, clamps and posts a redraw, until the velocity
     * falls under 5 px; it then calls the callback once and ends. It changes scrollOffset, the
     * same field touch handling and onDraw use.
     */
    private class ScrollAnimator implements Runnable {

        private ScrollAnimator(float velocity, FinishCallback callback) {
            this.velocity = velocity;
            running = true;
            finishCallback = callback;
        }

        public void run() {
            while (running) {
                long time = System.currentTimeMillis();
                // Velocity is multiplied by 0.8 and truncated toward zero, so a start of 20 adds
                // 16, 12, 9, 7, 5 and 4, 53 px, the last step being applied before the stop check.
                velocity = (int) (velocity * 0.8F);
                scrollOffset += velocity;
                clampScroll();
                postInvalidate();
                if (Math.abs(velocity) < 5F) {
                    running = false;
                    finishCallback.onFinish();
                    return;
                }
                // Each pass is padded with sleep to at least 20 ms, about 50 updates a second.
                long dt = System.currentTimeMillis() - time;
                if (dt < 20L) {
                    try {
                        Thread.sleep(20L - dt);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        boolean running = true;
        float velocity;
        FinishCallback finishCallback;
    }
}
