/*
 * Shows a themed dialog that asks the user to help by posting a status on Facebook, with two
 * rounded buttons styled by a nested holder class. onCreateDialog builds the dialog from a custom
 * layout and passes its root to setupButtons, which routes both buttons to this fragment's
 * onClick. The help button saves the choice in preferences, shares the text built by
 * findMatchingStatus and shareToFacebook, tracks a positive event and dismisses. The decline
 * button and a Back press both track a negative event. The button holder is dropped in
 * onDestroyView.
 */
package com.welrabex.videoderbeta.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import minelio.norderia.com.internal.AppUtils;

import java.net.URLEncoder;

public class FbStatusShareDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Holds the two button views; it is set through setupButtons in onCreateDialog and cleared in
     * onDestroyView, so the fragment keeps no views of a destroyed dialog.
     */
    private ShareButtons buttons;

    public static FbStatusShareDialog newInstance(){
        FbStatusShareDialog dialog = new FbStatusShareDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before onCreateDialog builds the dialog, which is why it sits in
        // onCreate.
        setStyle(STYLE_NORMAL, ThemeStore.activityTheme(getActivity(),true));
    }

    @Override
    public void onDestroyView() {
        buttons = null;
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom view is inflated here and must exist before setupButtons looks up the buttons
        // in it; touches outside never cancel, so only a button or the Back key closes the dialog.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .customView(R.layout.dialog_fb_status_share,false)
                .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                .canceledOnTouchOutside(false)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key-up half of a Back press is tracked, so one press logs one
                        // event; returning false leaves the normal Back handling in place.
                        if(keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_UP){
                            EventTracker.trackFbPostDialog("negative");
                        }
                        return false;
                    }
                })
                .build();
        setupButtons(dialog.getCustomView());
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.i_will_help : {
                // The action is flagged in preferences before sharing, so the flag is saved even
                // when no app can open the share text.
                AppPreferences.setSocialDialogPosActionBeenTaken(3,true);
                shareToFacebook();
                EventTracker.trackFbPostDialog("positive");
                dismiss();
                break;
            }
            case R.id.i_wont_help : {
                EventTracker.trackFbPostDialog("negative");
                dismiss();
                break;
            }
        }
    }

    /**
     * Builds the share text, URL-encodes it only for a suitable installed Facebook app, and then
     * tries to open it as a view intent, showing a toast when nothing opens.
     */
    private void shareToFacebook() {
        String status = findMatchingStatus();
        String pageUrl = "";
        // When findMatchingStatus returns null or a blank value, pageUrl keeps its initial value
        // and is still handed to the launch attempts below.
        if(!AppUtils.StringUtils.isBlankOrInvalid(new String[]{status})){
            pageUrl += status;
        }
        String encodedText;
        PackageManager packageManager = getContext().getPackageManager();
        // getPackageInfo throws when the Facebook package is not installed, and URLEncoder.encode
        // can throw for the charset; both cases land in the catch and fall back to the unencoded
        // text.
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // an enabled Facebook app of this version or newer gets the encoded text
            if(packageManager.getApplicationInfo("com.facebook.katana", 0).enabled
                    && versionCode >= 3002850) {
                encodedText = "" + URLEncoder.encode(pageUrl, "UTF-8");
            } else {
                encodedText = pageUrl;
            }
        }
        catch (Exception e) {
            encodedText = pageUrl;
        }
        // The || short-circuits, so the raw text is tried only when the first launch fails; when
        // encoding was skipped, both attempts use the same string.
        if(VideoderUtils.launchViewIntent(encodedText,getContext()) || VideoderUtils.launchViewIntent(pageUrl,getContext())){
            return;
        }
        CustomToast.makeText(getContext(),R.string.no_app_found).show();
    }

    private void setupButtons(View root){
        buttons = new ShareButtons(root);
        buttons.willHelpButton.setOnClickListener(this);
        buttons.wontHelpButton.setOnClickListener(this);
    }

    /**
     * Finds the two buttons in the dialog's custom view and gives each a pill-shaped background: a
     * faint translucent fill for the decline button and the accent color for the help button.
     */
    private static class ShareButtons{
        private TextView wontHelpButton, willHelpButton;

        public ShareButtons(View root){
            wontHelpButton = (TextView) root.findViewById(R.id.i_wont_help);
            willHelpButton = (TextView) root.findViewById(R.id.i_will_help);
            styleButtons(root.getContext());
        }

        private void styleButtons(Context context){
            styleButton(wontHelpButton,true);
            styleButton(willHelpButton,false);
        }

        private void styleButton(TextView textView, boolean isTransparent){
            @ColorInt int colorAccent = ThemeStore.accentColor(textView.getContext());

            boolean primaryLight = ColorUtil.isColorLight(colorAccent);

            boolean isThemeDark = ThemeStore.isDark(textView.getContext());

            // All eight entries (an x and a y radius for each of the four corners) use 27dp
            // converted to pixels, which gives both ends of the button a round shape.
            int radius = AppUtils.dpToPx(27f);
            float[] outerRadius = new float[]{radius, radius, radius,
                    radius, radius, radius, radius, radius};
            RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);

            ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
            if(isTransparent){
                // A translucent white fill on dark themes and a translucent black fill on light
                // themes keep the decline button visible against either background.
                drawable.getPaint().setColor(isThemeDark ? 0x18FFFFFF : 0x18000000);
            }
            else{
                drawable.getPaint().setColor(colorAccent);
            }
            drawable.getPaint().setStyle(Paint.Style.FILL);
            drawable.getPaint().setDither(true);                    // set the dither to true
            drawable.getPaint().setAntiAlias(true);
            VideoderUtils.setBackgroundCompat(textView,drawable);

            // Only the accent-filled button changes its text color, using the isColorLight result
            // for the accent; the transparent button keeps the text color from its layout.
            if(!isTransparent){
                textView.setTextColor(MaterialValueHelper.getPrimaryTextColor(textView.getContext(),primaryLight));
            }
        }
    }

    /**
     * Returns the first entry equal to the device language code from AppUtils.LocaleUtils. It
     * returns null when that code is blank or invalid, or when no entry matches.
     */
    private String findMatchingStatus(){
        String[] statuses = {
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
        };
        String defaultLanguageCode = AppUtils.LocaleUtils.getLanguage(getContext());
        if(!AppUtils.StringUtils.isBlankOrInvalid(new String[]{defaultLanguageCode})){
            for(String status : statuses){
                if(status.equals(defaultLanguageCode)){
                    return "" + status;
                }
            }
        }
        return null;
    }
}
