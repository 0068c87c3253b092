/*
 * Shows the notes list from the activity-scoped HomeViewModel so the user can pick one note to
 * share. Each LiveData emission refreshes both the list adapter and the empty-state adapter. A tap
 * on an encrypted note that is still locked first goes through password verification; the note and
 * its position are kept in tempNote and tempPosition until the result arrives. Otherwise the note
 * opens at once. startEditNote2 then sends the note to EditWidget, to a fallback activity, or only
 * shows a toast. onResume asks the view model to reload the notes for the chosen folder.
 */
package com.android.notes.share.selector

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.BaseFragment

import blur.DividerBlurHelper

import com.android.notes.EditWidget
import com.android.notes.R
import com.android.notes.notescard.NotesCardBean
import com.android.notes.utils.NoteActivityUtils
import com.android.notes.utils.SecureSeedUtils
import com.android.notes.utils.DeviceUtils
import com.android.notes.utils.AppLogger
import com.android.notes.utils.SyncProtocolUtils
import com.android.notes.utils.FastScrollerUtils
import com.android.notes.utils.NavigationBarUtils
import com.android.notes.utils.BundleArgUtils
import com.android.notes.utils.NotesUtils
import com.android.notes.utils.StaticUtils
import com.android.notes.widget.NotesVToolbar
import com.torviria.widget.scrollbar.f_2
import com.vivo.springkit.nestedScroll.NestedScrollLayout

import empty.EmptyStateAdapter

import viewmodel.HomeViewModel

import notelist.NotesListAdapter

import privacy.PrivacyManager

class SelectorNoteListFragment : BaseFragment() {
    /**
     * Set in onAttach by a safe cast, so it is null when the context is not an Activity; most
     * launches below go through it.
     */
    private var activity: Activity? = null
    private lateinit var homeViewModel: HomeViewModel
    /**
     * Replaced in initViews by the "key_selected_fold_id" argument, or -1 when that argument is
     * absent. It is passed to both setNotes and loadNotes.
     */
    private var selectedFoldId: Long = 0
    private lateinit var listAdapter: NotesListAdapter
    private lateinit var emptyAdapter: EmptyStateAdapter
    private var fromSoundRecorder = false
    private var activityLauncher: ActivityResultLauncher<Intent>? = null

    // 加密笔记验证通过后要打开的位置和笔记
    private var tempPosition = -1
    private var tempNote: NotesCardBean? = null

    /**
     * Assigned in onCreateView before initViews runs, so updateNavBarHeight sees the inflated
     * root.
     */
    private var rootView: View? = null
    private lateinit var fastScroller: f_2

    private val dividerBlurHelper =
        DividerBlurHelper()


    /**
     * The empty-state view shows only when the emitted list has no items.
     */
    private fun updateEmptyState(notesList: List<NotesCardBean>) {
        emptyAdapter.setEmpty(notesList.isEmpty())
    }

