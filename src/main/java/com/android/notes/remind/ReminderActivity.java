/*
 * Concrete reminder screen; all of its behaviour comes from the inherited base activity.
 */
package com.android.notes.remind;

public class ReminderActivity extends ReminderBaseActivity {

}
