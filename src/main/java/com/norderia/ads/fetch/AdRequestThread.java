/*
 * Serializes ad requests on one background looper thread and keeps a list of queued tasks so they
 * can be replaced or cancelled by tag. enqueueRequest starts the thread lazily, drops queued tasks
 * with the same tag and posts the new one. A running task calls setCurrentRequest, which takes it
 * off the pending list, and calls cancelCurrent when it is done. Cancelling clears a task's
 * listener and tag references or removes its queued callback; a task already running still
 * finishes, with nothing to notify. All public methods are synchronized on this object.
 */
package com.norderia.ads.fetch;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A thread that processes Ad requests, ensures proper clean-up too
 */
public class AdRequestThread extends HandlerThread {

    private List<AdRequestTask> pendingRequests;
    private AdRequestTask currentRequest;
    private Handler handler;

    public AdRequestThread() {
        super("Ads Requests Processing Thread");
        this.pendingRequests = new ArrayList<>();
    }

    public synchronized void enqueueRequest(AdRequestTask request) {
        ensureStarted();
        // Clears the running task's references only if it is this same task or carries an equal
        // tag, and forgets the current task either way.
        cancelCurrent(request);
        addPending(request);
        handler.post(request);
    }

    private void addPending(AdRequestTask request) {
        //remove same requests, as new one would be more recent
        removePending(request, true);
        //then add new one
        pendingRequests.add(request);
    }

    /**
     * Remove pending requests
     *
     * @param request         one of the requests
     * @param preventDoSuffer clears the references of removed requests with the same tag if true
     */
    private void removePending(AdRequestTask request, boolean preventDoSuffer) {
        // Tag-less requests are removed only by identity; a tagged one also removes every queued
        // task with an equal tag, and those stay posted on the handler, so they still run but with
        // cleared references.
        Object tag = request.getTag();
        if (tag != null) {
            Iterator<AdRequestTask> iterator = pendingRequests.iterator();
            while (iterator.hasNext()) {
                AdRequestTask otherRequest = iterator.next();
                if (tag.equals(otherRequest.getTag())) {
                    if (preventDoSuffer) {
                        otherRequest.clearRefs();
                    }
                    iterator.remove();
                }
            }
        }
        //then remove request itself
        pendingRequests.remove(request);
    }


    private void ensureStarted() {
        if (handler == null) {
            // start must come before getLooper, which waits until the looper exists; a null
            // handler marks the thread as not started.
            start();
            handler = new Handler(getLooper());
        }
    }

    public synchronized void setCurrentRequest(AdRequestTask request) {
        ensureStarted();
        // false keeps the references of same-tag queued tasks removed here, since the task itself
        // is now running.
        removePending(request, false);
        this.currentRequest = request;
    }

    public synchronized void cancelCurrent(AdRequestTask request) {
        ensureStarted();
        if (currentRequest == null) {
            //nothing to cancel
        } else {
            boolean sameTags;
            if (request.equals(currentRequest)) {
                sameTags = true;
            } else {
                Object requestTag = currentRequest.getTag();
                sameTags = requestTag != null && requestTag.equals(request.getTag());
            }
            if (sameTags) {
                currentRequest.clearRefs();
            }
            currentRequest = null;
        }
    }

    public synchronized void cancelRequests(Object tag) {
        ensureStarted();
        if (tag != null) {
            Iterator<AdRequestTask> iterator = pendingRequests.iterator();
            while (iterator.hasNext()) {
                AdRequestTask request = iterator.next();
                if (tag.equals(request.getTag())) {
                    request.clearRefs();
                    iterator.remove();
                    // Removing the callback means a task that has not started never runs.
                    handler.removeCallbacks(request);
                }
            }
            if (currentRequest != null && tag.equals(currentRequest.getTag())) {
                currentRequest.clearRefs();
                currentRequest = null;
            }
        }
    }
}
