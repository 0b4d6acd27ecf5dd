// Stand-in for Google Play services' saved Credential. The credentials picker answers with the
// picked one in the extra EXTRA_KEY.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in.readString(), in.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    /**
     * Only an id and an account type are kept here; Play services' Credential also carries a name,
     * password and profile picture.
     */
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(accountType);
    }
}
