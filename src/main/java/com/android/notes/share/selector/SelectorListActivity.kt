/*
 * Lists folders for adding shared content to an existing note; SelectorActivity opens it by
 * forwarding its intent here. onCreate applies the forced night mode and posts the addition of a
 * ShareSelectorFolderFragment, which receives the sound-recorder flag from that intent. Each exit
 * hook (finish, onBackPressed, onStop and onDestroy) sets ShareStateManager's sharing flag to
 * false, so the flag ends up false whichever of them runs. A result with request code 310 and
 * RESULT_OK refreshes the fragment's list.
 */
package com.android.notes.share.selector

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.vivo.vsync.sdk.R
import com.android.notes.utils.BundleUtils
import com.android.notes.utils.DisplayUtils
import com.android.notes.utils.LogUtils2
import com.android.notes.utils.StaticUtils
import com.android.notes.utils.StatusBarUtils
import sharefolder.ShareSelectorFolderFragment
import state.ShareStateManager

/**
 * 分享到备忘录列表页
 */
class SelectorListActivity : FragmentActivity() {
    private var folderFragment: ShareSelectorFolderFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selector_list)
        StatusBarUtils.setupStatusBar(this, findViewById(R.id.selector_list_container), false, false)
        applyNightMode()
        // The fragment transaction is posted to the decor view instead of being committed directly
        // inside onCreate.
        window.decorView.post { addFolderFragment() }
    }

    override fun finish() {
        LogUtils2.i(TAG, "finish")
        ShareStateManager.getInstance().setSharing(false)
        super.finish()
    }

    override fun onDestroy() {
        LogUtils2.i(TAG, "onDestroy")
        ShareStateManager.getInstance().setSharing(false)
        super.onDestroy()
    }

    override fun onBackPressed() {
        LogUtils2.i(TAG, "onBackPressed")
        super.onBackPressed()
        ShareStateManager.getInstance().setSharing(false)
    }

    override fun onStop() {
        LogUtils2.i(TAG, "onStop")
        ShareStateManager.getInstance().setSharing(false)
        super.onStop()
    }

    private fun addFolderFragment() {
        LogUtils2.i(TAG, "insertExistNote: ")
        // An existing instance is reused, and its arguments are overwritten with a fresh bundle on
        // each call.
        folderFragment = folderFragment ?: ShareSelectorFolderFragment()
        val bundle = Bundle()
        bundle.putBoolean("key_from_share_selector", true)
        // The flag is copied from the forwarded intent and defaults to false when absent.
        bundle.putBoolean("key_from_sound_recorder", BundleUtils.getBoolean(intent, "key_from_sound_recorder", false))
        folderFragment?.also {
            it.arguments = bundle
            // This uses the same tag that SelectorActivity.hasAddedFragment looks up.
            supportFragmentManager.beginTransaction().replace(R.id.selector_list_container, it, "ShareSelectorFolderFragment").commit()
        }
    }

    private fun applyNightMode() {
        val isNightModeOpen = DisplayUtils.isNightModeOpened(this)
        val config = resources.configuration
        if (!isNightModeOpen) {
            config.uiMode = config.uiMode and Configuration.UI_MODE_NIGHT_YES.inv() or Configuration.UI_MODE_NIGHT_NO
        } else {
            config.uiMode = config.uiMode and Configuration.UI_MODE_NIGHT_NO.inv() or Configuration.UI_MODE_NIGHT_YES
        }
        resources.updateConfiguration(config, resources.displayMetrics)
        StaticUtils.updateNightModeFromConfig(config)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils2.i(TAG, "onActivityResult, requestCode=$requestCode, resultCode=$resultCode")
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            310 -> folderFragment?.refreshList()
            else -> {}
        }
    }

    companion object {
        private const val TAG = "SelectorListActivity"
    }

}
