package com.welrabex.videoderbeta.activities;

import android.content.Intent;

import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;

import minelio.norderia.com.internal.AppUtils.StringUtils;

/**
 * The main shell opened straight on a media: from a MediaDetailResult extra
 * ("ARG_MEDIA_DETAIL_RESULT"), or from a link given as "url" extra, shared text or VIEW data.
 * A link that is not a single media falls back to the main screen's handling.
 */
public class ActivityMediaDetailHost extends ActivityMain {

    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null) return;
        MediaDetailResult result = intent.getParcelableExtra("ARG_MEDIA_DETAIL_RESULT");
        if (result == null) {
            String link = intent.getStringExtra("url");
            if (StringUtils.isBlankOrInvalid(link)) link = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (StringUtils.isBlankOrInvalid(link)) link = intent.getDataString();
            if (!StringUtils.isBlankOrInvalid(link)) {
                SearchResultItem item = new UrlParser(link).getFirstResult();
                if (item != null && item.getResultType() == 1) {
                    result = new MediaDetailResult(item.getMedia(), "intent");
                    result.setMode(2);
                }
            }
        }
        if (result != null) {
            showMediaDetail(result);
        } else {
            super.handleIntent(intent);
        }
    }
}
