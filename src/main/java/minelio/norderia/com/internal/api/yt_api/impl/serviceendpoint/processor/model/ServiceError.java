/*
 * Carries an error code, a message and the raw response text. These are either passed in directly
 * or read from the "error", "message" and "rawResponse" keys of a JSON object.
 */
package minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model;

import org.json.JSONObject;

public class ServiceError {

    private int error;
    private String message;
    private String rawResponse;


    public ServiceError(int error, String message, String rawResponse){
        this.error = error;
        this.message = message;
        this.rawResponse = rawResponse;
    }

    public ServiceError(JSONObject jsonObject) {
        // A missing code reads as 0, and missing strings read as empty.
        error = jsonObject.optInt("error");
        message = jsonObject.optString("message");
        rawResponse = jsonObject.optString("rawResponse");
    }

    public int getError() {
        return error;
    }

    /**
     * Returns the same code as getError.
     */
    public int getType() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
