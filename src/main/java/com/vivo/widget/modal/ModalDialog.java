/*
 * Shows a dialog as a tool popup window anchored to a view, with its content built by a
 * ModalController. Builder collects every option in a ModalParams; create() constructs the dialog,
 * copies the params into the dialog's controller and installs the content. showAbove2 and
 * showBelow2 place the popup. In multi-window mode, which is read once from a system setting at
 * construction, they use showAsDropDown with offsets taken from screen metrics. Otherwise
 * calculatePosition centres the popup on the anchor and keeps it off the side edges. It also sets
 * the orientation and relative position given to the popup before showAtLocation.
 */
package com.vivo.widget.modal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.vivo.widget.popup.BbkToolPopupWindow;
import com.vivo.widget.popup.R;
import com.vivo.widget.popup.ToolPopupUtil.Orientation;

public class ModalDialog extends BbkToolPopupWindow implements DialogInterface {
	
	/**
	 * Created in the constructor over the content container; Builder.create() fills it from
	 * ModalParams and installs its content.
	 */
	private ModalController controller;
	private int mContentLayoutResId = R.layout.vigour_alert;
	protected Context context2;
	/**
	 * Captured once in the constructor, so later changes to the setting are not seen by an
	 * existing dialog.
	 */
	private boolean inMultiWindow = false;
	
	private int defaultStyle = R.style.BbkTipPopupWindow_Vigour_DefaultModalDialogStyle;
	private String logTag = "ModalDialog";
	/**
	 * Minimum gap, in raw pixels, that calculatePosition keeps between the popup and the left and
	 * right screen edges.
	 */
	private int edgeMargin = 72;
	private int offset = 10;
	
	/**
	 * Passes no attribute set, uses modalDialogStyle as the default style attribute and the given
	 * theme as the style resource.
	 */
	public ModalDialog(Context context, int theme)
	{
	  this(context, null, R.attr.modalDialogStyle, theme);
	  this.context2 = context;
	}
	
