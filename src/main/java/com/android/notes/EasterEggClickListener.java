/*
 * Counts taps on a dialog title through the fragment's pendingAction field, so the count lives on
 * the fragment rather than on this listener.
 */
package com.android.notes;

import android.view.View;
import android.widget.Toast;

import com.android.notes.utils.StatisticsUtils;

class EasterEggClickListener implements View.OnClickListener {
    final EasterEggSetupTask this$1;
    final View val$titleContainer;

    EasterEggClickListener(EasterEggSetupTask easterEggSetupTask, View view) {
        this.this$1 = easterEggSetupTask;
        this.val$titleContainer = view;
    }

    @Override
    public void onClick(View view) {
        // Cancelling the previous toast first keeps rapid taps from stacking toasts; each branch
        // below replaces it.
        if (this.this$1.toast != null) {
            this.this$1.toast.cancel();
        }
        this.this$1.fragment.pendingAction++;
        // Taps 3 to 6 show a countdown of 7 minus the count. For example, the 4th tap passes 3 as
        // both the plural quantity and the format argument. Taps 1 and 2 show nothing.
        if (this.this$1.fragment.pendingAction > 2 && this.this$1.fragment.pendingAction < 7) {
            EasterEggSetupTask easterEggSetupTask = this.this$1;
            easterEggSetupTask.toast = Toast.makeText(easterEggSetupTask.fragment.getContext(), this.this$1.fragment.getResources().getQuantityString(2131623987, 7 - this.this$1.fragment.pendingAction, Integer.valueOf(7 - this.this$1.fragment.pendingAction)), Toast.LENGTH_SHORT);
            this.this$1.toast.show();
        } else if (this.this$1.fragment.pendingAction == 7) {
            // Since the counter only grows, the unlock is recorded exactly
            // once.
            this.val$titleContainer.setVisibility(View.VISIBLE);
            StatisticsUtils.onEasterEggUnlocked();
        } else if (this.this$1.fragment.pendingAction > 7) {
            EasterEggSetupTask easterEggSetupTask2 = this.this$1;
            easterEggSetupTask2.toast = Toast.makeText(easterEggSetupTask2.fragment.getContext(), this.this$1.fragment.context.getString(2131756769), Toast.LENGTH_SHORT);
            this.this$1.toast.show();
        }
    }
}
