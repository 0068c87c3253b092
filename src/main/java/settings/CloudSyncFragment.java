package settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.notes.R;
import com.android.notes.cloudmanager.CloudSpaceSizeActivity;
import com.android.notes.setting.restore.RestoreActivity;
import com.android.notes.utils.NotesUtils;

/**
 * The cloud page of the settings: whether notes sync to the cloud, and the way to the cloud space
 * and to the restore of the old cloud service's notes.
 */
public class CloudSyncFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cloud_sync, container, false);
        TextView state = root.findViewById(R.id.cloud_sync_state);
        state.setText(NotesUtils.isCloudSyncOpen(requireContext()) ? R.string.cloud_sync_on : R.string.cloud_sync_off);
        root.findViewById(R.id.cloud_space_entry).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), CloudSpaceSizeActivity.class)));
        root.findViewById(R.id.cloud_restore_entry).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), RestoreActivity.class)));
        return root;
    }
}
