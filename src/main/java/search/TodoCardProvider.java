package search;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The to-do card shown for a search: which to-do is being edited from it and which to-dos the
 * keyword matched. Until a search is active the to-do list draws its rows as usual.
 */
public class TodoCardProvider {

    public static class StateHolder {
        private static final StateHolder INSTANCE = new StateHolder();

        private volatile boolean active;
        private volatile String editingGuid;
        private volatile String keyword;
        private final Set<String> matchedGuids = Collections.synchronizedSet(new HashSet<>());

        public static StateHolder getInstance() {
            return INSTANCE;
        }

        public boolean isActive() {
            return active;
        }

        public String getEditingGuid() {
            return editingGuid;
        }

        public String getKeyword() {
            return keyword;
        }

        public boolean isMatched(String guid) {
            return active && !TextUtils.isEmpty(guid) && matchedGuids.contains(guid);
        }
    }
}
