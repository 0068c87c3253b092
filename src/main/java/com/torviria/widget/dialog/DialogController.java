/*
 * Assembles a dialog panel in code and keeps it in step with its stored content. AlertParams.apply
 * copies a builder's values into the controller's fields, setupView then builds the view tree once
 * and sets it as the dialog content, and refreshLayout pushes the stored title, message, icon,
 * list adapter and button texts into the views, hiding each part that has nothing to show. Setters
 * store a value and call refreshLayout, which does nothing until built is set, so values given
 * before setupView appear when it runs. Button slots are addressed by indexOf, which maps the
 * DialogInterface button constants to positions 0 to 2 in the three parallel button arrays.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

/**
 * Builds and holds the content of a VDialog: icon, title, message (or a progress line in the
 * loading style), an item list (plain, single or multiple choice), a custom view and up to three
 * buttons, all inside the rounded panel. Button and item clicks go to the listeners and dismiss
 * the dialog as an AlertDialog does.
 */
public class DialogController {
    /** Dialog modes: a loading dialog shows a spinner beside its message. */
    public static final int MODE_NORMAL = 0;
    /**
     * Any other value behaves as the normal mode, since only equality with MODE_LOADING is tested.
     */
    public static final int MODE_LOADING = 1;

    private final Context context;
    private final VDialog dialog;
    private final Window window;
    private VCustomRoundRectLayout rootLayout;
    private VCustomRoundRectLayout roundRectLayout;
    private LinearLayout container;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private VCustomScrollView listView;
    private LinearLayout bottomView;
    /**
     * Indexed by indexOf: 0 positive, 1 negative and 2 neutral; the three arrays share these
     * slots.
     */
    private final VButton[] buttons = new VButton[3];
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private CharSequence title;
    private CharSequence subTitle;
    private CharSequence message;
    private Drawable icon;
    private int iconId;
    private View customView;
    private View customTitleView;
    private ListAdapter adapter;
    /**
     * The adapter last given to the list view, so refreshLayout rebinds it only when adapter has
     * changed.
     */
    private ListAdapter boundAdapter;
    /**
     * −1 means no item starts checked.
     */
    private int checkedItem = -1;
    private int listChoiceMode = android.widget.AbsListView.CHOICE_MODE_NONE;
    private DialogInterface.OnClickListener itemsListener;
    private int dialogMode = MODE_NORMAL;
    private boolean buttonsEnabled = true;
    /**
     * Set at the end of setupView; until then the view fields are null and refreshLayout,
     * setDialogMode and getButton skip their work or return null.
     */
    private boolean built;

