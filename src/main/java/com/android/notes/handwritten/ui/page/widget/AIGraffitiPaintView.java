package com.android.notes.handwritten.ui.page.widget;

import aipaint.AiPaintGuard;
import aipaint.AiPresets;
import aipaint.AiSessionManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.AiGraffitiData;
import com.android.notes.handwritten.ui.page.widget.base.BaseMultiView;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.handwritten.utils.DimenUtils;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.AiPaintStatusUtils;
import com.android.notes.utils.BitmapUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.widget.NotesRelativeLayout;
import com.android.notes.widget.ResourceClickableSpan;
import com.torviria.widget.button.VButton;
import com.torviria.widget.edittext.VEditText;
import com.torviria.widget.vgearseekbar.VGearSeekbarCompat;
import com.vivo.camerascan.utils.ToastUtils;

import command.CameraCommandHandler;
import aiadapter.AiPicAdapter;
import aiadapter.AiSizeAdapter;
import aicallback.AiTuyaActionCallback;
import theme.ThemeColorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AI涂鸭面板
 */
public class AIGraffitiPaintView extends BaseMultiView implements View.OnClickListener {
    private TextView titleText;
    private TextView createTitleText;
    private TextView subDescText;

    private RelativeLayout tuyaPanel; // 输入面板
    private LinearLayout beautiLevelLayout; // 美化强度布局
    private LinearLayout selectSizeLayout; // 选择尺寸布局
    private VEditText inputEdit; // 输入框
    private View originImageLayout; // 美化原图

    // 输入文字计数
    private TextView countText;

    // 随机提示
    private NotesRelativeLayout randomTipLayout;

    // 美化强度档位条
    private VGearSeekbarCompat textureSeekbar;

    // 底部按钮
    private VButton startButton;
    private VButton cancelButton;
    private VButton replaceButton;
    private View replaceDivider;
    private VButton insertButton;
    private VButton quitButton;

    private LinearLayout panelLinear;
    private LinearLayout creatingLayout;
    // 底部按钮区域
    private LinearLayout buttonLayout;
    // 失败界面
    private LinearLayout failLayout;
    private VButton failResetButton;
    private VButton failQuitButton;
    // 生成失败和网络异常界面
    private LinearLayout netLayout;
    private LinearLayout netErrorLayout;
    private VButton errorResetButton;
    private VButton errorSetNetworkButton;

    private LottieAnimationView netAnimView;

    private LinearLayout resetLayout;
    private TextView resetText;
    private LinearLayout originLayout;
    private LinearLayout createLayout;
    private ImageView originImage;

    private TextView descMarkText;
    private TextView sizeMarkText;
    private TextView beautiMarkText;
    private TextView netExceptionText;
    private TextView levelText;

    private RecyclerView picRecycler;
    /**
     * Raw list holding AiPicAdapter.AiPicItem entries; the pic adapter is built on this same
     * field, so every method that refills it clears and re-adds in place rather than assigning a
     * new list.
     */
    private List picList = new ArrayList<>();
    private AiPicAdapter picAdapter;

    private RecyclerView sizeRecycler;
    private AiSizeAdapter sizeAdapter;

    private Bitmap originBitmap;
    private RectF bitmapRect;
    /**
     * 0 selects beautify mode, any other value creation mode; statistics report it as tuyaType +
     * 1, so type 0 is sent as "1".
     */
    private int tuyaType;
    /**
     * Width over height of the beautify rect after setBitmapRectF clamps it; only updated for type
     * 0 and only used as a statistics field.
     */
    private float aspectRatio;
    private AiTuyaActionCallback callback;

    /**
     * Current panel state; starts at 0, and setStateView ignores a request equal to it, so the
     * same state is never laid out twice in a row.
     */
    private int aiState;
    /**
     * Only read in state 1 for type 0, where true is reported as "2" and false as "1".
     */
    private boolean fromWhere;
    /**
     * Chooses which layout fades out when state 4 is entered: the fail reset button sets 0 (leave
     * the error view), the retry link sets 1 (leave the result view).
     */
    private int retryState = 0;
    /**
     * Read when building the grids and the bottom buttons: a small window uses more, narrower
     * columns and hides the cancel, quit and divider views.
     */
    private boolean smallWindow;
    /**
     * True only while the prompt is the text last put in by setPromptsWord; any edit clears it,
     * and submitAiRequest reports it as "if_random".
     */
    private boolean promptFilled;
    private AiPaintGuard guard;

    /**
     * Cubic Bezier easing with control points (0.25, 0.1) and (0.25, 1), shared by every fade in
     * this panel.
     */
    private PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    public AIGraffitiPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AIGraffitiPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyPhoneLayout() {
        // Sets the width inherited from BaseMultiView to the fixed AI page width used on phones.
        multiWidth = getResources().getDimensionPixelSize(R.dimen.handwritten_ai_page_width);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the panel into this view first; every findViewById call below depends on the
        // inflated layout.
        LinearLayout.inflate(activity, R.layout.handwritten_ai_tuya_panel, this);
        titleText = findViewById(R.id.ai_title);
        tuyaPanel = findViewById(R.id.tuya_panel);
        beautiLevelLayout = findViewById(R.id.beauti_level_linear);
        selectSizeLayout = findViewById(R.id.select_size_linear);
        inputEdit = findViewById(R.id.ai_input_et);
        inputEdit.setPadding(DimenUtils.dp2px(activity, 8), DimenUtils.dp2px(activity, 8), DimenUtils.dp2px(activity, 8), DimenUtils.dp2px(activity, 8));
        // Must follow the lookup of inputEdit, since it reads and replaces that view's cursor and
        // handle drawables.
        tintTextSelection();
        // Lets the input keep its own touch gestures instead of the scrolling parent taking them.
        inputEdit.setOnTouchListener((v, event) -> disallowParentIntercept(v, event));
        ViewUtils2.adaptView(inputEdit);
        originImageLayout = findViewById(R.id.origin_image_layout);
        ViewUtils2.adaptView(originImageLayout);
        countText = findViewById(R.id.count_txt);
        randomTipLayout = findViewById(R.id.random_tip_layout);
        randomTipLayout.setOnClickListener(this);
        startButton = findViewById(R.id.ai_start_btn);
        startButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.ai_cancel_btn);
        cancelButton.setOnClickListener(this);
        replaceButton = findViewById(R.id.ai_replace_btn);
        replaceDivider = findViewById(R.id.ai_replace_btn_top_divider);
        replaceButton.setOnClickListener(this);
        insertButton = findViewById(R.id.ai_insert_btn);
        insertButton.setOnClickListener(this);
        quitButton = findViewById(R.id.ai_quit_btn);
        quitButton.setOnClickListener(this);

