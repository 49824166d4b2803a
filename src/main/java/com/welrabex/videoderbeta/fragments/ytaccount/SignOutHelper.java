/*
 * Signs the user out of the account, optionally after a confirm dialog. signOut either asks first
 * or goes straight to performSignOut. That method checks the network, runs the sign-out request on
 * a BackgroundLoader and, on success, clears the media detail and home caches. The outcome reaches
 * the caller only through SignOutHost: setSignedIn receives the result, and post carries all UI
 * work.
 */
package com.welrabex.videoderbeta.fragments.ytaccount;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.config.YtConfigBus;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.fragments.media_detail.a.a.a.MediaDetailCache;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.BackgroundLoader;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.ConfirmDialog;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.impl.status.StatusResult;

import org.json.JSONObject;

public class SignOutHelper {
    /**
     * With confirm true, sign-out starts only from the dialog's confirm button. Cancelling does
     * nothing, so no request is made and the host is not called.
     */
    public void signOut(@NonNull Context context, boolean confirm, @NonNull SignOutHost host) {
        if (confirm) {
            new ConfirmDialog().show(context,
                    context.getString(R.string.sign_out_confirm_title),
                    context.getString(R.string.sign_out_confirm_content),
                    context.getString(R.string.sign_out),
                    context.getString(R.string.cancel),
                    new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            performSignOut(context, host);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            performSignOut(context, host);
        }
    }

    /**
     * Offline, no request is made. The host gets setSignedIn(false) directly on the calling
     * thread, a toast is shown, and the loader never starts.
     */
    private void performSignOut(@NonNull Context context, @NonNull SignOutHost host) {
        if (!AppUtils.NetworkUtils.isNetworkAvailable(context)) {
            host.setSignedIn(false);
            CustomToast.makeText(context, R.string.no_internet_connection).show();
            return;
        }
        new BackgroundLoader<Boolean>().load(context, context.getString(R.string.signing_out),
                new BackgroundLoader.Task<Boolean>() {

            @Override
            public Boolean doInBackground() {
                // executeSync blocks, which is why it runs inside doInBackground. A null response
                // counts as a failed sign-out.
                JSONObject res = (JSONObject) new YtApiExtractor(context,
                        new YtApiExtractor.RunParams(3, null))
                        .executeSync();
                if (res == null) return false;
                StatusResult result = StatusResult.parse(res);
                // Caches are cleared only after the parsed status reports success, so a failed
                // sign-out keeps all cached data.
                if (result.isSuccess()) {
                    MediaDetailCache.clearAll();
                    VideoderUtils.clearHomeCache(context);
                    return true;
                } else return false;
            }

            @Override
            public void onResult(final Boolean result) {
                // Both the signed-in update and the listener notification go through host.post, so
                // they run wherever the host runs posted work.
                host.post(new Runnable() {
                    @Override
                    public void run() {
                        host.setSignedIn(result);
                        // Account info is reloaded from the store and pushed to YtConfigBus
                        // listeners. Any exception here is swallowed, and setSignedIn has already
                        // run by then.
                        try {
                            YtConfigBus.getInstance().notifyListeners(YtAccountStore.loadAccountInfoOrDefault(context));
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            // The loader's own UI-thread work is routed through the same host.post.
            @Override
            public void runOnUiThread(Runnable run) {
                host.post(run);
            }
        });

    }

    /**
     * Implemented by the caller. setSignedIn is called directly on the offline path and inside a
     * posted Runnable after the request. post also carries the loader's runOnUiThread work.
     */
    public interface SignOutHost {
        void setSignedIn(boolean val);

        void post(Runnable run);
    }
}
