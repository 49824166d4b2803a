/*
 * Media component that holds plain text instead of a view.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead.media;

public class TextAsset implements Component {

    private String text;

    public TextAsset(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
