/*
 * Fits the list container's margins and the title's text size and width to the current responsive
 * layout class, once when the view is created and again on every configuration change. While
 * resumed and not hidden the fragment is registered with the default EventBus, so push sync events
 * reach receivePushSyncEvent, which starts a sync and sometimes refreshes.
 */
package com.android.notes.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vivo.responsivecore.ResponsiveInfo;

import com.android.notes.R;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResponsiveUtils;

import eventbus.EventBus;
import annotation.PushSyncSubscriber;
import push.PushSyncEvent;

public class HomeSplitFragment extends BaseHomeSplitFragment {
    /**
     * Wide layouts get the tablet side margin and others the list padding. Start and end are set
     * alike so the list stays centred in both text directions, and setLayoutParams makes the new
     * margins take effect.
     */
    private void updateSideMargins(int orientation) {
        int margin;
        if (isWideLayout()) {
            margin = getResources().getDimensionPixelSize(R.dimen.tablet_layout_side_margin);
        } else {
            margin = getResources().getDimensionPixelSize(R.dimen.notesList_padding);
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.listContainer.getLayoutParams();
        marginLayoutParams.setMarginEnd(margin);
        marginLayoutParams.setMarginStart(margin);
        this.listContainer.setLayoutParams(marginLayoutParams);
    }

    /**
     * Picks a title text size and maximum width in dp from the layout class, and in every class
     * the wide variant is smaller: a medium narrow layout gets 18 and 107, a medium wide one 15
     * and 90.
     */
    private void updateTextSize(int orientation) {
        if (!isWideLayout()) {
            if (DeviceUtils.isCompactLayout()) {
                applyTextSizeAndWidth(15, 90);
                return;
            } else if (DeviceUtils.isMediumLayout()) {
                applyTextSizeAndWidth(18, 107);
                return;
            } else {
                applyTextSizeAndWidth(18, 124);
                return;
            }
        }
        if (DeviceUtils.isCompactLayout()) {
            applyTextSizeAndWidth(14, 55);
        } else if (DeviceUtils.isMediumLayout()) {
            applyTextSizeAndWidth(15, 90);
        } else {
            applyTextSizeAndWidth(14, 73);
        }
    }

    /**
     * Five layout mode values count as wide; without responsive info the narrow layout is assumed.
     */
    private boolean isWideLayout() {
        ResponsiveInfo responsiveInfo = ResponsiveUtils.getResponsiveInfo(getActivity());
        if (responsiveInfo == null) {
            return false;
        }
        int layoutMode = responsiveInfo.getLayoutMode();
        return layoutMode == 4 || layoutMode == 8 || layoutMode == 2 || layoutMode == 32 || layoutMode == 1;
    }

    /**
     * Returns early when the root or the list container is absent.
     */
    private void updateLayoutMargins(int orientation) {
        LinearLayout linearLayout = this.rootLayout;
        if (linearLayout == null) {
            return;
        }
        View listContainerView = linearLayout.findViewById(R.id.list_container);
        if (listContainerView == null) {
            return;
        }
        // Default margin, kept when none of the three layout checks match; expanded is tested
        // first, so it wins if more than one check is true.
        int margin = getResources().getDimensionPixelSize(R.dimen.foldable_product_margin_top);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listContainerView.getLayoutParams();
        if (DeviceUtils.isExpandedLayout()) {
            if (isWideLayout()) {
                margin = getResources().getDimensionPixelSize(R.dimen.foldable_product_margin_on_small_screen);
            } else {
                margin = getResources().getDimensionPixelSize(R.dimen.foldable_product_margin_4);
            }
        } else if (DeviceUtils.isCompactLayout()) {
            if (isWideLayout()) {
                margin = getResources().getDimensionPixelSize(R.dimen.foldable_product_margin_top);
            } else {
                margin = getResources().getDimensionPixelSize(R.dimen.foldable_product_margin_4);
            }
        } else if (DeviceUtils.isMediumLayout()) {
            if (isWideLayout()) {
                margin = getResources().getDimensionPixelSize(R.dimen.foldable_product_margin_5_5);
            } else {
                margin = getResources().getDimensionPixelSize(R.dimen.foldable_product_margin_4);
            }
        }
        // A zero margin resource leaves the existing margins untouched; the values are written
        // into the container's current params object.
        if (margin > 0) {
            marginLayoutParams.setMarginEnd(margin);
            marginLayoutParams.setMarginStart(margin);
        }
    }

    private void applyTextSizeAndWidth(int textSizeDp, int maxWidthDp) {
        // The dp value is converted to pixels first.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(getContext(), textSizeDp));
        this.titleView.setMaxWidth(DisplayUtils.dpToPx(getContext(), maxWidthDp));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // All three updates rerun because the layout class can change with the configuration.
        updateSideMargins(configuration.orientation);
        updateTextSize(configuration.orientation);
        updateLayoutMargins(configuration.orientation);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops event delivery and showing resumes it, so a fragment that is kept alive but
        // hidden starts no syncs.
        if (hidden) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so that events are handled only between resume and pause.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        updateSideMargins(getResources().getConfiguration().orientation);
        updateTextSize(getResources().getConfiguration().orientation);
        updateLayoutMargins(getResources().getConfiguration().orientation);
    }

    @Override
    @EventBus.EventSubscribe(scheduler = 5)
    @PushSyncSubscriber
    public void receivePushSyncEvent(PushSyncEvent pushSyncEvent) {
        // Every push event starts a sync with its sync type and id; only event type 0 with sync
        // type 1 also calls HomeUtils.refresh.
        SyncUtils.startSync(1, 0, 0, pushSyncEvent.getSyncType(), pushSyncEvent.getSyncId());
        if (pushSyncEvent.getEventType() == 0 && pushSyncEvent.getSyncType() == 1) {
            HomeUtils.refresh();
        }
    }
}
