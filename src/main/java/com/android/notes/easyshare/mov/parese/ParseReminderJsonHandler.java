package com.android.notes.easyshare.mov.parese;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.android.notes.NotesBaseApplication;
import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.easyshare.mov.applebean.TodoIPhoneBean;
import com.android.notes.easyshare.mov.parese.TagConstant.ReminderAttr;
import com.android.notes.todo.TodoDataCacheManager;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import storage.ToDoDataListener;

import todoutils.ColorKeyAllocator;

public class ParseReminderJsonHandler extends BaseParseJsonHandler {

    private static final String TAG = "ParseReminderJsonHandle";

    /**
     * Beans parsed so far, in the order their objects appear in the input; parseEnd only proceeds
     * when this list is non-empty.
     */
    private List<TodoIPhoneBean> mTodoList;

    /**
     * Resets the collected beans, so any beans from an earlier parse with this handler are
     * dropped.
     */
    @Override
    public void prepareParse() {
        mTodoList = new ArrayList<>();
    }

    /**
     * Reads one reminder object into a bean and appends it; if no BEGIN_OBJECT can be reached,
     * nothing is added.
     */
    @Override
    public void parseDataBaseTableItem(JsonReader reader) {
        MovParseUtils.parseDateProgressEvent("parseDataBaseTableItem", "start", 1, "remind.json");
        if (!MovParseUtils.skipToTargetToken(reader, JsonToken.BEGIN_OBJECT)) {
            LogUtils2.debug(TAG, "parseDataBaseTableItem");
            return;
        }
        try {
            reader.beginObject();
            JsonToken token = reader.peek();
            LogUtils2.debug(TAG, "parseDataBaseTableItem token  :" + token);
            TodoIPhoneBean todoBean = new TodoIPhoneBean();
            // Holds the most recent property name; each value token is routed by this key, so a
            // value is always matched to the name read just before it.
            String key = null;

            // read name/value pairs until the object ends
            while (token == JsonToken.NAME || MovParseUtils.isValueJsonToken(token) || token == JsonToken.BEGIN_ARRAY) {
                try {
                    // A NAME token only records the key; the next pass of the loop reads its
                    // value, which is why the loop also accepts value and BEGIN_ARRAY tokens and
                    // stops at END_OBJECT.
                    if (token == JsonToken.NAME) {
                        key = reader.nextName();
                    } else {
                        // Every branch below consumes exactly one value, either by reading it or
                        // by skipping it, so the peek at the end of the loop always lands on the
                        // next name or the end of the object.
                        JsonToken valueToken = reader.peek();
                        int value = 0;

                        if (ReminderAttr.REMINDER_CREATE_TIME.equals(key)) {
                            // A missing or non-numeric creation time falls back to the current
                            // time rather than 0, and the modify time below does the same, while
                            // remind_time falls back to 0.
                            long time = System.currentTimeMillis();
                            if (valueToken == JsonToken.NUMBER) {
                                time = MovParseUtils.safeLong(reader, time);
                            } else {
                                MovParseUtils.nextJsonToken(reader);
                            }
                            todoBean.createTime = time;
                        } else if (ReminderAttr.REMINDER_MODIFY_TIME.equals(key)) {
                            long modifyTime = System.currentTimeMillis();
                            if (valueToken == JsonToken.NUMBER) {
                                modifyTime = MovParseUtils.safeLong(reader, modifyTime);
                            } else {
                                MovParseUtils.nextJsonToken(reader);
                            }
                            todoBean.modifiedTime = modifyTime;
                        } else if (ReminderAttr.REMINDER_REMIND_TIME.equals(key)) {
                            long remindTime = 0;
                            if (valueToken == JsonToken.NUMBER) {
                                remindTime = MovParseUtils.safeLong(reader, 0);
                            } else {
                                MovParseUtils.nextJsonToken(reader);
                            }
                            todoBean.reminderTime = remindTime;
                        } else if (ReminderAttr.REMINDER_TITLE.equals(key)) {
                            String content = "";
                            if (valueToken == JsonToken.STRING) {
                                content = reader.nextString();
                            } else {
                                MovParseUtils.nextJsonToken(reader);
                            }
                            todoBean.content = content;
                        } else if (ReminderAttr.REMINDER_REMIND_FREQUENCY.equals(key)) {
                            if (valueToken == JsonToken.NUMBER) {
                                value = MovParseUtils.safeInt(reader, 0);
                            } else {
                                MovParseUtils.nextJsonToken(reader);

                            }
                            todoBean.mRemindFrequency = value;
                        } else if (ReminderAttr.REMINDER_INTERVAL.equals(key)) {
                            if (valueToken == JsonToken.NUMBER) {
                                value = MovParseUtils.safeInt(reader, 0);
                            } else {
                                getNextValue(reader);
                            }
                            todoBean.mInterval = value;
                        } else if (ReminderAttr.REMINDER_SELECT_DATES.equals(key)) {
                            LogUtils2.debug(TAG, "parseDataBaseTableItem   key :" + key + ", valueToken =" + valueToken);
                            Collection<Integer> list = new ArrayList<>();
                            if (valueToken == JsonToken.BEGIN_ARRAY) {
                                list = parseIntegerArray(reader);
                            } else {
                                getNextValue(reader);
                                LogUtils2.debug(TAG, "parseDataBaseTableItem   key :" + key + ", valueToken =" + valueToken + " , not set value");
                            }
                            // A -1 entry is dropped from the selected dates; for example [-1, 2,
                            // 4] becomes [2, 4], and a non-array value yields an empty array.
                            list.removeIf(v -> v == -1);
                            todoBean.mSelectDates = list.stream().mapToInt(v -> v).toArray();
                        } else if (ReminderAttr.REMINDER_SELECT_MONTHS.equals(key)) {
                            LogUtils2.debug(TAG, "parseDataBaseTableItem   key :" + key + ", valueToken =" + valueToken);
                            Collection<Integer> list = new ArrayList<>();
                            if (valueToken == JsonToken.BEGIN_ARRAY) {
                                list = parseIntegerArray(reader);
                            } else {
                                getNextValue(reader);
                                LogUtils2.debug(TAG, "parseDataBaseTableItem   key :" + key + ", valueToken =" + valueToken + " , not set value");
                            }
                            // Zero entries are dropped from the selected months, so [0, 3] becomes
                            // [3]; handlerTodoData treats any remaining month as a repeat it
                            // cannot map.
                            list.removeIf(v -> v == 0);
                            todoBean.mSelectMonths = list.stream().mapToInt(v -> v).toArray();
                        } else if (ReminderAttr.REMINDER_WEEK_OF_MONTH.equals(key)) {
                            if (valueToken == JsonToken.NUMBER) {
                                value = MovParseUtils.safeInt(reader, 0);
                            } else {
                                getNextValue(reader);
                            }
                            todoBean.mWeekOfMonth = value;
                        } else if (ReminderAttr.REMINDER_END_REPEAT_TIME.equals(key)) {
                            long endRepeatTime = 0;
                            if (valueToken == JsonToken.NUMBER) {
                                endRepeatTime = MovParseUtils.safeLong(reader, 0);
                            } else {
                                getNextValue(reader);
                            }
                            todoBean.mEndRepeatTime = endRepeatTime;
                        } else if (ReminderAttr.REMINDER_STATUS.equals(key)) {
                            if (valueToken == JsonToken.NUMBER) {
                                value = MovParseUtils.safeInt(reader, 0);
                            } else {
                                getNextValue(reader);
                            }
                            todoBean.type = value;
                        } else {
                            // Values under unrecognised keys are skipped whole, including nested
                            // arrays or objects, so the loop stays aligned.
                            getNextValue(reader);
                            LogUtils2.debug(TAG, "parseDataBaseTableItem  unknow key :" + key);
                        }
                        LogUtils2.debug(TAG, "parseDataBaseTableItem   key :" + key + ", valueToken =" + valueToken);
                    }
                    token = reader.peek();
                } catch (Exception exception) {
                    MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem", "reminder.json", key, "parse reminder json key  exception ", exception);
                    // A failure on one property stops reading this object, but the partly filled
                    // bean is still appended below.
                    break;
                }
            }
            // The bean is added before endObject, so even if closing the object throws, the bean
            // read so far is kept.
            mTodoList.add(todoBean);
            reader.endObject();
        } catch (Exception exception) {
            MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem", "reminder.json", "key", "parse reminder json key  exception ,end parse reminder ", exception);
        }
        MovParseUtils.parseDateProgressEvent("parseDataBaseTableItem", "end", 1, "remind.json");
    }

