package com.android.notes.ai.meet.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import eventbus.EventBus;
import events.AiTransferCardContentChangeEvent;
import meetdata.MeetContentItem;

/**
 * The items of a meeting record (summary, transcribed paragraphs, recordings), each a title and
 * its text. While editable, the text of a summary or paragraph can be changed: the edited item
 * replaces the old one in the list, is noted in the change tracker and the edit is posted as an
 * {@link AiTransferCardContentChangeEvent}.
 */
public class MeetDetailAdapter extends RecyclerView.Adapter<MeetDetailAdapter.ItemHolder> {
    private static final int TYPE_SUMMARY = 1;
    private static final int TYPE_PARAGRAPH = 3;

    private final List<MeetContentItem> items = new ArrayList<>();
    private final MeetChangeTracker tracker;
    private RecyclerView recyclerView;
    private boolean editable;
    private boolean allSelected;
    private Consumer<Boolean> selectionListener;
    private volatile boolean released;

    public MeetDetailAdapter(MeetChangeTracker tracker) {
        this.tracker = tracker;
    }

    public void setList(List<MeetContentItem> list) {
        synchronized (items) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /** The items as they are now, edits included. */
    public List<MeetContentItem> getList() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    /** The items edited since the record was loaded. */
    public List<MeetContentItem> getChangedList() {
        return tracker.getChangedItems();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    /** The text field that has the focus, or null. */
    public EditText getFocusedEditText() {
        View focused = recyclerView == null ? null : recyclerView.findFocus();
        return focused instanceof EditText ? (EditText) focused : null;
    }

    /** The reading page's edit mode: its summary and paragraphs can be edited in place. */
    public void onEnterEditMode() {
        setEditable(true);
    }

    /** Selects or clears every item; the listener hears whether all are selected now. */
    public void setSelectAll(boolean selectAll) {
        allSelected = selectAll;
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.accept(selectAll);
        }
    }

    public void setSelectionListener(Consumer<Boolean> listener) {
        selectionListener = listener;
    }

    /** Scrolls to the first item with this title (a page of the reading sheet). */
    public void scrollToItem(String title) {
        scrollToFirst(item -> TextUtils.equals(item.getTitle(), title));
    }

    /** Scrolls to the item whose text holds the text tapped in the note's card. */
    public void onTextClick(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        scrollToFirst(item -> (item.getText() != null && item.getText().contains(content))
                || (item.getContent() != null && item.getContent().toString().contains(content)));
    }

    private void scrollToFirst(Predicate<MeetContentItem> match) {
        List<MeetContentItem> list = getList();
        for (int i = 0; i < list.size(); i++) {
            if (match.test(list.get(i))) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(i);
                }
                return;
            }
        }
    }

    /** Stops taking edits: later text changes (e.g. while the screen closes) are not recorded. */
    public void release() {
        released = true;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MeetItemParentLayout itemView = new MeetItemParentLayout(parent.getContext(), null);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(parent.getContext());
        MeetEditText text = new MeetEditText(parent.getContext(), null);
        itemView.addView(title);
        itemView.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(itemView, title, text);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        MeetContentItem item;
        synchronized (items) {
            item = items.get(position);
        }
        holder.binding = true;
        holder.title.setText(item.getTitle());
        holder.title.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
        holder.text.setText(TextUtils.isEmpty(item.getText()) ? item.getContent() : item.getText());
        boolean textEditable = editable && isTextType(item.getType());
        holder.text.setFocusable(textEditable);
        holder.text.setFocusableInTouchMode(textEditable);
        holder.text.setCursorVisible(textEditable);
        holder.itemView.setActivated(allSelected);
        holder.binding = false;
    }

    private static boolean isTextType(int type) {
        return type == TYPE_SUMMARY || type == TYPE_PARAGRAPH;
    }

    private void onTextEdited(int position, String text) {
        if (released || position == RecyclerView.NO_POSITION) {
            return;
        }
        MeetContentItem edited;
        synchronized (items) {
            MeetContentItem old = items.get(position);
            if (TextUtils.equals(text, old.getText())) {
                return;
            }
            edited = new MeetContentItem(old.getType(), old.getTitle(), text, old.getContent(),
                    old.getPath(), old.getDuration());
            items.set(position, edited);
        }
        tracker.markChanged(position, edited);
        EventBus.getInstance().post(new AiTransferCardContentChangeEvent(true));
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final MeetEditText text;
        boolean binding;

        ItemHolder(View itemView, TextView title, MeetEditText text) {
            super(itemView);
            this.title = title;
            this.text = text;
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!binding) {
                        onTextEdited(getBindingAdapterPosition(), s.toString());
                    }
                }
            });
        }
    }
}
