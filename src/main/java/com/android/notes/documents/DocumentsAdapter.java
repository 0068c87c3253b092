/*
 * Feeds a RecyclerView from the selectable entries list, which mixes document rows, one optional
 * banner and section-header strings. getItemViewType classifies each entry (1 document, 3 banner,
 * 2 anything else). onCreateViewHolder inflates the matching holder and onBindViewHolder fills it.
 * Taps on a document row's buttons go through small handlers that pass an action id, the view, the
 * document and the click-time position to the OnItemActionListener. Closing the banner records
 * that choice, removes the first entry and notifies the view, so the entries list is shared state
 * that the adapter itself changes.
 */
package com.android.notes.documents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.slide.BaseSlideViewHolder;
import com.android.notes.templet.ColorIndexMapper;
import com.android.notes.utils.AppHolder;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DisplayInfoProvider;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PipUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.widget.NotesSymbolButton;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.vivo.connect.R;

import adapter.OnItemListener;
import docsort.SortPreferences;
import files.FileTypeUtils;
import model.DocumentItem;
import model.SelectableItem;
import selectadapter.SelectableAdapter;
import selectadapter.SelectionChangeListener;
import swipe.SwipeHelper;
import tasks.NoteTaskManager;
import theme.ThemeColorManager;

import java.util.List;

public class DocumentsAdapter extends SelectableAdapter {

    /**
     * Kept for color lookups and the landscape and picture-in-picture checks in
     * applyContentPadding.
     */
    private Context context;

    public DocumentsAdapter(Context context, List data, SelectionChangeListener handler, OnItemActionListener listener) {
        super(context, data, handler, listener);
        this.context = context;
    }

    /**
     * Action ids sent to the listener are 2 share, 3 delete, 4 edit (rename) and 5 toggle, as the
     * list fragment handles them; a tap on the row opens it, or selects it in edit mode. The
     * position is read at click time, so it can differ from the bound position or be
     * RecyclerView.NO_POSITION (-1).
     */
    private void onContentClick(DocumentItem file,
                                RecyclerView.ViewHolder holder, View v) {
        performItemClick(holder.getAdapterPosition());
    }

    /**
     * Returning true consumes the long press, so a long press triggers no action and no other
     * handler.
     */
    private boolean onContentLongClick(DocumentItem file,
                                              RecyclerView.ViewHolder holder, View v) {
        return true;
    }

    /**
     * With no listener the tap does nothing; the cast relies on the listener having been supplied
     * as an OnItemActionListener.
     */
    private void onShareClick(DocumentItem file,
                                     RecyclerView.ViewHolder holder, View v) {
        if (this.itemListener != null) {
            ((OnItemActionListener) itemListener).onItemAction(2, v, file, holder.getAdapterPosition());
        }
    }

    private void onEditClick(DocumentItem file,
                                     RecyclerView.ViewHolder holder, View v) {
        if (this.itemListener != null) {
            ((OnItemActionListener) itemListener).onItemAction(4, v, file, holder.getAdapterPosition());
        }
    }

    private void onDeleteClick(DocumentItem file,
                                     RecyclerView.ViewHolder holder, View v) {
        if (this.itemListener != null) {
            ((OnItemActionListener) itemListener).onItemAction(3, v, file, holder.getAdapterPosition());
        }
    }

    private void onToggleClick(DocumentItem file,
                               RecyclerView.ViewHolder holder, View v) {
        if (this.itemListener != null) {
            ((OnItemActionListener) itemListener).onItemAction(5, v, file, holder.getAdapterPosition());
        }
    }

