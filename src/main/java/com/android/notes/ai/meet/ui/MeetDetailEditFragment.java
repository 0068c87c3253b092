/*
 * Edits meeting-detail content full screen inside MeetDetailEditActivity. A static AtomicBoolean
 * tracks whether edits happened; it is fed by AiTransferCardContentChangeEvent, which also enables
 * the confirm button. Saving runs from onSaveClicked, through a 300 ms post, to saveContent on a
 * background thread, which writes the list to the record file. saveAndFinish then sends a summary
 * through MeetDetailContentChangeHelper on the UI thread and finishes. confirmExitIfEdited offers
 * a dialog whose buttons save or discard.
 */
package com.android.notes.ai.meet.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.notes.ai.meet.util.MeetDetailContentChangeHelper;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.DialogTitleUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.widget.NotesTextView;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.r_2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import grid.GridContainerProvider;
import annotation.Keep;
import eventbus.EventBus;
import events.AiTransferCardContentChangeEvent;

public class MeetDetailEditFragment extends MeetDetailBaseFragment {
    private NotesTextView cancelView;
    private TextView titleView;
    private NotesTextView confirmView;
    /**
     * Static, so it is shared by every instance. It is written on the UI thread, read on the
     * background save thread, and reset in onDestroy.
     */
    private static volatile AtomicBoolean isContentEdited = new AtomicBoolean(false);
    private List changedItems;

    /**
     * The confirm view starts a save; any other view using this listener, such as cancel, finishes
     * without prompting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            int id = v.getId();
            if (id == 2131297184) {
                onSaveClicked();
            } else {
                listContainer.finish();
            }
        }
    };

    /**
     * Returns to the UI thread because saveAndFinish finishes the activity. saveAndFinish takes
     * the changed list first, the reverse of this method's parameters.
     */
    private void postSaveResult(List currentList, List questionList) {
        listContainer.runOnUiThread(() -> {
            saveAndFinish(questionList, currentList);
        });
    }

    /**
     * totalCount counts type-1 items in the changed list. Type-3 texts are appended while the
     * builder is under 200 characters, so the last one can overshoot. For example, texts of 150
     * and 120 characters give 270, which is cut to the first 199. Type-4 items are counted
     * separately. A null or empty current list sends an empty abstract and a count of 0.
     */
    private void saveAndFinish(List changedList, List currentList) {
        int totalCount = 0;
        for (int i = 0; i < changedList.size(); i++) {
            meetdata.MeetContentItem item = (meetdata.MeetContentItem) changedList.get(i);
            if (item.getType() == 1) {
                totalCount++;
            }
        }
        if (currentList != null && !currentList.isEmpty()) {
            StringBuilder contentBuilder = new StringBuilder();
            int unlockedAbilityCount = 0;
            for (int i = 0; i < currentList.size(); i++) {
                meetdata.MeetContentItem item = (meetdata.MeetContentItem) currentList.get(i);
                int contentType = item.getType();
                if (contentType == 3 && contentBuilder.length() < 200) {
                    contentBuilder.append(item.getText());
                } else if (contentType == 4) {
                    unlockedAbilityCount++;
                }
            }

            String truncatedAbstract = contentBuilder.toString();
            if (truncatedAbstract.length() > 200) {
                truncatedAbstract = truncatedAbstract.substring(0, 199);
            }
            MeetDetailContentChangeHelper.sendDataUpdate(context, limitBottomBar, truncatedAbstract, unlockedAbilityCount, totalCount);
        } else {
            MeetDetailContentChangeHelper.sendDataUpdate(context, limitBottomBar, "", 0, totalCount);
        }
        listContainer.finish();
    }

    private void saveContent() {
        // Runs on a background thread. The lists are read before animateSideView is released, and
        // the current list is written back to the record file the page read.
        List currentList = animateSideView.getList();
        List changedList = animateSideView.getChangedList();
        if (animateSideView != null) {
            animateSideView.release();
        }
        // Copies the local edit flag into the base class's shared static flag before the file is
        // written.
        if (isContentEdited.get()) {
            MeetDetailBaseFragment.setContentChanged(true);
        }
        // The whole current list is written, not only the changed items.
        new meetdata.TransferDataLoader(context, getRecordPath(), null).save(currentList);
        postSaveResult(currentList, changedList);
    }

