/*
 * Wraps one init step's outcome, either an error or success. Each form records the operation to
 * continue with, and in the shown callers that is always the task that produced it.
 */
package com.welrabex.videoderbeta.appinit;

import android.support.annotation.NonNull;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.Result;

public class InitResult extends Result<AsyncOperation, Error> {

    private AsyncOperation nextStep;

    public InitResult(@NonNull Error error, AsyncOperation nextStep) {
        super(error, null);
        this.nextStep = nextStep;
    }

    public InitResult(@NonNull AsyncOperation nextStep) {
        super(nextStep);
        this.nextStep = nextStep;
    }

    public AsyncOperation getNextStep() {
        return nextStep;
    }
}
