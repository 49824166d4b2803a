/*
 * Resolves a page URL to an ExtractionResponse by reflectively calling the extractor class's
 * static extract(Context, JSONObject) with the URL and the saved sites, then decodes "U00..."
 * escapes in the returned media title. The URL is kept in the inherited arg field, and the Media
 * constructor also keeps the media so tracking can name it. Each attempt, whether it succeeds or
 * fails, is reported to EventTracker before the response is returned.
 */
package com.welrabex.videoderbeta.extractor;

import android.content.Context;
import android.support.v4.util.Pair;

import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.html.escape.HtmlEntities;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.libs.regex.NamedMatcher;
import minelio.norderia.com.internal.libs.regex.NamedPattern;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.PlaybackError;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MediaExtractor extends ExtractorLoader {
    /**
     * Set only by the Media constructor; it stays null for a plain URL and is passed to
     * trackExtraction as it is.
     */
    private Media media;

    @Override
    protected Object compute() {
        return extract();
    }

    public MediaExtractor(Context context, String url) {
        super(context, url);
    }

    public MediaExtractor(Context context, Media media) {
        super(context, media.getWebPageUrl());
        this.media = media;
    }

    protected ExtractionResponse extract() {
        ExtractionResponse result = new ExtractionResponse(new PlaybackError(8));

        try {
            Method m = resolveExtractorClass(getContext()).getMethod("extract", Context.class, JSONObject.class);

            JSONObject inputJson = new JSONObject();
            inputJson.put("url", arg);
            SavedSites sites = SavedSites.getInstance();
            inputJson.put("supportedSites", sites.toJson());

            JSONObject response = (JSONObject) m.invoke(null, getContext(), inputJson);

            // A null reply gets the same error response as a thrown exception in the catch block
            // below.
            if(response == null) {
                result = new ExtractionResponse(new PlaybackError(9));
            } else {
                result = new ExtractionResponse(response);
                // Title decoding is applied only to a real reply, never to an error response.
                result = unescapeTitle(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            result = new ExtractionResponse(new PlaybackError(9));
        }

        // Placed after the try block so that both success and failure are tracked, with arg cast
        // back to the URL string.
        EventTracker.trackExtraction(media, (String) arg, result);

        return result;
    }

    // Replaces "U00..." hex code points in the title with the characters they stand for
    private ExtractionResponse unescapeTitle(ExtractionResponse result){
        // Any exception while decoding leaves the title as it was, because setTitle is the last
        // step.
        try {
            if (result != null && result.getResult() != null && result.getResult().getMedia() != null) {
                String title = result.getResult().getMedia().getTitle();
                if(!StringUtils.isBlankOrInvalid(title)) {

                    List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

                    // Leading zeros are consumed, e.g. "U00e9" gives "e9", then "&#xe9;", decoded
                    // to "é". The hex run is greedy, so "U00e9ab" reads "e9ab".
                    NamedPattern pattern = NamedPattern.compile("U0+([0-9a-fA-F]+)");
                    NamedMatcher NamedMatcher = pattern.matcher(title);
                    while (NamedMatcher.find()) {
                        String uEntity = NamedMatcher.group(0);
                        String uVal = NamedMatcher.group(1);
                        String unicode = "&#x" + uVal + ";";
                        String uChar = HtmlEntities.decode(unicode);

                        Pair<String, String> pair = new Pair<>(uEntity, uChar);

                        pairs.add(pair);
                    }

                    // Replacing only after matching ends keeps the matcher scanning the unchanged
                    // title. replace() swaps every occurrence, so an escape that appears twice
                    // produces two equal pairs, and the second finds nothing left to replace.
                    for (int i = 0; i < pairs.size(); i++) {
                        Pair<String, String> pair = pairs.get(i);
                        title = title.replace(pair.first, pair.second);
                    }

                    result.getResult().getMedia().setTitle(title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
