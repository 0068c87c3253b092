/*
 * One pulsing dot. Each draw call steps alpha by 18 up to 255 and then back down, scaling the
 * radius and blending between dark and light colours by the alpha fraction. Once alpha has fallen
 * to 30 or below it draws nothing and returns true, so the owner can replace it. The two colours
 * are static and shared by every particle; the constructor reloads them from resources and the
 * setters overwrite them.
 */
package com.vivo.camerascan.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.android.notes.utils.ApplicationHolder;
import com.vivo.camerascan.R;

public class FlashPointParticle {

    Paint paint;
    int x;
    int y;
    int radius;
    private Context context = null;
    /**
     * Current opacity, 0 to 255. It also drives the size and the colour blend.
     */
    int alpha  = 6;
    boolean fadingOut = false;
    static int lightColor;
    static int darkColor;
    ArgbEvaluator evaluator = null;
    boolean reversed = false;

    public FlashPointParticle(Context context,int x, int y, int radius, Paint paint,int alpha,boolean reversed) {
        this.context = context;
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.paint = paint;
        this.alpha = alpha;
        this.reversed = reversed;
        evaluator = new ArgbEvaluator();
        // Every new particle resets the shared colours, which discards any value set earlier
        // through the setters.
        lightColor = this.context.getResources().getColor(R.color.flash_point_light_color);
        darkColor = this.context.getResources().getColor(R.color.flash_point_dark_color);
    }

    /**
     * @param colorId R.color.color_xxx
     */
    public static void setLightColor(@NonNull int colorId) {
        lightColor = ApplicationHolder.getAppContext((Context) null).getResources().getColor(colorId);
    }

    /**
     * @param colorId R.color.color_xxx
     */
    public static void setDarkColor(@NonNull int colorId) {
        darkColor = ApplicationHolder.getAppContext((Context) null).getResources().getColor(colorId);
    }

    public boolean draw(Canvas canvas) {
        final int alphaAdd = 18;
       //不透明度小于30的时候重绘
        if(alpha <= 30){
            fadingOut =  false;
            return true;
        }

        // Trace from 31: 49, 67 … 247, then 265 is clamped to 255. The next call sees 255 and
        // descends 237, 219 … 39, 21. The call after that returns true.
        if(alpha >= 255){
            fadingOut = true;
        }

        if(fadingOut){
            alpha = alpha - alphaAdd;
        }else{
            alpha = alpha + alphaAdd;
        }

        if(alpha > 255){
            alpha = 255;
        }

        // The division is integer division, so the fraction moves in hundredths. Alpha 128 gives
        // 12800/255=50, which is 0.5, so a radius of 20 is drawn at 10.
        float fraction = ((float) Math.round(alpha*100/255)/100);
        int radius = (int)(this.radius * fraction);
        int flashColor;
        //反向效果
        if(reversed){
            // Reversed particles go from light at fraction 0 to dark at fraction 1. Normal
            // particles go the other way.
            flashColor = (int) evaluator.evaluate(fraction, lightColor, darkColor);

        }else{
            flashColor = (int) evaluator.evaluate(fraction, darkColor, lightColor);
        }

        paint.setColor(flashColor);
        paint.setAlpha(alpha);

        double radiusDouble = ((double) radius) * 100 / 100;
        canvas.drawCircle(x, y, (float) radiusDouble, paint);
        return false;
    }

    public int getAlpha() {
        return alpha;
    }
}