    private fun initViews(view: View?) {
        if (view == null) return
        fromSoundRecorder = BundleArgUtils.getBoolean(arguments, "key_from_sound_recorder", false)
        // If any of these three views is missing or has another type, the method returns here and
        // none of the adapters, view model, launcher or scroller below is assigned.
        val mBaseToolBar = view.findViewById<View>(R.id.notes_selector_toolbar) as? NotesVToolbar ?: return
        val rv = view.findViewById<View>(R.id.rv_notes_list) as? RecyclerView ?: return
        val mScrollLayout = view.findViewById<View>(R.id.selector_scroll) as? NestedScrollLayout
                ?: return

        mBaseToolBar.apply {
            setCenterText(getString(R.string.select_note_to_share))
            setMainTitleViewCenter(false)
            setNavigationIcon(3859)
            // Back pops this fragment and clears the password-showing flag.
            setNavigationOnClickListener { _ ->
                parentFragmentManager.popBackStack()
                PrivacyManager.getInstance().setPasswordShowing(false)
            }
        }
        rv.setLayoutManager(LinearLayoutManager(activity))
        listAdapter = NotesListAdapter(activity, rv)
        emptyAdapter = EmptyStateAdapter(rv, R.layout.selector_note_list_empty)
        // List items come first, so positions below listAdapter.itemCount belong to listAdapter
        // and the empty-state item follows them.
        val concatAdapter = ConcatAdapter(listAdapter, emptyAdapter)
        rv.setAdapter(concatAdapter)

        selectedFoldId = BundleArgUtils.getLong(arguments, "key_selected_fold_id", -1L)
        homeViewModel = ViewModelProvider(requireActivity()).get(
            HomeViewModel::class.java
        )
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. If
        // getNotesLiveData returns null, no observer is added.
        homeViewModel.getNotesLiveData()
            ?.observe(viewLifecycleOwner) { notesList: List<NotesCardBean> ->
                AppLogger.info(
                    "SelectorListFragment",
                    "onCreateView: notesList:" + notesList.size
                )
                updateEmptyState(notesList)
                listAdapter.setNotes(
                    notesList,
                    selectedFoldId
                )
            }

        // Registered during onCreateView, before the fragment is started. The stashed note opens
        // only if all of these hold: the result is RESULT_OK, a note is stashed, the position is
        // in range, and the item at that position still has the same id. For example, with
        // tempPosition 3 and a list that has shrunk to 3 items, nothing opens. The transition
        // animation runs for every result.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val tmpNote = tempNote
            if (result.resultCode == Activity.RESULT_OK && tmpNote != null && tempPosition >= 0 && tempPosition < listAdapter.itemCount) {
                val card = listAdapter.getItem(tempPosition)
                if (card.id == tmpNote.id) {
                    StaticUtils.sendBlurEncryptedContent(context)
                    FastScrollerUtils.isScreenOff = false
                    startEditNote2(card, tempPosition)
                }
            }
            if (DeviceUtils.useFinishTransition()) {
                StaticUtils.transitionFinishAnimationInApplication(
                    requireActivity()
                )
            } else {
                StaticUtils.transitionAnimationInApplication(requireActivity())
            }
        }

        // Positions outside the list adapter's range are ignored.
        listAdapter.setOnItemClickListener { holder, pos ->
            if (pos < 0 || pos >= listAdapter.itemCount) return@setOnItemClickListener

            val note = listAdapter.getItem(pos)
            onNoteClicked(note, pos)
        }

        // rootView is already set here, because onCreateView assigns it before calling initViews.
        updateNavBarHeight(rootView)

        // 初始化 FastScroller（使用公共工具类）
        fastScroller = FastScrollerUtils.createFastScroller(rv)

