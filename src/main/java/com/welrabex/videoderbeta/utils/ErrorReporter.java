/*
 * Builds the text of problem-report mails. Each public method fills a fresh StringBuilder with
 * "Label: value" lines through line(), which skips null values. The shared appendUploader and
 * appendMedia blocks add channel or video title and URL. send() then adds app version, Android
 * release and device, and hands subject and body to VideoderUtils.sendEmailIntent with the support
 * address from resources.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.os.Build;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.norderia.premium.verifier.model.VerificationResponse;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetails;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;
import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.Uploader;

/**
 * Reports a page that shows wrongly: opens a mail to the support address with what the page was
 * showing (titles, page URLs, ids), the app version and the device. Null arguments are left out.
 * Nothing happens when no mail app is installed.
 */
public class ErrorReporter {

    public void report(Context context, MediaList mediaList, PlaylistDetailResult result) {
        StringBuilder body = new StringBuilder();
        if (mediaList != null) {
            line(body, "Playlist", mediaList.getTitle());
            line(body, "URL", mediaList.getWebPageUrl());
        }
        if (result != null) {
            // A result without an item list is reported as "0" rather than leaving the line out.
            line(body, "Items", result.getItems() == null ? "0" : String.valueOf(result.getItems().size()));
            line(body, "Message", result.getMessage());
        }
        send(context, "Playlist error", body);
    }

    public void reportChannelError(Context context, Uploader uploader, ChannelDetails channel) {
        StringBuilder body = new StringBuilder();
        appendUploader(body, uploader);
        if (channel != null) {
            // Missing tab list is reported as count 0.
            line(body, "Tabs", channel.getTabs() == null ? "0" : String.valueOf(channel.getTabs().size()));
        }
        send(context, "Channel error", body);
    }

    public void reportChannelPageError(Context context, ChannelTab tab) {
        StringBuilder body = new StringBuilder();
        if (tab != null) {
            line(body, "Tab", tab.getTitle());
            // The tab's channel is added through the same block the channel report uses.
            appendUploader(body, tab.getUploader());
        }
        send(context, "Channel page error", body);
    }

    public void reportCommentRepliesError(Context context, Media media, Comment comment) {
        StringBuilder body = new StringBuilder();
        appendMedia(body, media);
        if (comment != null) {
            // Only the comment's id is sent, not its text.
            line(body, "Comment", comment.getCommentId());
        }
        send(context, "Comment replies error", body);
    }

    public void reportMediaCommentsError(Context context, Media media) {
        StringBuilder body = new StringBuilder();
        appendMedia(body, media);
        send(context, "Comments error", body);
    }

    public void reportHomeFeedError(Context context, FeedFetchArgument argument) {
        StringBuilder body = new StringBuilder();
        if (argument != null) {
            // The feed type is turned into text with String.valueOf.
            line(body, "Feed type", String.valueOf(argument.getFeedType()));
        }
        send(context, "Feed error", body);
    }

    public void reportHomeTabError(Context context, HomeTab tab) {
        StringBuilder body = new StringBuilder();
        if (tab != null) {
            line(body, "Tab", tab.getTitle());
            line(body, "URL", tab.getChannelUrl());
        }
        send(context, "Home tab error", body);
    }

    public void reportPremiumVersionError(Context context, VerificationResponse response) {
        StringBuilder body = new StringBuilder();
        // Error lines are added only when the response carries a verification error; otherwise
        // only the footer is sent.
        if (response != null && response.getVerificationError() != null) {
            line(body, "Error code", String.valueOf(response.getVerificationError().getErrorCode()));
            line(body, "Message", response.getVerificationError().getExtraMessage());
        }
        send(context, "Premium verification error", body);
    }

    public void reportSearchError(Context context, String query, SearchResult result) {
        StringBuilder body = new StringBuilder();
        line(body, "Query", query);
        if (result != null) {
            // Only the normal results are counted; a null list counts as 0.
            line(body, "Results", result.getNormalResults() == null ? "0" : String.valueOf(result.getNormalResults().size()));
        }
        send(context, "Search error", body);
    }

    public void reportWatchHistoryError(Context context) {
        // No page details, so the mail body is just the footer.
        send(context, "Watch history error", new StringBuilder());
    }

    private void appendUploader(StringBuilder body, Uploader uploader) {
        if (uploader != null) {
            line(body, "Channel", uploader.getTitle());
            line(body, "URL", uploader.getWebPageUrl());
        }
    }

    private void appendMedia(StringBuilder body, Media media) {
        if (media != null) {
            line(body, "Video", media.getTitle());
            line(body, "URL", media.getWebPageUrl());
        }
    }

    /**
     * Null values drop their whole line, so a missing field leaves no empty label behind.
     */
    private static void line(StringBuilder body, String label, String value) {
        if (value != null) {
            body.append(label).append(": ").append(value).append('\n');
        }
    }

    private void send(Context context, String subject, StringBuilder body) {
        // A null context sends nothing and gives no sign of it.
        if (context == null) return;
        // The footer starts with a newline, leaving a blank line after the page details; with an
        // empty body it opens the mail.
        body.append("\nApp version: ").append(VideoderUtils.getAppVersionName(context))
                .append("\nAndroid: ").append(Build.VERSION.RELEASE)
                .append("\nDevice: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
        // The recipient is the single support_email string resource.
        VideoderUtils.sendEmailIntent(context, subject, body.toString(),
                new String[]{context.getString(R.string.support_email)});
    }
}
