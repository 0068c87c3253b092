/*
 * Debug helpers for equal-sign recognition data, working in the app's external files directory.
 * saveStrokeToFile writes a stroke list as JSON to a file named after the first two stroke ids and
 * the current time. batchProcessFiles reads every file in input_features. Each line there is a
 * JSON list of strokes, and each line with exactly two strokes is passed through one shared
 * EqualSignRecognizer with a fresh MidModelProcessData attached. That data object is then written
 * as one JSON line to a matching file under predictions.
 */
package com.vivo.penengine.engine.draw.formula.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.GsonTool;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.draw.formula.EqualSignRecognizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用于调试等于号的报告数据的验证
 * */
public class TestEqualSign {
    private static final String TAG = "TestEqualSign";

    @SuppressLint("SimpleDateFormat")
    public static void saveStrokeToFile(List<Stroke> strokes, Context context) {
        // The whole stroke list becomes the file content.
        String title = GsonTool.toJson(strokes);
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions only starts the request, and the write below runs without waiting
            // for the answer. The cast requires the context to be an Activity.
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        Date date = Calendar.getInstance().getTime();
        // The pattern uses only hyphens and underscores between fields, so the timestamp contains
        // no colons and can go into a file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINESE);
        String dateTime = dateFormat.format(date);
        // At least two strokes are needed, or get(1) throws IndexOutOfBoundsException. For ids 5
        // and 9 the name is "id_5*9_time_<timestamp>.json".
        String fileName = "id_" + strokes.get(0).getId() + "*" + strokes.get(1).getId() + "_time_" + dateTime + ".json";
        File file = new File(context.getExternalFilesDir(null), fileName);
        // FileWriter replaces any existing file of that name. On success the toast shows the full
        // path.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(title);
            Toast.makeText(context, "success" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**批量处理存储结果*/
    public void batchProcessFiles(Context context) {
        // One recognizer serves every line of every input file.
        EqualSignRecognizer recognizer = new EqualSignRecognizer(context);
        // Only the app's own external files directory is used, which API 30 and up write without
        // any permission. Older versions check WRITE_EXTERNAL_STORAGE. On a missing permission
        // the method returns after requesting it, so the caller has to run it again.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R){
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                LogUtil.e(TAG,"Permission not granted");
                return;
            }
        }
        // The input directory has to be filled beforehand. If it is missing, listFiles returns
        // null, which the check below catches.
        File inputDir = new File(context.getExternalFilesDir(null), "input_features");
        File outputDir = new File(context.getExternalFilesDir(null), "predictions");
        if (!outputDir.exists()) {
            boolean created = outputDir.mkdirs();
            if (! created) {
                LogUtil.e(TAG,"Failed to create output directory");
                return;
            }
        }

        File[] files = inputDir.listFiles();
        if (files == null ||  files.length == 0) {
            LogUtil.e(TAG,"No files found in input directory");
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // Each input file a.json maps to predictions/pared_a.json, which is overwritten on
                // every run.
                File outputFile = new File(outputDir,"pared_" + file.getName());
                // Each file has its own try, so an IOException logs that file's name and the loop
                // moves on to the next file.
                try (
                        BufferedReader reader = new BufferedReader(new FileReader(file));
                        BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
                )
                {
                    String line ;
                    // Only lines with exactly two strokes produce an output line, so after a
                    // skipped line the output line numbers no longer match the input line numbers.
                    while ((line = reader.readLine()) != null) {
                        // 解析当前行中的两笔数据
                        List<Stroke> strokes = GsonTool.fromJson(line, new TypeToken<List<Stroke>>() {}.getType());
                        if(strokes != null && strokes.size() == 2){
                                // 调用模型进行预测
                            MidModelProcessData midModelProcessData = new MidModelProcessData();
                            recognizer.setMidModelProcessData(midModelProcessData);
                            // The saved output is the data object handed to the recognizer, not
                            // the value this call returns.
                            recognizer.isEqualSign(strokes);

                            // 保存预测结果到输出文件
                            String result = GsonTool.toJson(midModelProcessData);
                            writer.write(result);
                            writer.newLine();
                            LogUtil.d(TAG,"Processed: " + file.getName()+" result:" + result);
                        }else{
                            LogUtil.e(TAG,"Error processing file: " + file.getName() + " - Invalid stroke list size");
                        }

                    }
                } catch (IOException e) {
                    LogUtil.e(TAG,"Error processing file: " + file.getName() + " - " + e);
                }
            }
        }
        // The count is files.length, which includes subdirectories and files that failed.
        Toast.makeText(context,"Processed " + files.length + " files",Toast.LENGTH_SHORT).show();
    }


    /**
     * Holder for the recognizer's intermediate values on one stroke pair. Gson serializes its four
     * fields by their names into each output line.
     */
    public static class MidModelProcessData {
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

        List<List<double[]>> traces;
        List<List<double[]>> normalizeTraces;
        double[] parameters;
        float result;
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
