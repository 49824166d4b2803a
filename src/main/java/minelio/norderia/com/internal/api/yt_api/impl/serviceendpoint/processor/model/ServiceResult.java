/*
 * Holds the raw response text and the optional service option read from a success payload.
 */
package minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model;

import org.json.JSONObject;

public class ServiceResult {

    private String rawResponse;

    public YTServiceOption getOption() {
        return option;
    }

    private YTServiceOption option;

    public ServiceResult(){

    }

    public ServiceResult(JSONObject json) {
        rawResponse = json.optString("rawResponse");
        JSONObject optionJson = json.optJSONObject("option");
        // A missing or non-object "option" leaves the option null. Otherwise YTServiceOption
        // parses its button and toggle parts.
        option = optionJson == null ? null : new YTServiceOption(optionJson);
    }
}
