/*
 * Accumulates how long a push banner stays on screen and how many sessions it has been shown in,
 * and writes both back through PushBannerManager. Callers pair start() with stop() around each
 * visible period, and call incrementSession() once per session. It is Parcelable so the timing
 * state and banner survive being saved and restored with their owner.
 */
package com.welrabex.videoderbeta.utils.pushbanner;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;

public class PushBannerDurationAndSessionLogger implements Parcelable {
    private long startTime;
    /**
     * Time of the last save in milliseconds; -1 means never. stop() uses it to limit saves to one
     * per second.
     */
    private long lastSaved = -1;
    private PushBanner banner;
    /**
     * Not written to the parcel; a restored instance gets a fresh manager from this initializer.
     */
    private PushBannerManager manager = new PushBannerManager();

    public PushBannerDurationAndSessionLogger() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: startTime, lastSaved, banner.
     */
    protected PushBannerDurationAndSessionLogger(Parcel in) {
        startTime = in.readLong();
        lastSaved = in.readLong();
        banner = in.readParcelable(PushBanner.class.getClassLoader());
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public PushBanner getBanner() {
        return banner;
    }

    public void setBanner(PushBanner banner) {
        this.banner = banner;
    }

    /**
     * Adds the milliseconds since start() to the banner's stored duration. If a save happened
     * within the last second, that interval is not added. Example: a session save at t, then stop
     * at t+500, skips the save, and the 500 ms are dropped because startTime is reset anyway.
     */
    public void stop() {
        if (banner != null && System.currentTimeMillis() - lastSaved > 1000 && this.startTime > 0) {
            // Saves at most once per second
            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            banner.setDuration(banner.getDuration() + duration);
            lastSaved = System.currentTimeMillis();
            manager.saveBanner(banner, null);
            Log.v("PushBannerLogger", "saving duration : " + (banner.getDuration() / 1000f));
        }
        // Negative sentinel so a second stop() without a new start() fails the startTime > 0 check
        // and adds nothing.
        this.startTime = -99;
    }

    public void incrementSession() {
        if (banner != null) {
            banner.setSessionCount(banner.getSessionCount() + 1);
            // Also refreshes lastSaved, so a stop() within the next second will not save.
            lastSaved = System.currentTimeMillis();
            manager.saveBanner(banner, null);
            Log.v("PushBannerLogger", "saving session count : " + banner.getSessionCount());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(lastSaved);
        dest.writeParcelable(banner, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushBannerDurationAndSessionLogger> CREATOR = new Creator<PushBannerDurationAndSessionLogger>() {
        @Override
        public PushBannerDurationAndSessionLogger createFromParcel(Parcel in) {
            return new PushBannerDurationAndSessionLogger(in);
        }

        @Override
        public PushBannerDurationAndSessionLogger[] newArray(int size) {
            return new PushBannerDurationAndSessionLogger[size];
        }
    };
}
