package com.android.notes.todo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.todo.entity.TodoCreateBean;
import com.android.notes.todo.view.LineTextView;
import com.android.notes.todo.view.TodoTextWatcher;
import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResourceUtils2;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.widget.edittext.VEditText;
import com.vivo.camerascan.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import alarmformat.AlarmTimeFormatter;
import colorkey.ColorKeyAllocator;
import focus.TextFocusListener;
import theme.ThemeColorManager;

public class TodoCreateAdapter extends RecyclerView.Adapter {
    private static final String TAG = "TodoCreateAdapter";
    /**
     * One-shot focus targets set by addNextItem and the Delete key. They use 0 as "none", so row 0
     * can never be their target, and bindItem resets each one after use.
     */
    private int nextPosition;
    private int deletedPosition;
    private int newItemPosition;
    private OnLineFocusListener lineFocusListener;
    private int addCount = 0;
    private List<TodoCreateBean> dataList;
    private Context context;
    private Activity activity;
    private OnItemAddedListener itemAddedListener;
    /**
     * Row to re-focus on each bind, with -1 for none. It is updated whenever a row gains focus.
     */
    private int restoreFocusPosition = -1;
    private boolean autoFocusFirst = false;
    /**
     * Adapter position of the row that last gained focus. The watcher's focus callback only writes
     * text back for this row.
     */
    private int currentFocusPosition = 0;
    private boolean suppressAnimation;
    /**
     * One-shot row whose next bind requests focus and the soft keyboard, with -1 for none.
     */
    private int showKeyboardPosition = -1;
    private boolean noAutoFocus = false;
    private OnContentChangeListener contentChangeListener;
    /**
     * Colour key given to every row this adapter creates. It is assigned only on the empty-list
     * branch of the constructor.
     */
    private String defaultColorKey;

    public TodoCreateAdapter(Context mContext, List<TodoCreateBean> data, boolean noCreate) {
        dataList = data;
        // Only an empty list gets a seed row, and only then are autoFocusFirst and noAutoFocus
        // set.
        if (dataList.isEmpty()) {
            TodoCreateBean todoBean = new TodoCreateBean();
            String lastColorKey = NotesUtils.getLastColorKey();
            if (TextUtils.isEmpty(lastColorKey)) {
                defaultColorKey = ToDoConstants.colorKeysShort[0];
            } else {
                defaultColorKey = ToDoConstants.colorKeysShort[(Arrays.asList(ToDoConstants.colorKeysShort).indexOf(lastColorKey) + 1) % ToDoConstants.colorKeysShort.length];
            }
            todoBean.colorKey = defaultColorKey;
            addCount++;
            dataList.add(todoBean);
            autoFocusFirst = true;
            noAutoFocus = noCreate;
        }
        this.context = mContext;
        // The cast requires the context to be an Activity, otherwise it throws ClassCastException.
        // The Activity's window is used by the keyboard fallback.
        activity = (Activity) mContext;
    }

    public void setOnItemAddedListener(OnItemAddedListener listener) {
        this.itemAddedListener = listener;
    }

    public void setOnLineFocusListener(OnLineFocusListener listener) {
        this.lineFocusListener = listener;
    }

    public void setOnContentChangeListener(OnContentChangeListener listener) {
        this.contentChangeListener = listener;
    }

