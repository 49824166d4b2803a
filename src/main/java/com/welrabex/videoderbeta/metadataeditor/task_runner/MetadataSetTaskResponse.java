/*
 * Carries the outcome of a metadata write: the written Metadata on success, or an Error holding
 * that metadata and a code. Only Error exposes its code, through getErrorCode.
 */
package com.welrabex.videoderbeta.metadataeditor.task_runner;

import android.support.annotation.IntDef;

import com.synovel.task.metadata.Metadata;

import minelio.norderia.com.internal.libs.response.Result;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MetadataSetTaskResponse extends Result<Metadata, MetadataSetTaskResponse.Error> {

  public MetadataSetTaskResponse(Metadata task) {
    super(task);
  }

  public MetadataSetTaskResponse(MetadataSetTaskResponse.Error error) {
    super(error, null);
  }

  /**
   * WRITE_FAILED covers a converter error or an exception during the write. INVALID_FILE marks a
   * target that is a directory.
   */
  public static final class Error {
    private Metadata task;
    private int errorCode;

    public Error(Metadata task, @ErrorType int errorCode) {
      this.task = task;
      this.errorCode = errorCode;
    }

    public int getErrorCode() {
      return errorCode;
    }

    @IntDef({WRITE_FAILED, INVALID_FILE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {
    }

    public final static int WRITE_FAILED = 1;
    public final static int INVALID_FILE = 2;
  }
}
