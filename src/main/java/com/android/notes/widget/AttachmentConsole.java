/*
 * Builds a panel of four attachment items (camera, handwriting, record, file) in a RecyclerView
 * and routes a tap to the AttachPanelListener according to the tapped item's icon. The record
 * item's enabled state follows the Recorder singleton. A state listener is registered on attach
 * and removed on detach, and each state change re-evaluates the items; recorder states 1 and 2
 * disable the record item. A grid width passed through setGridOp sets each item's width, and
 * widths below ScreenMetrics.minWidth make the scroll view scrollable and are clamped to that
 * minimum for sizing.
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
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.recorder.Recorder;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DeviceUtils4;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.ScreenMetrics;
import com.android.notes.utils.TextSizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.widget.responsive.grid.option.GridOp;
import com.evmerel.widget.common.view.NestedScrollLayout;

import decoration.DividerDecorations;
import theme.ThemeColorManager;
import attachment.AttachmentItem;

import java.util.ArrayList;
import java.util.List;

public class AttachmentConsole extends NestedScrollLayout {
    private AttachmentAdapter itemAdapter;
    private LockableHorizontalScrollView scrollView;
    private RecyclerView recyclerView;
    private AttachPanelListener attachPanelListener;
    private GridOp gridOp;
    /**
     * Only state changes are acted on; errors and completion are ignored. The same instance is
     * passed to both add and remove, so detaching unregisters exactly this listener.
     */
    private Recorder.RecorderStateListener stateListener = new Recorder.RecorderStateListener() {
        @Override
        public void onStateChanged(int state) {
            refreshItemStates();
        }

        @Override
        public void onError(int error) {

        }

        @Override
        public void onCompleted() {

        }
    };

    public AttachmentConsole(Context context) {
        this(context, null);
    }

    public AttachmentConsole(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AttachmentConsole(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        // Orientation is set before inflating so the inflated children stack vertically inside
        // this layout.
        setOrientation(VERTICAL);

        inflate(getContext(), R.layout.attachment_console_view, this);

        // List order is display order. Clicks are matched by icon id rather than position, so
        // reordering these lines does not change which callback fires.
        ArrayList<AttachmentItem> attachmentItems = new ArrayList<>();
        attachmentItems.add(new AttachmentItem(R.drawable.ic_notes_attatchment_camera, R.string.camera, true));
        attachmentItems.add(new AttachmentItem(R.drawable.ic_notes_attatchment_handwriting, R.string.attachment_console_title, true));

        // The initial record state is read here so the item is built already disabled if recording
        // or playback is under way when the panel is created.
        final Recorder recorder = Recorder.getInstance();
        // The chosen title is only shown: updateRecordItem matches on the icon, not on the
        // title.
        int titleId = DisplayUtils.isSupportRecordConvertService() ? R.string.record_title : R.string.record_with_transform_title;

        // the record item is disabled while recording or playing
        if (recorder.getState() == 1 || recorder.getState() == 2) {
            attachmentItems.add(new AttachmentItem(R.drawable.ic_notes_attatchment_microphone, titleId, false));
        } else {
            attachmentItems.add(new AttachmentItem(R.drawable.ic_notes_attatchment_microphone, titleId, true));
        }
        attachmentItems.add(new AttachmentItem(R.drawable.ic_notes_attatchment_file, R.string.attachment_console_file, true));

        // Clicks go through onItemClick, which filters fast clicks, null or disabled items, and a
        // missing listener before dispatching.
        itemAdapter = new AttachmentAdapter(R.layout.attachment_console_item, attachmentItems);
        itemAdapter.setOnItemClickListener((adapter, view, position) -> {
            onItemClick(adapter, view, position);
        });

        recyclerView = findViewById(R.id.list_item_view);
        // On large screens the list is never narrower than the same minimum width that
        // updateScrollable compares against.
        if (DeviceUtils3.isLargeScreen()) {
            recyclerView.setMinimumWidth(ScreenMetrics.minWidth);
        }
        // Adds 8 of spacing on each side of every item; bindItem subtracts three 8 dp gaps when it
        // computes item widths.
        RecyclerView.ItemDecoration dividerOptions = new DividerDecorations.DividerItemDecorationBuilder(getContext())
                .setLeftSpacing(8)
                .setTopSpacing(8)
                .setRightSpacing(8)
                .setBottomSpacing(8)
                .build();
        recyclerView.addItemDecoration(dividerOptions);

        // A display scale of 1.0 or more picks the larger horizontal padding dimension; otherwise
        // the base one is used. The same value is applied to the left and right sides.
        float paddingValue = DisplayUtils2.getScale() >= 1.0F ? NotesBaseApplication.getInstance()
                .getResources().getDimension(R.dimen.combined_note_item_horizontal_padding_max) :
                NotesBaseApplication.getInstance().getResources().getDimension(R.dimen.combined_note_item_horizontal_padding_base);
        recyclerView.setPadding((int)paddingValue,0,(int)paddingValue,0);
        recyclerView.setAdapter(itemAdapter);

        scrollView = findViewById(R.id.scroll_view);
        // The first scroll decision uses the full screen width. setGridOp later replaces it with
        // the grid layout's width.
        updateScrollable(ScreenMetrics.screenWidth, scrollView);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Rapid repeat taps on the same view are dropped before any item lookup.
        if (FastClickUtils.isKeyFastClick(view)) {
            LogUtils2.warn("AttachmentConsole", "<onClick> fast click");
            return;
        }

        // getItem can return null for a position outside the data, so the check below guards the
        // later dereference.
        AttachmentItem item = itemAdapter.getItem(position);
        if (item == null) {
            LogUtils2.warn("AttachmentConsole", "<onItemClick> item == null");
            return;
        }

        if (!item.isEnabled()) {
            LogUtils2.warn("AttachmentConsole", "<onItemClick> item disable");
            return;
        }

        if (attachPanelListener == null) {
            LogUtils2.warn("AttachmentConsole", "<onItemClick> mOnAttachPanelListener == null");
            return;
        }

        // Dispatch uses the icon id as the item's identity. An item whose icon matches none of the
        // four branches is ignored without a log entry.
        int iconId = item.getIconId();
        if (iconId == R.drawable.ic_notes_attatchment_camera) {
            attachPanelListener.onImageClick(view);
        } else if (iconId == R.drawable.ic_notes_attatchment_handwriting) {
            attachPanelListener.onDrawClick(view);
        } else if (iconId == R.drawable.ic_notes_attatchment_microphone) {
            attachPanelListener.onRecordClick(view);
        } else if (iconId == R.drawable.ic_notes_attatchment_file) {
            attachPanelListener.onFileClick(view);
        }
    }

    /**
     * Only the microphone item is toggled, whichever title it has. Other items keep their initial
     * enabled state.
     */
    private static void updateRecordItem(boolean hasRecordState, AttachmentItem item) {
        if (item.getIconId() == R.drawable.ic_notes_attatchment_microphone) {
            item.setEnabled(!hasRecordState);
        }
    }

    /**
     * Also called on attach, so the record item reflects any state change that happened while the
     * view was detached.
     */
    private void refreshItemStates() {
        final int state = Recorder.getInstance().getState();
        final boolean hasRecordState = state == 1 || state == 2;
        List<AttachmentItem> attachmentItems = itemAdapter.getData();
        // The item objects are changed in place, on whatever thread calls this method; only the
        // adapter notification below is moved to the UI thread.
        attachmentItems.forEach((model) -> {

            updateRecordItem(hasRecordState, model);
        });
        // The redraw is posted through MainThreadRunner because a recorder callback is not
        // guaranteed to arrive on the UI thread.
        MainThreadRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemAdapter.notifyDataSetChanged();
            }
        });

        LogUtils2.debug("AttachmentConsole", "<onStateChanged> isRecordingOrPlaying: " + hasRecordState);
    }

    private void updateScrollable(int width, LockableHorizontalScrollView scrollView) {
        // Scrolling is enabled only when the given width is below the minimum. For example, with
        // minWidth 720, a width of 600 is scrollable and a width of 720 is not. The scrollable
        // flag is computed before the null check, but nothing is done with it when the scroll view
        // is missing.
        boolean canScrollable = width < ScreenMetrics.minWidth;
        if (scrollView == null) {
            return;
        }
        scrollView.setScrollable(canScrollable);
    }

    /**
     * Reapplies equal left and right padding. When a grid is known, it also resizes the items,
     * because their width formula subtracts that padding twice.
     */
    public void updatePadding(float paddingValue, boolean isFolded){
        if(recyclerView != null){
            recyclerView.setPadding((int)paddingValue,0,(int)paddingValue,0);
            if(itemAdapter != null && gridOp != null){
                // The grid width is clamped to the minimum so that items are never sized below the
                // panel's minimum width.
                int width = gridOp.getGridLayout().getWidth();
                if (width < ScreenMetrics.minWidth) {
                    width = ScreenMetrics.minWidth;
                }
                itemAdapter.setSizeAndPadding(width, recyclerView.getPaddingLeft());
            }
        }
    }

    /**
     * gridOp must be non-null because its layout width is read at once. The unclamped width
     * decides scrollability, and only afterwards is it clamped for item sizing.
     */
    public void setGridOp(GridOp gridOp) {
        this.gridOp = gridOp;
        int width = gridOp.getGridLayout().getWidth();
        updateScrollable(width, scrollView);
        if (itemAdapter != null) {
            if (width < ScreenMetrics.minWidth) {
                width = ScreenMetrics.minWidth;
            }
            // The current left padding is passed as the horizontal spacing. bindItem removes it
            // from both sides of the column width.
            itemAdapter.setSizeAndPadding(width, recyclerView.getPaddingLeft());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach and removed on detach, so the singleton does not keep a reference
        // to a detached panel.
        Recorder.getInstance().addStateListener(stateListener);

        refreshItemStates();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Recorder.getInstance().removeStateListener(stateListener);
    }

    /**
     * columnWidth stays 0 until setSizeAndPadding is called, and bindItem then keeps the
     * container's layout width.
     */
    public static class AttachmentAdapter extends BaseQuickAdapter<AttachmentItem, BaseViewHolder> {
        private int columnWidth;
        private int horizontalSpacing;

        public AttachmentAdapter(int layoutResId, List<AttachmentItem> data) {
            super(layoutResId, data);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // The record guide bubble is shown on the first bind of the microphone item. Setting
            // the flag right away keeps later binds and rebinds from showing it again.
            super.onBindViewHolder(holder, position);
            // show the record guide once on the record item
            if (getItem(position).getIconId() == R.drawable.ic_notes_attatchment_microphone
                    && !NoteSettings.hasShownRecordGuide()) {
                BubbleManager.getInstance().showBubble(holder.itemView.getRootView(), holder.itemView);
                NoteSettings.setRecordGuideShown();
            }
        }

        /**
         * Stores the sizes and rebinds every item, so each container width is recomputed in
         * bindItem.
         */
        private void setSizeAndPadding(int columnWidth, int horizontalSpacing) {
            this.columnWidth = columnWidth;
            this.horizontalSpacing = horizontalSpacing;
            notifyDataSetChanged();

        }

        @Override
        protected void convert(BaseViewHolder holder, AttachmentItem item) {
            bindItem(holder, item);
        }

        @Override
        protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
            super.onItemViewHolderCreated(viewHolder, viewType);
            TextView textView = viewHolder.getView(R.id.item_text);

            FontUtils.applyDefaultFontToTextView(textView, FontUtils.FontWeight.OOS4_W500);
            TextSizeUtils.setTextSizeLevel(3, new TextView[]{textView});
            View itemContainer = viewHolder.getView(R.id.item_container);
            // Corner radius level 11 comes from the theme manager, and the fill uses the page
            // background color.
            float radius = ThemeColorManager.getInstance().getCornerRadius(11);
            VRoundedCornerDrawable vRoundedCornerDrawable = new VRoundedCornerDrawable(radius, itemContainer.getContext().getResources().getColor(R.color.page_background, null));
            vRoundedCornerDrawable.setDrawG2RoundRectRadii(true);
            itemContainer.setBackground(vRoundedCornerDrawable);
        }

        protected void bindItem(BaseViewHolder holder, AttachmentItem itemInfo) {

            // Recycled views may still hold a click animation state from a previous item, so it is
            // reset before rebinding.
            if (holder.itemView instanceof NotesRelativeLayout) {
                ((NotesRelativeLayout) holder.itemView).getClickAnimation().reset();
            }
            holder.itemView.setEnabled(itemInfo.isEnabled());
            // Disabled items stay visible at 30% opacity and do not respond as enabled views.
            holder.itemView.setAlpha(itemInfo.isEnabled() ? 1F : 0.3F);
            TextView textView = holder.getView(R.id.item_text);
            ImageView imageView = holder.getView(R.id.item_image);

            View itemContainer = holder.getView(R.id.item_container);
            // 随列数动态调整每个item的宽度
            if (columnWidth != 0) {
                ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
                // The width splits the column into four items after removing the padding on both
                // sides and three 8 dp gaps. For example, with columnWidth 1000, padding 40, and 8
                // dp = 24 px: (1000 - 80 - 72) / 4 = 212.
                layoutParams.width = (columnWidth - horizontalSpacing * 2 - DisplayUtils.dpToPx(8) * 3) / 4;
                itemContainer.setLayoutParams(layoutParams);
            }

            // On devices that need it, the container height is fixed at 100 dp whatever its
            // content.
            if (DeviceUtils4.needFixedItemHeight()) {
                ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
                layoutParams.height = DensityUtils.dpToPx(100);
                itemContainer.setLayoutParams(layoutParams);
            }

            textView.setSelected(true);

            textView.setText(itemInfo.getTitleId());
            imageView.setImageResource(itemInfo.getIconId());

            AccessibilityUtils.setAccessibilityHint(itemContainer, getContext().getResources().getString(R.string.ttbtb_btn_hint));
        }
    }

    /**
     * Until a listener is set, every tap is logged and ignored.
     */
    public void setOnAttachPanelListener(AttachPanelListener listener) {
        this.attachPanelListener = listener;
    }

    public interface AttachPanelListener {
        void onRecordClick(View view);

        void onFileClick(View view);

        void onDrawClick(View view);

        void onImageClick(View view);
    }
}
