package com.android.notes.setting.preference;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.grid.LinearlayoutLayoutGrid;
import com.android.notes.notestask.NoteTaskUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.ThreadUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.responsive.grid.option.GridOp;
import com.torviria.widget.vclickdrawable.c_2;

import accessibility.ViewStateBinder;
import document.ContentCounter;
import theme.ThemeColorManager;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;

import java.text.NumberFormat;
import java.util.HashMap;

/**
 * Description 个人中心-我的创作
 */
public class MyCreationPreference extends Preference implements BreakPointChangeListener {

    private Context context;
    private LinearlayoutLayoutGrid gridLayout;
    private RelativeLayout numberLayout;
    private RelativeLayout creationRootLayout;
    private TextView documentView;
    private TextView todoCountView;
    private TextView documentCountView;
    private TextView noteCountView;
    private TextView colorTextView;
    /**
     * Built on the first bind and reused on later binds, where it is configured again and set as
     * the grid's background.
     */
    private c_2 clickDrawable;
    /** A card of its own: all corners rounded. */
    private final int cardStyle = 1;


    /**
     * Created on the main looper in onAttached and cleared in onDetached. While it is null, finished counts are
     * dropped instead of posted.
     */
    private Handler handler;

    // 缓存上次的数据，避免重复刷新
    private int lastNoteCount = -1;
    /**
     * The -1 starting values mean nothing has been drawn yet, so the first real counts, even
     * zeros, never match the cache and are always drawn.
     */
    private int lastTodoCount = -1;
    private int lastDocumentCount = -1;
    /**
     * Set by setForceRefresh and cleared by the next updateCounts call that gets past the view
     * check, so it forces exactly one redraw even when the counts are unchanged.
     */
    private boolean forceRefresh = false;

    private HashMap counts = new HashMap<>();

    public MyCreationPreference(Context context) {
        // Delegates with no attributes, so only the layout resource set below configures the row.
        this(context, null);
    }


