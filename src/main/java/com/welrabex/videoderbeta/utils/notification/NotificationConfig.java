/*
 * Holds the settings for one notification as public fields with defaults. Two constructors resolve
 * the title and text from string resource ids through a Context, and two take strings directly.
 * The ones that also take progress and an ongoing flag set hasProgress. None of them set color,
 * largeIcon or indeterminate, which keep their defaults unless a caller assigns the fields.
 */
package com.welrabex.videoderbeta.utils.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationConfig {

    /**
     * The "INVALID" placeholder is what isValid tests for, so a config whose title or text was
     * never filled reports itself invalid.
     */
    public String title = "INVALID";
    public String text = "INVALID";
    public boolean hasProgress = false;
    public boolean ongoing = false;
    public int progress = 0;
    /**
     * Shows a moving bar instead of the progress value.
     */
    public boolean indeterminate = false;
    public int smallIcon;
    public NotificationType type;
    public boolean autoCancel = true;
    public Bitmap largeIcon;
    public ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
    public PendingIntent contentIntent = null;
    @ColorInt
    public int color = -99;

    public NotificationConfig(Context context, NotificationType type, int title, int text, int progress,
                              boolean isOngoing, int icon, boolean autoCancel,
                              PendingIntent contentIntent, NotificationCompat.Action... actions) {
        this.type = type;
        // A resource id of -99 skips the lookup and leaves the placeholder; for example title -99
        // with a real text id gives a config whose isValid is false.
        if (title != -99)
            this.title = context.getString(title);
        if (text != -99)
            this.text = context.getString(text);
        this.smallIcon = icon;
        // Any use of this constructor marks the notification as showing progress, even when
        // progress is 0.
        hasProgress = true;
        this.progress = progress;
        this.ongoing = isOngoing;
        this.autoCancel = autoCancel;
        this.contentIntent = contentIntent;
        // Actions are appended in the order given; passing none adds nothing.
        this.actions.addAll(Arrays.asList(actions));
    }

    /**
     * Without progress arguments, hasProgress, progress and ongoing stay false, 0 and false.
     */
    public NotificationConfig(Context context, NotificationType type, int title, int text, int icon, boolean autoCancel,
                              PendingIntent contentIntent, NotificationCompat.Action... actions) {
        this.type = type;
        if (title != -99)
            this.title = context.getString(title);
        if (text != -99)
            this.text = context.getString(text);
        this.smallIcon = icon;
        this.autoCancel = autoCancel;
        this.contentIntent = contentIntent;
        this.actions.addAll(Arrays.asList(actions));
    }


    public NotificationConfig(NotificationType type, String title, String text, int progress,
                              boolean isOngoing, int icon, boolean autoCancel,
                              PendingIntent contentIntent, NotificationCompat.Action... actions) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.smallIcon = icon;
        hasProgress = true;
        this.progress = progress;
        this.ongoing = isOngoing;
        this.autoCancel = autoCancel;
        this.contentIntent = contentIntent;
        this.actions.addAll(Arrays.asList(actions));
    }

    public NotificationConfig(NotificationType type, String title, String text, int icon, boolean autoCancel,
                              PendingIntent contentIntent, NotificationCompat.Action... actions) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.smallIcon = icon;
        this.autoCancel = autoCancel;
        this.contentIntent = contentIntent;
        this.actions.addAll(Arrays.asList(actions));
    }

    /**
     * Compares by content, so a title or text that is literally "INVALID" also counts as invalid.
     */
    public boolean isValid(){
        if(title.equals("INVALID")){
            return false;
        }else return !text.equals("INVALID");

    }
}
