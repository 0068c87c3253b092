package fontconfig;

import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesFontColorSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;

/**
 * Which span stands for each font style type of the editor: 1 bold, 2 italic, 3 underline,
 * 4 strikethrough, 6 size (the value is the size level), 22 color (the value is the color).
 */
public final class FontStyleConfig {

    private static final FontStyleConfig INSTANCE = new FontStyleConfig();

    private FontStyleConfig() {
    }

    public static FontStyleConfig getInstance() {
        return INSTANCE;
    }

    /** A new span for the style, or null for a type that has no span of its own (a tag style). */
    public Object createSpan(int styleType, int styleValue) {
        switch (styleType) {
            case 1:
                return new NotesBoldSpan();
            case 2:
                return new NotesItalicSpan();
            case 3:
                return new NotesUnderlineSpan();
            case 4:
                return new NotesStrikethroughSpan();
            case 6:
                return new NotesFontSizeSpan(styleValue);
            case 22:
                return new NotesFontColorSpan(styleValue);
            default:
                return null;
        }
    }
}
