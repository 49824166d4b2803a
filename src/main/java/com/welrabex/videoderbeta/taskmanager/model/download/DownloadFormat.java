/*
 * Lists the download choices a user can pick: six audio entries (mp3 and m4a, each plain, HQ and
 * LQ) and nine resolutions from 8K to 144p. Each resolution is offered with no container and again
 * with MP4, WEBM, 3GP and flv. getText gives a lowercase label for each constant, and getExtension
 * gives its file extension, which is null for the bare resolutions. PreferredDownload parcels
 * these constants by ordinal and hashes their name() into its id. Reordering constants therefore
 * changes what parceled values decode to, and renaming them changes the ids produced.
 */
package com.welrabex.videoderbeta.taskmanager.model.download;

public enum DownloadFormat {
  mp3_HQ,
  mp3_LQ,
  m4a_HQ,
  m4a_LQ,
  mp3,
  m4a,
  /**
   * The nine bare resolution constants carry no container, so getExtension returns null for each
   * of them.
   */
  _8K,
  _4K,
  _2K,
  _1080p,
  _720p,
  _480p,
  _360p,
  _240p,
  _144p,
  _8K_MP4,
  _4K_MP4,
  _2K_MP4,
  _1080p_MP4,
  _720p_MP4,
  _480p_MP4,
  _360p_MP4,
  _240p_MP4,
  _144p_MP4,
  _8K_WEBM,
  _4K_WEBM,
  _2K_WEBM,
  _1080p_WEBM,
  _720p_WEBM,
  _480p_WEBM,
  _360p_WEBM,
  _240p_WEBM,
  _144p_WEBM,
  _8K_3GP,
  _4K_3GP,
  _2K_3GP,
  _1080p_3GP,
  _720p_3GP,
  _480p_3GP,
  _360p_3GP,
  _240p_3GP,
  _144p_3GP,
  _8K_flv,
  _4K_flv,
  _2K_flv,
  _1080p_flv,
  _720p_flv,
  _480p_flv,
  _360p_flv,
  _240p_flv,
  _144p_flv;

  /**
   * Maps each constant to a space-separated lowercase label: _1080p_MP4 gives "1080p mp4", _720p
   * gives "720p" and m4a_HQ gives "m4a hq". Every one of the 51 constants has its own case, so
   * "UNKNOWN" is reached only by a constant added later without a case here.
   */
  public String getText() {
    switch (this) {
      case mp3_HQ:
        return "mp3 hq";

      case mp3_LQ:
        return "mp3 lq";

      case m4a_HQ:
        return "m4a hq";

      case m4a_LQ:
        return "m4a lq";

      case m4a:
        return "m4a";

      case mp3:
        return "mp3";

      case _8K:
        return "8k";

      case _4K:
        return "4k";

      case _2K:
        return "2k";

      case _1080p:
        return "1080p";

      case _720p:
        return "720p";

      case _480p:
        return "480p";

      case _360p:
        return "360p";

      case _240p:
        return "240p";

      case _144p:
        return "144p";

      case _8K_MP4:
        return "8k mp4";

      case _4K_MP4:
        return "4k mp4";

      case _2K_MP4:
        return "2k mp4";

      case _1080p_MP4:
        return "1080p mp4";

      case _720p_MP4:
        return "720p mp4";

      case _480p_MP4:
        return "480p mp4";

      case _360p_MP4:
        return "360p mp4";

      case _240p_MP4:
        return "240p mp4";

      case _144p_MP4:
        return "144p mp4";

      case _8K_WEBM:
        return "8k webm";

      case _4K_WEBM:
        return "4k webm";

      case _2K_WEBM:
        return "2k webm";

      case _1080p_WEBM:
        return "1080p webm";

      case _720p_WEBM:
        return "720p webm";

      case _480p_WEBM:
        return "480p webm";

      case _360p_WEBM:
        return "360p webm";

      case _240p_WEBM:
        return "240p webm";

      case _144p_WEBM:
        return "144p webm";

      case _8K_3GP:
        return "8k 3gp";

      case _4K_3GP:
        return "4k 3gp";

      case _2K_3GP:
        return "2k 3gp";

      case _1080p_3GP:
        return "1080p 3gp";

      case _720p_3GP:
        return "720p 3gp";

      case _480p_3GP:
        return "480p 3gp";

      case _360p_3GP:
        return "360p 3gp";

      case _240p_3GP:
        return "240p 3gp";

      case _144p_3GP:
        return "144p 3gp";

      case _8K_flv:
        return "8k flv";

      case _4K_flv:
        return "4k flv";

      case _2K_flv:
        return "2k flv";

      case _1080p_flv:
        return "1080p flv";

      case _720p_flv:
        return "720p flv";

      case _480p_flv:
        return "480p flv";

      case _360p_flv:
        return "360p flv";

      case _240p_flv:
        return "240p flv";

      case _144p_flv:
        return "144p flv";

      default:
        return "UNKNOWN";
    }
  }

  /**
   * Returns the container extension without a leading dot. mp3_HQ, mp3_LQ and mp3 all give "mp3",
   * and the three m4a entries give "m4a". Each resolution row gives its container, for example
   * _480p_WEBM gives "webm" and _144p_flv gives "flv".
   */
  public String getExtension() {
    switch (this) {
      case mp3_HQ:
      case mp3_LQ:
        return "mp3";

      case m4a_HQ:
      case m4a_LQ:
        return "m4a";

      case mp3:
        return "mp3";

      case m4a:
        return "m4a";

      case _8K:
      case _4K:
      case _2K:
      case _1080p:
      case _720p:
      case _480p:
      case _360p:
      case _240p:
      case _144p:
        // The bare resolutions and the default both yield null, so callers must handle a missing
        // extension.
        return null;

      case _8K_MP4:
      case _4K_MP4:
      case _2K_MP4:
      case _1080p_MP4:
      case _720p_MP4:
      case _480p_MP4:
      case _360p_MP4:
      case _240p_MP4:
      case _144p_MP4:
        return "mp4";

      case _8K_WEBM:
      case _4K_WEBM:
      case _2K_WEBM:
      case _1080p_WEBM:
      case _720p_WEBM:
      case _480p_WEBM:
      case _360p_WEBM:
      case _240p_WEBM:
      case _144p_WEBM:
        return "webm";

      case _8K_3GP:
      case _4K_3GP:
      case _2K_3GP:
      case _1080p_3GP:
      case _720p_3GP:
      case _480p_3GP:
      case _360p_3GP:
      case _240p_3GP:
      case _144p_3GP:
        return "3gp";

      case _8K_flv:
      case _4K_flv:
      case _2K_flv:
      case _1080p_flv:
      case _720p_flv:
      case _480p_flv:
      case _360p_flv:
      case _240p_flv:
      case _144p_flv:
        return "flv";

      default:
        return null;
    }
  }
}
