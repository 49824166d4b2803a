/*
 * Holds a text string and a flag that says whether it is HTML, and turns the text into a Spanned
 * for display.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class TextContent {

    @Nullable
    private String text;

    private boolean html;

    public TextContent(@Nullable String text, boolean html) {
        this.text = text;
        this.html = html;
    }

    public TextContent(@Nullable String text) {
        this(text, false);
    }

    @Nullable
    public Spanned getSpannedText() {
        // Null or empty text yields null. With html true, "<b>Hi</b>" is parsed by Html.fromHtml
        // into bold Hi; with html false, it stays literal text.
        return TextUtils.isEmpty(text) ? null : (html ? Html.fromHtml(text) : new SpannableString(text));
    }
}
