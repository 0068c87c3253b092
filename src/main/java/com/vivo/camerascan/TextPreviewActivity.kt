/*
 * Shows extracted text in an editable field and hands the edited text back to a notes activity.
 * onCreate reads the intent extras before it inflates the layout, so initViews can fill the editor
 * with the text. The insert button posts an "insert note" event on RxBus, starts the activity
 * named by the caller with the trimmed text and the picture count, and then finishes.
 */
package com.vivo.camerascan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vivo.camerascan.bus.RxBus
import com.vivo.camerascan.view.ImageTextButton

class TextPreviewActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var mRootView: ViewGroup
    lateinit var mEditText: EditText
    lateinit var mEditContainer: ViewGroup
    lateinit var mInsertBtn: ImageTextButton
    private var mExtractWords: String? = null
    private var mPictureNum= 0
    lateinit var mBackImage: ImageView

    /**
     * Starts as the note editor, but readIntent replaces it with the from_activity extra, which is
     * null when that extra is absent, so then no activity is started on insert.
     */
    private var mFromActivity:String? = "com.android.notes.EditNote"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntent()
        setContentView(R.layout.fragment_words_preview)
        initViews()
    }

    private fun readIntent() {
        if (intent != null) {
            mExtractWords = intent.getStringExtra("extract_words")
            mPictureNum = intent.getIntExtra("extract_picture_num", 0)
            mFromActivity = intent.getStringExtra("from_activity")
        }
    }
    private fun initViews() {
        mRootView = findViewById<ViewGroup>(R.id.root)!!
        mEditText = findViewById<EditText>(R.id.edit_text)!!
        mEditContainer = findViewById<ViewGroup>(R.id.edit_container)!!
        mBackImage = findViewById<ImageView>(R.id.title_back_btn)!!
        mInsertBtn = findViewById<ImageTextButton>(R.id.insert_note)!!
        mEditText.setText(mExtractWords)
        mInsertBtn.setOnClickListener(this)
        val bottomContainer = findViewById<FrameLayout>(R.id.bottom_layout)!!
        bottomContainer.setPadding(
                bottomContainer.paddingLeft,
                bottomContainer.paddingTop,
                bottomContainer.paddingRight,
                bottomContainer.paddingBottom
        )
        initTitleBar()
    }

    private fun initTitleBar() {
        val titleView = findViewById<ViewGroup>(R.id.title)
        mBackImage.setBackgroundResource(R.drawable.vd_back_icon_black)
        mBackImage.setOnClickListener(this)
        findViewById<TextView>(R.id.title_text)!!.setText(R.string.words_preview)
    }

    /**
     * Clicks on views other than the back and insert buttons are ignored.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.title_back_btn -> {
                onBackPressed()
            }
            R.id.insert_note -> {
                RxBus.getInstance().post("insert note")
                mFromActivity?.let {
                    var intent = Intent()
                    intent.setClassName("com.android.notes", it)
                    // If the target activity is already in the task, the activities above it are
                    // cleared and that instance receives the intent through onNewIntent rather
                    // than being created again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.putExtra("note_content", mEditText?.text.toString().trim())
                    intent.putExtra("extract_picture_num", mPictureNum)
                    startActivity(intent)
                }
                // Finishes whether or not an activity was started, so a null caller name just
                // closes the preview.
                finish()
            }
            else -> {

            }
        }
    }
}
