/*
 * Finds every file name in the content that holds a guid-shaped part, gives each distinct name
 * whose extension is known a new name built by FileGuidUtils.replaceGuid from a freshly generated
 * guid, and files the old-to-new pair under one of five kind maps. It then rewrites the content
 * with the new names. The getters return the live maps and the new content, so they hold results
 * only after collect has run; before that, getNewContent gives back the original content.
 */
package notecollector;

import android.content.Context;
import android.text.TextUtils;

import com.android.notes.utils.GuidUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import collector.ResourceCollector;
import guid.FileGuidUtils;

/**
 * The attachments of a note moved to another account: every file name in the content that carries
 * a guid gets the same name with a fresh guid, sorted by kind from its extension, and the content
 * names the new files.
 */
public class NoteResourceCollector implements ResourceCollector {
    /**
     * A match is an optional prefix of letters, digits, '_', '.' or '-', then an 8-4-4-4-12 hex
     * guid, then an optional suffix without dots, then a dot and an alphanumeric extension. For
     * example, "pic_0123abcd-0123-4567-89ab-0123456789ab.png" matches as a whole.
     */
    private static final Pattern FILE_NAME = Pattern.compile(
            "[A-Za-z0-9_.\\-]*[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}[A-Za-z0-9_\\-]*\\.[A-Za-z0-9]+");

    private final String content;
    /**
     * Starts as the content itself, so it stays unchanged when the content is empty.
     */
    private String newContent;
    /**
     * Linked maps keep the names in the order they first appear in the content.
     */
    private final Map<String, String> pictureMap = new LinkedHashMap<>();
    private final Map<String, String> recordMap = new LinkedHashMap<>();
    private final Map<String, String> audioMap = new LinkedHashMap<>();
    private final Map<String, String> videoMap = new LinkedHashMap<>();
    private final Map<String, String> transferTextMap = new LinkedHashMap<>();

    public NoteResourceCollector(String content, String newId, String oldGuid, Context context) {
        this.content = content;
        this.newContent = content;
    }

    @Override
    public void collect() {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Covers all kinds, so a name seen again is skipped and every occurrence gets the one new
        // name.
        Map<String, String> renamed = new HashMap<>();
        Matcher matcher = FILE_NAME.matcher(content);
        while (matcher.find()) {
            String oldName = matcher.group();
            if (renamed.containsKey(oldName)) {
                continue;
            }
            Map<String, String> kind = kindOf(oldName);
            // A name with an unknown extension gets no entry and stays as it is in the content.
            if (kind == null) {
                continue;
            }
            String newName = FileGuidUtils.replaceGuid(GuidUtils.generate(), oldName);
            renamed.put(oldName, newName);
            kind.put(oldName, newName);
        }
        String result = content;
        for (Map.Entry<String, String> entry : renamed.entrySet()) {
            // String.replace swaps every occurrence of the old name, not just the first.
            result = result.replace(entry.getKey(), entry.getValue());
        }
        newContent = result;
    }

    private Map<String, String> kindOf(String name) {
        // The pattern always puts a dot before the extension, so lastIndexOf never returns -1.
        // Locale.ROOT makes "PNG" and "png" land on the same case in every locale.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "webp":
            case "bmp":
            case "heic":
            case "gft":
                return pictureMap;
            case "mp3":
            case "m4a":
            case "wav":
            case "amr":
                return recordMap;
            case "aac":
            case "flac":
            case "ogg":
                return audioMap;
            case "mp4":
            case "3gp":
            case "mov":
                return videoMap;
            case "txt":
                return transferTextMap;
            default:
                return null;
        }
    }

    @Override
    public String getNewContent() {
        return newContent;
    }

    /**
     * Each getter hands out the map itself, not a copy.
     */
    @Override
    public Map<String, String> getPictureMap() {
        return pictureMap;
    }

    @Override
    public Map<String, String> getRecordMap() {
        return recordMap;
    }

    @Override
    public Map<String, String> getAudioMap() {
        return audioMap;
    }

    @Override
    public Map<String, String> getVideoMap() {
        return videoMap;
    }

    @Override
    public Map<String, String> getTransferTextMap() {
        return transferTextMap;
    }
}
