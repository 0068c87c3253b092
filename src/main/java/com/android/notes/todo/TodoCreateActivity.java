package com.android.notes.todo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.todo.entity.TodoCreateBean;
import com.android.notes.todo.utils.TodoCreateResultHelper;
import com.android.notes.utils.ActivityPermissionUtils;
import com.android.notes.utils.AlarmEditListener;
import com.android.notes.utils.AlarmPermissionChecker;
import com.android.notes.utils.AudioPermissionUtils;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NestedScrollListener;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.widget.NotesSymbolImageView;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.scrollbar.f_2;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import resources.DrawableLoader;
import accessibility.ViewStateBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import keyboard.KeyboardInsetsCallback;

import popup.PopupManager;

import theme.ThemeColorManager;

import storage.ToDoDataListener;

import draft.ColorKeyAllocator;
import draft.TodoDraftStore;

import reminder.ActivityCleaner;

public class TodoCreateActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "TodoCreateActivity";

    /**
     * Bundle key under which onSaveInstanceState stores the rows; onCreate reads it back to
     * rebuild the adapter.
     */
    private static final String KEY_TODO_LIST = "key_todo_list";

    private TodoCreateAdapter mAdapter;

    private VRecyclerView mRecyclerView;

    private NestedScrollLayout mScrollLayout;

    private LinearLayout mCancelLayout;

    private ImageView mRemindView;

    private Activity mActivity;

    /**
     * Starts as an empty Configuration in onCreate, so the first diff in onConfigurationChanged is
     * taken against that empty object; after each diff it is overwritten with the new
     * configuration.
     */
    private Configuration mLastConfiguration;

    /**
     * Registered in onCreate and passed to every alarm-setting start; results come back through
     * onAlarmResult.
     */
    private ActivityResultLauncher mAlarmLauncher;

    private View mBackgroundView;

    /**
     * Read from the "createType" intent extra with a default of 1; it is only used as the type
     * value in reportEvent.
     */
    private int mCreateType;
    /**
     * When the new symbol style is on, buildTodoBeans marks an item with the clean state if its
     * last character is in this set, and with the default state otherwise.
     */
    private static Set SENTENCE_END_CHARS = SetUtils.setOf('!', (char) 65281, (char) 12290, '.');
    /**
     * Set when the colour popup is dismissed; onClick ignores the symbol button for 500 ms after
     * that, so the tap that closes the popup does not reopen it straight away.
     */
    private long mLastClickTime = 0;
    /**
     * Adapter position of the row that last got focus; refreshAlarm, the colour selection and new
     * ReminderCallbacks use it.
     */
    private int mCurrentPosition;

    private TodoCreateBean mCurrentBean;

    /**
     * True only when the intent extra "come_from" equals "noteswidget"; finishEdit then inserts
     * the items itself and relaunches the main screen.
     */
    private boolean mFromNotesWidget = false;

    private TextView mDoneText;

    /**
     * Set once finishOrCancelEdit gets past its fast-click check; onDestroy clears the draft store
     * only when this is true.
     */
    private boolean mIsFinishEdit = false;

    private View mBottomPanel;

    private AnimViewBean mPop;

    private f_2 mScroller;

    private VDivider mTitleDivider;
    /**
     * Last vertical offset of the nested scroll layout; a negative value alone is enough to show
     * the title divider.
     */
    private float mVOffset;
    /**
     * Vertical scroll offset of the list, written by the list's scroll listener and read by both
     * divider checks.
     */
    private float mRvScroll;

    private NotesSymbolImageView mTodoSymbolIv;

    /**
     * The divider shows when the list has scrolled down with more than two rows, or when the outer
     * layout has a negative offset. For example, with two rows and mRvScroll 40 it stays hidden,
     * but an offset of -5 shows it anyway.
     */
    private NestedScrollListener mNestedScrollListener = new NestedScrollListener() {
        @Override
        public void onVerticalOffsetChanged(float offset) {
            mVOffset = offset;
            if ((mRvScroll > 0 && mAdapter != null && mAdapter.getData().size() > 2) || offset < 0) {
                mTitleDivider.setVisibility(View.VISIBLE);
            } else {
                mTitleDivider.setVisibility(View.GONE);
            }
            LogUtils2.debug(TAG, "v : " + offset + ", mRvScroll = " + mRvScroll);
        }

        @Override
        public void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        }
    };

    /**
     * Acts on mScroller only when the list's width or right edge changes, so layouts that change
     * only height or top, such as keyboard padding, are ignored.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (right - left != oldRight - oldLeft || oldRight != right) {
            mScroller.L();
        }
    };

    private List<TodoCreateBean> mTodoCreateBeanList = new ArrayList<>();

    /**
     * Opens alarm setting straight away when no audio permission check is required or the
     * permission is already held. Otherwise it stores the alarm info and listener in
     * ActivityCleaner before requesting, because the grant arrives later in
     * onRequestPermissionsResult, and restoreStashedAlarm pops them there.
     */
    private void applyReminder(AlarmInfo alarmInfo, AlarmEditListener listener) {
        if (!AudioPermissionUtils.getInstance(this).isCheckRequired()) {
            ActivityCleaner.startAlarmSetting(this, alarmInfo, mAlarmLauncher, listener);

        } else if (ActivityPermissionUtils.hasPermission(this)) {
            ActivityCleaner.startAlarmSetting(this, alarmInfo, mAlarmLauncher, listener);

        } else {
            ActivityCleaner.stashAlarmInfo(alarmInfo);
            ActivityCleaner.stashListener(listener);
            ActivityPermissionUtils.requestPermission(this);
        }
    }

    /**
     * Counts the rows that have non-empty content; for example, rows "", "milk" and "" give a
     * count of 1, which enables the control, while all-empty rows disable it.
     */
    private void refreshSaveState() {
        long count = mAdapter.getData().stream().filter(bean -> hasContent(bean)).count();
        if (count == 0) {
            setSaveEnabled(false);
        } else {
            setSaveEnabled(true);
        }
    }

    /**
     * Ties a reminder editor session to one row. Only deletion is handled here; a confirmed alarm
     * comes back through the launcher result and refreshAlarm instead.
     */
    private class ReminderCallback implements AlarmEditListener {
        private final ToDoBean bean;
        private final int position;
        private final TodoCreateBean createBean;

        ReminderCallback(ToDoBean bean, int position, TodoCreateBean createBean) {
            this.bean = bean;
            this.position = position;
            this.createBean = createBean;
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDelete() {
            clearReminder(bean, position, createBean);
        }
    }

    // 删除提醒后刷新该条目
    private void clearReminder(ToDoBean data, int position, TodoCreateBean createBean) {
        if (createBean != null) {
            createBean.setAlarmInfo(null);
            mAdapter.notifyItemChanged(position);
        }
    }

    private void resetScrollPadding() {
        // Sets only the bottom padding of the scroll layout to zero, dropping any keyboard height
        // that the inset or keyboard callbacks applied.
        mScrollLayout.setPadding(mScrollLayout.getPaddingLeft(), mScrollLayout.getPaddingTop(), mScrollLayout.getPaddingRight(), 0);
    }

    private void setSaveEnabled(boolean enabled) {
        // The null guard matters because the adapter's content listener is attached in onCreate
        // before mCancelLayout is looked up.
        if (mCancelLayout != null) {
            mCancelLayout.setEnabled(enabled);
            if (enabled) {
                mCancelLayout.setAlpha(1);
            } else {
                // When disabled, the cancel_layout control is dimmed to 30% opacity as well as
                // made unclickable.
                mCancelLayout.setAlpha((float) 0.3);
            }
        }
    }


    public static ArrayList buildTodoBeans(List<TodoCreateBean> list) {
        ArrayList todoAdd = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TodoCreateBean bean = list.get(i);
            if (!TextUtils.isEmpty(bean.content)) {

                ToDoBean todoBean = new ToDoBean();
                todoBean.modifiedTime = System.currentTimeMillis();
                todoBean.colorKey = bean.colorKey;
                todoBean.content = bean.content;
                todoBean.type = 0;
                todoBean.todoGuid = UUID.randomUUID().toString().replace("-", "");
                AlarmInfo alarmInfo = bean.getAlarmInfo();
                if (alarmInfo != null) {
                    // 提醒时间为-1时直接置0
                    todoBean.reminderTime = alarmInfo.getAlarmTime() == -1 ? 0 : alarmInfo.getAlarmTime();
                    todoBean.reminderType = alarmInfo.getAlarmMode();
                    todoBean.repeatMode = alarmInfo.getRepeatMode();
                }

                if (!ColorKeyAllocator.isNewSymbolStyle()) {
                    // 旧symbol风格
                    todoBean.symbolInfo = ToDoConstants.cleanStateValue;
                } else {
                    // The content is non-empty because of the check above, so the last character
                    // always exists. For example, "Buy milk." gets the clean state and "Buy milk"
                    // gets the default state.
                    String text = todoBean.content;
                    if (SENTENCE_END_CHARS.contains(text.charAt(text.length() - 1))) {
                        todoBean.symbolInfo = ToDoConstants.cleanStateValue;
                    } else {
                        todoBean.symbolInfo = ToDoConstants.defaultStateValue;
                    }
                }
                todoAdd.add(todoBean);
            }
        }
        //prevOrder默认为-100
        double prevOrder = -100;
        // Walks from the last item to the first, lowering the order by 100 each step. With three
        // items the last gets -200, the middle -300 and the first -400, so the first row has the
        // smallest order.
        for (int i = todoAdd.size() - 1; i >= 0; i--) {
            ToDoBean todo = (ToDoBean) todoAdd.get(i);
            todo.order = prevOrder - 100.0;
            todo.createTime = System.currentTimeMillis();
            prevOrder = todo.order;
        }
        return todoAdd;
    }


    /**
     * Returns without saving or finishing when given null. Otherwise it saves the adapter's colour
     * key as the next default, stores the items, optionally relaunches the main screen, and then
     * always finishes.
     */
    private void finishEdit(ArrayList todoAdd) {
        if (todoAdd == null) {
            LogUtils2.warn(TAG, "finishEdit: todoAdd == null ");
            return;
        }
        if (mAdapter != null) {
            NotesUtils.saveTodoColorKey(mAdapter.getColorKey());
        }
        LogUtils2.debug(TAG, "finishEdit: todoAdd size:" + todoAdd.size());
        if (mFromNotesWidget) {
            ToDoDataListener todoDataListener = new ToDoDataListener();
            // Orders are rebuilt relative to the first stored to-do returned by queryTodos,
            // replacing the ones buildTodoBeans assigned. For example, with a stored first order
            // of -500 and two new items, the last new item gets -600 and the first gets -700. With
            // no stored items the base stays -100.
            double order = -100;
            List<ToDoBean> toDoDataList = todoDataListener.queryTodos(this);
            if (toDoDataList != null && toDoDataList.size() > 0) {
                order = toDoDataList.get(0).getOrder();
            }
            for (int i = todoAdd.size() - 1; i >= 0; i--) {
                ToDoBean todo = (ToDoBean) todoAdd.get(i);
                order -= 100.0;
                todo.order = order;
            }
            todoDataListener.insertTodos(this, todoAdd);

        } else {
            TodoCreateResultHelper.sendResult(this, todoAdd);
        }
        // After a widget save, the alias entry is launched when the main entry is disabled and the
        // Notes activity otherwise. Both use clear-task flags and "operation" 1; a failed launch
        // is only logged and the screen still finishes.
        if (mFromNotesWidget && !NotesUtils.isMainEntryEnabled(this)) {
            Intent intent = new Intent();
            intent.setClassName("com.android.notes", "com.android.notes.Alias");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("operation", 1);
            try {
                startActivity(intent);
            } catch (Exception e) {
                LogUtils2.errorWithCause(TAG, "finishEdit:startActivity ex", e);
            }
        } else if (mFromNotesWidget) {
            Intent intent = new Intent();
            intent.setClassName("com.android.notes", "com.android.notes.Notes");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("operation", 1);
            try {
                startActivity(intent);
            } catch (Exception e) {
                LogUtils2.errorWithCause(TAG, "finishEdit:startActivity ex", e);
            }
        }

        finish();
    }

    /**
     * Runs after a permission grant. A stashed to-do has priority; otherwise the alarm info stored
     * by applyReminder is used with its stashed listener. Each stash slot is cleared right after
     * it is read, so a later grant cannot reopen the same editor. If both are empty, an error is
     * reported.
     */
    private void restoreStashedAlarm() {
        Pair<ToDoBean, Integer> pair = ActivityCleaner.popStashedTodo();
        ActivityCleaner.stashTodo(null, 0);
        if (pair != null) {
            ActivityCleaner.startTodoAlarmSetting(mActivity, pair.first, mAlarmLauncher, new ReminderCallback(pair.first, pair.second, null));
        } else {
            AlarmInfo alarmInfo = ActivityCleaner.popStashedAlarmInfo();
            ActivityCleaner.stashAlarmInfo(null);
            if (alarmInfo != null) {
                ActivityCleaner.startAlarmSetting(mActivity, alarmInfo, mAlarmLauncher, ActivityCleaner.getStashedListener());
            } else {
                ReportUtils.reportError("10065_19", 2, 1, "10065_19_2", 1, "stash pop alarm info null");
                LogUtils2.debug(TAG, "<onCalendarPermissionGranted> todo info null");
            }
        }
    }

    /**
     * Result path of mAlarmLauncher; ActivityCleaner.wrapResultCallback supplies the alarm info,
     * which is then applied to the focused row.
     */
    private void onAlarmResult(ActivityResult result, AlarmInfo alarmInfo) {
        LogUtils2.debug(TAG, "onActivityResult: " + result + ",alarm = " + alarmInfo);
        refreshAlarm(alarmInfo);
    }

    private void onPrivacyStateChanged(Integer authState) {
        // Any auth state other than DENIED counts as success. The first row's holder may not exist
        // yet, and the instanceof check also rejects a null holder.
        if (authState != PrivacyUtils.AuthState.DENIED.getValue()) {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(0);
            if (holder instanceof TodoCreateAdapter.TodoCreateViewHolder) {
                ((TodoCreateAdapter.TodoCreateViewHolder) holder).focusAndShowKeyboard();
            }
        }

    }

    /**
     * Null and empty content are both treated as having no content.
     */
    private static boolean hasContent(TodoCreateBean bean) {
        return bean.content != null && !bean.content.isEmpty();
    }

    /**
     * Creates alarm info on the row if it has none and gives it a guid when that is empty. The
     * guid matters because refreshAlarm only stores alarm info whose guid is non-empty.
     */
    private void onRemindClick(TodoCreateBean bean) {
        if (bean == null) {
            return;
        }
        AlarmInfo alarmInfo = bean.getAlarmInfo();
        if (alarmInfo == null) {
            alarmInfo = new AlarmInfo();
            bean.setAlarmInfo(alarmInfo);

        }
        if (TextUtils.isEmpty(alarmInfo.getGuid())) {
            alarmInfo.setGuid(GuidGenerator.generate());
            LogUtils2.debug(TAG, "<initEditListener> setReminder: tempGuid: " + alarmInfo.getGuid());
        }
        LogUtils2.debug(TAG, "<onClickAddTodoCLRemind> " + alarmInfo);
        checkAlarmPermission(alarmInfo, new ReminderCallback(null, mCurrentPosition, bean));
    }

    /**
     * Extra parameters are passed as flattened key/value pairs: button source, create type, number
     * of items saved, and 1 or 0 for whether any saved row had a reminder.
     */
    public void reportEvent(String source, String type, int eventNum, int remindBtnUsed) {
        String[] reportExtParams = new String[]{
                "btm_name", source,
                "type", type,
                "num", String.valueOf(eventNum),
                "if_warn", String.valueOf(remindBtnUsed)
        };
        StatisticsUtils.trackEvent("040|86|1|10", true, reportExtParams);
    }


    public void updateBackgroundColor() {
        int targetColor = ThemeColorManager.getInstance().getBackgroundColor(this, false);
        if (mBackgroundView != null) {
            mBackgroundView.setBackgroundColor(targetColor);
        }
    }

    public void showColorPicker() {
        if (mCurrentBean == null) {
            LogUtils2.error(TAG, "showChangeColorPop() called mOpeTodoCreateBean == null");
            return;
        }
        String colorKey = mCurrentBean.colorKey;
        int pos = 0;
        for (int i = 0; i < ToDoConstants.colorKeys.length; i++) {
            if (TextUtils.equals(colorKey, ToDoConstants.colorKeys[i])) {
                pos = i;
                break;
            }
        }
        mPop.show(mTodoSymbolIv, pos);
    }

    /**
     * Alarm info without a guid is not stored, but the focused row is refreshed in every case,
     * including when alarmInfo is null.
     */
    public void refreshAlarm(AlarmInfo alarmInfo) {

        if (alarmInfo != null && !TextUtils.isEmpty(alarmInfo.getGuid())) {
            if (mCurrentBean != null) {
                mCurrentBean.setAlarmInfo(alarmInfo);
            }
        }
        mAdapter.updateAlarmState(mCurrentPosition);
        mAdapter.notifyItemChanged(mCurrentPosition);

    }


    /**
     * The delay comes from ActivityCleaner based on the grant results. Posting on the list view
     * runs restoreStashedAlarm on the main thread after that delay; without a list or activity
     * nothing is restored.
     */
    public void handlePermissionResult(int[] grantResults) {
        if (mRecyclerView != null && mActivity != null) {
            long delay = ActivityCleaner.getPermissionDelay(mActivity, grantResults);
            LogUtils2.debug(TAG, "<onRequestPermissionsResult> REQUEST_CODE_PERMISSION_CALENDAR delay " + delay);
            mRecyclerView.postDelayed(this::restoreStashedAlarm, delay);
        } else {
            LogUtils2.debug(TAG, "<onCalendarPermissionGranted> Activity OR list null");

        }

    }


    /**
     * The position argument is the source reported to statistics: 1 for the done text, 2 for
     * cancel and back. A fast repeat returns 0 without saving. Otherwise it returns the number of
     * items built, and with zero items the screen just finishes.
     */
    protected int finishOrCancelEdit(int position) {
        LogUtils2.debug(TAG, "finishOrCancelEdit: mFirstTodoCL:");
        int ret = 0;
        if (FastClickUtils.isKeyFastClick("finishOrCancelEdit")) {
            return 0;
        }
        mIsFinishEdit = true;
        List<TodoCreateBean> list = mAdapter.getData();
        boolean hasReminder = false;
        for (int i = 0; i < list.size(); i++) {
            TodoCreateBean bean = list.get(i);
            // Only rows that will actually be saved count toward the reminder flag, because empty
            // rows are dropped by buildTodoBeans.
            if (!TextUtils.isEmpty(bean.content) && bean.getAlarmInfo() != null) {
                hasReminder = true;
            }
        }
        ArrayList todoAdd = buildTodoBeans(list);
        reportEvent(String.valueOf(position), String.valueOf(mCreateType), todoAdd.size(), hasReminder ? 1 : 0);
        // 如果一条待办也没有直接退了
        if (todoAdd.size() == 0) {
            finish();
        } else {
            // 保存所有待办
            finishEdit(todoAdd);
        }
        ret = todoAdd.size();
        LogUtils2.debug(TAG, "insertData:todoAdd:" + todoAdd.size());
        return ret;
    }

    @Override
    public void onBackPressed() {
        finishOrCancelEdit(2);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_layout) {
            finishOrCancelEdit(2);
        } else if (id == R.id.done_tv) {
            finishOrCancelEdit(1);
        } else if (id == R.id.todo_symbol_choice_iv) {
            // Skips opening the colour picker within 500 ms of the popup's last dismissal; the
            // statistics event is still sent.
            if (System.currentTimeMillis() - mLastClickTime > 500) {
                showColorPicker();
            }
            StatisticsUtils.trackEvent("040|70|18|10", true, "button",
                    String.valueOf(1),
                    "from", "1");
        } else if (id == R.id.icon_tv) {
            // Repeated taps within 800 ms are dropped. The keyboard is hidden first and the
            // reminder flow starts 250 ms later, after checking that the activity is still alive,
            // since it may be finishing by then.
            if (FastClickUtils.isFastClickWithin(R.id.icon_tv, 800L)) {
                return;
            }
            hideInputKeyboard();
            if (mBottomPanel != null) {
                mBottomPanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        onRemindClick(mCurrentBean);
                    }
                }, 250);
            }

            StatisticsUtils.trackEvent("040|70|18|10", true, "button",
                    String.valueOf(2),
                    "from", "1");
            StatisticsUtils.trackEvent("040|86|2|10", true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ScreenUtils.isInFreeformWindow(mActivity) || ScreenUtils.isInSplitScreen(mActivity)) {
            resetScrollPadding();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (mBottomSpace != null) {
            if (ScreenUtils.isGestureNavigation()) {
                mBottomSpace.setPadding(mBottomSpace.getPaddingLeft(), mBottomSpace.getPaddingTop(), mBottomSpace.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.sys_bottom_padding_value));
            } else {
                mBottomSpace.setPadding(mBottomSpace.getPaddingLeft(), mBottomSpace.getPaddingTop(), mBottomSpace.getPaddingRight(), 0);
            }
        }

        // The diff must be taken before mLastConfiguration is overwritten below; otherwise the
        // background colour check would always compare the configuration with itself.
        int config_mask = newConfig.diff(mLastConfiguration);
        if ((config_mask & 0x80000000) != 0) {
            updateBackgroundColor();
        }
        mLastConfiguration.setTo(newConfig);

        // In split screen, leftover keyboard padding on the bottom panel is cleared on the next
        // frame.
        if (mBottomPanel.getPaddingBottom() != 0 && ScreenUtils.isInSplitScreen(mActivity)) {
            mBottomPanel.post(() -> resetBottomPadding());
        }
    }

    /**
     * Assigned near the end of onCreate, which is why onConfigurationChanged checks it for null.
     */
    private View mBottomSpace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String whereFrom = BundleUtils.getStringExtra(intent, "come_from", "");
        if (!TextUtils.isEmpty(whereFrom) && "noteswidget".equals(whereFrom)) {
            mFromNotesWidget = true;
        }

        // The animation style is looked up by name in the android package; an id of 0 means it
        // does not exist, so the window keeps its default animations.
        int animStyleId = getResources().getIdentifier("vigourNewBuildActivity", "style", "android");
        if (animStyleId != 0) {
            getWindow().setWindowAnimations(animStyleId);
        }
        setContentView(R.layout.todo_create_activity);

        // An empty list means a fresh start, which initialises the draft store; a list restored
        // from the saved state clears it instead.
        List<TodoCreateBean> todoListBeans = BundleUtils.getParcelableArrayList(savedInstanceState, KEY_TODO_LIST, new ArrayList<>());
        if (todoListBeans.isEmpty()) {
            TodoDraftStore.init(getApplicationContext(), "TodoCreate");
        } else {
            TodoDraftStore.clear("TodoCreate");
        }
        mLastConfiguration = new Configuration();
        mBackgroundView = findViewById(R.id.todo_create_outer_layout);
        mCreateType = BundleUtils.getIntExtra(getIntent(), "createType", 1);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.todo_create_outer_layout), (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        boolean isPrivacyAuth = PrivacyUtils.isAuthorized(this);
        mRecyclerView = (VRecyclerView) findViewById(R.id.todo_recycler);

        // The adapter is told whether privacy authorisation is still missing.
        mAdapter = new TodoCreateAdapter(this, todoListBeans, !isPrivacyAuth);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLineFocusListener(new TodoCreateAdapter.OnLineFocusListener() {
            @Override
            public void onLineFocus(TodoCreateBean content, int position) {
                mCurrentBean = content;
                mCurrentPosition = position;
            }
        });

        mAdapter.setOnItemAddedListener(new TodoCreateAdapter.OnItemAddedListener() {
            @Override
            public void onItemAdded() {
                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(mAdapter.getItemCount() - 1, 0);
            }
        });

        mAdapter.setOnContentChangeListener(new TodoCreateAdapter.OnContentChangeListener() {
            @Override
            public void onContentChanged(boolean hasContent) {
                if (hasContent) {
                    refreshSaveState();
                } else {
                    setSaveEnabled(true);
                }
            }
        });

        mTitleDivider = findViewById(R.id.home_list_divider_line);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 记录列表顶部滑动偏移值
                mRvScroll = recyclerView.computeVerticalScrollOffset();
                if ((mRvScroll > 0 && mAdapter.getData().size() > 2) || mVOffset < 0) {
                    mTitleDivider.setVisibility(View.VISIBLE);
                } else {
                    mTitleDivider.setVisibility(View.GONE);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mRecyclerView.setGridIndent(true);
        mScroller = DisplayUtils.createFastScroller(mRecyclerView);
        mScroller.k0(mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingBottom());
        mScroller.h0(getResources().getColor(R.color.module_base_zoomed_display_color));
        mScroller.i0(true);

        mRecyclerView.addOnLayoutChangeListener(mLayoutChangeListener);
        mScrollLayout = (NestedScrollLayout) findViewById(R.id.scroll_layout);
        mScrollLayout.setNestedListener(mNestedScrollListener);
        // Pads the background view by the system bars. With the keyboard shown, padding is
        // reapplied only when its height is within 200 px of the scroll layout's bottom padding.
        // On an unfolded foldable in portrait it is always reapplied.
        StatusBarUtils.setOnApplyWindowInsetsListener(this, mBackgroundView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // 键盘可见且其高度与mScrollLayout底部padding相差不足200px时，重新设置padding
                if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                    Insets keyboardInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
                    if (Math.abs(keyboardInsets.bottom - mScrollLayout.getPaddingBottom()) < 200) {
                        LogUtils2.warn(TAG, "onApplyWindowInsets: fix keyBoard height");
                        applyKeyboardPadding(insets);
                    }
                }
                if (DeviceTypeChecker.isFoldableDevice() && DeviceTypeChecker.isUnfolded(mActivity) && ScreenUtils.isPortrait(mActivity)) {
                    applyKeyboardPadding(insets);
                }
                return insets;
            }

            // The bottom panel gets the keyboard height minus the navigation bar height, clamped
            // at 0, while the scroll layout gets the full keyboard height. For example, a 900 px
            // keyboard and a 120 px bar give 780 and 900.
            private void applyKeyboardPadding(WindowInsetsCompat insets) {
                int pWidth = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                int hasLoadKeyboardHeight = StatusBarUtils.getNavigationBarHeight();

                int pHeight = Math.max(pWidth - hasLoadKeyboardHeight, 0);
                if (mBottomPanel != null) {
                    mBottomPanel.setPadding(mBottomPanel.getPaddingLeft(), mBottomPanel.getPaddingTop(), mBottomPanel.getPaddingRight(), pHeight);
                }
                if (mScrollLayout != null) {
                    mScrollLayout.setPadding(mScrollLayout.getPaddingLeft(), mScrollLayout.getPaddingTop(), mScrollLayout.getPaddingRight(), pWidth);
                }
            }
        });
        mActivity = this;
        mAlarmLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                ActivityCleaner.wrapResultCallback(this::onAlarmResult));
        mDoneText = (TextView) findViewById(R.id.done_tv);
        mDoneText.setOnClickListener(this);
        FontUtils.setFontWeight(mDoneText, FontUtils.FontWeight.LEGACY_W800, FontUtils.FontWeight.LEGACY_W900);
        DisplayUtils.getStatusBarHeight(this);

        mTodoSymbolIv = findViewById(R.id.todo_symbol_choice_iv);
        mRemindView = findViewById(R.id.icon_tv);
        mCancelLayout = findViewById(R.id.cancel_layout);
        // The control starts disabled on a fresh screen and follows the restored rows otherwise.
        if (todoListBeans.isEmpty()) {
            setSaveEnabled(false);
        } else {
            refreshSaveState();
        }
        mTodoSymbolIv.setOnClickListener(this);
        mRemindView.setOnClickListener(this);
        mCancelLayout.setOnClickListener(this);
        ViewStateBinder.setAccessibilityClassName(mCancelLayout, Button.class.getName());
        // The listener removes itself after the first layout, so the done text's height is added
        // to the list's top padding only once.
        mDoneText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 列表顶部让出完成按钮的高度
                int height = mDoneText.getHeight();
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop() + height, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
                mDoneText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        mPop = new AnimViewBean(this);
        mPop.setOutsideTouchable(true);
        // Dismissing the popup records the time used by the 500 ms guard in onClick; a selection
        // recolours only the focused row.
        mPop.setOnColorSelectListener(new AnimViewBean.OnColorSelectListener() {
            @Override
            public void onDismiss() {
                mLastClickTime = System.currentTimeMillis();
            }

            @Override
            public void onColorSelected(String colorKey) {
                if (mCurrentBean != null) {
                    mCurrentBean.colorKey = colorKey;
                    mAdapter.notifyItemChanged(mCurrentPosition);
                }
            }
        });

        mBottomPanel = findViewById(R.id.todo_bottom_panel);
        // Drives padding during keyboard animations. Each progress step closes the colour popup
        // and sets the scroll layout's bottom padding to the progress value, and at the end the
        // list's bottom padding is set to 20 dp.
        KeyboardInsetsCallback watcher = new KeyboardInsetsCallback(
                1,
                this,
                this,
                mBottomPanel,
                true,
                new KeyboardInsetsCallback.Listener() {
                    @Override
                    public void onChange(int keyboardHeight) {
                        LogUtils2.debug(TAG, "onChange: " + keyboardHeight);
                    }

                    @Override
                    public void onEnd(boolean visible, int keyboardHeight) {
                        LogUtils2.debug(TAG, "onEnd: open = " + visible + ", height = " + keyboardHeight);
                        mRecyclerView.setPadding(
                                mRecyclerView.getPaddingLeft(),
                                mRecyclerView.getPaddingTop(),
                                mRecyclerView.getPaddingRight(),
                                DisplayUtils.dpToPx(20)
                        );

                    }

                    @Override
                    public void onProgress(int progress) {
                        if (mPop != null) mPop.dismiss();
                        if (mScrollLayout != null) {
                            mScrollLayout.setPadding(mScrollLayout.getPaddingLeft(), mScrollLayout.getPaddingTop(), mScrollLayout.getPaddingRight(), progress);
                        }
                    }
                }
        );
        ViewCompat.setWindowInsetsAnimationCallback(getWindow().getDecorView(), watcher);

        // Freeform and split windows start with no bottom padding on the scroll layout.
        if (ScreenUtils.isInFreeformWindow(mActivity) || ScreenUtils.isInSplitScreen(mActivity)) {
            resetScrollPadding();
        }

        updateBackgroundColor();
        // Without privacy authorisation, a request is made, and its result focuses the first row
        // through onPrivacyStateChanged.
        if (!isPrivacyAuth) {
            NotesUtils.requestPrivacyAuth(this, (Consumer<Integer>) this::onPrivacyStateChanged);
        }
        mBottomSpace = findViewById(R.id.todo_create_bottom_space);
        // With gesture navigation the bottom space gets the system bottom padding, and with button
        // navigation it gets none; onConfigurationChanged repeats the same choice.
        if (ScreenUtils.isGestureNavigation()) {
            mBottomSpace.setPadding(mBottomSpace.getPaddingLeft(), mBottomSpace.getPaddingTop(), mBottomSpace.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.sys_bottom_padding_value));
        } else {
            mBottomSpace.setPadding(mBottomSpace.getPaddingLeft(), mBottomSpace.getPaddingTop(), mBottomSpace.getPaddingRight(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null) {
            mRecyclerView.removeOnLayoutChangeListener(mLayoutChangeListener);

        }
        ViewCompat.setWindowInsetsAnimationCallback(getWindow().getDecorView(), null);
        if (mPop != null) {
            mPop.dismiss();
            mPop = null;
        }
        if (mIsFinishEdit) {
            TodoDraftStore.clear("onDestroy");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 隐藏输入键盘
        hideInputKeyboard();
        // 延迟重置mBottomPanel的底部padding
        if (mBottomPanel != null) {
            mBottomPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    mBottomPanel.setPadding(mBottomPanel.getPaddingLeft(), mBottomPanel.getPaddingTop(), mBottomPanel.getPaddingRight(), 0);
                }
            }, 250);
        }
    }

    private void resetBottomPadding() {
        mBottomPanel.setPadding(mBottomPanel.getPaddingLeft(), mBottomPanel.getPaddingTop(), mBottomPanel.getPaddingRight(), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        if (requestCode == 134) {
            handlePermissionResult(grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTodoSymbolIv != null) {
            if (StaticUtils.isNeedModifyBarrierFreeColor(this)) {
                mTodoSymbolIv.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.vigour_ic_label_alpha_line1_black_light));
            } else {
                mTodoSymbolIv.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.vigour_ic_label_vigour_medium_black_light2));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null && mAdapter.getData() != null) {
            ArrayList<TodoCreateBean> todoListBeans = new ArrayList<>(mAdapter.getData());
            outState.putParcelableArrayList(KEY_TODO_LIST, todoListBeans);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapter != null && mAdapter.getData() != null) {
            List<TodoCreateBean> list = mAdapter.getData();
            TodoDraftStore.save(list);
        }
    }

    /**
     * Tries InputMethodManager first. If it reports nothing was hidden, it falls back to the
     * insets controller; any exception is logged and otherwise ignored.
     */
    protected void hideInputKeyboard() {
        // 隐藏输入键盘.
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean isVisibleKeyBoard = imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            LogUtils2.debug(TAG, "hideInputKeyBoard = " + isVisibleKeyBoard);
            if (!isVisibleKeyBoard) {
                WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(mActivity.getWindow(), mBackgroundView);
                if (windowInsetsController != null) {
                    windowInsetsController.hide(WindowInsetsCompat.Type.ime());
                }
            }

        } catch (Exception e) {
            LogUtils2.error(TAG, e.getMessage());
        }
    }

    private void checkAlarmPermission(AlarmInfo alarmInfo, AlarmEditListener reminderCallback) {
        // When PopupManager shows its dialog, the reminder continues only from that dialog's
        // callback. Without the alarm permission, a request is made and no editor opens in this
        // call. Otherwise applyReminder runs directly.
        if (PopupManager.getInstance().showIfNeeded(this, (dialog, which) -> {
            applyReminder(alarmInfo, reminderCallback);
        }, null, 5)) {
            return;
        }
        if (!AlarmPermissionChecker.hasPermission(this)) {
            AlarmPermissionChecker.requestPermission(mActivity);
            return;
        }
        applyReminder(alarmInfo, reminderCallback);
    }

}
