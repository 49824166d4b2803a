/*
 * Describes one media format: which video, audio, image and subtitle streams it carries, their
 * codecs, sizes and bitrates, its container, file extension, MIME type and language. The main
 * constructor stores the fields and rejects a format that has no video, audio or image stream or
 * that has an empty extension. It then derives formatInfoId from tag, extension and mediaId. The
 * copy, Parcel and JSON constructors restore every field, formatInfoId included, without
 * validating or recomputing it. writeToParcel and the Parcel constructor share one field order,
 * and toJson and the JSON constructor share one set of keys, so a field added on one side needs
 * the same change on the other.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import minelio.norderia.com.internal.AppUtils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatInfo implements Parcelable {
    protected String mediaId; //optional
    /**
     * Only the main constructor computes it; the other constructors carry the stored value over,
     * and setFormatInfoId and setAccessId overwrite this same field.
     */
    protected String formatInfoId; //computed hash of (tag + extension + mediaId)
    String quality;
    String tag;

    boolean hasVideoStream;
    int videoWidth;
    int videoHeight;
    String videoCodec;
    String videoEncodingExtra;
    long videoBitrate;
    int videoFrameRate;

    boolean hasAudioStream;
    String audioCodec;
    String audioEncodingExtra;
    long audioBitrate;

    boolean hasImageStream;
    int imageWidth;
    int imageHeight;

    String containerFormat;
    String containerFormatExtra;

    String extension;
	
    boolean hasSubtitleStream;
    String subtitleLanguageCode;

    String mimeType;

    String languageCode;
    String languageLabel;



    /**
     * When positive, getBitrate returns this instead of the sum of videoBitrate and audioBitrate.
     */
    long totalBitrate;

    // Delivery protocol of the stream, e.g. the manifest type of an hls or dash preview.
    String protocol;

    /**
     * All fields are assigned before validate and computeFormatInfoId run, because both read them.
     * protocol is not a parameter and stays null until setProtocol is called. A RuntimeException
     * from validate means no instance is returned.
     */
    public FormatInfo(String tag, String quality, String mediaId, boolean hasVideoStream, int videoWidth, int videoHeight,
                      String videoCodec, String videoEncodingExtra, long videoBitrate, int videoFrameRate,
                      boolean hasAudioStream, String audioCodec, String audioEncodingExtra, long audioBitrate,
                      boolean hasImageStream, int imageWidth, int imageHeight,
                      String containerFormat, String containerFormatExtra, long totalBitrate,
                      String extension, boolean hasSubtitleStream, String subtitleLanguageCode,
                      String mimeType, String languageCode, String languageLabel) {
        this.tag = tag;
        this.quality = quality;
        this.mediaId = mediaId;

        this.hasVideoStream = hasVideoStream;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoCodec = videoCodec;
        this.videoEncodingExtra = videoEncodingExtra;
        this.videoBitrate = videoBitrate;
        this.videoFrameRate = videoFrameRate;

        this.hasAudioStream = hasAudioStream;
        this.audioCodec = audioCodec;
        this.audioEncodingExtra = audioEncodingExtra;
        this.audioBitrate = audioBitrate;

        this.hasImageStream = hasImageStream;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        this.containerFormat = containerFormat;
        this.containerFormatExtra = containerFormatExtra;

        this.totalBitrate = totalBitrate;

        this.extension = extension;

        this.hasSubtitleStream = hasSubtitleStream;
        this.subtitleLanguageCode = subtitleLanguageCode;
        this.mimeType = mimeType;
        this.languageCode = languageCode;
        this.languageLabel = languageLabel;


        validate();
        computeFormatInfoId();
    }

    /**
     * Takes formatInfoId from the source rather than recomputing it and skips validate, so a copy
     * of an instance built from JSON or a Parcel keeps whatever values that instance had.
     */
    public FormatInfo(FormatInfo formatInfo) { //copy to new object
        this.mediaId = formatInfo.getMediaId();
        this.formatInfoId = formatInfo.getFormatInfoId();
        this.quality = formatInfo.getQuality();
        this.tag = formatInfo.getTag();
        this.hasVideoStream = formatInfo.getHasVideoStream();
        this.videoWidth = formatInfo.getVideoWidth();
        this.videoHeight = formatInfo.getVideoHeight();
        this.videoCodec = formatInfo.getVideoCodec();
        this.videoEncodingExtra = formatInfo.getVideoEncodingExtra();
        this.videoBitrate = formatInfo.getVideoBitrate();
        this.videoFrameRate = formatInfo.getVideoFrameRate();
        this.hasAudioStream = formatInfo.getHasAudioStream();
        this.audioCodec = formatInfo.getAudioCodec();
        this.audioEncodingExtra = formatInfo.getAudioEncodingExtra();
        this.audioBitrate = formatInfo.getAudioBitrate();
        this.hasImageStream = formatInfo.getHasImageStream();
        this.imageWidth = formatInfo.getImageWidth();
        this.imageHeight = formatInfo.getImageHeight();
        this.containerFormat = formatInfo.getContainerFormat();
        this.containerFormatExtra = formatInfo.getContainerFormatExtra();

        this.extension = formatInfo.getExtension();
        this.totalBitrate = formatInfo.getTotalBitrate();

        this.hasSubtitleStream = formatInfo.hasSubtitleStream;
        this.subtitleLanguageCode = formatInfo.subtitleLanguageCode;

        this.mimeType = formatInfo.mimeType;
        this.languageCode = formatInfo.languageCode;
        this.languageLabel = formatInfo.languageLabel;
        this.protocol = formatInfo.protocol;

    }

    public boolean getHasSubtitleStream() { return hasSubtitleStream; }
    public String getSubtitleLanguageCode() { return subtitleLanguageCode; }
    public void setSubtitleLanguageCode(String subtitleLanguageCode) { this.subtitleLanguageCode = subtitleLanguageCode;}

    /**
     * A null or empty tag and mediaId become empty strings before joining, so tag "18", extension
     * "mp4" and a null mediaId pass "18mp4" to StringUtils.sha256. extension is already non-empty
     * here because validate runs first.
     */
    private void computeFormatInfoId() {
        this.formatInfoId = StringUtils.sha256(
                (TextUtils.isEmpty(tag) ? "" : tag) +
                        StringUtils.emptyIfNull(extension) +
                        (!TextUtils.isEmpty(mediaId) ? mediaId : "")  );
    }

    /**
     * A format carrying only a subtitle stream is rejected, since hasSubtitleStream is not among
     * the checked flags, while an image-only format passes. TextUtils.isEmpty treats null and ""
     * alike, so both fail the extension check.
     */
    private void validate() {
        if (!hasVideoStream && !hasAudioStream && !hasImageStream) {
            throw new RuntimeException("FormatInfo initiated without video and audio and image. At least one stream is required");
        }
        if (TextUtils.isEmpty(extension)) {
            throw new RuntimeException("extension cannot be empty or null");
        }
    }

    public void setHasSubtitleStream(boolean hasSubtitleStream) { this.hasSubtitleStream = hasSubtitleStream; }

    public String getTag() { return tag; }
    public String getFormatInfoId() { return formatInfoId; }
    public boolean getHasVideoStream() { return hasVideoStream; }
    public int getVideoWidth() { return videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public String getVideoCodec() { return videoCodec; }
    public String getVideoEncodingExtra() { return videoEncodingExtra; }
    public long getVideoBitrate() { return videoBitrate; }
    public int getVideoFrameRate() { return videoFrameRate; }

    public boolean getHasAudioStream() { return hasAudioStream; }
    public String getAudioCodec() { return audioCodec; }
    public String getAudioEncodingExtra() { return audioEncodingExtra; }
    public long getAudioBitrate() { return audioBitrate; }

    public boolean getHasImageStream() { return hasImageStream; }
    public int getImageHeight() { return imageHeight; }
    public int getImageWidth() { return imageWidth; }

    public String getContainerFormat() { return containerFormat; }
    public String getContainerFormatExtra() { return containerFormatExtra; }
    public void setContainerFormatExtra(String containerFormatExtra) { this.containerFormatExtra = containerFormatExtra;}

    public long getTotalBitrate() { return totalBitrate; }
    public String getLanguageLabel() { return languageLabel; }
    public String getLanguageCode() { return languageCode; }
    public void setTotalBitrate(long totalBitrate) { this.totalBitrate = totalBitrate;}

    public String getExtension() { return extension; }
    public String getMediaId() { return mediaId; }
    public String getQuality() { return quality; }
    public void setFormatInfoId(String formatInfoId) { this.formatInfoId = formatInfoId; }
    public String getMimeType() { return mimeType; }

    /**
     * Writes the same field as setFormatInfoId, so whichever of the two runs last decides the id.
     */
    public void setAccessId(String accessId) { this.formatInfoId = accessId; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }

    // The names below read the same fields in the order the main constructor takes them.
    public String getId() { return tag; }
    /**
     * getLink and getQualityLabel both return quality, and getLabel and getContainer return
     * containerFormat and containerFormatExtra.
     */
    public String getLink() { return quality; }
    public String getLabel() { return containerFormat; }
    public String getContainer() { return containerFormatExtra; }
    /**
     * getStreamTag returns languageCode, while getStreamInfo and getLanguageName both return
     * languageLabel.
     */
    public String getStreamTag() { return languageCode; }
    public String getStreamInfo() { return languageLabel; }
    public String getLanguageName() { return languageLabel; }
    public String getQualityLabel() { return quality; }
    public String getFormatLabel() { return extension; }

    public boolean hasVideo() { return hasVideoStream; }
    public boolean isVideo() { return hasVideoStream; }
    public boolean hasAudio() { return hasAudioStream; }
    public boolean hasSubtitleStream() { return hasSubtitleStream; }
    /**
     * The image flag is ignored here. For an instance from the main constructor, which needs
     * video, audio or image, this can be true only if hasImageStream was set; instances from JSON
     * or a Parcel have no such limit.
     */
    public boolean isSubtitle() { return hasSubtitleStream && !hasVideoStream && !hasAudioStream; }
    public boolean hasQuality() { return !TextUtils.isEmpty(quality); }
    public boolean hasAudioQuality() { return audioBitrate > 0; }
    /**
     * The raw audioBitrate is appended without scaling: 128 gives "128kbps", and 0 gives "0kbps",
     * a value that hasAudioQuality reports as false.
     */
    public String getAudioQualityLabel() { return audioBitrate + "kbps"; }

    public int getWidth() { return videoWidth; }
    public int getHeight() { return videoHeight; }
    public int getResolution() { return videoHeight; }
    public int getFps() { return videoFrameRate; }
    public int getFrameRate() { return videoFrameRate; }
    /**
     * With totalBitrate 0, videoBitrate 2000 and audioBitrate 128 this returns 2128; with
     * totalBitrate 2500 it returns 2500 whatever the parts are. A negative total also falls back
     * to the sum.
     */
    public long getBitrate() { return totalBitrate > 0 ? totalBitrate : videoBitrate + audioBitrate; }

    /**
     * Height and frame rate of a video; both 0 for a subtitle or audio, which then show by name.
     */
    public int getPrimaryValue() { return videoHeight; }
    public int getSecondaryValue() { return videoFrameRate; }

    /**
     * Falls back from languageLabel to quality to tag, skipping each one that is null or empty;
     * tag is returned even when it is empty or null. An empty label with quality "720p" yields
     * "720p".
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(languageLabel)) return languageLabel;
        return !TextUtils.isEmpty(quality) ? quality : tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mediaId);
        dest.writeString(this.formatInfoId);
        dest.writeString(this.quality);
        dest.writeString(this.tag);

        dest.writeByte(this.hasVideoStream ? (byte) 1 : (byte) 0);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.videoCodec);
        dest.writeString(this.videoEncodingExtra);
        dest.writeLong(this.videoBitrate);
        dest.writeInt(this.videoFrameRate);

        dest.writeByte(this.hasAudioStream ? (byte) 1 : (byte) 0);
        dest.writeString(this.audioCodec);
        dest.writeString(this.audioEncodingExtra);
        dest.writeLong(this.audioBitrate);

        dest.writeByte(this.hasImageStream ? (byte) 1 : (byte) 0);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);

        dest.writeString(this.containerFormat);
        dest.writeString(this.containerFormatExtra);

        dest.writeString(this.extension);
        dest.writeLong(this.totalBitrate);
		
		dest.writeByte(this.hasSubtitleStream ? (byte) 1 : (byte) 0);
		dest.writeString(this.subtitleLanguageCode);
        dest.writeString(this.mimeType);
        dest.writeString(this.languageCode);
        dest.writeString(this.languageLabel);
        dest.writeString(this.protocol);
    }

    /**
     * Restores formatInfoId as it was written instead of calling computeFormatInfoId, and does not
     * call validate.
     */
    protected FormatInfo(Parcel in) {
        this.mediaId = in.readString();
        this.formatInfoId = in.readString();
        this.quality = in.readString();
        this.tag = in.readString();

        this.hasVideoStream = in.readByte() != 0;
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.videoCodec = in.readString();
        this.videoEncodingExtra = in.readString();
        this.videoBitrate = in.readLong();
        this.videoFrameRate = in.readInt();

        this.hasAudioStream = in.readByte() != 0;
        this.audioCodec = in.readString();
        this.audioEncodingExtra = in.readString();
        this.audioBitrate = in.readLong();

        this.hasImageStream = in.readByte() != 0;
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();

        this.containerFormat = in.readString();
        this.containerFormatExtra = in.readString();

        this.extension = in.readString();
        this.totalBitrate = in.readLong();
		
		this.hasSubtitleStream = in.readByte() != 0;
		this.subtitleLanguageCode = in.readString();
        this.mimeType = in.readString();
        this.languageCode = in.readString();
        this.languageLabel = in.readString();
        this.protocol = in.readString();
    }

    /**
     * IEExtraction reads a nested FormatInfo through readParcelable, which locates this static
     * CREATOR field to rebuild the object.
     */
    public static final Parcelable.Creator<FormatInfo> CREATOR = new Parcelable.Creator<FormatInfo>() {
        @Override
        public FormatInfo createFromParcel(Parcel source) {
            return new FormatInfo(source);
        }

        @Override
        public FormatInfo[] newArray(int size) {
            return new FormatInfo[size];
        }
    };

    /**
     * org.json removes a key when put is given null, so a null string field leaves no key. The
     * JSON constructor then reads that field back as an empty string, not null.
     */
    public void toJson(JSONObject json) throws JSONException {
        json.put("mediaId", this.mediaId);
        json.put("formatInfoId", this.formatInfoId);
        json.put("quality", this.quality);
        json.put("tag", this.tag);

        json.put("hasVideoStream", this.hasVideoStream);
        json.put("videoWidth", this.videoWidth);
        json.put("videoHeight", this.videoHeight);
        json.put("videoCodec", this.videoCodec);
        json.put("videoEncodingExtra", this.videoEncodingExtra);
        json.put("videoBitrate", this.videoBitrate);
        json.put("videoFrameRate", this.videoFrameRate);

        json.put("hasAudioStream", this.hasAudioStream);
        json.put("audioCodec", this.audioCodec);
        json.put("audioEncodingExtra", this.audioEncodingExtra);
        json.put("audioBitrate", this.audioBitrate);

        json.put("hasImageStream", this.hasImageStream);
        json.put("imageWidth", this.imageWidth);
        json.put("imageHeight", this.imageHeight);

        json.put("containerFormat", this.containerFormat);
        json.put("containerFormatExtra", this.containerFormatExtra);

        json.put("extension", this.extension);
        json.put("totalBitrate", this.totalBitrate);

        json.put("hasSubtitleStream", this.hasSubtitleStream);
        json.put("subtitleLanguageCode", this.subtitleLanguageCode);
        json.put("mimeType", this.mimeType);
        json.put("languageCode", this.languageCode);
        json.put("languageLabel", this.languageLabel);
        json.put("protocol", this.protocol);
    }

    /**
     * Missing keys fall back to "", 0 or false through the opt methods. validate is not called, so
     * an object with no extension and no stream flag still builds. formatInfoId is taken from the
     * JSON as stored, or "" when absent, and is not recomputed.
     */
    public FormatInfo(JSONObject json) {
        this.mediaId = json.optString("mediaId");
        this.formatInfoId = json.optString("formatInfoId");
        this.quality = json.optString("quality");
        this.tag = json.optString("tag");

        this.hasVideoStream = json.optBoolean("hasVideoStream");
        this.videoWidth = json.optInt("videoWidth");
        this.videoHeight = json.optInt("videoHeight");
        this.videoCodec = json.optString("videoCodec");
        this.videoEncodingExtra = json.optString("videoEncodingExtra");
        this.videoBitrate = json.optLong("videoBitrate");
        this.videoFrameRate = json.optInt("videoFrameRate");

        this.hasAudioStream = json.optBoolean("hasAudioStream");
        this.audioCodec = json.optString("audioCodec");
        this.audioEncodingExtra = json.optString("audioEncodingExtra");
        this.audioBitrate = json.optLong("audioBitrate");

        this.hasImageStream = json.optBoolean("hasImageStream");
        this.imageWidth = json.optInt("imageWidth");
        this.imageHeight = json.optInt("imageHeight");

        this.containerFormat = json.optString("containerFormat");
        this.containerFormatExtra = json.optString("containerFormatExtra");

        this.extension = json.optString("extension");
        this.totalBitrate = json.optLong("totalBitrate");

        this.hasSubtitleStream = json.optBoolean("hasSubtitleStream");
        this.subtitleLanguageCode = json.optString("subtitleLanguageCode");
        this.mimeType = json.optString("mimeType");
        this.languageCode = json.optString("languageCode");
        this.languageLabel = json.optString("languageLabel");
        this.protocol = json.optString("protocol");
    }
}
