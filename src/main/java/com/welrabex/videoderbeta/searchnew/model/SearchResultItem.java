/*
 * Wraps one search result that can be a media item, a media list, an uploader or a media detail,
 * and tags which of the four it is. Each constructor fills exactly one of the four fields and sets
 * the matching tag, so callers switch on getResultType and then call only the matching getter. The
 * other three getters return null. toString gives a web page URL for the first three kinds and an
 * id for a media detail.
 */
package com.welrabex.videoderbeta.searchnew.model;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.Uploader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SearchResultItem {

  private Media media;
  private MediaList mediaList;
  private Uploader uploader;
  private MediaDetailResult mediaDetail;

  /**
   * Holds one of the four constants below, set together with the single non-null field, and never
   * changed afterwards.
   */
  @ResultType
  private int resultType;

  public SearchResultItem(@NonNull Media media){
    this.media = media;
    this.resultType = TYPE_MEDIA;
  }

  public SearchResultItem(@NonNull MediaList mediaList) {
    this.mediaList = mediaList;
    this.resultType = TYPE_MEDIA_LIST;
  }

  public SearchResultItem(@NonNull Uploader uploader) {
    this.uploader = uploader;
    this.resultType = TYPE_UPLOADER;
  }

  public SearchResultItem(@NonNull MediaDetailResult mediaDetail) {
    this.mediaDetail = mediaDetail;
    this.resultType = TYPE_MEDIA_DETAIL;
  }

  @ResultType
  public int getResultType() {
    return resultType;
  }

  public Media getMedia() {
    return media;
  }

  public MediaList getMediaList() {
    return mediaList;
  }

  public Uploader getUploader() {
    return uploader;
  }

  public MediaDetailResult getMediaDetail() {
    return mediaDetail;
  }

  @Override
  public String toString() {
    switch (resultType){
      case TYPE_MEDIA: return media.getWebPageUrl();
      case TYPE_MEDIA_LIST: return mediaList.getWebPageUrl();
      case TYPE_UPLOADER: return uploader.getWebPageUrl();
      // A detail that carries media yields its media id; otherwise the playlist data id is used,
      // so a playlist-only detail returns the playlist's id.
      case TYPE_MEDIA_DETAIL: return mediaDetail.getMedia() != null ? mediaDetail.getMedia().getMedia().getMediaId() : mediaDetail.getPlaylist().getData().getId();
      // No constructor sets a value other than the four constants, so this branch is reached only
      // if resultType were set some other way.
      default: return "-";
    }
  }

  private static final int TYPE_MEDIA = 1;
  private static final int TYPE_MEDIA_LIST = 2;
  private static final int TYPE_UPLOADER = 3;
  private static final int TYPE_MEDIA_DETAIL = 5;

  /**
   * With SOURCE retention this exists only for lint, which flags ints passed or returned as
   * ResultType that are not one of these constants.
   */
  @IntDef(value = {TYPE_MEDIA, TYPE_MEDIA_LIST, TYPE_UPLOADER, TYPE_MEDIA_DETAIL})
  @Retention(RetentionPolicy.SOURCE)
  public @interface ResultType {}

}
