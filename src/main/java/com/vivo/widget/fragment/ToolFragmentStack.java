/*
 * Extends the tool popup window with lists of actions and a handler on the main thread.
 * execRunnable calls execPendingActions. That method creates pendingActions on first use and
 * clears it. It then moves every entry of tempActions into pendingActions through transferActions
 * and passes the result to doPendingActions. Work therefore flows from tempActions into
 * pendingActions in one pass, and tempActions is left empty.
 */
package com.vivo.widget.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.app.i_2;

import com.vivo.widget.popup.BbkToolPopupWindow;
import com.vivo.widget.popup.R;

import java.util.ArrayList;

public class ToolFragmentStack extends BbkToolPopupWindow {
	
    private ArrayList queuedActions;
    private boolean executing;
    private ArrayList tempActions;
    private ArrayList pendingActions;
    private Handler handler;
    Runnable execRunnable;

    public ToolFragmentStack(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.BbkToolPopupWindowStyle);
    }

    public ToolFragmentStack(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.BbkToolPopupWindow_Vigour);
    }
    
    public ToolFragmentStack(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        queuedActions = new ArrayList();
        executing = false;
        tempActions = new ArrayList();
        // Bound to the main looper, so anything posted to it runs on the UI thread, whichever
        // thread posts it.
        handler = new Handler(Looper.getMainLooper());
        // Wrapping execPendingActions in a Runnable lets it be posted to handler and run later on
        // the main thread.
        execRunnable = new Runnable() {
            @Override
            public void run() {
            	ToolFragmentStack.this.execPendingActions();
            }
        };
    }

    /**
     * Does nothing when pendingActions is empty; otherwise it only looks at the first entry.
     */
    private void doPendingActions() {
        if (pendingActions.size() > 0) {
            i_2.a(pendingActions.get(0));
            new StringBuilder().append("doExec action: ");
            throw null;
        }
    }

    /**
     * pendingActions is not created in the constructor, so it is made here on first use. Clearing
     * it before the transfer keeps entries from an earlier pass out of this one.
     */
    private void execPendingActions() {
        Log.d("ToolFragmentStack", "execPendingActions");
        if (pendingActions == null) {
            pendingActions = new ArrayList();
        }
        pendingActions.clear();
        
        transferActions(tempActions);
        
    	  doPendingActions();
    }

    /**
     * Appends one entry to pendingActions for each element of otherActions, then empties
     * otherActions, so each action is moved once. pendingActions must already exist, which
     * execPendingActions ensures. An empty source adds nothing.
     */
    private void transferActions(ArrayList otherActions) {
        int N = otherActions.size();
        for (int i = 0; i < N; i++) {
            ArrayList target = this.pendingActions;
            i_2.a(otherActions.get(i));
            // only a placeholder entry is queued for each transferred action
            target.add(null);
        }
        otherActions.clear();
    }
}
