/*
 * Reads note path records from a JSON source into a list of NotePathBean, the type
 * NoteSingleParseTaskManager.startParseTask takes. prepareParse starts an empty list,
 * parseDataBaseTableItem reads one object per call and appends one bean for it, and parseEnd
 * counts the parse as a success in MovParseUtils. Only the "path" key is kept; the value of every
 * other key is skipped.
 */
package com.android.notes.easyshare.mov.parese;

import android.util.JsonReader;
import android.util.JsonToken;

import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.easyshare.mov.applebean.NotePathBean;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class ParseNotesListJsonHandler extends BaseParseJsonHandler {

    private static final String TAG = "ParseNotesListJsonHandler";
    /**
     * 一条note对应的path
     */
    private List<NotePathBean> mListPath;

    public List<NotePathBean> getNoteListPath() {
        // Creates the list lazily so callers get an empty list rather than null before
        // prepareParse runs; afterwards it returns the same list the parser fills.
        if (mListPath == null) {
            mListPath = new ArrayList<>();
        }
        return mListPath;
    }

    @Override
    public void parseDataBaseTableItem(JsonReader reader) {
        MovParseUtils.parseDateProgressEvent("parseDataBaseTableItem", "start", 1, "noteList.json");
        boolean isElement = MovParseUtils.skipToTargetToken(reader, JsonToken.BEGIN_OBJECT);

        if (!isElement) {
            LogUtils2.d(TAG, "parseDataBaseTableItem");
            return;
        }

        NotePathBean notePathBean = new NotePathBean();
        try {
            reader.beginObject();
            JsonToken token = reader.peek();
            LogUtils2.d(TAG, "parseDataBaseTableItem token  :" + token);
            String key = null;
            String value = "";

            // Alternates between reading a name into key and reading the value that follows it;
            // ends at END_OBJECT or any non-value token.
            while (token == JsonToken.NAME || MovParseUtils.isValueJsonToken(token)) {
                try {
                    if (token == JsonToken.NAME) {
                        key = reader.nextName();
                    } else {
                        JsonToken nextToken = reader.peek();
                        if ("path".equals(key)) {
                            try {
                                // A non-string path or a read failure leaves an empty path instead
                                // of abandoning the object.
                                if (nextToken == JsonToken.STRING) {
                                    value = reader.nextString();
                                } else {
                                    getNextValue(reader);
                                    value = "";
                                }
                            } catch (Exception e) {
                                LogUtils2.d(TAG, "parseDataBaseTableItem key :" + key + ", exception :" + e);
                                value = "";
                            }
                            notePathBean.setPath(value);
                        } else {
                            getNextValue(reader);
                            LogUtils2.d(TAG, "parseDataBaseTableItem  unknow key :" + key);
                        }
                    }
                    token = reader.peek();
                } catch (Exception exception) {
                    MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem",
                            "notes.json", key,
                            "parse notes json key  exception ,end parse notes ", exception);
                    break;
                }
            }
            LogUtils2.d(TAG, "notePathBean  : " + notePathBean);
            // Appended even when the pair loop broke early or no path key was seen, so a bean may
            // carry an empty or unset path; this needs prepareParse to have created mListPath.
            mListPath.add(notePathBean);
            reader.endObject();
        } catch (Exception exception) {
            MovParseUtils.reportParseException(exception, "<parseDataBaseTableItem> parse exception");
            MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem",
                    "notes.json", "key",
                    "parse notes json key  exception ,end parse notes ", exception);
        }
        MovParseUtils.parseDateProgressEvent("parseDataBaseTableItem", "end", 1,
                "noteList.json");
    }

    @Override
    public void parseEnd() {
        // Bumps the same shared success counter that the folder handler's parseEnd increments.
        MovParseUtils.mSuccessCount.incrementAndGet();
        LogUtils2.d(TAG, "mListPath  : " + mListPath.toString());
    }

    @Override
    public void prepareParse() {
        // Replaces the list on each parse, so paths from an earlier run are dropped.
        mListPath = new ArrayList<>();
    }


}
