/*
 * Base view for the AI writing panel in the note editor. It turns the AI entrance command
 * configuration into a grid of command tags, and a picked tag becomes a span on a zero-width-space
 * placeholder at the start of the instruction box. One TextWatcher, shared by both input boxes,
 * caps the length, enables or disables the send icons and keeps the tag and AI icon in step with
 * the text. Button clicks pass fast-click and network checks, then go to the
 * AICreateActionCallback, which is called without a null check and so must be set first. The int
 * panelState picks which input box, send icon and child panel are in play, and subclasses supply
 * the grid span count and other layout hooks.
 */
package com.android.notes.widget.ai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.notes.AiCreationOwner;
import com.android.notes.CardShadowFrameLayout;
import com.android.notes.R;
import com.android.notes.gptkit.AiEntranceProvider;
import com.android.notes.gptkit.GptKitManager;
import com.android.notes.gptkit.bean.AiEntranceBean;
import com.android.notes.gptkit.bean.CmdConfigBean;
import com.android.notes.gptkit.bean.ConfigBean;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DeviceUtils4;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.BubbleManager;
import com.android.notes.widget.NoteOperator;
import com.android.notes.widget.NotesImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.edittext.VEditText;
import com.torviria.widget.scrollbar.f_2;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import f5.AnimViewBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudupgrade.CloudUpgradeLauncher;

import aicreation.AICreateActionCallback;
import aicreation.OnAICreatePanelStateListener;

import aicommand.AICommandReporter;

import theme.ThemeColorManager;

import com.android.notes.utils.NestedScrollListener;

public abstract class BaseAICreatePanel extends RelativeLayout implements View.OnClickListener, AICreatePanelConstants {
    /**
     * Cubic Bezier easing used only by animateTagIn for the 300 ms grow-in of a command tag.
     */
    private static final PathInterpolator EXPAND_INTERPOLATOR = new PathInterpolator(0.56f, 0.0f, 0.4f, 1.0f);
    /**
     * Created on the first exceed-icon rotation in startExceedRotation and reused after that,
     * together with rotationInterpolator.
     */
    private ObjectAnimator rotationAnimator;
    private PathInterpolator rotationInterpolator;
    /**
     * These pixel sizes are converted from dp once, when the class loads, because they are static
     * finals; later calls read the stored numbers.
     */
    protected static final int MARGIN_SMALL = AppSettingsUtils.dpToPx(8.0f);
    public static final int PANEL_HEIGHT_SMALL = AppSettingsUtils.dpToPx(98.5f);
    public static final int PANEL_HEIGHT_MEDIUM = AppSettingsUtils.dpToPx(134.0f);
    public static final int PANEL_HEIGHT_LARGE = AppSettingsUtils.dpToPx(232.0f);
    /**
     * Height of one command row. recycleOffset below reuses it, so a change here also changes how
     * far the folding list slides.
     */
    public static final int ITEM_HEIGHT = AppSettingsUtils.dpToPx(45.0f);
    // ai图标
    protected NotesImageView aiIconView;
    // 装editeText
    protected LinearLayout editContainer;
    // 输入框
    protected AICreationInputBox editText;
    // 命令标签的布局
    protected View tagContainer;
    // 命令标签布局中的图标
    protected ImageView tagIconImage;
    // 命令标签布局的文本
    protected TextView tagNameText;
    // 发送按钮
    protected NotesImageView sendIcon;
    // 发送时加载的过度动画
    protected VProgressBar sendProgressBar;
    // 发送按钮
    protected NotesImageView secondSendIcon;
    // 发送时加载的过度动画
    protected VProgressBar inputProgressBar;
    // 生成结果按钮
    protected VButton primaryButton;
    // 重新生成按钮
    protected VButton regenerateButton;
    // 超限制按钮
    protected View exceedIcon;
    // 停止按钮
    protected VButton stopButton;
    // 指令列表
    protected AICommandsRecyclerView commandsRecyclerView;
    // 指令适配器
    protected CommandAdapter commandAdapter;
    // 网格布局管理器
    protected GridLayoutManager layoutManager;
    // 当前选中的命令标签
    protected CommandTagSpan selectedTagSpan;
    // 底部铺满的cardView
    protected CardShadowFrameLayout cardShadowLayout;
    // 加载动画
    protected LottieAnimationView loadingView;
    protected View loadingPanel;
    protected HorizontalScrollView commandScrollView;
    // 结果视图
    protected View resultPanel;
    protected View emptyPanel;
    // 输入视图
    protected View inputPanel;
    // 第二输入框
    protected VEditText secondEditText;
    protected View sendPanel;
    protected View errorPanel;
    // 嵌套滚动布局
    protected NestedScrollLayout nestedScrollLayout;
    // 默认视图
    protected View defaultPanel;
    // 在编辑的note的id
    protected long noteId;
    // 当前展示的面板状态
    protected int panelState = -1;
    // 当前编辑的便签fragment
    protected WeakReference curNoteFragmentRef;
    // 缓存数据
    protected BarAnchorHelper cacheData;
    /**
     * Starts true and is not changed in this class; isSendBlocked reports its negation.
     */
    protected boolean sendDisabled = true;
    // 标签项列表
    protected List<CommandAdapter.TagItem> tagItems = new ArrayList<>();
    // 编辑框是否为空
    protected boolean isEmptyText = false;
    // 命令配置映射
    protected final Map<String, ConfigBean> commandConfigMap = new HashMap<>();
    // ai命令映射，key是配置名称，value是配置bean
    protected final Map<String, ConfigBean> aiCommandMap = new HashMap<>();
    // ai指令管理器
    protected AICommandReporter configManager = AICommandReporter.getInstance();
    // 对话类型的配置bean
    protected ConfigBean chatTypeConfig = new ConfigBean();
    // 当前选中的命令名称
    protected String selectedCmdName = "";
    // 当前选中的命令ID
    protected int selectedCmdId = -1;
    // 生成按钮展示文字
    protected StringBuilder generatedViewBtnText = new StringBuilder();
    // 当前默认展示的AICommands的类型，&区分
    protected StringBuilder cmdTypesBuilder = new StringBuilder();
    // 当前默认展示的AICommands的名字，&区分
    protected StringBuilder cmdNamesBuilder = new StringBuilder();

    // 记录是不是用户行为触发的生成
    protected boolean userTriggeredFlag = false;
    // 操作回调
    protected AICreateActionCallback actionCallback;
    // 记录当前按钮生成的点击次数
    protected NoteOperator rewriteClickCounter;
    /**
     * Like rewriteClickCounter, these gate the continue and polish buttons through tryClick and
     * are reset together in resetClickCounts. None of the three is created here, so they must be
     * assigned before onClick or resetClickCounts runs.
     */
    protected NoteOperator continueClickCounter;
    protected NoteOperator polishClickCounter;

