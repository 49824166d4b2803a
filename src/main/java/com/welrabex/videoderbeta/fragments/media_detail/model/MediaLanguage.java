/*
 * Describes a language by a code and a display name, and makes it Parcelable so it can travel in
 * bundles and intents. Equality and hashing use only the code, so two instances with the same code
 * but different names are equal. toString returns the name.
 */
package com.welrabex.videoderbeta.fragments.media_detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.AppUtils;

public class MediaLanguage implements Parcelable {

    private String code;
    private String name;

    /**
     * Each argument that AppUtils.StringUtils.isBlankOrInvalid rejects is replaced by the literal
     * "DEFAULT" before being stored.
     */
    public MediaLanguage(String code, String name) {
        code = AppUtils.StringUtils.isBlankOrInvalid(new String[]{code}) ? "DEFAULT" : code;
        name = AppUtils.StringUtils.isBlankOrInvalid(new String[]{name}) ? "DEFAULT" : name;
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    /**
     * Reads code then name, the order writeToParcel wrote them. It skips the DEFAULT substitution
     * of the public constructor, so values come back exactly as written.
     */
    protected MediaLanguage(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }

    public static final Creator<MediaLanguage> CREATOR = new Creator<MediaLanguage>() {
        @Override
        public MediaLanguage createFromParcel(Parcel source) {
            return new MediaLanguage(source);
        }

        @Override
        public MediaLanguage[] newArray(int size) {
            return new MediaLanguage[size];
        }
    };

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaLanguage) {
            // Names are ignored here, which keeps equals consistent with hashCode below.
            return AppUtils.StringUtils.equalsNullSafe(code, ((MediaLanguage) obj).getCode());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the code, matching equals; a null code hashes to 0.
        return code == null ? 0 : code.hashCode();
    }
}
