/*
 * Handles content shared into notes. onCreate starts a background count of notes, forces the
 * night-mode setting onto the resources and reads the launching package. Once privacy consent is
 * in place, it either opens the handwriting editor at once for the vtouch caller or shows a choice
 * dialog after 150 ms. Each choice retargets this activity's own launch intent at EditWidget or
 * SelectorListActivity, starts it and finishes this activity. The note count is passed to the UI
 * thread through a volatile flag and a latch, which the existing-note choice waits on for up to
 * 240 ms.
 */
package com.android.notes.share.selector

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.Toast
import com.android.notes.EditWidget
import com.android.notes.NotesBaseApplication
import com.android.notes.db.VivoNotesContract
import com.android.notes.notestask.NoteTaskUtils
import com.android.notes.utils.BundleUtils
import com.android.notes.utils.DelayedRunner
import com.android.notes.utils.DeviceUtils3
import com.android.notes.utils.DialogTitleUtils
import com.android.notes.utils.DisplayUtils
import com.android.notes.utils.LogUtils2
import com.android.notes.utils.NotesUtils
import com.android.notes.utils.PrivacyUtils
import com.android.notes.utils.ReferrerTracker
import com.android.notes.utils.ScreenUtils
import com.android.notes.utils.ShareConstants
import com.android.notes.utils.StaticUtils
import com.android.notes.utils.StatisticsUtils
import com.android.notes.utils.StatusBarUtils
import com.android.notes.utils.ThreadUtils
import com.torviria.widget.dialog.VDialog
import com.torviria.widget.dialog.o_2
import com.vivo.vsync.sdk.R
import debug.DebugUtils
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 分享到备忘录时主要处理逻辑业务
 */
class SelectorActivity : TaskCheckActivity() {
    companion object {
        const val TAG = "SelectorActivity"
    }

    private lateinit var mViewMainPanel: FrameLayout
    private lateinit var mSelectDialog: VDialog
    /**
     * Created in queryNoteCountAsync and counted down exactly once, in a finally block, so a
     * waiter is released even when the query throws.
     */
    private lateinit var mCountDownLatch: CountDownLatch
    private var fromSoundRecorder = false
    private var fromVTouch = false
    /**
     * Becomes true only after the dialog window first gains focus and is never reset. From then
     * on, an ACTION_DOWN reaching the activity finishes it.
     */
    private var interceptEvent = false

    @Volatile
    private var hasNotes: Boolean = true

    /**
     * Nothing in this class reassigns it, so isFreeformCheckEnabled reports true.
     */
    private var enabled = true

