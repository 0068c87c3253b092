package com.android.notes.todo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.android.notes.Notes;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.todo.entity.TodoCreateBean;
import com.android.notes.todo.utils.TodoCreateResultHelper;
import com.android.notes.todo.view.EditAreaFrame;
import com.android.notes.todo.view.ToDoRefreshHeaderLayoutAdapterView;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.LayoutDirectionUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.MarginUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.SoftInputUtils;
import com.android.notes.utils.GravityUtils;
import com.torviria.widget.edittext.VEditText;
import com.vivo.rxui.view.splitview.impl.SplitView;

import annotation.PushSyncSubscriber;

import com.android.notes.todo.entity.ToDoBean;

import eventbus.EventBus;

import listener.AddStateListener;

import push.PushSyncEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import search.SearchSwitch;

import refresh.TodoRefreshHelper;

public class ToDoFragmentNex extends ToDoFragment {

    /**
     * Static, so one flag is shared by every instance. onResume consumes it: when it is true, the
     * flag is cleared first and then the adapter reloads once.
     */
    public static boolean isDataChangeForOtherPage = false;

    /**
     * Receives notifyGoAdd with source 2. It stays null until setListener is called, and while it
     * is null those calls are skipped.
     */
    private AddStateListener listener;
    /**
     * Null until the first showPopup and set to null again in onDestroy. isPopupShowing and
     * dismissPopup both check for null before use.
     */
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Read only by the item callbacks. While it is null, onItemInserted always calls
     * locatePosition and notifyItemFinished never takes its early return.
     */
    private ToDoBean pendingItem;
    private boolean isStarted = false;
    /**
     * Captured in onCreate, so it is null before then. It feeds SoftInputUtils, the sp-to-px line
     * spacing, and the instanceof Notes checks for split-screen state.
     */
    private Activity activity;
    // 1: default, 2: popup closed with the close button
    private int todoType = 1;
    private final View[] views = new View[3];

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the
     * fragment is stopped. On each TAB_CHANGED it re-applies the type chosen in search.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NoteLogger.debug("ToDoFragmentNex","<onReceive> mLocalReceiver action == " + action);
            // The constant is on the left of equals, so a broadcast with a null action simply
            // fails the test instead of throwing.
            if ("com.android.notes.actions.TAB_CHANGED".equals(action)) {
                refreshTodoType();
            }
        }
    };

    public void setListener(AddStateListener listener) {
        this.listener = listener;
    }

    public ToDoFragmentNex() {
        super();
        NoteLogger.debug(getLogTag(), "ToDoFragmentNex init");
    }

    /**
     * The empty body means the positions computed by onItemInserted, onItemChanged and
     * notifyItemFinished cause no scrolling in this class.
     */
    @Override
    protected void locatePosition(int position) {
    }

    @Override
    protected void showAddPopup() {
        // hintText is inherited and may be unbound, so the null check avoids a
        // NullPointerException before the sheet covers the list.
        if (hintText != null) {
            hintText.setVisibility(View.INVISIBLE);
        }
        showPopup();
    }

    /**
     * Builds the popup on the first call and caches it in popupWindow; later calls only show it
     * again. The inherited fields bound from popupView (firstTodoLayout through closeButton) are
     * used by animateShowPopup, so they must be set before the first show.
     */
    protected void showPopup() {
        // All inflation, binding and window setup below runs only on the first call. Later calls
        // skip straight to the show logic.
        if (popupWindow == null) {
            popupView = View.inflate(getContext(), R.layout.todo_bottomsheet_add, null);
            // Pad-style layouts get a 30 dp top margin on the sheet and other devices get 16 dp.
            // Left, right and bottom margins are 0.
            if (DeviceUtils.isPadStyle()) {
                MarginUtils.setMargins(popupView, 0, DisplayUtils.dpToPx(30.0f), 0, 0);
            } else {
                MarginUtils.setMargins(popupView, 0, DisplayUtils.dpToPx(16.0f), 0, 0);
            }
            popupView.findViewById(R.id.todo_btn_close_popup).setOnClickListener(this::onCloseClicked);
            TextView tvAdd = popupView.findViewById(R.id.todo_btn_add_all);
            FontUtils.setFontWeight(tvAdd, FontUtils.FontWeight.LEGACY_W700);
            tvAdd.setOnClickListener(this::onAddAllClicked);
            if (DeviceUtils.isFlip()) {
                ConstraintLayout todoPopupLayout = popupView.findViewById(R.id.todo_popup_add_todo_ll);
                if (todoPopupLayout != null) {
                    todoPopupLayout.setPadding(todoPopupLayout.getPaddingLeft(), NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.todo_popup_top), todoPopupLayout.getPaddingRight(), todoPopupLayout.getPaddingBottom());
                }
            }
            firstTodoLayout = popupView.findViewById(R.id.todo_edit_add_1_today);
            secondTodoLayout = popupView.findViewById(R.id.todo_edit_add_2_plans);
            thirdTodoLayout = popupView.findViewById(R.id.todo_edit_add_3_life);
            editAreaFrame = popupView.findViewById(R.id.todo_popup_edit_layout_bottom);
            recyclerContainer = popupView.findViewById(R.id.todo_recycler_container);
            popupBackground = popupView.findViewById(R.id.todo_popup_bg);
            closeButton = popupView.findViewById(R.id.todo_btn_close_popup);
            popupView.findViewById(R.id.todo_popup_add_bg).setBackgroundColor(popupAddBgColor);
            initRemindButton(firstTodoLayout.findViewById(R.id.todo_add_card_remind));
            initRemindButton(secondTodoLayout.findViewById(R.id.todo_add_card_remind));
            initRemindButton(thirdTodoLayout.findViewById(R.id.todo_add_card_remind));
            StaticUtils.switchNightmodes(1, firstTodoLayout, secondTodoLayout, thirdTodoLayout);
            editAreaFrame.setVisibility(View.VISIBLE);
            EditText editText1 = firstTodoLayout.findViewById(R.id.todo_edit_add);
            EditText editText2 = secondTodoLayout.findViewById(R.id.todo_edit_add);
            EditText editText3 = thirdTodoLayout.findViewById(R.id.todo_edit_add);
            // Forward touches on the frame to whichever edit field has focus
            editAreaFrame.setOnTouchListener((view, event) -> {
                if (editText1 != null && editText1.isFocused()) {
                    return editText1.dispatchTouchEvent(event);
                } else if (editText2 != null && editText2.isFocused()) {
                    return editText2.dispatchTouchEvent(event);
                } else if (editText3 != null && editText3.isFocused()) {
                    return editText3.dispatchTouchEvent(event);
                }
                // When none of the three fields has focus, returning false leaves the touch
                // unconsumed so the frame's normal handling continues.
                return false;
            });
            // The window background is a rounded rectangle in the recycler background colour, with
            // a 24 dp corner radius.
            PaintDrawable paintDrawable = new PaintDrawable(NotesApplication.getInstance().getColor(R.color.todo_recycler_bg_color));
            paintDrawable.setCornerRadius(DisplayUtils.dpToPx(24.0f));

            // The window fills its parent in both directions, which is why showPopupWindow can
            // centre it with zero offsets.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // On foldables and tablets the soft keyboard neither resizes nor pans the sheet. Other
            // devices keep the default soft input mode.
            if (DeviceUtils.isFoldable() || DeviceUtils.isTablet()) {
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            // A focusable PopupWindow takes window focus, so its edit fields can receive keyboard
            // input and the back key dismisses it.
            popupWindow.setFocusable(true);
            // With clipping disabled, the window may extend beyond the screen bounds instead of
            // being squeezed inside them.
            popupWindow.setClippingEnabled(false);
            popupWindow.setOverlapAnchor(true);
            popupWindow.setAnimationStyle(R.style.popup_fly_gravity_bottom);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
            popupWindow.setBackgroundDrawable(paintDrawable);

            popupWindow.setOnDismissListener(() -> {
                int todoTypeNum = getTodoTypeNum();
                SyncUtils.triggerSync();
                reportPopupDismissed(String.valueOf(todoType), String.valueOf(createType), todoTypeNum);
                todoType = 1;
            });
        }
        // Set on every call, including when the cached window is reused, before checking whether
        // it is already showing.
        headerRefresh.setEnterNewBuilt(true);
        // This guard keeps a second call from showing the window or replaying the animation while
        // it is already up.
        if (!popupWindow.isShowing()) {
            // In a freeform window the sheet drops down from the fragment's own view at offset
            // 0,0. Otherwise it is centred on the activity window, and Optional skips this when
            // the fragment has no activity.
            if (ResponsiveUtils.isFreeform(getActivity())) {
                popupWindow.showAsDropDown(getView(), 0, 0);
            } else {
                Optional.ofNullable(getActivity()).ifPresent(fragmentActivity -> {
                    showPopupWindow(fragmentActivity);
                });
            }
            // Any open keyboard is hidden first. The animation's end listener later shows it again
            // for the first card.
            SoftInputUtils.hideSoftInput(activity);
            TextView todoAddTitleText = headerRefresh.findViewById(R.id.todo_add);
            animateShowPopup(popupView, todoAddTitleText);

        }
    }

    /**
     * Anchoring to the decor view with Gravity.CENTER and no offsets places the full-size sheet
     * over the entire activity window.
     */
    private void showPopupWindow(FragmentActivity fragmentActivity) {
        popupWindow.showAtLocation(fragmentActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * switchType(0) selects type 0. animateShowPopup posts this 400 ms after starting, in split
     * screen outside multi-window.
     */
    private void resetTodoType() {
        typeSwitcher.switchType(0);
    }

    /**
     * Plays one 400 ms set: frame height grows from min to max, frame alpha goes 0 to 1, the list
     * fades and slides when it has children, the bottom bar slides and fades, and two XML
     * animators run. It needs the fields bound in showPopup and ends by focusing the first card.
     */
    private void animateShowPopup(View popupView, TextView aeTitleTxt) {
        TodoRefreshHelper.requestRefresh(null, 256, null);
        ToDoRefreshHeaderLayoutAdapterView toDoRefreshHeader = headerRefresh;
        if (toDoRefreshHeader != null) {
            toDoRefreshHeader.setEnterNewBuilt(true);
        }
        startTitleAnimation(aeTitleTxt, R.anim.todo_add_elliptical_anim_spinner, 1.0f, 0.0f);
        // The dimensions are cast to int, which drops any fractional pixel.
        int viewMinHeight = ((int) getResources().getDimension(R.dimen.asp_default_bottom_height));
        int viewMaxHeight = ((int) getResources().getDimension(R.dimen.asp_ae_height));
        int defaultBottomMoveDistance = ((int) getResources().getDimension(R.dimen.asp_default_bottom_move_distance));

        // This ease-out cubic curve is shared by the height, list and bottom-bar animators. The
        // frame alpha uses its own curve.
        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        popupBackground.setVisibility(View.VISIBLE);
        setupPopupBackground(popupBackground);
        editAreaFrame.setVisibility(View.VISIBLE);
        recyclerContainer.setVisibility(View.VISIBLE);
        popupView.setVisibility(View.VISIBLE);
        closeButton.setTranslationY(0);
        List<Animator> animators = new ArrayList<>();
        Animation aniTitleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.todo_title_elliptical_anim_spinner);
        View aeTitleBg1 = firstTodoLayout.findViewById(R.id.todo_title_bg1);
        // ObjectAnimator finds the "height" property by reflection through a setHeight(int)
        // setter, so EditAreaFrame must provide one.
        ObjectAnimator heightAnimator = ObjectAnimator.ofInt(editAreaFrame, "height", viewMinHeight, viewMaxHeight);
        heightAnimator.setDuration(400);
        heightAnimator.setInterpolator(interpolator);
        animators.add(heightAnimator);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(editAreaFrame, View.ALPHA, 0f, 1f);
        alphaAnim.setDuration(400);
        alphaAnim.setInterpolator(new PathInterpolator(0.35f, 0, 0.66f, 1));
        animators.add(alphaAnim);

        // An empty list gets neither animator. Otherwise the list fades from 1 to 0 and slides
        // from its current translation to defaultBottomMoveDistance.
        if (recyclerView.getChildCount() != 0) {
            ObjectAnimator listAlphaAnimator = ObjectAnimator.ofFloat(recyclerView, View.ALPHA, 1.0f, 0.0f);
            listAlphaAnimator.setDuration(400);
            listAlphaAnimator.setInterpolator(interpolator);
            animators.add(listAlphaAnimator);
            ObjectAnimator listTranslationAnimator = ObjectAnimator.ofFloat(recyclerView, View.TRANSLATION_Y, recyclerView.getTranslationY(), defaultBottomMoveDistance);
            listTranslationAnimator.setDuration(400);
            listTranslationAnimator.setInterpolator(interpolator);
            animators.add(listTranslationAnimator);
        }

        // The title background and close button animators are loaded from animator resources and
        // added to the same set, so they share its start.
        animators.add(createAnimator(aeTitleBg1, R.animator.sp_blue_button_bg, 0f, 0.2f));
        animators.add(createAnimator(closeButton, R.animator.todo_close_circle_bg, 0f, 1f));
        if (!popupBackground.isShown()) {
            popupBackground.setVisibility(View.VISIBLE);
        }
        TextView titleEdittext = popupView.findViewById(R.id.todo_name_edittext);
        FontUtils.setFontWeight(titleEdittext, DeviceUtils.isPadStyle() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W700);
        titleEdittext.setVisibility(View.VISIBLE);

        closeButton.setVisibility(View.VISIBLE);
        VEditText aeEditTxtContent = popupView.findViewById(R.id.todo_edit_add);
        // Pad style uses weight 600 with 8 dp of extra line spacing. Other devices use weight 550
        // with 4.8 sp converted for the activity.
        if (DeviceUtils.isPadStyle()) {
            FontUtils.setFontWeight(aeEditTxtContent, FontUtils.FontWeight.LEGACY_W600);
            aeEditTxtContent.setLineSpacing(DisplayUtils.dpToPx(8.0f), 1.0f);
        } else {
            FontUtils.setFontWeight(aeEditTxtContent, FontUtils.FontWeight.LEGACY_W550);
            aeEditTxtContent.setLineSpacing(DisplayUtils.sp2px(activity, 4.8f), 1.0f);
        }

        // The bar moves half as far as the list. For example, with a 100 px distance it slides to
        // 50 px and fades to 0.1, then the end listener makes it INVISIBLE.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            ObjectAnimator pxAnimator = ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, bottomBar.getTranslationY(), defaultBottomMoveDistance / 2f);
            pxAnimator.setDuration(400);
            pxAnimator.setInterpolator(interpolator);
            animators.add(pxAnimator);

            ObjectAnimator addBarAlphaAnim = ObjectAnimator.ofFloat(bottomBar, View.ALPHA, 1f, 0.1f);
            addBarAlphaAnim.setDuration(400);
            addBarAlphaAnim.setInterpolator(interpolator);
            animators.add(addBarAlphaAnim);
        }

        animatorSet.playTogether(animators);

        // These are view animations, not Animators. They start at once, alongside the set, and are
        // not part of its listener.
        Animation originAlphaAnim = createTitleAlphaAnimation(true, titleEdittext, aeTitleTxt);
        titleEdittext.startAnimation(originAlphaAnim);

        Animation originBreathAlphaAnim = createBreathAlphaAnimation(true, titleEdittext, aeTitleTxt);
        aeTitleTxt.startAnimation(originBreathAlphaAnim);

        titleView.startAnimation(aniTitleAnim);

        // In left-to-right multi-window layouts the title is aligned right.
        if (!LayoutDirectionUtils.isRtl() && ResponsiveUtils.isMultiWindow(getActivity())) {
            GravityUtils.setGravity(Gravity.RIGHT, titleEdittext);
        }
        // The gap width needs the title's measured width, which is only known after layout. The
        // listener removes itself so it runs once.
        ViewTreeObserver vto = titleEdittext.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleEdittext.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                editAreaFrame.setGapWidth(titleEdittext.getWidth());
            }
        });
        // On start the list jumps to the top. On end the first card's field takes focus, is tagged
        // with position 0, and gets the soft keyboard.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                EditText editText = firstTodoLayout.findViewById(R.id.todo_edit_add);
                editText.requestFocus();
                editText.setTag(R.id.key_item_position, 0);
                showSoftInput(editText);
                bottomBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                recyclerView.scrollToPosition(0);
            }
        });
        animatorSet.start();

        // Only in split screen outside multi-window: the type switch resets to 0 after 400 ms,
        // matching the set's duration, posted on the list's UI thread.
        if (DeviceUtils.isSplitScreenMode()) {
            if (!ResponsiveUtils.isMultiWindow(activity)) {
                recyclerView.postDelayed(() -> resetTodoType(), 400);
            }
        }
    }

    private void onCloseClicked(View view) {
        todoType = 2;
        dismissPopup();
    }

    /**
     * Saves what is typed in the three cards as the create screen does: the list takes the new
     * to-dos and stores them. The cards are emptied and the sheet closes.
     */
    private void onAddAllClicked(View view) {
        // Each card adds a bean even when blank, so buildTodoBeans always receives three entries.
        // Each field is cleared inside the loop, before the result is sent.
        ArrayList<TodoCreateBean> typed = new ArrayList<>();
        for (View card : new View[] {firstTodoLayout, secondTodoLayout, thirdTodoLayout}) {
            EditText editText = card.findViewById(R.id.todo_edit_add);
            TodoCreateBean bean = new TodoCreateBean();
            bean.content = editText.getText().toString().trim();
            // Every new to-do gets the first entry of colorKeysShort, whichever card it came from.
            bean.colorKey = ToDoConstants.colorKeysShort[0];
            typed.add(bean);
            editText.setText("");
        }
        ArrayList todoAdd = TodoCreateActivity.buildTodoBeans(typed);
        // The result is sent only when buildTodoBeans returns at least one bean. The sheet is
        // dismissed either way.
        if (!todoAdd.isEmpty()) {
            TodoCreateResultHelper.sendResult(getContext(), todoAdd);
        }
        // Dismisses directly without a null check, because this click can only come from a view
        // inside the existing window.
        popupWindow.dismiss();
    }

    @Override
    protected void hidePopup() {
        dismissPopup();
    }

    @Override
    protected View getPopupView() {
        // Null until the first showPopup, so callers get null before the sheet has ever been
        // built.
        return popupView;
    }

    @Override
    protected TextView getTitleTextView() {
        // Needs showPopup to have run at least once, because popupView is null before that.
        return popupView.findViewById(R.id.todo_name_edittext);
    }

    @Override
    protected boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    protected String getLogTag() {
        return "ToDoFragmentNex";
    }

    public void reload() {
        adapter.refreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteLogger.debug(getLogTag(), "onCreate: ");

        // Cached once here. It is not refreshed later in the lifecycle.
        activity = getActivity();

        // Paired with the unregister in onDestroy, so the receiver lives for the whole
        // create-to-destroy span.
        StaticUtils.registerLocalReceiver(localReceiver, new IntentFilter("com.android.notes.actions.TAB_CHANGED"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DeviceUtils.isPadStyle()) {
            updateMarginEnd();
        }
    }

    /**
     * States 1, 2, 4 and 8 take the page_horizontal_margin_b1 end margin; every other state takes
     * page_horizontal_margin_ul_b2. This runs again on each configuration change so the margin
     * follows window resizes. contentView must carry MarginLayoutParams, or the cast throws.
     */
    private void updateMarginEnd() {
        // The layout state is read fresh on each call, so after a window resize the new state
        // picks the margin.
        int b1LayoutState = ResponsiveUtils.getState(getActivity()).getLayoutState();
        boolean isB1Layout = false;
        if (b1LayoutState == 1 || b1LayoutState == 2 || b1LayoutState == 4 || b1LayoutState == 8) {
            isB1Layout = true;
        }
        int marginEnd;
        if (isB1Layout) {
            marginEnd = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin_b1);
        } else {
            marginEnd = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin_ul_b2);
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        marginLayoutParams.setMarginEnd(marginEnd);
        contentView.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DeviceUtils.isPadStyle() ) {
            updateMarginEnd();
        }
        // Runs in split screen when this fragment is not hidden and some other fragment tops the
        // split stack. It then asks the Notes activity to update its split state with true.
        if (activity instanceof Notes && DeviceUtils.isSplitScreenMode() && !isSplitStackShowingToDo() && !isHidden()){
            ((Notes) activity).updateSplitState(true);
        }
    }

    private boolean isSplitStackShowingToDo(){
        if(DeviceUtils.isSplitScreenMode() && activity instanceof Notes){
            SplitView view = ((Notes)activity).getSplitView();
            if (view != null) {
                splitstack.SplitStack splitStack = view.getISplitStack();
                if (splitStack != null && splitStack.getTopMainFragment() instanceof ToDoFragment) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Registered in onStart and again in onResume, because ToDoFragment.onPause unregisters.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        NoteLogger.debug(getLogTag(), "onResume: ");
        // Registers only while the fragment is visible. onStart registers whatever the visibility.
        if (!isHidden()) {
            EventBus.getDefault().register(this);
        }
        if (isDataChangeForOtherPage) {
            NoteLogger.debug(getLogTag(), "onResume() called  isDataChangeForOtherPage true");
            isDataChangeForOtherPage = false;
            adapter.refreshData();
        }
        // Runs on every resume, so a type picked in search while this page was in the background
        // is applied on return.
        refreshTodoType();
    }

    @Override
    public void onStart() {
        super.onStart();
        NoteLogger.debug(getLogTag(), "onStart: ");
        isStarted = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StaticUtils.unRegisterLocalReceiver(localReceiver);
        // A showing popup is dismissed here. A later showPopup would build a new one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    @Override
    @EventBus.Subscribe(scheduler = 5)
    @PushSyncSubscriber
    public void receivePushSyncEvent(PushSyncEvent pushEvent) {
        // Only event type 1 is handled. Every other type returns before both the report and the
        // refresh.
        if (pushEvent.getEventType() != 1) {
            return;
        }
        if (adapter != null) {
            // The first flag is 1 while the adapter is editing and the second is its complement.
            // For example, editing gives (1, 0) and not editing gives (0, 1).
            SyncUtils.reportPushSync(3, adapter.isEditing() ? 1 : 0, !adapter.isEditing() ? 1 : 0,
                    pushEvent.getState(), pushEvent.getSource());
        }
        // A state-1 event reloads data only when the sheet is closed and the list is neither
        // editing nor in multi-select. Otherwise it is dropped here and not retried.
        if (pushEvent.getState() == 1) {
            if (!isPopupShowing()) {
                if (adapter != null && !adapter.isEditing() && !adapter.isMultiSelectModeOn()) {
                    adapter.refreshData();
                }
            }
        }
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        refreshTodoType();
    }

    private void refreshTodoType() {
        // Only last types 0 and 1 are applied. Any other value, a null typeSwitchState or a locked
        // switch leaves the current type unchanged.
        int lastType = SearchSwitch.Holder.getInstance().getLastType();
        if (lastType == 0 || lastType == 1) {
            if (typeSwitchState != null && !typeSwitchState.isLocked()) {
                NoteLogger.info("ToDoFragmentNex", "onResume: form search switch type , todoType = " + lastType);
                typeSwitcher.switchType(lastType);
            }
        }
    }

    @Override
    public void onItemInserted(int pos, ToDoBean data) {
        // Locates the inserted position unless a pending item exists and is already in the
        // adapter's data.
        if (pendingItem == null || !adapter.getData().contains(pendingItem)) {
            locatePosition(pos);
        }

        // An empty list requests refresh code 32. A list whose first item has type -1 requests 16.
        // Any other list requests nothing.
        if (adapter.isListEmpty()) {
            TodoRefreshHelper.requestRefresh(null, 32, null);
        } else {
            ToDoBean todoListData = adapter.getData().get(0);
            if (todoListData.type == -1) {
                TodoRefreshHelper.requestRefresh(null, 16, null);
            }
        }
    }

    /**
     * 数据变更回调
     */
    @Override
    public void onItemChanged(ToDoBean data) {
        // indexOf returns -1 when the item is no longer in the list, and that -1 is passed on
        // unchanged.
        locatePosition(adapter.getData().indexOf(data));
    }

    @Override
    public void notifyItemFinished(int pos, ToDoBean data) {
        NoteLogger.debug(getLogTag(), "notifyItemFinishedForNex: type:" + data.type);
        // While a different item is pending, type-1 items return early without locating anything.
        if (pendingItem != null && !pendingItem.equals(data) && data.type == 1) {
            NoteLogger.debug(getLogTag(), "notifyItemFinishedForNex: return");
            return;
        }
        // Type 1 keeps pos only if it is out of range or points at a type-0 item. For example, pos
        // 3 over a type-2 item becomes 0. Type 0 uses the item's index, which may be -1, and any
        // other type uses 0.
        if (data.type == 1) {
            if (pos < adapter.getData().size() && adapter.getData().get(pos).type != 0) {
                pos = 0;
            }
        } else if (data.type == 0) {
            pos = adapter.getData().indexOf(data);
        } else {
            pos = 0;
        }
        locatePosition(pos);
    }

    /**
     * Acts only while the popup is showing.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void notifyGoAdd(boolean isGoAdd) {
        if (null != listener) {
            // The value 2 is passed as the source, alongside the add flag.
            listener.onGoAdd(isGoAdd, 2);
        }
    }

    @Override
    public void resetAdapter() {
        if (null != adapter) {
            adapter.resetTouchState();
        }
    }

    /**
     * Leaves edit mode and multi-select if either is on. It does not check adapter for null, so it
     * must run after the adapter exists.
     */
    public void refreshDataIfNeeded() {
        if (adapter.isEditing()) {
            adapter.exitAllEdits();
        }
        if (adapter.isMultiSelectModeOn()) {
            exitMultiSelect();
        }
    }

}
