/*
 * A folder row in the notes list. After inflation it caches its child views, and callers then push
 * the folder name, count text, an unread marker and a color icon into them. A clickable flag both
 * disables the view and makes onTouchEvent consume every touch, and the two clickable setters also
 * recolor the name text. The child fields stay null until onFinishInflate runs, so the setters
 * rely on inflation having finished first.
 */
package com.android.notes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.SearchTextSnippet;

import java.util.Locale;

public class NoteFolderListItem extends NoteBaseItem {
    private boolean checked;
    private Context context;
    private SearchTextSnippet contentSnippet = null;
    private TextView dateView = null;
    private View rightContent = null;
    private ImageView arrowView = null;
    private ImageView newFunctionIcon = null;
    private ImageView folderColorIcon = null;
    private View contentView;
    /**
     * Only stored for callers; nothing in this class acts on it.
     */
    private boolean headViewFlag;
    private boolean itemClickable = true;
    /**
     * Dimension resources, read once as field initializers when the row is constructed.
     */
    private int leftMargin = getResources().getDimensionPixelSize(R.dimen.list_content_left_margin);
    private int leftMarginEdit = getResources().getDimensionPixelSize(R.dimen.list_content_left_margin_edit);
    private int topMargin = getResources().getDimensionPixelSize(R.dimen.list_content_top_margin);
    private int bottomMargin = getResources().getDimensionPixelSize(R.dimen.list_content_bottom_margin);
    private int rightMarginNormal = getResources().getDimensionPixelSize(R.dimen.list_content_right_margin_normal);
    private int rightMarginEdit = getResources().getDimensionPixelSize(R.dimen.list_content_right_margin_edit);

    public NoteFolderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.note_folder_list_item);
        contentSnippet = (SearchTextSnippet) findViewById(R.id.content);
        contentSnippet.setIsSupportNightModel(true);
        dateView = (TextView) findViewById(R.id.folder_count);
        rightContent = findViewById(R.id.right_content);
        arrowView = (ImageView) findViewById(R.id.btn_arrow);
        newFunctionIcon = (ImageView) findViewById(R.id.new_function_icon);
        folderColorIcon = (ImageView) findViewById(R.id.folder_color_icon);
        // StaticUtils' night-mode switch is applied to the color icon and the arrow, once at
        // inflation.
        StaticUtils.switchViewNightMode(folderColorIcon, 0);
        StaticUtils.switchViewNightMode(arrowView, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-clickable row returns true without calling super, so it shows no press state and
        // fires no click.
        if (!itemClickable) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean getIsChecked() {
        return checked;
    }

    /**
     * Writes the text into the folder_count view; the edit-mode argument has no effect here.
     */
    public void setDateText(String time, boolean isEditModePress) {
        dateView.setText(time);
    }

    public View getContentView() {
        return contentView;
    }

    public boolean getItemClickable() {
        return itemClickable;
    }

    public TextView getDateView() {
        return dateView;
    }

    public void setContentText(StringBuilder contentText, Drawable icon) {
        contentSnippet.setText(contentText);
    }

    public void setContent(String content) {
        contentSnippet.setText(content);
    }

    public void setHeadViewFlag(boolean headViewFlag) {
        this.headViewFlag = headViewFlag;
    }

    public boolean getHeadViewFlag() {
        return headViewFlag;
    }

    public void hideArrow() {
        arrowView.setVisibility(View.GONE);
    }

    /**
     * Flag 1 uses the folder unread mark, and flag 2 uses a recent-delete mark chosen by language.
     * A true marker shows the icon and narrows the name's maximum width, while false hides it and
     * restores the wider maximum. Any other flag changes nothing. Example: (true, 2) under English
     * uses the _ex drawable.
     */
    public void updateNewFunctionIcon(boolean marker, int newStatFlag) {
        switch (newStatFlag) {
            case 1:
                if (marker) {
                    newFunctionIcon.setBackgroundResource(R.drawable.vd_folder_unread_mark);
                    newFunctionIcon.setVisibility(View.VISIBLE);
                    contentSnippet.setMaxWidth((int) getResources().getDimension(R.dimen.content_max_width_has_icon));
                } else {
                    newFunctionIcon.setVisibility(View.GONE);
                    contentSnippet.setMaxWidth((int) getResources().getDimension(R.dimen.content_max_width_no_icon));
                }
                break;
            case 2:
                if (marker) {
                    // Only the language code is compared, so every Chinese locale variant gets the
                    // first drawable.
                    if (Locale.getDefault().getLanguage().equals("zh")) {
                        newFunctionIcon.setBackgroundResource(R.drawable.recent_delete_unread_mark_icon);
                    } else {
                        newFunctionIcon.setBackgroundResource(R.drawable.recent_delete_unread_mark_icon_ex);
                    }
                    newFunctionIcon.setVisibility(View.VISIBLE);
                    contentSnippet.setMaxWidth((int) getResources().getDimension(R.dimen.content_max_width_has_icon));
                } else {
                    newFunctionIcon.setVisibility(View.GONE);
                    contentSnippet.setMaxWidth((int) getResources().getDimension(R.dimen.content_max_width_no_icon));
                }
                break;
            default:
                //don't need to do something
                break;
        }
    }

    public void setFolderColorIconView(int iconType) {
        folderColorIcon.setImageResource(iconType);
    }

    /**
     * Enables or disables the row and its arrow together, and switches the name between the normal
     * and disabled text colors.
     */
    public void setItemClickable(boolean isClickable) {
        itemClickable = isClickable;
        setEnabled(itemClickable);
        arrowView.setEnabled(itemClickable);
        if (itemClickable) {
            contentSnippet.setTextColor(getResources().getColor(R.color.rom_5_text_color));
        } else {
            contentSnippet.setTextColor(getResources().getColor(R.color.rom_5_text_color_disenable));
        }
    }

    /**
     * Unlike setItemClickable, this leaves the arrow alone and uses the yellow title color when
     * clickable.
     */
    public void setNewCreateFolderClickable(boolean isClickable) {
        itemClickable = isClickable;
        setEnabled(isClickable);
        if (isClickable) {
            contentSnippet.setTextColor(getResources().getColor(R.color.title_yellow_color));
        } else {
            contentSnippet.setTextColor(getResources().getColor(R.color.new_create_folder_not_clickable));
        }
    }

    public void updateContentWidth() {
        // Converts 240 dp to pixels and sets it on the existing LayoutParams in place; nothing
        // here requests a layout, so it applies at the next layout pass.
        contentSnippet.getLayoutParams().width = StaticUtils.dipToPx(context, 240);
    }
}
