/*
 * Wraps an extraction outcome as a Result that holds either an IEResult or a PlaybackError, and
 * converts it to and from JSON under the keys "status", "success" and "error". toJson writes the
 * keys that the JSON constructor reads, so an instance can round-trip.
 */
package minelio.norderia.com.internal.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtractionResponse extends Result<IEResult, PlaybackError> {

    public ExtractionResponse(PlaybackError error){
        super(error, null);
    }

    public ExtractionResponse(JSONObject object){
        // A missing "status" key reads as false, and a missing or non-object "success" or "error"
        // entry leaves that side null.
        success = object.optBoolean("status");
        JSONObject successObj = object.optJSONObject("success");
        value = successObj == null ? null : new IEResult(successObj);
        JSONObject errorObj = object.optJSONObject("error");
        error =errorObj != null ? new PlaybackError(errorObj) : null;
    }

    public void toJson(JSONObject obj) throws JSONException{
        obj.put("status",success);
        if(value != null){
            JSONObject valueObj = new JSONObject();
            value.toJson(valueObj);
            obj.put("success",valueObj);
        }
        if(error != null){
            JSONObject errorObj = new JSONObject();
            error.toJson(errorObj);
            obj.put("error",errorObj);
        }
    }

}
