/*
 * Edit-mode view for a handwritten-note text box: it draws a scaled border, a top strip and two
 * circular side handles around the inherited edit text. It turns touches into a drag, a left or
 * right width resize, or a tap that focuses the text for typing. Each gesture writes the new
 * geometry into both the margin layout params and the data bean's rect, so extractData reports the
 * moved box, and the changed flag records moves and typing. The zoom from setScale divides every
 * drawn size and touch coordinate, so it must be set before loadData or updateScale. When a
 * gesture ends, checkBoundary animates the box back inside the parent, a BarController shows the
 * edit or lock bar, and a main-thread handler loops the cursor blink while the text has focus.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;

import androidx.core.graphics.ColorUtils;

import contract.TouchMoveListener;

import c8.BarController;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.utils.HandwrittenUtils;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.handwritten.utils.GraffitiExtractor;
import com.android.notes.utils.BitmapUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NotesAppContext;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.ViewUtils;
import com.vivo.penengine.common.entity.TapeState;

import annotation.Keep;

import eventbus.EventBus;

import s7.AnimViewBean;

import theme.ThemeColorManager;

import event.ActionEvent;

/**
 * 手绘文本框编辑模式下的view
 */
public class TextBoxEditView extends TextBoxView {

    /**
     * Notified from onViewLayoutChanged whenever the edit text's bottom edge changes position,
     * even when its size did not change.
     */
    public interface HeightChangedListener {
        void onHeightChanged();
    }

    /**
     * Handed straight to the edit text by setOnTextSelectionChangedListener; selStart and selEnd
     * are the edit text's selection bounds.
     */
    public interface TextSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    /**
     * Read once when the class loads, in pixels from the app resources; checkBoundary treats a box
     * whose measured gap to a parent edge falls below this as out of bounds.
     */
    private static final int BOUNDARY_WIDTH = (int) NotesAppContext.getContext().getResources().getDimension(R.dimen.handwritten_boundary_width);  //文本框贴边宽度

    /**
     * 移动方向 左
     */
    private static final int MOVE_TYPE_LEFT = 1;
    /**
     * 移动方向 右
     */
    private static final int MOVE_TYPE_RIGHT = 2;
    /**
     * 移动方向 无效
     */
    private static final int MOVE_TYPE_INVALID = -1;

    private BarController barController;
    private static final float STYLE_BORDER_RADIU = 13.0f;  //左右手柄圆的直径(dp)
    private Paint borderPaint;
    /**
     * Shared by all four boundary slide animations in checkBoundary.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.05f, 0.6f, 0.23f, 0.98f);
    /**
     * Unscaled raw screen position at ACTION_DOWN, compared on UP or CANCEL to tell a tap (under
     * 10 px each way) from a drag.
     */
    private int downRawX;
    /**
     * The four padding offsets hold padding - padding / scale, set by updatePadding, and shift the
     * touch area, border and handles so they line up with the edit text's padding at the current
     * zoom.
     */
    private float paddingStartOffset;
    private float paddingEndOffset;
    private float paddingTopOffset;
    private float paddingBottomOffset;
    /**
     * Scale for which the padding offsets were last computed; it starts at 0, so the first
     * updatePadding with a non-zero scale always recomputes.
     */
    private float lastScale;

