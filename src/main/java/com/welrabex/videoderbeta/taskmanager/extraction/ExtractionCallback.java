/*
 * Reports an ExtractionTask's success or failure, passing the task itself.
 */
package com.welrabex.videoderbeta.taskmanager.extraction;

public interface ExtractionCallback {
    void onSuccess(ExtractionTask et);
    void onError(ExtractionTask et);
}