    DialogController(Context context, VDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    /**
     * Converts dp to whole pixels with the context's display metrics, truncating, e.g. 24 dp at
     * density 2.625 gives 63 px.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    /**
     * Only stores the mode, without touching the views, unlike setDialogMode.
     */
    void applyDialogMode(int mode) {
        this.dialogMode = mode;
    }

    /** Puts a spinner ahead of the message in MODE_LOADING and takes it away in other modes. */
    private void applyLoadingRow(LinearLayout messageRow) {
        // The spinner is always the row's first child, so checking index 0 keeps repeated calls
        // from adding a second one.
        boolean hasSpinner = messageRow.getChildAt(0) instanceof ProgressBar;
        if (dialogMode == MODE_LOADING && !hasSpinner) {
            messageRow.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall), 0);
        } else if (dialogMode != MODE_LOADING && hasSpinner) {
            messageRow.removeViewAt(0);
        }
        // The 12 dp start padding separates the text from the spinner; without a spinner the text
        // starts flush.
        messageView.setPadding(dialogMode == MODE_LOADING ? dp(12) : 0, dp(8), 0, dp(8));
    }

    public void setDialogMode(int mode) {
        this.dialogMode = mode;
        if (built) {
            // messageView sits in a ScrollView inside the message row, so two getParent() steps
            // reach the row.
            applyLoadingRow((LinearLayout) messageView.getParent().getParent());
            refreshLayout();
        }
    }

    boolean isLoadingStyle() {
        return dialogMode == MODE_LOADING;
    }

    /**
     * True only when a custom view exists and it or one of its descendants holds focus.
     */
    boolean needsImeAnimation() {
        return customView != null && customView.findFocus() != null;
    }

    /** Builds the panel and sets it as the dialog's content. */
    void setupView() {
        // The outer layout has no background and centres the rounded panel, which holds the
        // vertical container of all parts.
        rootLayout = new VCustomRoundRectLayout(context);
        rootLayout.setBackground(null);
        roundRectLayout = new VCustomRoundRectLayout(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(24);
        container.setPadding(pad, pad, pad, dp(16));
        roundRectLayout.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(roundRectLayout, new VCustomRoundRectLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        iconView = new ImageView(context);
        container.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A custom title view goes between the icon and the regular title, which is still added.
        if (customTitleView != null) {
            container.addView(customTitleView);
        }
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(titleView);

        LinearLayout messageRow = new LinearLayout(context);
        messageRow.setGravity(Gravity.CENTER_VERTICAL);
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ScrollView messageScroll = new ScrollView(context);
        messageScroll.addView(messageView);
        // The weight lets the scroll take the width left over after the spinner.
        messageRow.addView(messageScroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        applyLoadingRow(messageRow);
        container.addView(messageRow);

        listView = new VCustomScrollView(context);
        // Weight 1 lets the list take leftover height in the container.
        container.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (customView != null) {
            // A view can have only one parent, so the custom view is detached from any earlier one
            // before being added here.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            container.addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        bottomView = new LinearLayout(context);
        bottomView.setOrientation(LinearLayout.HORIZONTAL);
        bottomView.setPadding(0, dp(16), 0, 0);
        // Lays the buttons out left to right as negative, neutral, positive, while storing each in
        // its indexOf slot.
        int[] order = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        for (int which : order) {
            final int index = indexOf(which);
            VButton button = new VButton(context);
            // Each lambda captures its own constant and slot, so a click reports the right which
            // value to the listener.
            button.setOnClickListener(v -> onButtonClick(which, index));
            buttons[index] = button;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.setMarginStart(dp(4));
            lp.setMarginEnd(dp(4));
            bottomView.addView(button, lp);
        }
        container.addView(bottomView);
        dialog.setContentView(rootLayout);
        if (window != null) {
            // Makes the dialog window as wide as its space allows and as tall as the panel.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // built must be set first, or refreshLayout would return at once and the new views would
        // stay empty.
        built = true;
        refreshLayout();
    }

    /**
     * Any value other than the positive or negative constant lands in slot 2, so neutral shares
     * its slot with unknown values.
     */
    private static int indexOf(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return 0;
            case DialogInterface.BUTTON_NEGATIVE:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * The listener runs before the dialog is dismissed, and the dialog is dismissed even when the
     * slot has no listener.
     */
    private void onButtonClick(int which, int index) {
        if (buttonListeners[index] != null) {
            buttonListeners[index].onClick(dialog, which);
        }
        dialog.dismiss();
    }

    /** Shows the parts that have content and hides the others. */
    void refreshLayout() {
        if (!built) {
            return;
        }
        // An icon drawable takes precedence over a resource id; with neither the icon view is
        // hidden.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else if (iconId != 0) {
            iconView.setImageResource(iconId);
        }
        iconView.setVisibility(icon != null || iconId != 0 ? View.VISIBLE : View.GONE);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // The subtitle fills the message line when there is no message.
        CharSequence msg = message != null ? message : subTitle;
        messageView.setText(msg);
        ((View) messageView.getParent().getParent()).setVisibility(TextUtils.isEmpty(msg) && dialogMode != MODE_LOADING
                ? View.GONE : View.VISIBLE);
        // Rebinding only a new adapter keeps the list's scroll and check state across the many
        // refreshLayout calls.
        if (adapter != null && adapter != boundAdapter) {
            boundAdapter = adapter;
            listView.setAdapter(adapter);
            listView.setChoiceMode(listChoiceMode);
            // Marks the initial item and scrolls it into view.
            if (checkedItem >= 0) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (itemsListener != null) {
                    itemsListener.onClick(dialog, position);
                }
                // Plain lists dismiss on a tap; single and multiple choice lists stay open so the
                // user can change the choice.
                if (listChoiceMode != android.widget.AbsListView.CHOICE_MODE_MULTIPLE && listChoiceMode != android.widget.AbsListView.CHOICE_MODE_SINGLE) {
                    dialog.dismiss();
                }
            });
        }
        listView.setVisibility(adapter != null ? View.VISIBLE : View.GONE);
        boolean anyButton = false;
        // Each slot with empty text is hidden; the enabled flag applies to all three alike.
        for (int i = 0; i < 3; i++) {
            boolean has = !TextUtils.isEmpty(buttonTexts[i]);
            buttons[i].setText(buttonTexts[i]);
            buttons[i].setVisibility(has ? View.VISIBLE : View.GONE);
            buttons[i].setEnabled(buttonsEnabled);
            anyButton |= has;
        }
        // With all three texts empty the whole button bar is hidden, dropping its top padding as
        // well.
        bottomView.setVisibility(anyButton ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        refreshLayout();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        refreshLayout();
    }

    /**
     * Swapping views removes the old custom view first, so at most one is in the container.
     */
    public void setView(View view) {
        if (built && container != null && customView != null && customView != view) {
            container.removeView(customView);
        }
        this.customView = view;
        if (built && container != null && view.getParent() == null) {
            // Inserting before the last child, the button bar, keeps the custom view above the
            // buttons; a view that already has a parent is not added.
            container.addView(view, container.getChildCount() - 1);
        }
    }

    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener, Object msg,
            Drawable icon) {
        // Text and listener go to the slot from indexOf, and refreshLayout shows or hides the
        // button at once.
        int index = indexOf(which);
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
        refreshLayout();
    }

    public void setButtonsEnabled(boolean enabled) {
        this.buttonsEnabled = enabled;
        refreshLayout();
    }

    public VButton getButton(int which) {
        // Null until setupView has created the buttons.
        return built ? buttons[indexOf(which)] : null;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public View getBottomView() {
        return bottomView;
    }

    public VCustomScrollView getListView() {
        return listView;
    }

    public View getContainerView() {
        // Returns the same outer layout as getRootLayout.
        return rootLayout;
    }

    public VCustomRoundRectLayout getRootLayout() {
        return rootLayout;
    }

    public VCustomRoundRectLayout getRoundRectLayout() {
        return roundRectLayout;
    }

    /** Drops the views and listeners so a leaked dialog keeps nothing alive. */
    public void onDestroy() {
        // Clears the button and item listeners and the custom view and adapter references; the
        // next refreshLayout would then hide the list, since adapter is null.
        for (int i = 0; i < 3; i++) {
            buttonListeners[i] = null;
        }
        itemsListener = null;
        customView = null;
        adapter = null;
    }

    /** The builder's parameters. */
    public static class AlertParams {
        public final Context context;
        public CharSequence title;
        public CharSequence subTitle;
        public CharSequence message;
        public Drawable icon;
        public int iconId;
        public View customTitleView;
        public View customView;
        /**
         * Inflated only when customView is null.
         */
        public int customViewLayoutRes;
        public boolean viewSpacingSpecified;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public Drawable positiveIcon;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public Drawable negativeIcon;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener neutralListener;
        public Drawable neutralIcon;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener itemsListener;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        public AdapterView.OnItemSelectedListener itemSelectedListener;
        /**
         * Initial and current check state per item for multiple choice; clicks write back into
         * this same array.
         */
        public boolean[] checkedItems;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        public int checkedItem = -1;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public boolean inverseBackgroundForced;
        public boolean needSpecialMeasureListView;
        public boolean recycleOnMeasure = true;
        public int dialogMode;

        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Writes straight into the controller's fields without calling refreshLayout, so on an
         * already built controller the values show only after the next refresh.
         */
        public void apply(DialogController c) {
            c.title = title;
            c.subTitle = subTitle;
            c.message = message;
            c.icon = icon;
            c.iconId = iconId;
            c.customTitleView = customTitleView;
            c.dialogMode = dialogMode;
            // A given view wins over a layout resource; the resource is inflated without a parent,
            // and setupView supplies the layout params when it adds the view.
            if (customView != null) {
                c.customView = customView;
            } else if (customViewLayoutRes != 0) {
                c.customView = LayoutInflater.from(context).inflate(customViewLayoutRes, null);
            }
            // The spacing is applied as padding to the custom view, whichever way it was obtained.
            if (c.customView != null && viewSpacingSpecified) {
                c.customView.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            }
            // Slots 0, 1 and 2 match indexOf for positive, negative and neutral.
            c.buttonTexts[0] = positiveText;
            c.buttonListeners[0] = positiveListener;
            c.buttonTexts[1] = negativeText;
            c.buttonListeners[1] = negativeListener;
            c.buttonTexts[2] = neutralText;
            c.buttonListeners[2] = neutralListener;
            applyList(c);
        }

        /**
         * Picks the list source in order: an explicit adapter, then a cursor, then the items
         * array; with none the controller gets a null adapter and hides the list.
         */
        private void applyList(final DialogController c) {
            ListAdapter listAdapter = adapter;
            if (listAdapter == null && cursor != null) {
                // The row layout follows the choice mode: multiple choice, single choice, or a
                // plain text row; multiple wins if both flags are set.
                listAdapter = new SimpleCursorAdapter(context, isMultiChoice
                        ? android.R.layout.simple_list_item_multiple_choice
                        : isSingleChoice ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_1,
                        cursor, new String[]{labelColumn}, new int[]{android.R.id.text1}, 0);
            } else if (listAdapter == null && items != null) {
                listAdapter = new ArrayAdapter<CharSequence>(context, isMultiChoice
                        ? android.R.layout.simple_list_item_multiple_choice
                        : isSingleChoice ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_1, android.R.id.text1, items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        // As each row is built, its check state is copied from checkedItems into
                        // the list; the bounds check skips positions beyond the array.
                        if (isMultiChoice && checkedItems != null && v instanceof CheckedTextView
                                && position < checkedItems.length && parent instanceof android.widget.ListView) {
                            ((android.widget.ListView) parent).setItemChecked(position, checkedItems[position]);
                        }
                        return v;
                    }
                };
            }
            c.adapter = listAdapter;
            c.checkedItem = checkedItem;
            if (isMultiChoice) {
                c.listChoiceMode = android.widget.AbsListView.CHOICE_MODE_MULTIPLE;
                // The list has already flipped the item's check state when its item-click listener
                // runs, so the value read here is the new one; it is stored back into checkedItems
                // and then passed to the multi-choice listener.
                c.itemsListener = (d, which) -> {
                    boolean checked = c.listView.isItemChecked(which);
                    if (checkedItems != null && which < checkedItems.length) {
                        checkedItems[which] = checked;
                    }
                    if (multiChoiceListener != null) {
                        multiChoiceListener.onClick(d, which, checked);
                    }
                };
            } else {
                // The caller's item listener is used unchanged; with single choice the dialog
                // stays open after a tap, and with neither flag it is dismissed.
                c.listChoiceMode = isSingleChoice ? android.widget.AbsListView.CHOICE_MODE_SINGLE : android.widget.AbsListView.CHOICE_MODE_NONE;
                c.itemsListener = itemsListener;
            }
        }
    }
}
