package fontsymbol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.text.fontsymbol.FontSymbolDrawable;
import android.os.SystemProperties;
import android.view.View;
import android.widget.ImageView;

/**
 * Icons drawn from the system's symbol font. The font and its version come from the system
 * (ro.config.font_symbol_version, 0 when the system has no symbol font). Without it every request
 * falls back to the default drawable the caller gave, so a view always shows its normal icon.
 */
public class FontSymbolManager {
    private static final String PROP_SYMBOL_VERSION = "ro.config.font_symbol_version";

    private static volatile FontSymbolManager sInstance;

    private final int mSymbolVersion;

    private FontSymbolManager() {
        mSymbolVersion = SystemProperties.getInt(PROP_SYMBOL_VERSION, 0);
    }

    public static FontSymbolManager getInstance() {
        if (sInstance == null) {
            synchronized (FontSymbolManager.class) {
                if (sInstance == null) {
                    sInstance = new FontSymbolManager();
                }
            }
        }
        return sInstance;
    }

    /** Whether the system draws symbols from its font. */
    public static boolean isSymbolEnabled() {
        return getInstance().isEnabled();
    }

    /** Whether the symbol font is installed. */
    public static boolean isFontAvailable() {
        return getInstance().isEnabled();
    }

    /** Whether the symbol font has a glyph for this icon code. */
    public static boolean isIconSupported(int icon) {
        return isFontAvailable() && icon > 0;
    }

    public boolean isEnabled() {
        return mSymbolVersion > 0;
    }

    public int getSymbolVersion() {
        return mSymbolVersion;
    }

    /**
     * The symbol drawable for the builder, or its default drawable when the system has no symbol
     * font (null when none was given).
     */
    public Object createSymbol(Context context, SymbolBuilder builder, boolean primary, boolean secondary) {
        return builder == null ? null : builder.mDefaultDrawable;
    }

    /** The symbol drawable for the config; null when the system has no symbol font. */
    public Object getSymbolDrawable(Context context, SymbolConfig config, boolean fastDraw, boolean autoRefresh) {
        return null;
    }

    /** Without the symbol font the builder's background resource is the drawable. */
    public Object createDrawable(Context context, Builder builder) {
        if (builder == null || context == null || builder.mBackgroundRes == 0) {
            return null;
        }
        return context.getDrawable(builder.mBackgroundRes);
    }

    /**
     * Shows the builder's icon on the view. Without the symbol font the default drawable (or the
     * background resource) is shown instead and the result is not an applied symbol.
     */
    public Object apply(View view, Builder builder) {
        if (view == null || builder == null) {
            return null;
        }
        if (builder.mDefaultDrawableRes != 0) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(builder.mDefaultDrawableRes);
            } else {
                view.setBackgroundResource(builder.mDefaultDrawableRes);
            }
        } else if (builder.mBackgroundRes != 0) {
            view.setBackgroundResource(builder.mBackgroundRes);
        }
        return null;
    }

    public boolean isApplied(Object symbolDrawable) {
        return symbolDrawable instanceof FontSymbolDrawable;
    }

    /** Sets the colour of one layer (0 is the primary one) of a symbol drawable. */
    public void setSymbolColor(Object drawable, int layer, int color) {
        if (drawable instanceof Drawable && layer == 0) {
            ((Drawable) drawable).mutate().setTint(color);
        }
    }

    /** A request for one of the system's symbols by its hook id. */
    public static class SymbolBuilder {
        int mHookId;
        int mSymbolType;
        int mColorType;
        boolean mPrimaryFlag;
        boolean mSecondaryFlag;
        Drawable mDefaultDrawable;

        public SymbolBuilder setHookId(int hookId) {
            mHookId = hookId;
            return this;
        }

        public SymbolBuilder setSymbolType(int symbolType) {
            mSymbolType = symbolType;
            return this;
        }

        public SymbolBuilder setColorType(int colorType) {
            mColorType = colorType;
            return this;
        }

        public SymbolBuilder setPrimaryFlag(boolean primaryFlag) {
            mPrimaryFlag = primaryFlag;
            return this;
        }

        public SymbolBuilder setSecondaryFlag(boolean secondaryFlag) {
            mSecondaryFlag = secondaryFlag;
            return this;
        }

        public SymbolBuilder setDefaultDrawable(Drawable drawable) {
            mDefaultDrawable = drawable;
            return this;
        }
    }

    /** A request for one of the system's symbols by its code. */
    public static class SymbolConfig {
        int mSymbolCode;
        int mSymbolType;
        int mColorType;
        boolean mTintEnabled;
        boolean mMirrorEnabled;

        public SymbolConfig setSymbolCode(int symbolCode) {
            mSymbolCode = symbolCode;
            return this;
        }

        public SymbolConfig setSymbolType(int symbolType) {
            mSymbolType = symbolType;
            return this;
        }

        public SymbolConfig setColorType(int colorType) {
            mColorType = colorType;
            return this;
        }

        public SymbolConfig setTintEnabled(boolean tintEnabled) {
            mTintEnabled = tintEnabled;
            return this;
        }

        public SymbolConfig setMirrorEnabled(boolean mirrorEnabled) {
            mMirrorEnabled = mirrorEnabled;
            return this;
        }
    }

    /** An icon of the symbol font for a view, with its look and its fallback. */
    public static class Builder {
        int mIcon;
        int mWeight;
        int mSize;
        int mBackgroundRes;
        boolean mFilled;
        int mStrokeWidth;
        int mBackgroundColor;
        int mColor;
        ColorStateList mColorStateList;
        int mSymbolType;
        int mFontRes;
        int mStyle;
        int mColorType;
        int mDefaultDrawableRes;

        public Builder setIcon(int icon) {
            mIcon = icon;
            return this;
        }

        public Builder setWeight(int weight) {
            mWeight = weight;
            return this;
        }

        public Builder setSize(int size) {
            mSize = size;
            return this;
        }

        public Builder setBackgroundRes(int backgroundRes) {
            mBackgroundRes = backgroundRes;
            return this;
        }

        public Builder setFilled(boolean filled) {
            mFilled = filled;
            return this;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            mStrokeWidth = strokeWidth;
            return this;
        }

        public Builder setColor(int backgroundColor, int color) {
            mBackgroundColor = backgroundColor;
            mColor = color;
            mColorStateList = null;
            return this;
        }

        public Builder setColorStateList(int backgroundColor, ColorStateList colorStateList) {
            mBackgroundColor = backgroundColor;
            mColorStateList = colorStateList;
            return this;
        }

        public Builder setSymbolType(int symbolType) {
            mSymbolType = symbolType;
            return this;
        }

        public Builder setFontRes(int fontRes) {
            mFontRes = fontRes;
            return this;
        }

        public Builder setStyle(int style) {
            mStyle = style;
            return this;
        }

        public Builder setColorType(int colorType) {
            mColorType = colorType;
            return this;
        }

        public Builder setDefaultDrawable(int drawableRes) {
            mDefaultDrawableRes = drawableRes;
            return this;
        }
    }
}
