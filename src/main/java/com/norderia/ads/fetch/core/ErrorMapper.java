/*
 * Translates each ad network's own error forms into the shared FetchError codes used across the
 * fetchers. It takes message strings, numeric codes and SDK enums. Several sources collapse onto
 * the same few codes: -99 unknown, -93 no fill, -94 network error, -97 timed out, -88 wrong
 * config, -83 server error, -82 internal error, -92 invalid request, plus a few single-use ones.
 * Each call builds a new FetchError, so callers may keep or change the result freely. Anything not
 * recognised falls back to -99.
 */
package com.norderia.ads.fetch.core;

import java.util.Locale;

import com.appnext.core.AppnextError;
import com.norderia.ads.other.InternalUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;

public class ErrorMapper {
    /**
     * Matches the message text exactly and case-sensitively, so a message with different wording
     * or casing falls to the default -99.
     */
    public static FetchError fromAppnextError(AppnextError error) {
        // An absent or rejected message gets -99 before the switch, which also keeps a null string
        // out of the string switch, where it would throw.
        if (InternalUtils.isInvalidString(error.getErrorMessage())) {
            return new FetchError("unknwon message", -99);
        } else {
            switch (error.getErrorMessage()) {
                case "No Ads":
                    return new FetchError("no fill", -93);
                case "Connection Error":
                    return new FetchError("network error", -94);
                case "Internal error":
                    return new FetchError("internal error", -82);
                case "No market installed on the device":
                    return new FetchError("no app store installed", -79);
                case "Timeout":
                    return new FetchError("timed out", -97);
                case "Null context":
                    return new FetchError("wrong config", -88);
                // A slow connection is reported the same way as a failed connection, -94.
                case "Too Slow Connection":
                    return new FetchError("network error", -94);
                default:
                    return new FetchError("unknwon message", -99);
            }
        }
    }

    /**
     * Takes numeric codes from a source where most negative values signal failure. 204 is the only
     * positive code handled and means no fill. For example, -201 and -702 both become -88, and
     * -400 becomes -83.
     */
    public static FetchError fromErrorCode(int errorCode) {
        switch (errorCode) {
            case -200:
                return new FetchError("wrong config", -88);
            case -202:
                return new FetchError("wrong config", -88);
            case -201:
                return new FetchError("wrong config", -88);
            case -400:
                return new FetchError("server error", -83);
            case -300:
                return new FetchError("wrong config", -88);
            case -500:
                return new FetchError("server error", -83);
            case -600:
                return new FetchError("unknwon message", -99);
            case -700:
                return new FetchError("unknwon message", -99);
            case -702:
                return new FetchError("wrong config", -88);
            case -800:
                return new FetchError("server error", -83);
            case -900:
                return new FetchError("server error", -83);
            case -22:
                return new FetchError("wrong config", -88);
            case -7:
                return new FetchError("wrong config", -88);
            case -8:
                return new FetchError("wrong config", -88);
            case -6:
                return new FetchError("wrong config", -88);
            case 204:
                return new FetchError("no fill", -93);
            case -102:
                return new FetchError("timed out", -97);
            case -103:
                return new FetchError("network error", -94);
            case -1:
                return new FetchError("unknwon message", -99);
            default:
                return new FetchError("unknwon message", -99);
        }
    }

    /**
     * Matching is a case-insensitive substring test: "x_exception_return_empty" upper-cases under
     * Locale.ROOT to contain the marker and yields -93. The argument must be non-null or the call
     * throws.
     */
    public static FetchError fromMessage(String errorMessage) {
        if (errorMessage.toUpperCase(Locale.ROOT).contains("EXCEPTION_RETURN_EMPTY")) {
            return new FetchError("no fill", -93);
        } else {
            return new FetchError("unknwon message", -99);
        }
    }

