/*
 * Adapter for the notes list of the recycle bin, on the same BaseResponse base as the document
 * list. Position 0 is a header row (type 1) and every later position is a note row (type 2) that
 * wraps a NotesCardBean. Binding a note row loads its content, shows the date and remaining days,
 * and picks night or day resources. It then chooses a layout: encrypted notes show a title only,
 * normal notes show their text in the content view, and handwritten and other non-normal notes
 * show a label with an icon on a second content line. The date's BELOW rule follows whichever
 * content view is visible, and notes for which isPoketNote is true get both buttons dimmed and
 * disabled.
 */
package com.android.notes.setting.recyclebin.note;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.notescard.NotesCardBean;
import com.android.notes.slide.BaseSlideViewHolder;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.widget.SearchTextSnippet;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.connect.R;

import java.util.List;

import mc.SpeedDefaults;

import nc.AnimViewBean;

import wc.BaseResponse;
import wc.ItemActionListener;
import wc.ItemClickCallback;

public class NoteRecycleAdapter extends BaseResponse {

    /**
     * The listener must be a RecycleActionHandler, because button clicks cast itemListener back to
     * that type.
     */
    public NoteRecycleAdapter(final Context context, List list, ItemClickCallback itemClick, SpeedDefaults.RecycleActionHandler listener) {
        super(context, list, itemClick, listener);
    }

