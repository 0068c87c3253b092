/*
 * Shows captured pictures in a horizontal pager and lets the user delete one or hand-correct its
 * crop corners, then returns any changed list to CameraScanActivity on exit. PictureAdapter binds
 * each page, stores its holder in holderCache under its position and asks PicturePresenter to load
 * the picture. The presenter later calls showPicture, which looks the holder up again and either
 * animates from locationRect or fits the image once. Page changes update currentPosition and
 * scaleCropView, which deletion and correction mode act on. Back, from the dispatcher or the title
 * button, first leaves correction mode; otherwise the current page animates toward its computed
 * rect, and the fragment is popped from that animation's onCancel callback.
 */
package com.vivo.camerascan

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.notes.utils.BundleArgUtils
import com.vivo.camerascan.presenter.PicturePresenter
import com.vivo.camerascan.utils.CameraScanFiles
import com.vivo.camerascan.utils.CommonUtils
import com.vivo.camerascan.utils.ScreenUtils
import com.vivo.camerascan.utils.WeakValueSparseArray
import com.vivo.camerascan.view.ImageTextButton
import com.vivo.camerascan.view.ScaleCropImageView
import java.util.Arrays

/**
 * 图片预览类
 */
class PicturePreviewFragment : Fragment(), View.OnClickListener {

    private var deleteButton: ImageTextButton? = null

    private var manualCorrectionButton: ImageTextButton? = null

    private var picturePager: ViewPager2? = null

    private var scaleCropView: ScaleCropImageView? = null

    private var titleBackButton: ImageView? = null

    private var titleText: TextView? = null

    private var titleCompleteButton: ImageView? = null

    /**
     * Assigned in onAttach by casting the host, so attaching to any other activity type throws
     * ClassCastException.
     */
    lateinit var mActivity: CameraScanActivity

    /**
     * Assigned in initViews; the delete branch of onClick reads its itemCount.
     */
    private lateinit var mPictureAdapter: PictureAdapter

    /**
     * Comes from the "location_info" argument; when it is null there is no entry animation and
     * computeCropRect returns null.
     */
    private var locationRect: RectF? = null

    /**
     * While true, showPicture animates from locationRect instead of calling setupScaleImage.
     */
    private var hasLocationInfo = false

    /**
     * Set by a delete or by a saved correction; only then does finishPreview pass picturePaths
     * back to the activity.
     */
    private var dataChanged = false  // 数据是否被修改

    // 手工矫正模式
    private var manualCorrectionMode = false

    /**
     * Filled by bindItem; getViewHolder returns null for a position that has no entry.
     */
    private val holderCache = WeakValueSparseArray<PictureViewHolder>()

    /**
     * The adapter's item count reads this list directly, so each removal must be followed by a
     * notify call.
     */
    private val picturePaths = arrayListOf<String>()

    /**
     * Stays -1 until readArguments runs, then follows onPageSelected.
     */
    private var currentPosition = -1

    /**
     * Fixed at open time; computeCropRect offsets each page's rect from this index.
     */
    private var initialPosition = -1

