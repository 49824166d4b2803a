/*
 * A plain View with the three standard constructors, whose setMuteState does nothing.
 * MopubAdHolder.createMedia builds one, sets it to muted, and wraps it in a ViewComponent.
 */
package com.norderia.ads.fetch.core.impl._native.mopub.dummy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaLayout extends View {
    public MediaLayout(Context context) {
        super(context);
    }

    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMuteState(MuteState muteState) {
    }

    public enum MuteState {MUTED}
}
