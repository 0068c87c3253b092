/*
 * Adapts a list of preferences for a ListView, with each row built by the preference itself. A
 * recycled row is handed back to a preference only if it was made for the same kind of preference;
 * otherwise the preference builds a new row.
 */
package adapter;

import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a list of preferences in a plain ListView; each row is the preference's own view.
 */
public class PreferenceListAdapter extends BaseAdapter {
    private final List<Preference> preferences;
    /**
     * Records the kind key each produced row was made for. Weak keys let rows the list drops be
     * collected.
     */
    private final Map<View, String> viewKinds = new WeakHashMap<>();

    public PreferenceListAdapter(List<Preference> preferences) {
        this.preferences = preferences;
    }

    @Override
    public int getCount() {
        return preferences.size();
    }

    @Override
    public Object getItem(int position) {
        return preferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Preference preference = preferences.get(position);
        String kind = preference.getClass().getName() + ":" + preference.getLayoutResource()
                + ":" + preference.getWidgetLayoutResource();
        // A recycled row of another kind is dropped so the preference inflates its own layout. For
        // example, a row built by one preference class is not given to a different class.
        if (convertView != null && !kind.equals(viewKinds.get(convertView))) {
            convertView = null;
        }
        View view = preference.getView(convertView, parent);
        viewKinds.put(view, kind);
        return view;
    }
}
