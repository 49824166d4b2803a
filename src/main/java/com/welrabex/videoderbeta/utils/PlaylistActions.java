package com.welrabex.videoderbeta.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.R;

import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.model.MediaList;

/**
 * Offers the playlist to the apps that can take it (the system share sheet), as its title and
 * page link. The loaded result only fills in a title the list itself lacks.
 */
public class PlaylistActions {

    public void show(Context context, MediaList mediaList, PlaylistDetailResult result) {
        if (context == null || mediaList == null || mediaList.getWebPageUrl() == null) return;
        String title = mediaList.getTitle();
        if (title == null && result != null && result.getMediaList() != null) {
            title = result.getMediaList().getTitle();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.playlist_share_string,
                title == null ? "" : title, mediaList.getWebPageUrl()).trim());
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_via));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            VideoderUtils.showAppNotFoundMessage(context.getString(R.string.app_unavail));
        }
    }
}
