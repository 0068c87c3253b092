/*
 * Shows a centered dialog with a text field for a folder name and confirm and cancel buttons. The
 * views are built in initViews, which runs from onCreate, so the fields stay null until the dialog
 * has been created. On confirm, the text is read as it stands, including empty text, and handed to
 * the folder fragment the host activity returns at click time; either button then closes the
 * dialog.
 */
package com.android.notes.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.notes.Notes;
import com.android.notes.NotesFolderFragment;
import com.android.notes.R;

public class FolderNameDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private NotesFolderFragment folderNameListener;

    private TextView confirmButton;
    private TextView cancelButton;
    private TextView titleView;
    private EditText folderNameEdit;

    protected FolderNameDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    public void initViews() {
        View thisView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_layout, null);
        setContentView(thisView);
        Window window = getWindow();//得到对话框窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);//居中显示
        // These padding values are raw pixels, not scaled by screen density.
        window.getDecorView().setPadding(35, 15, 35, 15); // 设置窗口内边距
        window.setAttributes(wl);

        window.setSoftInputMode(
                // 总是弹出输入法，并调整窗口大小
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        confirmButton = (TextView) thisView.findViewById(R.id.button_confirm);
        cancelButton = (TextView) thisView.findViewById(R.id.button_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Looks up the same field as folderNameEdit below, so focus goes to the field whose text
        // is later submitted.
        EditText edit = (EditText) thisView.findViewById(R.id.folderName_editText);
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();

        titleView = (TextView) thisView.findViewById(R.id.alert_Title);
        folderNameEdit = (EditText) thisView.findViewById(R.id.folderName_editText);
    }

    @Override
    public void onClick(View v) {
        // The context must be the Notes activity or this cast throws; the fragment is fetched on
        // every click, so a null result only skips the submit and the dialog still closes.
        folderNameListener = ((Notes) context).getFolderFragment();
        switch (v.getId()) {
            case R.id.button_confirm:
                //将输入的文件夹名提交给回调
                if (folderNameListener != null){
                    folderNameListener.submitFolderName(folderNameEdit.getText().toString());
                }
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.button_cancel:
                if (isShowing()) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the confirm button for true and the cancel button for false; both are null before
     * onCreate has run.
     */
    public TextView getButton(boolean isPositive) {
        return isPositive ? confirmButton : cancelButton;
    }
}
