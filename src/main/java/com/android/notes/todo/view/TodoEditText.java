/*
 * An EditText that tints its cursor and selection handles and sets its highlight color from the
 * app theme when it is constructed. Before the input method sees a BACK key release, it hands that
 * release to a BackKeyListener. Colors come from the ThemeColorManager palette, or from dynamic
 * primary shades when isExportProject holds and dynamic color is on. Night mode picks a different
 * shade and a lower highlight alpha. All tinting is applied only on API 29 or later; below that
 * the view keeps its default colors.
 */
package com.android.notes.todo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.notes.span.fontstyle.ColorTable;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ViewUtils2;
import com.torviria.core.utils.VThemeIconUtils;

import theme.ThemeColorManager;

@SuppressLint("AppCompatCustomView")
public class TodoEditText extends EditText {
    private BackKeyListener editKeyListener = null;
    public TodoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyThemeColors();
    }

    public TodoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyThemeColors();
    }

    private void applyThemeColors() {
        int[] colors = ThemeColorManager.getInstance().getThemeColors();
        int highlightColor;
        int cursorColor;
        // The palette branch runs unless both conditions hold.
        if(!DisplayUtils.isExportProject() || !ThemeColorManager.getInstance().isDynamicColorEnabled()) {
            if (colors == null){
                // With no palette, the highlight comes from a resource color and the cursor from
                // ColorTable.DEFAULT_COLOR.
                highlightColor = getContext().getColor(2131100124);
                cursorColor = ColorTable.DEFAULT_COLOR;
            } else {
                // Keeps the RGB of colors[3] but replaces its alpha: 165 of 255 (about 65%) at
                // night, 178 (about 70%) by day. The palette must have at least four entries;
                // colors[1] and colors[2] give the night and day cursor.
                highlightColor = Color.argb(ViewUtils2.isNightMode() ? 165 : 178, Color.red(colors[3]), Color.green(colors[3]), Color.blue(colors[3]));
                cursorColor = ViewUtils2.isNightMode() ? colors[1] : colors[2];
            }
        }else{
            // The highlight uses dynamic primary index 40 with the same alpha rule, and the cursor
            // uses index 20 at night and 30 by day.
            int color40 = VThemeIconUtils.getMyDynamicColorByType(getContext(),
                    VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
            highlightColor = Color.argb(ViewUtils2.isNightMode() ? 165 : 178, Color.red(color40), Color.green(color40), Color.blue(color40));
            int color = VThemeIconUtils.getMyDynamicColorByType(getContext(),VThemeIconUtils.MY_PRIMARY, ViewUtils2.isNightMode() ? VThemeIconUtils.MY_INDEX_20 : VThemeIconUtils.MY_INDEX_30);
            cursorColor =  color;

        }
        // The cursor and handle drawable getters and setters exist only from API 29 (Q). The
        // highlight color is set inside this guard too, so older devices keep the default
        // highlight as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable leftHandle = getTextSelectHandleLeft();
            leftHandle.setTint(cursorColor);
            Drawable rightHandle = getTextSelectHandleRight();
            rightHandle.setTint(cursorColor);
            setTextSelectHandleLeft(leftHandle);
            setTextSelectHandleRight(rightHandle);
            Drawable textCursorDrawable = getTextCursorDrawable();
            textCursorDrawable.setTint(cursorColor);
            setTextCursorDrawable(textCursorDrawable);
            Drawable midHandle = getTextSelectHandle();
            midHandle.setTint(cursorColor);
            setTextSelectHandle(midHandle);
            setHighlightColor(highlightColor);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent paramKeyEvent) {
        if ((paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getAction() == KeyEvent.ACTION_UP) && null != editKeyListener){
            editKeyListener.onBackKey();
            return true;
        }
        return super.dispatchKeyEventPreIme(paramKeyEvent);
    }
    /**
     * Passing null restores the default BACK handling.
     */
    public void setEditKeyListener(BackKeyListener keyListener){
        this.editKeyListener = keyListener;
    }

    public interface BackKeyListener{
        void onBackKey();
    }
}