    /**
     * Collects the numeric entries of an array and skips any other element; on failure it returns
     * whatever numbers were read before the error.
     */
    private List<Integer> parseIntegerArray(JsonReader reader) {
        MovParseUtils.parseDateProgressEvent("parseIntegerArray", "start", 1, "remind.json");
        List<Integer> list = new ArrayList<>();
        if (!MovParseUtils.skipToTargetToken(reader, JsonToken.BEGIN_ARRAY)) {
            LogUtils2.debug(TAG, "parseDataBaseTableItem");
            return list;
        }
        try {
            reader.beginArray(); // 开始读取数组
            // For example [1, "x", 3] yields [1, 3].
            while (reader.hasNext()) {
                JsonToken peek = reader.peek();
                if (peek == JsonToken.NUMBER) {
                    int intValue = reader.nextInt(); // 读取整数值
                    list.add(intValue);
                } else {
                    reader.skipValue(); // 跳过非整数值
                }
            }
            reader.endArray(); // 结束读取数组
        } catch (Exception e) {
            LogUtils2.debug(TAG, "parseIntegerArray e :" + e);
            MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem", "reminder.json", "key", "parse reminder json array  exception  ", e);
            MovParseUtils.parseDateProgressEvent("parseIntegerArray", "end", 1, "remind.json");
        }
        return list;
    }


