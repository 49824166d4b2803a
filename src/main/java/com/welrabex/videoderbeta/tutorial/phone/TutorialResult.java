/*
 * Carries the loader's outcome: a TutorialSource when a tutorial applies, or nulls from the
 * no-argument constructor when none does.
 */
package com.welrabex.videoderbeta.tutorial.phone;

import minelio.norderia.com.internal.libs.response.Result;

public class TutorialResult extends Result<TutorialSource, Void> {

    public TutorialResult() {
        super(null, null);
    }

    public TutorialResult(TutorialSource result) {
        super(result);
    }
}
