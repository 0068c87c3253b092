/*
 * Provides one shared Gson instance, built once when the class loads, that toJson and parseJson
 * delegate to. It also builds the image folder path for a note's history version, and defines two
 * serializer/deserializer pairs. The first stores a Matrix as a JSON string that holds its nine
 * values. The second stores an asset path relative to the root folder and rebuilds the absolute
 * path when it is read back.
 */
package com.android.notes.handwritten.utils;

import android.graphics.Matrix;
import android.text.TextUtils;

import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.AppLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.lang.reflect.Type;

import handwritingconfig.PathConstants;

public abstract class GsonUtils {
    /**
     * Built with a plain GsonBuilder, so neither converter below is registered on it.
     */
    private static final Gson gson;

    static {
        Gson baseGson = createGson();
        gson = baseGson;
    }

    public static Gson createGson() {
        return new GsonBuilder()
                .create();
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static Object parseJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * Joins the app's external files directory, ROOT_DIR, both guids and "image", and ends with a
     * separator, e.g. <files>/<ROOT_DIR>/<noteGuid>/<historyNoteGuid>/image/. A null guid is
     * concatenated as the text "null".
     */
    public static String getImageDirectory(String noteGuid, String historyNoteGuid) {
        return AppContextHolder.getContext().getExternalFilesDir(null).getAbsolutePath() +
                File.separator + PathConstants.ROOT_DIR + File.separator + noteGuid + File.separator +
                historyNoteGuid + File.separator + "image" + File.separator;
    }

    public static class MatrixTypeConverter implements JsonSerializer<Matrix>, JsonDeserializer<Matrix> {
        @Override
        public JsonElement serialize(Matrix src, Type typeOfSrc, JsonSerializationContext context) {
            float[] values = new float[9];
            // Matrix.getValues copies all 9 entries of the 3x3 matrix, row by row, into the array.
            src.getValues(values);
            Gson gson = new Gson();
            // The float array is first turned into JSON text such as "[1.0,0.0,...]" and then
            // wrapped as a string primitive. The stored field is therefore a string that contains
            // an array, not a JSON array, and deserialize expects exactly that form.
            return new JsonPrimitive(gson.toJson(values));
        }

        @Override
        public Matrix deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Matrix matrix = new Matrix();
            // Undoes serialize: reads the string, parses it as a float[] and loads those values
            // into a new Matrix.
            matrix.setValues(new Gson().fromJson(json.getAsString(), float[].class));
            return matrix;
        }
    }

    public static class EditableLayerAssetConverter implements JsonSerializer<String>, JsonDeserializer<String> {
        String mRootPath;

        {
            // Instance initializer: the absolute root is read each time a converter is
            // constructed.
            mRootPath = AppContextHolder.getContext().getExternalFilesDir(null).getAbsolutePath();
        }

        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            String asset = src;
            String prefix = File.separator + PathConstants.ROOT_DIR + File.separator;
            // Keeps everything from the first "/<ROOT_DIR>/" onward, e.g.
            // "<files>/<ROOT_DIR>/a/b.png" becomes "/<ROOT_DIR>/a/b.png". A path without that
            // segment is stored unchanged.
            int index = asset.indexOf(prefix);
            if (index >= 0 && index < asset.length()) {
                asset = asset.substring(index);
            }
            AppLog.info("GsonUtils", "<serialize> asset: " + asset);
            return new JsonPrimitive(asset);
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Reads the root again if it was empty when the converter was built, so relative paths
            // still get a prefix.
            if (TextUtils.isEmpty(mRootPath)) {
                AppLog.warn("GsonUtils", "<deserialize> mRootPath is empty: " + mRootPath);
                mRootPath = AppContextHolder.getContext().getExternalFilesDir(null).getAbsolutePath();
            }

            if (!json.isJsonPrimitive()) {
                AppLog.info("GsonUtils", "<deserialize> Expected String, " + json);
                throw new JsonParseException("Expected String, " + json);
            }
            String path = json.getAsString();
            String prefix = File.separator + PathConstants.ROOT_DIR + File.separator;
            // Only paths in the relative form written by serialize get the device's root put in
            // front, e.g. "/<ROOT_DIR>/a/b.png" becomes "<files>/<ROOT_DIR>/a/b.png". Other
            // strings are returned as they are.
            if (path.startsWith(prefix)) {
                path = mRootPath + path;
            }

            // A path that begins with the text "null" followed by the root folder is what a null
            // prefix concatenated as a string produces. Such a path is passed to
            // HandwrittenFileUtils.repairPath together with a log message.
            path = path.startsWith("null" + File.separator + PathConstants.ROOT_DIR) ? HandwrittenFileUtils.repairPath(path,
                    "<deserialize> get path error") : path;
            return path;
        }
    }
}
