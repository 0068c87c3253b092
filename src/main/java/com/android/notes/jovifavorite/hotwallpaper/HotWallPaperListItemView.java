/*
 * Card view for one wallpaper list entry, with a title, a content line and a picture. Its child
 * views are looked up in onFinishInflate, so the card must be inflated from a layout holding the
 * title, content and pic ids before setData or showPicture is called. setData fills the texts and
 * keeps the item for getData, falling back to placeholder strings when the item is null.
 * showPicture swaps the picture and restyles both texts so they stay readable over it.
 */
package com.android.notes.jovifavorite.hotwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.jovifavorite.hotwallpaper.bean.WallPaperData;
import com.android.notes.utils.DimenUtils;
import com.android.notes.utils.DisplayUtils;

public class HotWallPaperListItemView extends CardView {
    private TextView titleView, contentView;
    private ImageView picView;
    private WallPaperData data;

    private Bitmap bitmap;

    public HotWallPaperListItemView(Context context) {
        super(context);
    }

    public HotWallPaperListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HotWallPaperListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        picView = (ImageView) findViewById(R.id.pic);
        DisplayUtils.setAutoFit(contentView, 0);
        DisplayUtils.setAutoFit(titleView, 0);
        // The whole card reacts to taps and focus, and its corners are rounded with the list item
        // radius.
        setClickable(true);
        setFocusable(true);
        DimenUtils.setCornerRadius(this, R.dimen.notes_list_item_radius, true);
    }

    public void setData(WallPaperData data) {
        this.data = data;
        // A null item shows placeholder strings, and getData then returns null.
        if (null != data) {
            titleView.setText(data.getTitle());
            contentView.setText(data.getContent());
        } else {
            titleView.setText(R.string.what_care_about);
            contentView.setText(R.string.need_connect_network);
        }
    }

    public void showPicture(Bitmap bitmap, boolean showNetworkHint) {
        // With a bitmap, white text on shaped backgrounds stays readable over the image; without
        // one, black text on a transparent background sits over a network hint image when
        // showNetworkHint is set, or over a default shape otherwise.
        if (null != bitmap) {
            picView.setImageBitmap(bitmap);
            titleView.setTextColor(Color.WHITE);
            titleView.setBackgroundResource(R.drawable.shape_hot_wallpaper_list_item_upper_text_bg);
            contentView.setTextColor(Color.WHITE);
            contentView.setBackgroundResource(R.drawable.shape_hot_wallpaper_list_item_bottom_text_bg);
        } else {
            if (showNetworkHint) {
                picView.setImageResource(R.drawable.hot_wallpaper_list_item_network_hint_bg);
            } else {
                picView.setImageResource(R.drawable.shape_hot_wallpaper_list_item_default_bg);
            }
            titleView.setTextColor(Color.BLACK);
            titleView.setBackgroundColor(Color.TRANSPARENT);
            contentView.setTextColor(Color.BLACK);
            contentView.setBackgroundColor(Color.TRANSPARENT);
        }
        if(null != this.bitmap && this.bitmap != bitmap) {
            this.bitmap.recycle();
            this.bitmap = bitmap;
        }
    }

    public WallPaperData getData() {
        return data;
    }
}
