// Stand-in for Google Play services' saved Credential.
package com.google.android.gms.auth.api.credentials;

public class Credential {
    private final String id;
    private final String accountType;

    public Credential(String id, String accountType) {
        this.id = id;
        this.accountType = accountType;
    }

    public String getId() {
        return id;
    }

    public String getAccountType() {
        return accountType;
    }
}
