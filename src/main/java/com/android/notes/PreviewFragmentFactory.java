package com.android.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.notes.utils.PrivacyUtils;
import com.android.notes.view.NoteMaskView;

/**
 * Makes the page shown for a note written by a newer version of the app: it tells the user that the
 * note needs the newer version and offers the update.
 */
public class PreviewFragmentFactory {
    private PreviewFragmentFactory() {
    }

    public static Fragment newInstance() {
        return new UnsupportedNoteFragment();
    }

    public static class UnsupportedNoteFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            NoteMaskView maskView = new NoteMaskView(requireContext(), null);
            maskView.setId(R.id.mask_view);
            maskView.setState(NoteMaskView.State.NEW_TYPE_NOTE);
            maskView.setUpdateVersionEnable(PrivacyUtils.isFullMode(requireContext()));
            maskView.setBackListener(v -> requireActivity().finish());
            maskView.setUpdateClickListener(v -> VersionUpgradeManager.checkVersionForNote(requireContext(), 2));
            return maskView;
        }
    }
}
