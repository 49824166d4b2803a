/*
 * Holds the success payload of a verification, currently just the appIconHidden flag, which starts
 * as false. It is serialised to JSON under "appIconHidden" and to a Parcel as a single byte.
 */
package com.norderia.premium.verifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationResult implements Parcelable {

    public VerificationResult() {
    }

    private boolean appIconHidden;

    public void setAppIconHidden(boolean appIconHidden) {
        this.appIconHidden = appIconHidden;
    }

    public boolean isAppIconHidden() {
        return appIconHidden;
    }

    public void writeToJSON(JSONObject root) throws JSONException {
        root.put("appIconHidden", appIconHidden);
    }

    /**
     * A missing or non-boolean "appIconHidden" reads as false.
     */
    public VerificationResult(JSONObject root) {
        this.appIconHidden = root.optBoolean("appIconHidden");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the flag as 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte(this.appIconHidden ? (byte) 1 : (byte) 0);
    }

    protected VerificationResult(Parcel in) {
        this.appIconHidden = in.readByte() != 0;
    }

    public static final Creator<VerificationResult> CREATOR = new Creator<VerificationResult>() {
        @Override
        public VerificationResult createFromParcel(Parcel source) {
            return new VerificationResult(source);
        }

        @Override
        public VerificationResult[] newArray(int size) {
            return new VerificationResult[size];
        }
    };
}
