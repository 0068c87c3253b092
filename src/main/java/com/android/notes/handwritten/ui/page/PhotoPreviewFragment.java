/*
 * Shows a note's images in a horizontal pager with save and share actions. onCreateView inflates
 * the layout, captures the activity, and then sets up the title bar and the pager in that order.
 * The pager reads image URIs, note guid, note type, start index and orientation from the
 * arguments. Tapping an image switches between a white layout with title and menu shown and a
 * black full-screen layout without them. Configuration changes recolor the bars in night mode and
 * rebuild the pager's holders.
 */
package com.android.notes.handwritten.ui.page;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager2.widget.ViewPager2;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.ui.adapter.PhotoPagerAdapter;
import com.android.notes.handwritten.utils.DimenUtils;
import com.android.notes.handwritten.utils.PageExportUtils;
import com.android.notes.handwritten.utils.PageShareUtils;
import com.android.notes.utils.BitmapLoader;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.InputMethodUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ViewUtils2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.springkit.nestedScroll.NestedScrollLayout3;

import notestore.ThumbnailManager;

import java.util.ArrayList;

public class PhotoPreviewFragment extends Fragment {

    private VLinearMenuView operateMenu;
    private ViewPager2 viewPager;
    private String noteGuid;
    private String noteType;
    private Activity mActivity;
    private PhotoPagerAdapter adapter;
    private RelativeLayout pictureLayout;
    /**
     * Image URIs as strings, replaced from the arguments in initView. The list stays empty when
     * there are no arguments.
     */
    private ArrayList imageUris = new ArrayList<>();
    private ViewGroup noteTitleLayout;
    /**
     * True while the title bar and menu are shown; toggleFullScreen flips it after each switch.
     */
    private boolean barsVisible = true;
    private ImageButton backButton;
    private ViewGroup titleParentLayout;
    private boolean isLargeScreen;

    public PhotoPreviewFragment() {
    }

    /**
     * Undoes each change that enterFullScreen makes: the window flag, the title visibility, the
     * background color and the menu visibility.
     */
    private void exitFullScreen() {
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleParentLayout.setVisibility(View.VISIBLE);
        pictureLayout.setBackgroundColor(getResources().getColor(R.color.white));
        operateMenu.setVisibility(View.VISIBLE);
    }

