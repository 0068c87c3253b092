/*
 * Builds the row of small badges for a note in the home list. The badges are a date, a stickied
 * flag, an encrypted badge, a conflict badge with icon and label, an importance dot and a
 * sync-state icon. All children are created and added in the constructor, in screen order, and
 * they wrap onto further lines when the row is too narrow. The view only builds and styles them;
 * callers reach them through the getters to set text and visibility.
 */
package com.android.notes.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.widget.NoteFlagsLayout;
import com.android.notes.widget.NotesNightTextView;
import com.android.notes.widget.NotesSymbolImageView;
import com.android.notes.widget.common.list.ImportanceDotView;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

public class HomeItemMetaView extends NoteFlagsLayout {

    private LinearLayout conflictLayout;
    private ImportanceDotView importanceDot;
    private TextView conflictDescView;
    private TextView dateView;
    private NotesSymbolImageView encryptedView;
    private NotesSymbolImageView stickiedFlagView;
    private NotesSymbolImageView conflictIconView;
    private NotesSymbolImageView syncStateView;
    private Context context;

    public HomeItemMetaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Items run in a row with wrapping and are centred vertically. Dividers are drawn between
        // children and after the last one, which spaces the badges apart.
        setFlexDirection(FlexDirection.ROW);
        setFlexWrap(FlexWrap.WRAP);
        setAlignItems(AlignItems.CENTER);
        setShowDividerVertical(FlexboxLayout.SHOW_DIVIDER_MIDDLE | FlexboxLayout.SHOW_DIVIDER_END);
        setDividerDrawableVertical(context.getDrawable(R.drawable.home_meta_item_divider));