	protected ModalDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
	  super(context, attrs, defStyleAttr, defStyleRes);
	  // context2 must be set before isInMultiWindow runs, because that method reads its content
	  // resolver; reversing these two lines would leave it null there.
	  this.context2 = context;
	  this.inMultiWindow = isInMultiWindow();
	  this.controller = ModalController.create(context, this, getContentContainer());
	}
	
	/**
	 * Returns the screen x and y of the popup's top-left corner. ORIENTATION_TOP puts the popup
	 * just below the anchor's bottom. Any other value puts it above, at the anchor's top minus the
	 * content height. x starts centred on the anchor: anchor x 300, width 100 and content width
	 * 200 give 300 + (100 - 200) / 2 = 250.
	 */
	private int[] calculatePosition(View anchor, View anchorContent, Orientation orientation) {
        int[] coords = new int[2];
        int[] anchXY = new int[2];
        anchor.getLocationOnScreen(anchXY);
        int anchH = anchor.getHeight();
        getScreenHeight(anchor.getContext());
        int appWidth = getScreenWidth(anchor.getContext());
        // A spec of 0 is MeasureSpec UNSPECIFIED in both directions, giving the content's natural
        // size before it is shown.
        anchorContent.measure(0, 0);
        int curWidth = anchorContent.getMeasuredWidth();
        int curHeight = anchorContent.getMeasuredHeight();
        int anchorXOff = anchor.getWidth();
        anchor.getHeight();
        boolean isTop = orientation == Orientation.ORIENTATION_TOP;

        if(isTop) {
            coords[0] = anchXY[0] + (anchorXOff - curWidth) / 2;
            coords[1] = anchXY[1] + anchH;
            setOrientation2(Orientation.ORIENTATION_TOP);
        } else {
            coords[0] = anchXY[0] + (anchorXOff - curWidth) / 2;
            coords[1] = anchXY[1] - curHeight;
            setOrientation2(Orientation.ORIENTATION_BOTTOM);
        }

        // A non-null orientation replaces what the branch set, while a null one keeps
        // ORIENTATION_BOTTOM. Both show methods pass TOP or BOTTOM, which match their branch.
        if(orientation != null) {
            setOrientation2(orientation);
        }

        // The right edge is clamped first and the left edge second, so when the content is wider
        // than the screen minus both margins the left margin wins. With screen width 1080 and
        // content width 200, x is kept between 72 and 808.
        if(coords[0] > appWidth - edgeMargin - curWidth) {
            coords[0] = appWidth - edgeMargin - curWidth;
        }

        if(coords[0] < edgeMargin) {
            coords[0] = edgeMargin;
        }

        // Worked case: anchor at x 0 with width 100 and content width 200. x clamps from -50 to
        // 72, selfCenterX is 172 and anchorCenterX is 50, so the bias is (50 - 172) / 200 + 0.5 =
        // -0.11.
        int selfCenterX = coords[0] + curWidth / 2;
        int anchorCenterX = anchXY[0] + anchorXOff / 2;
        // relative position of the anchor centre across the popup width
        float horizontalBias = (float) (((float) anchorCenterX - selfCenterX) / (curWidth * 1.0) + 0.5);
        // Out-of-range values are pulled in to 0.1 or 0.9 rather than 0 or 1, so the -0.11 above
        // becomes 0.1; exactly 0 or 1 pass unchanged.
        if(horizontalBias < 0.0F) {
            horizontalBias = 0.1F;
        }

        if(horizontalBias > 1.0F) {
            horizontalBias = 0.9F;
        }

        // Below the anchor the bias is passed as is; above it the value is mirrored, so 0.1
        // becomes 0.9.
        setPosition2(isTop ? horizontalBias : 1.0F - horizontalBias);
        return coords;
    }
	
	/**
	 * True only when the system setting in_multi_window equals 1. A missing setting reads as the
	 * default 0, and any exception is logged and treated as false.
	 */
	private boolean isInMultiWindow() {
        boolean multiWindowOn = false;

        try {
            int e = Settings.System.getInt(this.context2.getContentResolver(), "in_multi_window", 0);
            if(e == 1) {
                multiWindowOn = true;
            } else {
                multiWindowOn = false;
            }
        } catch (Exception ex) {
            Log.d(this.logTag, "isInMultiWindow Settings.System.getInt exception", ex);
        }
        return multiWindowOn;
    }
	
	/**
	 * Empty, so calling cancel() through DialogInterface leaves the popup as it is and calls no
	 * listener.
	 */
	@Override
	  public void cancel()
	  {
	  }
	
	/**
	 * Collects dialog options in one ModalParams and returns itself from each setter for chaining;
	 * a later setter call overwrites the same fields. Overloads taking resource ids resolve text
	 * and arrays through the params context at call time, not in create().
	 */
	public static class Builder
	  {
	    private final ModalController.ModalParams params;
	    
	    public Builder(Context context) {
	      this(context, R.style.BbkTipPopupWindow_Vigour_DefaultModalDialogStyle);
	    }
	    
	    /**
	     * The style resource is kept in params.styleRes and becomes the theme passed to the
	     * ModalDialog constructor in create().
	     */
	    public Builder(Context context, int modalDialogStyleRes) {
	      this.params = new ModalController.ModalParams(context, modalDialogStyleRes);
	    }
	    
	    public Builder setIcon(int iconId) {
	      this.params.iconId = iconId;
	      return this;
	    }
	    
	    public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
	      this.params.items = this.params.context.getResources().getTextArray(itemsId);
	      this.params.listener = listener;
	      return this;
	    }
	    
	    public Builder setMessage(int paramInt) {
	      this.params.message = this.params.context.getText(paramInt);
	      return this;
	    }
	    
	    public Builder setMultiChoiceItems(int paramInt, boolean[] paramArrayOfBoolean, DialogInterface.OnMultiChoiceClickListener paramOnMultiChoiceClickListener) {
	      this.params.items = this.params.context.getResources().getTextArray(paramInt);
	      this.params.multiChoiceListener = paramOnMultiChoiceClickListener;
	      this.params.checkedItems = paramArrayOfBoolean;
	      this.params.isMultiChoice = true;
	      return this;
	    }
	    
	    public Builder setNegativeButton(int paramInt, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.negativeButtonText = this.params.context.getText(paramInt);
	      this.params.negativeButtonListener = paramOnClickListener;
	      return this;
	    }
	    
	    public Builder setNeutralButton(int paramInt, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.neutralButtonText = this.params.context.getText(paramInt);
	      this.params.neutralButtonListener = paramOnClickListener;
	      return this;
	    }
	    
	    public Builder setPositiveButton(int paramInt, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.positiveButtonText = this.params.context.getText(paramInt);
	      this.params.positiveButtonListener = paramOnClickListener;
	      return this;
	    }
	    
	    /**
	     * paramInt2 is the index of the item checked at first.
	     */
	    public Builder setSingleChoiceItems(int paramInt1, int paramInt2, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.items = this.params.context.getResources().getTextArray(paramInt1);
	      this.params.listener = paramOnClickListener;
	      this.params.checkedItem = paramInt2;
	      this.params.isSingleChoice = true;
	      return this;
	    }
	    
	    public Builder setTitle(int paramInt) {
	      this.params.title = this.params.context.getText(paramInt);
	      return this;
	    }
	    
	    /**
	     * The setView variants clear each other's field: a layout id clears the view, and a view
	     * sets the id to 0. Only the last call's content remains. This variant and setView(View)
	     * also turn explicit spacing off.
	     */
	    public Builder setView(int paramInt) {
	      this.params.view = null;
	      this.params.viewLayoutResId = paramInt;
	      this.params.viewSpacingSpecified = false;
	      return this;
	    }
	    
	    public Builder setIcon(Drawable icon) {
	      this.params.icon = icon;
	      return this;
	    }
	    
	    public Builder setMessage(CharSequence paramCharSequence) {
	      this.params.message = paramCharSequence;
	      return this;
	    }
	    
	    public Builder setTitle(CharSequence paramCharSequence) {
	      this.params.title = paramCharSequence;
	      return this;
	    }
	    
	    public Builder setItems(CharSequence[] paramArrayOfCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.items = paramArrayOfCharSequence;
	      this.params.listener = paramOnClickListener;
	      return this;
	    }
	    
	    public Builder setNegativeButton(CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.negativeButtonText = paramCharSequence;
	      this.params.negativeButtonListener = paramOnClickListener;
	      return this;
	    }
	    
	    public Builder setNeutralButton(CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.neutralButtonText = paramCharSequence;
	      this.params.neutralButtonListener = paramOnClickListener;
	      return this;
	    }
	    
	    public Builder setPositiveButton(CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.positiveButtonText = paramCharSequence;
	      this.params.positiveButtonListener = paramOnClickListener;
	      return this;
	    }
	    
	    public Builder setView(View paramView) {
	      this.params.view = paramView;
	      this.params.viewLayoutResId = 0;
	      this.params.viewSpacingSpecified = false;
	      return this;
	    }
	    
	    public Builder setMultiChoiceItems(CharSequence[] paramArrayOfCharSequence, boolean[] paramArrayOfBoolean, DialogInterface.OnMultiChoiceClickListener paramOnMultiChoiceClickListener) {
	      this.params.items = paramArrayOfCharSequence;
	      this.params.multiChoiceListener = paramOnMultiChoiceClickListener;
	      this.params.checkedItems = paramArrayOfBoolean;
	      this.params.isMultiChoice = true;
	      return this;
	    }
	    
	    /**
	     * labelCol names the cursor column whose values are shown as item labels.
	     */
	    public Builder setSingleChoiceItems(Cursor cursor, int paramInt, String labelCol, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.cursor = cursor;
	      this.params.listener = paramOnClickListener;
	      this.params.checkedItem = paramInt;
	      this.params.labelColumn = labelCol;
	      this.params.isSingleChoice = true;
	      return this;
	    }
	    
	    /**
	     * Keeps the view and turns explicit spacing on with the four given insets.
	     */
	    @Deprecated
	    public Builder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
	      this.params.view = view;
	      this.params.viewLayoutResId = 0;
	      this.params.viewSpacingSpecified = true;
	      this.params.viewSpacingLeft = viewSpacingLeft;
	      this.params.viewSpacingTop = viewSpacingTop;
	      this.params.viewSpacingRight = viewSpacingRight;
	      this.params.viewSpacingBottom = viewSpacingBottom;
	      return this;
	    }
	    
	    /**
	     * paramString1 names the cursor column holding checked state and paramString2 the label
	     * column.
	     */
	    public Builder setMultiChoiceItems(Cursor paramCursor, String paramString1, String paramString2, DialogInterface.OnMultiChoiceClickListener paramOnMultiChoiceClickListener) {
	      this.params.cursor = paramCursor;
	      this.params.multiChoiceListener = paramOnMultiChoiceClickListener;
	      this.params.isCheckedColumn = paramString1;
	      this.params.labelColumn = paramString2;
	      this.params.isMultiChoice = true;
	      return this;
	    }
	    
	    public Builder setSingleChoiceItems(CharSequence[] paramArrayOfCharSequence, int paramInt, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.items = paramArrayOfCharSequence;
	      this.params.listener = paramOnClickListener;
	      this.params.checkedItem = paramInt;
	      this.params.isSingleChoice = true;
	      return this;
	    }
	    
	    public Builder setSingleChoiceItems(ListAdapter paramListAdapter, int paramInt, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.adapter = paramListAdapter;
	      this.params.listener = paramOnClickListener;
	      this.params.checkedItem = paramInt;
	      this.params.isSingleChoice = true;
	      return this;
	    }
	    
	    /**
	     * Each call builds a new dialog from the same params. The constructor creates the
	     * controller, so params can only be applied after it, and installContent runs last so it
	     * sees the applied values.
	     */
	    public ModalDialog create() {
	      ModalDialog dialog = new ModalDialog(this.params.context, this.params.styleRes);
	      this.params.apply(dialog.controller);
	      dialog.controller.installContent();
	      return dialog;
	    }
	    
	    public Context getContext() {
	      return this.params.context;
	    }
	    
	    public Builder setAdapter(ListAdapter paramListAdapter, DialogInterface.OnClickListener paramOnClickListener) {
	      this.params.adapter = paramListAdapter;
	      this.params.listener = paramOnClickListener;
	      return this;
	    }
	    
	    public Builder setCancelable(boolean paramBoolean) {
	      this.params.cancelable = paramBoolean;
	      return this;
	    }
	    
	    public Builder setCursor(Cursor paramCursor, DialogInterface.OnClickListener paramOnClickListener, String paramString) {
	      this.params.cursor = paramCursor;
	      this.params.labelColumn = paramString;
	      this.params.listener = paramOnClickListener;
	      return this;
	    }
	    
	    public Builder setCustomTitle(View paramView) {
	      this.params.customTitleView = paramView;
	      return this;
	    }
	    
	    /**
	     * Resolves the theme attribute, following references, to a resource id and stores it as
	     * iconId; an unresolved attribute leaves resourceId at its default 0.
	     */
	    public Builder setIconAttribute(int attrId) {
	      TypedValue tv = new TypedValue();
	      this.params.context.getTheme().resolveAttribute(attrId, tv, true);
	      this.params.iconId = tv.resourceId;
	      return this;
	    }
	    
	    @Deprecated
	    public Builder setInverseBackgroundForced(boolean paramBoolean) {
	      this.params.inverseBackground = paramBoolean;
	      return this;
	    }
	    
	    /**
	     * Overrides the style given to the Builder constructor; only the value held when create()
	     * runs is used.
	     */
	    public Builder setModalDialogStyleRes(int styleRes) {
	      this.params.styleRes = styleRes;
	      return this;
	    }
	    
	    public Builder setOnCancelListener(DialogInterface.OnCancelListener paramOnCancelListener) {
	      this.params.cancelListener = paramOnCancelListener;
	      return this;
	    }
	    
	    public Builder setOnDismissListener(DialogInterface.OnDismissListener paramOnDismissListener) {
	      this.params.dismissListener = paramOnDismissListener;
	      return this;
	    }
	    
	    public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener paramOnItemSelectedListener) {
	      this.params.itemSelectedListener = paramOnItemSelectedListener;
	      return this;
	    }
	    
	    public Builder setOnKeyListener(DialogInterface.OnKeyListener paramOnKeyListener) {
	      this.params.keyListener = paramOnKeyListener;
	      return this;
	    }
	    
	    public Builder setRecycleOnMeasureEnabled(boolean paramBoolean) {
	      this.params.recycleOnMeasure = paramBoolean;
	      return this;
	    }
	    
	    /**
	     * Builds a new dialog and shows it above the anchor; the dialog returned is the one on
	     * screen, so callers can keep it.
	     */
	    public ModalDialog showAbove(View anchor) {
	      ModalDialog dialog = create();
	      dialog.showAbove2(anchor);
	      return dialog;
	    }
	    
	    public ModalDialog showBelow(View anchor) {
	      ModalDialog dialog = create();
	      dialog.showBelow2(anchor);
	      return dialog;
	    }
	  }
	
	/**
	 * In multi-window mode the popup is shown as a drop-down with ORIENTATION_NONE, offset from
	 * the anchor by screen metrics. x is screenWidth / 2 - (anchor.getX() + contentWidth / 2).
	 * Screen 1080, anchor x 200 and content width 400 give 540 - 400 = 140. anchor.getX() is
	 * relative to the anchor's parent.
	 */
	public ModalDialog showAbove2(View anchor) {
	  if (this.inMultiWindow)
	  {
	    Log.d(this.logTag, "shouldWithDialog");
	    
	    setOrientation2(Orientation.ORIENTATION_NONE);
	    
	    Size contentSize = getContentSize();
	    Log.d(this.logTag, "getHeight():" + getHeight() + " contentSize:" + contentSize.getHeight());
	    // The y offset is screen height minus anchor bottom, content height, navigation bar height
	    // and 100 pixels. When the navigation bar dimen is missing its height is -1, which adds
	    // one pixel.
	    super.showAsDropDown(anchor, (int) (getScreenWidth(this.context2) / 2 - (anchor.getX() + contentSize.getWidth() / 2)), 
	      getScreenHeight(this.context2) - anchor.getBottom() - contentSize.getHeight() - getNavigationBarHeight(this.context2) - 100);
	  }
	  else
	  {
	    // ORIENTATION_BOTTOM makes calculatePosition place the popup above the anchor, at its top
	    // minus the content height.
	    int[] xy = calculatePosition(anchor, getContentContainer(), Orientation.ORIENTATION_BOTTOM);
	    // TOP | START makes the x and y from calculatePosition count from the top-left corner.
	    showAtLocation(anchor, Gravity.TOP | Gravity.START, xy[0], xy[1]);
	  }
	  
	  return this;
	}
	
	/**
	 * Uses the same multi-window path and offsets as showAbove2; otherwise ORIENTATION_TOP puts
	 * the popup just below the anchor's bottom.
	 */
	public ModalDialog showBelow2(View anchor) {
	  if (this.inMultiWindow)
	  {
	    setOrientation2(Orientation.ORIENTATION_NONE);
	    Size contentSize = getContentSize();
	    super.showAsDropDown(anchor, (int) (getScreenWidth(this.context2) / 2 - (anchor.getX() + contentSize.getWidth() / 2)), 
	      getScreenHeight(this.context2) - anchor.getBottom() - contentSize.getHeight() - getNavigationBarHeight(this.context2) - 100);
	  }
	  else
	  {
	    int[] xy = calculatePosition(anchor, getContentContainer(), Orientation.ORIENTATION_TOP);
	    showAtLocation(anchor, Gravity.TOP | Gravity.START, xy[0], xy[1]);
	  }
	  
	  return this;
	}
	
	/**
	 * Looks up the framework dimen navigation_bar_height. getIdentifier returns 0 when it is
	 * absent, and then -1 is returned instead of a size. The same variable holds the id and then
	 * the pixel result.
	 */
	public static int getNavigationBarHeight(Context context)
	  {
	    Resources resources = context.getResources();
	    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
	    if (resourceId > 0)
	    {
	      resourceId = resources.getDimensionPixelSize(resourceId);
	    }
	    else
	    {
	      resourceId = -1;
	    }
	    return resourceId;
	  }
	
	/**
	 * Reads the height from the given context's display metrics; unlike the width and navigation
	 * bar helpers it is not static.
	 */
	public int getScreenHeight(Context context)
	  {
	    return context.getResources().getDisplayMetrics().heightPixels;
	  }
	
	public static int getScreenWidth(Context paramContext)
	  {
	    return paramContext.getResources().getDisplayMetrics().widthPixels;
	  }
}
