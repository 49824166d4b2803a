/*
 * Wraps the outcome of one verification: either a VerificationResult with status true, or a
 * VerificationError with status false. It can be built directly from either object or converted
 * from a ValidationResult. It round-trips through JSON and Parcel, delegating each nested object
 * to that object's own writer and reader.
 */
package com.norderia.premium.verifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norderia.premium.ValidationResult;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationResponse implements Parcelable {

    private boolean status;
    private VerificationError verificationError;
    private VerificationResult verificationResult;

    public VerificationResponse(VerificationResult verificationResult) {
        this.verificationResult = verificationResult;
        this.status = true;
    }

    public VerificationResponse(VerificationError verificationError) {
        this.verificationError = verificationError;
        this.status = false;
    }

    /**
     * On success it creates a fresh VerificationResult whose appIconHidden is false. On failure it
     * maps the failure code to a VerificationError and leaves the result null.
     */
    public VerificationResponse(ValidationResult validationResult) {
        if (validationResult.getStatus()) {
            this.status = true;
            this.verificationResult = new VerificationResult();
        } else {
            int errorCode;
            switch (validationResult.getFailureCode()) {
                // failure code 1 is reported as a network failure
                case 1:
                    errorCode = VerificationError.ErrorCodes.NETWORK_ERROR;
                    break;
                default:
                    // Every other failure code becomes NOT_LICENCED (981). So a converted error is
                    // retryable only when the failure code was 1, which maps to NETWORK_ERROR
                    // (989).
                    errorCode = VerificationError.ErrorCodes.NOT_LICENCED;
                    break;
            }
            this.verificationError = new VerificationError(errorCode);
        }
    }


    public VerificationError getVerificationError() {
        return verificationError;
    }

    public VerificationResult getVerificationResult() {
        return verificationResult;
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Status is always written; each nested object is written under its key only when non-null. A
     * response therefore normally produces exactly one of the two nested keys.
     */
    public void writeToJSON(JSONObject root) throws JSONException {
        root.put("status", status);
        if (verificationResult != null) {
            JSONObject item = new JSONObject();
            verificationResult.writeToJSON(item);
            root.put("verificationResult", item);
        }
        if (verificationError != null) {
            JSONObject item = new JSONObject();
            verificationError.writeToJSON(item);
            root.put("verificationError", item);
        }
    }

    /**
     * A missing "status" reads as false, and a missing nested key leaves that field null. Either
     * getter can therefore return null, so callers should check getStatus before using the
     * matching object.
     */
    public VerificationResponse(JSONObject root) {
        this.status = root.optBoolean("status");

        JSONObject verificationResultJSON = root.optJSONObject("verificationResult");
        this.verificationResult = verificationResultJSON == null ? null : new VerificationResult(verificationResultJSON);

        JSONObject verificationErrorJSON = root.optJSONObject("verificationError");
        this.verificationError = verificationErrorJSON == null ? null : new VerificationError(verificationErrorJSON);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status goes in as one byte. writeParcelable records a null marker for a null field, so
        // either nested object may be absent.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.verificationResult, flags);
        dest.writeParcelable(this.verificationError, flags);
    }

    /**
     * Reads in the same order as writeToParcel, passing each nested class's loader so the right
     * CREATOR is found.
     */
    protected VerificationResponse(Parcel in) {
        this.status = in.readByte() != 0;
        this.verificationResult = in.readParcelable(VerificationResult.class.getClassLoader());
        this.verificationError = in.readParcelable(VerificationError.class.getClassLoader());
    }

    public static final Creator<VerificationResponse> CREATOR = new Creator<VerificationResponse>() {
        @Override
        public VerificationResponse createFromParcel(Parcel source) {
            return new VerificationResponse(source);
        }

        @Override
        public VerificationResponse[] newArray(int size) {
            return new VerificationResponse[size];
        }
    };
}
