/*
 * Shows a one-time, bottom-anchored prompt that offers an ad-free upgrade to users who have
 * downloaded something and are not premium. A shared instance holds the current dialog so that
 * overlapping calls do not stack prompts. showIfNeeded checks the preference flag, the download
 * count and the premium status, then moves to the main thread. showUpgradeDialog builds the whole
 * view in code with localized text and slides it up once shown. The shown flag is only recorded
 * from the show callback.
 */
package minelio.norderia.com.internal.storage.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.common.AppPrefs;
import minelio.norderia.com.internal.libs.language.LanguageSettings;
import minelio.norderia.com.internal.app.premium.PremiumChecker;

import java.util.HashMap;

public class RemoveAdsPrompt {
    /**
     * Holds at most one prompt at a time; it is cleared by dismissDialog and by the dismiss
     * listener.
     */
    private Dialog dialog;
    private static RemoveAdsPrompt instance;

    /**
     * Shared by every prompt; it opens the store page with a fixed referral parameter and then
     * closes the prompt.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PremiumChecker.openInStore(v.getContext(), "utm_source%3Dinvideoderdialog1");
            dismissDialog();
        }
    };

    /**
     * Lazily created on first call; later calls return the same instance and therefore share its
     * dialog and handler.
     */
    public static RemoveAdsPrompt getInstance() {
        if(instance == null) instance = new RemoveAdsPrompt();
        return instance;
    }

