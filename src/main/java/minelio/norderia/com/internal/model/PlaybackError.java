/*
 * Describes why playback or extraction failed: a numeric error code, an alternative URL, a custom
 * message and whether that custom error may be retried. It is built either from a code alone or
 * from JSON, and toJson writes the four keys that the JSON constructor reads. getErrorName turns
 * the code into a symbolic name.
 */
package minelio.norderia.com.internal.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackError {

    /**
     * Starts as an empty string, so an instance built from a code alone returns "" from getAltUrl
     * rather than null, while customErrorMessage stays null.
     */
    private String altUrl = "";
    private String customErrorMessage;
    protected int errorCode;
    private boolean customErrorRetriable;

    public PlaybackError(int errorCode){
        this.errorCode = errorCode;
    }

    public PlaybackError(JSONObject object){
        altUrl = object.optString("altUrl");
        customErrorMessage = object.optString("customErrorMessage");
        // A missing "errorCode" key reads as 0, which getErrorName reports as "invalid error
        // code"; missing string keys read as empty strings.
        errorCode = object.optInt("errorCode");
        customErrorRetriable = object.optBoolean("customErrorRetriable");
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the same value as getErrorCode, and getCustomMessage likewise mirrors
     * getCustomErrorMessage.
     */
    public int getCode() {
        return errorCode;
    }

    public String getCustomMessage() {
        return customErrorMessage;
    }

    public String getAltUrl() {
        return altUrl;
    }

    public String getCustomErrorMessage() {
        return customErrorMessage;
    }

    public boolean isCustomErrorRetriable() {
        return customErrorRetriable;
    }

    public void toJson(JSONObject object) throws JSONException {
        object.put("altUrl", altUrl);
        object.put("customErrorMessage", customErrorMessage);
        object.put("errorCode", errorCode);
        object.put("customErrorRetriable", customErrorRetriable);
    }

    public String getErrorName(){
        // Codes 1 to 15 map to names; anything else falls to the default, so 0, a negative code or
        // 16 all give "invalid error code".
        switch (errorCode){
            case 1:
                return "NO_INTERNET";
            case 2:
                return "UNSUPPORTED_URL";
            case 3:
                return "AGE_RESTRICTED_VIDEO_SIGN_IN";
            case 4:
                return "AGE_RESTRICTED_VIDEO_IMPOSSIBLE";
            case 5:
                return "PAID_CONTENT";
            case 6:
                return "COUNTRY_BAN";
            case 7:
                return "UNSUPPORTED_STREAM_PROTOCOL";
            case 8:
                return "EXTRACTION_FAILED";
            case 9:
                return "UNKNOWN_ERROR";
            case 10:
                return "MEDIA_UNAVAILABLE";
            case 11:
                return "ALT_PROVIDER";
            case 12:
                return "CUSTOM_PAGE_ERROR";
            case 13:
                return "SUSPICIOUS_IP";
            case 14:
                return "LOGIN_REQUIRED";
            case 15:
                return "UNAVAILABLE_OR_REMOVED_CONTENT";
            default:
                return "invalid error code";
        }
    }
}
