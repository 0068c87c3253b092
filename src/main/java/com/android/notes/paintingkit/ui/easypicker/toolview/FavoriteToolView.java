/*
 * Favorites entry in the picker that previews a pen through a favorites item view. updateStyle
 * asks the pen manager for the current pen: if that pen is a favorite it is shown and marked
 * selected, otherwise the first favorite is shown unselected.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.common.entity.PenFavoriteList;
import com.android.notes.paintingkit.ui.toolbar.PenFavoritesSideItemView;
import com.android.notes.utils.LogUtils2;

import com.android.notes.paintingkit.manager.PenManager;

@SuppressLint("ViewConstructor")
public class FavoriteToolView extends BaseToolView {
    private PenFavoritesSideItemView favoriteItemView;

    public FavoriteToolView(Context context, int toolType) {
        super(context, toolType);
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_fav_icon_size);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_fav_icon_size);
    }

    @Override
    protected void findViews() {
        super.findViews();
        favoriteItemView = findViewById(R.id.easy_picker_favorite_menu);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_favorite_tool_view, this, true);
    }

    public void updateStyle() {
        PenData curPenData = PenManager.getInstance().getCurrentPenData(mContext);
        boolean isContain = PenManager.getInstance().isInFavorites(mContext, curPenData);
        // The selected look follows membership of the current pen in the favorites.
        favoriteItemView.setPenSelected(isContain);
        if (isContain) {
            LogUtils2.log("FavoriteToolView", "updateStyle: show current pen which is in favorite list");
            favoriteItemView.setPenData(curPenData);
        } else {
            PenFavoriteList list = PenManager.getInstance().getFavoriteList(mContext);
            // With an empty favorites list, the item view keeps whatever pen data it last held.
            if (list.size() > 0) {
                LogUtils2.log("FavoriteToolView", "updateStyle: show the first pen in favorite list");
                favoriteItemView.setPenData(list.get(0));
            }
        }
    }

}
