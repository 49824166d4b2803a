/*
 * Drives one set of loading and error views found under a root view. showLoading shows the
 * progress bar and clears the rest. showState either shows a toast or fills the image, texts and
 * buttons from its arguments, and it hides the progress bar in both cases. hideAll hides and
 * clears the error views but leaves the progress bar alone, so hideProgress is separate.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;

/**
 * controls the shared error views: {@link #progressBar} {@link #errorText} {@link #errorSubText} {@link #errorImage} {@link #retryButton}
 */

public class ErrorViewHolder {
    private TextView errorText, errorSubText;
    private ImageView errorImage;
    private View progressBar;
    private View retryButton;
    private TextView reportButton;

    /**
     * All six views must exist under rootView, with these ids, because they are used later without
     * null checks.
     */
    public ErrorViewHolder(View rootView){
        errorText = (TextView) rootView.findViewById(R.id.error_text);
        errorSubText = (TextView) rootView.findViewById(R.id.error_sub_text);
        errorImage = (ImageView) rootView.findViewById(R.id.error_image);
        progressBar = rootView.findViewById(R.id.progress_bar);
        retryButton = rootView.findViewById(R.id.retry);
        reportButton = (TextView) rootView.findViewById(R.id.report_to_support);
        // The holder starts with everything hidden, then the views are tinted once from the
        // current theme.
        hideAll();
        hideProgress();
        tintViews();
    }
    private void tintViews(){
        ThemeSettings themeSettings = new ThemeSettings(errorImage.getContext());
        // The image tint is a dark grey on dark themes and a light grey otherwise.
        TintHelper.setTint(errorImage, themeSettings.isDark ? 0xff282828 : 0xffc9c9c9);
        reportButton.setTextColor(themeSettings.accentColor);
        // The report button gets a rounded background built from the themed divider colour for its
        // normal state and a darker version of it as the second colour.
        int b = ATHUtil.resolveColor(errorImage.getContext(), R.attr.dividerBackgroundElevation3);
        VideoderUtils.applyRoundedStateDrawable(reportButton, AppUtils.dpToPx(1.0F), b,
                ColorUtil.darkenColor(b), true);
    }

    /**
     * When toast is true, the error is shown as a toast and the inline views are cleared. When it
     * is false, each inline view is shown only if its argument is present. The progress bar is
     * hidden in either case.
     */
    public void showState(boolean toast, String error, String subText, @DrawableRes int image, @Nullable View.OnClickListener retryListener, @Nullable View.OnClickListener reportListener){
        if (toast){
            // A blank or invalid error shows no toast, but the views are still cleared.
            if (!AppUtils.StringUtils.isBlankOrInvalid(error)) CustomToast.makeText(errorText.getContext(), error, Toast.LENGTH_SHORT).show();
            hideAll();
        } else {
            // The value -99 hides the image instead of loading a resource.
            if(image == -99){
                errorImage.setVisibility(View.GONE);
            }else {
                errorImage.setVisibility(View.VISIBLE);
                errorImage.setImageResource(image);
            }
            // A blank or invalid text hides its view. The old text stays set but cannot be seen.
            if (AppUtils.StringUtils.isBlankOrInvalid(error)){
                errorText.setVisibility(View.GONE);
            }
            else{
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(error);
            }
            if (AppUtils.StringUtils.isBlankOrInvalid(subText)){
                errorSubText.setVisibility(View.GONE);
            }
            else{
                errorSubText.setVisibility(View.VISIBLE);
                errorSubText.setText(subText);
            }
            // A null listener hides its button. A button that is shown keeps its listener until
            // another one replaces it.
            if (retryListener != null) {
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(retryListener);
            }
            else retryButton.setVisibility(View.GONE);
            if (reportListener != null){
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setOnClickListener(reportListener);
            }else reportButton.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }
    public void showLoading(){
        // The progress bar is shown first, then the error views are cleared, so only the spinner
        // is visible.
        progressBar.setVisibility(View.VISIBLE);
        hideAll();
    }
    /**
     * This assumes the view with the retry id is a TextView; any other type throws
     * ClassCastException.
     */
    public void setRetryText(String s){
        ((TextView)retryButton).setText(s);
    }
    /**
     * Besides hiding the views, this drops their image and texts, so showing a view again needs
     * fresh content.
     */
    public void hideAll(){
        errorText.setVisibility(View.GONE);
        errorSubText.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);
        errorImage.setImageDrawable(null);
        errorText.setText(null);
        errorSubText.setText(null);
    }
    public void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }
}
