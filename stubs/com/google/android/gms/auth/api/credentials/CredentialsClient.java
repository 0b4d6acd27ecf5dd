// Stand-in for Google Play services' CredentialsClient (a sign-in service is not rebuilt here).
// It answers a request for Google credentials from the device's Google accounts in Android's
// AccountManager: one account is the credential; several need the user to choose, through a
// resolvable failure whose intent is for the credentials picker, absent here, offering them in the
// extra EXTRA_CREDENTIALS; none is a failure. Saved passwords are not kept.
package com.google.android.gms.auth.api.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class CredentialsClient {
    private static final String ACTION_PICK_CREDENTIAL = "com.google.android.gms.auth.api.credentials.PICKER";
    private static final String EXTRA_CREDENTIALS = "credentials";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private final Activity activity;

    CredentialsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<CredentialRequestResponse> request(CredentialRequest request) {
        Account[] accounts = request.accountTypes.contains(IdentityProviders.GOOGLE)
                ? AccountManager.get(activity).getAccountsByType(GOOGLE_ACCOUNT_TYPE)
                : new Account[0];
        ArrayList<Credential> credentials = new ArrayList<>();
        for (Account account : accounts) {
            credentials.add(new Credential(account.name, IdentityProviders.GOOGLE));
        }
        if (credentials.size() == 1) {
            return new Task<>(new CredentialRequestResponse(credentials.get(0)), null);
        }
        if (credentials.size() > 1) {
            Intent chooser = new Intent(ACTION_PICK_CREDENTIAL).putParcelableArrayListExtra(EXTRA_CREDENTIALS, credentials);
            return new Task<>(null, new ResolvableApiException("Choose an account", chooser));
        }
        return new Task<>(null, new IllegalStateException("No saved credential"));
    }
}