    /**
     * Counts this file as parsed even when no reminders were found, then returns early for an
     * empty list.
     */
    @Override
    public void parseEnd() {
        MovParseUtils.mSuccessCount.incrementAndGet();
        LogUtils2.debug(TAG, " parseEnd mTodoList = " + mTodoList);
        if (mTodoList.isEmpty()) {
            return;
        }
        // The cache is loaded from the database first because handlerTodoData builds its working
        // list from the cache.
        List<ToDoBean> toDoBeans = new ToDoDataListener().queryTodos(NotesBaseApplication.getInstance().getApplicationContext());


        TodoDataCacheManager.getInstance().setData(toDoBeans);
        handlerTodoData();
    }

    /**
     * A sorted weekly selection that equals exactly this array maps to repeat mode 8.
     */
    private int[] mWeekType = new int[]{1, 2, 3, 4, 5};

    private void handlerTodoData() {
        // the sorted stream is never collected, so mTodoList keeps its order
        mTodoList.stream().sorted(Comparator.comparing(TodoIPhoneBean::getCreateTime));

        // This list grows as each imported bean is added to it, so getNewOrder and the colour
        // allocator see earlier imported beans as well as stored ones.
        List<ToDoBean> oldToDoList = TodoDataCacheManager.getInstance().getAllList();
        List<ToDoBean> dbList = new ArrayList<>(oldToDoList);

        List<ToDoBean> toInsertTodoList = new ArrayList<>();
        for (TodoIPhoneBean bean : mTodoList) {
            // Content longer than 100 characters is cut to its first 100.
            if (!TextUtils.isEmpty(bean.content) && bean.content.length() > 100)
                bean.content = bean.content.substring(0, 100);
            // The colour key is chosen against the working list before this bean is added, so
            // consecutive beans are allocated in turn.
            String colorKey = ColorKeyAllocator.nextColorKey(oldToDoList, true, oldToDoList.isEmpty());

            // A zero remind time means no reminder and skips repeat mapping; a reminder whose
            // repeat cannot be mapped has its time set to -1.
            if (bean.reminderTime != 0) {
                int[] mSelectMonths = bean.mSelectMonths;
                int mWeekOfMonths = bean.mWeekOfMonths;
                // Any selected month or non-zero week of month is treated as unsupported and goes
                // to the -1 branch.
                if (mSelectMonths.length <= 0 && mWeekOfMonths == 0) {
                    bean.repeatMode = 0;
                    if (bean.mRemindFrequency == 0 && bean.mInterval == 0) {
                        bean.repeatMode = 0;//无重复
                    } else if (bean.mRemindFrequency == 1 && bean.mInterval == 1) {
                        bean.repeatMode = 4;//每天重复
                    } else if (bean.mRemindFrequency == 2 && bean.mInterval == 1) {
                        // For weekly repeats with interval 1: dates [5, 3, 1, 2, 4] sort to [1, 2,
                        // 3, 4, 5] and give mode 8, no dates keep mode 5, and a partial set such
                        // as [1, 3] gives mode 0 with remind time -1.
                        bean.repeatMode = 5; // 每周重复
                        int[] weekDays = bean.mSelectDates;
                        Arrays.sort(weekDays);
                        Arrays.sort(weekDays);
                        if (Arrays.equals(weekDays, mWeekType)) {
                            bean.repeatMode = 8;// 工作日
                        } else if (weekDays.length == 0) {
                            bean.repeatMode = 5;
                        } else {
                            bean.repeatMode = 0;
                            bean.reminderTime = -1;
                        }
                    } else if (bean.mRemindFrequency == 3 && bean.mInterval == 1) {
                        bean.repeatMode = 6;//每月重复
                    } else if (bean.mRemindFrequency == 4 && bean.mInterval == 1) {
                        bean.repeatMode = 7;//每年重复
                    } else {
                        // Any other frequency, or any interval other than 1, for example frequency
                        // 1 with interval 2, cannot be represented and drops the reminder.
                        bean.reminderTime = -1;
                    }
                } else {
                    bean.reminderTime = -1;
                }
            }
            bean.reminderType = 0;
            bean.order = getNewOrder(bean, oldToDoList);
            bean.colorKey = colorKey;
            bean.todoGuid = StaticUtils.createGuid();
            // Type 0 beans go to the front, so the next type 0 bean's order is computed from this
            // one by getNewOrder.
            if (bean.type == 0) {
                oldToDoList.add(0, bean);
            } else {
                // Counts type 0 entries to find the index just past them.
                long inCompleteCount = oldToDoList.stream().filter(bean1 -> bean1.type == 0).count();
                if (inCompleteCount > 0) {
                    // place it right after the type-0 items, matching the order from getNewOrder
                    oldToDoList.add((int) inCompleteCount, bean);
                } else {
                    oldToDoList.add(0, bean);
                }
            }
            ToDoBean toDoBean = new ToDoBean();
            toDoBean.todoGuid = bean.todoGuid;
            toDoBean.reminderTime = bean.reminderTime;
            toDoBean.reminderType = bean.reminderType;
            toDoBean.order = bean.order;
            toDoBean.repeatMode = bean.repeatMode;
            toDoBean.content = bean.content;
            toDoBean.colorKey = bean.colorKey;
            toDoBean.modifiedTime = bean.modifiedTime;
            toDoBean.createTime = bean.createTime;
            toDoBean.type = bean.type;
            toInsertTodoList.add(toDoBean);
        }
        ToDoDataListener importListener = new ToDoDataListener();
        importListener.insertTodos(NotesBaseApplication.getInstance().getApplicationContext(), toInsertTodoList);
        List<ToDoBean> newDate = importListener.queryTodos(NotesBaseApplication.getInstance().getApplicationContext());
        LogUtils2.debug(TAG, "newDate : " + newDate);
        TodoDataCacheManager.getInstance().setData(newDate);
    }


