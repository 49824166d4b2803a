package com.welrabex.videoderbeta.ui.animation;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * a request listener that ignores every callback
 */

public class NoOpRequestListener implements com.facebook.imagepipeline.f.c_2 {
    /**
     * Every callback is left empty, so image requests get no reporting through this listener.
     */
    @Override
    public void a(String id, String producerName, boolean successful) {

    }

    @Override
    public void a_(String requestId) {

    }

    @Override
    public void a(String id, String producerName, String eventName) {

    }

    @Override
    public void a(String requestId, String producerName, Throwable throwable, @Nullable Map<String, String> extraMap) {

    }

    @Override
    public void a(com.facebook.imagepipeline.request.b_2 request, String callerId, boolean isPrefetch) {

    }

    @Override
    public void a(com.facebook.imagepipeline.request.b_2 request, Object callerContext, String callerId, boolean isPrefetch) {

    }

    @Override
    public void a(com.facebook.imagepipeline.request.b_2 request, String callerId, Throwable throwable, boolean isPrefetch) {

    }

    @Override
    public void b(String requestId, String producerName, @Nullable Map<String, String> extraMap) {

    }

    @Override
    public void a(String requestId, String producerName, @Nullable Map<String, String> extraMap) {

    }

    /**
     * This is the only method with a result, and it always returns false.
     */
    @Override
    public boolean b(String requestId) {
        return false;
    }

    @Override
    public void a(String requestId, String producerName) {

    }
}
