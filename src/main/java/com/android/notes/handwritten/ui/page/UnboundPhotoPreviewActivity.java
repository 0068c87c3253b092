/*
 * Shows one exported page image sized to fit the screen, with a single menu action that either
 * shares or exports the file. onCreate inflates the layout, then initViews finds the views and
 * installs the window-insets listener. loadPreviewImage then reads the launch extras, picks the
 * preview or share file, loads it with Glide, fits it and builds the menu. canPreview gates
 * sharing: it is set on load and in onResume, and cleared in onPause and after each share tap.
 * onConfigurationChanged fits the image again for the new screen size.
 */
package com.android.notes.handwritten.ui.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.notes.CardShadowFrameLayout;
import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.PageExportUtils;
import com.android.notes.handwritten.utils.PageShareUtils;
import com.android.notes.handwritten.utils.DimenUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.BitmapLoader;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.DisplayUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.torviria.widget.vlinearmenu.MenuItem2;

import java.io.File;

public class UnboundPhotoPreviewActivity extends Activity {

    private ImageView imageView;
    /**
     * Pixel size read from the file header, used only for its aspect ratio; both stay 0 if no
     * image was loaded.
     */
    private int imageWidth;
    private int imageHeight;
    private View statusBarBackground;
    private LinearLayout titleContainer;
    private VLinearMenuView menuView;
    private RelativeLayout imageContainer;
    private CardShadowFrameLayout shadowContainer;
    /**
     * One-shot permission for the share action; export does not check it.
     */
    private boolean canPreview;
    private String guid;
    /**
     * The share path is always the file handed to share or export. The preview path is only
     * displayed, and only when isPreview is true.
     */
    private String shareFilePath;
    private String previewFilePath;
    private boolean isPreview;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Chooses share (true) or export (false) for both the menu icon and label and the click
     * action; true unless the extras say otherwise.
     */
    private boolean isShare = true;
    private String type;


    /**
     * Builds exactly one menu item. The click handler ignores the position because that item is
     * the only one.
     */
    private void setupMenu() {
        MenuItem2 menuItem;
        Drawable menuDrawable;
        if (isShare) {
            menuDrawable = ResourceUtils2.createSymbolDrawable(
                    ResourceUtils2.getDimensionPixelSize(R.dimen.symbol_menu_size), 500, R.color.theme_grey_white,
                    ResourceUtils2.getSymbolString(
                            R.string.symbol_level_large, R.string.symbol_share),
                    R.drawable.handwritten_ic_share
            );
            menuItem = new MenuItem2(menuDrawable, getString(R.string.handwritten_share), 1);
        } else {
            menuDrawable = ResourceUtils2.createSymbolDrawable(
                    ResourceUtils2.getDimensionPixelSize(R.dimen.symbol_menu_size), 500, R.color.theme_grey_white,
                    ResourceUtils2.getSymbolString(
                            R.string.symbol_level_large, R.string.symbol_export),
                    R.drawable.handwritten_icon_export
            );
            menuItem = new MenuItem2(menuDrawable, getString(R.string.handwritten_export), 1);
        }
        menuView.setShowPopItemIcon(true);
        menuView.addMenuItem(menuItem);
        menuView.setMenuItemListener(new VLinearMenuView.MenuItemListener() {
            @Override
            public void onItemClick(int position) {
                // Taps that FastClickUtils reports as falling within 800 ms on this menu view are
                // dropped before any work or reporting.
                if (FastClickUtils.isFastClickWithin(menuView, 800L)) {
                    return;
                }
                if (isShare) {
                    // After one share, further taps do nothing until onResume sets canPreview back
                    // to true. The next share can start only once the activity returns to the
                    // foreground.
                    if (!canPreview) {
                        return;
                    }
                    canPreview = false;
                    PageShareUtils.share(UnboundPhotoPreviewActivity.this, guid, shareFilePath, type);
                } else {
                    PageExportUtils.export(UnboundPhotoPreviewActivity.this, guid, shareFilePath, type);
                }

                // Reported for both actions; ope_type is "1" for share and "2" for export, and a
                // share tap blocked by canPreview returns before reaching this.
                StatisticsUtils.reportEvent(
                        "040|102|1|10",
                        true,
                        "total_page", "1",
                        "page", "1",
                        "ope_type", isShare ? "1" : "2",
                        "paper_size", "2"
                );
            }
        });
        menuView.setMode(3);
        menuView.setSeletedState(false);
        menuView.refreshMenuItems();
    }

    private void loadPreviewImage() {
        canPreview = true;
        // With no extras, every field keeps its default. shareFilePath stays null, which
        // TextUtils.isEmpty treats as empty, so no image or menu is set up.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareFilePath = BundleUtils.getString(bundle, "intent_key_file_path_share", "");
            previewFilePath = BundleUtils.getString(bundle, "intent_key_file_path_preview", "");
            isPreview = BundleUtils.getBoolean(bundle, "intent_key_is_preview", false);
            guid = BundleUtils.getString(bundle, "intent_key_guid", "");
            orientation = BundleUtils.getInt(bundle, "intent_key_orientation", Configuration.ORIENTATION_PORTRAIT);
            isShare = BundleUtils.getBoolean(bundle, "intent_key_is_Share", true);
            type = BundleUtils.getString(bundle, "intent_key_type", "");
        }

