/*
 * Builds its whole view in code and reads and writes one Bundle through a RemindViewModel shared
 * with the host activity. Each new value from getData goes to bind, which fills the wheel and the
 * two value rows. Opening a choice screen copies getResult, adds the wheel's time and the target
 * screen, stores that copy with setData, and asks the host to swap fragments. Done and delete each
 * build a fresh bundle, update the AlarmInfo from getResult when there is one, store it with
 * setData, and close the host with RESULT_OK.
 */
package com.android.notes.remind.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.notes.R;
import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.remind.ReminderBaseActivity;

import java.util.Calendar;

import alarmformat.AlarmTimeFormatter;
import remindmodel.RemindViewModel;

/**
 * The set-reminder screen: a date and time wheel, the alarm mode and the repeat rule (each opens
 * its choice screen), and cancel, delete and done. Done stores "alarm_time" (and the chosen
 * values in "alarm_info") and closes the screen with RESULT_OK; delete returns "is_delete".
 */
public class SetReminderFragment extends Fragment {

    /**
     * Obtained from the activity's ViewModelProvider, so it belongs to the host activity and not
     * to this fragment or its view.
     */
    private RemindViewModel viewModel;
    private BBKNoteAlarmTimePicker timePicker;
    private TextView modeText;
    private TextView repeatText;

    public static SetReminderFragment newInstance() {
        return new SetReminderFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity()).get(RemindViewModel.class);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        timePicker = new BBKNoteAlarmTimePicker(requireContext());
        // builds the picker's calendars and wheels, which setDate needs
        timePicker.setCyclic(false);
        root.addView(timePicker);

        // The row's title is fixed; the returned value TextView is what bind later fills with the
        // current mode or repeat text.
        modeText = addRow(root, R.string.alarm_remind, v -> openChoice("Fragment_Alarm_Mode"));
        repeatText = addRow(root, R.string.reminder, v -> openChoice("Fragment_Repeat_Mode"));

        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setGravity(Gravity.CENTER);
        // Cancel calls setData with nothing, so the host closes with RESULT_CANCELED and no new
        // bundle.
        addButton(buttons, R.string.cancel, v -> host().closeWithResult(Activity.RESULT_CANCELED)).setId(R.id.cancel);
        addButton(buttons, R.string.delete, v -> onDelete()).setId(R.id.delete);
        addButton(buttons, R.string.done, v -> onDone()).setId(R.id.done);
        root.addView(buttons);

        // Observing with the view's lifecycle owner stops calls to bind once this view is
        // destroyed, so bind never touches the views of an older onCreateView.
        viewModel.getData().observe(getViewLifecycleOwner(), this::bind);
        return root;
    }

    private ReminderBaseActivity host() {
        return (ReminderBaseActivity) requireActivity();
    }

    private TextView addRow(LinearLayout root, int titleRes, View.OnClickListener listener) {
        LinearLayout row = new LinearLayout(requireContext());
        TextView title = new TextView(requireContext());
        title.setText(titleRes);
        TextView value = new TextView(requireContext());
        value.setGravity(Gravity.END);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.setOnClickListener(listener);
        root.addView(row);
        return value;
    }

    private Button addButton(LinearLayout buttons, int textRes, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setText(textRes);
        button.setOnClickListener(listener);
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * The time shown comes from "alarm_time" if it is above 0, else from the AlarmInfo's time,
     * else an hour from now: with both missing at 10:00 the wheel shows 11:00 (now plus 3,600,000
     * ms).
     */
    private void bind(Bundle data) {
        long alarmTime = data.getLong("alarm_time", -1);
        AlarmInfo alarmInfo = data.getParcelable("alarm_info");
        if (alarmTime <= 0 && alarmInfo != null) {
            alarmTime = alarmInfo.getAlarmTime();
        }
        if (alarmTime <= 0) {
            // no reminder yet: an hour from now
            alarmTime = System.currentTimeMillis() + 3600000L;
        }
        // The flag is missing the first time, so it reads as true; it is then set to false in the
        // same bundle, so a later bind of that bundle leaves the wheel where the user turned it.
        if (data.getBoolean("init_timer_picker", true)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarmTime);
            timePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), null);
            data.putBoolean("init_timer_picker", false);
        }
        int alarmMode = AlarmTimeFormatter.getInt(data, "alarm_mode", 0);
        // Mode 0 shows the notification text; any other value shows ring.
        modeText.setText(alarmMode == 0 ? R.string.alarm_mode_notification : R.string.alarm_mode_ring);
        String repeat = AlarmTimeFormatter.getRepeatText(requireContext(), AlarmTimeFormatter.getInt(data, "repeat_mode", 0));
        // getRepeatText can return null, and a null repeat clears the row.
        repeatText.setText(repeat == null ? "" : repeat);
    }

    /**
     * clear() resets seconds and milliseconds to zero, so the time saved is on the whole minute.
     * The month goes back to Calendar as the picker returns it, the same 0-based value bind gave
     * it.
     */
    private long pickedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(timePicker.getYear(), timePicker.getMonth(), timePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return calendar.getTimeInMillis();
    }

    private void openChoice(String toFragment) {
        // The result is copied before it is changed, so the bundle that getResult returned is left
        // as it was.
        Bundle bundle = new Bundle(viewModel.getResult());
        // Keeps the wheel's current time in the stored data, so it is not lost while the choice
        // screen is open.
        bundle.putLong("alarm_time", pickedTime());
        bundle.putString("to_fragment", toFragment);
        viewModel.setData(bundle);
        host().replaceFragment(bundle);
    }

    private void onDone() {
        Bundle bundle = new Bundle();
        long alarmTime = pickedTime();
        bundle.putLong("alarm_time", alarmTime);
        bundle.putBoolean("is_delete", false);
        Bundle result = viewModel.getResult();
        AlarmInfo alarmInfo = result.getParcelable("alarm_info");
        // Mode and repeat are read from the result bundle rather than from the row texts; with no
        // AlarmInfo, only "alarm_time" and "is_delete" are returned.
        if (alarmInfo != null) {
            alarmInfo.updateAlarm(alarmTime, AlarmTimeFormatter.getInt(result, "alarm_mode", 0),
                    AlarmTimeFormatter.getInt(result, "repeat_mode", 0));
            bundle.putParcelable("alarm_info", alarmInfo);
        }
        viewModel.setData(bundle);
        host().closeWithResult(Activity.RESULT_OK);
    }

    private void onDelete() {
        Bundle bundle = new Bundle();
        bundle.putLong("alarm_time", 0);
        bundle.putBoolean("is_delete", true);
        AlarmInfo alarmInfo = viewModel.getResult().getParcelable("alarm_info");
        if (alarmInfo != null) {
            // Zero time, mode and repeat mark the AlarmInfo as having no reminder, matching the
            // "alarm_time" of 0 above.
            alarmInfo.updateAlarm(0, 0, 0);
            bundle.putParcelable("alarm_info", alarmInfo);
        }
        viewModel.setData(bundle);
        host().closeWithResult(Activity.RESULT_OK);
    }
}
