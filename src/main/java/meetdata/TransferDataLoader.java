package meetdata;

import android.content.Context;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a meeting transcript file (a JSON array of items: type, title, text, content, path,
 * duration) into {@link MeetContentItem}s and hands them to the callback; a missing or broken file
 * gives an empty list. Edited items are written back in the same form.
 */
public class TransferDataLoader {
    private static final String TAG = "TransferDataLoader";

    private final Context context;
    private final String path;
    private final Callback callback;

    public TransferDataLoader(Context context, String path, Callback callback) {
        this.context = context;
        this.path = path;
        this.callback = callback;
    }

    /** Loads on a worker thread when async, else before returning. */
    public void load(boolean async) {
        if (async) {
            ThreadUtils.execute(() -> callback.onLoaded(read()));
        } else {
            callback.onLoaded(read());
        }
    }

    private List<MeetContentItem> read() {
        List<MeetContentItem> items = new ArrayList<>();
        File file = new File(path);
        if (!file.isFile()) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                items.add(new MeetContentItem(item.optInt("type"), item.optString("title", null),
                        item.optString("text", null), item.optString("content", null),
                        item.optString("path", null), item.optLong("duration")));
            }
        } catch (IOException | JSONException e) {
            LogUtils2.warn(TAG, "read " + path + ": " + e.getMessage());
        }
        return items;
    }

    /** Writes the items back to the file in the form read() reads. */
    public boolean save(List<MeetContentItem> items) {
        try {
            JSONArray array = new JSONArray();
            for (MeetContentItem item : items) {
                JSONObject object = new JSONObject();
                object.put("type", item.getType());
                object.put("title", item.getTitle());
                object.put("text", item.getText());
                object.put("content", item.getContent() == null ? null : item.getContent().toString());
                object.put("path", item.getPath());
                object.put("duration", item.getDuration());
                array.put(object);
            }
            Files.write(new File(path).toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            LogUtils2.warn(TAG, "save " + path + ": " + e.getMessage());
            return false;
        }
    }

    public interface Callback {
        void onLoaded(List<MeetContentItem> items);
    }
}
