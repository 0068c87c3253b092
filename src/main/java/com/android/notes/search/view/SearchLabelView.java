/*
 * Shows label chips for search in a flex row that does not scroll itself. loadLabels runs a
 * background task that finds the distinct label names on visible notes of the current account. If
 * "304" is not among them, it adds that name when any note has is_stamped=1. It then appends the
 * result to entities, refreshes the adapter and calls the load listener. A click looks up the
 * entity at the clicked position and passes it to the click listener. While the recycle-bin flag
 * is set, loadLabels does nothing.
 */
package com.android.notes.search.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;

import account.AccountLoginHelper;

import labeldata.LabelBean;

import java.util.ArrayList;
import java.util.List;

public class SearchLabelView extends RecyclerView {
    /**
     * The adapter is built on this same list instance, so items added here show up after
     * notifyDataSetChanged, and getEntities hands out this list by reference.
     */
    private List<LabelEntity> entities = new ArrayList<>();

    private ClickListener clickListener;
    private final BaseQuickAdapter adapter;
    private boolean recycleBin;
    private LoadListener loadListener;

    public SearchLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout manager refuses vertical scrolling, so the chips wrap into rows and the view
        // itself never scrolls.
        setLayoutManager(new FlexboxLayoutManager(getContext(), FlexDirection.ROW) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // convert delegates to convertLabel. That method applies night mode, sets the entity's
        // icon on the item's image view and formats a content description with the display name.
        // It also reports that view to accessibility as a Button.
        adapter = new BaseQuickAdapter<LabelEntity, BaseViewHolder>(2131493658, entities) {
            @Override
            protected void convert(BaseViewHolder holder, LabelEntity labelEntity) {
                convertLabel(holder, labelEntity);
            }

            protected void convertLabel(BaseViewHolder holder, LabelEntity labelEntity) {
                DisplayUtils.switchNightmode(holder.itemView, 0);
                holder.setImageResource(2131297888, labelEntity.getIconRes());
                View v = holder.getView(2131297888);
                v.setContentDescription(String.format(getContext().getString(2131756553), labelEntity.getDisplayName()));
                AccessibilityUtils.setClassName(v, Button.class);
            }
        };
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        setAdapter(adapter);
    }

    @Override
    public BaseQuickAdapter getAdapter() {
        return adapter;
    }

