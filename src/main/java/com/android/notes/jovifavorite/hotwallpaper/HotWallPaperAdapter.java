package com.android.notes.jovifavorite.hotwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.notes.R;
import com.android.notes.jovifavorite.hotwallpaper.bean.HotWallPaperListData;
import com.android.notes.jovifavorite.hotwallpaper.bean.WallPaperData;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.ThreadPoolExecutors;

import java.io.File;
import java.util.Objects;

/**
 * The hot wallpaper cards of the favourites page: one card per wallpaper of the list, its picture
 * loaded from the wallpaper's image URL (kept in the cache folder). In placeholder mode it shows
 * PLACEHOLDER_COUNT cards that ask to connect to the network. A tap goes to the click listener,
 * with the card's position as its tag.
 */
public class HotWallPaperAdapter extends PagerAdapter {
    private static final int PLACEHOLDER_COUNT = 3;

    private final Context context;
    private final View.OnClickListener clickListener;
    private boolean placeholderMode;
    private HotWallPaperListData data;
    private boolean released;

    public HotWallPaperAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setPlaceholderMode(boolean placeholderMode) {
        this.placeholderMode = placeholderMode;
    }

    /** Takes the list; returns false when it differs from the one shown. */
    public boolean setData(HotWallPaperListData data) {
        boolean same = Objects.equals(this.data, data);
        this.data = data;
        released = false;
        return same;
    }

    /** Stops handing loaded pictures to the cards (the page left the screen). */
    public void release() {
        released = true;
    }

    @Override
    public int getCount() {
        if (placeholderMode) {
            return PLACEHOLDER_COUNT;
        }
        return data == null || data.getResList() == null ? 0 : data.getResList().length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        HotWallPaperListItemView card = (HotWallPaperListItemView) LayoutInflater.from(context)
                .inflate(R.layout.hot_wallpaper_list_item, container, false);
        card.setTag(position);
        card.setOnClickListener(clickListener);
        WallPaperData wallpaper = placeholderMode ? null : data.getResList()[position];
        card.setData(wallpaper);
        card.showPicture(null, placeholderMode);
        container.addView(card);
        if (wallpaper != null && wallpaper.getUrl_img() != null) {
            String cacheName = wallpaper.getUrl_img().replaceAll("[^A-Za-z0-9._-]+", "_");
            File cacheFile = new File(context.getCacheDir(), "hotwallpaper" + File.separator + cacheName);
            ThreadPoolExecutors.getInstance().execute(new BitmapLoadTask(context, wallpaper.getUrl_img(), 0f, 0, 0) {
                @Override
                protected String getImagePath() {
                    return cacheFile.getPath();
                }

                @Override
                protected boolean isFileUsable(File file) {
                    return file.length() > 0;
                }

                @Override
                protected boolean onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap == null) {
                        return false;
                    }
                    MainThreadRunner.post(() -> {
                        if (!released && card.getData() == wallpaper) {
                            card.showPicture(bitmap, false);
                        }
                    });
                    return true;
                }
            }, ThreadPoolExecutors.ThreadType.CACHE_THREAD);
        }
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
