/*
 * Plain holder for a media URL detected on a page, with an optional file extension; JsBridge sets
 * the URL and, when the file name has none, a default extension.
 */
package com.welrabex.videoderbeta.fragments.browser.utils.bridge;

public class MediaSource {
    private String name;
    private String url;
    private String extension; // jpg, png, mp3 etc
    private String source;

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSource() {
        return source;
    }
}
