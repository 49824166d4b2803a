/*
 * Carries the request parameters for fetching media related to one Media: the media itself, a
 * continuation token, a previous URL, and the restricted-mode override inherited from
 * BaseYTArgument. Callers build it with the media and optionally set the two paging strings. It is
 * then either written into a caller-supplied JSON object by toJson or passed through a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, with the superclass
 * fields first.
 */
package minelio.norderia.com.internal.api.yt_api.impl.related.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;
import minelio.norderia.com.internal.model.Media;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedMediasArgument extends BaseYTArgument implements Parcelable {
    private Media media;
    private String continuationData;
    private String previousUrl;

    public RelatedMediasArgument(Media media) {
        this.media = media;
    }

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    /**
     * Fills the given object instead of returning a new one. A null media is left out entirely,
     * and JSONObject.put with a null continuationData or previousUrl removes that key rather than
     * writing JSON null.
     */
    public void toJson(JSONObject argumentRootJson) throws JSONException {

        if (media != null) {
            JSONObject mediaJson = new JSONObject();
            media.toJson(mediaJson);
            argumentRootJson.put("media", mediaJson);
        }

        argumentRootJson.put("continuationData", continuationData);
        argumentRootJson.put("previousUrl", previousUrl);

        // The inherited override is written as a nested object only when one has been set.
        if (overrideRestrictedMode != null) {
            JSONObject overrideJson = new JSONObject();
            overrideRestrictedMode.toJson(overrideJson);
            argumentRootJson.put("overrideRestrictedMode", overrideJson);
        }
    }

    public static final Creator<RelatedMediasArgument> CREATOR = new Creator<RelatedMediasArgument>() {
        @Override
        public RelatedMediasArgument createFromParcel(Parcel source) {
            return new RelatedMediasArgument(source);
        }

        @Override
        public RelatedMediasArgument[] newArray(int size) {
            return new RelatedMediasArgument[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first because the Parcel constructor calls super(in) before
        // reading these three fields, so reordering either side would misread the stream.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.media, flags);
        dest.writeString(this.continuationData);
        dest.writeString(this.previousUrl);
    }

    protected RelatedMediasArgument(Parcel in) {
        super(in);
        this.media = in.readParcelable(Media.class.getClassLoader());
        this.continuationData = in.readString();
        this.previousUrl = in.readString();
    }
}
