/*
 * A FrameLayout base for the AI writing panel's root view. It holds the note editor, scroll view,
 * bottom bar and note identity that host code wires in through setters. It answers the layout,
 * picker and panel callbacks with no-op or default results, so a subclass overrides only what it
 * needs. setPanelState records the state and, for states 1, 2 and 4, either reports an exposure
 * event or reaches the owning activity through a weak reference to collapse the panel or push a
 * content height. setDeviceState stores the state and then asks for a relayout.
 */
package com.android.notes.widget.ai;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import helper.ActivityCleaner;

import com.android.notes.gptkit.bean.ConfigBean;
import com.android.notes.AiCreationOwner;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.widget.LinedEditText;
import com.vivo.aiwriter.panel.BasePanel;
import com.vivo.aiwriter.panel.PanelTheme;

import picker.PickerUtils;

import panellayout.PanelLayoutManager;

import java.lang.ref.WeakReference;

import aicreation.AiCreationManager;

public class BaseAIRootView extends FrameLayout implements PanelLayoutManager.LayoutCallback, AICreatePanelConstants, PickerUtils.PickerCallback {

    protected ViewGroup parentLayout;
    protected View scrollView;
    protected LinedEditText content;
    protected RelativeLayout bottomFunctionLayout;
    /**
     * Last value given to setPanelState; getPanelState in this class does not read it and returns
     * 0.
     */
    protected int panelState = 0;
    protected PanelTheme theme;
    protected long noteId;
    protected BasePanel panel;
    protected String noteGuid;
    protected int viewMode;

    protected RectF clipRect = new RectF();
    protected boolean clipEnabled = false;
    /** The panel's width in px, as the device state sets it. */
    protected int panelWidth;
    /** Whether the panel's answer has finished streaming. */
    protected boolean outputFinished;
    /**
     * Raw weak reference that setPanelState casts to AiCreationOwner; when it is null or already
     * cleared, every activity-side step there is skipped.
     */
    protected WeakReference activityRef;

    @Override
    public void hide() {
    }

    @Override
    public void release() {
    }

    @Override
    public void onLayoutChanged(View child, int l, int t, int w, int h, boolean ime, boolean isSplitMode, boolean isTextSelectMode) {
    }

    /**
     * The base answer is false, so isInterceptTouch also returns false unless a subclass overrides
     * this.
     */
    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public boolean executeCommand(String cmd) {
        return false;
    }

    @Override
    public boolean fillCommand(String cmd) {
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    public BaseAIRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseAIRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSendBtnToProgress(Runnable stopProgressTask){

    }

    @Override
    public void onSplitModeChanged(boolean isSplitMode, int screenWidth, int totalWidth, int splitMargin){

    }

    @Override
    public EditText getInstructionEditText() {
        return null;
    }

    /**
     * Hook with an empty body here; setDeviceState calls it with false after storing the new
     * state.
     */
    public void refreshLayout(boolean init) {

    }

    /** The panel's answer view moved or changed size, in the content's coordinates. */
    public void onPanelSizeChanged(View view, int left, int top, int width, int height, boolean isOutputFinish, boolean needAnimator, boolean isAbort) {
    }

    /** Whether a touch lands on the showing panel, which then keeps it from the scroll view. */
    public boolean isInterceptTouch(MotionEvent ev) {
        // A hidden or non-visible panel never claims the touch, however the coordinates fall.
        if (!isShowing() || getVisibility() != VISIBLE) {
            return false;
        }
        // getLocationOnScreen puts the view's screen x in at[0] and y in at[1], the same space as
        // getRawX/getRawY. The range is half-open: a view at x=100 with width 300 takes rawX 399
        // but not 400.
        int[] at = new int[2];
        getLocationOnScreen(at);
        return ev.getRawX() >= at[0] && ev.getRawX() < at[0] + getWidth()
                && ev.getRawY() >= at[1] && ev.getRawY() < at[1] + getHeight();
    }

    /** The note's text changed under the panel. */
    public void onContentChanged() {
    }

    public int getInputBoxBottomToPanelBottom() {
        return 0;
    }

    public void requestInputFocus() {
    }

    public void showPanel(boolean resetState) {
    }

    public void hidePanel() {
    }

    public void onWindowInsetsChanged(boolean isMultiWindow, int statusBarHeight, int navigationBarHeight, int d) {
    }

    /** Places the panel below the note's selection. */
    public void updatePositionBySelection(LinedEditText editText, byte[] publicWindowInfo) {
    }

    public void releaseFragment() {
    }

    /**
     * Order matters: the field is stored before refreshLayout(false) runs, so an override of
     * refreshLayout sees the new value.
     */
    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
        refreshLayout(false);
    }

    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    public void setBottomFunctionLayout(RelativeLayout bottomFunctionLayout) {
        this.bottomFunctionLayout = bottomFunctionLayout;
    }

