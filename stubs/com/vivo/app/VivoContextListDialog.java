package com.vivo.app;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Stand-in for the vendor framework's context-menu dialog: a dialog that lists the given items;
 * a tap calls the item-click listener (the caller closes the dialog).
 */
public class VivoContextListDialog extends Dialog {

    private final ListView listView;

    public VivoContextListDialog(Context context, List<String> items) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        setContentView(listView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
