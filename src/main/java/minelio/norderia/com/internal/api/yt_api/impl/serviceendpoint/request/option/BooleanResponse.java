/*
 * Reads a yes/no service reply into a Result with a Boolean value and no error type.
 */
package minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.request.option;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class BooleanResponse extends Result<Boolean, Void> {

    public BooleanResponse(){
        super(null,null);
    }

    public BooleanResponse(JSONObject jsonObject) {
        success = jsonObject.optBoolean("status");
        // A missing "success" yields false, and the primitive result is boxed, so the value is
        // never null after this constructor.
        value = jsonObject.optBoolean("success",false);
    }
}
