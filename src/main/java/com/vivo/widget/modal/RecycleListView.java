/*
 * A deprecated ListView that can drop its top or bottom padding while keeping its left and right
 * padding.
 */
package com.vivo.widget.modal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

@Deprecated
public class RecycleListView extends ListView
{
  private final int defaultPaddingLeft;
  private final int defaultPaddingTop;
  boolean layoutEnabled;
  
  public RecycleListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.defaultPaddingLeft = 0;
    this.defaultPaddingTop = 0;
    this.layoutEnabled = true;
  }
  
  /**
   * Zeroes the padding of each edge whose flag is false and keeps the other; with both flags true
   * nothing changes. Padding once zeroed is not restored, so a call with top false followed by one
   * with top true leaves the top at 0.
   */
  public void applyEdgePadding(boolean shouldApplyTopPadding, boolean shouldApplyBottomPadding)
  {
    if ((shouldApplyBottomPadding) && (shouldApplyTopPadding)) {
      return;
    }
    setPadding(getPaddingLeft(), shouldApplyTopPadding ? getPaddingTop() : 0, getPaddingRight(), shouldApplyBottomPadding ? getPaddingBottom() : 0);
  }
}