    // 发送icon<->progress 渐变的插值器
    private PathInterpolator fadeInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    // 面板状态监听
    protected OnAICreatePanelStateListener stateChangeListener;
    /**
     * Prompt parameters kept exactly as given to setPromptParams; null values are stored as null.
     */
    protected String sceneParam;
    protected String styleParam;
    protected String toneParam;
    protected String lengthParam;
    protected String formatParam;
    /**
     * The constructors do not set this field. It must be assigned before the text watcher,
     * loadShowCommands, the toasts or Glide use it.
     */
    protected Context context;
    // 跳过下一次文本变化监听的标志
    protected boolean skipNextTextChange = true;
    // 下一次文本变化时直接重置输入框背景
    private boolean backgroundResetPending = false;
    // 标签插入模式
    protected int insertIndex = 3;
    // 主线程 Handler
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single watcher is added to both editText and secondEditText, and it is never told which
     * box changed. It chooses the box from panelState instead: states 3 and 4 mean the second box,
     * any other state means the first.
     */
    protected final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        // Works in order: enable the matching send icon and run the length cap, then disable the
        // icon again if the text is empty, else keep the tag or AI icon in step with the
        // placeholder.
        public void onTextChanged(CharSequence charSequence, int startIndex, int replacedCount, int end) {
            // 1. 发送/提交按钮 & 文本长度校验
            if (panelState == 3 || panelState == 4) {
                // The icon is enabled first, and the empty-text branch below turns it off again. A
                // non-empty change therefore leaves it active.
                setViewEnabledWithAlpha(secondSendIcon, true);
                checkTextLength(charSequence, secondEditText);
            } else {
                setViewEnabledWithAlpha(sendIcon, true);
                // checkTextLength may delete the text past the cap. It removes this watcher during
                // that delete and adds it back afterwards, so the delete does not re-enter here.
                checkTextLength(charSequence, editText);
            }

            // 2. 空文本 (length == 0)
            if (charSequence.length() == 0) {
                // 输入框空，更新提示 & 禁用发送
                if (panelState == 3 || panelState == 4) {
                    setViewEnabledWithAlpha(secondSendIcon, false);
                } else {
                    editText.setHint(context.getResources().getString(R.string.pls_write_instruction));
                    setViewEnabledWithAlpha(sendIcon, false);
                    // New style: put the AI icon span back. setAiIconVisible acts only when
                    // panelState is 0, and inserting the placeholder fires this watcher again with
                    // a length of 1.
                    if (DeviceUtils3.isNewStyle()) {
                        if (aiIconView.getVisibility() != View.VISIBLE) {
                            setAiIconVisible(3);
                        }
                        tagContainer.setVisibility(View.GONE);
                        if (cardShadowLayout.getVisibility() != View.VISIBLE) {
                            onTextEmptyShown();
                        }
                    }
                }
            }
            // 3. 有文字输入 (length != 0)
            else if (DeviceUtils3.isNewStyle() && panelState == 0) {
                if (editText.getSelectionStart() == 1 && "\u200b".equals(editText.getText().toString())) {
                    // 只剩下占位符
                    boolean isAiIconShow = aiIconView.getVisibility() == View.VISIBLE;
                    // The empty-state hook runs only while the card layout is hidden, and only
                    // when the AI icon is showing or no command tag is selected.
                    if ((isAiIconShow || selectedTagSpan == null) && cardShadowLayout.getVisibility() != View.VISIBLE) {
                        onTextEmptyShown();
                    }
                    // A visible AI icon means no command is chosen, so any stale tag reference and
                    // list selection are dropped.
                    if (isAiIconShow) {
                        selectedTagSpan = null;
                        // 发送按钮 & 命令adapter
                        if (TextUtils.isEmpty(getEditTextContent())) {
                            setViewEnabledWithAlpha(sendIcon, false);
                        }
                        commandAdapter.clearSelection();
                    }
                } else {
                    // 4. 正常文本输入 → 更新命令列表
                    if (!skipNextTextChange) {
                        onCommandsChanged();
                    } else {
                        skipNextTextChange = false;
                    }
                }
            }
        }

        /**
         * 在 afterTextChanged 阶段检查：如果所有 tagSpan 被清空，则标签也该移除
         */
        public void afterTextChanged(Editable s) {
            // The check is posted to run after the current edit completes, so the span lookup sees
            // the final text, including any span removal done by the edit.
            post(() -> clearTagIfNoSpans(s));
        }

