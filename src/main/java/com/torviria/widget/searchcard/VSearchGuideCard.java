/*
 * Builds a rounded card that shows a guide message beside one action button, taking the first
 * texts and button type from XML attributes and letting callers change them later. The constructor
 * inflates the content into itself, colours the button for the current type and installs a rounded
 * outline whose radius comes from the system fillet style. The type value is shared:
 * updateButtonStyle colours the button from it and the click handler reports it, so setState
 * changes both the look and what the callback receives. Background calls go to the inner root
 * layout and are remembered, so a configuration change repaints the default background only if no
 * caller has set one.
 */
package com.torviria.widget.searchcard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;

public class VSearchGuideCard extends FrameLayout {

	private Context context;
	private String guideText;
	private String operationText;
	/**
	 * Type 1 gives the theme-coloured button and any other value the interrupt colours; it
	 * defaults to 1 when the attribute is absent but stays 0 when no attributes are passed at all.
	 */
	private int operationType;

	private float radius;

	private TextView guideTextView;
	private VButton operationBtn;
	private View contentView;
	private RelativeLayout rootLayout;

	private OperationClickListener clickListener;
	/**
	 * Set by either background override; once true, onConfigurationChanged stops repainting the
	 * root layout with the default colour.
	 */
	private boolean backgroundOverridden = false;
	private boolean followSystemRadius = true;//圆角输入开关，是否跟随系统圆角

	public interface OperationClickListener{
		void onClick(int type);
	}

	public VSearchGuideCard(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public VSearchGuideCard(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		this.context = context;
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VSearchGuideCard);
			guideText = typedArray.getString(R.styleable.VSearchGuideCard_guideText);
			operationText = typedArray.getString(R.styleable.VSearchGuideCard_operationText);
			operationType = typedArray.getInt(R.styleable.VSearchGuideCard_operationType, 1);
			typedArray.recycle();
		}
		// Inflating with this card as root attaches the layout to it, so contentView is the card
		// itself and the lookups below search its new children.
		contentView = LayoutInflater.from(this.context).inflate(R.layout.torviria_search_guide_card_rom16_0, this);
		guideTextView = contentView.findViewById(R.id.guide_text_view);
		if(!VStringUtils.isEmpty(guideText)){
			guideTextView.setText(guideText);
		}
		operationBtn = contentView.findViewById(R.id.operation_btn);
		if(!VStringUtils.isEmpty(operationText)){
			operationBtn.setText(operationText);
		}
		rootLayout = contentView.findViewById(R.id.root_view);
		updateButtonStyle();
		// Computed before updateOutline so the first outline already uses the fillet radius for
		// the current follow-system setting.
		radius = (float) VThemeIconUtils.getFilletByStyle(context, 100, followSystemRadius);
		updateOutline();
	}

	private void updateOutline(){
		setOutlineProvider(new ViewOutlineProvider(){
			@Override
			public void getOutline(View v, Outline outline){
				outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
			}
		});
		// Clipping to the outline is what rounds the visible corners of the card's content, not
		// only its shadow.
		setClipToOutline(true);
	}

	private void updateButtonStyle(){
		if(operationType == 1){
			operationBtn.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_guide_card_operation_button_text_color_rom16_0));
			operationBtn.setFillColor(VThemeIconUtils.getThemeMainColor(context));
		}else{
			operationBtn.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_guide_card_interrupt_button_text_color_rom16_0));
			operationBtn.setFillColor(VResUtils.getColor(context, R.color.torviria_vsearch_guide_card_interrupt_button_background_color_rom16_0));
		}
		operationBtn.applyColors();
	}

	@Override
	public View getRootView(){
		// Callers of getRootView on this card get the inner layout that carries the card
		// background, not the top view of the window.
		return rootLayout;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Colours are re-read from resources on each configuration change so resource-qualified
		// values apply again; a colour set directly on the text view is replaced here.
		guideTextView.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_guide_card_text_color_rom16_0));
		if(!backgroundOverridden){
			rootLayout.setBackgroundColor(VResUtils.getColor(context, R.color.torviria_vsearch_guide_card_background_color_rom16_0));
		}
	}

	@Override
	public void setBackgroundColor(int color){
		// Paints the inner layout rather than the card, so the rounded outline still clips this
		// colour.
		rootLayout.setBackgroundColor(color);
		backgroundOverridden = true;
	}

	@Override
	public void setBackgroundResource(int resId){
		rootLayout.setBackgroundResource(resId);
		backgroundOverridden = true;
	}

	public void setCallback(OperationClickListener callback){
		this.clickListener = callback;
		operationBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The captured callback is tested, not the clickListener field, so passing null
				// leaves a handler that does nothing; operationType is read at click time, so a
				// later setState changes the value reported.
				if(callback != null){
					callback.onClick(operationType);
				}
			}
		});
	}

	/**
	 * 跟随系统圆角入口
	 */
	public void setFollowSystemRadius(boolean followSystemRadius){
		this.followSystemRadius = followSystemRadius;
		// Recomputes the radius with the new flag, replacing any value given earlier through
		// setRadius.
		this.radius = (float) VThemeIconUtils.getFilletByStyle(context, 100, followSystemRadius);
		updateOutline();
	}

	public void setGuideText(String text){
		guideTextView.setText(text);
		guideText = text;
	}

	public void setOperationBtn(String text){
		operationBtn.setText(text);
		operationText = text;
	}

	public void setRadius(float radius){
		this.radius = radius;
		updateOutline();
	}

	public void setState(int operationType){
		this.operationType = operationType;
		// Only the button colours change; the texts stay as they are.
		updateButtonStyle();
	}

}
