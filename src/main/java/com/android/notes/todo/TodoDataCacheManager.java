package com.android.notes.todo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TodoDataCacheManager {
    private static final String TAG = "TodoDataCacheManager";
    private static TodoDataCacheManager sInstance;
    private List dataList = new ArrayList<Object>(0);
    private int listPart;
    private boolean sortAll;

    private TodoDataCacheManager() {
        sortAll = DeviceTypeChecker.isUnifiedTodoList();
    }

    /**
     * Lazily creates the single instance. The second null check, inside the lock, keeps two racing
     * threads from both creating one.
     */
    public static TodoDataCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (TodoDataCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new TodoDataCacheManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Beans with a reminder (> 0) come first, latest reminder first. For example, reminders 9 and
     * 5 sort as 9, 5. Beans without one follow, newest creation first.
     */
    private static int compareByReminderDesc(ToDoBean b1, ToDoBean b2) {
        if (b1.reminderTime > 0 && b2.reminderTime > 0) {
            return Long.compare(b2.reminderTime, b1.reminderTime);
        } else if (b1.reminderTime > 0) {
            return -1;
        } else if (b2.reminderTime > 0) {
            return 1;
        }
        return Long.compare(b2.createTime, b1.createTime);
    }

    /**
     * Beans with a reminder come first, earliest reminder first. Beans without one follow, newest
     * creation first.
     */
    private static int compareByReminderAsc(ToDoBean b1, ToDoBean b2) {
        if (b1.reminderTime > 0 && b2.reminderTime > 0) {
            return Long.compare(b1.reminderTime, b2.reminderTime);
        } else if (b1.reminderTime > 0 && b2.reminderTime <= 0) {
            return -1;
        } else if (b1.reminderTime <= 0 && b2.reminderTime > 0) {
            return 1;
        }
        return Long.compare(b2.createTime, b1.createTime);
    }

    /**
     * Maps an index within the part after the marker to a cache index. With the marker at 4, index
     * 0 becomes 5. In every other case, or when there is no marker, the index is unchanged.
     */
    private int toCacheIndex(int index) {
        if (!sortAll && listPart == 1) {
            int splitLineIndex = findSplitLineIndex();
            if (splitLineIndex != -1) {
                return index + splitLineIndex + 1;
            }
        }
        return index;
    }

    private void addAtIndex(int index, ToDoBean bean) {
        // The re-sort that follows can move the bean away from the index it was given.
        dataList.add(toCacheIndex(index), bean);
        sortData();
    }

    private void addToList(ToDoBean bean) {
        int splitLineIndex = findSplitLineIndex();
        // For the part before the marker, a new bean goes just before the marker, at the end of
        // that part. Otherwise it is appended to the end of the whole list.
        if (!sortAll && listPart == 0 && splitLineIndex != -1) {
            dataList.add(splitLineIndex, bean);
        } else {
            dataList.add(bean);
        }
        sortData();
    }

    private boolean addAllAtIndex(int index, Collection c) {
        boolean result = dataList.addAll(toCacheIndex(index), c);
        sortData();
        return result;
    }

    private int findSplitLineIndex() {
        int index = -1;
        // Scans from the end, so the last marker wins. It returns -1 when there is none.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            if (((ToDoBean) dataList.get(i)).type == -1) {
                index = i;
                return index;
            }
        }
        return index;
    }

    private boolean removeFromList(Object o) {
        return dataList.remove(o);
    }

    private boolean removeAllFromList(Collection c) {
        return dataList.removeAll(c);
    }

    private ToDoBean setAtIndex(int index, ToDoBean bean) {
        // Part 1 shifts the index past the marker. Any other part logs an error but still writes
        // at the unshifted index. sortAll is not consulted here.
        switch (listPart) {
            default:
                LogUtils2.error(TAG, "set: default");
                break;
            case 1:
                int spiltLineIndex = findSplitLineIndex();
                if (spiltLineIndex == -1) {
                    LogUtils2.info(TAG, "set: findSpiltLineIndex == -1");
                    return bean;
                }
                index = index + spiltLineIndex + 1;
                break;
        }
        if (index < 0 || index >= dataList.size()) {
            LogUtils2.error(TAG, "set: invalid parameter index = " + index);
            // On a bad index the passed bean is returned instead of the old element.
            return bean;
        }
        return (ToDoBean) dataList.set(index, bean);
    }

    public List getCurrentList() {
        if (sortAll) {
            return dataList;
        }
        int splitLineIndex = findSplitLineIndex();
        if (splitLineIndex == -1) {
            LogUtils2.error(TAG, "getCurrentList: error spiltLineIndex == -1");
            return new ArrayList<>(0);
        }

        // The sublists are views, so changes to them write through to the cache list. Neither view
        // includes the marker.
        switch (listPart) {
            case 0:
                return dataList.subList(0, splitLineIndex);
            case 1:
                return dataList.subList(splitLineIndex + 1, dataList.size());
        }
        return dataList;
    }

    public List getAllList() {
        return dataList;
    }

    public void insertToCreated(ToDoBean bean) {
        int splitLineIndex = findSplitLineIndex();
        if (splitLineIndex == -1) {
            LogUtils2.error(TAG, "insertToCreatedEnd: error spiltLineIndex == -1");
            return;
        }
        dataList.add(splitLineIndex, bean);
    }

    public void insertToFinished(ToDoBean bean) {
        int splitLineIndex = findSplitLineIndex();
        if (splitLineIndex == -1) {
            LogUtils2.error(TAG, "insertToFinishStart: error spiltLineIndex == -1");
            return;
        }
        // With the marker last, the bean is appended. Otherwise it is placed directly after the
        // marker.
        if (splitLineIndex == dataList.size() - 1) {
            dataList.add(bean);
        } else {
            dataList.add(splitLineIndex + 1, bean);
        }
    }

    public void setData(List data) {
        // null clears the current list in place. Any other list is kept by reference and sorted,
        // so it is shared with the caller from then on.
        if (data == null) {
            dataList.clear();
            return;
        }
        dataList = data;
        sortData();
    }

    public void setListPart(int part) {
        this.listPart = part;
    }

    public void sortData() {
        int sortType = NotesUtils.getTodoSortType();
        LogUtils2.info(TAG, "sortData: sortType = " + sortType);

        // Reads the marker through the singleton, which is this same instance.
        int splitLineIndex = TodoDataCacheManager.getInstance().findSplitLineIndex();
        List<ToDoBean> todoList = Collections.emptyList();
        List doneList = new ArrayList<>();
        if (dataList.isEmpty()) {
            return;
        }
        if (splitLineIndex == -1) {
            // Without a marker the whole list is copied, and it is the copy that gets sorted.
            todoList = new ArrayList<>(dataList);
        } else if (splitLineIndex <= dataList.size()) {
            // With a marker, the part before it is a view, so sorting it reorders the cache list
            // in place. The part from the marker on is left as it is.
            todoList = dataList.subList(0, splitLineIndex);
            doneList = dataList.subList(splitLineIndex, dataList.size());
        } else {
            LogUtils2.error(TAG, "sortData: error splitLineIndex = " + splitLineIndex);
        }

        // 0 and 1 sort by reminder, latest or earliest first. 2 puts the newest creation first, 3
        // the oldest first, and 4 sorts by ascending order value. Any other value leaves the order
        // unchanged.
        switch (sortType) {
            case 0:
                todoList.sort((o1, o2) -> compareByReminderDesc(o1, o2));
                break;
            case 1:
                todoList.sort((o1, o2) -> compareByReminderAsc(o1, o2));
                break;
            case 3:
                todoList.sort(Comparator.comparingLong(ToDoBean::getCreateTime));
                break;
            case 2:
                todoList.sort(Comparator.comparingLong(ToDoBean::getCreateTime).reversed());
                break;
            case 4:
                todoList.sort(Comparator.comparingDouble(ToDoBean::getOrder));
                break;
        }
    }

    public static class TodoList extends ArrayList<ToDoBean> {
        @Override
        public ToDoBean remove(int index) {
            ToDoBean toDoBean = super.remove(index);
            TodoDataCacheManager.getInstance().removeFromList(toDoBean);
            return toDoBean;
        }

        @Override
        public boolean remove(@Nullable Object o) {
            TodoDataCacheManager.getInstance().removeFromList(o);
            return super.remove(o);
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            TodoDataCacheManager.getInstance().removeAllFromList(c);
            return super.removeAll(c);
        }

        @Override
        public ToDoBean set(int index, ToDoBean element) {
            TodoDataCacheManager.getInstance().setAtIndex(index, element);
            return super.set(index, element);
        }

        @Override
        public void add(int index, ToDoBean element) {
            // Inserts locally first and then into the cache. The cache re-sorts after the insert;
            // this list keeps its own order.
            super.add(index, element);
            TodoDataCacheManager.getInstance().addAtIndex(index, element);
        }

        @Override
        public boolean add(ToDoBean toDoBean) {
            // The cache is updated before this list. addToList also places the bean relative to
            // the marker and re-sorts.
            TodoDataCacheManager.getInstance().addToList(toDoBean);
            return super.add(toDoBean);
        }

        @Override
        public boolean addAll(int index, @NonNull Collection<? extends ToDoBean> c) {
            TodoDataCacheManager.getInstance().addAllAtIndex(index, c);
            return super.addAll(index, c);
        }
    }


}
