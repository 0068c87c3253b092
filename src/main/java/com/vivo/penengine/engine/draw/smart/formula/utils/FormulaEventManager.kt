/*
 * Turns formula feature events into analytics uploads through VCodeUtils. Each method is a
 * stateless wrapper. Some send a VCodeConfig event id, resolved with the context, together with
 * the current time. Others pass a fixed numeric code, with optional detail text or a number, to
 * uploadFormulaVCodeEvent, and the request result methods go through requestFormulaVCodeEvent.
 * Type arguments are matched against FormulaConstant groups or the literals 0 and 1, and unmatched
 * values upload nothing.
 */
package com.vivo.penengine.engine.draw.smart.formula.utils

import android.content.Context
import com.vivo.penengine.toolpicker.util.VCodeUtils
import com.vivo.penengine.toolpicker.vcode.VCodeConfig

object FormulaEventManager {

    fun uploadConfirmGuideShow(context: Context) {
        VCodeUtils.simpleUploadVCodeEvent(
            null, null,
            VCodeConfig.FormulaResultGuideExposure.getEventId(context), System.currentTimeMillis(), context
        )
    }

    /**
     * The size is sent as text; for example, width 12.0 and height 3.5 become "width: 12.0,
     * height: 3.5".
     */
    fun uploadEqualSignSize(context: Context, width: Float, height: Float) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 1006, "width: $width, height: $height")
    }

    fun uploadEquationStrokeNotEnough(context: Context) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 2002)
    }

    fun uploadErrorFrameShow(context: Context) {
        VCodeUtils.simpleUploadVCodeEvent(
            null, null,
            VCodeConfig.ErrorEqualSignExposure.getEventId(context), System.currentTimeMillis(), context
        )
    }

    /**
     * Remove is sent under the popup menu click event with btm_name 1. Recalculate and silence go
     * to the error equal sign menu event with 1 and 2; for example, type 2 uploads btm_name 2 to
     * the error event, and any other type is dropped.
     */
    fun uploadOperateType(context: Context, type: Int) {
        if (type == FormulaConstant.OPERATE_TYPE_REMOVE) {
            VCodeUtils.simpleUploadVCodeEvent(
                "btm_name", "1",
                VCodeConfig.FormulaResultPopupMenusClick.getEventId(context), System.currentTimeMillis(), context
            )
        } else {
            val data = when (type) {
                FormulaConstant.OPERATE_TYPE_RECALCULATE -> {
                    "1"
                }
                FormulaConstant.OPERATE_TYPE_SILENCE -> {
                    "2"
                }
                else -> {
                    null
                }
            }
            data?.let {
                VCodeUtils.simpleUploadVCodeEvent(
                    "btm_name", data,
                    VCodeConfig.ErrorEqualSignPopupMenusClick.getEventId(context), System.currentTimeMillis(), context
                )
            }
        }
    }

    /**
     * Each window type maps to its own exposure or click event id; an unknown type leaves eventId
     * null, so no upload happens.
     */
    fun uploadOperateWindowShowType(context: Context, type: Int) {
        val eventId = when(type) {
            FormulaConstant.OPERATE_WINDOW_TYPE_CONFIRM -> {
                VCodeConfig.FormulaResultInsertExposure.getEventId(context)
            }
            FormulaConstant.OPERATE_WINDOW_TYPE_REMOVE -> {
                VCodeConfig.FormulaResultClick.getEventId(context)
            }
            FormulaConstant.OPERATE_WINDOW_TYPE_ERROR -> {
                VCodeConfig.ErrorEqualSignClick.getEventId(context)
            }
            else -> {
                null
            }
        }
        if (eventId != null) {
            VCodeUtils.simpleUploadVCodeEvent(
                null, null,
                eventId, System.currentTimeMillis(), context
            )
        }
    }

    fun uploadRequestDataGenerateFailure(context: Context) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 2003)
    }

    fun uploadRequestDataNull(context: Context) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 2004)
    }

    /**
     * Sends the fixed value 1 with code 4001, whereas uploadRequestResponseCost sends the caller's
     * cost value with 4000.
     */
    fun uploadRequestExecute(context: Context) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 4001, 1L)
    }

    /**
     * Type 0 is reported as 1 and type 1 as 2, with first argument 0 and the given codeId; other
     * types send nothing.
     */
    fun uploadRequestFailure(context: Context, type: Int, codeId: String) {
        val data = when (type) {
            0 -> {
                "1"
            }
            1 -> {
                "2"
            }
            else -> {
                null
            }
        }
        data?.let {
            VCodeUtils.requestFormulaVCodeEvent("0", data, codeId, context)
        }
    }

    fun uploadRequestFailureByCancel(context: Context) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 4002)
    }

    /**
     * Shares code 2008 with uploadResponseConfidenceError and uploadResponseParseResultFailure,
     * which differ only in their detail text.
     */
    fun uploadRequestFailureByUnknown(context: Context, message: String?) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 2008, message)
    }

    fun uploadRequestResponseCost(context: Context, cost: Long) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 4000, cost)
    }

    /**
     * Uses the same mapping as uploadRequestFailure (0 to 1, 1 to 2), but with first argument 1
     * and no codeId.
     */
    fun uploadRequestSuccess(context: Context, type: Int) {
        val data = when (type) {
            0 -> {
                "1"
            }
            1 -> {
                "2"
            }
            else -> {
                null
            }
        }
        data?.let {
            VCodeUtils.requestFormulaVCodeEvent("1", data, null, context)
        }
    }

    fun uploadResponseConfidenceError(context: Context, confidence: Float) {
        VCodeUtils.uploadFormulaVCodeEvent(
            context,
            2008,
            "confidence: $confidence"
        )
    }

    fun uploadResponseEmptyData(context: Context) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 2006)
    }

    fun uploadResponseFailure(context: Context, code: Int) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 2005, code.toString())
    }

    /**
     * Code 2007 is also sent by uploadResponseParseResultEmpty, without a message.
     */
    fun uploadResponseParseFailure(context: Context, message: String?) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 2007, message)
    }

    fun uploadResponseParseResultEmpty(context: Context) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 2007)
    }

    fun uploadResponseParseResultFailure(context: Context, result: Int) {
        VCodeUtils.uploadFormulaVCodeEvent(
            context,
            2008,
            "success: $result"
        )
    }

    fun uploadStrokeAffectEqualSign(context: Context) {
        VCodeUtils.uploadFormulaVCodeEvent(context, 2000)
    }
}
