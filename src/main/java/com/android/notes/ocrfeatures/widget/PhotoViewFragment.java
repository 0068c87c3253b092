/*
 * Shows a horizontally swiping viewer for a list of image paths passed in the fragment arguments.
 * It has a title bar whose back button calls the activity's back handling, and a menu that exports
 * or shares the current image. onCreateView captures the activity and then builds the title bar
 * and the content, which set the fields that the later tap, menu and configuration handlers rely
 * on. A tap on a photo flips isUiVisible and hides or restores the title, the menu, the fullscreen
 * flag and the background color. Sharing builds the send intent in a thread-pool task.
 */
package com.android.notes.ocrfeatures.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager2.widget.ViewPager2;

import com.android.notes.NotesBaseApplication;
import com.android.notes.export.ExportHelper;
import com.android.notes.handwritten.utils.UriPermissionUtils;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.CacheUtils;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.ResUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.SystemUiUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.UiUtils;
import com.android.notes.widget.NotesTitleView;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.springkit.nestedScroll.NestedScrollLayout3;

import java.io.File;
import java.util.ArrayList;

import photoview.OnPhotoTapListener;
import photoview.PhotoPagerAdapter;

public class PhotoViewFragment extends Fragment {
    private Activity activity;
    /**
     * Paths of the images, one per page; initContent replaces this list with the "ImagesUri"
     * argument, and the menu indexes it by the pager's current item.
     */
    private ArrayList imageUris = new ArrayList();
    /**
     * Starts true because the title and menu are shown at first; each tap calls hideUi or showUi
     * and then flips it.
     */
    private boolean isUiVisible = true;
    private PhotoPagerAdapter imageAdapter;
    private boolean isWindowModeFreeForm;
    private VLinearMenuView menuView;
    private ViewGroup titleContainer;
    private NotesTitleView titleView;
    private RelativeLayout backgroundLayout;
    private ViewPager2 viewPager;

    /**
     * Enters fullscreen and hides the title container and the menu; titleContainer,
     * backgroundLayout and menuView must already be set by initTitleBar and initContent.
     */
    private void hideUi() {
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.titleContainer.setVisibility(View.GONE);
        this.backgroundLayout.setBackgroundColor(ResUtils.getColor(2131099866));
        this.menuView.setVisibility(View.GONE);
    }

    private void initMenu(View view) {
        this.menuView = view.findViewById(2131298210);
        // The action ids 1 and 2 given here are what onItemClick tests below: 1 exports, and any
        // other id shares.
        MenuItem2 item = new MenuItem2(ResourcesCompat.getDrawable(this.getResources(), 2131233884, null), this.getResources().getString(2131757287), 1);
        MenuItem2 item2 = new MenuItem2(ResourcesCompat.getDrawable(this.getResources(), 2131233885, null), this.getResources().getString(2131755897), 2);
        ViewGroup.LayoutParams params;
        // Only on a large-screen device in large-screen mode is the menu width fixed at 320 dp
        // instead of the layout's width.
        if (DeviceUtils.isLargeScreenDevice() && DeviceUtils.isLargeScreenMode(this.getActivity())) {
            params = this.menuView.getLayoutParams();
            params.width = UiUtils.dpToPx(320.0F);
            this.menuView.setLayoutParams(params);
        }

        this.menuView.setShowPopItemIcon(true);
        this.menuView.addMenuItem(item).addMenuItem(item2);
        this.menuView.setMenuItemListener(new VLinearMenuView.MenuItemListener() {
            @Override
            public void onItemClick(int action) {
                if (action == 1) {
                    // The index check skips the action when the pager's page lies past the list,
                    // e.g. an empty list with current item 0.
                    if (PhotoViewFragment.this.viewPager.getCurrentItem() < PhotoViewFragment.this.imageUris.size()) {
                        ExportHelper.getInstance().exportImage(PhotoViewFragment.this.activity, (String)PhotoViewFragment.this.imageUris.get(PhotoViewFragment.this.viewPager.getCurrentItem()));
                    }
                } else if (PhotoViewFragment.this.viewPager.getCurrentItem() < PhotoViewFragment.this.imageUris.size()) {
                    // Sharing hands the path to shareImage, which does the file and intent work in
                    // a thread-pool task.
                    PhotoViewFragment.this.shareImage((String)PhotoViewFragment.this.imageUris.get(PhotoViewFragment.this.viewPager.getCurrentItem()));
                }

            }
        });
        this.menuView.setMode(3);
        this.menuView.setSeletedState(false);
        // Applies the mode, selection state and added items to the displayed menu.
        this.menuView.refreshMenuItems();
    }

