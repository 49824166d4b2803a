/*
 * Decides whether the premium unlock is valid by running local checks and then asking a validator
 * activity, or a bound validator service as a fallback, for a VerificationResponse. The background
 * runValidation blocks on a Watchdog, while onActivityResult, the service callbacks and the
 * timeout fill the shared response field. Once the wait ends that field decides the result. A
 * successful response sets the premium preference and starts a PulseTask; otherwise error 4 is
 * returned.
 */
package com.welrabex.videoderbeta.appinit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.network.ApiResponse;
import com.welrabex.videoderbeta.network.RequestHelper;
import com.welrabex.videoderbeta.pulse.PulseTask;
import com.crashlytics.android.Crashlytics;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.premium.ValidationResult;
import com.norderia.premium.ValidatorServiceCallback;
import com.norderia.premium.ValidatorServiceCommunicator;
import com.norderia.premium.verifier.model.VerificationError;
import com.norderia.premium.verifier.model.VerificationResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.watchdog.Watchdog;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class PremiumVerifier extends AsyncOperation implements CriticalTask {

    /**
     * Created in runValidation; cancel signals it to end the wait early.
     */
    private Watchdog validationPoller;
    private VerificationResponse response;
    private String fileMd5;
    /**
     * Set before binding, so any later onActivityResult is ignored once the service fallback has
     * started.
     */
    private boolean bindAttempted = false;

    PremiumVerifier(Activity activity){
        super(activity, null);
    }

    @Override
    protected Object runInBackground() {
        return runValidation();
    }

    /**
     * With RESULT_OK (-1) it uses the parcelable "verification_response" extra and falls back to
     * the bound service if that extra is absent; any other result code records error 979. It does
     * nothing once a response exists or binding was attempted.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if(response != null) return;
        if(bindAttempted) return;

        if(resultCode == -1) {
            VerificationResponse r = null;
            if(data != null && data.getExtras() != null)
                r = data.getExtras().getParcelable("verification_response");

            response = r;
            if(response == null)
                bindValidatorService();
        }
        else{
            response = new VerificationResponse(new VerificationError(979));
        }
    }

    private void bindValidatorService(){
        bindAttempted = true;
        final Intent intent = new Intent(RemoteConfig.getPremiumValidatorServiceName());
        intent.setPackage(RemoteConfig.getPremiumPackageName());
        try {
            // bindService returning false is recorded as error 994, and a thrown exception becomes
            // error 995 carrying its message.
            boolean user = context.bindService(intent, validatorConnection, Context.BIND_AUTO_CREATE);
            if(!user){
                response = new VerificationResponse(new VerificationError(994));
            }
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            response = new VerificationResponse(new VerificationError(995, e.getMessage()));
        }
    }

    /**
     * Checks run in order and stop at the first failure: the package named by RemoteConfig must
     * report version code 10 or more (else 998), have one of the two listed installers (else 990)
     * and pass verifyOnline (else 997). Only when all pass is the verifier launched. The wait runs
     * in every case, with the condition already false when a check failed.
     */
    protected InitResult runValidation(){
        try {
            if (!isPlayStoreAvailable(context)) {
                response = new VerificationResponse(new VerificationError(998));
            } else if (!isInstalledFromPlayStore()) {
                response = new VerificationResponse(new VerificationError(990));
            } else if (!verifyOnline()) {
                response = new VerificationResponse(new VerificationError(997, fileMd5));
            } else {
                launchVerifier();
            }

            // Passed to the Watchdog as 40000 ms, and onTimeout records error 980 if nothing has
            // answered by then.
            long pollInterval = TimeUnit.SECONDS.toMillis(40);

            validationPoller = new Watchdog(pollInterval, createPollerCallback());
            validationPoller.await();

            // Covers a wait that ends with no answer, for example after cancel signals the poller;
            // this becomes error 996.
            if(response == null)
                response = new VerificationResponse(new VerificationError(996));

            boolean success = response.getStatus();
            if(success){
                AppPreferences.setPremiumVersionUnlocked(true);

                new PulseTask(context).execute();
                return new InitResult(this);
            }else{
                return new InitResult(new Error(4), this);
            }
        }finally {
            // Unbinds on every exit path and clears the field, so cancel does not unbind a second
            // time; exceptions from unbinding are logged and swallowed.
            try {
                if(validatorConnection != null) {
                    context.unbindService(validatorConnection);
                    validatorConnection = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Crashlytics.logException(e1);
            }
        }
    }

    /**
     * Posts the launch to the provider's mainHandler instead of starting the activity on the
     * calling thread, and falls back to binding the service if starting throws. The cast holds
     * because the context is the Activity given to the constructor.
     */
    private void launchVerifier(){
        DependencyProvider.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(RemoteConfig.getPremiumValidatorActivityName());
                intent.setPackage(RemoteConfig.getPremiumPackageName());
                try {
                    ((Activity)context).startActivityForResult(intent, 1232);
                } catch(Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    bindValidatorService();
                }
            }
        });
    }

    /**
     * The timeout only fills the response when nothing else has, so an answer that arrived first
     * is not replaced by 980.
     */
    private Watchdog.Condition createPollerCallback(){
        return new Watchdog.Condition() {
            // keep waiting while no response has arrived
            @Override
            public boolean isSatisfied() {
                return response == null;
            }

            @Override
            public void onTimeout() {
                if(response == null)
                    response = new VerificationResponse(new VerificationError(980));
            }
        };
    }

    /**
     * Once connected it starts validation on the service. The callback prefers the service's
     * VerificationResponse, then wraps its ValidationResult, and records 991 when both are null. A
     * RemoteException from starting becomes 992, and a disconnect before any answer becomes 993.
     */
    private ServiceConnection validatorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            final ValidatorServiceCommunicator communicator = ValidatorServiceCommunicator.Stub.asInterface((IBinder)service);
            try{
                communicator.startValidation(new ValidatorServiceCallback.Stub() {
                    @Override
                    public void processCompleted() throws RemoteException {
                        response = communicator.getResponse();
                        if(response == null){
                            ValidationResult result = communicator.getResult();
                            if(result != null)
                                response = new VerificationResponse(result);
                            else
                                response = new VerificationResponse(new VerificationError(991));
                        }
                    }
                });
            }catch(RemoteException e) {
                response = new VerificationResponse(new VerificationError(992, e.getMessage()));
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            if(response == null)
                response = new VerificationResponse(new VerificationError(993));
        }
    };

    @Override
    public void cancel() {
        super.cancel();
        try {
            if(validationPoller != null)
                validationPoller.signal();
            if(validatorConnection != null) {
                context.unbindService(validatorConnection);
                validatorConnection = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);
        }
    }

    private boolean isInstalledFromPlayStore(){
        // Looks up the installer of the package named by RemoteConfig; a blank installer fails the
        // check.
        String installer = AppUtils.getInstallerPackageName2(context, RemoteConfig.getPremiumPackageName());
        return !AppUtils.StringUtils.isBlankOrInvalid(installer) &&
                AppUtils.StringUtils.isOneOf(installer, "com.android.vending", "com.google.android.feedback");
    }

    /**
     * True when that package reports a version code of at least 10, so version 9 gives false.
     */
    public static boolean isPlayStoreAvailable(Context context){
        long versionCode = AppUtils.getAppVersionCode(context, RemoteConfig.getPremiumPackageName());
        return versionCode >= 10;
    }

    private static class ValidationPayload{
        @SerializedName(value = "result")
        @Expose
        boolean success;
    }

    /**
     * Fails only when the server answers with a successful envelope whose "result" is false. A
     * blank fileMd5, a null or failed response, or an exception all leave the default true. The
     * md5 goes as a query parameter to /verify/premium on the configured endpoint, with result
     * caching turned off.
     */
    private boolean verifyOnline(){
        boolean result = true;
        try {
            if (AppUtils.StringUtils.isBlankOrInvalid(fileMd5)) return result;

            String p = AppPreferences.getApiEndPoint() + "/verify/premium";
            HttpUrl.Builder ub = HttpUrl.parse(p).newBuilder()
                    .setQueryParameter("md5", fileMd5);
            Request request = new Request.Builder()
                    .url(ub.build())
                    .build();

            final ApiResponse<ValidationPayload> r = (ApiResponse<ValidationPayload>) RequestHelper.fetch(
                    new RequestHelper.RequestOptions.RequestOptionsBuilder(request)
                            .policy(1)
                            .cacheResult(false)
                            .build(), new TypeToken<ApiResponse<ValidationPayload>>(){}.getType());

            if(r == null || !r.getStatus()) return result;

            result = r.getResponse().success;
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return result;
    }

    public VerificationResponse getResponse() {
        return response;
    }

    @Override
    public boolean isCritical() {
        return false;
    }
}
