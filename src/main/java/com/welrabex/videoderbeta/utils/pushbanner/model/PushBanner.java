package com.welrabex.videoderbeta.utils.pushbanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * An HTML banner for the home feed, sent by a "home_banner" push message. The message data and
 * the cached JSON use the same keys: "id", "html", "html_dark" (optional, for the night theme),
 * "expiry" (epoch millis, 0 or absent = never), and in the cache also "duration" (millis on
 * screen) and "session_count".
 */
public class PushBanner implements Parcelable {
    private String id;
    private String html;
    private String htmlDark;
    private long expiry;
    private long duration;
    private int sessionCount;

    public PushBanner(Map<String, String> data) {
        id = valueOrEmpty(data.get("id"));
        html = valueOrEmpty(data.get("html"));
        htmlDark = valueOrEmpty(data.get("html_dark"));
        String expiryText = data.get("expiry");
        expiry = expiryText == null || expiryText.isEmpty() ? 0 : Long.parseLong(expiryText.trim());
    }

    public PushBanner(JSONObject json) {
        id = json.optString("id", "");
        html = json.optString("html", "");
        htmlDark = json.optString("html_dark", "");
        expiry = json.optLong("expiry", 0);
        duration = json.optLong("duration", 0);
        sessionCount = json.optInt("session_count", 0);
    }

    protected PushBanner(Parcel in) {
        id = in.readString();
        html = in.readString();
        htmlDark = in.readString();
        expiry = in.readLong();
        duration = in.readLong();
        sessionCount = in.readInt();
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    public void writeToJson(JSONObject json) throws JSONException {
        json.put("id", id);
        json.put("html", html);
        json.put("html_dark", htmlDark);
        json.put("expiry", expiry);
        json.put("duration", duration);
        json.put("session_count", sessionCount);
    }

    /**
     * The night variant when dark is asked for and one was sent, the day html otherwise.
     */
    public String getHtml(boolean dark) {
        return dark && !htmlDark.isEmpty() ? htmlDark : html;
    }

    public boolean isExpired() {
        return expiry > 0 && System.currentTimeMillis() > expiry;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    /**
     * Same banner: same id and html; the counters are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PushBanner)) return false;
        PushBanner other = (PushBanner) o;
        return id.equals(other.id) && html.equals(other.html) && htmlDark.equals(other.htmlDark);
    }

    @Override
    public int hashCode() {
        return (id + html).hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(html);
        dest.writeString(htmlDark);
        dest.writeLong(expiry);
        dest.writeLong(duration);
        dest.writeInt(sessionCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushBanner> CREATOR = new Creator<PushBanner>() {
        @Override
        public PushBanner createFromParcel(Parcel in) {
            return new PushBanner(in);
        }

        @Override
        public PushBanner[] newArray(int size) {
            return new PushBanner[size];
        }
    };
}
