package settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.notes.R;
import com.android.notes.setting.view.FontSettingsSeekBar;
import com.android.notes.utils.FontUtils;
import com.torviria.widget.vgearseekbar.VGearSeekbarCompat;

/**
 * The font size page of FontSizeSettingActivity: the font size seek bar (its eleven ticks are the
 * sizes below) over a sample line drawn at the chosen size. The chosen size is the default text
 * size FontUtils.getDefaultFontSize hands out.
 */
public class FontSizeFragment extends Fragment {
    /** The seek bar's ticks, in sp, as FontSettingsSeekBar describes them. */
    public static final int[] SIZES = {10, 12, 14, 16, 18, 20, 24, 36, 48, 64, 72};

    private TextView sampleView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_font_size, container, false);
        sampleView = root.findViewById(R.id.font_size_sample);
        FontSettingsSeekBar seekBar = root.findViewById(R.id.font_size_seekbar);
        seekBar.setTitle(getString(R.string.font_size_setting));
        seekBar.setMax(SIZES.length);
        int size = FontUtils.getDefaultFontSize(requireContext());
        int level = 0;
        while (level < SIZES.length - 1 && SIZES[level] < size) {
            level++;
        }
        seekBar.setProgress(level);
        showSize(size);
        seekBar.getGearSeekBar().setOnSeekBarChangeListener(new VGearSeekbarCompat.e_2() {
            @Override
            public void onProgressChanged(VGearSeekbarCompat bar, int progress, boolean fromUser) {
                FontUtils.setDefaultFontSize(requireContext(), SIZES[progress]);
                showSize(SIZES[progress]);
            }

            @Override
            public void onStartTrackingTouch(VGearSeekbarCompat bar) {
            }

            @Override
            public void onStopTrackingTouch(VGearSeekbarCompat bar) {
            }
        });
        return root;
    }

    private void showSize(int size) {
        sampleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
