package com.android.notes.iosnotes;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.iosnotes.parser.ElementType;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.synergy.SynergyNoteUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import attachment.AttachmentNameGenerator;
import factory.NoteInfoFactory;

/**
 * Converts the notes an iPhone sends during a phone-to-phone migration into this app's notes.
 * The migration app first hands over the transfer info and the list of note files (one html
 * document per note, as the iPhone's notes are kept); restoreNotes then reads each file, splits
 * its body into paragraphs, lists, tables and images, and saves it as a note. Pictures are copied
 * into the notes' picture folder and stand in the note text as parts.
 */
public class IOSNotesManager {
    private static final String TAG = "IOSNotesManager";
    private static final String PART_TAG = "__END_OF_PART__";
    /** finish code when the migration app cancelled the transfer */
    private static final int CODE_CANCELED = -1;

    private static volatile IOSNotesManager sInstance;

    private TransferInfo mTransferInfo;
    private final List<String> mNoteUris = new ArrayList<>();
    private volatile boolean mCanceled;

    private IOSNotesManager() {
    }

    public static IOSNotesManager instance() {
        if (sInstance == null) {
            synchronized (IOSNotesManager.class) {
                if (sInstance == null) {
                    sInstance = new IOSNotesManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void setTransferInfo(TransferInfo info) {
        mTransferInfo = info;
    }

    /** Forgets the info and the note list of an earlier session. */
    public synchronized void clearTransferInfo() {
        mTransferInfo = null;
        mNoteUris.clear();
    }

    public synchronized void setNoteUris(List<String> uris) {
        mNoteUris.clear();
        if (uris != null) {
            mNoteUris.addAll(uris);
        }
    }

    /** A restore is about to start: a cancel of an earlier session no longer holds. */
    public boolean prepareTransfer() {
        mCanceled = false;
        return true;
    }

    public void cancelTransfer() {
        mCanceled = true;
    }

    public void closeTransfer() {
        clearTransferInfo();
        mCanceled = false;
    }

    /**
     * Converts every note file of the list. A file that cannot be read or parsed is skipped and
     * the rest go on; a cancel stops between two notes. The callback hears 0 at the end, or -1
     * when cancelled (then false is returned).
     */
    public boolean restoreNotes(ProgressCallBack callBack) {
        List<String> uris;
        synchronized (this) {
            uris = new ArrayList<>(mNoteUris);
            LogUtils2.info(TAG, "restoreNotes count: " + uris.size() + (mTransferInfo == null ? ""
                    : ", from " + mTransferInfo.getDeviceName() + " iOS " + mTransferInfo.getiOSVersion()
                    + ", protocol " + mTransferInfo.getProtocolVersion() + ", notes " + mTransferInfo.getNoteCount()));
        }
        Context context = NotesBaseApplication.getInstance().getApplicationContext();
        int restored = 0;
        for (String uri : uris) {
            if (mCanceled) {
                LogUtils2.info(TAG, "restoreNotes canceled after " + restored);
                if (callBack != null) {
                    callBack.onFinish(CODE_CANCELED);
                }
                return false;
            }
            try {
                if (restoreNote(context, uri)) {
                    restored++;
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "restoreNote " + uri + " error :" + e);
            }
        }
        LogUtils2.info(TAG, "restoreNotes restored " + restored + " of " + uris.size());
        if (callBack != null) {
            callBack.onFinish(0);
        }
        return true;
    }

    private boolean restoreNote(Context context, String uriString) throws Exception {
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        Uri uri = Uri.parse(uriString);
        File noteFile = null;
        Document document;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            noteFile = new File(uri.getScheme() == null ? uriString : uri.getPath());
            if (!noteFile.isFile()) {
                LogUtils2.error(TAG, "note file missing: " + uriString);
                return false;
            }
            document = Jsoup.parse(noteFile, "UTF-8");
        } else {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return false;
                }
                document = Jsoup.parse(in, "UTF-8", "");
            }
        }
        List<ContentElement> elements = parseElements(document.body());
        String title = document.title();
        StringBuilder content = new StringBuilder();
        boolean hasImage = false;
        for (ContentElement element : elements) {
            if (element.type == ElementType.IMAGE) {
                String name = copyImage(context, noteFile, element.text);
                if (name == null) {
                    continue;
                }
                hasImage = true;
                content.append(PART_TAG).append(name).append(PART_TAG);
            } else {
                content.append(element.text);
            }
            content.append('\n');
        }
        // the last line has no line break of its own
        if (content.length() > 0 && content.charAt(content.length() - 1) == '\n') {
            content.setLength(content.length() - 1);
        }
        if (TextUtils.isEmpty(title)) {
            // an iPhone note has no title of its own: its first line is
            for (ContentElement element : elements) {
                if (element.type != ElementType.IMAGE && !TextUtils.isEmpty(element.text.trim())) {
                    title = element.text.trim();
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(title) && content.length() == 0) {
            LogUtils2.info(TAG, "empty note skipped: " + uriString);
            return false;
        }
        long now = System.currentTimeMillis();
        long createTime = metaTime(document, "created", now);
        long modifyTime = metaTime(document, "modified", createTime);

        NoteInfo noteInfo = NoteInfoFactory.createNoteInfo();
        noteInfo.setGuid(GuidGenerator.generate());
        noteInfo.setTitle(title);
        noteInfo.setContent(content.toString());
        noteInfo.setHasImage(hasImage ? 1 : 0);
        noteInfo.setCreateTime(createTime);
        noteInfo.setModifyTime(modifyTime);
        SynergyNoteUtils.loadDate(noteInfo,
                new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ROOT).format(new Date(modifyTime)), modifyTime);
        SynergyNoteUtils.saveToDBForIOSShare(noteInfo, false);
        return true;
    }

    /** The time in a meta tag such as &lt;meta name="created" content="1700000000000"&gt;. */
    private long metaTime(Document document, String name, long defaultTime) {
        Element meta = document.selectFirst("meta[name=" + name + "]");
        if (meta == null) {
            return defaultTime;
        }
        try {
            return Long.parseLong(meta.attr("content").trim());
        } catch (NumberFormatException e) {
            return defaultTime;
        }
    }

    /**
     * The body as a list of elements in reading order: a list gives one LIST element per item
     * ("• " or its number before it), a table one TABLE element per row (cells split by tabs), a
     * picture an IMAGE element with its source, and every other block its text as a PARAGRAPH.
     */
    private List<ContentElement> parseElements(Element body) {
        List<ContentElement> elements = new ArrayList<>();
        if (body != null) {
            StringBuilder line = new StringBuilder();
            collect(body, elements, line);
            flush(elements, line);
        }
        return elements;
    }

    private void collect(Element parent, List<ContentElement> elements, StringBuilder line) {
        for (Node node : parent.childNodes()) {
            if (node instanceof TextNode) {
                line.append(((TextNode) node).getWholeText().replace('\n', ' '));
                continue;
            }
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            String tag = element.normalName();
            switch (tag) {
                case "br":
                    flush(elements, line);
                    break;
                case "img":
                    flush(elements, line);
                    elements.add(new ContentElement(ElementType.IMAGE, element.attr("src")));
                    break;
                case "ul":
                case "ol":
                    flush(elements, line);
                    int number = 1;
                    for (Element item : element.children()) {
                        if ("li".equals(item.normalName())) {
                            String prefix = "ol".equals(tag) ? (number++) + ". " : "\u2022 ";
                            elements.add(new ContentElement(ElementType.LIST, prefix + item.text()));
                        }
                    }
                    break;
                case "table":
                    flush(elements, line);
                    for (Element row : element.select("tr")) {
                        StringBuilder cells = new StringBuilder();
                        for (Element cell : row.children()) {
                            if (cells.length() > 0) {
                                cells.append('\t');
                            }
                            cells.append(cell.text());
                        }
                        elements.add(new ContentElement(ElementType.TABLE, cells.toString()));
                    }
                    break;
                default:
                    if (element.isBlock()) {
                        flush(elements, line);
                        int before = elements.size();
                        collect(element, elements, line);
                        // an empty block (<div><br></div>) is an empty line of the note
                        if (line.length() == 0 && elements.size() == before && element.select("br").size() > 0) {
                            elements.add(new ContentElement(ElementType.PARAGRAPH, ""));
                        }
                        flush(elements, line);
                    } else {
                        collect(element, elements, line);
                    }
                    break;
            }
        }
    }

    private void flush(List<ContentElement> elements, StringBuilder line) {
        if (line.toString().trim().length() > 0) {
            elements.add(new ContentElement(ElementType.PARAGRAPH, line.toString().trim()));
        }
        line.setLength(0);
    }

    /**
     * Copies a picture of the note (its source relative to the note's file, inside its folder)
     * into the notes' picture folder under a new attachment name; null when it is not there.
     */
    private String copyImage(Context context, File noteFile, String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        File source = new File(src);
        if (source.isAbsolute() || noteFile == null) {
            LogUtils2.error(TAG, "picture outside the note folder: " + src);
            return null;
        }
        File folder = noteFile.getAbsoluteFile().getParentFile();
        source = new File(folder, Uri.decode(src));
        if (folder == null || !isInFolder(folder, source)) {
            LogUtils2.error(TAG, "picture outside the note folder: " + src);
            return null;
        }
        if (!source.isFile()) {
            LogUtils2.error(TAG, "picture missing: " + src);
            return null;
        }
        String name = new AttachmentNameGenerator(context).createFileName(source.getName(), GuidGenerator.generate());
        String dir = FileUtils.getInstance(context).getNotesPath(".vivoNotes");
        return FileUtils.copyFileStreams(source, new File(dir, name)) ? name : null;
    }

    private static boolean isInFolder(File folder, File file) {
        try {
            String dir = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dir);
        } catch (IOException e) {
            return false;
        }
    }

    /** One piece of a note's body. */
    private static class ContentElement {
        final ElementType type;
        final String text;

        ContentElement(ElementType type, String text) {
            this.type = type;
            this.text = text;
        }
    }
}
