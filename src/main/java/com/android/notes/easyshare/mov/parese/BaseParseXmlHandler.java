/*
 * Turns one exported note XML file into a note record, with attachments, in the notes database.
 * parseXml reads the header tags into a fresh NoteInfo with a new GUID, and handleContent builds
 * the body as spannable text with attachment spans. handlerNoteInfo converts that text to XHTML
 * content, plain text and summary, and saveNoteToDB maps the folder, splits the note where the
 * split processor returns parts, and saves. The steps share state through the fields, so they must
 * run in this order: handleContent needs the GUID, id and delete flag set by parseXml, and saving
 * needs the content set by handlerNoteInfo.
 */
package com.android.notes.easyshare.mov.parese;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Pair;

import bb.HandwrittenPageEventListener;
import bb.NoteOperator;

import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.easyshare.mov.applebean.ResourcesBean;
import com.android.notes.easyshare.mov.attachmenttospan.AttachmentCovertSpannableFactory;
import com.android.notes.easyshare.touchshare.ContentSplitProcessor;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.span.NotesAudioSpan;
import com.android.notes.span.NotesVideoSpan;
import com.android.notes.synergy.SynergyNoteUtils;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;

import notecontent.NoteContentHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import factory.NoteInfoFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class BaseParseXmlHandler {
    private static final String TAG = "BaseParseXmlHandler";
    public List<String> mStringTag;
    /**
     * Source id read from the id tag and copied onto each attachment bean; left unchanged when the
     * tag is absent.
     */
    private long mNoteID;
    /**
     * True when the recyled tag holds anything but exactly false; copied to each attachment bean,
     * so attachments of a deleted note are marked deleted too.
     */
    private boolean isDelete;
    private String mNoteGuid;
    private NoteInfo mNoteInfo;
    private int mComeType;
    /**
     * Body text built by handleContent from paragraph text and placeholder strings that carry
     * attachment spans; read by handlerNoteInfo and by the content split in saveNoteToDB.
     */
    SpannableStringBuilder result = new SpannableStringBuilder();


    public abstract void setStringTag(List<String> stringList);

    /**
     * The returned value is stored as come type on the parsed note and on every split note saved
     * from it.
     */
    public abstract int getComeType();

    /**
     * Entry point for one note file. It returns without saving when the mapped path does not exist
     * or Jsoup fails to read the file; otherwise it goes on to build and save the note.
     */
    public void parseXml(String localFileName) {

        LogUtils2.debug(TAG,"72162517 parseXml thread name: " + Thread.currentThread().getName());
        // The given path is passed through pathCoverToPrivatePath with the shared split tag before
        // the file is opened.
        String path = MovParseUtils.pathCoverToPrivatePath(localFileName, MovParseUtils.mSplitTag);

        File file = new File(path);
        if (!file.exists()) {
            LogUtils2.debug("BaseParseXmlHandler", "file :" + file.getAbsolutePath() + "  is not exitst");
            return;
        }

        // A new GUID is made for each file before the content is parsed, so the attachment beans
        // created later can point at this note.
        mNoteInfo = NoteInfoFactory.createNoteInfo();
        mNoteGuid = GuidGenerator.generate();
        mNoteInfo.setGuid(mNoteGuid);
        mNoteInfo.setComeType(getComeType());

        Document document = null;
        try {
            // Jsoup's HTML parser is used, so custom tags such as create-time are still found by
            // tag name. An IOException leaves document null and ends the parse.
            document = Jsoup.parse(file, "UTF-8");
        } catch (IOException e) {
            LogUtils2.debug(TAG, "parseXml RuntimeException e : " + e);
        }
        if (document == null) {
            return;
        }
        // Turns off pretty printing so whitespace is kept as read; normalise makes sure the
        // standard html, head and body structure exists before the tag searches.
        document.outputSettings().prettyPrint(false);
        document.normalise();
        Elements titleElements = document.getElementsByTag("title");
        Elements createTimeElements = document.getElementsByTag("create-time");
        Elements modifyTimeElements = document.getElementsByTag("modify-time");
        Elements foldIDElements = document.getElementsByTag("fold-id");
        Elements idELements = document.getElementsByTag("id");
        Elements recyledElements = document.getElementsByTag("recyled");
        Elements content = document.getElementsByTag("content");
        // Elements.text() joins the text of all matching tags with spaces, so two title tags
        // holding "A" and "B" give the title "A B".
        if (!titleElements.isEmpty()) {
            String text = titleElements.text();
            mNoteInfo.setTitle(text);
        }

        if (!createTimeElements.isEmpty()) {
            String text = createTimeElements.text();
            mNoteInfo.setCreateTime(MovParseUtils.safeTransLong(text));
        }
        // The modify time text sets both the modify time and the update time.
        if (!modifyTimeElements.isEmpty()) {
            String text = modifyTimeElements.text();
            mNoteInfo.setModifyTime(MovParseUtils.safeTransLong(text));
            mNoteInfo.setUpdateTime(MovParseUtils.safeTransLong(text));
        }
        if (!foldIDElements.isEmpty()) {
            String text = foldIDElements.text();
            mNoteInfo.setFolderId(MovParseUtils.safeTransLong(text));
        }

        if (!idELements.isEmpty()) {
            String text = idELements.text();
            mNoteID = MovParseUtils.safeTransLong(text);
            LogUtils2.debug(TAG, "parseXml mNoteID = " + mNoteID);
        }

        // Every note from this parser gets note type 1 before its state is set.
        mNoteInfo.setNoteType(1);
        // Any text other than exactly false, such as "true" or "FALSE", sets state 2 and marks the
        // note and its attachments deleted. With no recyled tag, neither the state nor the flag is
        // set here.
        if (!recyledElements.isEmpty()) {
            String text = recyledElements.text();

            if ("false".equals(text)) {
                mNoteInfo.setState(0);
                isDelete = false;
            } else {
                mNoteInfo.setState(2);
                isDelete = true;
            }

        }
        // Must run after the id and recyled tags are read, because each attachment bean copies
        // mNoteID and isDelete.
        handleContent(content);

        handlerNoteInfo();
        saveNoteToDB();
    }

    /**
     * Appends each content child in document order. A p tag adds its text and a newline; image,
     * img, tuya, video, record and audio tags add a placeholder string carrying a span from the
     * attachment factory. Other tags are ignored.
     */
    private void handleContent(Elements content) {
        if (content == null || content.isEmpty()) {
            return;
        } else {
            // Counts record tags only, across all content elements, so the first recording gets
            // index 1, the second 2, and so on.
            int index = 0;
            List<Element> mheadList = content.stream().filter(Objects::nonNull).
                    collect(Collectors.toList());
            for (Element element : mheadList) {
                List<Element> conntenList = element.children();
                String otehr;
                String fileName;
                String name;
                String createTime;
                String updateTime;
                String duration;
                String size;
                // A new factory for each content element; the handler number asked for in each
                // branch equals the resType set on that branch's bean.
                AttachmentCovertSpannableFactory factory = new AttachmentCovertSpannableFactory();

                for (Element contentInfo : conntenList) {
                    if ("p".equals(contentInfo.tagName())) {
                        otehr = contentInfo.text();
                        result.append(otehr);
                        result.append("\n");
                    } else if ("image".equals(contentInfo.tagName()) || "img".equals(contentInfo.tagName()) || "tuya".equals(contentInfo.tagName())) {
                        // Any image, img or tuya tag marks the note as having an image, even when
                        // its span cannot be built.
                        mNoteInfo.setHasImage(1);
                        fileName = contentInfo.attr("filename");
                        createTime = contentInfo.attr("createtime");
                        updateTime = contentInfo.attr("updatetime");
                        // The filename attribute is mapped through pathCoverToAttachmentPath
                        // before it is stored on the bean.
                        fileName = MovParseUtils.pathCoverToAttachmentPath(fileName);

                        ResourcesBean resourcesBean = new ResourcesBean();
                        resourcesBean.setNoteGuid(mNoteGuid);
                        resourcesBean.setNoteId(mNoteID);
                        resourcesBean.setFileName(fileName);
                        resourcesBean.setCreateTime(MovParseUtils.safeTransLong(createTime));
                        resourcesBean.setUpdateTime(MovParseUtils.safeTransLong(updateTime));
                        resourcesBean.setResType(1);
                        resourcesBean.setDelete(isDelete);

                        EmptyNotesImageSpan emptyNotesImageSpanImageSpan =
                                (EmptyNotesImageSpan) factory.getCovertSpannableHandler(1).attachmentToSpannable(resourcesBean);
                        // The placeholder wraps the bean's name between markers, and the span is
                        // set exactly over the placeholder text.
                        String imageTag = "__END_OF_PART__" + resourcesBean.getName() + "__END_OF_PART__";
                        int imageTagStart = result.length();
                        result.append(imageTag);
                        if (emptyNotesImageSpanImageSpan != null) {
                            result.setSpan(emptyNotesImageSpanImageSpan, imageTagStart, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            result.replace(imageTagStart, result.length(), "");
                        }
                        result.append("\n");
                        LogUtils2.debug(TAG, "tag = " + contentInfo.tagName() + ", fileName =" + fileName + ", createTime " + createTime + ", updateTime =" + updateTime);
                    } else if ("video".equals(contentInfo.tagName())) {
                        fileName = contentInfo.attr("filename");
                        name = contentInfo.attr("name");
                        String exterssion = contentInfo.attr("type");
                        createTime = contentInfo.attr("createtime");
                        updateTime = contentInfo.attr("updatetime");
                        duration = contentInfo.attr("duration");
                        size = contentInfo.attr("size");
                        fileName = MovParseUtils.pathCoverToAttachmentPath(fileName);
                        ResourcesBean videoResBean = new ResourcesBean();
                        videoResBean.setNoteGuid(mNoteGuid);
                        videoResBean.setNoteId(mNoteID);
                        videoResBean.setResType(5);
                        videoResBean.setName(name);
                        videoResBean.setFileName(fileName);
                        videoResBean.setExtension(exterssion);
                        videoResBean.setCreateTime(MovParseUtils.safeTransLong(createTime));
                        videoResBean.setUpdateTime(MovParseUtils.safeTransLong(updateTime));
                        videoResBean.setResourceSize(MovParseUtils.safeTransInt(size));
                        videoResBean.setDelete(isDelete);

                        NotesVideoSpan videoSpan = (NotesVideoSpan) factory.getCovertSpannableHandler(
                                5).attachmentToSpannable(videoResBean);
                        // The newline after the video placeholder is added only when a span was
                        // made, so a failed video leaves no trace in the text.
                        final String videoTag = "#_VIDEO_START" + name
                                + "VIDEO_END_#";
                        int videoTagStart = result.length();
                        result.append(videoTag);
                        if (videoSpan != null) {
                            result.setSpan(videoSpan, videoTagStart, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            result.append("\n");
                        } else {
                            result.replace(videoTagStart, result.length(), "");
                        }

                        LogUtils2.debug(TAG, "tag = " + contentInfo.tagName() + ", fileName =" + fileName +  ", createTime " + createTime + ", updateTime =" + updateTime);
                    } else if ("record".equals(contentInfo.tagName())) {
                        ResourcesBean resourcesBean = new ResourcesBean();
                        index++;
                        resourcesBean.setIndex(index);
                        fileName = contentInfo.attr("filename");
                        fileName = MovParseUtils.pathCoverToAttachmentPath(fileName);
                        name = contentInfo.attr("name");
                        String exterssion = contentInfo.attr("type");
                        createTime = contentInfo.attr("createtime");
                        updateTime = contentInfo.attr("updatetime");
                        duration = contentInfo.attr("duration");
                        resourcesBean.setNoteGuid(mNoteGuid);
                        resourcesBean.setNoteId(mNoteID);
                        resourcesBean.setResType(4);
                        resourcesBean.setName(name);
                        resourcesBean.setFileName(fileName);
                        resourcesBean.setExtension(exterssion);
                        resourcesBean.setCreateTime(MovParseUtils.safeTransLong(createTime));
                        resourcesBean.setUpdateTime(MovParseUtils.safeTransLong(updateTime));
                        resourcesBean.setDelete(isDelete);
                        // The display name goes through handleIllFileName, while the raw name
                        // stays in the bean name and the placeholder.
                        resourcesBean.setShowName(MovParseUtils.handleIllFileName(name));
                        NotesRecordSpan notesRecordSpan = (NotesRecordSpan) factory.getCovertSpannableHandler(4).attachmentToSpannable(resourcesBean);
                        String tagRecord = "__RECORD__" + name
                                + "__RECORD__";
                        int tagRecordStart = result.length();
                        result.append(tagRecord);
                        if (notesRecordSpan != null) {
                            result.setSpan(notesRecordSpan, tagRecordStart, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            result.append("\n");
                        } else {
                            result.replace(tagRecordStart, result.length(), "");
                        }
                        LogUtils2.debug(TAG, "tag = " + contentInfo.tagName() + ", fileName =" + fileName + ", createTime " + createTime + ", updateTime =" + updateTime);
                    } else if ("audio".equals(contentInfo.tagName())) {
                        fileName = contentInfo.attr("filename");
                        fileName = MovParseUtils.pathCoverToAttachmentPath(fileName);
                        name = contentInfo.attr("name");
                        String exterssion = contentInfo.attr("type");
                        createTime = contentInfo.attr("createtime");
                        updateTime = contentInfo.attr("updatetime");
                        duration = contentInfo.attr("duration");
                        ResourcesBean audioRes = new ResourcesBean();
                        audioRes.setNoteGuid(mNoteGuid);
                        audioRes.setNoteId(mNoteID);
                        audioRes.setResType(3);
                        audioRes.setName(name);
                        audioRes.setFileName(fileName);
                        audioRes.setExtension(exterssion);
                        audioRes.setCreateTime(MovParseUtils.safeTransLong(createTime));
                        audioRes.setUpdateTime(MovParseUtils.safeTransLong(updateTime));
                        audioRes.setDelete(isDelete);
                        audioRes.setShowName(MovParseUtils.handleIllFileName(name));

                        NotesAudioSpan audioSpan = (NotesAudioSpan) factory.getCovertSpannableHandler(
                                3).attachmentToSpannable(audioRes);
                        // For the name "a" the placeholder is "#_AUDIO_STARTaAUDIO_END_#", 25
                        // characters; if result already held 3 characters, the span covers 3 to 28
                        // and a newline follows.
                        final String audioTag = "#_AUDIO_START" + name
                                + "AUDIO_END_#";
                        int audioTagStart = result.length();
                        result.append(audioTag);
                        if (audioSpan != null) {
                            result.setSpan(audioSpan, audioTagStart, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            result.append("\n");

                        } else {
                            result.replace(audioTagStart, result.length(), "");
                        }

                        LogUtils2.debug(TAG, "tag = " + contentInfo.tagName() + ", fileName =" + fileName +  ", createTime " + createTime + ", updateTime =" + updateTime);
                    }
                }

            }
        }




    }

    /**
     * Converts the built spannable to XHTML through NoteOperator and stores it as note content.
     * parseContent then yields the plain text as its first value; that text and the title build
     * the summary, which completeSummary finishes against the XHTML.
     */
    private void handlerNoteInfo() {
        NoteOperator noteOperator = new NoteOperator(new HandwrittenPageEventListener());
        String notestext = noteOperator.toXhtml(result, true);
        mNoteInfo.setNoteContent(notestext);
        Pair<String, String> pair = NoteContentHelper.parseContent(notestext);
        mNoteInfo.setContentText(pair.first);
        mNoteInfo.setSummary(NotesUtils.completeSummary(NotesUtils.buildSummary(pair.first, mNoteInfo.getTitle()), notestext));
    }


    /**
     * Counts the attempt first and the saved file last, so an exception in between leaves the two
     * counters apart. Each source file adds one to each counter, however many split notes it
     * yields.
     */
    private void saveNoteToDB() {
        Date date = Calendar.getInstance().getTime();
        MovParseUtils.mSuccessCount.incrementAndGet();
        // The current time, formatted as a text date, is passed with the current millis to
        // SynergyNoteUtils.loadDate.
        @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        long materialCreateTime = System.currentTimeMillis();
        SynergyNoteUtils.loadDate(mNoteInfo, format.format(date), materialCreateTime);
        // Deleted notes (state 2) get the current time as their sort key; all others use the note
        // id.
        if (mNoteInfo.getState() == 2) {
            mNoteInfo.setSortKey(System.currentTimeMillis());

        } else {
            mNoteInfo.setSortKey(mNoteInfo.getId());
        }
        // The fold-id value is a source folder id. It is looked up in the shared map to get the
        // local folder id and GUID, and an id missing from the map falls back to folder 0 with
        // GUID "0".
        Pair<Long, String> pair = MovParseUtils.getNoteFolderIdMap().get(mNoteInfo.getFolderId());
        if (pair != null) {
            mNoteInfo.setFolderId(pair.first);
            mNoteInfo.setFolderGuid(pair.second);
        } else {
            mNoteInfo.setFolderId(0L);
            mNoteInfo.setFolderGuid("0");
        }
        // The split works on the built text and the note. An empty key set means the note is saved
        // as it is; otherwise each split note gets this come type and a new GUID of its own before
        // it is saved.
        Map<NoteInfo, ?> split = new ContentSplitProcessor().process(result, mNoteInfo, "");
        Set<NoteInfo> splitNotes = split.keySet();

        if (splitNotes.isEmpty()) {
            SynergyNoteUtils.saveToDB(mNoteInfo, false, "view", false, null);
        } else {
            for (NoteInfo n : splitNotes) {
                n.setComeType(getComeType());
                n.setGuid(GuidGenerator.generate());
                SynergyNoteUtils.saveToDB(n, false, "view", false, null);
            }
        }

        MovParseUtils.mSuccessNotesCount.incrementAndGet();
    }

}
