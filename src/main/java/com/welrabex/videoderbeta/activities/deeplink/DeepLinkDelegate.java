/*
 * Turns the data URI of an incoming intent into a new intent for another screen, and reports
 * success or the reason for failure in a DeepLinkResult. Path parameters from the matched entry
 * are written first, then query parameters, then the full link, all layered over a copy of the
 * source extras.
 */
package com.welrabex.videoderbeta.activities.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkResult;
import com.airbnb.deeplinkdispatch.DeepLinkUri;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Dispatches the link of an activity's intent to the entry the registry finds for it, the way
 * DeepLinkDispatch's generated delegate does: the entry's static method builds the intent, which
 * gets the link's path and query parameters as string extras, and is started.
 */
public class DeepLinkDelegate {

    private final AppDeepLinkModuleLoader loader;

    public DeepLinkDelegate(AppDeepLinkModuleLoader loader) {
        this.loader = loader;
    }

    public DeepLinkResult dispatchFrom(Activity activity) {
        Intent sourceIntent = activity.getIntent();
        Uri uri = sourceIntent.getData();
        if (uri == null) {
            return new DeepLinkResult(false, null, "No Uri in given activity's intent.");
        }
        String uriString = uri.toString();
        DeepLinkEntry entry = loader.parseUri(uriString);
        if (entry == null) {
            return new DeepLinkResult(false, uriString, "No registered entity to handle deep link: " + uriString);
        }
        // Path placeholders come first, and query parameters are written after them, so a query
        // parameter with the same name replaces the path value.
        Map<String, String> parameterMap = entry.getParameters(uriString);
        DeepLinkUri deepLinkUri = DeepLinkUri.parse(uriString);
        for (String name : deepLinkUri.queryParameterNames()) {
            // A repeated query name keeps only its last value; for example, ?a=1&a=2 gives a=2.
            for (String value : deepLinkUri.queryParameterValues(name)) {
                parameterMap.put(name, value);
            }
        }
        // The full link is added last, so a parameter of the same name cannot overwrite it.
        parameterMap.put(DeepLink.URI, uriString);
        // Copying the source extras lets the original values pass through, while link parameters
        // with the same key overwrite them.
        Bundle parameters = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
        for (Map.Entry<String, String> parameter : parameterMap.entrySet()) {
            parameters.putString(parameter.getKey(), parameter.getValue());
        }
        try {
            Class<?> c = entry.getActivityClass();
            Intent newIntent;
            // A class entry targets the activity directly. Otherwise the entry names a public
            // static method that takes a Context, and the Intent it returns is used.
            if (entry.getType() == DeepLinkEntry.Type.CLASS) {
                newIntent = new Intent(activity, c);
            } else {
                Method method = c.getMethod(entry.getMethod(), Context.class);
                newIntent = (Intent) method.invoke(c, activity);
            }
            // Action and data are filled only when the built intent has none, so a method-built
            // intent keeps its own.
            if (newIntent.getAction() == null) newIntent.setAction(sourceIntent.getAction());
            if (newIntent.getData() == null) newIntent.setData(uri);
            newIntent.putExtras(parameters);
            newIntent.putExtra(DeepLink.IS_DEEP_LINK, true);
            newIntent.putExtra(DeepLink.REFERRER_URI, uri);
            // When the caller expects a result, it is forwarded so that the target answers the
            // original caller.
            if (activity.getCallingActivity() != null) {
                newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            activity.startActivity(newIntent);
            return new DeepLinkResult(true, uriString, null);
        } catch (Exception e) {
            return new DeepLinkResult(false, uriString, "Could not deep link to method: " + entry.getMethod() + " " + e);
        }
    }
}
