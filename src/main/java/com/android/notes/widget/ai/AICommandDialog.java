/*
 * Turns each record from AICommandReporter into an AICommand and lists them in a plain vertical
 * RecyclerView as type 0 rows, which show each bean's text field. A tap maps the adapter position
 * back into the same history list, whose order the adapter's copy keeps.
 */
package com.android.notes.widget.ai;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aicommand.AICommand;
import aicommand.AICommandReporter;
import aicommand.CommandRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The instructions sent before, newest first; a tapped one goes to the chooser. */
public class AICommandDialog extends Dialog {
    private final Map commands;
    private final AICommandChooser.OnChooseListener chooser;
    private final List<AICommand> history = new ArrayList<>();
    private RecyclerView list;

    public AICommandDialog(Context context, Map commands, AICommandChooser.OnChooseListener chooser) {
        super(context);
        this.commands = commands;
        this.chooser = chooser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The history is read once, when the dialog is created, so records added later appear only
        // in a new dialog.
        for (CommandRecord record : AICommandReporter.getInstance().getRecords()) {
            history.add(new AICommand(record));
        }
        AICommandAdapter adapter = new AICommandAdapter(getContext(), 0, list, commands,
                position -> chooser.onChoose(history.get(position)), (position, selected) -> {
        }, null);
        adapter.setItems(history);
        list.setAdapter(adapter);
        setContentView(list);
    }

    /** Rebinds the rows in the colours of the current theme. */
    public void refreshColors() {
        // The list is made in onCreate, so the dialog must be created before this is called; a
        // full rebind reapplies whatever colours the rows take from the theme.
        list.getAdapter().notifyDataSetChanged();
    }

    public void updateConfiguration(Configuration newConfig) {
        getWindow().getDecorView().requestLayout();
    }
}
