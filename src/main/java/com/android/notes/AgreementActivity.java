/*
 * Shows the agreement text, with its HTML links turned into in-app click actions, and records
 * whether the user accepts or declines. onCreate lays out the screen, makes the links tappable,
 * builds the text and sets padding for the window mode; onConfigurationChanged redoes the padding.
 * agree writes the acceptance flags, opens Notes, starts the application's services, account
 * manager and modules, closes this screen and sends a widget refresh. disAgree records the decline
 * and basic mode. It then closes this screen in multi-window mode, or sends the user to the home
 * screen otherwise.
 */
package com.android.notes;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.appwidget.formatwidget.FormatWidgetProvider;
import com.android.notes.db.DatabaseManager;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtil;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.SettingsUtil;
import com.android.notes.widget.SafeClickListener;

public class AgreementActivity extends FragmentActivity {

    private TextView contentView;
    private ViewGroup rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        rootLayout = findViewById(R.id.ly_root);
        contentView = findViewById(R.id.textContent);
        // LinkMovementMethod sends taps on clickable spans to their onClick. Without it, the
        // handlers added in buildAgreementText would never run.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(buildAgreementText(NotesUtils.getAgreementContent(this)));
        updatePadding();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window can change size or mode without a new onCreate, so the padding is worked out
        // again here.
        updatePadding();
    }

    /**
     * In multi-window mode only this activity closes. Otherwise the home screen is started over
     * it. A failure to start the home screen is only logged, so the user stays on this screen.
     */
    public void disAgree(View view) {
        NotesUtils.setAgreementAccepted(this, false);
        NotesUtils.setAgreementState(this, PrivacyUtils.AuthState.BASIC_MODE.getValue());
        boolean isInMultiWindowModeReflect = DisplayUtils.isInMultiWindowMode(this);
        if (isInMultiWindowModeReflect) {
            LogUtil.d("AgreementActivity", "isInMultiWindowModeReflect");
            finish();
        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(homeIntent);
            } catch (Exception e) {
                LogUtil.i("AgreementActivity", "startActivity error : " + e.getMessage());
            }
        }
    }

    /**
     * All agreement flags are written before the main screen is started and services, the account
     * and modules are initialised. Keep this order.
     */
    public void agree(View view) {
        NotesUtils.setAgreementAccepted(this, true);
        NotesUtils.setAgreementConfirmed(this, true);
        NotesUtils.onAgreementAccepted(this);
        SettingsUtil.setUserAgreed(this, true);
        // Only written on accept. disAgree leaves the database untouched.
        DatabaseManager.getInstance().update(this, 1, 1);
        NotesUtils.setAgreementState(this, 1);
        // Notes is started before finish() so it takes this screen's place.
        startActivity(new Intent(this, Notes.class));
        NotesApplication.getInstance().startServices();
        NotesApplication.getInstance().initAccountManager();
        NotesApplication.getInstance().initModules();
        finish();
        // The component is set, so the APPWIDGET_UPDATE broadcast is explicit and goes only to
        // FormatWidgetProvider.
        Intent intent = new Intent();
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.setPackage("com.android.notes");
        intent.setComponent(new ComponentName(this, FormatWidgetProvider.class));
        sendBroadcast(intent);
    }

    /**
     * Starts this screen from any FragmentActivity.
     */
    public static void launch(FragmentActivity activity) {
        activity.startActivity(new Intent(activity,AgreementActivity.class));
    }

    /**
     * The compact layout applies only in multi-window mode when the window is not expanded: root
     * top and bottom become 36dp and 18dp, and the text bottom 12dp. Otherwise they are 170dp,
     * 48dp and 32dp. Left and right padding and the text's top padding are kept as they are.
     */
    private void updatePadding() {
        boolean isCompact = DisplayUtils.isInMultiWindowMode(this) && !DisplayUtils.isWindowExpanded(this);
        if (isCompact) {
            rootLayout.setPadding(rootLayout.getPaddingLeft(), DisplayUtils.dp2px(this, 36),
                    rootLayout.getPaddingRight(), DisplayUtils.dp2px(this, 18));
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    contentView.getPaddingRight(), DisplayUtils.dp2px(this, 12));
        } else {
            rootLayout.setPadding(rootLayout.getPaddingLeft(), DisplayUtils.dp2px(this, 170),
                    rootLayout.getPaddingRight(), DisplayUtils.dp2px(this, 48));
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    contentView.getPaddingRight(), DisplayUtils.dp2px(this, 32));
        }
    }

    /**
     * Parses the HTML and replaces every URLSpan with a click handler over the same range, so
     * links act inside the app instead of opening a URL. Empty content is returned without
     * parsing.
     */
    private SpannableStringBuilder buildAgreementText(String content) {
        LogUtil.d("AgreementActivity", "text : " + content);

        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder(content);
        }
        Spanned agreementSpannedStr = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        // If Html.fromHtml gives back a different Spanned type, its spans cannot be edited in
        // place. The raw content, markup included, is shown as plain text.
        if (!(agreementSpannedStr instanceof SpannableStringBuilder)) {
            return new SpannableStringBuilder(content);
        }
        // One Intent is shared by all spans. Each click sets both extras, so a value left by an
        // earlier click never carries over.
        final Intent intent = new Intent(this, UserInstructionsActivity.class);
        SpannableStringBuilder spannedStr = (SpannableStringBuilder) agreementSpannedStr;
        int strLength = spannedStr.length();
        Object[] urlTypes = spannedStr.getSpans(0, strLength, URLSpan.class);
        if (urlTypes == null || urlTypes.length == 0) {
            return spannedStr;
        }
        for (Object type : urlTypes) {
            int start = spannedStr.getSpanStart(type);
            int end = spannedStr.getSpanEnd(type);
            if (type instanceof URLSpan) {
                URLSpan urlSpan = (URLSpan) type;
                final String url = urlSpan.getURL();
                // The URLSpan is removed so the default URL handling does not also run for the
                // same range.
                spannedStr.removeSpan(type);
                spannedStr.setSpan(new SafeClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link targets are keywords, not web addresses. "user.agreement" and
                        // "privacy.policy" open UserInstructionsActivity with the matching flag.
                        // "permission.explain" shows the permission dialog. Any other value only
                        // clears the highlight.
                        if ("user.agreement".equals(url)) {
                            intent.putExtra("is_serviceAgreement", true);
                            intent.putExtra("is_privacyPolicy", false);
                            startActivity(intent);
                        } else if ("privacy.policy".equals(url)) {
                            intent.putExtra("is_privacyPolicy", true);
                            intent.putExtra("is_serviceAgreement", false);
                            startActivity(intent);
                        } else if ("permission.explain".equals(url)) {
                            NotesUtils.showPermissionExplain(AgreementActivity.this, null);
                        }
                        // A transparent highlight colour removes the tint that stays on a tapped
                        // link.
                        if (v instanceof TextView) {
                            ((TextView) v).setHighlightColor(
                                getResources().getColor(android.R.color.transparent));
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannedStr;
    }
}
