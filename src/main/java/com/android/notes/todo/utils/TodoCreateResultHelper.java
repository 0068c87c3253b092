/*
 * Sends and receives the list of newly created to-dos as a local broadcast. sendResult packs the
 * list under one extra key with one action string. Subclasses register through the base class's
 * lifecycle handling and get the list in onCreateResult.
 */
package com.android.notes.todo.utils;

import android.content.Context;
import android.content.Intent;

import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.boradcast.LifecycleLocalBroadcastUtils;

import java.util.ArrayList;

import broadcast.BroadcastSender;

/**
 * 通过本地广播传递待办创建结果
 */
public abstract class TodoCreateResultHelper extends LifecycleLocalBroadcastUtils {

    public static void sendResult(Context ctx, ArrayList<ToDoBean> list) {
        // The action must equal the string returned by getAction, or receivers never match this
        // broadcast.
        Intent intent = new Intent("com.android.notes.action.TODO_CREATE_RESULT");
        intent.putParcelableArrayListExtra("key_result_list", list);
        BroadcastSender.getInstance(ctx).sendBroadcast(intent);
    }

    public abstract void onCreateResult(ArrayList<ToDoBean> list);

    @Override
    protected void onReceiveIntent(Context ctx, Intent intent) {
        // getParcelableArrayListExtra returns null when the extra is missing, so onCreateResult
        // can receive null.
        onCreateResult(intent.getParcelableArrayListExtra("key_result_list"));
    }

    @Override
    public String getAction() {
        return "com.android.notes.action.TODO_CREATE_RESULT";
    }
}
