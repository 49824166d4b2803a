/*
 * Watches an ad view through a pre-draw listener and reports one impression when enough of the
 * view is on screen. The constructor registers the listener, each pre-draw pass runs the
 * visibility check, and release unregisters it and drops both references. The view and listener
 * are held only weakly, so the tracker does not keep them alive. Once the view is collected or
 * released, checks do nothing. If only the listener is gone, the impression is still marked as
 * sent, just without a callback.
 */
package com.norderia.ads.fetch.core.model.ad.visibility;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class VisibilityTracker {

    /**
     * Reused on every check; getGlobalVisibleRect overwrites it each time.
     */
    private Rect visibleRect = new Rect();

    private boolean impressionSent;

    private int slotId;

    private WeakReference<ViewGroup> viewRef;

    private WeakReference<ImpressionListener> listenerRef;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            visibilityCheck.run();
            // Returning true lets every draw proceed; the check never cancels a frame.
            return true;
        }
    };

    // Reports a single impression once at least 75% of the height and 50% of the width are visible.
    private Runnable visibilityCheck = new Runnable() {
        @Override public void run() {
            if (!impressionSent) {
                ViewGroup view = viewRef == null ? null : viewRef.get();
                // Example: a view measured 200 wide by 400 tall passes once at least 300 px of
                // height and 100 px of width are visible. A zero measured size always fails.
                if (view != null
                        && view.isShown()
                        && view.getGlobalVisibleRect(visibleRect)
                        && view.getMeasuredHeight() > 0
                        && visibleRect.height() >= view.getMeasuredHeight() * 0.75f
                        && view.getMeasuredWidth() > 0
                        && visibleRect.width() >= view.getMeasuredWidth() * 0.5f) {
                    ImpressionListener listener = listenerRef == null ? null : listenerRef.get();
                    if (listener != null) {
                        // The callback receives the application context, not the view's own
                        // context.
                        listener.onImpression(view.getContext().getApplicationContext());
                    }
                    // This is set even when the listener has been collected, so each tracker
                    // reports at most once.
                    impressionSent = true;
                }
            }
        }
    };

    public VisibilityTracker(int slotId, ViewGroup view, ImpressionListener listener) {
        this.slotId = slotId;
        this.viewRef = new WeakReference<>(view);
        this.listenerRef = new WeakReference<>(listener);
        if (view != null) {
            // With a null view, nothing is registered and the check never runs.
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    public int getSlotId() {
        return slotId;
    }

    public void release() {
        if (viewRef != null) {
            View view = viewRef.get();
            if (view != null) {
                view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
            // Nulling the references makes later checks find no view, and it makes a second
            // release call do nothing.
            viewRef.clear();
            viewRef = null;
        }

        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
    }

    public interface ImpressionListener {
        void onImpression(Context context);
    }

}
