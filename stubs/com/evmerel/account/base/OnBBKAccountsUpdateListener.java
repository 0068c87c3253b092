package com.evmerel.account.base;

import android.accounts.Account;

/** Stand-in for the account SDK's listener for sign-in and sign-out. */
public interface OnBBKAccountsUpdateListener {
    void onAccountsUpdated(Account[] accounts);
}
