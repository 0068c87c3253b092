package dcsconnectimpl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vivo.dcs.sdk.model.DataResponse;

import dcsconnect.ServerConnectListener;
import dcsconnect.ServerConnectOperInter;
import dcsexecutor.TaskExecutor;
import dcsinter.DataOperCallback;
import dcsinter.SystemDataListenInter;
import dcsutil.DataLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the data service SDK's in-process connection, used where the system data service
 * is not installed: it is connected at once and answers the AI search itself, over the notes
 * store the app publishes (content://com.provider.notes). A query (route 1001001, a JSON request
 * with "keyword", "requestId", "searchPath") is answered per search path: "Local" with the ids of
 * the plain notes and to-dos whose text holds the keyword (step ORIGIN), "AISum" with a summary
 * made of the sentences that hold it, and the ids it came from (step AI_SUMMARY).
 */
public class LocalServerConnectOperImpl implements ServerConnectOperInter {
    private static final String TAG = "LocalServerConnectOperImpl";
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_BAD_REQUEST = 4010;
    private static final int SUMMARY_SENTENCES = 3;
    private static final Uri NOTES = Uri.parse("content://com.provider.notes/note");
    private static final Uri TODOS = Uri.parse("content://com.provider.notes/todo");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private ServerConnectListener connectListener;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setDataListener(SystemDataListenInter dataListener) {
    }

    @Override
    public void setConnectListener(ServerConnectListener listener) {
        connectListener = listener;
        mainHandler.post(() -> {
            if (connectListener != null) {
                connectListener.onConnected(true);
            }
        });
    }

    @Override
    public void request(int routeCode, String pkgName, String bundleName, String params, DataOperCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            for (DataResponse response : answer(routeCode, params)) {
                callback.onResult(response);
            }
        });
    }

    private List<DataResponse> answer(int routeCode, String params) {
        List<DataResponse> responses = new ArrayList<>();
        DataResponse.Builder builder = new DataResponse.Builder().setRouteCode(routeCode);
        try {
            JSONObject request = new JSONObject(params);
            String keyword = request.optString("keyword", "").trim();
            String requestId = request.optString("requestId");
            builder.setRequestId(requestId);
            JSONArray paths = request.optJSONArray("searchPath");
            List<String> searchPaths = new ArrayList<>();
            for (int i = 0; paths != null && i < paths.length(); i++) {
                searchPaths.add(paths.getString(i));
            }
            ContentResolver resolver = context.getContentResolver();
            List<String[]> notes = find(resolver, NOTES, "_id", "content_no_tag",
                    "dirty<2 AND has_passwd<2 AND isEncrypted=0 AND content_no_tag LIKE ?", keyword);
            List<String[]> todos = find(resolver, TODOS, "_id", "content", "dirty<2 AND content LIKE ?", keyword);
            if (searchPaths.contains("Local")) {
                JSONObject result = new JSONObject()
                        .put("note", ids(notes, true))
                        .put("note_todo", ids(todos, true))
                        .put("file", new JSONArray());
                JSONObject data = new JSONObject().put("step", "ORIGIN").put("searchPath", "Local")
                        .put("requestId", requestId).put("code", CODE_SUCCESS)
                        .put("hasNext", searchPaths.contains("AISum")).put("result", result);
                responses.add(builder.setCode(CODE_SUCCESS).setData(data.toString()).build());
            }
            if (searchPaths.contains("AISum")) {
                JSONArray sources = new JSONArray();
                if (!notes.isEmpty()) {
                    sources.put(new JSONObject().put("verticalId", "note").put("idList", ids(notes, false)));
                }
                if (!todos.isEmpty()) {
                    sources.put(new JSONObject().put("verticalId", "note_todo").put("idList", ids(todos, false)));
                }
                JSONObject result = new JSONObject().put("requestId", requestId).put("taskCode", 1)
                        .put("summary", summarize(notes, todos, keyword)).put("streamStatus", "end")
                        .put("query", keyword).put("sourceList", sources);
                JSONObject data = new JSONObject().put("step", "AI_SUMMARY").put("searchPath", "AISum")
                        .put("requestId", requestId).put("code", CODE_SUCCESS).put("hasNext", false)
                        .put("result", result);
                responses.add(builder.setCode(CODE_SUCCESS).setData(data.toString()).build());
            }
        } catch (JSONException e) {
            DataLogger.error(TAG, "bad request: " + e.getMessage());
            responses.add(builder.setCode(CODE_BAD_REQUEST).setErrorMsg(e.getMessage()).build());
        }
        return responses;
    }

    /** Rows (id, text) of the table whose text holds the keyword, the most recent first. */
    private static List<String[]> find(ContentResolver resolver, Uri uri, String idColumn, String textColumn,
            String selection, String keyword) {
        List<String[]> rows = new ArrayList<>();
        if (keyword.isEmpty()) {
            return rows;
        }
        try (Cursor cursor = resolver.query(uri, new String[]{idColumn, textColumn}, selection,
                new String[]{"%" + keyword + "%"}, idColumn + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } catch (RuntimeException e) {
            DataLogger.error(TAG, "query " + uri + ": " + e.getMessage());
        }
        return rows;
    }

    private static JSONArray ids(List<String[]> rows, boolean asObjects) throws JSONException {
        JSONArray array = new JSONArray();
        for (String[] row : rows) {
            array.put(asObjects ? new JSONObject().put("id", Long.parseLong(row[0])) : row[0]);
        }
        return array;
    }

    /**
     * The sentences of the found texts that hold the keyword, at most three, each once, in the
     * order of the texts.
     */
    static String summarize(List<String[]> notes, List<String[]> todos, String keyword) {
        List<String> sentences = new ArrayList<>();
        String key = keyword.toLowerCase(Locale.ROOT);
        List<String[]> all = new ArrayList<>(notes);
        all.addAll(todos);
        for (String[] row : all) {
            if (row[1] == null) {
                continue;
            }
            for (String sentence : row[1].split("(?<=[.!?。！？])\\s*|\\n+")) {
                String trimmed = sentence.trim();
                if (trimmed.toLowerCase(Locale.ROOT).contains(key) && !sentences.contains(trimmed)) {
                    sentences.add(trimmed);
                    break;
                }
            }
            if (sentences.size() == SUMMARY_SENTENCES) {
                break;
            }
        }
        return String.join("\n", sentences);
    }

    @Override
    public void release() {
        connectListener = null;
    }
}
