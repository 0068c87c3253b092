/*
 * Tracks whether a one-time tip should still be shown for each of four tip types. Each flag is
 * read through SPUtils once, when an instance is built, and defaults to true. isNeedShowTips
 * returns the cached flag. showTips clears that flag in memory and also saves false under the same
 * key that construction reads. So an instance built later starts with that tip already off.
 */
package com.vivo.penengine.engine.draw.smart.spell.manager

import android.content.Context
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.SPUtils

class SpellGlobalManager(private val context: Context) {

    companion object {
        private const val TAG = "SpellGlobalManager"
        private var instance: SpellGlobalManager? = null
        fun getInstance(context: Context): SpellGlobalManager {
            // Checks twice: the read outside the lock returns an existing instance, and the check
            // inside the lock stops two threads from both creating one.
            return instance ?: synchronized(this) {
                // Keeps the application context, so the shared instance holds no activity or other
                // short-lived context.
                instance ?: SpellGlobalManager(context.applicationContext).apply {
                    instance = this
                }
            }
        }
    }

    private var needShowCorrectTips =
        SPUtils.getBoolean(context, "smart_spell_word_correct", true)
    private var needShowChineseSuggestTips =
        SPUtils.getBoolean(context, "smart_spell_chinese_suggest", true)
    private var needShowChineseToEnglishTips =
        SPUtils.getBoolean(context, "smart_spell_chinese_to_english", true)
    private var needShowCloseLoopTips =
        SPUtils.getBoolean(context, "smart_first_close_loop_spell_check_result", true)


    // type: 1 word correction, 2 Chinese suggestion, 3 Chinese to English, 4 closed loop
    fun isNeedShowTips(type: Int): Boolean {
        // A type outside 1 to 4 gives false here, and showTips ignores it.
        val needShow = when (type) {
            1 -> needShowCorrectTips
            2 -> needShowChineseSuggestTips
            3 -> needShowChineseToEnglishTips
            4 -> needShowCloseLoopTips
            else -> false
        }
        LogUtil.d(TAG, "isNeedShowTips: $type -> $needShow")
        return needShow
    }

    fun showTips(type: Int) {
        when (type) {
            1 -> {
                needShowCorrectTips = false
                SPUtils.saveBoolean(context, "smart_spell_word_correct", false)
            }

            2 -> {
                needShowChineseSuggestTips = false
                SPUtils.saveBoolean(context, "smart_spell_chinese_suggest", false)
            }

            3 -> {
                needShowChineseToEnglishTips = false
                SPUtils.saveBoolean(context, "smart_spell_chinese_to_english", false)
            }

            4 -> {
                needShowCloseLoopTips = false
                SPUtils.saveBoolean(context, "smart_first_close_loop_spell_check_result", false)
            }

            else -> {}
        }
    }
}