        // The order of these calls is the badge order on screen, so moving a call moves its badge.
        initDateView();
        initStickiedFlagView();
        initEncryptedView();
        initConflictLayout();
        initImportanceDot();
        initSyncStateView();
    }

    public HomeItemMetaView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * These getters return the instances built in the constructor, so none of them is null once
     * the view exists.
     */
    public TextView getConflictDescView() {
        return conflictDescView;
    }

    public NotesSymbolImageView getConflictIconView() {
        return conflictIconView;
    }

    public LinearLayout getConflictLayout() {
        return conflictLayout;
    }

    public TextView getDateView() {
        return dateView;
    }

    public NotesSymbolImageView getEncryptedView() {
        return encryptedView;
    }

    public ImportanceDotView getImportanceIndicator() {
        return importanceDot;
    }

    public NotesSymbolImageView getStickiedFlagView() {
        return stickiedFlagView;
    }

    public NotesSymbolImageView getSyncStateView() {
        return syncStateView;
    }

    private void initConflictLayout() {
        // The conflict badge groups an icon and a label horizontally. It uses the same minimum
        // height and background as the other badges so it lines up with them.
        conflictLayout = new LinearLayout(context);
        conflictLayout.setOrientation(LinearLayout.HORIZONTAL);
        conflictLayout.setGravity(Gravity.CENTER_VERTICAL);
        int minHeight = context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_badge_height_size);
        conflictLayout.setMinimumHeight(minHeight);
        conflictLayout.setBackgroundResource(R.drawable.home_meta_item_bg);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_badge_side_padding_horizontal);
        conflictLayout.setPadding(padding, 0, padding, 0);

        conflictIconView = new NotesSymbolImageView(context);
        conflictIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        conflictIconView.setSymbolWight(500);
        // As for every icon in this view, the image is set from a symbol font name, text size,
        // colour and drawable resource together.
        conflictIconView.setSymbolTextFontAndColor(ResourceUtils2.getResourceString(R.string.functional_font_family, R.string.font_name_caricature),
                R.dimen.home_meta_item_icon_text_size, R.color.black_common_color, R.drawable.home_note_item_conflict_icon);

        conflictDescView = new NotesNightTextView(context);
        conflictDescView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        conflictDescView.setGravity(Gravity.CENTER);
        conflictDescView.setMinWidth(context.getResources().getDimensionPixelOffset(R.dimen.home_meta_item_text_width));
        conflictDescView.setMinHeight(context.getResources().getDimensionPixelOffset(R.dimen.home_meta_item_text_height));
        conflictDescView.setIncludeFontPadding(false);
        conflictDescView.setPadding(DisplayUtils.dpToPx(2.0f), 0, DisplayUtils.dpToPx(2.0f), 0);
        conflictDescView.setSingleLine(true);
        conflictDescView.setText(context.getString(R.string.common_conflict));
        conflictDescView.setTextColor(context.getColor(R.color.note_item_card_text_color));
        // The size is converted from 9 dp and applied in pixels, so it does not grow with the
        // user's font scale.
        conflictDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(context, 9));

        conflictLayout.addView(conflictIconView);
        conflictLayout.addView(conflictDescView);

        // Each badge gets its own wrap-content params with the same top margin, which also spaces
        // the lines apart when the row wraps.
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.home_meta_item_margin_top);
        addView(conflictLayout, layoutParams);
    }

    private void initDateView() {
        // The date label is plain padded text with no badge background and is visible by default.
        // The caller supplies the text.
        dateView = new TextView(context);
        dateView.setMinHeight(context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_badge_height_size));
        dateView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        dateView.setGravity(Gravity.CENTER);
        dateView.setIncludeFontPadding(false);
        dateView.setMinWidth(context.getResources().getDimensionPixelOffset(R.dimen.home_meta_item_text_width));
        dateView.setMinHeight(context.getResources().getDimensionPixelOffset(R.dimen.home_meta_item_text_height));
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_badge_side_padding_horizontal);
        int paddingVertical = context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_badge_side_padding_vertical);
        dateView.setPadding(padding, paddingVertical, padding, paddingVertical);
        dateView.setSingleLine(true);
        dateView.setTextColor(context.getColor(R.color.note_item_card_text_color));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(context, 9));

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.home_meta_item_margin_top);
        addView(dateView, layoutParams);
    }

    private void initEncryptedView() {
        // The encrypted badge is square, uses the shared badge background and is visible by
        // default.
        encryptedView = new NotesSymbolImageView(context);
        encryptedView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int minHeight = context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_badge_height_size);
        encryptedView.setMinimumHeight(minHeight);
        encryptedView.setSquare(true);
        encryptedView.setBackgroundResource(R.drawable.home_meta_item_bg);
        encryptedView.setSymbolWight(500);
        encryptedView.setSymbolTextFontAndColor(ResourceUtils2.getResourceString(R.string.functional_font_family, R.string.font_name_lock),
                R.dimen.home_meta_item_icon_text_size, R.color.note_item_card_text_color, R.drawable.home_note_lock);

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.home_meta_item_margin_top);
        addView(encryptedView, layoutParams);
    }

    private void initImportanceDot() {
        importanceDot = new ImportanceDotView(context);
        // The importance dot starts hidden and ignores taps. It is added with default params, so
        // unlike the badges it has no top margin.
        importanceDot.setVisibility(GONE);
        importanceDot.setClickable(false);
        importanceDot.setMargin(context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_importance_margin));
        importanceDot.setRadius(context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_importance_radius));
        importanceDot.setCornerMark(true);
        addView(importanceDot);
    }

    private void initStickiedFlagView() {
        stickiedFlagView = new NotesSymbolImageView(context);
        stickiedFlagView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The stickied flag starts hidden and is square, but unlike the encrypted badge it has no
        // background.
        stickiedFlagView.setVisibility(View.GONE);
        int minHeight = context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_badge_height_size);
        stickiedFlagView.setMinimumHeight(minHeight);
        stickiedFlagView.setSquare(true);
        stickiedFlagView.setSymbolWight(500);
        stickiedFlagView.setSymbolTextFontAndColor(ResourceUtils2.getResourceString(R.string.functional_font_family, R.string.symbol_stickied),
                R.dimen.home_meta_item_icon_text_size, R.color.note_item_card_text_color, R.drawable.home_note_item_stickied_icon);

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.home_meta_item_margin_top);
        addView(stickiedFlagView, layoutParams);
    }

    private void initSyncStateView() {
        syncStateView = new NotesSymbolImageView(context);
        syncStateView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // INVISIBLE, rather than GONE, keeps the sync icon's space reserved, at least 16 dp wide,
        // so showing it does not reflow the row.
        syncStateView.setVisibility(INVISIBLE);
        int minHeight = context.getResources().getDimensionPixelOffset(R.dimen.home_note_item_badge_height_size);
        syncStateView.setMinimumHeight(minHeight);
        syncStateView.setMinimumWidth(DisplayUtils.dpToPx(16.0f));
        syncStateView.setSymbolWight(500);
        syncStateView.setSymbolTextFontAndColor(ResourceUtils2.getResourceString(R.string.functional_font_family, R.string.symbol_syncing),
                R.dimen.home_meta_item_icon_text_size, R.color.black_disable, R.drawable.ic_syncing_disable);

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.home_meta_item_margin_top);
        addView(syncStateView, layoutParams);
    }
}
