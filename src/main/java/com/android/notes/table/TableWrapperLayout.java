/*
 * Wraps a TableLayout in nested vertical and horizontal scroll views and draws its selection
 * chrome on top: a handle bar in the top margin for column selection (selectionMode 1), one in the
 * left margin for row selection (mode 2), a highlighted frame over the chosen range, and two round
 * drag handles at its ends. The rectangles and handle centres worked out while drawing are stored
 * in fields, and touch handling later hit-tests against them, so what a touch can hit depends on
 * the last draw. Tapping a bar switches the mode, builds an AbstractTableControl for that axis and
 * opens a PopupWindow toolbar of copy, cut, paste, add and delete actions. Dragging a handle posts
 * the pointer position to a main-thread Handler, which grows or shrinks
 * selectionStart..selectionEnd one cell at a time and scrolls to keep the moved edge in view.
 * Scroll and layout callbacks redraw the chrome and move the popup along with the table.
 */
package com.android.notes.table;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.command.table.TableTextChange;
import com.android.notes.table.control.AbstractTableControl;
import com.android.notes.table.control.ColumnTableControl;
import com.android.notes.table.control.RowTableControl;
import com.android.notes.table.item.TableCell;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TableWrapperLayout extends FrameLayout implements View.OnClickListener, View.OnScrollChangeListener, TableLayout.TableChangeListener {
    /**
     * 间距
     */
    public static final int marginTop = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_layout_margin_top);
    /**
     * Both margins are read in pixels through NotesApplication.getInstance() when the class loads;
     * marginLeft is the width of the left handle strip and marginTop the height of the top one.
     */
    public static final int marginLeft = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_layout_margin_left);

    /**
     * 表格内容距离上边距
     */
    private static final int defaultMarginTop = marginTop;
    /**
     * 表格内容距离左边距
     */
    private static final int defaultMarginLeft = marginLeft;

    /**
     * 顶部滑块宽度
     */
    private static final int topSlidingButtonWidth = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_top_sliding_button_width);
    /**
     * Width and height of the small inner button drawn on the top bar; getHandleRect centres it
     * over the focused span, and drawHandleDots spaces its three dots by a quarter of this width.
     */
    private static final int topSlidingButtonHeight = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_top_sliding_button_height);
    /**
     * 左侧滑块高度
     */
    private static final int leftSlidingButtonHeight = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_left_sliding_button_height);
    private static final int leftSlidingButtonWidth = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_left_sliding_button_width);

    /**
     * 滑块内部圆角半径
     */
    private static final int slidingButtonInnerRadius = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_sliding_button_inner_radius);
    /**
     * 横、纵滑块外部圆角半径
     */
    private static final int slidingButtonOuterRadius = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_sliding_button_outer_radius);

    /**
     * Stroke width of the frame and grid, also the gap added between adjacent cells when selection
     * sizes and bounds are summed.
     */
    private static final int lineSize = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_line_size);
    private static final int borderColor = NotesApplication.getInstance().getResources().getColor(R.color.table_border_color);
    private static final int slidingButtonColor = NotesApplication.getInstance().getResources().getColor(R.color.table_sliding_button_bg);
    private static final int dragButtonRadius = NotesApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.table_drag_button_radius);
    /**
     * Computed once at class load from the screen width at that moment; setMenuLayout uses it as
     * the width the first toolbar page may fill.
     */
    private static final int maxToolbarWidth = DisplayHelper.getInstance().getScreenWidth() - 6;
    /**
     * Replaced by updateOperation each time the selection mode changes; it stays null until the
     * first mode switch, which is why every toolbar action checks it first.
     */
    private AbstractTableControl operation;
    private Context context;


    /**
     * 决定编辑状态的模式,状态改变,绘制表格（0:无，1:列选择，2:行选择）
     */
    private int selectionMode = 0;

    /**
     * Index of the first menu item that goes on the second toolbar page; -1 makes setMenuLayout
     * measure the items and compute it again, and switchMode resets it before each new toolbar.
     */
    private int menuSplitIndex = -1;

    /**
     * 顶部（列选择）按钮区域
     */
    private RectF leftButtonRect = new RectF();
    /**
     * 左侧（行选择）按钮区域
     */
    private RectF topButtonRect = new RectF();
    /**
     * Inner rounded button of whichever bar was last passed to getHandleRect; drawSelectionHandle
     * draws it right after that call, because the next bar's call overwrites it.
     */
    private RectF buttonRect = new RectF();

    /**
     * Shared by both bars, with its style and colour switched between fill-white and stroke-border
     * on every drawSelectionHandle call.
     */
    private Paint borderPaint;
    private Paint selectionPaint;
    private Paint handlePaint;
    private Paint outlinePaint;
    private Paint selectionBorderPaint;
    private Paint dragHandlePaint;

    /**
     * Corner radii in Path.addRoundRect order (top-left, top-right, bottom-right, bottom-left,
     * each as an x,y pair).
     */
    private float[] horizontalRadii;
    private float[] verticalRadii;

    // 选中按钮的背景路径
    private Path clipPath = new Path();
    // 当前拖动的拖动点
    private int dragTarget = 0; // 0:无，1:起点，2:终点
    // 拖动点坐标，依次为起点拖动点x、y，终点拖动点x、y
    private float[] handlePoints = new float[4];

    /**
     * True between an ACTION_DOWN that hit a drag handle and the next ACTION_DOWN, so ACTION_MOVE
     * events go to dispatchDragMove.
     */
    private boolean dragging = false;

    // 布局实例
    private HorizontalScrollView horizontalScrollView;
    /**
     * Outer scroll view; its scrollY and measured height set the vertical auto-scroll limits in
     * the move-handle methods and shift every handle drawn in the left margin.
     */
    private ScrollView verticalScrollView;
    private TableLayout tableLayout;

    private int selectionStart = 0;
    private int selectionEnd = 0;
    private float[] selectionBounds = new float[4]; // [起始单元格前沿, 起始单元格后沿, 结束单元格前沿, 结束单元格后沿]
    /**
     * Number of columns (mode 1) or rows (mode 2) at the last resetSelection; selection indices
     * must stay below it.
     */
    private int maxIndex;
    /**
     * Cell at selectionStart in the focused row or column; its position anchors the bar, frame and
     * dots, and the draw methods fetch the focus cell lazily if it is still null.
     */
    private TableCell focusStartItem;
    private TableCell focusEndItem;
    /**
     * A 1x1 focusable button; switchMode gives it focus so that focus leaves the table cells while
     * a row or column is selected.
     */
    private Button focusButton;
    // 焦点所在项的宽高
    private int focusWidth = 0;
    private int focusHeight = 0;

    // 顶部按钮的触摸判定扩展范围(左，上，下，右)
    private float[] leftButtonRadii = new float[]{30.0f, 30.0f, 30.0f, 0};
    // 左侧按钮的触摸判定扩展范围(左，上，下，右)
    private float[] topButtonRadii = new float[]{30.0f, 30.0f, 0, 30.0f};

    // 可滑动的区域
    private RectF scrollBoundary = new RectF();


    // 弹出窗口的子项视图
    private List<View> menuItems = new ArrayList<>();

    /**
     * Created once in createScrollViews; its content is rebuilt by showToolbar and moved by
     * updateToolbarPosition.
     */
    private PopupWindow toolbarPopup;
    private LinearLayout toolbarContainer; // 弹出窗口主容器

    // 动画与状态
    private ValueAnimator fadeAnimator; // 透明度渐变动画
    private PathInterpolator animInterpolator; // 动画插值器
    private float touchDownX; // 触摸点初始x坐标
    private float touchDownScrollX; // 按下时横向滚动视图的滚动位置

    /**
     * Runs on the main looper, so selection changes and popup moves happen on the UI thread
     * whatever posts the messages.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // The position is boxed as a Float by dispatchDragMove and unboxed here; it is
                // along the X axis in column mode and the Y axis in row mode.
                case 1:
                    // 根据拖动位置更新选取范围
                    autoScrollSelection((float) msg.obj);
                    break;
                // Sent 50 ms after vertical scrolling settles; the popup moves only when a
                // selection mode is active and the popup is showing.
                case 2:
                    if (selectionMode != 0 && toolbarPopup.isShowing()) {
                        // 重新定位弹出窗口位置
                        updateToolbarPosition();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 窗口布局改变监听器
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> {
        // Any layout change in the window moves an open toolbar to follow the table; the listener
        // is added in createScrollViews and removed in onDetachedFromWindow.
        refreshToolbarIfShowing();
    };

    public TableWrapperLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TableWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TableWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 刷新如果弹窗正在显示
     */
    private void refreshToolbarIfShowing() {
        if (toolbarPopup.isShowing()) {
            updateToolbarPosition();
        }
    }

    /**
     * context must be set before createScrollViews and initPaints, since both read resources
     * through it.
     */
    private void init(Context context) {
        this.context = context;
        createScrollViews();
        initPaints();
    }


    private void createScrollViews() {

        // Added first so it sits beneath the scroll views, at the bottom of the frame with a 1x1
        // size.
        focusButton = new Button(context);
        focusButton.setFocusable(true);
        focusButton.setFocusableInTouchMode(true);
        LayoutParams textParams = new LayoutParams(1, 1);
        textParams.gravity = Gravity.BOTTOM;
        addView(focusButton, textParams);

        verticalScrollView = new ScrollView(context);
        verticalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int dp = dragButtonRadius;
        // The left and top margins leave room for the handle bars drawn by dispatchDraw, and the
        // bottom margin of dragButtonRadius leaves room for the lower drag circle of a row
        // selection.
        scrollParams.setMargins(marginLeft, marginTop, 0, dp);
        addView(verticalScrollView, scrollParams);

        horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Right padding with clipToPadding off lets the table scroll past the right edge by that
        // padding while content stays drawn inside the padded area.
        horizontalScrollView.setPadding(0, 0, (int) context.getResources().getDimension(R.dimen.table_margin_right), 0);
        horizontalScrollView.setClipToPadding(false);
        FrameLayout.LayoutParams horizontalParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        horizontalParams.setMargins(0, 0, 0, 0);
        verticalScrollView.addView(horizontalScrollView, horizontalParams);

        FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tableParams.setMargins(0, 0, 0, 0);
        tableLayout = new TableLayout(context);
        // The wrapper listens to its own table for onCleared and onFocusItemChanged; clearTable
        // removes this registration along with any others.
        tableLayout.addListener(this);
        horizontalScrollView.addView(tableLayout, tableParams);

        horizontalScrollView.setOnScrollChangeListener(this);
        verticalScrollView.setOnScrollChangeListener(this);

        // 弹窗
        toolbarPopup = createPopupWindow();

        // Paired with the removal in onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(lineSize);
        borderPaint.setColor(borderColor);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        selectionPaint.setStyle(Paint.Style.FILL);
        selectionPaint.setColor(slidingButtonColor);

        dragHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        dragHandlePaint.setStyle(Paint.Style.FILL);
        dragHandlePaint.setColor(slidingButtonColor);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(borderColor);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(borderColor);

        selectionBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        selectionBorderPaint.setStyle(Paint.Style.STROKE);
        selectionBorderPaint.setStrokeWidth(lineSize);
        selectionBorderPaint.setColor(slidingButtonColor);

        // 初始化圆角半径数组
        horizontalRadii = new float[]{slidingButtonOuterRadius, slidingButtonOuterRadius, slidingButtonOuterRadius, slidingButtonOuterRadius, 0, 0, 0, 0};
        // Top bar: rounded on its top corners only; left bar: rounded on its top-left and
        // bottom-left corners, so each bar stays square where it meets the table.
        verticalRadii = new float[]{slidingButtonOuterRadius, slidingButtonOuterRadius, 0, 0, 0, 0, slidingButtonOuterRadius, slidingButtonOuterRadius};

        Path path = new Path();
        path.reset();
        path.moveTo(0, 0);
        // Cubic ease-in-out curve from (0,0) to (1,1) with control points (0.4,0) and (0.6,1),
        // used to time the fade of the selection paints.
        path.cubicTo(0.4f, 0f, 0.6f, 1f, 1f, 1f);
        animInterpolator = new PathInterpolator(path);

        // 初始化滚动边界
        initScrollBoundary();
    }

    /**
     * 初始化滑动边界
     */
    private void initScrollBoundary() {
        // Sets only left, top and right; bottom depends on the scroll view's measured height, so
        // the move-handle methods set it on every call. For example, a 1080 px screen with
        // marginLeft 40 and a table_margin_left of 16 gives right = 1080 - 40 - 16 - 5 = 1019.
        int screenWidth = DisplayHelper.getInstance().getScreenWidth();
        NoteLog.debug("TableWrapperLayout", "initScrollBoundary screenWidth:" + screenWidth);
        // 左侧边界
        scrollBoundary.left = marginLeft;
        // 右侧边界（屏幕宽度减去左右边距）
        scrollBoundary.right = screenWidth - marginLeft - context.getResources().getDimension(R.dimen.table_margin_left) - 5;
        // 顶部边界
        scrollBoundary.top = marginTop;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener keeps a detached wrapper from moving its popup on later layouts.
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * 重置操作、清空菜单项和表格监听
     */
    public void clearTable() {
        // Resets the current control, empties the menu list and removes every table listener,
        // including the one this wrapper added for itself, so onCleared and onFocusItemChanged are
        // no longer received afterwards.
        if (operation != null) {
            operation.reset();
        }
        menuItems.clear();
        tableLayout.clearListeners();
    }

    /**
     * 隐藏弹窗
     */
    public void dismissToolbar() {
        if (toolbarPopup != null && toolbarPopup.isShowing()) {
            toolbarPopup.dismiss();
        }
    }

    /**
     * 设置表格主题
     */
    public void setTableSkin(int skinMode) {
        tableLayout.setTableSkin(skinMode);
    }

    /**
     * 填充表格
     * @param tableString       文本
     * @param tableRow          行数
     * @param tableColumn       列数
     * @param focusPosition     初始焦点位置
     */
    public void setTableData(String[][] tableString, int tableRow, int tableColumn, int focusPosition) {
        tableLayout.loadTableDataWithFocus(tableString, tableRow, tableColumn, focusPosition);
    }

    /**
     * 填充表格
     * @param tableString       文本
     * @param focusPosition     初始焦点位置
     */
    public void setTableDataAt(String[][] tableString, int focusPosition) {
        tableLayout.loadTableData(tableString, focusPosition);
    }

    /**
     * 获取表格文本数据
     * @return  表格文本数据
     */
    public String getTableDataText() {
        return tableLayout.getTableDataText();
    }

    /**
     * 获取表格数据
     * @return  表格文本数据
     */
    public String[][] getTableData() {
        return tableLayout.getTableData();
    }

    /**
     * 对某个TableItem设置文本
     * @param row       行位置
     * @param column    列位置
     * @param text      文本
     */
    public void setCellText(int row, int column, CharSequence text) {
        tableLayout.setItemText(row, column, text);
    }

    /**
     * 设置内容变化监听器
     * @param listener  内容监听器
     */
    public void setTableListener(TableLayout.TableChangeListener listener) {
        // Adds to the table's listener list next to this wrapper's own registration, without
        // replacing it.
        tableLayout.addListener(listener);
    }

    /**
     * 获取焦点视图
     * @return  焦点视图
     */
    public View getFocusedTable() {
        // Returns the view of the cell that currently holds table focus.
        return tableLayout.getFocusItem().getItemView();
    }

    /**
     * 粘贴
     */
    private void pasteAtFocus() {
        if (operation != null) {
            operation.pasteFromClipboard(selectionStart, selectionEnd); // 调用操作类粘贴指定范围
        }
    }

    /**
     * 复制
     */
    private void copySelection() {
        if (operation != null) {
            // The false flag asks the control to copy without removing the range; cutSelection
            // passes true.
            operation.copyToClipboard(selectionStart, selectionEnd, false); // 调用操作类复制指定范围
        }
        Toast.makeText(context, context.getString(R.string.already_copy), Toast.LENGTH_SHORT).show();
    }

    /**
     * 剪切
     */
    private void cutSelection() {
        if (operation != null) {
            // The true flag makes the same copy call also remove the copied range.
            operation.copyToClipboard(selectionStart, selectionEnd, true); // 复制后执行删除
        }
        Toast.makeText(context, context.getString(R.string.already_cut), Toast.LENGTH_SHORT).show();
    }

    /**
     * 增加列
     */
    public void addColumn() {
        if (operation != null) {
            // 在选取范围末尾之后添加列
            operation.insertColumn(selectionEnd);
        }
    }

    /**
     * 增加行
     */
    public void addRow() {
        if (operation != null) {
            // 在选取范围末尾之后添加行
            operation.insertRow(selectionEnd);
        }
    }

    /**
     * 删除列
     */
    public void deleteColumns() {
        if (operation != null) {
            // 调用操作类删除指定范围的列
            operation.removeColumns(selectionStart, selectionEnd);
        }
    }

    /**
     * 删除行
     */
    public void deleteRows() {
        if (operation != null) {
            // 调用操作类删除指定范围的行
            operation.removeRows(selectionStart, selectionEnd);
        }
    }

    /**
     * 移动起始点拖动按钮
     */
    public boolean moveStartHandle(float endPosition) {
        // endPosition is the pointer along the active axis in content coordinates (event position
        // plus scroll); the start index walks one cell at a time until the summed cell sizes pass
        // it, and the method returns true only when selectionStart changed.
        int start = selectionStart;
        int prev = start;
        boolean forward = false;
        // Recomputed here because the visible height can change between calls; it is the lower
        // edge used for vertical auto-scroll.
        scrollBoundary.bottom = scrollBoundary.top + verticalScrollView.getMeasuredHeight();
        // Moving back from the start cell's leading edge; starting at start > 0 keeps the walk
        // inside the table.
        if (selectionBounds[0] > endPosition && start > 0) {
            float accumulatedSpace = selectionBounds[0];
            for (prev = start - 1; prev >= 0; prev--) {
                if (selectionMode == 2) {
                    TableCell itemView = tableLayout.getItem(prev, focusStartItem.getColumnNo());
                    if (itemView != null) {
                        accumulatedSpace -= itemView.getItemView().getMeasuredHeight() - lineSize;
                    }
                } else if (selectionMode == 1) {
                    TableCell itemView = tableLayout.getItem(focusStartItem.getRowNo(), prev);
                    if (itemView != null) {
                        accumulatedSpace -= (float) (itemView.getItemView().getMeasuredWidth() - lineSize);
                    }
                }

                // Stops at the first earlier cell whose edge reaches the pointer; if none does,
                // the loop ends at -1 and is clamped below.
                if (accumulatedSpace <= endPosition) {
                    break;
                }
            }

            // Never goes before the first row or column.
            if (prev < 0) {
                prev = 0;
            }
        } else if (selectionBounds[1] < endPosition && start < selectionEnd) {
            float accumulatedSpace = selectionBounds[1];
            // Moving forward from the start cell's trailing edge, capped at selectionEnd so the
            // start cannot pass the end. For example, with the edge at 200, lineSize 2 and next
            // cells 100 and 100 wide, a pointer at 330 gives 302 then 404, stopping two cells
            // forward.
            for (prev = start + 1; prev <= selectionEnd; prev++) {
                if (selectionMode == 2) {
                    TableCell itemView = tableLayout.getItem(prev, focusStartItem.getColumnNo());
                    if (itemView != null) {
                        accumulatedSpace += (float) (itemView.getItemView().getMeasuredHeight() + lineSize);
                    }
                } else if (selectionMode == 1) {
                    TableCell itemView = tableLayout.getItem(focusStartItem.getRowNo(), prev);
                    if (itemView != null) {
                        accumulatedSpace += (float) (itemView.getItemView().getMeasuredWidth() + lineSize);
                    }
                }

                if (accumulatedSpace >= endPosition) {
                    break;
                }
            }

            // If the sum never reached the pointer, the loop ends one past selectionEnd and is
            // pulled back to it.
            if (prev > selectionEnd) {
                prev = selectionEnd;
            }

            forward = true;
        }

        NoteLog.debug("TableWrapperLayout", "selectPre start:" + prev + " mStart:" + this.selectionStart);
        // Bounds are refreshed by updateSelection before the scroll offsets below read them.
        if (prev != selectionStart) {
            selectionStart = prev;
            updateSelection();
            postInvalidate();
            if (selectionMode == 1) {
                if (forward) {
                    // Offset is how far the new trailing edge lies past scrollBoundary.right in
                    // view coordinates; for example, an edge at 1100 with scrollX 50 and right
                    // 1019 scrolls the table by 31 px.
                    int offset = (int) (selectionBounds[1] - (float) horizontalScrollView.getScrollX() - scrollBoundary.right);
                    if (offset > 0) {
                        horizontalScrollView.scrollBy(offset, 0);
                    }
                } else {
                    int offset = (int) (selectionBounds[0] - (float) horizontalScrollView.getScrollX() - scrollBoundary.left);
                    if (offset < 0) {
                        horizontalScrollView.scrollBy(offset, 0);
                    }
                }
            } else if (forward) {
                // Rows auto-scroll the outer vertical view instead, using top and bottom from
                // scrollBoundary.
                int offset = (int) (selectionBounds[1] - (float) verticalScrollView.getScrollY() - scrollBoundary.bottom);
                if (offset > 0) {
                    verticalScrollView.scrollBy(0, offset);
                }
            } else {
                int offset = (int) (selectionBounds[0] - (float) verticalScrollView.getScrollY() - scrollBoundary.top);
                if (offset < 0) {
                    verticalScrollView.scrollBy(0, offset);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 移动终点拖动按钮
     */
    public boolean moveEndHandle(float startPosition) {
        // Mirror of moveStartHandle for the end index: startPosition is the pointer in content
        // coordinates, the end can move back down to selectionStart or forward up to maxIndex - 1,
        // and the method returns true only when selectionEnd changed.
        int end = selectionEnd;
        int nextEnd = end;
        boolean forward = false;
        scrollBoundary.bottom = scrollBoundary.top + (float) verticalScrollView.getMeasuredHeight() - 5.0f;
        float accumulatedSpace;
        // Moving back from the end cell's leading edge is allowed only while the end is still
        // after the start.
        if (this.selectionBounds[2] > startPosition && end > this.selectionStart) {
            accumulatedSpace = this.selectionBounds[2];
            for (nextEnd = end - 1; nextEnd >= this.selectionStart; --nextEnd) {
                if (this.selectionMode == 2) {
                    TableCell itemView = this.tableLayout.getItem(nextEnd, this.focusStartItem.getColumnNo());
                    if (itemView != null) {
                        accumulatedSpace -= (float) (itemView.getItemView().getMeasuredHeight() - lineSize);
                    }
                } else if (this.selectionMode == 1) {
                    TableCell itemView = this.tableLayout.getItem(this.focusStartItem.getRowNo(), nextEnd);
                    if (itemView != null) {
                        accumulatedSpace -= (float) (itemView.getItemView().getMeasuredWidth() - lineSize);
                    }
                }

                if (accumulatedSpace <= startPosition) {
                    break;
                }
            }

            if (nextEnd < this.selectionStart) {
                nextEnd = this.selectionStart;
            }
        } else if (this.selectionBounds[3] < startPosition && end < this.maxIndex) {
            // The forward walk starts from the end cell's trailing edge and adds each following
            // cell plus a grid line until the pointer is reached.
            accumulatedSpace = this.selectionBounds[3];
            for (nextEnd = end + 1; nextEnd < this.maxIndex; ++nextEnd) {
                if (this.selectionMode == 2) {
                    TableCell itemView = this.tableLayout.getItem(nextEnd, this.focusStartItem.getColumnNo());
                    if (itemView != null) {
                        accumulatedSpace += (float) (itemView.getItemView().getMeasuredHeight() + lineSize);
                    }
                } else if (this.selectionMode == 1) {
                    TableCell itemView = this.tableLayout.getItem(this.focusStartItem.getRowNo(), nextEnd);
                    if (itemView != null) {
                        accumulatedSpace += (float) (itemView.getItemView().getMeasuredWidth() + lineSize);
                    }
                }

                if (accumulatedSpace >= startPosition) {
                    break;
                }
            }

            // Keeps the end inside the table when the pointer is beyond the last cell.
            if (nextEnd >= this.maxIndex) {
                nextEnd = this.maxIndex - 1;
            }

            forward = true;
        }

        NoteLog.debug("TableWrapperLayout", "selectPost end:" + nextEnd + " mEnd:" + this.selectionEnd);
        if (nextEnd != this.selectionEnd) {
            this.selectionEnd = nextEnd;
            this.updateSelection();
            this.postInvalidate();
            int offset;
            if (this.selectionMode == 1) {
                if (forward) {
                    // Same scroll-into-view rule as in moveStartHandle, applied to the end cell's
                    // edges selectionBounds[3] and [2].
                    offset = (int) (this.selectionBounds[3] - (float) this.horizontalScrollView.getScrollX() - this.scrollBoundary.right);
                    if (offset > 0) {
                        this.horizontalScrollView.scrollBy(offset, 0);
                    }
                } else {
                    offset = (int) (this.selectionBounds[2] - (float) this.horizontalScrollView.getScrollX() - this.scrollBoundary.left);
                    if (offset < 0) {
                        this.horizontalScrollView.scrollBy(offset, 0);
                    }
                }
            } else if (forward) {
                offset = (int) (this.selectionBounds[3] - (float) this.verticalScrollView.getScrollY() - this.scrollBoundary.bottom);
                if (offset > 0) {
                    this.verticalScrollView.scrollBy(0, offset);
                }
            } else {
                offset = (int) (this.selectionBounds[2] - (float) this.verticalScrollView.getScrollY() - this.scrollBoundary.top);
                if (offset < 0) {
                    this.verticalScrollView.scrollBy(0, offset);
                }
            }
            return true;
        }
        return false;
    }


    /**
     * 根据选取范围更新起止单元格及选区尺寸，并更新拖动按钮位置
     */
    private void updateSelection() {
        // Sums the extent of the range along the focused column (mode 2) or row (mode 1), adding
        // lineSize between cells; widths 100, 120 and 80 with lineSize 2 give focusWidth 304. In
        // mode 0 the loop adds nothing and both sizes stay 0, so the drawing methods fall back to
        // the focus cell's measured size.
        TableCell currentView = tableLayout.getFocusItem(); // 获取焦点单元格
        focusWidth = 0; // 重置焦点宽度
        focusHeight = 0; // 重置焦点高度
        // 遍历选中范围，计算选区尺寸并记录起止单元格
        for (int i = selectionStart; i <= selectionEnd; i++) {
            // Missing cells add no size, and they are never stored as the start or end cell.
            TableCell itemView = null;
            if (selectionMode == 2) {
                // 行选择模式：遍历焦点所在列中的各行
                itemView = tableLayout.getItem(i, currentView.getColumnNo());
                if (i != selectionStart) {
                    focusHeight += lineSize; // 加线宽
                }
                if (itemView != null) {
                    focusHeight += itemView.getItemView().getMeasuredHeight(); // 加行高度
                }
            } else if (selectionMode == 1) {
                // 列选择模式：遍历焦点所在行中的各列
                itemView = tableLayout.getItem(currentView.getRowNo(), i);
                if (i != selectionStart) {
                    focusWidth += lineSize; // 加线宽
                }
                if (itemView != null) {
                    focusWidth += itemView.getItemView().getMeasuredWidth(); // 加列宽度
                }
            }
            // 记录起始和结束单元格
            if (i == selectionStart && itemView != null) {
                // The start and end cells are taken only when they exist, so a missing cell leaves
                // the previous reference in place.
                focusStartItem = itemView;
            }
            if (i == selectionEnd && itemView != null) {
                focusEndItem = itemView;
            }
        }
        // The bounds depend on the start and end cells chosen above, so this call must come last.
        updateHandlePositions(); // 更新选区边界
    }

    /**
     * 更新选区起止单元格的边界
     */
    private void updateHandlePositions() {
        // Stores the leading and trailing edge of both end cells in wrapper content coordinates,
        // with the margin added and no scroll subtracted, widened by lineSize on each side; mode 0
        // leaves the array untouched.
        View startView = focusStartItem.getItemView();
        View endView = focusEndItem.getItemView();

        // For example, a start cell at x 50 and 100 wide, with marginLeft 40 and lineSize 2, gives
        // bounds 88 and 192.
        if (selectionMode == 1) {
            // 列选择：按横向坐标计算
            selectionBounds[0] = startView.getX() + marginLeft - lineSize; // 起始单元格左沿
            selectionBounds[1] = startView.getX() + marginLeft + startView.getMeasuredWidth() + lineSize; // 起始单元格右沿

            selectionBounds[2] = endView.getX() + marginLeft - lineSize; // 结束单元格左沿
            selectionBounds[3] = endView.getX() + marginLeft + endView.getMeasuredWidth() + lineSize; // 结束单元格右沿

        } else if (selectionMode == 2) {
            // 行选择：按纵向坐标计算
            selectionBounds[0] = startView.getY() + marginTop - lineSize; // 起始单元格上沿
            selectionBounds[1] = startView.getY() + marginTop + startView.getMeasuredHeight() + lineSize; // 起始单元格下沿

            selectionBounds[2] = endView.getY() + marginTop - lineSize; // 结束单元格上沿
            selectionBounds[3] = endView.getY() + marginTop + endView.getMeasuredHeight() + lineSize; // 结束单元格下沿
        }
    }

    /**
     * 重置拖动选取范围
     */
    private void resetSelection() {
        // Collapses the range to the focus cell and reads the range limits for the current mode;
        // switchMode calls this after updateOperation, and both table callbacks call it too.
        View currentView = tableLayout.getFocusItem().getItemView();
        focusStartItem = tableLayout.getFocusItem();
        focusEndItem = focusStartItem;

        if (currentView != null) {
            focusWidth = currentView.getMeasuredWidth();
            focusHeight = currentView.getMeasuredHeight();
        } else {
            focusWidth = 0;
            focusHeight = 0;
        }

        if (selectionMode != 0) {
            // Mode 1 indexes columns and mode 2 indexes rows, so the range and maxIndex come from
            // the matching column or row number.
            boolean isRowSelection = (selectionMode == 1);
            maxIndex = isRowSelection ? tableLayout.getColumnNum() : tableLayout.getRowNum();
            selectionStart = isRowSelection ? focusStartItem.getColumnNo() : focusStartItem.getRowNo();
            selectionEnd = isRowSelection ? focusEndItem.getColumnNo() : focusEndItem.getRowNo();
        }

        // Setting -1 disables hitTestHandle, which accepts only positive coordinates, until
        // drawSelectionFrame draws the handles again.
        Arrays.fill(handlePoints, -1);
        Arrays.fill(selectionBounds, -1);

        updateSelection();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The handle bars are drawn after the children so they sit on top of the table; the top
        // bar goes first, then the left bar.
        super.dispatchDraw(canvas);
        StaticUtils.switchCanvasNightMode(canvas,0);
        // Mode 1 draws the top (column) bar and mode 2 the left (row) bar; both are drawn in every
        // frame, and only the one matching selectionMode is highlighted.
        drawSelectionHandle(canvas, 1);
        drawSelectionHandle(canvas, 2);
    }

    /**
     * 绘制行列选择按钮
     */
    private void drawSelectionHandle(Canvas canvas, int mode) {
        int left;
        int top;
        // The canvas is clipped so the left bar stays below the top margin and the top bar right
        // of the left margin, with the clip widened by dragButtonRadius for the active bar so its
        // drag circles are not cut off.
        canvas.save();

        Rect clipRect = new Rect();
        canvas.getClipBounds(clipRect);

        if (mode == 2) {
            top = marginTop;
            clipRect.top += top;
            if (selectionMode == mode) {
                clipRect.top -= dragButtonRadius;
            }
        } else {
            left = marginLeft;
            clipRect.left += left;
            if (selectionMode == mode) {
                clipRect.left -= dragButtonRadius;
            }
        }

        canvas.clipRect(clipRect);
        // Also fills leftButtonRect or topButtonRect, which getTouchedButton reads on the next
        // touch.
        RectF bounds = getHandleRect(mode, mode == selectionMode);
        float[] radii = mode == 2 ? verticalRadii : horizontalRadii;

        // The active bar fills the whole margin strip beside the selection and draws the frame and
        // drag handles; the inactive bar draws only the outlined inner button.
        if (selectionMode == mode) {
            clipPath.reset();
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
            canvas.drawPath(clipPath, selectionPaint);
            drawSelectionFrame(canvas);

            // borderPaint is reset on both branches, so each call starts from a known style and
            // colour.
            borderPaint.setStyle(Paint.Style.FILL);
            borderPaint.setColor(Color.WHITE);
            handlePaint.setColor(slidingButtonColor);
        } else {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            handlePaint.setColor(borderColor);
        }

        // buttonRect was filled by the getHandleRect call above for this same mode.
        canvas.drawRoundRect(buttonRect, slidingButtonInnerRadius, slidingButtonInnerRadius, borderPaint);

        drawHandleDots(canvas, mode);

        canvas.restore();
    }

    /**
     * 获取拖动按钮的区域
     */
    private RectF getHandleRect(int mode, boolean active) {
        // Offsets subtract the scroll positions so the bar follows the table while the margins
        // stay fixed. For example, in mode 1 with cell x 50, marginLeft 40, span 304, button width
        // 60 and scrollX 20, the inner button's left edge is 50 + 122 + 40 - 20 = 192.
        float offsetX = horizontalScrollView.getScrollX();
        float offsetY = verticalScrollView.getScrollY();

        if (focusStartItem == null) {
            focusStartItem = tableLayout.getFocusItem();
        }
        View itemView = focusStartItem.getItemView();

        // A size of 0 means no range has been measured yet, as after updateSelection in mode 0, so
        // the focus cell's own size is used.
        if (focusWidth == 0) {
            focusWidth = itemView.getMeasuredWidth();
        }
        if (focusHeight == 0) {
            focusHeight = itemView.getMeasuredHeight();
        }

        int itemWidth = focusWidth;
        int itemHeight = focusHeight;
        RectF resultRect = topButtonRect;

        // Row mode: the inner button is centred across the left margin and along the span; when
        // active, the outer rectangle spans the full margin width and the selected rows plus
        // lineSize on each side.
        if (mode == 2) {
            // 行选择模式：定位左侧按钮
            buttonRect.left = (defaultMarginLeft - leftSlidingButtonWidth) / 2f;
            buttonRect.right = (defaultMarginLeft - leftSlidingButtonWidth) / 2f + leftSlidingButtonWidth;
            buttonRect.top = itemView.getY() + (itemHeight - leftSlidingButtonHeight) / 2f + defaultMarginTop - offsetY;
            buttonRect.bottom = itemView.getY() + (itemHeight - leftSlidingButtonHeight) / 2f + leftSlidingButtonHeight + defaultMarginTop - offsetY;

            // When inactive, the outer rectangle equals the inner button, so hit-testing then uses
            // only the small button and its extension.
            topButtonRect.left = active ? 0 : buttonRect.left;
            topButtonRect.right = active ? defaultMarginLeft : buttonRect.right;
            topButtonRect.top = active ? (itemView.getY() + defaultMarginTop - lineSize - offsetY) : buttonRect.top;
            topButtonRect.bottom = active ? (itemView.getY() + defaultMarginTop + itemHeight + lineSize - offsetY) : buttonRect.bottom;
            resultRect = topButtonRect;
        } else {
            // 列选择模式：定位顶部按钮
            buttonRect.left = (int) itemView.getX() + (itemWidth - topSlidingButtonWidth) / 2f + defaultMarginLeft - offsetX; // 每次重绘都需要重新计算
            buttonRect.right = (int) itemView.getX() + (itemWidth - topSlidingButtonWidth) / 2f + defaultMarginLeft + topSlidingButtonWidth - offsetX; // 每次重绘都需要重新计算
            buttonRect.top = (defaultMarginTop - topSlidingButtonHeight) / 2f;
            buttonRect.bottom = (defaultMarginTop - topSlidingButtonHeight) / 2f + topSlidingButtonHeight;

            leftButtonRect.left = active ? (itemView.getX() + defaultMarginLeft - lineSize - offsetX) : buttonRect.left;
            leftButtonRect.right = active ? (itemView.getX() + defaultMarginLeft + itemWidth + lineSize - offsetX) : buttonRect.right;
            leftButtonRect.top = active ? 0 : buttonRect.top;
            leftButtonRect.bottom = active ? defaultMarginTop : buttonRect.bottom;
            resultRect = leftButtonRect;
        }

        // Returns the outer rectangle for the requested mode; buttonRect holds the inner one.
        return resultRect;
    }

    /**
     * 绘制按钮上的三个圆点标记
     */
    private void drawHandleDots(Canvas canvas, int mode) {
        // Places three dots at 1/4, 2/4 and 3/4 of the inner button's length, starting from the
        // same edge getHandleRect uses; a 60 px button puts them 15, 30 and 45 px in.
        if (focusStartItem == null) {
            focusStartItem = tableLayout.getFocusItem();
        }
        View itemView = focusStartItem.getItemView();

        if (focusWidth == 0) {
            focusWidth = itemView.getMeasuredWidth();
        }
        if (focusHeight == 0) {
            focusHeight = itemView.getMeasuredHeight();
        }

        int itemWidth = focusWidth;
        int itemHeight = focusHeight;
        float offsetX = horizontalScrollView.getScrollX();
        float offsetY = verticalScrollView.getScrollY();
        float dotRadius = 2.0f;

        if (mode == 2) {
            int centerX = defaultMarginLeft / 2;
            float startY = (int) itemView.getY() + (itemHeight - leftSlidingButtonHeight) / 2f + defaultMarginTop - offsetY;
            float spacing = leftSlidingButtonHeight / 4f;

            // startY starts at the button's top edge and moves by one spacing before each dot, so
            // no dot sits on an edge.
            for (int i = 1; i <= 3; i++) {
                startY += spacing;
                canvas.drawCircle(centerX, startY, dotRadius, handlePaint);
            }
        } else {
            // Integer division, so a 62 px button gives a spacing of 15 and not 15.5.
            int spacing = topSlidingButtonWidth / 4;
            float startX = itemView.getX() + (itemWidth - topSlidingButtonWidth) / 2f + defaultMarginLeft - offsetX;
            float centerY = defaultMarginTop / 2f;

            for (int i = 1; i <= 3; i++) {
                startX += spacing;
                canvas.drawCircle(startX, centerY, dotRadius, handlePaint);
            }
        }
    }

    /**
     * 选区框边界
     */
    private void drawSelectionFrame(Canvas canvas) {
        // Draws the selection outline across the whole table, full width for rows and full height
        // for columns, and records the two drag-handle centres in view coordinates for
        // hitTestHandle.
        if (focusStartItem == null) {
            focusStartItem = tableLayout.getFocusItem();
        }
        float offsetX = horizontalScrollView.getScrollX();
        float offsetY = verticalScrollView.getScrollY();
        int isRow = selectionMode == 2 ? 1 : 0;
        int viewWidth = tableLayout.getMeasuredWidth();
        int viewHeight = tableLayout.getMeasuredHeight();
        View itemView = focusStartItem.getItemView();

        if (focusWidth == 0) {
            focusWidth = itemView.getMeasuredWidth();
        }
        if (focusHeight == 0) {
            focusHeight = itemView.getMeasuredHeight();
        }

        // Half-line offsets put the stroke centred on the grid lines; row mode starts at the left
        // margin, and column mode follows the start cell minus scrollX.
        float startX = isRow != 0 ? (defaultMarginLeft + lineSize / 2f) : (itemView.getX() + defaultMarginLeft - lineSize / 2f - offsetX);
        float startY = isRow != 0 ? (itemView.getY() + defaultMarginTop - lineSize / 2f - offsetY) : (defaultMarginTop + lineSize / 2f);
        float endX = isRow != 0 ? (defaultMarginLeft + viewWidth - lineSize / 2f - offsetX) : (startX + focusWidth + lineSize);
        float endY = isRow != 0 ? (startY + focusHeight + lineSize) : (defaultMarginTop + viewHeight - lineSize / 2f - offsetY);

        // Uses selectionBorderPaint, whose alpha animateToolbarAlpha changes, so the frame fades
        // together with the bar.
        canvas.drawRect(startX, startY, endX, endY, selectionBorderPaint);

        // Rows put the handles at the middle of the top and bottom edges, and columns at the
        // middle of the left and right edges.
        handlePoints[0] = isRow != 0 ? (startX + endX) / 2f : startX;
        handlePoints[1] = isRow != 0 ? startY : (startY + endY) / 2f;
        canvas.drawCircle(handlePoints[0], handlePoints[1], (float) dragButtonRadius, dragHandlePaint);

        handlePoints[2] = isRow != 0 ? (startX + endX) / 2f : endX;
        handlePoints[3] = isRow == 0 ? (startY + endY) / 2f : endY;
        canvas.drawCircle(handlePoints[2], handlePoints[3], (float) dragButtonRadius, dragHandlePaint);
    }

    /**
     * 分发子视图事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Handles bar taps and handle drags before the children see the event, and returns true
        // for any event left of marginLeft, so the left strip never reaches the table.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownScrollX = horizontalScrollView.getScrollX();
                int buttonId = getTouchedButton(event);

                // A tap on a bar hides the keyboard, then switches mode 50 ms later and consumes
                // the DOWN event.
                if (buttonId > 0) {
                    int finalButtonId = buttonId;
                    // 隐藏软键盘
                    hideSoftKeyboard();
                    // 延迟切换编辑状态
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchMode(finalButtonId);
                        }
                    }, 50L);
                    return true;
                } else {
                    dragging = false;
                    // A handle grab stops the parent from intercepting the gesture, so the
                    // following moves stay with this view and are not taken as scrolling.
                    if (hitTestHandle(event)) {
                        requestDisallowInterceptTouchEvent(true);
                        dragging = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && dispatchDragMove(event)) {
                    return true;
                }

                // Once the finger has moved and the table has scrolled horizontally, cells cannot
                // take focus, so a horizontal scroll does not focus a cell.
                if (!StaticUtils.floatEquals(event.getX(), touchDownX) && !StaticUtils.floatEquals(touchDownScrollX, horizontalScrollView.getScrollX())) {
                    horizontalScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Focus for cells is restored after the pending UP is processed, by posting it to
                // the scroll view.
                horizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                });
        }

        // Left-margin touches are consumed here even when no bar was hit.
        if (event.getX() < marginLeft) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 检测是否点中拖拽按钮
     */
    private boolean hitTestHandle(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // A handle counts as hit within twice dragButtonRadius of its centre, since the squared
        // distance is compared with (2r)^2; r = 10 gives a 20 px radius. The start handle is
        // tested first.
        dragTarget = 0;
        // 检查起点拖拽区域
        if (handlePoints[0] > 0 && handlePoints[1] > 0 &&
                ((x - handlePoints[0]) * (x - handlePoints[0]) + (y - handlePoints[1]) * (y - handlePoints[1])) <= (dragButtonRadius * 4 * dragButtonRadius)) {
            dragTarget = 1;
            return true;
        } else if (handlePoints[2] > 0 && handlePoints[3] > 0 &&
                ((x - handlePoints[2]) * (x - handlePoints[2]) + (y - handlePoints[3]) * (y - handlePoints[3])) <= (dragButtonRadius * 4 * dragButtonRadius)) {
            dragTarget = 2;
            return true;
        }
        return false;
    }

    /**
     * 检测是否点击了控制按钮
     */
    private int getTouchedButton(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // leftButtonRect is the top bar, so a hit there returns mode 1; topButtonRect is the left
        // bar and returns mode 2. The top bar is tested first where the two overlap.
        if (isInButtonRect(x, y, leftButtonRect, leftButtonRadii)) {
            return 1;
        } else {
            return isInButtonRect(x, y, topButtonRect, topButtonRadii) ? 2 : 0;
        }
    }

    /**
     * 判断是否在按钮范围内
     */
    private boolean isInButtonRect(float x, float y, RectF rect, float[] adjustment) {
        if (rect == null) {
            return false;
        } else {
            // Adjustment values are read as left [0], top [1], bottom [2] and right [3]; the top
            // bar's array grows it 30 px left, up and down, and the left bar's grows it 30 px
            // left, up and right.
            return x >= rect.left - adjustment[0] && x <= rect.right + adjustment[3] && y >= rect.top - adjustment[1] && y <= rect.bottom + adjustment[2];
        }
    }

    /**
     * 切换表格编辑状态
     */
    private void switchMode(int newMode) {
        // Entering a new mode replaces the control, collapses the range to the focus cell, fades
        // the highlight in and closes any old toolbar.
        if (selectionMode != newMode) {
            selectionMode = newMode;
            updateOperation();
            resetSelection();
            animateToolbarAlpha(true);

            if (toolbarPopup.isShowing()) {
                toolbarPopup.dismiss();
            }
        }
        // Focus moves to the hidden button after any bar tap, even when the mode did not change.
        focusButton.requestFocus();
        invalidate();
        // Toggles the toolbar, so tapping the active bar again closes it; the split index is reset
        // so the pages are recomputed for the new menu.
        if (!toolbarPopup.isShowing()) {
            menuSplitIndex = -1;
            showToolbar(true);
        } else {
            toolbarPopup.dismiss();
        }
    }

    /**
     * 设置选区图形透明度动画
     */
    private void animateToolbarAlpha(boolean show) {
        // Fades the selection fill, frame and drag handles, not the popup; a running fade is
        // cancelled so two animations never write the alpha at once.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        // Runs from 0 to 255 when showing and from 255 to 0 when hiding, over 200 ms, redrawing on
        // every step.
        fadeAnimator = ValueAnimator.ofInt(show ? new int[]{0, 255} : new int[]{255, 0}); // 透明度变化区间
        fadeAnimator.setDuration(200);
        fadeAnimator.setInterpolator(animInterpolator);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int alpha = (int) animator.getAnimatedValue();
                selectionPaint.setAlpha(alpha);
                selectionBorderPaint.setAlpha(alpha);
                dragHandlePaint.setAlpha(alpha);
                invalidate();
            }
        });
        fadeAnimator.start();
    }

    private void updateOperation() {
        // Mode 1 gets RowTableControl and mode 2 ColumnTableControl; in mode 0 the previous
        // control is reset but kept.
        if (operation != null) {
            operation.reset();
        }
        if (selectionMode == 1) {
            operation = new RowTableControl(tableLayout);
        } else if (selectionMode == 2) {
            operation = new ColumnTableControl(tableLayout);
        }
    }

    /**
     * 根据拖动位置调整选取范围
     */
    private void autoScrollSelection(float targetX) {
        // The argument is the position on whichever axis is active; a pointer before the start's
        // leading edge makes the start the dragged handle, and one past the end's trailing edge
        // makes the end the dragged handle.
        if (dragTarget == 0) {
            return;
        }
        boolean moved = false;
        if (targetX < selectionBounds[0]) {
            dragTarget = 1;
        } else if (targetX > selectionBounds[3]) {
            dragTarget = 2;
        }
        if (dragTarget == 1) {
            moved = moveStartHandle(targetX);
        } else if (dragTarget == 2) {
            moved = moveEndHandle(targetX);
        }
        // The toolbar closes when the range changes, since its menu depends on the range.
        if (moved && toolbarPopup.isShowing()) {
            toolbarPopup.dismiss();
        }
    }

    /**
     * 处理拖动事件
     */
    private boolean dispatchDragMove(MotionEvent event) {
        if (selectionMode == 0) {
            return false;
        } else {
            // The scroll offset is added so the position is in the same content coordinates as
            // selectionBounds.
            float position = selectionMode == 1 ? event.getX() + (float) horizontalScrollView.getScrollX() : event.getY() + (float) verticalScrollView.getScrollY();
            // At most one drag message is pending, so fast moves are coalesced and only the latest
            // position is handled.
            messageHandler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = position;
            messageHandler.sendMessage(msg);
            return true;
        }
    }

    /**
     * 更新工具栏位置
     */
    private void updateToolbarPosition() {
        int[] location = new int[2]; // 存储组件屏幕坐标
        // Repositions the open popup using the same placement as showToolbar, in screen
        // coordinates.
        this.getLocationOnScreen(location);

        int height = toolbarContainer.getMeasuredHeight();
        int width = toolbarContainer.getMeasuredWidth();
        int x; // x坐标（屏幕）
        int y; // y坐标（屏幕）

        if (selectionMode == 1) {
            // Column mode centres the popup over the span from bounds[0] to bounds[3], kept no
            // further right than screen width minus popup width minus 6 and no further left than
            // the view. For example, bounds 40 and 344 with a 200 px popup at screen x 0 give x =
            // 92.
            x = (int) Math.min(((selectionBounds[0] + selectionBounds[3] - (float) width) / 2.0f) + location[0] - (float) horizontalScrollView.getScrollX(), DisplayHelper.getInstance().getScreenWidth() - width - 6);
            if (x < location[0]) {
                x = location[0];
            }
            y = location[1] + lineSize + marginTop + (int) context.getResources().getDimension(R.dimen.table_toolbar_top_extra);
            toolbarPopup.update(x, y, width, height);
        } else {
            // Row mode centres the popup on the screen and places it above the start row, but
            // never higher than marginTop below the top of the line above the view.
            y = location[1] - height - dragButtonRadius / 2;
            x = ScreenUtils.getWidth() / 2 - width / 2;
            toolbarPopup.update(x, Math.max((int) selectionBounds[0] + y - verticalScrollView.getScrollY(), y + marginTop), width, height);
        }
    }

    /**
     * 显示工具栏（包含弹窗）
     */
    private void showToolbar(boolean isCompact) {
        try {
            // Rebuilds the menu for the current range and lays it out before measuring, so the
            // width and height used for placement are current; any exception is logged instead of
            // thrown.
            buildMenuItems();
            setMenuLayout(isCompact);

            int[] location = new int[2];
            this.getLocationOnScreen(location);

            int height = toolbarContainer.getMeasuredHeight();
            int width = toolbarContainer.getMeasuredWidth();
            int x; // x坐标
            int y; // y坐标

            if (selectionMode == 1) {
                x = (int) Math.min(((selectionBounds[0] + selectionBounds[3] - (float) width) / 2.0f) + location[0] - horizontalScrollView.getScrollX(), DisplayHelper.getInstance().getScreenWidth() - width - 6);
                if (x < location[0]) {
                    x = location[0];
                }

                y = location[1] + marginTop + (int) context.getResources().getDimension(R.dimen.table_toolbar_top_extra);
                toolbarPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
            } else {
                // Row mode uses the same formula as updateToolbarPosition.
                y = location[1];
                int offsetY = dragButtonRadius / 2;
                y = location[1] - height - dragButtonRadius / 2;
                x = ScreenUtils.getWidth() / 2 - width / 2;
                toolbarPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, Math.max((int) selectionBounds[0] + y - verticalScrollView.getScrollY(), y + marginTop));
            }
        } catch (Exception e) {
            // Failures are only logged.
            NoteLog.errorWithTrace("TableWrapperLayout", "showToolbarWindow", e);
        }
    }

    /**
     * 管理工具栏布局
     */
    private void setMenuLayout(boolean isCompact) {
        // A negative split index first computes how many items fit on one page, then calls itself
        // once to lay them out; isCompact picks the first page with a forward arrow or the second
        // page with a back arrow.
        toolbarContainer.removeAllViews();
        if (menuSplitIndex < 0) {
            // 计算一屏内能放下的菜单项数量
            int currentWidth = 0;
            menuSplitIndex = 0;
            // Stops at the first item whose running width reaches maxToolbarWidth, or at the item
            // count if all fit. Seven 200 px items against 1074 px stop at index 5 with a running
            // width of 1200.
            while (menuSplitIndex < menuItems.size()) {
                currentWidth += menuItems.get(menuSplitIndex).getMeasuredWidth();
                if (currentWidth >= maxToolbarWidth) {
                    break;
                }
                ++menuSplitIndex;
            }

            // Leaves room for the arrow button by dropping one item when the arrow would not fit,
            // but keeps at least one item; in the example above, 1200 plus an 80 px arrow gives a
            // split of 4.
            if (currentWidth + createArrowButton(true, null).getMeasuredWidth() > maxToolbarWidth) {
                --menuSplitIndex;
                menuSplitIndex = Math.max(menuSplitIndex, 1);
            }

            // The index is now at least 0, so this call takes the layout branch and does not
            // recurse again.
            setMenuLayout(isCompact);
        } else {
            int i;
            // When everything fits, all items go on one page with no arrow.
            if (menuSplitIndex == menuItems.size()) {
                i = 0;
                for (Iterator<View> iterator = menuItems.iterator(); iterator.hasNext(); ++i) {
                    View menuItem = iterator.next();
                    addMenuItem(menuItem);
                }
            } else if (isCompact) {
                // First page: items before the split, then the arrow tagged 9, which opens the
                // second page.
                for (i = 0; i < menuSplitIndex; ++i) {
                    addMenuItem(menuItems.get(i));
                }
                addMenuItem(createArrowButton(true, this));
            } else {
                // Second page: the arrow tagged 8, which returns to the first page, then the
                // remaining items.
                addMenuItem(createArrowButton(false, this));
                for (i = menuSplitIndex; i < menuItems.size(); ++i) {
                    addMenuItem(menuItems.get(i));
                }
            }
            // The first and last children get end-cap backgrounds so the bar looks rounded at both
            // ends.
            toolbarContainer.getChildAt(0).setBackgroundResource(R.drawable.sl_table_popwindow_left_btn_bg);
            toolbarContainer.getChildAt(toolbarContainer.getChildCount() - 1).setBackgroundResource(R.drawable.sl_table_popwindow_right_btn_bg);

            // Measures with unspecified specs (0 is MeasureSpec.UNSPECIFIED with size 0), then
            // caps the popup width at this view's width; the wrapping HorizontalScrollView lets
            // wider content scroll.
            toolbarContainer.measure(0, 0);
            toolbarPopup.setWidth(Math.min(toolbarContainer.getMeasuredWidth(), this.getMeasuredWidth()));
            toolbarPopup.setHeight(toolbarContainer.getMeasuredHeight());
        }
    }

    /**
     * 构建工具栏菜单项
     */
    private void buildMenuItems() {
        // Item order matters: setMenuLayout splits the list by position, so copy, cut and paste
        // come before the structural actions. Tags are the codes onClick dispatches on.
        menuItems.clear();
        if (operation != null) {
            // Copy and cut are offered only when the range holds content, and paste only when the
            // clipboard does.
            if (operation.hasContentInRange(selectionStart, selectionEnd)) {
                menuItems.add(createMenuButton(5, context.getString(R.string.copy), this));
                menuItems.add(createMenuButton(6, context.getString(R.string.cut), this));
            }

            if (operation.hasClipboardContent()) {
                menuItems.add(createMenuButton(7, context.getString(R.string.paste), this));
            }
        }

        if (selectionMode == 1) {
            // Adding a column is offered below 6 columns and adding a row below 20 rows.
            if (tableLayout.getColumnNum() < 6) {
                menuItems.add(createMenuButton(1, context.getString(R.string.add_column), this));
            }

            // Delete is offered only if at least one column would remain; for example, columns
            // 2..3 of 4 give a count of 2 and a "delete 2 columns" label.
            if (selectionEnd - selectionStart + 1 < tableLayout.getColumnNum()) {
                if (selectionEnd == selectionStart) {
                    menuItems.add(createMenuButton(3, context.getString(R.string.delete_this_column), this));
                } else {
                    menuItems.add(createMenuButton(3, String.format(context.getString(R.string.delete_columns), selectionEnd - selectionStart + 1), this));
                }
            }
        } else {
            // Row mode, the branch for every mode except 1.
            if (tableLayout.getRowNum() < 20) {
                menuItems.add(createMenuButton(2, context.getString(R.string.add_row), this));
            }

            if (selectionEnd - selectionStart + 1 < tableLayout.getRowNum()) {
                if (selectionEnd == selectionStart) {
                    menuItems.add(createMenuButton(4, context.getString(R.string.delete_this_row), this));
                } else {
                    menuItems.add(createMenuButton(4, String.format(context.getString(R.string.delete_rows), selectionEnd - selectionStart + 1), this));
                }
            }
        }

    }

    /**
     * 增加菜单子项
     */
    private void addMenuItem(View menuItem) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Items are added with wrap-content size, in the order given.
        toolbarContainer.addView(menuItem, params);
    }

    /**
     * 箭头切换
     */
    private View createArrowButton(boolean left, View.OnClickListener listener) {
        ImageButton button = new ImageButton(this.getContext());
        // The boolean picks the arrow facing forward and tag 9 when true, or the arrow facing back
        // and tag 8 when false; it is also called with a null listener, only to measure its width.
        button.setImageResource(left ? R.drawable.vd_pop_window_right_arrow : R.drawable.vd_pop_window_left_arrow);
        button.setTag(left ? 9 : 8);

        if (listener != null) {
            button.setOnClickListener(listener);
        }

        int padding = (int) context.getResources().getDimension(R.dimen.table_toolbar_text_padding);

        // The smaller padding faces the neighbouring items.
        if (left) {
            button.setPadding(padding, padding, padding / 2, padding);
        } else {
            button.setPadding(padding / 2, padding, padding, padding);
        }

        // Measured right away so callers can read its width before it is attached.
        button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return button;
    }

    /**
     * 创建文本内容
     */
    private View createMenuButton(int tag, String text, View.OnClickListener listener) {
        TextView button = new TextView(this.getContext());
        button.setTag(tag);
        button.setText(text);
        button.setMinHeight(0);
        button.setMinWidth(0);
        button.setClickable(true);
        button.setTextColor(Color.BLACK);
        button.setBackgroundResource(R.drawable.sl_table_popwindow_btn_bg);

        if (listener != null) {
            button.setOnClickListener(listener);
        }

        int padding = (int) context.getResources().getDimension(R.dimen.table_toolbar_text_padding);
        button.setPadding(padding, padding, padding, padding);
        // Measured right away so setMenuLayout can add up item widths before any layout pass.
        button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return button;
    }

    /**
     * 创建弹窗
     */
    private PopupWindow createPopupWindow() {
        toolbarContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.table_popup_container, null);
        // The container goes inside a horizontal scroll view so a toolbar wider than the view can
        // still be scrolled.
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(toolbarContainer, layoutParams);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 100 by 100 is only an initial size; setMenuLayout replaces it with the measured
        // container size.
        PopupWindow popup = new PopupWindow(scrollView, 100, 100);
        // Clipping off lets the popup be placed partly outside the screen bounds; outside touches
        // are not delivered to it.
        popup.setClippingEnabled(false);
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.tablePopupWindowAnimation);
        popup.setBackgroundDrawable(context.getDrawable(R.drawable.shape_table_popup_background));
        return popup;
    }


    /**
     * Table callback: keeps the current mode but collapses the range to the focus cell and
     * redraws.
     */
    @Override
    public void onCleared() {
        // 重置选取范围并重绘
        resetSelection();
        invalidate();
    }

    /**
     * A focus change in the table leaves selection mode: the range resets, the highlight fades out
     * and the toolbar closes.
     */
    @Override
    public void onFocusItemChanged(TableCell focusItem) {
        selectionMode = 0;
        resetSelection();
        animateToolbarAlpha(false);
        toolbarPopup.dismiss();
        invalidate();
    }

    /**
     * 点击事件
     * @param v 菜单项视图
     */
    @Override
    public void onClick(View v) {
        // Tags 1 to 7 run table actions on the current range; 8 and 9 reopen the toolbar on the
        // other page.
        switch ((int) v.getTag()) {
            // 表格操作类
            case 1:
                addColumn();
                break;
            case 2:
                addRow();
                break;
            case 3:
                deleteColumns();
                break;
            case 4:
                deleteRows();
                break;
            case 5:
                copySelection();
                break;
            case 6:
                cutSelection();
                break;
            case 7:
                pasteAtFocus();
                break;
            // Dismissing first lets showToolbar show the rebuilt content again with
            // showAtLocation.
            case 8:
                toolbarPopup.dismiss();
                showToolbar(true);
                break;
            case 9:
                toolbarPopup.dismiss();
                showToolbar(false);
                break;
            default:
                break;
        }
    }

    private void hideSoftKeyboard() {
        // 获取输入法管理器并隐藏父容器的输入法
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the parent view group to hide the keyboard for this window.
        imm.hideSoftInputFromWindow(((ViewGroup) this.getParent()).getWindowToken(), 0);
    }

    /**
     * These two table callbacks need no work here.
     */
    @Override
    public void onAvailableWordsChanged(int wordCount) {
    }

    @Override
    public void onTableTextChanged(TableTextChange textChange) {
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int hOld, int vOld) {
        // Any scroll changes where the bars and handles are drawn, so the view redraws at once.
        invalidate();
        if (v == verticalScrollView) {
            // Vertical scrolling restarts a 50 ms timer, so the popup moves once after scrolling
            // pauses rather than on every step.
            messageHandler.removeMessages(2);
            messageHandler.sendEmptyMessageDelayed(2, 50);
        }
    }
}
