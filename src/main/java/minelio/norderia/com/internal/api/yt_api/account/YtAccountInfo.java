/*
 * Models stored account state: an optional user, optional language and region sections, and a
 * restricted-mode flag. toJson and the JSON constructor use matching keys, so YtAccountStore can
 * save an instance as a string and rebuild it. Each section is written only when non-null and read
 * back as null when its key is absent. equals and hashCode cover all four fields, and toString
 * prints the JSON form.
 */
package minelio.norderia.com.internal.api.yt_api.account;

import org.json.JSONException;
import org.json.JSONObject;

public class YtAccountInfo {
    private YtUserInfo user;
    private YtLanguageInfo languageInfo;
    private YtRegionInfo region;
    private boolean restrictedModeEnabled = false;

    /**
     * A null user is how the default account built by YtAccountStore is represented.
     */
    public boolean hasUser() {
        return user != null;
    }

    public boolean isRestrictedModeOn() {
        return restrictedModeEnabled;
    }

    public void setRestrictedModeEnabled(boolean restrictedModeEnabled) {
        this.restrictedModeEnabled = restrictedModeEnabled;
    }

    public YtUserInfo getUser() {
        return user;
    }

    public void setUser(YtUserInfo user) {
        this.user = user;
    }

    public YtLanguageInfo getLanguageInfo() {
        return languageInfo;
    }

    public void setLanguageInfo(YtLanguageInfo languageInfo) {
        this.languageInfo = languageInfo;
    }

    public YtRegionInfo getRegion() {
        return region;
    }

    public void setRegion(YtRegionInfo ytRegionInfo) {
        this.region = ytRegionInfo;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        if (user != null) {
            JSONObject object = new JSONObject();
            user.toJson(object);
            jsonObject.put("user", object);
        }
        if (languageInfo != null) {
            JSONObject object = new JSONObject();
            languageInfo.toJson(object);
            jsonObject.put("languageInfo", object);
        }
        if (region != null) {
            JSONObject object = new JSONObject();
            region.toJson(object);
            // The region is stored under ytRegionInfo, not region; the JSON constructor reads the
            // same key, so the two must change together.
            jsonObject.put("ytRegionInfo", object);
        }
        jsonObject.put("restrictedModeEnabled", restrictedModeEnabled);
    }

    public YtAccountInfo(JSONObject jsonObject) {
        JSONObject ytUserInfoJson = jsonObject.optJSONObject("user");
        user = ytUserInfoJson == null ? null : new YtUserInfo(ytUserInfoJson);
        JSONObject ytLanguageInfoJson = jsonObject.optJSONObject("languageInfo");
        languageInfo = ytLanguageInfoJson == null ? null : new YtLanguageInfo(ytLanguageInfoJson);
        JSONObject ytRegionInfoJson = jsonObject.optJSONObject("ytRegionInfo");
        region = ytRegionInfoJson == null ? null : new YtRegionInfo(ytRegionInfoJson);
        // A missing flag reads back as false, the same as the field's default.
        restrictedModeEnabled = jsonObject.optBoolean("restrictedModeEnabled");
    }

    public YtAccountInfo() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YtAccountInfo that = (YtAccountInfo) o;

        if (restrictedModeEnabled != that.restrictedModeEnabled) return false;
        // Sections are compared with their own equals, so two infos match only when every nested
        // field and list entry matches.
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (languageInfo != null ? !languageInfo.equals(that.languageInfo) : that.languageInfo != null)
            return false;
        return region != null ? region.equals(that.region) : that.region == null;
    }

    @Override
    public int hashCode() {
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + (languageInfo != null ? languageInfo.hashCode() : 0);
        result = 31 * result + (region != null ? region.hashCode() : 0);
        // Worked example: with all sections null and restricted mode on, the steps give 0, 0, 0,
        // then 31*0+1 = 1.
        result = 31 * result + (restrictedModeEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // An error from a section's toJson is swallowed, so toString returns whatever keys
            // were written before it.
            toJson(object);
        } catch (Throwable ignored) {
        }
        return object.toString();
    }
}