    public List<TodoCreateBean> getData() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((TodoCreateViewHolder) holder, position);
    }

    @NonNull
    @Override
    public TodoCreateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131493731, parent, false);
        return new TodoCreateViewHolder(view);

    }

    /**
     * Runs on every bind of a row. Because views are recycled, each step sets both branches of its
     * state instead of assuming a fresh view.
     */
    public void bindItem(TodoCreateViewHolder holder, int position) {
        LogUtils2.debug(TAG, " onBindViewHolder: position:" + position);
        // A freshly appended row starts fully transparent and is faded in further down in this
        // same bind.
        if (newItemPosition != 0 && position == newItemPosition) {
            holder.animatedView.setAlpha(0);
        } else {
            holder.animatedView.setAlpha(1f);
        }
        // A new drawable is built on each bind, coloured by mapping the row's colour key through
        // colorBackgroundResIds, with corner radius 4.
        VRoundedCornerDrawable drawable = new VRoundedCornerDrawable();
        drawable.setColor(ColorKeyAllocator.getColorByKey(ToDoConstants.colorBackgroundResIds, dataList.get(position).colorKey));
        ThemeColorManager.getInstance().applyCornerRadius(4, drawable);
        holder.container.setBackground(drawable);
        String content = dataList.get(position).content;
        holder.editText.setText(content);
        // Empty rows dim the content to alpha 0.2. Filled rows animate from their current alpha
        // back to 1.
        if (TextUtils.isEmpty(content)) {
            createAlphaAnimator(holder.rootView, 0f, 0.2f).start();
        } else {
            createAlphaAnimator(holder.rootView, holder.rootView.getAlpha(), 1f).start();
        }
        FontUtils.applyDefaultFontToTextView(holder.editText, DeviceTypeChecker.isLargeScreenStyle() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W750);
        String hint = context.getResources().getString(2131756520);
        // Only the first row, while empty, shows the hint text and the separate hint view.
        if (TextUtils.isEmpty(content) && position == 0) {
            holder.editText.setHint(hint);
            holder.hintText.setVisibility(View.VISIBLE);
        } else {
            holder.editText.setText(content);
            holder.editText.setHint("");
            holder.hintText.setVisibility(View.GONE);
        }
        // A new watcher is made on each bind. The one left in the view's plain tag by an earlier
        // bind is removed first, so a recycled EditText does not keep reporting for rows it used
        // to show.
        TodoTextWatcher watcher = new TodoTextWatcher(holder.editText);
        watcher.setFocusListener(new TextFocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                updateFocusAlpha(hasFocus, holder.rootView);
                // Reads the live adapter position, because inserts and deletes can shift the row
                // after it was bound. The hint logic below still uses the captured bind position.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition >= 0 && dataList.size() > currentPosition && currentPosition == currentFocusPosition) {
                    dataList.get(currentPosition).content = holder.editText.getText().toString();
                }
                // Only row 0, while it is the focused row, toggles its hint. The hint view fades
                // only when the export-project setting is on.
                if (position == 0 && position == currentFocusPosition && hasFocus) {
                    if (AppSettingsUtils.isExportProject() && holder.hintText.getVisibility() == View.GONE) {
                        holder.hintText.setVisibility(View.VISIBLE);
                        fadeView(holder.hintText, 0, 1);
                    }
                    holder.editText.setHint(hint);
                } else if (position == 0 && position == currentFocusPosition) {
                    if (AppSettingsUtils.isExportProject() && holder.hintText.getVisibility() == View.VISIBLE) {
                        fadeView(holder.hintText, 1, 0);
                    }
                }
                if (contentChangeListener != null) {
                    contentChangeListener.onContentChanged(hasFocus);
                }
            }

            @Override
            public void onEnterPressed() {
                addNextItem(holder.editText, holder.getAdapterPosition());
            }
        });
        if (holder.editText.getTag() instanceof TodoTextWatcher) {
            holder.editText.removeTextChangedListener((TodoTextWatcher) holder.editText.getTag());
        }
        holder.editText.setTag(2131299391, watcher);

        holder.editText.addTextChangedListener(watcher);
        holder.editText.setTag(watcher);
        holder.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils2.debug(TAG, "onKey: keyCode:" + keyCode);
                // Only key-down events act, so one press of Delete or Enter is handled once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        int currentPosition = holder.getAdapterPosition();
                        // An empty row other than the first is dropped. deletedPosition makes the
                        // rebind of the row above take focus with the cursor at its end. For
                        // example, deleting row 3 focuses row 2.
                        if (holder.editText.length() == 0 && currentPosition > 0) {
                            LogUtils2.debug(TAG, "  onKeyDel  : position:" + currentPosition);
                            deletedPosition = currentPosition;
                            notifyItemRemoved(currentPosition);
                            dataList.remove(currentPosition);
                            notifyItemChanged(currentPosition - 1);
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_ENTER:
                        addNextItem(holder.editText, holder.getAdapterPosition());
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils2.debug(TAG, " <onFocusChange> hasFocus: " + hasFocus + ", position:" + position);
                if (hasFocus) {
                    // Recorded before the focus callback's write-back, so the watcher only copies
                    // text for the row that actually holds focus.
                    currentFocusPosition = holder.getAdapterPosition();
                    // On large screens the row's bottom panel fades in over 500 ms when the row
                    // gains focus, and fades out when it loses focus.
                    if (DeviceTypeChecker.isLargeScreenStyle()) {
                        holder.toolbar.setVisibility(View.VISIBLE);
                        if (!suppressAnimation) {
                            holder.toolbar.setAlpha(0f);
                            createFadeAnimator(holder.toolbar, 0f, 1f).start();
                        } else {
                            holder.toolbar.setAlpha(1f);
                        }
                    }
                } else {
                    if (DeviceTypeChecker.isLargeScreenStyle()) {
                        if (!suppressAnimation) {
                            createFadeAnimator(holder.toolbar, 1f, 0f).start();
                        } else {
                            holder.toolbar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                int currentPosition = holder.getAdapterPosition();
                // Losing focus saves the edited text into the bean. Gaining focus makes this row
                // the one to restore and reports it to the line-focus listener.
                if (!hasFocus && currentPosition >= 0 && dataList.size() > currentPosition) {
                    dataList.get(currentPosition).content = holder.editText.getText().toString();
                } else if (hasFocus && currentPosition >= 0 && dataList.size() > currentPosition) {
                    restoreFocusPosition = currentPosition;
                    if (lineFocusListener != null) {
                        lineFocusListener.onLineFocus(dataList.get(currentPosition), currentPosition);
                    }
                }
            }
        });
        // Focus the first line once and show the keyboard when the list was created empty
        if (!noAutoFocus && autoFocusFirst && position == 0) {
            // The keyboard request is delayed 30 ms, so it runs after the requestFocus below has
            // taken effect.
            holder.editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputKeyboard(holder.editText);
                }
            }, 30);
            holder.editText.requestFocus();
            // Cleared so that later binds of row 0 do not grab focus again.
            autoFocusFirst = false;
        }


        // A newly appended row takes focus and is reported as the focused line. It fades in over
        // 500 ms only on large screens; otherwise it simply becomes opaque.
        if (newItemPosition != 0 && position == newItemPosition) {
            holder.editText.requestFocus();
            if (lineFocusListener != null) {
                LogUtils2.debug(TAG, " <mNextLinePosition>  mNextLinePosition:" + position);
                restoreFocusPosition = position;
                lineFocusListener.onLineFocus(dataList.get(position), position);
            }
            if (DeviceTypeChecker.isLargeScreenStyle()) {
                createFadeAnimator(holder.animatedView, 0f, 1f).start();
            } else {
                holder.animatedView.setAlpha(1f);
            }
            newItemPosition = 0;
        }

        // restoreFocusPosition is not reset here, so every bind of that row re-focuses it and
        // moves the cursor to the end, until another row gains focus.
        if (position == restoreFocusPosition) {
            holder.editText.requestFocus();
            holder.editText.setSelection(holder.editText.getText().length());
        }

        if (nextPosition != 0 && position == nextPosition) {
            holder.editText.requestFocus();
            holder.editText.setSelection(holder.editText.getText().length());
            nextPosition = 0;
        }

        if (deletedPosition != 0 && position == deletedPosition - 1) {
            holder.editText.requestFocus();
            holder.editText.setSelection(holder.editText.getText().length());
            deletedPosition = 0;
        }

        AlarmInfo alarmInfo = dataList.get(position).getAlarmInfo();
        // An alarm time of 0 or -1 counts as no reminder and hides the tip.
        if (alarmInfo == null || alarmInfo.getAlarmTime() == 0 || alarmInfo.getAlarmTime() == -1) {
            holder.alarmText.setVisibility(View.GONE);
            holder.alarmText.setText("");
            if (ResourceUtils2.isWideLayout()) {
                // On wide layouts the edit text's bottom constraint is restored to the value
                // captured when the holder was created.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.editText.getView().getLayoutParams();
                params.bottomToBottom = holder.editBottomToBottom;
                holder.editText.getView().setLayoutParams(params);
            }
        } else {
            String time = AlarmTimeFormatter.formatAlarmTime(context, alarmInfo.getAlarmTime(), alarmInfo.getRepeatMode());
            holder.alarmText.setVisibility(View.VISIBLE);
            holder.alarmText.setText(time);
            if (ResourceUtils2.isWideLayout()) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.editText.getView().getLayoutParams();
                // -1 is ConstraintLayout's UNSET, which frees the edit text's bottom so the alarm
                // tip can sit below it.
                params.bottomToBottom = -1;
                holder.editText.getView().setLayoutParams(params);
            }
        }

        // Consumes a request made by requestKeyboardAt once that row is bound.
        if (showKeyboardPosition != -1 && showKeyboardPosition == position) {
            holder.editText.requestFocus();
            showInputKeyboard(holder.editText);
            showKeyboardPosition = -1;
        }
        // Off large screens the panel is GONE and takes no space. On large screens it keeps its
        // space and is only shown for the focused row.
        if (!DeviceTypeChecker.isLargeScreenStyle()) {
            holder.toolbar.setVisibility(View.GONE);
        } else {
            if (holder.editText.isFocused()) {
                holder.toolbar.setVisibility(View.VISIBLE);
            } else {
                holder.toolbar.setVisibility(View.INVISIBLE);
            }
            holder.toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is consumed without any further action
                }
            });
            holder.toolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is consumed without any further action
                }
            });
        }
    }

    /**
     * The row whose reminder was just set: its next bind shows the alarm tip and gives the row its
     * focus back, with the cursor at the end.
     */
    public void updateAlarmState(int position) {
        // Out-of-range positions are ignored. The change only shows when the caller rebinds that
        // row.
        if (position >= 0 && position < dataList.size()) {
            restoreFocusPosition = position;
        }
    }

    public void requestKeyboardAt(int position) {
        // There is no range check, and nothing is rebound here. The request waits until that
        // position is next bound.
        showKeyboardPosition = position;
    }

    /**
     * A focused row animates its content to alpha 0.2; an unfocused one animates it back to 1.
     */
    private void updateFocusAlpha(boolean hasFocus, View rootView) {
        if (!hasFocus) {
            createAlphaAnimator(rootView, rootView.getAlpha(), 1f).start();
        } else {
            createAlphaAnimator(rootView, rootView.getAlpha(), 0.2f).start();
        }
    }

    private void showInputKeyboard(VEditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // If the input method manager declines, the window insets controller is asked to show
            // the IME instead.
            boolean show = imm.showSoftInput(editText, 0);
            LogUtils2.debug(TAG, "showInputKeyboard = " + show);
            if (!show) {
                WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(activity.getWindow(), editText);
                if (insetsController != null) {
                    insetsController.show(WindowInsetsCompat.Type.ime());
                }
            }
        }
    }

    /**
     * Takes 500 ms and is returned unstarted. Fading to 0 ends, or is cancelled, as INVISIBLE, so
     * the view keeps its layout space.
     */
    private Animator createFadeAnimator(View view, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (to == 0) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (to == 0) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        return animator;
    }

    /**
     * Starts itself and takes 250 ms. It ends, or is cancelled, as VISIBLE when the target is 1
     * and as GONE otherwise.
     */
    private void fadeView(View view, int from, int to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        animator.setDuration(250);
        animator.setInterpolator(new PathInterpolator(0.4f, 0f, 0.6f, 1));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (to == 1) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (to == 1) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    /**
     * Takes 250 ms with the same curve as fadeView, and is returned unstarted for the caller to
     * start.
     */
    private Animator createAlphaAnimator(View view, float fromAlpha, float toAlpha) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha);
        animator.setDuration(250);
        animator.setInterpolator(new PathInterpolator(0.4f, 0f, 0.6f, 1));
        return animator;
    }

    public interface OnItemAddedListener {
        void onItemAdded();
    }

    public interface OnTodoAdapterEvent {

    }

    public interface OnLineFocusListener {
        void onLineFocus(TodoCreateBean bean, int position);
    }

    public interface OnContentChangeListener {
        void onContentChanged(boolean hasFocus);
    }

    private void addNextItem(VEditText editText, int position) {
        // Ten rows is the limit. At ten, Enter only shows a toast.
        if (dataList.size() >= 10) {
            ToastUtils.INSTANCE.showToastResource(2131757818, Toast.LENGTH_SHORT);
            return;
        }
        // An empty row does nothing on Enter.
        if (dataList.size() < 10 && editText.length() != 0) {
            // Enter on an inner row moves focus to the row below through nextPosition. Enter on
            // the last row appends one. For example, with three rows, Enter on row 2 appends row 3
            // and sets newItemPosition to 3.
            if (position < dataList.size() - 1) {
                nextPosition = position + 1;
                notifyItemChanged(nextPosition);
            } else {
                TodoCreateBean todoBean = new TodoCreateBean();
                todoBean.colorKey = defaultColorKey;
                addCount++;
                dataList.add(todoBean);
                newItemPosition = dataList.size() - 1;
                // The insertion is only announced to the RecyclerView off large screens.
                if (!DeviceTypeChecker.isLargeScreenStyle()) {
                    notifyItemInserted(newItemPosition);
                }
                if (itemAddedListener != null) {
                    itemAddedListener.onItemAdded();
                }
            }
            // Row 0 is rebound so its hint reflects its new content.
            if (position == 0) {
                notifyItemChanged(0);
            }
        }
    }

    /**
     * Returns null when the adapter was given a non-empty list.
     */
    public String getColorKey() {
        return defaultColorKey;
    }

    public class TodoCreateViewHolder extends BaseViewHolder {
        public View rootView;
        public VEditText editText;
        public LineTextView lineText;
        public TextView alarmText;
        public ConstraintLayout container;
        public TextView hintText;
        public View animatedView;
        public View toolbar;
        public ImageView toolbarLeftButton;
        public ImageView toolbarRightButton;
        /**
         * Bottom constraint of the edit text as inflated. It is UNSET if the edit text is not
         * inside a ConstraintLayout, and it is restored when a row has no reminder.
         */
        int editBottomToBottom;

        public TodoCreateViewHolder(View view) {
            super(view);
            this.rootView = view.findViewById(R.id.animated_content);
            this.editText = view.findViewById(R.id.todo_text_edit);
            ViewGroup.LayoutParams editParams = this.editText.getView().getLayoutParams();
            this.editBottomToBottom = editParams instanceof ConstraintLayout.LayoutParams
                    ? ((ConstraintLayout.LayoutParams) editParams).bottomToBottom : ConstraintLayout.LayoutParams.UNSET;
            this.lineText = view.findViewById(R.id.todo_strike_line);
            this.alarmText = view.findViewById(R.id.todo_alarm_tips);
            AppSettingsUtils.switchNightmode(this.alarmText, 0);
            this.container = view.findViewById(R.id.todo_card_container);
            this.hintText = view.findViewById(R.id.hint);
            this.animatedView = view.findViewById(R.id.animated_content_alpha);
            this.toolbar = view.findViewById(R.id.todo_bottom_panel);
            this.toolbarLeftButton = view.findViewById(R.id.toolbar_keyboard);
            this.toolbarRightButton = view.findViewById(R.id.toolbar_add);
        }

        /**
         * Does the same as the first-row auto-focus, and clears autoFocusFirst so a later bind
         * does not repeat it.
         */
        public void focusAndShowKeyboard() {
            this.editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TodoCreateViewHolder.this.getOuterAdapter().showInputKeyboard(editText);
                }
            }, 30);
            this.editText.requestFocus();
            autoFocusFirst = false;
        }

        final TodoCreateAdapter getOuterAdapter() {
            return TodoCreateAdapter.this;
        }
    }
}
