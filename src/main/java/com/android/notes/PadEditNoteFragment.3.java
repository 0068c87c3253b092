package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.PointF;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.richedit.NotesAlignment;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.synergy.SynergyNoteUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ColorUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.SplitScreenUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NotesScaleTextView;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.dividerline.VDivider;
import com.vivo.rxui.view.splitview.impl.SplitView;
import com.vivo.rxui.view.splitview.impl.d_2;

import chooser.ChooserDialog;
import gesture.SpanGestureHandler;
import java.util.Arrays;

/**
 * Edit fragment that wires editor views and the format toolbar state. It also handles click,
 * alarm-time and chooser callbacks.
 */
public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {

    private boolean isDarkTheme;
    private ImageView undoIcon;
    private ImageView deleteButton;
    private Dialog deleteDialog;
    private CharacterStyleDraggableButton strikeButton;
    private View overlayView;
    private int toolbarHeight;
    private int toolbarMargin;
    private ImageView attachImage;
    private LinearLayout extraPanel;
    private Activity activity;
    private View fontType31View;
    private View fontType32View;
    private View fontType33View;
    private View fontType34View;
    private View fontType35View;
    private View fontType36View;
    private View[] fontItemViews;
    private NotesScaleTextView reminderText;
    private NotesScaleTextView charCountView;
    private int itemOffsetY;
    private int alignIconId;
    private RelativeLayout blurLayout;
    private CharacterStyleDraggableButton boldButton3;
    private VDivider topDivider;
    private CharacterStyleDraggableButton italicButton;
    private VDivider bottomDivider;
    private CharacterStyleDraggableButton underlineButton;
    private CharacterStyleDraggableButton fontColorButton;
    private CharacterStyleDraggableButton characterStyleButton;
    private RelativeLayout rootLayout;
    private boolean alignmentAllowed = true;
    private boolean alignmentEnabled = true;
    private boolean finishAffinityOnExit;
    private final View.OnDragListener dragListener;
    private final View.OnDragListener mDragListenerB;
    private TextWatcher textWatcher;
    private View.OnTouchListener mEditorTouchListener;
    private View.OnLongClickListener longClickListener;

    /**
     * 根据滚动距离设置标题栏的模糊透明度
     */
    private void updateTitleBarBlur(boolean enable) {
        // When enable is false nothing is touched, so the previous background, alpha and clipping
        // stay as they were.
        if (enable) {
            // Clears any solid background so only the blur material's alpha changes with scroll.
            blurLayout.setBackgroundColor(0);
            // Alpha ramps linearly over the first 12dp of scroll. For example, a scrollY equal to
            // 6dp in pixels gives 0.5, and 12dp or more gives 1. Zero or negative scroll gives 0.
            if (scrollView.getScrollY() > 0) {
                if (scrollView.getScrollY() < DisplayUtils.dpToPx(12.0F)) {
                    VBlurUtils.setMaterialAlpha(blurLayout, (float) scrollView.getScrollY() / DisplayUtils.dpToPx(12.0F));
                } else {
                    VBlurUtils.setMaterialAlpha(blurLayout, 1.0F);
                }
            } else {
                VBlurUtils.setMaterialAlpha(blurLayout, 0.0F);
            }
            // Lets children of the root layout draw outside their bounds.
            rootLayout.setClipChildren(false);
        }
    }

    /**
     * Every bar is optional. Null bars are skipped, and the rest all get the same theme background
     * colour.
     */
    private void updateBarBackgrounds(int theme) {
        LinearLayout formatLayout = formatBarLayout;
        if (formatLayout != null) {
            formatLayout.setBackgroundColor(ColorUtils.getBackgroundColor(theme));
        }
        LinearLayout titleLayout = titleBarLayout;
        if (titleLayout != null) {
            titleLayout.setBackgroundColor(ColorUtils.getBackgroundColor(theme));
        }
        LinearLayout bottomLayout = bottomBarLayout;
        if (bottomLayout != null) {
            bottomLayout.setBackgroundColor(ColorUtils.getBackgroundColor(theme));
        }
        LinearLayout toolLayout = this.toolBarLayout;
        if (toolLayout != null) {
            toolLayout.setBackgroundColor(ColorUtils.getBackgroundColor(theme));
        }
    }

    private void showAlignmentView(int id) {
        View[] views = this.fontItemViews;
        // Acts only when the array exists and every item is present. An empty array passes
        // allMatch, so nothing gets hidden.
        if (views != null && Arrays.stream(views).allMatch(view -> isViewPresent(view))) {
            // Hides all items first, so at most one is visible afterwards. An id outside the cases
            // leaves all of them hidden.
            BaseNoteFragment.hideViews(this.fontItemViews);
            switch (id) {
                case 2131297406:
                    fontType31View.setVisibility(View.VISIBLE);
                    break;
                case 2131297408:
                    fontType32View.setVisibility(View.VISIBLE);
                    break;
                case 2131297410:
                    fontType33View.setVisibility(View.VISIBLE);
                    break;
                case 2131297412:
                    fontType34View.setVisibility(View.VISIBLE);
                    break;
                case 2131297414:
                    fontType35View.setVisibility(View.VISIBLE);
                    break;
                case 2131297416:
                    fontType36View.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 添加编辑框
     *
     * @param view  需要添加的editText所在的view
     * @param index 在容器中的位置，小于0时添加到末尾
     */
    private void addEditorView(View view, int index) {
        LinedEditText editText = (LinedEditText) view.findViewById(2131297915);
        prepareEditor();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The shared edit state is created on first use so the first editor has somewhere to be
        // recorded.
        if (textEditState == null) {
            textEditState = new BaseNoteFragment.TextEditState();
        }
        // A negative index appends the editor at the end and moves the cursor to the end of its
        // text, recording that position. Any other index inserts the editor at that index without
        // recording a cursor position.
        if (index < 0) {
            String editTextString = editText.getText().toString();
            editorContainer.addView(view, layoutParams);
            editText.setSelection(editTextString.length());
            textEditState.setEditText(editText);
            textEditState.setCursorPosition(editTextString.length());
        } else {
            editorContainer.addView(view, index, layoutParams);
            editText.append("");
            textEditState.setEditText(editText);
        }
        editText.setOnTouchListener(mEditorTouchListener);
        editText.setEditorCallback(editorCallback);
        // Each call creates a new handler and replaces the field, so spanGestureHandler always
        // refers to the most recently added editor.
        editText.setOnSpanGestureHandler(spanGestureHandler = new SpanGestureHandler(editText));
        spanGestureHandler.addGestureListener(swipeListener);
        spanGestureHandler.addGestureListener(pinchListener);
        spanGestureHandler.addGestureListener(longPressListener);
        editText.setOnLongClickListener(longClickListener);
        // The title view's listeners are set again on every call. The title uses dragListener,
        // while the editor and the scroll view share mDragListenerB.
        titleView.setOnLongClickListener(longClickListener);
        editText.addTextChangedListener(textWatcher);
        editText.setOnDragListener(mDragListenerB);
        titleView.setOnDragListener(dragListener);
        scrollView.setOnDragListener(mDragListenerB);
    }

    private float getSplitProportion() {
        float proportion = 1.0f;
        // A Notes activity without a split view or view holder keeps the default proportion of
        // 1.0.
        if (activity instanceof Notes) {
            SplitView splitView = ((Notes) activity).getSplitView();
            if (splitView != null) {
                d_2 splitViewHolder = splitView.getSplitViewHolder();
                if (splitViewHolder != null) {
                    proportion = splitViewHolder.L();
                }
            }
        } else {
            proportion = SplitScreenUtils.getSplitProportion(activity);
        }
        NoteLogger.d("PadEditNoteFragment", "current split proportion is : " + proportion);
        return proportion;
    }

    private void notifyEntireView(int theme) {
        refreshThemeColor(theme);
    }

    private static boolean rejectTouch(View v, MotionEvent event) {
        return false;
    }

    private void updateLayoutForSplit(boolean needSoft) {
        toolbarHeight = context.getResources().getDimensionPixelSize(2131165615);
        toolbarMargin = context.getResources().getDimensionPixelSize(2131165612);

        // When finishAffinityOnExit is true this reduces to needSoft: immersiveMode is forced
        // false only when both flags are true. In every other case it comes from
        // NotesUtils.isImmersiveMode(context). For example, finishAffinityOnExit true with
        // needSoft false still asks NotesUtils.
        boolean immersiveMode = finishAffinityOnExit && (!finishAffinityOnExit || needSoft) ?
                false : NotesUtils.isImmersiveMode(context);
        // isDarkTheme is always the negation of immersiveMode. The divider alpha, the toolbar
        // height, the reported state, the attach icon and the overlay description below all key
        // off this one flag.
        isDarkTheme = !immersiveMode;
        if (isDarkTheme) {
            // Divider alpha is 0.3 outside night mode, unless the skin type is 9. Night mode or
            // skin type 9 gives 0.52.
            if (!DisplayUtils.sIsNightMode && getNoteConfig().getSkinConfig().getSkinType() != 9) {
                bottomDivider.setAlpha(0.3F);
                topDivider.setAlpha(0.3F);
            } else {
                bottomDivider.setAlpha(0.52f);
                topDivider.setAlpha(0.52f);
            }
            setToolbarHeight(0);
            FeatureUnlockUtils.reportEvent("040|83|30|7", true, "state", "1");
            attachImage.setImageResource(2131233478);
        } else {
            setToolbarHeight(toolbarHeight);
            FeatureUnlockUtils.reportEvent("040|83|30|7", true, "state", "2");
            attachImage.setImageResource(2131233480);
        }

        AccessibilityUtils.setContentDescription(overlayView, getString(!isDarkTheme ? 2131755059 : 2131755075));
    }

    private void setToolbarHeight(int toolbarHeight) {
    }

    /**
     * The fade starts from the panel's current alpha, so a reversal mid-fade carries on from where
     * it stopped. Hiding takes 150ms with no delay; showing takes 200ms after a 100ms delay.
     */
    private ObjectAnimator createAlphaAnimator(boolean isToHide) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(extraPanel, "alpha", extraPanel.getAlpha(), isToHide ? 0.0f : 1.0f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(isToHide ? 150L : 200L);
        alphaAnimator.setStartDelay(isToHide ? 0L : 100L);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is made visible only when showing, so the fade-in can be seen. When
                // hiding, it stays visible until the end.
                if (!isToHide) {
                    extraPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both snap alpha and visibility to the target. A cancelled fade
                // therefore never leaves the panel half transparent or visible at alpha 0.
                extraPanel.setAlpha(isToHide ? 0 : 1);
                if (isToHide) {
                    extraPanel.setVisibility(View.GONE);
                } else {
                    extraPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                extraPanel.setAlpha(isToHide ? 0 : 1);
                if (isToHide) {
                    extraPanel.setVisibility(View.GONE);
                } else {
                    extraPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        return alphaAnimator;
    }

    /**
     * 删除空笔记的操作
     *
     * @param noteInfo 空笔记实体
     */
    private void deleteEmptyNote(NoteInfo noteInfo) {
        int deletedCount = 0;
        boolean isSqlDeleted = isSqlDeleted();
        if (noteUri != null && !isSqlDeleted) {
            deletedCount = SynergyNoteUtils.saveEmptyNote(context, noteUri, noteInfo);
        } else {
            NoteLogger.e("PadEditNoteFragment", "---clickTitleLeftButton--- saveEmptyNote failed, isSqlDelete = " + isSqlDeleted);
        }
        // Logged in both cases; a count of 0 means nothing was written.
        NoteLogger.d("PadEditNoteFragment", "clickTitleLeftButton delete note, count:" + deletedCount);
    }

    private static boolean acceptTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * 更新格式按钮的状态
     *
     * @param formatStyle 格式类型和格式状态对应的map
     */
    private void updateFormatButtons(SparseArray<Integer> formatStyle) {
        for (int index = 0; index < formatStyle.size(); index++) {
            int key = formatStyle.keyAt(index);
            // A value of 1 means the format is active. A missing value reads as 0, which means
            // inactive.
            boolean isActivated = formatStyle.get(key, 0) == 1;
            switch (key) {
                case 7:
                case 8:
                case 59:
                    // 根据选中文字的链接类型更新图标
                    if (!"view".equals(editMode)) {
                        int textType = textFormatter.getLinkType(getSelectionStart(), getSelectionEnd()).toUI();
                        if (textType == 1) {
                            deleteButton.setImageDrawable(context.getResources().getDrawable(2131233307));
                            itemOffsetY = 2131296765;
                        } else if (textType == 2) {
                            deleteButton.setImageDrawable(context.getResources().getDrawable(2131233310));
                            itemOffsetY = 2131296771;
                        } else if (textType == 3) {
                            deleteButton.setImageDrawable(context.getResources().getDrawable(2131233308));
                            itemOffsetY = 2131296767;
                        } else {
                            deleteButton.setImageDrawable(context.getResources().getDrawable(2131233306));
                            itemOffsetY = 2131296769;
                        }
                    }
                    break;
                case 1:
                    boldButton3.setSelected(isActivated);
                    break;
                case 2:
                    italicButton.setSelected(isActivated);
                    break;
                case 3:
                    underlineButton.setSelected(isActivated);
                    break;
                case 4:
                    strikeButton.setSelected(isActivated);
                    break;
                case 5:
                    characterStyleButton.setSelected(isActivated);
                    break;
                case 6: {
                    // The size defaults to 1 when absent. The same value drives both the icon and
                    // the stored font size.
                    int selectedFontSize = formatStyle.get(key, 1);
                    font15TimesImage.setImageDrawable(context.getResources().getDrawable(getFontSizeResId(selectedFontSize)));
                    font15TimesImage.setFontSize(selectedFontSize);
                    break;
                }
                case 9:
                    // In read-only mode the undo icon is always disabled and alignmentEnabled is
                    // left unchanged. Otherwise an active state disables it, and an inactive state
                    // enables it only when alignmentAllowed is set.
                    if (!isReadOnly()) {
                        if (isActivated) {
                            undoIcon.setAlpha(0.3F);
                            undoIcon.setEnabled(false);
                            alignmentEnabled = false;
                        } else {
                            undoIcon.setAlpha(alignmentAllowed ? 1.0F : 0.3F);
                            undoIcon.setEnabled(alignmentAllowed);
                            alignmentEnabled = true;
                        }
                    } else {
                        undoIcon.setAlpha(0.3F);
                        undoIcon.setEnabled(false);
                    }
                    break;
                case 17:
                case 18:
                case 19:
                case 20:
                case 21: {
                    // Alignment is recomputed from the current selection instead of the map value.
                    // An unrecognised alignment keeps the current icon but sets alignIconId to -1.
                    int startPos = getSelectionStart();
                    int endPos = getSelectionEnd();
                    int horizontalAlignment = textFormatter.getAlignment(startPos, endPos);
                    if (horizontalAlignment == NotesAlignment.ALIGN_CENTER.toInt()) {
                        undoIcon.setImageDrawable(context.getResources().getDrawable(2131231855));
                        alignIconId = 2131296512;
                    } else if (horizontalAlignment == NotesAlignment.ALIGN_OPPOSITE.toInt()) {
                        undoIcon.setImageDrawable(context.getResources().getDrawable(2131231856));
                        alignIconId = 2131296514;
                    } else if (horizontalAlignment == NotesAlignment.ALIGN_NONE.toInt()
                            || horizontalAlignment == NotesAlignment.ALIGN_NORMAL.toInt()) {
                        undoIcon.setImageDrawable(context.getResources().getDrawable(2131231854));
                        alignIconId = 2131296513;
                    } else {
                        alignIconId = -1;
                    }
                    break;
                }
                case 22: {
                    // The colour is not updated while a paragraph is being dragged or in "view"
                    // mode. When the cursor is hidden, the colour is read but not applied.
                    if (!NotesParagraphSpan.getIsDragging() && !"view".equals(editMode)) {
                        int textColor = formatStyle.get(key, 2131099912);
                        if (textFormatter.isCursorVisible()) {
                            fontColorButton.setImageDrawable(buildColorDrawable(textColor));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void reportBottomButtonClick(int preOrNextCursor, boolean isClickCursor) {
        // oper_type is "2" when isClickCursor is set and "1" otherwise. Values 32, 33, 34, 31, 30
        // and -1 map to btm_name "1-1" through "1-6"; any other value reports nothing.
        String clickType = isClickCursor ? "2" : "1";
        String pageType = FeatureUnlockUtils.getPageType();
        if (preOrNextCursor == 32) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-1",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == 33) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-2",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == 34) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-3",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == 31) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-4",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == 30) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-5",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == -1) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-6",
                    "oper_type", clickType,
                    "page_type", pageType);
        }
    }

    /**
     * Showing slides from -30 to 0 and hiding slides from 0 to -30, both over 300ms. Unlike the
     * alpha animator, the start value is fixed, so reversing mid-slide jumps to the start offset.
     */
    private ObjectAnimator createTranslateAnimator(boolean isToHide) {
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(extraPanel, "translationY", isToHide ? 0.0F : -30F, isToHide ? -30F : 0.0F);
        translateAnimator.setInterpolator(new PathInterpolator(0.33F, 0F, 0.33F, 1F));
        translateAnimator.setDuration(300L);
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                extraPanel.setTranslationY(isToHide ? 0.0F : -30F);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel pin the final offset so the panel rests exactly at 0 or -30.
                extraPanel.setTranslationY(isToHide ? -30F : 0.0F);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                extraPanel.setTranslationY(isToHide ? -30F : 0.0F);
            }
        });
        return translateAnimator;
    }

    private void refreshEditor() {
        onTitleRightSaveClick();
    }

    /**
     * Linear interpolation, applied per axis. For example, fraction 0.5 between (0,0) and (10,20)
     * gives (5,10). Fractions outside 0..1 extrapolate past the end points.
     */
    private static PointF interpolatePoint(float fraction, PointF startValue, PointF endValue) {
        return new PointF(startValue.x + (fraction * (endValue.x - startValue.x)), startValue.y + (fraction * (endValue.y - startValue.y)));
    }
}
