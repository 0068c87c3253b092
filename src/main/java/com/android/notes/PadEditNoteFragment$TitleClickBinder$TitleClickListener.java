/*
 * Counts taps on a dialog title in the fragment's mClickPosition and answers with toasts,
 * revealing the backup view and calling FeatureUnlockUtils.unlock on the seventh tap.
 */
package com.android.notes;

import android.view.View;
import android.widget.Toast;

import com.android.notes.utils.FeatureUnlockUtils;

class PadEditNoteFragment$TitleClickBinder$TitleClickListener implements View.OnClickListener {
    final PadEditNoteFragment$TitleClickBinder this$1;
    final View val$backup;

    PadEditNoteFragment$TitleClickBinder$TitleClickListener(PadEditNoteFragment$TitleClickBinder titleClickBinder, View view) {
        this.this$1 = titleClickBinder;
        this.val$backup = view;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Cancels the previous toast so that rapid taps replace it instead of queueing several.
        if (this.this$1.toast != null) {
            this.this$1.toast.cancel();
        }
        this.this$1.this$0.mClickPosition = this.this$1.this$0.mClickPosition + 1;
        // Taps one and two are silent. For taps three to six the toast shows the remaining count 7
        // - n, so the third tap shows 4, and the plural resource picks its form from that number.
        if (this.this$1.this$0.mClickPosition > 2 && this.this$1.this$0.mClickPosition < 7) {
            this.this$1.toast = Toast.makeText(this.this$1.this$0.mActivity, this.this$1.this$0.getResources().getQuantityString(R.plurals.debug_toast_text, 7 - this.this$1.this$0.mClickPosition, Integer.valueOf(7 - this.this$1.this$0.mClickPosition)), Toast.LENGTH_SHORT);
            this.this$1.toast.show();
        } else if (this.this$1.this$0.mClickPosition == 7) {
            this.val$backup.setVisibility(View.VISIBLE);
            FeatureUnlockUtils.unlock();
        } else if (this.this$1.this$0.mClickPosition > 7) {
            this.this$1.toast = Toast.makeText(this.this$1.this$0.mActivity, this.this$1.this$0.mActivity.getString(R.string.debug_toast_text_over), Toast.LENGTH_SHORT);
            this.this$1.toast.show();
        }
    }
}
