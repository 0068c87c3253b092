/*
 * Runs the in-note doodle editor. It swaps the note editor's bars for a doodle toolbar and keeps
 * pen type, width, color and eraser size in step between saved preferences, the pen and eraser
 * popups and the TuyaView canvas. The canvas can be resized by dragging a handle above or below
 * it. attachViews and bindBottomViews must run before enterTuyaMode, which uses the views they
 * store; loadTuya then fills the canvas from a file in edit state or clears it otherwise. Undo,
 * redo and the delayed pen popup run as stepHandler messages 1, 2 and 0. On save, back or leave,
 * the drawing layout is captured, written as JPEG to tuyaPath and announced by a local broadcast;
 * cancel and unchanged saves send the same action with another op_type.
 */
package com.android.notes.tuya;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.ColorSelectAdapter;
import com.android.notes.MyPreView;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.TuyaView;
import com.android.notes.insertbmpplus.BitmapCacheHelper;
import com.android.notes.insertbmpplus.HalfBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.AppUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.ImageBt;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.tuya.editnote.EditTuyaView;
import com.android.notes.widget.bottomtool.TuyaButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图鸦模块的调度处理
 */
public class EditTuyaController implements OnClickListener, TuyaView.Host {
    // 绘制TuyaView的容器
    private FrameLayout drawingLayout;

    /**
     * Filter from the most recent blur-type pen selection. getPenResources and setPaintType each
     * replace it with a new instance, and applyMaskFilter or applyMaskFilterToView hands it to the
     * canvas.
     */
    private BlurMaskFilter blurMaskFilter;

    /**
     * Filter for pen type 6 only, rebuilt with the same light direction and parameters each time
     * that type is selected.
     */
    private EmbossMaskFilter embossMaskFilter;

    // 画笔的颜色
    private int penColor;

    // 画笔大小
    private int penWidth = 1;

    // 图鸦保存在的路径
    private String tuyaPath = null;

    // 图鸦背景
    private ImageView backgroundView;
    // 底部工具栏
    private LinearLayout bottomLayout;
    // 标题
    private TextView titleText;
    // 取消按钮
    private TextView cancelText;
    // 完成按钮
    private TextView doneText;
    // 预览
    private MyPreView previewView;
    // 画笔类型
    private int paintType = 0;
    // 附属的视图Tuyaview
    private TuyaView tuyaView;
    // 作为整个View的根布局
    private EditTuyaView editView;
    // 标题栏
    private View editToolbar;
    /**
     * Editor action bar that enterTuyaMode hides and exitTuyaMode shows again, trading places with
     * editToolbar; set by bindBottomViews.
     */
    private View normalToolbar;
    /**
     * Button container hidden while doodling, unless the mode was entered from
     * EditorActions.actionView; in that case bottomToolbar is hidden instead.
     */
    private View normalBottomBar;
    // 橡皮擦
    private TuyaButton eraserButton;
    // clear画布
    private TuyaButton clearButton;
    // 撤销按钮
    private TuyaButton preStepButton;
    /**
     * Handler for undo (what 1), redo (what 2) and the delayed pen popup (what 0). It is built
     * with the no-argument constructor, so it binds to the looper of the thread that creates the
     * controller. sendMessage queues the work, so the canvas changes run after the click handler
     * has returned.
     */
    private Handler stepHandler;
    // 重画，即取消撤销
    private TuyaButton nextStepButton;
    // 选择画笔颜色
    private ImageButton orangeButton;
    /**
     * Fixed color buttons from the pen popup layout, looked up each time showPenPopup inflates it.
     * They are null until the popup is first shown, and onClick's color cases can only be reached
     * once they exist.
     */
    private ImageButton yellowButton;
    private ImageButton lightPinkButton;
    private ImageButton blackButton;
    private ImageButton darkBlueButton;
    private ImageButton darkGreenButton;
    private ImageButton lightBlueButton;
    private ImageButton redButton;
    private ImageButton greyButton;
    private ImageButton bronzingButton;
    private ImageButton pinkButton;
    private ImageButton greenButton;
    private ImageButton lightGreyButton;
    private ImageButton blueButton;
    // 画笔样式
    private ImageBt defaultPenButton;
    /**
     * Pen style buttons in the pen popup. setPaintType swaps their images to mark the active type,
     * so those buttons must be found before it runs.
     */
    private ImageBt hollowPenButton;
    private ImageBt pencilButton;
    private ImageBt writingBrushButton;
    private ImageBt crayonButton;
    private ImageBt airBrushButton;
    private ImageBt embossButton;
    // 图鸦底部铅笔按钮
    private TuyaButton pencilToolButton;
    // 画笔大小选择
    private SeekBar penWidthSeekBar;
    // 橡皮大小选择
    private SeekBar eraserWidthSeekBar;
    // 画板对话框
    private PopupWindow penStylePopup;
    // 橡皮擦对应的PopupWindow
    private PopupWindow eraserPopup;
    // 涂鸦调整高度的监听器
    private TuyaSizeListener sizeChangeListener;
    /**
     * Height chosen by getTuyaHeight. In new state, updateToolbarVisibility shows the bottom drag
     * handle only while the canvas area is shorter than this.
     */
    private int tuyaHeight;
    // 进入图鸦模式的来源
    private String sourceTag;
    /**
     * Bitmap decoded and scaled by loadTuya or loadFallbackBitmap; null when the file could not be
     * decoded.
     */
    private Bitmap tuyaBitmap = null;
    private static final String TAG = "EditTuyaController";
    private ProgressDialog progressDialog;

    /**
     * Root of the inflated pen popup. It is kept after the popup is dismissed, so
     * clearColorSelection can still find the previously highlighted button.
     */
    private View penStyleView;
    private View eraserStyleView;
    // 新建或编辑状态
    private String state = "new";

    // 图鸦上下边距之和
    private int dragMargin = ResourceUtils.getDimenPixelSize(R.dimen.tuya_draw_top_margin)
            + ResourceUtils.getDimenPixelSize(R.dimen.tuya_draw_bottom_margin);
    /**
     * Blank margins of the current drawing, from computePaddingBounds. first is one less than the
     * blank rows above the first inked row; second is the count of blank rows below the last one.
     * The drag listener refuses moves that would push a handle into the ink.
     */
    private Pair<Integer, Integer> paddingBounds;
    private TextView penSizeText;
    /**
     * Multiplier from seek bar progress to stroke pixels. getPenResources sets it per pen type and
     * adds 6 on screens at least 1440 pixels wide. Example: progress 5 with the pencil scale of 2
     * gives a 10px stroke.
     */
    private int sizeScale = 1;
    private ColorSelectAdapter colorAdapter;
    private GridView colorGridView;
    /**
     * Hex colors shown in the color grid. A cell's grid position is its list index, and that index
     * is what gets saved under notes_tuya_pen_color_id.
     */
    private ArrayList<String> colorList = new ArrayList<>();
    private ClosePageReceiver closeReceiver;
    HomeKeyReceiver homeKeyReceiver;
    /**
     * Time of the last undo or redo, or of attachViews. pre_step and next_step clicks that come
     * within 250 ms of it are ignored.
     */
    private long lastActionTime = 0L;
    private long currentActionTime = 0L;

    /**
     * Smallest eraser width. The eraser seek bar's progress is an offset from it, so progress 0
     * means a 20px eraser.
     */
    private int eraserMinWidth = 20;
    /**
     * Eraser width last read from preferences, raised to at least eraserMinWidth when the eraser
     * popup opens.
     */
    private int eraserSizeCache = 20;
    private boolean dirty = false;
    private HandlerThread pixelCopyThread;
    /**
     * Value sent as is_hide_tuya_view in the save and cancel broadcasts. saveOnLeave sets it to
     * false while the editor is still visible; every other exit path sets it to true.
     */
    private boolean isHideTuyaView = true;
    // 缓存图鸦顶部的限制值
    private int topLimitCache = Integer.MAX_VALUE;
    /**
     * Screen Y bounds inside which a handle drag may start, fetched once from sizeChangeListener;
     * Integer.MAX_VALUE means not fetched yet.
     */
    private int bottomLimitCache = Integer.MAX_VALUE;
    private SpannableString contentSpan;
    /**
     * Handles above and below the canvas. Both share dragTouchListener, which tells them apart by
     * comparing the touched view.
     */
    private View topDragHandle;
    private View bottomDragHandle;

