package com.android.notes.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.utils.ScreenUtils;
import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.vclickdrawable.c_2;

/**
 * A row of the "my" page that opens a page (settings, recycle bin, function introduction): a card
 * row that shows when its page is the one open beside it, and a red dot for news on that page.
 */
public class SettingPreferenceScreen extends Preference {
    private View itemView;
    private boolean rounded = false;
    private c_2 clickDrawable;
    private Context context;
    /** The row's place in its card group: a card of its own. */
    private final int cardStyle = 1;
    private boolean selectedState;
    private boolean badgeVisible;

    public SettingPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        bindItemView(holder.itemView);
        holder.itemView.setSelected(selectedState);
        View badge = holder.findViewById(R.id.red_dot_img);
        if (badge != null) {
            badge.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void bindItemView(View view) {
        // Created once and reused on later binds, which only refresh it.
        if (clickDrawable == null) {
            clickDrawable = new c_2(context, cardStyle, true);
        }
        clickDrawable.X(true);
        clickDrawable.c0(context);
        itemView = view;
        float corner = VThemeIconUtils.getFilletByStyle(context, 100, true);
        // Card style 1 sets both flag pairs, 2 only the top pair, 3 only the bottom pair, and any
        // other value neither.
        boolean showTopLine = cardStyle == 1 || cardStyle == 2;
        boolean showBottomLine = cardStyle == 1 || cardStyle == 3;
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

    public void setSelectedState(boolean selected) {
        selectedState = selected;
        notifyChanged();
    }

    public boolean isSelectedState() {
        return selectedState;
    }

    public void setBadgeVisible(boolean visible) {
        badgeVisible = visible;
        notifyChanged();
    }
}
