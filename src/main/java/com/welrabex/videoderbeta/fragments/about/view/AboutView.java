package com.welrabex.videoderbeta.fragments.about.view;

import android.app.Activity;
import android.content.Context;

public interface AboutView
{
    /**
     * Lets the view reach its Activity, which also serves as its Context.
     */
    interface ActivityHost
    {
        Activity getActivity();

        Activity getHostActivity();
    }

    void onStart();

    void onStop();

    Context getContext();

    /**
     * The Activity the screen is shown in; the presenter starts its intents from it.
     */
    Activity getActivity();
}
