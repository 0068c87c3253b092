package symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.android.notes.utils.AppContextHolder;
import com.android.notes.R;
import com.android.notes.todo.ToDoConstants;
import com.android.notes.todo.entity.ToDoBean;

import java.util.HashMap;

/**
 * The symbols drawn after a to-do's text: a trailing '.', '。', '!' or '！' is shown as its
 * drawable instead of as text; a to-do without one gets the exclamation mark unless its symbol
 * state is clean.
 */
public class SymbolDrawableManager {
    private static SymbolDrawableManager sInstance;

    private HashMap<Character, Drawable> symbolDrawables;

    public static synchronized SymbolDrawableManager getInstance() {
        if (sInstance == null) {
            sInstance = new SymbolDrawableManager();
        }
        return sInstance;
    }

    public static Drawable loadDrawable(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public synchronized HashMap<Character, Drawable> getSymbolDrawables() {
        if (symbolDrawables == null) {
            Context context = AppContextHolder.getContext();
            symbolDrawables = new HashMap<>();
            symbolDrawables.put('.', loadDrawable(context, R.drawable.todo_dot));
            symbolDrawables.put('。', loadDrawable(context, R.drawable.todo_small_circle));
            Drawable exclamation = loadDrawable(context, R.drawable.todo_exclamation_mark);
            symbolDrawables.put('!', exclamation);
            symbolDrawables.put('！', exclamation);
        }
        return symbolDrawables;
    }

    /** Whether the text ends with one of the symbols. */
    public boolean hasSymbol(String content) {
        return !TextUtils.isEmpty(content) && getSymbolDrawables().containsKey(content.charAt(content.length() - 1));
    }

    /** The text to show and the symbol drawable to draw after it (null for none). */
    public Pair<String, Drawable> buildContentPair(ToDoBean bean) {
        String content = bean.content == null ? "" : bean.content;
        if (hasSymbol(content)) {
            return new Pair<>(content.substring(0, content.length() - 1),
                    getSymbolDrawables().get(content.charAt(content.length() - 1)));
        }
        if (bean.symbolInfo == ToDoConstants.cleanStateValue) {
            return new Pair<>(content, null);
        }
        return new Pair<>(content, getSymbolDrawables().get('!'));
    }
}
