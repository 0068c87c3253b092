package styleitem;

/**
 * One choice of the style picker: its icon, the icon it shows while chosen, whether it is chosen,
 * the style value it stands for, the shadow of the picker, and who hears it being picked (with
 * the style value and whether the picker should show it as chosen).
 */
public class StyleItem {

    public interface OnStylePickedListener {
        void onStylePicked(int style, boolean shouldSetCheckedState);
    }

    private final int iconRes;
    private final int checkedIconRes;
    private boolean checked;
    private final int style;
    private final int shadow;
    private final OnStylePickedListener listener;

    public StyleItem(int iconRes, int checkedIconRes, boolean checked, int style, int shadow,
                     OnStylePickedListener listener) {
        this.iconRes = iconRes;
        this.checkedIconRes = checkedIconRes;
        this.checked = checked;
        this.style = style;
        this.shadow = shadow;
        this.listener = listener;
    }

    public int getIconRes() {
        return checked ? checkedIconRes : iconRes;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getStyle() {
        return style;
    }

    public int getShadow() {
        return shadow;
    }

    /** Tells the listener the item was picked. */
    public void pick(boolean shouldSetCheckedState) {
        if (listener != null) {
            listener.onStylePicked(style, shouldSetCheckedState);
        }
    }
}
