package com.android.notes.ai.meet.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.utils.FileUtils;
import com.torviria.widget.vlinearmenu.VLinearMenuView;

import java.util.LinkedHashMap;

import meetdata.TransferDataLoader;
import transfer.AITransferParser;

/**
 * The page of a meeting record (an AI transfer file named by the argument "filename"), shown by
 * the bottom sheet and by the full-screen editor: a header and the record's items. The items are
 * read from the transfer file; edits are kept in {@link #setAnimator}.
 */
public abstract class MeetDetailBaseFragment extends DialogFragment {
    /** Whether a meeting record was changed since the flag was last cleared. */
    private static volatile boolean sContentChanged;

    /** The host activity. */
    protected FragmentActivity listContainer;
    protected Context context;
    /** The page's root view. */
    protected View addToWindow;
    /** The header of the reading page. */
    protected View initView;
    /** The header of the full-screen editor (cancel, title, confirm). */
    protected View bindEditButton;
    /** The list of the record's items. */
    protected MeetDetailRecyclerView curPen;
    protected MeetDetailAdapter animateSideView;
    /** The items edited since the record was loaded. */
    protected MeetChangeTracker setAnimator = new MeetChangeTracker();
    /** The transfer file's name. */
    protected String limitBottomBar;
    protected int scene;
    /** The record's title. */
    protected String applyPenChange;
    /** The bottom-sheet dialog the reading page is shown in. */
    protected com.torviria.widget.sheet.a_2 hide;
    /** The pages the reading sheet steps through, in order: an item's title to its label. */
    protected LinkedHashMap viewLocation;
    /** Whether the reading page is in its edit mode. */
    protected boolean limitTopBar;
    /** The edit mode's title and its select-all control. */
    protected TextView setShowing;
    protected TextView initAnimationHelper;
    /** Whether every item is selected. */
    protected boolean animationHelper;
    /** The menu bar at the bottom of the page. */
    protected VLinearMenuView downEvent;
    /** The note screen the sheet was opened from, if any. */
    protected Object penChangeListener;
    /** The start padding of the list on a pad, in pixels. */
    protected int widthDp;
    private boolean canEditable;
    private int scrollPos;

    public static void setContentChanged(boolean changed) {
        sContentChanged = changed;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        listContainer = requireActivity();
    }

    protected void initView(View rootView) {
        initView = rootView.findViewById(R.id.meet_read_header);
        bindEditButton = rootView.findViewById(R.id.meet_edit_header);
        curPen = rootView.findViewById(R.id.meet_detail_list);
        curPen.setLayoutManager(new EditFocusLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        animateSideView = new MeetDetailAdapter(setAnimator);
        animateSideView.setSelectionListener(allSelected -> animationHelper = allSelected);
        curPen.setAdapter(animateSideView);
        setShowing = rootView.findViewById(R.id.meet_edit_title);
        initAnimationHelper = rootView.findViewById(R.id.id_7f0907e5);
        downEvent = rootView.findViewById(R.id.meet_bottom_menu);
    }

    /** Reads the arguments: scene, filename, can_editable and key_scroll_pos. */
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            scene = args.getInt("scene");
            limitBottomBar = args.getString("filename");
            canEditable = args.getBoolean("can_editable");
            scrollPos = args.getInt("key_scroll_pos");
        }
        applyPenChange = AITransferParser.buildDisplayName(context, scene);
    }

    /** The record's transfer file. */
    protected String getRecordPath() {
        return FileUtils.getInstance(context).getTransferTextPath() + "/" + limitBottomBar;
    }

    /** Loads the record's items from its transfer file into the list. */
    protected void refreshContent() {
        setLoadingState(true);
        new TransferDataLoader(context, getRecordPath(), items -> animateSideView.setList(items)).load(false);
        setLoadingState(false);
        updateViewVisibility();
    }

    /** Lets the texts be edited when the record may be, and scrolls to where the caller was. */
    protected void setupEditLayout() {
        animateSideView.setEditable(canEditable);
        if (scrollPos > 0) {
            curPen.post(() -> curPen.scrollBy(0, scrollPos));
        }
    }

    /** Lets the summary and paragraphs be edited in place, with the edit header shown. */
    protected void enterEditMode() {
        limitTopBar = true;
        updateViewVisibility();
    }

    /** Back to reading: nothing editable or selected. */
    protected void exitEditMode() {
        limitTopBar = false;
        animateSideView.setEditable(false);
        if (animationHelper) {
            animateSideView.setSelectAll(false);
        }
        updateViewVisibility();
    }

    protected abstract void updateViewVisibility();

    protected abstract void setLoadingState(boolean isLoading);
}
