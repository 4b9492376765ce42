/*
 * Runs one Android account through its life cycle under Robolectric. The test checks that the app
 * declares an authenticator service, then creates the account, looks it up, refuses a duplicate
 * and removes it through UserAuthentication.
 */
package com.alvirio.fitnesscoach.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAuthenticationTest {
    @Test
    public void accountIsCreatedOnceFoundAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's authenticator is registered for the account type.
        assertNotNull(context.getPackageManager().resolveService(
                new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(context.getPackageName()), 0));

        UserAuthentication authentication = new UserAuthentication();
        assertTrue(authentication.createAccount(context, "anna", "secret"));
        Account account = authentication.getAccount(context);
        // getAccount returns the account under the type com.vay.vay, keeping the name it was
        // created with.
        assertEquals(new Account("anna", "com.vay.vay"), account);
        // A second createAccount for the same name gives false, even with a different password.
        assertFalse(authentication.createAccount(context, "anna", "other"));
        assertTrue(authentication.removeAccount(context, account));
        // Once the only account is removed, the lookup gives null rather than throwing.
        assertNull(authentication.getAccount(context));
    }
}
