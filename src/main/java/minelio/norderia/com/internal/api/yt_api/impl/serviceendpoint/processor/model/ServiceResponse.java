/*
 * Reads a service reply into a Result whose value is a ServiceResult and whose error is a
 * ServiceError.
 */
package minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class ServiceResponse extends Result<ServiceResult, ServiceError> {

    public ServiceResponse(ServiceError error){
        super(error,null);
    }

    public ServiceResponse(JSONObject jsonObject) {
        // The success flag comes from "status", not from "success", which holds the result object.
        // A missing "status" means false.
        success = jsonObject.optBoolean("status");

        value = jsonObject.optJSONObject("success") == null ? null : new ServiceResult(jsonObject.optJSONObject("success"));

        // Like the value, the error is null when its key is missing or is not an object, so both
        // can be null at once.
        JSONObject errorRaw = jsonObject.optJSONObject("error");
        error = errorRaw != null ? new ServiceError(errorRaw) : null;

    }
}
