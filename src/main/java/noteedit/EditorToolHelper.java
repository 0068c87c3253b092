package noteedit;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.android.notes.synergy.abstraction.IActionCustomer;

import java.util.function.BiConsumer;

/**
 * The editor's tool items: a tap on an item of the tool view (a view whose tag is its style id)
 * goes to the item listener with the item's id and style id; the action listener hears a style run
 * on the text (with whether it runs after the views are laid out).
 */
public final class EditorToolHelper {
    private EditorToolHelper() {
    }

    public static void init(Activity activity, ScrollView scrollView, EditText editText, View toolView, Object config,
                            BiConsumer<Integer, Integer> itemListener, IActionCustomer<Integer, Boolean> actionListener) {
        if (toolView == null) {
            return;
        }
        bind(toolView, itemListener, actionListener);
    }

    private static void bind(View view, BiConsumer<Integer, Integer> itemListener,
                             IActionCustomer<Integer, Boolean> actionListener) {
        if (view.getTag() instanceof Integer && view.getId() != View.NO_ID) {
            int styleId = (Integer) view.getTag();
            view.setOnClickListener(v -> {
                itemListener.accept(v.getId(), styleId);
                actionListener.onAction(styleId, Boolean.FALSE);
            });
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i), itemListener, actionListener);
            }
        }
    }
}
