package com.norderia.ads.fetch.core.db;

/**
 * One row of ImpressionsLog: which provider made an impression, and when.
 */
public class ImpressionEvent {

    private final int providerId;
    private final long timeMillis;

    public ImpressionEvent(int providerId, long timeMillis) {
        this.providerId = providerId;
        this.timeMillis = timeMillis;
    }

    public int getProviderId() {
        return providerId;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
