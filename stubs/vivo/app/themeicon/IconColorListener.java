package vivo.app.themeicon;

/** Stand-in for the vendor framework's listener for the themed-icon colours. */
public interface IconColorListener {
    void onIconColorChanged(int mode, int backColor, int foreColor, int mainColor,
            boolean isBackColorBright, boolean isMonoStyle);
}