    /***
     * Returns FetchError from NativeErrorCode of MoPub Native ad
     * @param nativeErrorCode
     * @return FetchError
     */
    public static FetchError fromNativeError(NativeErrorCode nativeErrorCode) {
        // A null code gets -99 instead of failing in the switch.
        if (nativeErrorCode == null) {
            return new FetchError("unknwon message", -99);
        }
        switch (nativeErrorCode) {
            // A success value passed here is not an error, so it is reported as unknown rather
            // than guessed at.
            case AD_SUCCESS:
                return new FetchError("unknwon message", -99);
            case EMPTY_AD_RESPONSE:
                return new FetchError("no fill", -93);
            case INVALID_RESPONSE:
                return new FetchError("server error", -83);
            // An image download failure is grouped with configuration errors as -88, not with
            // network errors.
            case IMAGE_DOWNLOAD_FAILURE:
                return new FetchError("wrong config", -88);
            case INVALID_REQUEST_URL:
                return new FetchError("invalid request", -92);
            case UNEXPECTED_RESPONSE_CODE:
                return new FetchError("server error", -83);
            case SERVER_ERROR_RESPONSE_CODE:
                return new FetchError("server error", -83);
            case CONNECTION_ERROR:
                return new FetchError("network error", -94);
            case UNSPECIFIED:
                return new FetchError("unknwon message", -99);
            case NETWORK_INVALID_REQUEST:
                return new FetchError("invalid request", -92);
            // Native timeouts map to -97 "timed out", while fromMoPubError maps its
            // NETWORK_TIMEOUT to -94 "network error".
            case NETWORK_TIMEOUT:
                return new FetchError("timed out", -97);
            case NETWORK_NO_FILL:
                return new FetchError("no fill", -93);
            case NETWORK_INVALID_STATE:
                return new FetchError("wrong config", -88);
            case NATIVE_RENDERER_CONFIGURATION_ERROR:
                return new FetchError("wrong config", -88);
            case NATIVE_ADAPTER_CONFIGURATION_ERROR:
                return new FetchError("wrong config", -88);
            case NATIVE_ADAPTER_NOT_FOUND:
                return new FetchError("wrong config", -88);
            default:
                return new FetchError("unknwon message", -99);
        }
    }

    /***
     * Returns FetchError from MoPubErrorCode
     * @param errorCode
     * @return FetchError
     */
    public static FetchError fromMoPubError(MoPubErrorCode errorCode) {
        if (errorCode == null) {
            return new FetchError("unknwon message", -99);
        }
        switch (errorCode) {
            case AD_SUCCESS:
                return new FetchError("unknwon message", -99);
            case DO_NOT_TRACK:
                return new FetchError("unknwon message", -99);
            case UNSPECIFIED:
                return new FetchError("unknwon message", -99);
            case NO_FILL:
                return new FetchError("no fill", -93);
            // -78 is produced only here, and only for this value.
            case WARMUP:
                return new FetchError("sdk warming up", -78);
            case SERVER_ERROR:
                return new FetchError("server error", -83);
            case INTERNAL_ERROR:
                return new FetchError("internal error", -82);
            case CANCELLED:
                return new FetchError("unknwon message", -99);
            case NO_CONNECTION:
                return new FetchError("network error", -94);
            case ADAPTER_NOT_FOUND:
                return new FetchError("wrong config", -88);
            case ADAPTER_CONFIGURATION_ERROR:
                return new FetchError("wrong config", -88);
            case EXPIRED:
                return new FetchError("wrong config", -88);
            case NETWORK_TIMEOUT:
                return new FetchError("network error", -94);
            case NETWORK_NO_FILL:
                return new FetchError("no fill", -93);
            case NETWORK_INVALID_STATE:
                return new FetchError("wrong config", -88);
            case MRAID_LOAD_ERROR:
                return new FetchError("wrong config", -88);
            case VIDEO_CACHE_ERROR:
                return new FetchError("wrong config", -88);
            case VIDEO_DOWNLOAD_ERROR:
                return new FetchError("wrong config", -88);
            // -80 is produced only by this value in this class.
            case GDPR_DOES_NOT_APPLY:
                return new FetchError("no user consent", -80);
            case REWARDED_CURRENCIES_PARSING_ERROR:
                return new FetchError("internal error", -82);
            case REWARD_NOT_SELECTED:
                return new FetchError("wrong config", -88);
            case VIDEO_NOT_AVAILABLE:
                return new FetchError("no fill", -93);
            case VIDEO_PLAYBACK_ERROR:
                return new FetchError("internal error", -82);
            default:
                return new FetchError("unknwon message", -99);
        }
    }

    /**
     * Used where a caller has no further detail; gives the same -99 as the defaults above.
     */
    public static FetchError unknownError() {
        return new FetchError("unknwon message", -99);
    }

    // Maps numeric load error codes 0-3
    public static FetchError fromInternalCode(int internalCode) {
        // Any code outside 0 to 3, including negatives, gets -99.
        switch (internalCode) {
            case 0:
                return new FetchError("internal error", -82);
            case 1:
                return new FetchError("invalid request", -92);
            case 2:
                return new FetchError("network error", -94);
            case 3:
                return new FetchError("no fill", -93);
            default:
                return new FetchError("unknwon message", -99);
        }
    }

}
