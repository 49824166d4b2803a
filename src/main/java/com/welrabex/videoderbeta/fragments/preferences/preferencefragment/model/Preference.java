/*
 * Model for one settings entry. It is built through a fluent Builder, moved between components as
 * a Parcelable, and matched against search text by matchesQuery. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class Preference implements Parcelable {
    private int type;
    private String title;
    private String summary;
    private int order;
    private boolean checked;
    private boolean enabled;
    private boolean showIcon;
    private int value;
    private boolean dividerVisible;
    private boolean visible;
    private int iconRes;
    private List<String> keywords;
    private List<Integer> selectedIndices;

    /**
     * Wraps one Preference created up front; build returns that same instance, so setters called
     * after build still change the returned object.
     */
    public static class Builder {
        private Preference preference = new Preference();

        /**
         * This constructor leaves value at 0.
         */
        public Builder(int type, String title) {
            preference.type = type;
            preference.title = title;
        }

        /**
         * This constructor leaves title null, so matchesQuery can then match the entry only
         * through summary or keywords.
         */
        public Builder(int type, int value) {
            preference.type = type;
            preference.value = value;
        }

        public Builder setSummary(String summary) {
            preference.summary = summary;
            return this;
        }

        /**
         * Writes the order field, read back through getOrder.
         */
        public Builder setIcon(int order) {
            preference.order = order;
            return this;
        }

        /**
         * Writes the enabled field, read back through isEnabled.
         */
        public Builder setSwitchable(boolean enabled) {
            preference.enabled = enabled;
            return this;
        }

        /**
         * Writes the showIcon field, read back through isShowIcon.
         */
        public Builder setShowsValue(boolean showIcon) {
            preference.showIcon = showIcon;
            return this;
        }

        /**
         * Writes dividerVisible; the checked field is not touched by the Builder.
         */
        public Builder setChecked(boolean dividerVisible) {
            preference.dividerVisible = dividerVisible;
            return this;
        }

        /**
         * Writes the visible field, read back through isVisible.
         */
        public Builder setShowsColor(boolean visible) {
            preference.visible = visible;
            return this;
        }

        /**
         * Writes the iconRes field, read back through getIconRes.
         */
        public Builder setColor(int iconRes) {
            preference.iconRes = iconRes;
            return this;
        }

        public Preference build() {
            return preference;
        }
    }

    /**
     * Stores the given list reference; a non-empty list also stops matchesQuery from searching the
     * summary.
     */
    public void setSelectedIndices(List<Integer> selectedIndices) {
        this.selectedIndices = selectedIndices;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getOrder() {
        return order;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public int getValue() {
        return value;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getIconRes() {
        return iconRes;
    }

    public List<Integer> getSelectedIndices() {
        return selectedIndices;
    }

    public Preference() {
    }

    /**
     * Each boolean is restored from one byte, with any non-zero value meaning true.
     * selectedIndices is created here as a new list and filled by readList, so it is never null
     * after a parcel round trip.
     */
    protected Preference(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.summary = in.readString();
        this.order = in.readInt();
        this.checked = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
        this.showIcon = in.readByte() != 0;
        this.value = in.readInt();
        this.dividerVisible = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.iconRes = in.readInt();
        this.keywords = in.createStringArrayList();
        this.selectedIndices = new ArrayList<>();
        in.readList(this.selectedIndices, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor one for one; booleans are written as a
        // single byte, 1 or 0.
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeInt(this.order);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showIcon ? (byte) 1 : (byte) 0);
        dest.writeInt(this.value);
        dest.writeByte(this.dividerVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeInt(this.iconRes);
        dest.writeStringList(this.keywords);
        dest.writeList(this.selectedIndices);
    }

    /**
     * Case-insensitive substring search over title, then summary, then keywords, returning on the
     * first hit. Example: query "DARK" matches title "Dark theme" because both sides are
     * lowercased. query must not be null, since it is lowercased whenever a title, summary or
     * keyword is checked.
     */
    public boolean matchesQuery(String query) {
        if(!AppUtils.StringUtils.isBlankOrInvalid(title) && title.toLowerCase().contains(query.toLowerCase())) {
            return true;
        }
        // The summary is searched only when no selected indices are stored.
        if(VideoderUtils.isNullOrEmpty(selectedIndices)) {
            if(!AppUtils.StringUtils.isBlankOrInvalid(summary) && summary.toLowerCase().contains(query.toLowerCase())) {
                return true;
            }
        }
        if(!VideoderUtils.isNullOrEmpty(keywords)) {
            for(String keyword : keywords) {
                if(keyword.toLowerCase().contains(query.toLowerCase()))
                    return true;
            }
        }
        return false;
    }


    /**
     * Required by Parcelable; rebuilds instances through the parcel constructor.
     */
    public static final Parcelable.Creator<Preference> CREATOR = new Parcelable.Creator<Preference>() {
        @Override
        public Preference createFromParcel(Parcel source) {
            return new Preference(source);
        }

        @Override
        public Preference[] newArray(int size) {
            return new Preference[size];
        }
    };
}
