/*
 * Groups one website's tutorial: detect patterns as strings, an ordered list of steps, a positive
 * text, a target link and a package string, all read from JSON. The lists are returned without
 * copying, so edits through a getter change this object. A missing key leaves its field null.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WebsiteTutorialConfig {
    @SerializedName(value = "detectPatterns") @Expose private ArrayList<String> detectPatterns;
    @SerializedName(value = "phoneTutConfigs") @Expose private ArrayList<TutorialStep> phoneTutConfigs;
    @SerializedName(value = "positiveText") @Expose private String positiveText;
    @SerializedName(value = "targetLink") @Expose private String targetLink;
    @SerializedName(value = "packageString") @Expose private String packageString;

    public ArrayList<String> getDetectPatterns() {
        return detectPatterns;
    }

    /**
     * The steps keep the order of the JSON array, since Gson fills the ArrayList in sequence.
     */
    public ArrayList<TutorialStep> getPhoneTutConfigs() {
        return phoneTutConfigs;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getTargetLink() {
        return targetLink;
    }

    public String getPackageString() {
        return packageString;
    }
}
