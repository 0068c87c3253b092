/*
 * Builds EmptyNotesImageSpan objects for pictures in the notes picture directory and keeps their
 * thumbnail files and bitmap cache filled. createSpanWithPath reads a picture's bounds and EXIF
 * rotation, works out a display scale and long-shot flag, and for gallery imports (pathType 4)
 * generates a new stored name through moveToGallery and buildPhotoFileName. loadSpan picks the
 * file to show through resolvePaths (thumbnail if present, else the original), schedules missing
 * thumbnail, cloud and widget variants through judgeAndSupplement and supplementPicture, and
 * queues a ThumbnailTask to fill the cache when the bitmap is absent. Variants are told apart by
 * markers in the file name: "_gallery", "_camara" and "_tuya" originals, with "_thumb" and
 * "_widget" forms. The static pendingPaths set keeps loadSpan from queuing a second task for a
 * name still in work, and findSpan and getSpanBounds locate a span in edited text and clamp its
 * bounds to the visible area.
 */
package com.android.notes.insertbmpplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.notes.common.NoteAttribute;
import com.android.notes.utils.NoteWidgetPoster;
import com.android.notes.utils.Triple;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.StorageManager2;
import com.android.notes.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class EmptyImageSpanEssentialUtils {

    /**
     * Application context taken from the constructor argument; storage lookups use it, and
     * isThumbExist, isWidgetExist and isRootExist read it rather than their own context argument.
     */
    private Context appContext;
    /**
     * Scratch file written by resolvePaths and judgeAndSupplement on every run; after a call it
     * reflects only the last check made.
     */
    private File thumbFile;
    /** Shared by every instance: callers that make a new instance per picture still get distinct names. */
    private static final AtomicInteger photoCounter = new AtomicInteger(0);
    /**
     * Shared bitmap cache; loadSpan looks a name up here to decide whether a ThumbnailTask is
     * needed.
     */
    private BitmapCacheHelper imageCache;
    /**
     * Names that have a ThumbnailTask queued or running; being static, every instance sees the
     * same set, and each add and remove is done while holding the EmptyImageSpanEssentialUtils
     * class lock.
     */
    public static HashSet<CharSequence> pendingPaths;
    /**
     * Last picture location recorded by createSpanWithPath and moveToGallery; null until the first
     * call that computes one.
     */
    private String lastDirectory = null;
    /**
     * Thumbnail path built by moveToGallery for a gallery import; the thumbPath locals in loadSpan
     * and resolvePaths are separate variables that shadow it.
     */
    private String thumbPath = null;

    /**
     * Keeps only the application context and the shared cache; the static pendingPaths set is
     * created by the first construction and reused by later instances.
     */
    public EmptyImageSpanEssentialUtils(Context context) {
        appContext = null;
        thumbFile = null;
        imageCache = null;
        appContext = context.getApplicationContext();
        imageCache = BitmapCacheHelper.getInstance(context);
        if (pendingPaths == null) {
            pendingPaths = new HashSet<CharSequence>();
        }
    }

    // 创建 EmptyNotesImageSpan 对象
    private EmptyNotesImageSpan createSpan(String fileName, int pathType, int cameraOrTuya, boolean bigBmp, boolean isLongShot) {
        // Drops the directory from createSpanWithPath's result; this returns null for a null
        // fileName and otherwise whatever span the Triple holds, which may itself be null.
        Triple<EmptyNotesImageSpan, String, String> result = createSpanWithPath(fileName, pathType, cameraOrTuya, bigBmp, isLongShot);
        return (result != null) ? result.first : null;
    }

    /**
     * Defaults isLongShot to false; createSpanWithPath may still set the long-shot flag from the
     * picture's height.
     */
    public EmptyNotesImageSpan createSpan(String fileName, int pathType, int cameraOrTuya, boolean bigBmp) {
        return createSpan(fileName, pathType, cameraOrTuya, bigBmp, false);
    }

    /**
     * Defaults both bigBmp and isLongShot to false.
     */
    public EmptyNotesImageSpan createSpan(String fileName, int pathType, int cameraOrTuya) {
        return createSpan(fileName, pathType, cameraOrTuya, false);
    }

    /**
     * Returns the span, the directory (or, for pathType 4, the generated full file path) and an
     * empty string as third value. For an unreadable or zero-width image the span is null but the
     * directory is still returned and recorded. Any Throwable inside is logged and swallowed, so
     * the caller gets whatever span had been built so far, possibly null.
     */
    private Triple<EmptyNotesImageSpan, String, String> createSpanWithPath(String fileName, int pathType, int cameraOrTuya, boolean bigBmp, boolean isLongShot) {
        String picDir = null;
        int orientationDegree;
        if (null == fileName) {
            Logger.debug("EmptyImageSpanEssentialUtils", "getEmptyImageSpanAndPath(), but null fileName !");
            return null;
        }
        // Keeps the full path before fileName may be cut to its last segment, because
        // moveToGallery reports failures against the original location.
        String sourcePath = fileName;
        EmptyNotesImageSpan imageSpan = null;
        float picScale = 1f;
        String storePath = null;
        try {
            StorageManager2 storageManager = StorageManager2.getInstance(appContext);
            // Both non-4 branches read from the same notes picture directory; only pathType 4
            // reads beside the source file, e.g. "/a/b/c.jpg" gives directory "/a/b".
            if (pathType == 2) {
                picDir = storageManager.getPicturePath(".vivoNotes");
            } else if (pathType != 4) {
                picDir = storageManager.getPicturePath(".vivoNotes");
            } else {
                // 如果是图库创建，提取原始路径的父目录
                picDir = getParentDir(fileName);
            }
            BitmapFactory.Options bopts;
            // With value 8 only the last segment of fileName is kept and joined to picDir;
            // getFileName returns null only for an empty string, so the branch below handles an
            // empty path.
            if (cameraOrTuya == 8) {
                // 如果是绝对路径，提取文件名
                fileName = getFileName(fileName);
                if (fileName == null) {
                    Logger.debug("EmptyImageSpanEssentialUtils", "IMAGESPAN_ABSOLUTE, but null return !");
                    if (null != picDir) {
                        lastDirectory = picDir;
                    }
                    return new Triple<EmptyNotesImageSpan, String, String>(null, picDir, "");
                }
            }
            // 加載 bitmap, 獲取長寬
            bopts = new BitmapFactory.Options();
            // The bounds-only decode fills no pixels; its options object is then replaced by
            // StaticUtils.getBitmapOptions, whose result alone decides the checks below.
            bopts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(picDir, fileName).getAbsolutePath(), bopts);
            bopts = StaticUtils.getBitmapOptions(new File(picDir, fileName).getAbsolutePath(), StaticUtils.getDefaultWidth(fileName));
            // 如果 bitmap 图片格式不支持或图片损坏，直接返回
            if (bopts == null) {
                if (null != picDir) {
                    lastDirectory = picDir;
                }
                return new Triple<EmptyNotesImageSpan, String, String>(null, picDir, "");
            }
            // A zero or negative width is treated like a failed decode: no span, but the directory
            // is still recorded and returned.
            if (bopts.outWidth <= 0) {
                if (null != picDir) {
                    lastDirectory = picDir;
                }
                return new Triple<EmptyNotesImageSpan, String, String>(null, picDir, "");
            }

            // Rotation is read from the file under the current picDir, before the gallery branch
            // replaces picDir with the generated path.
            orientationDegree = getExifRotation(new File(picDir, fileName).getAbsolutePath());
            // 如果属于图库创建
            if (pathType == 4) {
                // 生成图片在笔记目录中的新路径
                Triple<String, String, String> movedPaths;
                // For gallery imports picDir becomes the generated full file path and storePath
                // the generated name, which later replaces fileName on the span.
                movedPaths = moveToGallery(sourcePath, fileName, bopts);
                storePath = movedPaths.second;
                picDir = movedPaths.first;
            }
            // With a default width of 1000, a 2000×3000 picture gets scale 0.5; with EXIF rotation
            // 90 or 270 the height is used instead, giving 1000/3000 ≈ 0.333.
            int width = StaticUtils.getDefaultWidth(fileName);
            // 计算图片缩放大小
            if (orientationDegree == 90 || orientationDegree == 270) {
                picScale = (width * 1.0F) / bopts.outHeight;
            } else {
                picScale = (width * 1.0F) / bopts.outWidth;
            }
            // Pictures accepted by StaticUtils.isTuyaPicture never use the big-bitmap mode,
            // whatever the caller passed.
            if (StaticUtils.isTuyaPicture(fileName)){
                bigBmp = false;
            }
            // 创建 ImageSpan 对象，设置图片路径，是否长图标志
            imageSpan = new EmptyNotesImageSpan(appContext, fileName, bigBmp, isLongShot);
            // Long-shot applies only at rotation 0 or 180, when the raw or scaled height reaches
            // maxLongShotHeight - 1; e.g. with a max of 4000, a 1000×3000 picture at scale 1.5
            // scales to 4500 and is marked. This only sets the flag and never clears a caller's
            // true.
            if (orientationDegree != 90 && orientationDegree != 270 && (bopts.outHeight >= StaticUtils.maxLongShotHeight - 1 || bopts.outHeight * picScale >= StaticUtils.maxLongShotHeight - 1)) {
                imageSpan.setLongShot(true);
            }
            // 如果是图库创建，设置存储路径到 Span 对象
            if (pathType == 4 && storePath != null) {
                imageSpan.setFileName(storePath);
            } else {
                imageSpan.setFileName(fileName);
            }
        } catch (Throwable th) {
            // Catching Throwable also covers runtime failures such as the
            // StringIndexOutOfBoundsException getParentDir raises for a path with no slash.
            Logger.debug("EmptyImageSpanEssentialUtils", "createSpanWithPath() failed for " + fileName + ": " + th);
        }
        // 更新最后的路径
        if (null != picDir) {
            lastDirectory = picDir;
        }
        return new Triple<EmptyNotesImageSpan, String, String>(imageSpan, picDir, "");
    }

    // 创建 EmptyNotesImageSpan 对象，及存储成功的路径
    public Triple<EmptyNotesImageSpan, String, String> createSpanWithPath(String fileName, int pathType, int cameraOrTuya, boolean bigBmp) {
        // Public entry for callers that need the directory or stored path as well as the span;
        // isLongShot starts false.
        return createSpanWithPath(fileName, pathType, cameraOrTuya, bigBmp, false);
    }

    // 获取图片 EXIF 旋转角度（支持 90/180/270 度）
    public static int getExifRotation(String fileName) {
        // Orientation values 3, 6 and 8 map to 180, 90 and 270 degrees; every other value,
        // including the mirrored ones and the default 0 for a missing tag, yields 0, and so does
        // an IOException.
        int rotation = 0;
        try {
            int orien = new ExifInterface(fileName).getAttributeInt("Orientation", 0);
            switch (orien) {
                case 3:
                    rotation = 180;
                    break;
                case 6:
                    rotation = 90;
                    break;
                case 8:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            Logger.errorWithTrace("EmptyImageSpanEssentialUtils", "--- IOException !---", e);
        }
        return rotation;
    }

    // 获取文件名
    public static String getFileName(String fullPath) {
        // 例如 /storage/emulated/0/XXX/YYY.bmp
        String path = null;
        // Character 47 is '/'. "/x/y.jpg" gives "y.jpg"; a string with no slash gives lastIndexOf
        // -1 and so the whole string; an empty string gives null.
        if (!fullPath.isEmpty()) {
            int lastSlashIndex = fullPath.lastIndexOf(47);
            path = fullPath.substring(lastSlashIndex + 1, fullPath.length());
        }
        return path;
    }

    // 获取父目录
    public static String getParentDir(String fullPath) {
        // 例如 /storage/emulated/0/XXX/YYY.bmp
        String path = null;
        // Splits at the last '/' as well: "/x/y.jpg" gives "/x" and "/y.jpg" gives ""; a string
        // with no slash makes substring(0, -1) throw, and an empty string gives null.
        if (!fullPath.isEmpty()) {
            int lastSlashIndex = fullPath.lastIndexOf(47);
            path = fullPath.substring(0, lastSlashIndex);
        }
        return path;
    }

    // 计算图片在笔记目录中的存储路径
    private Triple<String, String, String> moveToGallery(String picPathInGallery, String fileName, BitmapFactory.Options bopts) {
        // Reduces fileName to its extension including the dot, e.g. "c.jpg" becomes ".jpg".
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex == -1) {
            StaticUtils.reportPicNameFailure("path", picPathInGallery, fileName);
            String type = "";
            // With no dot, the extension comes from the decoded MIME type after its six-character
            // "image/" prefix, e.g. "image/png" gives ".png"; if that is empty, fileName stays the
            // whole dotless name and is appended as is.
            String mime = bopts.outMimeType;
            if (!TextUtils.isEmpty(mime) && mime.length() >= 6) {
                type = mime.substring(6);
            }
            if (!TextUtils.isEmpty(type)) {
                fileName = "." + type;
            }
        } else {
            // 截取后缀名
            fileName = fileName.substring(dotIndex);
        }
        // Only the exact upper-case ".GIF" is lowered; other extensions keep their case.
        if (".GIF".equals(fileName)) {
            fileName = ".gif";
        }
        // 获取存储目录
        StorageManager2 storageManager = StorageManager2.getInstance(appContext);
        // 生成新文件名，拼接目录、路径和文件名
        String generateFileName = buildPhotoFileName(appContext);
        // Nothing is copied or moved here; this only builds names. The returned full file path is
        // the caller's picDir (each picture of a batch gets its own, even when several are built
        // at once), and lastDirectory holds it too, a file path, not a directory.
        String picPath = storageManager.getPicturePath(".vivoNotes") + "/" + generateFileName + "_gallery" + fileName;
        lastDirectory = picPath;
        // This thumbnail name matches what resolvePaths derives when loading the stored name back,
        // since it replaces "_gallery" with "_gallery_thumb".
        thumbPath = storageManager.getPicturePath(".vivoNotes") + "/" + generateFileName + "_gallery_thumb" + fileName;
        // The stored name carries the "_gallery" marker that resolvePaths, isThumbExist,
        // isWidgetExist and isRootExist use to find its variants.
        String attrGuid = generateFileName + "_gallery" + fileName;
        Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils", "movePictureToVivoNote(): attrGuid=" + attrGuid);
        // A dotless name here arises only from the dotless source with an empty MIME type, and is
        // then reported a second time under the "attrGuid" label.
        if (attrGuid.lastIndexOf(".") == -1) {
            StaticUtils.reportPicNameFailure("attrGuid", picPathInGallery, attrGuid);
        }
        return new Triple<String, String, String>(picPath, attrGuid, "");
    }

    // 生成不同的文件名
    public String buildPhotoFileName(Context context) {
        // Both formatters read one Date, so day and time come from the same instant; new
        // formatters are built per call, so concurrent callers share none.
        Date date = new Date(System.currentTimeMillis());
        // Names follow IMG_<date>_<HHmmss><millis>_<counter>. The counter, shared by all instances,
        // keeps names distinct when two are built in the same millisecond. "SS" pads
        // milliseconds to at least two digits, so 5 ms gives "05" and 123 ms gives "123".
        SimpleDateFormat timeFormat = new SimpleDateFormat("'IMG'_yyyyMMdd");
        SimpleDateFormat secondFormat = new SimpleDateFormat("_HHmmssSS");
        String timeStamp = StaticUtils.convertBuddhistYear(context, timeFormat.format(date));
        String secondStamp = secondFormat.format(date);
        int value = photoCounter.getAndIncrement();
        String filename = timeStamp + secondStamp + "_" + value;
        Logger.debug("EmptyImageSpanEssentialUtils", "getPhotoFileNameWithMillisecond " + filename);
        return filename;
    }

    // 加载缩略图，创建缩略图 Span 对象
    public EmptyNotesImageSpan loadSpan(String fileName, int cameraOrTuya, boolean bigBmp, boolean isLongShot) {
        StaticUtils.computeLayoutSizes(appContext);
        NoteAttribute noteAttr = new NoteAttribute();
        noteAttr.op = 1;
        // resolvePaths returns {name, full path}: index 0 holds a file name, not a path, despite
        // the local's name, and index 1 is the full path of the file to decode.
        String[] pathGroup = resolvePaths(fileName);
        // Checks the thumbnail on disk and posts creation of missing variants through
        // supplementPicture; it does not change the paths already resolved above.
        judgeAndSupplement(fileName);
        String rawPath = null;
        rawPath = (pathGroup != null) ? pathGroup[0] : null;
        String thumbPath = null;
        thumbPath = (pathGroup != null) ? pathGroup[1] : null;
        // 判断缩略图路径是否为空
        if (thumbPath == null || (thumbPath.trim()).equals("") || TextUtils.isEmpty(thumbPath)) {
            return null;
        }
        // 判断原始文件名是否为空
        if (rawPath == null || (rawPath.trim()).equals("") || TextUtils.isEmpty(rawPath)) {
            return null;
        }
        // 缓存中没有该图片且未在处理时，提交缩略图任务
        if ((bigBmp && cameraOrTuya <= 10)
                || (!bigBmp && cameraOrTuya <= 2)) {
            Bitmap bitmap = imageCache.getBitmap(rawPath);
            if (bitmap == null) {
                // Set.add returns false for a name already pending, so under the class lock the
                // check and insert are one step and only one task is queued per name until
                // ThumbnailTask.run removes it.
                synchronized (EmptyImageSpanEssentialUtils.class) {
                    if (pendingPaths.add(rawPath)) {
                        // The task decodes from the resolved full path and caches under the name,
                        // the same key the cache lookup above used.
                        ThumbnailTask task = new ThumbnailTask(thumbPath, rawPath, bigBmp);
                        ThreadPoolUtils.execute(task);
                    }
                }
            }
        }
        // 创建 ImageSpan 对象
        return createSpan(rawPath, 2, 16, bigBmp, isLongShot);
    }

    /**
     * Defaults isLongShot to false.
     */
    public EmptyNotesImageSpan loadSpan(String fileName, int cameraOrTuya, boolean bigBmp) {
        return loadSpan(fileName, cameraOrTuya, bigBmp, false);
    }

    /**
     * Returns {name, full path} for the best file: the thumbnail variant when it exists, else the
     * original, else two empty strings after ScopedStorageUtils.judgeAndVcdNotFoundPic is called.
     * Markers are tested in the order "_gallery", "_camara", "_tuya", and String.replace changes
     * every occurrence, e.g. "x_camara.jpg" becomes "x_camara_thumb.jpg".
     */
    public String[] resolvePaths(String fileName) {
        String thumbName = null;
        String thumbPath = null;
        String rawPath = StorageManager2.getInstance(appContext).getPicturePath(".vivoNotes") + "/" + fileName;
        if (rawPath == null || (rawPath.trim()).equals("") || TextUtils.isEmpty(rawPath)) {
            return null;
        }
        // 替换原始路径为缩略图路径，例如 gallery 替换为 gallery_thumb
        if (rawPath.contains("_gallery")) {
            thumbPath = rawPath.replace("_gallery", "_gallery_thumb");
            thumbName = fileName.replace("_gallery", "_gallery_thumb");
        } else if (rawPath.contains("_camara")) {
            thumbPath = rawPath.replace("_camara", "_camara_thumb");
            thumbName = fileName.replace("_camara", "_camara_thumb");
        } else if (rawPath.contains("_tuya")) {
            thumbPath = rawPath.replace("_tuya", "_tuya_thumb");
            thumbName = fileName.replace("_tuya", "_tuya_thumb");
            // Only the "_tuya" case asks StaticUtils to delete an old thumbnail before the exists
            // checks.
            StaticUtils.deleteOldTuyaThumb(rawPath, thumbPath);
        } else {
            Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + rawPath);
            thumbPath = rawPath;
            thumbName = fileName;
        }
        if (thumbPath != null) {
            thumbFile = new File(thumbPath);
        }
        if (thumbFile == null) {
            thumbFile = new File(rawPath);
        }
        // 如果缩略图不存在，回退使用原始路径
        if (thumbFile != null && !thumbFile.exists()) {
            thumbPath = rawPath;
            thumbName = fileName;
        }
        if (thumbPath != null) {
            thumbFile = new File(thumbPath);
        }
        if (thumbFile != null && !thumbFile.exists()) {
            ScopedStorageUtils.judgeAndVcdNotFoundPic(thumbPath, thumbName);
            thumbName = "";
            thumbPath = "";
        }
        String[] paths = new String[2];
        paths[0] = thumbName;
        paths[1] = thumbPath;
        return paths;
    }

    /**
     * The work runs in a Runnable posted to NoteWidgetPoster, which captures fileName and rawPath;
     * unlike resolvePaths, a "_tuya" name keeps its original path here.
     */
    public void supplementPicture(String fileName) {
        String tag = "EmptyImageSpanEssentialUtils";
        final String rawPath = StorageManager2.getInstance(appContext).getPicturePath(".vivoNotes") + "/" + fileName;
        if (rawPath == null || (rawPath.trim()).equals("") || TextUtils.isEmpty(rawPath)) {
            return;
        }
        Logger.debug(tag, "<supplementaryPicture> photoPath=" + rawPath);
        NoteWidgetPoster.getInstance().post(new Runnable() {
            public void run() {
                String path = rawPath;
                String name = fileName;
                if (path.contains("_gallery")) {
                    path = rawPath.replace("_gallery", "_gallery_thumb");
                    name = fileName.replace("_gallery", "_gallery_thumb");
                } else if (rawPath.contains("_camara")) {
                    path = rawPath.replace("_camara", "_camara_thumb");
                    name = fileName.replace("_camara", "_camara_thumb");
                } else if (rawPath.contains("_tuya")) {
                    path = rawPath;
                    name = fileName;
                } else {
                    Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + rawPath);
                }
                File thumb = new File(path);
                if (thumb == null) {
                    thumb = new File(rawPath);
                }
                if (thumb != null && !thumb.exists()) {
                    path = rawPath;
                    name = fileName;
                }
                // Each flag is the negation of its check, so despite their names these three are
                // true when the file is missing.
                boolean isThumbExist = !isThumbExist(appContext, name);
                boolean isWidgetExist = !isWidgetExist(appContext, name);
                boolean isRootExist = !isRootExist(appContext, name);
                // With the original present, a missing thumbnail and missing widget image create
                // all thumbnails, and a missing thumbnail alone creates the cloud thumbnail; a
                // present thumbnail with a missing widget image creates only the widget thumbnail,
                // whatever the original's state. Nothing is created when thumbnail and original
                // are both missing.
                if (isThumbExist || isWidgetExist) {
                    Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils",
                            "isThumbExist=" + (!isThumbExist) + " isWidgetExist=" + (!isWidgetExist) + "  isRootExist=" + (!isRootExist));
                    if (!isRootExist && isThumbExist && isWidgetExist) {
                        Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils",
                                "if only root (no Thumb、no widget)  photoPath=" + path);
                        StaticUtils.createAllThumbnails(appContext, path);
                    } else if (!isRootExist && isThumbExist) {
                        Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils",
                                "if has root (no Thumb、has widget)  photoPath=" + path);
                        StaticUtils.createCloudThumbnail(appContext, path);
                    } else if (!isThumbExist && isWidgetExist) {
                        Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils",
                                "if has Thumb (ignore root、no widget)  photoPath=" + path);
                        StaticUtils.createWidgetThumbnail(appContext, path);
                    }
                }
            }
        });
        return;
    }

    /**
     * Maps the name to its thumbnail path with the same markers as resolvePaths, including "_tuya"
     * to "_tuya_thumb", and calls supplementPicture only when that file is absent; an unrecognised
     * name checks the original itself.
     */
    private void judgeAndSupplement(String fileName) {
        String thumbFullPath = null;
        String rawPath = StorageManager2.getInstance(appContext).getPicturePath(".vivoNotes") + "/" + fileName;
        if (rawPath.contains("_gallery")) {
            thumbFullPath = rawPath.replace("_gallery", "_gallery_thumb");
        } else if (rawPath.contains("_camara")) {
            thumbFullPath = rawPath.replace("_camara", "_camara_thumb");
        } else if (rawPath.contains("_tuya")) {
            thumbFullPath = rawPath.replace("_tuya", "_tuya_thumb");
        } else {
            Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + rawPath);
            thumbFullPath = rawPath;
        }
        // This check writes the thumbFile field; the runnable in supplementPicture and the exists
        // checks use their own local files.
        thumbFile = new File(thumbFullPath);
        if (thumbFile != null && !thumbFile.exists()) {
            Logger.debug("EmptyImageSpanEssentialUtils", "<judgeAndSupPic> need to supplement to picture, name: " + fileName);
            supplementPicture(fileName);
        }
    }

    /**
     * May hold a directory or, after a gallery import, a full file path; null before any
     * createSpanWithPath call has set it.
     */
    public String getLastDirectory() {
        return lastDirectory;
    }

    /**
     * Queues on the picture pool with fitBounds false and without adding smallPath to
     * pendingPaths, yet the task's run still removes smallPath from the set when it ends.
     */
    public void submitPicture(String bigPath, String smallPath) {
        ThreadPoolUtils.executeOnPicPool(new ThumbnailTask(bigPath, smallPath));
    }

    /**
     * Null or empty names return true. A name already carrying "_thumb" is checked directly;
     * others have their marker mapped to the thumbnail form, and an unrecognised name checks the
     * original.
     */
    public boolean isThumbExist(Context context, String fileName) {
        String thumbFullPath = null;
        if (fileName == null || fileName.isEmpty()) {
            return true;
        }
        // 拼接完整路径
        String rawPath = StorageManager2.getInstance(appContext).getPicturePath(".vivoNotes") + "/" + fileName;
        if (rawPath.contains("_thumb")) {
            File thumbCheck = new File(rawPath);
            if (thumbCheck != null) {
                return thumbCheck.exists();
            }
            return false;
        } else if (rawPath.contains("_gallery")) {
            thumbFullPath = rawPath.replace("_gallery", "_gallery_thumb");
        } else if (rawPath.contains("_camara")) {
            thumbFullPath = rawPath.replace("_camara", "_camara_thumb");
        } else if (rawPath.contains("_tuya")) {
            thumbFullPath = rawPath.replace("_tuya", "_tuya_thumb");
        } else {
            Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + rawPath);
            thumbFullPath = rawPath;
        }
        File checkFile = null;
        if (thumbFullPath != null) {
            checkFile = new File(thumbFullPath);
        }
        if (checkFile != null) {
            return checkFile.exists();
        }
        return false;
    }

    /**
     * Null or empty names return true. For thumbnail names "_thumb" becomes "_widget" only with a
     * gallery or camara marker, e.g. "x_gallery_thumb.jpg" gives "x_gallery_widget.jpg", while a
     * "_tuya_thumb" name checks itself. Original names get "_widget" after the marker, e.g.
     * "x_tuya.jpg" gives "x_tuya_widget.jpg".
     */
    public boolean isWidgetExist(Context context, String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return true;
        }
        String rawPath = null;
        rawPath = StorageManager2.getInstance(appContext).getPicturePath(".vivoNotes") + "/" + fileName;
        String widgetPath = null;
        // 将路径替换为 widget 图路径
        if (rawPath.contains("_thumb")) {
            if (rawPath.contains("_gallery")) {
                widgetPath = rawPath.replace("_thumb", "_widget");
            } else if (rawPath.contains("_camara")) {
                widgetPath = rawPath.replace("_thumb", "_widget");
            } else {
                Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + rawPath);
                widgetPath = rawPath;
            }
        } else if (rawPath.contains("_gallery")) {
            widgetPath = rawPath.replace("_gallery", "_gallery_widget");
        } else if (rawPath.contains("_camara")) {
            widgetPath = rawPath.replace("_camara", "_camara_widget");
        } else if (rawPath.contains("_tuya")) {
            widgetPath = rawPath.replace("_tuya", "_tuya_widget");
        } else {
            Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + rawPath);
            widgetPath = rawPath;
        }
        File widgetFile = null;
        if (widgetPath != null) {
            widgetFile = new File(widgetPath);
        }
        if (widgetFile != null) {
            return widgetFile.exists();
        }
        return false;
    }

    /**
     * Null or empty names return true. Thumbnail names are mapped back to their originals, except
     * that "_tuya_thumb" and unrecognised thumbnail names are checked unchanged; any other name
     * checks its own file.
     */
    public boolean isRootExist(Context context, String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return true;
        }
        String rawPath = null;
        String rootPath = null;
        rawPath = StorageManager2.getInstance(appContext).getPicturePath(".vivoNotes") + "/" + fileName;
        if (rawPath.contains("_thumb")) {
            if (rawPath.contains("_gallery")) {
                rootPath = rawPath.replace("_gallery_thumb", "_gallery");
            } else if (rawPath.contains("_camara")) {
                rootPath = rawPath.replace("_camara_thumb", "_camara");
            } else if (rawPath.contains("_tuya")) {
                // 涂鸦的时候保持原路径
                rootPath = rawPath;
            } else {
                Logger.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + rawPath);
                rootPath = rawPath;
            }
            File rootFile = null;
            if (rootPath != null) {
                rootFile = new File(rootPath);
            }
            if (rootFile != null) {
                return rootFile.exists();
            }
            return false;
        } else {
            File rawFile = new File(rawPath);
            if (rawFile != null) {
                return rawFile.exists();
            }
            return false;
        }
    }

    // 异步线程，加载图片
    class ThumbnailTask implements Runnable {

        /**
         * Source file to decode; the three-argument constructor receives it as path.
         */
        private String path;
        /**
         * Name used as cache key, as the key for getDefaultWidth and as the entry removed from
         * pendingPaths.
         */
        private String fileName;
        /**
         * Passed to computeScaledSize; loadSpan passes its bigBmp here and submitPicture passes
         * false.
         */
        private boolean fitBounds;
        private BitmapTransformer transformer = null;

        ThumbnailTask(String bigPath, String smallPath) {
            this(bigPath, smallPath, false);
        }

        ThumbnailTask(String path, String fileName, boolean fitBounds) {
            this.path = path;
            this.fileName = fileName;
            transformer = new BitmapTransformer();
            this.fitBounds = fitBounds;
        }

        @Override
        public void run() {
            Bitmap bitmap;
            // A null bitmap skips scaling and caching but still clears the pending entry below, so
            // a later loadSpan may queue the same name again.
            bitmap = StaticUtils.compressBitmap(appContext, path, StaticUtils.getDefaultWidth(fileName));
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] sizes = StaticUtils.computeScaledSize(width, height, this.fitBounds, StaticUtils.getDefaultWidth(fileName));

                Matrix matrix = new Matrix();
                // Scale factors map the decoded size onto the size computeScaledSize chose, e.g.
                // 800×600 to 400×300 gives 0.5 on both axes; createBitmap with filter true smooths
                // the result.
                matrix.postScale((sizes[0] * 1.0f) / width, (sizes[1] * 1.0f) / height);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Radius shrinks with the width: a default radius of 10, scaled width 500 and
                // default width 1000 give 5.
                float radius = BitmapTransformer.defaultRadius * scaledBitmap.getWidth() / StaticUtils.getDefaultWidth(fileName);
                transformer.transformAndCache(scaledBitmap, fileName, radius);
            }
            // Same lock loadSpan holds when adding, so this removal never interleaves with its
            // check-and-add.
            synchronized (EmptyImageSpanEssentialUtils.class) {
                if (pendingPaths != null) {
                    pendingPaths.remove(fileName);
                }
            }
        }
    }

    /**
     * Returns the first span, in getSpans order, whose file name equals filename; a null or empty
     * filename returns null without scanning, as does no match.
     */
    public static EmptyNotesImageSpan findSpan(Editable editable, String filename) {
        EmptyNotesImageSpan returnSpan = null;
        if (filename != null && filename.length() != 0) {
            int length = editable.length();
            EmptyNotesImageSpan[] spans = editable
                    .getSpans(0, length, EmptyNotesImageSpan.class);
            for (EmptyNotesImageSpan span : spans) {
                if (filename.equals(span.getFileName())) {
                    returnSpan = span;
                    break;
                }
            }
            return returnSpan;
        }
        return null;
    }

    /**
     * Copies the span's getBounds2 rectangle; one starting below the visible area is moved up so
     * its top sits on the visible bottom, keeping left, width and height. E.g. scrollY 300 and
     * height 800 give bottom 1100, so a rect at top 1500 moves to top 1100; rects above or inside
     * are unchanged.
     */
    public static Rect getSpanBounds(EmptyNotesImageSpan span, ViewGroup viewGroup) {
        Rect visibleRect = getVisibleRect(viewGroup);
        Rect r = new Rect(span.getBounds2());
        if (r.top > visibleRect.bottom) {
            r.offsetTo(r.left, visibleRect.bottom);
        }
        return r;
    }

    /**
     * Visible area in scrolled content coordinates: x from 0 to width, y from scrollY to scrollY
     * plus height; horizontal scroll is not applied.
     */
    private static Rect getVisibleRect(ViewGroup viewGroup) {
        Rect visibleRect = new Rect();
        visibleRect.set(0, viewGroup.getScrollY(), viewGroup.getWidth(), viewGroup.getScrollY() + viewGroup.getHeight());
        return visibleRect;
    }

}
