/*
 * Wraps a service option for a request and writes it into a JSON object under the "option" key, in
 * the same shape ServiceOptionHolder produces.
 */
package minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.request.option;

import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOptionRequest {

    public void setOption(YTServiceOption option) {
        this.option = option;
    }

    private YTServiceOption option;


    public void writeJson(JSONObject jsonObject) throws JSONException {

        // Without an option, nothing is added and the target stays as it was.
        if(option != null){
            JSONObject optionRaw = new JSONObject();
            // The option fills a fresh object, so its keys stay nested instead of mixing into the
            // outer request.
            option.writeJson(optionRaw);
            jsonObject.put("option", optionRaw);
        }
    }

}