    /** 图鸦上下分栏的触摸事件 */
    private OnTouchListener dragTouchListener = new OnTouchListener() {
        // Per-gesture state captured on ACTION_DOWN: the view height, the starting raw Y and the
        // background paddings that every move is measured against.
        int startHeight;
        float startRawY;
        int startPaddingBottom;
        int startPaddingTop;
        FrameLayout.LayoutParams editParams;
        // Offset applied by the last accepted move, so deltaOffset reports to sizeChangeListener
        // only the change since then.
        int lastOffset;
        boolean isDragging;
        // Screen height, read once when the listener is built; any move that would make the view
        // this tall or taller is refused.
        int maxHeight = DisplayHelper.getInstance().getScreenHeight();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch counts as a drag only while its raw Y lies between the cached top and bottom
            // limits and the canvas plus its margins is still shorter than the screen. Without a
            // sizeChangeListener the top limit stays at Integer.MAX_VALUE, so no drag can start.
            float rawY = event.getRawY();
            boolean canDrag = false;
            if (rawY >= getTopLimit() && rawY <= getBottomLimit() && tuyaView.getHeight() + dragMargin < DisplayHelper.getInstance().getScreenHeight()) {
                canDrag = true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // isDragging is fixed here for the whole gesture. A later move outside the
                    // limits is ignored but does not end the drag.
                    isDragging = canDrag;
                    if (isDragging) {
                        // Snapshots the canvas into backgroundView before any resize, so each move
                        // only shifts that image's padding and resizes the view; no strokes are
                        // redrawn. startPaddingTop and startPaddingBottom are read after this
                        // call, so they hold the zero paddings it sets.
                        saveBeforeSizeChange();
                        startRawY = event.getRawY();
                        editParams = (FrameLayout.LayoutParams) editView.getLayoutParams();
                        startHeight = editParams.height;
                        lastOffset = 0;
                        startPaddingTop = backgroundView.getPaddingTop();
                        startPaddingBottom = backgroundView.getPaddingBottom();
                    }
                    break;
                // Every release tells the listener, even when no drag took place. Only a real drag
                // hands the shifted snapshot back to the canvas, and the bottom handle's
                // visibility is then rechecked.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (sizeChangeListener != null) {
                        sizeChangeListener.onDragFinished();
                    }
                    if (isDragging) {
                        releaseTuyaBackground();
                    }
                    updateToolbarVisibility();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves shorter than the system touch slop are ignored. For longer moves the
                    // slop is subtracted, so resizing starts from zero instead of jumping.
                    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    int dragOffset = (int) (event.getRawY() - startRawY + 0.5f);
                    if (canDrag && isDragging && Math.abs(dragOffset) > touchSlop) {
                        // Example: with a slop of 8 and the finger 30px below startRawY,
                        // dragOffset is 30 and effectiveDragOffset is 22. If the previous accepted
                        // move was 10, deltaOffset is 12.
                        int effectiveDragOffset = dragOffset > 0 ? dragOffset - touchSlop : dragOffset + touchSlop;
                        final int deltaOffset = effectiveDragOffset - lastOffset;
                        // Top handle: moving down shrinks the view and gives the snapshot a
                        // negative top padding, so its upper part slides out of view. Moving up
                        // grows the view and pushes the snapshot down.
                        if (v == topDragHandle) {
                            if (effectiveDragOffset > 0) {
                                int newHeight = startHeight - effectiveDragOffset;
                                int newPaddingTop = startPaddingTop - effectiveDragOffset;
                                // Refuses a move that would make the view as short as two drag
                                // margins or bring the top edge to the first ink. Example:
                                // paddingBounds.first is 49 (ink starts on row 50) and
                                // newPaddingTop is minus the offset, so an offset of 49 makes the
                                // sum 0 and the move is refused. A refused move leaves lastOffset
                                // unchanged.
                                if (newHeight <= dragMargin * 2 || paddingBounds.first + newPaddingTop <= 0) {
                                    break;
                                }
                                lastOffset = effectiveDragOffset;
                                backgroundView.setPadding(backgroundView.getPaddingLeft(), newPaddingTop, backgroundView.getPaddingRight(), backgroundView.getPaddingBottom());
                                if (sizeChangeListener != null) {
                                    // Edge 0 is the top handle; -1 is passed because no footer
                                    // height applies to it.
                                    sizeChangeListener.onDragging(0, -1, deltaOffset);
                                }
                                editParams.height = newHeight;
                                editView.setLayoutParams(editParams);
                                // Marks the canvas as changed, so a later save writes the resized
                                // drawing even when no stroke was added.
                                tuyaView.setChange(true);
                            } else if (effectiveDragOffset < 0) {
                                int newHeight = startHeight - effectiveDragOffset;
                                int newPaddingTop = startPaddingTop - effectiveDragOffset;
                                // Growing stops before the view would reach maxHeight; otherwise
                                // the positive top padding moves the snapshot down.
                                if (newHeight >= maxHeight) {
                                    break;
                                }
                                lastOffset = effectiveDragOffset;
                                backgroundView.setPadding(backgroundView.getPaddingLeft(), newPaddingTop, backgroundView.getPaddingRight(), backgroundView.getPaddingBottom());
                                if (sizeChangeListener != null) {
                                    sizeChangeListener.onDragging(0, -1, deltaOffset);
                                }
                                editParams.height = newHeight;
                                editView.setLayoutParams(editParams);
                                tuyaView.setChange(true);
                            }
                        } else if (v == bottomDragHandle) {
                            // Bottom handle: the offset is added to both the height and the bottom
                            // padding, so moving up shrinks both and moving down grows both.
                            if (effectiveDragOffset < 0) {
                                int newHeight = startHeight + effectiveDragOffset;
                                int newPaddingBottom = startPaddingBottom + effectiveDragOffset;
                                // Same guard as for the top handle, but checked against
                                // paddingBounds.second, the blank rows below the last ink.
                                // Example: with 30 blank rows, an effective offset of -30 makes
                                // the sum 0 and the move is refused.
                                if (newHeight <= dragMargin * 2 || paddingBounds.second + newPaddingBottom <= 0) {
                                    break;
                                }
                                lastOffset = effectiveDragOffset;
                                backgroundView.setPadding(backgroundView.getPaddingLeft(), backgroundView.getPaddingTop(), backgroundView.getPaddingRight(), newPaddingBottom);
                                if (sizeChangeListener != null) {
                                    // footerHeight is the canvas height without the top and bottom
                                    // margins. With newHeight 900 and dragMargin 60, the listener
                                    // receives 840.
                                    int footerHeight = newHeight - dragMargin;
                                    sizeChangeListener.onDragging(1, footerHeight, deltaOffset);
                                }
                                editParams.height = newHeight;
                                editView.setLayoutParams(editParams);
                                tuyaView.setChange(true);
                            } else if (effectiveDragOffset > 0) {
                                int newHeight = startHeight + effectiveDragOffset;
                                int newPaddingBottom = startPaddingBottom + effectiveDragOffset;
                                if (newHeight >= maxHeight) {
                                    break;
                                }
                                lastOffset = effectiveDragOffset;
                                backgroundView.setPadding(backgroundView.getPaddingLeft(), backgroundView.getPaddingTop(), backgroundView.getPaddingRight(), newPaddingBottom);
                                if (sizeChangeListener != null) {
                                    int footerHeight = newHeight - dragMargin;
                                    sizeChangeListener.onDragging(1, footerHeight, deltaOffset);
                                }
                                // editParams is set only on the ACTION_DOWN of a drag; this branch
                                // reloads it if it is still null.
                                if (editParams == null) {
                                    editParams = (FrameLayout.LayoutParams) editView.getLayoutParams();
                                }
                                editParams.height = newHeight;
                                editView.setLayoutParams(editParams);
                                tuyaView.setChange(true);
                            }
                        }
                    }
                    break;
            }
            // Returning true for every event keeps the handle receiving the rest of the gesture,
            // even when no drag started.
            return true;
        }
    };
    private View bottomToolbar;
	
    /**
     * Builds the controller around its root view: the step handler is created first, then
     * initViews looks up the canvas and the handles. attachViews must still be called before any
     * toolbar, pen or color method is used.
     */
    public EditTuyaController(EditTuyaView parent) {
        editView = parent;
        stepHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Undo closes both popups and reselects the pen, and resetPaintForUndo leaves
                    // eraser mode before undoing. Stamping lastActionTime opens the 250 ms window
                    // during which further step clicks are ignored.
                    case 1:
                        dismissPenPopup();
                        dismissEraserPopup();
                        pencilToolButton.setSelected(true);
                        eraserButton.setSelected(false);
                        // 如果当前的状态为橡皮，则设置回画笔
                        resetPaintForUndo();
                        lastActionTime = System.currentTimeMillis();
                        break;
                    // Redo resets the popups and the pen inline, as undo does, and enables the
                    // redo button before tuyaView.redo runs; updateButtons is called afterwards.
                    case 2:
                        dismissPenPopup();
                        dismissEraserPopup();
                        // 取消step
                        nextStepButton.setEnabled(true);
                        pencilToolButton.setSelected(true);
                        eraserButton.setSelected(false);
                        tuyaView.setEarserPaint(false);
                        tuyaView.setPaintType(paintType);
                        // 重新画一次
                        redoPaint();
                        tuyaView.updateButtons();
                        lastActionTime = System.currentTimeMillis();
                        break;
                    // Sent with a 500 ms delay by enterTuyaMode when no pen type has been chosen
                    // yet.
                    case 0:
                        showPenPopup();
                        break;
                    default:
                        break;
                }

            }
        };
        initViews();
    }

    /**
     * Generic lookup inside the root view. The result is cast to whatever type the caller assigns,
     * so a mismatched id and type fails with a ClassCastException at the call site.
     */
    private <T extends View> T findView(@IdRes int id) {
        return  editView.findViewById(id);
    }
    /**
     * 初始化视图
     */
    public void initViews() {
        NoteLog.d(TAG, "---initViews---");
        tuyaView = findView(R.id.canvas);
        drawingLayout = findView(R.id.drawing);
        backgroundView = findView(R.id.background);
        // The background starts as plain TuyaView.whiteColor, the same color computePaddingBounds
        // treats as blank.
        backgroundView.setBackgroundColor(TuyaView.whiteColor);
        homeKeyReceiver = new HomeKeyReceiver();
        closeReceiver = new ClosePageReceiver();
        topDragHandle = findView(R.id.toolbar_top);
        bottomDragHandle = findView(R.id.toolbar_bottom);

        // Both handles share one listener, which tells them apart by object identity.
        topDragHandle.setOnTouchListener(dragTouchListener);
        bottomDragHandle.setOnTouchListener(dragTouchListener);
    }

    /**
     * Lower bound for starting a drag, fetched lazily and cached once a listener is set. If the
     * listener returns Integer.MAX_VALUE, it is asked again on the next call.
     */
    private float getBottomLimit() {
        if (bottomLimitCache == Integer.MAX_VALUE && sizeChangeListener != null) {
            bottomLimitCache = sizeChangeListener.getBottomLimit();
        }
        return bottomLimitCache;
    }

    /**
     * Same lazy cache for the upper bound. Until a listener is set this returns Integer.MAX_VALUE,
     * which blocks every drag.
     */
    private float getTopLimit() {
        if (topLimitCache == Integer.MAX_VALUE && sizeChangeListener != null) {
            topLimitCache = sizeChangeListener.getTopLimit();
        }
        return topLimitCache;
    }


    /**
     * Scans a bitmap for rows that hold any pixel other than TuyaView.whiteColor. It returns first
     * as the index one above the first such row and second as the number of rows below the last
     * one. Example: a 100-row image inked on rows 10 to 79 gives (9, 20); a blank image gives
     * (height, height).
     */
    private Pair<Integer, Integer> computePaddingBounds(Bitmap canvasBitmap) {
        int imageHeight = canvasBitmap.getHeight();
        int imageWidth = canvasBitmap.getWidth();
        // Copies the whole image, row by row, into an int array, which costs width times height
        // ints on each call.
        int[][] pixelMatrix = new int[imageHeight][imageWidth];
        for (int y = 0; y < pixelMatrix.length; y++) {
            canvasBitmap.getPixels(pixelMatrix[y], 0, imageWidth, 0, y, imageWidth, 1);
        }
        int firstInkRow = -1;
        firstRowScan:
        for (int y = 0; y < pixelMatrix.length; y++) {
            for (int x = 0; x < pixelMatrix[y].length; x++) {
                // The labelled break leaves both loops at the first match, so later rows cannot
                // overwrite it.
                if (pixelMatrix[y][x] != TuyaView.whiteColor && firstInkRow == -1) {
                    // Stores y - 1, so ink on row 0 yields -1, the same value as not found. The
                    // empty check below still tells the two cases apart, because lastInkRow is
                    // then at least 1.
                    firstInkRow = y - 1;
                    break firstRowScan;
                }
            }
        }
        int lastInkRow = -1;
        // Scans from the bottom up. The inner break leaves the row loop running, and the
        // lastInkRow == -1 test keeps later rows from overwriting the first match.
        for (int y = pixelMatrix.length - 1; y >= 0; y--) {
            for (int x = 0; x < pixelMatrix[y].length; x++) {
                if (pixelMatrix[y][x] != TuyaView.whiteColor && lastInkRow == -1) {
                    lastInkRow = y + 1;
                    break;
                }
            }
        }
        int topPadding;
        // Both markers still at -1 means no ink at all, so the full height is reported blank on
        // both sides.
        if (firstInkRow == lastInkRow && firstInkRow == -1) {
            topPadding = pixelMatrix.length;
            firstInkRow = topPadding;
        } else {
            // Rows below the last inked row, clamped at zero.
            topPadding = Math.max(pixelMatrix.length - lastInkRow, 0);
        }
        return new Pair<>(firstInkRow, topPadding);
    }

    /**
     * Replaces the live canvas with a static picture for the length of a drag. The drawing layout
     * is captured and shown in backgroundView at zero padding, the canvas is erased, and the
     * capture's ink margins become the new drag limits. It must run before the first move of a
     * drag, since the move code only adjusts this snapshot's padding.
     */
    private void saveBeforeSizeChange() {
        long startTime = System.currentTimeMillis();
        StaticUtils.switchViewNightMode(drawingLayout, 0);
        Bitmap bitmap = StaticUtils.captureViewBitmap(drawingLayout);
        // Padding is reset before the capture is shown, so the snapshot lines up with the canvas
        // it replaces.
        backgroundView.setPadding(0, 0, 0, 0);
        backgroundView.setImageBitmap(bitmap);
        tuyaView.eraseAll();
        paddingBounds = computePaddingBounds(bitmap);
        NoteLog.d(TAG, "saveBeforeTuyaSizeChange cost time=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Ends a drag by giving the shifted snapshot and its final top and bottom paddings to the
     * canvas. The background is then emptied, so the content is not drawn twice.
     */
    private void releaseTuyaBackground() {
        tuyaView.updateBitmap(backgroundView.getDrawable(), backgroundView.getPaddingTop(), backgroundView.getPaddingBottom());
        tuyaView.setHistoryStep(backgroundView.getPaddingTop());
        backgroundView.setImageResource(0);
        backgroundView.setPadding(0, 0, 0, 0);
    }

    /**
     * Wires the doodle toolbar and bottom bar, then restores the saved pen type, width and color
     * and applies them to the canvas. It must run before enterTuyaMode and showPenPopup, which use
     * the buttons and color list set up here. Each call also appends a fresh set of colors to
     * colorList.
     */
    public void attachViews(View toolbar, LinearLayout bottom) {
        editToolbar = toolbar;
        bottomLayout = bottom;
        pencilToolButton = bottom.findViewById(R.id.pencil);
        eraserButton = bottom.findViewById(R.id.eraser);
        preStepButton = bottom.findViewById(R.id.pre_step);
        nextStepButton = bottom.findViewById(R.id.next_step);
        clearButton = bottom.findViewById(R.id.clear_btn);
        doneText = editToolbar.findViewById(R.id.right_btn);
        // The done, clear and eraser buttons start disabled; loadTuya enables them once an
        // existing drawing is loaded.
        setDoneEnabled(false);
        paintType = NotesUtils.getIntPref(getContext(), "notes_tuya_pen_type");
        penWidth = NotesUtils.getIntPref(getContext(), "notes_tuya_pen_width");
        String colorHex = NotesUtils.getStringPref(getContext(), "notes_tuya_pen_color");
        // A missing or empty saved color falls back to the fixed default. A malformed saved string
        // makes Color.parseColor throw IllegalArgumentException.
        if (colorHex != null && !colorHex.equals("") && !TextUtils.isEmpty(colorHex)) {
            penColor = Color.parseColor(colorHex);
        } else {
            penColor = Color.parseColor("#000000");
        }
        // A saved width of 0 or less is replaced by 1, so strokes never start at zero width.
        penWidth = penWidth > 0 ? penWidth : 1;
        updatePenIcon(paintType);
        // updatePenIcon has already set sizeScale for the saved type, so this uses the matching
        // scale. The apply setters touch only the canvas, because the preview exists only after
        // the pen popup is shown.
        applyPenSize(penWidth * sizeScale);
        applyPaintColor(penColor);
        pencilToolButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        preStepButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        lastActionTime = System.currentTimeMillis();

        StaticUtils.switchViewNightMode(drawingLayout, 0);
        StaticUtils.switchViewNightMode(bottomLayout, 0);
        initColorList();
        pixelCopyThread = new HandlerThread("PixelCopier");
        pixelCopyThread.start();
        int styleRes = R.style.NoteAlertDialog;
        if (StaticUtils.isFtOs12OrLater()) {
            styleRes = StaticUtils.getAlertDialogStyle(false);
        }
        progressDialog = new ProgressDialog(getContext(), styleRes);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setMessage(NotesApplication.getInstance().getString(R.string.composing_new));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Registers this controller as the canvas host; from this point the canvas can call back
        // into it.
        tuyaView.setParentActivity(this);
    }

    /**
     * Stores the editor's own bars so that enterTuyaMode and exitTuyaMode can hide and restore
     * them; it must be called before either of them.
     */
    public void bindBottomViews(View editActionBar, View editActionButtonContainer, BottomToolbar toolBar) {
        normalToolbar = editActionBar;
        normalBottomBar = editActionButtonContainer;
        bottomToolbar = toolBar;
    }

    /**
     * Shows the doodle toolbar and bottom bar in place of the editor's bars and sets up the title,
     * cancel and done controls. The source passed in decides which editor bar is hidden, and
     * exitTuyaMode reads the same sourceTag to restore that bar.
     */
    public void enterTuyaMode(boolean isWhiteMode, String source) {
        sourceTag = source;
        normalToolbar.setVisibility(View.GONE);
        editToolbar.setVisibility(View.VISIBLE);
        cancelText = editToolbar.findViewById(R.id.left_btn);
        titleText = editToolbar.findViewById(R.id.center_text);
        cancelText.setText(ResourceUtils.getStringRes(R.string.title_cancle));
        titleText.setText(ResourceUtils.getStringRes(R.string.title_insert_tuya));
        titleText.setTextColor(isWhiteMode ? Color.WHITE : Color.BLACK);
        doneText.setText(ResourceUtils.getStringRes(R.string.done));
        cancelText.setOnClickListener(cancelClickListener);
        doneText.setOnClickListener(saveClickListener);
        bottomLayout.setVisibility(View.VISIBLE);
        if (EditorActions.actionView.equals(sourceTag)) {
            bottomToolbar.setVisibility(View.GONE);
        } else {
            normalBottomBar.setVisibility(View.GONE);
        }
        // 尚未选择画笔时，延时弹出画笔选择窗口
        if (paintType == -1) {
            // A stored type of -1 means no pen has been chosen yet; message 0 opens the popup
            // after 500 ms.
            stepHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Reverses enterTuyaMode using the same sourceTag. It neither saves nor discards the drawing,
     * so callers send the bitmap or the cancel broadcast themselves.
     */
    public void exitTuyaMode() {
        normalToolbar.setVisibility(View.VISIBLE);
        editToolbar.setVisibility(View.GONE);
        if (EditorActions.actionView.equals(sourceTag)) {
            bottomToolbar.setVisibility(View.VISIBLE);
        } else {
            normalBottomBar.setVisibility(View.VISIBLE);
        }
        bottomLayout.setVisibility(View.GONE);
        // 尚未选择画笔时，保存为铅笔
        if (paintType == -1) {
            // Type 2 is the pencil in penTypeClickListener, so an unchosen pen is saved as the
            // pencil.
            paintType = 2;
            NotesUtils.saveInt(getContext(), "notes_tuya_pen_type", paintType);
        }
    }

    private Context getContext(){
        return editView.getContext();
    }

    /**
     * Also updates sizeScale and the canvas mask filter, because getPenResources does both as side
     * effects.
     */
    private void updatePenIcon(int type) {
        Pair<Integer, Integer> res = getPenResources(type);
        pencilToolButton.setImageResources(res.first, res.second);
    }

    /**
     * Syncs the pen popup to a type. It marks the type's button, sets the seek bar state, builds
     * the mask filter for the preview and the canvas, and finally reapplies the stroke width. It
     * uses popup views, so it may only run after showPenPopup has inflated them.
     */
    private void setPaintType(int type) {
        updatePenIcon(type);
        switch (type) {
            case 0:
                defaultPenButton.setImageResource(R.drawable.default_press_pen);
                hollowPenButton.setImageResource(R.drawable.hollow_pen);
                pencilButton.setImageResource(R.drawable.pencil);

                writingBrushButton.setImageResource(R.drawable.writing_brush);
                embossButton.setImageResource(R.drawable.emboss_pen);

                setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                // A progress of 0 counts as 1, so the default pen's inner blur radius is never
                // zero. Example: progress 6 at scale 1 gives a radius of 2.
                int width = penWidthSeekBar.getProgress() != 0 ? penWidthSeekBar.getProgress() : 1;
                blurMaskFilter = new BlurMaskFilter(width * sizeScale / 3f, BlurMaskFilter.Blur.INNER);
                applyMaskFilter(blurMaskFilter);
                break;

            case 1:
                defaultPenButton.setImageResource(R.drawable.default_pen);
                hollowPenButton.setImageResource(R.drawable.hollow_press_pen);
                pencilButton.setImageResource(R.drawable.pencil);

                writingBrushButton.setImageResource(R.drawable.writing_brush);
                embossButton.setImageResource(R.drawable.emboss_pen);

                setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
                applyMaskFilter(blurMaskFilter);
                break;

            // default matches every type not listed, including 2, the pencil. Its position in the
            // switch has no effect because each branch breaks.
            default:
                defaultPenButton.setImageResource(R.drawable.default_pen);
                hollowPenButton.setImageResource(R.drawable.hollow_pen);
                pencilButton.setImageResource(R.drawable.pencil_press);

                writingBrushButton.setImageResource(R.drawable.writing_brush);
                embossButton.setImageResource(R.drawable.emboss_pen);

                setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                blurMaskFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
                applyMaskFilter(blurMaskFilter);
                break;

            case 3:
                defaultPenButton.setImageResource(R.drawable.default_pen);
                hollowPenButton.setImageResource(R.drawable.hollow_pen);
                pencilButton.setImageResource(R.drawable.pencil);

                writingBrushButton.setImageResource(R.drawable.writing_press_brush);
                embossButton.setImageResource(R.drawable.emboss_pen);

                setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
                applyMaskFilter(blurMaskFilter);
                break;

            case 6:
                defaultPenButton.setImageResource(R.drawable.default_pen);
                hollowPenButton.setImageResource(R.drawable.hollow_pen);
                pencilButton.setImageResource(R.drawable.pencil);

                writingBrushButton.setImageResource(R.drawable.writing_brush);
                embossButton.setImageResource(R.drawable.emboss_press_pen);

                setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                float[] direction = new float[]{0.1f, 0.1f, 0.1f};
                embossMaskFilter = new EmbossMaskFilter(direction, 0.6f, 2f, 0.1f);
                applyMaskFilter(embossMaskFilter);
                break;

            case 4:
                defaultPenButton.setImageResource(R.drawable.default_pen);
                hollowPenButton.setImageResource(R.drawable.hollow_pen);
                pencilButton.setImageResource(R.drawable.pencil);

                writingBrushButton.setImageResource(R.drawable.writing_brush);
                embossButton.setImageResource(R.drawable.emboss_pen);

                // Crayon fixes the seek bar at 10 and disables it. The label is then overwritten
                // with a fixed 32px, while refreshPenWidth below still sets the stroke to 10 times
                // sizeScale.
                setPenSizeEnabled(false, 10);
                penSizeText.setText("32px");
                applyMaskFilter(null);
                break;

            case 5:
                defaultPenButton.setImageResource(R.drawable.default_pen);
                hollowPenButton.setImageResource(R.drawable.hollow_pen);
                pencilButton.setImageResource(R.drawable.pencil);

                writingBrushButton.setImageResource(R.drawable.writing_brush);
                embossButton.setImageResource(R.drawable.emboss_pen);

                setPenSizeEnabled(false, 10);
                blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
                applyMaskFilter(blurMaskFilter);
                break;
        }
        // Reapplies the stroke from the seek bar now that getPenResources has updated sizeScale
        // for the new type.
        refreshPenWidth();

    }

    /**
     * Removes the highlight from the color button saved under notes_tuya_pen_color_id, treating
     * the stored value as a view id; any result that is not an ImageButton is skipped. With no
     * saved id (-1) the black button is reset instead. Nothing happens before the pen popup has
     * been inflated.
     */
    private void clearColorSelection() {
        int previousSelectionId = NotesUtils.getIntPref(getContext(), "notes_tuya_pen_color_id");
        if (previousSelectionId != -1 && penStyleView != null) {
            View previousButton = penStyleView.findViewById(previousSelectionId);
            NoteLog.d(TAG, "setUnSelectColorBackground,the view is " + previousButton);
            if (previousButton != null && previousButton instanceof ImageButton) {
                ImageButton previousImageButton = (ImageButton) previousButton;
                previousImageButton.setForeground(getContext().getResources()
                        .getDrawable(R.drawable.pen_color_transparent));
            }
        } else if (penStyleView != null) {
            View defaultButton = penStyleView.findViewById(R.id.black_btn);
            defaultButton.setForeground(getContext().getResources()
                    .getDrawable(R.drawable.pen_color_transparent));
            return;
        }
    }

    /**
     * 根据画笔样式获取画笔图标资源
     */
    private Pair getPenResources(int paintType) {
        // Maps a pen type to its pair of toolbar icons. As side effects it marks the pen button
        // selected, sets sizeScale and applies the type's mask filter to the canvas only. Types 4
        // and 5 keep the default icon pair.
        TuyaButton v = pencilToolButton;
        v.setSelected(true);
        Pair<Integer,Integer> penRes = new Pair(R.drawable.sl_tuya_pen_defult,
                R.drawable.sl_tuya_pen_defult_white);
        switch (paintType) {
            case 0:
                sizeScale = 1;
                // 两种icon图片对应一种笔
                penRes = new Pair(R.drawable.sl_tuya_pen_defult,
                        R.drawable.sl_tuya_pen_defult_white);
                // Example: penWidth 6 gives an inner blur radius of 6 times 1 divided by 3, which
                // is 2. A width of zero or less counts as 1.
                blurMaskFilter = new BlurMaskFilter((penWidth > 0 ? penWidth : 1) * sizeScale / 3f, BlurMaskFilter.Blur.INNER);
                applyMaskFilterToView(blurMaskFilter);
                break;

            case 1:
                sizeScale = 3;
                // 两种icon图片对应一种笔
                penRes = new Pair(R.drawable.sl_tuya_pen_hollow,
                        R.drawable.sl_tuya_pen_hollow_white);
                blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
                applyMaskFilterToView(blurMaskFilter);
                break;

            case 3:
                sizeScale = 4;
                // 两种icon图片对应一种笔
                penRes = new Pair(R.drawable.sl_tuya_pen_brush,
                        R.drawable.sl_tuya_pen_brush_white);
                blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
                applyMaskFilterToView(blurMaskFilter);
                break;

            case 6:
                sizeScale = 3;
                // 两种icon图片对应一种笔
                penRes = new Pair(R.drawable.sl_tuya_pen_emboss,
                        R.drawable.sl_tuya_pen_emboss_white);
                embossMaskFilter = new EmbossMaskFilter(new float[]{0.1f, 0.1f, 0.1f}, 0.6f, 2f, 0.1f);
                applyMaskFilterToView(embossMaskFilter);
                break;

            case 4:
                sizeScale = 3;
                applyMaskFilterToView(null);
                break;

            case 5:
                sizeScale = 3;
                blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
                applyMaskFilterToView(blurMaskFilter);
                break;

            // Every type not listed, including 2, uses the pencil icons and scale 2.
            default:
                sizeScale = 2;
                penRes = new Pair(R.drawable.sl_tuya_pen_pencil,
                        R.drawable.sl_tuya_pen_pencil_white);
                blurMaskFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
                applyMaskFilterToView(blurMaskFilter);
                break;
        }
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        // Wide screens add 6 to every scale: the pencil goes from 2 to 8, so progress 5 then draws
        // 40px.
        if (width >= 1440) {
            sizeScale = sizeScale + 6;
        }
        return penRes;
    }

    /**
     * Handles the bottom toolbar buttons and the fixed color buttons of the pen popup. Each color
     * case clears the old highlight, sets the color on the preview and the canvas, highlights its
     * own button, and saves both the button id and the hex string.
     */
    @Override
    public void onClick(View thisView) {
        switch (thisView.getId()) {
            // The eraser and pen popups never stay open together: choosing the eraser closes the
            // pen popup and toggles the eraser popup.
            case R.id.eraser:
                dismissPenPopup();
                eraserButton.setSelected(true);
                pencilToolButton.setSelected(false);
                tuyaView.setEarserPaint(true);
                showEraserPopup();
                break;

            // Clearing first returns to pen mode, then asks for confirmation. Only the positive
            // button erases, and both buttons refresh the toolbar buttons.
            case R.id.clear_btn:
                dismissPenPopup();
                dismissEraserPopup();
                pencilToolButton.setSelected(true);
                eraserButton.setSelected(false);
                tuyaView.setEarserPaint(false);
                tuyaView.setPaintType(paintType);
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.dialog_clear_graffiti)
                        .setPositiveButton(R.string.tuya_clear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearTuya();
                                tuyaView.updateButtons();
                            }
                        }).setNegativeButton(R.string.dialog_del_cancle, new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                tuyaView.updateButtons();
                                            }
                                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;

            // Debounce: a click less than 250 ms after the last undo or redo is dropped. Example:
            // a redo stamped at t=1000 ms and a click at t=1200 give 200 < 250, so the method
            // returns. Only the handler moves lastActionTime.
            case R.id.pre_step:
                currentActionTime = System.currentTimeMillis();
                if (currentActionTime - lastActionTime < 250L) {
                    return;
                }
                Message preStepMessage = new Message();
                preStepMessage.what = 1;
                stepHandler.sendMessage(preStepMessage);
                break;

            case R.id.next_step:
                currentActionTime = System.currentTimeMillis();
                if (currentActionTime - lastActionTime < 250L) {
                    return;
                }
                Message nextStepMessage = new Message();
                nextStepMessage.what = 2;
                stepHandler.sendMessage(nextStepMessage);
                break;

            // showPenPopup toggles, so a second tap on the pencil closes the popup; pen mode is
            // restored either way.
            case R.id.pencil:
                dismissEraserPopup();
                pencilToolButton.setSelected(true);
                eraserButton.setSelected(false);
                showPenPopup();
                // 非橡皮擦模式
                tuyaView.setEarserPaint(false);
                tuyaView.setPaintType(paintType);
                break;

            case R.id.orange_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#dd4e0c"));
                orangeButton.setForeground(getContext().getResources()
                        .getDrawable(R
                                .drawable.pen_color_select));
                // The button's view id is saved under the same key the grid uses for indices. The
                // hex string is saved under notes_tuya_pen_color, which attachViews reads on the
                // next start.
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.orange_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#dd4e0c");
                break;

            case R.id.yellow_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#f6b229"));
                yellowButton.setForeground(getContext().getResources()
                        .getDrawable(R
                                .drawable.pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.yellow_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#f6b229");
                break;

            case R.id.light_pink_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#fbd39e"));
                lightPinkButton.setForeground(getContext().getResources
                        ().getDrawable(R.drawable.pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.light_pink_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#fbd39e");
                break;

            case R.id.black_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#000000"));
                blackButton.setForeground(getContext().getResources().getDrawable(R.drawable
                        .pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.black_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#000000");
                break;

            case R.id.dark_blue_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#375361"));
                darkBlueButton.setForeground(getContext().getResources().getDrawable(R
                        .drawable.pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.dark_blue_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#375361");
                break;

            case R.id.dark_green_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#58858a"));
                darkGreenButton.setForeground(getContext().getResources().getDrawable(R
                        .drawable.pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.dark_green_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#58858a");
                break;

            case R.id.light_blue_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#97e5e8"));
                lightBlueButton.setForeground(getContext().getResources().getDrawable(R
                        .drawable.pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.light_blue_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#97e5e8");
                break;

            case R.id.red_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#eb0c3b"));
                redButton.setForeground(getContext().getResources().getDrawable(R.drawable
                        .pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.red_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#eb0c3b");
                break;

            case R.id.grey_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#b38760"));
                greyButton.setForeground(getContext().getResources().getDrawable(R.drawable
                        .pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.grey_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#b38760");
                break;

            case R.id.bronzing_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#913b3a"));
                bronzingButton.setForeground(getContext().getResources().getDrawable(R
                        .drawable.pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.bronzing_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#913b3a");
                break;

            case R.id.pink_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#e89796"));
                pinkButton.setForeground(getContext().getResources().getDrawable(R.drawable
                        .pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.pink_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#e89796");
                break;

            case R.id.green_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#5d743e"));
                greenButton.setForeground(getContext().getResources().getDrawable(R.drawable
                        .pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.green_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#5d743e");
                break;

            case R.id.light_grey_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#9ca97d"));
                lightGreyButton.setForeground(getContext().getResources().getDrawable(R.drawable
                        .pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.light_grey_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#9ca97d");
                break;

            case R.id.blue_btn:
                clearColorSelection();
                setPaintColor(Color.parseColor("#30ace0"));
                blueButton.setForeground(getContext().getResources().getDrawable(R.drawable
                        .pen_color_select));
                NotesUtils.saveInt(getContext(), "notes_tuya_pen_color_id", R.id.blue_btn);
                NotesUtils.saveString(getContext(), "notes_tuya_pen_color", "#30ace0");
                break;
            default:
                break;
        }
    }

    BroadcastReceiver finishSelfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.android.notes.action.FINISH_SELF")) {
            }

        }
    };

    /**
     * Done closes both popups. It captures and saves the drawing only when storage is mounted with
     * enough space and write permission is granted. The mode is left and the path cleared even
     * when saving is skipped, and then no broadcast is sent. sendTuyaBitmap runs synchronously and
     * reads tuyaPath, so it must come before clearPath.
     */
    private OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NoteLog.d(TAG, "click save button");
            dismissPenPopup();
            dismissEraserPopup();
            isHideTuyaView = true;
            if (checkStorageAvailable() && PermissionUtils.hasWriteStoragePermission(getContext())) {
                sendTuyaBitmap(true);
                tuyaView.setEarserPaint(false);
            }
            exitTuyaMode();
            clearPath();
        }
    };
    /**
     * Cancel leaves doodle mode, returns to pen mode, sends the cancel broadcast with tuyaPath
     * still set, and discards the canvas history. clearPath runs last for the same reason as on
     * save.
     */
    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NoteLog.d(TAG, "click cancael button");
            exitTuyaMode();
            dismissPenPopup();
            dismissEraserPopup();
            tuyaView.setEarserPaint(false);
            isHideTuyaView = true;
            broadcastCancel();
            tuyaView.clearHistory();
            clearPath();
        }
    };

    /**
     * Dismisses and drops the popup, so the next showPenPopup inflates a fresh one; does nothing
     * when none is open.
     */
    public void dismissPenPopup() {
        if (penStylePopup != null) {
            penStylePopup.dismiss();
            penStylePopup = null;
        }

    }

    public void dismissEraserPopup() {
        if (eraserPopup != null) {
            eraserPopup.dismiss();
            eraserPopup = null;
        }
    }

    /**
     * A progress of 0 is drawn as progress 1, so the thinnest stroke is sizeScale pixels wide.
     */
    private void refreshPenWidth() {
        if (penWidthSeekBar.getProgress() == 0) {
            setPenSize(sizeScale);
        } else {
            setPenSize(penWidthSeekBar.getProgress() * sizeScale);
        }
    }

    /**
     * Saves only when the canvas reports a change. An unchanged canvas with copyToCube true sends
     * a cancel broadcast instead. With copyToCube false, the file and thumbnails are written but
     * nothing is broadcast.
     */
    public void sendTuyaBitmap(boolean copyToCube) {
        NoteLog.d(TAG, "<sendTuyaBitmap> mState: " + state);
        if (!tuyaView.isChanged()) {
            NoteLog.d(TAG, "Tuya hasn't change, return");
            if (copyToCube){
                broadcastCancel();
            }
        } else {
            StaticUtils.switchViewNightMode(drawingLayout, 0);
            getBitmapFromView(drawingLayout, copyToCube);
        }
    }

    /**
     * Captures the view through its drawing cache, cropped to the view's size, and falls back to
     * StaticUtils.captureViewBitmap when the cache yields nothing. The cache is destroyed
     * afterwards, so it is rebuilt on the next capture.
     */
    private void getBitmapFromView(View view, boolean copyToCube) {
        NoteLog.d(TAG, "<getBitmapFromView> mState: " + state);
        // The cache is enabled and built only when it is not already on.
        if (!view.isDrawingCacheEnabled()) {
            view.setDrawingCacheBackgroundColor(1);
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            view.buildDrawingCache();
        }
        Bitmap bitmap;
        Bitmap cachedBitmap = view.getDrawingCache();
        if (cachedBitmap != null) {
            bitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, view.getWidth(), view.getHeight());
        } else {
            bitmap = StaticUtils.captureViewBitmap(view);
        }
        view.destroyDrawingCache();
        onBitmapReady(bitmap, copyToCube);
    }

    /**
     * Writes the capture to tuyaPath and, when copyToCube is set, announces it. The old cache
     * entry for the path is dropped first. A null path or a failed write turns into a cancel
     * broadcast when copyToCube is set.
     */
    private void onBitmapReady(Bitmap bitmap, boolean copyToCube) {
        if (bitmap == null) {
            NoteLog.d(TAG, "<takePicture> failed");
        } else {
            NoteLog.d(TAG, "<onGetBitmapFinished>");
            String path = tuyaPath;
            BitmapCacheHelper.getInstance(getContext()).removeBitmap(path);
            if (!saveBitmapToFile(bitmap, path)) {
                NoteLog.e(TAG, "<onBitmapReady> file not written");
                if (copyToCube) {
                    broadcastCancel();
                }
                return;
            }
            // Thumbnails are regenerated, and the file copied for scoped storage, only after a
            // successful write.
            StaticUtils.createAllThumbnails(getContext(), path);
            FileUtils2.getInstance(NotesApplication.getInstance()).copyPicIfScoped(path);

            if (!copyToCube) {
                return;
            }
            // op_type 2 marks a saved doodle, as opposed to 0 and 3 in broadcastCancel; isEmpty is
            // always false here.
            Intent intent = new Intent();
            intent.putExtra("isChange", true);
            intent.putExtra("tuya", path);
            intent.putExtra("isEmpty", false);
            intent.putExtra("op_type", 2);
            intent.putExtra("is_hide_tuya_view", isHideTuyaView);
            intent.setAction("com.vivo.notes.SAVE_TUYA_ACTION");
            NoteLog.d(TAG, "sendTuyaBroadcast");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // onTuyaClosed runs later through stepHandler, after this method has returned.
            StaticUtils.nightModeChanged = false;
            onTuyaClosedPost();
        }
    }

    /**
     * Defers onTuyaClosed to a later pass of stepHandler's looper.
     */
    private void onTuyaClosedPost() {
        stepHandler.post(new Runnable() {
            @Override
            public void run() {
                onTuyaClosed();
            }
        });
    }

    /**
     * 将图鸦位图以JPEG格式保存到文件
     */
    private boolean saveBitmapToFile(Bitmap bmp, String filePath) {
        // Replaces any existing file and writes the bitmap as JPEG at quality 100. Returns false
        // for a null bitmap or path, otherwise the result of compress. A failed createNewFile is
        // only logged; opening the FileOutputStream then creates the file or fails on its own.
        NoteLog.d(TAG, "saveImageToFile path=" + filePath);
        if (bmp == null || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            NoteLog.e(TAG, "---saveImageToFile IOException1 !---", e);
        }
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            fos = new FileOutputStream(file);
            long startTime = System.currentTimeMillis();
            // compress blocks the calling thread, and the time it takes is logged.
            saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            NoteLog.i(TAG, "the caculate time is " + (System.currentTimeMillis() - startTime));
        } catch (FileNotFoundException e) {
            NoteLog.e(TAG, "---saveImageToFile FileNotFoundException2 !---", e);
        } finally {
            // The stream is flushed and closed in separate try blocks, so a flush error does not
            // skip the close.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    NoteLog.e(TAG, "---saveImageToFile IOException3 !---", e);
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    NoteLog.e(TAG, "---saveImageToFile IOException4 !---", e);
                }
            }
        }
        return saved;
    }

    /**
     * Toggles the pen popup. The first call inflates it, binds every control, restores the saved
     * color and width, applies the pen type and shows the popup above the bottom bar. A call while
     * it is open dismisses it instead.
     */
    private void showPenPopup() {
        if (penStylePopup == null) {
            penStyleView = LayoutInflater.from(getContext()).inflate(R
                    .layout.note_pens_style, (ViewGroup) findView(R.id.layout));
            StaticUtils.switchViewNightMode(penStyleView, 0);
            // In right-to-left layouts the whole popup is mirrored with a negative X scale.
            if (AppUtils.isRtlLayout()) {
                penStyleView.setScaleX(-1);
            }
            penStylePopup = new PopupWindow(penStyleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup layout = penStyleView.findViewById(R.id.layout);
            View layoutLine = penStyleView.findViewById(R.id.layout_line);
            TextView seekBarSmall = penStyleView.findViewById(R.id.seekbar_small);
            TextView seekBarBig = penStyleView.findViewById(R.id.seekbar_big);

            // The popup's background, divider and label colors follow the pen button's dark mode
            // flag.
            boolean nightMode = pencilToolButton.isDarkMode();
            layout.setBackgroundResource(nightMode ? R.drawable.color_select_popwindow_bg_white
                    : R.drawable.color_select_popwindow_bg);
            layoutLine.setBackgroundColor(ResourceUtils.getColorRes(nightMode ? R.color.tuya_pen_style_layout_line_color_black : R
                    .color.tuya_pen_style_layout_line_color_gray));
            seekBarSmall.setTextColor(ResourceUtils.getColorRes(nightMode ? R.color.white : R
                    .color.tuya_text_color));
            seekBarBig.setTextColor(ResourceUtils.getColorRes
                    (nightMode ? R.color.white : R.color.tuya_text_color));

            orangeButton = penStyleView.findViewById(R.id.orange_btn);
            yellowButton = penStyleView.findViewById(R.id.yellow_btn);
            lightPinkButton = penStyleView.findViewById(R.id.light_pink_btn);
            blackButton = penStyleView.findViewById(R.id.black_btn);
            darkBlueButton = penStyleView.findViewById(R.id.dark_blue_btn);
            darkGreenButton = penStyleView.findViewById(R.id.dark_green_btn);
            lightBlueButton = penStyleView.findViewById(R.id.light_blue_btn);
            redButton = penStyleView.findViewById(R.id.red_btn);
            greyButton = penStyleView.findViewById(R.id.grey_btn);
            bronzingButton = penStyleView.findViewById(R.id.bronzing_btn);
            pinkButton = penStyleView.findViewById(R.id.pink_btn);
            greenButton = penStyleView.findViewById(R.id.green_btn);
            lightGreyButton = penStyleView.findViewById(R.id.light_grey_btn);
            blueButton = penStyleView.findViewById(R.id.blue_btn);

            defaultPenButton = penStyleView.findViewById(R.id.default_pen);
            defaultPenButton.setTextWithEmphasis(ResourceUtils.getStringRes(R.string.tuya_default_pen), nightMode);
            defaultPenButton.setImageResource(R.drawable.tuya_top_defult);

            hollowPenButton = penStyleView.findViewById(R.id.hollow_pen);
            hollowPenButton.setTextWithEmphasis(ResourceUtils.getStringRes(R.string.tuya_hollow_pen), nightMode);
            hollowPenButton.setImageResource(R.drawable.tuya_top_hollowpen);

            pencilButton = penStyleView.findViewById(R.id.pencil_btn);
            pencilButton.setTextWithEmphasis(ResourceUtils.getStringRes(R.string.tuya_pencil), nightMode);
            pencilButton.setImageResource(R.drawable.tuya_top_pencil);

            writingBrushButton = penStyleView.findViewById(R.id.writing_brush);
            writingBrushButton.setTextWithEmphasis(ResourceUtils.getStringRes(R.string.tuya_writing_brush), nightMode);
            writingBrushButton.setImageResource(R.drawable.tuya_top_writingbrush);

            crayonButton = penStyleView.findViewById(R.id.crayon);
            crayonButton.setTextWithEmphasis(ResourceUtils.getStringRes(R.string.tuya_crayon), nightMode);

            airBrushButton = penStyleView.findViewById(R.id.air_brush);
            airBrushButton.setTextWithEmphasis(ResourceUtils.getStringRes(R.string.tuya_air_brush),nightMode);

            embossButton = penStyleView.findViewById(R.id.emboss);
            embossButton.setImageResource(R.drawable.tuya_top_embosspen);
            embossButton.setTextWithEmphasis(ResourceUtils.getStringRes(R.string.tuya_emboss), nightMode);

            // previewView becomes non-null here; from now on setPaintColor, setPenSize and
            // applyMaskFilter also update it.
            previewView = (MyPreView) penStyleView.findViewById(R.id.preview);

            penWidthSeekBar = penStyleView.findViewById(R.id.seek_bar);
            if (!StaticUtils.isFtOs12OrLater()) {
                penWidthSeekBar.setProgressDrawable(getContext().getResources().getDrawable(R
                    .drawable.vigour_progress_horizontal_light));
            }
            penSizeText = penStyleView.findViewById(R.id.pen_size);
            colorGridView = penStyleView.findViewById(R.id.grid_color);
            // colorAdapter is built by initColorList, which attachViews calls.
            colorGridView.setAdapter(colorAdapter);
            int colorId = NotesUtils.getIntPref(getContext(),
                    "notes_tuya_pen_color_id");
            // Only a stored value from 0 to colorList.size() - 1 is used as a grid index; values
            // outside that range, such as a view id saved by onClick, are ignored. Example: index
            // 11 selects the twelfth color.
            if (colorList != null && colorId < colorList.size() && colorId >= 0) {
                setPaintColor(Color.parseColor(colorList.get(colorId)));
                colorAdapter.setSelectedIndex(colorId);
            }
            // A grid tap highlights the cell, sets the color, and saves both the index and its hex
            // string.
            colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (position >= 0 && position < colorList.size()) {
                        colorAdapter.setSelectedIndex(position);
                        setPaintColor(Color.parseColor(colorList.get(position)));
                        NotesUtils.saveInt(getContext(),
                                "notes_tuya_pen_color_id", position);
                        NotesUtils.saveString(getContext(),
                                "notes_tuya_pen_color", colorList.get(position));
                    }
                }
            });
            // The saved width is read again, so the seek bar opens where it was last left.
            penWidth = NotesUtils.getIntPref(getContext(),
                    "notes_tuya_pen_width");
            penWidthSeekBar.setProgress(penWidth);
            if (StaticUtils.isRomVersionAtLeast11()) {
                setVigourStyle(penWidthSeekBar);
            } else {
                penWidthSeekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.slide_pot));
                penWidthSeekBar.setThumbOffset(StaticUtils.dipToPx(getContext(), 1));
            }
            // Provisional label; setPaintType below recomputes sizeScale and rewrites it.
            penSizeText.setText(sizeScale * penWidth + "px");
            setPaintType(paintType);

            orangeButton.setOnClickListener(this);
            yellowButton.setOnClickListener(this);
            lightPinkButton.setOnClickListener(this);
            blackButton.setOnClickListener(this);
            darkBlueButton.setOnClickListener(this);
            darkGreenButton.setOnClickListener(this);
            lightBlueButton.setOnClickListener(this);
            redButton.setOnClickListener(this);
            greyButton.setOnClickListener(this);
            bronzingButton.setOnClickListener(this);
            pinkButton.setOnClickListener(this);
            greenButton.setOnClickListener(this);
            lightGreyButton.setOnClickListener(this);
            blueButton.setOnClickListener(this);

            defaultPenButton.setOnClickListener(penTypeClickListener);
            hollowPenButton.setOnClickListener(penTypeClickListener);
            pencilButton.setOnClickListener(penTypeClickListener);
            writingBrushButton.setOnClickListener(penTypeClickListener);
            crayonButton.setOnClickListener(penTypeClickListener);
            airBrushButton.setOnClickListener(penTypeClickListener);
            embossButton.setOnClickListener(penTypeClickListener);

            NoteLog.d(TAG, "the mBottomLayout is " + bottomLayout);
            if (bottomLayout != null) {
                try {
                    penStylePopup.setAnimationStyle(R.style.pop_animation);
                    // With a navigation bar the popup sits 85dp above the bottom instead of 45dp.
                    // A failure to show it is logged, and the popup stays assigned.
                    if (StaticUtils.hasNavigationBar()) {
                        penStylePopup.showAtLocation(bottomLayout, Gravity.BOTTOM |
                                Gravity.LEFT, 0, StaticUtils.dipToPx
                                (getContext(), 85));
                    } else {
                        penStylePopup.showAtLocation(bottomLayout, Gravity.BOTTOM |
                                Gravity.LEFT, 0, StaticUtils.dipToPx
                                (getContext(), 45));
                    }
                } catch (Exception e) {
                    NoteLog.e(TAG, "---setSelectPenStyleLayout Exception !---", e);
                }
            }

            // 监听滑动条
            penWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only the raw progress is saved, when the finger lifts, and sizeScale is
                    // applied again on load. The listener is attached after the setProgress calls
                    // above, so restoring the width does not fire it.
                    NotesUtils.saveInt(getContext(),
                            "notes_tuya_pen_width", seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Sets the stroke to progress times sizeScale, counting 0 as 1. Example:
                    // progress 7 at scale 2 gives 14px and the label 14px.
                    refreshPenWidth();
                    if (progress == 0){
                        setPenSize(sizeScale);
                        penSizeText.setText( sizeScale+ "px");
                        return;
                    }
                    setPenSize(progress * sizeScale);
                    penSizeText.setText( progress* sizeScale+ "px");
                }
            });
        } else {
            dismissPenPopup();
        }
    }

    /**
     * Toggles the eraser popup the same way showPenPopup toggles the pen popup. On first show, the
     * saved eraser width, at least eraserMinWidth, is applied to the canvas and mapped onto the
     * seek bar.
     */
    private void showEraserPopup() {
        if (eraserPopup == null) {
            eraserStyleView = LayoutInflater.from(getContext()).inflate(R
                    .layout.note_eraser_style, (ViewGroup) findView(R.id.eraser_main));
            StaticUtils.switchViewNightMode(eraserStyleView, 0);
            if (AppUtils.isRtlLayout()) {
                eraserStyleView.setScaleX(-1);
            }
            eraserPopup = new PopupWindow(eraserStyleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            eraserWidthSeekBar = eraserStyleView.findViewById(R.id.seek_bar);
            if (!StaticUtils.isFtOs12OrLater()){
                eraserWidthSeekBar.setProgressDrawable(getContext().getResources().getDrawable(R
                        .drawable.vigour_progress_horizontal_light));
            }
            if (StaticUtils.isRomVersionAtLeast11()) {
                setVigourStyle(eraserWidthSeekBar);
            } else {
                eraserWidthSeekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.slide_pot));
                eraserWidthSeekBar.setThumbOffset(StaticUtils.dipToPx(getContext(), 1));
            }
            // The eraser popup sits 82dp or 42dp above the bottom, 3dp lower than the pen popup.
            if (bottomLayout != null) {
                try {
                    eraserPopup.setAnimationStyle(R.style.pop_eraser_animation);
                    if (StaticUtils.hasNavigationBar()) {
                        eraserPopup.showAtLocation(bottomLayout, Gravity.BOTTOM |
                                Gravity.LEFT, 0, StaticUtils.dipToPx
                                (getContext(), 82));
                    } else {
                        eraserPopup.showAtLocation(bottomLayout, Gravity.BOTTOM |
                                Gravity.LEFT, 0, StaticUtils.dipToPx
                                (getContext(), 42));
                    }
                } catch (Exception e) {
                    NoteLog.e(TAG, "---selectEraserStyleLayout Exception !---", e);
                }
            }
            // Example: a saved width of 35 sets a 35px eraser and progress 15; a saved 10 is
            // raised to 20 and shows progress 0.
            eraserSizeCache = NotesUtils.getIntPref(getContext(),
                    "notes_tuya_erser_width");
            eraserSizeCache = eraserSizeCache < eraserMinWidth ? eraserMinWidth : eraserSizeCache;
            setEraserSize(eraserSizeCache);
            eraserWidthSeekBar.setProgress(eraserSizeCache - eraserMinWidth);

            eraserWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "9");
                    // Saves progress plus eraserMinWidth, the same width applied while dragging,
                    // so the next opening reads back the absolute width.
                    NotesUtils.saveInt(getContext(),
                            "notes_tuya_erser_width", seekBar.getProgress() +
                                    eraserMinWidth);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Applied live as the bar moves; progress 0 maps to eraserMinWidth.
                    setEraserSize(progress + eraserMinWidth);
                }
            });
        } else {
            dismissEraserPopup();
        }
    }

    /**
     * Calls the seek bar's style method by name through ReflectUtils with true. A seek bar without
     * that method only logs the exception and keeps its default look.
     */
    private void setVigourStyle(SeekBar seekBar) {
        try {
            ReflectUtils.of(seekBar).invoke("setVigourStyle",
                    new Object[]{Boolean.valueOf(true)});
        } catch (Exception e) {
            NoteLog.e(TAG, "<setJoviSeekBarStyle> exception, " + e.toString());
        }
    }

    /**
     * Pen style buttons in the popup. Each sets paintType and tells the canvas; setPaintType then
     * updates the icons, seek bar and filters, and the type and the seek bar's final progress are
     * saved. setPaintType runs last, so its seek bar settings override the ones chosen in this
     * switch.
     */
    private OnClickListener penTypeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.default_pen:
                    paintType = 0;
                    setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                    break;

                case R.id.hollow_pen:
                    paintType = 1;
                    setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                    break;

                case R.id.pencil_btn:
                    paintType = 2;
                    setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                    break;

                case R.id.writing_brush:
                    paintType = 3;
                    setPenSizeEnabled(false, penWidthSeekBar.getProgress());
                    break;

                // Crayon and air brush set a fixed progress and apply the stroke with the old
                // sizeScale. setPaintType below then sets progress 10 and the new scale.
                case R.id.crayon:
                    paintType = 4;
                    setPenSizeEnabled(false, 9);
                    setPenSize(penWidthSeekBar.getProgress()*sizeScale);
                    break;

                case R.id.air_brush:
                    paintType = 5;
                    setPenSizeEnabled(false, 8);
                    setPenSize(penWidthSeekBar.getProgress()*sizeScale);
                    break;

                case R.id.emboss:
                    paintType = 6;
                    setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                    break;

                default:
                    paintType = 2;
                    setPenSizeEnabled(true, penWidthSeekBar.getProgress());
                    break;
            }
            tuyaView.setPaintType(paintType);
            setPaintType(paintType);
            NotesUtils.saveInt(getContext(), "notes_tuya_pen_type", paintType);
            // For crayon and air brush, this saves the fixed progress 10 as the pen width.
            NotesUtils.saveInt(getContext(), "notes_tuya_pen_width", penWidthSeekBar.getProgress());

        }

    };

    /**
     * Sets the seek bar's progress and label, and enables or greys out the control; progress 0 is
     * labelled as 1 times sizeScale. A disabled bar is drawn at half opacity with a faint thumb.
     */
    private void setPenSizeEnabled(boolean state, int progress) {
        int curProgress;
        if (progress == 0) {
            curProgress = 1;
        } else {
            curProgress = progress;
        }
        if (state) {
            penWidthSeekBar.setProgress(progress);
            penSizeText.setText(curProgress * sizeScale + "px");
            penWidthSeekBar.setEnabled(true);
            penWidthSeekBar.setClickable(true);
            penWidthSeekBar.setAlpha(1.0f);
            penWidthSeekBar.getThumb().setAlpha(255);
        } else {
            penWidthSeekBar.setProgress(progress);
            penSizeText.setText(curProgress * sizeScale + "px");
            penWidthSeekBar.setEnabled(false);
            penWidthSeekBar.setClickable(false);
            penWidthSeekBar.setAlpha(0.5f);
            penWidthSeekBar.getThumb().setAlpha(100);
        }
    }

    /**
     * Updates the preview and the canvas together. Before the pen popup exists, previewView is
     * null and the call does nothing, which is why attachViews uses applyPaintColor.
     */
    private void setPaintColor(int color) {
        if (previewView != null && tuyaView != null) {
            previewView.setPaintColor(color);
            tuyaView.setBrushColorAndStyle(paintType, color);
        }
    }

    /**
     * Same rule as setPaintColor: both the preview and the canvas are updated, or neither.
     */
    private void setPenSize(int width) {
        if (previewView != null && tuyaView != null) {
            previewView.setStrokeAndType(width, paintType);
            tuyaView.setBrushSize(paintType, width);
        }
    }

    /**
     * The eraser width goes only to the canvas; there is no eraser preview.
     */
    private void setEraserSize(int width) {
        if (tuyaView != null) {
            tuyaView.setErserPaintStrokeWidth(width);
        }
    }

    private void applyMaskFilter(MaskFilter maskFilter) {
        if (previewView != null && tuyaView != null) {
            previewView.setMaskFilterAndType(paintType, maskFilter);
            tuyaView.setPaintMaskFilter(maskFilter);
        }
    }

    /**
     * Canvas-only setters that work before the pen popup has created previewView.
     */
    private void applyPaintColor(int color) {
        if (tuyaView != null) {
            tuyaView.setBrushColorAndStyle(paintType, color);
        }
    }

    private void applyPenSize(int width) {
        if (tuyaView != null) {
            tuyaView.setBrushSize(paintType, width);
        }
    }

    private void applyMaskFilterToView(MaskFilter maskFilter) {
        if (tuyaView != null) {
            tuyaView.setPaintMaskFilter(maskFilter);
        }
    }

    /**
     * Erases everything and marks the canvas as changed, so even a cleared drawing is saved. The
     * background loses any image and returns to TuyaView.whiteColor.
     */
    public void clearTuya() {
        if (tuyaView != null) {
            tuyaView.clearAll();
            tuyaView.setChange(true);

        }
        backgroundView.setBackgroundColor(TuyaView.whiteColor);
        backgroundView.setImageBitmap(null);
    }

    /**
     * Eraser mode is left and the pen type reapplied before undo, so the first stroke after an
     * undo uses the pen.
     */
    private void resetPaintForUndo() {
        if (tuyaView != null) {
            // 如果当前的状态为橡皮，则设置回画笔
            tuyaView.setEarserPaint(false);
            tuyaView.setPaintType(paintType);
            tuyaView.undo();
            tuyaView.updateButtons();
        }
    }

    private void redoPaint() {
        if (tuyaView != null) {
            // 取消step
            tuyaView.redo();
        }
    }

    /**
     * The done, clear and eraser buttons share one enabled state, and the done label's color
     * follows it.
     */
    public void setDoneEnabled(boolean enable) {
        clearButton.setEnabled(enable);
        eraserButton.setEnabled(enable);
        doneText.setEnabled(enable);
        if (enable) {
            doneText.setTextColor(ResourceUtils.getColorRes(R.color.tuya_done_btn_color_enable));
        } else {
            doneText.setTextColor(ResourceUtils.getColorRes(R.color.tuya_done_btn_color_disable));
        }
    }

    public void setPreStepEnabled(boolean enable) {
        preStepButton.setEnabled(enable);
    }

    public void setNextStepEnabled(boolean enable) {
        nextStepButton.setEnabled(enable);
    }

    /**
     * Returns "new" until setState changes it; "edit" is the only value that makes loadTuya read a
     * file.
     */
    public String getState() {
        return state;
    }

    /**
     * Loads a drawing into the canvas unless the same path is already showing. In edit state the
     * file is decoded and scaled; a missing, undecodable or too large file leaves an empty canvas.
     * In any other state the canvas is cleared and reset. The path is stored either way, because
     * save and cancel read it.
     */
    public void loadTuya(String path) {
        NoteLog.d(TAG, "loadTuya path=" + path);
        if (isLoadedPath(path)) {
            return;
        }
        this.tuyaPath = path;
        backgroundView.setPadding(0, 0, 0, 0);
        backgroundView.setBackgroundColor(TuyaView.whiteColor);
        if ("edit".equals(this.state)) {
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                backgroundView.setImageResource(0);
                tuyaView.clearAll();
                return;
            }

            try {
                tuyaBitmap = BitmapFactory.decodeFile(this.tuyaPath);
                // 文件无法解码时直接按空图处理
                if (tuyaBitmap != null) {
                    int expectWidth = StaticUtils.getDefaultWidth(path);
                    // Scales to the width StaticUtils.getDefaultWidth gives for the path, keeping
                    // the aspect ratio and rounding. Example: an expectWidth of 1080 for a 540 by
                    // 800 file gives a height of 1080 / 540 times 800, which is 1600.
                    int height = (int) (expectWidth * 1f / tuyaBitmap.getWidth() * tuyaBitmap.getHeight() + 0.5f);
                    tuyaBitmap = Bitmap.createScaledBitmap(tuyaBitmap, expectWidth, height, true);
                }
            } catch (OutOfMemoryError e) {
                NoteLog.e(TAG, "---OutOfMemoryError Exception !---", e);
                // Retries once through loadFallbackBitmap, then reports the error; a second
                // OutOfMemoryError there yields null.
                tuyaBitmap = loadFallbackBitmap();
                try {
                    Map<String, String> eventMap = new HashMap<>();
                    eventMap.put("errortype", "6");
                    DataReporter.reportSingleImmediateEvent(getContext(), "00006|040", Long
                            .toString(System.currentTimeMillis()), "0", eventMap);
                } catch (Exception ex) {
                    NoteLog.e(TAG, ex.getMessage());
                }
            }
            // A decoded drawing replaces the canvas contents and enables the done, clear and
            // eraser buttons.
            if (tuyaBitmap != null) {
                tuyaView.clearAndReset();
                tuyaView.setBitmap(tuyaBitmap);
                paddingBounds = computePaddingBounds(tuyaBitmap);
                setDoneEnabled(true);
            } else {
                backgroundView.setImageResource(0);
                tuyaView.clearAll();
            }
        } else {
            backgroundView.setImageResource(0);
            tuyaView.clearAll();
            tuyaView.resetCanvas();
        }
    }

    /**
     * Based only on the root view's visibility, which layoutAt and hide set.
     */
    public boolean isShowing() {
        return editView.getVisibility() == View.VISIBLE;
    }

    public int getTuyaHeight(LinedEditText editText, CustomScrollView scrollView,
                             View titleView, View bottomLayout, View bottomBar) {
        // 图鸦高度至少为屏幕高度的30%
        int screenHeight = DisplayHelper.getInstance().getScreenHeight();
        int tuyaMinHeight = (int) (screenHeight * 0.3f + 0.5f);
        int tuyaMaxHeight = screenHeight - tuyaMinHeight;

        int selectionStart = editText.getSelectionStart();
        int line = editText.getLayout().getLineForOffset(selectionStart);
        Rect rect = new Rect();
        editText.getLayout().getLineBounds(line, rect);

        // Bottom of the caret's line relative to the visible part of the scroll view: its layout
        // position minus the current scroll.
        int caretScrollY = rect.bottom - scrollView.getScrollY();
        int height = screenHeight - bottomLayout.getHeight() - bottomBar.getHeight() - editText.getPaddingTop() - caretScrollY - titleView.getHeight();
        if (height < tuyaMinHeight) {
            height = tuyaMaxHeight;
        }
        tuyaHeight = height;
        NoteLog.d(TAG, "getTuyaHeight height=" + height);
        return height;
    }

    /**
     * Must be set before loadTuya, layoutAt and the broadcasts, which all branch on it.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Limits already cached from an earlier listener are kept; a new listener is asked only while
     * a cache still holds Integer.MAX_VALUE.
     */
    public void setSizeChangeListener(TuyaSizeListener listener) {
        sizeChangeListener = listener;
    }

    /**
     * Note text attached to the cancel broadcast in new state, when it is not empty.
     */
    public void setContentSpan(SpannableString infoString) {
        contentSpan = infoString;
    }

    /**
     * When the editor is visible, back saves the drawing (or cancels if it is unchanged), leaves
     * doodle mode and returns true. Otherwise it returns false.
     */
    public boolean handleBackPressed() {
        if (editView.getVisibility() == View.VISIBLE) {
            isHideTuyaView = true;
            sendTuyaBitmap(true);
            exitTuyaMode();
            dismissPenPopup();
            dismissEraserPopup();
            clearPath();
            return true;
        }
        return false;
    }

    /**
     * Forwards touches straight to the canvas, wherever they land.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        tuyaView.onTouchEvent(event);
    }

    /**
     * Called when the page is left. A visible editor saves with is_hide_tuya_view set to false; a
     * hidden one saves nothing.
     */
    public void saveOnLeave() {
        isHideTuyaView = !isShowing();
        if (isShowing()) {
            sendTuyaBitmap(true);
        }
    }

    /**
     * Empty here. It is called after a save broadcast, on a close-page broadcast and after a
     * failed fallback decode, so overriding it hooks those moments.
     */
    public void onTuyaClosed() {}

    /**
     * True only while the editor is visible and showing exactly this path; TextUtils.equals treats
     * two nulls as equal.
     */
    public boolean isLoadedPath(String path) {
        return isShowing() && TextUtils.equals(path, tuyaPath);
    }

    /**
     * Callback for handle drags. The limits bound where a drag may start, onDragging reports each
     * accepted move, and onDragFinished reports every release.
     */
    public interface TuyaSizeListener {
        /**
         * edge 0 is the top handle, with bottomOffset -1; edge 1 is the bottom handle, with the
         * new canvas height minus margins. delta is the change since the previous accepted move.
         */
        void onDragging(int edge, int bottomOffset, int delta);

        void onDragFinished();

        int getTopLimit();

        int getBottomLimit();
    }

    /**
     * Drops every cached form of a doodle: the full bitmap and its above and below halves, for
     * both the image path and its thumbnail path. It is static, so it works without a controller.
     */
    public static void deleteTuyaCache(String tuyaPath) {
        BitmapCacheHelper.getInstance(NotesApplication.getInstance()).removeBitmap(tuyaPath);
        HalfBitmapCache.getInstance().removeBitmap(tuyaPath + StaticUtils.aboveSuffix);
        HalfBitmapCache.getInstance().removeBitmap(tuyaPath + StaticUtils.belowSuffix);

        String tuyaThumbPath = StaticUtils.toTuyaThumbPath(tuyaPath);
        BitmapCacheHelper.getInstance(NotesApplication.getInstance()).removeBitmap(tuyaThumbPath);
        HalfBitmapCache.getInstance().removeBitmap(tuyaThumbPath + StaticUtils.aboveSuffix);
        HalfBitmapCache.getInstance().removeBitmap(tuyaThumbPath + StaticUtils.belowSuffix);
    }

    /**
     * Requires external storage to be mounted with at least FileUtils2.sizeLimit free; otherwise
     * it shows a toast naming the reason and returns false.
     */
    private boolean checkStorageAvailable() {
        String path = FileUtils2.getInstance(getContext()).getPhonePath();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getContext(), ResourceUtils.getStringRes(R.string.dialog_storagemode), Toast.LENGTH_SHORT).show();
            return false;
        } else if (FileUtils2.getAvailableSize(path) < FileUtils2.sizeLimit) {
            Toast.makeText(getContext(), ResourceUtils.getStringRes(R.string.dialog_space_lack), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Hides only the root view; toolbars and popups are left as they are.
     */
    public void hide() {
        editView.setVisibility(View.GONE);
    }

    /**
     * Forgets the current path, so isLoadedPath stops matching and the next loadTuya reloads even
     * the same file.
     */
    private void clearPath() {
        tuyaPath = null;
    }
    /**
     * Tells receivers the doodle was not saved: op_type 0 in edit state, or 3 in new state with
     * the note text attached if there is any. Any other state sends no op_type. It uses the same
     * action as a save.
     */
    private void broadcastCancel() {
        Intent intent = new Intent();
        intent.putExtra("tuya", tuyaPath);
        if ("edit".equals(state)) {
            intent.putExtra("op_type", 0);
        } else if ("new".equals(state)) {
            intent.putExtra("op_type", 3);
            if (!TextUtils.isEmpty(contentSpan)) {
                intent.putExtra("tuya_content", contentSpan.toString());
            }
        }
        intent.putExtra("is_hide_tuya_view", isHideTuyaView);
        intent.setAction("com.vivo.notes.SAVE_TUYA_ACTION");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Retries the decode and scaling from loadTuya once. A second OutOfMemoryError is reported to
     * both reporters, onTuyaClosed is called, and null is returned.
     */
    private Bitmap loadFallbackBitmap() {
        try {
            tuyaBitmap = BitmapFactory.decodeFile(tuyaPath);
            if (tuyaBitmap != null) {
                int expectWidth = StaticUtils.getDefaultWidth(tuyaPath);
                int height = (int) (expectWidth * 1f / tuyaBitmap.getWidth() * tuyaBitmap.getHeight() + 0.5f);
                tuyaBitmap = Bitmap.createScaledBitmap(tuyaBitmap, expectWidth, height, true);
            }
        } catch (OutOfMemoryError e) {
            NoteLog.e(TAG, "--- OutOfMemoryError !---", e);
            try {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("errortype", "6");
                DataReporter.reportSingleImmediateEvent(getContext(), "00006|040", Long
                        .toString(System.currentTimeMillis()), "0", eventMap);
                FfpmReporter.reportEvent("10065_15", 3, 1, "10065_15_1", 1, VcdAssistantUtils.getStackTraceString(e));
            } catch (Exception ex) {
                NoteLog.e(TAG, ex.getMessage());
            }
            tuyaBitmap = null;
            new Intent();
            onTuyaClosed();
        }
        return tuyaBitmap;
    }

    /**
     * Fills the color grid with ten groups of twelve hex strings, 120 in all, and builds the
     * adapter over that list. Positions 0 to 119 are the indices saved as the color choice.
     */
    private void initColorList() {
        colorList.add("#FFFFFF");
        colorList.add("#EBEBEB");
        colorList.add("#D6D6D6");
        colorList.add("#C2C2C2");
        colorList.add("#ADADAD");
        colorList.add("#999999");
        colorList.add("#858585");
        colorList.add("#707070");
        colorList.add("#5C5C5C");
        colorList.add("#474747");
        colorList.add("#333333");
        colorList.add("#010101");

        colorList.add("#00374B");
        colorList.add("#001D57");
        colorList.add("#12063B");
        colorList.add("#2E063C");
        colorList.add("#3C071B");
        colorList.add("#5D0701");
        colorList.add("#591C00");
        colorList.add("#583200");
        colorList.add("#563E00");
        colorList.add("#656100");
        colorList.add("#505407");
        colorList.add("#273D0F");

        colorList.add("#024D65");
        colorList.add("#012F7C");
        colorList.add("#1A0952");
        colorList.add("#450C59");
        colorList.add("#541029");
        colorList.add("#841200");
        colorList.add("#7B2901");
        colorList.add("#794A01");
        colorList.add("#755B00");
        colorList.add("#8D8604");
        colorList.add("#6F760D");
        colorList.add("#39571B");

        colorList.add("#006D8F");
        colorList.add("#0041AA");
        colorList.add("#2D0977");
        colorList.add("#60177D");
        colorList.add("#791A3C");
        colorList.add("#B51902");
        colorList.add("#AE3E01");
        colorList.add("#A96900");
        colorList.add("#A57B02");
        colorList.add("#C4BC03");
        colorList.add("#9BA511");
        colorList.add("#4F7926");

        colorList.add("#038CB5");
        colorList.add("#0155D7");
        colorList.add("#381A94");
        colorList.add("#77209B");
        colorList.add("#992450");
        colorList.add("#E22500");
        colorList.add("#DA5300");
        colorList.add("#D38302");
        colorList.add("#D29D01");
        colorList.add("#F6EC00");
        colorList.add("#C3D116");
        colorList.add("#679D35");

        colorList.add("#09A0D8");
        colorList.add("#0161FD");
        colorList.add("#4D23B2");
        colorList.add("#982CBC");
        colorList.add("#B82D5C");
        colorList.add("#FE3F15");
        colorList.add("#FE6A00");
        colorList.add("#FFAB00");
        colorList.add("#FDC700");
        colorList.add("#FFFB3F");
        colorList.add("#D9EC39");
        colorList.add("#76BA40");

        colorList.add("#06C6FC");
        colorList.add("#3A85FD");
        colorList.add("#5E30EC");
        colorList.add("#BE38F3");
        colorList.add("#DF3E79");
        colorList.add("#FD6350");
        colorList.add("#FE8649");
        colorList.add("#FFB43F");
        colorList.add("#FECB3E");
        colorList.add("#FFF66A");
        colorList.add("#E4EE67");
        colorList.add("#97D25F");

        colorList.add("#54D6FC");
        colorList.add("#73A7FF");
        colorList.add("#854FFD");
        colorList.add("#D356FF");
        colorList.add("#EF719E");
        colorList.add("#FE8C82");
        colorList.add("#FEA57D");
        colorList.add("#FFC57A");
        colorList.add("#FDD877");
        colorList.add("#FEF993");
        colorList.add("#EBF28F");
        colorList.add("#B1DD8B");

        colorList.add("#97DFFF");
        colorList.add("#A7C6FF");
        colorList.add("#AE8DFE");
        colorList.add("#E092FF");
        colorList.add("#F4A4C1");
        colorList.add("#FEB5AF");
        colorList.add("#FEC5AA");
        colorList.add("#FDD9A6");
        colorList.add("#FDE5A9");
        colorList.add("#FFFCB9");
        colorList.add("#F1F7B7");
        colorList.add("#CDE8B5");

        colorList.add("#CBF0FF");
        colorList.add("#D2E1FE");
        colorList.add("#D8CAFF");
        colorList.add("#EFCAFE");
        colorList.add("#F9D2E0");
        colorList.add("#FFDAD9");
        colorList.add("#FEE2D5");
        colorList.add("#FFECD4");
        colorList.add("#FFF1D6");
        colorList.add("#FCFBDD");
        colorList.add("#F6F9DA");
        colorList.add("#DEEED4");
        colorAdapter = new ColorSelectAdapter(getContext(), colorList);
    }

    /**
     * Places the editor over the given content rectangle. The height adds the drawing layout's
     * vertical margins, and Y is moved up by the top margin so the drawing area itself starts at
     * visibleContentBounds.top. Example: bounds from 300 to 1100 with margins of 40 and 20 give a
     * height of 860 at Y 260.
     */
    public void layoutAt(Rect visibleContentBounds) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editView.getLayoutParams();
        FrameLayout.LayoutParams tuyaLayoutParams = (FrameLayout.LayoutParams) drawingLayout.getLayoutParams();
        int tuyaPaddingVertical = tuyaLayoutParams.topMargin + tuyaLayoutParams.bottomMargin;
        layoutParams.height = visibleContentBounds.height() + tuyaPaddingVertical;
        layoutParams.width = visibleContentBounds.width();
        layoutParams.leftMargin = ResourceUtils.getDimenPixelSize(R.dimen.page_padding_start_end) + visibleContentBounds.left;
        editView.setLayoutParams(layoutParams);
        editView.setY(visibleContentBounds.top - tuyaLayoutParams.topMargin);
        // Visibility copies editToolbar, so layoutAt shows the editor only after enterTuyaMode has
        // made that toolbar visible.
        editView.setVisibility(editToolbar.getVisibility());
        // A new doodle starts with the bottom handle hidden; INVISIBLE keeps its space in the
        // layout, and updateToolbarVisibility reveals it after a shrink.
        if ("new".equals(state)) {
            ((View) bottomDragHandle.getParent()).setVisibility(View.INVISIBLE);
        } else {
            ((View) bottomDragHandle.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only in new state: the bottom handle shows while the canvas area (view height minus
     * margins) is smaller than tuyaHeight and hides otherwise. Example: with tuyaHeight 1000 and
     * dragMargin 60, a view height of 1040 leaves 980, so the handle shows.
     */
    private void updateToolbarVisibility() {
        if ("new".equals(state)) {
            if (editView.getLayoutParams().height - dragMargin < tuyaHeight) {
                (((View) bottomDragHandle.getParent())).setVisibility(View.VISIBLE);
            } else {
                (((View) bottomDragHandle.getParent())).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Y of the top of the bottom drag button inside the editor, computed from the current height.
     */
    public int getDragBottom() {
        return editView.getHeight() - ResourceUtils.getDimenPixelSize(R.dimen.tuya_drag_btn_height);
    }

    /**
     * HOME键捕获广播
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // String.valueOf turns a missing extra into the text "null", so only real reason
            // values are compared.
            if (!String.valueOf(reason).equals("null")) {
                if (!reason.equals("homekey")) {
                    reason.equals("recentapps");
                }
            }
        }
    }

    /**
     * 关闭笔记页面广播
     */
    private class ClosePageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any close-page broadcast ends in onTuyaClosed.
            onTuyaClosed();
        }
    }

}
