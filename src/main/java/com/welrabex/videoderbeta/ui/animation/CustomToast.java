/*
 * Wraps a platform Toast and remembers, in one static field, the last wrapper that was shown.
 * Showing a new one can cancel that earlier toast first. The factory methods catch any failure
 * while building the Toast and still return a wrapper, whose cancel and show then do nothing.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * wraps a {@link android.widget.Toast} so that showing one can cancel the previously shown one
 */

public class CustomToast {

    private Toast toast;
    /**
     * Shared by every instance and every thread. It holds the wrapper that was shown last, so the
     * next show can cancel it.
     */
    private static volatile CustomToast currentToast;

    @SuppressLint(value = "ShowToast")
    public static CustomToast makeText(Context context, CharSequence text, int duration){
        Toast t = null;
        try {
            // The application context is used so the toast holds no reference to the caller's
            // Activity. Any exception leaves t null, which makes the returned wrapper inert.
            t = Toast.makeText(context.getApplicationContext(), text, duration);
        }catch (Exception e){}
        return new CustomToast(t);
    }
    public static CustomToast makeText(Context context, int resId, int duration)
            throws Resources.NotFoundException{
        Toast t = null;
        try {
            t = Toast.makeText(context.getApplicationContext(), resId, duration);
        }catch (Exception e){}
        return new CustomToast(t);
    }
    @SuppressLint(value = "ShowToast")
    public static CustomToast makeText(Context context, CharSequence text){
        Toast t = null;
        try {
            t = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }catch (Exception e){}
        return new CustomToast(t);
    }
    @SuppressLint(value = "ShowToast")
    public static CustomToast makeText(Context context, int resId)
            throws Resources.NotFoundException{
        Toast t = null;
        try {
            t = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        }catch (Exception e){}
        return new CustomToast(t);
    }
    /**
     * A null toast leaves the field null; cancel and show both check for this.
     */
    private CustomToast(Toast t){
        if (t != null)
        this.toast = t;
    }

    public void cancel(){
        if (toast != null)
        toast.cancel();
    }
    public void show(){
        // The default is to cancel whichever toast was shown before, so toasts replace one another
        // instead of queueing.
        showCancelingPrevious(true);
    }
    public void showCancelingPrevious(boolean cancelPrevious){
        // The previous toast is cancelled before this wrapper takes its place in currentToast.
        // This wrapper is recorded even when its own toast is null.
        if (cancelPrevious && currentToast != null)
            currentToast.cancel();
        currentToast = this;

        if (toast != null)
        toast.show();
    }
}