        panelLinear = findViewById(R.id.ai_panel_linear);
        creatingLayout = findViewById(R.id.ai_tuya_creating);
        createLayout = findViewById(R.id.ai_tuya_create);
        netLayout = findViewById(R.id.ai_tuya_net_linear);
        netErrorLayout = findViewById(R.id.net_error_linear);
        netExceptionText = findViewById(R.id.net_exception);
        errorResetButton = findViewById(R.id.error_reset_btn);
        errorResetButton.setOnClickListener(this);
        errorSetNetworkButton = findViewById(R.id.error_set_network_btn);
        errorSetNetworkButton.setOnClickListener(this);

        failLayout = findViewById(R.id.ai_fail_linear);
        failResetButton = findViewById(R.id.fail_ai_reset);
        failResetButton.setOnClickListener(this);
        failQuitButton = findViewById(R.id.fail_ai_quit);
        failQuitButton.setOnClickListener(this);

        netAnimView = findViewById(R.id.iv_net_view);
        resetLayout = findViewById(R.id.reset_linear);
        originLayout = findViewById(R.id.origin_linear);
        originImage = findViewById(R.id.origin_image);
        originImage.setOnClickListener(this);
        // The default background marks the original thumbnail as not selected; the highlight
        // background is applied when it is chosen.
        originImage.setBackgroundResource(R.drawable.handwritten_origin_image_default_bg);
        AccessibilityUtils.setSelectState(originImage, activity.getString(R.string.common_accessibility_unselected), false, activity.getString(R.string.handwritten_ai_beauti_origin_pic));

        guard = new AiPaintGuard();

