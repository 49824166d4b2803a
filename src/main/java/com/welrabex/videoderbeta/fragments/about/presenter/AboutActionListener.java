package com.welrabex.videoderbeta.fragments.about.presenter;

import com.welrabex.videoderbeta.fragments.about.view.AboutView;

/**
 * What the about screen asks of its presenter: the view it talks to, the screen's life cycle and
 * one action for each link on the screen.
 */
public interface AboutActionListener
{
    void setView(AboutView view);

    void onResume();

    void onPause();

    void openInstagram();

    void openTwitter();

    void openFacebook();

    void openWebsite();

    void openLicence();

    void openPrivacyPolicy();

    void openOpenSourceLicences();

    void openTranslationEmail();

    void openSpecialThanks();
}
