/*
 * Title bar for the image preview screen. It inflates its layout into itself and caches the back,
 * OCR, save, share, export, confirm and subtitle views, plus undo and redo controls taken from an
 * EditorHistoryLayout. The hosting screen attaches click handlers by numeric index through
 * setButtonClickListener and toggles enabled state or visibility through the setters. Every setter
 * and getter relies on initViews having filled these fields first.
 */
package com.android.notes.ocrfeatures.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.FontUtils;
import com.android.notes.widget.EditorHistoryLayout;

public class PreviewImageTitleView extends LinearLayout {

    private ImageButton backButton = null ;
    private ImageButton ocrButton = null ;
    private ImageButton saveButton = null ;
    private ImageButton shareButton = null ;
    private TextView confirmButton;
    private Context context ;

    private View undoButton ;
    private View redoButton ;

    private EditorHistoryLayout editHistoryLayout;

    private ImageButton exportButton ;

    private TextView subtitleView ;

    /**
     * Dims share, save and export to 30% alpha and disables them, so the three always switch as a
     * group; other buttons are left alone.
     */
    public void setSaveAndShareBtnEnable(boolean enable) {
        shareButton.setAlpha(enable ? 1f : 0.3f);
        shareButton.setEnabled(enable);
        saveButton.setAlpha(enable ? 1.0f : 0.3f);
        saveButton.setEnabled(enable);
        exportButton.setAlpha(enable ? 1f : 0.3f);
        exportButton.setEnabled(enable);
    }


    public PreviewImageTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        initViews() ;
    }

    public PreviewImageTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with this as the root attaches the layout to this view and returns this view.
        // That is why lookups through titleView and through this find the same children.
        View titleView = LayoutInflater.from(context)
                .inflate(R.layout.ocr_preview_image_title , this) ;
        backButton = titleView.findViewById(R.id.back_button) ;
        exportButton = titleView.findViewById(R.id.ocr_preview_export_btn) ;
        ocrButton = titleView.findViewById(R.id.ocr_button) ;
        saveButton = titleView.findViewById(R.id.save_button) ;
        shareButton = titleView.findViewById(R.id.share_button) ;
        confirmButton = findViewById(R.id.confirm_btn) ;
        FontUtils.setFontWeight(confirmButton , FontUtils.FontWeight.LEGACY_W650);

        subtitleView = findViewById(R.id.sub_title);
        FontUtils.setFontWeight(subtitleView , FontUtils.FontWeight.LEGACY_W650);

        editHistoryLayout = findViewById(R.id.edit_revocation_layout);
        editHistoryLayout.setCompactStyle(true);
        // Undo and redo are not looked up by id in this layout; they come from the history
        // layout's own getters, and they are the views wired by index 8 and 9.
        undoButton = editHistoryLayout.getEditRevocationBtn();
        redoButton = editHistoryLayout.getEditRestoreBtn();
    }

    // index: 1 返回, 2 识别, 3 保存, 4 分享, 5 导出, 6 副标题, 7 确认, 8 撤销, 9 恢复
    public void setButtonClickListener(int index , OnClickListener listener) {

        // An index outside 1 to 9 matches no branch and the listener is silently dropped.
        if (index == 1) {
            backButton.setOnClickListener(listener);
        }else if (index == 5) {
            exportButton.setOnClickListener(listener);
        }else if (index == 2) {
            ocrButton.setOnClickListener(listener);
        }else if (index == 3) {
            saveButton.setOnClickListener(listener);
        }else if (index == 4) {
            shareButton.setOnClickListener(listener);
        } else if (index == 6) {
            subtitleView.setOnClickListener(listener);
        } else if (index == 7) {
            confirmButton.setOnClickListener(listener);
        } else if (index == 8) {
            undoButton.setOnClickListener(listener);
        } else if (index == 9) {
            redoButton.setOnClickListener(listener);
        }
    }

    public void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled) {
        // Only the enabled state changes here; unlike setSaveAndShareBtnEnable, no alpha is
        // applied.
        undoButton.setEnabled(undoEnabled);
        redoButton.setEnabled(redoEnabled);
    }

    public TextView getConfirmBtn() {
        return confirmButton;
    }

    public ImageButton getOCRButton() {
        return ocrButton;
    }

    public View getRedoButton() {
        return redoButton;
    }

    public View getUndoButton() {
        return undoButton;
    }

    public void setUndoRedoVisibility(int visibility) {
        // Shows or hides the whole history layout, so undo and redo always share one visibility.
        editHistoryLayout.setVisibility(visibility);
    }
}