    /**
     * Replaced in initLaunchParams by the referrer. It is then compared against the sound
     * recorder, vtouch and clear-cache packages.
     */
    private var callingPackage: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selector)
        DebugUtils.logStep(false, "SelectorActivity  onCreate")
        StatusBarUtils.setupStatusBar(
            this,
            findViewById(R.id.select_main_panel),
            false,
            false
        )
        // Started before anything else so the count has a head start. The latch it creates must
        // exist before any dialog click awaits it.
        queryNoteCountAsync()
        LogUtils2.i(TAG, "onCreate:")
        applyNightModeConfig()
        // Must run before initViews, because fromVTouch, set here, decides whether the dialog is
        // shown at all.
        initLaunchParams()
        initViews()
    }

    private fun updateBackground() {
        val isSupport = ScreenUtils.isLargeScreen(this)
        if (isSupport) {
            // Large screens get an opaque background color; other screens stay transparent. This
            // is recomputed on every configuration change.
            mViewMainPanel.setBackgroundResource(R.color.color_background_view)
        } else {
            mViewMainPanel.setBackgroundResource(R.color.transparent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateBackground()
    }

    override fun onStop() {
        LogUtils2.i(TAG, "onStop")
        super.onStop()
        // onStop finishes the activity every time. When the application's activityCount is above
        // 1, only this activity finishes; otherwise the whole task is removed. The cancel paths in
        // showShareDialog repeat the same rule.
        if (NotesBaseApplication.getInstance().activityCount > 1) {
            finish()
        } else {
            finishAndRemoveTask()
        }
    }

    override fun finish() {
        LogUtils2.i(TAG, "finish")
        super.finish()
    }

    override fun onDestroy() {
        LogUtils2.i(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onBackPressed() {
        LogUtils2.i(TAG, "onBackPressed")
        super.onBackPressed()
    }

    @Suppress("DEPRECATION")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        LogUtils2.v(TAG, "onTouchEvent:activity process event!!!, mInterceptEvent:$interceptEvent,$event")
        // Reacts only to ACTION_DOWN, and only after interceptEvent has been set. The event is
        // still passed to the superclass afterwards.
        if (interceptEvent && event != null && event.actionMasked == MotionEvent.ACTION_DOWN) {
            finish()
        }
        return super.onTouchEvent(event)
    }

    override val isFreeformCheckEnabled: Boolean
        get() = enabled

    private fun queryNoteCountAsync() {
        mCountDownLatch = CountDownLatch(1)
        ThreadUtils.runInBackground({
            var cursor: Cursor? = null
            try {
                // Fetches only _id for the selection from NoteTaskUtils.getNoteSelection(-1L). A
                // count of 0 sets hasNotes to false, and the existing-note choice then shows a
                // toast instead of opening the list.
                cursor = contentResolver.query(
                    VivoNotesContract.Note.CONTENT_URI,
                    arrayOf("_id"),
                    NoteTaskUtils.getNoteSelection(-1L),
                    null, null
                )
                // cursor 为空时按存在笔记处理
                hasNotes = (cursor?.count ?: 1) > 0
            } catch (e: Exception) {
                LogUtils2.d(TAG, "updateNoteNum:", e)
            } finally {
                DisplayUtils.closeCloseable(cursor)
                mCountDownLatch.countDown()
            }

        })
    }

    private fun getShareSource(): String {
        val callingPkgName = BundleUtils.getString(intent, "__callingPkgName", "")
        // A missing __callingPkgName extra defaults to "", which yields "1". The result feeds the
        // global_share extra, the KEY_SHARE_FROM_WHERE bundle value and every statistics map.
        return if (TextUtils.equals(callingPkgName, "com.vivo.globaldragdrop")) {
            "2" // 如果来自globaldragdrop，返回2
        } else {
            "1" // 默认返回1
        }
    }

    private fun initViews() {
        mViewMainPanel = findViewById<FrameLayout>(R.id.select_main_panel)!!
        // When a fragment with either selector tag is already present, initViews sets only the
        // background and starts neither the dialog nor the editor.
        val hasAnyAddedFragment = hasAddedFragment()
        LogUtils2.i(TAG, "initViews: hasAnyAddedFragment=$hasAnyAddedFragment")
        updateBackground()
        if (!hasAnyAddedFragment) {
            val authorized = PrivacyUtils.isAuthorized(this)
            if (!authorized) {
                LogUtils2.i(TAG, "initViews: show protocol dialog...")
                NotesUtils.requestPrivacyAuth(this) { result: Int? ->
                    LogUtils2.i(TAG, "initViews: showFirstPermissionDialog result:$result")
                    // Only DENIED finishes the activity. Any other result, including null,
                    // continues exactly as the already-authorized branch does.
                    if (result == PrivacyUtils.AuthState.DENIED.value) {
                        finish()
                    } else {
                        if (fromVTouch) {
                            insertHandwrittenNote(false)
                        } else {
                            showDialogDelayed()
                        }
                    }
                }
            } else {
                if (fromVTouch) {
                    insertHandwrittenNote(false)
                } else {
                    showDialogDelayed()
                }
            }
        }
    }

    private fun hasAddedFragment(): Boolean {
        // Elvis binds tighter than !=, so this evaluates to (first lookup ?: second lookup) !=
        // null. It is true when either tag is found.
        return supportFragmentManager.findFragmentByTag("ShareSelectorFolderFragment")
            ?: supportFragmentManager.findFragmentByTag("SelectorListFragment") != null
    }

    private fun initLaunchParams() {
        ReferrerTracker.recordReferrer(this, intent)
        if (getShareSource() == "1") {
            // This extra is written on the activity's own intent, so it travels with that intent
            // when insertExistNote or insertNewNote forwards it.
            intent.putExtra("com.vivo.global_share", "com.vivo.global_share")
        }
        callingPackage = StaticUtils.getReferrerViaReflection(this)
        fromSoundRecorder = callingPackage == ShareConstants.SOUND_RECORDER_PACKAGE
        fromVTouch = callingPackage == "com.vivo.vtouch"
        LogUtils2.i(TAG, "initLaunchParams: mFromSoundRecorder = $fromSoundRecorder" +
            ",mFromVTouch = $fromVTouch,callingPackage = $callingPackage")
        ReferrerTracker.reportReferrer(this, intent, callingPackage)
    }

    private fun showDialogDelayed() {
        // 延迟展示弹窗
        mViewMainPanel.postDelayed({
            showDialogNow()
        }, 150)
    }

    private fun showDialogNow() {
        showShareDialog(DeviceUtils3.isTablet())
    }

    private fun insertExistNote() {
        // canClearCache is false only when the referrer equals CLEAR_CACHE_PACKAGE. Here it is
        // used only for logging.
        val canClearCache = ShareConstants.CLEAR_CACHE_PACKAGE != callingPackage
        LogUtils2.i(TAG, "insertExistNote: canClearCache = $canClearCache")
        DebugUtils.logStep(canClearCache, "insertExistNote")
        // This is the activity's own intent object, not a copy, so the extras and component set
        // below change getIntent() as well.
        val intent = intent
        intent.putExtra("key_from_sound_recorder", fromSoundRecorder)
        intent.setComponent(ComponentName(this, SelectorListActivity::class.java))
        val bundle = Bundle()
        bundle.putString("KEY_SHARE_FROM_WHERE", getShareSource())
        intent.putExtras(bundle)
        // Assigning flags replaces all flags on the incoming intent with just the read-URI grant.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(intent)
        finish()
    }

    private fun insertHandwrittenNote(draw: Boolean) {
        // The handwritten flag is always true on this path, and draw becomes the unbound-note flag.
        insertNewNote(true, draw)
    }

    /**
     * boolean becomes key_share_note_handwritten and unBoundNote becomes
     * key_share_unbound_note_handwritten. Phone "new note" passes (false, false), tablet entry 0
     * passes (true, false) and tablet entry 1 passes (true, true).
     */
    private fun insertNewNote(boolean: Boolean, unBoundNote: Boolean) {
        LogUtils2.i(TAG, "insertNewNote:")
        DebugUtils.logStep(true, "insertNewNote")
        val intent: Intent = getIntent()
        intent.putExtra("key_from_sound_recorder", fromSoundRecorder)
        intent.setComponent(ComponentName(this, EditWidget::class.java))
        // On tablets the flags are replaced with clear-task, new-task and read-grant. On other
        // devices the incoming flags are kept unchanged.
        if (DeviceUtils3.isTablet()) {
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        val bundle = Bundle()
        bundle.putBoolean("key_from_share_way", true)
        bundle.putBoolean("key_share_note_handwritten", boolean)
        bundle.putBoolean("key_share_unbound_note_handwritten", unBoundNote)
        bundle.putString("KEY_SHARE_FROM_WHERE", getShareSource())
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }

    private fun reportShareClick(btn: Int) {
        val map = HashMap<String, String>()
        // The btm_name codes used in this class are 0 for cancel, 1 for new note, 2 for existing
        // note, 3 for draw and 4 for the external folder.
        map["btm_name"] = btn.toString()
        map["from"] = getShareSource()
        StatisticsUtils.reportEvent("040|14|9|10", true, map)
    }

    private fun applyNightModeConfig() {
        val nightModeOpened = DisplayUtils.isNightModeOpened(this)
        val config = resources.configuration
        if (!nightModeOpened) {
            // The infix calls run left to right, so this computes (uiMode and not NIGHT_YES) or
            // NIGHT_NO. For example, uiMode 0x21 becomes 0x01 and then 0x11. The else branch does
            // the reverse, turning 0x11 into 0x21.
            config.uiMode = config.uiMode and Configuration.UI_MODE_NIGHT_YES.inv() or Configuration.UI_MODE_NIGHT_NO
        } else {
            config.uiMode = config.uiMode and Configuration.UI_MODE_NIGHT_NO.inv() or Configuration.UI_MODE_NIGHT_YES
        }
        resources.updateConfiguration(config, resources.displayMetrics)
        StaticUtils.updateNightModeFromConfig(config)
    }

    /**
     * The caller passes DeviceUtils3.isTablet(). Tablets get three entries, and other devices get
     * two.
     */
    private fun showShareDialog(supportsDrawingAndFolder: Boolean) {
        val intent: Intent = getIntent()
        LogUtils2.i(TAG, "showDialog: mimeType: " + intent.type)
        @Suppress("GrazieInspection")
        val listItemName =
            if (supportsDrawingAndFolder) {
                arrayOf(
                    getString(R.string.share_draw_to_notes),
                    getString(R.string.share_draw_to_external_folder),
                    getString(R.string.share_insert_to_exist_note)
                )
            } else {
                arrayOf(
                    getString(R.string.share_insert_into_new_note),
                    getString(R.string.share_insert_to_exist_note)
                )
            }

        val dialog = o_2(this, -4)
            .Q(R.string.share_to_notes_title)
            .y(listItemName) { d, index ->
                LogUtils2.i(TAG, "showDialog: click which:$index")
                // Set to true before any branch runs. It is turned back to false only where the
                // no-notes toast keeps this activity open.
                mSelectDialog.setDismissAnimation(true)
                if (supportsDrawingAndFolder) {
                    // Entries 0 and 1 both go through insertHandwrittenNote and differ only in the
                    // unbound-note flag. Entry 2 is the existing-note path.
                    when (index) {
                        0 -> {
                            insertHandwrittenNote(false)
                            reportShareClick(3)
                        }
                        1 -> {
                            insertHandwrittenNote(true)
                            reportShareClick(4)
                        }
                        2 -> {
                            // Blocks the UI thread for at most 240 ms. If the count is still
                            // pending when the wait ends, hasNotes is still true and the note list
                            // opens.
                            mCountDownLatch.await(240, TimeUnit.MILLISECONDS)
                            if (!hasNotes) {
                                mSelectDialog.setDismissAnimation(false)
                                Toast.makeText(this, R.string.share_dialog_not_has_notes, Toast.LENGTH_SHORT).show()
                                // Returning here leaves the activity open after the toast; nothing
                                // is started or reported.
                                return@y
                            }
                            insertExistNote()
                            reportShareClick(2)
                        }
                    }
                } else {
                    when (index) {
                        0 -> {
                            insertNewNote(false, false)
                            reportShareClick(1)
                        }
                        1 -> {
                            mCountDownLatch.await(240, TimeUnit.MILLISECONDS)
                            if (!hasNotes) {
                                mSelectDialog.setDismissAnimation(false)
                                Toast.makeText(this, R.string.share_dialog_not_has_notes, Toast.LENGTH_SHORT).show()
                                return@y
                            }
                            insertExistNote()
                            reportShareClick(2)
                        }
                    }
                }
            }
            .setNegativeButton(getString(R.string.statement_cancel)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Cancelling reports code 0 and then finishes using the same activityCount rule as
                // onStop.
                reportShareClick(0)
                if (NotesBaseApplication.getInstance().activityCount > 1) {
                    this@SelectorActivity.finish()
                } else {
                    this@SelectorActivity.finishAndRemoveTask()
                }
            }
            .setOnDismissListener { LogUtils2.i(TAG, "initViews, onDismiss: ") }
            .setOnCancelListener {
                LogUtils2.i(TAG, "initViews, onCancel: ")
                // A cancel of the dialog reports 0 as well and then applies the same finish rule.
                reportShareClick(0)
                if (NotesBaseApplication.getInstance().activityCount > 1) {
                    this@SelectorActivity.finish()
                } else {
                    this@SelectorActivity.finishAndRemoveTask()
                }
            }
            .create()
        dialog.setOnShowListener {
            val map = HashMap<String, String>()
            map["from"] = getShareSource()
            StatisticsUtils.reportEvent("040|14|9|7", true, map)
        }
        dialog.setWindowFocusListener {
            LogUtils2.i(TAG, "initViews,setOnWindowFocusChangeListener,hasFocus:$it")
            if (it) {
                // Only ever set to true here, which arms the ACTION_DOWN check in onTouchEvent.
                interceptEvent = true
            }
        }
        // Assigned before show because the click handler and fixDialogLayout both read this
        // lateinit field.
        mSelectDialog = dialog
        dialog.show()
        // The title is adjusted 300 ms after show, through DialogTitleUtils.
        DelayedRunner.postDelayed({ fixDialogLayout() }, 300)
    }

    private fun fixDialogLayout() {
        DialogTitleUtils.adjustDialogTitle(mSelectDialog, this)
    }
}
