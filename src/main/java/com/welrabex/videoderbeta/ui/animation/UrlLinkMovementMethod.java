/*
 * Turns taps on links inside a TextView into in-app navigation. On a touch release, onTouchEvent
 * maps the touch point to a text offset and passes the first URLSpan there to handleUrl, using the
 * context and MainView callback from the subclass. handleUrl parses the url with UrlParser. It
 * opens media detail, a media list, an uploader, the browser or a search on the callback. Without
 * a callback, it falls back to a view intent on the context.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;

import java.util.List;

/**
 * movement method that hands tapped {@link URLSpan} urls to {@link #handleUrl(String, Context, MainView)}
 */

public abstract class UrlLinkMovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        // Only ACTION_UP is checked for links, so a link fires on release. Every other action goes
        // to the standard link handling.
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // The touch point is moved into text coordinates by removing the padding and adding
            // the scroll. For example, a tap at y = 120 with 20 px of top padding and a scroll of
            // 300 gives y = 400 within the layout.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // Maps the point to a line and then to a character offset on that line.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans that cover that single offset.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                // Only the first of any overlapping links is used, and the event counts as
                // handled.
                handleUrl(link[0].getURL(), getContext(), getCallback());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     *
     * @param url the URL to deal with
     * @param c {@link Context} of the UI which is dispatching the {@link String} url
     * @param callback for dealing with it
     */
    public static void handleUrl(String url, Context c, MainView callback){
        // With a callback, the url is routed inside the app. Without one, it is handed to a view
        // intent, if a context exists.
        if (callback != null) {
            UrlParser urlParser = new UrlParser(url);
            // The list is read only after getFirstResult is checked, so list.get(0) is assumed to
            // exist when that check passes.
            if (urlParser.getFirstResult() != null) {
                List<SearchResultItem> list = urlParser.getResults();
                SearchResultItem firstItem = list.get(0);
                // The first item that has a media list is preferred. If none has one, the first
                // item is used.
                for (SearchResultItem item : list) {
                    if (item.getMediaList() != null) {
                        firstItem = item;
                        break;
                    }
                }
                // Result types 1 and 5 open media detail; 2 opens a media list and 3 opens an
                // uploader. Any other type does nothing.
                switch (firstItem.getResultType()) {
                    case 1:
                    case 5:
                        // The detail result is built disabled and pinned, with the
                        // "media_detail_description" tag.
                        MediaDetailResult mediaDetailResult = new MediaDetailResult(firstItem.getMedia(), "media_detail_description");
                        mediaDetailResult.setEnabled(false);
                        mediaDetailResult.setPinned(true);
                        callback.showMediaDetail(mediaDetailResult);
                        break;
                    case 2:
                        callback.showMediaList(firstItem.getMediaList());
                        callback.setVisible(true);
                        break;
                    case 3:
                        callback.showUploader(firstItem.getUploader());
                        callback.setVisible(true);
                        break;
                    default:
                        break;
                }

            } else if (!AppUtils.StringUtils.isBlankOrInvalid(urlParser.getFirstUrl()))
                {
                    callback.showInBrowser(urlParser.getFirstUrl());
                    callback.setVisible(true);
                    EventTracker.trackBrowserOpened("from_intent");
            }else if (!AppUtils.StringUtils.isBlankOrInvalid(urlParser.getQuery())){
                callback.showSearchResults(urlParser.getQuery(), false);
                callback.setVisible(true);
            }

        } else {
            // With no callback and no context, the tap does nothing.
            if (c != null)
                VideoderUtils.launchViewIntent(url, c);
        }
    }

    @Nullable
    public abstract MainView getCallback();
    @Nullable
    public abstract Context getContext();
}
