// Stand-in for Google Play services' CredentialRequestResponse.
package com.google.android.gms.auth.api.credentials;

/**
 * Wraps one credential, set at construction and returned by getCredential.
 */
public class CredentialRequestResponse {
    private final Credential credential;

    CredentialRequestResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
