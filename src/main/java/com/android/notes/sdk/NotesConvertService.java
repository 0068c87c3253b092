/*
 * A bound service exposing INoteConvert. Clients register a callback keyed by their package name
 * and then ask for a title and content to be converted into a note through ConvertManager, which
 * receives that package's registered callback or null. Registration is accepted only when the
 * claimed package belongs to the calling UID. Binder calls can arrive on several threads, so the
 * callbacks are kept in a concurrent map, and the map is cleared when the service is destroyed.
 */
package com.android.notes.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.notes.utils.LogUtils2;

import convert.ConvertManager;

import java.util.concurrent.ConcurrentHashMap;

import sdkapi.IConvertCallback;
import sdkapi.INoteConvert;

public class NotesConvertService extends Service {

    /**
     * Holds at most one callback per client package, since each registration replaces the previous
     * one.
     */
    private ConcurrentHashMap<String, IConvertCallback> callbacks = new ConcurrentHashMap<>();

    private INoteConvert.Stub binder = new INoteConvert.Stub() {
        @Override
        public int registerCallback(String clientPackage, IConvertCallback convertCallback) {
            LogUtils2.info("NotesConvertService", "registNotesConvertCallback:" + clientPackage);
            // Returns -10001 for a null argument or for a package name not owned by the caller.
            if(clientPackage == null || convertCallback == null || !isCallerPackage(clientPackage)) {
                return -10001;
            }
            if(callbacks.containsKey(clientPackage)) {
                callbacks.remove(clientPackage);
            }
            callbacks.put(clientPackage, convertCallback);
            return 0;
        }

        @Override
        public int unregisterCallback(String clientPackage) {
            // A null or empty package gives -10001, while an unknown package still returns 0.
            if (TextUtils.isEmpty(clientPackage)) {
                return -10001;
            }
            if(callbacks.containsKey(clientPackage)) {
                callbacks.remove(clientPackage);
            }
            return 0;
        }

        @Override
        public int convertToNote(String clientPackage, String title, String content) {
            LogUtils2.info("NotesConvertService", "convertToNote: clientPackage = " + clientPackage);
            if (clientPackage == null || content == null) {
                return -10001;
            }
            IConvertCallback convertCallback = null;
            // Conversion still runs without a registered callback, with null passed in its place.
            if (callbacks.containsKey(clientPackage)) {
                convertCallback = callbacks.get(clientPackage);
            } else {
                LogUtils2.info("NotesConvertService", "callback is null");
            }
            return ConvertManager.getInstance().convert(title, content, convertCallback);
        }
    };

    private boolean isCallerPackage(String clientPackage) {
        // A UID shared by several packages returns all of them, so matching any one is enough; a
        // null array counts as no match.
        String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packages == null) {
            return false;
        }
        for (String pkg : packages) {
            if (clientPackage.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callbacks.clear();
    }
}
