package com.vivo.penengine.engine.draw.lasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.vivo.penengine.engine.listener.LassoOperationListener;

import java.util.List;
import java.util.Set;

/**
 * 套索操作相关接口
 */
public interface ILassoHelper {

    /**
     * 滑动事件 - down
     *
     * @param event
     */
    public void onLassoDown(MotionEvent event);

    /**
     * 滑动事件 - move
     *
     * @param event
     */
    public void onLassoMove(MotionEvent event);

    /**
     * 滑动事件 - up
     *
     * @param event
     */
    public void onLassoUp(MotionEvent event);

    /**
     * 滑动事件 - cancel
     *
     * @param event
     */
    public void onLassoCancel(MotionEvent event);

    /**
     * 绘制套索位图
     *
     * @param canvas 画布
     * @param flag 绘制标志
     */
    public void drawLassoBitmapIfNeed(Canvas canvas, boolean flag);

    /**
     * 绘制套索路径
     *
     * @param canvas 画布
     */
    public void drawLassoPathIfNeed(Canvas canvas);

    /**
     * 获取套索bitmap
     *
     * @return 套索bitmap
     */
    public Bitmap getLassoBitmap();

    /**
     * 重新构建套索bitmap
     *
     * @param bitmap 套索bitmap
     */
    public void recreateLassoBitmap(Bitmap bitmap);

    /**
     * 回收套索图像
     */
    public void recycleLassoBitmap();

    /**
     * 获取套索边框
     *
     * @return 套索边框
     */
    public RectF getLassoPathBound();

    /**
     * 获取套索笔画边框
     *
     * @return 套索笔画边框
     */
    public RectF getLassoStrokeBound();

    /**
     * 获取套索笔画列表
     *
     * @return 套索笔画列表
     */
    public List<Long> getLassoStrokeIdList();

    /**
     * 是否包含套索笔画
     *
     * @return 是否包含套索笔画
     */
    public boolean hasStrokeInLasso();

    /**
     * 重置套索
     */
    public void resetLasso();

    /**
     * 设置套索元素删除监听
     *
     * @param listener 监听器
     */
    void setLassoOperationListener(LassoOperationListener listener);

    /**
     * 设置手写笔记模式
     *
     * @param isSupportHandwriting 是否手写笔记模式
     */
    public void setHandwrittenNotesMode(boolean isSupportHandwriting);

    /**
     * 删除套索中的笔画
     */
    public long deleteLasso();

    /**
     * 配置变换
     *
     * @param  isChanged 是否改变
     */
    public void configurationChanged(boolean isChanged);

    /**
     * 释放资源 - 主线程
     */
    void releaseFromMainThread();

    /**
     * 释放资源 - 绘制线程
     */
    void releaseFromDrawThread();

    /**
     * 是否是套索调整状态
     *
     * @return true 是套索调整状态，否则false
     */
    public boolean isAdjustSizeMode();

    /**
     * 处理点是否在套索区域内
     *
     * @param event 事件
     * @return true 在 否则false
     */
    boolean isTouchInLassoArea(MotionEvent event);

    /**
     * 是否在套索区域
     *
     * @param x 横坐标
     * @param y 纵坐标
     * @return true 在，否则false
     */
    boolean isTouchInLassoArea(int x, int y);

    /**
     * 配置变更调整套索后编辑框
     *
     */
    void updateFrameView(int left, int top);

    /**
     * 释放调整框
     */
    void releaseAdjustFrameView();

    /**
     * 保留套索数据
     *
     */
    void saveLastLassoData();

    /**
     * 清除上一个套索数据
     *
     */
    void clearLastLassoData();

    /**
     * 清除拷贝的套索数据
     */
    void clearCopiedLassoData();

    /**
     * 隐藏菜单
     */
    void releaseLassoMenuPopupWindow();

    /**
     * 显示套索菜单
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    void showLassoMenu(int x, int y);

    /**
     * 显示上一个套索菜单
     */
    void showLastLassoMenu();

    /**
     * 清空模式状态
     */
    void clearLassoMode();

    /**
     * 获取套索缩放因子
     *
     * @return 套索缩放因子
     */
    float getScaleFactor();

    /**
     * 获取套索缩放比例
     *
     * @return 套索缩放比例
     */
    float getScaleRatio();

    /**
     * 获取套索移动距离
     *
     * @return 套索移动距离
     */
    float getLassoMoveX();

    /**
     * 获取套索移动距离
     *
     * @return 套索移动距离
     */
    float getLassoMoveY();

    /**
     * 设置套索移动距离
     *
     * @param moveX x方向移动距离
     */
    void setLassoMoveX(float moveX);

    /**
     * 设置套索移动距离
     *
     * @param moveY y方向移动距离
     */
    void setLassoMoveY(float moveY);

    /**
     * 平移套索数据
     *
     * @param offsetX x方向偏移
     * @param offsetY y方向偏移
     */
    void offsetLassoData(float offsetX, float offsetY);

    /**
     * 获取粘贴数据的比例
     *
     * @return 粘贴数据的比例值
     */
    public float getPasteDataScaleRatio();

    /**
     * 获取套索旋转角度
     *
     * @return 旋转角度
     */
    public float getRotateAngle();

    /**
     * 套索缩放操作
     *
     * @param scaleFactor 缩放因子
     * @param scaleCenter 缩放区域
     */
    void setLassoScaleParams(float scaleFactor, RectF scaleCenter);

    /**
     * 套索缩放
     *
     * @param scaleFactor 缩放因子
     */
    void scaleLassoData(float scaleFactor);

    /**
     * 拷贝数据缩放
     *
     * @param scaleFactor 缩放因子
     */
    void scaleCopiedData(float scaleFactor);

    /**
     * 设置监听
     *
     * @param onLassoOperationCallback 套索操作回调
     */
    public void setOnLassoOperationCallback(OnLassoOperationCallback onLassoOperationCallback);

    /**
     * 获取美化用的套索笔画id列表
     *
     * @return 笔画id列表
     */
    public List<Long> getLassoStrokeIdListForBeautify();

    /**
     * 保存美化用的笔画id列表
     *
     */
    void saveLassoStrokeIdListForBeautify();

    /**
     * 清空美化用的笔画id列表
     *
     */
    void clearLassoStrokeIdListForBeautify();

    /**
     * 获取调整中心点
     */
    PointF getAdjustCenterPoint();

    /**
     * 获取颜色列表
     */
    public Set<Integer> getLassoColorSet();

    /**
     * 设置套索中的富文本状态
     */
    void setHasRichTextInLassoMode(int keyboardAndKeyboardRichText);
    /**
     * 设置是否支持AI创作
     * @param docType true:支持，false:不支持
     */
    void setIsSupportAiCreate(boolean docType);

    /**
     * 更新套索颜色集合
     */
    void updateLassoColorSet(int penColor);

    /**
     * 获取颜色更改id
     */
    long getChangeColorId();

    /**
     * 设置套索中的富文本区域
     */
    void setRichTextRectInLassoMode(List<List<PointF>> richTextPoints);

    /**
     * 设置拷贝数据中的富文本
     */
    void setHasRichTextInCopiedData(List<PointF> pdfImagePoints);

    /**
     * 设置是否为黑夜模式
     */
    void setIsNightMode(boolean isNightModeEnable);

    /**
     * 清除套索点和路径
     */
    void clearLassoPointAndPath();
}
