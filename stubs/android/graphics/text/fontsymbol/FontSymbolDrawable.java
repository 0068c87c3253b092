package android.graphics.text.fontsymbol;

import android.graphics.drawable.Drawable;

/** Stand-in for the vendor framework's font-symbol drawable type; an ordinary phone creates none. */
public abstract class FontSymbolDrawable extends Drawable {
}
