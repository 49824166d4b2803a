/*
 * Wraps one prompt flag from the remote config, false when the key is absent.
 */
package com.welrabex.videoderbeta.appinit.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromptConfig {
    @Expose
    @SerializedName("prompt")
    private boolean prompt;

    public boolean getPrompt(){
        return prompt;
    }
}
