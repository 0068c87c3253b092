package com.android.notes;

import android.app.Activity;

/**
 * Asks for a handwritten note to be deleted, posted on the event bus: type 1 deletes it, 2 deletes
 * it for good from the recycle bin, 3 moves it to the recycle bin, 4 asks the preview to delete it.
 */
public class HandwrittenDeleteEvent {
    private int type;
    private String guid;
    private String id;
    private boolean consumed;
    private Activity activity;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
