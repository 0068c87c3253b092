/*
 * Binds recycle-bin document entries into swipeable rows. Each list element is an AnimViewBean
 * wrapping a BarAnchorHelper, whose title, content, time, remaining days and type icon fill views
 * that the holder looks up once when it is created. getItemId reads the id from the same wrapped
 * bean, so item ids follow the data rather than the row position. The delete and restore buttons
 * on each row forward to the listener given to the constructor; the superclass holds it as an
 * ItemAction, and the click handlers cast it back.
 */
package com.android.notes.cloudmanager.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.cloudmanager.fragment.CloudBaseFragment;
import com.android.notes.slide.BaseSlideViewHolder;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.vivo.connect.R;

import java.util.List;

import l5.BarAnchorHelper;
import nc.AnimViewBean;
import com.android.notes.utils.IconUtils;
import cloudlist.CloudListAdapter;
import wc.ItemAction;
import wc.ItemSelector;

public class CloudDocumentRecycleAdapter extends CloudListAdapter {

    /**
     * All four arguments go straight to CloudListAdapter; the context, dataList and listener
     * fields read below are inherited from it.
     */
    public CloudDocumentRecycleAdapter(Context context, List dataList, ItemSelector provider,
                                       CloudBaseFragment.CloudItemActionListener listener) {
        super(context, dataList, provider, listener);
    }

    @Override
    public BaseSlideViewHolder onCreateSlideViewHolder(ViewGroup parent, int viewType) {
        return new DocumentRecycleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cloud_document_recycle_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The element at the position must be an AnimViewBean whose data is a BarAnchorHelper; any
        // other element type throws ClassCastException here and in the bind method.
        BarAnchorHelper bean = (BarAnchorHelper) ((AnimViewBean) dataList.get(position)).getData();
        return bean.getId();
    }

    @Override
    public void onBindSlideViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A holder of any other type is returned without being bound, so only rows created by
        // onCreateSlideViewHolder get filled.
        if (!(holder instanceof DocumentRecycleViewHolder)) {
            return;
        }
        DocumentRecycleViewHolder viewHolder = (DocumentRecycleViewHolder) holder;
        BarAnchorHelper bean = (BarAnchorHelper) ((AnimViewBean) dataList.get(position)).getData();
        viewHolder.titleView.setText(bean.getTitle());
        viewHolder.contentView.setText(bean.getContent());
        viewHolder.timeView.setText(bean.getTime());
        // The day count is passed twice: once to choose the plural form and once as the format
        // argument. In English, 1 selects the singular entry and 5 the plural one, and both show
        // the number.
        String text = context.getResources().getQuantityString(R.plurals.cloud_recycle_surplus_days,
                bean.getSurplusDays(), bean.getSurplusDays());
        viewHolder.daysView.setText(text);
        // The background is cleared on every bind, so a recycled row does not keep a background
        // set earlier.
        viewHolder.containerView.setBackground(null);
        viewHolder.iconView.setImageResource(IconUtils.getIconRes(bean.getType()));
        // The divider is hidden only on the last row. With 3 items, positions 0 and 1 show it and
        // position 2 hides it.
        viewHolder.dividerView.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
        // Listeners are replaced on every bind. Neither callback receives a position or bean, so
        // the listener is not told which row was clicked.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemAction action = listener;
                if (action != null) {
                    ((CloudBaseFragment.CloudItemActionListener) action).onTrashRequested();
                }
            }
        });
        viewHolder.restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemAction action = listener;
                if (action != null) {
                    ((CloudBaseFragment.CloudItemActionListener) action).onRestoreRequested();
                }
            }
        });
    }

    public static class DocumentRecycleViewHolder extends BaseSlideViewHolder {
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView daysView;
        ImageView iconView;
        View containerView;
        Button deleteButton;
        Button restoreButton;
        View dividerView;

        /**
         * Every child view is looked up once so that binding does no findViewById. Fixed font
         * weights are applied to the title, content and both button paints, and the icon is passed
         * to DisplayUtils.switchNightmode. The text and button views must exist in the layout,
         * because their paints are read immediately.
         */
        public DocumentRecycleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131298288);
            FontUtils.applyDefaultFontToPaint(titleView.getPaint(), FontUtils.FontWeight.LEGACY_W600);
            contentView = itemView.findViewById(2131299175);
            timeView = itemView.findViewById(R.id.time);
            FontUtils.applyDefaultFontToPaint(contentView.getPaint(), FontUtils.FontWeight.LEGACY_W550);
            daysView = itemView.findViewById(R.id.surplus_days);
            iconView = itemView.findViewById(R.id.icon);
            DisplayUtils.switchNightmode(iconView, 0);
            deleteButton = itemView.findViewById(R.id.delete);
            restoreButton = itemView.findViewById(R.id.restore);
            FontUtils.applyDefaultFontToPaint(deleteButton.getPaint(), FontUtils.FontWeight.LEGACY_W750);
            FontUtils.applyDefaultFontToPaint(restoreButton.getPaint(), FontUtils.FontWeight.LEGACY_W750);
            FontUtils.applyDefaultFontToPaint(restoreButton.getPaint(), FontUtils.FontWeight.LEGACY_W750);
            containerView = itemView.findViewById(R.id.contentLayout);
            dividerView = itemView.findViewById(R.id.divderLayout);
        }

    }

}
