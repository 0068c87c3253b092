/*
 * Shows either the service agreement or the privacy policy. onCreate decides which one from the
 * fragment's arguments, reading the flags once. onCreateView then fills the title bar, icon,
 * heading and update line for that choice, and renders the matching bundled HTML asset as the
 * body. The asset name comes from htmlFileName, which chooses by the same flags, by the locale's
 * country and, for the privacy policy, by two bill settings.
 */
package settingpage;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.notes.R;
import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.NotesTitleView;

import java.text.DateFormat;
import java.util.Date;

/**
 * The service agreement or the privacy policy page of setting.UserInstructionsActivity and of the
 * privacy settings in split mode: the same page as the old root UserInstructionsActivity, chosen by
 * the arguments is_serviceAgreement / is_privacyPolicy or by the data URI (intent_data) path "/1"
 * or "/2".
 */
public class UserInstructionsFragment extends Fragment {
    private static final String TAG = "UserInstructionsFragment";

    private boolean isServiceAgreement;
    private boolean isPrivacyPolicy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isServiceAgreement = args.getBoolean("is_serviceAgreement", false);
            isPrivacyPolicy = args.getBoolean("is_privacyPolicy", false);
            // A data URI overrides both flags, as in the old activity.
            Uri uri = args.getParcelable("intent_data");
            // A URI replaces both flags at once. Path "/1" gives the service agreement with the
            // privacy flag cleared, "/2" the reverse, and any other path, such as "/3", clears
            // both.
            if (uri != null) {
                String path = uri.getPath();
                isServiceAgreement = "/1".equals(path);
                isPrivacyPolicy = "/2".equals(path);
                Logger.d(TAG, "host = " + uri.getHost() + ", path = " + path);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_user_instructions, container, false);
        TextView instructionText = root.findViewById(R.id.text_instruction);
        ImageView iconImage = root.findViewById(R.id.iv_policy_or_agreement);
        TextView titleText = root.findViewById(R.id.tv_policy_or_agreement);
        TextView updateText = root.findViewById(R.id.update_time);
        NotesTitleView title = root.findViewById(R.id.note_title);
        DateFormat dateFormat = DateFormat.getDateInstance();
        // The two blocks are not exclusive. If both flags are set, the privacy policy block runs
        // second and its texts replace the service agreement's.
        if (isServiceAgreement) {
            title.setCenterText(getString(R.string.service_agreement_title));
            iconImage.setImageResource(R.drawable.service_agreement);
            titleText.setText(R.string.service_agreement_title);
            // The update line is the localized label followed by a fixed timestamp, formatted in
            // the default locale's medium date style.
            updateText.setText(getResources().getString(R.string.update_time)
                    + dateFormat.format(new Date(1598889600000L)));
        }
        if (isPrivacyPolicy) {
            title.setCenterText(getString(R.string.privacy_policy_title));
            iconImage.setImageResource(R.drawable.privacy_policy);
            titleText.setText(R.string.privacy_policy_title);
            updateText.setText(getResources().getString(R.string.update_time)
                    + dateFormat.format(new Date(1618156800000L)));
        }
        title.showLeftButton();
        title.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        // Back is handed to the host activity, which decides whether the fragment is popped or the
        // activity finishes.
        title.setLeftButtonClickListener(v -> requireActivity().onBackPressed());
        title.getLeftButton().setContentDescription(getResources().getString(R.string.return_button_text));
        // The asset is read and parsed as HTML each time the view is created, so a locale change
        // picks up the other language's file.
        instructionText.setText(Html.fromHtml(StaticUtils.readAssetText(requireContext(), htmlFileName())));
        return root;
    }

    private String htmlFileName() {
        // Only the country code "US" picks an English file; any other country, for example "GB",
        // gets the zh file.
        boolean us = getResources().getConfiguration().locale.getCountry().equals("US");
        String name = "";
        if (isServiceAgreement) {
            name = us ? "user_instructions_en.html" : "user_instructions_zh.html";
        }
        if (isPrivacyPolicy) {
            // The newer privacy file is used when isAutoAccountChecked or isNotesBillRestricted
            // returns true. The original file is used only when both are false.
            if (!AutoBillUtils.isAutoAccountChecked(requireContext()) && !BillUtils.isNotesBillRestricted()) {
                name = us ? "notes_user_privacy_policy_en.html" : "notes_user_privacy_policy_zh.html";
            } else {
                name = us ? "new_notes_user_privacy_policy_en.html" : "new_notes_user_privacy_policy_zh.html";
            }
        }
        return name;
    }
}
