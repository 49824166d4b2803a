package com.welrabex.videoderbeta.appinit;

import android.content.Context;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.DeviceIdProvider;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.io.IOException;
import java.util.UUID;

/**
 * Critical: a failure stops startup with the Retry dialog.
 */
class AdIdTask extends AsyncOperation implements CriticalTask {

    AdIdTask(Context context) {
        super(context, null);
    }

    @Override
    protected Object runInBackground() {
        return loadAdId();
    }

    protected InitResult loadAdId() {
        try {
            // An id already stored is kept. Success needs a non-blank, valid id; every other path
            // returns Error 4, which has no text of its own.
            if (DeviceIdProvider.getDeviceId() == null) {
                storeAdId();
            }
            if (!AppUtils.StringUtils.isBlankOrInvalid(DeviceIdProvider.getDeviceId())) {
                return new InitResult(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new InitResult(new Error(4), this);
    }

    private void storeAdId() throws IOException {
        String adId = "";
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = info.getId();
            // A null or empty advertising id, or any exception from Play Services, falls back to a
            // random UUID.
            if (adId == null || adId.length() == 0) {
                adId = UUID.randomUUID().toString();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            // assign a random Guid if not able to generate using Google Play Services.
            adId = UUID.randomUUID().toString();
        }
        // The same id becomes the Crashlytics user identifier and the stored device UUID.
        Crashlytics.setUserIdentifier(adId);
        AppPreferences.setDeviceUuid(adId);
    }


    @Override
    public boolean isCritical() {
        return true;
    }
}
