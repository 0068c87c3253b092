/*
 * Callback contract through which a component is told whether dark mode is on.
 */
package com.android.notes.widget.bottomtool

interface DarkModeListener {
    fun setIsDarkMode(isDarkMode: Boolean)
}
