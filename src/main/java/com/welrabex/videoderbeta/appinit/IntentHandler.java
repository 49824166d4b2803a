/*
 * Routes an incoming Android intent to exactly one screen of the app. A VIEW intent whose URI
 * scheme contains "videoder" is re-sent as a fresh VIEW intent and handling stops there. Otherwise
 * the text comes from a SEND extra or a VIEW data string and is handed to UrlParser. Its first
 * parsed result, or failing that its first URL or query, decides between the media detail screen,
 * the generic downloader and the main screen, with or without that text. The context given at
 * construction is the only state, and every launch goes through it; filePatterns decides which
 * links count as downloadable files.
 */
package com.welrabex.videoderbeta.appinit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrabex.videoderbeta.activities.ActivityGeneralDownload;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.ActivityMediaDetailHost;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import minelio.norderia.com.internal.AppUtils.StringUtils;

/**
 * Each call to handleIntent stands alone and reads nothing left over from an earlier call, so one
 * instance can route any number of intents.
 */
public class IntentHandler {


    /**
     * Every launch, including the re-dispatch in redirectVideoderScheme, calls startActivity on
     * this context, so it must be non-null. openMediaDetail and the text-less path of
     * openMainWithText set no FLAG_ACTIVITY_NEW_TASK, and Android requires that flag when starting
     * from a non-Activity context, so those paths rely on this being an Activity.
     */
    private Context context;

    public IntentHandler(Context context) {
        this.context = context;
    }


    /**
     * Along every path that returns normally, exactly one startActivity call is made. Trace: a
     * SEND intent whose text yields a parsed result of type 1 opens the detail screen; one whose
     * text yields no result but whose first URL ends in ".pdf" goes to the downloader; plain words
     * that UrlParser reads only as a query reach the main screen with that text.
     */
    public void handleIntent(Intent intent) {

        // This check must run before extractSharedText. Otherwise a VIEW intent with a "videoder"
        // scheme would have its data string returned as shared text and be parsed like an ordinary
        // link.
        if (redirectVideoderScheme(intent)) {
            return;
        }

        // Holds null for any action other than the SEND family or VIEW, and also when the extra or
        // data string is missing or empty.
        String sharedText = extractSharedText(intent);
        // Text that StringUtils.isBlankOrInvalid rejects skips all parsing and reaches the final
        // else, which opens the main screen with no text.
        if (!StringUtils.isBlankOrInvalid(new String[]{sharedText})) {

            // The parser gets the whole shared text, so surrounding words travel with any link in
            // it. Its first result, first URL and query are read below in that order of priority.
            UrlParser urlParser = new UrlParser(sharedText);

            // getFirstResult is called again on the next line. The branch relies on both calls
            // giving the same item.
            if (urlParser.getFirstResult() != null) {

                SearchResultItem searchResultItem = urlParser.getFirstResult();
                // Only the codes 1, 2, 3 and 5 are handled specially. Any other code, for example
                // 4, drops the shared text and opens a bare main screen.
                int resultType = searchResultItem.getResultType();

                if (resultType == 1) {
                    // The result is tagged with the source "intent", and mode 2 is set before
                    // launch. Both values are passed on as they stand for the detail screen to
                    // read.
                    MediaDetailResult mediaDetailResult = new MediaDetailResult(searchResultItem.getMedia(),
                            "intent");
                    mediaDetailResult.setMode(2);

                    openMediaDetail(mediaDetailResult);

                } else if (resultType == 2
                        || resultType == 3
                        || resultType == 5) {

                    // The original shared text is forwarded, not the parsed item, so the main
                    // screen receives exactly what was shared.
                    openMainWithText(sharedText);
                } else {
                    // The cast only picks the String overload for a null argument. The main screen
                    // opens with no action and no EXTRA_TEXT.
                    openMainWithText((String) null);
                }

            } else {
                // No parsed result was found, so the first URL is tried next and the query after
                // it. The two are checked in that order, so text holding both a URL and a query is
                // treated as a URL.
                if (!StringUtils.isBlankOrInvalid(new String[]{urlParser.getFirstUrl()})) {
                    // Links to plain files go straight to the generic downloader
                    if (StringUtils.matchesAnyPattern(filePatterns, sharedText)) {
                        // The patterns are tested against the whole shared text, but the download
                        // receives only the first URL. Under whole-string matching, "clip.mp4?t=1"
                        // passes through the suffix form of the mp4 entry. "disk.iso?t=1" fails,
                        // because the iso entry ends at the extension and no other entry covers
                        // it.
                        startDownload(urlParser.getFirstUrl());
                    } else {
                        // This is a URL that does not look like a file, such as a page link. It
                        // goes to the main screen with the full text rather than to the
                        // downloader.
                        openMainWithText(sharedText);
                    }
                } else if (!StringUtils.isBlankOrInvalid(new String[]{urlParser.getQuery()})) {
                    // This covers text with no URL that the parser still reads as a search query,
                    // such as plain words. It is forwarded unchanged.
                    openMainWithText(sharedText);
                } else {
                    // Neither a URL nor a query came out of the text, so it is dropped.
                    openMainWithText((String) null);
                }
            }

        } else {
            // Reached when extractSharedText gave null or text that isBlankOrInvalid rejects.
            openMainWithText((String) null);
        }
    }


