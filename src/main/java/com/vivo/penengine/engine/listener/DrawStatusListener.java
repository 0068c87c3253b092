package com.vivo.penengine.engine.listener;

import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.engine.entity.StepType;

import java.util.Set;

/**
 * Callbacks the drawing side uses to report state: eraser and tape, lasso selection, step, pen,
 * save result and tape path loading. changePenTypeByInternal asks the receiver to switch the pen
 * type itself.
 */
public interface DrawStatusListener {
    /**
     * 通知橡皮擦不擦tape
     */
    void onEraseNoneTape();

    /**
     * 选中轨迹的回调
     *
     * @param ids 选中的轨迹
     */
    void onLassoSelected(Set<Integer> ids);

    /**
     * 回调，通知当前步骤变化了
     *
     * @param stepType 步骤类型
     */
    void onStepChanged(StepType stepType);

    /**
     * 通知笔类型选择
     *
     * @param pen 笔类型
     */
    void onPenChange(int pen);

    /**
     * 通知保存状态
     *
     * @param stat 保存状态
     */
    void onSave(boolean stat, String taskId);

    /**
     * 通知切换tape实时显示状态
     *
     * @param reason 重绘原因
     */
    void onTapeShowStateChanged(TapeRedrawReason reason);

    /**
     * 通知tape的Path整理完
     *
     * @param stat stat
     */
    void onPathLoaded(boolean stat);

    /**
     * 切换笔具类型
     *
     * @param penType penType
     */
    void changePenTypeByInternal(int penType);
}
