/*
 * Bottom menu bar that shows and hides itself with fade and slide animations and builds its items
 * from a menu resource picked by a MenuCallBack. Show requests go through showWithMode and hide
 * requests through setDisplayMode. Each maps a mode number to an animation helper, whose listeners
 * change visibility and the shared animating flag. updateMenu inflates the callback's menu id only
 * when it changed, wraps each item with its title and icon, and sends clicks back to the callback.
 */
package com.android.notes.widget.bottomtool

import android.content.Context
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.android.internal.view.menu.MenuBuilder
import com.android.notes.R
import com.android.notes.utils.ColorUtils
import com.android.notes.utils.LogUtils
import com.vivo.widget.toolbar.LinearMenuView
import callback.MenuCallBack
import menudata.MenuItemData
import kotlin.math.ceil
import kotlin.math.max

/**
 * Bottom menu
 */
class VivoBottomMenu(context: Context, attrs: AttributeSet) : LinearMenuView(context, attrs) {
    /**
     * Modes are 0 (hidden), 1 (show) and 2 (hide). showMode and hideMode are computed once, at
     * construction, from hiddenMode's starting value.
     */
    private var hiddenMode = 0
    private val showMode = hiddenMode + 1
    private val hideMode = showMode + 1
    /**
     * True while a fade-in or slide-in runs. setDisplayMode reads it so that a hide request still
     * works before the view has become VISIBLE.
     */
    internal var animating = false
    private lateinit var inflater: MenuInflater
    private lateinit var menu: Menu
    /**
     * Id of the last inflated menu. It starts at -1, so the first updateMenu call with a real id
     * always rebuilds.
     */
    private var lastMenuId = -1
    private var menuCallBack: MenuCallBack? = null

    init {
        initMenu()
    }

    // 消失动画
    private fun animateFadeOut(view: View) {
        val fadeOutAnim = AnimationUtils.loadAnimation(h, R.anim.vivo_bottom_menu_fade_out)
        fadeOutAnim.setAnimationListener(FadeOutListener(view))
        view.clearAnimation()
        view.startAnimation(fadeOutAnim)
    }

