/*
 * Wraps a native OCR engine in static methods. A static initializer loads the native libraries,
 * and one of the InitOCR overloads must load the detection and recognition models before any Run
 * or Crop call; ReleaseOCR frees them. Each run method returns null for a null bitmap or one whose
 * larger side exceeds maxHeightWidth. Otherwise it passes the bitmap to a native call and converts
 * the returned structures into a JSONObject. Sizes, error codes and coordinates in that object are
 * stored as strings.
 */
package com.example.vivo;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoOCR {
    /**
     * Upper limit in pixels on max(width, height); for example, a 40000x100 bitmap gets null
     * before any native code runs.
     */
    public static final int maxHeightWidth = 30000;
    public static final boolean npuVersion = false;
    static {
        // Catching UnsatisfiedLinkError lets the class finish initializing when a library is
        // missing; the error is only logged under tag "ocr".
        try{
            
            // All three loads share one try block, so a failure on one skips the loads after it.
            System.loadLibrary("vcap_core");
            System.loadLibrary("vcap_opencl");
            System.loadLibrary("ocr");

        }catch( UnsatisfiedLinkError e){
            Log.e("ocr","load so error !");
        }

    }
    /**
     * Passes four file paths and a scale size straight to the native initializer and returns its
     * status unchanged; 0 is logged as success, any other value as failure.
     */
    public static int InitOCR(String dect_model_path,
                              String recg_model_path,
                              String keys_path,
                              String label_path,
                              int width, int height) {

        int ret = initNetWithPath(dect_model_path, recg_model_path,
                keys_path, label_path, width, height);
        if (ret == 0) {
            Log.i("VOCR", "vivo ocr init success!");
        } else {
            Log.e("VOCR", "vivo ocr init failed ...");
        }
        
        return ret;
    }

    /**
     * Takes a thread count, a power mode and separate scale sizes for detection and recognition in
     * place of a label path; its return value works the same way as the other overload's.
     */
    public static int InitOCR(String dect_model_path,
                              String recg_model_path,
                              String keys_path,                              
                              int mNumThreads, int powerMode,int dectScaleWidth, 
                              int dectScaleHeight, int recgScaleWidth, int recgScaleHeight){
        int ret = initNetWithPath(dect_model_path, recg_model_path,
                keys_path,  mNumThreads,powerMode,
                dectScaleWidth, dectScaleHeight, 
                recgScaleWidth, recgScaleHeight);
        if (ret == 0) {
            Log.i("VOCR", "vivo ocr init success!");
        } else {
            Log.e("VOCR", "vivo ocr init failed ...");
        }
        return ret;
    }

    /**
     * Frees what InitOCR set up natively.
     */
    public static void ReleaseOCR() {
        release();

    }

    /**
     * Returns imgWidth, imgHeight and errorCode, and adds offlineOcrDetects only when errorCode is
     * 0. That array holds each native detection value converted by String.valueOf; for an 800x600
     * bitmap the sizes are stored as "800" and "600".
     */
    public static JSONObject RunDetectOCR(Bitmap bitmap ){
        if (null == bitmap)
            return null;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (Math.max(width, height) > maxHeightWidth)
            return null;
        SaveDetResults detResults =  runDetect( bitmap);
        JSONObject jsonReturn = new JSONObject();
        try {          
            jsonReturn.put("imgWidth", width + "");
            jsonReturn.put("imgHeight", height + "");
            jsonReturn.put("errorCode", detResults.errorCode + "");
            // A non-zero native error ends here, so the result carries sizes and the code but no
            // detection array.
            if(detResults.errorCode != 0) return jsonReturn;
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < detResults.detResults.length; ++i) {
                jsonArray.put(String.valueOf(detResults.detResults[i]));
            }
            jsonReturn.put("offlineOcrDetects", jsonArray);
            return jsonReturn;

        } catch (Exception e) {
            // A JSON failure gives null, the same result as a rejected bitmap.
            Log.e("VOCR", "something wrong when execute " + e.getMessage());
            return null;
        }


    }

    /**
     * Builds offlineOcrRectify with one object per recognized line: mRec holds the text, mDet the
     * coordinates as strings, mRot the native rotation value, and mWords the per-word wRec text
     * with its wDet coordinates.
     */
    public static JSONObject RunDetectRecognOCR(Bitmap bitmap) {
        if (null == bitmap)
            return null;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (Math.max(width, height) > maxHeightWidth)
            return null;
        SaveWordsResults[] results = runDetectRecogn(bitmap);
        if(results == null)
            return null;
        JSONObject jsonReturn = new JSONObject();
        try {
            JSONArray wordsArray = null;
            JSONArray detArray = null;

            jsonReturn.put("imgWidth", width + "");
            jsonReturn.put("imgHeight", height + "");
            // Only the first element's errorCode decides success for the whole batch. An empty
            // array throws inside the try and the method returns null.
            if (results[0].errorCode != 0) {
                jsonReturn.put("errorCode", results[0].errorCode + "");
                return jsonReturn;
            } else {
                jsonReturn.put("errorCode", "" + 0);
            }
            JSONArray rectifyArray = new JSONArray();
            for (int i = 0; i < results.length; ++i) {
                
                // Lines whose text is empty or a single space are dropped together with their word
                // lists.
                if (results[i].mRec.length() == 0 || " ".equals(results[i].mRec)
                    || "".equals(results[i].mRec)) {
                    continue;
                }
                JSONObject rectifyObject = new JSONObject();

                rectifyObject.put("mRec", results[i].mRec);
                // A fresh detArray and wordsArray are created for each line so lines never share
                // the same JSON arrays.
                detArray = new JSONArray();
                for (int j = 0; j < results[i].mDet.length; ++j) {
                    detArray.put(String.valueOf(results[i].mDet[j]));
                }
                rectifyObject.put("mDet", detArray);
                rectifyObject.put("mRot", results[i].mRot);
                wordsArray = new JSONArray();
                for (int j = 0; j < results[i].mWords.length; ++j) {
                    JSONObject wordsObject = new JSONObject();
                    wordsObject.put("wRec", results[i].mWords[j].wRec);
                    JSONArray wDetarray = new JSONArray();
                    for (int k = 0; k < results[i].mWords[j].wDet.length; ++k) {
                        wDetarray.put(String.valueOf(results[i].mWords[j].wDet[k]));
                    }
                    wordsObject.put("wDet", wDetarray);
                    wordsArray.put(wordsObject);
                }
                rectifyObject.put("mWords", wordsArray);
                rectifyArray.put(rectifyObject);
            }
            jsonReturn.put("offlineOcrRectify", rectifyArray);

        } catch (Exception e) {
            Log.e("VOCR", "something wrong when mdl " + e.getMessage());
            return null;
        }
        return jsonReturn;
    }


    /**
     * Sends rect to native code unchanged. Element 0 of the "recResult" array is the error code as
     * text, and the remaining elements are joined with a trailing newline each; for example,
     * ["0","abc","de"] gives offlineOcrCrop "abc\nde\n". JSONException from puts outside the try
     * reaches the caller.
     */
    public static JSONObject CropDetectRecognOCR(Bitmap bitmap, int[] rect) throws JSONException {
        if (null == bitmap)
            return null;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        if (Math.max(width, height) > maxHeightWidth)
            return null;
        HashMap<String, Object> mapresults = cropDetectRecogn(bitmap, rect);
        JSONObject ocrJsonReturn = new JSONObject();
        String ocrString = "";
        // When the native map is null, no errorCode is set and the result is just offlineOcrCrop
        // "".
        if (null != mapresults) {
            String[] recResults = (String[]) mapresults.get("recResult");
            if (recResults.length == 0) {
                return null;
            }
            ocrJsonReturn.put("errorCode", recResults[0] + "");
            // The code is parsed as an integer; a non-numeric first element throws
            // NumberFormatException, which this method does not catch.
            if (Integer.valueOf(recResults[0]).intValue() != 0) {

                return ocrJsonReturn;
            }
      
            for (int i = 1; i < recResults.length; i++) {
                ocrString += recResults[i] + "\n";
            }

        }
        if (ocrString != null) {
            try {
                ocrJsonReturn.put("offlineOcrCrop", ocrString);
            } catch (Exception e) {
                Log.e("VOCR", "something wrong when execute " + e.getMessage());
                return null;
            }

        }
        return ocrJsonReturn;
    }

    /**
     * Two native initializers share one name and differ only in their parameter lists, which is
     * what selects the InitOCR overload each one serves.
     */
    native private static int initNetWithPath(String detModelPath, String recgModelPath,
                                              String keyfilePath, String labelPath,
                                              int scaleWidth, int scaleHeight);

    native private static int initNetWithPath(String detModelPath, String recgModelPath,
                                              String keyfilePath, int NumThread, int PowerMode,
                                              int dectScaleWidth, int dectScaleHeight, int recgScaleWidth,
                                              int recgScaleHeight);


    native private static SaveDetResults runDetect(Bitmap bitmap_yuv);

    native private static void release();

    /**
     * Public, so callers can get the raw SaveWordsResults array without the size check or JSON
     * conversion.
     */
    public native static SaveWordsResults[] runDetectRecogn(Bitmap bitmap_yuv);

    native private static HashMap<String, Object>  cropDetectRecogn(Bitmap bitmap_yuv, int[] rect);


}
