/*
 * Describes one selectable comment sort order: a display label, an opaque data string, and whether
 * it is the current choice. It round-trips through JSON and a Parcel.
 */
package minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SortOption implements Parcelable {
    private String label, data;
    private boolean selected;

    /**
     * Missing keys give empty strings and false rather than null, so label and data can be used
     * without null checks.
     */
    public SortOption(JSONObject jsonObject) {
        label = jsonObject.optString("label");
        data = jsonObject.optString("data");
        selected = jsonObject.optBoolean("selected");
    }

    protected SortOption(Parcel in) {
        label = in.readString();
        data = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<SortOption> CREATOR = new Creator<SortOption>() {
        @Override
        public SortOption createFromParcel(Parcel in) {
            return new SortOption(in);
        }

        @Override
        public SortOption[] newArray(int size) {
            return new SortOption[size];
        }
    };

    public boolean isSelected() {
        return selected;
    }

    public String getLabel() {
        return label;
    }

    public String getData() {
        return data;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("label", this.label);
        jsonObject.put("data", this.data);
        jsonObject.put("selected", this.selected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes label, then data, then selected as one byte: the order the Parcel constructor reads
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(data);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
