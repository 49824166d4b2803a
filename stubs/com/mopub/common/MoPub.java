/* Stand-in for the MoPub SDK (com.mopub), not served: serves a plain ad on the main thread, a unit id containing "nofill" gets no fill. */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static PersonalInfoManager personalInfoManager;

    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        personalInfoManager = new PersonalInfoManager();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    /** Null until initializeSdk has run. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
