package com.android.notes.todo;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the to-do tab shared with its host activity: the part of the list shown (0 open
 * to-dos, 1 done ones, 2 both side by side when the layout is expanded), the number of to-dos,
 * the id of the last clicked view and whether a new to-do is being created.
 */
public class ToDoViewModel extends ViewModel {
    private static final int DEFAULT_CATEGORY = 0;

    private final MutableLiveData<Integer> category = new MutableLiveData<>(DEFAULT_CATEGORY);
    private final MutableLiveData<Integer> todoCount = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> clickedViewId = new MutableLiveData<>();
    private final MutableLiveData<Boolean> createLoading = new MutableLiveData<>(Boolean.FALSE);

    public MutableLiveData<Integer> getCategory() {
        return category;
    }

    public int getDefaultCategory() {
        return DEFAULT_CATEGORY;
    }

    public MutableLiveData<Integer> getTodoCount() {
        return todoCount;
    }

    public MutableLiveData<Integer> getClickedViewId() {
        return clickedViewId;
    }

    public MutableLiveData<Boolean> getCreateLoading() {
        return createLoading;
    }
}
