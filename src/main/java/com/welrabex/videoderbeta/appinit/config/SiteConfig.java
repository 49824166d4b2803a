/*
 * Holds one site's settings as Gson reads them from JSON: its identity and URLs, a host pattern
 * and media patterns, lists of media-list and uploader rules, display flags, icon data, an age
 * limit, an execution order, a category and a description. Fields are set only by deserialization
 * or by the copy constructor. The class has getters and no setters, so changing a config means
 * building a new one. The copy constructor copies the arrays and builds new rule objects, so a
 * copy's arrays and lists can change without touching the source's.
 */
package com.welrabex.videoderbeta.appinit.config;

import com.welrabex.videoderbeta.script.UrlPatternEntry;
import com.welrabex.videoderbeta.script.UrlPatternRule;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class SiteConfig {
    @SerializedName(value = "id") @Expose private String id;
    @SerializedName(value = "displayName") @Expose private String displayName;
    @SerializedName(value = "homePageUrl") @Expose private String homePageUrl;
    @SerializedName(value = "siteUrl") @Expose private String siteUrl;

    @SerializedName(value = "hostPattern") @Expose private String hostPattern;
    @SerializedName(value = "mediaPatterns") @Expose private String[] mediaPatterns;

    @SerializedName(value = "validMediaLists") @Expose private ArrayList<UrlPatternRule> validMediaLists;
    @SerializedName(value = "validUploaders") @Expose private ArrayList<UrlPatternEntry> validUploaders;

    @SerializedName(value = "visibleByDefault") @Expose private boolean visibleByDefault;
    @SerializedName(value = "displayable") @Expose private boolean displayable;

    @SerializedName(value = "iconUrl") @Expose private String iconUrl;
    @SerializedName(value = "favIconUrl") @Expose private String favIconUrl;
    @SerializedName(value = "primaryIconColor") @Expose private String primaryIconColor;
    /**
     * Zero when the JSON has no ageLimit key, because Gson leaves primitives at their default.
     */
    @SerializedName(value = "ageLimit") @Expose private int ageLimit;

    @SerializedName(value = "orderOfExecution")@Expose private String[] orderOfExecution;
    @SerializedName(value = "category")@Expose private String category;
    @SerializedName(value = "siteDescription")@Expose private String siteDescription;

    @SerializedName(value = "runMediaDetector")@Expose private boolean runMediaDetector;

    /**
     * Copy constructor. A null array or list in the source stays null in the copy rather than
     * becoming empty, so readers of a copy still need null checks. Arrays.copyOf makes a shallow
     * copy, which is enough for String elements because strings cannot change. Each list element
     * goes through UrlPatternRule's or UrlPatternEntry's copy constructor, so the new list holds
     * new objects rather than the source's references. Strings and primitives are assigned
     * directly. A null old throws NullPointerException on the first getter call.
     */
    public SiteConfig(SiteConfig old) {
        id = old.getId();
        displayName = old.getDisplayName();

        homePageUrl = old.getHomePageUrl();
        siteUrl = old.getSiteUrl();

        hostPattern = old.getHostPattern();
        // This guard is needed because Arrays.copyOf throws NullPointerException on a null array.
        // The same holds for the orderOfExecution copy below.
        if (old.getMediaPatterns() != null) {
            mediaPatterns = Arrays.copyOf(old.getMediaPatterns(), old.getMediaPatterns().length);
        }

        // A fresh list is built only when the source has one, so a null list stays null and an
        // empty list stays empty.
        if (old.getValidMediaLists() != null) {
            validMediaLists = new ArrayList<>();
            for (UrlPatternRule pattern: old.getValidMediaLists()) {
                validMediaLists.add(new UrlPatternRule(pattern));
            }
        }

        if (old.getValidUploaders() != null) {
            validUploaders = new ArrayList<>();
            for (UrlPatternEntry uploaderPattern: old.getValidUploaders()) {
                validUploaders.add(new UrlPatternEntry(uploaderPattern));
            }
        }

        visibleByDefault = old.isVisibleByDefault();
        displayable = old.isDisplayable();

        iconUrl = old.getIconUrl();
        favIconUrl = old.getFavIconUrl();
        primaryIconColor = old.getPrimaryIconColor();
        ageLimit = old.getAgeLimit();

        if (old.getOrderOfExecution() != null) {
            orderOfExecution = Arrays.copyOf(old.getOrderOfExecution(), old.getOrderOfExecution().length);
        }
        category = old.getCategory();
        siteDescription = old.getSiteDescription();

        runMediaDetector = old.isRunMediaDetector();
    }

    /**
     * No-argument constructor that Gson can use when it builds the object. All fields stay null,
     * false or zero until the JSON fills them.
     */
    public SiteConfig() {
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    /**
     * Returns the internal array itself, not a copy, so a caller that writes into it changes this
     * config.
     */
    public String[] getMediaPatterns() {
        return mediaPatterns;
    }

    public ArrayList<UrlPatternRule> getValidMediaLists() {
        return validMediaLists;
    }

    public ArrayList<UrlPatternEntry> getValidUploaders() {
        return validUploaders;
    }

    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPrimaryIconColor() {
        return primaryIconColor;
    }

    public int getAgeLimit() {
        return ageLimit;
    }

    public String getHostPattern() {
        return hostPattern;
    }

    public String[] getOrderOfExecution() {
        return orderOfExecution;
    }

    public boolean isDisplayable() {
        return displayable;
    }

    public String getFavIconUrl() {
        return favIconUrl;
    }

    public String getSiteDescription() {
        return siteDescription;
    }

    public boolean isRunMediaDetector() { return runMediaDetector; }
}
