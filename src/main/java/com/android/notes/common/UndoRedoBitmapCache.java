/*
 * Keeps undo and redo history for a drawing layer of fixed width and height. Three in-memory
 * bitmaps hold the previous, current and next states. Each step is also written to disk as
 * "<step>_tuya_temp.jpg" in a temp directory. addStep records a snapshot, while undo and redo
 * rotate the three bitmaps and reload the neighbouring step from its file on a background thread.
 * shiftCache stores a vertical pixel offset per step file, which is applied when that file is
 * reloaded.
 */
package com.android.notes.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.ArrayMap;

import com.android.notes.NotesApplication;
import com.android.notes.utils.BitmapCache;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.VivoDataReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class UndoRedoBitmapCache {

    private Context mContext;
    /**
     * File index that the last undo started loading into undoBitmap.
     */
    private int undoIndex = 0;
    /**
     * File index one past the new step, preloaded into redoBitmap by redo.
     */
    private int redoIndex = 0;
    /**
     * Scratch buffer of width*height ints reused for every pixel copy. clearCache sets it to null,
     * and addStep allocates it again.
     */
    private int[] mPixels = null;
    /**
     * Set by undo and redo. The next addStep then deletes the steps after the current one,
     * discarding the redo branch.
     */
    private boolean needsReload = false;
    /**
     * Incremented on each undo and redo. A background load publishes its bitmap only if this value
     * is unchanged.
     */
    private int loadVersion = 0;
    private int width;
    private int height;
    /**
     * Number of the step currently shown. Step 0 is the blank state, and files start at 1.
     */
    private int stepIndex;
    /**
     * Highest step number recorded on disk.
     */
    private int savedCount;

    private Bitmap undoBitmap;
    private Bitmap currentBitmap;
    private Bitmap redoBitmap;
    private FileUtils2 mFileUtils2;
    /**
     * Maps a step file index to the accumulated vertical offset to apply when that file is
     * decoded.
     */
    private ArrayMap<Integer, Integer> stepCounts = new ArrayMap<>();

    private int currentIndex;
    private int baseIndex;

    public UndoRedoBitmapCache(int width, int height, Context context) {
        mContext = context;
        mFileUtils2 = FileUtils2.getInstance(mContext);
        // For a 1080x1920 layer this is 2,073,600 ints, about 8 MB.
        int size = width * height;
        try {
            mPixels = new int[size];
        } catch (OutOfMemoryError e) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("errortype", "6");
                VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", params);
            } catch(Exception ex) {
                NoteLog.error("UndoAndRedo", ex.getMessage());
            }
            NoteLog.debug("UndoAndRedo", "new pixels Error");
            // Frees this cache and the shared BitmapCache, then tries the allocation once more. A
            // second OutOfMemoryError propagates to the caller.
            clearCache();
            BitmapCache.getInstance().clear();
            mPixels = new int[size];
        }
        savedCount = 0;
        stepIndex = 0;
        currentIndex = 0;
        baseIndex = 0;
        this.width = width;
        this.height = height;
        createBitmaps();
    }

    /**
     * 添加当前canvas层到bitmap列表
     */
    public synchronized void addStep(Bitmap tempBitmap) {
        // Example: with 5 saved steps, two undos leave stepIndex at 3. Here stepIndex becomes 4
        // and savedCount 6. The loop then deletes files 4 and 5 and sets savedCount to 4, and file
        // 4 is rewritten below.
        stepIndex++;
        savedCount++;
        if (needsReload) {
            needsReload = false;
            for (int i = stepIndex; i < savedCount; i++) {
                String realCount = String.valueOf(i);
                String fullpath = mFileUtils2.getTuyaTempFilePath(".vivoNotes/temp") + "/" + realCount + "_tuya_temp.jpg";
                new File(fullpath).delete();
                stepCounts.remove(i);
            }
            savedCount = stepIndex;
        }
        // The buffer is null after clearCache, for example when an earlier allocation ran out of
        // memory.
        if (mPixels == null) {
            mPixels = new int[width * height];
        }
        // tempBitmap must be at least width x height. On failure the error is only logged, and
        // updateBitmaps still runs with whatever the buffer holds.
        try {
            tempBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            NoteLog.debug("UndoAndRedo", "is cleaning cache, pixels is null");
            e.printStackTrace();
        }
        updateBitmaps(mPixels);
        saveBitmapToCache(currentBitmap, mContext);
    }

    /**
     * 保存操作记录到本地
     */
    public void saveBitmapToCache(final Bitmap bitmap, final Context context) {
        // The file number is taken now, so a later change to stepIndex does not affect where this
        // snapshot lands.
        String realCount = String.valueOf(stepIndex);
        final String fullpath = mFileUtils2.getTuyaTempFilePath(".vivoNotes/temp") + "/" + realCount + "_tuya_temp.jpg";
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outStream = null;
                try {
                    File f = new File(fullpath);
                    outStream = new FileOutputStream(f);
                    // The content is PNG whatever the file name says. PNG ignores the quality
                    // hint, and BitmapFactory detects the format when the file is read back.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 20, outStream);
                } catch (Exception e) {
                    NoteLog.errorWithTrace("UndoAndRedo", "---open file Exception !---", e);
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        NoteLog.errorWithTrace("UndoAndRedo", "---close file Exception !---", e);
                    }
                }
            }

        });
    }

    /**
     * 更新撤销、恢复、当前层的bitmap
     */
    public void updateBitmaps(int[] pixels) {
        try {
            if (currentBitmap != null) {
                // The previous current image becomes the undo image.
                undoBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, width, height);
            }
            currentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (currentBitmap != null) {
                currentBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                // After a new step, redo holds a copy of the current image, so nothing newer is
                // available.
                redoBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, width, height);
            }
        } catch (OutOfMemoryError e) {
            NoteLog.debug("UndoAndRedo", "Out of MemoryError,we clean cache");
            // Resets every bitmap, the step counters and the files on disk, so the whole history
            // is lost.
            clearCache();
            BitmapCache.getInstance().clear();

            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("errortype", "6");
                VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", params);
            } catch(Exception ex) {
                NoteLog.error("UndoAndRedo", ex.getMessage());
            }
        } catch (Exception e) {
            NoteLog.debug("UndoAndRedo", "---addToBitmaps FAILED---");
            e.printStackTrace();
        }
    }

    /**
     * 返回是否在最前边
     */
    public boolean isAtFirst() {
        // True when stepIndex is 0 or less.
        return stepIndex - 1 < 0;
    }

    /**
     * 返回是否在最后边
     */
    public boolean isAtLatest() {
        return stepIndex == savedCount;
    }

    /**
     * 撤消
     *
     * @param newBitmap 图层
     */
    public synchronized void undo(Bitmap newBitmap) {
        // At step 0 the decrement is undone and nothing else changes.
        stepIndex--;
        if (stepIndex < 0) {
            stepIndex = 0;
            return;
        }
        needsReload = true;
        loadVersion++;
        if (currentBitmap == null) {
            return;
        }
        try {
            // Going back to step 0 shows a blank ARGB_8888 bitmap instead of a file.
            if (stepIndex == 0) {
                redoBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, width, height);
                currentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                if (currentBitmap != null) {
                    redoBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, width, height);
                }
                if (undoBitmap != null) {
                    // undoBitmap was preloaded with this step's image by the previous undo, or by
                    // addStep. Example: going from 3 to 2 shows step 2 and moves step 3 into redo.
                    currentBitmap = Bitmap.createBitmap(undoBitmap, 0, 0, width, height);
                } else {
                    currentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
            }
            currentBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
            newBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
            // Preloads the step before the new one, so the next undo has its image. In the example
            // above, file 1 is loaded.
            undoIndex = stepIndex - 1;
            if (undoIndex < 0) {
                return;
            }
            final int index = undoIndex;
            final int token = loadVersion;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String fullpath = mFileUtils2.getTuyaTempFilePath(".vivoNotes/temp") + "/" + index + "_tuya_temp.jpg";
                    // A missing or unreadable file gives null, which shiftBitmap passes through.
                    // The next undo then falls back to a blank bitmap.
                    Bitmap loaded = shiftBitmap(BitmapFactory.decodeFile(fullpath), getCountAt(index));
                    synchronized (UndoRedoBitmapCache.this) {
                        // If another undo or redo ran while the file loaded, loadVersion has moved
                        // on and this stale result is dropped.
                        if (token == loadVersion) {
                            undoBitmap = loaded;
                        }
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            NoteLog.debug("UndoAndRedo", "---newUndo OutOfMemoryError ---");
            e.printStackTrace();
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("errortype", "6");
                VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", params);
            } catch(Exception ex) {
                NoteLog.error("UndoAndRedo", ex.getMessage());
            }
        } catch (Exception e) {
            NoteLog.debug("UndoAndRedo", "---newUndo FAILED---");
            e.printStackTrace();
        }
    }

    /**
     * Returns the recorded offset for a step file, or 0 if it has never been shifted.
     */
    private int getCountAt(int index) {
        if (stepCounts.containsKey(index)) {
            return stepCounts.get(index);
        }
        return 0;
    }

    /**
     * 恢复
     *
     * @param newBitmap 图层
     */
    public synchronized void redo(Bitmap newBitmap) {
        if (stepIndex > savedCount) {
            return;
        }
        needsReload = true;
        loadVersion++;
        stepIndex++;
        // Example: going from step 2 to 3 sets redoIndex to 4, the image the following redo will
        // show.
        redoIndex = stepIndex + 1;
        // deal with redoBitmap
        if (currentBitmap != null) {
            undoBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, width, height);
        }
        // When redoBitmap is null, the caller's bitmap keeps its pixels.
        if (redoBitmap != null) {
            currentBitmap = Bitmap.createBitmap(redoBitmap, 0, 0, width, height);
            currentBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
            newBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
        }

        // There is no step file beyond savedCount to preload.
        if (redoIndex > savedCount) {
            return;
        }
        final int index = redoIndex;
        final int token = loadVersion;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String fullpath = mFileUtils2.getTuyaTempFilePath(".vivoNotes/temp") + "/" + index + "_tuya_temp.jpg";
                Bitmap loaded = shiftBitmap(BitmapFactory.decodeFile(fullpath), getCountAt(index));
                synchronized (UndoRedoBitmapCache.this) {
                    if (token == loadVersion) {
                        redoBitmap = loaded;
                    }
                }
            }

        });
    }

    /**
     * 将bitmap拷贝到canvas上
     *
     * @param canvasBitmap canvas对应的bitmap
     */
    public void copyCurrentTo(Bitmap canvasBitmap) {
        if (stepIndex < 0) {
            return;
        }
        // Needs currentBitmap and mPixels to be non-null, which is not the case right after
        // clearCache.
        currentBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
        canvasBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
    }

    /**
     * 判断是否同步
     */
    public boolean isSynced() {
        return currentIndex == baseIndex && currentIndex == savedCount;
    }

    /**
     * 清空绘制缓存
     */
    public void clearCache() {
        mPixels = null;
        undoBitmap = null;
        currentBitmap = null;
        redoBitmap = null;
        stepIndex = 0;
        savedCount = 0;
        // Files are deleted first because File.delete removes a directory only when it is empty.
        String historypath = mFileUtils2.getTuyaTempFilePath(".vivoNotes/temp");
        File f = new File(historypath);
        File[] listFile = f.listFiles();

        // first delete file
        if (listFile != null) {
            NoteLog.debug("UndoAndRedo", "the length of listFile is " + listFile.length);
            for (int i = 0; i < listFile.length; i++) {
                listFile[i].delete();
            }
            f.delete();
        }
    }

    public boolean isMaxSteps() {
        // True from step 11 onwards.
        return stepIndex >= 11;
    }

    public void createBitmaps() {
        try {
            redoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            currentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            undoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            NoteLog.debug("UndoAndRedo", "---creatBitmaps OutOfMemoryError---" + e);
            e.printStackTrace();

            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("errortype", "6");
                VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", params);
            } catch(Exception ex) {
                NoteLog.error("UndoAndRedo", ex.getMessage());
            }

            try {
                // RGB_565 uses 2 bytes per pixel instead of 4, halving memory, but it has no alpha
                // channel.
                redoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                currentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                undoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError ME) {
                NoteLog.debug("UndoAndRedo", "---creatBitmaps OutOfMemoryError 2---" + ME);
                ME.printStackTrace();
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("errortype", "6");
                    VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", params);
                    FfpmReporter.reportEvent("10065_15", 3, 1, "10065_15_2", 1, VcdAssistantUtils.getStackTraceString(ME));
                } catch(Exception ex) {
                    NoteLog.error("UndoAndRedo", ex.getMessage());
                }
            }
        }
    }

    /** 此处进行图片位移 **/
    public void shiftCache(int offset) {
        // The number of entries in the directory is taken as the highest step index. Example: with
        // 3 files and offset 10, indexes 3, 2 and 1 each gain 10.
        String historypath = mFileUtils2.getTuyaTempFilePath(".vivoNotes/temp");
        File files = new File(historypath);
        File[] temps = files.listFiles();
        if (temps != null) {
            for (int index = temps.length; index > 0; index--) {
                if (stepCounts.containsKey(index)) {
                    int newValue = stepCounts.get(index) + offset;
                    stepCounts.put(index, newValue);
                } else {
                    stepCounts.put(index, offset);
                }
            }
        }
        // The in-memory bitmaps are shifted on the picture pool, under the same lock as undo and
        // redo.
        ThreadPoolUtils.executeOnPicPool(() -> shiftBitmaps(offset));
    }

    private synchronized void shiftBitmaps(int offset) {
        undoBitmap = shiftBitmap(undoBitmap, offset);
        currentBitmap = shiftBitmap(currentBitmap, offset);
        redoBitmap = shiftBitmap(redoBitmap, offset);
    }

    private Bitmap shiftBitmap(Bitmap shift, int offset) {
        // Returns the input unchanged when it is null or the offset is 0.
        if (shift != null && offset != 0) {
            int w = shift.getWidth();
            int h = shift.getHeight();
            int[] pixels = new int[w*h];
            Bitmap shiftRet = Bitmap.createBitmap(width, height, shift.getConfig());
            // A positive offset moves content down. With h=100 and offset 10, rows 0..89 are
            // written at rows 10..99, and the top 10 rows stay zero.
            if (offset > 0) {
                shift.getPixels(pixels, 0, w, 0, 0, w, h);
                shiftRet.setPixels(pixels, 0, w, 0, offset, w, (h-offset));
            } else {
                // A negative offset moves content up. With offset -10, rows 10..99 are read and
                // written at rows 0..89.
                shift.getPixels(pixels, 0, w, 0, -offset, w, (h+offset));
                shiftRet.setPixels(pixels, 0, w, 0, 0, w, (h+offset));
            }
            shift = shiftRet;
        }
        return shift;
    }
}