        createTitleText = findViewById(R.id.ai_create_title);
        FontUtils.applyDefaultFontToTextView(createTitleText, FontUtils.FontWeight.OOS4_W500);
        buttonLayout = findViewById(R.id.btn_linear);
        subDescText = findViewById(R.id.sub_desc_txt);
        descMarkText = findViewById(R.id.desc_mark_txt);
        FontUtils.applyDefaultFontToTextView(descMarkText, FontUtils.FontWeight.OOS4_W500);
        sizeMarkText = findViewById(R.id.size_mark_txt);
        FontUtils.applyDefaultFontToTextView(sizeMarkText, FontUtils.FontWeight.OOS4_W500);
        beautiMarkText = findViewById(R.id.beauti_mark_txt);
        FontUtils.applyDefaultFontToTextView(beautiMarkText, FontUtils.FontWeight.OOS4_W500);
        resetText = findViewById(R.id.reset_txt);
        // Builds the clickable retry link in resetText once, since its text depends only on string
        // resources.
        setupRetryText();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != inputEdit) {
            // Drops the watcher that setAiTuyaType attaches, so a detached panel no longer reacts
            // to text changes.
            inputEdit.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * 获取AI涂鸭数据
     */
    public AiGraffitiData getAiGraffitiData() {
        // Snapshot of the panel for setSmallToFullView; bitmapRect must already be set because a
        // new RectF is built from it, while the seekbar and adapters are only read if they have
        // been created.
        AiGraffitiData aiGraffitiData = new AiGraffitiData();
        aiGraffitiData.setTuyaType(tuyaType);
        aiGraffitiData.setState(aiState);
        aiGraffitiData.setPrompt(inputEdit.getText().toString());
        aiGraffitiData.setRect(new RectF(bitmapRect));
        if (null != textureSeekbar) {
            aiGraffitiData.setBeautifyLevel(textureSeekbar.getCurrentTickLevel());
        }
        if (null != sizeAdapter) {
            aiGraffitiData.setSizePosition(sizeAdapter.getSelectPosition());
        }
        if (null != picAdapter) {
            aiGraffitiData.setPicList(picList);
            // A position of -1 here means the original image is selected in beautify mode.
            aiGraffitiData.setPicSelectPosition(picAdapter.getSelectPosition());
        }
        return aiGraffitiData;
    }

    /**
     * 获取AI面板状态
     */
    public int getAiState() {
        return aiState;
    }

    /**
     * 获取AI面板类型
     */
    public int getAiTuyaType() {
        return tuyaType;
    }

    public void setOriginBitmap(Bitmap originBitmap) {
        // A null bitmap is ignored, so the previous original and its thumbnail stay in place.
        if (null != originBitmap) {
            this.originBitmap = originBitmap;
            originImage.setImageBitmap(originBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that FastClickUtils treats as too quick after the previous one, so a double
        // tap cannot send two requests or two inserts.
        if (FastClickUtils.isDefaultFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ai_start_btn) {
            DisplayUtils.hideSoftInput(activity.getCurrentFocus());
            // Start goes through the guard, which runs submitAiRequest on success and cancelInput
            // otherwise.
            requestWithGuard();
        } else if (id == R.id.ai_cancel_btn) {
            DisplayUtils.hideSoftInput(activity.getCurrentFocus());
            if (null != callback) {
                callback.onCancel();
            }
        } else if (id == R.id.random_tip_layout) {
            StatisticsUtils.reportEventParams("040|104|29|10", true, "id", AiSessionManager.getInstance().getSessionId());
            if (null != callback) {
                // An empty string is passed, leaving the callback to pick the prompt; it usually
                // comes back through setPromptsWord.
                callback.onRandomPrompt("");
            }
        } else if (id == R.id.ai_replace_btn) {
            if (null != callback) {
                StatisticsUtils.reportEventParams("040|104|26|10", true, "btm_name", "3", "id",
                        AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
                // Selection is bounds-checked because -1 means the original is selected and
                // placeholders may fill the list; in either case nothing is replaced.
                int selectPosition = picAdapter.getSelectPosition();
                if (selectPosition > -1 && selectPosition < picList.size()) {
                    callback.onReplace(bitmapRect, ((AiPicAdapter.AiPicItem) picList.get(selectPosition)).getPath());
                }
            }
        } else if (id == R.id.ai_insert_btn) {
            if (null != callback) {
                StatisticsUtils.reportEventParams("040|104|26|10", true, "btm_name", "4", "id",
                        AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
                int selectPosition = picAdapter.getSelectPosition();
                if (selectPosition > -1 && selectPosition < picList.size()) {
                    callback.onInsert(tuyaType, bitmapRect, ((AiPicAdapter.AiPicItem) picList.get(selectPosition)).getPath());
                }
            }
        } else if (id == R.id.fail_ai_reset) {
            StatisticsUtils.reportEventParams("040|104|27|10", true, "btm_name", "1", "id",
                    AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
            // Zero makes a later move to state 4 fade out the failure view (netLayout) rather than
            // the result view.
            retryState = 0;
            if (null != callback) {
                callback.onRetry();
            }
        } else if (id == R.id.origin_image) {
            StatisticsUtils.reportEventParams("040|104|26|10", true, "btm_name", "2", "id",
                    AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
            int selectPosition = picAdapter.getSelectPosition();
            // Clears the highlight of the thumbnail that is selected and visible on screen, then
            // marks the original as the selection with -1.
            if (selectPosition >= 0 && selectPosition < picList.size()) {
                RecyclerView.LayoutManager layoutManager = picRecycler.getLayoutManager();
                View oldHighlightView = layoutManager.findViewByPosition(selectPosition);
                if (oldHighlightView != null) {
                    View highlightBgView = oldHighlightView.findViewById(R.id.highlight_bg);
                    if (highlightBgView != null) {
                        DisplayUtils.setVisible(false, highlightBgView);
                    }
                    picAdapter.updateItemView(oldHighlightView, 1, selectPosition, false);
                    picAdapter.setSelectPosition(-1);
                }
            }
            originImage.setBackgroundResource(R.drawable.handwritten_preview_highlight_score_bg);
            AccessibilityUtils.setSelectState(originImage, activity.getString(R.string.common_accessibility_selected), true, activity.getString(R.string.handwritten_ai_beauti_origin_pic));
            if (null != callback) {
                callback.onOriginSelected();
            }
            // With the original chosen there is no generated picture to use, so both replace and
            // insert are disabled until a thumbnail is clicked.
            setReplaceEnabled(false);
        } else if (id == R.id.ai_quit_btn || id == R.id.fail_ai_quit) {
            // The reported event depends on where quit was pressed: while creating (2), on the
            // result view (3) or on the failure view (7).
            if (aiState == 2) {
                StatisticsUtils.reportEventParams("040|104|25|10", true, "id",
                        AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
            } else if (aiState == 3) {
                StatisticsUtils.reportEventParams("040|104|26|10", true, "btm_name", "5", "id",
                        AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
            } else if (aiState == 7) {
                StatisticsUtils.reportEventParams("040|104|27|10", true, "btm_name", "2", "id",
                        AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
            }
            if (null != callback) {
                // Quitting during creation gets its own callback so the running request can be
                // handled differently from a normal quit.
                if (aiState == 2) {
                    callback.onQuitWhileDrawing(tuyaType);
                } else {
                    callback.onQuit(tuyaType);
                }
            }
        } else if (id == R.id.error_reset_btn) {
            requestWithGuard();
        } else if (id == R.id.error_set_network_btn) {
            try {
                // Opens the system settings screen by action string; if no activity can handle it
                // the exception is only logged.
                Intent intent = new Intent("android.settings.SETTINGS");
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtils2.error("AIGraffitiPaintView", "dialog no network positive button click exception", e);
            }
        }
    }

    /**
     * Keeps the start button, the counter and the input background in step with the prompt, and
     * caps the prompt at 200 characters.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (promptFilled) {
                // Any text change, including the one fired by setPromptsWord itself, clears the
                // flag; that is why setPromptsWord sets it only after setText.
                promptFilled = false;
            }
            String sendText = s.toString().trim();
            // The length is taken after trimming, so a prompt of only spaces leaves start disabled
            // at 0.3 alpha.
            if (sendText.length() > 0) {
                startButton.setEnabled(true);
                startButton.setAlpha(1f);
            } else {
                startButton.setEnabled(false);
                startButton.setAlpha(.3f);
            }

            // Example: pasting 205 characters keeps the first 200; setText fires this watcher
            // again with 200 characters, which takes the normal branch, and then this outer call
            // finishes and puts back the warning background and "200 / 200".
            if (sendText.length() > 200) {
                inputEdit.setText(s.subSequence(0, 200));
                inputEdit.setSelection(200);
                Drawable bgDrawable = activity.getResources().getDrawable(R.drawable.ai_panel_input_warning_bg);
                if (inputEdit.getBackground() != bgDrawable) {
                    inputEdit.setBackground(bgDrawable);
                    inputEdit.setTextColor(activity.getResources().getColor(R.color.handwritten_preview_ai_edit_text_color));
                }
                countText.setText("200 / 200");
            } else {
                Drawable bgDrawable = activity.getResources().getDrawable(R.drawable.handwritten_ai_et_input_bg);
                if (inputEdit.getBackground() != bgDrawable) {
                    inputEdit.setBackground(bgDrawable);
                    inputEdit.setTextColor(activity.getResources().getColor(R.color.handwritten_ai_et_txt_color));
                }
                // Counts trimmed characters, so "  cat " shows "3 / 200".
                countText.setText(sendText.length() + " / 200");
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void setAITuyaActionCallBack(AiTuyaActionCallback callback) {
        this.callback = callback;
    }

    public void setAiTuyaFromWhere(boolean fromWhere) {
        this.fromWhere = fromWhere;
    }

    /**
     * Configures the panel for a mode and resets the prompt; also called by setSmallToFullView, so
     * restoring reruns this reset before putting the prompt back.
     */
    public void setAiTuyaType(int type) {
        this.tuyaType = type;
        if (type == 0) {
            beautiLevelLayout.setVisibility(View.GONE);
            // The level layout stays hidden, but the seekbar is still built and reset to its
            // middle tick because submitAiRequest reads it for type 0.
            initBeautifyLevel();
            selectSizeLayout.setVisibility(View.GONE);
            randomTipLayout.setVisibility(View.GONE);
            inputEdit.setHint(activity.getResources().getString(R.string.handwritten_ai_paint_desc_hint));
            titleText.setText(activity.getResources().getString(R.string.handwritten_ai_graffiti_beautify));
            subDescText.setText(activity.getResources().getString(R.string.handwritten_ai_graffiti_beautify_desc_subtitle));
        } else {
            titleText.setText(activity.getResources().getString(R.string.handwritten_ai_paint_create));
            subDescText.setText(activity.getResources().getString(R.string.handwritten_ai_graffiti_create_desc_subtitle));
            beautiLevelLayout.setVisibility(View.GONE);
            selectSizeLayout.setVisibility(View.VISIBLE);
            randomTipLayout.setVisibility(View.VISIBLE);
            inputEdit.setHint(activity.getResources().getString(R.string.handwritten_ai_paint_desc_create_hint));
            // Builds the size grid on first use, or resets its selection to position 0 on later
            // calls.
            initSizeRecycler();
        }
        // Attached before setText("") so that clearing the field runs the watcher: start disabled,
        // counter "0 / 200", promptFilled cleared.
        inputEdit.addTextChangedListener(textWatcher);
        inputEdit.setText("");
        inputEdit.requestFocus();
        // The keyboard is requested 300 ms after focus is asked for, not at once.
        inputEdit.postDelayed(() -> showInputKeyboard(), 300);
    }

    /**
     * Stores the target rect, rounded to whole pixels; in beautify mode it first changes the
     * caller's rect in place to keep its aspect ratio between 1/3 and 3.
     */
    public void setBitmapRectF(RectF rectF) {
        if (tuyaType == 0) {
            // Tall, thin shapes with ratios from 1/6 up to but not including 1/3 are cut to a
            // height of three widths around the centre: 100 x 400 (0.25) becomes 100 x 300, ratio
            // 1/3; shapes narrower than 1/6 are left as they are.
            if (rectF.width() / rectF.height() >= 1f / 6 && rectF.width() / rectF.height() < 1f / 3) {
                float picWidth = rectF.width() * 3f;
                float centerY = rectF.centerY();
                rectF.top = centerY - picWidth / 2;
                rectF.bottom = centerY + picWidth / 2;
            } else if (rectF.width() / rectF.height() > 3f && rectF.width() / rectF.height() <= 6f) {
                float picWidth = rectF.height() * 3f;
                float centerX = rectF.centerX();
                rectF.left = centerX - picWidth / 2;
                rectF.right = centerX + picWidth / 2;
            }
            aspectRatio = rectF.width() / rectF.height();
        }

        // Width, height, left and top are rounded separately and right and bottom derived from
        // them, so size stays exact: left 10.4, width 99.6 gives left 10, right 110.
        int width = Math.round(rectF.width());
        int height = Math.round(rectF.height());
        int left = Math.round(rectF.left);
        int top = Math.round(rectF.top);
        bitmapRect = new RectF(left, top, left + width, top + height);
        LogUtils2.debug("AIGraffitiPaintView", "setBitmapRectF mRectF.left = " + bitmapRect.left
                + ", mRectF.top = " + bitmapRect.top);
        LogUtils2.debug("AIGraffitiPaintView", "setBitmapRectF mRectF.right = " + bitmapRect.right
                + ", mRectF.bottom = " + bitmapRect.bottom);
    }

    public void setIsSmallWindows(boolean isSmallWindows) {
        this.smallWindow = isSmallWindows;
    }

    // 设置AI涂鸭返回图片
    public void setPicList(List<String> listPath) {
        picList.clear();
        for (String path : listPath) {
            picList.add(new AiPicAdapter.AiPicItem(path, 0));
        }
        if (picList.size() < 4) {
            for (int i = 0; i < 4 - listPath.size(); i++) {
                picList.add(new AiPicAdapter.AiPicItem("", 0));
            }
        }
        picAdapter.notifyDataSetChanged();
    }

    // 设置AI涂鸭引导提示词
    public void setPromptsWord(String prompt) {
        // setText runs the watcher, which clears promptFilled, so the flag has to be set after it;
        // swapping the two lines would lose the random-prompt mark.
        inputEdit.setText(prompt);
        promptFilled = true;
    }

    /**
     * 从小窗口变成全屏
     *
     * @param aiGraffitiData AI涂鸭数据
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSmallToFullView(AiGraffitiData aiGraffitiData) {
        // Rebuilds the panel from a snapshot; the order matters because setAiTuyaType empties the
        // prompt, so the saved text is only put back after it.
        if (null == aiGraffitiData) {
            return;
        }
        setAiTuyaType(aiGraffitiData.getTuyaType());
        // Skipped by setStateView if this view already has the saved state.
        setStateView(aiGraffitiData.getState());
        bitmapRect = new RectF(aiGraffitiData.getRect());
        inputEdit.setText(aiGraffitiData.getPrompt());
        if (null != sizeAdapter) {
            sizeAdapter.setSelectPosition(aiGraffitiData.getSizePosition());
            sizeAdapter.notifyDataSetChanged();
        }
        if (null != textureSeekbar) {
            textureSeekbar.setCurrentTickLevel(aiGraffitiData.getBeautifyLevel());
        }
        // Only the result state restores selection: beautify mode highlights the original when the
        // saved position is -1 and enables replace and insert otherwise.
        if (aiGraffitiData.getState() == 3) {
            if (aiGraffitiData.getTuyaType() == 0) {
                boolean isSelectOrigin = aiGraffitiData.getPicSelectPosition() == -1;
                originImage.setBackgroundResource(isSelectOrigin ?
                        R.drawable.handwritten_preview_highlight_score_bg :
                        R.drawable.handwritten_origin_image_default_bg);
                setReplaceEnabled(!isSelectOrigin);
            }
            setupPicList(aiGraffitiData.getPicSelectPosition());
            // The local variable hides the field; the field is refilled in place so the adapter
            // keeps using the same list.
            List<AiPicAdapter.AiPicItem> picList = aiGraffitiData.getPicList();
            this.picList.clear();
            this.picList.addAll(picList);
        }
    }

    @Override
    public void setStateView(int state) {
        if (aiState == state) {
            return;
        }
        LogUtils2.debug("AIGraffitiPaintView", "setStateView state:" + state);
        aiState = state;
        buttonLayout.setVisibility(View.VISIBLE);
        AiSessionManager.getInstance().setResultShown(false);
        // Input state: shows the prompt panel at full alpha, hides creating, result and error
        // views at once, and resets the session.
        if (state == 1) {
            AiPaintStatusUtils.setAiPaintStatus(false);
            hideAllPanels();
            panelLinear.setVisibility(View.VISIBLE);
            panelLinear.setAlpha(1f);
            createLayout.setVisibility(View.GONE);
            netLayout.setVisibility(View.GONE);
            creatingLayout.setVisibility(View.GONE);
            AiSessionManager.getInstance().reset();
            // Beautify mode also reports that the input panel was shown, with "from" taken from
            // fromWhere.
            if (tuyaType == 0) {
                Map<String, String> map = new HashMap<>();
                map.put("from", fromWhere ? "2" : "1");
                StatisticsUtils.reportEvent("040|102|20|7", true, map);
            }
        } else if (state == 2) {
            AiPaintStatusUtils.setAiPaintStatus(true);
            originImage.setBackgroundResource(R.drawable.handwritten_origin_image_default_bg);
            AiSessionManager.getInstance().setPaintingType(tuyaType);
            startButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            // Beautify mode shows a disabled replace button and a gray insert style; creation mode
            // hides replace and uses the highlighted insert style.
            if (tuyaType == 0) {
                replaceButton.setVisibility(View.VISIBLE);
                if (!smallWindow) {
                    replaceDivider.setVisibility(View.VISIBLE);
                }
                replaceButton.setEnabled(false);
                replaceButton.setAlpha(.3f);
                insertButton.setBackground(activity.getResources().getDrawable(R.drawable.ai_panel_generated_gray_bg));
                insertButton.setTextColor(activity.getResources().getColor(R.color.handwritten_ai_btn_black_color));
                insertButton.setFillColor(activity.getResources().getColor(R.color.ai_panel_gray_bg_color));
            } else {
                replaceButton.setVisibility(View.GONE);
                replaceDivider.setVisibility(View.GONE);
                insertButton.setBackground(activity.getResources().getDrawable(R.drawable.ai_panel_generated_highlight_bg));
                insertButton.setTextColor(activity.getResources().getColor(R.color.handwritten_white));
                insertButton.setFillColor(activity.getResources().getColor(R.color.ai_panel_generated_highlight_bg_color));
            }
            insertButton.setVisibility(View.VISIBLE);
            insertButton.setEnabled(false);
            insertButton.setAlpha(.3f);
            // Quit is hidden in a small window.
            quitButton.setVisibility(smallWindow ? View.GONE : View.VISIBLE);
            resetLayout.setVisibility(View.GONE);
            originLayout.setVisibility(View.GONE);
            createLayout.setVisibility(View.GONE);
            netLayout.setVisibility(View.GONE);
            crossFadeViews(panelLinear, creatingLayout);
            // 在面板接近消失的时候来填充占位符
            fillPlaceholderPics();
        } else if (state == 3) {
            StatisticsUtils.reportEventParams("040|104|26|7", true, "id",
                    AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
            AiPaintStatusUtils.setAiPaintStatus(true);
            AiSessionManager.getInstance().setPaintingType(tuyaType);
            AiSessionManager.getInstance().setResultShown(true);
            createTitleText.setText(activity.getResources().getString(R.string.handwritten_ai_created));
            if (picList.size() > 0) {
                if (!TextUtils.isEmpty(((AiPicAdapter.AiPicItem) picList.get(0)).getPath())) {
                    picAdapter.setSelectPosition(0);
                    // 首张图已有路径时带 payload 局部刷新，避免选中高亮框闪动
                    picAdapter.notifyItemChanged(0, "payload");
                } else {
                    // When the first item is still a placeholder, no selection is made and the
                    // whole grid is redrawn.
                    picAdapter.notifyDataSetChanged();
                }
            }
            startButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            // resetLayout holds the "create again" link built in setupRetryText.
            resetLayout.setVisibility(View.VISIBLE);
            if (tuyaType == 0) {
                // Only beautify mode offers the original image and the replace button; insert
                // keeps the style set in state 2.
                originLayout.setVisibility(View.VISIBLE);
                replaceButton.setVisibility(View.VISIBLE);
                if (!smallWindow) {
                    replaceDivider.setVisibility(View.VISIBLE);
                }
            } else {
                originLayout.setVisibility(View.GONE);
                Drawable bgDrawable = activity.getResources().getDrawable(R.drawable.ai_panel_generated_highlight_bg);
                if (insertButton.getBackground() != bgDrawable) {
                    insertButton.setBackground(bgDrawable);
                    insertButton.setTextColor(activity.getResources().getColor(R.color.handwritten_white));
                    insertButton.setFillColor(activity.getResources().getColor(R.color.ai_panel_generated_highlight_bg_color));
                }
            }
            insertButton.setVisibility(View.VISIBLE);
            quitButton.setVisibility(smallWindow ? View.GONE : View.VISIBLE);
            panelLinear.setVisibility(View.GONE);
            netLayout.setVisibility(View.GONE);
            crossFadeViews(creatingLayout, createLayout);
        } else if (state == 4) {
            AiPaintStatusUtils.setAiPaintStatus(false);
            hideAllPanels();
            netLayout.setVisibility(View.GONE);
            creatingLayout.setVisibility(View.GONE);
            AiSessionManager.getInstance().reset();
            if (retryState == 0) {
                createLayout.setVisibility(View.GONE);
                crossFadeViews(netLayout, panelLinear);
            } else {
                // Hides netLayout at once in case an earlier cross-fade left it visible.
                netLayout.setVisibility(View.GONE);
                crossFadeViews(createLayout, panelLinear);
            }
            if (tuyaType == 1 && null != callback) {
                // Creation mode reports the size still selected in the grid 50 ms later so the
                // host can apply it again.
                postDelayed(() -> applySelectedSize(), 50);
            }
        } else if (state == 5) {
            AiPaintStatusUtils.setAiPaintStatus(false);
            setNetWorkView(true);
        } else if (state == 6) {
            AiPaintStatusUtils.setAiPaintStatus(false);
            setNetWorkView(false);
        } else if (state == 7) {
            StatisticsUtils.reportEventParams("040|104|27|7", true, "id",
                    AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
            AiPaintStatusUtils.setAiPaintStatus(false);
            netExceptionText.setText(activity.getResources().getString(R.string.handwritten_create_fail));
            netAnimView.setAnimation(R.raw.handwritten_multi_no_page_guide);
            netAnimView.playAnimation();
            panelLinear.setVisibility(View.GONE);
            createLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            crossFadeViews(creatingLayout, netLayout);
        } else {
            AiPaintStatusUtils.setAiPaintStatus(false);
            AiSessionManager.getInstance().reset();
        }
    }

    /**
     * Static touch listener for inputEdit; it runs on every touch event and never consumes one.
     */
    private static boolean disallowParentIntercept(View view, MotionEvent event) {
        // 阻止父容器的事件拦截，直接将触摸事件传递给 VEditText
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false; // 让事件继续向下分发
    }

    /**
     * Replace and insert are always enabled or disabled together; disabled buttons are drawn at
     * 0.3 alpha.
     */
    private void setReplaceEnabled(boolean enabled) {
        replaceButton.setEnabled(enabled);
        replaceButton.setAlpha(enabled ? 1f : .3f);
        insertButton.setEnabled(enabled);
        insertButton.setAlpha(enabled ? 1f : .3f);
    }

    /**
     * Builds the three-tick strength seekbar the first time, then on every call resets it to the
     * middle tick.
     */
    private void initBeautifyLevel() {
        if (null == textureSeekbar) {
            levelText = findViewById(R.id.level_txt);
            textureSeekbar = findViewById(R.id.sb_texture);
            textureSeekbar.D(false);
            textureSeekbar.c(false);
            textureSeekbar.j(true);
            textureSeekbar.setTickCount(3);
            List<String> tickDes = new ArrayList<>();
            tickDes.add(activity.getResources().getString(R.string.handwritten_ai_beauty_level, 1));
            tickDes.add(activity.getResources().getString(R.string.handwritten_ai_beauty_level, 2));
            tickDes.add(activity.getResources().getString(R.string.handwritten_ai_beauty_level, 3));
            textureSeekbar.setTickContentDes(tickDes);
            textureSeekbar.setOnSeekBarChangeListener(new VGearSeekbarCompat.e_2() {
                @Override
                public void onProgressChanged(VGearSeekbarCompat seekBar, int progress, boolean fromUser) {
                    // Ticks are zero-based, so the label shows tick + 1.
                    levelText.setText(activity.getResources().getString(R.string.handwritten_ai_beauty_level, seekBar.getCurrentTickLevel() + 1));
                }

                @Override
                public void onStartTrackingTouch(VGearSeekbarCompat seekBar) {
                }

                @Override
                public void onStopTrackingTouch(VGearSeekbarCompat seekBar) {
                }
            });
        }
        // Tick 1 is the middle of three, shown as level 2; this matches the label computed by the
        // listener.
        textureSeekbar.setCurrentTickLevel(1);
        levelText.setText(activity.getResources().getString(R.string.handwritten_ai_beauty_level, 2));
    }

    // 校验通过后发起生成，否则取消输入
    private void requestWithGuard() {
        guard.checkAndRun(activity, () -> submitAiRequest(), () -> cancelInput());
    }

    /**
     * Builds the statistics for a request, switches to state 2 and hands the request to the
     * callback; does nothing without a callback.
     */
    private void submitAiRequest() {
        if (null == callback) {
            return;
        }
        // The untrimmed text is checked here, so a prompt of only spaces passes this check even
        // though the watcher keeps start disabled for it.
        if (TextUtils.isEmpty(inputEdit.getText().toString())) {
            ToastUtils.INSTANCE.showToastResource(R.string.handwritten_ai_paint_desc_hint, 0);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("content_num", "" + inputEdit.length());
        map.put("query", inputEdit.getText().toString());
        map.put("id", AiSessionManager.getInstance().getSessionId());
        map.put("type", "" + (tuyaType + 1));
        if (tuyaType == 0) {
            // The strength is reported one-based: the middle tick is sent as "2".
            map.put("beautify_degree", "" + (textureSeekbar.getCurrentTickLevel() + 1));
            map.put("aspect_ratio", "" + aspectRatio);
        }
        if (tuyaType == 1) {
            map.put("if_random", promptFilled ? "1" : "0");
            String[] resultArr = AiPresets.SIZE_NAMES;
            // The name is looked up only when the selected position is inside
            // AiPresets.SIZE_NAMES; otherwise choose_pro is left out.
            if (resultArr.length > sizeAdapter.getSelectPosition()) {
                map.put("choose_pro", resultArr[sizeAdapter.getSelectPosition()]);
            }
        }
        StatisticsUtils.reportEvent("040|104|24|10", true, map);
        // The panel enters the creating state before the callback is given the request.
        setStateView(2);
        callback.onStartPainting(getAiPaintingInf(), bitmapRect);
    }

    /**
     * Builds the painting request: beautify mode sends the encoded original with the rect size
     * truncated to whole pixels and a fixed strength of 0.2; creation mode sends a size chosen by
     * grid position.
     */
    private CameraCommandHandler.AiPaintingInfo getAiPaintingInf() {
        CameraCommandHandler.AiPaintingInfo paintInfo = new CameraCommandHandler.AiPaintingInfo();
        paintInfo.setType(tuyaType);
        paintInfo.setPrompt(inputEdit.getText().toString());
        if (tuyaType == 0) {
            paintInfo.setImage(BitmapUtils.encodeBitmap(originBitmap));
            paintInfo.setWidth((int) bitmapRect.width());
            paintInfo.setHeight((int) bitmapRect.height());
            paintInfo.setStrength(0.2f);
        } else if (tuyaType == 1) {
            // Positions 1 to 4 give fixed sizes, such as 1024 x 576 for position 3; position 0 and
            // any other value fall to 1024 x 1024. A tuyaType other than 0 or 1 sets no size.
            switch (sizeAdapter.getSelectPosition()) {
                case 1:
                    paintInfo.setWidth(1024);
                    paintInfo.setHeight(768);
                    break;
                case 2:
                    paintInfo.setWidth(768);
                    paintInfo.setHeight(1024);
                    break;
                case 3:
                    paintInfo.setWidth(1024);
                    paintInfo.setHeight(576);
                    break;
                case 4:
                    paintInfo.setWidth(576);
                    paintInfo.setHeight(1024);
                    break;
                default:
                    paintInfo.setWidth(1024);
                    paintInfo.setHeight(1024);
                    break;
            }
        }
        return paintInfo;
    }

    /**
     * Runs when the guard rejects a start: hides the keyboard and lets the callback cancel, the
     * same as the cancel button.
     */
    private void cancelInput() {
        DisplayUtils.hideSoftInput(activity.getCurrentFocus());
        if (null != callback) {
            callback.onCancel();
        }
    }

    /**
     * Creates the size grid once; the adapter is built in a posted runnable so getWidth is
     * measured, so sizeAdapter stays null until that runnable runs, which is why callers check it.
     */
    private void initSizeRecycler() {
        if (null == sizeRecycler) {
            sizeRecycler = findViewById(R.id.size_recycle_view);
            sizeRecycler.post(new Runnable() {
                @Override
                public void run() {
                    int width = 0;
                    int column = 2;
                    // A small window uses four columns and a computed item width; full screen uses
                    // two columns and passes 0 as the width.
                    if (smallWindow) {
                        column = 4;
                        width = calcItemWidth(column, getWidth());
                    }
                    sizeAdapter = new AiSizeAdapter(activity, width);
                    final GridLayoutManager layoutManager = new GridLayoutManager(activity, column);
                    sizeRecycler.setLayoutManager(layoutManager);
                    sizeAdapter.setOnItemClickListener(new AiSizeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Only the old item's visible view is un-highlighted here; the new
                            // position is then passed on to the callback.
                            int oldPosition = sizeAdapter.getSelectPosition();
                            if (oldPosition >= 0 && oldPosition < sizeAdapter.getItemCount()) {

                                View oldHighlightView = layoutManager.findViewByPosition(oldPosition);
                                if (oldHighlightView != null) {
                                    View highlightBgView = oldHighlightView.findViewById(R.id.highlight_bg);
                                    if (highlightBgView != null) {
                                        DisplayUtils.setVisible(false, highlightBgView);
                                    }
                                    sizeAdapter.updateItemView(
                                            oldHighlightView, false, sizeAdapter.getItem(oldPosition)
                                    );
                                }
                            }
                            if (null != callback) {
                                callback.onSizeSelected(position);
                            }
                        }
                    });
                    sizeRecycler.setAdapter(sizeAdapter);
                    sizeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            // Adds a 2 dp gap below each size item.
                            outRect.bottom = DimenUtils.dp2px(activity, 2.0f);
                        }
                    });
                    // Position 0 is the default, which getAiPaintingInf turns into 1024 x 1024.
                    sizeAdapter.setSelectPosition(0);
                    sizeAdapter.notifyDataSetChanged();
                }
            });
        } else if (null != sizeAdapter) {
            sizeAdapter.setSelectPosition(0);
            sizeAdapter.notifyDataSetChanged();
        }
    }

    private void showInputKeyboard() {
        DisplayUtils.showSoftInput(inputEdit);
    }

    /**
     * Reports the grid's current size choice; sizeAdapter must already have been created.
     */
    private void applySelectedSize() {
        callback.onSizeSelected(sizeAdapter.getSelectPosition());
    }

    /**
     * Creates the thumbnail grid once in a posted runnable, again so getWidth is measured; later
     * calls only update the picture size and selection, and only when both rect and adapter exist.
     */
    private void setupPicList(final int selectPosition) {
        if (null == picRecycler) {
            picRecycler = findViewById(R.id.ai_creating_recycle);
            picRecycler.post(new Runnable() {
                @Override
                public void run() {
                    int width = 0;
                    int column = 2;
                    // A small window uses three columns with a computed width; full screen uses
                    // two.
                    if (smallWindow) {
                        column = 3;
                        width = calcItemWidth(column, getWidth());
                    }
                    picAdapter = new AiPicAdapter(activity, picList, width);
                    final GridLayoutManager layoutManager = new GridLayoutManager(activity, column);
                    // Clicking a thumbnail clears the old highlight on screen, tells the callback,
                    // deselects the original and enables replace and insert.
                    picAdapter.setOnPicClickListener((picUrl, bitmap) -> {
                        int oldPosition = picAdapter.getSelectPosition();
                        if (oldPosition >= 0 && oldPosition < picList.size()) {
                            View oldHighlightView = layoutManager.findViewByPosition(oldPosition);
                            if (oldHighlightView != null) {
                                View highlightBgView = oldHighlightView.findViewById(R.id.highlight_bg);
                                if (highlightBgView != null) {
                                    DisplayUtils.setVisible(false, highlightBgView);
                                }
                                picAdapter.updateItemView(oldHighlightView, 1, oldPosition, false);
                            }
                        }
                        callback.onPicSelected(picUrl, false, bitmap);
                        originImage.setBackgroundResource(R.drawable.handwritten_origin_image_default_bg);
                        AccessibilityUtils.setSelectState(originImage, activity.getString(R.string.common_accessibility_unselected), false, activity.getString(R.string.handwritten_ai_beauti_origin_pic));
                        setReplaceEnabled(true);
                    });
                    picRecycler.setLayoutManager(layoutManager);
                    picRecycler.setAdapter(picAdapter);
                    picRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            // Adds a 1 dp gap below each thumbnail.
                            outRect.bottom = DimenUtils.dp2px(activity, 1f);
                        }
                    });
                    picAdapter.setActionCallback(callback);
                    if (null != bitmapRect) {
                        // Thumbnails are given the target rect's size, truncated to whole pixels.
                        picAdapter.setPicSize((int) bitmapRect.width(), (int) bitmapRect.height());
                    }
                    picAdapter.setSelectPosition(selectPosition);
                    picAdapter.notifyDataSetChanged();
                }
            });
        } else if (null != bitmapRect && null != picAdapter) {
            picAdapter.setPicSize((int) bitmapRect.width(), (int) bitmapRect.height());
            picAdapter.setSelectPosition(selectPosition);
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fades the view in; used as the second half of crossFadeViews.
     */
    private void showView(View view) {
        fadeInView(view);
    }

    /**
     * Shows the network error view over the creating view, hiding the failure buttons and the
     * bottom buttons because the error view has its own reset and settings buttons.
     */
    private void setNetWorkView(boolean isNoNetwork) {
        if (isNoNetwork) {
            netExceptionText.setText(activity.getResources().getString(R.string.handwritten_no_network));
            netAnimView.setAnimation(R.raw.handwritten_no_network);
        } else {
            netExceptionText.setText(activity.getResources().getString(R.string.handwritten_network_exception));
            netAnimView.setAnimation(R.raw.handwritten_network_exception);
        }
        netAnimView.playAnimation();
        panelLinear.setVisibility(View.GONE);
        createLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        crossFadeViews(creatingLayout, netLayout);
    }

    /**
     * Puts the retry word inside its surrounding sentence and makes only that word a clickable
     * span.
     */
    private void setupRetryText() {
        String retryName = activity.getResources().getString(R.string.handwritten_ai_create_end_retry);
        String showName = activity.getResources().getString(R.string.handwritten_ai_create_end_no, new Object[]{retryName});
        final int startIndex = showName.indexOf(retryName);
        SpannableStringBuilder spannable = new SpannableStringBuilder(showName);
        spannable.setSpan(new ResourceClickableSpan(activity.getResources()) {
            // 设置点击事件
            @Override
            public void onClick(View view) {
                StatisticsUtils.reportEventParams("040|104|26|10", true, "btm_name", "1", "id",
                        AiSessionManager.getInstance().getSessionId(), "type", String.valueOf(tuyaType + 1));
                // One makes the next state 4 fade out the result view instead of the error view.
                retryState = 1;
                if (null != callback) {
                    callback.onRetry();
                }
            }
        }, startIndex, startIndex + retryName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        resetText.setText(spannable);
        // Nearly transparent black gives a faint press highlight on the link.
        resetText.setHighlightColor(Color.parseColor("#08000000"));
        // Span clicks only reach onClick when the text view uses a link movement method.
        resetText.setMovementMethod(LinkMovementMethod.getInstance());
        AccessibilityUtils.setupLinkAccessibility(resetText);
    }

    /**
     * Despite its name, resets the bottom buttons for the input stage: start shown, cancel shown
     * only in full screen, and replace, divider, insert and quit hidden.
     */
    private void hideAllPanels() {
        startButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(smallWindow ? View.GONE : View.VISIBLE);
        replaceButton.setVisibility(View.GONE);
        replaceDivider.setVisibility(View.GONE);
        insertButton.setVisibility(View.GONE);
        quitButton.setVisibility(View.GONE);
    }

    /**
     * Puts four empty items in the list so the grid shows placeholders while pictures are created,
     * with no thumbnail selected (-1).
     */
    private void fillPlaceholderPics() {
        picList.clear();
        for (int i = 0; i < 4; i++) { // 假设总共需要4个占位符
            picList.add(new AiPicAdapter.AiPicItem("", 0));
        }
        setupPicList(-1);
    }

    /**
     * Makes the view visible at once and animates alpha from 0 to 1 over 250 ms.
     */
    private void fadeInView(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator riseFadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        AnimatorSet fadeInSet = new AnimatorSet();
        fadeInSet.setInterpolator(interpolator);// 设置插值器
        fadeInSet.play(riseFadeIn);
        fadeInSet.setDuration(250);
        fadeInSet.start();
    }

    /**
     * Fades one view out over 250 ms and starts fading the other in 100 ms later, so they overlap
     * for 150 ms: the old view is gone at 250 ms and the new one is fully shown at 350 ms.
     */
    private void crossFadeViews(View fadeOutView, View fadeInView) {
        ObjectAnimator riseFadeOut = ObjectAnimator.ofFloat(fadeOutView, "alpha", 1f, 0f);
        AnimatorSet fadeOutSet = new AnimatorSet();
        fadeOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                fadeOutView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                fadeInView.setVisibility(View.VISIBLE);
                fadeOutView.setVisibility(View.GONE);
                fadeInView.setAlpha(1f);
            }
        });
        fadeOutSet.setInterpolator(interpolator);// 设置插值器
        fadeOutSet.play(riseFadeOut);
        fadeOutSet.setDuration(250);
        fadeOutSet.start();
        fadeOutView.postDelayed(() -> showView(fadeInView), 100);
    }

    /**
     * Splits the recycler width into columns after a 43 dp padding and 3 dp per column: if those
     * are 129 px and 9 px, a 1000 px width with 4 columns gives (1000 - 129 - 36) / 4 = 208 px
     * after integer division.
     */
    private int calcItemWidth(int column, int recyclerWidth) {
        int padding = DimenUtils.dp2px(activity, 43);
        int gap = DimenUtils.dp2px(activity, 3) * column;
        return (recyclerWidth - padding - gap) / column;
    }

    // 用主题色着色选择手柄、光标和选中高亮
    private void tintTextSelection() {
        // The selection handle and cursor getters and setters used below exist only from Android
        // 10 (API 29), so older versions keep the default look.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        int color = ThemeColorManager.getInstance().getThemeColor(true);

        Drawable textSelectHandleLeft = inputEdit.getTextSelectHandleLeft();
        textSelectHandleLeft.setTint(color);
        Drawable textSelectHandleRight = inputEdit.getTextSelectHandleRight();
        textSelectHandleRight.setTint(color);
        inputEdit.setTextSelectHandleLeft(textSelectHandleLeft);
        inputEdit.setTextSelectHandleRight(textSelectHandleRight);

        Drawable textCursorDrawable = inputEdit.getTextCursorDrawable();
        textCursorDrawable.setTint(color);
        inputEdit.setTextCursorDrawable(textCursorDrawable);

        Drawable textHandleDrawable = inputEdit.getTextSelectHandle();
        textHandleDrawable.setTint(color);
        inputEdit.setTextSelectHandle(textHandleDrawable);

        // The selection highlight uses the theme colour with alpha 0x66, about 40 percent.
        int backgroundTint = ColorUtils.setAlphaComponent(color, 0x66);
        inputEdit.setHighlightColor(backgroundTint);
    }
}
