/*
 * Request parameters for the subscribers feed: previousUrl, continuationData and an optional
 * restricted-mode override from BaseYTArgument. They are built directly or from JSON, and toJson
 * emits the keys the JSON constructor reads back.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;
import minelio.norderia.com.internal.api.yt_api.impl.base.OverrideRestrictedMode;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribersItemsFetchArgument extends BaseYTArgument {
  protected String previousUrl;
  protected String continuationData;

  public SubscribersItemsFetchArgument(String previousUrl, String continuationData){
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
   * A null string removes its key under org.json, so it is absent from the output.
   */
  public void toJson(JSONObject json) throws JSONException {
    json.put("previousUrl", previousUrl);
    json.put("continuationData", continuationData);
    // The override becomes a nested object only when one is set.
    if(overrideRestrictedMode != null){
      JSONObject overrideRestrictedModeJsonObject = new JSONObject();
      overrideRestrictedMode.toJson(overrideRestrictedModeJsonObject);
      json.put("overrideRestrictedMode", overrideRestrictedModeJsonObject);
    }
  }

  public SubscribersItemsFetchArgument(JSONObject json){
    // Keys that are missing read as "", so nulls from before serialization return as empty
    // strings.
    previousUrl = json.optString("previousUrl");
    continuationData = json.optString("continuationData");
    JSONObject overrideRestrictedModeJsonObject = json.optJSONObject("overrideRestrictedMode");
    overrideRestrictedMode = overrideRestrictedModeJsonObject == null ? null : new OverrideRestrictedMode(overrideRestrictedModeJsonObject);
  }
}
