/*
 * Adapter for the document list of the recycle bin, built on BaseResponse, whose context, dataList
 * and itemListener fields are used here. Position 0 is always a header row (view type 1) and every
 * later position is a document row (view type 2) whose data is unwrapped from an AnimViewBean into
 * a BarAnchorHelper. onCreateViewHolder inflates one of two layouts by type. onBindViewHolder
 * fills in the title, content, time, remaining days and file-type icon, moves the remaining-days
 * text at the largest font size, and wires two action buttons to the listener and to event
 * reporting.
 */
package com.android.notes.setting.recyclebin.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.slide.BaseSlideViewHolder;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.TextSizeUtils;
import com.vivo.connect.R;

import java.util.List;

import l5.BarAnchorHelper;

import mc.SpeedDefaults;

import nc.AnimViewBean;

import com.android.notes.utils.IconUtils;

import wc.BaseResponse;
import wc.ItemActionListener;
import wc.ItemClickCallback;

public class DocumentRecycleAdapter extends BaseResponse {

    /**
     * The listener is later cast back to RecycleActionHandler when a button is clicked, so
     * itemListener must hold that type.
     */
    public DocumentRecycleAdapter(final Context context, List list, ItemClickCallback iItemClick, SpeedDefaults.RecycleActionHandler listener) {
        super(context, list, iItemClick, listener);
    }

    @Override
    public long getItemId(int position) {
        // Position 0 is the header
        if (position == 0) {
            // The header's id of -1 can only clash with a document whose id is also -1.
            return -1L;
        }
        // Each entry after the header must wrap a BarAnchorHelper; any other data type throws
        // ClassCastException.
        return ((BarAnchorHelper) ((AnimViewBean) dataList.get(position)).getData()).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The header is recognised by position alone, so dataList must keep a placeholder entry at
        // index 0 for the later positions to line up with documents.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 1) {
            // The header shows no per-item data; only its title font weight is applied.
            FontUtils.applyDefaultFontToPaint(((DocumentHeaderViewHolder) holder).titleView.getPaint(), FontUtils.FontWeight.LEGACY_W550);
        } else {
            DocumentRecycleViewHolder documentViewHolder = (DocumentRecycleViewHolder) holder;
            AnimViewBean item = (AnimViewBean) dataList.get(position);
            BarAnchorHelper documentInfo = (BarAnchorHelper) item.getData();
            documentViewHolder.title.setText(documentInfo.getTitle());
            documentViewHolder.content.setText(documentInfo.getContent());
            documentViewHolder.time.setText(documentInfo.getTime());
            // The divider is hidden on the last row: with 4 entries (the header plus 3 documents),
            // positions 1 and 2 show it and position 3 does not.
            documentViewHolder.divider.setVisibility(position != (dataList.size() - 1) ? View.VISIBLE : View.GONE);
            // At the largest text size the remaining days move below the time, next to the icon
            if (TextSizeUtils.getFontSizeLevel(context) == TextSizeUtils.getFontSizeLevels().length) {
                // Reached when the level equals the number of levels, for example level 5 of 5;
                // the instanceof check prevents a ClassCastException if daysLeft's parent is not a
                // RelativeLayout.
                if(documentViewHolder.daysLeft.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) documentViewHolder.daysLeft.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.time);
                    params.addRule(RelativeLayout.END_OF, R.id.icon);
                    params.setMarginStart(DisplayUtils.dpToPx(10.0F));
                    documentViewHolder.daysLeft.setLayoutParams(params);
                }
            }
            // getQuantityString picks the plural form from the day count and also formats the
            // count into the text, so 1 and 7 get different forms, each with the number.
            String sDayLeft = context.getResources().getQuantityString(2131623990, documentInfo.getSurplusDays(), documentInfo.getSurplusDays());
            documentViewHolder.daysLeft.setText(sDayLeft);
            // The icon is set on every bind because a recycled holder still shows the previous
            // document's image.
            documentViewHolder.icon.setImageResource(IconUtils.getIconRes(documentInfo.getFileType()));
            // Listeners are set anew on each bind, replacing those left from the holder's previous
            // row; neither click passes the position or the document to the handler.
            documentViewHolder.firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is copied into a local so the null check and the call use the same
                    // reference.
                    ItemActionListener listener = itemListener;
                    if (listener != null) {
                        ((SpeedDefaults.RecycleActionHandler)listener).onFirstButtonClick();
                    }
                    // The event is reported even when no listener is set; btm_name 1 tags the
                    // first button and 2 tags the second.
                    StatisticsUtils.reportEvent("040|88|1|10", true, "btm_name", "1", "type", "1");
                }
            });
            documentViewHolder.secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemActionListener listener = itemListener;
                    if (listener != null) {
                        ((SpeedDefaults.RecycleActionHandler)listener).onSecondButtonClick();
                    }
                    StatisticsUtils.reportEvent("040|88|1|10", true, "btm_name", "2", "type", "1");
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 gets the header layout; any other type gets a document row.
        if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131493444, parent, false);
            viewHolder = new DocumentHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131493106, parent, false);
            viewHolder = new DocumentRecycleViewHolder(view);
            // Only document rows get the new background drawable; the header keeps its layout's
            // background.
            viewHolder.itemView.setBackground(new com.torviria.widget.vclickdrawable.c_2(parent.getContext()));
        }
        return viewHolder;
    }

    /**
     * Header holder; it keeps only the title so that bind can set its font weight.
     */
    public static class DocumentHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public DocumentHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(2131297084);
        }
    }

    /**
     * Holds a document row's views, looked up once per inflated row so binding avoids repeated
     * lookups; the font weights set here last for the holder's lifetime.
     */
    public static class DocumentRecycleViewHolder extends BaseSlideViewHolder {
        TextView title;
        TextView content;
        TextView time;
        TextView daysLeft;
        ImageView icon;

        TextView labelLeft;
        TextView labelRight;

        View divider;
        View secondButton;
        View firstButton;

        public DocumentRecycleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(2131298288);
            FontUtils.applyDefaultFontToPaint(title.getPaint(), FontUtils.FontWeight.LEGACY_W600);
            content = (TextView) view.findViewById(2131299175);
            time = (TextView) view.findViewById(R.id.time);
            daysLeft = (TextView) view.findViewById(2131297128);
            icon = (ImageView) view.findViewById(R.id.icon);
            DisplayUtils.switchNightmode(icon, 0);
            labelLeft = (TextView) view.findViewById(2131297443);
            labelRight = (TextView) view.findViewById(2131298882);
            FontUtils.applyWeightRangeToPaint(labelLeft.getPaint(), FontUtils.FontWeight.LEGACY_W750, FontUtils.FontWeight.LEGACY_W500);
            FontUtils.applyWeightRangeToPaint(labelRight.getPaint(), FontUtils.FontWeight.LEGACY_W750, FontUtils.FontWeight.LEGACY_W500);
            divider = view.findViewById(2131297126);
            secondButton = view.findViewById(2131298885);
            firstButton = view.findViewById(2131297445);

        }
    }
}
