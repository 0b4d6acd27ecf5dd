// Stand-in for Google Play services' CredentialRequest: the kinds of saved credential asked for.
package com.google.android.gms.auth.api.credentials;

import java.util.Arrays;
import java.util.List;

public class CredentialRequest {
    final List<String> accountTypes;

    CredentialRequest(List<String> accountTypes) {
        this.accountTypes = accountTypes;
    }

    public static final class Builder {
        private List<String> accountTypes = Arrays.asList();

        /**
         * The flag is dropped here; Play services' request keeps it.
         */
        public Builder setPasswordLoginSupported(boolean supported) {
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = Arrays.asList(accountTypes);
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(accountTypes);
        }
    }
}
