/*
 * Runs a document-scanning camera screen: a texture view shows a live preview driven by
 * CameraPresenter and a CcasLifecycleService, and a pinch on it zooms. The shutter flashes a hint,
 * then showCropPreview freezes the preview over a blurred background so the user can adjust a crop
 * quad. The Complete button hands the bitmap, points and current path to the presenter. Captured
 * paths build a horizontal thumbnail list of at most 10 entries. Tapping a thumbnail opens a
 * back-stacked preview fragment, and the back-stack count pauses or resumes the camera. Save
 * returns the paths to the calling activity, and Extract sends them to the presenter for text
 * extraction. The public callbacks post their work to the UI thread.
 */
package com.vivo.camerascan

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.notes.utils.ApplicationUtils
import com.android.notes.utils.NightModeUtils
import com.android.notes.utils.NoteLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.signature.ObjectKey
import com.vivo.camerascan.camera2.CcasLifecycleService
import com.vivo.camerascan.camera2.CcasService
import com.vivo.camerascan.presenter.CameraPresenter
import com.vivo.camerascan.bus.RxBus
import com.vivo.camerascan.utils.CameraScanFiles
import com.vivo.camerascan.utils.CameraScanThreadExecutor
import com.vivo.camerascan.utils.CommonUtils
import com.vivo.camerascan.utils.Counter
import com.vivo.camerascan.utils.ScreenUtils
import com.vivo.camerascan.utils.SpaceCheckUtils
import com.vivo.camerascan.utils.ToastUtils
import com.vivo.camerascan.view.AutoFitTextureView
import com.vivo.camerascan.view.FlashPointLayout
import com.vivo.camerascan.view.ImageTextButton
import com.vivo.camerascan.view.ScaleCropImageView
import com.vivo.camerascan.view.ShutterView

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * The activity is its own click listener for the title and bottom buttons, the touch listener for
 * the preview, and the back-stack listener that ties fragment visibility to the camera state.
 */
class CameraScanActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener,
    FragmentManager.OnBackStackChangedListener {

    val TAG = "CameraScanActivity"

    lateinit var mContainer: ViewGroup
    lateinit var mTextureView: AutoFitTextureView// 相机预览控件
    lateinit var mCameraPresenter: CameraPresenter // 相机控制class
    lateinit var mCCASService: CcasService

    lateinit var mTakePictureLayout: ViewGroup // layout底部控制按钮layout
    lateinit var mTakePictureBtn: ShutterView // 拍照按钮
    lateinit var mBackImage: ImageView // 扫描页面 导航返回按钮
    lateinit var mSavePictureBtn: ImageTextButton // 保存图片按钮
    lateinit var mExtractTextBtn: ImageTextButton // 提取文字按钮
    lateinit var mCompleteBtn: ImageTextButton // 完成裁切按钮

    lateinit var mPictureListView: RecyclerView // 图片列表recyclerview
    lateinit var mBackground: ImageView // 模糊图片
    lateinit var mCropImageView: ScaleCropImageView // 拍照后显示裁切范围图片的控件
    lateinit var mPictureListAdapter: PictureListAdapter
    /**
     * File name of the picture being cropped. It is set in showCropPreview, passed to cropAndSave
     * when Complete is tapped, and given to deleteImage when the crop is abandoned in
     * resetCropView.
     */
    private var mCurrentPath: String? = null

    lateinit var mFragmentContainer: FrameLayout
    /**
     * Assigned only in showExtractResult, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mScanResult: ExtractWordResult

    /**
     * Set by a second finger going down and cleared by a new first touch. Move events reach the
     * scale detector only while it is true.
     */
    private var mIsScaling = false // 双指缩放变焦
    private var mScaleDetector: ScaleGestureDetector? = null
    /**
     * Overwritten in initCamera by the "from_activity" extra, which may be null. A null value
     * makes Save skip launching a target and just finish.
     */
    private var mTargetClassName: String? = "com.android.notes.EditNote"

    /**
     * Adapter index of the newest thumbnail whose entry animation is still pending, or -1 when
     * none is. addPicture sets it, onBindViewHolder hides the matching item, and
     * globalLayoutListener resets it once the animation starts.
     */
    var currentPosition = -1
    /**
     * Holds the bitmap shown in the crop view. showCropPreview recycles the previous one before
     * replacing it, and setCropRegion reads its size to build a full-image quad.
     */
    var bitmap: Bitmap? = null // 拍摄的原始图片 用来获取裁切点

    var mAddingItemView: View? = null // 新添加item view，有初始渐入动画
    /**
     * Fires on every layout pass of the newly bound thumbnail until that view has a measured
     * height. It then takes the thumbnail's window position, adds 10dp to x for the first item and
     * 5dp otherwise (the decoration's left-inset values), adds 12dp to y, and animates the crop
     * view down to that spot. For example, a second item at window x 300 gives a target x of 300 +
     * dp2px(5).
     */
    val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            var imageView = mAddingItemView
            // A listener attached in onBindViewHolder can run before the item has been measured.
            // Waiting for a nonzero height keeps the animation from targeting a zero-sized view.
            if (null != imageView && imageView.measuredHeight > 0) {
                //移除layout监听，只需要执行一次
                val srcSize = Size(imageView.width, imageView.height)
                val originLocation = IntArray(2)
                imageView.getLocationInWindow(originLocation)
                if (currentPosition == 0) {
                    originLocation[0] = originLocation[0] + CommonUtils.dp2px(10)
                } else {
                    originLocation[0] = originLocation[0] + CommonUtils.dp2px(5)
                }
                originLocation[1] = originLocation[1] + CommonUtils.dp2px(12)
                mCropImageView.animateBackToOrigin(
                    srcSize,
                    originLocation,
                    object : ScaleCropImageView.CropCallback {
                        override fun onComplete() {

                        }

                        // Undoes the hiding done in onBindViewHolder: the thumbnail had alpha 0 so
                        // that only the shrinking crop image was visible.
                        override fun onCancel() {
                            mCropImageView.setVisibility(View.GONE)
                            mAddingItemView?.setAlpha(1.0f)
                        }
                    })
                // Removing the listener makes the return animation run once per added picture.
                // Clearing currentPosition stops later rebinds from hiding that thumbnail again.
                imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                currentPosition = -1
            }
        }
    }
    /**
     * Built on first use by showProgress, hideProgress or onDestroy. The theme depends on the ROM
     * version check, and the dim is cleared so the frozen preview stays visible behind the
     * message.
     */
    val mProgressDialog by lazy {
        val themeId: Int = if (CommonUtils.isRomVersionAtLeast12()) {
            CommonUtils.getAlertDialogStyle(false)
        } else {
            R.style.NoteAlertDialog
        }
        ProgressDialog(this, themeId).apply {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setMessage(getString(R.string.under_processing))
        }
    }
    /**
     * Inflated and attached to the root container the first time it is read, so repeated
     * showFlashPoint calls reuse one view instead of adding more.
     */
    val mFlashPointLayout by lazy {
        (LayoutInflater.from(this)
            .inflate(R.layout.flash_point_layout, null) as FlashPointLayout)
            .apply { mContainer.addView(this) }
    }
    /**
     * lastSpan is captured only in onScaleBegin, so each zoom value is relative to the gesture's
     * start, not to the previous event. For example, a start span of 200px and a current span of
     * 300px calls setZoom(1.5).
     */
    private val mScaleListener: ScaleGestureDetector.OnScaleGestureListener =
        object : ScaleGestureDetector.OnScaleGestureListener {
            private var lastSpan = 1.0f

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                lastSpan = detector?.currentSpan ?: 1.0f
                return true
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val currentSpan = detector?.currentSpan ?: 1.0f
                val scale = currentSpan / lastSpan
                mCameraPresenter.setZoom(scale)
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {

            }
        }

    /**
     * Order matters: the layout must be set before initViews looks up views, and initCamera
     * attaches the presenter to the mTextureView that initViews found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_camera_scan)
        setupDecorView()
        initViews()
        initCamera()
        setupWindow()
    }

    /**
     * Lets content draw under the system bars. On API 30 and later it also hides the status and
     * navigation bars. That assignment replaces the light-status-bar flags set earlier by
     * setupDecorView.
     */
    fun setupWindow() {
        window?.apply {
            setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setNavigationBarColor(resources.getColor(R.color.dark_navigation))
                decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
        }
    }

    private fun setupDecorView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // 布局延伸到状态栏，状态栏使用浅色样式
            decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    private fun initViews() {
        mContainer = findViewById<ViewGroup>(R.id.root)!!
        // 相机预览控件
        mTextureView = findViewById<AutoFitTextureView>(R.id.camera_main_texture)!!
        // 模糊图片背景
        mBackground = findViewById<ImageView>(R.id.background)!!
        // The blurred background is shown only while a crop is being previewed.
        mBackground.setVisibility(View.GONE)
        // 图片列表view
        mPictureListView = findViewById<RecyclerView>(R.id.picture_list)!!
        mPictureListView.setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        mPictureListAdapter = PictureListAdapter(this)
        mPictureListView.setAdapter(mPictureListAdapter)
        mPictureListView.addItemDecoration(PictureItemDecoration())

        // 底部拍照扫描等控制按钮layout
        mTakePictureLayout = findViewById<ViewGroup>(R.id.take_picture_layout)!!
        // Recolours the bottom control bar through NightModeUtils.
        NightModeUtils.switchNightMode(mTakePictureLayout, 0)
        // 底部拍照按钮
        mTakePictureBtn = findViewById<ShutterView>(R.id.take_picture)!!
        // 底部保存按钮
        mSavePictureBtn = findViewById<ImageTextButton>(R.id.save_picture)!!
        mSavePictureBtn.setOnClickListener(this)

        // 底部提取文字按钮
        mExtractTextBtn = findViewById<ImageTextButton>(R.id.extract_words)!!
        mExtractTextBtn.setOnClickListener(this)

        // 裁切完成按钮
        mCompleteBtn = findViewById<ImageTextButton>(R.id.complete)!!
        mCompleteBtn.setOnClickListener(this)

        mCropImageView = findViewById<ScaleCropImageView>(R.id.scale_image)!!
        // Pinch-to-zoom input comes only from touches on the preview surface, through onTouch.
        mTextureView.setOnTouchListener(this)

        mFragmentContainer = findViewById<FrameLayout>(R.id.fragment_container)!!
        // Lets onBackStackChanged pause the camera while a preview fragment covers it and resume
        // it once the stack empties.
        supportFragmentManager.addOnBackStackChangedListener(this)
        initTitleBar()
    }

    private fun initTitleBar() {
        var titleLayout: ViewGroup? = findViewById(R.id.title)
        mBackImage = findViewById<ImageView>(R.id.title_back_btn)!!
        mBackImage.setBackgroundResource(R.drawable.vd_back_icon_white)
        mBackImage.setOnClickListener(this)
        var titleTextView: TextView = findViewById<TextView>(R.id.title_text)!!
        titleTextView.visibility = View.GONE
    }

    private fun initCamera() {
        var intent = getIntent()!!
        // Replaces the default target class, so a missing extra leaves it null.
        mTargetClassName = intent.getStringExtra("from_activity")
        mScaleDetector = ScaleGestureDetector(this, mScaleListener)
        mCCASService = CcasLifecycleService(this)
        // The service lifecycle is driven by hand: it is created here and destroyed in onDestroy.
        mCCASService.onCreate()

        // 初始化Camera
        mCameraPresenter = CameraPresenter(this)
        mCameraPresenter.attach(mTextureView, mCCASService)

        // 订阅RxBus，监听特定事件
        RxBus.getInstance().register(this)

        // Paired with cleanCameraScanFiles in onDestroy, which removes the files produced during
        // this session.
        CameraScanFiles.refreshFileName()
    }

    /**
     * Preview resumes when no fragment is stacked, or when one is stacked but a crop is in
     * progress. Otherwise a preview fragment is still covering the camera, and the camera stays
     * paused.
     */
    override fun onResume() {
        super.onResume()
        var fm = supportFragmentManager

        if (fm.getBackStackEntryCount() != 0) {
            if (mCropImageView.getVisibility() == View.VISIBLE) {
                resumeCameraPreview()
            }
        } else {
            resumeCameraPreview()
        }
        // Storage is rechecked on every resume, so the low-space dialog can reappear after
        // returning from another app.
        checkStorageSpace()
    }

    override fun onPause() {
        super.onPause()
        // 暂停预览
        pauseCamera()
    }

    /**
     * Tears down in reverse of setup: service, presenter, dialog, bus registration, then the
     * session's temporary files.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCCASService.onDestroy()
        mCameraPresenter.release()
        mProgressDialog.dismiss()
        // 取消注册
        RxBus.getInstance().unregister(this)

        CameraScanFiles.cleanCameraScanFiles()
    }

    /**
     * Back has three outcomes. An open crop is discarded: its file is deleted and the preview
     * resumes. With no fragment stacked and at least one picture taken, an exit confirmation
     * appears. Otherwise the default runs, which pops a fragment or finishes.
     */
    override fun onBackPressed() {
        if (mCropImageView.getVisibility() == View.VISIBLE) {
            resetCropView()
            // background背景和crop view 一起隐藏
            mBackground.setVisibility(View.GONE)
            mCropImageView.setVisibility(View.GONE)
            mCompleteBtn.setVisibility(View.GONE)
            // 恢复预览
            resumeCameraPreview()
        } else {
            val fm = supportFragmentManager
            if (fm.getBackStackEntryCount() == 0 && mPictureListAdapter.getItemCount() > 0) {
                showExitDialog()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.title_back_btn -> {
                onBackPressed()
            }
            R.id.take_picture -> {
                // Rapid repeat taps are ignored so that one press doesn't start two captures.
                if (!CommonUtils.isDoubleClick()) {
                    // Enforces the 10-picture limit. addPictureToList only changes the shutter
                    // image when the limit is reached.
                    if (mPictureListAdapter.getItemCount() == 10) {
                        ToastUtils.showToastResource(R.string.reach_max_picture_num, 0)
                        return
                    }
                    // The flashing hint stays until showCropPreview hides it.
                    showFlashPoint()
                    // 开始拍照
                    mCameraPresenter.takePicture()
                }
            }
            R.id.save_picture -> { // 保存到便签
                if (null != mTargetClassName) {
                    val carrier = Intent()
                    // Targets the named class in the fixed package from the "from_activity" extra.
                    // CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of
                    // stacking a new one. The activity finishes whether or not a target was set.
                    carrier.setClassName("com.android.notes", mTargetClassName!!)
                    carrier.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    carrier.putExtra(
                        "image_paths",
                        mPictureListAdapter.getPictureList().toTypedArray()
                    )
                    startActivity(carrier)
                }
                finish()
            }
            R.id.extract_words -> { // 提取文字
                // The dialog stays up until showExtractResult calls hideProgress.
                showProgress()
                mCameraPresenter.extractWords(mPictureListAdapter.getPictureList().toTypedArray())
            }
            R.id.complete -> { // 保存裁剪的图片
                NoteLog.d(
                    TAG,
                    "complete btn click finishing:" + isFinishing() + " isDestroyed:" + isDestroyed()
                )
                // Preview resumes at once, while the crop is saved. The crop view itself is left
                // visible here.
                mBackground.setVisibility(View.GONE)
                mCompleteBtn.setVisibility(View.GONE)
                resumeCameraPreview()
                // Sends the bitmap with the user's quad and the current file name. If the view has
                // no bitmap, nothing is saved.
                val cropedImg = mCropImageView.getBitmap()
                if (cropedImg != null) {
                    mCameraPresenter.cropAndSave(
                        mCurrentPath,
                        cropedImg,
                        mCropImageView.getCropRegionPoints()
                    )
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A recreated instance closes itself instead of restoring camera and list state.
        finish()
    }

    /**
     * Returning true for every event on the preview keeps the rest of the gesture coming to this
     * listener.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v != mTextureView) {
            return false
        }
        if (event != null) {
            // The masked action separates first-finger from extra-finger events. ACTION_POINTER_UP
            // is forwarded so the detector sees the gesture end.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_POINTER_DOWN -> {
                    mIsScaling = true
                    mScaleDetector?.onTouchEvent(event)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (mIsScaling) {
                        mScaleDetector?.onTouchEvent(event)
                    }
                }
                MotionEvent.ACTION_DOWN -> {
                    mIsScaling = false
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    mScaleDetector?.onTouchEvent(event)
                }
                else -> {}
            }
        }
        return true
    }

    /**
     * The shutter is enabled only while the preview runs, so captures can't start on a paused
     * camera.
     */
    private fun resumeCameraPreview() {
        // 恢复预览
        mCameraPresenter.onResume()
        mTakePictureBtn.setEnabled(true)
    }

    private fun pauseCamera() {
        // Scanning is turned off before the preview pauses. resumeCameraPreview does not turn it
        // back on.
        mCameraPresenter.setScanEnabled(false)
        // 暂停预览
        mCameraPresenter.onPause()
        mTakePictureBtn.setEnabled(false)
    }

    private fun checkStorageSpace() {
        // The low-storage check runs on the scan executor. Its single result is delivered on the
        // main thread, where the dialog is shown.
        Observable.create(ObservableOnSubscribe<Boolean> { subscriber ->
            subscriber.onNext(SpaceCheckUtils.isLowStorage())
        })
            .subscribeOn(Schedulers.from(CameraScanThreadExecutor.instance.getExecutor()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> { aBoolean ->
                if (aBoolean) {
                    NoteLog.i(TAG, "[onResume] lack of space")
                    val title: String = getString(R.string.space_check_tips_title)
                    val content: String = getString(R.string.space_check_tips_title_all)
                    SpaceCheckUtils.showLackOfSpaceDialog(this@CameraScanActivity, title, content)
                }
            })

    }

    fun bindShutterClick() {
        // Until this runs, the shutter has no click listener, because initViews never sets one.
        // Posting to the UI thread lets any thread enable it.
        runOnUiThread {
            mTakePictureBtn.setOnClickListener(this)
        }
    }

    // 根据用户选择裁切的区域，做预览
    fun showCropPreview(
        originPicture: Bitmap,
        scaleSize: Size,
        blurPicture: Bitmap,
        name: String
    ) {
        // Freezes the screen on the captured picture: it hides the flash hint and the Save/Extract
        // buttons, shows the blur and the full picture, then animates the picture into the center
        // of the area between the top and bottom bars.
        runOnUiThread {

            // 隐藏闪点提示动画
            hideFlashPoint()
            // 重置当前路径
            mCurrentPath = name
            mSavePictureBtn.setVisibility(View.GONE)
            mExtractTextBtn.setVisibility(View.GONE)
            mBackground.setVisibility(View.VISIBLE)
            mBackground.setImageBitmap(blurPicture)
            mCropImageView.setVisibility(View.VISIBLE)
            mCropImageView.setImageBitmap(originPicture)
            var imageSize: Size = Size(originPicture.width, originPicture.height)
            // The previous original is recycled here because this field is its only holder in this
            // class.
            bitmap?.recycle()
            bitmap = originPicture
            // Clearing stops the last picture's quad from showing on the new picture before
            // setCropRegion supplies one.
            mCropImageView.setCropRegionPoints(null) // 先清空上一次设置的区域
            val screenH = ScreenUtils.getHeight()
            val screenW = ScreenUtils.getWidth()
            val topLayoutH = resources.getDimension(R.dimen.camera_scan_top_layout_height)
            val bottomLayoutH = resources.getDimension(R.dimen.camera_scan_bottom_layout_height)
            // Centers the picture vertically in the space between the bars. For example, screen
            // height 2400, top bar 200 and bottom bar 400 give a center of (2400+200-400)/2 =
            // 1100. A 1000px-tall picture then gets a top of 600.
            val preViewTop = (screenH + topLayoutH - bottomLayoutH) / 2 - originPicture.height / 2
            val preViewLeft = ((screenW - originPicture.width) / 2).toFloat()
            val targetPosition = arrayOf(preViewLeft, preViewTop)
            // The Complete button appears only after the scale animation completes.
            mCropImageView.animateScaleCenter(
                imageSize,
                scaleSize,
                targetPosition,
                object : ScaleCropImageView.CropCallback {
                    override fun onComplete() {
                        mCompleteBtn.setVisibility(View.VISIBLE)
                    }

                    override fun onCancel() {

                    }
                })
            // Pausing disables the shutter, so no new capture starts while this crop is pending.
            pauseCamera()
        }
    }

    // 设置裁切框顶点
    fun setCropRegion(points: Array<Point?>?) {
        // Without detected points the quad defaults to the whole bitmap, clockwise from the
        // top-left. For a 900x1200 bitmap that is (0,0), (900,0), (900,1200), (0,1200). With no
        // bitmap, nothing is set.
        if (points == null) {
            bitmap?.apply {
                val points = arrayOf<Point?>(
                    Point(0, 0),
                    Point(width, 0),
                    Point(width, height),
                    Point(0, height)
                )
                mCropImageView.setCropRegionPoints(points)
            }
        } else {
            mCropImageView.setCropRegionPoints(points)
        }

    }

    // 拍照结束
    fun onPictureCaptured(path: String) {
        runOnUiThread {
            // Save and Extract were hidden by showCropPreview and reappear once a picture is in
            // the list.
            mSavePictureBtn.setVisibility(View.VISIBLE)
            mExtractTextBtn.setVisibility(View.VISIBLE)
            addPictureToList(path)
        }
    }

    // 提取文字结束
    fun showExtractResult(result: ExtractWordResult) {
        runOnUiThread {
            mScanResult = result
            hideProgress()
            // Content that is blank after trimming counts as no text: a toast is shown and no
            // preview screen opens.
            if (TextUtils.isEmpty(result.content.trim())) {
                ToastUtils.showToastResource(R.string.no_word_extract, 0)
            } else {
                startTextPreviewActivity(result)
            }
        }
    }

    fun showExitDialog() {
        val message = getString(R.string.whether_to_exit_scanner)
        val themeId: Int = if (CommonUtils.isRomVersionAtLeast12()) {
            CommonUtils.getAlertDialogStyle(false)
        } else {
            R.style.NoteAlertDialog
        }
        // Positive finishes the activity and negative only cancels. A tap outside also cancels,
        // via setCanceledOnTouchOutside.
        val dialog = AlertDialog.Builder(this, themeId)
            .setMessage(message)
            .setPositiveButton(
                R.string.dialog_button_exit, { dialog, id ->
                    finish()
                }
            )
            .setNegativeButton(R.string.dialog_button_cancel, { di, i ->
                di.cancel()
            })
            .create()
        dialog.setCanceledOnTouchOutside(true)
        // Showing a dialog on a finishing or destroyed activity would fail, so it is skipped then.
        if (!isFinishing() && !isDestroyed) {
            dialog.show()
        }
    }

    // 添加图片到列表，达到上限时拍照按钮显示为不可用
    fun addPictureToList(path: String) {
        mPictureListAdapter.addPicture(path)
        // Only the shutter image changes here. The tap is blocked by the count check in onClick.
        if (mPictureListAdapter.getItemCount() == 10) {
            mTakePictureBtn.setImageResource(R.drawable.vd_take_picture_start_disable)
        }
    }

    // 取消当前裁切预览
    fun resetCropView() {
        // Abandoning a crop deletes its captured file, so it never reaches the picture list.
        mCameraPresenter.deleteImage(mCurrentPath)
        mBackground.setVisibility(View.GONE)
        mCropImageView.setVisibility(View.GONE)
    }

    /**
     * Spacing follows list position. With three items the insets are 10/5, 5/5 and 5/10 dp
     * (left/right), and a single item gets 10dp on both sides.
     */
    class PictureItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            var itemPosition = parent.getChildAdapterPosition(view)
            outRect.top = 0
            outRect.bottom = 0
            if (itemPosition == 0) {
                outRect.left = CommonUtils.dp2px(10)
            } else {
                outRect.left = CommonUtils.dp2px(5)
            }
            if (itemPosition == state.itemCount - 1) {
                outRect.right = CommonUtils.dp2px(10)
            } else {
                outRect.right = CommonUtils.dp2px(5)
            }
        }
    }

    /**
     * Inner so that it can use the activity's currentPosition, globalLayoutListener and
     * openPreviewFragment. getPictureList returns the live backing list, not a copy.
     */
    inner class PictureListAdapter(private val mContext: Context) :
        RecyclerView.Adapter<PictureViewHolder>() {

        private val mPictures: MutableList<String> = ArrayList()
        fun getPictureList(): MutableList<String> {
            return mPictures
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.piture_list_item_layout, parent, false)
            return PictureViewHolder(view)
        }

        override fun onBindViewHolder(holder: PictureViewHolder, position: Int) {
            val path: String = mPictures[position]
            val file = File(path)
            // Keying the cache on the file's modification time makes Glide reload a path whose
            // file was rewritten, instead of showing the stale cached image.
            Glide.with(mContext).asBitmap().load(file)
                .signature(ObjectKey(file.lastModified()))
                .transform(MultiTransformation(
                    CenterCrop(), RoundedCorners(CommonUtils.dp2px(7))))
                .into(holder.imageView)
            // The position is captured at bind time. The list is passed as ArrayList because
            // Bundle.putStringArrayList needs that type, and the backing list is created as one.
            holder.imageView.setOnClickListener(
                View.OnClickListener {
                    openPreviewFragment(
                        mPictures as ArrayList<String>,
                        position,
                        holder.imageView
                    )
                }
            )
            holder.imageView.setTag(position)
            // The newest item is bound invisible. globalLayoutListener later animates the crop
            // image down onto it, and its onCancel reveals it.
            if (position == currentPosition) {
                holder.imageView.setAlpha(0.0f)
                holder.imageView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(globalLayoutListener)
                mAddingItemView = holder.imageView
            }

        }

        override fun getItemCount(): Int {
            return mPictures.size
        }

        fun addPicture(path: String) {
            mPictures.add(path)
            // currentPosition is set before notifyItemInserted so that the coming bind sees the
            // index of the new item.
            currentPosition = mPictures.size - 1
            notifyItemInserted(mPictures.size - 1)
            mPictureListView.scrollToPosition(currentPosition)
        }

    }

    class PictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.image)!!

    }

    companion object {

        private val BASE_MARGIN_DP: Int = CommonUtils.dp2px(6)
    }

    /**
     * The flashing area comes from dimension resources, with the top shifted down by
     * Counter.getCounter() pixels.
     */
    private fun showFlashPoint() {
        mFlashPointLayout.setVisibility(View.VISIBLE)
        mFlashPointLayout.setDynamicLevel(0)
        val resources = ApplicationUtils.getApplicationContext(this).resources
        val left = resources.getDimensionPixelSize(R.dimen.flash_point_area_left)
        val top = (resources.getDimensionPixelSize(R.dimen.flash_point_area_top)
                + Counter.getCounter())
        val right = resources.getDimensionPixelSize(R.dimen.flash_point_area_right)
        val bottom = resources.getDimensionPixelSize(R.dimen.flash_point_area_bottom)
        mFlashPointLayout.setDynamicRect(
            RectF(
                left.toFloat(),
                top.toFloat(),
                right.toFloat(),
                bottom.toFloat()
            )
        )
        mFlashPointLayout.startFlashing()
    }

    private fun hideFlashPoint() {
        mFlashPointLayout.setVisibility(View.GONE)
        mFlashPointLayout.stopFlashing()
    }

    fun showProgress() {
        // Both guards keep the lazy dialog from being shown twice or on a dying activity.
        if (!mProgressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            mProgressDialog.show()
        }
    }

    fun hideProgress() {
        if (mProgressDialog.isShowing && !isFinishing && !isDestroyed) {
            // hide keeps the dialog alive for reuse by the next showProgress. onDestroy dismisses
            // it.
            mProgressDialog.hide()
        }
    }

    /**
     * Passes the paths, the tapped index and the thumbnail's window rectangle. For example, a
     * 120x120 thumbnail at window (40, 2100) yields RectF(40, 2100, 160, 2220) under
     * "location_info".
     */
    private fun openPreviewFragment(
        pictures: ArrayList<String>,
        currentPosition: Int,
        targetView: View
    ) {
        val fragment = PicturePreviewFragment()
        val args = Bundle()
        args.putStringArrayList("picture_paths", pictures)
        args.putInt("current_position", currentPosition)
        val locationInfo = RectF()
        val location = IntArray(2)
        targetView.getLocationInWindow(location)
        locationInfo.left = location[0].toFloat()
        locationInfo.top = location[1].toFloat()
        locationInfo.right = locationInfo.left + targetView.width
        locationInfo.bottom = locationInfo.top + targetView.height
        args.putParcelable("location_info", locationInfo)
        fragment.setArguments(args)
        showFragment(fragment)
    }

    private fun startTextPreviewActivity(result: ExtractWordResult) {
        val carrier = Intent(this, TextPreviewActivity::class.java)
        carrier.putExtra("extract_words", result.content)
        carrier.putExtra("extract_picture_num", result.pictureNum)
        // The target class is forwarded so that the text preview screen can hand its result to the
        // same caller.
        carrier.putExtra("from_activity", mTargetClassName)
        startActivity(carrier)
        overridePendingTransition(
            R.anim.activity_slide_right_enter,
            R.anim.activity_slide_left_exit
        )
    }

    private fun showFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        mFragmentContainer.setVisibility(View.VISIBLE)
        // Adding to the back stack triggers onBackStackChanged, which pauses the camera when the
        // first preview is pushed.
        ft.add(R.id.fragment_container, fragment).addToBackStack("preview")
        ft.commit()
    }

    override fun onBackStackChanged() {
        val count = supportFragmentManager.getBackStackEntryCount()
        NoteLog.d(TAG, "onBackStackChanged count: $count")
        // Only the transitions to 0 and 1 entries change state: the camera resumes when the stack
        // empties and pauses when the first fragment appears. Deeper counts leave everything as it
        // is.
        when (count) {
            0 -> {
                mFragmentContainer.setVisibility(View.GONE)
                resumeCameraPreview()
            }
            1 -> {
                mFragmentContainer.setVisibility(View.VISIBLE)
                pauseCamera()
            }
            else -> {}
        }
    }

    /**
     * Replaces the list contents in place. Null or empty input clears the list.
     */
    fun setPictureList(pictureList: List<String>?) {
        mPictureListAdapter.getPictureList().clear()
        if (pictureList != null && !pictureList.isEmpty()) {
            mPictureListAdapter.getPictureList().addAll(pictureList)
        }
        mPictureListAdapter.notifyDataSetChanged()
    }

    fun scrollPictureListTo(index: Int) {
        mPictureListView.scrollToPosition(index)
    }

    @Keep
    @RxBus.Subscribe(priority = 5)
    fun finishDirectly(reason: String) {
        NoteLog.d(TAG, "finishDirectly reason:$reason")
        finish()
    }
}
