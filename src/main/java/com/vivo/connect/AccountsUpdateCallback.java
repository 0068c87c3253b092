package com.vivo.connect;

import java.util.List;

/**
 * Told when the accounts signed in on this device change.
 */
public abstract class AccountsUpdateCallback {
    public abstract void onAccountsUpdated(List<String> accounts, boolean isLogin);
}
