/*
 * Holds what a matched tutorial offers: its steps, an optional target Uri and two strings. The
 * constructor stores its first argument as name and its last as label, so getName returns the text
 * passed first.
 */
package com.welrabex.videoderbeta.tutorial.phone;

import android.net.Uri;

import java.util.ArrayList;

public class TutorialSource {
    private String name;
    private ArrayList<TutorialStep> steps;
    private Uri uri;
    private String label;

    public TutorialSource(String label, ArrayList<TutorialStep> steps, Uri uri, String name) {
        this.name = label;
        this.steps = steps;
        this.uri = uri;
        this.label = name;
    }

    public ArrayList<TutorialStep> getSteps() {
        return steps;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public String getLabel() {
        return label;
    }
}