    @Override
    public long getItemId(int position) {
        // Position 0 is the header
        if (position == 0) {
            // -1 marks the header row; note rows use their own ids.
            return -1L;
        }
        // Entries after the header must wrap a NotesCardBean, or the cast throws.
        return ((NotesCardBean) ((AnimViewBean) dataList.get(position)).getData()).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The header is detected by position only, so dataList index 0 must be a placeholder for
        // it.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 1) {
            FontUtils.applyDefaultFontToPaint(((NoteHeaderViewHolder) holder).titleView.getPaint(), FontUtils.FontWeight.LEGACY_W550);
        } else {
            NoteRecycleViewHolder noteViewHolder = (NoteRecycleViewHolder) holder;
            AnimViewBean item = (AnimViewBean) dataList.get(position);
            NotesCardBean noteInfo = (NotesCardBean) item.getData();
            // Called before any of the content getters below are read.
            noteInfo.initContent();
            String date = noteInfo.getDate();
            // A missing date falls back to the current time in milliseconds, shown as raw digits,
            // so the date view is never empty.
            if (date == null) {
                date = String.valueOf(System.currentTimeMillis());
            }
            noteViewHolder.dateView.setText(date);
            FontUtils.applyDefaultFontToTextView(noteViewHolder.surplusView, FontUtils.FontWeight.LEGACY_W550);
            // The plural form is chosen from the remaining day count, which is also formatted into
            // the text, so 1 and 30 give different forms.
            String sDayLeft = context.getResources().getQuantityString(2131623990, noteInfo.getSurplusDays(), noteInfo.getSurplusDays());
            noteViewHolder.surplusView.setText(sDayLeft);
            // Night mode is read from a static flag at bind time, so rows already on screen change
            // only when they are rebound.
            if (DisplayUtils.sIsNightMode) {
                noteViewHolder.iconView.setImageResource(2131233713);
                noteViewHolder.dateView.setBackgroundResource(2131232767);
            } else {
                noteViewHolder.dateView.setBackgroundResource(2131232766);
                noteViewHolder.iconView.setImageResource(2131233712);
            }
            if(noteInfo.isEncrypted()) {
                // Encrypted notes that are specific keep their full title text.
                String title = noteInfo.getEncryptedNotesTitle().toString();
                // Non-specific encrypted notes only reveal the first character of the title
                if(!noteInfo.isSpecific()) {
                    // For example, the title "Plan" gives the resource string, a full-width colon
                    // and "P"; an empty title gives the resource string alone.
                    title = context.getString(2131755977);
                    if (!TextUtils.isEmpty(noteInfo.getEncryptedNotesTitle().toString())) {
                        title += ("\uff1a" + noteInfo.getEncryptedNotesTitle().toString().charAt(0));
                    }
                }
                noteViewHolder.title.setText(title);
                // Encrypted notes show only a title: both content lines are hidden, the date sits
                // under the main content view and iconView is shown.
                noteViewHolder.content.setVisibility(View.GONE);
                noteViewHolder.contentLayout2.setVisibility(View.GONE);
                updateLayoutBelow(noteViewHolder, false);
                noteViewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                // For unencrypted notes the layout depends on whether there is list text and on
                // the kind of note.
                noteViewHolder.title.setText(noteInfo.getNotesTitle());
                String content = noteInfo.getContentToShowAtList();
                // With no list text, a normal note shows its title alone, while handwritten and
                // other notes still get the labelled second line.
                if(TextUtils.isEmpty(content)) {
                    noteViewHolder.content.setVisibility(View.GONE);
                    if(noteInfo.isIsHandwrittenNote()) {
                        setTitleWithIcon(noteViewHolder, 2131756115, 2131231720);
                    } else if(noteInfo.isNormalNote()) {
                        updateLayoutBelow(noteViewHolder, false);
                        noteViewHolder.contentLayout2.setVisibility(View.GONE);
                    } else {
                        setTitleWithIcon(noteViewHolder, 2131756749, 2131232169);
                    }
                } else {
                    // The kinds branch the same way as above, except that a normal note now shows
                    // its text in the content view.
                    if(noteInfo.isIsHandwrittenNote()) {
                        setTitleWithIcon(noteViewHolder, 2131756115, 2131231720);
                    } else if(noteInfo.isNormalNote()) {
                        noteViewHolder.contentLayout2.setVisibility(View.GONE);
                        noteViewHolder.content.setVisibility(View.VISIBLE);
                        noteViewHolder.content.setText(content);
                        updateLayoutBelow(noteViewHolder, false);
                    } else {
                        setTitleWithIcon(noteViewHolder, 2131756749, 2131232169);
                    }
                }
                // The extra icon belongs only to encrypted notes; it is hidden here so a recycled
                // holder does not keep it.
                noteViewHolder.iconView.setVisibility(View.GONE);
            }

            // Both branches set alpha and enabled state explicitly because holders are reused
            // across notes of different kinds.
            if(noteInfo.isPoketNote()) {
                setEnabledAlpha(noteViewHolder.firstButton, false);
                setEnabledAlpha(noteViewHolder.secondButton, false);
            } else {
                setEnabledAlpha(noteViewHolder.firstButton, true);
                setEnabledAlpha(noteViewHolder.secondButton, true);
            }

            // The divider is hidden on the last row: with getItemCount() of 4, positions 1 and 2
            // show it and position 3 does not.
            noteViewHolder.divider.setVisibility(position != (getItemCount() - 1) ? View.VISIBLE : View.GONE);
            noteViewHolder.firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rapid repeat taps on the first button are dropped before they reach the
                    // listener or the statistics report.
                    if(FastClickUtils.isDefaultFastClick()) {
                        return;
                    }
                    ItemActionListener listener = itemListener;
                    if (listener != null) {
                        ((SpeedDefaults.RecycleActionHandler)listener).onFirstButtonClick();
                    }
                    // Reported only after the fast-click check passes; btm_name 1 tags this
                    // button.
                    StatisticsUtils.reportEvent("040|88|1|10", true, "btm_name", "1", "type", "1");
                }
            });
            noteViewHolder.secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemActionListener listener = itemListener;
                    if (listener != null) {
                        ((SpeedDefaults.RecycleActionHandler)listener).onSecondButtonClick();
                    }
                    // Reported even when no listener is set; btm_name 2 tags this button.
                    StatisticsUtils.reportEvent("040|88|1|10", true, "btm_name", "2", "type", "1");
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 inflates the same header layout as the document adapter; any other type inflates
        // a note row.
        if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131493444, parent, false);
            viewHolder = new NoteHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131493442, parent, false);
            viewHolder = new NoteRecycleViewHolder(view);
            // Only note rows get the new background drawable.
            viewHolder.itemView.setBackground(new com.torviria.widget.vclickdrawable.c_2(parent.getContext()));
        }
        return viewHolder;
    }

    /**
     * Used for handwritten and other non-normal notes: it hides the main content, shows the second
     * line with the given string and a leading icon, and moves the date below that line.
     */
    private void setTitleWithIcon(NoteRecycleViewHolder noteViewHolder, int string, int icon) {
        noteViewHolder.content.setVisibility(View.GONE);
        noteViewHolder.contentLayout2.setVisibility(View.VISIBLE);
        noteViewHolder.subContent.setText(string);
        Drawable drawable = context.getResources().getDrawable(icon);
        // The icon scales with the font; with a scale of 1.3 and 13dp equal to 39px, it is (int)
        // 50.7, which is 50px.
        int iconSize = (int) (TextSizeUtils.getFontScale(context) * DisplayUtils.dpToPx(13.0F));
        // The bounds must be set before setCompoundDrawablesRelative, which uses them as given; a
        // top of 3 makes the drawable 3px shorter than it is wide and shifts it down.
        drawable.setBounds(0, 3, iconSize, iconSize);
        noteViewHolder.subContent.setCompoundDrawablesRelative(drawable, null, null, null);
        updateLayoutBelow(noteViewHolder, true);
    }

    /**
     * Anchors the date view below the second content line when it is shown and below the main
     * content otherwise. addRule replaces the earlier BELOW anchor, so a recycled holder can
     * switch between the two.
     */
    private void updateLayoutBelow(NoteRecycleViewHolder holder, boolean showContent2) {
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) holder.dateView.getLayoutParams();
        if (showContent2) {
            relativeLayoutParams.addRule(RelativeLayout.BELOW, 2131297528);
        } else {
            relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.content);
        }
        // Setting the params again requests a new layout so the moved rule takes effect.
        holder.dateView.setLayoutParams(relativeLayoutParams);
    }

    private void setEnabledAlpha(View view, boolean enable) {
        // A disabled button is drawn at 30% opacity and does not fire its click listener.
        view.setAlpha(enable ? 1F : 0.3F);
        view.setEnabled(enable);
    }

    /**
     * Header holder; it keeps the title so that bind can apply the font weight.
     */
    public static class NoteHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public NoteHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(2131297084);
        }
    }

    /**
     * Holds one note row's views, looked up once per inflated row; the font weights set here last
     * for the holder's lifetime.
     */
    public static class NoteRecycleViewHolder extends BaseSlideViewHolder {
        SearchTextSnippet title;
        SearchTextSnippet content;
        SearchTextSnippet subContent;

        TextView dateView;
        TextView surplusView;
        ImageView iconView;
        TextView labelLeft;
        TextView labelRight;

        RelativeLayout contentLayout2;

        View divider;
        View secondButton;
        View firstButton;
        public NoteRecycleViewHolder(View view) {
            super(view);
            title = (SearchTextSnippet) view.findViewById(R.id.title);
            FontUtils.applyDefaultFontToPaint(title.getPaint(), FontUtils.FontWeight.LEGACY_W750);
            content = (SearchTextSnippet) view.findViewById(R.id.content);
            FontUtils.applyWeightRangeToPaint(content.getPaint(), FontUtils.FontWeight.LEGACY_W550, FontUtils.FontWeight.LEGACY_W400);
            dateView = (TextView) view.findViewById(2131297053);
            surplusView = (TextView) view.findViewById(2131298404);
            FontUtils.applyWeightRangeToPaint(dateView.getPaint(), FontUtils.FontWeight.LEGACY_W650, FontUtils.FontWeight.LEGACY_W500);
            StaticUtils.switchNightmodes(0, title, content, dateView);
            // checkBox is not declared in this class; it is an inherited field, filled from this
            // row's layout.
            checkBox = (VCheckBox) view.findViewById(2131297690);
            iconView = (ImageView) view.findViewById(2131297231);
            labelLeft = (TextView) view.findViewById(2131297443);
            labelRight = (TextView) view.findViewById(2131298882);
            FontUtils.applyWeightRangeToPaint(labelLeft.getPaint(), FontUtils.FontWeight.LEGACY_W750, FontUtils.FontWeight.LEGACY_W500);
            FontUtils.applyWeightRangeToPaint(labelRight.getPaint(), FontUtils.FontWeight.LEGACY_W750, FontUtils.FontWeight.LEGACY_W500);
            contentLayout2 = (RelativeLayout) view.findViewById(2131297528);
            subContent = (SearchTextSnippet) view.findViewById(2131297525);
            FontUtils.applyDefaultFontToPaint(subContent.getPaint(), FontUtils.FontWeight.LEGACY_W550);

            divider = view.findViewById(2131297111);
            secondButton = view.findViewById(2131298885);
            firstButton = view.findViewById(2131297445);
        }
    }
}
