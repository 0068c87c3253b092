package popupstyle;

import android.content.Context;

import com.torviria.widget.vlinearmenu.R;

/** Where the linear menu bar's overflow popup sits against its more button: the dimensions of its horizontal and vertical offsets. */
public final class PopupOffsetConfig {
    private static final PopupOffsetConfig INSTANCE = new PopupOffsetConfig();

    public static PopupOffsetConfig getInstance() {
        return INSTANCE;
    }

    public int[] getOffsetRes(Context context, float romVersion, int menuType) {
        return new int[]{R.dimen.torviria_vlinearmenu_pop_horizontalOffset_rom13_5,
                R.dimen.torviria_vlinearmenu_pop_verticalOffset_rom13_5};
    }
}
