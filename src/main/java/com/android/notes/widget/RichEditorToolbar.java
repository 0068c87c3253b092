package com.android.notes.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.android.notes.AiCreationOwner;
import com.android.notes.EditWidget;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.gptkit.GptKitManager;
import com.android.notes.utils.ActivityResolver;
import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.ScreenMetrics;
import com.android.notes.utils.StatisticsUtils;
import com.torviria.widget.responsive.grid.option.GridOp;

import accessibility.ViewStateBinder;

import theme.ThemeColorManager;

import aicreation.AiCreationManager;

public class RichEditorToolbar extends LockableHorizontalScrollView {
    private static final String TAG = "RichEditorToolBar";

    private NotesSymbolImageButton aiCreateButton;
    private NotesSymbolImageButton effectPacksButton;     //特效
    private NotesSymbolImageButton fontStyleButton;       //字体
    private NotesSymbolImageButton paragraphStyleButton;  //段落
    private NotesSymbolImageButton todoButton;
    private NotesSymbolImageButton photoButton;           //照片
    private NotesSymbolImageButton attachButton;      //附件

    // 全屏模式下的展开按钮
    private NotesSymbolImageButton takePhotoButton;
    /**
     * Bound to R.id.iv_draw; its click is reported as onDrawClick.
     */
    private NotesSymbolImageButton pickImageButton;

    /**
     * attachFileButton is bound to R.id.iv_record and reports onRecordClick. voiceNoteButton below
     * is bound to R.id.iv_attach and reports onFileClick.
     */
    private NotesSymbolImageButton attachFileButton;
    private NotesSymbolImageButton voiceNoteButton;

    // 其余回调监听
    private EditorToolsCallback editorToolsCallback;
    private ToolbarCallback toolbarCallback;

    /**
     * Last non-null button passed to selectButton. It is never reset to null, so restoreSelection
     * can reselect it after resetSelection.
     */
    private View selectedButton;  // 已经选中的控制按钮
    private RadioGroup toolGroup;
    //判断是否是全屏模式
    private boolean fullScreenMode = false;

    private final int normalToolCount = 7;
    private final int fullScreenToolCount = 10;
    /**
     * When true, adjustButtonWidths divides by one fewer button.
     */
    private boolean aiCreateHidden = false;
    
    public RichEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditorToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Picks the color list and each drawable id by dark mode. Effect, paragraph, photo and font
     * buttons also use a separate icon set for right-to-left layouts, and the font button gets
     * text joined from two string resources. Buttons with a fixed icon only receive the color
     * list.
     */
    private void updateIconColors() {
        boolean isDarkMode = ThemeColorManager.getInstance().isDarkMode();
        ColorStateList colorStateList = getResources().getColorStateList(isDarkMode
                        ? 2131101699
                        : 2131101698,
                null);

        int effectPacksIcon;
        int paragraphStyleIcon;
        int photoIcon;

        if (DisplayUtils.isRtl()) {
            effectPacksIcon = isDarkMode ? 2131232922 : 2131232921;
            paragraphStyleIcon = isDarkMode ? 2131232930 : 2131232929;
            photoIcon = isDarkMode ? 2131232934 : 2131232933;
            fontStyleButton.setSymbolTextAndColors(
                    ResourceUtils2.combineStrings(
                            2131757590,
                            2131757624
                    ),
                    colorStateList,
                    isDarkMode
                            ? 2131232926
                            : 2131232925
            );
        } else {
            effectPacksIcon = isDarkMode ? 2131232920 : 2131232919;
            paragraphStyleIcon = isDarkMode ? 2131232928 : 2131232927;
            photoIcon = isDarkMode ? 2131232932 : 2131232931;
            fontStyleButton.setSymbolTextAndColors(
                    ResourceUtils2.combineStrings(
                            2131757590,
                            2131757623
                    ),
                    colorStateList,
                    isDarkMode
                            ? 2131232924
                            : 2131232923
            );
        }
        effectPacksButton.setSymbolColorsAndRes(colorStateList, effectPacksIcon);

        paragraphStyleButton.setSymbolColorsAndRes(colorStateList, paragraphStyleIcon);
        photoButton.setSymbolColorsAndRes(colorStateList, photoIcon);

        attachButton.setSymbolColorsAndRes(colorStateList,
                isDarkMode
                        ? 2131232918
                        : 2131232917);

        aiCreateButton.setSymbolColors(colorStateList);
        todoButton.setSymbolColors(colorStateList);
        takePhotoButton.setSymbolColors(colorStateList);
        pickImageButton.setSymbolColors(colorStateList);
        attachFileButton.setSymbolColors(colorStateList);
        voiceNoteButton.setSymbolColors(colorStateList);
    }

