/*
 * Binds recycle-bin notes into swipeable rows. Each element is an AnimViewBean wrapping a
 * NotesCardBean; on bind, initContent runs first, and then the date, remaining days, title and
 * body are read. Encrypted notes show only a possibly masked title and the note icon. Other notes
 * show their text, or a labelled hint row for handwritten and drawing notes, and the date view is
 * re-anchored below whichever block is visible. Delete and restore forward to the listener, and
 * both buttons are dimmed and disabled when isPoketNote is true.
 */
package com.android.notes.cloudmanager.adatper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.cloudmanager.fragment.CloudBaseFragment;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.slide.BaseSlideViewHolder;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.widget.SearchTextSnippet;
import com.vivo.connect.R;

import java.util.List;

import nc.AnimViewBean;

import cloudlist.CloudListAdapter;
import wc.ItemAction;
import wc.ItemSelector;

public class CloudNoteRecycleAdapter extends CloudListAdapter {

    public CloudNoteRecycleAdapter(Context context, List dataList, ItemSelector provider,
                                   CloudBaseFragment.CloudItemActionListener listener) {
        super(context, dataList, provider, listener);
    }

    @Override
    public BaseSlideViewHolder onCreateSlideViewHolder(ViewGroup parent, int viewType) {
        return new NoteRecycleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cloud_notes_recycle_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        NotesCardBean bean = (NotesCardBean) ((AnimViewBean) dataList.get(position)).getData();
        return bean.getId();
    }

