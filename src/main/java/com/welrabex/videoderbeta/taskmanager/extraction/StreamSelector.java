/*
 * Picks one or two extracted streams that best match a requested DownloadFormat. selectStreams
 * sends audio formats to findAudio or findAudioPair with an audio-bitrate window, and video
 * formats to a pick method for that resolution. Each pick method tries a chain of video-height
 * windows from the target downward and stops at the first window with a match, going past the
 * first window only when allowExtraction, the spare flag, is true. Within a window a single type 3
 * stream is preferred, and otherwise a type 1 stream is paired with an audio stream. Results come
 * back as a one- or two-element array, or null when nothing matches or an exception is caught.
 */
package com.welrabex.videoderbeta.taskmanager.extraction;

import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.FormatInfoMediaType;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.IEExtraction;

import java.util.ArrayList;

public class StreamSelector {

    // Media type 2 marks audio-only streams; the highest bitrate in range wins.
    private IEExtraction findAudio(ArrayList<IEExtraction> extractions, String extension, int begin, int end) {
        IEExtraction ret = null;
        for (IEExtraction e : extractions) {
            FormatInfo format = e.getFormatInfo();
            // Both bitrate bounds are half-open: with begin 128 and end 10000, a stream at 128
            // qualifies and one at 10000 does not. A null extension throws here, and selectStreams
            // catches that and returns null.
            if (FormatInfoMediaType.getMediaType(format) == 2
                    && format.getAudioBitrate() >= begin
                    && format.getAudioBitrate() < end
                    && format.getExtension().toLowerCase().equals(extension)) {
                // Using <= lets a later stream of equal bitrate replace the earlier one, so with
                // bitrates 96, 160, 160 in range the last 160 stream is returned.
                if (ret == null || ret.getFormatInfo().getAudioBitrate() <= format.getAudioBitrate()) {
                    ret = e;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the stream of the given media type whose height lies in [beginHeight, endHeight),
     * whose lowercased extension matches, whose video bitrate is at least beginBitrate and whose
     * audio bitrate is below endBitrate, or null if none does. Every caller in this class passes 0
     * and 100000000L as the bitrate bounds.
     */
    private IEExtraction findByType(ArrayList<IEExtraction> extractions, int type, String extension, int beginHeight, int endHeight, long beginBitrate, long endBitrate) {
        IEExtraction ret = null;
        for (IEExtraction e : extractions) {
            FormatInfo format = e.getFormatInfo();
            if (FormatInfoMediaType.getMediaType(format) == type
                    && format.getVideoBitrate() >= beginBitrate
                    && format.getAudioBitrate() < endBitrate
                    && format.getExtension().toLowerCase().equals(extension)
                    && format.getVideoHeight() >= beginHeight
                    && format.getVideoHeight() < endHeight) {
                // Among matches the highest video bitrate wins, not the tallest stream: heights
                // 720 at 2000000 and 800 at 1500000 both fit [600, 900), and the 720 stream is
                // kept. Equal bitrates go to the later stream in list order.
                if (ret == null || ret.getFormatInfo().getVideoBitrate() <= format.getVideoBitrate()) {
                    ret = e;
                }
            }
        }
        return ret;
    }

    /**
     * Yields the highest-bitrate audio stream in [begin, end) as found by findAudio, or null when
     * that window holds none.
     */
    private IEExtraction findAudioPair(ArrayList<IEExtraction> extractions, int begin, int end) {
        IEExtraction ret = findAudio(extractions, "", begin, end);
        if (ret != null)
            return ret;

        IEExtraction firstAudio = findAudio(extractions, "", begin, end);
        IEExtraction secondAudio = findAudio(extractions, "", begin, end);
        if (firstAudio == null && secondAudio == null) return null;
        if (firstAudio != null && secondAudio == null) return firstAudio;
        if (secondAudio != null && firstAudio == null) return secondAudio;
        return secondAudio.getFormatInfo().getAudioBitrate() <= firstAudio.getFormatInfo().getAudioBitrate() ? firstAudio : secondAudio;
    }

    // Prefers a stream of type 3 (video with audio), else a type 1 video stream paired with an audio stream.
    private IEExtraction [] findStreamsByFormat(ArrayList<IEExtraction> extractions,
                                                             int beginHeight, int endHeight,
                                                             long beginBitrate, long endBitrate,
                                                             String videoExtension,
                                                             String audioExtension){
        // A combined stream skips the audio search entirely, so a hit here returns a one-element
        // array even when separate video and audio streams also fit.
        IEExtraction vidStream = findByType(extractions ,3, videoExtension, beginHeight, endHeight, beginBitrate, endBitrate);
        if (vidStream != null)
            return new IEExtraction[]{vidStream};
        {
            // The audio window is fixed at [0, 10000) whatever resolution is asked for, and audio
            // is looked up before video, so without an audio stream the type 1 search never runs.
            int begin = 0;
            int end = 10000;
            IEExtraction audioStream = findAudio(extractions, audioExtension, begin, end);
            if (audioStream != null) {
                vidStream = findByType(extractions, 1, videoExtension, beginHeight, endHeight, beginBitrate, endBitrate);
                if (vidStream != null)
                    return new IEExtraction[]{vidStream, audioStream};
            }
        }
        return null;
    }

    private IEExtraction [] pickStreams(ArrayList<IEExtraction> extractions, int beginHeight, int endHeight, long beginBitrate, long endBitrate) {
        // Runs one height window without the allowExtraction branch; every pick method above 240p
        // uses this form.
        return pickStreamsOrFallback(extractions, beginHeight, endHeight, beginBitrate, endBitrate, false);
    }

    /**
     * Searches one height window for a type 3 stream, then for a type 1 video stream paired with
     * the best audio in [0, 1000000); pick240p and pick144p call it with allowExtraction true.
     */
    private IEExtraction [] pickStreamsOrFallback(ArrayList<IEExtraction> extractions, int beginHeight, int endHeight, long beginBitrate, long endBitrate, boolean allowExtraction) {
        // A single combined stream is preferred over a video and audio pair.
        IEExtraction vidStream = findByType(extractions ,3, "", beginHeight, endHeight, beginBitrate, endBitrate);
        if (vidStream != null)
            return new IEExtraction[]{vidStream};

        if (allowExtraction) {
            IEExtraction t267 = findByType(extractions, 3, "", beginHeight, endHeight, beginBitrate, endBitrate);
            if (t267 != null)
                return new IEExtraction[]{t267};
        }

        {
            int begin = 0;
            int end = 1000000;
            // Video is searched before audio here, the reverse of findStreamsByFormat, so audio is
            // only looked up once a type 1 stream fits the window.
            vidStream = findByType(extractions, 1, "", beginHeight, endHeight, beginBitrate, endBitrate);
            if (vidStream != null) {
                IEExtraction audioStream = findAudio(extractions, "", begin, end);
                if (audioStream != null)
                    return new IEExtraction[]{vidStream, audioStream};
            }
        }

        vidStream = findByType(extractions ,3, "", beginHeight, endHeight, beginBitrate, endBitrate);
        if (vidStream != null)
            return new IEExtraction[]{vidStream};
        {
            int begin = 0;
            int end = 1000000;
            vidStream = findByType(extractions, 1, "", beginHeight, endHeight, beginBitrate, endBitrate);
            if (vidStream != null) {
                IEExtraction audioStream = findAudio(extractions, "", begin, end);
                if (audioStream != null)
                    return new IEExtraction[]{vidStream, audioStream};
            }
        }

        vidStream = findByType(extractions ,3, "", beginHeight, endHeight, beginBitrate, endBitrate);
        if (vidStream != null)
            return new IEExtraction[]{vidStream};

        {
            int begin = 0;
            int end = 1000000;

            vidStream = findByType(extractions, 1, "", beginHeight, endHeight, beginBitrate, endBitrate);
            if (vidStream != null) {
                IEExtraction audioStream = findAudio(extractions, "", begin, end);
                if (audioStream != null)
                    return new IEExtraction[]{vidStream, audioStream};
            }
        }

        vidStream = findByType(extractions ,3, "", beginHeight, endHeight, beginBitrate, endBitrate);
        if (vidStream != null)
            return new IEExtraction[]{vidStream};

        // Null means neither a type 3 stream nor a type 1 plus audio pair fits this height window.
        return null;
    }

    /**
     * Height windows in order: [2000, 3500), then, only with allowExtraction, [1150, 1800), [900,
     * 1150) and [600, 900); the first window that yields streams wins.
     */
    private IEExtraction [] pick4K(ArrayList<IEExtraction> extractions, boolean allowExtraction) {
        IEExtraction [] ret;
        ret = pickStreams(extractions, 2000, 3500, 0, 100000000L);
        if (ret != null) return ret;
        // With allowExtraction false the request is exact: a miss in the target window gives null,
        // which ExtractionTask reports as NEAREST_MATCH_NOT_FOUND.
        if (!allowExtraction) return null;

        ret = pickStreams(extractions, 1150, 1800, 0, 100000000L);
        if (ret != null) return ret;

        ret = pickStreams(extractions, 900, 1150, 0, 100000000L);
        if (ret != null) return ret;

        ret = pickStreams(extractions, 600, 900, 0, 100000000L);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Same height windows as pick4K, but each window goes through findStreamsByFormat, so
     * extensions are filtered and type 1 video is paired with audio from [0, 10000).
     */
    private IEExtraction [] pick4KByFormat(ArrayList<IEExtraction> extractions,
                                                  String videoExtension,
                                                  String audioExtension,
                                                  boolean allowExtraction) {
        IEExtraction [] ret;
        ret = findStreamsByFormat(extractions, 2000, 3500, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = findStreamsByFormat(extractions, 1150, 1800, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        ret = findStreamsByFormat(extractions, 900, 1150, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        ret = findStreamsByFormat(extractions, 600, 900, 0, 100000000L,
                videoExtension, audioExtension);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Tries [3900, 5200), then, only with allowExtraction, [2000, 3500) and [1150, 1800).
     */
    private IEExtraction [] pick8K(ArrayList<IEExtraction> extractions, boolean allowExtraction) {
        IEExtraction [] ret;
        ret = pickStreams(extractions, 3900, 5200, 0, 100000000L);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = pickStreams(extractions, 2000, 3500, 0, 100000000L);
        if (ret != null) return ret;

        ret = pickStreams(extractions, 1150, 1800, 0, 100000000L);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Same windows as pick8K, searched through findStreamsByFormat.
     */
    private IEExtraction [] pick8KByFormat(ArrayList<IEExtraction> extractions,
                                                  String videoExtension,
                                                  String audioExtension,
                                                  boolean allowExtraction) {
        IEExtraction [] ret;
        ret = findStreamsByFormat(extractions, 3900, 5200, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = findStreamsByFormat(extractions, 2000, 3500, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        ret = findStreamsByFormat(extractions, 1150, 1800, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Tries [1150, 1800), then, only with allowExtraction, [900, 1150) and [600, 900).
     */
    private IEExtraction [] pick2K(ArrayList<IEExtraction> extractions, boolean allowExtraction) {
        IEExtraction [] ret;
        ret = pickStreams(extractions, 1150, 1800, 0, 100000000L);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = pickStreams(extractions, 900, 1150, 0, 100000000L);
        if (ret != null) return ret;

        ret = pickStreams(extractions, 600, 900, 0, 100000000L);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Same windows as pick2K, searched through findStreamsByFormat.
     */
    private IEExtraction [] pick2KByFormat(ArrayList<IEExtraction> extractions,
                                                  String videoExtension,
                                                  String audioExtension,
                                                  boolean allowExtraction) {
        IEExtraction [] ret;
        ret = findStreamsByFormat(extractions, 1150, 1800, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = findStreamsByFormat(extractions, 900, 1150, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        ret = findStreamsByFormat(extractions, 600, 900, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Tries [900, 1150), then [600, 900) and [400, 500). With allowExtraction true and only a type
     * 3 stream of height 720, the first window misses, the second matches, and that stream is
     * returned alone.
     */
    private IEExtraction [] pick1080p(ArrayList<IEExtraction> extractions, boolean allowExtraction) {
        IEExtraction [] ret;
        ret = pickStreams(extractions, 900, 1150, 0, 100000000L);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = pickStreams(extractions, 600, 900, 0, 100000000L);
        if (ret != null) return ret;

        ret = pickStreams(extractions, 400, 500, 0, 100000000L);
        if (ret != null) return ret;

        return null;
    }


    /**
     * Same windows as pick1080p, searched through findStreamsByFormat.
     */
    private IEExtraction [] pick1080pByFormat(ArrayList<IEExtraction> extractions,
                                                  String videoExtension,
                                                  String audioExtension,
                                                  boolean allowExtraction) {
        IEExtraction [] ret;
        ret = findStreamsByFormat(extractions, 900, 1150, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = findStreamsByFormat(extractions, 600, 900, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        ret = findStreamsByFormat(extractions, 400, 500, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Tries [600, 900), then [400, 500) and [300, 400). With allowExtraction true and only a type
     * 1 stream of height 480 plus an audio stream, the second window returns the pair as video
     * then audio.
     */
    private IEExtraction [] pick720p(ArrayList<IEExtraction> extractions, boolean allowExtraction) {
        IEExtraction [] ret;
        ret = pickStreams(extractions, 600, 900, 0, 100000000L);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = pickStreams(extractions, 400, 500, 0, 100000000L);
        if (ret != null) return ret;

        ret = pickStreams(extractions, 300, 400, 0, 100000000L);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Same windows as pick720p, searched through findStreamsByFormat.
     */
    private IEExtraction [] pick720pByFormat(ArrayList<IEExtraction> extractions,
                                                    String videoExtension,
                                                    String audioExtension,
                                                    boolean allowExtraction) {
        IEExtraction [] ret;
        ret = findStreamsByFormat(extractions, 600, 900, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = findStreamsByFormat(extractions, 400, 500, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        ret = findStreamsByFormat(extractions, 300, 400, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Tries [400, 500), then, only with allowExtraction, [300, 400) and [210, 300).
     */
    private IEExtraction [] pick480p(ArrayList<IEExtraction> extractions, boolean allowExtraction) {
        IEExtraction [] ret;
        ret = pickStreams(extractions, 400, 500, 0, 100000000L);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = pickStreams(extractions, 300, 400, 0, 100000000L);
        if (ret != null) return ret;

        ret = pickStreams(extractions, 210, 300, 0, 100000000L);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Same windows as pick480p, searched through findStreamsByFormat.
     */
    private IEExtraction [] pick480pByFormat(ArrayList<IEExtraction> extractions,
                                                    String videoExtension,
                                                    String audioExtension,
                                                    boolean allowExtraction) {
        IEExtraction [] ret;
        ret = findStreamsByFormat(extractions, 400, 500, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = findStreamsByFormat(extractions, 300, 400, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        ret = findStreamsByFormat(extractions, 210, 300, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Tries [300, 400), then, only with allowExtraction, [210, 300).
     */
    private IEExtraction [] pick360p(ArrayList<IEExtraction> extractions, boolean allowExtraction) {
        IEExtraction [] ret;
        ret = pickStreams(extractions, 300, 400, 0, 100000000L);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = pickStreams(extractions, 210, 300, 0, 100000000L);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Same windows as pick360p, searched through findStreamsByFormat.
     */
    private IEExtraction [] pick360pByFormat(ArrayList<IEExtraction> extractions,
                                                    String videoExtension,
                                                    String audioExtension,
                                                    boolean allowExtraction) {
        IEExtraction [] ret;
        ret = findStreamsByFormat(extractions, 300, 400, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = findStreamsByFormat(extractions, 210, 300, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Both windows go through pickStreamsOrFallback with its own allowExtraction set true: [210,
     * 300) always, and [10, 160) only when this method's allowExtraction is true.
     */
    private IEExtraction [] pick240p(ArrayList<IEExtraction> extractions, boolean allowExtraction) {
        IEExtraction [] ret;
        ret = pickStreamsOrFallback(extractions, 210, 300, 0, 100000000L, true);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = pickStreamsOrFallback(extractions, 10, 160, 0, 100000000L, true);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Same windows as pick240p, but searched through findStreamsByFormat, which has no
     * allowExtraction branch.
     */
    private IEExtraction [] pick240pByFormat(ArrayList<IEExtraction> extractions,
                                                    String videoExtension,
                                                    String audioExtension,
                                                    boolean allowExtraction) {
        IEExtraction [] ret;
        ret = findStreamsByFormat(extractions, 210, 300, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;
        if (!allowExtraction) return null;

        ret = findStreamsByFormat(extractions, 10, 160, 0,
                100000000L, videoExtension, audioExtension);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Searches only [10, 160); allowExtraction is not used, so a miss returns null whatever the
     * caller passed.
     */
    private IEExtraction[] pick144p(ArrayList<IEExtraction> extractions, boolean allowExtraction) {
        return pickStreamsOrFallback(extractions, 10, 160, 0, 100000000L, true);
    }

    /**
     * Single window [10, 160) through findStreamsByFormat; allowExtraction is not used.
     */
    private IEExtraction [] pick144pByFormat(ArrayList<IEExtraction> extractions,
                                                    String videoExtension,
                                                    String audioExtension,
                                                    boolean allowExtraction) {
        return findStreamsByFormat(extractions, 10, 160, 0,
                100000000L, videoExtension, audioExtension);
    }

    /**
     * ExtractionTask passes the preferred download's type as format and its resolution-fallback
     * setting as spare. Audio formats fill pMain directly and ignore spare, while video formats
     * fill tmp through a pick method that receives spare as allowExtraction.
     */
    public IEExtraction [] selectStreams(ArrayList<IEExtraction> extractions, DownloadFormat format, boolean spare) {
        try {
            IEExtraction[] tmp = null;
            IEExtraction pMain = null;
            IEExtraction pAudio = null;
            switch (format) {

                // Audio windows: mp3 uses [0, 10000) and m4a [0, 1000); the HQ forms start at 128
                // and the LQ forms stop below 128, so a stream at 128 counts as HQ only.
                case mp3:
                    pMain = findAudioPair(extractions, 0, 10000);
                    break;
                case m4a:
                    pMain = findAudio(extractions, "", 0, 1000);
                    break;

                case mp3_HQ:
                    pMain = findAudioPair(extractions, 128, 10000);
                    break;
                case mp3_LQ:
                    pMain = findAudioPair(extractions, 0, 128);
                    break;
                case m4a_HQ:
                    pMain = findAudio(extractions, "", 128, 10000);
                    break;
                case m4a_LQ:
                    pMain = findAudio(extractions, "", 0, 128);
                    break;
                case _8K:
                    tmp = pick8K(extractions, spare);
                    break;
                case _4K:
                    tmp = pick4K(extractions, spare);
                    break;
                case _2K:
                    tmp = pick2K(extractions, spare);
                    break;
                case _1080p:
                    tmp = pick1080p(extractions, spare);
                    break;
                case _720p:
                    tmp = pick720p(extractions, spare);
                    break;
                case _480p:
                    tmp = pick480p(extractions, spare);
                    break;
                case _360p:
                    tmp = pick360p(extractions, spare);
                    break;
                case _240p:
                    tmp = pick240p(extractions, spare);
                    break;
                case _144p:
                    tmp = pick144p(extractions, spare);
                    break;
                // The container-specific cases go to the ByFormat pick methods, which use the same
                // height windows as their plain counterparts.
                case _8K_MP4:
                    tmp = pick8KByFormat(extractions, "", "", spare);
                    break;
                case _4K_MP4:
                    tmp = pick4KByFormat(extractions, "", "", spare);
                    break;
                case _2K_MP4:
                    tmp = pick2KByFormat(extractions, "", "", spare);
                    break;
                case _1080p_MP4:
                    tmp = pick1080pByFormat(extractions, "", "", spare);
                    break;
                case _720p_MP4:
                    tmp = pick720pByFormat(extractions, "", "", spare);
                    break;
                case _480p_MP4:
                    tmp = pick480pByFormat(extractions, "", "", spare);
                    break;
                case _360p_MP4:
                    tmp = pick360pByFormat(extractions, "", "", spare);
                    break;
                case _240p_MP4:
                    tmp = pick240pByFormat(extractions, "", "", spare);
                    break;
                case _144p_MP4:
                    tmp = pick144pByFormat(extractions, "", "", spare);
                    break;
                case _8K_WEBM:
                    tmp = pick8KByFormat(extractions, "", "", spare);
                    break;
                case _4K_WEBM:
                    tmp = pick4KByFormat(extractions, "", "", spare);
                    break;
                case _2K_WEBM:
                    tmp = pick2KByFormat(extractions, "", "", spare);
                    break;
                case _1080p_WEBM:
                    tmp = pick1080pByFormat(extractions, "", "", spare);
                    break;
                case _720p_WEBM:
                    tmp = pick720pByFormat(extractions, "", "", spare);
                    break;
                case _480p_WEBM:
                    tmp = pick480pByFormat(extractions, "", "", spare);
                    break;
                case _360p_WEBM:
                    tmp = pick360pByFormat(extractions, "", "", spare);
                    break;
                case _240p_WEBM:
                    tmp = pick240pByFormat(extractions, "", "", spare);
                    break;
                case _144p_WEBM:
                    tmp = pick144pByFormat(extractions, "", "", spare);
                    break;
                case _8K_3GP:
                    tmp = pick8KByFormat(extractions, "", "", spare);
                    break;
                case _4K_3GP:
                    tmp = pick4KByFormat(extractions, "", "", spare);
                    break;
                case _2K_3GP:
                    tmp = pick2KByFormat(extractions, "", "", spare);
                    break;
                case _1080p_3GP:
                    tmp = pick1080pByFormat(extractions, "", "", spare);
                    break;
                case _720p_3GP:
                    tmp = pick720pByFormat(extractions, "", "", spare);
                    break;
                case _480p_3GP:
                    tmp = pick480pByFormat(extractions, "", "", spare);
                    break;
                case _360p_3GP:
                    tmp = pick360pByFormat(extractions, "", "", spare);
                    break;
                case _240p_3GP:
                    tmp = pick240pByFormat(extractions, "", "", spare);
                    break;
                case _144p_3GP:
                    tmp = pick144pByFormat(extractions, "", "", spare);
                    break;
                case _8K_flv:
                    tmp = pick8KByFormat(extractions, "", "", spare);
                    break;
                case _4K_flv:
                    tmp = pick4KByFormat(extractions, "", "", spare);
                    break;
                case _2K_flv:
                    tmp = pick2KByFormat(extractions, "", "", spare);
                    break;
                case _1080p_flv:
                    tmp = pick1080pByFormat(extractions, "", "", spare);
                    break;
                case _720p_flv:
                    tmp = pick720pByFormat(extractions, "", "", spare);
                    break;
                case _480p_flv:
                    tmp = pick480pByFormat(extractions, "", "", spare);
                    break;
                case _360p_flv:
                    tmp = pick360pByFormat(extractions, "", "", spare);
                    break;
                case _240p_flv:
                    tmp = pick240pByFormat(extractions, "", "", spare);
                    break;
                case _144p_flv:
                    tmp = pick144pByFormat(extractions, "", "", spare);
                    break;
                // A format without a case leaves tmp and pMain null, so the method returns null.
                default:
                    break;
            }
            // A pick result holds either one combined stream or video then audio; the audio slot
            // is filled only for a two-element array.
            if (tmp != null) {
                pMain = tmp[0];
                pAudio = null;
                if (tmp.length == 2)
                    pAudio = tmp[1];
            }
            // The returned array is always built here rather than being the pick method's own
            // array.
            if (pMain != null && pAudio != null)
                return new IEExtraction[]{pMain, pAudio};
            if (pMain != null)
                return new IEExtraction[]{pMain};
        }
        catch (Exception e) {
            // Any exception, such as a null extension in findAudio, is printed and logged to
            // Crashlytics and ends in the same null as a failed match.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return null;
    }

}