    public ImageButton getAttachIB() {
        return attachButton;
    }

    public ImageButton getFontStyleView() {
        return fontStyleButton;
    }

    public ImageButton getParagraphStyleView() {
        return paragraphStyleButton;
    }

    public ImageButton getPhotoIB() {
        return photoButton;
    }

    public int getSelectToolType() {
        return selectToolType;
    }

    public ImageButton getTodoView() {
        return todoButton;
    }

    /**
     * 重置状态为最初始状态
     */
    public void resetSelection() {
        // Clears the type and deselects every button, but keeps selectedButton so restoreSelection
        // can bring it back.
        selectToolType = 0;
        selectButton(null);
    }

    public void setAiCreateHidden(boolean hide) {
        // Only visibility changes here; button widths follow at the next adjustButtonWidths call.
        this.aiCreateHidden = hide;
        if (hide) {
            aiCreateButton.setVisibility(GONE);
        } else {
            aiCreateButton.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 滚动条根据屏幕尺寸动态设置是否可以滚动，当屏宽小于设计尺寸时展示滚动功能
        updateScrollable(ScreenMetrics.screenWidth);
        // Inflates the toolbar layout into this view. Every findViewById below depends on it, and
        // so does every other method touching a button.
        View.inflate(getContext(), 2131493151, this);

        toolGroup = findViewById(R.id.tool_group_view);

        // aiCreate
        aiCreateButton = findViewById(R.id.ai_creation);
        aiCreateButton.setSymbolColor(2131232915);
        aiCreateButton.setOnClickListener(clickListener);
        // effect
        effectPacksButton = findViewById(R.id.iv_material);
        effectPacksButton.setOnClickListener(clickListener);
        // The selected state is bound to a supplier that reads selectToolType, so it follows the
        // number rather than the view's own selected flag.
        ViewStateBinder.bindSelectedState(effectPacksButton, () -> isEffectPacksSelected());
        // font
        fontStyleButton = findViewById(R.id.font_style);
        fontStyleButton.setOnClickListener(clickListener);
        ViewStateBinder.bindSelectedState(fontStyleButton, () -> isFontStyleSelected());
        // para
        paragraphStyleButton = findViewById(R.id.paragraph_style);
        paragraphStyleButton.setOnClickListener(clickListener);
        ViewStateBinder.bindSelectedState(paragraphStyleButton, () -> isParagraphStyleSelected());
        // todo
        todoButton = findViewById(R.id.todo);
        todoButton.setOnClickListener(clickListener);
        // The checked state comes from editorToolsCallback and is false while no callback is set.
        ViewStateBinder.bindCheckedState(todoButton, () -> isTodoActive());
        // photo
        photoButton = findViewById(R.id.iv_image);
        photoButton.setOnClickListener(clickListener);
        ViewStateBinder.bindSelectedState(photoButton, () -> isPhotoSelected());
        // attach
        attachButton = findViewById(R.id.iv_attachment);
        attachButton.setOnClickListener(clickListener);
        ViewStateBinder.bindSelectedState(attachButton, () -> isAttachSelected());
        // 全屏模式下的展开按钮
        takePhotoButton = findViewById(R.id.take_photo);
        takePhotoButton.setOnClickListener(clickListener);

        pickImageButton = findViewById(R.id.iv_draw);
        pickImageButton.setOnClickListener(clickListener);

        attachFileButton = findViewById(R.id.iv_record);
        attachFileButton.setOnClickListener(clickListener);

        voiceNoteButton = findViewById(R.id.iv_attach);
        voiceNoteButton.setOnClickListener(clickListener);

        // Runs last because updateIconColors dereferences every button looked up above.
        updateIconColors();
    }

    /**
     * 恢复状态
     */
    public void restoreSelection() {
        // Maps the remembered button back to its type. If nothing was ever selected,
        // selectedButton is null: the type stays as it is and selectButton deselects every button.
        View view = selectedButton;
        if (view == effectPacksButton) {
            selectToolType = 1;
        } else if (view == fontStyleButton) {
            selectToolType = 2;
        } else if (view == paragraphStyleButton) {
            selectToolType = 3;
        } else if (view == photoButton) {
            selectToolType = 4;
        } else if (view == attachButton) {
            selectToolType = 5;
        }
        selectButton(selectedButton);
    }

    public void setAICreateBtnEnabled(boolean isEnabled) {
        aiCreateButton.setAlpha(isEnabled ? 1.0f : 0.3f);
        aiCreateButton.setEnabled(isEnabled);
    }

    public void setBtnEnabled(boolean isEnabled) {
        // toolGroup is null until onFinishInflate has run, so calls made before then are only
        // logged.
        if (toolGroup == null) {
            LogUtils2.error(TAG, "setToolsEnable isEnabled=" + isEnabled);
            return;
        }
        int count = toolGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = toolGroup.getChildAt(i);
            // Any running click animation is cancelled before the enabled state and the 0.3 alpha
            // dim are applied.
            if (child instanceof ClickAnimatable) {
                ((ClickAnimatable) child).getClickAnimation().cancel();
            }
            child.setEnabled(isEnabled);
            child.setAlpha(isEnabled ? 1.0f : 0.3f);
        }
    }

