/*
 * Describes a remotely configured dialog as Gson binds it. It has a title, an optional image with
 * its aspect ratio, body text, a blocker flag and a version. There are three buttons, each with a
 * show flag, label, call-to-action string and color string. Nothing is validated, so keys missing
 * from the JSON come back as null, false or 0.
 */
package com.welrabex.videoderbeta.appinit.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DialogConfig {

    @Expose
    @SerializedName("version")
    private int version;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * 0 when the key is absent.
     */
    @Expose
    @SerializedName("imageAspectRatio")
    private float imageAspectRatio;

    @Expose
    @SerializedName("subText")
    private String subText;

    @Expose
    @SerializedName("showPositiveButton")
    private boolean showPositiveButton;

    @Expose
    @SerializedName("positiveText")
    private String positiveText;

    /**
     * Call-to-action strings are returned as received; what they trigger is decided by whoever
     * reads them.
     */
    @Expose
    @SerializedName("positiveCallToAction")
    private String positiveCallToAction;

    /**
     * Button colors stay raw strings, and any parsing falls to the reader, which must also handle
     * null.
     */
    @Expose
    @SerializedName("positiveButtonColor")
    private String positiveButtonColor;

    @Expose
    @SerializedName("showNegativeButton")
    private boolean showNegativeButton;

    @Expose
    @SerializedName("negativeText")
    private String negativeText;

    @Expose
    @SerializedName("negativeCallToAction")
    private String negativeCallToAction;

    @Expose
    @SerializedName("negativeButtonColor")
    private String negativeButtonColor;

    @Expose
    @SerializedName("showNeutralButton")
    private boolean showNeutralButton;

    @Expose
    @SerializedName("neutralText")
    private String neutralText;

    @Expose
    @SerializedName("neutralCallToAction")
    private String neutralCallToAction;

    @Expose
    @SerializedName("neutralButtonColor")
    private String neutralButtonColor;

    /**
     * False when absent, so a dialog is a blocker only when the JSON says so.
     */
    @Expose
    @SerializedName("isBlocker")
    private boolean isBlocker;
    
    

    public String getTitle(){
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubText() {
        return subText;
    }

    public boolean isShowPositiveButton() {
        return showPositiveButton;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getPositiveCallToAction() {
        return positiveCallToAction;
    }

    public boolean isShowNegativeButton() {
        return showNegativeButton;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String getNegativeCallToAction() {
        return negativeCallToAction;
    }

    public boolean isShowNeutralButton() {
        return showNeutralButton;
    }

    public String getNeutralText() {
        return neutralText;
    }

    public String getNeutralCallToAction() {
        return neutralCallToAction;
    }

    public boolean isBlocker() {
        return isBlocker;
    }

    public String getPositiveButtonColor() {
        return positiveButtonColor;
    }

    public String getNegativeButtonColor() {
        return negativeButtonColor;
    }

    public String getNeutralButtonColor() {
        return neutralButtonColor;
    }

    public float getImageAspectRatio() {
        return imageAspectRatio;
    }

    public int getVersion() {
        return version;
    }

}