        /**
         * 检查文本里是否还存在 CommandTagSpan，如果完全被删除，就清理标签状态
         */
        private void clearTagIfNoSpans(Editable s) {
            // Looks over the whole text. One remaining CommandTagSpan anywhere keeps the tag
            // state.
            CommandTagSpan[] tagSpans = s.getSpans(0, s.length(), CommandTagSpan.class);
            if (tagSpans.length == 0) {
                selectedTagSpan = null;
                if (DeviceUtils3.isNewStyle()) {
                    setAiIconVisible(3);
                    tagContainer.setVisibility(View.GONE);
                }
                // Builds the old-style tag view with an empty name and no icon, then clears its
                // trailing content, which resets what that view shows.
                AICommandTagView tagView = editText.buildTagView("", null);
                // 清理 tagView 中的内容
                if (tagView != null) {
                    tagView.setTrailingContent("", null);
                }
                commandAdapter.clearSelection();
            }
        }
    };

    /**
     * Number of grid columns. initRecyclerAndListeners passes false. The span-size lookup makes
     * header items as wide as this count and other items one column wide.
     */
    public abstract int getSpanCount(boolean isTagType);

    /** How far the tablet's command list slides up as it folds away: one row. */
    protected static final int recycleOffset = ITEM_HEIGHT;

    /** Unfolds the command list under the instruction box; only the tablet's panel folds it. */
    protected void showRecycleView() {
    }

    /**
     * Counterpart of showRecycleView; empty here, for subclasses that fold the list.
     */
    protected void hideRecycleView() {
    }

    /**
     * Rebuilds tagItems and the '&'-joined type and name strings from the AI entrance data. It
     * does nothing while panelState is -1, and it returns early, with tagItems unchanged, when the
     * entrance bean or its command list is null. commandConfigMap and aiCommandMap are filled by
     * name and never cleared here, so repeat loads overwrite entries with the same name and keep
     * the rest.
     */
    protected void loadShowCommands(boolean isEmpty) {
        if (panelState == -1) {
            return;
        }
        // When this flag is false, commands marked as discourse-regularity are skipped below.
        boolean isNeedDiscourseRegularity = AnimViewBean.isNeedDiscourseRegularity();
        LogUtils2.d("AICreatePanel", "<getShowCommand>,isEmpty:" + isEmpty + ",isNeedDiscourseRegularity:" + isNeedDiscourseRegularity);
        // 首先清空cmdTypesBuilder的字符串
        cmdTypesBuilder.setLength(0);
        // Both builders are emptied before the null checks, so an early return leaves them empty
        // instead of stale.
        cmdNamesBuilder.setLength(0);// 清空cmdNamesBuilder的字符串

        // 获取AI入口数据中的命令配置列表
        AiEntranceBean aiEntranceBean = AiEntranceProvider.getAiEntranceBean(context);
        if (aiEntranceBean == null) {
            LogUtils2.d("AICreatePanel", "getShowCommand aiEntranceBean is null");
            return;
        }

        List<CmdConfigBean> cmdConfigBeanList = aiEntranceBean.getCmdConfig();
        if (cmdConfigBeanList == null) {
            LogUtils2.d("AICreatePanel", "getShowCommand cmdConfigs is null");
            return;
        }
        // Cleared only after both null checks pass, so missing data keeps the previous list on
        // screen.
        tagItems.clear(); // 清空标签项列表
        // 遍历命令配置列表，将符合条件的命令类型添加到cmdTypesBuilder中
        for (CmdConfigBean bean : cmdConfigBeanList) {
            // isEmpty 为 true 且 isCreateBaseOnText() 为 true 时跳过
            // isNeedDiscourseRegularity 为 false 且 isDiscourseRegularity() 为 true 时跳过
            // 对话类型的命令也跳过

            if (bean.isChatType()) {
                // The first config of a chat-type command becomes chatTypeConfig. If several
                // chat-type commands exist, the last one seen wins. Chat types themselves are
                // always skipped below.
                List<ConfigBean> config = bean.getConfig();
                if (config != null && config.size() > 0) {
                    chatTypeConfig = config.get(0);
                }
            }
            // Example: with isEmpty true, a command that creates from existing text is skipped.
            // With isNeedDiscourseRegularity false, any discourse-regularity command is skipped,
            // whatever isEmpty is.
            boolean isSkipCommand = (isEmpty && bean.isCreateBaseOnText())
                    || (!isNeedDiscourseRegularity && bean.isDiscourseRegularity())
                    || bean.isChatType();

            // Runs for every command, skipped or not, so aiCommandMap lists all configs, with
            // hidden set to true for the skipped ones.
            setViewEnd(bean, isSkipCommand);
            if (isSkipCommand) {
                continue;
            }

            // 对于可见的命令，将其添加到显示列表中
            if (!TextUtils.isEmpty(bean.getCmdName())) {
                // Group entry for the command itself, added ahead of its configs; its trailing
                // flag is true, whereas config entries below pass false.
                tagItems.add(new CommandAdapter.TagItem(bean.getCmdType(), bean.getCmdName(),
                        bean.getSort(), true));
            }
            if (bean.isDiscourseRegularity()) {
                // Type codes are appended per flag, so one command can add several. For example, a
                // command that is both discourse-regularity and text-based adds "3&1&".
                cmdTypesBuilder.append(3);
                cmdTypesBuilder.append("&");
            }

            // 检查是否需要添加基于文本写作命令
            if (bean.isCreateBaseOnText()) {
                cmdTypesBuilder.append(1);
                cmdTypesBuilder.append("&");
            }

            // 检查是否需要添加特定格式写作命令
            if (bean.isCreateSpecificFormat()) {
                cmdTypesBuilder.append(2);
                cmdTypesBuilder.append("&");
            }
            // 提取配置列表
            List<ConfigBean> configBeanList = bean.getConfig();
            // A command without configs adds only its group entry and type codes.
            if (configBeanList == null) {
                continue;
            }

            // 从配置列表中提取命令名称，并添加到cmdNamesBuilder中
            for (ConfigBean configBean : configBeanList) {
                // 将命令添加到标签项列表中
                tagItems.add(new CommandAdapter.TagItem(configBean.getCfgId(), configBean.getName(),
                        configBean.getIcon(), configBean.getTip(), bean.getCmdType(), "",
                        configBean.getSort(), false));
                // 将命令名称添加到cmdNamesBuilder中
                cmdNamesBuilder.append(configBean.getName());
                // Example: configs named A and B give "A&B&", trimmed to "A&B" after the loop.
                cmdNamesBuilder.append("&");
                // 将命令名称和配置项添加到commandConfigMap中，以便于后续查找和使用
                commandConfigMap.put(configBean.getName(), configBean);
            }
        }

        // 如果cmdTypesBuilder的最后一个字符是&，则删除它
        if (cmdTypesBuilder.toString().endsWith("&")) {
            // Removes only the one trailing separator left by the loop. An empty builder is left
            // as it is.
            cmdTypesBuilder.deleteCharAt(cmdTypesBuilder.length() - 1);
        }

        // 如果cmdNamesBuilder的最后一个字符是&，则删除它
        if (cmdNamesBuilder.toString().endsWith("&")) {
            cmdNamesBuilder.deleteCharAt(cmdNamesBuilder.length() - 1);
        }
    }


    /**
     * 用户输入文本后的回调，默认空实现
     */
    protected void onCommandsChanged() {
    }

    /**
     * Only forwards to RelativeLayout. Views, context and counters are bound elsewhere, so the
     * init methods must run after that binding.
     */
    public BaseAICreatePanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BaseAICreatePanel(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    /**
     * 初始化面板按钮
     */
    protected void initButtons() {
        // Only this spread-results button is wired here. Its clicks go to onClick under the
        // btn_spread_results branch.
        VButton secondaryButton = findViewById(R.id.btn_spread_results);
        TextView secondaryButtonText = findViewById(R.id.create_action_btn);
        loadingView = findViewById(R.id.loading_view);
        FontUtils.applyDefaultFontToTextView(secondaryButtonText, FontUtils.FontWeight.OOS4_W500);
        FontUtils.applyDefaultFontToTextView(secondaryButton.getButtonTextView(), FontUtils.FontWeight.OOS4_W500);
        secondaryButton.setOnClickListener(this);
    }

    /**
     * Connects the command grid, its scrollbar, the nested-scroll hook, the item clicks and the
     * key, focus and text listeners. It needs commandsRecyclerView, nestedScrollLayout, editText
     * and secondEditText bound, and context set, before it is called.
     */
    protected void initRecyclerAndListeners() {
        AccessibilityUtils.setupAccessibility(commandsRecyclerView);
        ThemeColorManager.getInstance().init(context);

        // The scrollbar controller comes from the helper. The calls that follow configure it, and
        // the last of them is posted to the next frame.
        f_2 fastScrollController =
                AppSettingsUtils.createFastScroller(commandsRecyclerView);
        // 禁用系统默认滚动条显示
        commandsRecyclerView.setVerticalScrollBarEnabled(false);
        final f_2 finalFastScrollController = fastScrollController;
        fastScrollController.k0(AppSettingsUtils.dpToPx(4.0f), AppSettingsUtils.dpToPx(4.0f));
        finalFastScrollController.i0(true);
        // 延迟到下一帧执行
        commandsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                finalFastScrollController.j0(true);
            }
        });
        // 添加布局变化监听器，确保滚动条始终正确更新
        commandsRecyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            updateScrollbarOnLayout(finalFastScrollController, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });
        // Of the nested-scroll events, only the overscroll offset is used; it is passed to the
        // scrollbar controller.
        nestedScrollLayout.setNestedListener(new NestedScrollListener() {
            @Override
            public void onScrollStop() {
            }

            @Override
            public void onScrollStart() {
            }

            @Override
            public void onOverScrollOffset(float dy) {
                finalFastScrollController.M(dy);
            }

            @Override
            public void onScrollChanged(View view, int consumed, int y, int dxUnconsumed, int dyUnconsumed) {
            }

            @Override
            public void onScrollReset() {
            }
        });
        // 设置触摸监听器拦截整个面板的触摸事件
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 初始化指令列表适配器
        commandAdapter = new CommandAdapter(R.layout.recycler_item_command_list,
                R.layout.command_header, tagItems);
        commandsRecyclerView.setAdapter(commandAdapter);

        int spanCount = getSpanCount(false);
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        // Example with spanCount 3: a header fills all 3 columns, each command takes 1, so
        // commands sit three to a row. A position outside the data also gets the full width, which
        // avoids an index error.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 首先检查position的有效性，防止IndexOutOfBoundsException
                if (position < 0 || position >= commandAdapter.getData().size()) {
                    return spanCount;
                }
                // 如果是标题项，返回spanCount，否则返回1
                return commandAdapter.getItem(position).isHeader() ? spanCount : 1;
            }
        });
        commandsRecyclerView.setLayoutManager(layoutManager);

        // 添加间距装饰器
        commandsRecyclerView.addItemDecoration(new AICreatePanel.CommandItemDecoration());

        commandAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 检查tagItems是否为null或为空，防止后续操作时出现空指针异常
                if (tagItems == null || tagItems.size() == 0 || position < 0 || position >= tagItems.size()) {
                    LogUtils2.d("AICreatePanel", "<onItemClick>,position:" + position);
                    return;
                }

                CommandAdapter.TagItem tag = tagItems.get(position);
                // 处理标签点击事件
                if (tag == null || tag.isHeader()) {
                    LogUtils2.d("AICreatePanel", "tag is " + (tag == null));
                    return;
                }

                // The previous selection is saved so it can be restored if the callback refuses
                // the click.
                String oldTagName = selectedCmdName;
                int oldTagId = selectedCmdId;

                selectedCmdName = tag.getName();
                selectedCmdId = tag.getCmdId();

                // A false return from onItemClick vetoes the selection. The old name and id are
                // restored when the adapter already has a selection past position 0; otherwise
                // both are cleared to null and -1.
                if (actionCallback != null &&
                        !actionCallback.onItemClick(tag.getCfgId())) {
                    if (commandAdapter.getSelectedPosition() > 0) {
                        selectedCmdName = oldTagName;
                        selectedCmdId = oldTagId;
                    } else {
                        selectedCmdName = null;
                        selectedCmdId = -1;
                    }
                    return;
                }

                if (DeviceUtils3.isNewStyle()) {
                    onBeforeTagSelect();
                }
                // Insert mode 1. The icon loads asynchronously, so the span appears later, while
                // the list highlight below updates at once.
                selectCommand(tag, false, 1);
                int oldPosition = commandAdapter.getSelectedPosition();
                commandAdapter.setSelectedPosition(position);
                // The old position is refreshed through the adapter, and the newly clicked view is
                // updated directly.
                commandAdapter.notifyItemChanged(oldPosition); // 更新原来选中的项
                commandAdapter.updateItemState(view, true);
            }
        });

        // 添加文本变化监听器
        editText.addTextChangedListener(textWatcher);
        secondEditText.addTextChangedListener(textWatcher);

        // 添加EditText的按键监听器来处理删除Tag的逻辑
        editText.setOnKeyListener((v, keyCode, event) -> handleKeyEvent(v, keyCode, event));

        // 添加焦点监听器
        editText.setOnFocusChangeListener((v, hasFocus) -> onEditFocusChanged(v, hasFocus));
        // secondeditText
        secondEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up so no newline is typed. Only key
                // down with non-empty text starts the request.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && !TextUtils.isEmpty(secondEditText.getText())) {
                        userTriggeredFlag = true;
                        actionCallback.onStartClick();
                    }
                    return true;
                }
                return false;
            }
        });
        // Focus on the second box closes any open bubble.
        secondEditText.setOnFocusChangeListener((v, hasFocus) -> onSecondEditFocusChanged(v, hasFocus));
    }

    /**
     * 处理输入框的按键事件
     */
    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        // 处理回车键点击发送按钮
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // String.trim does not strip the zero-width placeholder, so a box holding only the tag
            // placeholder counts as non-empty here and still triggers generation.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    !TextUtils.isEmpty(editText.getText().toString().trim())) {
                actionCallback.onGenerateClick();
            }
            // Enter is always consumed. Otherwise only a new-style delete key-down is swallowed,
            // when the text is just the placeholder, the caret is after it and the AI icon shows,
            // so the icon span cannot be backspaced away.
            return true;
        }

        // 只剩 ai 图标时拦截删除键
        return DeviceUtils3.isNewStyle() &&
                event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_DEL &&
                editText.getSelectionStart() == 1 &&
                "\u200b".equals(editText.getText().toString()) &&
                aiIconView.getVisibility() == VISIBLE;
    }

    /**
     * Focusing the main box removes the list's keyboard or hover highlight by setting it to -1.
     */
    private void onEditFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            commandAdapter.setHighlightPosition(-1);
        }
    }

    private void onSecondEditFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            BubbleManager.getInstance().dismissBubble();
        }
    }

    /**
     * The three counters are reset together on stop, regenerate and exit, so each new result
     * starts with fresh rewrite, polish and continue quotas.
     */
    protected void resetClickCounts() {
        LogUtils2.d("AICreatePanel", "resetClickCount");
        rewriteClickCounter.reset();
        polishClickCounter.reset();
        continueClickCounter.reset();
    }


    /**
     * 设置View是否可点击并相应调整透明度
     *
     * @param view    需要设置的View
     * @param enabled true表示可点击(alpha=1.0)，false表示不可点击(alpha=0.3)
     */
    protected void setViewEnabledWithAlpha(View view, boolean enabled) {
        // The alpha follows the enabled flag: 1.0 when enabled, 0.3 when disabled.
        view.setEnabled(enabled);
        if (enabled) {
            view.setAlpha(1.0f); // 可以触发事件，透明度为1
        } else {
            view.setAlpha(0.3f); // 不可点击后透明度为0.3
        }
    }

    /**
     * 设置Edittext的tagSpan
     */
    protected void setEditTextSpan(CommandTagSpan tagSpan, int mode) {
        insertIndex = mode;
        CommandTagSpan[] spans = editText.getEditableText().getSpans(0, editText.length(), CommandTagSpan.class);
        if (spans.length > 0) {
            // Only the first span found is removed; the new span then takes its place on [0, 1).
            editText.getEditableText().removeSpan(spans[0]);
            int end = 1;
            int length = editText.getEditableText().length();
            // With an existing span but empty text, replace(0, 1) would be out of range, so the
            // method stops here.
            if (end > length) {
                LogUtils2.w("AICreatePanel", "!!! setEdittextSpan StringIndexOutOfBoundsException end = " + end + ", length = " + length);
                return; // 防止越界导致 crash
            }
            // Both replace and insert change the text, so the shared text watcher runs before the
            // span is attached.
            editText.getEditableText().replace(0, 1, "\u200b");
        } else {
            editText.getEditableText().insert(0, "\u200b");
        }
        // Exclusive on both ends, so characters typed right before or after the placeholder are
        // not covered by the tag span.
        editText.getEditableText().setSpan(tagSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 使用后重置插入模式
        insertIndex = 3;
    }

    /**
     * 选中新的 tag 项前的准备，默认空实现，子类按需重写
     */
    protected void onBeforeTagSelect() {
    }

    /**
     * 选中列表中的命令
     */
    protected void selectCommand(CommandAdapter.TagItem tag, boolean isEdit, int insertIndex) {
        // Always a fresh selection, so the theme-change flag is false and an identical tag is
        // ignored later.
        loadTagIcon(tag, isEdit, insertIndex, false);
    }

    /**
     * Loads the command icon through Glide at the small icon size, with a default icon as
     * placeholder and error image. Both success and failure go to onAiTagIconLoaded, so a tag is
     * still inserted with the fallback icon when the load fails.
     */
    protected void loadTagIcon(CommandAdapter.TagItem tag, boolean isEdit, int insertIndex, boolean isThemeChange) {
        int smallSize = context.getResources().getDimensionPixelSize(R.dimen.command_icon_size_small);
        int currentSize = smallSize;
        Glide.with(context)
                .asDrawable()
                .load(tag.getIcon())
                .override(currentSize, currentSize)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.icon_finder_default)
                .placeholder(R.drawable.icon_finder_default)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        onAiTagIconLoaded(tag, isEdit, insertIndex, true, resource, isThemeChange);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        LogUtils2.d("AICreatePanel", "<onLoadCleared>");
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        LogUtils2.e("AICreatePanel", "<onLoadFailed>");
                        // When the error drawable arrives as null, onAiTagIconLoaded returns
                        // without changing anything.
                        onAiTagIconLoaded(tag, isEdit, insertIndex, false, errorDrawable, isThemeChange);
                    }
                });
    }

    /**
     * Builds the tag span from the loaded icon, updates the selection fields and the accessibility
     * text, focuses the input, tells the callback, and then inserts the span, directly in new
     * style or animated in old style.
     */
    private void onAiTagIconLoaded(CommandAdapter.TagItem tag, boolean isEdit, int insertIndex, boolean isLoadSuccess, Drawable resource, boolean isThemeColorChange) {
        LogUtils2.d("AICreatePanel", "<onAiTagIconLoaded> resource:" + resource + ",loadSuccess = " + isLoadSuccess);
        if (resource == null) {
            return;
        }
        // Set before the same-tag check, so even a repeated click makes the next text change reset
        // the input background instead of checking the length cap.
        backgroundResetPending  = true;
        CommandTagSpan[] tagSpans = editText.getEditableText().getSpans(0, editText.length(), CommandTagSpan.class);
        // Clicking the command that is already in the box does nothing, unless the call comes from
        // a theme change, which must rebuild the tag with the recoloured icon.
        if (tagSpans.length > 0 && !isThemeColorChange && tagSpans[0].getCmdId() == tag.getCmdId()) {
            LogUtils2.d("AICreatePanel", "click same cmdTag");
            return;
        }

        selectedCmdName = tag.getName();
        selectedCmdId = tag.getCmdId();

        CommandTagSpan tagSpan;
        // New style shows the tag in the separate tagContainer view, and the span only reserves
        // its width. Old style draws a tag view inside the span.
        if (DeviceUtils3.isNewStyle()) {
            aiIconView.setVisibility(GONE);
            tagContainer.setVisibility(VISIBLE);
            tagNameText.setText(selectedCmdName);
            tagIconImage.setImageDrawable(resource);
            commandAdapter.setHighlightPosition(-1);
            tagSpan = new CommandTagSpan(resource, tag.getName(), tag.getCmdId(), tagContainer);
        } else {
            editText.clearTagView();
            tagSpan = new CommandTagSpan(tag.getName(), tag.getCmdId(),
                    editText.buildTagView(tag.getName(), resource));
        }
        selectedTagSpan = tagSpan;
        // TalkBack reads the selected command name for the box. The delegate reads the field each
        // time, so it follows later selections.
        ViewCompat.setAccessibilityDelegate(editText, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    // 设置 tag item 在输入框中的文本内容
                    info.setText(selectedCmdName);
                }
            }
        });

        focusInput();
        setViewEnabledWithAlpha(sendIcon, true);
        // Edit mode reports the click through onItemClick, and a normal selection through
        // onItemSelected.
        if (isEdit) {
            actionCallback.onItemClick(tag.getCfgId());
        } else {
            actionCallback.onItemSelected(tag.getCfgId());
        }
        if (DeviceUtils3.isNewStyle()) {
            setEditTextSpan(tagSpan, insertIndex);
            editText.setHint(tag.getTip());
        } else {
            animateTagIn(tagSpan, tag, insertIndex);
        }
    }

    /**
     * 标签插入的缩放动画
     */
    private void animateTagIn(CommandTagSpan tagSpan, CommandAdapter.TagItem tag, int insertIndex) {
        // Captured once before the animation starts; it decides whether the start step replaces an
        // existing tag or inserts a new placeholder.
        final CommandTagSpan[] tagSpans = editText.getEditableText().getSpans(0, editText.length(), CommandTagSpan.class);
        final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.setInterpolator(EXPAND_INTERPOLATOR);
        // 根据变化量去更新UI
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 to 1, so scale goes from 0 to 0.2 and alpha from
                // 0 to 1. Halfway through, scale is 0.1 and alpha is 0.5.
                float scale = (float) animation.getAnimatedValue() * 0.2f;
                // 设置alpha和scale值
                float alpha = (float) animation.getAnimatedValue() * 1f;
                tagSpan.getTagView().setViewAlpha(alpha);
                tagSpan.getTagView().setViewScale(scale);
                // The span is reattached on every frame so the text re-measures its width through
                // getSize while the tag grows.
                CommandTagSpan[] tagSpans = editText.getEditableText().getSpans(0, editText.length(), CommandTagSpan.class);
                if (tagSpans.length > 0) {
                    // 移除原有的 CommandTag
                    editText.getEditableText().removeSpan(tagSpans[0]);
                    // 将新的 CommandTag 插入到编辑文本中
                    editText.getEditableText().setSpan(tagSpan, 0, + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    editText.getEditableText().removeSpan(tagSpan);
                    editText.getEditableText().setSpan(tagSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });
        // 播放动画前的准备
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 告诉输入框当前正在执行动画
                tagSpan.getTagView().setIsAnimating(true);
                // With an existing tag, the new view starts invisible and takes over the current
                // leading text and icon. With no tag, a placeholder is inserted at index 0 to
                // carry the span.
                if (tagSpans.length > 0) {
                    tagSpan.getTagView().setViewAlpha(0f);
                    tagSpan.getTagView().setViewScale(0.0f);
                    tagSpan.getTagView().setLeadingContent(String.valueOf(tagSpan.getTagView().leadingText.getText()), tagSpan.getTagView().leadingIcon.getDrawable());
                } else {
                    // 在编辑文本的最前面插入占位符
                    editText.getEditableText().insert(0, "\u200b");
                    // 将占位符和 CommandTag 关联
                    editText.getEditableText().setSpan(tagSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Ends at alpha 1 and scale 0.2, the values of the last frame.
                tagSpan.getTagView().setIsAnimating(false);
                tagSpan.getTagView().setViewAlpha(1f);
                tagSpan.getTagView().setViewScale(0.2f);
                tagSpan.getTagView().setTrailingContent(String.valueOf(tagSpan.getTagView().leadingText.getText()), tagSpan.getTagView().leadingIcon.getDrawable());
                // Uses the selectedTagSpan field rather than the local span, so a selection made
                // during the 300 ms is the one that gets inserted.
                setEditTextSpan(selectedTagSpan, insertIndex);
                editText.setHint(tag.getTip());
            }
        });
        // 播放缩放动画
        scaleAnimator.setDuration(300);
        // Runs for 300 ms with EXPAND_INTERPOLATOR.
        scaleAnimator.start();
    }

    /**
     * Marks every config of the command with the given hidden value and registers it in
     * aiCommandMap by name; a command without configs is left out.
     */
    private void setViewEnd(CmdConfigBean bean, final boolean endValue) {
        List<ConfigBean> configBeans = bean.getConfig();
        if (configBeans == null) {
            return;
        }
        for (ConfigBean configBean : configBeans) {
            configBean.hidden = endValue;
            aiCommandMap.put(configBean.getName(), configBean);
        }
    }

    /**
     * 文本完全删除后，默认空实现
     */
    protected void onTextEmptyShown() {
    }

    /**
     * 更新结果面板按钮的可见性并记录按钮文字
     */
    protected void updateButtonsVisibility(boolean isDefaultTag) {
        // 清空 StringBuilder 的内容
        generatedViewBtnText.setLength(0);
        // Fills generatedViewBtnText with the button labels joined by '&', for example the
        // regenerate text, the primary text, the exceed-icon description and the stop text.
        // Regenerate shows only for non-default tags when the kit allows it. The exceed icon is
        // hidden only when the custom-params command is selected.
        boolean isPaperAssistant = GptKitManager.getInstance().isRegenerateEnabled();
        boolean isContinueReWriteSelected = TextUtils.equals(selectedCmdName, context.getResources().getString(R.string.command_custom_params));
        if (isDefaultTag) {
            regenerateButton.setVisibility(View.GONE);
            if (isContinueReWriteSelected) {
                exceedIcon.setVisibility(View.GONE);
            } else {
                exceedIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (isPaperAssistant) {
                regenerateButton.setVisibility(View.VISIBLE);
                generatedViewBtnText.append(regenerateButton.getButtonTextView().getText()).append("&");
            } else {
                regenerateButton.setVisibility(View.GONE);
            }
            if (isContinueReWriteSelected) {
                exceedIcon.setVisibility(View.GONE);
            } else {
                exceedIcon.setVisibility(View.VISIBLE);
            }
        }
        // Primary and stop are shown in every branch.
        primaryButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        generatedViewBtnText.append(primaryButton.getButtonTextView().getText()).append("&")
                .append(exceedIcon.getContentDescription()).append("&")
                .append(stopButton.getButtonTextView().getText());
    }



    @Override
    public void setPromptParams(String scene, String style, String tone, String length, String format) {
        this.sceneParam = scene;
        this.styleParam = style;
        this.toneParam = tone;
        this.lengthParam = length;
        this.formatParam = format;
    }

    /**
     * Recolours the input and, when a valid non-header tag is selected in the adapter, reloads its
     * icon with the theme flag set, so the same-id check in onAiTagIconLoaded lets the tag be
     * rebuilt, using insert mode 3.
     */
    public void onThemeColorChanged() {
        editText.refreshColorFilter();
        int oldPosition = commandAdapter.getSelectedPosition();
        if (tagItems == null || tagItems.size() == 0 || oldPosition < 0 || oldPosition >= tagItems.size()) {
            LogUtils2.d("AICreatePanel", "<themeColorHasChanged>,position:" + oldPosition);
            return;
        }
        CommandAdapter.TagItem tag = tagItems.get(oldPosition);
        if (tag == null || tag.isHeader()) {
            LogUtils2.d("AICreatePanel", "themeColorHasChanged, tag is " + (tag == null));
            return;
        }
        loadTagIcon(tag, false, 3, true);
    }

    /**
     * Caps the text after the leading placeholder at 3500 characters and sets the matching input
     * background. The box is compared by identity with secondEditText to pick whose background
     * changes.
     */
    public void checkTextLength(CharSequence text, VEditText editText) {
        // 在每次文本变化时立即检查并处理背景状态
        if (backgroundResetPending) {
            // A pending reset, set when a tag is inserted, only restores the normal background and
            // skips the length check for this one change.
            backgroundResetPending = false;
            if (editText == secondEditText) {
                secondEditText.setBackgroundResource(R.drawable.input_box_round);
            } else {
                editContainer.setBackgroundResource(R.drawable.input_box_round);
            }
            return;
        }

        int translationLength = 0;
        CommandTagSpan[] commandTagSpans = editText.getEditableText().getSpans(0, editText.length(), CommandTagSpan.class);
        if (commandTagSpans.length > 0) {
            translationLength++;
        }

        // 跳过开头的占位符
        for (; translationLength < text.length(); translationLength++) {
            if (text.charAt(translationLength) != "\u200b".charAt(0)) {
                break;
            }
        }
        // Example: a span plus 3600 characters gives a length of 3601 and a prefix of 1, so 3600
        // is over the cap; the characters from index 3501 on are deleted, leaving 3500 after the
        // placeholder.
        if (text.length() - translationLength > 3500) {
            // The watcher is detached so the delete does not re-enter onTextChanged, and it is
            // added back after the toast.
            editText.removeTextChangedListener(textWatcher);
            editText.getEditableText().delete(translationLength + 3500, editText.length());
            if (editText == secondEditText) {
                secondEditText.setBackgroundResource(R.drawable.input_box_round_alert);
            } else {
                editContainer.setBackgroundResource(R.drawable.input_box_round_alert);
            }
            Toast.makeText(context, context.getResources().getString(R.string.beyond_max_char_tip), Toast.LENGTH_SHORT).show();
            editText.addTextChangedListener(textWatcher);
        } else {
            if (editText == secondEditText) {
                secondEditText.setBackgroundResource(R.drawable.input_box_round);
            } else {
                editContainer.setBackgroundResource(R.drawable.input_box_round);
            }
        }
    }

    @Override
    public Map<String, ConfigBean> getAICommands() {
        // Returns the live map, so callers see the next reload's changes and their own edits
        // change this panel's data.
        return aiCommandMap;
    }

    @Override
    public BarAnchorHelper getCacheData() {
        // Created lazily with the noteId known at the first call; a later setNoteId does not
        // update it. The command name and content are refreshed on every call.
        if (cacheData == null) {
            cacheData = new BarAnchorHelper();
            cacheData.setNoteId(noteId);
        }
        cacheData.setCommandName(selectedTagSpan == null ? "" : selectedTagSpan.getTagName());
        cacheData.setContent(getEditTextContent());
        return cacheData;
    }

    @Override
    public ConfigBean getChatTypeConfigBean() {
        return chatTypeConfig;
    }

    @Override
    public ConfigBean getChooseCommand() {
        // Looks the config up by tag name. The result is null when no tag is selected or the name
        // was never loaded into commandConfigMap.
        if (selectedTagSpan != null) {
            return commandConfigMap.get(selectedTagSpan.getTagName());
        }
        return null;
    }

    @Override
    public String getGeneratedViewBtn() {
        return generatedViewBtnText.toString();
    }

    @Override
    public EditText getInstructionEditText() {
        return editText;
    }

    @Override
    public int getPanelState() {
        return panelState;
    }

    @Override
    public void focusInput() {
        editText.requestFocus();
    }

    /**
     * 获取edittext的值
     */

    private String getEditTextContent() {
        String editTextStr = editText.getText().toString();
        // 去掉占位符的字符串
        if (!TextUtils.isEmpty(editTextStr) && editTextStr.contains("\u200b")) {
            editTextStr = editTextStr.substring(editTextStr.indexOf("\u200b") + 1);
        }
        return editTextStr;
    }

    // 计算字数：全角字符计一个，其余字符两个计一个
    public int countWords(String text) {
        // Full-width characters count as one each; all other characters count as half, with
        // integer division. Example: 3 full-width and 5 other characters give 3 + 5 / 2 = 5.
        int wordCount = 0;
        int LetterWordCount = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char currentChar = text.charAt(i);
            if (DeviceUtils4.isFullWidthChar(currentChar)) {
                wordCount++;
            } else {
                LetterWordCount++;
            }
        }
        return wordCount + LetterWordCount / 2;
    }

    @Override
    public String getUserPrompt() {
        // Only state 3 reads the second box; state 4 and all others read the main box without its
        // placeholder.
        if (panelState == 3) {
            return secondEditText.getText().toString();
        }
        return getEditTextContent();
    }

    @Override
    public boolean verifyUserSelection(String prompt) {
        // Checks the word count against per-command limits, in this order: no command passes; over
        // 4000 fails unless the id is 208 or 101; an empty name passes; then the minimum lengths.
        // Example: id 202 with 8 words shows the summary toast and returns false.
        int wordCount = countWords(prompt);
        String cmdName = selectedCmdName;
        int instructCommandId = selectedCmdId;

        if (instructCommandId == -1)
            return true;
        LogUtils2.d("AICreatePanel", "verifyUserSelection cmdName:" + cmdName + ",id:" + instructCommandId);

        //最大输入校验
        if (wordCount > 4000 && instructCommandId != 208 && instructCommandId != 101) {
            Toast.makeText(context, context.getResources().getText(R.string.beyond_4000_char_tip), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(cmdName)) {
            return true;
        }

        // Under 60 words, id 208 fails, and so does a command whose name equals the translate
        // string.
        if (wordCount < 60) {
            if (instructCommandId == 208) {
                Toast.makeText(context, context.getResources().getString(R.string.content_is_too_few_tip), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (cmdName.equals(context.getResources().getText(R.string.translate))) {
                Toast.makeText(context, context.getResources().getString(R.string.ai_polish_content_is_too_few_tip), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (wordCount < 20 && instructCommandId == 203) {
            Toast.makeText(context, context.getResources().getString(R.string.ai_file_content_is_too_few_tip), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Under 10 words, ids 202, 101 and 201 fail, each with its own toast.
        if (wordCount < 10) {
            if (instructCommandId == 202) {
                Toast.makeText(context, context.getResources().getString(R.string.ai_summary_content_is_too_few_tip), Toast.LENGTH_SHORT).show();
                return false;
            } else if (instructCommandId == 101) {
                Toast.makeText(context, context.getResources().getString(R.string.ai_content_is_too_few_tip), Toast.LENGTH_SHORT).show();
                return false;
            } else if (instructCommandId == 201) {
                Toast.makeText(context, context.getResources().getString(R.string.ai_simplify_content_is_too_few_tip), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public View getVisibleChild() {
        // State 2 shows the result panel, states 3 and 4 the input panel, and every other state
        // the default panel.
        if (panelState == 2) {
            return resultPanel;
        } else if (panelState == 3 || panelState == 4) {
            return inputPanel;
        }
        return defaultPanel;
    }

    public int getViewVisibility() {
        return this.getVisibility();
    }

    @Override
    public boolean isShowing() {
        // Uses the measured height, so a panel that is visible but not yet measured, or collapsed
        // to zero height, counts as not showing.
        return this.getMeasuredHeight() > 0;
    }

    @Override
    public boolean isSendBlocked() {
        // Returns the negation of sendDisabled.
        return !sendDisabled;
    }

    public void setActionCallback(AICreateActionCallback callback) {
        this.actionCallback = callback;
    }

    /**
     * Only new style in state 0. Puts an AI icon span with an empty name and id -1 on the
     * placeholder; its width comes from aiIconView.
     */
    protected void setAiIconVisible(int mode) {
        if (DeviceUtils3.isNewStyle() && panelState == 0) {
            Drawable aiIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_ai_content_edit_text_card_create_edit_text_icon);
            aiIconView.setVisibility(View.VISIBLE);
            setEditTextSpan(new CommandTagSpan(aiIcon, "", -1, aiIconView), mode);
        }
    }

    @Override
    public void onClick(View v) {
        // 防止快速重复点击
        if (StaticUtils.isFastClick()) {
            return;
        }

        int viewId = v.getId();
        BubbleManager.getInstance().dismissBubble();
        BubbleManager.getInstance().dismissPopup();
        if (viewId == R.id.id_stop_button) {
            actionCallback.onCancelClick(); //取消点击
            resetClickCounts();
        } else if (viewId == R.id.btn_spread_results) {
            actionCallback.onSpreadResultsClick();// 展开结果点击
        } else if (viewId == R.id.id_second_send_icon) {
            // Actions that send a request check the network first and stop with a toast when
            // offline. Stop, regenerate, exit and edit-dialog clicks skip this check.
            if(!CloudUpgradeLauncher.isNetworkConnected()) {
                Toast.makeText(context,  ResourceUtils.getString(R.string.enable_network_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            userTriggeredFlag = true;
            actionCallback.onStartClick();
        } else if (viewId == R.id.ic_ai_semantic_len_add) {
            // 不在联网状态下提示
            if(!CloudUpgradeLauncher.isNetworkConnected()) {
                Toast.makeText(context,  ResourceUtils.getString(R.string.enable_network_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            // tryClick decides whether the continue quota allows another run; a refusal shows the
            // more-features toast instead.
            if (continueClickCounter.tryClick()) {
                userTriggeredFlag = true;
                actionCallback.onContinueClick();
            } else {
                Toast.makeText(context, context.getString(R.string.more_features), Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.send_icon || viewId == R.id.start_button) {

            // 不在联网状态下提示
            if(!CloudUpgradeLauncher.isNetworkConnected()) {
                Toast.makeText(context,  ResourceUtils.getString(R.string.enable_network_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            actionCallback.onGenerateClick();
        } else if (viewId == R.id.id_button2) {
            actionCallback.onRegenerateClick();// 重新生成点击
            resetClickCounts();
        } else if (viewId == R.id.ic_ai_semantic_polish) {
            // 不在联网状态下提示
            if(!CloudUpgradeLauncher.isNetworkConnected()) {
                Toast.makeText(context,  ResourceUtils.getString(R.string.enable_network_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            if (polishClickCounter.tryClick()) {
                userTriggeredFlag = true;
                actionCallback.onPolishClick();
            } else {
                Toast.makeText(context, context.getString(R.string.more_features), Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.id_exceed_icon) {
            if(!CloudUpgradeLauncher.isNetworkConnected()) {
                Toast.makeText(context,  ResourceUtils.getString(R.string.enable_network_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            // AICreatePanel 下播放旋转动画
            if (this instanceof AICreatePanel) {
                startExceedRotation();
            }
            if (rewriteClickCounter.tryClick()) {
                userTriggeredFlag = true;
                actionCallback.onRewriteClick(); //超限重写点击
            } else {
                Toast.makeText(context, context.getString(R.string.more_features), Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.close_button) {
            actionCallback.onExitClick();
            resetClickCounts();
        } else if (viewId == R.id.tv_ai_edit_dialog) {
            actionCallback.onEditDialogClick();
        }
    }

    /**
     * Commands are loaded only while tagItems is empty, so a later note keeps the list loaded for
     * the first one.
     */
    public void setNoteId(long noteId) {
        this.noteId = noteId;
        if (tagItems.isEmpty()) {
            // 加载命令
            loadShowCommands(isEmptyText);
        }
    }

    public void setOnStateChangeListener(OnAICreatePanelStateListener listener) {
        stateChangeListener = listener;
    }

    @Override
    public void setCurNoteFragment(AiCreationOwner owner) {
        // A weak reference, so the panel does not keep the owner alive.
        this.curNoteFragmentRef = new WeakReference(owner);
    }

    @Override
    public void setSendBtnToProgress(@Nullable Runnable action) {
        // Only state 3 uses the second send icon and its progress bar; every other state,
        // including 4, uses the main pair.
        if (panelState == 3) {
            fadeIconThenShowProgress(secondSendIcon, inputProgressBar, action);
        } else {
            fadeIconThenShowProgress(sendIcon, sendProgressBar, action);
        }
    }

    /**
     * 生成开始：icon 渐隐 —> progress 渐显
     */
    private void fadeIconThenShowProgress(@NonNull final NotesImageView icon, @NonNull final VProgressBar progress, @Nullable final Runnable action) {
        // Fades the icon out over 150 ms and then swaps in the progress bar. A fallback posted for
        // 200 ms does the same swap if the end callback has not come by then, and the end callback
        // removes it.
        final Runnable fallback = () -> delayedShowProgress(icon, progress, action);
        ObjectAnimator iconAlphaAnimator = ObjectAnimator.ofFloat(icon, "alpha", 1f, 0f);
        iconAlphaAnimator.setInterpolator(fadeInterpolator);
        iconAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束时清除相关的消息和回调
                if (progress.getHandler() != null) {
                    // Drops the 200 ms fallback posted below, so the cross-fade normally
                    // runs once.
                    progress.removeCallbacks(fallback);
                }
                crossfadeToProgress(icon, progress, action);
            }
        });
        iconAlphaAnimator.setDuration(150);
        iconAlphaAnimator.start();
        // Needs the progress bar attached to a window, because getHandler is used without a null
        // check here.
        progress.getHandler().postDelayed(fallback, 200);
    }

    /**
     * 动画未按时结束时的兜底
     */
    private void delayedShowProgress(@NonNull NotesImageView icon, @NonNull VProgressBar progress, @Nullable Runnable action) {
        // Same swap as the normal path, so it is used only as the timed fallback.
        crossfadeToProgress(icon, progress, action);
    }

    /**
     * icon 隐藏 + progress 渐显
     */
    private void crossfadeToProgress(
            @NonNull final NotesImageView icon,
            @NonNull final VProgressBar progress,
            @Nullable final Runnable action) {

        // 1. 先把图标恢复透明度为 1f，避免下次再使用时仍然是 0f
        icon.setAlpha(1f);
        // 2. 隐藏图标，显示进度条
        icon.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        // 3. 给 progress 做渐显动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(progress, "alpha", 0f, 1f);
        alpha.setInterpolator(fadeInterpolator);
        alpha.setDuration(150);
        // The action runs 150 ms later, when the fade-in ends; it is posted on the icon, which is
        // GONE but still attached.
        alpha.start();
        // 4. 150ms 后执行 action（Runnable）
        icon.postDelayed(() -> runIfNotNull(action), 150);
    }

    /**
     * 工具方法，只有 action 不为 null 才执行
     */
    private static void runIfNotNull(@Nullable Runnable action) {
        // A null action just skips the run.
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void onPanelHidden() {
    }

    @Override
    public void clearCurNoteFragment() {
        // Clears the weak reference but keeps the wrapper, so curNoteFragmentRef is not null
        // afterwards.
        if (curNoteFragmentRef != null) {
            curNoteFragmentRef.clear();
        }
    }

    @Override
    public boolean checkMinLength(String content) {
        // Counts raw characters, not countWords: 19 characters fail with a toast, 20 pass.
        if(content.length() < 20){
            Toast.makeText(context,context.getResources().getString(R.string.note_length_not_enough),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onStateChanged(int state){
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Replacement span that stands on the one-character placeholder. In old style it draws an
     * AICommandTagView inline. In new style it draws nothing and reserves the measured width of an
     * overlaid view, so the typed text starts after that view.
     */
    class CommandTagSpan extends ReplacementSpan {
        // 名称
        private final String tagName;
        // cmdId
        private final int cmdId;

        // tag item
        AICommandTagView tagView;
        private View tagIconView;

        protected String getTagName() {
            return tagName;
        }

        protected int getCmdId() {
            return cmdId;
        }

        CommandTagSpan(String tagName, int cmdId, AICommandTagView tagView) {
            super();
            this.tagName = tagName;
            this.tagView = tagView;
            this.cmdId = cmdId;
        }

        /**
         * New-style constructor. The drawable is not stored and tagView stays null, so only
         * tagIconView supplies the width.
         */
        CommandTagSpan(Drawable drawable, String tagName, int cmdId, View tagIconView) {
            super();
            this.tagName = tagName;
            this.cmdId = cmdId;
            this.tagIconView = tagIconView;
        }

        /**
         * 绘制标签视图
         */
        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            // New style leaves the drawing to the overlaid view.
            if (DeviceUtils3.isNewStyle()) {
                return;
            }
            if (tagView != null) {
                canvas.save();
                // Shifted only horizontally, to the span's x; the vertical position is left to the
                // tag view's own drawing.
                canvas.translate(x, 0);
                tagView.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            if (DeviceUtils3.isNewStyle()) {
               // The width is 0 until the icon view has been measured. The font metrics are not
               // changed, so the line keeps the text's height.
               return tagIconView.getMeasuredWidth();
            }
            return tagView.getVisibleWidth();
        }

        protected AICommandTagView getTagView() {
            return tagView;
        }
    }

    /**
     * Spins the exceed icon one full turn in 350 ms. The animator is built once, and start
     * restarts it if it is already running.
     */
    private void startExceedRotation() {
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(exceedIcon, "rotation", 0f, 360f);
            rotationInterpolator = new PathInterpolator(0.4f, 0.0f, 0.2f, 1f);
        }
        LogUtils2.d("AICreatePanel", "<exceedRotationAnimator>");
        rotationAnimator.setDuration(350);
        rotationAnimator.setInterpolator(rotationInterpolator);
        rotationAnimator.start();
    }

    /**
     * 布局尺寸变化时更新滚动条
     */
    private static void updateScrollbarOnLayout(f_2 finalFastScrollController, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Updates the scrollbar only when the width changed or the right edge moved. Example: left
        // 0 to 10 and right 100 to 110 keeps the width but moves the right edge, so it updates;
        // height-only changes are ignored.
        if ((right - left) != (oldRight - oldLeft) || oldRight != right) {
            finalFastScrollController.L();
        }
    }
}
