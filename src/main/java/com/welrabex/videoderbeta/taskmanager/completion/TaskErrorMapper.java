/*
 * Records why a task failed by writing an error value onto the part of the task that matches its
 * type: conversion, muxing, HLS, simple or general download. Extractor codes, download exceptions
 * and converter errors each have their own translation, and clearError resets the same field. The
 * class keeps no state; every method is static and changes only the task it is given. Each setter
 * handles only some task types, and any other type leaves the task untouched.
 */
package com.welrabex.videoderbeta.taskmanager.completion;

import android_file.io.exceptions.SAFRequiredException;

import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.telvatec.model.exceptions.InsufficientStorageException;
import com.telvatec.model.exceptions.NoInternetException;

import minelio.norderia.com.internal.model.PlaybackError;

public class TaskErrorMapper {

  /**
   * Codes 2, 4, 8, 10 and any unlisted code, such as 12, all give INFO_EXTRACTION_FAILED. Only 1,
   * 3, 5, 6, 7, 9 and 14 get their own values.
   */
  public static ExtractorError mapExtractorError(PlaybackError extractorError) {
    // maps the extractor's numeric error codes to task errors
    switch (extractorError.getErrorCode()) {
      case 1:
        return ExtractorError.NO_INTERNET;
      case 2:
      case 4:
      case 8:
      case 10:
        return ExtractorError.INFO_EXTRACTION_FAILED;
      case 3:
        return ExtractorError.AGE_APPROVAL_REQUIRED;
      case 5:
        return ExtractorError.RENTAL_VIDEO;
      case 6:
        return ExtractorError.COUNTRY_BAN;
      case 7:
        return ExtractorError.UNSUPPORTED_STREAM;
      case 9:
        return ExtractorError.UNKNOWN_ERROR;
      case 14:
        return ExtractorError.LOGIN_REQUIRED;
      default:
        return ExtractorError.INFO_EXTRACTION_FAILED;
    }
  }

