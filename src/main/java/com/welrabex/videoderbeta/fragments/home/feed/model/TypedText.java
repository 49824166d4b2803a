/*
 * Pairs an optional text with an integer type code; AdapterItem passes it to AdItem. The no-arg
 * and int-only constructors leave text null.
 */
package com.welrabex.videoderbeta.fragments.home.feed.model;

public class TypedText {

    private String text;
    private int type;

    public TypedText(){}

    public TypedText(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public TypedText(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
