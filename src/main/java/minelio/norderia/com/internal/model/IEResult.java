/*
 * Carries the outcome of one extraction: the Media, a list of IEExtraction entries, subtitles, a
 * site config id, HLS and DASH manifest URLs and an inline DASH manifest. It converts to and from
 * a Parcel and JSON by handing each nested object to that object's own toJson, JSON constructor or
 * Parcelable creator. The getters return the stored lists themselves, so a caller that changes a
 * returned list changes this result.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IEResult implements Parcelable {
    Media media;
    ArrayList<IEExtraction> extractions;
    List<Subtitle> subtitles;
    String siteConfigId;
    String hlsUrl;
    String dashManifestUrl;
    String dashManifest;

    /**
     * Only this constructor guarantees a non-null extractions list. The JSON constructor leaves it
     * null when its key is absent, and a Parcel gives back null if null was written.
     */
    public IEResult() {
        this.extractions = new ArrayList<>();
    }

    public Media getMedia() { return media; }
    public void setMedia(Media media) {
        this.media = media;
    }
    public ArrayList<IEExtraction> getExtractions() {
        return extractions;
    }
    /**
     * Stores the given list itself, null included; when it is null, toJson omits the extractions
     * key.
     */
    public void setExtractions(ArrayList<IEExtraction> extractions) {
        this.extractions = extractions;
    }
    public String getSiteConfigId() { return siteConfigId; }
    public void setSiteConfigId(String siteConfigId) { this.siteConfigId = siteConfigId; }
    public List<Subtitle> getSubtitles() { return subtitles; }
    public void setSubtitles(List<Subtitle> subtitles) { this.subtitles = subtitles; }

    public String getHlsUrl() { return  hlsUrl; }
    /**
     * This returns the same field as getHlsUrl, just as getFormats returns the same list as
     * getExtractions.
     */
    public String getHlsManifestUrl() { return hlsUrl; }
    public ArrayList<IEExtraction> getFormats() { return extractions; }
    public String getDashManifestUrl() { return dashManifestUrl; }
    public String getDashManifest() { return dashManifest; }

    /**
     * Null media, extractions or subtitles leave their keys out. put drops null string fields, and
     * the JSON constructor reads them back as "".
     */
    public void toJson(JSONObject json) throws JSONException {
        if (this.media != null) {
            JSONObject mediaJson = new JSONObject();
            this.media.toJson(mediaJson);
            json.put("media", mediaJson);
        }
        if (this.extractions != null) {
            JSONArray extractionJSONArray = new JSONArray();
            for (IEExtraction extraction : this.extractions) {
                JSONObject extractionJSON = new JSONObject();
                extraction.toJson(extractionJSON);
                extractionJSONArray.put(extractionJSON);
            }
            json.put("extractions", extractionJSONArray);
        }
        if (this.subtitles != null ) {
            JSONArray subtitlesJSONArray = new JSONArray();
            for (Subtitle subtitle : this.subtitles) {
                JSONObject subtitleJSON = new JSONObject();
                subtitle.toJson(subtitleJSON);
                subtitlesJSONArray.put(subtitleJSON);
            }
            json.put("subtitles", subtitlesJSONArray);
        }
        json.put("siteConfigId", this.siteConfigId);
        json.put("hlsUrl", this.hlsUrl);
        json.put("dashManifestUrl", this.dashManifestUrl);
        json.put("dashManifest", this.dashManifest);
    }

    /**
     * Elements that are not JSON objects are skipped, so a three-element array holding one number
     * gives two extractions. A missing media object leaves media null.
     */
    public IEResult(JSONObject json) {
        JSONObject mediaJson = json.optJSONObject("media");
        this.media = mediaJson == null ? null : new Media(mediaJson);
        JSONArray extractionsJSONArray = json.optJSONArray("extractions");
        if (extractionsJSONArray != null) {
            this.extractions = new ArrayList<>();
            for (int i=0; i < extractionsJSONArray.length(); i++) {
                JSONObject extractionJSON = extractionsJSONArray.optJSONObject(i);
                if (extractionJSON != null) this.extractions.add(new IEExtraction(extractionJSON));
            }
        }
        JSONArray subtitlesJSONArray = json.optJSONArray("subtitles");
        if (subtitlesJSONArray != null) {
            this.subtitles = new ArrayList<>();
            for (int i=0; i < subtitlesJSONArray.length(); i++) {
                JSONObject subtitleJSON = subtitlesJSONArray.optJSONObject(i);
                if (subtitleJSON != null) this.subtitles.add(new Subtitle(subtitleJSON));
            }
        }
        this.siteConfigId = json.optString("siteConfigId");
        this.hlsUrl = json.optString("hlsUrl");
        this.dashManifestUrl = json.optString("dashManifestUrl");
        this.dashManifest = json.optString("dashManifest");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.media, flags);
        dest.writeTypedList(this.extractions);
        dest.writeTypedList(this.subtitles);
        dest.writeString(this.siteConfigId);
        dest.writeString(this.hlsUrl);
        dest.writeString(this.dashManifestUrl);
        dest.writeString(this.dashManifest);
    }

    protected IEResult(Parcel in) {
        // writeParcelable stored the media's class name, and readParcelable uses the Media class
        // loader to resolve it; the two lists use their element creators directly.
        this.media = in.readParcelable(Media.class.getClassLoader());
        this.extractions = in.createTypedArrayList(IEExtraction.CREATOR);
        this.subtitles = in.createTypedArrayList(Subtitle.CREATOR);
        this.siteConfigId = in.readString();
        this.hlsUrl = in.readString();
        this.dashManifestUrl = in.readString();
        this.dashManifest = in.readString();
    }

    public static final Creator<IEResult> CREATOR = new Creator<IEResult>() {
        @Override
        public IEResult createFromParcel(Parcel source) {
            return new IEResult(source);
        }

        @Override
        public IEResult[] newArray(int size) {
            return new IEResult[size];
        }
    };
}
