package com.vivo.penengine.engine.entity.step

/**
 * 删除算式计算结果的步骤
 *
 * @property id 算式计算结果的ID
 */
internal data class DeleteFormulaResultStep(
    val id: Long,
) : BaseStep() {

    /**
     * 步骤类型
     */
    override fun getStepType(): Int = 201

    /**
     * 受影响的笔画ID列表
     *
     * @return 空列表
     */
    override fun getAffectStrokeIdList(): List<Long> = listOf()

}
