package settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.notes.R;
import com.android.notes.utils.Logger;
import com.android.notes.utils.StorageManager2;

/**
 * The storage location page (StorageLocationActivity, and the privacy settings in split mode):
 * shows the folder the app exports notes to; tapping it opens that folder in the file manager, as
 * the storage row of the old privacy settings screen did.
 */
public class StorageLocationFragment extends Fragment {
    private static final String TAG = "StorageLocationFragment";

    private String storagePath;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_storage_location, container, false);
        storagePath = StorageManager2.getInstance(requireContext()).getExportPath();
        TextView pathView = root.findViewById(R.id.storage_location);
        pathView.setText(storagePath);
        pathView.setOnClickListener(v -> openFileManager());
        return root;
    }

    private void openFileManager() {
        Intent intent = new Intent("com.android.filemanager.FILE_OPEN");
        intent.putExtra("FilePathToBeOpenAfterScan", storagePath);
        intent.putExtra("directBack", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No file manager: only logged, the page stays open.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.errorWithTrace(TAG, "---jump to file manager FAILED---", e);
        }
    }
}
