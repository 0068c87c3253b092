package account;

import com.evmerel.account.base.OnUserInfoReceiveListener;

/** Who asks for the account information, and the listener that gets it. */
public class AccountInfoRequester {
    private final OnUserInfoReceiveListener listener;

    public AccountInfoRequester(OnUserInfoReceiveListener listener) {
        this.listener = listener;
    }

    public OnUserInfoReceiveListener getListener() {
        return listener;
    }
}