        // 设置分隔线/模糊效果
        val act = activity
        if (act != null) {
            // The helper gets the scroll layout and list, plus a callback that forwards each
            // offset to fastScroller. This runs only when an Activity is attached.
            dividerBlurHelper.setup(
                act, mBaseToolBar, mScrollLayout, rv
            ) { offset: Float -> fastScroller.y(offset) }
        }
        setupFastScroller(rv)
    }

    /**
     * Unencrypted notes, and encrypted notes while unlocked, open directly. A stored open count of
     * -1 becomes 0 and is saved; any other count is left unchanged. Otherwise the note is stashed
     * and password verification is launched through activityLauncher. onNoteAccessed runs in both
     * cases.
     */
    private fun onNoteClicked(note: NotesCardBean, position: Int) {
        if (!note.isEncrypted || PrivacyManager.getInstance().isUnlocked()) {
            startEditNote2(note, position)
            StaticUtils.sendShowEncryptedContent(context)
            var openTimes = NotesUtils.getOpenTimes(activity)
            if (openTimes == -1) {
                openTimes += 1
                NotesUtils.setOpenTimes(openTimes)
            }
        } else {
            AppLogger.debug("SelectorListFragment", "---launchSettings---")
            tempNote = note
            tempPosition = position
            val intent = activity?.intent
            // This writes into the host activity's own intent, the same intent that
            // launchEditActivity later re-targets and sends.
            intent?.putExtra("first_time_check", false)
            NotesUtils.startPasswordVerify(activityLauncher)
            StaticUtils.transitionAnimationInApplication(
                requireActivity()
            )
        }
        PrivacyManager.getInstance().onNoteAccessed()
    }

    /**
     * Passes the list's top and bottom padding and the disabled-item colour to the scroller. One
     * call is deferred with post until the list has been laid out, and another runs on every
     * layout change of the list.
     */
    private fun setupFastScroller(rv: RecyclerView) {
        fastScroller.P(rv.paddingTop, rv.paddingBottom)
        fastScroller.M(resources.getColor(R.color.color_disabled_item))
        fastScroller.N(true)
        rv.post { fastScroller.O(true) }
        rv.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            fastScroller.x()
        }
    }

    /**
     * Sets the nav_view height to the system navigation bar height when the bar is visible,
     * otherwise to 0. It is re-run on configuration changes.
     */
    private fun updateNavBarHeight(rootView: View?) {
        if (rootView == null) return

        val navigationBarView = rootView.findViewById<View>(R.id.nav_view) ?: return
        val params = navigationBarView.layoutParams
        params.height =
            if (NavigationBarUtils.isNavigationBarVisible(activity)) StaticUtils.getNavigationBarHeight() else 0

    }

    /**
     * The passed bean is only null-checked and logged; the note acted on is re-read from
     * listAdapter at the given position. Handwritten notes only show a toast and the host stays
     * open. Notes with a supported sync protocol open in EditWidget. Other notes open
     * NoteCommonActivity with a fresh seed in a new task. In both of those cases the host activity
     * then finishes.
     */
    private fun startEditNote2(notesCardBean: NotesCardBean?, position: Int) {
        AppLogger.info(
            "SelectorListFragment",
            "startEditNote() notesCardBean = " + notesCardBean?.id + ", position = " + position
        )
        if (notesCardBean == null) {
            AppLogger.debug("SelectorListFragment", "notesCardBean == null ")
            return
        }
        val localNotesCardBean = listAdapter.getItem(position)

        if (localNotesCardBean.isIsHandwrittenNote()) {
            Toast.makeText(activity, R.string.share_pic_not_support, Toast.LENGTH_SHORT).show()
        } else {
            if (SyncProtocolUtils.isSupported(localNotesCardBean.syncProtocolVersion)) {
                //支持
                launchEditActivity(position, localNotesCardBean)
                this.activity?.finish()
            } else {
                //不支持
                val intent = Intent().setClassName(requireContext(), "com.android.notes.NoteCommonActivity")
                intent.putExtra(
                    "come_type",
                    "review_nosupport_note"
                )
                intent.putExtra("secure_seed", SecureSeedUtils.createSeed())
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                NoteActivityUtils.applyTransition(activity)
                this.activity?.finish()
            }
        }
    }

    /**
     * Reuses the host activity's intent, pointing it at EditWidget and adding the note's id,
     * position and folder as extras. The id and folderId are widened to Long. It returns silently
     * when there is no activity or intent, and any exception thrown while launching is only
     * logged.
     */
    private fun launchEditActivity(position: Int, notesCardBean: NotesCardBean) {
        try {
            PrivacyManager.getInstance().setPasswordShowing(false)
            val activity = this.activity
            val intent = activity?.intent ?: return
            intent.setComponent(ComponentName(activity, EditWidget::class.java))
            val bundle = Bundle().apply {
                putLong("id", notesCardBean.id.toLong())
                putInt("position", position)
                putLong("folderID", notesCardBean.folderId.toLong())
                putString("folderguid", notesCardBean.folderGuid)
                putBoolean("key_share_note_exist", true)
                putBoolean("key_from_sound_recorder", this@SelectorNoteListFragment.fromSoundRecorder)
            }
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            AppLogger.error("SelectorListFragment", "---startEditNote Exception !---", e)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = context as? Activity
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateNavBarHeight(rootView)
    }

    /**
     * initViews runs on every view creation, so the observer, launcher and listeners are set up
     * again each time.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLogger.info("SelectorListFragment", "onCreateView")
        rootView = inflater.inflate(R.layout.selector_note_list_fragment, container, false)
        initViews(rootView)
        return rootView
    }

    /**
     * Hiding the fragment clears the password-showing flag, as the back button does.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.info("SelectorListFragment", "onHiddenChanged,hidden:" + hidden)
        if (hidden) {
            PrivacyManager.getInstance().setPasswordShowing(false)
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.info("SelectorListFragment", "onResume")
        // The reloaded list arrives through the observer set in initViews, which updates the
        // adapter and the empty state.
        homeViewModel.loadNotes(selectedFoldId)
    }
}
