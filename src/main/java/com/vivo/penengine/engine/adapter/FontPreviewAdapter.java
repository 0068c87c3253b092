/*
 * Shows BeautifyFont entries as preview images and highlights the selected one, using one of two
 * highlight mechanisms chosen once by mIsRomVersionOver17. When that flag is set, each holder owns
 * a selection border drawable that scheduleBorderAttach attaches or detaches through a posted
 * runnable. mBorderAttached tracks the requested state, and onViewRecycled cancels pending work
 * and removes the border synchronously. Otherwise a separate select view in each row is shown,
 * hidden or cross-faded by executeSwitchAnimator. mSelectPosition decides the highlight on bind,
 * while mSelectHolder, mSelectView and mSelectBorderDrawable remember the highlighted row so a
 * click can un-highlight it directly.
 */
package com.vivo.penengine.engine.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.selectionborder.VSelectionBorderDrawable;
import com.torviria.widget.selectionborder.VSelectionBorderUtils;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.CubicInterpolator;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.ThemeColorUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.engine.entity.BeautifyFont;

import java.util.List;

public class FontPreviewAdapter  extends RecyclerView.Adapter<FontPreviewAdapter.ViewHolder> {
    private static final String TAG = "FontPreviewAdapter";
    private VSelectionBorderDrawable mSelectBorderDrawable;
    private ViewHolder mSelectHolder;
    private View mSelectView;
    /**
     * Holds whatever the theme color callback last delivered; before any delivery it is the Java
     * default 0.
     */
    private int mThemeMainColor;
    /**
     * Read once at construction, so an adapter instance never switches between the border path and
     * the select-view path.
     */
    private final boolean mIsRomVersionOver17 = SystemPropertiesUtils.isRomVersionOver17();
    private final Context mContext;
    private final List<BeautifyFont> mList;
    private int mSelectPosition = -1;
    private boolean mIsNightMode;

