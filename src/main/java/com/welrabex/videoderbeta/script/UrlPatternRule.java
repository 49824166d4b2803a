/*
 * Pairs a pattern with a template URL, read by Gson from the pattern and templateUrl keys; the
 * constructor builds a copy by taking both strings from another rule.
 */
package com.welrabex.videoderbeta.script;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UrlPatternRule {

    public UrlPatternRule(UrlPatternRule r) {
        this.templateUrl = r.getTemplateUrl();
        this.pattern = r.getPattern();
    }

    @Expose
    @SerializedName("templateUrl")
    String templateUrl;
    @Expose
    @SerializedName("pattern")
    String pattern;

    public String getTemplateUrl() {
        return templateUrl;
    }

    public String getPattern() {
        return pattern;
    }
}
