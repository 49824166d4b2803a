/*
 * Wraps a Media together with up to four YTServiceOption actions, parsed from its like, dislike,
 * indifferent and watch-later action data, and can be passed through a Parcel. setMedia, which the
 * public constructor also uses, reparses every option whenever the media changes, so the options
 * follow the current media. The Parcel constructor restores the stored options directly, without
 * parsing.
 */
package com.welrabex.videoderbeta.fragments.media_detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;
import minelio.norderia.com.internal.model.Media;

import org.json.JSONObject;

public class MediaDetailMedia implements Parcelable {
    private Media media;

    private YTServiceOption primaryOption, secondaryOption, quaternaryOption, tertiaryOption;

    /**
     * The copy carries only the web id, page URL and title into a new Media. The constructor then
     * reparses the options from that new Media.
     */
    public MediaDetailMedia copy() {
        Media tempMedia = new Media(media.getWebId(), media.getWebPageUrl());
        tempMedia.setTitle(media.getTitle());
        return new MediaDetailMedia(tempMedia);
    }

    public MediaDetailMedia(Media media) {
        setMedia(media);
    }

    /**
     * Reads in the same order writeToParcel writes: media, primary, secondary, tertiary,
     * quaternary. Changing one side without the other would shift the fields.
     */
    protected MediaDetailMedia(Parcel in) {
        media = in.readParcelable(Media.class.getClassLoader());
        primaryOption = in.readParcelable(YTServiceOption.class.getClassLoader());
        secondaryOption = in.readParcelable(YTServiceOption.class.getClassLoader());
        tertiaryOption = in.readParcelable(YTServiceOption.class.getClassLoader());
        quaternaryOption = in.readParcelable(YTServiceOption.class.getClassLoader());
    }

    public static final Creator<MediaDetailMedia> CREATOR = new Creator<MediaDetailMedia>() {
        @Override
        public MediaDetailMedia createFromParcel(Parcel in) {
            return new MediaDetailMedia(in);
        }

        @Override
        public MediaDetailMedia[] newArray(int size) {
            return new MediaDetailMedia[size];
        }
    };

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
        parseOptions();
    }

    public YTServiceOption getPrimaryOption() {
        return primaryOption;
    }

    public YTServiceOption getSecondaryOption() {
        return secondaryOption;
    }

    public YTServiceOption getQuaternaryOption() {
        return quaternaryOption;
    }

    public YTServiceOption getTertiaryOption() {
        return tertiaryOption;
    }


    /**
     * A null media clears all four options.
     */
    private void parseOptions() {
        if (media == null) {
            primaryOption = null;
            secondaryOption = null;
            tertiaryOption = null;
            quaternaryOption = null;
        } else {
            primaryOption = parseOption(media.getLikeActionData());
            secondaryOption = parseOption(media.getDislikeActionData());
            quaternaryOption = parseOption(media.getWatchLaterActionData());
            tertiaryOption = parseOption(media.getIndifferentActionData());
            // Primary, secondary and tertiary form a set: if any one of them fails to parse, all
            // three are cleared. The quaternary option is kept on its own, so it can be present
            // while the others are null.
            if (primaryOption == null || secondaryOption == null || tertiaryOption == null) {
                primaryOption = null;
                secondaryOption = null;
                tertiaryOption = null;
            }
        }
    }

    /**
     * Returns null for blank or invalid data, for JSON that fails to parse or construct, and for
     * an option that has neither a toggle-button nor a button service option. Any exception is
     * swallowed.
     */
    private YTServiceOption parseOption(String actionData){
        try {
            if (!StringUtils.isBlankOrInvalid(actionData)) {
                YTServiceOption option = new YTServiceOption(new JSONObject(actionData));
                if(option.getToggleButtonServiceOption() == null && option.getButtonServiceOption() == null){
                    return  null;
                }else{
                    return option;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(media, flags);
        dest.writeParcelable(primaryOption, flags);
        dest.writeParcelable(secondaryOption, flags);
        dest.writeParcelable(tertiaryOption, flags);
        dest.writeParcelable(quaternaryOption, flags);
    }
}
