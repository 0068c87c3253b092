/*
 * A button made of an inflated image-and-text layout whose label size depends on the language tag.
 * setText hides the label for null text and otherwise shows it in a fixed color;
 * setTextWithEmphasis then overrides that color with white or the normal one.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.ResourceUtils;

public class ImageBt extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;
    private Context appContext;

    public ImageBt(Context context) {
        this(context, null);
    }

    public ImageBt(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        // Inflated with the application context and no parent, then added as the only child.
        addView(LayoutInflater.from(appContext).inflate(R.layout.edit_imagetext_button_layout, null));

        imageView = (ImageView) findViewById(R.id.image_btn);
        textView = (TextView) findViewById(R.id.image_text);
        String languageTag = LanguageUtils.getLanguageTag();
        NoteLog.debug("ImageBt", "---ImageBt()--- : lang="+languageTag);
        // zh_CN gets 12 dp, ms_MY 8 dp, every other tag 9.9 dp.
        if (languageTag.equals("zh_CN")) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        } else if (languageTag.equals("ms_MY")) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9.9f);
        }
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(String text) {
        if(text == null){
            textView.setVisibility(GONE);
        }else{
            textView.setVisibility(VISIBLE);
            textView.setTextColor(appContext.getResources().getColor(R.color.tuya_text_color));
            if (LanguageUtils.getLanguageTag().equals("in_ID")) {
                // The one-argument setTextSize uses sp, replacing the dp size set in the
                // constructor for in_ID.
                textView.setTextSize(8);
            }
            textView.setText(text);
        }
    }

    public void setTextWithEmphasis(String s, boolean emphasis) {
        setText(s);
        // Runs after setText, so it overrides that color; for null text the hidden label still
        // gets the color.
        textView.setTextColor(ResourceUtils.getColorRes(emphasis ? R.color.white : R.color.tuya_text_color));
    }

}