    /**
     * Enabled from the start, so every back press is intercepted until finishPreview removes this
     * callback.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (manualCorrectionMode) {
                exitCorrectionMode(false)
            } else {
                finishPreview()
            }
        }
    }

    private val presenterLazy: Lazy<PicturePresenter> = lazy {
        PicturePresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity as CameraScanActivity
        // Added without a lifecycle owner, so it stays registered until remove() is called in
        // finishPreview's onCancel.
        mActivity.onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_picture_preview, null)
        // Must run before initViews, because setCurrentItem uses currentPosition and the adapter
        // counts picturePaths.
        readArguments()
        initViews(view)
        return view
    }

    private fun readArguments() {
        val args = arguments
        if (args != null) {
            picturePaths.clear()
            // If the key is missing, the empty default list is used and the pager shows no pages.
            val paths = BundleArgUtils.getArrayList(args, "picture_paths", arrayListOf<String>()) as ArrayList<String>
            picturePaths.addAll(paths)
            currentPosition =
                BundleArgUtils.getInt(args, "current_position", 0)
            initialPosition = currentPosition
            locationRect =
                BundleArgUtils.getParcelable(
                    args,
                    "location_info",
                    null
                ) as RectF?
            if (locationRect != null) {
                // Cleared again by animateToRect's onComplete, after which pictures fall back to
                // setupScaleImage.
                hasLocationInfo = true
            }
        }
    }

    private fun initViews(view: View) {
        deleteButton = view.findViewById<ImageTextButton>(R.id.delete_picture)
        manualCorrectionButton = view.findViewById<ImageTextButton>(R.id.manual_correction)
        manualCorrectionButton?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)
        picturePager = view.findViewById<ViewPager2>(R.id.picture_list)
        picturePager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        picturePager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // When the page's holder is not cached yet, scaleCropView becomes null here;
                // bindItem sets it once it binds currentPosition.
                currentPosition = position
                mActivity.scrollPictureListTo(currentPosition)
                val holder = getViewHolder(position)
                scaleCropView = holder?.getScaleCropView()
            }
        })
        mPictureAdapter = PictureAdapter(mActivity)
        picturePager?.adapter = mPictureAdapter
        // With smoothScroll false the pager jumps straight to the opening page without animating.
        picturePager?.setCurrentItem(currentPosition, false)
        initTitleBar(view)
    }

    private fun getViewHolder(position: Int): PictureViewHolder? {
        return holderCache.get(position)
    }

    private fun initTitleBar(view: View) {
        val title = view.findViewById<ViewGroup>(R.id.title)
        titleBackButton = view.findViewById(R.id.title_back_btn)
        titleBackButton?.setBackgroundResource(R.drawable.vd_back_icon_white)
        titleBackButton?.setOnClickListener(this)
        titleText = view.findViewById(R.id.title_text)
        titleText?.setText(R.string.preview)
        titleText?.setTextColor(Color.WHITE)
        titleCompleteButton = view.findViewById(R.id.title_complete_btn)
        titleCompleteButton?.setOnClickListener(this)
    }

    private fun finishPreview() {
        // If no holder is cached for the current page, nothing happens and the fragment stays
        // open.
        val holder = getViewHolder(picturePager?.currentItem ?: 0)
        if (holder != null) {
            val rect = computeCropRect(picturePager?.currentItem ?: 0)
            holder.getScaleCropView()?.apply {
                animateToRegion(rect, object: ScaleCropImageView.CropCallback {
                    // Fragment removal, callback removal and the list hand-back all happen in
                    // onCancel; onComplete does nothing.
                    override fun onComplete() {}

                    override fun onCancel() {
                        mActivity.supportFragmentManager.popBackStack()
                        backPressedCallback.remove()
                        if (dataChanged) {
                            mActivity.setPictureList(picturePaths)
                        }
                    }
                })

            }
        }
    }

    private fun enterCorrectionMode() {
        // 禁止recyclerView布局。
        (picturePager?.getChildAt(0) as? RecyclerView)?.suppressLayout(true)
        // The editable region starts from the presenter's corners.
        scaleCropView?.setCropRegionPoints(getPresenter().getCorners())
        titleText?.setText(R.string.manual_correction)
        deleteButton?.visibility = View.GONE
        manualCorrectionButton?.visibility = View.GONE
        titleCompleteButton?.visibility = View.VISIBLE
        manualCorrectionMode = true  // 添加边框，进入手工校正模式
    }

    private fun exitCorrectionMode(save: Boolean) {
        (picturePager?.getChildAt(0) as? RecyclerView)?.suppressLayout(false)
        scaleCropView?.apply {
            if (save) {
                // Saves only when the edited points differ element by element from
                // getUnCropRegionPoints; unchanged corners leave dataChanged as it was.
                if (!Arrays.equals(getUnCropRegionPoints(), getCropRegionPoints())) {
                    getPresenter().correctAndSave(picturePaths[currentPosition], getBitmap(), getCropRegionPoints(), currentPosition)
                    dataChanged = true
                }
            }
            // Passing null clears the region, which ends the editing frame.
            setCropRegionPoints(null)
            // These resets sit inside apply, so when scaleCropView is null the mode flag and the
            // buttons stay unchanged.
            manualCorrectionMode = false  // 去掉边框，退出手工校正模式
            titleText?.setText(R.string.preview)
            deleteButton?.visibility = View.VISIBLE
            manualCorrectionButton?.visibility = View.VISIBLE
            titleCompleteButton?.visibility = View.GONE
        }
    }

    private fun getPresenter(): PicturePresenter {
        return presenterLazy.value
    }

    private fun computeCropRect(position: Int): RectF? {
        if (locationRect != null) {
            // Only left moves: with initialPosition 2 and position 4, left shifts by 2 *
            // dp2px(79), while width, top and bottom keep the original values.
            val left = locationRect!!.left + (position - initialPosition) * CommonUtils.dp2px(79)
            val top = locationRect!!.top
            val width = locationRect!!.width()
            val bottom = locationRect!!.bottom
            return RectF(left, top, left + width, bottom)
        }
        return null
    }

    fun showPicture(picture: Bitmap, blur: Bitmap, scaleSize: Size, position: Int) {
        // Posts the work to the UI thread, so callers on other threads can use this method.
        mActivity.runOnUiThread {
            val holder = getViewHolder(position)
            // The result is dropped when the page is unbound, the fragment is detached or the
            // activity is finishing.
            if (holder == null || context == null || mActivity.isFinishing) {
                return@runOnUiThread
            }
            holder.getScaleCropView()?.setImageBitmap(picture)
            val screenWidth = ScreenUtils.getWidth()
            val screenHeight = ScreenUtils.getHeight()
            // For example, screenWidth 1080, a top dimension of 200 and a bottom dimension of 300
            // give 980, so imagePadding is 490.
            val topLayoutHeight = screenWidth + resources.getDimension(R.dimen.picture_preview_top_layout_height) - resources.getDimension(R.dimen.picture_preview_bottom_layout_height)
            val imagePadding = topLayoutHeight/2
            if (hasLocationInfo) {
                holder.getScaleCropView()?.animateToRect(Size(picture.width, picture.height), scaleSize, arrayOf(
                    ((screenHeight- scaleSize.width)/2).toFloat(),
                    imagePadding - scaleSize.height/2
                ), locationRect, object : ScaleCropImageView.CropCallback {
                    override fun onComplete() {
                        hasLocationInfo = false
                    }

                    override fun onCancel() {}
                })
                // The true tag marks the view as already fitted, so later loads for this holder
                // skip setupScaleImage.
                holder.getScaleCropView()?.tag = true
            } else if (holder.getScaleCropView()?.tag == null || holder.getScaleCropView()?.tag == false) {
                holder.getScaleCropView()?.setupScaleImage(
                    Size(picture.width, picture.height),
                    scaleSize,
                    arrayOf(((screenHeight - picture.width) / 2).toFloat(), (imagePadding - picture.height/2))
                )

                holder.getScaleCropView()?.tag = true
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.manual_correction -> {
                enterCorrectionMode()
            }

            R.id.title_back_btn -> {
                if (manualCorrectionMode) {
                    exitCorrectionMode(false)
                } else {
                    finishPreview()
                }
            }

            R.id.title_complete_btn -> {
                exitCorrectionMode(true)
            }

            R.id.delete_picture -> {
                // 删除对应图片并更新列表
                dataChanged = true
                if (currentPosition < 0 || picturePaths.size <= currentPosition) {
                    return
                }
                CameraScanFiles.deletePicture(picturePaths[currentPosition])
                picturePaths.removeAt(currentPosition)
                // itemCount already reflects the removal; an empty list starts the exit path,
                // which needs a cached holder for the current page.
                if (mPictureAdapter.itemCount == 0) {
                    finishPreview()
                } else {
                    // currentPosition is left unchanged, so it now points at the item that
                    // followed the removed one.
                    mPictureAdapter.notifyItemRemoved(currentPosition)
                }
            }
        }
    }

    class PictureViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var position: Int = -1

        private var scaleCropView: ScaleCropImageView? = null

        init {
            scaleCropView = itemView.findViewById<ScaleCropImageView>(R.id.scale_image)
            position = -1
            // The holder stores itself on its item view's tag.
            itemView.tag = this
        }

        fun getScaleCropView(): ScaleCropImageView? {
            return scaleCropView
        }

        fun setPosition(position: Int) {
            this.position = position
        }
    }

    /**
     * Inner so that it can read and update the fragment's picturePaths, holderCache,
     * currentPosition and scaleCropView.
     */
    inner class PictureAdapter(private val mContext: Context): RecyclerView.Adapter<PictureViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PictureViewHolder {
            val itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.picture_preview_list_item_layout, parent, false)
            return PictureViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return picturePaths.size
        }

        override fun onBindViewHolder(
            holder: PictureViewHolder,
            position: Int
        ) {
            bindItem(holder, position)
        }

        fun bindItem(holder: PictureViewHolder, position: Int) {
            holder.setPosition(position)
            val path = picturePaths[position]
            // The holder is cached before loading, so showPicture can find it when the presenter
            // answers with the same position.
            holderCache.put(position, holder)
            // Covers a page that was selected before it was bound, when onPageSelected found no
            // holder.
            if (currentPosition == position) {
                scaleCropView = holder.getScaleCropView()
            }
            getPresenter().loadPicture(path, position)
        }
    }

    companion object
}