    /**
     * Computes a bean's order from the working list without changing it; the result depends on the
     * list's current first element and on its type 0 and type 1 entries.
     */
    private double getNewOrder(ToDoBean bean, List<ToDoBean> oldToDoList) {
        double orderValue;
        // With an empty list the base is -200.
        if (!oldToDoList.isEmpty()) {
            orderValue = oldToDoList.get(0).order;
        } else {
            orderValue = -200;
        }

        // Type 0: 100 below the first element's order, so a first order of 50 gives -50, and an
        // empty list gives -300.
        if (bean.type == 0) {
            orderValue -= 100;
        } else {
            // For any other type the base above is discarded and the order is taken midway between
            // the first type 1 entry and the last type 0 entry.
            ToDoBean toDoBeanFirst = oldToDoList.stream().filter(bean1 -> bean1.type == 1).findFirst().orElse(null);
            if (toDoBeanFirst != null) {
                LogUtils2.debug(TAG, "\u627e\u5230\u7684\u7b2c\u4e00\u4e2a\u5c5e\u6027\u4e3a1\u7684\u5bf9\u8c61\u662f: " + toDoBeanFirst);
            } else {
                LogUtils2.debug(TAG, "\u6ca1\u6709\u627e\u5230\u5c5e\u6027\u4e3a1\u7684\u5bf9\u8c61");
            }
            ToDoBean toDoBeanLast = oldToDoList.stream().filter(bean1 -> bean1.type == 0).reduce((first, second) -> second).orElse(null);
            if (toDoBeanLast != null) {
                LogUtils2.debug(TAG, "\u627e\u5230\u7684\u6700\u540e\u4e00\u4e2a\u5c5e\u6027\u4e3a0\u7684\u5bf9\u8c61\u662f: " + toDoBeanLast);
            } else {
                LogUtils2.debug(TAG, "\u6ca1\u6709\u627e\u5230\u5c5e\u6027\u4e3a0\u7684\u5bf9\u8c61");
            }
            // For example, last type 0 at -50 and first type 1 at 10 give -20; only type 1 at 10
            // gives 5; only type 0 at -50 gives -25; neither gives 0.
            if (toDoBeanFirst != null && toDoBeanLast != null) {
                orderValue = (toDoBeanLast.order + toDoBeanFirst.order) / 2.0;
            } else if (toDoBeanFirst != null) {
                orderValue = toDoBeanFirst.order / 2.0;
            } else if (toDoBeanLast != null) {
                orderValue = toDoBeanLast.order / 2.0;
            } else {
                orderValue = 0;
            }
        }
        return orderValue;
    }
}
