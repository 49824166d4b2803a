/*
 * Holds one named group of media tracks, split into video, audio and text lists of TrackInfo,
 * together with one video Format and one audio Format for the whole group. Each TrackInfo carries
 * a label, an id, a main, fallback and max Format, and an array of sub-formats.
 */
package minelio.norderia.com.internal.libs.google_exo_partial.manifest;

import minelio.norderia.com.internal.libs.google_exo_partial.Format;

import java.util.Collections;
import java.util.List;

public final class StreamGroup extends GroupBase {
  public static final class TrackInfo {
    public final String label;
    public final String id;
    public final Format format;
    public final Format fallbackFormat;
    public final Format maxFormat;
    public final Format[] subFormats;

    public TrackInfo(String label, String id, Format format, Format fallbackFormat,  Format maxFormat,
        Format[] subFormats) {
      this.label = label;
      this.id = id;
      this.format = format;
      this.fallbackFormat = fallbackFormat;
      this.maxFormat = maxFormat;
      this.subFormats = subFormats;
    }
  }

  public final List<TrackInfo> videoTracks;
  public final List<TrackInfo> audioTracks;
  public final List<TrackInfo> textTracks;
  public final Format videoFormat;
  public final Format audioFormat;


  public StreamGroup(String name, List<TrackInfo> videoTracks,
                     List<TrackInfo> audioTracks, List<TrackInfo> textTracks, Format videoFormat, Format audioFormat) {
    super(name, 0);
    // Each list is wrapped in a read-only view rather than copied, so later changes to the
    // caller's list still show through; a null list throws NullPointerException here.
    this.videoTracks = Collections.unmodifiableList(videoTracks);
    this.audioTracks = Collections.unmodifiableList(audioTracks);
    this.textTracks = Collections.unmodifiableList(textTracks);
    this.videoFormat = videoFormat;
    this.audioFormat = audioFormat;
  }

}
