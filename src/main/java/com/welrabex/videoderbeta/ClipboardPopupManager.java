/*
 * Watches the primary clipboard and, when copied text parses through UrlParser into a result item,
 * shows an overlay popup at the bottom of the screen, or opens ActivityPopupPermission if drawing
 * overlays is not allowed. The popup's download button fades it out and sends the item's URL to
 * ActivityMediaDetailHost as a shared text; the dismiss button, a swipe or a 12-second timer
 * remove it instead. pendingItem carries the parsed item from the clipboard check to the share
 * step. popupView is the single attached overlay and is set back to null on every removal path.
 * The constructor registers the clipboard listener, and only stopWatching unregisters it.
 */
package com.welrabex.videoderbeta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.welrabex.videoderbeta.activities.ActivityMediaDetailHost;
import com.welrabex.videoderbeta.activities.ActivityPopupPermission;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.ui.SwipeDismissTouchListener;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;

import minelio.norderia.com.internal.AppUtils;

public class ClipboardPopupManager {
    /**
     * Last item parsed from the clipboard; each later match overwrites it and nothing clears it,
     * so the download button always shares the newest match.
     */
    private SearchResultItem pendingItem;
    /**
     * Overlay currently added to the window manager, or null; showPopup and the animation end
     * handlers test it to know whether a view is attached.
     */
    private CoordinatorLayout popupView;

    private Context context;
    private ClipboardManager clipboardManager;
    private WindowManager windowManager;

    /**
     * Auto-dismiss timer of the latest popup; showPopup cancels the previous one so an older timer
     * cannot dismiss a newer popup.
     */
    private DismissTask dismissTask;

