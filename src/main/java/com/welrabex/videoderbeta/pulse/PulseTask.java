/*
 * Sends a device pulse form to the app's API. The form carries the installed APK's MD5, the build
 * brand, manufacturer and model, the Firebase token, the time zone, the carrier name, a premium
 * flag and any stored YouTube name, email and image link. sendPulse() runs synchronously from
 * PulseService or in the background through AsyncOperation, and it records in AppPreferences
 * whether a pulse is still pending and whether one has been accepted. When the server reports the
 * Firebase token as invalid, the instance ID is deleted and a new token is requested.
 */
package com.welrabex.videoderbeta.pulse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.network.ApiResponse;
import com.welrabex.videoderbeta.network.RequestHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.account.YtUserInfo;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class PulseTask extends AsyncOperation {

    public PulseTask(Context context) {
        // Keeps the application context rather than the caller's, so the task does not hold on to
        // the starting service or activity.
        super(context.getApplicationContext(), null);
    }

    @Override
    protected Object runInBackground() {
        return sendPulse();
    }

    protected Void sendPulse() {
        // Until the remote config exists, nothing is sent and the pending flag is left untouched.
        if (RemoteConfig.getInstance() == null) return null;
        // Mark the pulse as pending until the server has answered
        if (!AppUtils.NetworkUtils.isNetworkAvailable(context)) {
            AppPreferences.setPulsePending(true);
            return null;
        }
        // Cleared before the request and set again below only when fetch returns null, so a
        // response with a false status leaves it cleared.
        AppPreferences.setPulsePending(false);

        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        try {
            // The checksum is optional: any failure reading the package or hashing the file is
            // logged, and the field is left out.
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            String apkPath = applicationInfo.publicSourceDir;
            formBodyBuilder.add("appChecksum", AppUtils.FileUtils.getFileMd5(apkPath));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Each build field is added only when non-null, so absent values are omitted rather than
        // sent.
        if (Build.BRAND != null)
            formBodyBuilder.add("brand", Build.BRAND);
        if (Build.MANUFACTURER != null)
            formBodyBuilder.add("manufacturer", Build.MANUFACTURER);
        if (Build.MODEL != null)
            formBodyBuilder.add("model", Build.MODEL);
        String token = AppPreferences.getFirebaseToken();
        if (token != null) {
            formBodyBuilder.add("firebaseToken", token);
        }
        // The time zone is sent only when it is non-empty.
        if (!TextUtils.isEmpty(VideoderUtils.getTimeZoneId(context))) {
            formBodyBuilder.add("timezone", VideoderUtils.getTimeZoneId(context));
        }

        String carrier = null;
        // Any Throwable from the telephony lookup is swallowed, so a failure only leaves the
        // carrier field out.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                carrier = manager.getNetworkOperatorName();
            }
        } catch (Throwable ignored) {
        }

        if(!AppUtils.StringUtils.isBlankOrInvalid(carrier)) {
            formBodyBuilder.add("carrier", carrier);
        }

        // Unlike the other fields, isPremium is always sent, as 1 or 0.
        formBodyBuilder.add("isPremium", AppPreferences.isPremium() ? "1" : "0");

        YtAccountInfo ytAccountInfo = YtAccountStore.loadAccountInfo(context, true);
        // YouTube fields are added only for a stored account whose user object is non-null, and
        // each only when it is not blank.
        if(ytAccountInfo != null && ytAccountInfo.hasUser()) {
            if(ytAccountInfo.getUser() != null) {
                YtUserInfo ytUserInfo = ytAccountInfo.getUser();
                String name = ytUserInfo.getName();
                String email = ytUserInfo.getEmail();
                String thumb = ytUserInfo.getImageLink();

                if(!AppUtils.StringUtils.isBlankOrInvalid(name)) {
                    formBodyBuilder.add("ytName", name);
                }
                if(!AppUtils.StringUtils.isBlankOrInvalid(email)) {
                    formBodyBuilder.add("ytEmail", email);
                }
                if(!AppUtils.StringUtils.isBlankOrInvalid(thumb)) {
                    formBodyBuilder.add("ytThumb", thumb);
                }
            }
        }

        Request request = new Request.Builder()
                .url(HttpUrl.parse(AppPreferences.getApiBaseUrl() + "/pulse"))
                .post(formBodyBuilder.build())
                .build();

        RequestHelper.RequestOptions options = new RequestHelper.RequestOptions.RequestOptionsBuilder(request)
                .policy(1)
                .cacheResult(false)
                .build();

        // A null result counts as a failed send and marks the pulse as pending again; a non-null
        // result with a false status sets neither flag.
        ApiResponse<PulseResponse> apiResponse = (ApiResponse<PulseResponse>) RequestHelper.fetch(options, new TypeToken<ApiResponse<PulseResponse>>() {
        }.getType());

        if (apiResponse != null) {
            if (apiResponse.getStatus()) {
                // Set on any accepted pulse and never cleared here.
                AppPreferences.setTaskDone("pulse_has_been_sent", true);
            }
            // getResponse() is read only when the status is true, and the token is regenerated
            // only when the reply marks it invalid.
            if (apiResponse.getStatus() && !apiResponse.getResponse().firebaseTokenValid) {
                try {
                    // Deleting the instance ID invalidates the old token, and getToken() then asks
                    // for a new one.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FirebaseInstanceId.getInstance().getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        } else {
            AppPreferences.setPulsePending(true);
        }
        return null;
    }

    /**
     * Reply body that Gson fills from isFirebaseTokenValid; the field starts true, so a reply
     * without that key counts as a valid token.
     */
    private static class PulseResponse {
        @Expose
        @SerializedName("isFirebaseTokenValid")
        boolean firebaseTokenValid = true;
    }
}
