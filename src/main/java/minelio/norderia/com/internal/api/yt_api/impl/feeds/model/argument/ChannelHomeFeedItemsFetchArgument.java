/*
 * Request parameters for fetching one channel's home feed. They are written to JSON with toJson
 * and rebuilt by the JSON constructor. Both paths carry the url, the paging strings and an
 * optional restricted-mode override inherited from BaseYTArgument.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;
import minelio.norderia.com.internal.api.yt_api.impl.base.OverrideRestrictedMode;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelHomeFeedItemsFetchArgument extends BaseYTArgument {
  private String url;
  protected String previousUrl;
  protected String continuationData;

  public ChannelHomeFeedItemsFetchArgument(String url, String previousUrl, String continuationData){
    this.url = url;
    this.previousUrl = previousUrl;
    this.continuationData = continuationData;
  }

  /**
   * Despite its name, this replaces previousUrl, not continuationData.
   */
  public void setContinuation(String previousUrl) {
    this.previousUrl = previousUrl;
  }

  /**
   * Despite its name, this replaces continuationData.
   */
  public void setSessionId(String continuationData) {
    this.continuationData = continuationData;
  }

  /**
   * With org.json, put with a null value removes the key, so null fields are left out of the
   * output rather than written as JSON null.
   */
  public void toJson(JSONObject json) throws JSONException {
    json.put("url", url);
    json.put("previousUrl", previousUrl);
    json.put("continuationData", continuationData);
    // The override is nested as its own object and is omitted when unset.
    if(overrideRestrictedMode != null){
      JSONObject overrideRestrictedModeJsonObject = new JSONObject();
      overrideRestrictedMode.toJson(overrideRestrictedModeJsonObject);
      json.put("overrideRestrictedMode", overrideRestrictedModeJsonObject);
    }
  }

  public ChannelHomeFeedItemsFetchArgument(JSONObject json){
    // optString yields "" for a missing key, so a null field that toJson dropped comes back as ""
    // and not null.
    url = json.optString("url");
    previousUrl = json.optString("previousUrl");
    continuationData = json.optString("continuationData");
    JSONObject overrideRestrictedModeJsonObject = json.optJSONObject("overrideRestrictedMode");
    overrideRestrictedMode = overrideRestrictedModeJsonObject == null ? null : new OverrideRestrictedMode(overrideRestrictedModeJsonObject);
  }
}
