package collection;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values are unique as well as its keys, so it can be read backwards: inverse() maps
 * each value to its key. Putting a value that another key holds moves it to the new key.
 */
public class LabelNameMap extends HashMap<Object, Object> {

    private final HashMap<Object, Object> inverse = new HashMap<>();

    @Override
    public Object put(Object key, Object value) {
        Object oldKey = inverse.get(value);
        if (oldKey != null && !oldKey.equals(key)) {
            super.remove(oldKey);
        }
        Object old = super.put(key, value);
        if (old != null) {
            inverse.remove(old);
        }
        inverse.put(value, key);
        return old;
    }

    @Override
    public Object remove(Object key) {
        Object old = super.remove(key);
        if (old != null) {
            inverse.remove(old);
        }
        return old;
    }

    @Override
    public void clear() {
        super.clear();
        inverse.clear();
    }

    /** The map from values back to their keys (a copy). */
    public Map<Object, Object> inverse() {
        return new HashMap<>(inverse);
    }
}
