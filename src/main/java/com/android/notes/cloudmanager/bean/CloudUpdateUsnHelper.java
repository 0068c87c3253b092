package com.android.notes.cloudmanager.bean;

import com.android.notes.cloud.okhttputil.CloudRequestResultBean;
import com.android.notes.utils.LogUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import singleton.HandwrittenPageEventListener;

public class CloudUpdateUsnHelper {
    public static final String HEADER_KEY_DOC = "key_doc";
    public static final String HEADER_KEY_NOTE = "key_note";
    public static final String HEADER_KEY_TODO = "key_todo";
    private static final String TAG = "CLOUD_TAG_CloudUpdateUsnHelper";
    /**
     * Instances are made through this anonymous subclass's create(); get() returns whatever
     * singleTon.get() yields, cast to this class.
     */
    private static HandwrittenPageEventListener singleTon = new HandwrittenPageEventListener() {
        @Override
        protected CloudUpdateUsnHelper create() {
            return new CloudUpdateUsnHelper();
        }
    };
    private long lastDocUsn = 0;
    private long lastNoteUsn = 0;
    private long lastTodoUsn = 0;

    public static CloudUpdateUsnHelper get() {
        return (CloudUpdateUsnHelper) singleTon.get();
    }

    public long getLastDocUsn() {
        return this.lastDocUsn;
    }

    public long getLastNoteUsn() {
        return this.lastNoteUsn;
    }

    public long getLastTodoUsn() {
        return this.lastTodoUsn;
    }

    /**
     * Updates one stored USN from a response. body is the response text; the response supplies only the
     * operateType header of its request.
     */
    public <T> void handleNetUpdateUsn(Response response, String body, TypeToken<CloudRequestResultBean<T>> typeToken) {
       // The header is read from the request that produced the response, not from the response
       // itself; without it nothing is parsed.
       String headerType = response.request().header("operateType");
        if (headerType == null) {
            LogUtils2.log(TAG, "invalid headerType ");
            return;
        }
        // Gson uses the caller's type token, so the concrete type of data depends on T; the two
        // checks below decide which shape is handled.
        Object data = ((CloudRequestResultBean) new Gson().fromJson(body, typeToken.getType())).getData();
        if (data instanceof CloudUsnInfo) {
            CloudUsnInfo usnInfo = (CloudUsnInfo) data;
            LogUtils2.log(TAG, "current usn " + usnInfo.getUpdateCount());
            // Updates go to the instance from get() rather than this; a header value other than
            // the three keys changes nothing.
            if (headerType.equals(HEADER_KEY_DOC)) {
                get().setLastDocUsn(usnInfo.getUpdateCount());
            } else if (headerType.equals(HEADER_KEY_NOTE)) {
                get().setLastNoteUsn(usnInfo.getUpdateCount());
            } else if (headerType.equals(HEADER_KEY_TODO)) {
                get().setLastTodoUsn(usnInfo.getUpdateCount());
            }
        }
        // The first element's type decides that the list holds delete results; each element then
        // offers its number in list order, and since the setters keep the maximum, USNs 5, 9, 7
        // leave the counter at 9.
        if ((data instanceof ArrayList) && ((ArrayList) data).size() > 0 && (((List) data).get(0) instanceof CloudDeleteResultBean)) {
            for (int i = 0; i < ((List) data).size(); i++) {
                CloudDeleteResultBean cloudDeleteResultBean = (CloudDeleteResultBean) ((List) data).get(i);
                LogUtils2.log(TAG, "current usn " + cloudDeleteResultBean.getUpdateSequenceNum());
                if (headerType.equals(HEADER_KEY_DOC)) {
                    get().setLastDocUsn(cloudDeleteResultBean.getUpdateSequenceNum());
                } else if (headerType.equals(HEADER_KEY_NOTE)) {
                    get().setLastNoteUsn(cloudDeleteResultBean.getUpdateSequenceNum());
                } else if (headerType.equals(HEADER_KEY_TODO)) {
                    get().setLastTodoUsn(cloudDeleteResultBean.getUpdateSequenceNum());
                }
            }
        }
    }

    /**
     * Keeps the larger of the stored and given values: with 9 stored, 7 is ignored and 12 replaces
     * it; an equal value changes nothing.
     */
    public void setLastDocUsn(long lastDocUsn) {
        long current = this.lastDocUsn;
        if (lastDocUsn > current) {
            this.lastDocUsn = lastDocUsn;
        }
    }

    public void setLastNoteUsn(long lastNoteUsn) {
        long current = this.lastNoteUsn;
        if (lastNoteUsn > current) {
            this.lastNoteUsn = lastNoteUsn;
        }
    }

    public void setLastTodoUsn(long lastTodoUsn) {
        long current = this.lastTodoUsn;
        if (lastTodoUsn > current) {
            this.lastTodoUsn = lastTodoUsn;
        }
    }
}
