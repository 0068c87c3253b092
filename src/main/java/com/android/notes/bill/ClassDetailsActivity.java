/*
 * Shows the bills of one category for a given year and month, and lets the user open one, delete
 * one by long press, or multi-select and delete in a batch. onCreate wires the title bar, adapter
 * and list animation helper and prebuilds the slide animators for the bottom delete bar. onResume
 * reruns the query from the intent's keys and, when the bill database is marked encrypted, hides
 * the content and launches a lock screen whose result reveals or closes the page. Selection state
 * lives in inSelectionMode plus the adapter's checked set, and a batch delete ends by posting
 * MSG_REFRESHUI to reload.
 */
package com.android.notes.bill;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.notes.BillDetailsAdapter;
import com.android.notes.BillDetailsBean;
import com.android.notes.NotesBillEditActivity;
import com.android.notes.R;
import com.android.notes.db.BillDbHelper;
import com.android.notes.notesbill.BillEvent;
import com.android.notes.notesbill.BillQueryListener;
import com.android.notes.notesbill.BillQueryTask;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.FeatureUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.android.notes.widget.common.list.DetailsListView;
import com.android.notes.widget.common.list.animation.AnimationItem;
import com.android.notes.widget.common.list.animation.ListAnimationHelper;
import com.vivo.common.MarkupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the item click listener of its own list, but that listener is attached only when
 * editing is enabled.
 */
