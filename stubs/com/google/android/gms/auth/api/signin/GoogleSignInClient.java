// Stand-in for Google Sign-In's client (a sign-in service is not rebuilt here). Its sign-in intent
// is for the sign-in screen, absent here, and carries the options; it keeps no signed-in session,
// so a silent sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtras(options.values);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<>(null, new IllegalStateException("No signed-in session"));
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
