/*
 * Fetches search completions for a SuggestionQuery inside a ThreadedTask and wraps them in a
 * SuggestionResult. compute hands off to fetchSuggestions. That method builds a GET URL from the
 * query's text, language and web flag, sends it through the extractor library's shared
 * communicator, and parses the body by trying two JSON layouts in turn. A failed request, an
 * unusable body or a thrown error during the request or parsing ends in a SuggestionError instead
 * of an exception. The error's code depends on whether the network is reachable.
 */
package minelio.norderia.com.internal.api.suggest;

import android.content.Context;
import android.net.Uri;

import velrilix.norderia.com.ExtractorLibInitiator;
import velrilix.norderia.com.net.HttpHeader;
import velrilix.norderia.com.net.HttpRequest;
import velrilix.norderia.com.net.HttpResponse;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.suggest.model.SuggestionError;
import minelio.norderia.com.internal.api.suggest.model.SuggestionList;
import minelio.norderia.com.internal.api.suggest.model.SuggestionQuery;
import minelio.norderia.com.internal.api.suggest.model.SuggestionResult;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class SuggestionTask extends ThreadedTask {
    @Override
    protected Object compute() {
        return fetchSuggestions();
    }

    public SuggestionTask(Context context, SuggestionQuery arg) {
        // The base class stores the query as arg, and fetchSuggestions casts it back to
        // SuggestionQuery, so that cast relies on this constructor's parameter type.
        super(context, arg);
    }

    protected SuggestionResult fetchSuggestions() {
        HttpRequest request = new HttpRequest();
        Uri.Builder builder = Uri.parse("https://clients1.google.com/complete/search").buildUpon();
        builder.appendQueryParameter("nolabels", "t");
        // isForWeb picks between the two client values; the nolabels and ds parameters are fixed.
        builder.appendQueryParameter("client", ((SuggestionQuery) this.arg).isForWeb() ? "chrome" : "youtube");
        builder.appendQueryParameter("ds", "yt");
        // Uri.Builder percent-encodes the value, so user text with spaces or & stays a single
        // parameter.
        builder.appendQueryParameter("q", ((SuggestionQuery) this.arg).getQuery());
        builder.appendQueryParameter("hl", ((SuggestionQuery) this.arg).getLanguageCode());
        request.setUrl(builder.toString());
        // A fixed mobile-browser User-Agent is the only header sent.
        request.setHeaders(Collections.singletonList(new HttpHeader("User-Agent", "Mozilla/5.0 (Linux; Android 8.0.0;) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Mobile Safari/537.36")));
        try {
            HttpResponse response = ExtractorLibInitiator.getCommunicator().request(request, false);
            // A null response, a non-success status and a blank body all skip parsing and reach
            // the error result below.
            if (response != null && response.isSuccessful()) {
                String resultString = response.getStringContent();
                if (!AppUtils.StringUtils.isBlankOrInvalid(resultString)) {
                    List<String> suggestions = parseSuggestions(resultString);
                    // An empty parsed list still counts as success; only request or body failures
                    // produce an error.
                    return new SuggestionResult(new SuggestionList(suggestions));
                }
            }
        } catch (Throwable e) {
            // Catching Throwable turns parse errors, and even Errors from the communicator, into a
            // logged error result instead of letting them escape the task.
            AppUtils.ExtractorLog.logException(e, "Fetch search suggestion failed");
        }
        // The error code depends on whether the network is reachable
        if (AppUtils.NetworkUtils.isNetworkAvailable(getContext())) {
            // Code 1 is used when the device reports a connection and code 2 when it does not; no
            // other codes are produced here.
            return new SuggestionResult(new SuggestionError(1));
        }
        return new SuggestionResult(new SuggestionError(2));
    }

    // Tries the nested-array response format first, then the flat one
    private static List<String> parseSuggestions(String string) {
        List<String> nestedSuggestions = parseNestedSuggestions(string);
        // An empty nested result is handled like a failure, so the flat layout is tried even when
        // the nested parse ran but found no usable entries.
        if (nestedSuggestions != null && nestedSuggestions.size() != 0) {
            return nestedSuggestions;
        }
        return parseFlatSuggestions(string);
    }

    private static List<String> parseNestedSuggestions(String string) {
        List<String> suggestions = new ArrayList<>();
        int startBracket = string.indexOf("[");
        if (startBracket == -1) {
            return suggestions;
        }
        int endBracket = string.lastIndexOf("]");
        if (endBracket == -1) {
            return suggestions;
        }
        // Keeping only the span from the first [ to the last ] drops any wrapper text around the
        // JSON, such as a callback name and its parentheses.
        String substring = string.substring(startBracket, endBracket + 1);
        try {
            JSONArray names = new JSONArray(substring);
            // Element 1 of the outer array holds the suggestions; element 0 is not read.
            JSONArray data = names.getJSONArray(1);
            for (int index = 0; index < data.length(); index++) {
                try {
                    // Each entry must itself be an array whose first item is the text:
                    // ["ab",[["abc",0],["abd",0]]] yields abc and abd. A plain-string entry throws
                    // here and is skipped, so a flat response gives an empty list and triggers the
                    // fallback.
                    suggestions.add(data.getJSONArray(index).getString(0));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return suggestions;
    }

    private static List<String> parseFlatSuggestions(String string) {
        List<String> suggestions = new ArrayList<>();
        int startBracket = string.indexOf("[");
        if (startBracket == -1) {
            return suggestions;
        }
        int endBracket = string.lastIndexOf("]");
        if (endBracket == -1) {
            return suggestions;
        }
        String substring = string.substring(startBracket, endBracket + 1);
        try {
            JSONArray names = new JSONArray(substring);
            JSONArray data = names.getJSONArray(1);
            for (int index = 0; index < data.length(); index++) {
                try {
                    // Here each entry is read directly as a string: ["ab",["abc","abd"]] yields
                    // abc and abd, and unreadable entries are skipped one by one.
                    suggestions.add(data.getString(index));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return suggestions;
    }
}
