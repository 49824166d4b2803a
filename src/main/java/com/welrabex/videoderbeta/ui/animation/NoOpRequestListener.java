/*
 * Implements every image pipeline request listener callback with an empty body. It can be passed
 * wherever a listener is required but no reaction is wanted.
 */
package com.welrabex.videoderbeta.ui.animation;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * a request listener that ignores every callback
 */

public class NoOpRequestListener implements com.facebook.imagepipeline.listener.RequestListener {
    /**
     * Like every other callback here, this ignores its arguments and returns at once.
     */
    @Override
    public void onUltimateProducerReached(String id, String producerName, boolean successful) {

    }

    @Override
    public void onRequestCancellation(String requestId) {

    }

    @Override
    public void onProducerEvent(String id, String producerName, String eventName) {

    }

    @Override
    public void onProducerFinishWithFailure(String requestId, String producerName, Throwable throwable, @Nullable Map<String, String> extraMap) {

    }

    @Override
    public void onRequestSuccess(com.facebook.imagepipeline.request.ImageRequest request, String callerId, boolean isPrefetch) {

    }

    @Override
    public void onRequestStart(com.facebook.imagepipeline.request.ImageRequest request, Object callerContext, String callerId, boolean isPrefetch) {

    }

    @Override
    public void onRequestFailure(com.facebook.imagepipeline.request.ImageRequest request, String callerId, Throwable throwable, boolean isPrefetch) {

    }

    @Override
    public void onProducerFinishWithCancellation(String requestId, String producerName, @Nullable Map<String, String> extraMap) {

    }

    @Override
    public void onProducerFinishWithSuccess(String requestId, String producerName, @Nullable Map<String, String> extraMap) {

    }

    /**
     * Returning false tells the pipeline that this listener needs no extra map. The map-taking
     * callbacks below ignore any map they receive anyway.
     */
    @Override
    public boolean requiresExtraMap(String requestId) {
        return false;
    }

    /**
     * Producer start events are ignored too, so this listener records no timing or state at all.
     */
    @Override
    public void onProducerStart(String requestId, String producerName) {

    }
}
