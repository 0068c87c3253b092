package com.android.notes.cloudmanager.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.cloudmanager.fragment.CloudBaseFragment;
import com.android.notes.slide.BaseSlideViewHolder;
import com.android.notes.todo.entity.ToDoBean;

import java.util.List;

import cloudlist.CloudListAdapter;
import model.SelectableItem;
import wc.ItemSelector;

/** The cloud's to-dos, one row each with its text; every entry of dataList wraps a ToDoBean. */
public class CloudTodoRecycleAdapter extends CloudListAdapter {

    public CloudTodoRecycleAdapter(Context context, List dataList, ItemSelector provider,
                                   CloudBaseFragment.CloudItemActionListener listener) {
        super(context, dataList, provider, listener);
    }

    @Override
    public BaseSlideViewHolder onCreateSlideViewHolder(ViewGroup parent, int viewType) {
        return new TodoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_todo_recycle_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        String guid = ((ToDoBean) ((SelectableItem) dataList.get(position)).getData()).todoGuid;
        return guid == null ? position : guid.hashCode();
    }

    @Override
    public void onBindSlideViewHolder(RecyclerView.ViewHolder holder, int position) {
        ToDoBean todo = (ToDoBean) ((SelectableItem) dataList.get(position)).getData();
        ((TodoViewHolder) holder).contentView.setText(todo.content);
    }

    static class TodoViewHolder extends BaseSlideViewHolder {
        final TextView contentView;

        TodoViewHolder(View itemView) {
            super(itemView);
            // The content view is looked up once per holder, not on every bind.
            contentView = itemView.findViewById(R.id.content);
        }
    }
}
