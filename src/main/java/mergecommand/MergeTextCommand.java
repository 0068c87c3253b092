package mergecommand;

import android.view.View;

import com.android.notes.command.TextCommand;
import com.android.notes.widget.LinedEditText;

/**
 * A text change made while the editor's toolkit shows: undone and redone like any text change,
 * and in mode 1 the toolkit view is drawn again after it, so it follows the restored text.
 */
public class MergeTextCommand extends TextCommand {
    private final MergeOptions options;
    private final View toolkitView;

    public MergeTextCommand(MergeOptions options, View toolkitView, LinedEditText editText) {
        super(editText);
        this.options = options;
        this.toolkitView = toolkitView;
    }

    private void refreshToolkit() {
        if (options.getMode() == 1 && toolkitView != null) {
            toolkitView.invalidate();
        }
    }

    @Override
    public void unExecute() {
        super.unExecute();
        refreshToolkit();
    }

    @Override
    public void reExecute() {
        super.reExecute();
        refreshToolkit();
    }
}
