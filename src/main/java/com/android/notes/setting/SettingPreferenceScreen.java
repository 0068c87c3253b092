package com.android.notes.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.ScreenUtils;
import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.vclickdrawable.c_2;

public class SettingPreferenceScreen extends PreferenceScreen {
    private View itemView;
    private boolean rounded = false;
    private c_2 clickDrawable;
    private Context context;

    public SettingPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void A0(PreferenceViewHolder holder) {
        super.A0(holder);

    }

    @Override
    protected void B0(View view) {
        super.B0(view);
        // Created once and reused on later binds, which only refresh it.
        if (clickDrawable == null) {
            clickDrawable = new c_2(context, f(), true);
        }
        clickDrawable.X(true);
        clickDrawable.c0(context);
        itemView = view;
        j.setCardStyle(f());
        float corner = VThemeIconUtils.getFilletByStyle(O(), 100, true);
        // f() of 1 sets both flag pairs, 2 only the top pair, 3 only the bottom pair, and any
        // other value neither.
        boolean showTopLine = f() == 1 || f() == 2;
        boolean showBottomLine = f() == 1 || f() == 3;
        G2CornerUtil.setViewG2Corner(itemView, 0f, 0f, corner, showTopLine, showTopLine, showBottomLine, showBottomLine);
        // Reapplies a flag that may have been set before the view was bound.
        setRoundedBackground(rounded);

    }

    public void setRoundedBackground(boolean show) {
        rounded = show;
        // Before the first bind only the flag is stored. itemView is assigned only after
        // clickDrawable exists, so the fallback background here is never null.
        if (itemView != null) {
            boolean isTopAppSpecialScreen = ScreenUtils.isSpecialScreen(NotesBaseApplication.getInstance().getTopActivity());
            // The rounded resource is skipped while the top activity is on a special screen.
            if (rounded && !isTopAppSpecialScreen) {
                itemView.setBackgroundResource(2131100490);
            } else {
                itemView.setBackground(clickDrawable);
            }
        }
    }
}
