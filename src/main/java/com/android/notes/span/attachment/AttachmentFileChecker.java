package com.android.notes.span.attachment;

import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.notes.AiCreationOwner;
import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks on attachment files (by type, display name), the width of attachment cards, the
 * attachments of a note's content that search can find, search-text highlighting in card texts,
 * the owner of the current AI creation, and the click reports of attachments.
 */
public class AttachmentFileChecker {
    private static final String TAG = "AttachmentFileChecker";

    /** Attachment parts of the saved content: __END_OF_PART__<TYPE><file name>__END_OF_PART__ */
    private static final Pattern ATTACHMENT_PATTERN =
            Pattern.compile("__END_OF_PART__(?:RECORD|AUDIO|VIDEO|DOC|FILE)_?([^_][^\\n]*?)__END_OF_PART__");

    private static final int SEARCH_HIGHLIGHT_COLOR = Color.rgb(0xF2, 0x9B, 0x00);

    private static AiCreationOwner sCurrentOwner;

    private static String mimeTypeOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(extension)) {
            int dot = path.lastIndexOf('.');
            extension = dot >= 0 ? path.substring(dot + 1) : "";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    public static boolean isAudioFile(String path) {
        String mimeType = mimeTypeOf(path);
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isImageFile(String path) {
        String mimeType = mimeTypeOf(path);
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = mimeTypeOf(path);
        return mimeType != null && mimeType.startsWith("video/");
    }

    /** The file name of a path, without its folders. */
    public static String getDisplayName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return new File(path).getName();
    }

    /**
     * Width of an attachment card: the content width of the editor, or of the widget (which has
     * 24 dp less).
     */
    public static int getAttachWidth(boolean inWidget) {
        int screenWidth = ApplicationUtils.getApplication().getResources().getDisplayMetrics().widthPixels;
        int padding = DensityUtils.dpToPx(inWidget ? 48.0f : 24.0f);
        return Math.max(0, screenWidth - padding);
    }

    /** The file names of the attachments in a note's saved content, in order. */
    public static List<String> parseSearchableAttachments(String content) {
        List<String> names = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return names;
        }
        Matcher matcher = ATTACHMENT_PATTERN.matcher(content);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }

    /** Colors every occurrence of the search text (ignoring case) in the text. */
    public static void highlightSearchText(Spannable text, String searchText) {
        if (text == null || TextUtils.isEmpty(searchText)) {
            return;
        }
        String lower = text.toString().toLowerCase(Locale.ROOT);
        String needle = searchText.toLowerCase(Locale.ROOT);
        int index = lower.indexOf(needle);
        while (index >= 0) {
            text.setSpan(new ForegroundColorSpan(SEARCH_HIGHLIGHT_COLOR), index, index + needle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lower.indexOf(needle, index + needle.length());
        }
    }

    public static AiCreationOwner getCurrentOwner() {
        return sCurrentOwner;
    }

    public static void setCurrentOwner(AiCreationOwner owner) {
        sCurrentOwner = owner;
    }

    /** Reports a long press on an attachment (click type, attachment kind). */
    public static void report(String clickType, String kind) {
        reportClickEvent(clickType, kind);
    }

    public static void reportClickEvent(String clickType, String kind) {
        Log.d(TAG, "attachment click: type=" + clickType + ", kind=" + kind);
    }
}
