package adapter;

import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows a list of preferences in a plain ListView; each row is the preference's own view.
 */
public class PreferenceListAdapter extends BaseAdapter {
    private final List<Preference> preferences;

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
        return preferences.get(position).getView(convertView, parent);
    }
}
