/*
 * Carries one licence-verification failure as an integer code plus an optional message, and moves
 * it through JSON or an Android Parcel. Each code is checked by three separate switches: one picks
 * the user-facing string resource, one decides whether a retry is offered, and one decides whether
 * a store option is shown. JSON output adds a readable label from ErrorCodeLabels, but reading
 * JSON restores only the code and the message. Parcel writing and reading must keep the same
 * order: int, then string.
 */
package com.norderia.premium.verifier.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;

import com.welrabex.videoderbeta.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import static com.norderia.premium.verifier.model.VerificationError.ErrorCodes.*;

public class VerificationError implements Parcelable {

    /**
     * The codes form the contiguous range 977 to 998. A new code must be added to the IntDef list,
     * the label map and all three switches; a switch it is missing from treats it as default.
     */
    public interface ErrorCodes {
        @IntDef({
                EXCEPTION_IN_STARTING_ACTIVITY,
                NULL_IN_ACTIVITY_RESULT,
                CANCELLED_BY_USER,
                TIMEOUT,
                NOT_LICENCED,
                RETRY,
                CHECK_ALREADY_IN_PROGRESS,
                INVALID_PACKAGE_NAME,
                INVALID_PUBLIC_KEY,
                MISSING_PERMISSION,
                NON_MATCHING_UID,
                NOT_MARKET_MANAGED,
                NETWORK_ERROR,
                INVALID_INSTALLER,
                NULL_RESPONSE_FROM_REMOTE_SERVICE,
                REMOTE_EXCEPTION,
                NO_RESPONSE_SERVICE_DISCONNECTED,
                BIND_SERVICE_RETURNED_FALSE,
                BIND_SERVICE_EXCEPTION,
                NULL_RESPONSE_AT_LAST,
                INVALID_HASH,
                UPDATE_REQUIRED,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface ErrorCode {
        }

        int EXCEPTION_IN_STARTING_ACTIVITY = 977;
        int NULL_IN_ACTIVITY_RESULT = 978;
        int CANCELLED_BY_USER = 979;
        int TIMEOUT = 980;
        int NOT_LICENCED = 981;
        int RETRY = 982;

        int CHECK_ALREADY_IN_PROGRESS = 983;
        int INVALID_PACKAGE_NAME = 984;
        int INVALID_PUBLIC_KEY = 985;
        int MISSING_PERMISSION = 986;
        int NON_MATCHING_UID = 987;
        int NOT_MARKET_MANAGED = 988;

        int NETWORK_ERROR = 989;
        int INVALID_INSTALLER = 990;
        int NULL_RESPONSE_FROM_REMOTE_SERVICE = 991;
        int REMOTE_EXCEPTION = 992;
        int NO_RESPONSE_SERVICE_DISCONNECTED = 993;
        int BIND_SERVICE_RETURNED_FALSE = 994;
        int BIND_SERVICE_EXCEPTION = 995;
        int NULL_RESPONSE_AT_LAST = 996;

        int INVALID_HASH = 997;


        int UPDATE_REQUIRED = 998;

        /**
         * An interface field, so this map is implicitly public static final and is filled once by
         * the anonymous subclass's initializer block. It holds one label per constant; any other
         * int, such as 0, looks up to null.
         */
        HashMap<Integer, String> ErrorCodeLabels = new HashMap<Integer, String>() {
            {
                put(EXCEPTION_IN_STARTING_ACTIVITY, "EXCEPTION_IN_STARTING_ACTIVITY");
                put(NULL_IN_ACTIVITY_RESULT, "NULL_IN_ACTIVITY_RESULT");
                put(CANCELLED_BY_USER, "CANCELLED_BY_USER");
                put(TIMEOUT, "TIMEOUT");
                put(INVALID_INSTALLER, "INVALID_INSTALLER");
                put(NOT_LICENCED, "NOT_LICENCED");
                put(RETRY, "RETRY");
                put(CHECK_ALREADY_IN_PROGRESS, "CHECK_ALREADY_IN_PROGRESS");
                put(INVALID_PACKAGE_NAME, "INVALID_PACKAGE_NAME");
                put(INVALID_PUBLIC_KEY, "INVALID_PUBLIC_KEY");
                put(MISSING_PERMISSION, "MISSING_PERMISSION");
                put(NON_MATCHING_UID, "NON_MATCHING_UID");
                put(NOT_MARKET_MANAGED, "NOT_MARKET_MANAGED");
                put(NETWORK_ERROR, "NETWORK_ERROR");
                put(NULL_RESPONSE_FROM_REMOTE_SERVICE, "NULL_RESPONSE_FROM_REMOTE_SERVICE");
                put(REMOTE_EXCEPTION, "REMOTE_EXCEPTION");
                put(NO_RESPONSE_SERVICE_DISCONNECTED, "NO_RESPONSE_SERVICE_DISCONNECTED");
                put(BIND_SERVICE_RETURNED_FALSE, "BIND_SERVICE_RETURNED_FALSE");
                put(BIND_SERVICE_EXCEPTION, "BIND_SERVICE_EXCEPTION");
                put(NULL_RESPONSE_AT_LAST, "NULL_RESPONSE_AT_LAST");
                put(INVALID_HASH, "INVALID_HASH");
                put(UPDATE_REQUIRED, "UPDATE_REQUIRED");
            }
        };
    }

    @ErrorCodes.ErrorCode
    private int errorCode;

    /**
     * May be null, either when built through the single-argument constructor or after
     * setExtraMessage(null).
     */
    private String extraMessage;

    /**
     * Delegates with a null message, so the error carries only its code.
     */
    public VerificationError(@ErrorCodes.ErrorCode int errorCode) {
        this(errorCode, null);
    }

    public VerificationError(@ErrorCodes.ErrorCode int errorCode, String extraMessage) {
        this.errorCode = errorCode;
        this.extraMessage = extraMessage;
    }

    @ErrorCodes.ErrorCode
    public int getErrorCode() {
        return errorCode;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    /**
     * Writes the code, its label and the message under fixed keys. With org.json, putting a null
     * value removes the key. So an unmapped code has no "errorLabel" and a null message has no
     * "extraMessage".
     */
    public void writeToJSON(JSONObject root) throws JSONException {
        root.put("errorCode", errorCode);
        root.put("errorLabel", ErrorCodes.ErrorCodeLabels.get(errorCode));
        root.put("extraMessage", extraMessage);
    }

    /**
     * Reads back only the code and the message; "errorLabel" is ignored. A missing "errorCode"
     * yields 0, which lies outside 977..998, so every switch below takes its default branch. A
     * missing message comes back as an empty string, not null.
     */
    public VerificationError(JSONObject root) {
        this.errorCode = root.optInt("errorCode");
        this.extraMessage = root.optString("extraMessage");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor below.
        dest.writeInt(this.errorCode);
        dest.writeString(this.extraMessage);
    }

    protected VerificationError(Parcel in) {
        this.errorCode = in.readInt();
        this.extraMessage = in.readString();
    }

    /**
     * Required by Parcelable so that readParcelable, as used in VerificationResponse, can rebuild
     * instances.
     */
    public static final Creator<VerificationError> CREATOR = new Creator<VerificationError>() {
        @Override
        public VerificationError createFromParcel(Parcel source) {
            return new VerificationError(source);
        }

        @Override
        public VerificationError[] newArray(int size) {
            return new VerificationError[size];
        }
    };


    /**
     * Groups codes into five messages. For example, NOT_LICENCED (981), INVALID_INSTALLER and
     * INVALID_HASH all give premium_error_2, and NETWORK_ERROR (989) gives premium_error_3. Every
     * other code, including unknown ones, gives premium_error_1.
     */
    @StringRes
    public int getErrorHumanDisplayableStringRes() {
        // This starting value is overwritten by every branch, including default.
        @StringRes int resourceId = R.string.premium_error_1;
        switch (errorCode) {
            case NOT_LICENCED:
            case INVALID_INSTALLER:
            case INVALID_HASH:
                resourceId = R.string.premium_error_2;
                break;
            case NETWORK_ERROR:
                resourceId = R.string.premium_error_3;
                break;
            case UPDATE_REQUIRED:
                resourceId = R.string.premium_error_4;
                break;
            case CANCELLED_BY_USER:
                resourceId = R.string.premium_error_5;
                break;
            case EXCEPTION_IN_STARTING_ACTIVITY:
            case NULL_IN_ACTIVITY_RESULT:
            case TIMEOUT:
            case RETRY:
            case CHECK_ALREADY_IN_PROGRESS:
            case INVALID_PACKAGE_NAME:
            case INVALID_PUBLIC_KEY:
            case MISSING_PERMISSION:
            case NON_MATCHING_UID:
            case NOT_MARKET_MANAGED:
            case NULL_RESPONSE_FROM_REMOTE_SERVICE:
            case REMOTE_EXCEPTION:
            case NO_RESPONSE_SERVICE_DISCONNECTED:
            case BIND_SERVICE_RETURNED_FALSE:
            case BIND_SERVICE_EXCEPTION:
            case NULL_RESPONSE_AT_LAST:
            default:
                resourceId = R.string.premium_error_1;
                break;
        }
        return resourceId;
    }

    /**
     * True for the activity, timeout, cancel, network and service-binding codes. False for
     * licence, installer, package, key, permission, uid, hash and update codes, and for any
     * unknown code such as 0 read from incomplete JSON.
     */
    public boolean isRetryable() {
        boolean retry;
        switch (errorCode) {
            case EXCEPTION_IN_STARTING_ACTIVITY:
            case NULL_IN_ACTIVITY_RESULT:
            case CANCELLED_BY_USER:
            case TIMEOUT:
            case RETRY:
            case CHECK_ALREADY_IN_PROGRESS:
            case NETWORK_ERROR:
            case NULL_RESPONSE_FROM_REMOTE_SERVICE:
            case REMOTE_EXCEPTION:
            case NO_RESPONSE_SERVICE_DISCONNECTED:
            case BIND_SERVICE_RETURNED_FALSE:
            case BIND_SERVICE_EXCEPTION:
            case NULL_RESPONSE_AT_LAST:

                retry = true;
                break;
            case NOT_LICENCED:
            case INVALID_INSTALLER:
            case INVALID_PACKAGE_NAME:
            case INVALID_PUBLIC_KEY:
            case MISSING_PERMISSION:
            case NON_MATCHING_UID:
            case NOT_MARKET_MANAGED:
            case UPDATE_REQUIRED:
            case INVALID_HASH:
            default:
                retry = false;
                break;
        }
        return retry;
    }

    /**
     * True only for NOT_LICENCED, INVALID_HASH and INVALID_INSTALLER, the same three codes that
     * map to premium_error_2. Every other value, known or not, returns false.
     */
    public boolean showPlaystoreOption() {
        boolean show;
        switch (errorCode) {
            case EXCEPTION_IN_STARTING_ACTIVITY:
            case NULL_IN_ACTIVITY_RESULT:
            case CANCELLED_BY_USER:
            case TIMEOUT:
            case RETRY:
            case CHECK_ALREADY_IN_PROGRESS:
            case INVALID_PACKAGE_NAME:
            case INVALID_PUBLIC_KEY:
            case MISSING_PERMISSION:
            case NON_MATCHING_UID:
            case NOT_MARKET_MANAGED:
            case UPDATE_REQUIRED:
            case NULL_RESPONSE_AT_LAST:
            case NETWORK_ERROR:
            case NULL_RESPONSE_FROM_REMOTE_SERVICE:
            case REMOTE_EXCEPTION:
            case NO_RESPONSE_SERVICE_DISCONNECTED:
            case BIND_SERVICE_RETURNED_FALSE:
            case BIND_SERVICE_EXCEPTION:


                show = false;
                break;

            case NOT_LICENCED:
            case INVALID_HASH:
            case INVALID_INSTALLER:

                show = true;
                break;
            default:
                show = false;
                break;
        }
        return show;

    }
}
