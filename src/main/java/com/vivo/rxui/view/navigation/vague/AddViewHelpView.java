/*
 * Hosts one content view inside a sliding menu and switches between two navigation presentations
 * as the display changes. Every addView overload funnels into the two-argument form, which hands
 * the child to the SlidingMenu and adds that menu, not the child, as the only direct child.
 * onDisplayChanged picks the normal state (navigation helper shown, menu closed and reset) or the
 * vague state (menu opened, helper dismissed) from rotation and proportion. hide(), also run when
 * a dismiss is reported through onDismiss, clears menuEnabled, so later display changes dismiss
 * the helper instead of showing it and no longer open the menu.
 */
package com.vivo.rxui.view.navigation.vague;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.responsivecore.DisplayObserver;
import com.vivo.responsivecore.DisplayState;
import com.vivo.rxui.manager.NavigationListManager;
import com.vivo.rxui.view.navigation.helper.NavigationHelper;

import java.util.List;

public class AddViewHelpView extends FrameLayout implements DisplayObserver, DismissListener {

    //0:normal, 1:Vague
    private int state = 0;

    private Context context;
    private SlidingMenu slidingMenu;
    private int proportion;
    private int rotation;
    /**
     * Cleared by hide(); while false, onDisplayChanged neither shows the navigation helper nor
     * opens the menu.
     */
    private boolean menuEnabled = true;

    private final NavigationHelper navigationHelper = new NavigationHelper(this);

    public AddViewHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        slidingMenu = new SlidingMenu(this.context, this);
    }

    /**
     * Clears the flag first so a display change arriving afterwards does not show anything again,
     * then dismisses whichever presentation is currently visible.
     */
    public void hide(){
        menuEnabled = false;
        // for vague state
        if(navigationHelper.isShowing() )
            navigationHelper.dismiss();

        if(slidingMenu.isMenuShowing())
            slidingMenu.closeMenu();
    }

    @Override
    public void addView(View v) {
        if (getChildCount() > 0) {
            throw new IllegalStateException(
                    "AddViewHelpView can host only one direct child");
        } else {
            // A null argument cannot bind to the int overload, so this resolves to addView(View,
            // LayoutParams), which does the real work.
            addView(v, null);
        }
    }

    @Override
    public void addView(View v, int index) {
        if (getChildCount() > 0) {
            throw new IllegalStateException(
                    "AddViewHelpView can host only one direct child");
        } else {
            // The index is dropped; the child always goes through addView(View, LayoutParams).
            addView(v, null);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException(
                    "AddViewHelpView can host only one direct child");
        } else {
            Log.d("AddViewHelpView", "" + child.getClass().getSimpleName());
            slidingMenu.setmViewMain(child);
            // Calls super so the wrapping menu is added directly; going through this class's own
            // three-argument override would route back here and recurse. The caller's params are
            // ignored and the menu fills this view, and once it is added getChildCount() is 1, so
            // every later addView throws.
            super.addView(slidingMenu, -1, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException(
                    "AddViewHelpView can host only one direct child");
        } else {
            // The index is dropped; params are passed on, but the overload called ignores them.
            addView(child, params);
        }
    }

    /**
     * Rotation -1 leaves everything unchanged. The state parameter shadows the state field, hence
     * this.state below. Example: ROTATION_90 with proportion 70 selects the vague state;
     * ROTATION_90 with proportion 60, or ROTATION_0 with any proportion, selects the normal state.
     */
    @Override
    public void onDisplayChanged(DisplayState state) {
        proportion = state.getProportion();
        rotation = state.getRotation();

        if (rotation == -1){
            return;
        }

        if(slidingMenu == null)
            return;

        Log.d("AddViewHelpView", "rotation : " + rotation + "proportion : " + proportion);
        // Portrait rotations, or a proportion of 62 or less, use the normal state. Landscape
        // rotations with a larger proportion use the vague state.
        if ( (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) || proportion <= 62){
            this.state = 0;
            if(menuEnabled) {
                if(!navigationHelper.isShowing())
                    navigationHelper.show(context);
                slidingMenu.closeMenu();

            }else
                navigationHelper.dismiss();

            // Runs in the normal state whether or not the menu is enabled.
            slidingMenu.resetMenu();

        }else if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // At ROTATION_90 or ROTATION_270 the menu is shown in the sliding menu, and the navigation helper
            // stays dismissed.
            navigationHelper.dismiss();
            this.state = 1;

            if(menuEnabled) {
                slidingMenu.openMenu();
                navigationHelper.dismiss();

            }else
                slidingMenu.closeMenu();

        }
    }

    public void setNavigationList(List<NavigationItem> list){
    	NavigationListManager.getInstance(context).setNavigationList(list);
    }

    public void setVagueNavigationWidth(int width){
        navigationHelper.setWidth(width);
    }

    public void setNormalNavigationWidth(int width){
        slidingMenu.setNormalNavigationWidth(width);
    }

    @Override
    public void onDismiss() {
        hide();
    }
}
