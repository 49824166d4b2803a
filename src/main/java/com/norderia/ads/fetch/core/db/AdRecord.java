/*
 * Holds one ad's statistics as read from or written to a row of the AdsInfo table, keyed by
 * identifier.
 */
package com.norderia.ads.fetch.core.db;

public class AdRecord {

    private String identifier;
    private int providerId;
    private long lastImpressionMillis;
    private long lastClickMillis;
    private int totalClicks;
    private int totalImpressions;

    /**
     * The last-impression time comes before the last-click time here, the reverse of the column
     * order used in the table definition; callers must match this order.
     */
    public AdRecord(String identifier, int providerId, long lastImpressionMillis, long lastClickMillis, int totalClicks, int totalImpressions) {
        this.identifier = identifier;
        this.providerId = providerId;
        this.lastImpressionMillis = lastImpressionMillis;
        this.lastClickMillis = lastClickMillis;
        this.totalClicks = totalClicks;
        this.totalImpressions = totalImpressions;
    }

    public long getLastImpressionMillis() {
        return lastImpressionMillis;
    }

    public long getLastClickMillis() {
        return lastClickMillis;
    }

    public int getTotalClicks() {
        return totalClicks;
    }

    public int getTotalImpressions() {
        return totalImpressions;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getProviderId() {
        return providerId;
    }
}
