package com.vivo.penengine.engine.entity.step

import com.vivo.penengine.engine.entity.formula.FormulaResult

/**
 * 记录算式计算结果产生的步骤。
 *
 * @property id 算式计算结果的ID
 * @property equationResult 公式计算结果
 * @property isDirectoryInsert 是否为直接插入
 */
internal data class DrawFormulaResultStep(
    val id: Long,
    val equationResult: FormulaResult,
    val isDirectoryInsert: Boolean,
) : BaseStep() {

    /**
     * 步骤类型
     */
    override fun getStepType(): Int = 200

    /**
     * 受影响的笔画ID列表
     *
     * @return 空列表
     */
    override fun getAffectStrokeIdList(): List<Long> = listOf()

}