    private void enterFullScreen() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleParentLayout.setVisibility(View.GONE);
        pictureLayout.setBackgroundColor(getResources().getColor(R.color.common_color_black));
        operateMenu.setVisibility(View.GONE);
    }

    private void initMenu(View rootView) {
        operateMenu = rootView.findViewById(R.id.menu_operate);
        MenuItem2 menuItemSave = new MenuItem2(ResourcesCompat.getDrawable(getResources(),
                R.drawable.vd_photo_view_save, null), getResources().getString(R.string.handwritten_save),
                1);
        MenuItem2 menuItemShare = new MenuItem2(ResourcesCompat.getDrawable(getResources(),
                R.drawable.handwritten_ic_share, null), getResources().getString(R.string.handwritten_share),
                2);
        // Only tablets that also report a large screen get the menu widened, to 320 converted to
        // pixels by DimenUtils.widthToPx.
        if (DeviceUtils3.isTablet() && DeviceUtils3.isLargeScreen(mActivity)) {
            ViewGroup.LayoutParams params = operateMenu.getLayoutParams();
            params.width = DimenUtils.widthToPx(mActivity, 320f);
            operateMenu.setLayoutParams(params);
        }
        operateMenu.setShowPopItemIcon(true);
        operateMenu.addMenuItem(menuItemSave).addMenuItem(menuItemShare);
        operateMenu.setMenuItemListener(new VLinearMenuView.MenuItemListener() {
            @Override
            public void onItemClick(int position) {
                // 1 saves the current image, any other item shares it
                if (position == 1) {
                    // Both actions first check the current pager index against imageUris, so with
                    // an empty list neither export nor share is called.
                    if (viewPager.getCurrentItem() < imageUris.size()) {
                        PageExportUtils.export(mActivity, noteGuid,
                                (String) imageUris.get(viewPager.getCurrentItem()), noteType);
                    }
                } else {
                    if (viewPager.getCurrentItem() < imageUris.size()) {
                        PageShareUtils.share(mActivity, noteGuid,
                                (String) imageUris.get(viewPager.getCurrentItem()), noteType);
                    }
                }
            }
        });
        operateMenu.setMode(3);
        operateMenu.setSeletedState(false);
        operateMenu.refreshMenuItems();
    }

    private void initTitleBar(View rootView) {
        noteTitleLayout = rootView.findViewById(R.id.note_title);
        backButton = rootView.findViewById(R.id.handwritten_back_button);
        titleParentLayout = rootView.findViewById(R.id.title_parent);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button hands off to the activity's back handling instead of closing the
                // fragment itself.
                mActivity.onBackPressed();
            }
        });
        // Bar colors are applied here, so mActivity must already be set when initTitleBar runs.
        applyBarColors();
    }

    private void initView(View rootView) {
        LogUtils2.a("PhotoViewFragment", "initView: ");
        BitmapLoader.d();
        // initMenu runs before the arguments are read. Its listener reads imageUris, noteGuid and
        // noteType only when tapped, so it gets the values loaded below.
        initMenu(rootView);
        pictureLayout = rootView.findViewById(R.id.picture_rl);
        Bundle bundle = getArguments();
        // Defaults used when there are no arguments: the first image and portrait orientation.
        int startIndex = 0;
        int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        if (bundle != null) {
            imageUris = BundleUtils.getStringArrayList(bundle, "ImagesUri", new ArrayList<>());
            noteGuid = BundleUtils.getString(bundle, "guid", "");
            noteType = BundleUtils.getString(bundle, "noteType", "");
            startIndex = BundleUtils.getInt(bundle, "Index", 0);
            currentOrientation = BundleUtils.getInt(bundle, "orientation",
                    Configuration.ORIENTATION_PORTRAIT);
        }
        viewPager = rootView.findViewById(R.id.image_pic_rv);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        ViewUtils2.adaptView(viewPager);
        // The lambda is the adapter's tap callback, which switches full-screen mode.
        adapter = new PhotoPagerAdapter(imageUris, mActivity, currentOrientation, () -> toggleFullScreen());
        // Any exception during the note lookup is logged, and the adapter is left without setNote.
        // The pager still gets its images.
        try {
            HandwrittenNote handwrittenNote = ThumbnailManager.getInstance().getNote(noteGuid);
            HandwrittenNote.MultiLayerManager layerManager = new HandwrittenNote.MultiLayerManager(
                    handwrittenNote.getMultilayerStates(), handwrittenNote.getCurrentMultiLayerId());
            adapter.setNote(handwrittenNote.getGuid(), layerManager);
        } catch (Exception e) {
            LogUtils2.c("PhotoPreviewFragment", "getNoteInfo error:" + e.getMessage());
        }
        viewPager.setAdapter(adapter);
        // Set after the adapter is attached, and without a scroll animation.
        viewPager.setCurrentItem(startIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Resets zoom on the newly selected page's holder, so each page starts unzoomed
                // when it is selected.
                adapter.getHolder(position).resetZoom();
                super.onPageSelected(position);
            }
        });
        NestedScrollLayout nestedLayout = (NestedScrollLayout3) rootView.findViewById(R.id.nested_layout);
        nestedLayout.setIsDisplacement(false);
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. Overscroll is turned off
        // there, and a PagerSnapHelper attached to it is handed to the nested scroll layout.
        View childView = viewPager.getChildAt(0);
        if (childView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) childView;
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            nestedLayout.setIsViewPager(true);
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(rv);
            nestedLayout.setVivoPagerSnapHelper(pagerSnapHelper);
        }
    }

    private void toggleFullScreen() {
        // Taps that arrive after the fragment is detached are ignored, because the switch needs
        // resources and the activity.
        if (!isAdded()) {
            return;
        }
        if (barsVisible) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
        barsVisible = !barsVisible;
    }

    /**
     * Pads the view by the system bar insets so content stays clear of the bars, and returns the
     * same insets.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
        return insets;
    }

    private void applyBarColors() {
        InputMethodUtils.c(mActivity);
        // The bars turn black only when ViewUtils2.isNightMode() holds; otherwise their colors are left as
        // they are.
        if (ViewUtils2.isNightMode()) {
            mActivity.getWindow().setNavigationBarColor(Color.BLACK);
            mActivity.getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLargeScreen = DimenUtils.isPad(mActivity) || DimenUtils.isUnfolded(mActivity);
        if (ViewUtils2.isNightMode()) {
            mActivity.getWindow().setNavigationBarColor(Color.BLACK);
            mActivity.getWindow().setStatusBarColor(Color.BLACK);
        }
        // adapter is null if the view was never created. Otherwise the holders are cleared and
        // every item is rebound for the new configuration.
        if (adapter != null) {
            adapter.clearHolders();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.handwritten_preview_image_layout, container, false);
        // mActivity is set before initTitleBar and initView, and both of them use it.
        mActivity = getActivity();
        isLargeScreen = DimenUtils.isPad(mActivity) || DimenUtils.isUnfolded(mActivity);
        initTitleBar(rootView);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the view exists, so applyWindowInsets pads the root view on every inset
        // change.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> applyWindowInsets(v, insets));
    }

}
