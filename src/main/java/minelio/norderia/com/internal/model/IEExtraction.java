/*
 * Pairs one FormatInfo with the link to fetch it, its request headers, a size and two flags, and
 * converts all of it to and from a Parcel and JSON. Nested FormatInfo and Header objects go
 * through their own writeToParcel/CREATOR and toJson/JSON constructors, so the formats of those
 * classes form part of this one.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IEExtraction implements Parcelable {
    FormatInfo formatInfo;
    String downloadLink;
    List<Header> headers;
    long size;
    /**
     * Starts true in the no-arg and four-argument constructors, but the JSON constructor yields
     * false when isDownloadLinkExpirable is absent.
     */
    boolean downloadLinkExpirable = true;
    /**
     * Of this class's constructors, only the Parcel and JSON ones set it; the others leave it
     * false.
     */
    boolean onlyForMuxing;

    public IEExtraction() {}

    public FormatInfo getFormatInfo() { return formatInfo; }
    public String getDownloadLink() { return downloadLink; }
    public long getSize() { return size; }
    public boolean getDownloadLinkExpirable() { return downloadLinkExpirable; }
    public void setDownloadLinkExpirable(boolean downloadLinkExpirable) { this.downloadLinkExpirable = downloadLinkExpirable; }
    public List<Header> getHeaders() { return headers; }

    public IEExtraction(FormatInfo formatInfo, String downloadLink,
                        List<Header> headers, long size) {
        this.formatInfo = formatInfo;
        this.downloadLink = downloadLink;
        this.headers = headers;
        this.size = size;
    }

    protected IEExtraction(Parcel in) {
        // Reads must follow the write order in writeToParcel exactly: format, link, headers, size,
        // then the two flag bytes.
        this.formatInfo = in.readParcelable(FormatInfo.class.getClassLoader());
        this.downloadLink = in.readString();
        // A null header list written by writeTypedList comes back null here, and an empty list
        // comes back as an empty list.
        this.headers = in.createTypedArrayList(Header.CREATOR);
        this.size = in.readLong();
        this.downloadLinkExpirable = in.readByte() != 0;
        this.onlyForMuxing = in.readByte() != 0;
    }

    public static final Creator<IEExtraction> CREATOR = new Creator<IEExtraction>() {
        @Override
        public IEExtraction createFromParcel(Parcel source) {
            return new IEExtraction(source);
        }

        @Override
        public IEExtraction[] newArray(int size) {
            return new IEExtraction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.formatInfo, flags);
        dest.writeString(this.downloadLink);
        dest.writeTypedList(this.headers);
        dest.writeLong(this.size);
        dest.writeByte(this.downloadLinkExpirable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.onlyForMuxing ? (byte) 1 : (byte) 0);
    }

    public boolean getOnlyForMuxing() { return onlyForMuxing; }

    /**
     * A null formatInfo or header list leaves its key out, and put drops a null downloadLink. The
     * flag is stored under isDownloadLinkExpirable, which is the key the JSON constructor reads.
     */
    public void toJson(JSONObject json) throws JSONException {
        if (this.formatInfo != null) {
            JSONObject formatInfo = new JSONObject();
            this.formatInfo.toJson(formatInfo);
            json.put("formatInfo", formatInfo);
        }
        json.put("downloadLink", downloadLink);
        if (this.headers != null) {
            JSONArray headersJsonArray = new JSONArray();
            for (Header header : this.headers) {
                JSONObject headerJson = new JSONObject();
                header.toJson(headerJson);
                headersJsonArray.put(headerJson);
            }
            json.put("headers", headersJsonArray);
        }
        json.put("size", size);
        json.put("isDownloadLinkExpirable", downloadLinkExpirable);
        json.put("onlyForMuxing", onlyForMuxing);
    }

    /**
     * Array entries that are not JSON objects are skipped, and headers stays null when its key is
     * absent; a missing downloadLink becomes "" rather than null.
     */
    public IEExtraction(JSONObject json) {
        JSONObject formatInfoJSON = json.optJSONObject("formatInfo");
        this.formatInfo = formatInfoJSON == null ? null : new FormatInfo(formatInfoJSON);
        this.downloadLink = json.optString("downloadLink");
        JSONArray headersJsonArray = json.optJSONArray("headers");
        if (headersJsonArray != null) {
            this.headers = new ArrayList<>();
            for (int i=0; i < headersJsonArray.length(); i++) {
                JSONObject headerJson = headersJsonArray.optJSONObject(i);
                if (headerJson != null) this.headers.add(new Header(headerJson));
            }
        }
        this.size = json.optLong("size");
        this.downloadLinkExpirable = json.optBoolean("isDownloadLinkExpirable");
        this.onlyForMuxing = json.optBoolean("onlyForMuxing");
    }
}
