/*
 * Wraps exactly one kind of feed request for transport. Each public constructor stores one
 * argument object and sets a numeric type tag: 1 home, 2 channel, 3 subscribers, 4 subscribed
 * channels. fillJson writes the tag plus every non-null nested argument under its own key. The
 * JSON constructor reverses this and rebuilds each nested argument whose key holds an object.
 * Callers read the tag through getType or getFeedType, then fetch the matching argument with the
 * accessor of that kind; the others return null.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedFetchArgument  {
  private HomeFeedItemsFetchArgument homeFeedItemsFetchArgument;
  private ChannelHomeFeedItemsFetchArgument channelHomeFeedItemsFetchArgument;
  private SubscribersItemsFetchArgument subscribersItemsFetchArgument;
  private SubscribedChannelsFeedFetchArgument subscribedChannelsFeedFetchArgument;
  private RecommendedFeedFetchArgument recommendedFeedFetchArgument;
  /**
   * Tag of the populated argument. 0 when read from JSON without a "type" key. No constructor here
   * sets a tag for the recommended argument.
   */
  private int type;

  /**
   * Only the home argument is set; the other four fields stay null. If the argument passed is
   * null, fillJson writes only the type.
   */
  public FeedFetchArgument(HomeFeedItemsFetchArgument homeFeedItemsFetchArgument){
    this.homeFeedItemsFetchArgument = homeFeedItemsFetchArgument;
    this.type = 1;
  }


  public FeedFetchArgument(ChannelHomeFeedItemsFetchArgument channelHomeFeedItemsFetchArgument){
    this.channelHomeFeedItemsFetchArgument = channelHomeFeedItemsFetchArgument;
    this.type = 2;
  }

  public FeedFetchArgument(SubscribersItemsFetchArgument subscribersItemsFetchArgument){
    this.subscribersItemsFetchArgument = subscribersItemsFetchArgument;
    this.type = 3;
  }

  public FeedFetchArgument(SubscribedChannelsFeedFetchArgument subscribedChannelsFeedFetchArgument){
    this.subscribedChannelsFeedFetchArgument = subscribedChannelsFeedFetchArgument;
    this.type = 4;
  }


  /**
   * Same value as getFeedType.
   */
  public int getType() {
    return type;
  }

  public int getFeedType() {
    return type;
  }

  public HomeFeedItemsFetchArgument homeFeed() {
    return homeFeedItemsFetchArgument;
  }

  public ChannelHomeFeedItemsFetchArgument channelFeed() {
    return channelHomeFeedItemsFetchArgument;
  }

  public SubscribersItemsFetchArgument subscribersFeed() {
    return subscribersItemsFetchArgument;
  }

  public SubscribedChannelsFeedFetchArgument subscribedChannelsFeed() {
    return subscribedChannelsFeedFetchArgument;
  }

  /**
   * Filled only by the JSON constructor, because no other constructor accepts this argument type.
   */
  public RecommendedFeedFetchArgument recommendedFeed() {
    return recommendedFeedFetchArgument;
  }

  /**
   * The tag is written first. Then each non-null argument is written as a nested object, so an
   * instance built from JSON that held several arguments writes all of them back.
   */
  public void fillJson(JSONObject json) throws JSONException {
    json.put("type", type);
    if(homeFeedItemsFetchArgument != null){
      JSONObject homeFeedItemsFetchJsonObject = new JSONObject();
      homeFeedItemsFetchArgument.toJson(homeFeedItemsFetchJsonObject);
      json.put("homeFeedItemsFetchArgument", homeFeedItemsFetchJsonObject);

    }
    if(channelHomeFeedItemsFetchArgument != null){
      JSONObject channelHomeFeedItemsFetchArgumentJsonObject = new JSONObject();
      channelHomeFeedItemsFetchArgument.toJson(channelHomeFeedItemsFetchArgumentJsonObject);
      json.put("channelHomeFeedItemsFetchArgument", channelHomeFeedItemsFetchArgumentJsonObject);
    }

    if(subscribersItemsFetchArgument != null){
      JSONObject subscribersItemsFetchArgumentJsonObject = new JSONObject();
      subscribersItemsFetchArgument.toJson(subscribersItemsFetchArgumentJsonObject);
      json.put("subscribersItemsFetchArgument", subscribersItemsFetchArgumentJsonObject);
    }

    if(subscribedChannelsFeedFetchArgument != null){
      JSONObject subscribedChannelsFeedFetchArgumentJsonObject = new JSONObject();
      subscribedChannelsFeedFetchArgument.toJson(subscribedChannelsFeedFetchArgumentJsonObject);
      json.put("subscribedChannelsFeedFetchArgument", subscribedChannelsFeedFetchArgumentJsonObject);
    }

    if(recommendedFeedFetchArgument != null){
      JSONObject recommendedFeedFetchArgumentJsonObject = new JSONObject();
      recommendedFeedFetchArgument.toJson(recommendedFeedFetchArgumentJsonObject);
      json.put("recommendedFeedFetchArgument", recommendedFeedFetchArgumentJsonObject);
    }
  }

  /**
   * For example, {"type":2,"channelHomeFeedItemsFetchArgument":{"url":"u"}} gives type 2, a
   * non-null channelFeed() and null for every other accessor. The tag is not checked against which
   * arguments are present.
   */
  public FeedFetchArgument(JSONObject json){
    // optInt defaults to 0 when "type" is missing or not numeric.
    type = json.optInt("type");
    JSONObject homeFeedItemsFetchArgumentJsonObject = json.optJSONObject("homeFeedItemsFetchArgument");
    homeFeedItemsFetchArgument = homeFeedItemsFetchArgumentJsonObject == null ? null : new HomeFeedItemsFetchArgument(homeFeedItemsFetchArgumentJsonObject);
    JSONObject channelHomeFeedItemsFetchArgumentJsonObject = json.optJSONObject("channelHomeFeedItemsFetchArgument");
    channelHomeFeedItemsFetchArgument = channelHomeFeedItemsFetchArgumentJsonObject == null ? null : new ChannelHomeFeedItemsFetchArgument(channelHomeFeedItemsFetchArgumentJsonObject);
    JSONObject subscribersItemsFetchArgumentJsonObject = json.optJSONObject("subscribersItemsFetchArgument");
    subscribersItemsFetchArgument = subscribersItemsFetchArgumentJsonObject == null ? null : new SubscribersItemsFetchArgument(subscribersItemsFetchArgumentJsonObject);
    JSONObject subscribedChannelsFeedFetchArgumentJsonObject = json.optJSONObject("subscribedChannelsFeedFetchArgument");
    subscribedChannelsFeedFetchArgument = subscribedChannelsFeedFetchArgumentJsonObject == null ? null : new SubscribedChannelsFeedFetchArgument(subscribedChannelsFeedFetchArgumentJsonObject);
    JSONObject recommendedFeedFetchArgumentJsonObject = json.optJSONObject("recommendedFeedFetchArgument");
    recommendedFeedFetchArgument = recommendedFeedFetchArgumentJsonObject == null ? null : new RecommendedFeedFetchArgument(recommendedFeedFetchArgumentJsonObject);
  }
}