    /**
     * The url is the parser's first URL, not the whole shared text. Any words around the link are
     * not passed to the downloader.
     */
    private void startDownload(String url) {

        Intent intent = new Intent(context, ActivityGeneralDownload.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The URL travels as the intent data, not as an extra, so the downloader has to read it
        // with getData. Uri.parse builds the Uri without checking that the string is well formed.
        intent.setData(Uri.parse(url));
        // With FLAG_ACTIVITY_NEW_TASK, adding FLAG_ACTIVITY_MULTIPLE_TASK makes Android open a new
        // task on every call instead of bringing an existing downloader task forward. Two links
        // shared one after the other therefore each get their own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);

    }


    /**
     * A null or rejected text still starts ActivityMain, just without any payload.
     */
    private void openMainWithText(String text) {

        Intent intent = new Intent(context, ActivityMain.class);

        // The action, flags and extra are set only when the text passes this check. Otherwise the
        // intent is a plain explicit launch with default flags, and ActivityMain sees no
        // ACTION_SEND.
        if (!StringUtils.isBlankOrInvalid(new String[]{text})) {
            intent.setAction(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_RETAIN_IN_RECENTS keeps the task listed in Recents after its activity
            // finishes. It and the new-task flag apply only on this branch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION |
                    Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
            // ACTION_SEND with EXTRA_TEXT is the same shape that extractSharedText accepts, so
            // such an intent would yield this text again if it came back through handleIntent.
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        context.startActivity(intent);
    }


    /**
     * Only FLAG_ACTIVITY_NO_ANIMATION is set here, so the screen opens in the caller's task,
     * unlike the downloader.
     */
    private void openMediaDetail(MediaDetailResult mediaDetailResult) {
        Intent intent = new Intent(context, ActivityMediaDetailHost.class);
        // The receiving activity must read the result under this exact key. MediaDetailResult has
        // to match an Intent.putExtra overload, such as Serializable or Parcelable, for this call
        // to compile.
        intent.putExtra("ARG_MEDIA_DETAIL_RESULT", mediaDetailResult);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }


    /**
     * Returns the raw text with no trimming, or null. The full blank check is left to
     * handleIntent.
     */
    private String extractSharedText(Intent intent) {
        String action = intent.getAction();

        if (action != null) {

            // This is a substring test, not an equality test. Intent.ACTION_SEND is
            // "android.intent.action.SEND", which is contained in
            // "android.intent.action.SEND_MULTIPLE", so that action also enters this branch,
            // though only EXTRA_TEXT is read.
            if (action.contains(Intent.ACTION_SEND)) {
                // The extra is fetched up to three times. A value made only of spaces, such as "
                // ", has length 2 and passes this check, and is returned for handleIntent's blank
                // check.
                if (intent.hasExtra(Intent.EXTRA_TEXT) && intent.getStringExtra(Intent.EXTRA_TEXT) != null
                        && intent.getStringExtra(Intent.EXTRA_TEXT).length() > 0) {
                    return intent.getStringExtra(Intent.EXTRA_TEXT);
                }
            } else if (action.equals(Intent.ACTION_VIEW)) {
                // Spaces are removed only for the emptiness test. "   " is rejected, while " a b "
                // is returned with its spaces kept. Only the space character is removed, so a
                // string of tabs still counts as non-empty.
                if (intent.getDataString() != null && intent.getDataString().replaceAll(" ", "").length() > 0) {
                    return intent.getDataString();
                }
            }
        }
        // Reached for a null action, for any other action, and for SEND or VIEW intents that carry
        // nothing usable.
        return null;
    }

    // Re-dispatches links using the app's own scheme as a plain VIEW intent
    private boolean redirectVideoderScheme(Intent intent) {

        String action = intent.getAction();

        // The scheme test is a case-sensitive substring match. "videoder" qualifies, and so would
        // any scheme containing that sequence, while "Videoder" would not. A null action, null
        // data or null scheme each lead to false without an exception.
        if (action != null && action.equals(Intent.ACTION_VIEW) && intent.getData() != null &&
                intent.getData().getScheme() != null && intent.getData().getScheme().contains("videoder")) {

            // The new intent names no component and copies neither extras nor flags from the
            // original. Android resolves it from the action and data alone.
            context.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()));
            // Returning true makes handleIntent stop, so no second activity is started for the
            // same intent.
            return true;

        }


        // Every intent that fails any of the checks above falls through to normal text handling.
        return false;

    }


    /**
     * Each entry is a Java regex. The leading ".*" admits any prefix, and "\\." demands a literal
     * dot before the extension. Only the extensions listed first also have ".ext(...)?" forms, which
     * allow text after the extension, such as the query in "host/clip.mp4?t=1", when it does not
     * go on with a letter, digit, dot or dash, so a page such as "www.aviation.example" is no file.
     * The later entries end at the extension.
     */
    public static String[] filePatterns = {".*\\.zip", ".*\\.zip([^\\w.-].*)?", ".*\\..*\\.zip([^\\w.-].*)?", ".*\\..*\\..*\\.zip([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.zip([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\.zip([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\.zip([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\..*\\.zip([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\..*\\..*\\.zip([^\\w.-].*)?", ".*\\.apk", ".*\\.apk([^\\w.-].*)?", ".*\\..*\\.apk([^\\w.-].*)?",
            ".*\\..*\\..*\\.apk([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.apk([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\.apk([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\.apk([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\..*\\..*\\.apk([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\..*\\..*\\.apk([^\\w.-].*)?", ".*\\.avi", ".*\\.avi([^\\w.-].*)?", ".*\\..*\\.avi([^\\w.-].*)?",
            ".*\\..*\\..*\\.avi([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.avi([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\.avi([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\.avi([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\..*\\..*\\.avi([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\..*\\..*\\.avi([^\\w.-].*)?", ".*\\.mp4", ".*\\.mp4([^\\w.-].*)?", ".*\\..*\\.mp4([^\\w.-].*)?", ".*\\..*\\..*\\.mp4([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\.mp4([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\.mp4([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\.mp4([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\..*\\.mp4([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\..*\\..*\\..*\\.mp4([^\\w.-].*)?", ".*\\.mp3", ".*\\.mp3([^\\w.-].*)?", ".*\\..*\\.mp3([^\\w.-].*)?", ".*\\..*\\..*\\.mp3([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.mp3([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\.mp3([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\.mp3([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\..*\\.mp3([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\..*\\..*\\..*\\.mp3([^\\w.-].*)?", ".*\\.jpg", ".*\\.jpg([^\\w.-].*)?", ".*\\..*\\.jpg([^\\w.-].*)?", ".*\\..*\\..*\\.jpg([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.jpg([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\.jpg([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\.jpg([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\..*\\.jpg([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\..*\\..*\\..*\\.jpg([^\\w.-].*)?", ".*\\.doc", ".*\\.doc([^\\w.-].*)?", ".*\\..*\\.doc([^\\w.-].*)?", ".*\\..*\\..*\\.doc([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.doc([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\.doc([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\.doc([^\\w.-].*)?", ".*\\..*\\..*\\..*\\..*\\..*\\..*\\.doc([^\\w.-].*)?",
            ".*\\..*\\..*\\..*\\..*\\..*\\..*\\..*\\.doc([^\\w.-].*)?", ".*\\.rar", ".*\\.rar([^\\w.-].*)?", ".*\\..*\\.rar([^\\w.-].*)?", ".*\\..*\\..*\\.rar([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.rar([^\\w.-].*)?",

            ".*\\.cab", ".*\\.cab([^\\w.-].*)?", ".*\\..*\\.cab([^\\w.-].*)?", ".*\\..*\\..*\\.cab([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.cab([^\\w.-].*)?",

            ".*\\.tar", ".*\\.tar([^\\w.-].*)?", ".*\\..*\\.tar([^\\w.-].*)?", ".*\\..*\\..*\\.tar([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.tar([^\\w.-].*)?",

            ".*\\.exe", ".*\\.exe([^\\w.-].*)?", ".*\\..*\\.exe([^\\w.-].*)?", ".*\\..*\\..*\\.exe([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.exe([^\\w.-].*)?",

            ".*\\.sis", ".*\\.sis([^\\w.-].*)?", ".*\\..*\\.sis([^\\w.-].*)?", ".*\\..*\\..*\\.sis([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.sis([^\\w.-].*)?",

            ".*\\.ipa", ".*\\.ipa([^\\w.-].*)?", ".*\\..*\\.ipa([^\\w.-].*)?", ".*\\..*\\..*\\.ipa([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.ipa([^\\w.-].*)?",

            ".*\\.xap", ".*\\.xap([^\\w.-].*)?", ".*\\..*\\.xap([^\\w.-].*)?", ".*\\..*\\..*\\.xap([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.xap([^\\w.-].*)?",

            ".*\\.jar", ".*\\.jar([^\\w.-].*)?", ".*\\..*\\.jar([^\\w.-].*)?", ".*\\..*\\..*\\.jar([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.jar([^\\w.-].*)?",

            ".*\\.sisx", ".*\\.sisx([^\\w.-].*)?", ".*\\..*\\.sisx([^\\w.-].*)?", ".*\\..*\\..*\\.sisx([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.sisx([^\\w.-].*)?",

            ".*\\.mkv", ".*\\.mkv([^\\w.-].*)?", ".*\\..*\\.mkv([^\\w.-].*)?", ".*\\..*\\..*\\.mkv([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.mkv([^\\w.-].*)?",

            ".*\\.3gp", ".*\\.3gp([^\\w.-].*)?", ".*\\..*\\.3gp([^\\w.-].*)?", ".*\\..*\\..*\\.3gp([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.3gp([^\\w.-].*)?",

            ".*\\.wmv", ".*\\.wmv([^\\w.-].*)?", ".*\\..*\\.wmv([^\\w.-].*)?", ".*\\..*\\..*\\.wmv([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.wmv([^\\w.-].*)?",

            ".*\\.flv", ".*\\.flv([^\\w.-].*)?", ".*\\..*\\.flv([^\\w.-].*)?", ".*\\..*\\..*\\.flv([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.flv([^\\w.-].*)?",

            ".*\\.swf", ".*\\.swf([^\\w.-].*)?", ".*\\..*\\.swf([^\\w.-].*)?", ".*\\..*\\..*\\.swf([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.swf([^\\w.-].*)?",

            ".*\\.aac", ".*\\.aac([^\\w.-].*)?", ".*\\..*\\.aac([^\\w.-].*)?", ".*\\..*\\..*\\.aac([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.aac([^\\w.-].*)?",

            ".*\\.ac3", ".*\\.ac3([^\\w.-].*)?", ".*\\..*\\.ac3([^\\w.-].*)?", ".*\\..*\\..*\\.ac3([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.ac3([^\\w.-].*)?",

            ".*\\.wma", ".*\\.wma([^\\w.-].*)?", ".*\\..*\\.wma([^\\w.-].*)?", ".*\\..*\\..*\\.wma([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.wma([^\\w.-].*)?",

            ".*\\.ogg", ".*\\.ogg([^\\w.-].*)?", ".*\\..*\\.ogg([^\\w.-].*)?", ".*\\..*\\..*\\.ogg([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.ogg([^\\w.-].*)?",

            ".*\\.flac", ".*\\.flac([^\\w.-].*)?", ".*\\..*\\.flac([^\\w.-].*)?", ".*\\..*\\..*\\.flac([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.flac([^\\w.-].*)?",

            ".*\\.gif", ".*\\.gif([^\\w.-].*)?", ".*\\..*\\.gif([^\\w.-].*)?", ".*\\..*\\..*\\.gif([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.gif([^\\w.-].*)?",

            ".*\\.png", ".*\\.png([^\\w.-].*)?", ".*\\..*\\.png([^\\w.-].*)?", ".*\\..*\\..*\\.png([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.png([^\\w.-].*)?",

            ".*\\.jpeg", ".*\\.jpeg([^\\w.-].*)?", ".*\\..*\\.jpeg([^\\w.-].*)?", ".*\\..*\\..*\\.jpeg([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.jpeg([^\\w.-].*)?",

            ".*\\.xls", ".*\\.xls([^\\w.-].*)?", ".*\\..*\\.xls([^\\w.-].*)?", ".*\\..*\\..*\\.xls([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.xls([^\\w.-].*)?",

            ".*\\.pdf", ".*\\.pdf([^\\w.-].*)?", ".*\\..*\\.pdf([^\\w.-].*)?", ".*\\..*\\..*\\.pdf([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.pdf([^\\w.-].*)?",

            ".*\\.txt", ".*\\.txt([^\\w.-].*)?", ".*\\..*\\.txt([^\\w.-].*)?", ".*\\..*\\..*\\.txt([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.txt([^\\w.-].*)?",

            ".*\\.djvu", ".*\\.djvu([^\\w.-].*)?", ".*\\..*\\.djvu([^\\w.-].*)?", ".*\\..*\\..*\\.djvu([^\\w.-].*)?", ".*\\..*\\..*\\..*\\.djvu([^\\w.-].*)?",

            ".*\\.7z", ".*\\.gz", ".*\\.xz", ".*\\.zz", ".*\\.bz", ".*\\.b1", ".*\\.db", ".*\\.mdf",
            ".*\\.iso", ".*\\.nrg", ".*\\.ccd", ".*\\.gcd", ".*\\.dmg", ".*\\.img", ".*\\.mds", ".*\\.mdx", ".*\\.wim", ".*\\.win", ".*\\.bwi",
            ".*\\.bin", ".*\\.bkp", ".*\\.bpp", ".*\\.pbp", ".*\\.gho", ".*\\.uzip", ".*\\.shar", ".*\\.nm3", ".*\\.nm7", ".*\\.map", ".*\\.ozf2",
            ".*\\.cgmap", ".*\\.dgdat", ".*\\.mdb", ".*\\.vdb", ".*\\.pdb", ".*\\.sql", ".*\\.abs", ".*\\.dat", ".*\\.duc",
            ".*\\.pak", ".*\\.cav", ".*\\.sav", ".*\\.sqlite", ".*\\.aar", ".*\\.alz", ".*\\.ipk", ".*\\.pit", ".*\\.kgb", ".*\\.gpg", ".*\\.cbr",
            ".*\\.cbz", ".*\\.fwz", ".*\\.zim", ".*\\.arc", ".*\\.arj", ".*\\.bz2", ".*\\.taz", ".*\\.tgz", ".*\\.txz", ".*\\.tbz", ".*\\.tlz",
            ".*\\.lzh", ".*\\.lzo", ".*\\.tbz2", ".*\\.lzma", ".*\\.zipx", ".*\\.raes", ".*\\.file", ".*\\.jigdo", ".*\\.torrent", ".*\\.jd",
            ".*\\.cs", ".*\\.ko", ".*\\.so", ".*\\.sh", ".*\\.py", ".*\\.adb",
            ".*\\.bat", ".*\\.lnk", ".*\\.pif", ".*\\.inf", ".*\\.reg", ".*\\.deb", ".*\\.run", ".*\\.box", ".*\\.cap", ".*\\.dlc",
            ".*\\.dpk", ".*\\.mq5", ".*\\.war", ".*\\.jad", ".*\\.jnlp", ".*\\.dll", ".*\\.msi", ".*\\.msu", ".*\\.msp",
            ".*\\.air", ".*\\.pbi", ".*\\.rpm", ".*\\.dev", ".*\\.pkg", ".*\\.hta", ".*\\.asi", ".*\\.pyc", ".*\\.lua", ".*\\.pwn", ".*\\.cls",
            ".*\\.ops", ".*\\.dcp", ".*\\.ova", ".*\\.obb", ".*\\.odex", ".*\\.ips", ".*\\.fir", ".*\\.elf", ".*\\.bar", ".*\\.w3g", ".*\\.w3x",
            ".*\\.cso", ".*\\.swc", ".*\\.chd", ".*\\.rom", ".*\\.mpk",
            ".*\\.nds", ".*\\.nes", ".*\\.gba", ".*\\.gbc", ".*\\.gci", ".*\\.a26", ".*\\.z64", ".*\\.z8", ".*\\.z80", ".*\\.pup", ".*\\.gme",
            ".*\\.dsv", ".*\\.aos", ".*\\.cbs", ".*\\.osz", ".*\\.pck", ".*\\.ps2", ".*\\.cdp", ".*\\.mbn", ".*\\.omod", ".*\\.p3t", ".*\\.ftf",
            ".*\\.hwt", ".*\\.nth", ".*\\.utz", ".*\\.lwt", ".*\\.tsk", ".*\\.wgz", ".*\\.kdz", ".*\\.smt", ".*\\.wmz", ".*\\.xpi", ".*\\.crx",
            ".*\\.oex", ".*\\.ipsw", ".*\\.upkg", ".*\\.theme", ".*\\.rmskin", ".*\\.gadget", ".*\\.dv", ".*\\.ts", ".*\\.rv",
            ".*\\.qt", ".*\\.3g2", ".*\\.3gp2", ".*\\.3gpx", ".*\\.3gpp", ".*\\.3gpp2", ".*\\.3p2", ".*\\.a2e", ".*\\.amc", ".*\\.are",
            ".*\\.asf", ".*\\.asx", ".*\\.axv", ".*\\.f4v", ".*\\.fid", ".*\\.flc", ".*\\.fli", ".*\\.gvp", ".*\\.iva", ".*\\.m15", ".*\\.m2t",
            ".*\\.m2ts", ".*\\.m4u", ".*\\.m4v", ".*\\.mod", ".*\\.mov", ".*\\.mp2", ".*\\.mpe", ".*\\.mpg", ".*\\.mpl", ".*\\.mts",
            ".*\\.nsv", ".*\\.ogm", ".*\\.ogv", ".*\\.qtl", ".*\\.rms", ".*\\.rvx", ".*\\.sdp", ".*\\.smi", ".*\\.viv", ".*\\.vob", ".*\\.wmx",
            ".*\\.wvp", ".*\\.vivo", ".*\\.qtrv", ".*\\.webm", ".*\\.rmvb", ".*\\.divx", ".*\\.mpeg", ".*\\.vdat", ".*\\.moov", ".*\\.mp4v",
            ".*\\.mpls", ".*\\.bdmv", ".*\\.anim", ".*\\.movie", ".*\\.fmpeg", ".*\\.mpeg4", ".*\\.otrkey", ".*\\.au",
            ".*\\.it", ".*\\.ra", ".*\\.rm", ".*\\.sw", ".*\\.wv", ".*\\.xi", ".*\\.xm", ".*\\.3ga", ".*\\.669", ".*\\.aif", ".*\\.aifc",
            ".*\\.aiff", ".*\\.alp", ".*\\.amr", ".*\\.amz", ".*\\.ape", ".*\\.awb", ".*\\.axa", ".*\\.caf", ".*\\.cda", ".*\\.cue", ".*\\.dts",
            ".*\\.f4a", ".*\\.f4b", ".*\\.gp2", ".*\\.gp3", ".*\\.gp4", ".*\\.gp5", ".*\\.gpk", ".*\\.gsm", ".*\\.gtp", ".*\\.kar", ".*\\.m3u",
            ".*\\.m4a", ".*\\.m4b", ".*\\.m4r", ".*\\.med", ".*\\.mid", ".*\\.mka", ".*\\.mmf", ".*\\.mo3", ".*\\.mpc", ".*\\.mtm", ".*\\.nwc",
            ".*\\.oga", ".*\\.pls", ".*\\.ram", ".*\\.rax", ".*\\.rbs", ".*\\.s3m", ".*\\.sf2", ".*\\.sid", ".*\\.snd", ".*\\.sns", ".*\\.spx",
            ".*\\.stm", ".*\\.syx", ".*\\.tta", ".*\\.ult", ".*\\.uni", ".*\\.vdj", ".*\\.vlc", ".*\\.voc", ".*\\.wav", ".*\\.wave", ".*\\.wax",
            ".*\\.wvc", ".*\\.wvx", ".*\\.xmf",
            ".*\\.mpga", ".*\\.m3u8", ".*\\.midi", ".*\\.xspf", ".*\\.ai", ".*\\.mp", ".*\\.pd", ".*\\.ps", ".*\\.3dm", ".*\\.3ds", ".*\\.abr",
            ".*\\.bmp", ".*\\.cdr", ".*\\.cfm", ".*\\.cmp", ".*\\.dcr", ".*\\.dzp", ".*\\.emf", ".*\\.eps", ".*\\.ico", ".*\\.irs", ".*\\.kom",
            ".*\\.mng", ".*\\.mtx", ".*\\.mtz", ".*\\.ncd", ".*\\.nef", ".*\\.odg", ".*\\.pbw", ".*\\.psd", ".*\\.psf", ".*\\.raw", ".*\\.rd5",
            ".*\\.skp", ".*\\.svf", ".*\\.svg", ".*\\.szn", ".*\\.tga", ".*\\.thm", ".*\\.tif", ".*\\.wdp", ".*\\.wmf", ".*\\.wrl", ".*\\.xcf",
            ".*\\.webp", ".*\\.svgz", ".*\\.sh3d", ".*\\.md", ".*\\.rb", ".*\\.vs", ".*\\.zw", ".*\\.acb", ".*\\.akn", ".*\\.anb", ".*\\.atc", ".*\\.axd",
            ".*\\.azw", ".*\\.bgl", ".*\\.bpm", ".*\\.ccf", ".*\\.cer", ".*\\.crt", ".*\\.clf", ".*\\.clu", ".*\\.cpi", ".*\\.csa", ".*\\.der",
            ".*\\.dic", ".*\\.dpt", ".*\\.dsc", ".*\\.dtd", ".*\\.dvi", ".*\\.dwg", ".*\\.enw", ".*\\.exp", ".*\\.f4m", ".*\\.fbl", ".*\\.fln",
            ".*\\.hmt", ".*\\.hsc", ".*\\.hwp", ".*\\.ics", ".*\\.inb", ".*\\.inp", ".*\\.ivs", ".*\\.jam", ".*\\.key", ".*\\.lit", ".*\\.lrc",
            ".*\\.lst", ".*\\.mcc", ".*\\.mdl", ".*\\.mft", ".*\\.mol", ".*\\.mrc", ".*\\.ns2", ".*\\.nzb", ".*\\.p12", ".*\\.p7b", ".*\\.p7m",
            ".*\\.p7s", ".*\\.pbk", ".*\\.pbz", ".*\\.pez", ".*\\.pgn", ".*\\.plf", ".*\\.prc", ".*\\.rbz", ".*\\.rdf", ".*\\.ris", ".*\\.rsa",
            ".*\\.sdt", ".*\\.sig", ".*\\.sks", ".*\\.spc", ".*\\.sps", ".*\\.spr", ".*\\.srf", ".*\\.ssu", ".*\\.tnf", ".*\\.wct", ".*\\.wif",
            ".*\\.wps", ".*\\.xdf", ".*\\.acsm", ".*\\.anki", ".*\\.binx", ".*\\.prop", ".*\\.ovpn", ".*\\.sign", ".*\\.kmz", ".*\\.gpx", ".*\\.cup", ".*\\.kml",
            ".*\\.mps", ".*\\.ssf", ".*\\.avs", ".*\\.asc", ".*\\.apt", ".*\\.chr", ".*\\.ttf", ".*\\.phf", ".*\\.woff", ".*\\.rsdf", ".*\\.urls",
            ".*\\.json", ".*\\.tex", ".*\\.log", ".*\\.vcf", ".*\\.srt", ".*\\.ass", ".*\\.sub", ".*\\.nfo", ".*\\.csv", ".*\\.rss", ".*\\.css", ".*\\.xul",
            ".*\\.xml", ".*\\.ini", ".*\\.cfg", ".*\\.sdc", ".*\\.odm", ".*\\.odp", ".*\\.ods", ".*\\.odt", ".*\\.otf", ".*\\.ots", ".*\\.ott", ".*\\.sds",
            ".*\\.rtf", ".*\\.fb2", ".*\\.chm", ".*\\.xps", ".*\\.oxps", ".*\\.mobi", ".*\\.epub", ".*\\.plist", ".*\\.docbook",
            ".*\\.shs", ".*\\.wks", ".*\\.wdb", ".*\\.adp", ".*\\.asd", ".*\\.mat", ".*\\.mpp", ".*\\.pub", ".*\\.wcm", ".*\\.trx", ".*\\.wri",
            ".*\\.wiz", ".*\\.pps", ".*\\.ppt", ".*\\.dot", ".*\\.pot", ".*\\.xla", ".*\\.xlc", ".*\\.xld", ".*\\.xll", ".*\\.xlm", ".*\\.xlt", ".*\\.xlw",
            ".*\\.docm", ".*\\.dotm", ".*\\.docx", ".*\\.dotx", ".*\\.ppam", ".*\\.potm", ".*\\.pptm", ".*\\.pptx", ".*\\.ppsm", ".*\\.ppsx",
            ".*\\.xltm", ".*\\.xlsb", ".*\\.xlam", ".*\\.xlsx", ".*\\.xlsm", ".*\\.xltx", ".*\\.sldm", ".*\\.dd", ".*\\.dz",
            ".*\\.gb", ".*\\.ma", ".*\\.mw", ".*\\.nb", ".*\\.st", ".*\\.ws", ".*\\.adf", ".*\\.afs", ".*\\.aia", ".*\\.ani", ".*\\.apm",
            ".*\\.ase", ".*\\.asl", ".*\\.atn", ".*\\.ava", ".*\\.awk", ".*\\.azl", ".*\\.bak", ".*\\.bas", ".*\\.bif", ".*\\.bio", ".*\\.biz",
            ".*\\.bs7", ".*\\.bsi", ".*\\.bup", ".*\\.c4d", ".*\\.cal", ".*\\.cat", ".*\\.cdb", ".*\\.cdf", ".*\\.cdg", ".*\\.cfc", ".*\\.clt",
            ".*\\.cod", ".*\\.cr2", ".*\\.crl", ".*\\.csh", ".*\\.ctf", ".*\\.cvd", ".*\\.dbs", ".*\\.ddd", ".*\\.ddg", ".*\\.dgn", ".*\\.diz",
            ".*\\.dnl", ".*\\.dof", ".*\\.dsk", ".*\\.dta", ".*\\.dvs", ".*\\.dwf", ".*\\.dwt", ".*\\.dxf", ".*\\.ef2", ".*\\.efi", ".*\\.eot",
            ".*\\.etd", ".*\\.ett", ".*\\.ewb", ".*\\.ex4", ".*\\.ext", ".*\\.fdf", ".*\\.fed", ".*\\.fig", ".*\\.flo", ".*\\.flp", ".*\\.fpx",
            ".*\\.gct", ".*\\.gdg", ".*\\.gem", ".*\\.gsb", ".*\\.gsv", ".*\\.gtx", ".*\\.gvi", ".*\\.hex", ".*\\.hpk", ".*\\.hqx", ".*\\.i3d",
            ".*\\.ica", ".*\\.icf", ".*\\.ide", ".*\\.ifo", ".*\\.inc", ".*\\.ird", ".*\\.ixl", ".*\\.jdb", ".*\\.jps", ".*\\.kdb", ".*\\.kfn",
            ".*\\.kmv", ".*\\.ksf", ".*\\.lay", ".*\\.lha", ".*\\.lng", ".*\\.lok", ".*\\.lsp", ".*\\.m3d", ".*\\.mar", ".*\\.max", ".*\\.mbp",
            ".*\\.mcr", ".*\\.mdd", ".*\\.mdt", ".*\\.mfw", ".*\\.mlc", ".*\\.mpx", ".*\\.mrp", ".*\\.mso", ".*\\.mus",
            ".*\\.nas", ".*\\.nbm", ".*\\.nfi", ".*\\.obf", ".*\\.oms", ".*\\.opd", ".*\\.oxt",
            ".*\\.pac", ".*\\.paf", ".*\\.pat", ".*\\.pbf", ".*\\.pcf", ".*\\.pcs", ".*\\.pdc", ".*\\.pes", ".*\\.pet", ".*\\.pgm", ".*\\.pk3",
            ".*\\.pka", ".*\\.pnd", ".*\\.ppf", ".*\\.prd", ".*\\.prx", ".*\\.ptb", ".*\\.ptf", ".*\\.ptp", ".*\\.puz", ".*\\.qmg", ".*\\.qsc",
            ".*\\.qtz", ".*\\.ras", ".*\\.rcf", ".*\\.rem", ".*\\.rfa", ".*\\.rfl", ".*\\.rle", ".*\\.rpf", ".*\\.sai", ".*\\.scr", ".*\\.sfs",
            ".*\\.sfv", ".*\\.sgf", ".*\\.sib", ".*\\.sim", ".*\\.sit", ".*\\.smc", ".*\\.smx", ".*\\.sna", ".*\\.spk", ".*\\.stb", ".*\\.stk",
            ".*\\.stl", ".*\\.sty", ".*\\.svl", ".*\\.szb", ".*\\.top", ".*\\.tpf", ".*\\.tpl", ".*\\.trc", ".*\\.tsv", ".*\\.ttp", ".*\\.tvs",
            ".*\\.upd", ".*\\.vce", ".*\\.vcs", ".*\\.vdf", ".*\\.vhd", ".*\\.vlt", ".*\\.vpl", ".*\\.vpp", ".*\\.vpx",
            ".*\\.vsd", ".*\\.vtt", ".*\\.wad", ".*\\.wld", ".*\\.wmc", ".*\\.wna", ".*\\.wsc",
            ".*\\.wtv", ".*\\.wzs", ".*\\.xab", ".*\\.xbk", ".*\\.xsd", ".*\\.xsf", ".*\\.xsn", ".*\\.xva", ".*\\.xwp", ".*\\.xyz",
            ".*\\.ymp", ".*\\.zxp", ".*\\.azw3", ".*\\.fpsx", ".*\\.fzip", ".*\\.jpgx", ".*\\.opus", ".*\\.potx", ".*\\.spl7",
            ".*\\.wbfs", ".*\\.xsql", ".*\\.zpak", ".*\\.accdb", ".*\\.mpcpl", ".*\\.pkpass",
            ".*\\.sb", ".*\\.aax", ".*\\.adg", ".*\\.arf", ".*\\.ask", ".*\\.awp", ".*\\.cmd", ".*\\.cpp", ".*\\.dbc", ".*\\.df2",
            ".*\\.dsn", ".*\\.dss", ".*\\.ens", ".*\\.esp", ".*\\.fbz", ".*\\.fla", ".*\\.fth", ".*\\.ftl", ".*\\.gcs", ".*\\.ggb", ".*\\.gmk",
            ".*\\.gpc", ".*\\.gpp", ".*\\.grx", ".*\\.gxs", ".*\\.hip", ".*\\.isu", ".*\\.isz", ".*\\.itz", ".*\\.lay", ".*\\.mbd", ".*\\.mpq",
            ".*\\.msa", ".*\\.mwf", ".*\\.nb0", ".*\\.nbh", ".*\\.npk", ".*\\.nti", ".*\\.ocx",
            ".*\\.opf", ".*\\.ov2", ".*\\.pde", ".*\\.pdl", ".*\\.pdo", ".*\\.pfx", ".*\\.pkt", ".*\\.prt", ".*\\.pxs", ".*\\.qcn",
            ".*\\.r3d", ".*\\.rdp", ".*\\.rrf", ".*\\.rte", ".*\\.rw2", ".*\\.sap", ".*\\.sch", ".*\\.sdx", ".*\\.sef", ".*\\.sfp", ".*\\.skc",
            ".*\\.slf", ".*\\.smd", ".*\\.sss", ".*\\.sto", ".*\\.suo", ".*\\.sva", ".*\\.svx", ".*\\.sxc", ".*\\.tac", ".*\\.tap", ".*\\.trk",
            ".*\\.vbk", ".*\\.vep", ".*\\.vmi", ".*\\.vxp", ".*\\.wba", ".*\\.wbk", ".*\\.wpt", ".*\\.wss", ".*\\.xcm", ".*\\.xwp", ".*\\.zlp",
            ".*\\.dwfx", ".*\\.indd", ".*\\.phar", ".*\\.tiff", ".*\\.wlmp"
    };


}