    /**
     * Used to move dialog creation onto the main thread when showIfNeeded is called from another
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void showIfNeeded(final Context context) {
        // All three conditions must hold: not yet shown, at least one download recorded, and not
        // premium.
        if(!AppPrefs.getFlag(context, "key_remove_Ads_prompt_shown")
                && AppPrefs.getTotalDownloads(context) > 0
                && !PremiumChecker.getInstance().isPremium(context)) {
            // On the main thread the dialog is built at once; from any other thread it is posted,
            // because views must be created on the main thread.
            if(Looper.getMainLooper() == Looper.myLooper()) {
                showUpgradeDialog(context);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpgradeDialog(context);
                    }
                });
            }
        }
    }

    private void showUpgradeDialog(final Context context) {
        try {
            // An already visible prompt is kept as is; repeated calls while it shows do nothing.
            if(dialog != null && dialog.isShowing()) return;
            dismissDialog();
            HashMap<String, String> emojiMap = new HashMap<>();
            emojiMap.put("en", "Upgrade to AD-FREE Experience 🤩");
            emojiMap.put("pt", "Remover anúncios e nos apoiar 🤩");
            emojiMap.put("es", "Eliminar anuncios y apoyarnos 🤩");
            emojiMap.put("ta", "விளம்பரங்களை அகற்றி எங்களை ஆதரிக்கவும் 🤩");
            emojiMap.put("bn", "বিজ্ঞাপন সরান এবং আমাদের সমর্থন 🤩");
            emojiMap.put("id", "Hapus iklan dan dukung kami 🤩");
            // Indonesian is stored under both codes because Java's Locale can report it as the
            // legacy code "in" instead of "id".
            emojiMap.put("in", emojiMap.get("id"));

            HashMap<String, String> messageMap = new HashMap<>();
            messageMap.put("en", "Did you know that you can remove in-app ads from Videoder by making a small one-time contribution? Buy the premium upgrade plugin and be the force that drives our team 🤟\n\nWith your help we can make Videoder the best entertainment app");
            messageMap.put("es", "¿Sabía que puede eliminar los anuncios dentro de la aplicación haciendo una pequeña contribución por única vez?\n\nCon tu ayuda podemos hacer de Videoder la mejor aplicación de entretenimiento 🤟");
            messageMap.put("pt", "Você sabia que é possível remover anúncios no aplicativo fazendo uma pequena contribuição única?\n\nCom a sua ajuda, podemos tornar o Videoder o melhor aplicativo de entretenimento 🤟");
            messageMap.put("bn", "একটি ছোট অবদান করে আমাদের দলের সমর্থন করুন। 🤟");
            messageMap.put("id", "Tahukah Anda bahwa Anda dapat menghapus iklan di dalam aplikasi dengan memberikan sumbangan kecil satu kali saja?\n\nDengan bantuan Anda, kami dapat menjadikan Videoder aplikasi hiburan terbaik 🤟");
            messageMap.put("in", messageMap.get("id"));

            HashMap<String, String> btnMap = new HashMap<>();
            btnMap.put("en", "remove ads");
            btnMap.put("pt", "remover propagandas");
            btnMap.put("es", "Quitar anuncios");
            btnMap.put("te", "ప్రకటనలు తొలగించండి");
            btnMap.put("bn", "বিজ্ঞাপন সরান");
            btnMap.put("id", "Hilangkan iklan");
            btnMap.put("in", btnMap.get("id"));

            // Each map falls back to English on its own, so a language in only one map mixes
            // languages: "te" gets a localized button with an English title and message.
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            final LinearLayout layout = new LinearLayout(context);

            layout.setBackgroundColor(Color.WHITE);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = AppUtils.dpToPx(24);
            // The layout starts fully transparent so it is not seen in place before the show
            // callback moves it below the screen and slides it in.
            layout.setAlpha(0f);
            layout.setPadding(0, padding, 0,0);

            TextView textView = new TextView(context);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setText(pickLocalizedText(context, emojiMap));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            textView.setPadding(padding,0,padding,0);
            textView.setTextColor(0xff434343);

            layout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            TextView message = new TextView(context);

            message.setText(pickLocalizedText(context, messageMap));
            message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            message.setTextColor(0xff4b4b4b);
            message.setPadding(padding,0,padding,0);

            LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            messageLayoutParams.topMargin = AppUtils.dpToPx(24);

            layout.addView(message, messageLayoutParams);

            TextView adButton = new TextView(context);
            adButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            adButton.setTypeface(null, Typeface.BOLD);
            adButton.setGravity(Gravity.CENTER);
            int padAdBtn = AppUtils.dpToPx(11);
            adButton.setPadding(padAdBtn, padAdBtn, padAdBtn, padAdBtn);
            adButton.setTextColor(Color.WHITE);
            adButton.setClickable(true);
            adButton.setAllCaps(true);
            adButton.setText(pickLocalizedText(context, btnMap));
            adButton.setOnClickListener(adClickListener);
            // The background is applied after the padding is set, because applyButtonBackground
            // reads the current padding and restores it.
            applyButtonBackground(adButton);
            LinearLayout.LayoutParams adBtnParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            adBtnParams.topMargin = AppUtils.dpToPx(36);
            layout.addView(adButton, adBtnParams);

            // The transparent background is later replaced with null; the white panel comes from
            // the layout itself.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // The dim amount has effect only with FLAG_DIM_BEHIND, which is added below.
            windowLayoutParams.dimAmount = .6f;
            dialog.getWindow().setAttributes(windowLayoutParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            dialog.getWindow().setBackgroundDrawable(null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The content view is set after requestWindowFeature, since a window feature cannot be
            // requested once content has been added.
            dialog.setContentView(layout, params);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // The field is cleared only if it still points to this dialog, so dismissing
                    // an old prompt never clears a newer one.
                    if(RemoveAdsPrompt.this.dialog == d) RemoveAdsPrompt.this.dialog = null;
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    try {
                        // The measured height is known only after the window is shown, so the
                        // panel is shifted down by its own height here and animated back to 0
                        // after 100 ms over 450 ms.
                        layout.setTranslationY(layout.getMeasuredHeight());
                        layout.setAlpha(1f);
                        layout.animate()
                                .translationY(0)
                                .setStartDelay(100)
                                .setInterpolator(new DecelerateInterpolator(3.f))
                                .setDuration(450)
                                .start();
                        // The flag is set only when the prompt is actually on screen, so a build
                        // or show failure lets a later call try again.
                        AppPrefs.setFlag(context, "key_remove_Ads_prompt_shown", true);
                    } catch (Exception ignored) {
                    }
                }
            });
            // Any exception while building or showing is printed and swallowed, so a failed prompt
            // never reaches the caller.
            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private String pickLocalizedText(Context context, HashMap<String, String> map) {
        String deviceLang = LanguageSettings.getSelectedLanguage(context);
        // Only the part before the first hyphen is used, in lower case, so "pt-BR" looks up "pt".
        String text = map.get(deviceLang.split("-", 2)[0].toLowerCase());
        // A missing or blank entry falls back to English; the method returns null only when the
        // map has no usable "en" entry either.
        if(AppUtils.StringUtils.isBlankOrInvalid(text)) text = map.get("en");
        return text;
    }

    private void applyButtonBackground(View bypassAdsBtn) {
        // add a pressed state to button
        float[] rads = new float[] {0,0,0,0,0,0,0,0};
        // All eight radii are zero, so both states draw square corners.
        RoundRectShape rr = new RoundRectShape(rads, null, null);
        ShapeDrawable normalStateShape = new ShapeDrawable(rr);
        normalStateShape.getPaint().setColor(0xff44764e);
        normalStateShape.getPaint().setStyle(Paint.Style.FILL);
        normalStateShape.getPaint().setDither(true);
        normalStateShape.getPaint().setAntiAlias(true);
        ShapeDrawable pressedStateShape = new ShapeDrawable(rr);
        pressedStateShape.getPaint().setColor(0xff375f3f);
        pressedStateShape.getPaint().setStyle(Paint.Style.FILL);
        pressedStateShape.getPaint().setDither(true);
        pressedStateShape.getPaint().setAntiAlias(true);
        // both button states use the shape defined above
        StateListDrawable stalist = new StateListDrawable();
        // Fades the pressed colour out over 100 ms when the press is released.
        stalist.setExitFadeDuration(100);
        stalist.addState(new int[] {android.R.attr.state_pressed}, pressedStateShape);
        // StateListDrawable picks the first matching state, so the empty catch-all state must be
        // added after the pressed one.
        stalist.addState(new int[] {}, normalStateShape);
        if (bypassAdsBtn != null) {
            // The current padding is saved because setting a background drawable can replace the
            // view's padding with the drawable's own.
            int left = bypassAdsBtn.getPaddingLeft(),
                    top = bypassAdsBtn.getPaddingTop(),
                    right = bypassAdsBtn.getPaddingRight(),
                    bottom = bypassAdsBtn.getPaddingBottom();
            // setBackground exists only from API 16, so older versions use the deprecated setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                bypassAdsBtn.setBackgroundDrawable(stalist);
            } else {
                bypassAdsBtn.setBackground(stalist);
            }
            bypassAdsBtn.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Errors from dismiss are ignored, and the field is set to null in every case so a new prompt
     * can always be built.
     */
    private void dismissDialog() {
        if(dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignore){}
        }
        dialog = null;
    }
}
