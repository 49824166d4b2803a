package minelio.norderia.com.internal.libs.text2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Builds styled text. {@link #markSpan()} alternately opens and closes a span: the text appended
 * between an opening and a closing mark gets the typeface style that was set when the span was
 * opened.
 */
public class SpannableTextBuilder {
    private final Context context;
    private SpannableStringBuilder builder;
    private Typeface typeface = Typeface.DEFAULT;
    private Typeface openTypeface;
    private int spanStart = -1;

    public SpannableTextBuilder(Context context) {
        this.context = context;
    }

    /**
     * Starts a new, empty text.
     */
    public SpannableTextBuilder start() {
        builder = new SpannableStringBuilder();
        spanStart = -1;
        return this;
    }

    public SpannableTextBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public SpannableTextBuilder append(CharSequence text) {
        builder.append(text);
        return this;
    }

    public SpannableTextBuilder markSpan() {
        if (spanStart < 0) {
            spanStart = builder.length();
            openTypeface = typeface;
        } else {
            if (builder.length() > spanStart && openTypeface != null) {
                builder.setSpan(new StyleSpan(openTypeface.getStyle()), spanStart, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spanStart = -1;
        }
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