    /**
     * Assumes the banner is the first entry in entries. The closed state is persisted first, so
     * later binds keep the banner hidden. Removing index 0 without a notify call would leave
     * RecyclerView out of step with the list.
     */
    private void onBannerClosed(BannerViewHolder bannerItem, View view) {
        NotesUtils.closeDocumentBanner(AppHolder.getContext().getApplicationContext());
        bannerItem.contentLayout.setVisibility(View.GONE);
        entries.remove(0);
        notifyItemRemoved(0);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public long getItemId(int position) {
        SelectableItem selectableItem = entries.get(position);
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 1:
                return ((DocumentItem) selectableItem.getData()).getId();
            case 2:
                return selectableItem.getData().hashCode();
            case 3:
                return selectableItem.getData().hashCode();
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (entries != null && entries.size() > position) {
            SelectableItem selectableItem = entries.get(position);
            if (selectableItem.getData() instanceof DocumentItem) {
                return 1;
            } else if (selectableItem.getData() instanceof String
                    && ((String) selectableItem.getData()).equals("DocumentBannerData")) {
                return 3;
            }
        }
        return 2;
    }

    public static class ContentViewHolder extends BaseSlideViewHolder {
        public View rootView;
        public View swipeBackground;
        public TextView titleView;
        public TextView summaryView;
        public TextView timeView;
        public ImageView iconView;
        public ImageView badgeView;
        /**
         * Both field sets are looked up once per holder and reused on every bind of a recycled
         * row.
         */
        Button deleteButton;
        NotesSymbolButton shareButton;
        NotesSymbolButton editButton;
        NotesSymbolButton toggleButton;
        /**
         * The toggle's original color list, captured before any bind dims it, so each bind can
         * start again from the undimmed colors.
         */
        private ColorStateList toggleTextColors;
        public View contentView;
        public View divider;

        public ContentViewHolder(View contentView) {
            super(contentView);
            this.rootView = contentView;
            this.titleView = contentView.findViewById(2131298288);
            FontUtils.applyDefaultFontToTextView(titleView, FontUtils.FontWeight.LEGACY_W600);
            this.summaryView = contentView.findViewById(2131299175);
            this.timeView = contentView.findViewById(R.id.time);
            this.iconView = contentView.findViewById(R.id.icon);
            FontUtils.applyDefaultFontToTextView(summaryView, FontUtils.FontWeight.LEGACY_W550);
            this.badgeView = contentView.findViewById(2131299359);
            // Night-mode switching is applied to the icon and to each action button only once,
            // when the holder is created.
            DisplayUtils.switchNightmode(iconView, 0);
            swipeBackground = contentView.findViewById(2131298199);
            shareButton = contentView.findViewById(2131298875);
            if (shareButton != null) {
                FontUtils.applyDefaultFontToTextView(shareButton, FontUtils.FontWeight.LEGACY_W750);
            }
            editButton = contentView.findViewById(2131297070);
            if(editButton != null){
                FontUtils.applyDefaultFontToTextView(editButton, FontUtils.FontWeight.LEGACY_W750);
            }
            deleteButton = contentView.findViewById(2131299122);
            this.contentView = contentView.findViewById(R.id.content);
            toggleButton = contentView.findViewById(2131299358);
            DisplayUtils.switchNightmode(shareButton, 0);
            DisplayUtils.switchNightmode(editButton, 0);
            DisplayUtils.switchNightmode(toggleButton, 0);
            if(toggleButton != null){
                toggleTextColors = toggleButton.getTextColors();
                FontUtils.applyDefaultFontToTextView(toggleButton, FontUtils.FontWeight.LEGACY_W750);
            }
            divider = contentView.findViewById(2131297126);
        }

        
        public TextView getTitleView() {
            return titleView;
        }

        /**
         * Runs once, when the holder is created, so a later change in limited mode does not reach
         * holders that already exist.
         */
        public void updateButtonVisibility() {
            editButton.setVisibility(View.VISIBLE);
        
            shareButton.setVisibility(View.VISIBLE);
            if (NoteTaskManager.getInstance().isLimitedMode()) {
                toggleButton.setVisibility(View.GONE);
            } else {
                toggleButton.setVisibility(View.VISIBLE);
            }
            
        }

        public void bind(DocumentItem file) {
            bindWithMode(file, false);
        }

        /**
         * Sort orders 0 and 1 show the modified time, and every other order shows the created
         * time; forceIgnoreSort always picks the created time. For example, order 1 gives the
         * modified-time text, then a space, then the size text.
         */
        public void bindWithMode(DocumentItem file, boolean forceIgnoreSort) {
            titleView.setText(file.getTitle());
            StringBuilder summary = new StringBuilder();
            int type = SortPreferences.getSortOrder(NotesBaseApplication.getInstance());
            if (!forceIgnoreSort && (type == 0 || type == 1)) {
                summary.append(file.getModifiedTimeText());
            } else {
                summary.append(file.getCreatedTimeText());
            }
            summary.append(" ").append(file.getSizeText());
            summaryView.setText(summary.toString());
            // The icon depends only on the document's type, and it is set again on every bind so a
            // recycled row drops its previous icon.
            int iconId = FileTypeUtils.getIconResId(file.getType());
            iconView.setImageResource(iconId);
        }

        

        @Override
        public void resetSlideView() {
            // The base class resets the slide state first; on large layouts the slide width is
            // then set to 42.
            super.resetSlideView();
            if (DeviceTypeChecker.isLargeLayoutDevice()) {
                setSlideWidth(42);
            }
        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout contentLayout;
        public ImageView imageView;
        public TextView titleView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            this.contentLayout = itemView.findViewById(2131297127);
            this.imageView = itemView.findViewById(2131296908);
            this.titleView = itemView.findViewById(2131299667);
            // Large layouts use a different image with no top margin.
            if (DeviceTypeChecker.isLargeLayoutDevice()) {
                imageView.setImageResource(2131233341);
                DensityUtils2.setTopMargin(imageView, 0);
            }
            // Adds 6 of extra spacing between lines and keeps the spacing multiplier at 1.
            titleView.setLineSpacing((float) 6, (float) 1);
            FontUtils.applyDefaultFontToTextView(titleView, FontUtils.FontWeight.LEGACY_W600);
        }
    }

    /**
     * SectionHeader的ViewHolder
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RelativeLayout container;

        /**
         * Looks up the title and container once; onBindViewHolder fills in the text and top
         * padding on each bind.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131297118);
            container = itemView.findViewById(2131297116);
            FontUtils.applyDefaultFontToTextView(titleView, FontUtils.FontWeight.LEGACY_W650);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 and 3 becomes a header, which matches getItemViewType's fallback
        // of 2.
        if (viewType != 1 && viewType != 3) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(2131493110, parent, false);
            return new HeaderViewHolder(headerView);
        } else if (viewType == 3) {
            View bannerView = LayoutInflater.from(parent.getContext())
                    .inflate(2131493108, parent, false);
            return new BannerViewHolder(bannerView);
        } else {
            View contentView = LayoutInflater.from(parent.getContext())
                    .inflate(2131493109, parent, false);
            ContentViewHolder contentViewHolder = new ContentViewHolder(contentView);
            // Only document rows are registered for swiping; banners and headers are not.
            SwipeHelper.register(contentViewHolder);
            contentViewHolder.rootView.findViewById(2131297698)
                    .setBackground(new com.torviria.widget.vclickdrawable.c_2(parent.getContext()));
            contentViewHolder.updateButtonVisibility();
            return contentViewHolder;
        }
    }

    /**
     * Has an effect only on large-layout devices. Landscape outside picture-in-picture gets 24dp
     * horizontal padding, 14dp vertical padding and a horizontal margin of 17. Otherwise the
     * values are 20, 9 and 11. The variable named radius holds the vertical padding.
     */
    private void applyContentPadding(View contentLayout) {
        if (DeviceTypeChecker.isLargeLayoutDevice()) {
            int radius = 9;
            int margin = 20;
            if (ScreenUtils.isLandscape(this.context) && !PipUtils.isInPipMode(this.context)) {
                margin = 24;
                radius = 14;
                DensityUtils2.setHorizontalMargin(contentLayout, 17);
            } else {
                DensityUtils2.setHorizontalMargin(contentLayout, 11);
            }
            contentLayout.setPadding(DisplayUtils.dpToPx(margin), DisplayUtils.dpToPx(radius),
                    DisplayUtils.dpToPx(margin), DisplayUtils.dpToPx(radius));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 1:
                ContentViewHolder contentHolder = (ContentViewHolder) holder;
                // The document is captured by the click lambdas below. They are replaced on each
                // bind, so a recycled holder never acts on a previous row's document.
                DocumentItem file = (DocumentItem) entries.get(position).getData();
                contentHolder.bind(file);
                String filePath = file.getPath();
                contentHolder.itemView.setOnClickListener((v) -> {
                    onContentClick(file, holder, v);
                });
                contentHolder.itemView.setOnLongClickListener((v) ->
                        onContentLongClick(file, holder, v));
                contentHolder.shareButton.setOnClickListener((v) -> {
                    onShareClick(file, holder, v);
                });
                contentHolder.editButton.setOnClickListener((v) -> {
                    onEditClick(file, holder, v);
                });
                contentHolder.deleteButton.setOnClickListener((v) -> {
                    onDeleteClick(file, holder, v);
                });
                // Recycled rows keep any swipe offset and alpha left from earlier use, so both are
                // reset to the shared slide translation and full opacity.
                contentHolder.swipeBackground.setTranslationX(
                        DisplayInfoProvider.getInstance().getSlideTranslation());
                contentHolder.contentView.setAlpha(1f);
                // The toggle is disabled when the user is not logged in, when sync is restricted,
                // or when the file path is not a supported file.
                if (!NotesUtils.isLoggedIn(NotesBaseApplication.getInstance()) || NotesUtils.isSyncRestricted()
                        || !FileTypeUtils.isSupportedFile(filePath)) {
                    contentHolder.toggleButton.setEnabled(false);
                    // Restoring the saved colors before applying 0.7 alpha keeps the dimming from
                    // compounding. Without it, getCurrentTextColor would return an already-dimmed
                    // color on a rebind, and each bind would fade the text further.
                    contentHolder.toggleButton.setTextColor(contentHolder.toggleTextColors);
                    contentHolder.toggleButton.setTextColor(
                            ColorIndexMapper.applyAlpha(
                                    contentHolder.toggleButton.getCurrentTextColor(), 0.7f));
                    contentHolder.toggleButton.setSymbolColor(context.getColor(2131101895),
                            context.getColor(2131101895));
                } else {
                    contentHolder.toggleButton.setEnabled(true);
                    contentHolder.toggleButton.setTextColor(contentHolder.toggleTextColors);
                    contentHolder.toggleButton.setSymbolColor(context.getColor(2131101894),
                            context.getColor(2131101895));
                }
                // The badge shows only for flag 1 while logged in.
                contentHolder.badgeView.setVisibility(file.getFlag() == 1
                        && NotesUtils.isLoggedIn(NotesBaseApplication
                        .getInstance()) ? View.VISIBLE : View.GONE);
                // Dark or light style is read from the top activity and chooses the symbol color
                // and background resources for the toggle, share and edit buttons.
                boolean isDark = PipUtils.isDarkStyle(
                        NotesBaseApplication.getInstance().getTopActivity());
                // color
                int color = isDark ? 2131168634 : 2131168588;
                // symbol corner background
                int symbolSecondBackgroundId = isDark ? 2131231970 : 2131231971;
                // Flag 1 selects one label and symbol set for the toggle, and every other flag
                // selects the alternate set.
                if (file.getFlag() == 1) {
                    contentHolder.toggleButton.setText(2131755593);
                    contentHolder.toggleButton.setSymbolText(
                            ResourceUtils2.getSymbolText(2131757591,
                                    2131757659), color, isDark ? 2131232877 : 2131232878, symbolSecondBackgroundId);
                } else {
                    contentHolder.toggleButton.setText(2131757691);
                    contentHolder.toggleButton.setSymbolText(
                            ResourceUtils2.getSymbolText(2131757591,
                                    2131757549), color, isDark ? 2131232876 : 2131232879, symbolSecondBackgroundId);
                }
                contentHolder.toggleButton.setOnClickListener((v) ->
                        onToggleClick(file, holder, v));
                // Only the last entry hides its divider; with 5 entries, position 4 gets GONE and
                // positions 0 to 3 get VISIBLE.
                contentHolder.divider.setVisibility(position
                        != entries.size() - 1 ? View.VISIBLE : View.GONE);
                if (DeviceTypeChecker.isLargeLayoutDevice()) {
                    DensityUtils2.setStartMargin(contentHolder.shareButton, DisplayUtils.dpToPx(-3.0f));
                }
                contentHolder.shareButton.setSymbolBackground(color,
                        isDark ? 2131233069 : 2131233076,
                        symbolSecondBackgroundId);
                contentHolder.editButton.setSymbolBackground(color,
                        isDark ? 2131233024 : 2131233075,
                        symbolSecondBackgroundId);
                break;
            // The default label sits before case 3, but Java still matches case 3 first, so in
            // practice only type 2 reaches here. The entry's data must be a String for this cast
            // to succeed.
            default:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                String title = (String) entries.get(position).getData();
                headerHolder.container.setPadding(0, DisplayUtils.dpToPx(0), 0, 0);
                headerHolder.titleView.setText(title);
                break;
            case 3:
                BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                // The banner image itself acts as the close control.
                bannerHolder.imageView.setOnClickListener((v) ->
                        onBannerClosed(bannerHolder, v));
                this.applyContentPadding(bannerHolder.contentLayout);
                float cornerRadius = ThemeColorManager.getInstance().getCornerRadius(4);
                VRoundedCornerDrawable cardBackground = new VRoundedCornerDrawable(cornerRadius,
                        context.getColor(2131099678),
                        context.getColor(2131099680), DensityUtils.toPx(1.0f));
                // A new rounded background, using the theme's corner radius for level 4, is built
                // on every bind.
                cardBackground.setDrawG2RoundRectRadii(true);
                bannerHolder.contentLayout.setBackground(cardBackground);

                // The persisted closed flag is checked on every bind, so a banner entry that is
                // still in the list stays hidden once it has been closed.
                if (!NotesUtils.isDocumentBannerClosed(holder.itemView.getContext())) {
                    bannerHolder.contentLayout.setVisibility(View.VISIBLE);
                } else {
                    bannerHolder.contentLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 事件监听接口
     */
    public interface OnItemActionListener extends OnItemListener {
        /**
         * actionId is one of the values listed on the click handlers, and position can be
         * RecyclerView.NO_POSITION if the row was detached when it was tapped.
         */
        void onItemAction(int actionId, View view, DocumentItem data, int position);
    }


    
}
