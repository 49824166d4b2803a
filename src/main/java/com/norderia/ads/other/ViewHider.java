package com.norderia.ads.other;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A Runnable that sets a view to GONE when it runs. It holds the view weakly, so a queued hider
 * does not keep the view alive, and it does nothing if the view has been collected.
 */
public class ViewHider implements Runnable{

    private WeakReference<View> viewRef;

    public ViewHider(View v){
        viewRef = new WeakReference<>(v);
    }

    @Override
    public void run() {
        View v = viewRef.get();
        if(v != null){
            v.setVisibility(View.GONE);
        }
    }
}
