package com.android.notes.handwritten.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The menus and dialogs of the handwritten note screens: the preview's more, share and export
 * menus, the editor's two menus, the rename dialog and the unlock asked for before an encrypted
 * note changes; and which open notes were changed, for the lists to reload them.
 */
public class HandwrittenManager {
    private static final String TAG = "HandwrittenManager";
    private static HandwrittenManager instance;

    private final Map<String, Boolean> noteStates = new HashMap<>();
    private PopupMenu menu;
    private ItemClickListener menuItemClickListener;

    /** Told the position of the item tapped in a menu. */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static synchronized HandwrittenManager getInstance() {
        if (instance == null) {
            instance = new HandwrittenManager();
        }
        return instance;
    }

    /** Drops the open menu and the changed-note marks (the screens are closed). */
    public void release() {
        dismissMenu();
        menuItemClickListener = null;
        noteStates.clear();
    }

    public void setMenuItemClickListener(ItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /** The preview's more menu: delete, encrypt (or decrypt), share, export; the set listener gets the tap. */
    public void showMoreMenu(Activity activity, View anchor, boolean isEncrypted, boolean canShare, boolean canRename, boolean canExport) {
        showMenu(activity, anchor, new String[]{activity.getString(R.string.delete),
                activity.getString(isEncrypted ? R.string.handwritten_decrypt : R.string.handwritten_encrypt),
                activity.getString(R.string.handwritten_share), activity.getString(R.string.handwritten_export)},
                position -> {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onItemClick(position);
                    }
                });
    }

    /** Share some pages (0) or the whole note (1). */
    public void showShareMenu(Activity activity, View anchor, boolean canSelect, boolean canShareNote, ItemClickListener listener) {
        showMenu(activity, anchor, new String[]{activity.getString(R.string.handwritten_share_pages),
                activity.getString(R.string.handwritten_share_note)}, listener);
    }

    /** Export some pages (0) or the whole note (1). */
    public void showExportMenu(Activity activity, View anchor, boolean canSelect, boolean canExportNote, ItemClickListener listener) {
        showMenu(activity, anchor, new String[]{activity.getString(R.string.handwritten_export_pages),
                activity.getString(R.string.handwritten_export_note)}, listener);
    }

    /** The editor's first menu: insert a picture (0), share the note (1). */
    public void showPrimaryMenu(Activity activity, View anchor, ItemClickListener listener) {
        showMenu(activity, anchor, new String[]{activity.getString(R.string.handwritten_insert_picture),
                activity.getString(R.string.handwritten_share)}, listener);
    }

    /** The editor's second menu: import a PDF (0), print the note (1). */
    public void showSecondaryMenu(Activity activity, View anchor, ItemClickListener listener) {
        showMenu(activity, anchor, new String[]{activity.getString(R.string.handwritten_insert_pdf),
                activity.getString(R.string.handwritten_print)}, listener);
    }

    private void showMenu(Activity activity, View anchor, String[] items, ItemClickListener listener) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        dismissMenu();
        menu = new PopupMenu(activity, anchor);
        for (int i = 0; i < items.length; i++) {
            menu.getMenu().add(Menu.NONE, i, i, items[i]);
        }
        menu.setOnMenuItemClickListener(item -> {
            if (listener != null) {
                listener.onItemClick(item.getItemId());
            }
            return true;
        });
        menu.show();
    }

    public void dismissMenu() {
        if (menu != null) {
            menu.dismiss();
            menu = null;
        }
    }

    /** Asks for a new title; a title that is not empty goes to the callback. */
    public void showRenameDialog(Activity activity, String title, Consumer<String> callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        EditText editText = new EditText(activity);
        editText.setId(R.id.handwritten_rename_edit);
        editText.setSingleLine(true);
        editText.setText(title);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.handwritten_rename)
                .setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String newTitle = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(newTitle)) {
                        callback.accept(newTitle);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Starts the system's lock screen; the fragment gets its result under requestCode. */
    public void checkPassword(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric"));
        intent.putExtra("package_name", "com.android.notes");
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils2.error(TAG, "checkPassword: no lock screen " + e);
        }
    }

    /** Marks the note with this id as changed (true) so that the lists reload it. */
    public void updateNoteState(String noteId, boolean changed) {
        if (noteId != null) {
            noteStates.put(noteId, changed);
        }
    }


    /** The bean changed by the preview (title, encryption) is marked for the lists. */
    public void updateNote(Activity activity, NoteHandwrittenBean bean) {
        if (bean != null) {
            updateNoteState(bean.getId(), true);
        }
    }
}
