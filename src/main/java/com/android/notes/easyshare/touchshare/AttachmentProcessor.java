/*
 * Moves shared image, video and audio files into the notes storage and turns each moved file into
 * an attachment entry that is appended to a note's text. process runs images, then videos, then
 * audios against one AttachmentBuilder. It ORs a failure code for each kind into its result and
 * appends the built spans to the caller's builder. Each per-kind method reads its path list from a
 * fixed map key and checks that the file exists and has the right type. It then moves the file
 * under a new name and adds an entry with a kind-specific number. A failure on one file is logged
 * and reported, and the loop goes on to the next file.
 */
package com.android.notes.easyshare.touchshare;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.android.notes.easyshare.utils.VCDAssistantUtils;
import com.android.notes.span.attachment.AttachmentFileChecker;
import com.android.notes.utils.AttachmentBuilder;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.AppLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import audio.AudioSpanData;
import audio.MediaFileFactory;

import video.VideoPathBuilder;
import video.PathUtils;

import attachment.AttachmentNameGenerator;

public class AttachmentProcessor {

    private static final String TAG = "TouchShare-" + "AttachmentProcessor";

    /**
     * The three list fields are overwritten on each call of the matching method and hold the list
     * last read from the map.
     */
    private List<String> mImageList;

    private List<String> mAudioList;

    private List<String> mVideoList;

    /**
     * Passed unchanged to every error report so failures can be told apart by source.
     */
    private int mComeFrom = 0;

    public AttachmentProcessor(int comeFrom) {
        mComeFrom = comeFrom;
    }