  /**
   * Only codes 1 and 14 are kept apart here. Every other code, including those that
   * mapExtractorError maps to COUNTRY_BAN or RENTAL_VIDEO, becomes LINK_REFRESH_ERROR for the task
   * type in hand. Code 6, for example, gives LINK_REFRESH_ERROR on a mux task.
   */
  public static void setExtractorError(VideoderTask task, PlaybackError extractorError) {
    switch (task.getType()) {
      case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
        if (extractorError.getErrorCode() == 1) {
          task.getConversionTask().setLastConversionError(ConversionError.NO_INTERNET);
        } else if (extractorError.getErrorCode() == 14) {
          task.getConversionTask().setLastConversionError(ConversionError.LOGIN_REQUIRED);
        } else {
          task.getConversionTask().setLastConversionError(ConversionError.LINK_REFRESH_ERROR);
        }
        break;
      case HACKED_DOWNLOAD_MUX:
        if (extractorError.getErrorCode() == 1) {
          task.getMuxingTask().setLastMuxingError(MuxingError.NO_INTERNET);
        } else if (extractorError.getErrorCode() == 14) {
          task.getMuxingTask().setLastMuxingError(MuxingError.LOGIN_REQUIRED);
        } else {
          task.getMuxingTask().setLastMuxingError(MuxingError.LINK_REFRESH_ERROR);
        }
        break;
      // HLS tasks store their error in the ConversionError enum, the same one audio conversion
      // uses, not in a type of their own.
      case HLS_TASK:
        if (extractorError.getErrorCode() == 1) {
          task.getHlsTask().setLastError(ConversionError.NO_INTERNET);
        } else if (extractorError.getErrorCode() == 14) {
          task.getHlsTask().setLastError(ConversionError.LOGIN_REQUIRED);
        } else {
          task.getHlsTask().setLastError(ConversionError.LINK_REFRESH_ERROR);
        }
        break;
      case SIMPLE_HACKED_DOWNLOAD:
        if (extractorError.getErrorCode() == 1) {
          task.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.NO_INTERNET);
        } else if (extractorError.getErrorCode() == 14) {
          task.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.LOGIN_REQUIRED);
        } else {
          task.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.LINK_REFRESH_ERROR);
        }
        break;
      // Types with no case here, GENERAL_DOWNLOAD among them, keep whatever error they already
      // had.
      default:
        break;
    }
  }

  /**
   * Tests the exception in a fixed order: no internet, then insufficient storage, then
   * SAFRequiredException. The noInternet flag counts only when none of these match. For example, a
   * plain IOException gives NO_INTERNET when the flag is true and UNKNOWN_DOWNLOAD_ERROR when it
   * is false.
   */
  public static void setDownloadError(VideoderTask task, Throwable e, boolean noInternet) {
    switch (task.getType()) {
      case GENERAL_DOWNLOAD:
        // Exceptions of the same simple name come from two packages and instanceof on one class
        // does not match the other, so each branch tests both.
        if (e instanceof NoInternetException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.NoInternetException) {
          task.getGeneralDownload().setLastGeneralDownloadError(DownloadError.NO_INTERNET);
        } else if (e instanceof InsufficientStorageException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.InsufficientStorageException) {
          task.getGeneralDownload().setLastGeneralDownloadError(DownloadError.INSUFFICIENT_STORAGE);
        } else if (e instanceof SAFRequiredException) {
          task.getGeneralDownload().setLastGeneralDownloadError(DownloadError.PERMISSION_DENIED);
        } else {
          // A recognised exception wins over the flag. A NoInternetException gives NO_INTERNET
          // even when noInternet is false.
          task.getGeneralDownload().setLastGeneralDownloadError(noInternet ?
            DownloadError.NO_INTERNET : DownloadError.UNKNOWN_DOWNLOAD_ERROR);
        }
        break;
      case SIMPLE_HACKED_DOWNLOAD:
        if (e instanceof NoInternetException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.NoInternetException) {
          task.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.NO_INTERNET);
        } else if (e instanceof InsufficientStorageException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.InsufficientStorageException) {
          task.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.INSUFFICIENT_STORAGE);
        } else if (e instanceof SAFRequiredException) {
          task.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.PERMISSION_DENIED);
        } else {
          task.getSimpleHackedDownload().setLastSimpleHackedError(noInternet ?
            LinkDownloadError.NO_INTERNET : LinkDownloadError.UNKNOWN_DOWNLOAD_ERROR);
        }
        break;
      case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
        if (e instanceof NoInternetException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.NoInternetException) {
          task.getConversionTask().setLastConversionError(ConversionError.NO_INTERNET);
        } else if (e instanceof InsufficientStorageException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.InsufficientStorageException) {
          task.getConversionTask().setLastConversionError(ConversionError.INSUFFICIENT_STORAGE);
        } else if (e instanceof SAFRequiredException) {
          task.getConversionTask().setLastConversionError(ConversionError.PERMISSION_DENIED);
        } else {
          task.getConversionTask().setLastConversionError(noInternet ?
            ConversionError.NO_INTERNET : ConversionError.UNKNOWN_DOWNLOAD_ERROR);
        }
        break;
      case HACKED_DOWNLOAD_MUX:
        if (e instanceof NoInternetException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.NoInternetException) {
          task.getMuxingTask().setLastMuxingError(MuxingError.NO_INTERNET);
        } else if (e instanceof InsufficientStorageException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.InsufficientStorageException) {
          task.getMuxingTask().setLastMuxingError(MuxingError.INSUFFICIENT_STORAGE);
        } else if (e instanceof SAFRequiredException) {
          task.getMuxingTask().setLastMuxingError(MuxingError.PERMISSION_DENIED);
        } else {
          task.getMuxingTask().setLastMuxingError(noInternet ?
            MuxingError.NO_INTERNET : MuxingError.UNKNOWN_DOWNLOAD_ERROR);
        }
        break;
      case HLS_TASK:
        if (e instanceof NoInternetException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.NoInternetException) {
          task.getHlsTask().setLastError(ConversionError.NO_INTERNET);
        } else if (e instanceof InsufficientStorageException ||
            e instanceof com.evrolix.hlsdownloader.model.exceptions.InsufficientStorageException) {
          task.getHlsTask().setLastError(ConversionError.INSUFFICIENT_STORAGE);
        } else if (e instanceof SAFRequiredException) {
          task.getHlsTask().setLastError(ConversionError.PERMISSION_DENIED);
        } else {
          task.getHlsTask().setLastError(noInternet ?
            ConversionError.NO_INTERNET : ConversionError.UNKNOWN_DOWNLOAD_ERROR);
        }
        break;
      // PREFERRED_HACKED_DOWNLOAD and any other type without a case are left unchanged.
      default:
        break;
    }
  }

  /**
   * The parameter's ConversionError is a different class from the imported task ConversionError,
   * so the task values are written with full package names. Only the audio, HLS and mux types are
   * handled. Each inner switch has no default, so an error type outside the four listed leaves the
   * task's last error as it was.
   */
  public static void setConversionError(VideoderTask task, com.synovel.core.ConversionError e) {
    switch (task.getType()) {
      case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
        switch (e.getType()) {
          case ffmpeg_binary_not_available:
            task.getConversionTask().setLastConversionError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.FFMPEG_BINARY_NOT_INSTALLED);
            break;
          case invalid_inputs:
            task.getConversionTask().setLastConversionError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.INVALID_INPUT_PARAMS);
            break;
          case process_error:
            task.getConversionTask().setLastConversionError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.CONVERSION_PROCESS_ERROR);
            break;
          case error_executing_chmod_on_binary:
            task.getConversionTask().setLastConversionError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.ERROR_EXECUTING_CHMOD_ON_BINARY);
            break;
        }
        break;
      case HLS_TASK:
        switch (e.getType()) {
          case ffmpeg_binary_not_available:
            task.getHlsTask().setLastError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.FFMPEG_BINARY_NOT_INSTALLED);
            break;
          case invalid_inputs:
            task.getHlsTask().setLastError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.INVALID_INPUT_PARAMS);
            break;
          case process_error:
            task.getHlsTask().setLastError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.CONVERSION_PROCESS_ERROR);
            break;
          case error_executing_chmod_on_binary:
            task.getHlsTask().setLastError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.ERROR_EXECUTING_CHMOD_ON_BINARY);
            break;
        }
        break;
      case HACKED_DOWNLOAD_MUX:
        switch (e.getType()) {
          case ffmpeg_binary_not_available:
            task.getMuxingTask().setLastMuxingError(com.welrabex.videoderbeta.taskmanager.model.error.MuxingError.FFMPEG_BINARY_NOT_INSTALLED);
            break;
          case invalid_inputs:
            task.getMuxingTask().setLastMuxingError(com.welrabex.videoderbeta.taskmanager.model.error.MuxingError.INVALID_INPUT_PARAMS);
            break;
          case process_error:
            // For muxing the process failure becomes MUXING_PROCESS_ERROR, while the conversion
            // and HLS cases use CONVERSION_PROCESS_ERROR.
            task.getMuxingTask().setLastMuxingError(com.welrabex.videoderbeta.taskmanager.model.error.MuxingError.MUXING_PROCESS_ERROR);
            break;
          case error_executing_chmod_on_binary:
            task.getMuxingTask().setLastMuxingError(com.welrabex.videoderbeta.taskmanager.model.error.MuxingError.ERROR_EXECUTING_CHMOD_ON_BINARY);
            break;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Each cast gives null a definite type, so the call binds to the setter that takes that enum.
   * The field is cleared for the task's own type only; the other sub-objects are not touched.
   */
  public static void clearError(VideoderTask task) {
    switch (task.getType()) {
      case GENERAL_DOWNLOAD:
        task.getGeneralDownload().setLastGeneralDownloadError((DownloadError) null);
        break;
      case SIMPLE_HACKED_DOWNLOAD:
        task.getSimpleHackedDownload().setLastSimpleHackedError((LinkDownloadError) null);
        break;
      case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
        task.getConversionTask().setLastConversionError((ConversionError) null);
        break;
      case HLS_TASK:
        task.getHlsTask().setLastError((ConversionError) null);
        break;
      case HACKED_DOWNLOAD_MUX:
        task.getMuxingTask().setLastMuxingError((MuxingError) null);
        break;
      // This is the only method that handles PREFERRED_HACKED_DOWNLOAD; its error field holds the
      // ExtractorError enum.
      case PREFERRED_HACKED_DOWNLOAD:
        task.getPreferredDownload().setLastPreferredError((ExtractorError) null);
        break;
      default:
        break;
    }
  }
}
