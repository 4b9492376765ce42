/*
 * Manages accounts of a single account type through the system AccountManager. Each method fetches
 * the service first and returns null or false when it is unavailable.
 */
package com.alvirio.fitnesscoach.business;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.logging.Logger;

public class UserAuthentication {
    private final static String accountType = "com.vay.vay";
    private final static Logger logger = Logger.getLogger(UserAuthentication.class.getName());

    public Account getAccount(Context context) {
        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        if (accountManager == null) {
            logger.severe("Could not access Account service!");
            return null;
        }

        // Only accounts of this type are returned. When several exist, only the first is used.
        Account[] accounts = accountManager.getAccountsByType(accountType);
        if (accounts.length == 0) {
            return null;
        }
        // Currently we don't support multiple accounts
        return accounts[0];
    }

    public boolean createAccount(Context context, String user, String password) {
        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        if (accountManager == null) {
            return false;
        }

        // addAccountExplicitly returns false when the account cannot be added, such as when it
        // already exists. No user data is attached.
        return accountManager.addAccountExplicitly(new Account(user, accountType), password,null);
    }

    public boolean removeAccount(Context context, Account account) {
        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        if (accountManager == null) {
            return false;
        }

        // Returns whether the account was actually removed.
        return accountManager.removeAccountExplicitly(account);
    }
}
