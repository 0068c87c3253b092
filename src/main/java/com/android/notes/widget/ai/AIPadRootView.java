/*
 * Positions and shows the AI creation panel as an overlay under the edited note, using state kept
 * by BaseAIRootView: the panel state, the parent layouts, the panel and its theme, and the owning
 * screen held weakly. When needed, the view is moved into parentLayout (out of
 * bottomFunctionLayout if it sat there) and then placed by its top margin. While editing, it goes
 * below the line holding the note's selection; once output finishes, it goes below the reported
 * output area. Showing and hiding are alpha fades, and fading in can reset the AI writer and
 * re-places the panel. isInputEnabled is false, which is the case in which AIInputEditText
 * reserves getHeightAsContent.
 */
package com.android.notes.widget.ai;

import android.view.KeyEvent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.notes.AiCreationOwner;
import com.android.notes.utils.ViewPositionUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.widget.LinedEditText;
import com.vivo.aiwriter.panel.BasePanel;
import com.vivo.aiwriter.panel.PanelTheme;

import java.lang.ref.WeakReference;

public class AIPadRootView extends BaseAIRootView {

    public AIPadRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AIPadRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getHeightOfTopBlank() {
        // A 10dp gap is taken off the computed top margin in every state except panel state 4,
        // which gets none.
        return this.panelState == 4 ? 0 : DisplayUtils.dpToPx(getContext(), 10);
    }

    private int getHeightOfTopParent() {
        // How far this view's top lies below the scroll position, never below 0: top 300 with
        // scrollY 120 gives 180, and scrollY 400 gives 0.
        int scrollY = this.scrollView.getScrollY();
        int top = getTop();
        int offset = top - scrollY;
        LogUtils2.debug("AIPadRootView", "getHeightOfTopBlank : " + scrollY + "," + top + "," + offset);
        return Math.max(offset, 0);
    }

    private void fadeOut(Animator.AnimatorListener listener) {
        // Only fades alpha to 0; the view stays attached with its visibility unchanged.
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        if (listener != null) {
            fadeOutAnimator.addListener(listener);
        }
        fadeOutAnimator.start();
    }

