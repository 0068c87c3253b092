package com.vivo.rxui.view.sideview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.vivo.libresponsive.R;

/**
 * The side view's fragment work: it puts the content fragment in the content container and pops
 * the back stack on back.
 */
public class SideViewHelper {

    private boolean hasContentSideView;
    private boolean enableSplitViewAnim = true;
    private long lastBackTime;

    /**
     * With addToWindow the fragment replaces what the content container holds; otherwise the
     * caller has put its view there already.
     */
    public void addContentFragment(FragmentManager fragmentManager, Fragment fragment, boolean addToWindow) {
        if (fragmentManager == null || fragment == null || !addToWindow) {
            return;
        }
        fragmentManager.beginTransaction().replace(R.id.container_content, fragment).commitAllowingStateLoss();
    }

    public boolean hasBackStack(FragmentManager fragmentManager) {
        return fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0;
    }

    public void popBackStack(FragmentManager fragmentManager) {
        if (hasBackStack(fragmentManager)) {
            fragmentManager.popBackStack();
        }
    }

    public void setHasContentSideView(boolean hasContentSideView) {
        this.hasContentSideView = hasContentSideView;
    }

    public void setEnableSplitViewAnim(boolean enableSplitViewAnim) {
        this.enableSplitViewAnim = enableSplitViewAnim;
    }

    public void setLastBackTime(long lastBackTime) {
        this.lastBackTime = lastBackTime;
    }

    public void release() {
        lastBackTime = 0L;
    }
}
