/*
 * Holds an account's login state (login URL, logged-in flag, optional script, switch and
 * channel-creation URLs and a cookie) and copies it to and from JSON. The code constructors set
 * only the URL, flag and script; the other fields are filled only by the JSON constructor.
 */
package minelio.norderia.com.internal.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {

    private String loginUrl;
    private String switchUrl;
    private boolean loggedIn;
    private String jsCode;
    private String createChannelUrl;
    private String cookie;
    private String secondarySwitchUrl;

    public LoginInfo(String loginUrl, boolean loggedIn) {
        this(loginUrl, loggedIn, null);
    }

    public LoginInfo(String loginUrl, boolean loggedIn, String jsCode) {
        this.loginUrl = loginUrl;
        this.loggedIn = loggedIn;
        this.jsCode = jsCode;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getJsCode() {
        return jsCode;
    }

    public String getSwitchUrl() {
        return switchUrl;
    }

    public void toJson(JSONObject object) throws JSONException {
        object.put("loginUrl", loginUrl);
        object.put("switchUrl", switchUrl);
        object.put("createChannelUrl", createChannelUrl);
        object.put("isLoggedIn", loggedIn);
        object.put("jsCode", jsCode);
        object.put("cookie", cookie);
        object.put("switchUrl2", secondarySwitchUrl);
    }

    /**
     * optString turns absent keys into empty strings, and toJson drops keys whose value is null,
     * so a null field written out comes back as "" rather than null. A missing "isLoggedIn" reads
     * as false.
     */
    public LoginInfo(JSONObject object) {
        loginUrl = object.optString("loginUrl");
        switchUrl = object.optString("switchUrl");
        createChannelUrl = object.optString("createChannelUrl");
        loggedIn = object.optBoolean("isLoggedIn");
        jsCode = object.optString("jsCode");
        cookie = object.optString("cookie");
        secondarySwitchUrl = object.optString("switchUrl2");
    }
}