    private void attachAndPosition(View view, int left, int top, int width, int height, boolean isOutputFinish, boolean needAnimator) {
        // A view can have only one parent, so this view is first taken out of
        // bottomFunctionLayout, which is then hidden, before it joins parentLayout.
        if (this.parentLayout.indexOfChild(this) == -1) {
            if (this.bottomFunctionLayout.indexOfChild(this) != -1) {
                this.bottomFunctionLayout.removeView(this);
                this.bottomFunctionLayout.setVisibility(View.GONE);
            }
            this.parentLayout.addView(this);
        }
        if (needAnimator) {
            // When the caller faded the panel out first, it fades back in here without resetting
            // the AI writer.
            showPanel(false);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Maps the reported rectangle into the parent's coordinates. The panel top then sits 1dp
        // below its bottom, minus the top blank: bottom 800, a 30px blank and 1dp as 3px give 773.
        ViewPositionUtils.mapRect(view, (View) getParent(), left, top, left + width, top + height, this.clipRect);
        int blankTop = ((int) this.clipRect.bottom) - getHeightOfTopBlank();
        int topMargin = blankTop + DensityUtils.dip2px(getContext(), 1.0f);
        if (isOutputFinish) {
            AiCreationOwner owner = (AiCreationOwner) this.activityRef.get();
            // With more than one result page, the panel drops a further 50dp.
            if (owner != null && owner.getAiWriterManager().getResultPageCount() > 1) {
                topMargin += DisplayUtils.dpToPx(50.0f);
            }
        }
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = DensityUtils.dip2px(getContext(), 5.0f);
        // The width comes from updatePanelTheme's device-state width, capped at the parent's
        // current width.
        int min = Math.min(this.panelWidth, this.parentLayout.getWidth());
        LogUtils2.debug("AIPadRootView", "onHeightChange = " + layoutParams.topMargin + ",left = " + layoutParams.leftMargin + ",mState = " + this.panelState + ",isOutputFinish = " + isOutputFinish + ", panelWidth = " + min);
        layoutParams.width = min;
        setLayoutParams(layoutParams);
    }

    private void fadeIn(boolean resetState, Animator.AnimatorListener listener) {
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        // When the fade starts, the writer is reset if asked and the panel is placed under the
        // selection using the window's inset bytes. If the owner has been cleared, both steps are
        // skipped.
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                AiCreationOwner owner = (AiCreationOwner) AIPadRootView.this.activityRef.get();
                if (owner != null) {
                    if (resetState) {
                        owner.getAiWriterManager().reset();
                    }
                    AIPadRootView.this.updatePositionBySelection(AIPadRootView.this.content, owner.getWindowController().getWindowInfo().getInsetBytes());
                }
            }
        });
        if (listener != null) {
            fadeInAnimator.addListener(listener);
        }
        fadeInAnimator.start();
    }

    private void updatePanelTheme() {
        int maxWidthInPanel = 486;
        int panelItemColumn = 3;
        // Device states 16, 32 and 64 get a 526dp panel with three columns. States 1, 2, 4, 8, 128
        // and 256 get 411dp with two columns. Any other state keeps the current panelWidth but
        // applies 486 and three columns.
        if (this.deviceState == 16 || this.deviceState == 64 || this.deviceState == 32) {
            this.panelWidth = DisplayUtils.dpToPx(526.0f);
            maxWidthInPanel = 486;
            panelItemColumn = 3;
        } else if (this.deviceState == 1 || this.deviceState == 128 || this.deviceState == 256 || this.deviceState == 4 || this.deviceState == 2 || this.deviceState == 8) {
            this.panelWidth = DisplayUtils.dpToPx(411.0f);
            maxWidthInPanel = 371;
            panelItemColumn = 2;
        }
        // Without a panel only panelWidth changes. An existing theme has its max width updated in
        // place; otherwise a new theme is built.
        if (this.panel != null) {
            this.panel.setPanelItemColumn(panelItemColumn);
            if (this.theme != null) {
                this.theme.maxWidthInPanel = DisplayUtils.dpToPx(getContext(), maxWidthInPanel);
            } else {
                this.theme = PanelTheme.builder(getContext()).maxWidthInPanel(1, maxWidthInPanel).build();
            }
            this.panel.setTheme(this.theme);
        }
    }

    @Override
    public boolean isInputEnabled() {
        return false;
    }

    @Override
    public void onPanelSizeChanged(View view, int left, int top, int width, int height, boolean isOutputFinish, boolean needAnimator, boolean isAbort) {
        LogUtils2.debug("AIPadRootView", "onHeightChange, state = " + this.panelState + ", isOutputFinish =" + isOutputFinish + ", left = " + left + ", top = " + top + ", width = " + width + ", height = " + height + ", needAnimator = " + needAnimator + ",isAbort = " + isAbort);
        this.outputFinished = isOutputFinish;
        // The finished flag is stored first, so getHeightAsContent reflects it even when the rest
        // is skipped. The panel moves only after output finishes, and never while closed (state 0)
        // or aborted.
        if (!isOutputFinish || this.panelState == 0 || isAbort) {
            return;
        }
        this.panel.setPanelState(4);
        // With animation, the panel is repositioned only after it has faded out, and
        // attachAndPosition then fades it back in.
        if (needAnimator) {
            fadeOut(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    AIPadRootView.this.attachAndPosition(view, left, top, width, height, isOutputFinish, needAnimator);
                }
            });
        } else {
            attachAndPosition(view, left, top, width, height, isOutputFinish, needAnimator);
        }
    }

    @Override
    public void onContentChanged() {
        AiCreationOwner owner = (AiCreationOwner) this.activityRef.get();
        if (owner != null) {
            updatePositionBySelection(this.content, owner.getWindowController().getWindowInfo().getInsetBytes());
        }
    }

    @Override
    public void refreshLayout(boolean isPortrait) {
        updatePanelTheme();
    }

    public String getEditTextContent() {
        String contentText = this.content.getText().toString();
        // Drops everything up to and including the first zero-width space, so "ab", marker, "cd"
        // gives "cd". Text without the marker, or empty text, is returned whole.
        if (TextUtils.isEmpty(contentText) || !contentText.contains("\u200b")) {
            return contentText;
        }
        return contentText.substring(contentText.indexOf("\u200b") + 1);
    }

    @Override
    public int getHeightAsContent() {
        // State 1 reserves the view's height minus 40dp. In other states it is 182dp once output
        // has finished and 0 before that, and AIInputEditText reserves nothing for 0.
        if (this.panelState == 1) {
            return getHeight() - DisplayUtils.dpToPx(getContext(), 40);
        }
        if (this.outputFinished) {
            return DisplayUtils.dpToPx(182.0f);
        }
        return 0;
    }

    @Override
    public int getInputBoxBottomToPanelBottom() {
        if (this.panel == null) {
            return 0;
        }
        return this.panel.getInputBoxBottomToPanelBottom();
    }

    @Override
    public EditText getInstructionEditText() {
        if (this.panel != null) {
            return this.panel.getUserInputBox();
        }
        return null;
    }

    @Override
    public int getPanelState() {
        return this.panelState;
    }

    @Override
    public View getVisibleChild() {
        return this;
    }

    @Override
    public void requestInputFocus() {
        EditText instructionEditText = getInstructionEditText();
        if (instructionEditText != null) {
            instructionEditText.requestFocus();
        }
    }

    @Override
    public boolean isShowing() {
        return this.panelState != 0;
    }

    @Override
    public void showPanel(boolean resetState) {
        fadeIn(resetState, null);
    }

    @Override
    public void onWindowInsetsChanged(boolean isMultiWindow, int statusBarHeight, int navigationBarHeight, int d) {
        // The panel's onPanelReady runs again only in multi-window mode, and only when the panel
        // is not interactive but its command frame is showing.
        if (this.panel != null && isMultiWindow && !this.panel.isInteractive() && this.panel.isCmdFrameShowing()) {
            LogUtils2.debug("AIPadRootView", "onWindowInsetsChange = switchFoldState");
            this.panel.onPanelReady();
        }
    }

    @Override
    public void hidePanel() {
        fadeOut(null);
    }

    @Override
    public void updatePositionBySelection(LinedEditText editText, byte[] publicWindowInfo) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams markedParams = (FrameLayout.LayoutParams) params;
        // Margins are applied only for 4-byte window info: its second byte plus 12dp sets both
        // start and end, so 20 gives 56px at density 3.
        if (publicWindowInfo != null && publicWindowInfo.length == 4) {
            markedParams.setMarginEnd(publicWindowInfo[1] + DisplayUtils.dpToPx(12.0f));
            markedParams.setMarginStart(publicWindowInfo[1] + DisplayUtils.dpToPx(12.0f));
        }
        markedParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        int min = Math.min(this.panelWidth, this.parentLayout.getWidth());
        markedParams.width = min;
        Layout layout = editText.getLayoutEx();
        // Bottom of the line holding the selection end, plus the handle height and top padding, in
        // the editor's coordinates. Mapped into the parent and minus the top blank, it becomes the
        // top margin.
        int bottom = layout.getLineBottom(layout.getLineForOffset(editText.getSelectionEnd())) + editText.getTotalHandleHeight() + editText.getPaddingTop();
        ViewPositionUtils.mapRect(editText, (View) getParent(), 0.0f, bottom, 0.0f, bottom, this.clipRect);
        markedParams.topMargin = ((int) this.clipRect.bottom) - getHeightOfTopBlank();
        LogUtils2.debug("AIPadRootView", "updatePositionBySelection = " + markedParams.height + "， " + markedParams.topMargin + ", " + min);
        setLayoutParams(markedParams);
    }

    @Override
    public void setCurNoteFragment(AiCreationOwner fragment) {
        this.activityRef = new WeakReference<>(fragment);
    }

    @Override
    public void setPanelState(int panelState) {
        super.setPanelState(panelState);
        // Entering state 1 attaches the view to parentLayout the same way attachAndPosition does;
        // other states leave its parent unchanged.
        if (panelState == 1 && this.parentLayout.indexOfChild(this) == -1) {
            if (this.bottomFunctionLayout.indexOfChild(this) != -1) {
                this.bottomFunctionLayout.removeView(this);
                this.bottomFunctionLayout.setVisibility(View.GONE);
            }
            this.parentLayout.addView(this);
        }
    }

    @Override
    public void releaseFragment() {
        if (this.activityRef != null) {
            // Once cleared, callbacks that read the owner find null and skip their work.
            this.activityRef.clear();
        }
    }

    /** The note's side of the panel: whether it shows or generates, and closing it. */
    private AIPanelListener panelListener;

    public void setListener(AIPanelListener listener) {
        panelListener = listener;
    }

    /** The note the panel works on (its AI flag does not change the panel). */
    public void bindData(long noteId, int aiNoteFlag) {
        setNoteId(noteId);
    }

    /** Back to closed, with no output and fully shown for the next opening. */
    public void reset() {
        // panelState is written directly instead of through setPanelState, so nothing is
        // reattached.
        panelState = 0;
        outputFinished = false;
        setAlpha(1f);
    }

    /** While the note syncs the panel is dimmed. */
    public void setActive(boolean active) {
        setAlpha(active ? 0.6f : 1f);
    }

    /** The panel's theme is built again for the new mode. */
    public void setNightMode(int nightMode) {
        updatePanelTheme();
    }

    /** The note closed the panel. */
    public void onPanelClosed() {
        reset();
        // showPanel only fades alpha, so after this the view stays gone until its visibility is
        // set back.
        setVisibility(GONE);
    }

    /** Back closes a shown panel (without saving its result); true when the key was taken. */
    public boolean onKeyEvent(KeyEvent event) {
        if (!isShowing() || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Both the down and up events of Back are consumed so the host does not handle them too,
        // but the panel is closed only on the up event. Without a listener the key is still
        // consumed.
        if (event.getAction() == KeyEvent.ACTION_UP && panelListener != null) {
            panelListener.closeAICreatePanel(false, 0, false);
        }
        return true;
    }
}
