package common;

import android.content.res.Configuration;

/**
 * Indents a view's content to the grid's margins. A view that takes part exposes its helper
 * through getIndentHelper(); the helper answers the calls below, which do nothing for a view
 * without grid margins.
 */
public interface IndentHelper {

    IndentHelper getIndentHelper();

    default void applyConfiguration(Configuration configuration) {
    }

    default boolean isFormattingEnabled() {
        return false;
    }

    default void setUseViewIntent(boolean use, int windowWidth) {
    }
}