        // For example, with isPreview true the preview file is displayed while the menu still acts
        // on shareFilePath.
        String filePath = isPreview ? previewFilePath : shareFilePath;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            Size size = BitmapLoader.getImageSize(filePath);
            // Both a readable size and an existing file are needed; otherwise the image stays
            // blank and no menu item is added.
            if (size != null && file.exists()) {
                imageWidth = size.getWidth();
                imageHeight = size.getHeight();
                // Loaded at its own pixel size, with memory and disk caches both skipped, so each
                // load decodes the file as it is now.
                Glide.with(this)
                        .asBitmap()
                        .load(file)
                        .override(imageWidth, imageHeight)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
                // Must follow the assignment of imageWidth and imageHeight, because
                // adjustImageSize derives the aspect ratio from them.
                adjustImageSize();
                setupMenu();
            }
        }
    }

    private void initViews() {
        titleContainer = findViewById(R.id.tl_title_container);
        statusBarBackground = findViewById(R.id.v_status_bar_bg);
        imageContainer = findViewById(R.id.rl_unbound_preview_img_container);
        shadowContainer = findViewById(R.id.csf_shadow_container);
        imageView = findViewById(R.id.pre_image);
        menuView = findViewById(R.id.menu_operate);
        // 返回按钮
        View backButton = findViewById(R.id.handwritten_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 窗口缩进
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (view, windowInsets) ->
                applyWindowInsets(view, windowInsets));

        ViewUtils2.setViewStyle(shadowContainer, 0);
        ViewUtils2.setViewStyle(imageView, 0);
    }


    /**
     * The top system-bar inset becomes the height of the status-bar background, and the bottom
     * inset becomes the menu's bottom margin. The insets are returned unconsumed, so child views
     * still receive them.
     */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets statusBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        int topInset = statusBarsInsets.top;
        int bottomInset = statusBarsInsets.bottom;
        DensityUtils2.setHeight(statusBarBackground, topInset);

        if (bottomInset == 0) {
            // 底部无缩进时使用 20dp 的默认边距
            bottomInset = DensityUtils2.dpToPx(20);
        }
        DensityUtils2.setBottomMargin(menuView, bottomInset);
        return windowInsets;
    }

    /**
     * Fits the image inside the free area while keeping its aspect ratio. The free width loses the
     * horizontal margin and the shadow width on each side. The free height loses the status bar,
     * the title, the top and bottom margins, and one shadow width.
     */
    private void adjustImageSize() {
        ScreenUtils.refreshScreenMetrics(this);
        int imgWidthMargin
                = getResources().getDimensionPixelSize(R.dimen.handwritten_unbound_pre_img_horizontal_margin);
        int shadowWidth
                = getResources().getDimensionPixelSize(R.dimen.handwritten_unbound_pre_img_shadow_width);
        int width = DisplayUtils2.getScreenWidth(this) - imgWidthMargin * 2 - shadowWidth * 2;

        int imageTopMargin = getResources().getDimensionPixelSize(R.dimen.handwritten_unbound_pre_img_top_margin);
        int imageBottomMargin = getResources().getDimensionPixelSize(R.dimen.handwritten_unbound_pre_img_bottom_margin);
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.handwritten_fragment_title_editor_height);

        int height = DisplayUtils2.getScreenHeight(this)
                - DimenUtils.getStatusBarHeight(this)
                - titleHeight
                - imageTopMargin
                - imageBottomMargin
                - shadowWidth;

        float scale = imageWidth * 1.0F / imageHeight;
        // If the free area is relatively wider than the image, height is the limit. With a free
        // area of 1000x1500 (ratio 0.667) and a 1000x3000 image (scale 0.333), the image becomes
        // 500x1500. With a 2000x2000 image (scale 1.0), width is the limit instead and the image
        // becomes 1000x1000.
        if ((float) width * 1.0F / (float) height >= scale) {
            float newWidth = height * scale;
            DensityUtils2.setWidth(imageView, (int) newWidth);
            DensityUtils2.setHeight(imageView, height);
        } else {
            float newHeight = width / scale;
            DensityUtils2.setWidth(imageView, width);
            DensityUtils2.setHeight(imageView, (int) newHeight);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback arrives only when the activity is kept across the configuration change, so
        // the image is refitted here instead of by recreation.
        adjustImageSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handwritten_activity_unbound_photo_preview);
        initViews();
        loadPreviewImage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Blocks sharing while the activity is not in the foreground.
        canPreview = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        canPreview = true;
    }
}
