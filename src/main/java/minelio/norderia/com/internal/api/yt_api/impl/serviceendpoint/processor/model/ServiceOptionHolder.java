/*
 * Wraps a service option so it can be written into a JSON request under the "option" key.
 */
package minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOptionHolder {

    private YTServiceOption option;


    public void setOption(YTServiceOption option) {
        this.option = option;
    }

    public void writeJson(JSONObject jsonObject) throws JSONException {
        // With no option set, the target object is left unchanged.
        if(option != null){
            // This local variable shadows the field, which is why the next line needs this.option.
            JSONObject option = new JSONObject();
            this.option.writeJson(option);
            jsonObject.put("option", option);
        }
    }
}
