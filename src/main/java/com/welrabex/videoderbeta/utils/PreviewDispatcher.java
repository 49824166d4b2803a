package com.welrabex.videoderbeta.utils;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper.PreviewInfo;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper.PreviewInfo.PreviewPacket;

import minelio.norderia.com.internal.model.FormatInfo;

import java.util.List;

/**
 * Picks the packet a preview plays when no preferred quality matched: in the selected language,
 * the video packet of the smallest known height, since a preview starts fastest at low quality.
 * Without such a packet the first one is taken.
 */
public class PreviewDispatcher {

    public static void dispatch(PreviewInfo previewInfo) {
        if (previewInfo == null || VideoderUtils.isNullOrEmpty(previewInfo.getPackets())
                || previewInfo.getSelectedLocale() == null) return;
        List<PreviewPacket> packets = previewInfo.getSelectedLocale().getPackets();
        if (VideoderUtils.isNullOrEmpty(packets)) return;
        int selected = 0;
        int smallest = Integer.MAX_VALUE;
        for (int i = 0; i < packets.size(); i++) {
            FormatInfo format = packets.get(i).getPrimaryFormat();
            if (packets.get(i).isAudioOnly() || format == null) continue;
            int height = format.getVideoHeight();
            if (height > 0 && height < smallest) {
                smallest = height;
                selected = i;
            }
        }
        previewInfo.setSelectedPacketIndex(selected);
    }
}
