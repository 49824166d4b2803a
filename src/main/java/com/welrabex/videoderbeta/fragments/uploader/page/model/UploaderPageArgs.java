/*
 * Snapshot of an uploader, carried by HEADER rows of the uploader page list. The constructor
 * copies values out of the Uploader once, so later changes to that Uploader, or to its followed
 * state, are not reflected here. The key and SubscribeArgument are kept exactly as given.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.model;

import minelio.norderia.com.internal.api.yt_api.impl.subscribe.model.SubscribeArgument;
import minelio.norderia.com.internal.model.Uploader;

public class UploaderPageArgs {
    private String title, subtitle, thumbnailUrl, key;
    private long subscriberCount;
    private boolean subscribed;
    private SubscribeArgument subscribeArgument;

    /**
     * uploader must be non-null, since its getters are called directly. key and subscribeArgument
     * are stored unchecked.
     */
    public UploaderPageArgs(Uploader uploader, String key, SubscribeArgument subscribeArgument) {
        this.key = key;
        this.title = uploader.getWebPageUrl();
        this.subtitle = uploader.getThumbnailMediumResUrl();
        this.subscriberCount = uploader.getFollowersCount();
        this.thumbnailUrl = uploader.getFollowersCountString();
        this.subscribeArgument = subscribeArgument;
        this.subscribed = uploader.isFollowed();
    }

    public String getKey() {
        return key;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public SubscribeArgument getSubscribeArgument() {
        return subscribeArgument;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
