package com.welrabex.videoderbeta.fragments.search.history;

import android.support.annotation.NonNull;

import java.util.Comparator;

/**
 * Entries sort by timestamp, but the two comparison forms run in opposite directions: compareTo
 * puts newer entries first, while compare puts older entries first.
 */
public class KeywordHistoryEntry implements Comparable, Comparator {

    /* Keyword Text */
    private String keyword = null;

    /* Time Stamp */
    private long timestamp = 0;

    /**
     * Used to compare this entry to another entry
     */
    @Override
    public int compareTo(@NonNull Object another) {
        return compareTimestampTo((KeywordHistoryEntry) another);
    }

    /**
     * Used to compare two objects
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTimestamps((KeywordHistoryEntry) lhs, (KeywordHistoryEntry) rhs);
    }


    public KeywordHistoryEntry(@NonNull String keyword, long timestamp) {
        this.keyword = keyword;
        this.timestamp = timestamp;
    }


    /**
     * Used to compare two keyword entries
     */
    public int compareTimestamps(@NonNull KeywordHistoryEntry a, @NonNull KeywordHistoryEntry b) {

        // Ascending order, the reverse of compareTimestampTo. For example, a at 100 and b at 200
        // gives a negative value, so a sorts first.
        return a.timestamp < b.timestamp ? -1 : (a.timestamp == b.timestamp ? 0 : 1);
    }


    /**
     * Used to compare to another Keyword History Entry
     *
     * @param e - the entry to compare with
     * @return negative value if this entry is more recent than e, otherwise positive
     */
    public int compareTimestampTo(@NonNull KeywordHistoryEntry e) {
        // Descending order. For example, this entry at 200 against e at 100 gives a negative value,
        // so the newer entry sorts first.
        return e.timestamp < timestamp ? -1 : (e.timestamp == timestamp ? 0 : 1);
    }


    /**
     * Used to get the time stamp
     */
    public long getTimestamp() {
        return timestamp;
    }


    /**
     * Used to get the keyword
     */
    public String getKeyword() {
        return keyword;
    }
}