    private boolean isEffectPacksSelected() {
        return getSelectToolType() == 1;
    }

    private boolean isAttachSelected() {
        return getSelectToolType() == 5;
    }

    private boolean isFontStyleSelected() {
        return getSelectToolType() == 2;
    }

    private boolean isParagraphStyleSelected() {
        return getSelectToolType() == 3;
    }

    private boolean isPhotoSelected() {
        return getSelectToolType() == 4;
    }

    private boolean isTodoActive() {
        if (editorToolsCallback != null) {
            return editorToolsCallback.isTodoActive();
        }
        return false;
    }

    // 当前选中的工具类型：0无，1特效，2字体，3段落，4照片，5附件
    private int selectToolType = 0;

    // 点击监听事件
    private void onToolClick(View view) {

        // The bubble is dismissed before the fast-click check, so even ignored taps close it.
        BubbleManager.getInstance().dismiss();

        // A fast repeat returns before any callback, so no onToolTypeChanged is reported for it.
        if(FastClickUtils.isKeyFastClick(view)){
            LogUtils2.info(TAG, "fast click");
            return ;
        }
        LogUtils2.debug(TAG, "<onClick> click: " + view.toString());
        int id = view.getId();
        // The AI branch leaves selectToolType unchanged, and unless it returns early, the current
        // value is still reported at the end.
        if (id == R.id.ai_creation) {
            // ai_create
            if (!GptKitManager.isSupported()) {
                LogUtils2.info(TAG, " mClickListener : UNSUPPORTED");
                return;
            }

            Activity activity = NotesBaseApplication.getInstance().getTopActivity();
            // 联屏模式下交由NotesUtils处理点击
            if (activity instanceof EditWidget && NotesUtils.isLinkedScreenMode(activity)) {
                NotesUtils.handleLinkedScreenAiClick(activity, view);
                return;
            }
            // 监听为空时从当前页面获取
            if (DeviceUtils3.isPadDevice() && (AiCreationManager.getInstance().getOnAiCreationListener() == null)) {
                LogUtils2.error(TAG, "mClickListener : click ai_creation  mOnAiCreationListener == null");
                Object owner = ActivityResolver.resolve(activity);
                if (owner instanceof AiCreationOwner) {
                    AiCreationManager.getInstance().setOnAiCreationListener(((AiCreationOwner) owner).getOnAiCreationListener());
                    LogUtils2.info(TAG, "mClickListener setOnAiCreationListener ");
                }
            }

            AiCreationManager.getInstance().startCreation(1);
        } else if (id == R.id.iv_material) {
            //特效包
            if (toolbarCallback != null) {
                toolbarCallback.onEffectPacksClick();
            }
            // The type is written after the callback, so a callback reading getSelectToolType
            // still sees the previous value. Clicks change only this number; the buttons' selected
            // flags change only through setSelectToolType, resetSelection or restoreSelection.
            selectToolType = 1;
        } else if (id == R.id.font_style) {
            if (toolbarCallback != null) {
                toolbarCallback.onFontStyleClick();
            }
            selectToolType = 2;
        } else if (id == R.id.paragraph_style) {
            if (toolbarCallback != null) {
                toolbarCallback.onParagraphStyleClick();
            }
            selectToolType = 3;
        } else if (id == R.id.iv_image) {
            if (toolbarCallback != null) {
                toolbarCallback.onPhotoClick();
            }
            selectToolType = 4;
        } else if (id == R.id.iv_attachment) {
            if (toolbarCallback != null) {
                toolbarCallback.onAttachClick();
            }
            selectToolType = 5;
        } else if (id == R.id.take_photo) {
            if (editorToolsCallback != null) {
                editorToolsCallback.onImageClick(view);
            }
            // The four expansion buttons reset the type to 0, meaning no panel tool is selected.
            selectToolType = 0;
        } else if (id == R.id.iv_draw) {
            if (editorToolsCallback != null) {
                editorToolsCallback.onDrawClick(view);
            }
            selectToolType = 0;
        } else if (id == R.id.iv_record) {
            if (editorToolsCallback != null) {
                editorToolsCallback.onRecordClick(view);
            }
            selectToolType = 0;
        } else if (id == R.id.iv_attach) {
            if (editorToolsCallback != null) {
                editorToolsCallback.onFileClick(view);
            }
            selectToolType = 0;
        }
        if (id == R.id.todo) {
            if (editorToolsCallback != null) {
                editorToolsCallback.onTodoClick(view);
            }
            StatisticsUtils.trackEvent("040|69|15|10",
                    true, "btm_name", "4", "type", "3");
        }
        if (editorToolsCallback != null) {
            editorToolsCallback.onToolTypeChanged(selectToolType);
        }
    }

