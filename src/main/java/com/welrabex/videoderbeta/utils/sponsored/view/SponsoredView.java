/*
 * Contract between the sponsored presenter and its view, and between that view and the dialog
 * owning it.
 */
package com.welrabex.videoderbeta.utils.sponsored.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

public interface SponsoredView {
    Context getContext();
    void setHost(@Nullable DialogHost host);
    void dismiss();

    interface DialogHost{
        Activity getHostActivity();
        void dismissDialog();
    }
}
