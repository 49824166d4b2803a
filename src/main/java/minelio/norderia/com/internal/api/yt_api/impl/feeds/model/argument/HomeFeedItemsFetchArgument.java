/*
 * Request parameters for the home feed: two paging strings plus an optional restricted-mode
 * override inherited from BaseYTArgument. toJson and the JSON constructor convert between this
 * object and a flat JSON object with the same keys.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;
import minelio.norderia.com.internal.api.yt_api.impl.base.OverrideRestrictedMode;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFeedItemsFetchArgument extends BaseYTArgument {
  protected String previousUrl;
  protected String continuationData;

  public HomeFeedItemsFetchArgument(String previousUrl, String continuationData){
    this.previousUrl = previousUrl;
    this.continuationData = continuationData;
  }

  /**
   * Despite its name, this sets previousUrl.
   */
  public void setContinuation(String previousUrl) {
    this.previousUrl = previousUrl;
  }

  /**
   * Despite its name, this sets continuationData.
   */
  public void setSessionId(String continuationData) {
    this.continuationData = continuationData;
  }

  /**
   * Null strings are dropped, because org.json removes a key when put is given null.
   */
  public void toJson(JSONObject json) throws JSONException {
    json.put("previousUrl", previousUrl);
    json.put("continuationData", continuationData);
    // The override is written only when one has been set.
    if(overrideRestrictedMode != null){
      JSONObject overrideRestrictedModeJsonObject = new JSONObject();
      overrideRestrictedMode.toJson(overrideRestrictedModeJsonObject);
      json.put("overrideRestrictedMode", overrideRestrictedModeJsonObject);
    }
  }

  public HomeFeedItemsFetchArgument(JSONObject json){
    // Missing keys read as "", so after a round trip a null field comes back as "".
    previousUrl = json.optString("previousUrl");
    continuationData = json.optString("continuationData");
    JSONObject overrideRestrictedModeJsonObject = json.optJSONObject("overrideRestrictedMode");
    overrideRestrictedMode = overrideRestrictedModeJsonObject == null ? null : new OverrideRestrictedMode(overrideRestrictedModeJsonObject);
  }
}
