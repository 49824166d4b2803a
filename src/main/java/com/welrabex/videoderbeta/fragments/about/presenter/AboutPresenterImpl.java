/*
 * Handles the About screen's actions: each open method records an analytics event and then
 * launches a social app, an in-app web page or an email composer through the activity of the
 * attached AboutView. The view is nullable and set by the fragment. While it is null, getString
 * gives an empty string, localizeUrl returns the URL unchanged and every launch is skipped. Web
 * pages open in ActivityWebView with a URL passed through localizeUrl, and external links fall
 * back to openAppOrToast, which shows a toast when no app handles them.
 */
package com.welrabex.videoderbeta.fragments.about.presenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityWebView;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.fragments.about.view.AboutView;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

public class AboutPresenterImpl implements AboutActionListener {

    /**
     * Set to the fragment's view wrapper in onViewCreated and back to null in onDestroyView; each
     * use below checks it for null first.
     */
    @Nullable private AboutView view;

    @Override
    public void setView(@Nullable AboutView view) {
        this.view = view;
    }


    /**
     * Logs a screen view on each resume, but only while a view is attached.
     */
    private void trackScreen() {
        if(view != null) {
            ScreenTracker.trackScreen("Fragment About",view.getActivity());
        }
    }

    @Override
    public void onResume() {
        trackScreen();
    }

    @Override
    public void onPause() {

    }

    private String getString(@StringRes int resId){
        return view != null ? view.getActivity().getString(resId) : "";
    }

    @Override
    public void openInstagram() {
        EventTracker.trackAboutScreenAction("instagram");
        // The intent targets the Instagram package; startActivity throws ActivityNotFoundException
        // when that app is missing, and the catch then opens the same link through a generic view
        // intent.
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(getString(R.string.insta_page_link)));
            intent.setPackage("com.instagram.android");
            startIntent(intent);
        } catch (Exception e) {
            openAppOrToast(getString(R.string.insta_page_link));
        }
    }

    private void startIntent(Intent intent) {
        if(view != null) {
            view.getActivity().startActivity(intent);
        }
    }

    @Override
    public void openTwitter() {
        EventTracker.trackAboutScreenAction("twitter");
        openAppOrToast(getString(R.string.twitter_page_link));
    }

    @Override
    public void openFacebook() {
        EventTracker.trackAboutScreenAction("facebook");
        // Only ActivityNotFoundException is caught, so the link fallback runs when no app handles
        // the intent from createFacebookIntent; other exceptions propagate.
        try {
            if(view != null){
                startIntent(VideoderUtils.createFacebookIntent(view.getActivity()));
            }
        } catch (ActivityNotFoundException e) {
            openAppOrToast(getString(R.string.fb_page_link));
        }
    }

    @Override
    public void openWebsite() {
        if(view != null) {
            Intent intent = new Intent(view.getActivity(),ActivityWebView.class);
            intent.putExtra("extra_url",localizeUrl("https://modder-blog.example/?m=1"));
            intent.putExtra(ActivityWebView.hideToolbarKey,true);
            EventTracker.trackAboutScreenAction("website");
            startIntent(intent);
        }
    }

    @Override
    public void openLicence() {
        if(view != null) {
            Intent intent = new Intent(view.getActivity(),ActivityWebView.class);
            intent.putExtra("extra_url",localizeUrl("http://www.vendor.example/terms"));
            intent.putExtra("extra_title",getString(R.string.eul_agreement));
            EventTracker.trackAboutScreenAction("licence_agreement");
            startIntent(intent);
        }
    }

    @Override
    public void openPrivacyPolicy() {
        if(view != null) {
            Intent intent = new Intent(view.getActivity(),ActivityWebView.class);
            RemoteConfig remoteConfig = RemoteConfig.getInstance();
            // The remote URL is used only when the config, its general section, its privacy
            // section and the URL are all present and the URL is not blank; otherwise the fixed
            // default page is used. Either URL goes through localizeUrl.
            intent.putExtra("extra_url",localizeUrl(remoteConfig != null && remoteConfig.getGeneralConfig() != null && remoteConfig.getGeneralConfig().getPrivacyAgreementConfig() != null
                    && !AppUtils.StringUtils.isBlankOrInvalid(new String[]{remoteConfig.getGeneralConfig().getPrivacyAgreementConfig().getUrl()}) ? remoteConfig.getGeneralConfig().getPrivacyAgreementConfig().getUrl() : "http://www.vendor.example/privacy"));
            intent.putExtra("extra_title",getString(R.string.privacy_policy));
            EventTracker.trackAboutScreenAction("privacy_policy");
            startIntent(intent);
        }
    }

    @Override
    public void openOpenSourceLicences() {
        if(view != null) {
            Intent intent = new Intent(view.getActivity(),ActivityWebView.class);
            intent.putExtra("extra_url",localizeUrl("https://www.vendor.example/libraries"));
            intent.putExtra("extra_title", getString(R.string.open_source_licences));
            EventTracker.trackAboutScreenAction("open_source_licences");
            startIntent(intent);
        }
    }

    @Override
    public void openTranslationEmail() {
        if(view != null) {
            // sendEmailIntent reports whether a mail app was started; false shows the unavailable
            // toast, and the event is tracked in both cases.
            if (!VideoderUtils.sendEmailIntent(view.getActivity(), getString(R.string.translation_email_title_sin), getString(R.string.translation_email_body_sin), new String[]{getString(R.string.support_email)})) {
                CustomToast.makeText(view.getActivity(),R.string.app_unavail,Toast.LENGTH_SHORT).show();
            }
            EventTracker.trackAboutScreenAction("help_translate");
        }
    }

    @Override
    public void openSpecialThanks() {
        if(view != null) {
            Intent intent = new Intent(view.getActivity(),ActivityWebView.class);
            intent.putExtra("extra_url",localizeUrl("http://www.vendor.example/our-translators"));
            intent.putExtra(ActivityWebView.hideToolbarKey,true);
            // Like the website page, this hides the toolbar, and it also passes
            // should_handle_next_urls as false to ActivityWebView.
            intent.putExtra("should_handle_next_urls",false);
            EventTracker.trackAboutScreenAction("special_thanks_to");
            startIntent(intent);
        }
    }

    private void openAppOrToast(String fallbackUrl){
        // The toast appears only when a view is attached and launchViewIntent reports that nothing
        // handled the URL.
        if(view != null && !VideoderUtils.launchViewIntent(fallbackUrl,view.getActivity())){
            CustomToast.makeText(view.getActivity(),R.string.app_unavail,Toast.LENGTH_SHORT).show();
        }
    }

    private String localizeUrl(String url){
        // With a view attached, appendClientParams adds client parameters using the activity;
        // without one, the URL is returned as given.
        return view != null ? VideoderUtils.appendClientParams(view.getActivity(),url) : url;
    }
}
