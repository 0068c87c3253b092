/*
 * Serves note-card data to a bound client over a Messenger and lets that client tick checklist
 * lines in the card note. Each incoming message must carry a sign string matching a resource
 * before anything runs. The sender's replyTo becomes the shared replyMessenger that every later
 * reply uses. Refresh requests, and the local notes-changed broadcast, run refreshSketchText
 * through TaskRunner: it loads the first card row from the notes provider into the shared
 * currentCard and packs titles, cleaned text and flags into a what=6 reply. A toggle request
 * rewrites one checklist line and its style string in currentCard and the provider, then
 * refreshes.
 */
package com.android.notes.notesbill;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.db.BillDbHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.query.NoteData;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.table.TableUtils;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PreferenceUtils;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.TaskRunner;
import com.android.notes.utils.VcdAssistantUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiboardService extends Service {
    /**
     * Written only by queryCallback.onCursorLoaded from a parsed bill summary; its bundle becomes
     * the what=1 reply.
     */
    private BillDetail noteEntry;
    /**
     * The card note last loaded by refreshSketchText; toggleCheckItem edits it in place and uses
     * its id to update the provider row. It stays at its previous value when a later query finds
     * no card row.
     */
    private NotesCardBean currentCard;

    /**
     * Created during service construction, so it runs on the looper of the thread that builds the
     * service; every client request arrives here through the Messenger returned by onBind.
     */
    class ReplyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
                NoteLog.debug("HiboardService","msg is "+msg.what);
                Bundle receiveBundle = msg.getData();
                // The check runs before replyMessenger is touched, so a message without the
                // matching "vivo_sign" value can neither trigger work nor redirect replies.
                if (receiveBundle == null || !getResources().getString(R.string.config_vivo_certy).equals(
                        receiveBundle.getString("vivo_sign"))) {
                    NoteLog.debug("HiboardService","sign is not match,pls check.");
                    return;
                }
                NoteLog.billDebug("HiboardService","sign is matched");
            // Each verified message replaces the reply target, so replies, including those from
            // tasks still running, go to whichever client sent last.
            replyMessenger = msg.replyTo;
            // Codes 1 and 3 refresh the card, 9 toggles a checklist item and then refreshes, 8
            // only reports an event, and 2 and 4 are accepted but do nothing.
            switch (msg.what) {
                case 1:
                    refreshSketchTextAsync();
                    break;
                case 2:
                case 4:
                    break;
                case 3:
                    refreshSketchTextAsync();
                    break;
                case 8:
                    VcdAssistantUtils.sendEventWithVarargs("034|001|01|040", true,
                            "card_type", msg.getData().getString("card_type"));
                    break;
                // Code 9 expects "checkIndex", "isChecked" and "checkText" in the bundle; see
                // toggleCheckItem.
                case 9:
                    refreshSketchTextWithCheck(receiveBundle);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Turns bill-query callbacks into replies: what=3 means no data or a changed code, 1 carries a
     * bill summary, and 2 or 5 carry an event name and update time.
     */
    private BillQueryListener queryCallback = new BillQueryListener() {
        @Override
        public void onCodeChanged(int code) {
            Message replyMessage = new Message();
            replyMessage.what = 3;
            try {
                if (replyMessenger != null) {
                    replyMessenger.send(replyMessage);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMapLoaded(HashMap<String,String> map){};
        // A non-empty cursor is parsed into noteEntry and sent as what=1; a null or empty cursor
        // yields a bare what=3.
        @Override
        public void onCursorLoaded(Cursor cursor) {
            if(cursor != null && cursor.getCount() != 0){
                noteEntry = BillQueryTask.parseBillSummary(cursor);
                NoteLog.billDebug("HiboardService","entry is "+noteEntry.toString());
                NoteLog.debug("HiboardService","get entry!");
                Message replyMessage = new Message();
                replyMessage.what = 1;
                replyMessage.setData(noteEntry.toBundle());
                try {
                    if (replyMessenger != null) replyMessenger.send(replyMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else {
                NoteLog.debug("HiboardService","cursor is null");
                Message replyMessage = new Message();
                replyMessage.what = 3;
                try {
                    if (replyMessenger != null) replyMessenger.send(replyMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                
            }
        }

        // When data exists, the reply code depends on the "is_bill_hidden" property in the bill
        // database: the exact string "true" gives 5, and any other value, including the "false"
        // default, gives 2.
        @Override
        public void onFlagAndName(boolean isNull, String eventName, long updateTime) {

            if(isNull){
                Message replyMessage = new Message();
                replyMessage.what = 3;
                try {
                    if (replyMessenger != null) replyMessenger.send(replyMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                Message replyMessage = new Message();
                String isHidden = PropertyUtils.getProperty(BillDbHelper.getInstance(getApplicationContext()).
                        getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_bill_hidden", "false");

                if("true".equals(isHidden)){
                    replyMessage.what = 5;
                    NoteLog.debug("HiboardService","bill is hidden");
                }else{
                    replyMessage.what = 2;
                }
                Bundle bundle = new Bundle();
                bundle.putString("event_type",eventName);
                bundle.putLong("update_time",updateTime);
                replyMessage.setData(bundle);

                try {
                    if (replyMessenger != null) replyMessenger.send(replyMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Any action other than the two compared here is ignored.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NoteLog.debug("HiboardService","localReceiver onReceive action="+action);
            if ("com.android.notes.databasechange".equals(action)) {
                // bill database changes need no card refresh
            } else if ("com.vivo.notes.ACTION_NOTES_CHANGED".equals(action)) {
                // refresh card
                refreshSketchTextAsync();
            }
        }
    };

    /**
     * Hands refreshSketchText to TaskRunner with this service's handler; the Message it returns
     * comes back through onPostExecute and goes out with sendReply.
     */
    private void refreshSketchTextAsync() {
        TaskRunner.executeTaskOnHandler(new TaskRunner.BackgroundTask(){
            @Override
            public void onPostExecute(Object result) {
                onResult((Message) result);
            }

            @Override
            public Object doInBackground() {
                return waitMinimumTime();
            }

            @Override
            public void onCancelled() {
                NoteLog.debug("HiboardService" ,
                        "refreshSketchTextByAsync onStart");
            }
            public Message waitMinimumTime() {
                return refreshSketchText();
            }
            public void onResult(Message response) {
                NoteLog.debug("HiboardService" , "refreshSketchTextByAsync onEnd");
                sendReply(response);
            }
        },handler);
    }

    /**
     * Same as refreshSketchTextAsync, except the toggle and the following refresh run inside the
     * same task. The refresh therefore reads the row the toggle has just updated.
     */
    private void refreshSketchTextWithCheck(final Bundle receiveBundle) {
        TaskRunner.executeTaskOnHandler(new TaskRunner.BackgroundTask(){
            @Override
            public void onPostExecute(Object result) {
                onResult((Message) result);
            }

            @Override
            public Object doInBackground() {
                return waitMinimumTime();
            }

            @Override
            public void onCancelled() {
                NoteLog.debug("HiboardService" , "refreshSketchTextByAsync onStart");
            }
            public Message waitMinimumTime() {
                toggleCheckItem(receiveBundle);
                return refreshSketchText();
            }
            public void onResult(Message response) {
                NoteLog.debug("HiboardService" , "refreshSketchTextByAsync onEnd");
                sendReply(response);
            }
        },handler);
    }

    /**
     * With no client recorded yet, the reply is logged and dropped, not queued.
     */
    private void sendReply(Message response){
        try {
            if (replyMessenger != null) {
                replyMessenger.send(response);
            } else {
                NoteLog.error("HiboardService" ,
                        "null == repalyMessenger");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips one checklist line between its two marker characters and moves it within its block of
     * adjacent checklist lines. When isChecked is true, the line must currently start with the
     * circle marker and becomes a bullet; when false, the reverse. It writes the new text and
     * style back to the card and the provider. If the line text no longer matches checkText,
     * nothing changes, so a request based on a stale view is dropped.
     */
    private void toggleCheckItem(Bundle receiveBundle) {
        int checkIndex = receiveBundle.getInt("checkIndex");
        boolean checked = receiveBundle.getBoolean("isChecked");
        String checkText = receiveBundle.getString("checkText");
        // toggleCheckItem can run before any refresh has loaded a card, so it loads one here. If
        // there is still no card row, there is nothing to edit.
        if (currentCard == null) {
            refreshSketchText();
        }
        if (currentCard == null) {
            return;
        }
        String sketchText = currentCard.getNotesNewContent();
        // findCheckPairs only matches lines ending in a newline, so one is added to let a last
        // checklist line match. It is stripped again before saving.
        if(!sketchText.endsWith("\n")) {
            sketchText = sketchText+"\n";
        }
        ArrayList<Pair<Integer, Integer>> checkPairLists = findCheckPairs(sketchText);
        // checkIndex counts checklist lines in text order from 0, so an index past the last match
        // is ignored.
        if (checkIndex >= checkPairLists.size()) {
            return;
        }
        SpannableStringBuilder styleSpan = buildStyledText(sketchText,currentCard.getStyle());
        ArrayList<Pair<Integer, Integer>> groupIndex = getSpanGroup(checkIndex,
                checkPairLists);
        Pair<Integer, Integer> pair = checkPairLists.get(checkIndex);
        int start = pair.first;
        int end = pair.second;
        SpannableStringBuilder key = new SpannableStringBuilder(styleSpan, start, end);
        // The marker the line is expected to start with now, the opposite of the requested state.
        String toggleSymbol = checked ? NoteInfo.CIRCLE_CHAR : NoteInfo.BULLET_CHAR;
        String expectKey = toggleSymbol + checkText + "\n";
        // Captures the line's own styles with offsets relative to its start, so buildStyledText
        // can reapply them to the rebuilt line at offset 0.
        String mStyle = getAllFontStyle(styleSpan, start , end);
        // The key includes the trailing newline, so checkText must be the whole line after the
        // marker.
        if (expectKey.equals(key.toString())) {
            String newText = key.replace(0, 1, checked ? NoteInfo.BULLET_CHAR : NoteInfo.CIRCLE_CHAR)
                    .toString();
            SpannableStringBuilder toggleSpan = buildStyledText(newText,mStyle);
            SpannableStringBuilder replaceSpan = null;
            // A line standing alone is replaced where it is.
            if (groupIndex.size() <= 1) {
                replaceSpan = styleSpan.replace(start, end, toggleSpan);
            } else {
                // A newly checked line moves to the end of its block. The copy is inserted at the
                // block's end first, which is at or after this line, so start and end still point
                // at the original when it is removed. Example: lines at 0–4, 4–8 and 8–12 with
                // checkIndex 0 give insert at 12, then delete 0–4, so the order becomes second,
                // third, toggled.
                if (checked) {
                    int line = groupIndex.size() - 1;
                    Pair<Integer, Integer> range = groupIndex.get(line);
                    int offset = range.second;
                    replaceSpan = styleSpan.insert(offset, toggleSpan).replace(start, end, "");
                } else {
                    // An unchecked line moves to the top of its block. Deleting first is correct
                    // because firstStart is at or before start, so the deletion does not shift it.
                    int firstStart = groupIndex.get(0).first;
                    replaceSpan = styleSpan.replace(start, end, "").insert(firstStart,
                            toggleSpan);
                }
            }
            // Removes a single final newline, which covers the one added above.
            String newText1 = replaceSpan.toString().replaceAll("\\n$","");
            // Passing -1 makes getAllFontStyle measure the whole edited text, so every span's
            // offset reflects the moved line.
            String newStyle1 = getNewFontStyle(replaceSpan, currentCard.getStyle(), -1 , -1);
            currentCard.setNotesNewContent(newText1);
            currentCard.setStyle(newStyle1);
            ContentValues values = new ContentValues();
            values.put("new_content", newText1);
            values.put("font_style_position", newStyle1);
            ContentResolver cr = getContentResolver();
            // The provider row is matched by the card's id; only the count of changed rows is
            // logged.
            int res = cr.update(VivoNotesContract.Note.CONTENT_URI, values, "_id=?",
                    new String[]{currentCard.getId() + ""});

            NoteLog.debug("HiboardService", "updateNote res=" + res);
        }
    }
    /**
     * Serializes style spans that overlap [start, end) into groups of the form NAME,s,e,size,-1
     * per span, separated by "/". A negative start means the whole text. A final "/" is always
     * appended, so no spans gives just "/".
     */
    private String getAllFontStyle(SpannableStringBuilder styleSpan, int start, int end) {
        if(start < 0){
            start = 0;
            end = styleSpan.length();
        }
        StringBuffer stylePosition = new StringBuffer();
        appendStyleSpans( stylePosition,
                styleSpan.getSpans(start, end, NotesBoldSpan.class), "BOLD",
                start, end, styleSpan);
        appendStyleSpans( stylePosition,
                styleSpan.getSpans(start, end, NotesItalicSpan.class),
                "ITALIC", start, end, styleSpan);
        appendStyleSpans( stylePosition,
                styleSpan.getSpans(start, end, NotesUnderlineSpan.class),
                "UNDERLINE", start, end, styleSpan);
        appendStyleSpans( stylePosition,
                styleSpan.getSpans(start, end, NotesStrikethroughSpan.class),
                "STRIKETHROUGH", start, end, styleSpan);
        appendStyleSpans( stylePosition,
                styleSpan.getSpans(start, end, NotesHighlightSpan.class),
                "HIGHLIGHT", start, end, styleSpan);
        appendStyleSpans( stylePosition,
                styleSpan.getSpans(start, end, NotesFontSizeSpan.class),
                "FONTSIZE", start, end, styleSpan);
        // This trailing slash is dropped again when the result is split on "/".
        stylePosition.append("/");
        NoteLog.debug("HiboardService", "getAllFontStyle stylePosition=" + stylePosition.toString());
        return stylePosition.toString();
    }
    /**
     * Replaces each style group in the stored style string with the freshly measured group of the
     * same type. A type missing from the stored string is not added, and a stored type with no
     * fresh spans keeps its old entry. Example: stored "BOLD,0,3,-1,-1/ITALIC,1,2,-1,-1" with
     * fresh bold at 4–7 gives "BOLD,4,7,-1,-1/ITALIC,1,2,-1,-1".
     */
    private String getNewFontStyle(SpannableStringBuilder styleSpan, String newStyle, int start, int end) {
        String mNewStyle = newStyle+"/";
        String mStyle = getAllFontStyle(styleSpan, start, end);
        // split drops the trailing empty piece produced by the final "/".
        String[] spanTypeArray = mStyle.split("/");
        for(String spanType : spanTypeArray){
            spanType += "/";
            if(spanType.startsWith("BOLD")){
                // The lazy ".+?/" stops at the next slash, so only the BOLD group is replaced.
                // This is why a "/" was added to both strings before matching.
                mNewStyle = mNewStyle.replaceAll("BOLD.+?/",spanType);
            }else if(spanType.startsWith("ITALIC")){
                mNewStyle = mNewStyle.replaceAll("ITALIC.+?/",spanType);
            }else if(spanType.startsWith("UNDERLINE")){
                mNewStyle = mNewStyle.replaceAll("UNDERLINE.+?/",spanType);
            }else if(spanType.startsWith("STRIKETHROUGH")){
                mNewStyle = mNewStyle.replaceAll("STRIKETHROUGH.+?/",spanType);
            }else if(spanType.startsWith("HIGHLIGHT")){
                mNewStyle = mNewStyle.replaceAll("HIGHLIGHT.+?/",spanType);
            }else if(spanType.startsWith("FONTSIZE")){
                mNewStyle = mNewStyle.replaceAll("FONTSIZE.+?/",spanType);
            }
        }
        // Removes the slash added before matching, so the saved form has no trailing "/".
        mNewStyle = mNewStyle.replaceAll("/$","");
        NoteLog.debug("HiboardService", "getNewFontStyle stylePosition=" + mNewStyle);
        return mNewStyle;
    }
    /**
     * Adds one style group to the builder, with a "/" before every group except the first. Each
     * span becomes four numbers: its start and end clamped to the range and made relative to
     * start, the size code for FONTSIZE or -1 otherwise, and a final -1. A type with no spans adds
     * nothing.
     */
    private StringBuffer appendStyleSpans(StringBuffer stylePosition, SpanCountProvider[] spans, String styleName, int start, int end, Editable styleSpan) {
        if (spans.length > 0) {
            if("".equals(stylePosition.toString())){
                stylePosition.append(styleName+",");
            }else{
                stylePosition.append("/"+styleName+",");
            }
            for (int i = 0; i < spans.length; i++) {
                if (i > 0) {
                    stylePosition.append(",");
                }
                int styleStart = styleSpan.getSpanStart(spans[i]);
                int styleEnd = styleSpan.getSpanEnd(spans[i]);
                if (styleStart < start) {
                    styleStart = start;
                }
                if (styleEnd > end) {
                    styleEnd = end;
                }
                // Despite its name, this value is the clamped end relative to start, which is how
                // applyStyleSpans reads the second number.
                int length = styleEnd - start;
                stylePosition.append(styleStart - start+",");
                stylePosition.append(length+",");
                if("FONTSIZE".equals(styleName)){
                    stylePosition.append(((NotesFontSizeSpan)spans[i]).getFontSize()+",");
                }else{
                    stylePosition.append(-1+",");
                }
                stylePosition.append(-1);
            }
        }
        return stylePosition;
    }
    /**
     * Inverse of getAllFontStyle: each "/" group is matched by the style name it contains and
     * mapped to a type code 1–6, then its spans are attached. Groups naming no known style are
     * skipped.
     */
    private SpannableStringBuilder buildStyledText(String newContent, String stylePosition) {
        SpannableStringBuilder styleSpan = new SpannableStringBuilder(newContent);
        // set font style spans
        String[] spanGroups = stylePosition.split("/");
        for (int j = 0; j < spanGroups.length; j++) {
            if (spanGroups[j].contains("BOLD")) {
                applyStyleSpans(styleSpan, spanGroups[j], 1);
            } else if (spanGroups[j].contains("ITALIC")) {
                applyStyleSpans(styleSpan, spanGroups[j], 2);
            } else if (spanGroups[j].contains("UNDERLINE")) {
                applyStyleSpans(styleSpan, spanGroups[j], 3);
            } else if (spanGroups[j].contains("STRIKETHROUGH")) {
                applyStyleSpans(styleSpan, spanGroups[j], 4);
            } else if (spanGroups[j].contains("HIGHLIGHT")) {
                applyStyleSpans(styleSpan, spanGroups[j], 5);
            } else if (spanGroups[j].contains("FONTSIZE")) {
                applyStyleSpans(styleSpan, spanGroups[j], 6);
            }
        }
        return styleSpan;
    }
    /**
     * Reads the numbers after the style name four at a time, as start, end, size code and an
     * ignored value.
     */
    private void applyStyleSpans(Editable styleSpan, String spanGroup, int spanStyleType) {
        int styleStart = 0;
        int styleEnd = 0;
        int fontSize = -1;
        try {
            String[] spans = spanGroup.split(",");
            // A malformed or short group throws inside this loop. The catch stops the rest of this
            // group, but spans already set by this call stay in place.
            for (int i = 1; i < spans.length; i += 4) {
                styleStart = Integer.parseInt(spans[i]);
                styleEnd = Integer.parseInt(spans[i + 1]);
                if(spanStyleType == 6) {
                    fontSize = Integer.parseInt(spans[i + 2 ]);
                }
                NoteLog.debug("HiboardService", "-----setFontStyle styleStart=" + styleStart + ", styleEnd=" + styleEnd + ", fontSize=" + fontSize + ", length="+styleSpan.length());
                // Offsets are clamped into the text, and empty or inverted ranges are skipped, so
                // a style string longer than the text never throws from setSpan.
                if(styleStart < 0){
                    styleStart = 0;
                }
                if(styleEnd > styleSpan.length()){
                    styleEnd = styleSpan.length();
                }
                if(styleStart < styleEnd) {
                    styleSpan.setSpan(createStyleSpan(spanStyleType, fontSize), styleStart, styleEnd, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            NoteLog.debug("HiboardService", "---setAllStyleSpan FAILED to set styleType " + spanStyleType+",\n" + e);
        }
    }

    /**
     * Returns null for any code outside 1–6; buildStyledText only passes 1–6.
     */
    public SpanCountProvider createStyleSpan(int spanType, int fontSize) {
        SpanCountProvider styleSpan = null;
        switch (spanType){
            case 1:
                styleSpan = new NotesBoldSpan();
                break;
            case 2:
                styleSpan = new NotesItalicSpan();
                break;
            case 3:
                styleSpan = new NotesUnderlineSpan();
                break;
            case 4:
                styleSpan = new NotesStrikethroughSpan();
                break;
            case 5:
                int color = NotesApplication.getInstance().getResources().getColor(R.color.style_highlight);
                styleSpan = new NotesHighlightSpan(color);
                break;
            case 6:
                // Size code 0 maps to 0.80, 2 to 1.15 and 3 to 1.54; any other code, including 1
                // and -1, keeps 1.0. The code itself is also stored in the span, so
                // getAllFontStyle can write it back unchanged.
                float size = 1.0f;
                if(0 == fontSize){
                    size = 0.80f;
                }else if(2 == fontSize){
                    size = 1.15f;
                }else if(3 == fontSize){
                    size = 1.54f;
                }
                styleSpan = new NotesFontSizeSpan(size, fontSize);
                break;
        }
        return styleSpan;
    }
    // collects the run of directly adjacent check lines around checkIndex
    private ArrayList<Pair<Integer, Integer>> getSpanGroup(int checkIndex, ArrayList<Pair<Integer, Integer>> checkPairLists) {
        // Returns an empty list when checkIndex is out of range. Example: pairs (0,4), (4,9),
        // (12,16) with checkIndex 1 give the first two, because 4 meets 4 but 12 does not meet 9.
        ArrayList<Pair<Integer, Integer>> groupIndexList = new ArrayList<>();
        int size = checkPairLists.size();
        if (checkIndex < size) {
            Pair<Integer, Integer> key = checkPairLists.get(checkIndex);
            int start = checkIndex;
            // Walks backward while each earlier line ends exactly where the current block starts;
            // any gap, even one character, ends the block.
            if (checkIndex > 0) {
                int keyStart = key.first;
                for (int i = checkIndex - 1; i >= 0; i--) {
                    Pair<Integer, Integer> pairTmp = checkPairLists.get(i);
                    int pairEnd = pairTmp.second;
                    if (pairEnd == keyStart) {
                        start = i;
                        key = pairTmp;
                        keyStart = key.first;
                    } else {
                        break;
                    }
                }
            }
            int end = checkIndex;
            key = checkPairLists.get(checkIndex);
            // The forward walk starts again from the checkIndex line, since key was moved during
            // the backward walk.
            if (checkIndex < size - 1) {
                int keyEnd = key.second;
                for (int i = checkIndex + 1; i < size; i++) {
                    Pair<Integer, Integer> pairTmp = checkPairLists.get(i);
                    int pairStart = pairTmp.first;
                    if (pairStart == keyEnd) {
                        end = i;
                        key = pairTmp;
                        keyEnd = key.second;
                    } else {
                        break;
                    }
                }
            }
            for (int i = start; i <= end; i++) {
                groupIndexList.add(checkPairLists.get(i));
            }
        }
        return groupIndexList;
    }
    /**
     * Returns the [start, end) range of each match in text order; the list index is the checkIndex
     * a client sends.
     */
    private ArrayList<Pair<Integer, Integer>> findCheckPairs(String content) {
        ArrayList<Pair<Integer, Integer>> list = new ArrayList<>();
        // A match starts at either marker character and runs to the end of that line, including
        // its newline. Text with no final newline yields no match for its last line.
        Pattern pattern = Pattern.compile("(" + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR + ").*\\n");
        Matcher matcher = pattern.matcher(content);
        if (matcher != null) {
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                list.add(new Pair<Integer, Integer>(start, end));
            }
        }
        return list;
    }

    /**
     * The broadcast manager must be obtained before registering, because registerLocalReceiver
     * uses the field.
     */
    @Override
    public void onCreate() {
        NoteLog.debug("HiboardService", "---onCreate---");
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        registerLocalReceiver();
    }

    @Override
    public void onDestroy() {
        NoteLog.debug("HiboardService","---onDestroy---");

        unregisterLocalReceiver();

        super.onDestroy();
    }

    /** The card editor kept its draft: a bound card refreshes to show it. */
    public static void notifyDraftSaved() {
        LocalBroadcastManager.getInstance(NotesApplication.getInstance())
                .sendBroadcast(new Intent("com.vivo.notes.ACTION_NOTES_CHANGED"));
    }

    /**
     * Only the notes-changed action is added, so notifyDraftSaved and other senders of that action
     * reach localReceiver.
     */
    private void registerLocalReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.notes.ACTION_NOTES_CHANGED");
        localBroadcastManager.registerReceiver(localReceiver, filter);
    }

    private void unregisterLocalReceiver(){
        // Guards against onDestroy running without onCreate having set the manager.
        if(localBroadcastManager != null){
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
    }

    /**
     * Field initialisers run in textual order, so this must stay above messenger, which wraps it.
     */
    private Handler handler = new ReplyHandler();
    private final Messenger messenger = new Messenger(handler);
    /**
     * Set from each verified message's replyTo, and read by every reply path.
     */
    private Messenger replyMessenger = null;
    private LocalBroadcastManager localBroadcastManager = null;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients get the Messenger binder and send commands to ReplyHandler through it.
        return messenger.getBinder();
    }

    /**
     * Builds the card snapshot as a what=6 message. It queries notes with dirty<2, has_passwd<2
     * and is_default=3, and uses only the first row in NotesUtils.getIdSortOrder(). Exceptions are
     * logged, and a message is still returned with whatever values were set before the failure.
     */
    public Message refreshSketchText() {
        Message message = null;
        NoteLog.debug("HiboardService","---refreshSketchText---");
        String sketchEditTitle = "";
        String sketchNoteTitle = "";
        String sketchText = "";
        boolean isHasAdjuncts = false, isEncryted = false, isHasAlarm = false, isHasText = false;
        Cursor cursor = null;
        ArrayList<String> sketchTextList = new ArrayList<String>();
        try {
                ContentResolver resolver = NotesApplication.getInstance().getContentResolver();
                cursor = resolver.query(VivoNotesContract.Note.CONTENT_URI,null,
                    "dirty<2 AND has_passwd<2 AND is_default=3",
                    null,NotesUtils.getIdSortOrder());
                if (cursor != null && cursor.moveToFirst()) {
                    NoteData data = NotesQueryTask.cursorToNote(cursor);
                    currentCard = new NotesCardBean(data);
                    // A picture, a recording or a table each mark the card as having attachments.
                    if (currentCard.hasPicture()) {
                        isHasAdjuncts = true;
                    } else if (currentCard.isRecord() || currentCard.isTable()) {
                        isHasAdjuncts = true;
                    }
                    isEncryted = currentCard.isEncrypted();
                    isHasAlarm = currentCard.isAlarm();
                    // Encrypted cards expose only their encrypted-title text; the content stays
                    // empty.
                    if(!isEncryted) {
                        sketchEditTitle = currentCard.getEditTitle();
                        sketchNoteTitle = currentCard.getNotesTitle();
                        sketchText = currentCard.getNotesNewContent();
                        // The editor markers, image tags, arrow and delimited runs are removed,
                        // and table separators become tabs, so only readable text is sent.
                        sketchText = sketchText.replaceAll("\\n__END_OF_PART__","__END_OF_PART__");
                        sketchText = sketchText.replaceAll("\\n?__RECORD__","");
                        Matcher matcher = NoteInfo.IMG_PATTERN.matcher(sketchText);
                        sketchText = matcher.replaceAll("");
                        sketchText = sketchText.replaceAll("^\\n+|\\n+$","");
                        sketchText = sketchText.replaceAll("\u25c0 | \u25b6","");
                        sketchText = sketchText.replaceAll(" \u2a3c.*\u2a3d ","");
                        sketchText = sketchText.replaceAll(TableUtils.newlineMarker+"|"+TableUtils.cellSeparator + "|" + TableUtils.rowSeparator, "\t");
                        // filter sketchTextList
                        if(!TextUtils.isEmpty(sketchText)){
                            // Consecutive plain lines merge into one list entry, while each
                            // checklist line becomes its own entry. For example, two plain lines,
                            // a checklist line and one plain line give three entries.
                            String[] splitText = sketchText.split("\\n");
                            StringBuilder builder = new StringBuilder();
                            for (String text : splitText) {
                                // An empty line becomes a single space so the blank line survives
                                // in the merged entry.
                                if (TextUtils.isEmpty(text)) {
                                    builder.append(" ");
                                    builder.append("\n");
                                } else if (text.startsWith(NoteInfo.BULLET_CHAR)
                                        || text.startsWith(NoteInfo.CIRCLE_CHAR)) {
                                    if(!TextUtils.isEmpty(builder)) {
                                        sketchTextList.add(builder.toString().replaceAll("\\n$",""));
                                    }
                                    builder.setLength(0);
                                    sketchTextList.add(text);    // checkbox lines are added on their own
                                } else {
                                    builder.append(text);
                                    builder.append("\n");
                                }
                            }
                            if(!TextUtils.isEmpty(builder)) {
                                sketchTextList.add(builder.toString().replaceAll("\\n$",""));
                            }
                        }
                        isHasText = !sketchTextList.isEmpty();
                        // The note title stands in only when there is no edit title and no text.
                        if(TextUtils.isEmpty(sketchEditTitle)){
                            if(!isHasText){
                                sketchEditTitle = sketchNoteTitle;
                            }
                        }
                    } else {
                        sketchEditTitle = currentCard.getEncryptedNotesTitle().toString();
                        sketchNoteTitle = currentCard.getEncryptedNotesTitle().toString();
                        sketchText = "";
                    }
                } else {
                    // With no card row, the last text saved in preferences is shown as both title
                    // and text. is_has_text stays false in this branch.
                    String oldSketchText = (String) PreferenceUtils.getPreference(NotesApplication.getInstance(),
                        "hiboard_preference", "sketch_text", "");
                    if (TextUtils.isEmpty(oldSketchText)) {
                        sketchEditTitle = "";
                        sketchNoteTitle = "";
                        sketchText = "";
                    } else {
                        NoteLog.debug("HiboardService","<refreshSketchText> use old sp text");
                        sketchTextList.add(oldSketchText);
                        sketchNoteTitle = oldSketchText;
                        sketchText = sketchNoteTitle;
                    }
                }
        }catch (Exception e) {
            NoteLog.error("HiboardService","<refreshSketchText> FAILED!" + e);e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        NoteLog.billDebug("HiboardService","refreshSketchText sketchText="+sketchText);
        // The reply is built outside the try, so the client always gets an answer, with empty
        // defaults if nothing was loaded.
        message = Message.obtain();
        message.what = 6;
        Bundle bundle = new Bundle();
        bundle.putString("sketch_edit_title", sketchEditTitle);
        bundle.putString("sketch_note_title", sketchNoteTitle);
        bundle.putString("sketch_text", sketchText);
        bundle.putBoolean("is_has_adjuncts", isHasAdjuncts);
        bundle.putBoolean("is_encrypted", isEncryted);
        bundle.putBoolean("is_has_alarm", isHasAlarm);
        bundle.putBoolean("is_has_text", isHasText);
        bundle.putStringArrayList("sketch_text_list", sketchTextList);
        message.setData(bundle);
        return message;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        NoteLog.debug("HiboardService","---onUnbind---");
        return super.onUnbind(intent);
    }

}
