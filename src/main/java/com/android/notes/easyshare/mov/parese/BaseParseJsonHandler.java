/*
 * Walks a UTF-8 JSON file whose top level holds one array and hands each element of that array to
 * a subclass. parseJsonFormFile runs the steps in a fixed order: prepareParse, then one
 * parseDataBaseTableItem call per element, then parseEnd. Progress events are reported around each
 * stage through MovParseUtils. Failures are reported as exception events and logged rather than
 * thrown, so callers see no error from a bad or missing file.
 */
package com.android.notes.easyshare.mov.parese;

import android.util.JsonReader;
import android.util.JsonToken;

import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class BaseParseJsonHandler {
    private final static String TAG = "ParseJsonHandler";

    /**
     * Reads one value with MovParseUtils.nextJsonToken and only logs its type as unsupported, so a
     * subclass can call it to move the reader past a value it has no handler for.
     */
    public void getNextValue(JsonReader reader) {
        Object object = null;

        object = MovParseUtils.nextJsonToken(reader);
        if (object != null) {
            LogUtils2.error(TAG, "Unsupported , type " + object.getClass());
        } else {
            LogUtils2.error(TAG, "Unsupported , type null");
        }
    }

    /**
     * Called once per top-level array element while the reader sits on it. It must consume that
     * whole element, or the loop below would peek the same token again and never end.
     */
    public abstract void parseDataBaseTableItem(JsonReader jsonReader);

    /**
     * 清理工作
     */
    public abstract void parseEnd();

    /**
     * 准备工作
     */
    public abstract void prepareParse();

    /**
     * prepareParse runs before the existence check, so it runs even for a missing file. parseEnd
     * runs only when the file exists.
     */
    public void parseJsonFormFile(String fileName) {
        MovParseUtils.parseDateProgressEvent("parseJsonFormFile", "start", 1, "path :" + fileName);
        MovParseUtils.parseDateProgressEvent("prepareParse", "start", 1, "path :" + fileName);
        prepareParse();
        MovParseUtils.parseDateProgressEvent("prepareParse", "end", 1, "path :" + fileName);
        File jsonFile = new File(fileName);
        String pathCoverName = fileName;
        LogUtils2.debug(TAG, "<parseJsonFormFile> path: " + pathCoverName + " , type : ");
        if (!jsonFile.exists()) {
            LogUtils2.debug(TAG, "<parseJsonFormFile> !file.exists(), fileExists: " + jsonFile.exists() + ", path =" + pathCoverName);
            MovParseUtils.parseExceptionEvent(1, "parseJsonFormFile", jsonFile.getName(), "", "file path : " + jsonFile.getAbsolutePath() + " not exists", null);
        } else {
            JsonReader jReader = null;
            InputStreamReader ir = null;
            FileInputStream fileInputStream = null;
            StringBuilder builder = new StringBuilder();
            builder.append("==parseJsonFormFile ==");
            try {
                fileInputStream = new FileInputStream(jsonFile);
                ir = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
                jReader = new JsonReader(ir);
                LogUtils2.debug(TAG, "reader : " + jReader.toString() + ", ir = " + ir.toString());
                // Skips ahead to the first array start. If there is none the method returns; the
                // finally block still closes the streams and calls parseEnd, but the end event for
                // the whole parse is not sent.
                if (MovParseUtils.skipToTargetToken(jReader, JsonToken.BEGIN_ARRAY)) {
                    jReader.beginArray();
                } else {
                    return;
                }
                JsonToken jt = jReader.peek();
                LogUtils2.debug(TAG, "jt : " + jt.toString() + ", jt : " + jt);

                while (jt != JsonToken.END_ARRAY && jt != JsonToken.END_DOCUMENT) {
                    parseDataBaseTableItem(jReader);
                    jt = jReader.peek();
                }

                // The closing bracket is consumed only when the loop stopped on it, not when it
                // stopped on the end of the document.
                if (jt == JsonToken.END_ARRAY) {
                    jReader.endArray();
                }
            } catch (Exception e) {
                MovParseUtils.parseExceptionEvent(1, "parseJsonFormFile", jsonFile.getName(), "", "", e);
                LogUtils2.error(TAG, "parseJsonFormFile e : " + e);
            } finally {
                DisplayUtils.closeCloseable(jReader);
                DisplayUtils.closeCloseable(ir);
                DisplayUtils.closeCloseable(fileInputStream);
                LogUtils2.debug(TAG, "restoreDbDataFromFile aaa " + builder);
                MovParseUtils.parseDateProgressEvent("parseEnd", "start", 1, "path :" + fileName);
                parseEnd();
                MovParseUtils.parseDateProgressEvent("parseEnd", "end", 1, "path :" + fileName);
            }
            MovParseUtils.parseDateProgressEvent("parseJsonFormFile", "end", 1, "path :" + fileName);
        }
    }

}