    /**
     * View 被回收时，同步移除边框并清除对已选中元素的引用，防止残影
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        // The select-view path keeps no per-holder border state, so there is nothing to clean up.
        if (!mIsRomVersionOver17) {
            return;
        }

        // 取消未执行的设置边框动作
        boolean hadPendingRunnable = false;
        // A pending runnable would otherwise attach or detach a border on a view that is about to
        // show another item.
        if (holder.mBorderRunnable != null  && holder.mBackgroundImageView != null) {
            hadPendingRunnable = true;
            holder.mBackgroundImageView.removeCallbacks(holder.mBorderRunnable);
            holder.mBorderRunnable = null;
        }
        // 立即从 View 上同步移除边框
        if ((holder.mBorderAttached || hadPendingRunnable) && holder.mBorderDrawable != null && holder.mBackgroundImageView != null) {
            VSelectionBorderUtils.detachSelectionBorderDrawable(holder.mBorderDrawable, holder.mBackgroundImageView, false);
        }
        // Resetting this lets the next bind's attach request pass the equality check in
        // scheduleBorderAttach.
        holder.mBorderAttached = false;

        // 处理已选中元素被回收复用问题
        if (mSelectHolder == holder) {
            LogUtil.d(TAG, "onViewRecycled: clear selected reference for recycled holder");
            mSelectView = null;
            mSelectBorderDrawable = null;
            mSelectHolder = null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int mPosition) {
        holder.mBackgroundImageView.setBackgroundResource(
                mIsNightMode ? R.drawable.font_preview_normal_shape_night : R.drawable.font_preview_normal_shape);

        BeautifyFont item = mList.get(mPosition);
        if (SystemPropertiesUtils.isOverSeasProject()) {
            // Type 0, type 1 and any other value each pick their own image; the overseas flag and
            // night mode choose among the image sets.
            if (item.getType() == 0) {
                holder.mFontPreviewImageView.setImageResource(
                        mIsNightMode ? R.drawable.ic_font_overseas_yafeng_night : R.drawable.ic_font_overseas_yafeng);
            } else if (item.getType() == 1) {
                holder.mFontPreviewImageView.setImageResource(
                        mIsNightMode ? R.drawable.ic_font_overseas_fangyi_night : R.drawable.ic_font_overseas_fangyi);
            } else {
                holder.mFontPreviewImageView.setImageResource(
                        mIsNightMode ? R.drawable.ic_font_overseas_zhengyun_night : R.drawable.ic_font_overseas_zhengyun);
            }
        } else {
            if (item.getType() == 0) {
                holder.mFontPreviewImageView.setImageResource(
                        mIsNightMode ? R.drawable.ic_font_yafeng_night : R.drawable.ic_font_yafeng);
            } else if (item.getType() == 1) {
                holder.mFontPreviewImageView.setImageResource(
                        mIsNightMode ? R.drawable.ic_font_fangyi_night : R.drawable.ic_font_fangyi);
            } else {
                holder.mFontPreviewImageView.setImageResource(
                        mIsNightMode ? R.drawable.ic_font_zhengyun_night : R.drawable.ic_font_zhengyun);
            }
        }

        if (mIsRomVersionOver17) {
            // 隐藏旧版的选中视图
            holder.mSelectView.setVisibility(View.GONE);

            // The border drawable is created lazily once per holder and reused across rebinds,
            // with a 10dp corner radius.
            if (holder.mBorderDrawable == null) {
                holder.mBorderDrawable = VSelectionBorderDrawable.create(mContext);
                // 设置圆角半径
                holder.mBorderDrawable.setSelectionBorderStrokeRadius(DisplayUtil.dp2px(mContext, 10.0f));
            }
            // The color is reapplied on every bind, so a changed mThemeMainColor reaches rows as
            // they rebind.
            holder.mBorderDrawable.setSelectionBorderStrokeColor(mThemeMainColor);
            boolean shouldAttach = mSelectPosition == mPosition;
            // 绑定时不使用动画（仅在切换选择时使用动画）
            scheduleBorderAttach(holder, shouldAttach, false);

            // The bound row becomes the remembered selection so that a later click can detach its
            // border.
            if (shouldAttach) {
                mSelectView = holder.mBackgroundImageView;
                mSelectBorderDrawable = holder.mBorderDrawable;
                mSelectHolder = holder;
            }
        } else {
            // 旧版本系统
            Drawable drawable = holder.mSelectView.getBackground();
            if (drawable instanceof GradientDrawable) {
                // mutate 后再设置描边，避免影响共享的 Drawable 状态
                GradientDrawable border = (GradientDrawable) drawable.mutate();
                border.setStroke(
                        mContext.getResources().getDimensionPixelSize(R.dimen.beautify_stroke_window_recycler_view_item_select_border_width),
                        mThemeMainColor);
            }
            if (mSelectPosition == mPosition) {
                holder.mSelectView.setVisibility(View.VISIBLE);
                holder.mSelectView.setAlpha(1f);
                // A select view recorded for a different row is hidden, so that only this row
                // shows the highlight.
                if (mSelectView != null && mSelectView != holder.mSelectView) {
                    mSelectView.setVisibility(View.GONE);
                }

                mSelectView = holder.mSelectView;
            } else {
                holder.mSelectView.setVisibility(View.GONE);
            }
        }

        // mPosition is captured at bind time; mSelectPosition changes only through
        // setSelectPosition, never in this handler.
        holder.mBackgroundImageView.setOnClickListener(view -> {
            // 已选中则不处理
            if (mSelectPosition == mPosition) {
                return;
            }

            if (mIsRomVersionOver17) {
                // 使用新的方式切换边框，并记录最新选中的 holder
                LogUtil.i(TAG, "[onItemClick] switch border, position=" + mPosition);
                // The previous border fades out and this row's border fades in, both animated and
                // both posted.
                if (mSelectHolder != null && mSelectHolder != holder) {
                    scheduleBorderAttach(mSelectHolder, false, true);
                }
                scheduleBorderAttach(holder, true, true);

                mSelectView = holder.mBackgroundImageView;
                mSelectBorderDrawable = holder.mBorderDrawable;
                mSelectHolder = holder;
            } else {
                // Cross-fades from the last recorded select view, which may be null, to this row's
                // select view.
                executeSwitchAnimator(mSelectView, holder.mSelectView);
            }

            if (mItemClickListener != null){
                mItemClickListener.onItemClick(view, mPosition, mList.get(mPosition));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_font_preview_layout, parent, false));
    }

    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BeautifyFont beautifyFont);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        View mBackgroundImageView;
        ImageView mFontPreviewImageView;

        View mSelectView;
        // 选中边框
        VSelectionBorderDrawable mBorderDrawable;
        boolean mBorderAttached;
        Runnable mBorderRunnable;

        public ViewHolder(View v) {
            super(v);
            mBackgroundImageView = v.findViewById(R.id.background_view);
            mFontPreviewImageView = v.findViewById(R.id.font_preview_imageView);
            mSelectView = v.findViewById(R.id.select_view);
        }

    }

    public FontPreviewAdapter(Context context, List<BeautifyFont> list) {
        mContext = context;
        mList = list;

        final int type = VivoNightModeUtils.getCurrentMode(mContext);
        mIsNightMode = type == 1;

        ThemeColorUtil.initThemeColor(context, (themeColor) -> {
            mThemeMainColor = themeColor;
        });
    }

    public List<BeautifyFont> getList() {
        return mList;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectPosition(int selectPosition) {
        // 如果相同，就不刷新
        if (mSelectPosition == selectPosition) {
            return;
        }
        // 更新点击了哪一个
        mSelectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mItemClickListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setIsNightMode(boolean isNightMode) {
        this.mIsNightMode = isNightMode;
        notifyDataSetChanged();
    }

    @SuppressLint("Recycle")
    private void executeSwitchAnimator(View currectView, View targetView){
        ValueAnimator switchAnimator = ValueAnimator.ofFloat(0, 1);
        switchAnimator.setDuration(200);
        switchAnimator.setInterpolator(new CubicInterpolator(0.25f, 0.45f, 0.3f, 1.0f));
        switchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (currectView!= null) {
                    currectView.setVisibility(View.GONE);
                }
                targetView.setVisibility(View.VISIBLE);
                mSelectView = targetView;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (currectView != null) {
                    currectView.setVisibility(View.VISIBLE);
                }
                targetView.setVisibility(View.VISIBLE);
            }
        });
        switchAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (currectView != null) {
                currectView.setAlpha(1 - value);
            }
            targetView.setAlpha(value);
        });
        switchAnimator.start();
    }

    /**
     * 通过 post 在稍后附加或移除选中边框，并用 mBorderAttached 记录期望状态，避免重复设置
     * @param holder 目标 ViewHolder
     * @param shouldAttach 期望的选中态（true=设置边框，false=移除边框）
     * @param animated 是否使用动画
     */
    private void scheduleBorderAttach(ViewHolder holder, boolean shouldAttach, boolean animated) {
        final View anchor = holder.mBackgroundImageView;
        final VSelectionBorderDrawable drawable = holder.mBorderDrawable;
        // Holders bound on the select-view path never get a drawable, so the call ends here for
        // them.
        if (anchor == null || drawable == null) {
            LogUtil.d(TAG, "scheduleBorderAttach: anchor or drawable is null");
            return;
        }

        // mBorderAttached holds the last requested state, so a repeated request, such as rebinding
        // the already-selected row, does nothing.
        if (holder.mBorderAttached == shouldAttach) {
            return;
        }

        // Only the newest request survives: an attach followed by a detach before the post runs
        // leaves just the detach.
        if (holder.mBorderRunnable != null) {
            anchor.removeCallbacks(holder.mBorderRunnable);
        }
        // Recorded before posting, so later calls and onViewRecycled see the intended state even
        // while the runnable is still queued.
        holder.mBorderAttached = shouldAttach;
        final Runnable r = () -> {
            // Clearing the reference when the runnable runs tells onViewRecycled that nothing is
            // pending.
            holder.mBorderRunnable = null;
            if (shouldAttach) {
                VSelectionBorderUtils.attachSelectionBorderDrawable(drawable, anchor, animated);
            } else {
                VSelectionBorderUtils.detachSelectionBorderDrawable(drawable, anchor, animated);
            }
        };
        holder.mBorderRunnable = r;
        anchor.post(r);
    }
}
