/*
 * Common base for recorded editing steps: each subclass reports a type code from the constants
 * here and the ids of the strokes it affects, and every instance receives a stepId from
 * DoodleUtil.generateStepId() when it is constructed.
 */
package com.vivo.penengine.engine.entity.step;

import com.vivo.penengine.engine.util.DoodleUtil;

import java.util.List;

/**
 * The type codes run 1 to 9, then 100 to 102 for the lasso steps and 200 to 201 for the formula
 * result steps.
 */
public abstract class BaseStep {
    /**
     * 绘笔迹
     */
    public static final int STEP_DRAW = 1;
    /**
     * 移动
     */
    public static final int STEP_MOVE = 2;
    /**
     * 粘贴
     */
    public static final int STEP_PASTE = 3;
    /**
     * 删除
     */
    public static final int STEP_DELETE = 4;
    /**
     * 点擦
     */
    public static final int STEP_POINT_ERASE = 5;
    /**
     * 缩放
     */
    public static final int STEP_SCALE = 6;
    /**
     * 旋转
     */
    public static final int STEP_ROTATE = 7;
    /**
     * 修改颜色
     */
    public static final int STEP_CHANGE_COLOR = 8;
    /**
     * 规整
     */
    public static final int STEP_BEAUTIFY = 9;
    /**
     * 套索粘贴
     */
    public static final int STEP_LASSO_PASTE = 100;
    /**
     * 套索删除
     */
    public static final int STEP_LASSO_DELETE = 101;
    /**
     * 套索剪切
     */
    public static final int STEP_LASSO_CUT = 102;
    /**
     * 公式结果添加
     */
    public static final int STEP_DRAW_FORMULA_RESULT = 200;
    /**
     * 公式结果删除
     */
    public static final int STEP_DELETE_FORMULA_RESULT = 201;

    /**
     * Final and set only in the constructor, so a step keeps one id for its whole life.
     */
    private final long stepId;

    public BaseStep() {
        stepId = DoodleUtil.generateStepId();
    }

    /**
     * 获取步骤所影响的笔画id列表
     */
    public abstract List<Long> getAffectStrokeIdList();

    /**
     * 获取stepId
     */
    public long getStepId() {
        return stepId;
    }

    public abstract int getStepType();
}