public class ClassDetailsActivity extends BillBaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ClassDetailsActivity";

    /**
     * Posted to mHandler after a batch delete finishes or is cancelled; handling it leaves
     * selection mode and reloads the list.
     */
    private static final int MSG_REFRESHUI = 1000;
    private RelativeLayout topView;

    /**
     * Backing list shared with the adapter; each query clears and refills this same instance
     * before passing it to setItems.
     */
    private ArrayList<BillDetailsBean> billDetailsList = new ArrayList<>();
    private BillDetailsAdapter billDetailsAdapter = null;
    private DetailsListView detailsList;

    private Button leftButton;
    private Button rightButton;
    private Button bottomDeleteButton;
    /**
     * Holds the result of FeatureUtils.isNotesBillRestricted(); when true the right title button,
     * item clicks and the long-press menu are set up, otherwise none of them are.
     */
    private boolean isEditSupported;

    private AlertDialog confirmDialog;
    /**
     * Bill id captured in onCreateContextMenu together with longClickPosition; removeListener
     * deletes this id from the database after the row at that position is removed.
     */
    private long longClickBillId;
    private Context appContext;

    private int longClickPosition;
    private ProgressDialog deleteProgressDialog;

    /**
     * True between enterSelectMode and exitSelectMode; while set, item clicks toggle checks
     * instead of opening the editor and the left button acts as select-all or unselect-all.
     */
    private boolean inSelectionMode;

    private FrameLayout markupParentView;
    /**
     * Both sets are built once in registerFinishReceiver: enter slides the bottom delete bar up
     * after a 100 ms delay, exit slides it down.
     */
    private AnimatorSet enterAnimatorSet;
    private AnimatorSet exitAnimatorSet;

    private MarkupView markupView;

    /**
     * Query keys read from the launching intent; if any is null or blank, queryBillDetails returns
     * before querying and the list stays as it was.
     */
    private String queryYear;
    private String queryMonth;
    private String queryEvent;
    /**
     * Elapsed-realtime start of the visible session, with zero meaning no session is open; onStop
     * reports the time since then and zeroes it.
     */
    private long resumeTimestamp = 0;
    private ListAnimationHelper listAnimationHelper;

    /**
     * Refreshed on every resume from the is_encrypt property; only the exact string true counts as
     * encrypted.
     */
    private boolean isEncrypted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_bill_details);
        appContext = getApplicationContext();
        initTitleView();

        topView = findViewById(R.id.class_top_view);

        titleView.setCenterText(getString(R.string.bill_folder));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        leftButton = titleView.getLeftButton();
        leftButton.setContentDescription(getResources().getString(R.string.return_button_text));
        rightButton = titleView.getRightButton();
        leftButton.setOnClickListener(leftClickListener);
        leftButton.setTextColor(getResources().getColor(R.color.style_seekbar_bg_color));
        StaticUtils.switchViewNightMode(leftButton, 0);

        detailsList = findViewById(R.id.class_details_list);
        billDetailsAdapter = new BillDetailsAdapter(this, billDetailsList);
        detailsList.setAdapter(billDetailsAdapter);
        // Receives row removals made through detailsList.removeItem, as the context-menu confirm
        // dialog does.
        detailsList.setRemoveListener(removeListener);

        isEditSupported = FeatureUtils.isNotesBillRestricted();
        if (isEditSupported) {
            titleView.showRightButton();
            rightButton.setOnClickListener(editClickListener);
            rightButton.setText(getResources().getString(R.string.title_edit));
            rightButton.setTextColor(getResources().getColor(R.color.rom_5_text_color));
            detailsList.setOnItemClickListener(this);
            // The long-press menu is registered here only when editing is allowed; enterSelectMode
            // unregisters it and exitSelectMode registers it again.
            registerForContextMenu(detailsList);
        }

        Intent intent = getIntent();
        if (intent != null) {
            queryYear = intent.getStringExtra("bill.monthly.class.item.year");
            queryMonth = intent.getStringExtra("bill.monthly.class.item.month");
            queryEvent = intent.getStringExtra("bill.monthly.class.item.event");
        }

        // The helper draws check boxes and animates rows into and out of selection mode;
        // onBindItem tells it which child view of each row to move.
        listAnimationHelper = new ListAnimationHelper(getApplicationContext());
        listAnimationHelper.attachListView(detailsList);
        listAnimationHelper.setCheckDrawable(R.drawable.vigour_btn_check);
        listAnimationHelper.setCheckLeftMargin(
                ResourceUtils.getDimenPixelSize(R.dimen.list_item_check_box_left_comp));
        listAnimationHelper.setCheckRightMargin(
                ResourceUtils.getDimenPixelSize(R.dimen.list_item_check_box_right_comp));
        listAnimationHelper.setAnimationCallback(new ListAnimationHelper.AnimationCallback() {
            @Override
            public void onBindItem(AnimationItem item, View targetView) {
                item.setTargetView(targetView.findViewById(R.id.bill_list_item));
            }

            public void onScrolling(boolean scroll) {
            }

            public void onSelectionChanged(boolean selectionChanged) {
            }

            public void onProgress(float percent, boolean check) {
            }
        });
        billDetailsAdapter.setAnimationHelper(listAnimationHelper);
        // Bulk selection is wired only when the ROM version is above 5.0; the helper's callback
        // forwards the affected positions and the new state.
        if (StaticUtils.getRomVersion() > 5.0f) {
            listAnimationHelper.setSelectionEnabled(true);
            listAnimationHelper.setAllSelectedListener(
                    (positions, selected) -> updateSelectionForPositions(positions, selected));
        }

        markupParentView = findViewById(R.id.markupViewParent);
        markupView = (MarkupView) findViewById(R.id.list_marked_bottom);
        // The markup bar's left button is reused as the bottom delete button and starts disabled
        // each time selection mode opens.
        markupView.initDeleteLayout();
        markupView.setBackground(getResources().getDrawable(R.drawable.markup_background_white));
        bottomDeleteButton = markupView.getLeftButton();
        bottomDeleteButton.setText(getString(R.string.dialog_del_title));
        bottomDeleteButton.setOnClickListener(bottomDeleteClickListener);

        // Builds the enter and exit animators for the bottom bar; it measures markupParentView, so
        // it must run after that view is found above.
        registerFinishReceiver();
    }

    /**
     * Applies a bulk check change from the animation helper, ignored outside selection mode.
     * Positions are walked in order and the loop stops at the first one whose bill id is negative,
     * leaving later positions unchanged; title and delete bar are then refreshed from the checked
     * count.
     */
    private void updateSelectionForPositions(List<Integer> positions, boolean check) {
        if (!inSelectionMode) {
            return;
        }
        for (Integer position : positions) {
            long billId = billDetailsAdapter.getBillId(position);
            if (billId >= 0) {
                billDetailsAdapter.setChecked(billId, check);
            } else {
                break;
            }
        }
        updateBillDetailsFlag();
    }

    /**
     * Syncs title and delete bar with the checked count. Example: with 5 bills and 5 checked the
     * left button offers unselect-all; with 3 checked it offers select-all; with 0 the title asks
     * for a selection and delete is disabled. Overseas ROMs show the bare number instead of the
     * formatted string.
     */
    private void updateBillDetailsFlag() {
        int checkedCount = billDetailsAdapter.getCheckedCount();
        if (checkedCount > 0) {
            if (checkedCount == billDetailsAdapter.getItemCount()) {
                leftButton.setText(getResources().getString(R.string.title_unselect_all));
            } else {
                leftButton.setText(getResources().getString(R.string.title_select_all));
            }
            String content = StaticUtils.isOverseasRom()
                    ? String.valueOf(checkedCount)
                    : getString(R.string.selectedNotesItems, checkedCount);
            titleView.setCenterText(content);
            enableBottomDelete();
        } else {
            leftButton.setText(getResources().getString(R.string.title_select_all));
            titleView.setCenterText(getString(R.string.selectNotes));
            disableBottomDelete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only when no session is open, so a pause and resume without onStop keeps the
        // original start time.
        if (resumeTimestamp == 0) {
            resumeTimestamp = SystemClock.elapsedRealtime();
        }
        // Reloads on every resume so changes made while this page was hidden show up on return.
        queryBillDetails(queryYear, queryMonth, queryEvent);
        titleView.setCenterText(BillUtils.getTypeName(queryEvent));

        BillDbHelper dbHelper = BillDbHelper.getInstance(appContext);
        // Opening the database needs the key from DatabaseKeyUtils; the property defaults to false
        // when absent.
        String verCode = PropertyUtils.getProperty(
                dbHelper.getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()),
                "is_encrypt", "false");
        isEncrypted = "true".equals(verCode);

        // isBillDetailsPage comes from the base class and onActivityResult clears it after a
        // successful unlock, so later resumes of this instance skip the lock. Content is hidden
        // first so it is not shown behind the lock screen.
        if (isEncrypted && isBillDetailsPage) {
            topView.setVisibility(View.INVISIBLE);
            launchSecretLockSettings();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page drops any selection so the normal toolbar is back on return, and a
        // running enter animation is ended so the bar does not keep sliding in while hidden.
        if (inSelectionMode) {
            exitSelectMode();
            restoreToolbar();
        }
        if (enterAnimatorSet != null && enterAnimatorSet.isRunning()) {
            enterAnimatorSet.end();
        }
        // Clears every pending message, MSG_REFRESHUI included; onResume queries again anyway, so
        // a dropped refresh is not lost.
        mHandler.removeMessages(MSG_REFRESHUI);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        // Keeps a still-locked encrypted page hidden while stopped, so it stays hidden until the
        // lock succeeds.
        if (isEncrypted && isBillDetailsPage) {
            topView.setVisibility(View.INVISIBLE);
        }

        // Reports the visible duration once per session, with channel 2 in expense mode and 1
        // otherwise, then zeroes the start. Example: resumed at 10000 ms and stopped at 13500 ms
        // reports duration 3500.
        if (resumeTimestamp != 0) {
            Map<String, String> map = new HashMap<>();
            long duration = SystemClock.elapsedRealtime() - resumeTimestamp;
            map.put("duration", Long.toString(duration));
            if (BillUtils.expenseMode) {
                map.put("channel", "2");
            } else {
                map.put("channel", "1");
            }
            VivoDataReporter.reportTraceImmediateEvent(appContext, "022|001|28|040",
                    VivoDataReporter.priorityHigh, map, null, false);
            resumeTimestamp = 0;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        NoteLog.debug(TAG, "-----onDestroy-----");
        unregisterForContextMenu(detailsList);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the lock screen started with request code 0. RESULT_OK clears the locked flag
        // and shows the content; any other result, back or cancel included, closes this page and
        // broadcasts finish_bill_activity so receivers of that action can close too.
        if (resultCode == RESULT_OK) {
            isBillDetailsPage = false;
            topView.setVisibility(View.VISIBLE);

        } else {
            finish();
            sendBroadcast(new Intent("finish_bill_activity"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoteLog.debug(TAG, "----position-----" + position);
        // A negative bill id means the row has no bill; such rows are ignored in both modes.
        long billId = billDetailsAdapter.getBillId(position);
        // In selection mode a click toggles that bill's check and refreshes title and delete bar
        // instead of opening the bill.
        if (inSelectionMode) {
            if (-1 >= billId) {
                return;
            }
            if (billDetailsAdapter.isChecked(billId)) {
                billDetailsAdapter.setChecked(billId, false);
            } else {
                billDetailsAdapter.setChecked(billId, true);
            }
            updateBillDetailsFlag();
            return;
        }

        if (billId >= 0) {
            Intent intent = new Intent(appContext, NotesBillEditActivity.class);
            intent.putExtra("detail_id", billId);
            // come_from tells the editor it was opened from this category list.
            intent.putExtra("come_from", "com.notes.class_detail");
            startActivity(intent);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Saves the pressed row and its bill id for the confirm dialog and removeListener; a row
        // without a bill gets no delete item, so its menu stays empty.
        longClickPosition = adapterContextMenuInfo.position;
        longClickBillId = billDetailsAdapter.getBillId(longClickPosition);
        if (longClickBillId >= 0) {
            // The header title is left out when StaticUtils.isFtOs12OrLater() is true.
            if (!StaticUtils.isFtOs12OrLater()) {
                menu.setHeaderTitle(billDetailsAdapter.getTitle(longClickPosition));
            }
            menu.add(0, 1, 0, appContext.getString(R.string.dialog_del_title)).setIcon(R.drawable.sl_delete_context_menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String billDel = appContext.getString(R.string.bill_dialog_del_alarm);
        confirmDialog = new AlertDialog.Builder(this).setTitle(billDel)
                .setPositiveButton(R.string.dialog_del_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VcdAssistantUtils.sendEventWithVarargs("004|003|102|040", false, "path", "2", "delete_num", String.valueOf(1), "cfrom", "1");
                        detailsList.removeItem(longClickPosition);
                        VoiceUtils.playDeleteSound();
                    }
                }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.cancel();
                    }
                }).create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back first leaves selection mode; only outside it does it close the page.
        if (inSelectionMode) {
            exitSelectMode();
            restoreToolbar();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the bottom bar's slide animators. The bar is measured with unspecified size so its
     * height is known before layout; enter moves it from that height to 0 and exit from 0 to that
     * height, both 250 ms on the same curve. Enter plays after the 100 ms delay animator while
     * exit runs alongside it, so exit starts at once. Example: a 150 px bar starts 150 px below
     * rest.
     */
    private void registerFinishReceiver() {

        markupParentView.measure(0, 0);
        int measuredHeight = markupParentView.getMeasuredHeight();

        int newMeasuredHeight = measuredHeight;
        int slideDuration = 250;
        int delayDuration = 100;
        PathInterpolator interpolator = new PathInterpolator(0.4f, 0.14f, 0.2f, 1.0f);
        ObjectAnimator enterObjectAnimator = ObjectAnimator.ofFloat(markupParentView, "translationY",
                new float[]{(float) newMeasuredHeight, 0.0f}).setDuration(slideDuration);
        enterObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The bar becomes visible only when the slide starts, after the delay.
                markupParentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        enterObjectAnimator.setInterpolator(interpolator);

        ObjectAnimator exitObjectAnimator = ObjectAnimator.ofFloat(markupParentView, "translationY",
                new float[]{0.0f, (float) newMeasuredHeight}).setDuration(slideDuration);
        exitObjectAnimator.setInterpolator(interpolator);
        ValueAnimator delayAnimator = ValueAnimator.ofInt(0, 1).setDuration(delayDuration);
        enterAnimatorSet = new AnimatorSet();
        enterAnimatorSet.play(enterObjectAnimator).after(delayAnimator);
        exitAnimatorSet = new AnimatorSet();
        exitAnimatorSet.play(exitObjectAnimator).with(delayAnimator);
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NoteLog.debug(TAG, "TitleRightBtn is clicked:" + rightButton.getText().toString());
            // The action is chosen by the current label: cancel means selection is active and is
            // left; otherwise selection starts, the title switches to select-all and cancel, and
            // an event is reported.
            if (rightButton.getText().toString().equals(getResources().getString(R.string.title_cancle))) {
                exitSelectMode();
                restoreToolbar();
            } else {
                enterSelectMode();
                showCancelTitle();
                detailsList.setChoiceMode(DetailsListView.CHOICE_MODE_MULTIPLE);
                VcdAssistantUtils.sendEventWithVarargs("004|011|01|040", true, "folder_from", "4", "folder_type", "0");
            }
        }
    };

    /**
     * Undoes enterSelectMode: re-registers the long-press menu, drops the bottom margin kept for
     * the delete bar, resets the check animation, slides the bar out, clears every check and
     * closes any open confirm dialog. It leaves the toolbar alone, so callers follow it with
     * restoreToolbar.
     */
    private void exitSelectMode() {
        if (detailsList != null) {
            registerForContextMenu(detailsList);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) detailsList.getLayoutParams();
            params.bottomMargin = 0;
            detailsList.requestLayout();
        }
        if (listAnimationHelper != null) {
            listAnimationHelper.resetAnimation();
        }

        // exitAnimatorSet is built in onCreate, so this relies on onCreate having run.
        exitAnimatorSet.start();
        inSelectionMode = false;
        if (billDetailsAdapter != null && detailsList != null) {
            billDetailsAdapter.clearChecked();
            billDetailsAdapter.notifyDataSetChanged();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
        }
    }

    /**
     * Puts back the back icon and category title; the right label returns to edit only when
     * editing is enabled, as in onCreate.
     */
    private void restoreToolbar() {
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        titleView.setCenterText(BillUtils.getTypeName(queryEvent));

        if (isEditSupported) {
            rightButton.setText(getResources().getString(R.string.title_edit));
        }
    }

    /**
     * Sets the flag, disables long press, reserves bottom space of the navigation layout height so
     * the last rows are not covered by the delete bar, starts the check animation and the delayed
     * bar slide, and begins with delete disabled since nothing is checked yet.
     */
    private void enterSelectMode() {
        if (detailsList == null || billDetailsAdapter == null) {
            return;
        }
        unregisterForContextMenu(detailsList);
        inSelectionMode = true;
        detailsList.setChoiceMode(DetailsListView.CHOICE_MODE_MULTIPLE);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) detailsList.getLayoutParams();
        params.bottomMargin = (int) appContext.getResources().
                getDimension(R.dimen.navigationlayout_height);
        detailsList.requestLayout();
        listAnimationHelper.startAnimation();
        enterAnimatorSet.start();
        disableBottomDelete();
    }

    private void showCancelTitle() {
        // The left button switches from back to select-all text; leftClickListener reads this text
        // to pick its action.
        titleView.setLeftButtonText(getString(R.string.title_select_all));
        titleView.setCenterText(getString(R.string.selectNotes));
        if (isEditSupported) {
            rightButton.setText(getResources().getString(R.string.title_cancle));
        }
    }

    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (inSelectionMode) {
                // The action depends on comparing the label with the select-all string, so it
                // stays correct only while updateBillDetailsFlag and selectAllItems keep the label
                // current.
                if (leftButton.getText().toString().equals(getResources().getString(R.string.title_select_all))) {
                    selectAllItems(true);
                } else {
                    selectAllItems(false);
                }
            } else {
                finish();
            }
        }
    };

    /**
     * Checks or unchecks every bill in the adapter, then mirrors that into the list's own checked
     * positions for rows of view type 1 only. Selecting shows the adapter's item count in the
     * title, so 7 bills show 7; clearing shows the select prompt and disables delete.
     */
    private void selectAllItems(boolean selected) {
        if (inSelectionMode) {
            billDetailsAdapter.setAllChecked(selected);
        }
        for (long i = 0; i < billDetailsAdapter.getCount(); i++) {
            int pos = (int) i;
            // view type 1 marks a bill row
            switch (billDetailsAdapter.getItemViewType(pos)) {
                case 1: {
                    detailsList.setItemChecked(pos, selected);
                    break;
                }
            }
        }

        if (selected) {
            leftButton.setText(getResources().getString(R.string.title_unselect_all));
            String content = StaticUtils.isOverseasRom()
                    ? String.valueOf(billDetailsAdapter.getItemCount())
                    : getString(R.string.selectedNotesItems, billDetailsAdapter.getItemCount());
            titleView.setCenterText(content);
            enableBottomDelete();
        } else {
            leftButton.setText(getResources().getString(R.string.title_select_all));
            titleView.setCenterText(getString(R.string.selectNotes));
            disableBottomDelete();
        }
    }

    private View.OnClickListener bottomDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (inSelectionMode) {
                // The count is captured when the dialog opens, so the message and the reported
                // delete_num match what was checked at that moment.
                final int checkedCount = billDetailsAdapter.getCheckedCount();

                String message = getString(R.string.bill_dialog_del_message, checkedCount);
                confirmDialog = new AlertDialog.Builder(ClassDetailsActivity.this)
                        .setTitle(message)
                        .setPositiveButton(R.string.dialog_del_title,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VcdAssistantUtils.sendEventWithVarargs("004|003|102|040", false, "path", "2", "delete_num", String.valueOf(checkedCount), "cfrom", "2");
                                        deleteSelectedBills();
                                    }
                                })
                        .setNegativeButton(R.string.dialog_del_cancle,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling keeps the selection and leaves delete enabled
                                        // for another try.
                                        enableBottomDelete();
                                        confirmDialog.cancel();
                                    }
                                }).create();
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog.show();
            }
        }
    };

    /**
     * The text color follows the enabled state so the bar shows whether delete is possible.
     */
    private void enableBottomDelete() {
        bottomDeleteButton.setEnabled(true);
        int enabledColor = ResourceUtils.getColorRes(R.color.bottom_delete_or_move_btn_enable_color);
        bottomDeleteButton.setTextColor(enabledColor);
    }

    private void disableBottomDelete() {
        bottomDeleteButton.setEnabled(false);
        int disabledColor = ResourceUtils.getColorRes(R.color.bottom_delete_or_move_btn_disenable_color);
        bottomDeleteButton.setTextColor(disabledColor);
    }

    /**
     * Starts the settings lock screen for this package with request code 0; onActivityResult
     * handles the outcome. If that screen cannot be found the error is only logged and the content
     * stays hidden.
     */
    private void launchSecretLockSettings() {
        ComponentName secretlockgeneric = new ComponentName(
                "com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(secretlockgeneric);

        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, 0);
            StaticUtils.overrideTaskOpenAnim(this);
        } catch (ActivityNotFoundException e) {
            NoteLog.debug(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Queries asynchronously through BillQueryTask, passing the literal 12, with selection args in
     * the order year, month, expense type, category; expense type is 0 in expense mode and 1
     * otherwise. The callback rebuilds billDetailsList and hands it to the adapter. Null or blank
     * arguments return before startQuery.
     */
    public void queryBillDetails(String year, String month, String eventName) {
        NoteLog.debug(TAG, "queryBillDetailData : year=" + year
                + ", month=" + month + ", eventName=" + eventName);
        BillQueryTask queryTask = new BillQueryTask(getApplicationContext(), new BillQueryListener() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                if (billDetailsList == null) {
                    billDetailsList = new ArrayList<BillDetailsBean>();
                }
                // Cleared first so each load replaces rather than appends; the adapter is told
                // only when at least one row was read.
                billDetailsList.clear();
                if (cursor == null) {
                    NoteLog.debug(TAG, "no detail data.");
                } else {
                    if (cursor.getCount() == 0) {
                        NoteLog.debug(TAG, "no detail data.");
                    } else {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            BillEvent billDetailData = BillQueryTask.parseBillDetail(cursor);
                            // Each row's date label is formatted from its update time and then
                            // passed through StaticUtils.convertBuddhistYear.
                            String detailDate = DateUtils.formatDateTime(appContext,
                                    billDetailData.updateTime, DateUtils.FORMAT_SHOW_DATE);
                            detailDate = StaticUtils.convertBuddhistYear(appContext, detailDate);
                            BillDetailsBean listItemBean = new BillDetailsBean(billDetailData,
                                    detailDate, billDetailData.updateTime);
                            billDetailsList.add(listItemBean);
                            cursor.moveToNext();
                        }
                        billDetailsAdapter.setItems(billDetailsList);
                        NoteLog.debug(TAG, "queryBillDetailData onQuerySuccess");
                    }
                }
            }

            @Override
            public void onFlagAndName(boolean flag, String name, long id) {
                NoteLog.debug(TAG, "queryBillDetailData onQueryEncrypt :" + flag + " null result");
                // Whenever the task reports this callback the page closes.
                finish();

            }

            @Override
            public void onMapLoaded(HashMap<String, String> flag) {
                NoteLog.debug(TAG, "all prop is here");
            }

            @Override
            public void onCodeChanged(int code) {
                NoteLog.debug(TAG, "queryBillDetailData fail:" + code);
            }
        }, 12);
        if (year == null || month == null || eventName == null || "".equals(year.trim()) || "".equals(month.trim()) || "".equals(eventName.trim())) {
            NoteLog.debug(TAG, "year/month/event is wrong !");
            return;
        }
        String expensesType = "";
        if (BillUtils.expenseMode) {
            expensesType = "0";
        } else {
            expensesType = "1";
        }
        String selectArgs[] = new String[]{year, month, expensesType, eventName};
        queryTask.setSelectionArgs(selectArgs);
        queryTask.startQuery();
    }

    /**
     * Deletes every checked bill on a worker thread through the bill content provider, sending at
     * most 1000 delete operations per applyBatch and the rest afterward. Example: 2300 ids give
     * batches of 1000, 1000 and 300. Exceptions are only logged; after the loop or an exception
     * the dialog is dismissed and MSG_REFRESHUI is posted.
     */
    private void deleteSelectedBills() {
        NoteLog.debug(TAG, "---deleteSelectedItemsThread---");
        deleteProgressDialog = new ProgressDialog(ClassDetailsActivity.this);
        deleteProgressDialog.setMessage(getString(R.string.deleting_new));
        final Thread deleteThread = new Thread() {
            public void run() {
                try {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    ArrayList<Long> checkedIds = billDetailsAdapter.getCheckedIds();
                    if (checkedIds != null && !checkedIds.isEmpty()) {
                        for (int i = 0; i < checkedIds.size(); i++) {
                            // Checked per id so the cancel button's interrupt stops building
                            // operations; returning here skips the final batch and this thread's
                            // refresh, which the cancel handler posts instead. Batches already
                            // applied stay deleted.
                            if (isInterrupted()) {
                                return;
                            }
                            long detailId = checkedIds.get(i);
                            ContentProviderOperation op =
                                    ContentProviderOperation.newDelete(BillQueryTask.detailUri.buildUpon().appendPath(String.valueOf(detailId)).build())
                                            .withYieldAllowed(true).build();
                            ops.add(op);
                            if (ops.size() == 1000) {
                                getContentResolver().applyBatch("com.provider.notesbill", ops);
                                ops.clear();
                            }
                        }
                        getContentResolver().applyBatch("com.provider.notesbill", ops);
                        VoiceUtils.playDeleteSound();
                    }
                } catch (Exception e) {
                    NoteLog.verbose(TAG, "deleteSelectedBills error:" + e);
                }
                deleteProgressDialog.dismiss();
                // Removing before sending keeps at most one refresh queued even when both the
                // thread and the cancel button post.
                mHandler.removeMessages(MSG_REFRESHUI);
                mHandler.sendEmptyMessage(MSG_REFRESHUI);
            }
        };
        deleteThread.start();
        // Back and outside touches cannot close it; only the cancel button stops the work.
        deleteProgressDialog.setCancelable(false);
        deleteProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteThread.interrupt();
                deleteProgressDialog.dismiss();
                mHandler.removeMessages(MSG_REFRESHUI);
                mHandler.sendEmptyMessage(MSG_REFRESHUI);
            }
        });
        deleteProgressDialog.show();
    }

    /**
     * Created on the main thread during construction, so messages run there; a finishing page is
     * skipped, otherwise selection ends and the list reloads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_REFRESHUI: {
                    if (isFinishing()) {
                        return;
                    }
                    exitSelectMode();
                    restoreToolbar();
                    queryBillDetails(queryYear, queryMonth, queryEvent);
                    break;
                }
            }
        }
    };

    private DetailsListView.RemoveListener removeListener = new DetailsListView.RemoveListener() {
        @Override
        public void onRemove(int which) {
            // Handles a single long-press delete: the row is removed from the adapter by position,
            // then the bill in longClickBillId is deleted from the database, with a positive
            // deleted count logged as success; the adapter is notified last.
            NoteLog.debug(TAG, "remove which=" + which + "  mLongClickId=" + longClickBillId);
            billDetailsAdapter.removeItem(which);
            boolean result = BillQueryTask.deleteBill(appContext, longClickBillId) > 0;
            NoteLog.debug(TAG, "remove bill ! result=" + result);
            billDetailsAdapter.notifyDataSetChanged();
        }
    };
}
