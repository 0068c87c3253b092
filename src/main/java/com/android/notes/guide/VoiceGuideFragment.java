/*
 * Fills the shared fragment_guide layout with the short_cut_record_shorthand title, quick_record
 * text and guide_voice_note image; GuideActivity shows it as the first page on every non-overseas
 * ROM.
 */
package com.android.notes.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.notes.R;

public class VoiceGuideFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View root = inflater.inflate(R.layout.fragment_guide, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        // Each id must exist in fragment_guide, or findViewById returns null and the setter
        // throws.
        TextView tvTitle = root.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.short_cut_record_shorthand);
        TextView tvContent = root.findViewById(R.id.tv_content);
        tvContent.setText(R.string.quick_record);
        ImageView imageView = root.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.guide_voice_note);
    }
}