    @Override
    public void onBindSlideViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof NoteRecycleViewHolder)) {
            return;
        }
        NoteRecycleViewHolder viewHolder = (NoteRecycleViewHolder) holder;
        NotesCardBean bean = (NotesCardBean) ((AnimViewBean) dataList.get(position)).getData();
        // This runs ahead of every bean getter used in this bind.
        bean.initContent();
        String date = bean.getDate();
        // A missing date falls back to the current epoch milliseconds, shown as an unformatted
        // string of digits.
        if (null == date) {
            date = String.valueOf(System.currentTimeMillis());
        }
        viewHolder.containerView.setBackground(null);
        viewHolder.dateView.setText(date);
        // Despite its name, sizeView carries the remaining-days text. Its font, like the date font
        // below, is reapplied on each bind.
        FontUtils.applyDefaultFontToTextView(viewHolder.sizeView, FontUtils.FontWeight.LEGACY_W550);
        String text = context.getResources().getQuantityString(R.plurals.cloud_recycle_surplus_days,
                bean.getSurplusDays(), bean.getSurplusDays());
        viewHolder.sizeView.setText(text);
        FontUtils.applyDefaultFontToTextView(viewHolder.dateView, FontUtils.FontWeight.LEGACY_W650);
        // Night mode is read from the static flag at bind time, so rows bound before a mode switch
        // keep their old drawables until they are rebound.
        if (DisplayUtils.sIsNightMode) {
            viewHolder.dateView.setBackgroundResource(R.drawable.recycle_btn_bg_dark);
            viewHolder.iconView.setImageResource(R.drawable.recycle_note_dark);
        } else {
            viewHolder.dateView.setBackgroundResource(R.drawable.recycle_btn_bg);
            viewHolder.iconView.setImageResource(R.drawable.recycle_note);
        }
        if (bean.isEncrypted()) {
            String title = bean.getEncryptedNotesTitle().toString();
            // When isSpecific is false, the title is masked to the secret-note label plus a
            // full-width colon and only the title's first character. For example, "Shopping"
            // becomes label + "：S", and an empty title leaves just the label.
            if (!bean.isSpecific()) {
                String secret;
                secret = context.getString(R.string.secret_note_title);
                if (!TextUtils.isEmpty(title)) {
                    secret += "：" + title.charAt(0);
                }
                title = secret;
            }
            viewHolder.titleView.setText(title);
            // Encrypted rows hide both the body and the hint row and show the icon instead. Every
            // non-encrypted path hides the icon after its branch.
            viewHolder.contentView.setVisibility(View.GONE);
            viewHolder.iconLayout.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleView.setText(bean.getNotesTitle());
            String content = bean.getContentToShowAtList();
            // With empty content, handwritten notes get the handwriting hint and normal notes
            // collapse to title and date. Any other note gets the drawing hint.
            if (TextUtils.isEmpty(content)) {
                viewHolder.contentView.setVisibility(View.GONE);
                if (bean.isIsHandwrittenNote()) {
                    showIconHint(viewHolder, R.string.handwritten_note, R.drawable.recycle_hand_write);
                } else if (bean.isNormalNote()) {
                    setDateLayoutBelow(viewHolder, false);
                    viewHolder.iconLayout.setVisibility(View.GONE);
                } else {
                    showIconHint(viewHolder, R.string.note_draw, R.drawable.recycle_draw);
                }
            } else if (bean.isIsHandwrittenNote()) {
                showIconHint(viewHolder, R.string.handwritten_note, R.drawable.recycle_hand_write);
            } else if (bean.isNormalNote()) {
                viewHolder.iconLayout.setVisibility(View.GONE);
                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.contentView.setText(content);
                // The date is anchored below the content view, undoing a hint-row anchor left on a
                // recycled holder.
                setDateLayoutBelow(viewHolder, false);
            } else {
                showIconHint(viewHolder, R.string.note_draw, R.drawable.recycle_draw);
            }
            viewHolder.iconView.setVisibility(View.GONE);
        }
        // Both branches set the buttons explicitly because holders are recycled. Otherwise a row
        // reused after an isPoketNote note would stay disabled.
        if (bean.isPoketNote()) {
            setButtonEnabled(viewHolder.deleteButton, false);
            setButtonEnabled(viewHolder.restoreButton, false);
        } else {
            setButtonEnabled(viewHolder.deleteButton, true);
            setButtonEnabled(viewHolder.restoreButton, true);
        }
        // As with every bind, the callbacks carry no row information.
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
        // The divider is shown on every row except the last; with 4 items, only position 3 hides
        // it.
        viewHolder.dividerView.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the BELOW rule is changed. addRule overwrites any earlier BELOW anchor, so a recycled
     * row switches cleanly between sitting under the hint row (middle true) and under the content
     * view (false).
     */
    private void setDateLayoutBelow(NoteRecycleViewHolder viewHolder, boolean middle) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.dateView.getLayoutParams();
        if (middle) {
            params.addRule(RelativeLayout.BELOW, R.id.content_layout_x);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.content);
        }
        viewHolder.dateView.setLayoutParams(params);
    }

    /**
     * A disabled button is drawn at 30% alpha and ignores clicks; enabling it restores full
     * opacity.
     */
    private void setButtonEnabled(Button button, boolean enable) {
        button.setAlpha(enable ? 1.0f : 0.3f);
        button.setEnabled(enable);
    }

    /**
     * Swaps the body for the hint row: res supplies the label text, id supplies the left drawable,
     * and the date is then anchored below the hint row. setCompoundDrawables needs explicit
     * bounds, so the drawable is sized to 13dp times the font scale. At density 3 and scale 1.15,
     * that gives (int)(39 × 1.15) = 44 px wide. The top edge starts at 3, so the height is 41.
     */
    private void showIconHint(NoteRecycleViewHolder viewHolder, int res, int id) {
        viewHolder.contentView.setVisibility(View.GONE);
        viewHolder.iconLayout.setVisibility(View.VISIBLE);

        viewHolder.hintText.setText(res);
        Drawable drawable = context.getResources().getDrawable(id);
        int size = (int) (DisplayUtils.dpToPx(13.0f) * TextSizeUtils.getFontScale(context));
        drawable.setBounds(0, 3, size, size);
        viewHolder.hintText.setCompoundDrawables(drawable, null, null, null);

        setDateLayoutBelow(viewHolder, true);
    }

    public static class NoteRecycleViewHolder extends BaseSlideViewHolder {
        SearchTextSnippet titleView;
        SearchTextSnippet contentView;
        TextView dateView;
        TextView sizeView;
        ImageView iconView;
        View containerView;
        Button deleteButton;
        Button restoreButton;
        RelativeLayout iconLayout;
        SearchTextSnippet hintText;
        View dividerView;

        /**
         * Views are looked up once. The title, content, buttons and hint get fixed font weights,
         * and the title, content and date views are passed together to
         * StaticUtils.switchNightmodes.
         */
        public NoteRecycleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            FontUtils.applyDefaultFontToPaint(titleView.getPaint(), FontUtils.FontWeight.LEGACY_W750);
            contentView = itemView.findViewById(R.id.content);
            FontUtils.applyDefaultFontToPaint(contentView.getPaint(), FontUtils.FontWeight.LEGACY_W550);
            dateView = itemView.findViewById(R.id.date);
            sizeView = itemView.findViewById(R.id.size);
            StaticUtils.switchNightmodes(0, titleView, contentView, dateView);
            // checkBox is not declared in this holder; it is a field of BaseSlideViewHolder.
            checkBox = itemView.findViewById(R.id.checkbox);
            iconView = itemView.findViewById(2131297231);
            deleteButton = itemView.findViewById(R.id.delete);
            restoreButton = itemView.findViewById(R.id.restore);
            FontUtils.applyDefaultFontToPaint(deleteButton.getPaint(), FontUtils.FontWeight.LEGACY_W750);
            FontUtils.applyDefaultFontToPaint(restoreButton.getPaint(), FontUtils.FontWeight.LEGACY_W750);

            iconLayout = itemView.findViewById(R.id.content_layout_x);
            hintText = itemView.findViewById(R.id.content_hint_title);
            FontUtils.applyDefaultFontToPaint(hintText.getPaint(), FontUtils.FontWeight.LEGACY_W550);
            containerView = itemView.findViewById(R.id.contentLayout);
            dividerView = itemView.findViewById(R.id.divderLayout);
        }

    }
}
