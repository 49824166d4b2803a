/*
 * Builds and posts Android notifications from two sources. A NotificationConfig is turned into a
 * Notification and posted or cancelled under an id taken from the config. A push packet is
 * rendered with optional downloaded images, custom layouts and broadcast intents for open and
 * dismiss. Push packets enter through dispatchPush, which applies the user's push preference and
 * either shows each packet at once or queues it until the screen is on and unlocked; flushPending
 * later drains that queue on background tasks. The queue is a static list shared across threads
 * and guarded by a single lock.
 */
package com.welrabex.videoderbeta.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.parse.push.PushPacket;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;

import minelio.norderia.com.internal.libs.response.ThreadedTask;
import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class NotificationHelper {
    /**
     * Guards packets, since enqueue and flushPending may run on different threads.
     */
    private static final Object lock = new Object();
    @Deprecated
    private static ArrayList<Bundle> bundles = new ArrayList<>();
    /**
     * Push packets waiting for the screen to be on and unlocked; enqueue adds to it and
     * flushPending removes from it.
     */
    private static ArrayList<PushPacket> packets = new ArrayList<>();

    /**
     * Uses the config's smallIcon value as the notification id, so posting again with the same
     * value replaces the shown notification in place.
     */
    public static void postOrCancel(Context context, NotificationConfig notificationConfig) {
        // -99 means no notification id was assigned
        if (notificationConfig.smallIcon != -99) {
            final NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // An invalid config removes whatever is posted under this id, so buildNotification is
            // only reached with a valid config and notify never receives its null result.
            if (!notificationConfig.isValid()) {
                manager.cancel(notificationConfig.smallIcon);
                return;
            }
            manager.notify(notificationConfig.smallIcon, buildNotification(context, notificationConfig));
        }
    }

    /**
     * Returns null for an invalid config; the small icon comes from the config's type, not from
     * its smallIcon field, which only serves as the id in postOrCancel.
     */
    public static Notification buildNotification(Context context, NotificationConfig notificationConfig) {
        if (!notificationConfig.isValid()) {
            return null;
        }

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);

        if (notificationConfig.contentIntent != null) {
            builder.setContentIntent(notificationConfig.contentIntent);
        }

        final int icon = notificationConfig.type.getIconResource();

        // A color of -99 falls back to the theme's primary color.
        builder
                .setSmallIcon(icon)
                .setContentTitle(notificationConfig.title)
                .setAutoCancel(notificationConfig.autoCancel)
                .setColor(notificationConfig.color == -99 ? ThemeStore.primaryColor(context) : notificationConfig.color);

        // Text equal to "INVALID" is left off; on Android 7.0 (N) and later the text goes into the
        // sub-text slot, otherwise into the content text.
        if (!notificationConfig.text.equals("INVALID")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setSubText(notificationConfig.text);
            } else {
                builder.setContentText(notificationConfig.text);
            }
        }

        if (notificationConfig.hasProgress) {
            // The maximum is fixed at 100, so progress is read as a percentage, for example 40
            // fills 40% of the bar; indeterminate mode ignores the value.
            builder.setProgress(100, notificationConfig.progress, notificationConfig.indeterminate);
        }

        for (NotificationCompat.Action action : notificationConfig.actions) {
            builder.addAction(action);
        }

        // Ongoing types hide the timestamp by zeroing it and turning its display off.
        if (notificationConfig.type.isOngoing()) {
            builder.setWhen(0);
            builder.setShowWhen(false);
        }

        if (notificationConfig.largeIcon != null) {
            // passBitmap returns its argument unchanged, so the config keeps the same bitmap it
            // passed in.
            notificationConfig.largeIcon = passBitmap(notificationConfig.largeIcon);
            builder.setLargeIcon(notificationConfig.largeIcon);
        }

        final Notification notification = builder.build();

        if (notificationConfig.type.isOngoing()) {
            // Plain assignment replaces every flag the builder set, including auto-cancel, so
            // ongoing notifications carry only FLAG_ONGOING_EVENT.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }

        return notification;
    }

    private static Bitmap passBitmap(Bitmap bitmap) {
        return bitmap;
    }


    /**
     * Blocks the calling thread while images download. Without a network, or if the small image
     * fails to load, it falls back to a text-only notification. Any exception is printed and
     * swallowed, so on failure nothing is posted or tracked.
     */
    public static void showPushNotification(Context context, final PushPacket packet){

        try {
            Bitmap bitmap = null;
            Bitmap pushBitmap = null;
            if(NetworkUtils.isNetworkAvailable(context)){
                // The expanded image is fetched only for expandable packets; a failed load leaves
                // it null, which later skips the expanded view.
                bitmap = ImageLoader.getInstance().loadImageSync(packet.dpLink);
                if (bitmap != null) {
                    bitmap = VideoderUtils.processBitmap(bitmap);
                }

                if (packet.isExpandable) {
                    pushBitmap = ImageLoader.getInstance().loadImageSync(packet.expandedDpLink);
                }
            }

            final NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(packet.title);
            builder.setSmallIcon(R.drawable.ic_stat_generic);
            builder.setAutoCancel(true);

            final Notification notification;
            final Random random = new Random();
            // Random request codes keep each push's PendingIntents distinct, because intents that
            // differ only in extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite
            // an earlier push's packet with this one.
            final int openRequestCode = random.nextInt();
            final int deleteRequestCode = random.nextInt();
            final String packageName = context.getPackageName();
            PendingIntent openPendingIntent;
            PendingIntent deletePendingIntent;

            // Both broadcasts carry the whole packet and are limited to this app's package.
            Intent openIntent = new Intent("com.videoder.push.intent.OPEN");
            openIntent.putExtra("arg_push_packet", packet);
            openIntent.setPackage(packageName);

            Intent deleteIntent = new Intent("com.videoder.push.intent.DELETE");
            deleteIntent.putExtra("arg_push_packet", packet);
            deleteIntent.setPackage(packageName);

            openPendingIntent = PendingIntent.getBroadcast(context, openRequestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            deletePendingIntent = PendingIntent.getBroadcast(context, deleteRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(openPendingIntent);
            builder.setDeleteIntent(deletePendingIntent);

            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            if (bitmap != null) {

                // The custom layout is swapped in after build, replacing the collapsed view; a
                // size of -1 keeps the size defined in the layout.
                if(!packet.showStandardNotification){
                    notification = builder.build();

                    final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_minimized);

                    contentView.setTextViewText(R.id.title, packet.title);

                    if(packet.titleSize != -1){
                        contentView.setTextViewTextSize(R.id.title, TypedValue.COMPLEX_UNIT_DIP, packet.titleSize);
                    }

                    contentView.setTextViewText(R.id.sub_title, packet.subTitle);

                    if(packet.subTitleSize != -1){
                        contentView.setTextViewTextSize(R.id.sub_title, TypedValue.COMPLEX_UNIT_DIP, packet.subTitleSize);
                    }

                    contentView.setImageViewBitmap(R.id.image, bitmap);
                    notification.contentView = contentView;
                }else {
                    builder.setContentTitle(packet.title);
                    builder.setColor(ThemeStore.primaryColor(context));


                    // A sub title equal to "INVALID" is left off the standard notification.
                    if (!packet.subTitle.equals("INVALID")) {
                        builder.setContentText(packet.subTitle);
                    }
                    builder.setLargeIcon(bitmap);
                    notification = builder.build();
                }

                // The expanded view needs Jelly Bean (API 16) or later and a loaded expanded
                // image; otherwise only the collapsed form is shown.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    if(packet.isExpandable && pushBitmap != null) {
                        final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);

                        // The part of the title between the first and the last "**" is highlighted
                        String title = packet.maxTitle;
                        // Example: "Get **Pro** now" gives start 4; removing the first marker
                        // gives "Get Pro** now" with end 7; removing all markers leaves "Get Pro
                        // now", and the span 4 to 7 covers "Pro".
                        int titleStartIndex = title.indexOf("**");
                        title = title.replaceFirst("\\*\\*", "");
                        int titleEndIndex = title.lastIndexOf("**");
                        title = title.replaceAll("\\*\\*", "");
                        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(title);
                        // With a single marker, lastIndexOf finds nothing once it is removed, so
                        // no span is set, yet the marker is still stripped from the text.
                        if (titleStartIndex != -1 && titleEndIndex != -1) {
                            titleBuilder.setSpan(new TypefaceSpan("sans-serif"), titleStartIndex, titleEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            titleBuilder.setSpan(new RelativeSizeSpan(1.25f), titleStartIndex, titleEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            titleBuilder.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), titleStartIndex, titleEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }

                        contentView.setTextViewText(R.id.title, titleBuilder);
                        if (packet.titleSize != -1) {
                            contentView.setTextViewTextSize(R.id.title, TypedValue.COMPLEX_UNIT_DIP, packet.titleSize);
                        }

                        // A blank or invalid sub title hides its row instead of showing empty
                        // text.
                        if (StringUtils.isBlankOrInvalid(packet.maxSubTitle)) {
                            contentView.setViewVisibility(R.id.sub_title, View.GONE);
                        } else {
                            contentView.setTextViewText(R.id.sub_title, packet.maxSubTitle);
                            if (packet.maxSubTitleSize != -1) {
                                contentView.setTextViewTextSize(R.id.sub_title, TypedValue.COMPLEX_UNIT_DIP, packet.maxSubTitleSize);
                            }
                        }

                        if (StringUtils.isBlankOrInvalid(packet.maxSubTitleMinor)) {
                            contentView.setViewVisibility(R.id.sub_title_minor, View.GONE);
                        } else {
                            contentView.setViewVisibility(R.id.sub_title_minor, View.VISIBLE);
                            contentView.setTextViewText(R.id.sub_title_minor, packet.maxSubTitleMinor);
                            if (packet.maxSubTitleMinorSize != -1) {
                                contentView.setTextViewTextSize(R.id.sub_title_minor, TypedValue.COMPLEX_UNIT_DIP, packet.maxSubTitleMinorSize);
                            }
                        }

                        contentView.setImageViewBitmap(R.id.image, pushBitmap);
                        notification.bigContentView = contentView;
                    }
                }
            }else {
                // Text-only fallback, used when the small image is missing.
                builder.setSmallIcon(R.drawable.ic_stat_generic);
                builder.setContentTitle(packet.title);
                builder.setContentText(packet.subTitle);

                builder.setAutoCancel(true);
                builder.setColor(ThemeStore.primaryColor(context));
                notification = builder.build();
            }

            // The id is the hash of the packet id, or of the uri when the id is blank or invalid;
            // a later push with the same key replaces this notification.
            manager.notify(
                    (StringUtils.isBlankOrInvalid(packet.id) ? packet.uri : packet.id).hashCode(),
                    notification
            );

            // Tracked only after notify returns without throwing.
            EventTracker.trackPushNotification("displayed",( StringUtils.isBlankOrInvalid(packet.id) ? packet.uri : packet.id), packet.title );
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Packets left in the queue while the screen is off or locked wait for the next call.
     */
    public static void flushPending(final Context context) {

        synchronized (NotificationHelper.lock) {
            Iterator<PushPacket> iterator = packets.iterator();
            while (iterator.hasNext()) {
                final PushPacket packet = iterator.next();
                // The check runs per packet at iteration time, so a locked screen leaves the
                // remaining packets queued.
                if (VideoderUtils.isScreenOnAndUnlocked(context)) {
                    new ThreadedTask(null) {
                        @Override
                        protected Void compute() {
                            // Checked again inside the task because the screen state can change
                            // before the task runs.
                            if(VideoderUtils.isScreenOnAndUnlocked(context)){
                                showPushNotification(context, packet);
                            }
                            return null;
                        }
                    }.start();
                    // Removed as soon as its task is started, not after the notification is shown.
                    iterator.remove();
               }
            }
        }
    }

    public static void enqueue(PushPacket packet) {

        synchronized (lock) {
            packets.add(packet);
        }
    }

    public static void dispatchPush(Context context, PushPacket packet) {
        try {
            // showForcefully bypasses the user's preference to receive push notifications.
            if (AppPreferences.getReceivePushNotifications() || packet.showForcefully) {
                // Packets that do not require an active user show at once; the others show only if
                // the screen is on and unlocked, and are queued otherwise.
                if(!packet.showWhenUserIsActive || VideoderUtils.isScreenOnAndUnlocked(context)){
                    showPushNotification(context, packet);
                }else {
                    enqueue(packet);
                }
            }
        }catch (Exception e){
            // Failures are printed and also sent to Crashlytics, and the packet is dropped.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
