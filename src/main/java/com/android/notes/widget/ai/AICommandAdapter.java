/*
 * Binds each AICommand to a suggestion row. For type 1 the row text comes from the bean's aiText,
 * otherwise from its text field, and the ranges the command reports for that text are marked as
 * hit keys next to the typed keyword. setItems, setKeyword and setMatchMap only store their
 * values, so rows change on the next bind.
 */
package com.android.notes.widget.ai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import aicommand.AICommand;
import aicommand.AIHistoryBean;

import com.android.notes.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * One part of the command suggestions: the history entries (type 0) or the offered commands
 * (type 1) that match the typed text, the keyword highlighted in each row. A tapped row goes to
 * the chooser.
 */
public class AICommandAdapter extends RecyclerView.Adapter<PresetCommandViewHolder> {
    /** Hears a row opened or closed for deleting. */
    public interface ToggleListener {
        void onToggle(int position, boolean selected);
    }

    private final Context context;
    private final int type;
    private final IntConsumer chooser;
    /**
     * The adapter's own list of rows; setItems clears and refills it, so later changes to the
     * caller's list do not reach it.
     */
    private final List<AICommand> items = new ArrayList<>();
    private Map matchMap;
    private String keyword = "";

    public AICommandAdapter(Context context, int type, RecyclerView recyclerView, Map matchMap, IntConsumer chooser,
                            ToggleListener toggleListener, String sessionKey) {
        this.context = context;
        this.type = type;
        this.matchMap = matchMap;
        this.chooser = chooser;
    }

    /**
     * Nothing is notified here, so call this before the adapter is attached or follow it with a
     * notify call.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public AICommand getItem(int position) {
        return items.get(position);
    }

    public void setKeyword(String keyword) {
        // A null keyword becomes an empty string, so setInputKey never receives null.
        this.keyword = keyword == null ? "" : keyword;
    }

    public void setMatchMap(Map matchMap) {
        this.matchMap = matchMap;
    }

    @NonNull
    @Override
    public PresetCommandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PresetCommandViewHolder(LayoutInflater.from(context).inflate(R.layout.ai_command_suggestion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PresetCommandViewHolder holder, int position) {
        AIHistoryBean bean = items.get(position).getBean();
        String text = type == 1 ? bean.aiText : bean.text;
        holder.commandText.setInputKey(keyword);
        holder.commandText.setHitKeys(new HashSet<>(items.get(position).getKeyRanges(text)));
        holder.commandText.setText(text == null ? "" : text);
        // The position is read at tap time, not bind time, so a row that moved since it was bound
        // reports its current index; while the row is being removed, RecyclerView reports
        // NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> chooser.accept(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
