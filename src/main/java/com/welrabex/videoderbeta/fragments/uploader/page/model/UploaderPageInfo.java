/*
 * Mutable holder that pairs an Uploader with its ChannelAbout details, carried by ABOUT rows of
 * the uploader page list. Both fields start null and are filled only through the setters, so
 * readers must handle either one being unset.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.model;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelAbout;
import minelio.norderia.com.internal.model.Uploader;

public class UploaderPageInfo {
    private ChannelAbout channelAbout;
    private Uploader uploader;

    public ChannelAbout getChannelAbout() {
        return channelAbout;
    }

    public void setChannelAbout(ChannelAbout channelAbout) {
        this.channelAbout = channelAbout;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public void setUploader(Uploader uploader) {
        this.uploader = uploader;
    }
}