    private void initTitleBar(View view) {
        this.titleView = view.findViewById(2131298405);
        // The parent is what hideUi and showUi toggle, so the whole bar area hides, not just the
        // title view.
        this.titleContainer = (ViewGroup)this.titleView.getParent();
        this.titleView.showLeftButton();
        this.titleView.setLeftButtonIcon(2131233001);
        this.titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoViewFragment.this.activity.onBackPressed();
            }
        });
        // Runs after titleView is assigned, so setTitleMargin can push the title below the status
        // bar.
        this.setupSystemBars();
    }

    private void initContent(View view) {
        LogUtils.i("PhotoViewFragment", "initView: ");
        CacheUtils.clearCache();
        this.initMenu(view);
        this.backgroundLayout = view.findViewById(2131298684);
        Bundle bundle = this.getArguments();
        int index = 0;
        if (bundle != null) {
            // Without arguments the list stays empty and the pager opens at page 0; the same empty
            // list and 0 are passed as defaults for missing keys.
            this.imageUris = BundleUtils.getArrayList(bundle, "ImagesUri", new ArrayList());
            index = BundleUtils.getInt(bundle, "Index", 0);
        }

        this.viewPager = view.findViewById(2131297620);
        this.viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // The adapter gets the same list object, so its pages and the menu's index checks refer to
        // the same paths.
        this.imageAdapter = new PhotoPagerAdapter(this.imageUris, this.activity, new OnPhotoTapListener() {
            @Override
            public void onTap() {
                if (PhotoViewFragment.this.isUiVisible) {
                    PhotoViewFragment.this.hideUi();
                } else {
                    PhotoViewFragment.this.showUi();
                }

                // Flipped after the call so the next tap takes the other branch.
                PhotoViewFragment.this.isUiVisible = !PhotoViewFragment.this.isUiVisible;
            }
        });
        this.imageAdapter.setTapEnabled(true);
        this.viewPager.setAdapter(this.imageAdapter);
        // Jumps to the requested page without animation; it must follow setAdapter, since the
        // pager has no pages before that.
        this.viewPager.setCurrentItem(index, false);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Resets the zoom of the photo on the newly selected page, so a page scrolled back
                // to opens unzoomed.
                PhotoViewFragment.this.imageAdapter.getPhotoView(position).resetScale();
                super.onPageSelected(position);
            }
        });
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child; the
        // instanceof check guards the cast.
        View childAt = this.viewPager.getChildAt(0);
        if (childAt instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView)childAt;
            // Edge effects are left to the enclosing nested scroll layout.
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            NestedScrollLayout rootView = (NestedScrollLayout3)view.findViewById(2131298306);
            // Tells the root nested scroll layout that it wraps a pager.
            rootView.setIsViewPager(true);
            // ViewPager2 snaps its pages with its own helper; this one only tells the nested
            // scroll layout how pages snap.
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            rootView.setVivoPagerSnapHelper(pagerSnapHelper);
        }

    }

    /**
     * Sends the file through the system chooser; any exception is logged and no chooser appears.
     */
    private void sendFile(File file) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            Uri fileUri = Uri.fromFile(file);

            try {
                fileUri = FileProvider.getUriForFile(NotesBaseApplication.getInstance().getApplicationContext(), "com.android.notes.fileprovider", file);
            } catch (Exception e) {
                LogUtils.e("PhotoViewFragment", "<sharePicture> Exception --- ", e);
            }

            intent.putExtra("android.intent.extra.STREAM", fileUri);
            // Reset the VM policy so a file:// fallback URI can still be shared
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.VmPolicy vmPolicy = builder.build();
            StrictMode.setVmPolicy(vmPolicy);
            intent.setType("image/*");
            // The chooser's title comes from a string resource.
            Intent choosePhotoIntent = Intent.createChooser(intent, VResUtils.getString(this.activity, 2131756354));
            // Lets the chosen app read the content URI.
            choosePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            UriPermissionUtils.grantUriPermission(this.activity, choosePhotoIntent, fileUri);
            this.activity.startActivity(choosePhotoIntent);
        } catch (Exception e) {
            LogUtils.e("PhotoViewFragment", "share pic", e);
        }

    }

    private void setupSystemBars() {
        SystemUiUtils.initSystemUi(this.activity);
        this.setTitleMargin();
        // In night mode both system bars get a fixed color after the shared system-UI setup,
        // replacing whatever that setup set.
        if (DisplayUtils.sIsNightMode) {
            this.activity.getWindow().setNavigationBarColor(-16777216);
            this.activity.getWindow().setStatusBarColor(-16777216);
        }

    }

    /**
     * Sets the title view's top margin to the status bar height; it is skipped while titleView is
     * null, as before initTitleBar runs.
     */
    private void setTitleMargin() {
        LogUtils.i("PhotoViewFragment", "setTitleMargin: mIsWindowModeFreeForm = " + this.isWindowModeFreeForm);
        int statusBarHeight = UiUtils.getStatusBarHeight(this.activity);
        if (this.titleView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.titleView.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            this.titleView.setLayoutParams(layoutParams);
        }

        LogUtils.i("PhotoViewFragment", "setTitleMargin: statusBarHeight = " + statusBarHeight);
    }

    /**
     * Reverses hideUi: leaves fullscreen, shows the title and menu, and sets the background from a
     * different color resource.
     */
    private void showUi() {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.titleContainer.setVisibility(View.VISIBLE);
        this.backgroundLayout.setBackgroundColor(ResUtils.getColor(2131102362));
        this.menuView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-checks the window mode, since free-form or multi-window state can change with the
        // configuration, then reapplies the margin and night-mode bar colors as setupSystemBars
        // does.
        this.isWindowModeFreeForm = StaticUtils.isWindowModeFreeForm(this.activity) || StaticUtils.isInMultiWindowMode(this.activity);
        this.setTitleMargin();
        if (DisplayUtils.sIsNightMode) {
            this.activity.getWindow().setNavigationBarColor(-16777216);
            this.activity.getWindow().setStatusBarColor(-16777216);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131493625, container, false);
        // The activity is captured first because initTitleBar, initContent and the window calls
        // inside them use it.
        this.activity = this.getActivity();
        this.isWindowModeFreeForm = StaticUtils.isWindowModeFreeForm(this.activity) || StaticUtils.isInMultiWindowMode(this.activity);
        StatusBarUtils.adaptStatusBar(this.activity, root, false, true);
        // The title bar comes first so the system bars are set up before the content; initContent
        // then sets the menu, background and pager that tap handling needs.
        this.initTitleBar(root);
        this.initContent(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports an analytics event each time the fragment resumes.
        ReportUtils.reportEvent("040|104|8|7", true);
    }

    /**
     * Public entry for sharing: wraps the path in a File and runs sendFile in a thread-pool task,
     * so the call returns at once.
     */
    public void shareImage(String sharePath) {
        File shareImage = new File(sharePath);
        ThreadPoolUtils.execute(() -> {
            this.sendFile(shareImage);
        });
    }
}
