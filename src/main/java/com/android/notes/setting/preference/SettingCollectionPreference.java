/*
 * Shows a tips card in a settings row that leads to a separate favorites settings screen. On each
 * bind the row view is cached, the stored visibility is applied, and the card's text is filled in,
 * with extra content text only on OS version 14 or later. A click listener passed to the card
 * together with a second string launches the favorites screen through an implicit VIEW intent. The
 * close button forwards to an optional listener and then records in shared preferences that the
 * guide was closed.
 */
package com.android.notes.setting.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.NotesBaseApplication;
import com.vivo.connect.R;
import com.android.notes.utils.DeviceInfoUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.PreferenceUtils;
import com.android.notes.utils.StaticUtils;
import com.torviria.widget.tipscard.TipsCard;

public class SettingCollectionPreference extends Preference {
    /**
     * Row view from the latest bind; replaced each time the preference is rebound.
     */
    private View itemView;
    private TipsCard tipsCard;
    /**
     * Optional handler for the card's close button; while it is null, closing neither calls it nor
     * writes the closed flag.
     */
    private View.OnClickListener closeClickListener;
    /**
     * Visibility applied to the row on every bind, VISIBLE by default.
     */
    private int visibility = View.VISIBLE;

    public SettingCollectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        g1(2131493669);

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        // Set on each bind because recycled list rows can carry another row's visibility.
        itemView.setVisibility(visibility);
        tipsCard = (TipsCard) itemView.findViewById(R.id.tips_card);
        // On versions below 14.0 the content text is not set here, so the card keeps whatever its
        // layout supplies.
        if (DeviceInfoUtils.getOsVersion() >= 14.0F) {
            tipsCard.setContentText(O().getString(2131757351));
        }
        tipsCard.D(O().getString(2131757348), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFavoriteActivity();
            }
        });
        tipsCard.setCloseButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close flag is saved only when a listener is registered, so with no listener
                // the guide is not marked as closed.
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                    SharedPreferences sp = PreferenceUtils.getSharedPreferences(NotesBaseApplication.getInstance(), "atomic_notes_preferences");
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the click does not wait on storage.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("close_collect_guide", true);
                    editor.apply();
                }
            }
        });
    }

    /**
     * Builds a VIEW intent for a deep link that carries a source extra and a fragment argument
     * key. The intent is started only when some activity resolves it with MATCH_DEFAULT_ONLY; when
     * none does, the click does nothing.
     */
    private void goToFavoriteActivity() {
        String url = String.format("favorite://favorites.example/settings?packageName=%s", "com.vivo.favorite");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("source", "note");
        intent.putExtra(":settings:fragment_args_key", "favorite_add_shortcut");
        if (O().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            // An Activity is needed to start the screen and to apply the in-app transition; when
            // O() does not return one, the application's top activity is used instead.
            Activity activity = null;
            if (O() instanceof Activity) {
                activity = (Activity) O();
            } else {
                activity = NotesBaseApplication.getInstance().getTopActivity();
            }
            if (activity != null) {
                activity.startActivity(intent);
                StaticUtils.transitionAnimationInApplication(activity);
            } else {
                // No activity is available, so the launch is skipped and only an error is logged.
                LogUtils2.logError("SettingCollectionPrefer", "goToJoviFavoriteActivity: activity null !!");
            }
        }
    }
}