    public void setContent(LinedEditText content) {
        this.content = content;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    @Override
    public View getVisibleChild() {
        return null;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    /**
     * Returns an empty string, not null, so callers can use the result without a null check.
     */
    @Override
    public String getGeneratedViewBtn() {
        return "";
    }

    @Override
    public int getPanelState() {
        return 0;
    }

    @Override
    public ConfigBean getChooseCommand() {
        return null;
    }

    public int getViewVisibility() {
        return 0;
    }

    @Override
    public ConfigBean getChatTypeConfigBean() {
        return null;
    }

    @Override
    public BarAnchorHelper getCacheData() {
        return null;
    }

    /**
     * Written only by setDeviceState in this class.
     */
    protected int deviceState;
    /**
     * Epoch millis from the last switch to state 2; nothing in this class reads it.
     */
    private long lastStateTime;

    /**
     * Every call updates panelState and logs it before the switch. States other than 1, 2 and 4 do
     * nothing more.
     */
    public void setPanelState(int state) {
        panelState = state;
        LogUtils2.debug("BaseAIRootView", "setPanelState : state = " + state);
        AiCreationOwner activity = null;
        // The owning activity is resolved once per call, and each branch checks it for null before
        // using it.
        if (activityRef != null) {
            activity = (AiCreationOwner) activityRef.get();
        }
        switch (state) {
            case 1:
                String drawPath = "";
                if (activity != null) {
                    drawPath = activity.getAiCreationHelper().getCreationId();
                }
                String type = "";
                String name = "";
                // A null panel or a null preset exposure leaves both type and name as empty
                // strings in the report.
                ActivityCleaner presetExposure = panel == null ? null : panel.getPresetFunctionExposure();
                if (presetExposure != null) {
                    type = presetExposure.getType();
                    name = presetExposure.getName();
                }
                // Reports the exposure with the preset type and name, the current task id (empty
                // when there is no task) and the helper's creation id (empty when there is no
                // activity).
                StatisticsUtils.reportEvent("040|104|12|7", true,
                        "preset_function_type", type,
                        "preset_function_name", name,
                        "id", AiCreationManager.getInstance().getCurrentTask() == null ? "" : AiCreationManager.getInstance().getCurrentTask().getId(),
                        "creat_id", drawPath);
                break;
            // Marks the helper's panel as not expanded and stamps lastStateTime. The stamp is
            // taken even when the activity is gone.
            case 2:
                if (activity != null) {
                    activity.getAiCreationHelper().setPanelExpanded(false);
                }
                lastStateTime = System.currentTimeMillis();
                break;
            // Passes getHeightAsContent() to the helper so the note content can make room for the
            // panel.
            case 4:
                if (activity != null) {
                    activity.getAiCreationHelper().updateContentHeight(getHeightAsContent());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returned as is by getUserPrompt; it is null until setUserInput is first called.
     */
    private String userInput;

    @Override
    public String getUserPrompt() {
        return userInput;
    }

    public void setUserInput(String text) {
        this.userInput = text;
    }


}
