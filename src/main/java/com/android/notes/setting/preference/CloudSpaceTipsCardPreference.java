/*
 * Dismissible tips card preference. Binding caches its views, applies fonts and the current theme
 * color to the action text, and sends taps on the close icon and on the action text to a
 * TipsCardListener. updateCard, which needs a prior bind, fills the texts for a card type and
 * styles the card with a reused background drawable, 12 dp corners and side margins that drop to
 * zero in full-width mode.
 */
package com.android.notes.setting.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.FontUtils;
import com.torviria.core.utils.G2CornerUtil;

import theme.ThemeColorManager;

public class CloudSpaceTipsCardPreference extends Preference {
    private Context context;
    private com.torviria.widget.vclickdrawable.c_2 clickDrawable;
    /** A card of its own: all corners rounded. */
    private final int cardStyle = 1;
    private View itemView;
    private ConstraintLayout cardLayout;
    private TextView titleView;
    private TextView actionView;
    private ImageView closeIcon;
    private TipsCardListener listener;

    public CloudSpaceTipsCardPreference(Context context) {
        this(context, null);
    }

    public CloudSpaceTipsCardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(2131493604);
    }

    /**
     * Types 1 and 2 share one action string but have different titles, type 3 has its own pair,
     * and any other type sets both texts to empty strings.
     */
    private void bindTexts(int type) {
        String titleText = "";
        String actionText = "";

        if (type == 2) {
            titleText = context.getString(2131755641);
            actionText = context.getString(2131757910);
        } else if (type == 1) {
            titleText = context.getString(2131755639);
            actionText = context.getString(2131757910);
        } else if (type == 3) {
            titleText = context.getString(2131756621);
            actionText = context.getString(2131757254);
        }

        if (actionView != null) {
            actionView.setText(actionText);
        }
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        cardLayout = itemView.findViewById(2131299528);
        titleView = itemView.findViewById(2131299523);
        actionView = itemView.findViewById(2131299520);
        closeIcon = itemView.findViewById(2131299518);
        titleView.setLineSpacing(6, 1.0f);
        FontUtils.applyDefaultFontToTextView(titleView, FontUtils.FontWeight.LEGACY_W600);
        FontUtils.applyDefaultFontToTextView(actionView, FontUtils.FontWeight.LEGACY_W750);
        // Starts with the non-alternate theme color; setActionTextColor can change it later, but
        // the next bind sets it back.
        setActionTextColor(ThemeColorManager.getInstance().getThemeColor(false));

        // The listener is read at click time, so setListener works before or after binding; with
        // none set, taps do nothing.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIconClick();
                }
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTextClick();
                }
            }
        });
    }

    public void setListener(TipsCardListener listener) {
        this.listener = listener;
    }

    public void setActionTextColor(int actionNormalColor) {
        if (actionView != null) {
            actionView.setTextColor(actionNormalColor);
        }
    }

    /**
     * Returns without effect before the first bind, since cardLayout is still null; binding alone
     * does not apply these texts or this card styling.
     */
    public void updateCard(boolean fullWidth, int type) {
        if (cardLayout == null) {
            return;
        }
        bindTexts(type);
        if (clickDrawable == null) {
            clickDrawable = new com.torviria.widget.vclickdrawable.c_2(context, cardStyle, true);
        }
        clickDrawable.W(cardStyle);
        clickDrawable.R(0);
        clickDrawable.X(true);
        clickDrawable.c0(context);
        G2CornerUtil.setViewG2Corner(cardLayout,
                0, 0, AppSettingsUtils.dpToPx(12.0F),
                true, true, true, true);
        cardLayout.setBackground(clickDrawable);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardLayout.getLayoutParams();
        // Full width sets both side margins to 0; otherwise both sides use the same dimension
        // offset.
        layoutParams.rightMargin = fullWidth ? 0
                : context.getResources().getDimensionPixelOffset(2131168354);
        layoutParams.leftMargin = fullWidth
                ? 0 : context.getResources().getDimensionPixelOffset(2131168354);
        cardLayout.setLayoutParams(layoutParams);
    }

    /**
     * Callbacks for the two tappable parts of the card: the action text and the close icon.
     */
    public interface TipsCardListener {
        void onTextClick();

        void onIconClick();
    }
}
