/*
 * Lets the user pick one of several array-backed entries in one of three dialog styles, all built
 * through r_2. Entries, summaries and values come from text array resources. The dialog field is
 * set while a dialog is open and cleared by onDismiss, and DismissRunnable reads it to close the
 * dialog after a pick. selectedIndex marks the checked item and is updated on each pick, and the
 * adapter built for the icon or simple style is kept for later dialogs. A pick sends the change
 * listener the chosen position, not its value, and the dialog closes 300 ms later.
 */
package com.android.notes.setting.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.r_2;

import listdialog.DialogAdapter;
import listdialog.DialogItem;
import theme.ThemeColorManager;

public class NoteListPreferenceOS40 extends Preference implements DialogInterface.OnDismissListener  {
    /**
     * Rebuilt each time a dialog is shown.
     */
    private r_2 dialogBuilder;
    /**
     * Package-private so that DismissRunnable can read it; onDismiss sets it back to null.
     */
    Dialog dialog;
    public static int sDefaultIndex = 1;
    private CharSequence[] entries;
    private CharSequence[] entrySummaries;
    private CharSequence[] entryValues;
    private String value;
    /**
     * Set from setValue through findIndexOfValue, so it is -1 when the value is unknown. It is
     * passed to the dialog or adapter as the checked item.
     */
    private int selectedIndex;
    private boolean shouldPersist;
    private boolean showIcon;
    /**
     * Built by whichever of showIconDialog and showSimpleDialog runs first and reused while
     * non-empty, so that first style decides whether items carry summaries.
     */
    private DialogAdapter adapter;
    private Handler handler = new Handler();

    public NoteListPreferenceOS40(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteListPreferenceOS40(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoteListPreferenceOS40(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public NoteListPreferenceOS40(Context context) {
        super(context);
    }

    private int getValueIndex() {
        return findIndexOfValue(this.value);
    }

    private void onChoiceClick(DialogInterface dialog, int which) {
        // The listener hears the choice before selectedIndex changes. The entry becomes the summary
        // only when shouldPersist is set. Dismissal waits 300 ms, and DismissRunnable re-checks the
        // dialog since it may already be closed.
        Preference.OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
        if (listener != null) {
            // The listener's boolean result is not checked, so the pick is applied either way.
            listener.onPreferenceChange(this, which);
        }
        selectedIndex = which;
        if (shouldPersist) {
            setSummary(entries[which]);
        }
        handler.postDelayed(new DismissRunnable(this), 300L);
    }

    public int findIndexOfValue(String value) {
        // Scans from the end, so if a value appears twice the last position wins. A null value or
        // missing values array gives -1.
        if (value != null && entryValues != null)
            for (int i = this.entryValues.length - 1; i >= 0; i--) {
                if (this.entryValues[i].equals(value)) {
                    return i;
                }
            }
        return -1;
    }

    /**
     * @return 条目数组
     */
    public CharSequence[] getEntries() {
        return entries;
    }

    /**
     * @description: 返回当前 Value 对应的条目字符串
     */
    public String getEntry() {
        int index = getValueIndex();
        // Returns null when the value is unknown or entries is missing or too short.
        return index < 0 || this.entries == null || index >= this.entries.length ? null : this.entries[index].toString();
    }

    /**
     * @description:  取消对话框
     */
    public void dismissDialog() {
        // Only a showing dialog is dismissed and cleared here; onDismiss also clears the field for
        // any other dismissal.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * @param entriesResId
     * @description: 设置条目
     */
    public void setEntries(int entriesResId) {
        entries = getContext().getResources().getTextArray(entriesResId);
    }

    public void setEntrySummaries(int entriesResId) {
        entrySummaries = getContext().getResources().getTextArray(entriesResId);
    }

    public void setEntryValues(int entryValuesResId) {
        entryValues = getContext().getResources().getTextArray(entryValuesResId);
    }

    public void setValue(String value) {
        this.value = value;
        // Updates the checked item only. The summary changes only when a pick is made.
        selectedIndex = findIndexOfValue(value);
    }

    public void showDialog() {
        // A dialog that is already showing blocks a second one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialogBuilder = new r_2(getContext(), -4)
                .F(entries, selectedIndex, (dialog, which) -> onChoiceClick(dialog, which))
                .v(2131755846, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The title is added only when showIcon is set.
        if (showIcon) {
            dialogBuilder.I(getTitle());
        }
        dialog = dialogBuilder.a();
        dialog.setCanceledOnTouchOutside(true);
        // Clearing the field in onDismiss lets the next call build a fresh dialog.
        dialog.setOnDismissListener(this);
        dialog.show();
        // The button tint is applied after show() because AlertDialog creates its buttons only
        // when shown, and getButton returns null before that.
        int buttonTextColor = ThemeColorManager.getInstance().getThemeColor(false);
        if(dialog instanceof VDialog) {
            ((VDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor);
        }else if(dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor);
        }
    }

    public void showDialogByStyle(int style) {
        // Style 1 shows the simple list, style 2 the list with summaries, and 0 or any other value
        // the plain choice dialog.
        switch (style) {
            case 0:
                showDialog();
                break;
            case 1:
                showSimpleDialog();
                break;
            case 2:
                showIconDialog();
                break;
            default:
                showDialog();
                break;

        }
    }

    public void showIconDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Context context = getContext();
        dialogBuilder = new r_2(context, -4).I(getTitle());
        // The arrays entryValues and entrySummaries must each have at least entries.length items,
        // and all three must hold plain Strings for the casts to work.
        if (adapter == null || adapter.isEmpty()) {
            adapter = new DialogAdapter(getContext());

            for (int i = 0; i < entries.length; i++) {
                DialogItem item = new DialogItem();
                item.setValue((String) entryValues[i]);
                item.setTitle((String) entries[i]);
                item.setSummary((String) entrySummaries[i]);

                adapter.getItems().add(item);
            }

            adapter.setShowSummary(true);
        }

        if (adapter != null) {
            // The adapter's checked row is synced to selectedIndex before the dialog is built.
            adapter.setSelectedIndex(selectedIndex);
            dialogBuilder.E(adapter, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Preference.OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                    if (listener != null) {
                        listener.onPreferenceChange(NoteListPreferenceOS40.this, which);
                    }
                    selectedIndex = which;
                    adapter.setSelectedIndex(which);
                    // Here the choice always becomes the summary. showSimpleDialog never passes it, and
                    // onChoiceClick does so only when shouldPersist is set.
                    setSummary(entries[which]);

                    // The dialog field is re-read when the post runs, because the dialog may have
                    // been dismissed in the meantime.
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            Dialog shownDialog = NoteListPreferenceOS40.this.dialog;
                            if (shownDialog != null && shownDialog.isShowing()) {
                                shownDialog.dismiss();
                            }
                        }
                    }, 300L);
                }
            }).v(2131755846, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            selectedIndex = getValueIndex();
            dialogBuilder.F(entries, selectedIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selectedIndex = which;
                    setSummary(entries[which]);
                    dialog.dismiss();
                }

            }).v(2131755846, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }

        dialog = dialogBuilder.a();
        // Tapping outside cancels the dialog, and the dismiss listener clears the field as it does
        // for the other styles.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.show();

        int buttonTextColor = ThemeColorManager.getInstance().getThemeColor(false);
        if(dialog instanceof VDialog) {
            ((VDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor);
        }else if(dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor);
        }
    }

    public void showSimpleDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        Context context = getContext();
        dialogBuilder = new r_2(context, -4).I(getTitle());
        // setShowSummary(false) runs inside the loop, so with an empty entries array it is never
        // called.
        if (adapter == null || adapter.isEmpty()) {
            adapter = new DialogAdapter(getContext());

            for (int i = 0; i < entries.length; i++) {
                DialogItem item = new DialogItem();
                item.setValue((String) entryValues[i]);
                item.setTitle((String) entries[i]);
                adapter.getItems().add(item);
                adapter.setShowSummary(false);
            }
        }
        if (adapter != null) {
            dialogBuilder.E(adapter, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Preference.OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                    if (listener != null) {
                        listener.onPreferenceChange(NoteListPreferenceOS40.this, which);
                    }
                    // Unlike the icon style, a pick here leaves the summary unchanged.
                    selectedIndex = which;
                    adapter.setSelectedIndex(which);
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            Dialog shownDialog = NoteListPreferenceOS40.this.dialog;
                            if (shownDialog != null && shownDialog.isShowing()) {
                                shownDialog.dismiss();
                            }
                        }
                    }, 300L);
                }
            }).v(2131755846, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adapter.setSelectedIndex(selectedIndex);
        } else {
            selectedIndex = getValueIndex();
            dialogBuilder.F(entries, selectedIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selectedIndex = which;
                    dialog.dismiss();
                }

            }).v(2131755846, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }

        dialog = dialogBuilder.a();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.show();

        int buttonTextColor = ThemeColorManager.getInstance().getThemeColor(false);
        if(dialog instanceof VDialog) {
            ((VDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor);
        }else if(dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Once this clears the field, DismissRunnable and dismissDialog do nothing, and the show
        // methods may open a new dialog.
        this.dialog = null;
    }
}
