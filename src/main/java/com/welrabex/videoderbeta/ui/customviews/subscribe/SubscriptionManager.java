package com.welrabex.videoderbeta.ui.customviews.subscribe;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Subscription states changed in this process, by channel URL. They override the states that
 * come with older data until {@link #refresh()} forgets them.
 */
public class SubscriptionManager {
    private static final SubscriptionManager INSTANCE = new SubscriptionManager();

    private final Map<String, Boolean> states = new HashMap<>();

    private SubscriptionManager() {
    }

    public static SubscriptionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The state last set for the channel, or null when none was set since the last refresh.
     */
    @Nullable
    public synchronized Boolean getSubscriptionState(String channelUrl) {
        return states.get(channelUrl);
    }

    public synchronized void setSubscriptionState(String channelUrl, boolean subscribed) {
        if (channelUrl != null) states.put(channelUrl, subscribed);
    }

    /**
     * Forgets every stored state, e.g. after the account changed.
     */
    public synchronized void refresh() {
        states.clear();
    }
}
