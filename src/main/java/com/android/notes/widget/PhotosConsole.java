/*
 * Shows a horizontal list of photo actions inside a nested scroll layout and routes taps to a
 * PhotosPanelListener. The actions are paste, capture and, unless the task manager reports a
 * restricted state, select. The item list is built once in the constructor and bound by
 * PhotoItemAdapter, which styles each tile. Taps are dispatched by the item's title resource id,
 * so that id also serves as the action key. updateLayout lets the host change padding and text
 * sizing later, and it rebinds every item.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DeviceUtils4;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenMetrics;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.TextSizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.evmerel.widget.common.view.NestedScrollLayout;

import decoration.DividerDecorations;

import tasks.NoteTaskManager;

import theme.ThemeColorManager;

import java.util.ArrayList;
import java.util.List;

import model.PhotoItem;

public class PhotosConsole extends NestedScrollLayout {
    private final RecyclerView itemList;
    private final PhotoItemAdapter itemAdapter;
    private PhotosPanelListener photosPanelListener;

    /**
     * Its scrolling is switched by setScrollableByWidth, using the current width at construction.
     */
    private final LockableHorizontalScrollView itemScroll;

    public PhotosConsole(Context context) {
        this(context, null);
    }

    public PhotosConsole(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PhotosConsole(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        inflate(getContext(), R.layout.notes_layout_photos_console, this);

        List<PhotoItem> itemContentList = new ArrayList<>();
        itemContentList.add(new PhotoItem(R.drawable.symbol_keyboard_paste, R.string.notes_paste, true));
        itemContentList.add(new PhotoItem(R.drawable.symbol_keyboard_shoot, R.string.record_immediately, true));
        // The select action is added only when not restricted, so the list holds two or three
        // items.
        if (!NoteTaskManager.getInstance().isRestricted()) {
            itemContentList.add(new PhotoItem(R.drawable.symbol_keyboard_wareing, R.string.note_header_select, true));
        }

        this.itemAdapter = new PhotoItemAdapter(R.layout.notes_item_layout_photos_console, itemContentList);
        // Routes clicks through onItemClick, which looks the item up again by adapter position.
        itemAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

        itemList = (RecyclerView) findViewById(R.id.photo_item_list);
        // On large screens the list is made at least as wide as the screen.
        if (DeviceUtils3.isLargeScreen()) {
            itemList.setMinimumWidth(ScreenMetrics.screenWidth);
        }
        itemList.addItemDecoration(new DividerDecorations.Builder(getContext())
                .setTopSpace(8).setBottomSpace(8).setLeftSpace(8).setRightSpace(8).build());
        float horizontalPadding;
        if (DisplayUtils2.getScale() >= 1.0f) {
            horizontalPadding = NotesBaseApplication.getInstance().getResources()
                    .getDimension(R.dimen.grid_side_margin_8dp);
        } else {
            horizontalPadding = NotesBaseApplication.getInstance().getResources()
                    .getDimension(R.dimen.grid_side_margin_6dp);
        }
        // Text sizing uses the same scale threshold as the padding: scale 1.0 or higher keeps
        // every label at the large size.
        itemAdapter.setUseLargeText(DisplayUtils2.getScale() >= 1.0f);
        itemList.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);
        itemList.setAdapter(itemAdapter);

        this.itemScroll = (LockableHorizontalScrollView) findViewById(R.id.console_item_scroll);
        setScrollableByWidth(ScreenMetrics.currentWidth, itemScroll);
    }

    /**
     * Ignores a null item, a disabled item and taps made while no listener is set. Dispatch
     * compares title resource ids, so an item with any other title does nothing.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PhotoItem photoItem = itemAdapter.getItem(position);
        if (photoItem == null) {
            LogUtils2.info("AttachmentConsole", "<onItemClick> item == null");
            return;
        }
        if (!photoItem.isEnabled()) {
            LogUtils2.info("AttachmentConsole", "<onItemClick> item disable");
            return;
        }
        if (photosPanelListener == null) {
            LogUtils2.info("AttachmentConsole", "<onItemClick> mOnPhotosPanelListener == null");
            return;
        }
        int titleResId = photoItem.getTitleResId();
        if (titleResId == R.string.notes_paste) {
            photosPanelListener.onPasteClick(view);
        } else if (titleResId == R.string.record_immediately) {
            photosPanelListener.onCaptureClick(view);
        } else if (titleResId == R.string.note_header_select) {
            photosPanelListener.onSelectClick(view);
        }
    }

    // Scrolling is only enabled when the available width is narrower than the screen width.
    private void setScrollableByWidth(int width, LockableHorizontalScrollView scrollView) {
        boolean shouldScroll = width < ScreenMetrics.screenWidth;
        if (scrollView == null) {
            return;
        }
        scrollView.setScrollable(shouldScroll);
    }

    /**
     * notifyDataSetChanged is needed because text size is applied only during binding; without it,
     * visible tiles keep their old size.
     */
    public void updateLayout(float horizontalPadding, boolean useLineSpacing) {
        if (itemList != null) {
            itemList.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);
        }
        if (itemAdapter != null) {
            itemAdapter.setUseLargeText(useLineSpacing);
            itemAdapter.notifyDataSetChanged();
        }
    }

    public void setOnPhotosPanelListener(PhotosPanelListener listener) {
        photosPanelListener = listener;
    }

    public interface PhotosPanelListener {
        void onSelectClick(View view);

        void onCaptureClick(View view);

        void onPasteClick(View view);
    }

    /**
     * Sizes are passed to TextView.setTextSize(float), which reads them as sp. When useLargeText
     * is true, every label gets 12sp.
     */
    public static class PhotoItemAdapter extends BaseQuickAdapter<PhotoItem, BaseViewHolder> {
        public float largeTextSize = 12.0F;
        public float smallTextSize = 10.0F;
        public boolean useLargeText = true;

        public PhotoItemAdapter(int layoutResId, List<PhotoItem> contentList) {
            super(layoutResId, contentList);
        }

        @Override
        protected void convert(BaseViewHolder helper, PhotoItem item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder holder, PhotoItem item) {
            TextView itemText = (TextView) holder.getView(R.id.item_text);
            ImageView itemImage = (ImageView) holder.getView(R.id.item_image);
            View itemView = holder.getView(R.id.item_view);
            // On large displays the tile height is forced to 100dp on every bind.
            if (DeviceUtils4.isLargeDisplay()) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = DensityUtils.dpToPx(100.0F);
                itemView.setLayoutParams(layoutParams);
            }
            holder.itemView.setEnabled(item.isEnabled());
            // A disabled item is dimmed to alpha 0.3 and its row view is disabled, matching the
            // check in onItemClick.
            holder.itemView.setAlpha(item.isEnabled() ? 1.0f : 0.3f);
            itemText.setSelected(true);
            itemText.setText(item.getTitleResId());
            // With small scaling only the paste and select labels use the smaller text size.
            if (useLargeText) {
                itemText.setTextSize(largeTextSize);
            } else {
                // Example: with useLargeText false, paste and select get 10sp and capture keeps
                // 12sp.
                if (item.getTitleResId() == R.string.notes_paste || item.getTitleResId() == R.string.note_header_select) {
                    itemText.setTextSize(smallTextSize);
                } else {
                    itemText.setTextSize(largeTextSize);
                }
            }
            TextSizeUtils.limitTextSize(3, itemText);

            itemImage.setImageResource(item.getIconResId());

            AccessibilityUtils.setRoleDescription(itemView, getContext().getResources().getString(R.string.bottom_menu_item));
        }

        /**
         * Runs once per created holder, so the font and rounded background are set up once and not
         * on each bind.
         */
        @Override
        protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
            super.onItemViewHolderCreated(viewHolder, viewType);
            TextView itemText = (TextView) viewHolder.getView(R.id.item_text);
            FontUtils.applyDefaultFontToTextView(itemText, FontUtils.FontWeight.OOS4_W500);
            TextSizeUtils.limitTextSize(3, itemText);

            View itemView = viewHolder.getView(R.id.item_view);

            float cornerRadius = ThemeColorManager.getInstance().getCornerRadius(11);

            // The tile background is a rounded drawable in the theme corner radius, filled with a
            // fixed color resource.
            VRoundedCornerDrawable drawable = new VRoundedCornerDrawable(cornerRadius,
                    itemView.getContext().getResources().getColor(R.color.color_fff6f6f6, null));
            drawable.setDrawG2RoundRectRadii(true);
            itemView.setBackground(drawable);
        }

        public void setUseLargeText(boolean useLargeText) {
            this.useLargeText = useLargeText;
        }
    }
}
