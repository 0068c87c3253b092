package com.android.notes.cloudmanager.fragment;

import com.android.notes.R;
import com.android.notes.cloudmanager.adatper.CloudTodoRecycleAdapter;
import com.android.notes.cloudmanager.bean.CloudTodoBean;
import com.android.notes.cloudmanager.bean.TodoRecycleSelectableWrapper;
import com.android.notes.todo.entity.ToDoBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cloudlist.CloudListAdapter;

/** The to-dos kept in the cloud ({"todos": [...]}): each can be deleted there. */
public class TodoFragment extends CloudItemsFragment<TodoRecycleSelectableWrapper> {

    public TodoFragment() {
        fragmentType = CLOUD_FRAGMENT_TYPE.TYPE_TODO;
    }

    @Override
    protected String listType() {
        return "todo";
    }

    @Override
    public int getTitleRes() {
        return R.string.cloud_tab_todo;
    }

    @Override
    protected CloudListAdapter createAdapter() {
        return new CloudTodoRecycleAdapter(getContext(), noteList, this, bottomBarCallback);
    }

    @Override
    protected List<TodoRecycleSelectableWrapper> parseItems(JsonElement data) {
        List<TodoRecycleSelectableWrapper> items = new ArrayList<>();
        JsonElement todos = data.isJsonObject() ? data.getAsJsonObject().get("todos") : null;
        if (todos == null) {
            return items;
        }
        List<CloudTodoBean> beans = new Gson().fromJson(todos, new TypeToken<List<CloudTodoBean>>() {
        }.getType());
        for (CloudTodoBean bean : beans) {
            ToDoBean todo = new ToDoBean();
            todo.todoGuid = bean.getGuid();
            todo.content = bean.getContent();
            todo.modifiedTime = bean.getUpdateTime();
            items.add(new TodoRecycleSelectableWrapper(todo));
        }
        return items;
    }

    @Override
    protected String guidOf(TodoRecycleSelectableWrapper item) {
        return ((ToDoBean) item.getData()).todoGuid;
    }
}
