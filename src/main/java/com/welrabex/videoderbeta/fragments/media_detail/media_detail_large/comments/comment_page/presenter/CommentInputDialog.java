/*
 * Shows a themed input dialog for writing a comment and, on OK, puts the typed text into a JSON
 * request template and passes the result to a listener. showInputDialog first closes any dialog
 * this object still holds, then builds and shows a new one, and only then looks up and styles the
 * input field, because that view exists only after the dialog is built. The dialog reference is
 * the only state kept between calls, and dismissDialog clears it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;

import org.json.JSONObject;

public class CommentInputDialog {

    /**
     * The dialog currently shown by this object, or null after dismissDialog; holding one
     * reference lets a new call replace the old dialog instead of stacking another.
     */
    private MaterialDialog dialog;

    public void showInputDialog(final Context context,
                                String prefillText,
                                final boolean selectAllOnFocus,
                                final String id,
                                final String parentId,
                                String paramMsg,
                                final String jsonTemplaateString,
                                final OnCommentSubmitListener listener){
        // Closing the previous dialog first means repeated calls never leave an older dialog open
        // underneath the new one.
        dismissDialog();
        dialog = new MaterialDialog.Builder(context)
                .title(paramMsg)
                .customView(R.layout.dialog_comment_input, false)
                .positiveText(context.getString(R.string.ok))
                .negativeText(context.getString(R.string.cancel))
                .autoDismiss(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        try {
                            String commentText = ((EditText)materialDialog.findViewById(R.id.input)).getText().toString();

                            // Blank or invalid text never reaches the listener and only shows an
                            // error toast.
                            if(!AppUtils.StringUtils.isBlankOrInvalid(commentText)){
                                // the text is JSON-escaped so it stays inside the template's string value
                                String quotedText = JSONObject.quote(commentText);
                                // quote wraps the text in quotes and escapes it, and the substring
                                // drops those outer quotes, so the text fits a placeholder already
                                // inside a JSON string. For example, He said "hi" becomes "He said
                                // \"hi\"" and then He said \"hi\".
                                String replacedString = jsonTemplaateString.replace("REPLACE_WITH_COMMENT_TEXT", quotedText.substring(1, quotedText.length() - 1));
                                YTServiceOption ytServiceOption = new YTServiceOption(new JSONObject(replacedString));
                                listener.onSubmit(id,parentId,ytServiceOption,commentText);
                            }else {
                                CustomToast.makeText(context,R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){e.printStackTrace();Crashlytics.logException(e);
                            CustomToast.makeText(context,R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build();

        dialog.show();

        final TextInputEditText text = (TextInputEditText) dialog.findViewById(R.id.input);
        text.setSelectAllOnFocus(selectAllOnFocus);
        text.setTextColor(ATHUtil.resolveColor(context, android.R.attr.textColorPrimary));
        text.setHintTextColor(ATHUtil.resolveColor(context, android.R.attr.textColorSecondary));
        TintHelper.setTint(text, ThemeStore.accentColor(context), false);
        text.setText(prefillText);

        // Unless everything is selected on focus, the cursor goes to the end of the prefilled
        // text.
        if(!selectAllOnFocus){
            text.setSelection(text.getText().length());
        }

        TextInputLayout textInputLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout);
        textInputLayout.setHintTextAppearance(ThemeStore.isDark(context) ? R.style.general_download_error_text_appearance_white : R.style.general_download_error_text_appearance_black);
        // After 200 ms the soft keyboard is opened and the cursor is moved to the end again;
        // exceptions from this delayed step are ignored.
        dialog.findViewById(R.id.input).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoderUtils.showSoftKeyboard(dialog.findViewById(R.id.input));

                    if(!selectAllOnFocus) {
                        text.setSelection(text.getText().length());
                    }
                } catch (Exception e) {}
            }
        },200);
    }

    /**
     * Works when no dialog exists or it is already hidden, and always clears the reference so a
     * later showInputDialog starts fresh.
     */
    public void dismissDialog(){
        try {
            if(dialog!=null && dialog.isShowing())
                dialog.dismiss();

            dialog = null;
        }catch (Exception e){}
    }

    /**
     * The callback gets the id and parentId exactly as passed to showInputDialog, either of which
     * may be null, along with the built request option and the raw text as typed.
     */
    public interface OnCommentSubmitListener{
        void onSubmit(@Nullable String id,
                      @Nullable String parentId,
                      YTServiceOption ytServiceOption,
                      String commentText);
    }
}
