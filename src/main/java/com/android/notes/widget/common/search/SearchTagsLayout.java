/*
 * A search panel that shows a hint line and, below it, clickable tag chips that wrap into rows.
 * Tag strings come from a string array resource and are matched against six localized names to get
 * a type constant; a string with no match gets no chip, and the encrypted chip appears only after
 * setEncryptedVisible(true). Child 0 is always the hint view, because every rebuild adds it first,
 * and onLayout and onTouchEvent depend on that order. A chip click reports its type to the
 * OnTagListener and then sends an analytics event.
 */
package com.android.notes.widget.common.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchTagsLayout extends ViewGroup implements View.OnClickListener {
    /**
     * Type ids shared by tagTypeMap, the chip view tags, getTagIcon and onClick; a chip's Integer
     * view tag is one of these values.
     */
    private static final int TODO = 1;
    private static final int VOICE = 2;
    private static final int ALARM = 3;
    private static final int TABLE = 4;
    private static final int ENCRYPTED = 5;
    private static final int PICTURE = 6;

    private int hintTextSize = 0;
    private int hintMarginBottom = 0;
    private int tagViewTextSize = 0;
    private int paddingTop = 0;
    private int paddingStart = 0;
    private int paddingEnd = 0;
    /**
     * Set equal to paddingTop in init; onTouchEvent extends the consumed touch area this far below
     * the last chip.
     */
    private int touchBottomSlop = 0;
    private int spareInt1 = 0;
    private int spareInt2 = 0;
    private int spareInt3 = 0;
    private int spareInt4 = 0;
    private int tagHorizontalInterval = 0;
    private int tagVerticalInterval = 0;
    /**
     * Cached in onMeasure and read by onLayout, so layout uses the size from the latest measure
     * pass.
     */
    private int measuredWidth;
    private int measuredHeight;

    private String[] tags;
    private Context context;
    private OnTagListener tagListener;
    /**
     * Keys are localized display strings, so a tag array entry only gets a chip if it equals one
     * of them exactly.
     */
    private Map<String, Integer> tagTypeMap = new HashMap<>();
    private boolean encryptedVisible = false;

    public SearchTagsLayout(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The tag array resource id is read from attribute index 0 and falls back to
     * R.array.searchTags when the attribute is not set.
     */
    public SearchTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchTagsLayout);
        String[] tagArray = context.getResources().getStringArray(typedArray.getResourceId(0, R.array.searchTags));
        typedArray.recycle();
        init(context, tagArray);
    }

    public SearchTagsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchTagsLayout, defStyleAttr, defStyleRes);
        String[] tagArray = context.getResources().getStringArray(typedArray.getResourceId(0, R.array.searchTags));
        typedArray.recycle();
        init(context, tagArray);
    }

    /**
     * Dimensions are truncated to whole pixels by the int casts. The tag type map must be filled
     * before refreshViews, because createTagView looks up every tag in it.
     */
    private void init(Context mContext, String[] tagsStrings) {
        context = mContext;
        tags = tagsStrings;
        hintTextSize = (int) context.getResources().getDimension(R.dimen.search_tag_layout_hint_text_size);
        tagViewTextSize = (int) context.getResources().getDimension(R.dimen.search_tag_layout_tag_view_text_size);
        hintMarginBottom = (int) context.getResources().getDimension(R.dimen.search_tag_layout_hint_margin_bottom);
        paddingTop = touchBottomSlop = (int) context.getResources().getDimension(R.dimen.search_tag_layout_padding_top);
        paddingStart = (int) context.getResources().getDimension(R.dimen.search_tag_layout_padding_start);
        paddingEnd = (int) context.getResources().getDimension(R.dimen.search_tag_layout_padding_end);
        tagHorizontalInterval = (int) context.getResources().getDimension(R.dimen.search_tag_layout_tag_view_horizontal_interval);
        tagVerticalInterval = (int) context.getResources().getDimension(R.dimen.search_tag_layout_tag_view_vertical_interval);
        populateTagTypes();
        refreshViews();
    }

    private void populateTagTypes() {
        tagTypeMap.put(context.getString(R.string.edit_note_todo), TODO);
        tagTypeMap.put(context.getString(R.string.record_title), VOICE);
        tagTypeMap.put(context.getString(R.string.note_reminder), ALARM);
        tagTypeMap.put(context.getString(R.string.table), TABLE);
        tagTypeMap.put(context.getString(R.string.encrypt_note_dialog_title), ENCRYPTED);
        tagTypeMap.put(context.getString(R.string.picture_tuya), PICTURE);
    }

    private void refreshViews() {
        // Drops every child and rebuilds from scratch, so the hint is again child 0 and the chips
        // follow in array order.
        removeAllViews();
        addHintView();
        addTagViews();
    }

    private void addHintView() {
        TextView textView = new TextView(context);
        textView.setText(context.getResources().getText(R.string.search_specific_content));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        textView.setTextColor(context.getColor(R.color.search_tag_layout_hint_text_color));
        addView(textView);
    }

    private void addTagViews() {
        if (tags != null) {
            for (String tag : tags) {
                View tagView = createTagView(tag);
                if (tagView != null) {
                    addView(tagView);
                }
            }
        }
    }

    private View createTagView(String tag) {
        // Checking for null first avoids unboxing a missing entry into an int, which would throw.
        if (tagTypeMap.get(tag) == null) return null;
        int type = tagTypeMap.get(tag);

        if (!encryptedVisible && ENCRYPTED == type) return null;

        // Inflated with no parent, so the XML root's layout params are not applied; onMeasure here
        // ignores child layout params anyway.
        View tagView = LayoutInflater.from(context).inflate(R.layout.search_tag_layout, null);
        StaticUtils.switchViewNightMode(tagView, 0);

        TextView textView = tagView.findViewById(R.id.text);
        textView.setText(tag);
        // The Integer type stored as the view tag is what onClick reads back.
        tagView.setTag(type);

        ImageView icon = tagView.findViewById(R.id.icon);
        Drawable drawable = getTagIcon(type);
        if (drawable == null) {
            icon.setVisibility(GONE);
        } else {
            // Set as the background rather than the image, so the drawable is stretched to the
            // ImageView's bounds.
            icon.setBackground(drawable);
        }
        tagView.setClickable(true);
        tagView.setOnClickListener(this);
        return tagView;
    }

    public void setEncryptedVisible(boolean encryptedVisible) {
        // Rebuilds every child, so toggling this at any time adds or removes the encrypted chip,
        // provided the tag array contains that string.
        this.encryptedVisible = encryptedVisible;
        refreshViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measurement sets this view's own size from the parent's specs, not from its
        // children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is limited only by the full measured size, not by the size minus padding.
            int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST);
            int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
            child.measure(widthMeasureSpec1, heightMeasureSpec1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lastTop = paddingTop;
        int lastLeft = paddingStart;

        View hintView = getChildAt(0);
        // The hint spans the whole width between the start and end padding, on its own row.
        getChildAt(0).layout(lastLeft, lastTop, measuredWidth - paddingEnd, lastTop + hintView.getMeasuredHeight());
        lastTop += hintView.getMeasuredHeight() + hintMarginBottom;

        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Wraps when the chip would cross the end padding. For example, with width 1000, start
            // and end padding 40, interval 20 and chips 300 wide: chips start at x 40 and 360, and
            // the third would end at 980, past 960, so it moves to the next row at x 40.
            if (lastLeft + child.getMeasuredWidth() > getMeasuredWidth() - paddingEnd) {
                lastLeft = paddingStart;
                // Rows advance by the height of the chip that wraps, so rows line up only when all
                // chips are the same height.
                lastTop += child.getMeasuredHeight() + tagVerticalInterval;
            }
            child.layout(lastLeft, lastTop, lastLeft + child.getMeasuredWidth(), lastTop + child.getMeasuredHeight());
            lastLeft += child.getMeasuredWidth() + tagHorizontalInterval;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 消费标签区域内的触摸事件
        View tagView = getChildAt(getChildCount() - 1);
        // Touch y and getBottom are both in this view's coordinates. For example, with the bottom
        // at 400 and a slop of 24, touches at y 424 or above are consumed.
        if (event.getY() <= tagView.getBottom() + touchBottomSlop) return true;
        return super.onTouchEvent(event);
    }

    public void setOnTagListener(OnTagListener listener) {
        tagListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored entirely, including the analytics event, while no listener is set.
        if (v.getTag() instanceof Integer && tagListener != null) {
            int type = (int) v.getTag();
            tagListener.onSearchTagChange(type);
            // Each of the six types maps to a fixed module_name value; any other type keeps -1.
            String tagName = "-1";
            switch (type) {
                case TODO:
                    tagName = "7";
                    break;
                case VOICE:
                    tagName = "8";
                    break;
                case ALARM:
                    tagName = "5";
                    break;
                case TABLE:
                    tagName = "6";
                    break;
                case ENCRYPTED:
                    tagName = "3";
                    break;
                case PICTURE:
                    tagName = "4";
                    break;
            }
            // Sent after the listener has run, with search_num fixed at 0.
            VcdAssistantUtils.sendEventWithVarargs("038|001|01|040", true,
                    "module_name", tagName,
                    "search_num", "0");
        }
    }

    private Drawable getTagIcon(int type) {
        Drawable drawable;
        switch (type) {
            case TODO:
                drawable = getResources().getDrawable(R.drawable.vd_search_tag_icon_todo);
                break;
            case VOICE:
                drawable = getResources().getDrawable(R.drawable.vd_search_tag_icon_voice);
                break;
            case ALARM:
                drawable = getResources().getDrawable(R.drawable.vd_search_tag_icon_alarm);
                break;
            case TABLE:
                drawable = getResources().getDrawable(R.drawable.vd_search_tag_icon_table);
                break;
            case ENCRYPTED:
                drawable = getResources().getDrawable(R.drawable.vd_search_tag_icon_encrypted);
                break;
            case PICTURE:
                drawable = getResources().getDrawable(R.drawable.vd_search_tag_icon_picture);
                break;
            // A null result makes createTagView hide the chip's icon.
            default:
                drawable = null;
                break;
        }
        return drawable;
    }

    public interface OnTagListener {
        /**
         * Receives one of the six type constants above.
         */
        void onSearchTagChange(int type);
    }
}