    public MyCreationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // onBindViewHolder casts the root view of this layout to LinearlayoutLayoutGrid, so the
        // layout's root must be of that type.
        setLayoutResource(2131493613);

    }

    /**
     * 监听数据统计完毕后切换UI线程刷新UI
     */
    private ThreadUtils.TaskListener countListener = new ThreadUtils.TaskListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onEnd() {
            if (handler != null) {
                // Runs refreshCounts on the main looper so that the TextViews are only touched
                // from the UI thread.
                handler.post(this::refreshCounts);
            }
        }

        private void refreshCounts() {
            updateCounts((Integer) counts.get("todo"), (Integer) counts.get("document"), (Integer) counts.get("note"));
        }
    };

    /**
     * 统计数量
     **/
    private int queryCount(Uri uri) {
        // Only the _id column is fetched, and the count is the cursor's row count. An unmatched
        // URI leaves the cursor null and returns 0, and any exception is logged and also gives 0.
        Cursor cursor = null;
        int count = 0;
        try {
            if (uri.equals(VivoNotesContract.Note.CONTENT_URI)) {
                cursor = context.getContentResolver().query(uri,
                        new String[]{"_id"},
                        NoteTaskUtils.getNoteSelection(-1L),
                        null, null);
            } else if (uri.equals(VivoNotesContract.ToDo.CONTENT_URI)) {
                cursor = context.getContentResolver().query(uri,
                        new String[]{"_id"},
                        "type =? AND dirty <? AND guid!=? AND guid!=? AND guid!=? AND " + NoteTaskUtils.getTodoSelection(),
                        new String[]{String.valueOf(0), String.valueOf(2), "-0000000000", "-0000000001", "-0000000002"},
                        null);
            } else if (uri.equals(VivoNotesContract.DOCUMENT_URI)) {
                // Documents are counted by ContentCounter rather than by a cursor. The finally
                // block still runs, but the cursor is null at that point.
                return ContentCounter.getDocumentCount(context, uri);
            }

            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            LogUtils.e("MyCreationPreference", "getDocumentNumber exception:" + e.getMessage());
        } finally {
            // Closing in finally releases the cursor even if getCount throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 加载计数
     **/
    private void loadCounts() {
        // Each query goes through queryCount, so a query that fails stores 0 instead of leaving
        // its key missing.
        counts.put("note", queryCount(VivoNotesContract.Note.CONTENT_URI));
        counts.put("todo", queryCount(VivoNotesContract.ToDo.CONTENT_URI));
        if (!DisplayUtils.isExportProject()) {
            counts.put("document", queryCount(VivoNotesContract.DOCUMENT_URI));
        } else {
            // Export builds never query documents, and onBindViewHolder hides their count view.
            counts.put("document", 0);
        }
    }

    private void setCountText(TextView textView, int number, String title, String strCon) {
        // The result is the title followed by strCon, both small and in the secondary color, with
        // the first occurrence of the formatted number inside strCon enlarged to 24sp and
        // recolored. Grouping is off outside export builds, so 1234 formats as "1234", which is
        // the same digit string updateCounts put into strCon.
        NumberFormat numberFormat = NumberFormat.getInstance();
        if (!DisplayUtils.isExportProject()) {
            numberFormat.setGroupingUsed(false);
        }
        String valueOfNumber = numberFormat.format(number);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The title covers its full length in one color at 12sp, and the number line that follows
        // uses 10sp.
        SpannableString styledTitle = new SpannableString(title);
        styledTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, 2131100617)), 0, styledTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styledTitle.setSpan(
                new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 12.0F)),
                0,
                styledTitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        SpannableString contentNumber = new SpannableString(strCon);
        contentNumber.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, 2131100617)), 0, contentNumber.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置文字大小为10sp
        contentNumber.setSpan(
                new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 10.0F)),
                0,
                contentNumber.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        // indexOf finds only the first match. For example, number 5 inside "5 notes" gives start 0
        // and end 1.
        int start = contentNumber.toString().indexOf(valueOfNumber);
        int end = start + valueOfNumber.length();
        // If the digits are not found, start is -1 and the check fails. The count line is then
        // shown at its plain 10sp size with no highlight.
        if (start >= 0 && end <= contentNumber.length() && start <= end) {
            contentNumber.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, 2131100616)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentNumber.setSpan(
                    new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 24)),
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );

            // Uses the theme's default font when the theme asks for it, and otherwise the bold
            // system font file at the given path.
            Typeface targetTypeface = FontUtils.getTypeface(
                    24,
                    ThemeColorManager.getInstance().useDefaultFont() ? FontUtils.getDefaultFontPath() : "/system/fonts/BarlowSemiCondensed-Bold.ttf",
                    FontUtils.FontWeight.OOS4_W600,
                    Typeface.NORMAL,
                    false,
                    false,
                    true
            );

            // The TypefaceSpan constructor that takes a Typeface exists only from API 28, so on
            // older releases the number keeps its color and size but not its font.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                contentNumber.setSpan(new TypefaceSpan(targetTypeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        builder.append(styledTitle);
        builder.append(contentNumber);
        // Replaces the view's whole text on each call, so repeated updates do not stack.
        textView.setText(builder);
    }

    /**
     * 刷新我的创作布局
     */
    private void refreshCreationLayout() {
        // Kept as a no-argument method so it can be posted as a method reference from
        // postLayoutUpdate.
        updateCreationNumLayout();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The item view is the grid itself, and registering here makes breakpoint changes rerun
        // updateCreationNumLayout.
        gridLayout = (LinearlayoutLayoutGrid) holder.itemView;
        gridLayout.setBreakPointChangeListener(this);
        if (clickDrawable == null) {
            clickDrawable = new c_2(context, cardStyle, true);
        }
        clickDrawable.W(cardStyle);

        // The corner radius comes from the theme utility and is handed to the background drawable
        // on each bind.
        int maxRadius = VThemeIconUtils.getFilletByStyle(getContext(), 100, true);
        clickDrawable.R(maxRadius);
        clickDrawable.X(true);
        clickDrawable.c0(context);
        gridLayout.setBackground(clickDrawable);
        numberLayout = (RelativeLayout) holder.findViewById(2131298284);
        creationRootLayout = (RelativeLayout) holder.findViewById(2131298285);
        documentView = (TextView) holder.findViewById(2131298283);
        todoCountView = (TextView) holder.findViewById(2131299571);
        documentCountView = (TextView) holder.findViewById(2131297129);
        if (DisplayUtils.isExportProject()) {
            documentCountView.setVisibility(View.GONE);
        }
        noteCountView = (TextView) holder.findViewById(2131298410);
        noteCountView.setVerticalScrollBarEnabled(false);
        todoCountView.setVerticalScrollBarEnabled(false);
        documentCountView.setVerticalScrollBarEnabled(false);
        gridLayout.setAccessibilityDelegate(new View.AccessibilityDelegate());
        VDivider dividerLine = gridLayout.findViewById(2131297030);
        // Large screens get a divider margin of 24, and other screens get 20.
        DensityUtils2.setDividerMargin(dividerLine, DeviceUtils3.isLargeScreen() ? 24 : 20);
        // Every bind starts a fresh count load, and the result reaches the views only through
        // countListener and the handler.
        ThreadUtils.execute(this::loadCounts, countListener);

        gridLayout.setAccessibilityDelegate(new View.AccessibilityDelegate());
        // Marks the title as a focusable heading for accessibility services. The null check keeps
        // the delegate from failing when no node info is passed.
        ViewCompat.setAccessibilityDelegate(documentView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    info.setHeading(true);
                    info.setFocusable(true);
                }
            }
        });
    }

    /**
     * Drops any pending count refresh. Until onAttached creates a new handler, finished loads post
     * nothing.
     */
    @Override
    public void onDetached() {
        super.onDetached();
        // 释放 Handler 资源
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 更新待办、文档和笔记数量
     *
     * @param todoCount     待办数量
     * @param documentCount 文档数量
     * @param noteCount     笔记数量
     */
    public void updateCounts(int todoCount, int documentCount, int noteCount) {
        // Returns before the views are bound. Because the cache is not touched on this path, the
        // same counts will still be drawn by a later call.
        if (todoCountView == null) {
            return;
        }

        // 优化：数据没有变化时直接返回
        if (!forceRefresh
                && lastNoteCount == noteCount
                && lastTodoCount == todoCount
                && lastDocumentCount == documentCount) {
            return;
        }

        // Clearing the flag here means a single setForceRefresh call forces only one redraw.
        forceRefresh = false;

        // 缓存更新后的值
        lastDocumentCount = documentCount;
        // The cache is updated before drawing, so an identical call that arrives later returns
        // early.
        lastTodoCount = todoCount;
        lastNoteCount = noteCount;

        // 格式化数字，不使用分组
        NumberFormat numberFormat = NumberFormat.getInstance();
        // Grouping is off so that the digits placed into the string resources match the digits
        // setCountText searches for.
        numberFormat.setGroupingUsed(false);

        // Export builds show only FontUtils' formatting of the number; other builds place the
        // plain digits into a format string resource.
        String todoRealCount = DisplayUtils.isExportProject() ? FontUtils.formatNumber(todoCount)
                : context.getString(2131757822, numberFormat.format(todoCount));
        String documentRealCount = DisplayUtils.isExportProject() ? FontUtils.formatNumber(documentCount)
                : context.getString(2131755920, numberFormat.format(documentCount));
        String noteRealCount = DisplayUtils.isExportProject() ? FontUtils.formatNumber(noteCount)
                : context.getString(2131756859, numberFormat.format(noteCount));

        // The trailing newline puts the count line under its title inside a single TextView.
        setCountText(todoCountView, todoCount, context.getString(2131755955) + "\n", todoRealCount);
        setCountText(documentCountView, documentCount, context.getString(2131755420) + "\n", documentRealCount);
        setCountText(noteCountView, noteCount, context.getString(2131757319) + "\n", noteRealCount);

        // The root's content description is rebuilt from the four views each time a node is
        // created, so it reads whatever text they hold at that moment.
        ViewCompat.setAccessibilityDelegate(creationRootLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(ViewStateBinder.buildDescription(documentView, noteCountView, todoCountView, documentCountView));
            }
        });

        // The count text has already been set by this point; only the layout pass needs these
        // views.
        if (gridLayout == null || documentView == null || numberLayout == null) {
            return;
        }

        // Switching from GONE to INVISIBLE lets the title take space and get a measured width for
        // the fit test, while it stays hidden until updateCreationNumLayout sets it VISIBLE.
        if (documentView.getVisibility() == View.GONE) {
            documentView.setVisibility(View.INVISIBLE);
        }

        postLayoutUpdate();

        // 使用 Variable Font 设置文档标题字重
        android.text.TextPaint paint = documentView.getPaint();
        FontUtils.applyWeightRangeToPaint(paint, FontUtils.FontWeight.LEGACY_W650, FontUtils.FontWeight.LEGACY_W500);
    }

    /**
     * 强制刷新计数数据
     *
     * @param force 是否强制刷新
     */
    public void setForceRefresh(boolean force) {
        // The flag is set before the load starts, and updateCounts reads it once the posted
        // refresh runs.
        this.forceRefresh = force;
        ThreadUtils.execute(this::loadCounts, countListener);
    }

    public void setCountTextColor(int textColor) {
        if (colorTextView == null) {
            return;
        }
        colorTextView.setTextColor(textColor);
    }


    /**
     * updateCreationNumLayout 更新我创作的栏目
     */
    public void updateCreationNumLayout() {
        if (creationRootLayout == null) {
            LogUtils.e("MyCreationPreference", "updateCreationNumLayout: mCreationRootLayout == null");
            return;
        }
        // This is the inner width of the root. Before the first layout it is 0, so the fit test
        // below fails and the numbers are stacked under the title.
        int availableWidth = creationRootLayout.getWidth()
                - creationRootLayout.getPaddingStart() - creationRootLayout.getPaddingEnd();
        int creationNumWidth = 0;
        // 这里每个条目的间距要重新减去
        int docWidth = availableWidth;
        // creationNumWidth adds each child's width plus its start and end margins. docWidth
        // subtracts every child except index 2 and is used only in the log lines.
        for (int i = 0; i < numberLayout.getChildCount(); i++) {
            View child = numberLayout.getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int paddingWidth = layoutParam.getMarginStart() + layoutParam.getMarginEnd();
            int childWidth = child.getWidth() + paddingWidth;
            creationNumWidth += child.getWidth() + layoutParam.getMarginStart() + layoutParam.getMarginEnd();

            // 第三个条目不计入 docWidth
            if (i != 2) {
                docWidth -= childWidth;
            }
        }
        ViewGroup.LayoutParams numberParam = numberLayout.getLayoutParams();
        RelativeLayout.LayoutParams numberLayoutParams = null;
        // With other layout params the number row's rules are left unchanged and only the title's
        // rules are updated.
        if (numberParam instanceof RelativeLayout.LayoutParams) {
            numberLayoutParams = (RelativeLayout.LayoutParams) numberParam;
        } else {
            LogUtils.e("MyCreationPreference", "<updateCreationNumLayout> "
                    + "not RelativeLayout.LayoutParams");
        }
        RelativeLayout.LayoutParams documentLayoutParams = (RelativeLayout.LayoutParams) documentView.getLayoutParams();
        // This tests whether the title and the number row fit on one line. For example, 1000 - 600
        // - 300 - 40 = 60, which is greater than 0, so they sit side by side; with margins of 120
        // the result is -20, so the number row goes below.
        if (availableWidth - creationNumWidth - documentView.getWidth() - documentLayoutParams.getMarginStart() - documentLayoutParams.getMarginEnd() > 0) {
            // Side by side: the number row is aligned to the end, its BELOW rule is removed, and
            // the title is top-aligned with it.
            documentView.setVisibility(View.VISIBLE);
            numberLayout.setGravity(Gravity.END);
            if (numberLayoutParams != null) {
                numberLayoutParams.removeRule(RelativeLayout.BELOW);
                numberLayout.setLayoutParams(numberLayoutParams);
            }
            documentLayoutParams.addRule(RelativeLayout.ALIGN_TOP, numberLayout.getId());
            documentView.setLayoutParams(documentLayoutParams);
            LogUtils.d("MyCreationPreference", "<updateCreationNumLayout> "
                    + "availableWidth ：" + availableWidth
                    + " creationNumWidth:" + creationNumWidth
                    + " docWidth:" + docWidth);
        } else {
            // Stacked: the number row is aligned to the start and placed below the title, and the
            // title's top alignment is removed.
            documentView.setVisibility(View.VISIBLE);
            documentLayoutParams.removeRule(RelativeLayout.ALIGN_TOP);
            numberLayout.setGravity(Gravity.START);
            if (numberLayoutParams != null) {
                numberLayoutParams.addRule(RelativeLayout.BELOW, documentView.getId());
                numberLayout.setLayoutParams(numberLayoutParams);
            }
            LogUtils.d("MyCreationPreference", "<updateCreationNumLayout> "
                    + "availableWidth ：" + availableWidth
                    + " creationNumWidth:" + creationNumWidth
                    + " docWidth:" + docWidth
                    + " isShowBelow:" + false);
        }
        // The number row is shown only after its placement has been decided.
        numberLayout.setVisibility(View.VISIBLE);
    }

    /**
     * @description: 统一进行重布局
     */
    public void postLayoutUpdate() {
        // 延迟 10ms 后更新布局
        if (documentView == null) {
            return;
        }

        // The pass is posted on the title view 10 ms later, when the new text has widths to
        // measure. Each call posts another pass.
        documentView.postDelayed(this::refreshCreationLayout, 10L);
    }

    @Override
    public void onBreakPointChange(GridOp gridOp) {
        // The breakpoint level and width are used only for logging; the relayout itself measures
        // the views directly.
        int level = gridOp.getBreakPoint().getLevel();
        int widthValue = gridOp.getGridLayout().getWidth();
        LogUtils.d("MyCreationPreference", "72162517  onBreakPointChange "
                + " level:" + level
                + " width:" + DisplayUtils.pxToDp(widthValue)
                + ", widthValue = " + widthValue
        );
        updateCreationNumLayout();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // 初始化 Handler
        handler = new Handler(Looper.getMainLooper());
    }
}
