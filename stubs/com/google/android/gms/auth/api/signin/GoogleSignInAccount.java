/*
 * Stand-in for Google sign-in's account: a plain Parcelable with the account's id and email.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Keeps only id and email, as public fields written as two strings; the Play services class
 * carries more account data behind getters.
 */
public final class GoogleSignInAccount implements Parcelable {
    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new Parcelable.Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel parcel) {
            return new GoogleSignInAccount(parcel.readString(), parcel.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };

    public final String id;
    public final String email;

    public GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.email);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GoogleSignInAccount && Objects.equals(this.id, ((GoogleSignInAccount) other).id) && Objects.equals(this.email, ((GoogleSignInAccount) other).email);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.email);
    }
}