    // 出现动画
    private fun animateFadeIn(view: View) {
        // The view is not VISIBLE during the fade-in, so setDisplayMode relies on the animating
        // flag to hide it mid-animation.
        view.visibility = View.INVISIBLE
        val fadeInAnim = AnimationUtils.loadAnimation(h, R.anim.vivo_bottom_menu_fade_in)
        fadeInAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.VISIBLE
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {
                animating = true
            }
        })
        view.clearAnimation()
        view.startAnimation(fadeInAnim)
        // Clears animating after the animation's duration, even if the end callback does not
        // arrive.
        view.postDelayed(Runnable { animating = false }, fadeInAnim.duration)
    }

    // 上出动画
    private fun animateSlideOut(view: View) {
        val slideOutAnim = AnimationUtils.loadAnimation(h, R.anim.vivo_bottom_menu_slide_out)
        slideOutAnim.setAnimationListener(SlideOutListener(view))
        view.clearAnimation()
        view.startAnimation(slideOutAnim)
    }

    // 上升动画
    private fun animateSlideIn(view: View) {
        val slideInAnim = AnimationUtils.loadAnimation(h, R.anim.vivo_bottom_menu_slide_in)
        slideInAnim.setAnimationListener(SlideInListener(view, this))
        view.clearAnimation()
        view.startAnimation(slideInAnim)
        // Same duration-based reset as the fade-in, because SlideInListener clears the flag only
        // in onAnimationEnd.
        view.postDelayed(Runnable { animating = false }, slideInAnim.duration)
    }

    fun setDisplayMode(displayMode: Int) {
        // Acts only when the menu is shown or a show animation is running. Mode 2 fades out and
        // mode 1 slides out. Any other value, such as 0 from setShowing(false), hides at once.
        if ((visibility == View.VISIBLE) || animating) {
            if (displayMode == hideMode) {
                animateFadeOut(this)
            } else if (displayMode == showMode) {
                animateSlideOut(this)
            } else {
                visibility = View.GONE
            }
        }
    }

    fun setShowing(showing: Boolean) {
        if (showing) {
            showWithMode(showMode)
        } else {
            setDisplayMode(hiddenMode)
        }
    }

    /**
     * 初始化
     */
    fun initMenu() {
        // updateMenu needs these lateinit fields, and init runs this method. Calling it again
        // replaces both with new empty instances.
        inflater = MenuInflater(context)
        menu = MenuBuilder(context)
        setMode(2)
        setShowPopItemIcon(true)
        setSeletedState(false)
    }

    fun getMenuCallBack(): MenuCallBack? {
        return menuCallBack
    }

    fun setMenuCallBack(menuCallBack: MenuCallBack) {
        this.menuCallBack = menuCallBack
    }


    fun show() {
        showWithMode(showMode)
    }

    fun showWithMode(mode: Int) {
        // An already VISIBLE menu is left alone. Mode 2 slides in, mode 1 fades in, and any other
        // value shows the menu at once.
        if (visibility == View.VISIBLE) {
            return
        }
        if (mode == hideMode) {
            animateSlideIn(this)
        } else if (mode == showMode) {
            animateFadeIn(this)
        } else {
            visibility = View.VISIBLE
        }
        alpha = 1.0f
    }

    /**
     * Rebuilds the menu items from the callback's menu resource
     */
    fun updateMenu() {
        val callBack = this.menuCallBack
        if (callBack == null) {
            LogUtils.w(TAG, "updateMenu mMenuCallBack is null")
            return
        }
        val newMenuId = callBack.getMenuId()
        // The same id as the last inflate means the items are current, so the rebuild is skipped.
        if (newMenuId == lastMenuId) {
            LogUtils.i(TAG, "no need update menus")
            return
        }
        menu.clear()
        u()
        lastMenuId = newMenuId
        inflater.inflate(newMenuId, menu)
        // The value stays -1 when titles are supplied, and the loop at the end then sets icon
        // width and height to -1, which layout params read as MATCH_PARENT.
        var size = -1
        val titles = callBack.getTitles()
        if (titles == null) {
            val menuNum = menu.size()
            for (k in 0 until menuNum) {
                val item: MenuItem = menu.getItem(k)
                val icon = callBack.getIcon(item)
                o(MenuItemData(icon, item.title.toString(), k))
                // Tracks the largest icon side: icons of 48x48 and 64x56 give 64. ceil changes
                // nothing because both inputs are whole numbers.
                size = ceil(max(size.toDouble(), max(icon.intrinsicHeight.toDouble(), icon.intrinsicWidth.toDouble()))).toInt()
            }
        } else {
            val menuNum = menu.size()
            for (k in 0 until menuNum) {
                val item: MenuItem = menu.getItem(k)
                // titles needs at least as many entries as the menu has items, or indexing throws.
                o(MenuItemData(item.icon, titles[k], k))
            }
        }
        // The click index is the item's position in the menu, matching the k given to
        // MenuItemData. The callback field is read at click time.
        w { index ->
            val item = menu.getItem(index)
            menuCallBack!!.onMenuItemClick(item)
        }
        setMaxFontLevel(7)
        s()
        t()
        // Every built item gets the same title color and a square icon whose side is size.
        for (menuItemData: MenuItemData in getListMenu()) {
            menuItemData.titleView().setTextColor(ColorUtils.getColor(2131099875))
            menuItemData.iconView().layoutParams.width = size
            menuItemData.iconView().layoutParams.height = size
        }
    }

    val menuId: Int
        get() {
            val callBack = menuCallBack
            // Returns -1 when no callback is set, the same value lastMenuId starts with.
            return callBack?.getMenuId() ?: -1
        }

    companion object {
        const val TAG = "VivoBottomMenu"
    }
}