    /**
     * The position indexes entities directly, which matches because the adapter is backed by the
     * same list.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LabelEntity entity = entities.get(position);
        if (clickListener != null) {
            clickListener.onLabelClick(entity);
        }
    }

    /**
     * Results are appended in onPostExecute, and nothing here clears entities, so each call adds
     * the loaded names again.
     */
    public void loadLabels() {
        if (recycleBin) {
            return;
        }
        ThreadUtils.execute(new ThreadUtils.LabelQueryTask() {

            @Override
            protected Object doInBackground() {
                Cursor cursor = null;
                Cursor stampCursor = null;
                List<LabelEntity> loaded = new ArrayList<>();
                try {
                    StringBuilder selection = new StringBuilder();
                    // Joins labels to notes on either id or guid. It keeps notes with dirty below
                    // 2 and a has_passwd value chosen by the recycle-bin flag, and drops labels
                    // whose label_dirty is 2 or 3. GROUP BY name gives one row per label name, so
                    // two notes both labelled "work" yield a single "work" row.
                    selection.append("SELECT ").append("note._id").append(',')
                            .append("note.guid").append(',')
                            .append("note.has_passwd").append(',')
                            .append("note.dirty").append(',')
                            .append("note.user_openid").append(',')
                            .append("label.name").append(',')
                            .append("label.note_id").append(',')
                            .append("label.note_guid").append(" FROM ")
                            .append("notes_label").append(" label LEFT JOIN ").append("notestable")
                            .append(" note")
                            .append(" ON ").append("note._id").append('=')
                            .append("label.note_id").append(" or ")
                            .append("note.guid").append('=')
                            .append("label.note_guid")
                            .append(" WHERE ").append("note.dirty").append("<2")
                            .append(recycleBin ? " AND ( note.has_passwd=2 )" : " AND ( note.has_passwd<2 )")
                            .append(" AND ( label.label_dirty not in (2,3) )");
                    String currentAccount = AccountLoginHelper.getInstance().getOpenId();
                    String[] selectionArgs = null;
                    // With a signed-in openid, notes owned by that account or with no owner (SQL
                    // null, the text 'null', or empty) count, and the openid is bound through the
                    // ? parameter. Without one, only unowned notes count.
                    if (!TextUtils.isEmpty(currentAccount)) {
                        selection.append(" AND ( note.user_openid in (?,'null','') or note.user_openid is null )");
                        selectionArgs = new String[]{currentAccount};
                    } else {
                        selection.append(" AND ( note.user_openid in ('null','') or note.user_openid is null )");
                    }
                    selection.append(" GROUP BY label.").append("name");
                    SQLiteDatabase db = NoteDBHelper.getInstance(NotesBaseApplication.getInstance()).getReadableDatabase();
                    boolean hasStamped = false;
                    cursor = db.rawQuery(selection.toString(), selectionArgs);
                    // moveToNext puts the cursor on the first row, and the do-while then reads
                    // each row exactly once; the count check keeps an empty cursor from being
                    // read.
                    if (cursor != null && cursor.getCount() != 0) {
                        cursor.moveToNext();
                        int posName = cursor.getColumnIndex("name");
                        do {
                            String name = cursor.getString(posName);
                            if (name.equals("304")) {
                                hasStamped = true;
                            }
                            LabelEntity labelEntity = new LabelEntity(name);
                            loaded.add(labelEntity);
                        } while (cursor.moveToNext());
                    }
                    // 标签中没有盖章时，再查询是否存在已盖章的笔记
                    if (!hasStamped) {
                        selection = new StringBuilder();
                        // Limit "1" is enough because only the existence of a stamped note
                        // matters.
                        stampCursor = db.query("notestable", new String[]{"is_stamped"},
                                selection.append("is_stamped=1").append(" AND ")
                                        .append(recycleBin ? com.android.notes.notestask.NoteTaskUtils.RECYCLE_BIN_SELECTION
                                                : com.android.notes.notestask.NoteTaskUtils.getNormalSelection()).toString(), null, null, null, null, "1");
                        if (stampCursor != null && stampCursor.getCount() != 0) {
                            // The name is appended after all the joined labels, so it comes last
                            // in the list.
                            loaded.add(new LabelEntity("304"));
                        }
                    }
                } catch (Exception e) {
                    // Any exception is logged and swallowed, and loaded still holds and returns
                    // whatever names were added before the failure.
                    LogUtils2.d("SearchLabelView", e.getMessage(), e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (stampCursor != null) {
                        stampCursor.close();
                    }
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(Object result) {
                // This runs the same way whether or not any label was found, and result holds the
                // labels found, possibly none.
                entities.addAll((List<LabelEntity>) result);
                // The whole list is refreshed because the names arrive in one batch. The listener
                // is called only after the adapter update, so hasNoEntities already reflects the
                // load.
                adapter.notifyDataSetChanged();
                if (loadListener != null) {
                    loadListener.onLoaded();
                }
            }
        }, null);
    }

    /**
     * This is true before a load completes and while the recycle-bin flag blocks loading.
     */
    public boolean hasNoEntities() {
        return entities.isEmpty();
    }

    public List<LabelEntity> getEntities() {
        return entities;
    }

    public void setOnSearchLabelClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnSearchLabelLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * The flag must be set before loadLabels: while it is true, loadLabels returns without
     * querying.
     */
    public void setRecycleBin(boolean recycleBin) {
        this.recycleBin = recycleBin;
    }

    public interface ClickListener {
        void onLabelClick(LabelEntity entity);
    }

    public interface LoadListener {
        void onLoaded();
    }

    public static class LabelEntity extends LabelBean {

        public LabelEntity(String name) {
            super(name);
        }
    }
}
