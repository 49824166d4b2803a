/*
 * Holds one tutorial step read from JSON: title, content text, image link, a colour string and a
 * float array for the tap target. Nothing here checks the array's length or parses the colour.
 * Each getter returns the stored value as is, and a missing key gives null.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TutorialStep {
    @SerializedName(value = "title") @Expose private String title;
    @SerializedName(value = "content") @Expose private String content;
    @SerializedName(value = "imageLink") @Expose private String imageLink;
    @SerializedName(value = "tapTarget") @Expose private float[] tapTarget;
    @SerializedName(value = "color") @Expose private String color;


    public String getContent() {
        return content;
    }

    public String getImageLink() {
        return imageLink;
    }

    public float[] getTapTarget() {
        return tapTarget;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }
}
