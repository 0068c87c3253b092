package com.google.android.material.navigation;

/**
 * Stand-in for the vendor fork's marker of a bottom-navigation item view (an addition to the
 * material library); it asks nothing of the item.
 */
public interface VNavigationBarItemViewInternal {
}
