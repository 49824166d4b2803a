package com.norderia.premium;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable validation outcome made of a success flag and a failure code, with NO_ERROR being
 * -1. writeToParcel writes the flag as one byte and then the code as an int. The Parcel
 * constructor reads them back in that same order, so the two must always change together. CREATOR
 * is what the communicator's proxy uses to rebuild a result from a reply.
 */
public class ValidationResult implements Parcelable {

    public static final int NO_ERROR = -1;
    public static final int AUTHENTICATION_ERROR = 2;
    public static final int NETWORK_ERROR = 1;
    public static final int OTHER_ERROR = 3;

    boolean status;
    int failureCode;

    ValidationResult(boolean status, int failureCode){
        this.status = status;
        this.failureCode = failureCode;
    }

    public boolean getStatus() {
        return status;
    }

    public int getFailureCode() {
        return failureCode;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (status ? 0x01 : 0x00));
        out.writeInt(failureCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ValidationResult> CREATOR = new Creator<ValidationResult>() {
        @Override
        public ValidationResult createFromParcel(Parcel in) {
            return new ValidationResult(in);
        }

        @Override
        public ValidationResult[] newArray(int size) {
            return new ValidationResult[size];
        }
    };

    protected ValidationResult(Parcel in) {
        status = in.readByte() != 0x00;
        failureCode = in.readInt();
    }
}
