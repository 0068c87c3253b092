/*
 * Shows a rounded panel holding a horizontal list of device cards. setDeviceList orders the given
 * beans so the current device comes first and a cloud entry second; when no current device
 * qualifies, an entry built from this device's type and model takes first place. DeviceListAdapter
 * then binds each bean's type, image link and model into an inflated card. DeviceItemDecoration
 * places the cards by setting left and right offsets from the item count, the list's measured
 * width and whether the app is in large-screen, non-compact mode. The adapter exists from
 * construction, so setDeviceList can be called any time after that.
 */
package com.android.notes.clouddevice;

import android.annotation.Nullable;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.cloudsync.data.CloudDeviceInfoBean.DataBean;
import com.android.notes.handwritten.utils.CollectionUtils2;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.ScreenUtils;
import com.evmerel.widget.common.view.NestedScrollLayout;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.widget.recyclerview.VRecyclerView;

import com.android.notes.noteseditor.SpeechUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 设备删除引导页
 */
public class DeviceDeleteGuideView extends NestedScrollLayout {

    /**
     * Kept from the constructor and used for the background color, the cloud entry label and
     * creating the recycler view.
     */
    private final Context context;
    /**
     * Created in initView during construction, so setDeviceList uses it without a null check.
     */
    private DeviceListAdapter adapter;

    public DeviceDeleteGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceDeleteGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Builds the only child: a horizontal list that fills the width, wraps its height, and spaces
     * its cards with DeviceItemDecoration.
     */
    private void initView() {
        setBackground(getBackgroundDrawable());
        setOrientation(LinearLayout.HORIZONTAL);
        VRecyclerView recyclerView = new VRecyclerView(context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new DeviceListAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DeviceItemDecoration());

        addView(recyclerView);
    }

