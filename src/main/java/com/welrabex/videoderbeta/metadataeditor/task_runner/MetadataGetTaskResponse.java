/*
 * Carries the outcome of a metadata read: either the Metadata found, or an Error holding the file
 * and an error code. Each one-argument constructor fills one side of the Result.
 */
package com.welrabex.videoderbeta.metadataeditor.task_runner;

import android.support.annotation.IntDef;

import android_file.io.LocalFile;

import com.synovel.task.metadata.Metadata;

import minelio.norderia.com.internal.libs.response.Result;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MetadataGetTaskResponse extends Result<Metadata, MetadataGetTaskResponse.Error> {

  public MetadataGetTaskResponse(Metadata task) {
    super(task);
  }

  public MetadataGetTaskResponse(MetadataGetTaskResponse.Error error) {
    super(error, null);
  }

  /**
   * Holds the file that was read and one of the two codes below. ErrorType limits callers to those
   * constants through source-level IntDef checks.
   */
  public static final class Error {
    private LocalFile file;
    private int errorCode;

    public Error(LocalFile file, @ErrorType int errorCode) {
      this.file = file;
      this.errorCode = errorCode;
    }

    @IntDef({NO_METADATA_FOUND, NOT_FOUND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {
    }

    public final static int NO_METADATA_FOUND = 1;
    public final static int NOT_FOUND = 2;
  }
}