    /**
     * sharePendingItem runs at once, while animateOut only starts a 200 ms fade, so the activity
     * launches while the popup is still fading.
     */
    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            animateOut();
            EventTracker.trackClipboardDetectorPopup("positive");
            sharePendingItem();
        }
    };
    /**
     * Records the negative event before the slide-down animation, so it is logged even if the
     * animation never completes.
     */
    private View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.trackClipboardDetectorPopup("negative");
            animateDismiss();
        }
    };

    /**
     * The theme wrapper makes views inflated from this.context use the app's activity theme, while
     * system services come from the given context. Any exception is logged and swallowed, so
     * fields set after the failing step stay null.
     */
    public ClipboardPopupManager(Context context) {
        try {
            this.context = new ContextThemeWrapper(context, ThemeStore.activityTheme(context, true));
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // clipListener is an instance field initializer, which runs before this constructor
            // body, so it is non-null here; it is registered only when the clipboard service
            // exists.
            if (clipboardManager != null)
                clipboardManager.addPrimaryClipChangedListener(clipListener);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * The shared URL is chosen by result type: 1 uses the media, 2 the media list, 3 the uploader
     * and 5 the media inside the media detail. Any other type, such as 4, keeps the empty string
     * but still starts the activity.
     */
    private void sharePendingItem() {
        if (pendingItem != null) {
            String shareText = "";
            switch (pendingItem.getResultType()) {
                case 1:
                    shareText = pendingItem.getMedia().getUrl();
                    break;
                case 2:
                    shareText = pendingItem.getMediaList().getUrl();
                    break;
                case 3:
                    shareText = pendingItem.getUploader().getUrl();
                    break;
                case 5:
                    shareText = pendingItem.getMediaDetail().getMedia().getMedia().getUrl();
                    break;
            }

            // ACTION_SEND with EXTRA_TEXT makes the host activity receive the URL as shared text,
            // and FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an
            // Activity.
            Intent intent = new Intent(context, ActivityMediaDetailHost.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);

        }
    }

    /**
     * Changes are ignored until RemoteConfig has an instance, and any change within 200 ms of the
     * last accepted one is dropped. For example, with changes at 1000, 1150 and 1250 ms, the one
     * at 1150 is dropped and the one at 1250 passes, because lastShownTime is still 1000.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            if (RemoteConfig.getInstance() == null) return;
            if ((System.currentTimeMillis() - lastShownTime) < 200) return;
            lastShownTime = System.currentTimeMillis();
            checkClipboard();
        }
    };

    /**
     * Time of the last accepted clipboard change; it starts at 0, so the first change always
     * passes the 200 ms check.
     */
    private long lastShownTime;

    /**
     * Only the first clip item's text is parsed, and nothing happens unless smart copy is enabled
     * and UrlParser returns a first result. Any exception, including one from a null
     * clipboardManager, is logged and swallowed.
     */
    public void checkClipboard() {
        try {
            if (AppPreferences.isSmartCopyEnabled()) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item clipItem = clipData.getItemAt(0);
                    if (!TextUtils.isEmpty(clipItem.getText())) {
                        String text = String.valueOf(clipItem.getText());

                        UrlParser urlParser = new UrlParser(text);

                        SearchResultItem resultItem = urlParser.getFirstResult();
                        if (resultItem != null) {
                            // pendingItem is stored before the permission check, so it is already
                            // set for a share once a popup can be shown.
                            pendingItem = resultItem;
                            if (AppUtils.canDrawOverlays(context)) {
                                showPopup();
                            } else {
                                showPermissionPrompt();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void showPermissionPrompt() {
        // The prompt stays suppressed once the "do_not_show_popup_permission_message" task is
        // marked done.
        if (!AppPreferences.isTaskDone("do_not_show_popup_permission_message")) {
            Intent intent = new Intent(context, ActivityPopupPermission.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    /**
     * Only unregisters the listener and leaves any visible popup in place; checkClipboard can
     * still be called directly afterwards.
     */
    public void stopWatching() {
        clipboardManager.removePrimaryClipChangedListener(clipListener);
    }

    private void showPopup() {
        // Any popup that is already attached is removed first, so at most one overlay exists;
        // removal errors are printed and the field is overwritten below anyway.
        if (popupView != null) {
            try {
                popupView.setVisibility(View.GONE);
                popupView.setAlpha(0.0f);
                windowManager.removeView(popupView);
                popupView = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);

        popupView = (CoordinatorLayout) inflater.inflate(R.layout.item_download_confirmation, null);

        // A completed swipe removes the popup at once, with no animation, and counts as a negative
        // response.
        popupView.setOnTouchListener(new SwipeDismissTouchListener(popupView, null, new SwipeDismissTouchListener.SwipeCallbacks() {
            @Override
            public void onDismiss(View view, Object token) {
                try {
                    popupView.setVisibility(View.GONE);
                    popupView.setAlpha(0.0f);
                    windowManager.removeView(popupView);
                    popupView = null;
                    EventTracker.trackClipboardDetectorPopup("negative");
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onSwipeStart() {
                // The scrim background is cleared while the finger drags the popup and restored to
                // bg_search_scrim if the swipe is cancelled.
                try {
                    VideoderUtils.setBackgroundCompat(popupView, (Drawable) null);
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onSwipeCancel() {
                try {
                    VideoderUtils.setBackgroundCompat(popupView, popupView.getResources().getDrawable(R.drawable.bg_search_scrim));
                } catch (Exception ignored) {

                }
            }

            @Override
            public boolean canSwipe(Object token) {
                return true;
            }
        }));
        // The window spans the full width and wraps its content height, using the
        // TYPE_SYSTEM_ERROR window type and a translucent format; FLAG_NOT_FOCUSABLE sends key
        // input to the window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        );

        params.gravity = Gravity.BOTTOM;

        // The button takes the theme accent color, and its text color is picked by whether that
        // color is light, so the text stays readable.
        int color = ThemeStore.accentColor(context);
        TextView buttomButton = (TextView) popupView.findViewById(R.id.download_button);
        buttomButton.setOnClickListener(positiveClickListener);
        buttomButton.setBackgroundColor(color);
        buttomButton.setTextColor(MaterialValueHelper.getPrimaryTextColor(context, ColorUtil.isColorLight(color)));
        popupView.findViewById(R.id.dismiss).setOnClickListener(negativeClickListener);

        windowManager.addView(popupView, params);

        animateIn();


        EventTracker.trackClipboardDetectorPopup("displayed");

        // The new timer is posted on the new popup view and calls animateDismiss after 12000 ms,
        // unless it has been cancelled by then.
        if (dismissTask != null) {
            dismissTask.cancel();
        }

        dismissTask = new DismissTask();

        popupView.postDelayed(dismissTask, 12000);
    }

    /**
     * The card starts 30 dp lower and slides up over 350 ms while the whole popup fades in over
     * 320 ms, so both land at about the same time.
     */
    private void animateIn() {
        if (popupView != null) {
            popupView.setAlpha(0.0f);

            View cardView = popupView.findViewById(R.id.card_view);
            cardView.setTranslationY(AppUtils.dpToPx(30.0f));

            cardView.animate().alpha(1.0f).translationY(0.0f).setDuration(350)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .setListener(null)
                    .start();
            popupView.setAlpha(0.0f);
            popupView.animate().alpha(1.0f).setDuration(320).setInterpolator(new FastOutSlowInInterpolator())
                    .setListener(null).start();
        }
    }

    /**
     * A 200 ms linear fade; the view is removed and the field nulled only when the animation ends.
     */
    private void animateOut() {
        if (popupView != null) {
            popupView.animate().setDuration(200).alpha(0.0f).setInterpolator(new LinearInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                popupView.setVisibility(View.GONE);
                                popupView.setAlpha(0.0f);
                                windowManager.removeView(popupView);
                                popupView = null;
                            } catch (Exception ignored) {

                            }
                        }
                    }).start();
        }
    }

    /**
     * The card slides 30 dp down over 350 ms while the popup fades out over 320 ms, both
     * accelerating. Removal is tied to the longer card animation, so the fade has finished before
     * the view is detached.
     */
    private void animateDismiss() {
        try {
            if (popupView != null) {
                popupView.findViewById(R.id.card_view).animate()
                        .translationY(AppUtils.dpToPx(30.0f)).setDuration(350)
                        .setInterpolator(new AccelerateInterpolator(1.6f))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    popupView.setVisibility(View.GONE);
                                    windowManager.removeView(popupView);
                                    popupView = null;
                                } catch (Exception ignored) {

                                }
                            }
                        }).start();
                popupView.setAlpha(1.0f);
                popupView.animate().alpha(0.0f).setDuration(320).setInterpolator(new AccelerateInterpolator(1.6f))
                        .setListener(null).start();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * postDelayed runnables are not removed from the queue here, so a cancelled flag is what
     * disables a stale timer. run also checks that a popup is still attached.
     */
    private class DismissTask implements Runnable {
        private boolean cancelled = false;

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (popupView != null && !cancelled) {
                animateDismiss();
            }
        }
    }
}
