package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels;

/**
 * One download link row: the format (extension in upper case), the quality label and the size
 * label. A null label is shown as empty text.
 */
public class DownloadLinksSectionViewModel2 {
    private String format;
    private String resolution;
    private String size;

    public DownloadLinksSectionViewModel2(String format, String resolution, String size) {
        this.format = format;
        this.resolution = resolution;
        this.size = size;
    }

    public CharSequence getFormat() {
        return format;
    }

    public CharSequence getResolution() {
        return resolution;
    }

    public CharSequence getSize() {
        return size;
    }
}