    private TouchMoveListener touchMoveListener;
    /**
     * Zoom factor from setScale; sizes and raw touch positions are divided by it, so it must be
     * non-zero before updateScale runs or a touch arrives.
     */
    private float scale;
    private int downRawY;
    /**
     * Width the edit text may grow to: 320 dp for a default 200 dp box, otherwise the box width,
     * then the dragged width while resizing; onViewLayoutChanged uses it as the box width during a
     * drag.
     */
    private float expandWidth;
    /**
     * True from the first ACTION_MOVE until the end of ACTION_UP or CANCEL; checkBoundary runs
     * before it is cleared, so there it still tells whether the gesture moved.
     */
    private boolean isMoving;
    /**
     * Set through setIsSelected and cleared by activateEditing; a selected box intercepts every
     * touch and shows the edit or lock bar, while an unselected one is typed into.
     */
    private boolean isSelected;
    /**
     * Mirrors the data bean's lock state through setIsLock; a locked box gets no move type, so it
     * can be neither dragged nor resized.
     */
    private boolean isLock;
    /**
     * Set to 2 when a tap starts typing, otherwise only through setFrom; read back with getFrom.
     */
    private int from;
    /**
     * Style counters raised by countStyle and read through their getters; they start at 0 and are
     * never reset here.
     */
    private int wordSizeNum = 0;
    private int boldNum = 0;
    private int inclineNum = 0;
    private int underlineNum = 0;
    private int strikethroughNum = 0;
    private int fontColorNum = 0;
    private int symbolNum = 0;
    private float unitSize = 0f;
    /**
     * Last touch position as raw screen coordinates divided by scale, so move deltas come out in
     * the box's own units.
     */
    private int lastX;
    private int lastY;
    /**
     * Last value the vertical boundary animator passed to setUpdateTranslateY; zeroed before each
     * animation so each frame moves only by the change since the previous frame.
     */
    private int translateY;
    private Paint handlePaint = null;
    /**
     * Border uses the lock colour when locked, otherwise the theme colour at half alpha (128 of
     * 255); the fill colour paints the small top bar.
     */
    private int borderColor;
    private int fillColor;
    /**
     * Result of getMoveType at ACTION_DOWN, kept for the whole gesture: 1 resizes from the left, 2
     * from the right, 0 drags, -1 leaves the touch to the edit text.
     */
    private int moveType;
    private Bitmap handleBitmap;
    /**
     * Hit areas of the circular handles, recomputed on every draw by drawHandles.
     */
    private RectF leftHandleRect = null;
    private RectF rightHandleRect = null;
    /**
     * Horizontal twin of translateY, fed by setUpdateTranslateX.
     */
    private int translateX;
    private Bitmap lockBitmap;
    /**
     * Reference to the data bean's rect, edited in place by resize and layout code and written
     * back with setRect.
     */
    private RectF boxRect;
    /**
     * Border rectangle from the last dispatchDraw, in view coordinates; exposed by
     * getCurEditAreaRect and empty until the first draw.
     */
    private RectF curEditAreaRect = null;
    private AnimViewBean editLayerCallback;
    /**
     * Width and height of the handle circles, both STYLE_BORDER_RADIU dp divided by scale, so the
     * circles keep a constant on-screen size at any zoom.
     */
    private float handleWidth;
    private float handleHeight;
    /**
     * Outside watcher that the internal watcher from addTextWatcher forwards to.
     */
    private TextWatcher textWatcher;
    private View.OnLayoutChangeListener layoutChangeListener;
    private HeightChangedListener heightChangedListener;
    /**
     * Drives the cursor blink: each message 0 re-runs updateCursorBlink with the stored focus
     * state, and that call posts the next message.
     */
    private Handler cursorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                updateCursorBlink(editHasFocus);
            }
        }
    };

    // 输入框焦点状态
    private boolean editHasFocus;

    /**
     * 手绘文本框view
     *
     * @param context     context
     * @param data        view对应的数据
     * @param mainGroup   父布局
     * @param barLocation barLocation
     */
    public TextBoxEditView(Context context, HandwrittenDataBean data, ViewGroup mainGroup,
                           BarController.BarAnchorHelper barLocation) {
        // Registers with the event bus right away, so onDetachedFromWindow must run later to
        // unregister it.
        super(context);
        this.layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onViewLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        EventBus.getDefault().register(this);
        this.data = data;
        this.offsetX = data.getRect().width();
        this.offsetY = data.getRect().height();
        // A default box, exactly 200 dp wide and at most 66 dp tall, gets a 320 dp maximum edit
        // width and a 66 dp height; at density 3 a 600 x 150 px box gets max width 960 px and
        // height 198 px.
        if (offsetX == DisplayUtils.dp2px(getContext(), 200) && offsetY <= DisplayUtils.dp2px(getContext(), 66)) {
            this.expandWidth = DisplayUtils.dp2px(getContext(), 320);
            this.editText.setMaxWidth((int) expandWidth);
            this.offsetY = DisplayUtils.dp2px(getContext(), 66);
        } else {
            this.expandWidth = offsetX;
        }
        // Runs after data is assigned, because initViews reads the lock state through getData().
        setupLifecycle(mainGroup, barLocation);
    }

    /**
     * The bar controller is created before the views, built on the parent group and anchored with
     * barLocation.
     */
    private void setupLifecycle(ViewGroup mainGroup, BarController.BarAnchorHelper barLocation) {
        initController(mainGroup, barLocation);
        initViews();
    }

    /**
     * The rects created here are reused by every draw instead of being allocated per frame.
     */
    private void initPaints() {
        this.borderPaint = new Paint();
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.handlePaint = new Paint();
        this.leftHandleRect = new RectF();
        this.rightHandleRect = new RectF();
        this.curEditAreaRect = new RectF();
    }

    private void initController(ViewGroup mainGroup, BarController.BarAnchorHelper barLocation) {
        this.barController = new BarController(this.getContext(), mainGroup);
        this.barController.setBarAnchorHelper(barLocation);
    }

    private void applyTextSelectionTint() {
        // Only on Android 10 (Q) and above, where EditText has getters and setters for the handle
        // and cursor drawables; older versions keep the default colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int accentColor = ThemeColorManager.getInstance().getThemeColor(true);

            // 设置手柄以及光标的颜色
            Drawable leftHandle = this.editText.getTextSelectHandleLeft();
            leftHandle.setTint(accentColor);
            Drawable rightHandle = this.editText.getTextSelectHandleRight();
            rightHandle.setTint(accentColor);
            this.editText.setTextSelectHandleLeft(leftHandle);
            this.editText.setTextSelectHandleRight(rightHandle);

            Drawable cursorHandle = this.editText.getTextCursorDrawable();
            cursorHandle.setTint(accentColor);
            this.editText.setTextCursorDrawable(cursorHandle);
            Drawable selectHandle = this.editText.getTextSelectHandle();
            selectHandle.setTint(accentColor);
            this.editText.setTextSelectHandle(selectHandle);

            // 40%透明度的选中文本背景
            int selectionColor = ColorUtils.setAlphaComponent(accentColor, 102);
            this.editText.setHighlightColor(selectionColor);
        }
    }

    /**
     * Posted from loadData; re-reads the box size with the same default-box rule as the
     * constructor, shows the view, then either gives the text focus or shows a bar, depending on
     * isSelected.
     */
    private void applyEditData(HandwrittenDataBean data) {
        editText.setCursorVisible(true);

        this.offsetX = data.getRect().width();
        this.offsetY = data.getRect().height();

        if (offsetX == DisplayUtils.dp2px(getContext(), 200) && offsetY <= DisplayUtils.dp2px(getContext(), 66)) {
            this.expandWidth = DisplayUtils.dp2px(getContext(), 320);
            this.editText.setMaxWidth((int) expandWidth);
            this.offsetY = DisplayUtils.dp2px(getContext(), 66);
        } else {
            this.expandWidth = offsetX;
        }
        setVisibility(TextBoxEditView.VISIBLE);
        if (isSelected) {
            // 当前文本框已被选中
            if (TextUtils.isEmpty(this.editText.getText())) {
                // 光标出现
                this.editText.setFocusableInTouchMode(true);
                this.editText.setFocusable(true);
                this.editText.requestFocus();
                this.editText.setSelection(0);
                // An empty selected box goes straight to typing with the caret at 0 and returns
                // before any bar is shown.
                return;
            }

            // A non-empty selected box makes the text unfocusable, so touches go to box handling,
            // and the lock or edit bar replaces the keyboard.
            this.editText.setFocusableInTouchMode(false);
            this.editText.setFocusable(false);

            if (this.barController != null) {
                if (isLock) {
                    this.barController.showLockBar(this);
                } else {
                    this.barController.showEditBar(this);
                }
            }
            DisplayUtils.hideSoftInput(this.editText);
        } else {
            // 当前文本框未被选中
            this.editText.setFocusableInTouchMode(true);
            this.editText.setFocusable(true);
            this.editText.requestFocus();
            // Restores the saved caret, clamped to the text length: a saved 12 with 5 characters
            // gives 5, and a negative value gives 0.
            if (data.getSelection() >= 0) {
                this.editText.setSelection(Math.min(data.getSelection(), data.getText().length()));
            } else {
                this.editText.setSelection(0);
            }
        }
    }

    /**
     * Runs when the edit text's bounds change. Only a real size change resizes the box: the height
     * is the text height plus 16 dp for the top strip, and the width is expandWidth during a drag,
     * otherwise the text width kept between 144 dp and the edit text's max width. At density 3, a
     * 300 px wide text gives 432 px.
     */
    private void onViewLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        if ((oldRight - oldLeft != width) || (oldBottom - oldTop != bottom - top)) {

            int minWidth = DisplayUtils.dp2px(getContext(), 144);
            offsetY = (bottom - top) + DisplayUtils.dp2px(getContext(), 16);

            if (isMoving) {
                // 说明是拖动而改变的大小
                offsetX = Math.max(expandWidth, minWidth);
            } else {
                if (width <= minWidth) {
                    offsetX = minWidth;
                } else {
                    offsetX = Math.min(width, editText.getMaxWidth());
                }
            }

            // Left and top stay fixed; only the right and bottom of the data rect follow the new
            // size.
            boxRect = getData().getRect();
            boxRect.right = boxRect.left + offsetX;
            boxRect.bottom = boxRect.top + offsetY;
            getData().setRect(boxRect);
        }

        // Fires on any change of the bottom edge, including a pure move with no resize.
        if (bottom != oldBottom) {
            if (heightChangedListener != null) {
                heightChangedListener.onHeightChanged();
            }
        }
    }

    /**
     * Re-shows whichever bar is already visible; posted from onConfigurationChanged.
     */
    private void refreshState() {
        updateControllerState(this);
    }

    private void notifyEditLayerChanged() {
        if (editLayerCallback != null) {
            editLayerCallback.notifyEditLayer(true);
        }
    }

    /**
     * Storing the focus state lets the handler's next tick keep blinking with the same state.
     */
    private void onEditFocusChanged(View view, boolean hasFocus) {
        editHasFocus = hasFocus;
        updateCursorBlink(hasFocus);
    }

    private void setupFocusListener() {
        editText.setOnFocusChangeListener((v, hasFocus) -> onEditFocusChanged(v, hasFocus));
    }

    /**
     * Hit test in view coordinates: inside the padding offsets, and also below the 16 dp strip
     * scaled the same way. At density 3 and scale 2 the strip gives 48 - 24 = 24 px. A DOWN
     * outside makes onTouchEvent return false.
     */
    private boolean isTouchInside(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float paddingStart = DisplayUtils.dpToPx(getContext(), 16.0f) - DisplayUtils.dpToPx
                (getContext(), 16.0f) * 1.0f / scale;
        return x >= paddingStartOffset && x <= offsetX - paddingEndOffset && y >= paddingTopOffset + paddingStart && y <= offsetY - paddingBottomOffset;
    }

    /**
     * A visible cursor is hidden and the next tick comes 1000 ms later, while a hidden cursor is
     * shown for 500 ms, so it stays off twice as long as on. Removing pending messages first keeps
     * only one loop alive, and losing focus hides the cursor and ends the loop.
     */
    private void updateCursorBlink(boolean hasFocus) {
        cursorHandler.removeMessages(0);
        if (hasFocus) {
            if (editText.isCursorVisible()) {
                editText.setCursorVisible(false);
                cursorHandler.sendEmptyMessageDelayed(0, 1000L);
            } else {
                editText.setCursorVisible(true);
                cursorHandler.sendEmptyMessageDelayed(0, 500L);
            }
        } else {
            editText.setCursorVisible(false);
        }
    }

    /**
     * Refreshes a bar only if it is already showing: the edit bar when the lock state is not 1,
     * the lock bar when it is; a hidden bar is never opened here.
     */
    private void updateControllerState(TextBoxEditView uiState) {
        if (barController != null) {
            if (getData().getLockState() != 1) {
                if (barController.isEditBarShowing()) {
                    barController.showEditBar(uiState);
                }
            } else {
                if (barController.isLockBarShowing()) {
                    barController.showLockBar(uiState);
                }
            }
        }
    }

    /**
     * Recomputes only when scale changed; each offset is padding minus padding / scale, so padding
     * 48 px gives 24 px at scale 2 and 0 at scale 1.
     */
    private void updatePadding() {
        if (scale != lastScale && editText != null) {
            lastScale = scale;

            int paddingStart = editText.getPaddingStart();
            int paddingEnd = editText.getPaddingEnd();
            int paddingTop = editText.getPaddingTop();
            int paddingBottom = editText.getPaddingBottom();

            paddingStartOffset = paddingStart - paddingStart * 1.0f / scale;
            paddingEndOffset = paddingEnd - paddingEnd * 1.0f / scale;
            paddingTopOffset = paddingTop - paddingTop * 1.0f / scale;
            paddingBottomOffset = paddingBottom - paddingBottom * 1.0f / scale;
        }
    }

    /**
     * Event bus subscriber; only the named refresh action is handled, and it is followed by
     * rescaling, a redraw and a refresh of any bar that is open.
     */
    @EventBus.Subscribe(scheduler = 5)
    @Keep
    private void receivePreviewEvent(ActionEvent event) {
        if ("action_picture_popwindow_refresh".equals(event.getAction())) {
            // 更新缩放数据
            updateScale();
            invalidate();
            updateControllerState(this);
        }
    }

    /**
     * The listener lives in a field so onDetachedFromWindow can remove the same instance.
     */
    private void addLayoutListener() {
        editText.addOnLayoutChangeListener(this.layoutChangeListener);
    }

    /**
     * Setter for the ObjectAnimator property "updateTranslateX". It moves by the difference from
     * the last animated value, truncated to int, and updates the margins, data rect and layout
     * together; frames 0, -10 and -25 move the box by 0, -10, then -15.
     */
    public void setUpdateTranslateX(float x) {
        int dx = (int) (x - translateX);
        int left = getLeft() + dx;
        int top = getTop();
        int right = getRight() + dx;
        int bottom = getBottom();

        // layout moves the view at once, and the margins keep that position through the next
        // layout pass.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
        getData().setRect(new RectF(left, top, right, bottom));
        layout(left, top, right, bottom);
        translateX = (int) x;
    }

    /**
     * Vertical twin, driven by the property "updateTranslateY".
     */
    public void setUpdateTranslateY(float y) {
        int dy = (int) (y - translateY);
        int left = getLeft();
        int top = getTop() + dy;
        int right = getRight();
        int bottom = getBottom() + dy;

        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
        getData().setRect(new RectF(left, top, right, bottom));
        layout(left, top, right, bottom);
        translateY = (int) y;
    }

    /**
     * Forwards to textWatcher only while the inherited settingText flag is true; onTextChanged
     * also sets changed, so extractData reports the edit.
     */
    private void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null && settingText) {
                    textWatcher.afterTextChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null && settingText) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null && settingText) {
                    textWatcher.onTextChanged(s, start, before, count);
                    changed = true;
                }
            }
        });
    }

    /**
     * 检查文本框是否越过边界，越过时通过动画移回
     */
    private void checkBoundary() {
        ObjectAnimator animatorX = null;
        ObjectAnimator animatorY = null;
        // Runs only when the parent is a View; the parent size comes from its layout params, not
        // its measured size.
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            int parentWidth = parentView.getLayoutParams().width;
            int parentHeight = parentView.getLayoutParams().height;
            // left is the distance from the box's left edge to the parent's right edge, and right
            // is the box's right edge measured from the parent's left edge; top and bottom do the
            // same vertically.
            float left = parentWidth - data.getRect().left;
            float right = data.getRect().right;
            float top = parentHeight - data.getRect().top;
            float bottom = data.getRect().bottom;

            // With a boundary width of 40 px and a parent 1000 px wide, a box left at 980 gives
            // left 20 and dx -20, so the box slides 20 px left.
            if (left < BOUNDARY_WIDTH) {
                float dx = left - BOUNDARY_WIDTH;
                LogUtils.debug("TextBoxEditView", "left < BOUNDARY_WIDTH dx = " + dx);
                // Zeroed so the animator's first value, 0, moves nothing.
                translateX = 0;
                animatorX = ObjectAnimator.ofFloat(this, "updateTranslateX", 0, dx);
                animatorX.setDuration(500);
                animatorX.setInterpolator(this.interpolator);
                // When the slide ends, shows the lock bar, or the edit bar if the box is unlocked
                // and selected.
                animatorX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (barController != null) {
                            if (getData().getLockState() != 1) {
                                if (isSelected) {
                                    barController.showEditBar(TextBoxEditView.this);
                                }
                            } else {
                                barController.showLockBar(TextBoxEditView.this);
                            }
                        }
                    }
                });
                animatorX.start();
            } else if (right < BOUNDARY_WIDTH) {
                // A box whose right edge is too close to the parent's left side slides right:
                // right 15 with a boundary of 40 gives dx 25.
                float dx = BOUNDARY_WIDTH - right;
                LogUtils.debug("TextBoxEditView", "right < BOUNDARY_WIDTH dx = " + dx);
                translateX = 0;
                animatorX = ObjectAnimator.ofFloat(this, "updateTranslateX", 0, dx);
                animatorX.setDuration(500);
                animatorX.setInterpolator(this.interpolator);
                animatorX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (barController != null) {
                            if (getData().getLockState() != 1) {
                                if (isSelected) {
                                    barController.showEditBar(TextBoxEditView.this);
                                }
                            } else {
                                barController.showLockBar(TextBoxEditView.this);
                            }
                        }
                    }
                });
                animatorX.start();
            }

            // The vertical check is separate from the horizontal one, so both axes can animate at
            // once, and each end listener shows the bar.
            if (top < BOUNDARY_WIDTH) {
                float dy = top - BOUNDARY_WIDTH;
                LogUtils.debug("TextBoxEditView", "top < BOUNDARY_WIDTH dy = " + dy);
                translateY = 0;
                animatorY = ObjectAnimator.ofFloat(this, "updateTranslateY", 0, dy);
                animatorY.setDuration(500);
                animatorY.setInterpolator(this.interpolator);
                animatorY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (barController != null) {
                            if (getData().getLockState() != 1) {
                                if (isSelected) {
                                    barController.showEditBar(TextBoxEditView.this);
                                }
                            } else {
                                barController.showLockBar(TextBoxEditView.this);
                            }
                        }
                    }
                });
                animatorY.start();
            } else if (bottom < BOUNDARY_WIDTH) {
                float dy = BOUNDARY_WIDTH - bottom;
                LogUtils.debug("TextBoxEditView", "bottom < BOUNDARY_WIDTH dy = " + dy);
                translateY = 0;
                animatorY = ObjectAnimator.ofFloat(this, "updateTranslateY", 0, dy);
                animatorY.setDuration(500);
                animatorY.setInterpolator(this.interpolator);
                animatorY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (barController != null) {
                            if (getData().getLockState() != 1) {
                                if (isSelected) {
                                    barController.showEditBar(TextBoxEditView.this);
                                }
                            } else {
                                barController.showLockBar(TextBoxEditView.this);
                            }
                        }
                    }
                });
                animatorY.start();
            }

            // With no slide, the bar is shown at once; an unlocked box gets the edit bar only when
            // it is selected and was just moved, and its text is made unfocusable first.
            if (animatorY == null && animatorX == null && barController != null) {
                if (getData().getLockState() != 1) {
                    if (isSelected && isMoving) {
                        editText.setFocusable(false);
                        barController.showEditBar(this);
                    }
                } else {
                    barController.showLockBar(this);
                }
            }
        }
    }

    /**
     * Switches from selected to typing: clears isSelected, dismisses the bar, focuses the text and
     * opens the keyboard.
     */
    private void activateEditing() {
        isSelected = false;
        if (this.barController != null) {
            this.barController.dismiss();
        }

        this.editText.setFocusable(true);
        this.editText.setFocusableInTouchMode(true);
        this.editText.requestFocus();
        this.from = 2;
        DisplayUtils.showSoftInput(this.editText);
    }

    /**
     * The stroke is 5 dp divided by scale. Handle centres sit on the border's inner inset (8 units
     * plus the padding offset), with the left one kept at 0 or more and the right one inside
     * offsetX. The vertical centre is the middle of the area under the 16 dp strip: offsetY 300
     * with 16 dp = 48 gives 174.
     */
    private void drawHandles(Canvas canvas) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        float strokeWidth = 5.0f * density / scale;
        handlePaint.setAntiAlias(true);
        int color = getResources().getColor(getData().getLockState() == 1 ? R.color.handwritten_lock_border_color : R.color.vivo_theme_secondary_color);
        handlePaint.setColor(color);
        handlePaint.setStrokeWidth(strokeWidth);

        float left = Math.max(unitSize * 8 + paddingStartOffset - handleWidth / 2, 0);
        float right = offsetX - unitSize * 8 - paddingEndOffset;
        float rightZ = Math.min(right - handleWidth / 2, offsetX - handleWidth);
        float middle = (offsetY - DensityUtils.dp2px(16f)) / 2 + DensityUtils.dp2px(16f);
        float top = middle - handleHeight / 2.0f;
        float bottom = top + handleHeight;
        leftHandleRect.set(left, top, left + handleWidth, bottom);
        rightHandleRect.set(rightZ, top, rightZ + handleWidth, bottom);
        handlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(leftHandleRect, -90, 360, false, handlePaint);
        canvas.drawArc(rightHandleRect, -90, 360, false, handlePaint);
        // White (-1 is 0xFFFFFFFF) fill drawn after the stroke covers the inner half of the ring,
        // leaving a white disc with a coloured outline.
        handlePaint.setColor(-1);
        handlePaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(leftHandleRect, -90, 360, false, handlePaint);
        canvas.drawArc(rightHandleRect, -90, 360, false, handlePaint);
    }

    /**
     * Classifies a touch in view coordinates: 1 for the left handle zone (from the start padding
     * to 32 dp, in a 32 dp band centred vertically), 2 for its mirror on the right, 0 for the drag
     * zone, and -1 otherwise or whenever the box is locked. At density 3 with offsetY 300 the band
     * is y 102 to 198.
     */
    private int getMoveType(MotionEvent event) {
        if (isLock) {
            return MOVE_TYPE_INVALID;
        }
        float x = event.getX();
        float y = event.getY();
        if (x >= paddingStartOffset && x < DisplayUtils.dp2px(getContext(), 32)
                && y >= (offsetY - (float) DisplayUtils.dp2px(getContext(), 32)) / 2
                && y <= (offsetY + (float) DisplayUtils.dp2px(getContext(), 32)) / 2) {
            LogUtils.info("TextBoxEditView", "getMoveType 1");
            return MOVE_TYPE_LEFT;
        }
        if (x > offsetX - DisplayUtils.dp2px(getContext(), 32)
                && x <= offsetX - paddingEndOffset
                && y >= (offsetY - (float) DisplayUtils.dp2px(getContext(), 32)) / 2
                && y <= (offsetY + (float) DisplayUtils.dp2px(getContext(), 32)) / 2) {
            LogUtils.info("TextBoxEditView", "getMoveType 2");
            return MOVE_TYPE_RIGHT;
        }
        // Drag zone: for an unselected box, the middle columns within the top 28 dp or bottom 12
        // dp; for a selected box, the whole middle column inside the padding; and in both cases
        // the side columns above or below the handle band. The returned 0 is written as
        // MOVE_TYPE_INVALID + 1.
        if (((!isSelected && x >= DisplayUtils.dp2px(getContext(), 32)
                && x <= offsetX - DisplayUtils.dp2px(getContext(), 32))
                && ((y <= DisplayUtils.dp2px(getContext(), 28)
                || y >= (offsetY - (float) DisplayUtils.dp2px(getContext(), 12)))))
                || ((isSelected && (x >= DisplayUtils.dp2px(getContext(), 32)
                && x <= offsetX - DisplayUtils.dp2px(getContext(), 32))
                && (y >= paddingTopOffset && y <= offsetY - paddingBottomOffset)))
                || (x >= paddingStartOffset && x < DisplayUtils.dp2px(getContext(), 32)
                && (y < (offsetY - DisplayUtils.dp2px(getContext(), 32)) / 2
                || y > (offsetY + (float) DisplayUtils.dp2px(getContext(), 32)) / 2))
                || (x > offsetX - DisplayUtils.dp2px(getContext(), 32)
                && x <= offsetX - paddingEndOffset
                && (y < (offsetY - DisplayUtils.dp2px(getContext(), 32)) / 2
                || y > (offsetY + (float) DisplayUtils.dp2px(getContext(), 32)) / 2))) {
            LogUtils.info("TextBoxEditView", "getMoveType 0");
            return MOVE_TYPE_INVALID + 1;
        }
        LogUtils.info("TextBoxEditView", "getMoveType -1");
        return MOVE_TYPE_INVALID;
    }

    /**
     * Runs once from the constructor; the lock state picks colours as setIsLock does, then the
     * paints, selection tint, text watcher, layout listener and focus listener are set up.
     */
    private void initViews() {
        this.handleBitmap = BitmapUtils.decodeResource(R.drawable.handwritten_text_box_handle);
        this.lockBitmap = BitmapUtils.decodeResource(R.drawable.handwritten_ic_scale_lock);

        // 设置样式边框颜色
        if (getData().getLockState() == 1) {
            this.borderColor = getContext().getColor(R.color.handwritten_lock_border_color);
            this.fillColor = getContext().getColor(R.color.handwritten_lock_color);
        } else {
            int color = ThemeColorManager.getInstance().getThemeColor(true);
            this.borderColor = ColorUtils.setAlphaComponent(color, 128);
            this.fillColor = color;
        }

        // 初始化Paints
        initPaints();
        this.setClickable(true);
        this.setEnabled(true);
        // 设置文本选中样式颜色
        applyTextSelectionTint();
        // 设置当前文本变化监听
        addTextWatcher();
        // 监听布局大小变化
        addLayoutListener();
        // 焦点变化时控制光标闪烁
        setupFocusListener();
        ViewUtils.setupView(this);
    }

    /**
     * 根据缩放比例更新绘制尺寸
     */
    public void updateScale() {
        // Scales freshly decoded bitmaps, not the previous copies. setScale must give a non-zero
        // value before this runs, because every size here is divided by scale. Example: scale 2
        // gives 9 dp bitmaps.
        this.handleBitmap = Bitmap.createScaledBitmap(BitmapUtils.decodeResource(R.drawable.handwritten_text_box_handle), (int) (DensityUtils.dp2px(18f) / scale), (int) (DensityUtils.dp2px(18f) / scale), true);
        this.lockBitmap = Bitmap.createScaledBitmap(BitmapUtils.decodeResource(R.drawable.handwritten_ic_scale_lock), (int) (DensityUtils.dp2px(18f) / scale), (int) (DensityUtils.dp2px(18f) / scale), true);

        this.borderPaint.setStrokeWidth(DensityUtils.dp2px(1f) / scale);
        this.unitSize = (float) DisplayUtils.dp2px(getContext(), 1) / scale;
        this.handleWidth = DensityUtils.dp2px(STYLE_BORDER_RADIU) * 1.0f / scale;
        this.handleHeight = DensityUtils.dp2px(STYLE_BORDER_RADIU) * 1.0f / scale;

        updatePadding();
    }

    /**
     * updateScale needs scale already set; applyEditData is posted, so it runs on a later
     * main-thread message.
     */
    @Override
    public void loadData(HandwrittenDataBean data, long spaceId, TapeState tapeState) {
        super.loadData(data, spaceId, tapeState);
        updateScale();
        setIsLock(getData().getLockState() == 1);
        post(() -> applyEditData(data));
    }

    /**
     * Draws after the children, so the border and handles sit above the text. The border is inset
     * by 8 units plus the padding offset, kept at least half a handle width from each side, with
     * its top just under the 16 dp strip; unitSize 1.5 and paddingStartOffset 24 give left 36.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(this.borderColor);
        float left = Math.max(unitSize * 8.0f + paddingStartOffset, handleWidth / 2);
        float top = paddingTopOffset + (DensityUtils.dp2px(16f) + 0.5f * unitSize);
        float right = Math.min(offsetX - unitSize * 8.0f - paddingEndOffset, offsetX - handleWidth / 2);
        float bottom = offsetY - paddingBottomOffset;
        curEditAreaRect.set(left, top, right, bottom);
        // 绘制边框
        canvas.drawRect(left, top, right, bottom, this.borderPaint);
        // Filled bar centred at the top, 24 units wide, from 0.8 unit above to 2.7 units below the
        // 16 dp line.
        this.borderPaint.setColor(this.fillColor);
        this.borderPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(offsetX / 2 - unitSize * 12, DensityUtils.dp2px(16f) - unitSize * 0.8f + paddingTopOffset, offsetX / 2 + unitSize * 12, DensityUtils.dp2px(16f) + unitSize * 2.7f + paddingTopOffset, this.borderPaint);

        // 绘制左右手柄
        drawHandles(canvas);
    }

    /**
     * With isRecord, changed is cleared after being copied, so the next record reports only later
     * edits or moves; a null from the extractor is returned as is.
     */
    @Override
    public HandwrittenDataBean extractData(boolean isRecord) {
        HandwrittenDataBean data = GraffitiExtractor.extract(this);
        if (data != null) {
            data.setChanged(this.changed);
            if (isRecord) {
                this.changed = false;
            }
        }
        return data;
    }

    public int getBoldNum() {
        return boldNum;
    }

    public RectF getCurEditAreaRect() {
        return curEditAreaRect;
    }

    public int getFontColorNum() {
        return fontColorNum;
    }

    public int getFrom() {
        return from;
    }

    public int getInclineNum() {
        return inclineNum;
    }

    public boolean getIsLock() {
        return isLock;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public float getScale() {
        return scale;
    }

    public int getStrikethroughNum() {
        return strikethroughNum;
    }

    public int getSymbolNum() {
        return symbolNum;
    }

    public int getUnderlineNum() {
        return underlineNum;
    }

    public int getWordSizeNum() {
        return wordSizeNum;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted so the bar refresh runs after the configuration change has been handled.
        post(() -> refreshState());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes what the constructor and init steps registered: the event bus, the bar, the
        // layout listener and every pending blink message.
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (this.barController != null) {
            this.barController.dismiss();
        }
        this.editText.removeOnLayoutChangeListener(this.layoutChangeListener);
        this.cursorHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A selected box takes every touch; otherwise only touches in a handle or drag zone are
        // taken from the edit text.
        if (isSelected) {
            return true;
        }
        if (getMoveType(ev) > MOVE_TYPE_INVALID) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 处理文本框的拖动、左右缩放以及点击进入编辑
     *
     * @param event event
     * @return 是否响应逻辑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops ancestors from intercepting the rest of the gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Dividing by scale makes deltas apply in box units at any zoom: a 30 px finger move at
        // scale 2 gives 15.
        int x = (int) (event.getRawX() / scale);
        int y = (int) (event.getRawY() / scale);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isTouchInside(event)) {
                    return false;
                }
                if (editLayerCallback != null) {
                    editLayerCallback.notifyEditLayer(true);
                }
                this.downRawX = (int) event.getRawX();
                this.downRawY = (int) event.getRawY();
                this.lastX = x;
                this.lastY = y;
                // The move type is fixed here for the rest of the gesture.
                this.moveType = getMoveType(event);

                if (this.touchMoveListener != null) {
                    this.touchMoveListener.onDown();
                }

                // The bar is hidden during the gesture, and checkBoundary shows it again on UP.
                if (this.isSelected && this.barController != null) {
                    this.barController.dismiss();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.isMoving = true;
                // Dragging to the right (positive dx) narrows the box and moves the left margin by
                // dx, so the right edge stays put; width 600 with dx 30 gives 570 and the margin
                // grows by 30. Below 144 dp the width is clamped and the margin pinned to the
                // rect's left.
                if (this.moveType == MOVE_TYPE_LEFT) {
                    int dx = x - this.lastX;
                    boolean flag = true;
                    this.offsetX -= dx;
                    if (this.offsetX < DisplayUtils.dp2px(getContext(), 144)) {
                        this.offsetX = DisplayUtils.dp2px(getContext(), 144);
                        flag = false;
                    }
                    this.expandWidth = this.offsetX;
                    // 更新EditText的展开宽度
                    this.editText.setWidth((int) expandWidth);

                    MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                    if (flag) {
                        params.leftMargin += dx;
                    } else {
                        params.leftMargin = (int) getData().getRect().left;
                    }
                    params.width = (int) offsetX;
                    boxRect = getData().getRect();
                    // The left edge is recomputed from the fixed right edge.
                    boxRect.left = boxRect.right - offsetX;
                    getData().setRect(boxRect);
                    setLayoutParams(params);
                    this.lastX = x;
                } else if (this.moveType == MOVE_TYPE_RIGHT) {
                    int dx = x - this.lastX;
                    this.offsetX += dx;
                    if (this.offsetX < DisplayUtils.dp2px(getContext(), 144)) {
                        this.offsetX = DisplayUtils.dp2px(getContext(), 144);
                    }

                    this.expandWidth = this.offsetX;
                    // 更新EditText的展开宽度
                    this.editText.setWidth((int) expandWidth);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    params.width = (int) offsetX;
                    boxRect = getData().getRect();
                    boxRect.right = boxRect.left + offsetX;
                    getData().setRect(boxRect);
                    setLayoutParams(params);
                    this.lastX = x;
                } else if (this.moveType == 0) {
                    int dx = x - this.lastX;
                    int dy = y - this.lastY;
                    int left = getLeft() + dx;
                    int top = getTop() + dy;
                    int right = getRight() + dx;
                    int bottom = getBottom() + dy;

                    MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                    params.leftMargin = left;
                    params.topMargin = top;
                    setLayoutParams(params);
                    getData().setRect(new RectF(left, top, right, bottom));
                    layout(left, top, right, bottom);

                    this.lastX = x;
                    this.lastY = y;
                }

                // The MOVE is consumed only when a move type is set and a listener exists;
                // otherwise it goes to the edit text.
                if (this.moveType > -1 && this.touchMoveListener != null) {
                    this.changed = true;
                    this.touchMoveListener.onMove();
                    this.editText.setCursorVisible(false);
                    return true;
                } else {
                    editText.onTouchEvent(event);
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int moveX = (int) event.getRawX();
                int moveY = (int) event.getRawY();
                // Under 10 px each way is reported as a tap with "3"; otherwise a drag reports "1"
                // and a resize "2", and type -1 reports nothing.
                if (Math.abs(moveX - downRawX) < 10 && Math.abs(moveY - downRawY) < 10) {
                    ReportUtils.reportEvent("040|102|8|10", true, "btm_name", "3");
                } else {
                    if (moveType != MOVE_TYPE_INVALID) {
                        ReportUtils.reportEvent("040|102|8|10", true, "btm_name", moveType == 0 ? "1" : "2");
                    }
                }

                // 未锁定时点击进入编辑
                if (getData().getLockState() != 1) {
                    // A tap on an unlocked box starts typing and passes the UP to the edit text.
                    if (HandwrittenUtils.isClick(getContext(), event, new PointF(downRawX, downRawY), true)) {
                        activateEditing();
                        editText.onTouchEvent(event);
                    }
                }

                if (getData().getLockState() != 1 && !isSelected) {
                    editText.setCursorVisible(true);
                    // 触发选区变化回调
                    editText.onSelectionChanged(editText.getSelectionStart(), editText.getSelectionEnd());
                }
                // 检查是否越过边界
                checkBoundary();
                isMoving = false;
                if (this.touchMoveListener != null) {
                    this.touchMoveListener.onUp();
                }
                // The edit layer is notified after the same 500 ms the boundary slides take.
                postDelayed(() -> notifyEditLayerChanged(), 500);
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setEditLayerCallback(AnimViewBean editLayerCallback) {
        this.editLayerCallback = editLayerCallback;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setHeightChangedListener(HeightChangedListener heightChangedListener) {
        this.heightChangedListener = heightChangedListener;
    }

    /**
     * Also writes 1 or 0 into the data lock state, which the draw, touch and bar code read.
     */
    public void setIsLock(boolean isLock) {
        // 设置边框颜色与可编辑状态
        if (isLock) {
            this.borderColor = getContext().getColor(R.color.handwritten_lock_border_color);
            this.fillColor = getContext().getColor(R.color.handwritten_lock_color);
            this.editText.setFocusableInTouchMode(false);
            this.editText.setFocusable(false);
            getData().setLockState(1);
        } else {
            int color = ThemeColorManager.getInstance().getThemeColor(true);
            this.borderColor = ColorUtils.setAlphaComponent(color, 128);
            this.fillColor = color;
            this.editText.setFocusableInTouchMode(true);
            this.editText.setFocusable(true);
            getData().setLockState(0);
        }
        this.isLock = isLock;
        invalidate();
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setOnTextSelectionChangedListener(TextSelectionChangedListener textSelectionChangeListener) {
        this.editText.setOnTextSelectionChangedListener(textSelectionChangeListener);
    }

    /**
     * Only stores the value; updateScale must run afterwards for sizes to follow.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setTouchMoveListener(TouchMoveListener touchMoveListener) {
        this.touchMoveListener = touchMoveListener;
    }

    /**
     * Style codes map to counters: 1 bold, 2 incline, 3 underline, 4 strikethrough, 6 word size, 7
     * symbol, 22 font colour; other values are ignored.
     */
    public void countStyle(int mStyle) {
        switch (mStyle) {
            case 22:
                fontColorNum++;
                break;

            case 6:
                wordSizeNum++;
                break;

            case 7:
                symbolNum++;
                break;

            case 4:
                strikethroughNum++;
                break;

            case 3:
                underlineNum++;
                break;

            case 2:
                inclineNum++;
                break;

            case 1:
                boldNum++;
                break;
        }
    }
}
