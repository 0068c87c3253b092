/*
 * Shows the total cloud storage used by the user's notes, with one entry that opens the cloud
 * notes page and one that opens the cloud recycle bin. onCreate sets the layout, then initTitle
 * finds the toolbar and the total size text, and initItems sets up both entries.
 * loadCloudSpaceSize then requests the size and writes the formatted total into that text view. In
 * limited mode no request is made, so the text stays as the layout sets it.
 */
package com.android.notes.cloudmanager;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.R;
import com.android.notes.cloud.okhttputil.CloudRequestResultBean;
import com.android.notes.cloudmanager.bean.CloudSpaceSizeBean;
import com.android.notes.cloudmanager.space.CloudSpaceSizeItem;
import com.android.notes.utils.FileSizeFormatter;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.NotesVToolbar;

import jm.AppStateUtils;
import okhttp3.Call;
import request.CloudRequestCallback;

public class CloudSpaceSizeActivity extends FragmentActivity {
    private CloudSpaceSizeItem notesItem;
    private CloudSpaceSizeItem recycleBinItem;
    private NotesVToolbar toolbar;
    private TextView totalSizeText;

    private void loadCloudSpaceSize() {
        LogUtils2.d("_CloudSpaceSizeActivity", "loadCloudData start ");
        if (AppStateUtils.isLimitedMode()) {
            return;
        }

        // The request itself goes through the EditorStateManager singleton; this activity only
        // supplies the callback.
        EditorStateManager.getInstance().requestCloudSpaceSize(new CloudRequestCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failure is only logged; the total text stays unchanged and no retry is made.
                LogUtils2.d("_CloudSpaceSizeActivity", "getCloudSpaceSize error " + e);
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((CloudRequestResultBean) response);
            }

            public void handleResponse(CloudRequestResultBean response) {
                LogUtils2.d("_CloudSpaceSizeActivity", "getCloudSpaceSize response " + response);
                // A response without data leaves the text as it was; otherwise the data is taken
                // as a CloudSpaceSizeBean, and its total size is formatted for display by
                // FileSizeFormatter.
                if (response.getData() != null) {
                    totalSizeText.setText(FileSizeFormatter.getInstance(CloudSpaceSizeActivity.this).formatSize(CloudSpaceSizeActivity.this, ((CloudSpaceSizeBean) response.getData()).getTotalSize()));
                }
            }
        });
    }

    private void initItems() {
        notesItem = findViewById(R.id.cloud_space_notes);
        recycleBinItem = findViewById(R.id.cloud_recycle_bin);
        notesItem.setTvTitle(2131757907);
        recycleBinItem.setTvTitle(2131755636);
        recycleBinItem.setTvTip(2131756797);
        // Each entry opens its own page; the view argument is passed on but not used.
        notesItem.setClickListener(view -> openSpaceNotes(view));
        recycleBinItem.setClickListener(view -> openRecycleBin(view));
        // Both entries get the same selector background, when it can be created.
        applySelectorBackground(recycleBinItem);
        applySelectorBackground(notesItem);
    }

    private void initTitle() {
        LogUtils2.i("_CloudSpaceSizeActivity", "<initTitle>");
        toolbar = findViewById(R.id.notes_toolbar);
        totalSizeText = findViewById(R.id.total_size);
        toolbar.setCenterText(getString(2131757907));
        toolbar.R1();
        toolbar.setLeftButtonIcon(2131233001);
        toolbar.setLeftButtonContentDescription(getResources().getString(2131757281));
        toolbar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void applySelectorBackground(View itemView) {
        try {
            // The drawable class is looked up by name at runtime and built with one int color. If
            // the class or the constructor is absent, the exception is logged and the view keeps
            // its existing background.
            Class<?> loadClass = Class.forName("android.graphics.drawable.VivoListViewSelectorDrawable");
            Object instance = loadClass.getConstructor(Integer.TYPE).newInstance(getColor(2131099940));
            // The instanceof check guards the cast, so an instance that is not a Drawable is
            // ignored.
            if (instance instanceof Drawable) {
                itemView.setBackground((Drawable) instance);
            }
        } catch (ClassNotFoundException e) {
            LogUtils2.i("_CloudSpaceSizeActivity", "refDrawable ClassNotFoundException d:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtils2.i("_CloudSpaceSizeActivity", "refDrawable NoSuchMethodException d:" + e.getMessage());
        } catch (Exception e) {
            LogUtils2.i("_CloudSpaceSizeActivity", "refDrawable Exception d:" + e.getMessage());
        }
    }

    private void openSpaceNotes(View view) {
        // setPackage limits this action intent to the app's own package, so only this app's
        // activity can handle it.
        Intent intent = new Intent("com.android.notes.intent.action.CloudSpaceNotesActivity");
        try {
            intent.setPackage(getPackageName());
            startActivity(intent);
            // The in-app transition runs only after startActivity returns; any exception, such as
            // no activity for the action, is logged and the current page stays.
            StaticUtils.transitionAnimationInApplication(this);
        } catch (Exception e) {
            LogUtils2.e("_CloudSpaceSizeActivity", "---jump to WenJianGuanLi FAILED---", e);
        }
    }

    private void openRecycleBin(View view) {
        // Same flow as openSpaceNotes, with the recycle bin action.
        Intent intent = new Intent("com.android.notes.intent.action.CloudRecyclerBinActivity");
        try {
            intent.setPackage(getPackageName());
            startActivity(intent);
            StaticUtils.transitionAnimationInApplication(this);
        } catch (Exception e) {
            LogUtils2.e("_CloudSpaceSizeActivity", "---jump to WenJianGuanLi FAILED---", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.i("_CloudSpaceSizeActivity", "---onCreate---");
        // The layout must be set before initTitle and initItems look up their views. initTitle
        // must run before loadCloudSpaceSize so that totalSizeText is set when the response
        // arrives.
        super.setContentView(2131492904);
        StaticUtils.initNightMode();
        initTitle();
        initItems();
        loadCloudSpaceSize();
    }
}
