/*
 * Builds a radio list for one reminder setting, checks the value the shared RemindViewModel
 * already holds, and on a pick merges the new value into that model and calls the host
 * ReminderBaseActivity's closeWithResult with RESULT_OK. The model belongs to the activity, so the
 * screen that opened this fragment reads the same result bundle.
 */
package repeatmode;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.notes.R;
import com.android.notes.remind.ReminderBaseActivity;

import alarmformat.AlarmTimeFormatter;
import remindmodel.RemindViewModel;

/**
 * The choice screen of the reminder: the alarm mode (notification or ring) for
 * "Fragment_Alarm_Mode", or the repeat rule for "Fragment_Repeat_Mode". Picking a row stores it
 * ("alarm_mode" or "repeat_mode") and goes back to the set-reminder screen.
 */
public class AlarmRepeatModeFragment extends Fragment {

    /** Repeat modes offered, in order: none, every day, workdays, every week, every month, every year. */
    static final int[] REPEAT_MODES = {0, 4, 8, 5, 6, 7};

    public static AlarmRepeatModeFragment newInstance() {
        return new AlarmRepeatModeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so every fragment of the reminder screen reads and writes one
        // result bundle.
        RemindViewModel viewModel = new ViewModelProvider(requireActivity()).get(RemindViewModel.class);
        // Without arguments "to_fragment" is null, which never equals "Fragment_Alarm_Mode", so
        // the repeat-rule list is shown.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean alarmModeScreen = "Fragment_Alarm_Mode".equals(args.getString("to_fragment"));
        String key = alarmModeScreen ? "alarm_mode" : "repeat_mode";
        int current = AlarmTimeFormatter.getInt(viewModel.getResult(), key, 0);

        RadioGroup group = new RadioGroup(requireContext());
        int[] values = alarmModeScreen ? new int[] {0, 1} : REPEAT_MODES;
        for (int value : values) {
            RadioButton button = new RadioButton(requireContext());
            // Buttons come from no layout, so a generated id is what lets group.check and
            // findViewById address each one.
            button.setId(View.generateViewId());
            if (alarmModeScreen) {
                button.setText(value == 0 ? R.string.alarm_mode_notification : R.string.alarm_mode_ring);
            } else {
                String text = AlarmTimeFormatter.getRepeatText(requireContext(), value);
                // A null repeat text falls back to the "none" string.
                button.setText(text == null ? getString(R.string.alarm_repeat_none) : text);
            }
            // The tag holds the mode value the listener reads back; the fourth repeat button, for
            // example, holds 5 (every week).
            button.setTag(value);
            group.addView(button);
            // A stored value that is not in the list leaves no button checked.
            if (value == current) {
                group.check(button.getId());
            }
        }
        // Set after the initial check, so preselecting the stored value does not fire it and close
        // the screen.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            Bundle bundle = new Bundle();
            bundle.putInt(key, (Integer) radioGroup.findViewById(checkedId).getTag());
            viewModel.setData(bundle);
            ((ReminderBaseActivity) requireActivity()).closeWithResult(Activity.RESULT_OK);
        });
        return group;
    }
}
