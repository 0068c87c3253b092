/*
 * Adjusts the column count of grid children, meaning GridViews and RecyclerViews with a vertical
 * GridLayoutManager or StaggeredGridLayoutManager, as the layout moves into or out of response
 * mode. After inflation each such child is recorded in repeatViews with a base count, and on every
 * layout whose width differs from the previous one the counts are recomputed. When num_columns and
 * response_num_columns are both positive and different, each view takes one of those two fixed
 * counts; otherwise each view's own base count is used, doubled in response mode. Views whose
 * count already matches are left alone, so requestLayout is issued only on a real change.
 */
package com.vivo.rxui.view.responselayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.vivo.libresponsive.R;
import com.vivo.rxui.util.Logger;
import com.vivo.rxui.view.base.BaseResponseLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * GridView
 * RecyclerView GridLayoutManager / StaggeredGridLayoutManager
 */
public class RepeatGridLayout extends BaseResponseLayout {

    private final String tag = "RepeatListLayout";

    /**
     * Columns for normal mode, from the num_columns attribute; 0 when the attribute is absent.
     */
    private int numColumns ;
    /**
     * Columns for response mode, from response_num_columns; 0 when the attribute is absent.
     */
    private int responseNumColumns ;


    public RepeatGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        initAttributes(context, attrs);
    }

    /**
     * Reads both counts with a default of 0; the TypedArray is recycled right after the reads, so
     * no further reads may follow it.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        Logger.debug(tag,"init");
        responseHelper = createResponseHelper(getContext());
        applyResponseState(getResponseState());
        Logger.debug(tag,"init mOrientation : " + getOrientation());
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ResponseAttr, 0, 0);
        numColumns = arr.getInt(R.styleable.ResponseAttr_num_columns, 0);
        responseNumColumns = arr.getInt(R.styleable.ResponseAttr_response_num_columns, 0);
        arr.recycle();
    }

    private boolean isRepeatEnabled(){
        // Example: 2 and 4 enable the fixed counts; 3 and 3, or either left at 0, fall back to the
        // doubling in restoreColumns.
        return numColumns > 0 && responseNumColumns > 0 && numColumns != responseNumColumns;
    }

    /**
     * Returns responseNumColumns in response mode and numColumns otherwise, e.g. 4 or 2 for the
     * values above; 0 when repeat is disabled, a value applyRepeatColumns never receives because
     * it runs only when enabled.
     */
    private int getCurNumColumns(){
        int column = 0;
        if (isRepeatEnabled()){
            column = isResponseMode() ? responseNumColumns : numColumns;
        }
        return column;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 获取mView
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i ++) {
                View child = getChildAt(i);
                // Each child is handled in its own try, so an exception from one child is logged
                // and the remaining children are still registered.
                try {
                    if (child instanceof GridView){
                        GridView v = (GridView) child;
                        // A GridView records the column count it has at inflation as its base.
                        addRepeatView(v,v.getNumColumns());

                    }else if (child instanceof RecyclerView){
                        RecyclerView v = (RecyclerView) child;
                        Logger.debug(tag,"onFinishInflate RecyclerView :" + v);
                        // A RecyclerView is recorded with 0, which restoreColumns treats as no
                        // base and skips, so it only changes through the fixed counts of
                        // applyRepeatColumns.
                        addRepeatView(v,0);

                    }
                }catch (Throwable e){
                    Logger.error(tag,"init e : " + e);
                }
            }
        }

        updateResponse();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Width seen at the last layout; it starts at 0, so the first layout with a non-zero width
     * triggers a column update.
     */
    private int lastWidth;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Columns are recomputed only when the width changes; a layout pass at the same width does
        // nothing here.
        if (lastWidth != getWidth()){
            lastWidth = getWidth();
            // do change
            if (isRepeatEnabled()) {
                applyRepeatColumns();
            }else {
                restoreColumns();
            }
        }

    }
    /**
     * 核心逻辑，更新num
     */
    private void applyRepeatColumns (){

        if (repeatViews.size() > 0){
            Iterator iter = repeatViews.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();

                // Read inside the loop, but the value is the same for every view during one call.
                int num = getCurNumColumns();
                Logger.debug(tag,"updateRepeatListLayout num :" + num  + " , view : " + entry.getKey());
                try {
                    if (entry.getKey() instanceof GridView){
                        GridView tmpView = (GridView) entry.getKey();
                        if (tmpView.getNumColumns() != num){
                            Logger.debug(tag,"updateGridView curNumColumns :" + num);

                            tmpView.setNumColumns(num);
                            tmpView.requestLayout();
                        }
                    }else if (entry.getKey() instanceof RecyclerView){
                        RecyclerView tmpView = (RecyclerView) entry.getKey();
                        RecyclerView.LayoutManager tmpLayoutManager =tmpView.getLayoutManager();
                        if (tmpLayoutManager instanceof GridLayoutManager){
                            GridLayoutManager tmpManager = (GridLayoutManager) tmpLayoutManager;
                            // Only vertical managers are touched; in a horizontal grid the span
                            // count means rows, and it is left as is.
                            if (tmpManager.getOrientation() == RecyclerView.VERTICAL){
                                if (tmpManager.getSpanCount() != num){
                                    tmpManager.setSpanCount(num);
                                    tmpView.requestLayout();
                                }
                            }
                        }else if (tmpLayoutManager instanceof StaggeredGridLayoutManager){
                            StaggeredGridLayoutManager tmpManager = (StaggeredGridLayoutManager) tmpLayoutManager;
                            if (tmpManager.getOrientation() == RecyclerView.VERTICAL){
                                if (tmpManager.getSpanCount() != num){
                                    tmpManager.setSpanCount(num);
                                    tmpView.requestLayout();
                                }
                            }
                        }else {
                            // Other managers, such as a LinearLayoutManager, keep their layout
                            // unchanged.
                            Logger.error(tag,"updateRecyclerViewLayoutManager not support :");
                        }
                    }
                }catch(Throwable e){
                    Logger.error(tag,"init e : " + e);
                }

            }
        }

    }

    private void restoreColumns(){
        if (repeatViews.size() > 0){
            // Collects GridViews whose stored base is below 1, together with the count read from
            // the view, so it can be saved as their base after the loop.
            HashMap<View,Integer> tmpViews = new HashMap<>();
            Iterator iter = repeatViews.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();

                int num = (Integer) entry.getValue();
                Logger.debug(tag,"updateRepeatListLayout num :" + num  + " , view : " + entry.getKey());
                try {
                    if (entry.getKey() instanceof GridView){
                        GridView tmpView = (GridView) entry.getKey();
                        // Example: a GridView stored with 0 that currently shows 3 columns gets
                        // base 3; in response mode it is then set to 6.
                        if (num < 1){
                            int newNum = tmpView.getNumColumns();
                            Logger.debug(tag,"updateRepeatListLayout GridView newNum :" + newNum);
                            // A non-positive count from the view is not recorded, and the view is
                            // then skipped below.
                            if (newNum > 0){
                                tmpViews.put(tmpView, newNum);
                                num = newNum;
                            }

                        }

                        if (num > 0){
                            if (isResponseMode()){
                                // Response mode doubles the base, e.g. base 2 becomes 4; normal
                                // mode restores the base itself.
                                num = num * 2;
                            }

                            // 各种View按理都需要校验的
                            if (tmpView.getNumColumns() != num){
                                Logger.debug(tag,"updateGridView curNumColumns :" + num);
                                tmpView.setNumColumns(num);
                                tmpView.requestLayout();
                            }
                        }
                    }else if (entry.getKey() instanceof RecyclerView){
                        // RecyclerViews registered from onFinishInflate carry 0 and are skipped
                        // here.
                        if (num > 0){
                            if (isResponseMode()){
                                num = num * 2;
                            }

                            RecyclerView tmpView = (RecyclerView) entry.getKey();
                            RecyclerView.LayoutManager tmpLayoutManager =tmpView.getLayoutManager();
                            if (tmpLayoutManager instanceof GridLayoutManager){
                                GridLayoutManager tmpManager = (GridLayoutManager) tmpLayoutManager;
                                if (tmpManager.getOrientation() == RecyclerView.VERTICAL){
                                    if (tmpManager.getSpanCount() != num ){
                                        tmpManager.setSpanCount(num);
                                        tmpView.requestLayout();
                                    }
                                }
                            }else if (tmpLayoutManager instanceof StaggeredGridLayoutManager){
                                StaggeredGridLayoutManager tmpManager = (StaggeredGridLayoutManager) tmpLayoutManager;
                                if (tmpManager.getOrientation() == RecyclerView.VERTICAL){
                                    if (tmpManager.getSpanCount() != num){
                                        tmpManager.setSpanCount(num);
                                        tmpView.requestLayout();
                                    }
                                }
                            }else {
                                Logger.error(tag,"updateRecyclerViewLayoutManager not support :");
                            }
                        }
                    }
                }catch(Throwable e){
                    Logger.error(tag,"init e : " + e);
                }

            }

            // 用于更新GridView
            if (tmpViews.size() > 0){
                Iterator tmpIter = tmpViews.entrySet().iterator();
                while (tmpIter.hasNext()) {
                    Map.Entry entry = (Map.Entry) tmpIter.next();
                    int num = (Integer) entry.getValue();
                    Logger.debug(tag,"updateRepeatListLayout save num :" + num  + " , view : " + entry.getKey());
                    // The saved count is the undoubled base read before doubling; addRepeatView
                    // replaces the stored 0 because num is positive.
                    if (num > 0) {
                        // addRepeat 包含替换操作是安全的
                        addRepeatView((View) entry.getKey(), num);
                    }
                }
                tmpViews.clear();
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void onResponseChanged() {
        super.onResponseChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    // private
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Repeat views and their base column counts
     */
    private HashMap<View,Integer> repeatViews = new HashMap<>();

    /**
     * A new view is stored with any count, including 0; for a known view a non-positive count is
     * ignored, so an existing base is never overwritten by 0 or less.
     */
    private void addRepeatView (View view, int num){
        if (view != null){
            if (repeatViews.containsKey(view)){
                Logger.debug(tag,"addRepeatView change from :" + repeatViews.get(view) + " , to : " + num);
                if (num > 0){
                    repeatViews.put(view,num);
                }
            }else {
                Logger.debug(tag,"addRepeatView init :" + num  + " , view : " + view);
                repeatViews.put(view,num);
            }
        }

    }


}
