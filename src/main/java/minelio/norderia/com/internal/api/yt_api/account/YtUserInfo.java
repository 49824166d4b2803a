/*
 * Holds the signed-in user's five profile strings and round-trips them through JSON under keys
 * named after the fields. There are no setters, so values come only from the JSON constructor, and
 * the no-argument constructor leaves every field null. equals and hashCode compare all five
 * fields.
 */
package minelio.norderia.com.internal.api.yt_api.account;

import org.json.JSONException;
import org.json.JSONObject;

public class YtUserInfo {
    private String name;
    private String imageLink;
    private String artImageLink;
    private String email;
    private String channelId;

    public YtUserInfo() {

    }

    public String getName() {
        return name;
    }

    public String getImageLink() {
        return imageLink;
    }

    /**
     * Returns the same value as getImageLink under a second name.
     */
    public String getImageUrl() {
        return imageLink;
    }

    public String getArtImageLink() {
        return artImageLink;
    }

    /**
     * Identifies the signed-in account when checking whether it changed.
     */
    public String getJsCode() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        // JSONObject.put drops a key whose value is null, so a null field is stored as absent.
        jsonObject.put("name", name);
        jsonObject.put("imageLink", imageLink);
        jsonObject.put("artImageLink", artImageLink);
        jsonObject.put("email", email);
        jsonObject.put("channelId", channelId);
    }

    public YtUserInfo(JSONObject jsonObject) {
        // optString turns an absent key into an empty string, so a user saved with a null field
        // reloads with "" there and no longer equals the object it was saved from.
        name = jsonObject.optString("name");
        imageLink = jsonObject.optString("imageLink");
        artImageLink = jsonObject.optString("artImageLink");
        email = jsonObject.optString("email");
        channelId = jsonObject.optString("channelId");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YtUserInfo that = (YtUserInfo) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (imageLink != null ? !imageLink.equals(that.imageLink) : that.imageLink != null)
            return false;
        if (artImageLink != null ? !artImageLink.equals(that.artImageLink) : that.artImageLink != null)
            return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        return channelId != null ? channelId.equals(that.channelId) : that.channelId == null;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the usual 31 multiplier, null counting as 0, in the same
        // order equals checks them.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (imageLink != null ? imageLink.hashCode() : 0);
        result = 31 * result + (artImageLink != null ? artImageLink.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (channelId != null ? channelId.hashCode() : 0);
        return result;
    }
}
