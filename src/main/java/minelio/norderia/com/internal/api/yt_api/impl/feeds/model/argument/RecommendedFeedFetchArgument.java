/*
 * Request parameters for the recommended feed: previousUrl, continuationData and an optional
 * restricted-mode override from BaseYTArgument, converted to and from JSON. The JSON constructor
 * is the only constructor, so instances come from JSON and are then adjusted with the two setters.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;
import minelio.norderia.com.internal.api.yt_api.impl.base.OverrideRestrictedMode;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedFeedFetchArgument extends BaseYTArgument{
  protected String previousUrl;
  protected String continuationData;

  /**
   * Sets previousUrl, not a field named continuation.
   */
  public void setContinuation(String previousUrl) {
    this.previousUrl = previousUrl;
  }

  /**
   * Sets continuationData.
   */
  public void setSessionId(String continuationData) {
    this.continuationData = continuationData;
  }

  /**
   * Null strings are left out, since org.json's put removes the key for null.
   */
  public void toJson(JSONObject json) throws JSONException {
    json.put("previousUrl", previousUrl);
    json.put("continuationData", continuationData);
    if(overrideRestrictedMode != null){
      JSONObject overrideRestrictedModeJsonObject = new JSONObject();
      overrideRestrictedMode.toJson(overrideRestrictedModeJsonObject);
      json.put("overrideRestrictedMode", overrideRestrictedModeJsonObject);
    }
  }

  public RecommendedFeedFetchArgument(JSONObject json){
    // Absent keys become "", not null.
    previousUrl = json.optString("previousUrl");
    continuationData = json.optString("continuationData");
    JSONObject overrideRestrictedModeJsonObject = json.optJSONObject("overrideRestrictedMode");
    overrideRestrictedMode = overrideRestrictedModeJsonObject == null ? null : new OverrideRestrictedMode(overrideRestrictedModeJsonObject);
  }

}
