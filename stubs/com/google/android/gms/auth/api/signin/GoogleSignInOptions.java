// Stand-in for Google Sign-In's options (a sign-in service is not rebuilt here): it keeps what the
// builder is given, and the sign-in intent carries it.
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

public class GoogleSignInOptions {
    final Bundle values;

    GoogleSignInOptions(Bundle values) {
        this.values = values;
    }

    public static final class Builder {
        private final Bundle values = new Bundle();

        public Builder requestEmail() {
            values.putBoolean("requestEmail", true);
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            values.putString("serverClientId", serverClientId);
            return this;
        }

        public Builder setAccountName(String accountName) {
            values.putString("accountName", accountName);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new Bundle(values));
        }
    }
}
