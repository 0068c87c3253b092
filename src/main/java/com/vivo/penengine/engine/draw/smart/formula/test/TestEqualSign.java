/*
 * Debug helpers for an equal-sign recognizer. One saves a stroke list as JSON in the app's
 * external files directory. The other replays saved stroke pairs from input_features through
 * EqualSignRecognizer and writes one JSON line per valid pair to predictions. Before each
 * isEqualSign call the batch run hands the recognizer a fresh MidModelProcessData and serializes
 * it afterwards, so whatever the recognizer stores in it is what gets written.
 */
package com.vivo.penengine.engine.draw.smart.formula.test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.GsonTool;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ToastUtil;
import com.vivo.penengine.engine.draw.smart.formula.utils.EqualSignRecognizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TestEqualSign {

    private static final String TAG = "TestEqualSign";

    @SuppressLint("SimpleDateFormat")
    public static void saveStrokeToFile(List<Stroke> strokeList, Context context) {
        String content = GsonTool.toJson(strokeList);
        // The permission request is asynchronous and this method does not wait for it, so the
        // write is tried either way; context must be an Activity for the cast to succeed.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    1);
        }
        // The date pattern uses hyphens and an underscore, so no colons end up in the file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINESE);
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        String currentDateTime = formatter.format(now);
        // Needs at least two strokes, otherwise get(1) throws IndexOutOfBoundsException. The name
        // takes the form id_<first id>*<second id>_time_<timestamp>.json.
        String fileName = "id_" + strokeList.get(0).getId() + "*" + strokeList.get(1).getId() + "_time_" + currentDateTime + ".json";
        File file = new File(context.getExternalFilesDir(null), fileName);

        // try-with-resources closes the writer, and any IOException is shown as a "failed" toast
        // instead of being thrown.
        try (Writer writer = new FileWriter(file)) {
            writer.write(content);
            ToastUtil.showToast(context, "success" + file.getAbsolutePath());
        } catch (IOException e) {
            ToastUtil.showToast(context, "failed");
        }
    }

    /**
     * Batch processes all files in the "input_features" directory within the app's
     * external files directory through the EqualSignRecognizer and saves the
     * intermediate data and results to the "predictions" directory.
     * 
     * Each line of an input file should contain a JSON list of two strokes.
     * 
     * File naming convention:
     * - Output files: "pared_[original_filename]"
     * 
     * @param context Android context used for accessing external storage
     */
    public void batchProcessFiles(Context context) {

        EqualSignRecognizer decisionTreeModel = new EqualSignRecognizer(context);

        File featureDir;
        File resultDir;

        // Only the app's own external files directory is used, which Android R and up write
        // without any permission. Before it the write permission is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        (Activity) context,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        1
                );
                // The method returns right after asking for permission, so it has to be called
                // again once the permission is granted.
                LogUtil.e(TAG, "Permission not granted");
                return;
            }
        }

        featureDir = new File(context.getExternalFilesDir(null), "input_features");
        resultDir = new File(context.getExternalFilesDir(null), "predictions");

        if (!resultDir.exists()) {
            // mkdirs also creates missing parents; if it fails, the method stops before reading
            // any input.
            if (!resultDir.mkdirs()) {
                LogUtil.e(TAG, "Failed to create output directory");
                return;
            }
        }

        // listFiles returns null when input_features is missing or is not a directory; that case
        // is handled the same as an empty folder.
        File[] featureFiles = featureDir.listFiles();
        if (featureFiles == null || featureFiles.length == 0) {
            LogUtil.e(TAG, "No files found in input directory");
            return;
        }

        for (File input : featureFiles) {
            if (input.isFile()) {
                // FileWriter truncates, so a rerun overwrites the earlier output for the same
                // input name.
                File output = new File(resultDir, "pared_" + input.getName());
                try (
                        BufferedReader br = new BufferedReader(new FileReader(input));
                        BufferedWriter bw = new BufferedWriter(new FileWriter(output))
                ) {
                    String line;
                    // Each line is one independent sample. Skipped lines write nothing, so output
                    // line numbers can drift from input line numbers.
                    while ((line = br.readLine()) != null) {

                        // The anonymous subclass keeps the generic type List<Stroke> so Gson can
                        // build Stroke objects rather than maps.
                        TypeToken<List<Stroke>> typeToken = new TypeToken<List<Stroke>>() {
                        };
                        List<Stroke> strokeList = GsonTool.fromJson(line, typeToken.getType());

                        // Lines that parse to null or to any count other than two strokes are
                        // logged and skipped; the rest of the file is still read.
                        if (strokeList == null || strokeList.size() != 2) {
                            LogUtil.e(TAG, "Error processing file: " + input.getName() + " - Invalid stroke list size");
                            continue;
                        }

                        // A new holder per line keeps data from the previous sample out of this
                        // result.
                        MidModelProcessData data = new MidModelProcessData();
                        decisionTreeModel.setMidModelProcessData(data);
                        decisionTreeModel.isEqualSign(strokeList);
                        String result = GsonTool.toJson(data);

                        bw.write(result);
                        bw.newLine();
                        LogUtil.d(TAG, "Processed: " + input.getName() + " result:" + result);
                    }

                } catch (IOException e) {
                    // An IOException stops only the current file; the loop goes on to the next
                    // one.
                    LogUtil.e(TAG, "Error processing file: " + input.getName() + " - " + e);
                }
            }
        }

        // The count is featureFiles.length, so it includes directories and files that failed.
        ToastUtil.showToast(context, "Processed " + featureFiles.length + " files");
    }

    /**
     * Holds the intermediate data and the result of the equal sign
     * recognition for a pair of strokes.
     */
    public static class MidModelProcessData {
        /**
         * Gson writes these package-private fields under their own names: traces, normalizeTraces,
         * parameters and result.
         */
        List<List<double[]>> traces;
        List<List<double[]>> normalizeTraces;
        double[] parameters;
        float result;

        public List<List<double[]>> getNormalizeTraces() {
            return normalizeTraces;
        }

        public double[] getParameters() {
            return parameters;
        }

        public float getResult() {
            return result;
        }

        public List<List<double[]>> getTraces() {
            return traces;
        }

        public void setNormalizeTraces(List<List<double[]>> normalizeTraces) {
            this.normalizeTraces = normalizeTraces;
        }

        public void setParameters(double[] parameters) {
            this.parameters = parameters;
        }

        public void setResult(float result) {
            this.result = result;
        }

        public void setTraces(List<List<double[]>> traces) {
            this.traces = traces;
        }
    }
}
