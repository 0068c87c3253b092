package accessibility;

import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.R;

/** What talkback says for the account header of the "my" page. */
public class AccessibilityTextHelper {

    /** The nickname and the (masked) phone number, whichever are known. */
    public static String getAccountDescription(String nickname, String phone) {
        if (TextUtils.isEmpty(nickname)) {
            return TextUtils.isEmpty(phone) ? "" : phone;
        }
        return TextUtils.isEmpty(phone) ? nickname : nickname + ", " + phone;
    }

    public static String getLoginDescription() {
        return NotesApplication.getInstance().getString(R.string.click_msg_login);
    }
}
