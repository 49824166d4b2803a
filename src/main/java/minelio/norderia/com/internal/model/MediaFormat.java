/*
 * Mutable description of one media stream variant (resolution, codecs, bitrate, encryption,
 * container, language, duration and its URL), filled in through setters and then converted for
 * playback. extract or buildExtraction packs the descriptive fields into a FormatInfo. It then
 * wraps that with the URL, headers and timestamp in an IEExtraction and marks the extraction with
 * the playable flag. The setters do no validation, except that setUrl rewrites protocol-relative
 * URLs.
 */
package minelio.norderia.com.internal.model;

import java.util.List;

public class MediaFormat {

    protected String formatId;
    protected String container;
    protected int width;
    protected int height;
    protected String videoCodec;
    protected String audioCodec;
    protected String url;
    protected boolean audioOnly;
    /**
     * mimeType, videoEnabled, timestamp, baseUrl, title and streamKey have getters but no setters
     * here; being protected, they can only be assigned by subclasses or same-package code.
     */
    protected String mimeType;
    protected boolean videoEnabled;
    protected long bitrate;
    /**
     * setHeaders stores the caller's list without copying, and buildExtraction hands that same
     * list to the IEExtraction.
     */
    protected List<Header> headers;
    protected long timestamp;
    protected int fps;
    protected boolean encrypted;
    protected String encryptionKey;
    protected String initUrl;
    protected long contentLength;
    protected String label;
    protected int sampleRate;
    protected int colorDepth;
    protected boolean live;
    protected String language;
    protected String manifestUrl;
    protected long durationMs;
    /**
     * Starts true, so unless setPlayable(false) is called, buildExtraction passes true to
     * setDownloadLinkExpirable.
     */
    protected boolean playable = true;
    protected String baseUrl;
    protected String title;
    protected String streamKey;

    public MediaFormat() {
    }


    public String getFormatId() {
        return formatId;
    }
    public void setFormatId(String formatId) {
        this.formatId = formatId;
    }


    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getManifestUrl() {
        return manifestUrl;
    }

    public void setManifestUrl(String manifestUrl) {
        this.manifestUrl = manifestUrl;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        if(this.url.startsWith("//")){
            this.url = "http:" + url;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public void setColorDepth(int colorDepth) {
        this.colorDepth = colorDepth;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getStreamKey() {
        return streamKey;
    }

    /**
     * Builds the extraction under this format's own formatId; buildExtraction can be called
     * directly to attach a different id.
     */
    public IEExtraction extract(String thumbnailUrl) {
        return buildExtraction(thumbnailUrl, getFormatId());
    }

    public IEExtraction buildExtraction(String thumbnailUrl, String formatId) {
        try {
            // The FormatInfo arguments are positional, so their order decides which value lands in
            // which parameter. A new MediaFormat field has to have its getter placed at the
            // matching position here.
            FormatInfo formatInfo = new FormatInfo(formatId, getContainer(), thumbnailUrl, isAudioOnly(), getWidth(), getHeight(), getVideoCodec(), getAudioCodec(), getBitrate(), getFps(), isEncrypted(), getEncryptionKey(), getInitUrl(), getContentLength(), isLive(), getSampleRate(), getColorDepth(), getLanguage(), getManifestUrl(), getDurationMs(), getLabel(), isVideoEnabled(), getMimeType(), getStreamKey(), getBaseUrl(), getTitle());
            // The URL, headers list and timestamp travel on the IEExtraction itself rather than
            // inside FormatInfo.
            IEExtraction extraction = new IEExtraction(formatInfo, getUrl(), headers, getTimestamp());
            extraction.setDownloadLinkExpirable(playable);
            return extraction;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