    /**
     * A field initializer runs during construction, so this is ready before onFinishInflate
     * attaches it to the buttons.
     */
    private NotesSymbolImageButton.OnClickListener clickListener = v -> {
        onToolClick(v);
    };

    /**
     * 断点变化时调整按钮宽度及是否可滚动
     * @param op
     */
    public void onBreakPointChange(GridOp op) {

        // 根据断点调整底部功能按钮宽度
        int w = op.getGridLayout().getWidth();
        adjustButtonWidths(w);
        // 根据断点决定工具栏可拉到左右边界
        updateScrollable(w);
    }

    /**
     * Deselects every other child, then selects the given one and remembers it. With null, all
     * children end up deselected and selectedButton is left as it was.
     */
    private void selectButton(View view) {
        final int count = toolGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = toolGroup.getChildAt(i);
            if (child != view) {
                child.setSelected(false);
            }
        }
        if (view != null) {
            view.setSelected(true);
            selectedButton = view;
        }
    }

    // 透传Toolbar回调
    public interface EditorToolsCallback extends AttachmentConsole.AttachPanelListener {
        void onTodoClick(View view);
        boolean isTodoActive();
        void onToolTypeChanged(int selectToolType);
    }

    public interface ToolbarCallback{
        void onEffectPacksClick();
        void onFontStyleClick();
        void onParagraphStyleClick();
        void onPhotoClick();
        void onAttachClick();
    }

    public void setOnEditorToolsActionCallback(EditorToolsCallback callback) {
        this.editorToolsCallback = callback;
    }

    public void setRichEditorToolbarCallBack(ToolbarCallback callback) {
        this.toolbarCallback = callback;
    }
    /**
     * 主动选择某一按钮
     *
     * @param toolType
     */
    public void setSelectToolType(int toolType) {
        // Values outside 1 to 5, such as 0, select no button and leave the existing selected flags
        // alone, yet are still stored.
        if (toolType == 1) {
            selectButton(effectPacksButton);
        } else if (toolType == 2) {
            selectButton(fontStyleButton);
        } else if (toolType == 3) {
            selectButton(paragraphStyleButton);
        } else if (toolType == 4) {
            selectButton(photoButton);
        } else if (toolType == 5) {
            selectButton(attachButton);
        }
        selectToolType = toolType;
    }

    public void refreshColors() {
        updateIconColors();
    }

    /**
     * 全屏模式下展示不同按钮
     */
    public void setFullScreenMode(boolean fullScreenMode) {
        // Widths are not recomputed here; the divisor moves between 7 and 10 only on the next
        // adjustButtonWidths call.
        this.fullScreenMode = fullScreenMode;

        // 使用过渡动画，使视图转化更加流畅
        TransitionManager.beginDelayedTransition(this, new Fade());

        //全屏时隐藏附件按钮，显示展开按钮
        attachButton.setVisibility(fullScreenMode ? GONE : VISIBLE);
        takePhotoButton.setVisibility(fullScreenMode ? VISIBLE : GONE);
        pickImageButton.setVisibility(fullScreenMode ? VISIBLE : GONE);
        attachFileButton.setVisibility(fullScreenMode ? VISIBLE : GONE);
        voiceNoteButton.setVisibility(fullScreenMode ? VISIBLE : GONE);
    }

    /**
     * Splits the width evenly over the expected button count. Example: width 1400 in full screen
     * with AI hidden gives 1400 / 9 = 155 px each. At or below the design width, the design width
     * is divided instead, so the row never shrinks below it and updateScrollable lets it scroll.
     */
    public void adjustButtonWidths(int widthValue) {
        LogUtils2.debug(TAG, "widthValue  = " + widthValue + ", widthDp = "
                + DisplayUtils.pxToDp(widthValue) + ", isFullScreenMode = " + fullScreenMode);
        int totalButtons = fullScreenMode ? fullScreenToolCount : normalToolCount;
        if (aiCreateHidden) {
            totalButtons--;
        }

        getButtonPadding(fullScreenMode);
        if (effectPacksButton.getWidth() <= 10) {
            DisplayUtils.dpToPx(40.0f);
        }

        int averageWidth = widthValue / totalButtons;
        if (widthValue <= ScreenMetrics.designWidth) {
            averageWidth = ScreenMetrics.designWidth / totalButtons;
        }
        LogUtils2.debug(TAG, "space  = " + averageWidth);

        new GradientDrawable();

        // Only visible children are resized. The cast requires every child of the group to be a
        // NotesSymbolImageButton.
        for (int i = 0; i < toolGroup.getChildCount(); i++) {
            View button = toolGroup.getChildAt(i);
            NotesSymbolImageButton symbolButton = (NotesSymbolImageButton) button;
            if (symbolButton.getVisibility() == VISIBLE) {
                ViewGroup.LayoutParams linearLayoutParams = button.getLayoutParams();
                linearLayoutParams.width = averageWidth;
                button.setLayoutParams(linearLayoutParams);
            }
        }
    }

    // 获取按钮padding
    private int getButtonPadding(boolean isFullScreen) {
        int defaultPadding = DisplayUtils.dpToPx(16);
        if (DeviceUtils3.isFoldableDevice()
                && DeviceUtils3.isInnerScreen(NotesBaseApplication.getInstance().getApplicationContext())
                && !isFullScreen
                && DisplayUtils2.getFontScale() < 1.0f) {
            return DisplayUtils.dpToPx(10);
        }
        return defaultPadding;
    }

    // 明确可拉到左右边界
    private void updateScrollable(int breakpointWidth) {
        // Scrolling is enabled only when the width is strictly below the design width; at exactly
        // that width the row fits and stays locked.
        setScrollable(breakpointWidth < ScreenMetrics.designWidth);
    }
}
