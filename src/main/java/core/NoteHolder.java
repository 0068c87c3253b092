package core;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.android.notes.notetype.WidgetVoiceCreateBean;

/**
 * What the host hands the editor when it opens a note: the note and its folder, how and from
 * where the editor was launched, and the content it was launched with (a voice note, text shared
 * from another app, the first matched content of a search).
 */
public class NoteHolder {
    public long id;
    public long folderId;
    public String folderName;
    public int widgetFrom;
    public String launchAction;
    public String launchData;
    public int launchMode;
    public Uri launchUri;
    public int launchPosition;
    public int launchSource;
    public boolean isNewNote;
    public Bundle launchExtra;
    public boolean isFullScreen;
    public boolean firstTimeShown;
    public WidgetVoiceCreateBean voiceCreateInfo;
    public String callingPackage;
    public String extraContent;
    public String shareContent;
    public Pair firstMatchContent;
}
