/*
 * Request parameters for the feed of subscribed channels: two paging strings and an optional
 * restricted-mode override from BaseYTArgument. They can be built directly or from JSON, and
 * toJson writes the same keys that the JSON constructor reads, so the two round-trip.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;
import minelio.norderia.com.internal.api.yt_api.impl.base.OverrideRestrictedMode;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedChannelsFeedFetchArgument extends BaseYTArgument {
  protected String previousUrl;
  protected String continuationData;

  public SubscribedChannelsFeedFetchArgument(String previousUrl, String continuationData){
    this.previousUrl = previousUrl;
    this.continuationData = continuationData;
  }

  /**
   * Writes previousUrl, whatever the method name suggests.
   */
  public void setContinuation(String previousUrl) {
    this.previousUrl = previousUrl;
  }

  /**
   * Writes continuationData.
   */
  public void setSessionId(String continuationData) {
    this.continuationData = continuationData;
  }

  /**
   * org.json removes a key when put is given null, so null paging strings do not appear in the
   * output.
   */
  public void toJson(JSONObject json) throws JSONException {
    json.put("previousUrl", previousUrl);
    json.put("continuationData", continuationData);
    // The nested override object is added only when set.
    if(overrideRestrictedMode != null){
      JSONObject overrideRestrictedModeJsonObject = new JSONObject();
      overrideRestrictedMode.toJson(overrideRestrictedModeJsonObject);
      json.put("overrideRestrictedMode", overrideRestrictedModeJsonObject);
    }
  }

  public SubscribedChannelsFeedFetchArgument(JSONObject json){
    // optString returns "" for a missing key, turning dropped nulls into empty strings.
    previousUrl = json.optString("previousUrl");
    continuationData = json.optString("continuationData");
    JSONObject overrideRestrictedModeJsonObject = json.optJSONObject("overrideRestrictedMode");
    overrideRestrictedMode = overrideRestrictedModeJsonObject == null ? null : new OverrideRestrictedMode(overrideRestrictedModeJsonObject);
  }
}
