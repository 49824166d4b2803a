/*
 * Request argument carrying only a url, which toJson writes under the "url" key. A null url leaves
 * the key out.
 */
package minelio.norderia.com.internal.api.yt_api.impl.deeplink;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlArgument {
    private String url;

    public UrlArgument(String url) {
        this.url = url;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("url", url);
    }
}
