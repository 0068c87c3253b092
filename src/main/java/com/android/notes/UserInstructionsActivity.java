/*
 * Shows either the service agreement or the privacy policy as text in a titled page. The two flags
 * come from intent extras, but a data URI overrides them: path "/1" selects the agreement and "/2"
 * the policy. initViews sets the title, icon and update-time line for the chosen document.
 * loadInstructions then picks an HTML asset by document, policy version and locale country, and
 * renders it through Html.fromHtml into a TextView.
 */
package com.android.notes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.NotesTitleView;

import java.text.DateFormat;
import java.util.Date;

public class UserInstructionsActivity extends Activity {
    private boolean isServiceAgreement;
    private boolean isPrivacyPolicy;
    private FrameLayout webLayout = null;
    private TextView instructionText = null;
    private WebView webView = null;
    private WebViewClient webViewClient = null;
    /**
     * Asset name chosen in loadInstructions; it is only assigned when one of the two flags is set.
     */
    private String htmlFileName = "";
    private boolean isLoaded = false;
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        Intent intent = getIntent();
        if (intent != null) {
            isServiceAgreement = intent.getBooleanExtra("is_serviceAgreement", false);
            isPrivacyPolicy = intent.getBooleanExtra("is_privacyPolicy", false);
        }

        // A URI recomputes both flags from its path, so any path other than "/1" or "/2" clears
        // both.
        if (uri != null) {
            path = uri.getPath();
            isServiceAgreement = path.equals("/1");
            isPrivacyPolicy = path.equals("/2");
            Logger.d("UserInstructionsActivity", "host = " + uri.getHost() + ", path = " + uri.getPath() + ", query = " + uri.getQuery());
        }
        VcdAssistantUtils.noop();

        initViews();
        loadInstructions();
    }

    private void initViews() {
        setContentView(R.layout.activity_user_instructions);
        webLayout = (FrameLayout) findViewById(R.id.web_layout);
        instructionText = (TextView) findViewById(R.id.text_instruction);
        ImageView iconImage = (ImageView) findViewById(R.id.iv_policy_or_agreement);
        TextView titleText = (TextView) findViewById(R.id.tv_policy_or_agreement);
        TextView updateText = (TextView) findViewById(R.id.update_time);
        DateFormat dateFormat = DateFormat.getDateInstance();
        NotesTitleView title = (NotesTitleView) findViewById(R.id.note_title);
        // Each document's update line uses a fixed timestamp formatted in the default locale's
        // date style.
        if (isServiceAgreement) {
            title.setCenterText(getString(R.string.service_agreement_title));
            iconImage.setImageResource(R.drawable.service_agreement);
            titleText.setText(R.string.service_agreement_title);
            updateText.setText(getResources().getString(R.string.update_time)
                    + dateFormat.format(new Date(1598889600000L)));
        }

        // If both flags are set, this block runs last, so the privacy policy's title and icon win.
        if (isPrivacyPolicy) {
            title.setCenterText(getString(R.string.privacy_policy_title));
            iconImage.setImageResource(R.drawable.privacy_policy);
            titleText.setText(R.string.privacy_policy_title);
            updateText.setText(getResources().getString(R.string.update_time)
                    + dateFormat.format(new Date(1618156800000L)));
        }
        title.showLeftButton();
        title.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        // The back button only finishes the activity.
        title.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.getLeftButton().setContentDescription(getResources().getString(R.string.return_button_text));
        StaticUtils.switchViewNightMode(title.getLeftButton(), 0);
    }

    private void loadInstructions() {
        if (isServiceAgreement) {
            // Only the country code "US" selects the English file; every other country gets the
            // Chinese file.
            if (getResources().getConfiguration().locale.getCountry().equals("US")) {
                htmlFileName = "user_instructions_en.html";
            } else {
                htmlFileName = "user_instructions_zh.html";
            }
        }

        if (isPrivacyPolicy) {
            // The newer policy text is chosen when isNewPrivacyPolicy is true; otherwise the
            // original policy files are used.
            if (!isNewPrivacyPolicy()) {
                if (getResources().getConfiguration().locale.getCountry().equals("US")) {
                    htmlFileName = "notes_user_privacy_policy_en.html";
                } else {
                    htmlFileName = "notes_user_privacy_policy_zh.html";
                }
            } else {
                if (getResources().getConfiguration().locale.getCountry().equals("US")) {
                    htmlFileName = "new_notes_user_privacy_policy_en.html";
                } else {
                    htmlFileName = "new_notes_user_privacy_policy_zh.html";
                }
            }
        }

        // The asset's HTML is converted to styled text, not loaded into a WebView.
        instructionText.setText(Html.fromHtml(StaticUtils.readAssetText(this, htmlFileName)));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the load flag and empties the web container on destroy.
        isLoaded = false;
        if (webLayout != null) {
            webLayout.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private boolean isNewPrivacyPolicy() {
        // The new policy applies when auto accounting is enabled or note billing is restricted.
        return AutoBillUtils.isAutoAccountChecked(UserInstructionsActivity.this) || BillUtils.isNotesBillRestricted();
    }
}
