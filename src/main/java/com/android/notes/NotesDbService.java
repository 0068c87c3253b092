/*
 * Bound service that exposes one remote call, getNewColumns, which returns a bundled JSON asset
 * describing new database columns as a single string. onBind gives every client the same binder,
 * and each call re-reads the asset.
 */
package com.android.notes;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.notes.utils.NoteLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 供数据库升级用到的服务,用于获取json文件中的字段信息.
 */

public class NotesDbService extends Service {

    private final INotesDbManager.Stub binder = new INotesDbManager.Stub() {

        @Override
        public String getNewColumns() throws RemoteException {
            return readNewColumnsJson();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        NoteLog.debug("NotesDbService", "onBind");
        return binder;
    }

    /**
     * Each line is trimmed and appended with no separator, so line breaks and edge whitespace are
     * lost; for example, the lines "{" and "  \"a\": 1" become "{\"a\": 1". Returns null on an
     * IOException.
     */
    private String readNewColumnsJson() {
        InputStream inputStream = null;
        BufferedReader bufferReader = null;
        AssetManager assetManager = null;
        String result = null;
        try {
            assetManager = getAssets();
            inputStream = assetManager.open("json/new_notes_db_columns.json");
            bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bufferReader.readLine()) != null) {
                stringBuilder.append(line.trim());
            }
            result = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the reader and asset stream it wraps.
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