    /**
     * Returns the extension including its dot, for example "/a/photo.jpg" gives ".jpg". It returns
     * "" when there is no dot and hands a null or empty path back unchanged.
     */
    private String getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int index = path.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        return path.substring(index);
    }

    /**
     * Returns 0 without touching sb when the map is null or empty. Otherwise the codes are images
     * 0x1001, audios 0x1002 and videos 0x1004, all sharing the 0x1000 bit. For example, failed
     * images and audios give 0x1003. A missing key counts as a failure, so a map holding only a
     * successful "image_uri" list returns 0x1006.
     */
    public int process(Context context,
            SpannableStringBuilder sb, HashMap<String, List<String>> attachmentMap) {
        int result = 0;
        if (attachmentMap == null || attachmentMap.isEmpty()) {
            return result;
        }

        AttachmentBuilder attachmentBuilder = new AttachmentBuilder();

        boolean isSuccess = true;
        isSuccess = processImages(context, attachmentBuilder, attachmentMap);
        if (!isSuccess) {
            result |= 0x1001;
            AppLog.i(TAG, "process: processImages failed");
        }

        isSuccess = processVideos(context, attachmentBuilder, attachmentMap);
        if (!isSuccess) {
            result |= 0x1004;
            AppLog.i(TAG, "process: processVideo failed");
        }

        isSuccess = processAudios(context, attachmentBuilder, attachmentMap);
        if (!isSuccess) {
            result |= 0x1002;
            AppLog.i(TAG, "process: processRecords failed");
        }
        // Built once after all three kinds, so entries are added in the order images, videos,
        // audios.
        SpannableStringBuilder attachmentResult = attachmentBuilder.build();
        sb.append(attachmentResult);

        AppLog.i(TAG, "process: ret = " + result);
        return result;
    }

    /**
     * Returns false when the key is missing, when the outer block throws, or when a non-empty list
     * yields no moved file. An empty list returns true. For example, 3 paths with 1 moved return
     * true.
     */
    public boolean processAudios(
            Context context, AttachmentBuilder attachmentBuilder,
            HashMap<String, List<String>> attachmentMap) {
        int successCount = 0;
        int count = 0;
        boolean isSuccess;
        try {
            mAudioList = attachmentMap.get("audio_uri");
            if (mAudioList == null) {
                return false;
            }
            count = mAudioList.size();
            for (int i = 0; i < count; i++) {
                try {
                    String filePath = mAudioList.get(i);
                    File file = new File(filePath);
                    if (file.exists() && AttachmentFileChecker.isAudioFile(filePath)) {
                        AudioSpanData audioSpanData = MediaFileFactory.createAudioData(filePath);
                        audioSpanData.setState(101);
                        String contentName = audioSpanData.getContentName();

                        // The destination is the audio resource directory joined with the content
                        // name taken from the audio data, not with the source file name.
                        String destFilePath = FileUtils.getInstance(context).getNotesResPath(
                                ".vivoNotes", FileUtils.TYPE.TYPE_AUDIO) + File.separator + contentName;
                        boolean isOk = FileUtils.moveFile(filePath, destFilePath);
                        if (isOk) {
                            // The entry is added only after a successful move. Kind 58 carries the
                            // audio data object itself, while images add a file name and videos
                            // add a built path.
                            attachmentBuilder.add(58, audioSpanData);
                            ++successCount;
                        } else {
                            AppLog.w(TAG, "<processAudios> moveFile failed file: " + filePath + " to " + destFilePath);
                            VCDAssistantUtils.reportTouchShareError("moveFile failed", null,
                                    "processAudios", file.getName(), mComeFrom);
                        }
                    } else {
                        AppLog.w(TAG, "<processAudios> file can not insert , filePath =  " + filePath);
                        VCDAssistantUtils.reportTouchShareError("moveFile failed", null,
                                "processAudios", file.getName(), mComeFrom);
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, "<processAudios> item file error: ", e);
                    VCDAssistantUtils.reportTouchShareError("item file error", null,
                            "processAudios", "", mComeFrom);
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            AppLog.e(TAG, "<processAudios> error: ", e);
            isSuccess = false;
        }
        AppLog.i(TAG, "<processAudios>: count = " + count + ", successCount = " + successCount);
        // Zero successes in a non-empty list override the true set after the loop, so a run with
        // only failed items still reports failure.
        if (mAudioList != null && !mAudioList.isEmpty() && successCount == 0) {
            return false;
        }
        return isSuccess;
    }

    /**
     * Follows the same return rules as processAudios; images differ in naming and in the thumbnail
     * work done after the move.
     */
    public boolean processImages(
            Context context, AttachmentBuilder attachmentBuilder,
            HashMap<String, List<String>> attachmentMap) {
        int count = 0;
        int successCount = 0;
        boolean isSuccess;
        try {
            mImageList = attachmentMap.get("image_uri");
            if (mImageList == null) {
                return false;
            }
            count = mImageList.size();
            // One generator is created per call and reused for every image in the list.
            AttachmentNameGenerator attachmentNameGenerator = new AttachmentNameGenerator(context);
            for (int i = 0; i < count; i++) {
                try {
                    String imgPath = mImageList.get(i);
                    File file = new File(imgPath);
                    if (file.exists() && AttachmentFileChecker.isImageFile(imgPath)) {
                        // The new name is the generated name, then "_gallery", then the source
                        // extension. For example, a generated name G and "a.png" give
                        // "G_gallery.png".
                        String newTitle = attachmentNameGenerator.generateName(context) + "_gallery" +
                                getFileType(imgPath);
                        String destFile = FileUtils.getInstance(context).getNotesPath(".vivoNotes") + "/" + newTitle;
                        boolean isOk = FileUtils.moveFile(imgPath, destFile);
                        if (isOk) {
                            File destImage = new File(destFile);
                            // Thumbnails and judgeAndCopyPic run only if the moved file is found
                            // at the destination, but the entry is still added whenever the move
                            // reported success.
                            if (destImage.exists()) {
                                StaticUtils.createAllThumbnails(context, destFile);
                                FileUtils.getInstance(context).judgeAndCopyPic(destFile);
                            }
                            // Only the bare file name is stored in the entry, not the full
                            // destination path.
                            attachmentBuilder.add(24, newTitle);
                            ++successCount;
                        } else {
                            AppLog.w(TAG, "<processImages> moveFile failed " + imgPath + " to " + destFile);
                            VCDAssistantUtils.reportTouchShareError("moveFile failed", null,
                                    "processImages", file.getName(), mComeFrom);
                        }
                    } else {
                        AppLog.w(TAG, "<processImages> file can not insert , filePath =  " + imgPath);
                        VCDAssistantUtils.reportTouchShareError("file can not insert", null,
                                "processImages", file.getName(), mComeFrom);
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, "<processImages> item file error: ", e);
                    VCDAssistantUtils.reportTouchShareError("item file error", e,
                            "processImages", "", mComeFrom);
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            AppLog.e(TAG, "<processImages> error: ", e);
            isSuccess = false;
        }
        AppLog.i(TAG, "<processImages>: count = " + count + ", successCount = " + successCount);
        if (mImageList != null && !mImageList.isEmpty() && successCount == 0) {
            return false;
        }
        return isSuccess;
    }

    /**
     * Follows the same return rules as processAudios; the video entry is a path built from the
     * destination.
     */
    public boolean processVideos(
            Context context, AttachmentBuilder attachmentBuilder,
            HashMap<String, List<String>> attachmentMap) {
        int successCount = 0;
        int count = 0;
        boolean isSuccess;
        try {
            mVideoList = attachmentMap.get("video_uri");
            if (mVideoList == null) {
                return false;
            }
            count = mVideoList.size();
            for (int i = 0; i < count; i++) {
                try {
                    String filePath = mVideoList.get(i);
                    File file = new File(filePath);
                    if (file.exists() && AttachmentFileChecker.isVideoFile(filePath)) {
                        FileUtils.TYPE fileType = FileUtils.TYPE.TYPE_VIDEO;
                        // The stored name comes from createAttachFileName for the video type
                        // rather than from the source name.
                        String contentName = FileUtils.createAttachFileName(context, filePath,
                                fileType);
                        String destFilePath = FileUtils.getInstance(context).getNotesResPath(
                                ".vivoNotes", fileType) + File.separator + contentName;
                        boolean isOk = FileUtils.moveFile(filePath, destFilePath);
                        if (isOk) {
                            VideoPathBuilder builder = new VideoPathBuilder().setPath(destFilePath);
                            // The display name is taken from the original source path, after the
                            // file has already been moved to the destination.
                            attachmentBuilder.add(61,
                                    PathUtils.createVideoPath(builder, AttachmentFileChecker.getDisplayName(filePath)));
                            ++successCount;
                        } else {
                            AppLog.w(TAG, "<processVideo> moveFile failed file: " + filePath + " to " + destFilePath);
                            VCDAssistantUtils.reportTouchShareError("moveFile failed file", null,
                                    "processVideo", file.getName(), mComeFrom);
                        }
                    } else {
                        AppLog.w(TAG, "<processVideo> file can not insert , filePath =  " + filePath);
                        VCDAssistantUtils.reportTouchShareError("file can not insert", null,
                                "processVideo", file.getName(), mComeFrom);
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, "<processVideo> item file error: ", e);
                    VCDAssistantUtils.reportTouchShareError("item file error", e,
                            "processVideo", "", mComeFrom);
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            AppLog.e(TAG, "<processVideo> error: ", e);
            isSuccess = false;
        }
        AppLog.i(TAG, "<processVideo>: count = " + count + ", successCount = " + successCount);
        if (mVideoList != null && !mVideoList.isEmpty() && successCount == 0) {
            return false;
        }
        return isSuccess;
    }
}
