/*
 * Holds the subtitle choices for a download: the available subtitles, the chosen one, an int
 * download mode and a flag for remembering the choice. It can be built from explicit values, from
 * a Parcel or from a JSONObject, and written out through writeToParcel or toJson. The Parcel
 * reader and writer share one field order, and the JSON constructor reads the keys that toJson
 * writes.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.model.Subtitle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaSubtitleOptionViewModel implements Parcelable{
    private List<Subtitle> subtitles;
    private Subtitle selectedSubtitle;
    /**
     * Every constructor assigns downloadMode, so this default does not survive construction by
     * itself.
     */
    private @DownloadMode int downloadMode = DownloadMode.USE_WITH_VIDEO;
    private boolean rememberSelection;

    public static final Creator<MediaSubtitleOptionViewModel> CREATOR = new Creator<MediaSubtitleOptionViewModel>() {
        @Override
        public MediaSubtitleOptionViewModel createFromParcel(Parcel in) {
            return new MediaSubtitleOptionViewModel(in);
        }

        @Override
        public MediaSubtitleOptionViewModel[] newArray(int size) {
            return new MediaSubtitleOptionViewModel[size];
        }
    };

    protected MediaSubtitleOptionViewModel(Parcel in) {
        // Read order has to match writeToParcel: subtitle list, selected subtitle, mode, then the
        // remember flag as one byte.
        this.subtitles = in.createTypedArrayList(Subtitle.CREATOR);
        this.selectedSubtitle = in.readParcelable(Subtitle.class.getClassLoader());
        this.downloadMode = in.readInt();
        this.rememberSelection = in.readByte() != 0;
    }

    public MediaSubtitleOptionViewModel(List<Subtitle> subtitles, Subtitle selectedSubtitle, int downloadMode, boolean rememberSelection) {
        this.subtitles = subtitles;
        this.selectedSubtitle = selectedSubtitle;
        this.downloadMode = downloadMode;
        this.rememberSelection = rememberSelection;
    }

    public MediaSubtitleOptionViewModel(JSONObject jsonObject){
        // A missing or non-array subtitles key leaves the list null rather than empty, and
        // non-object entries are skipped, so an array of object, number, object yields two
        // subtitles.
        JSONArray jsonArray = jsonObject.optJSONArray("subtitles");
        if(jsonArray != null){
            subtitles = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject tempObject = jsonArray.optJSONObject(i);
                if (tempObject != null) {
                    subtitles.add(new Subtitle(tempObject));
                }
            }
        }
        JSONObject tempSubtitleObject = jsonObject.optJSONObject("selectedSubtitle");
        selectedSubtitle = tempSubtitleObject == null ? null : new Subtitle(tempSubtitleObject);
        // Missing keys fall back to 0 and false, not to the USE_WITH_VIDEO field default.
        downloadMode = jsonObject.optInt("downloadMode");
        rememberSelection = jsonObject.optBoolean("rememberSelection");
    }

    /**
     * Matches by subtitle id rather than by object identity and returns the first hit; with ids a,
     * b, c and b selected the result is 1. Gives -1 when nothing is selected, the list is null or
     * empty, or no id matches.
     */
    public int getSelectedSubtitleIndex() {
        if (selectedSubtitle != null && !VideoderUtils.isNullOrEmpty(subtitles)) {
            for (int i = 0; i < subtitles.size(); i++) {
                if (subtitles.get(i).getSubtitleId().equals(selectedSubtitle.getSubtitleId()))
                    return i;
            }
        }
        return -1;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public Subtitle   getSelectedSubtitle() {
        return selectedSubtitle;
    }

    public void setSelectedSubtitle(Subtitle selectedSubtitle) {
        this.selectedSubtitle = selectedSubtitle;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public boolean isRememberSelection() {
        return rememberSelection;
    }

    public void setRememberSelection(boolean rememberSelection) {
        this.rememberSelection = rememberSelection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.subtitles);
        dest.writeParcelable(this.selectedSubtitle, flags);
        dest.writeInt(this.downloadMode);
        dest.writeByte((byte) (this.rememberSelection ? 1 : 0));
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadMode {
        int USE_WITH_VIDEO = 1;
    }

    /**
     * Fills and returns the caller's object; subtitles and selectedSubtitle are written only when
     * non-null, so the JSON constructor restores them as null, while an empty list becomes an
     * empty array.
     */
    public JSONObject toJson(JSONObject jsonObject) throws JSONException{
        if (subtitles != null) {
            JSONArray subtitleArray = new JSONArray();
            for (Subtitle subtitle : subtitles) {
                JSONObject subtitleObject = new JSONObject();
                subtitle.toJson(subtitleObject);
                subtitleArray.put(subtitleObject);
            }
            jsonObject.put("subtitles", subtitleArray);
        }
        if (selectedSubtitle != null) {
            JSONObject subtitleObject = new JSONObject();
            selectedSubtitle.toJson(subtitleObject);
            jsonObject.put("selectedSubtitle", subtitleObject);
        }
        jsonObject.put("downloadMode", downloadMode);
        jsonObject.put("rememberSelection", rememberSelection);
        return jsonObject;
    }
}
