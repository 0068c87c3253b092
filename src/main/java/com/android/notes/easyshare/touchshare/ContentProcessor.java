/*
 * Loads a shared text file into a note. process takes the first path under "text_uri", decodes it
 * with a detected charset and drops U+FFFC object-replacement characters. It appends the text to
 * the caller's builder, and processText then picks a title, stores it on the NoteInfo and, in some
 * cases, removes it from the content. The result is 0 normally, 5 for a missing file and 4 on any
 * exception.
 */
package com.android.notes.easyshare.touchshare;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.easyshare.utils.VCDAssistantUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

public class ContentProcessor {
    private static final String TAG = "TouchShare-" + "ContentProcessor";

    private int mComeFrom = 0;

    public ContentProcessor(int comeFrom) {
        mComeFrom = comeFrom;
    }

    /**
     * The title limit is counted in UTF-16 chars, not in code points.
     */
    private int getTitleMaxSize() {
        return 54;
    }

    /**
     * Empty content gets the default title string and is marked title-empty. A blank first line
     * takes the first non-blank line as the title and leaves the content untouched. A non-blank
     * first line is cut out of the content. Only the side effects on noteInfo and content are used
     * by process; the returned Pair is ignored.
     */
    private Pair<SpannableStringBuilder, SpannableStringBuilder> processText(NoteInfo noteInfo,
            SpannableStringBuilder content) {
        AppLog.i(TAG, "<processText> start");
        SpannableStringBuilder title = new SpannableStringBuilder(
                NotesBaseApplication.getInstance().getString(R.string.input_title_default_content));
        if (TextUtils.isEmpty(content)) {
            AppLog.i(TAG, "<processText> end");
            noteInfo.setTitle(title.toString());
            noteInfo.setTitleEmpty(true);
            return new Pair(title, content);
        }

        final String CONTENT_SPLITTER = "\n";
        // A limit of -1 keeps trailing empty strings, so a content ending in "\n" yields a final
        // "" element.
        String[] contentArray = content.toString().split(CONTENT_SPLITTER, -1);
        if (contentArray == null || contentArray.length == 0) {
            noteInfo.setTitle(title.toString());
            noteInfo.setTitleEmpty(true);
            return new Pair(title, content);
        }

        int titleMaxSize = getTitleMaxSize();
        String firstLine = contentArray[0];
        if (firstLine.trim().isEmpty()) {
            // 取第一个非空行作为标题,且不去除第一个空行
            boolean selectFirstValidRow = true;
            for (String line : contentArray) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // 第一个非空行大于标题最大长度，截取标题
                if (line.length() > titleMaxSize) {
                    int endIndex = findSafeEndIndex(line, titleMaxSize);
                    title = new SpannableStringBuilder(line.substring(0, endIndex));
                } else {
                    title = new SpannableStringBuilder(line);
                }
                AppLog.i(TAG, "<processText> case 3");
                selectFirstValidRow = false;
                break;
            }
            // Stays true only when every line is blank. The non-blank-first-line branches below
            // never set this flag.
            noteInfo.setTitleEmpty(selectFirstValidRow);
        } else {
            // 第一行超过了标题长度，截取标题
            if (firstLine.length() > titleMaxSize) {
                int endIndex = findSafeEndIndex(firstLine, titleMaxSize);
                title = new SpannableStringBuilder(firstLine.substring(0, endIndex));
                // Only the title prefix is removed. For example, a 60-char first line gives a
                // 54-char title, and the content then starts with the remaining 6 chars of that
                // line.
                content.replace(0, endIndex, "");
                AppLog.i(TAG, "<processText> case 2");
            } else {
                title = new SpannableStringBuilder(firstLine);
                // The first line is normally followed by "\n" because process appends one after
                // every line. "Hi\nthere\n" therefore loses 3 chars and becomes "there\n". Content
                // without a newline, such as "Hi", loses just 2 chars.
                if (firstLine.length() + 1 <= content.length()) {
                    content.replace(0, firstLine.length() + 1, "");
                } else {
                    content.replace(0, firstLine.length(), "");
                }
                AppLog.i(TAG, "<processText> case 1");
            }
        }
        AppLog.i(TAG, "<processText> end");
        noteInfo.setTitle(title.toString());
        return new Pair<>(title, content);
    }

    /**
     * Steps the cut index back while the char before it and the char at it form a surrogate pair,
     * so the substring never ends between the halves of one code point. For example, index 54 with
     * a pair at 53 and 54 gives 53. The index must be below input.length(), which holds because
     * callers use it only when the line is longer.
     */
    public int findSafeEndIndex(String input, int index) {
        int adjustedIndex = index;

        // 向前调整索引以避免破坏代理对
        while (adjustedIndex > 0) {
            if (Character.isSurrogatePair(
                    input.charAt(adjustedIndex - 1),
                    input.charAt(adjustedIndex))) {
                adjustedIndex--;
            } else {
                break;
            }
        }

        return adjustedIndex;
    }

    public int process(
            SpannableStringBuilder sb,
            NoteInfo noteInfo, HashMap<String, List<String>> contentMap) {
        int result = 0;
        List<String> contentUriList = contentMap.get("text_uri");
        String filePath = "";
        if (contentUriList != null && !contentUriList.isEmpty()) {
            filePath = contentUriList.get(0);
        }
        if (!TextUtils.isEmpty(filePath)) {
            AppLog.i(TAG, "filePath = " + filePath);
            try {
                File file = new File(filePath);
                // A missing path or a non-regular file such as a directory yields result 5, and
                // the title is marked empty.
                if (!file.isFile() || !file.exists()) {
                    noteInfo.setTitleEmpty(true);
                    result = 5;
                    VCDAssistantUtils.reportTouchShareError("file not exists ", null,
                            "ContentProcessor.process", file.getName(), mComeFrom);
                } else {
                    String codeType = StaticUtils.detectFileCharset(file);
                    // Try-with-resources closes the reader even when decoding throws.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                            Files.newInputStream(file.toPath()), codeType))) {
                        StringBuilder fileText = new StringBuilder();
                        String lines;
                        while ((lines = reader.readLine()) != null) {
                            // readLine strips "\n", "\r" and "\r\n", so every line, including the
                            // last, ends up ending in a single "\n".
                            fileText.append(lines).append("\n");
                        }
                        sb.append(fileText
                                .toString()
                                .replace("\n\uFFFC", "")
                                .replace("\uFFFC", ""));

                        // processText works on the whole of sb, so any text sb held before this
                        // append also takes part in choosing and cutting the title.
                        processText(noteInfo, sb);
                    }
                }
            } catch (Exception e) {
                AppLog.e(TAG, "process content Exception ", e);
                // Any exception, including from charset detection or decoding, yields 4; sb is
                // appended only after the whole file has been read.
                result = 4;
                VCDAssistantUtils.reportTouchShareError("", e,
                        "ContentProcessor.process", new File(filePath).getName(), mComeFrom);
            }
        } else {
            // No path at all still returns 0, with the title marked empty.
            noteInfo.setTitleEmpty(true);
        }
        AppLog.i(TAG, "process: ret = " + result);
        return result;
    }
}
