package com.vivo.aisdk.ir.offline.request;

import android.graphics.Bitmap;
import android.os.Handler;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.exception.PendingException;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the AI SDK's request builders of the image-recognition frame: the request's input
 * (a bitmap, an image path, raw data...), its api type, timeout and callback. A builder whose
 * requests go to the AI service installed on the device hands them on in send (see
 * OcrRequestBuilder); the others' requests end with CODE_SERVICE_UNAVAILABLE, as do those that
 * cannot reach the service.
 */
public abstract class OfflineRequestBuilder<T extends OfflineRequestBuilder<T>> {
    private final ApiRequestImpl request = new ApiRequestImpl();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T callback(AISdkApiCallback callback) {
        request.setCallback(callback);
        return self();
    }

    public T apiType(int apiType) {
        request.setApiType(apiType);
        return self();
    }

    public T timeout(long timeout) {
        request.setTimeout(timeout);
        return self();
    }

    public T responseHandler(Handler handler) {
        request.setResponseHandler(handler);
        return self();
    }

    public T params(Map<String, String> params) {
        request.put("params", params);
        return self();
    }

    public T multiParams(Map<String, Object> params) {
        request.put("multiParams", params);
        return self();
    }

    public T setBitmap(Bitmap bitmap) {
        request.put("bitmap", bitmap);
        return self();
    }

    public T setImagePath(String path) {
        request.put("imagePath", path);
        return self();
    }

    public T setMode(int mode) {
        request.put("mode", mode);
        return self();
    }

    public T setYuv(String yuv) {
        request.put("yuv", yuv);
        return self();
    }

    public T setData(byte[] data) {
        request.put("data", data);
        return self();
    }

    public T setSize(int width, int height) {
        request.put("width", width);
        request.put("height", height);
        return self();
    }

    public T setRotation(int rotation) {
        request.put("rotation", rotation);
        return self();
    }

    public T setExtra(String extra) {
        request.put("extra", extra);
        return self();
    }

    public T setCompressed(boolean compressed) {
        request.put("compressed", compressed);
        return self();
    }

    public ApiRequest build() {
        return request;
    }

    void send(ApiRequestImpl request) throws Exception {
        request.onError(ApiRequest.CODE_SERVICE_UNAVAILABLE);
    }

    class ApiRequestImpl extends ApiRequest {
        private final java.util.HashMap<String, Object> values = new java.util.HashMap<>();

        void setCallback(AISdkApiCallback callback) {
            this.callback = callback;
        }

        void setApiType(int apiType) {
            this.apiType = apiType;
        }

        void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        void setResponseHandler(Handler handler) {
            this.responseHandler = handler;
        }

        void put(String key, Object value) {
            values.put(key, value);
            data = new Object[]{values};
        }

        Object get(String key) {
            return values.get(key);
        }

        /** What goes to the service, in place of the input. */
        void setData(Object... data) {
            this.data = data;
        }

        @Override
        protected void doWork() {
            try {
                send(this);
            } catch (PendingException e) {
                // sent once the service is up; its answer comes then
            } catch (Exception e) {
                onError(CODE_SERVICE_UNAVAILABLE);
            }
        }

        @Override
        public void onSuccess(Object... results) {
            release();
            super.onSuccess(results);
        }

        @Override
        public void onError(int errorCode) {
            release();
            super.onError(errorCode);
        }

        /** Closes the picture handed to the service once it has answered. */
        private void release() {
            if (data != null && data.length > 0 && data[0] instanceof Closeable) {
                try {
                    ((Closeable) data[0]).close();
                } catch (IOException e) {
                    // already gone
                }
            }
        }
    }
}
