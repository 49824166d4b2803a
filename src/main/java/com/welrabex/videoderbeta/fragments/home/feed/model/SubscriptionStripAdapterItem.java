/*
 * Holds one subscribed channel for the subscription strip. The only constructor sets type 0, so
 * getType always returns 0.
 */
package com.welrabex.videoderbeta.fragments.home.feed.model;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.SubscribedChannel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SubscriptionStripAdapterItem {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }


    private @Type
    int type;
    private SubscribedChannel channel;

    public SubscriptionStripAdapterItem(SubscribedChannel channel) {
        this.channel = channel;
        type = 0;
    }

    public int getType() {
        return type;
    }

    public SubscribedChannel getChannel() {
        return channel;
    }

}
