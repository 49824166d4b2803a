/*
 * Button subclass whose three constructors pass straight through, giving native ad layouts a
 * distinct type that XML inflation can create.
 */
package com.norderia.ads.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The call-to-action button of a native ad layout.
 */
public class CTAButton extends Button {

    public CTAButton(Context context) {
        super(context);
    }

    public CTAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTAButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
