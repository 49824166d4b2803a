/*
 * Looks up, in the background, a phone tutorial for the string passed as arg, using the website
 * tutorial configs in RemoteConfig. Configs are tried in order against their detect patterns, each
 * of which must match the whole string. A matching config whose target link is already marked done
 * ends the search with an empty result. Otherwise its steps are converted, with images loaded
 * synchronously and failed steps dropped, and the first match with any usable step becomes the
 * result. When nothing applies, an empty TutorialResult is returned rather than null.
 */
package com.welrabex.videoderbeta.tutorial.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.appinit.config.remote.WebsiteTutorialConfig;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.regex.NamedPattern;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;

public class TutorialLoader extends AsyncOperation {

    public TutorialLoader(Context context, String arg, ResponseCallback<TutorialResult> callback) {
        super(context, arg, callback);
    }

    protected TutorialResult loadTutorial() {
        final RemoteConfig config = RemoteConfig.getInstance();
        // A blank arg, missing config or empty tutorial list goes straight to the empty result.
        if (!AppUtils.StringUtils.isBlankOrInvalid((String) arg) && config != null && config.getTutConfig() != null && !VideoderUtils.isNullOrEmpty(config.getTutConfig().getWebsitePhoneTutConfigs())) {
            for (WebsiteTutorialConfig item : config.getTutConfig().getWebsitePhoneTutConfigs()) {
                // Configs lacking either detect patterns or steps can never produce a tutorial, so
                // they are passed over.
                if (VideoderUtils.isNullOrEmpty(item.getDetectPatterns()) || VideoderUtils.isNullOrEmpty(item.getPhoneTutConfigs())) {
                    continue;
                }
                for (String pattern : item.getDetectPatterns()) {
                    // matches() requires the pattern to cover all of arg; a pattern matching only
                    // part of it does not count.
                    if (!AppUtils.StringUtils.isBlankOrInvalid(pattern) && NamedPattern.compile(pattern).matcher((CharSequence) arg).matches()) {
                        Uri uri = null;
                        // If parsing fails, uri stays null and the tutorial is still built, just
                        // without a target.
                        try {
                            uri = Uri.parse(item.getTargetLink());
                            if (com.welrabex.videoderbeta.main.AppPreferences.isTaskDone(uri.toString())) {
                                return new TutorialResult();
                            }
                        } catch (Exception e) {
                            //ignored
                        }
                        final ArrayList<TutorialStep> converted = convertSteps(item.getPhoneTutConfigs());
                        if (VideoderUtils.isNullOrEmpty(converted)) {
                            // This continue moves to the next pattern of the same config, which
                            // converts the same steps again.
                            continue;
                        }
                        TutorialSource source;
                        // The target link and positive text are used only as a pair; if either is
                        // missing, the source gets neither.
                        if (uri != null && !AppUtils.StringUtils.isBlankOrInvalid(item.getPositiveText())) {
                            source = new TutorialSource(item.getPositiveText(), converted, uri, item.getPackageString());
                        } else {
                            source = new TutorialSource(null, converted, null, item.getPackageString());
                        }
                        return new TutorialResult(source);
                    }
                }
            }
        }
        return new TutorialResult();
    }

    @Override
    protected Object runInBackground() {
        return loadTutorial();
    }

    private ArrayList<TutorialStep> convertSteps(ArrayList<com.welrabex.videoderbeta.appinit.config.remote.TutorialStep> remoteConfigs) {
        final ArrayList<TutorialStep> steps = new ArrayList<>();
        for (com.welrabex.videoderbeta.appinit.config.remote.TutorialStep config : remoteConfigs) {
            final TutorialStep step = convertStep(config);
            if (step != null) {
                steps.add(step);
            }
        }
        return steps;
    }

    private TutorialStep convertStep(com.welrabex.videoderbeta.appinit.config.remote.TutorialStep remoteConfig) {
        // Transparent stays when the colour string is missing or Color.parseColor rejects it.
        int color = Color.TRANSPARENT;
        try {
            try {
                color = Color.parseColor(remoteConfig.getColor());
            } catch (Exception e) {
                //ignored
            }
            Bitmap image;
            try {
                // loadImageSync blocks until the image arrives, which is why conversion runs from
                // runInBackground; a null bitmap drops the step.
                image = ImageLoader.getInstance().loadImageSync(remoteConfig.getImageLink(), VideoderUtils.buildDisplayImageOptions());
                if (image == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // TutorialStep throws on a blank title or description; the outer catch turns that into
            // null, so the bad step is skipped.
            return new TutorialStep(remoteConfig.getTitle(), remoteConfig.getContent(), image, color, remoteConfig.getTapTarget());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
