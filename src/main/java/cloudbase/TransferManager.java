package cloudbase;

import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.AccountLoginHelper;
import cloudservice.ApiEndpoints;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the notes' resource files from the cloud server by their resource keys, one at a
 * time off the main thread, into the app's resource folder; the listeners hear each file's end
 * (its local path and its key) or its failure.
 */
public final class TransferManager {
    private static final String TAG = "TransferManager";
    private static final TransferManager INSTANCE = new TransferManager();

    /** Told when a transfer ends; code is the resource key. */
    public interface TransferListener {
        void onTransferError(int flag, String strLocal, String strCode);

        void onTransferDone(String strLocal, String strCode);
    }

    private final List<TransferListener> listeners = new CopyOnWriteArrayList<>();
    private final OkHttpClient client = new OkHttpClient();

    public static TransferManager getInstance() {
        return INSTANCE;
    }

    public void addListener(TransferListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TransferListener listener) {
        listeners.remove(listener);
    }

    /** Downloads the file of the key as name, in the folder of its kind ("hdw": handwriting). */
    public void download(String kind, String resourceKey, String name, String extra, int flag) {
        ThreadUtils.execute(() -> {
            File file = new File(AppContextHolder.getContext().getFilesDir(), "resources/" + kind + "/" + name);
            HttpUrl url = HttpUrl.get(ApiEndpoints.resourceDownloadUrl()).newBuilder()
                    .addQueryParameter("key", resourceKey).build();
            Request.Builder request = new Request.Builder().url(url);
            String openId = AccountLoginHelper.getInstance().getOpenId();
            if (openId != null) {
                request.header("openid", openId);
            }
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code());
                }
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                for (TransferListener listener : listeners) {
                    listener.onTransferDone(file.getPath(), resourceKey);
                }
            } catch (IOException e) {
                LogUtils2.e(TAG, "download " + resourceKey + ": " + e);
                for (TransferListener listener : listeners) {
                    listener.onTransferError(flag, file.getPath(), resourceKey);
                }
            }
        });
    }
}
