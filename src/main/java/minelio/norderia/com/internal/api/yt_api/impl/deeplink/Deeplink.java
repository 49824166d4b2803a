/*
 * Wraps the "deeplink" string from a reply object. A missing key gives an empty string.
 */
package minelio.norderia.com.internal.api.yt_api.impl.deeplink;

import org.json.JSONObject;

public class Deeplink {
    private String deeplink;

    public Deeplink(JSONObject jsonObject) {
        this.deeplink = jsonObject.optString("deeplink");
    }

    public String getDeeplink() {
        return deeplink;
    }
}