    /**
     * 处理取消对话框的确定按钮
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        // The positive button of the discard dialog saves: it dismisses the dialog and runs the
        // same path as confirm.
        DialogTitleUtils.dismissDialog((Dialog) dialog, listContainer);
        onSaveClicked();
    }

    /**
     * 处理取消对话框的取消按钮
     */
    private void onDiscardClicked(DialogInterface dialog, int which) {
        // Clears the shared changed flag so discarded edits are not reported, then finishes
        // without saving.
        DialogTitleUtils.dismissDialog((Dialog) dialog, listContainer);
        MeetDetailBaseFragment.setContentChanged(false);
        if (listContainer != null) {
            listContainer.finish();
        }
    }

    /**
     * 执行保存，保存完成后 finish()
     */
    private void finishAfterDelay() {
        // saveContent writes a file, so it is moved off the UI thread.
        ThreadUtils.runOnBackground(() -> {
            saveContent();
        });
    }

    private void onSaveClicked() {
        // When setAnimator reports no changed items, the activity finishes at once with no save or
        // report.
        changedItems = setAnimator.getChangedItems();
        if (changedItems == null || changedItems.isEmpty()) {
            listContainer.finish();
            return;
        }
        if (animateSideView != null) {
            EditText editorMarker = animateSideView.getFocusedEditText();
            // The focused field is made non-focusable and the save is posted 300 ms later on the
            // root view; with no animateSideView the activity finishes without saving.
            if (editorMarker != null) {
                editorMarker.setFocusable(false);
            }
            addToWindow.postDelayed(() -> {
                finishAfterDelay();
            }, 300);
        } else {
            listContainer.finish();
        }
    }

    /**
     * Returns true only when the host is alive and edits exist, in which case the dialog is shown;
     * false lets the activity run its normal back handling.
     */
    public boolean confirmExitIfEdited() {
        if (listContainer != null && !listContainer.isFinishing()) {
            if (isContentEdited.get()) {
                LogUtils2.debug("MeetDetailEditFragment", "<showConfirmsDialog>");
                VDialog dialog = new r_2(listContainer, -2)
                        .H(2131757297)
                        .C(2131755799, (d, which) -> onDiscardConfirmed(d, which))
                        .v(2131755798, (d, which) -> onDiscardClicked(d, which))
                        .l(true).a();
                DialogTitleUtils.showDialog(dialog, listContainer);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void updateViewVisibility() {

    }

    /**
     * Unlike the bottom sheet, this shows bindEditButton and hides initView. The status bar
     * padding is posted so it is applied after the view is attached.
     */
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        titleView = rootView.findViewById(2131297205);
        cancelView = rootView.findViewById(2131297180);
        confirmView = rootView.findViewById(2131297184);
        initView.setVisibility(View.GONE);
        bindEditButton.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);

        FontUtils.applyDefaultFontToTextView(titleView, FontUtils.FontWeight.OOS4_W600);
        FontUtils.applyDefaultFontToTextView(cancelView, FontUtils.FontWeight.OOS4_W500);
        FontUtils.applyDefaultFontToTextView(confirmView, FontUtils.FontWeight.OOS4_W500);
        TextSizeUtils.limitFontLevel(3, titleView);
        TextSizeUtils.limitFontLevel(3, cancelView);
        TextSizeUtils.limitFontLevel(3, confirmView);

        addToWindow.post(new Runnable() {
            @Override
            public void run() {
                DensityUtils2.setPaddingTop(addToWindow, StatusBarUtils.getStatusBarHeight());
            }
        });
    }

    /**
     * Returning null makes the fragment supply its UI through onCreateView as an ordinary embedded
     * fragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return null;
    }

    /**
     * Follows the same order as the bottom sheet (inflate, initView, initData, refreshContent),
     * with setupEditLayout added last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils2.debug("MeetDetailEditFragment", "onCreateView");
        addToWindow = inflater.inflate(2131493182, null);
        initView(addToWindow);
        initData();
        refreshContent();
        setupEditLayout();
        return addToWindow;
    }

    @Override
    public void onDestroy() {
        // Resetting the static flag lets the next edit session start unedited.
        isContentEdited.set(false);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        EventBus.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        curPen.setGridIndent(true);
        View editorMaskPaint = view.findViewById(2131298938);
        if (editorMaskPaint instanceof GridContainerProvider) {
            ((GridContainerProvider) editorMaskPaint).setGridIndent(true);
        }
    }

    /**
     * Sets the flag to the event's value, so a false event clears it. The confirm button is
     * enabled on true but is never disabled here.
     */
    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receiveAiTransferCardContentChangeEvent(AiTransferCardContentChangeEvent event) {
        boolean isChanged = event.isChanged();
        isContentEdited.set(isChanged);
        if (isChanged) {
            confirmView.setEnabled(true);
            confirmView.setClickable(true);
            confirmView.setAlpha(1.0f);
        }
    }

    @Override
    protected void setLoadingState(boolean isLoading) {

    }
}
