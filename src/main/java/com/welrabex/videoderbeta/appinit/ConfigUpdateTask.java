/*
 * Checks whether the remote script passed as the operation argument is newer than the locally
 * stored copy and, if so, requests it from the server. It reports the outcome as an InitResult
 * whose next step is this task, and whether it is critical follows the script's essential flag.
 */
package com.welrabex.videoderbeta.appinit;

import android.content.Context;

import com.welrabex.videoderbeta.script.RemoteScript;
import com.welrabex.videoderbeta.network.ApiResponse;
import com.welrabex.videoderbeta.network.RequestHelper;
import com.google.gson.reflect.TypeToken;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

public class ConfigUpdateTask extends AsyncOperation implements CriticalTask {

    public ConfigUpdateTask(Context context, RemoteScript script) {
        super(context, script);
    }

    @Override
    protected Object runInBackground() {
        return runUpdateCheck();
    }

    protected InitResult runUpdateCheck(){
        RemoteScript script = RemoteScript.fetchByName(((RemoteScript)arg).getName());

        // An update is needed when no stored copy exists or the stored version is lower: stored 3
        // against argument 4 triggers the fetch, while stored 4 against 4 returns success at once.
        final boolean needsUpdate = script == null || script.getVersion() < ((RemoteScript)arg).getVersion();
        if(!needsUpdate) return new InitResult(this);

        final ApiResponse<RemoteScript> resp = (ApiResponse<RemoteScript>) RequestHelper.fetch(RemoteScript.buildFetchRequest(((RemoteScript) arg).getName()), new TypeToken<ApiResponse<RemoteScript>>(){}.getType());
        // A null response gives error 3 when the network is available and error 1 when it is not,
        // and a response with a false status gives error 2.
        if(resp == null){
            if(AppUtils.NetworkUtils.isNetworkAvailable(context)){
                return new InitResult(new Error(3), this);
            }else
                return new InitResult(new Error(1), this);
        }else if(!resp.getStatus()){
            return new InitResult(new Error(2), this);
        }

        return new InitResult(this);
    }

    @Override
    public boolean isCritical() {
        return ((RemoteScript)arg).getEssential();
    }
}
