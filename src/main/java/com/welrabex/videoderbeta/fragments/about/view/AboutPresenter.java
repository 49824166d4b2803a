/*
 * Fills in the about screen's text, wires its links and applies the current theme colors. The
 * constructor stores the root view, the action listener and the host, sets the two description
 * texts, registers this object as the click listener on the nine link views, and then calls
 * applyTheme. Clicks come back through onClick, which passes each known view id to the matching
 * AboutActionListener method. Strings and the Context are all looked up through the host's
 * Activity, so the host must be able to return it while the constructor runs.
 */
package com.welrabex.videoderbeta.fragments.about.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.about.presenter.AboutActionListener;
import com.welrabex.videoderbeta.ui.customviews.CircleView;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

public class AboutPresenter implements View.OnClickListener, AboutView
{
    private AboutView.ActivityHost host;
    private View rootView;
    private AboutActionListener actionListener;

    /**
     * Builds the screen at once: text, click wiring and colors are all applied here, so the root
     * view must already hold every view id used below.
     */
    public AboutPresenter(View rootView, AboutActionListener actionListener, AboutView.ActivityHost host)
    {
        {
            // The fields are set before anything else because getString and getContext below reach
            // the Context through host.
            this.rootView = rootView;
            this.actionListener = actionListener;
            this.host = host;
        }
        {
            ((TextView) rootView.findViewById(R.id.about_des_text_view1)).setText(getString(R.string.about_des_a) + " ");
            ((TextView) rootView.findViewById(R.id.about_des_text_view2)).setText(" " + getString(R.string.about_des_c)
                    + " " + getString(R.string.about_des_d));
        }
        {
            // Every id registered here is handled in onClick; an id added here without a case in
            // the switch is clicked with no effect.
            rootView.findViewById(R.id.about_action_insta).setOnClickListener(this);
            rootView.findViewById(R.id.about_action_twitter).setOnClickListener(this);
            rootView.findViewById(R.id.about_action_facebook).setOnClickListener(this);
            rootView.findViewById(R.id.about_action_website).setOnClickListener(this);
            rootView.findViewById(R.id.eul_agreement).setOnClickListener(this);
            rootView.findViewById(R.id.privacy_policy).setOnClickListener(this);
            rootView.findViewById(R.id.open_source_licences).setOnClickListener(this);
            rootView.findViewById(R.id.help_translate).setOnClickListener(this);
            rootView.findViewById(R.id.special_thanks_to).setOnClickListener(this);
        }
        // Runs last, after the texts are set, so it colors views that already hold their final
        // content.
        applyTheme();
    }

    /**
     * Derives all colors from the theme's primary color, so header text, lines and the heart icon
     * stay readable against the header background.
     */
    private void applyTheme()
    {
        int headerColor = ThemeStore.primaryColor(getContext());
        // A header counts as dark when ColorUtil does not judge its color light; each later color
        // choice flips on this flag.
        boolean darkHeader = !ColorUtil.isColorLight(headerColor);
        // The flag passed is !darkHeader, which asks for dark text on a light header and light
        // text on a dark one.
        int titleTextColor = MaterialValueHelper.getPrimaryTextColor(getContext(), !darkHeader);
        int subTitleTextColor = MaterialValueHelper.getSecondaryTextColor(getContext(), !darkHeader);
        {

            ((TextView) rootView.findViewById(R.id.title)).setTextColor(titleTextColor);
            ((TextView) rootView.findViewById(R.id.sub_title)).setTextColor(subTitleTextColor);
        }
        {
            ((TextView) rootView.findViewById(R.id.about_des_text_view1)).setTextColor(titleTextColor);
            ((TextView) rootView.findViewById(R.id.about_des_text_view2)).setTextColor(titleTextColor);
        }
        {
            // Both lines get white on a dark header and black on a light one; the two ternaries
            // are written differently but pick the same color for each case.
            TintHelper.setTint((ImageView) rootView.findViewById(R.id.line_a), darkHeader ?  0xFFFFFFFF : 0xFF000000);
            TintHelper.setTint((ImageView) rootView.findViewById(R.id.line_b), !darkHeader ? 0xFF000000 : 0xFFFFFFFF);
        }
        {
            // The header background takes the theme color itself, while the icon circle gets the
            // same fixed fill color whatever the theme.
            rootView.findViewById(R.id.header_bg).setBackgroundColor(headerColor);
            ((CircleView) rootView.findViewById(R.id.icon_bg)).setFillColor(0x22ffffff);
            TintHelper.setTint((ImageView) rootView.findViewById(R.id.heart), titleTextColor);
        }
        {
            // The four social and website icons are tinted with the theme's textColorPrimary
            // attribute, not with the header-derived colors above.
            int[] actionViews = new int[]{
                    R.id.about_action_facebook,
                    R.id.about_action_twitter,
                    R.id.about_action_insta,
                    R.id.about_action_website
            };
            for (int v : actionViews)
                TintHelper.setTint((ImageView) rootView.findViewById(v), ATHUtil.resolveColor(getContext(), android.R.attr.textColorPrimary));
        }
    }

    /**
     * Shorthand for resource lookups; it fails if the host has no Activity yet.
     */
    private String getString(@StringRes int resId)
    {
        return getContext().getString(resId);
    }

    /**
     * Context and Activity both come from the host on each call, so they follow whatever Activity
     * the host currently returns.
     */
    @Override
    public Context getContext()
    {
        return host.getActivity();
    }

    @Override
    public Activity getActivity()
    {
        return host.getActivity();
    }

    /**
     * The start and stop lifecycle hooks do no work for this screen.
     */
    @Override
    public void onStart()
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void onClick(View view)
    {
        final int id = view.getId();
        // Ids with no case here are ignored; each case hands off to exactly one listener method
        // and does no work itself.
        switch (id)
        {
            case R.id.about_action_facebook:
                actionListener.openFacebook();
                break;
            case R.id.about_action_twitter:
                actionListener.openTwitter();
                break;
            case R.id.about_action_insta:
                actionListener.openInstagram();
                break;
            case R.id.about_action_website:
                actionListener.openWebsite();
                break;
            case R.id.eul_agreement:
                actionListener.openLicence();
                break;
            case R.id.privacy_policy:
                actionListener.openPrivacyPolicy();
                break;
            case R.id.open_source_licences:
                actionListener.openOpenSourceLicences();
                break;
            case R.id.help_translate:
                actionListener.openTranslationEmail();
                break;
            case R.id.special_thanks_to:
                actionListener.openSpecialThanks();
                break;
        }
    }
}
