/*
 * Routes an incoming link to a screen. If RemoteConfig has no instance yet, the link's data URI is
 * forwarded to ActivityInitLoader; the data-deletion link is the one exception and is dispatched
 * at once. Otherwise the link is dispatched through DeepLinkDelegate, using
 * AppDeepLinkModuleLoader. If that fails or throws, the same URI goes to ActivityMediaDetailHost,
 * or the app opens ActivityInitLoader when there is no URI. The activity finishes itself on every
 * path.
 */
package com.welrabex.videoderbeta.activities.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrabex.videoderbeta.activities.ActivityMediaDetailHost;
import com.welrabex.videoderbeta.appinit.ActivityInitLoader;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.crashlytics.android.Crashlytics;

public class ActivityDeepLink extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App not initialised yet: hand the link to the init loader first
        if (RemoteConfig.getInstance() == null && !isIntentForDataDeletion()) {
            Intent destIntent = new Intent(this, ActivityInitLoader.class);
            destIntent.setAction(Intent.ACTION_VIEW);
            destIntent.setData(getIntent().getData());
            startActivity(destIntent);
            finish();
        } else {
            DeepLinkDelegate delegate = new DeepLinkDelegate(new AppDeepLinkModuleLoader());
            boolean isSuccess = false;
            try {
                // A thrown exception is printed and reported to Crashlytics, and isSuccess stays
                // false, so the fallback below still runs.
                isSuccess = delegate.dispatchFrom(this).isSuccessful();
            } catch (Exception appEx) {
                appEx.printStackTrace();
                Crashlytics.logException(appEx);
            }

            if (!isSuccess) {
                if (getIntent().getData() != null) {
                    Intent destIntent = new Intent(this, ActivityMediaDetailHost.class);
                    destIntent.setAction(Intent.ACTION_VIEW);
                    destIntent.setData(getIntent().getData());
                    startActivity(destIntent);
                } else {
                    startActivity(new Intent(this, ActivityInitLoader.class));
                }
            }
            finish();
        }
    }

    private boolean isIntentForDataDeletion() {
        Intent intent = getIntent();
        return intent != null &&
                "videoder://delete_user_information".equals(intent.getDataString());
    }

}
