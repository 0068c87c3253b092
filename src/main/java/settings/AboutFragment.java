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
import com.android.notes.setting.ComplianceActivity;
import com.android.notes.setting.OpenSourceSoftwareActivity;

/**
 * The about page of AboutActivity: the app's name and version, with the open-source licences page
 * and the filing (compliance) page one tap away. The activity's extras come in as arguments and go
 * on to the page that opens, so it knows whether the app opened it.
 */
public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        TextView versionView = root.findViewById(R.id.about_version);
        versionView.setText(getVersionName());
        root.findViewById(R.id.about_open_source).setOnClickListener(v -> open(OpenSourceSoftwareActivity.class));
        root.findViewById(R.id.about_compliance).setOnClickListener(v -> open(ComplianceActivity.class));
        return root;
    }

    /** "V" and the package's version name; "" when it has none. */
    private String getVersionName() {
        try {
            String name = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
            return name == null || name.isEmpty() ? "" : "V" + name;
        } catch (Exception e) {
            return "";
        }
    }

    private void open(Class<?> page) {
        Intent intent = new Intent(requireContext(), page);
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        startActivity(intent);
    }
}