    /**
     * Rounded rectangle with a 12dp corner radius, filled with a color resource and used as this
     * view's own background.
     */
    private Drawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtils2.dpToPx(12f));
        drawable.setColor(ContextCompat.getColor(context, 2131099929));

        return drawable;
    }

    /**
     * Cloud entry: it has the cloud device type and a label from string resources, and no image
     * link.
     */
    private DataBean getCloudDeviceBean() {
        DataBean bean = new DataBean();
        bean.setDeviceType(DeviceBean.DEVICE_TYPE_CLOUD);
        bean.setModel(context.getString(2131755822));

        return bean;
    }

    /**
     * Entry for this device, built from the locally detected type and model; it is used when the
     * given list has no qualifying current device.
     */
    private DataBean getLocalDeviceBean() {
        DataBean bean = new DataBean();
        bean.setDeviceType(DeviceInfoHandle.getDeviceType());
        bean.setModel(SpeechUtils.getDeviceModel());

        return bean;
    }

    /**
     * notifyDataSetChanged rebinds every card and requests a new layout, in which getItemOffsets
     * reads the screen mode again.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * An empty or null list gives cloud then local. Otherwise the current device, or the local
     * entry if none qualifies, goes first, the cloud entry second, and the remaining beans follow
     * in their given order; for example [A, B(current), C] becomes [B, cloud, A, C].
     */
    public void setDeviceList(List<DataBean> deviceList) {
        List<DataBean> list = new ArrayList<>();
        if (CollectionUtils2.isEmpty(deviceList)) {
            list.add(getCloudDeviceBean());
            list.add(getLocalDeviceBean());
            adapter.setItems(list);
            return;
        }

        // Works on a copy, so removing the current device does not change the caller's list.
        List<DataBean> clonedList = new ArrayList<>(deviceList);
        DataBean currentDeviceBean = null;

        Iterator<DataBean> iterator = clonedList.iterator();
        while (iterator.hasNext()) {
            DataBean bean = iterator.next();
            // A bean counts as current only when it is non-null, has a non-empty model and is
            // flagged current; all others stay in the copy unchanged.
            if (null == bean || TextUtils.isEmpty(bean.getModel()) || !bean.isCurrentDevice()) {
                continue;
            }

            // Every qualifying bean is removed, and if several qualify the last one seen becomes
            // currentDeviceBean.
            iterator.remove();
            currentDeviceBean = bean;
        }

        if (null != currentDeviceBean) {
            list.add(currentDeviceBean);
        } else {
            list.add(getLocalDeviceBean());
        }

        list.add(getCloudDeviceBean());

        list.addAll(clonedList);

        adapter.setItems(list);
    }

    /**
     * Binds each DataBean to a card; the list passed to setItems is held by reference, not copied.
     */
    private static class DeviceListAdapter extends RecyclerView.Adapter {

        private List<DataBean> items;

        public void setItems(List<DataBean> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void bindItem(DeviceViewHolder holder, int position) {
            DataBean deviceBean = items.get(position);

            // The icon view receives both the type and the image link; the cloud entry and the
            // local entry carry no link.
            holder.iconImageView.setDeviceInfo(deviceBean.getDeviceType(), deviceBean.getModelImageUrl());
            holder.nameTextView.setText(deviceBean.getModel());
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the inflater does not apply the layout params from the
            // item layout's root.
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131493310, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DeviceViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        private static class DeviceViewHolder extends RecyclerView.ViewHolder {

            private final TextView nameTextView;
            private final DeviceIconView iconImageView;

            DeviceViewHolder(View itemView) {
                super(itemView);

                nameTextView = itemView.findViewById(R.id.device_item_name);
                iconImageView = itemView.findViewById(R.id.device_item_image);
            }
        }
    }

    /**
     * Sets horizontal offsets for each card so the cards spread over the list width. Each gap
     * between neighbours is split in half between the two cards on either side of it, and the
     * first and last cards get a larger edge margin.
     */
    private static class DeviceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel values converted once at construction. The two widths are used when the parent has
         * not been measured yet; the others are fallback margins or gaps.
         */
        private final int deviceDeleteItemWidth248 = VPixelUtils.dp2Px(248);
        private final int deviceDeleteItemWidth304 = VPixelUtils.dp2Px(304);
        private final int deviceDeleteItemDeltaLeft46 = VPixelUtils.dp2Px(46);
        private final int deviceDeleteItemDeltaLeft57 = VPixelUtils.dp2Px(57);
        private final int deviceDeleteItemDeltaLeft42 = VPixelUtils.dp2Px(42);
        private final int deviceDeleteItemDeltaLeft74 = VPixelUtils.dp2Px(74);
        private final int deviceDeleteItemDeltaLeft64 = VPixelUtils.dp2Px(64);
        private final int deviceDeleteItemDeltaLeft31 = VPixelUtils.dp2Px(31);
        private final int deviceDeleteItemDeltaLeft24 = VPixelUtils.dp2Px(24);
        private final int deviceDeleteItemDeltaLeft45 = VPixelUtils.dp2Px(45);
        private final int deviceDeleteItemDeltaLeft38 = VPixelUtils.dp2Px(38);
        private final int deviceDeleteItemDeltaLeft14 = VPixelUtils.dp2Px(14);
        /**
         * Each ratio multiplies the computed gap to give the edge margin for one item count and
         * mode: 6 and 8 for two items (compact, large), 7 and 9 for three, and 10 for four in
         * large mode.
         */
        private final float deviceDeleteItemAspectRatio6 = 1.3571428f;
        private final float deviceDeleteItemAspectRatio7 = 1.2916666f;
        private final float deviceDeleteItemAspectRatio8 = 1.15625f;
        private final float deviceDeleteItemAspectRatio9 = 1.1842105f;
        private final float deviceDeleteItemAspectRatio10 = 1.7142857f;
        private final int deviceDeleteItemSpace24 = VPixelUtils.dp2Px(24);
        private final int deviceDeleteItemSpace24Extra = VPixelUtils.dp2Px(24);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Recomputed for every card on every layout pass, using the view's adapter position
            // and the state's item count.
            int position = parent.getChildAdapterPosition(view);
            int itemCount = state.getItemCount();
            if (itemCount == 0) {
                return;
            }
            // Large mode needs both a large screen and a window that is not compact; the check
            // runs on every call, so the offsets follow window changes.
            boolean isInLargeMode = (DeviceUtils3.isLargeScreen(NotesBaseApplication.getInstance().getApplicationContext())) && !ScreenUtils.isCompactWindow(NotesBaseApplication.getInstance().getApplicationContext());

            int parentWidth = parent.getMeasuredWidth();
            // Before the first measure the width reads 0, so the default width for the current
            // mode is used instead.
            if (parentWidth == 0) {
                parentWidth = isInLargeMode ? deviceDeleteItemWidth304 : deviceDeleteItemWidth248;
            }
            if (itemCount == 1) {
                // With one card, equal left and right offsets of half the width minus 46dp centre
                // it. The compact branch uses the 248dp default even when the parent has been
                // measured.
                if (isInLargeMode) {
                    outRect.left = ((parentWidth - deviceDeleteItemDeltaLeft46)) / 2;
                    outRect.right = ((parentWidth - deviceDeleteItemDeltaLeft46)) / 2;
                } else {
                    outRect.left = ((deviceDeleteItemWidth248 - deviceDeleteItemDeltaLeft46)) / 2;
                    outRect.right = ((deviceDeleteItemWidth248 - deviceDeleteItemDeltaLeft46)) / 2;
                }
                return;
            }

            // The spacing between items is the remaining width split over the gaps, edge margins are a multiple of it
            if (isInLargeMode) {
                switch (itemCount) {
                    case 2: {
                        // Example with parentWidth 1000 and deviceDeleteItemDeltaLeft46 at 46 px:
                        // (1000 - 92) / 3.3125 = 274.1, cast to 274; the edge margin is 274 ×
                        // 1.15625 = 316.8, cast to 316. The first card gets left 316 and right
                        // 137, and the second gets left 137 and right 316, which makes a 274 px
                        // gap.
                        int childWidth = (int) ((parentWidth - 2 * deviceDeleteItemDeltaLeft46) / 3.3125f);
                        int edgeMargin = (int) (childWidth * deviceDeleteItemAspectRatio8);
                        // A non-positive result means the parent is too narrow for the formula, so
                        // fixed dp values replace both numbers.
                        if (childWidth <= 0) {
                            edgeMargin = deviceDeleteItemDeltaLeft74;
                            childWidth = deviceDeleteItemDeltaLeft64;
                        }
                        if (position == 0) {
                            outRect.left = edgeMargin;
                            outRect.right = childWidth / 2;
                        } else {
                            outRect.left = childWidth / 2;
                            outRect.right = edgeMargin;
                        }
                        break;
                    }
                    case 3: {
                        // Example with parentWidth 1000: (1000 - 138) / 4.368421 = 197.3, cast to
                        // 197; the edge margin is 197 × 1.1842105 = 233.3, cast to 233. The outer
                        // sides get 233 and each inner side 98, since 197 / 2 truncates.
                        int childWidth = (int) ((parentWidth - 3 * deviceDeleteItemDeltaLeft46) / 4.368421f);
                        int edgeMargin = (int) (childWidth * deviceDeleteItemAspectRatio9);
                        if (childWidth <= 0) {
                            edgeMargin = deviceDeleteItemDeltaLeft45;
                            childWidth = deviceDeleteItemDeltaLeft38;
                        }
                        if (position == 0) {
                            outRect.left = edgeMargin;
                            outRect.right = childWidth / 2;
                        } else if (position == itemCount - 1) {
                            outRect.left = childWidth / 2;
                            outRect.right = edgeMargin;
                        } else {
                            outRect.right = outRect.left = childWidth / 2;
                        }
                        break;
                    }
                    case 4: {
                        // Example with parentWidth 1200: (1200 - 184) / 6.4285717 = 158.0, cast to
                        // 158; the edge margin is 158 × 1.7142857 = 270.9, cast to 270.
                        int childWidth = (int) ((parentWidth - 4 * deviceDeleteItemDeltaLeft46) / 6.4285717f);
                        int edgeMargin = (int) (childWidth * deviceDeleteItemAspectRatio10);
                        if (childWidth <= 0) {
                            edgeMargin = deviceDeleteItemDeltaLeft14;
                            childWidth = deviceDeleteItemSpace24Extra;
                        }
                        if (position == 0) {
                            outRect.left = edgeMargin;
                            outRect.right = childWidth / 2;
                        } else if (position == itemCount - 1) {
                            outRect.left = childWidth / 2;
                            outRect.right = edgeMargin;
                        } else {
                            outRect.right = outRect.left = childWidth / 2;
                        }
                        break;
                    }
                    default: {
                        // Five or more cards use fixed sizes: 14dp at the outer edges and half of
                        // 24dp on each side of every gap.
                        if (position == 0) {
                            outRect.left = deviceDeleteItemDeltaLeft14;
                            outRect.right = deviceDeleteItemSpace24Extra / 2;
                        } else if (position == itemCount - 1) {
                            outRect.left = deviceDeleteItemSpace24Extra / 2;
                            outRect.right = deviceDeleteItemDeltaLeft14;
                        } else {
                            outRect.right = outRect.left = deviceDeleteItemSpace24Extra / 2;
                        }
                        break;
                    }
                }
            } else {
                switch (itemCount) {
                    case 2: {
                        // Compact mode uses its own divisors and ratios. Example with parentWidth
                        // 400: (400 - 92) / 3.7142856 = 82.9, cast to 82; the edge margin is 82 ×
                        // 1.3571428 = 111.3, cast to 111.
                        int childWidth = (int) ((parentWidth - 2 * deviceDeleteItemDeltaLeft46) / 3.7142856f);
                        int edgeMargin = (int) (childWidth * deviceDeleteItemAspectRatio6);
                        if (childWidth <= 0) {
                            edgeMargin = deviceDeleteItemDeltaLeft57;
                            childWidth = deviceDeleteItemDeltaLeft42;
                        }
                        if (position == 0) {
                            outRect.left = edgeMargin;
                            outRect.right = childWidth / 2;
                        } else {
                            outRect.left = childWidth / 2;
                            outRect.right = edgeMargin;
                        }
                        break;
                    }
                    case 3: {
                        // Example with parentWidth 400: (400 - 138) / 4.583333 = 57.2, cast to 57;
                        // the edge margin is 57 × 1.2916666 = 73.6, cast to 73; inner sides get
                        // 28.
                        int childWidth = (int) ((parentWidth - 3 * deviceDeleteItemDeltaLeft46) / 4.583333f);
                        int edgeMargin = (int) (childWidth * deviceDeleteItemAspectRatio7);
                        if (childWidth <= 0) {
                            edgeMargin = deviceDeleteItemDeltaLeft31;
                            childWidth = deviceDeleteItemDeltaLeft24;
                        }
                        if (position == 0) {
                            outRect.left = edgeMargin;
                            outRect.right = childWidth / 2;
                        } else if (position == itemCount - 1) {
                            outRect.left = childWidth / 2;
                            outRect.right = edgeMargin;
                        } else {
                            outRect.right = outRect.left = childWidth / 2;
                        }
                        break;
                    }
                    // In compact mode four or more cards fall here, with the same fixed 14dp edges
                    // and 12dp half-gaps as the large-mode default.
                    default: {
                        if (position == 0) {
                            outRect.left = deviceDeleteItemDeltaLeft14;
                            outRect.right = deviceDeleteItemSpace24 / 2;
                        } else if (position == itemCount - 1) {
                            outRect.left = deviceDeleteItemSpace24 / 2;
                            outRect.right = deviceDeleteItemDeltaLeft14;
                        } else {
                            outRect.right = outRect.left = deviceDeleteItemSpace24 / 2;
                        }
                        break;
                    }
                }
            }
        }
    }
}
