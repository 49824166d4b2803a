/*
 * Maps a file path to a file-type code and that code to a drawable resource for file icons. A
 * static table, filled once when the class loads, maps exact MIME types to codes.
 * getIconForMimeType looks up the file's MIME type there and, if it is not found, falls back on
 * the MIME category or an extension check. getIconResource turns the code into a drawable.
 * FileTypeInfo runs both steps for one path in its constructor and keeps the results.
 */
package com.welrabex.videoderbeta.utils;

import com.welrabex.videoderbeta.R;

import minelio.norderia.com.internal.AppUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class Icons {
    /**
     * Source-only marker for the int type codes; it does not limit which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FileType{}

    /** Holds the data about a file type */
    public static class FileTypeInfo{
        @FileType
        public int type;

        /**
         * Drawable id from getIconResource, or -99 when the type has no case there.
         */
        public int icon;

        public String path;

        /**
         * Both derived fields are computed here once, so setting path later does not change type
         * or icon.
         */
        public FileTypeInfo(String path){
            this.path = path;
            type = getIconForMimeType(path);
            icon = getIconResource(type);
        }
    }

    /**
     * Filled only by the static block below; lookups use the exact MIME string, so it must match
     * the registered text character for character.
     */
    static private HashMap<String,Integer> mimeIcons = new HashMap<String,Integer>();
    static private void register(String mimeType,@FileType int icon)
    {
        // HashMap.put returns the previous value, so registering a MIME type twice throws during
        // class initialization, which surfaces as ExceptionInInitializerError on first use of
        // Icons.
        if (mimeIcons.put(mimeType, icon)!=null)
            throw new RuntimeException(mimeType+" already registered!");
    }
    static
    {
        // Each MIME type maps to one code, and getIconResource turns it into a drawable, e.g. 19
        // to ic_doc_apk_white, 2 to ic_doc_certificate, 3 to ic_doc_codes and 4 to
        // ic_doc_compressed.
        register("application/vnd.android.package-archive", 19);
        register("application/ogg", 20);
        register("application/x-flac", 20);
        register("application/pgp-keys", 2);
        register("application/pgp-signature", 2);
        register("application/x-pkcs12", 2);
        register("application/x-pkcs7-certreqresp", 2);
        register("application/x-pkcs7-crl", 2);
        register("application/x-x509-ca-cert", 2);
        register("application/x-x509-user-cert", 2);
        register("application/x-pkcs7-certificates", 2);
        register("application/x-pkcs7-mime", 2);
        register("application/x-pkcs7-signature", 2);
        register("application/rdf+xml", 3);
        register("application/rss+xml", 3);
        register("application/x-object", 3);
        register("application/xhtml+xml", 3);
        register("text/css", 3);
        register("text/html", 3);
        register("text/xml", 3);
        register("text/x-c++hdr", 3);
        register("text/x-c++src", 3);
        register("text/x-chdr", 3);
        register("text/x-csrc", 3);
        register("text/x-dsrc", 3);
        register("text/x-csh", 3);
        register("text/x-haskell", 3);
        register("text/x-java", 3);
        register("text/x-literate-haskell", 3);
        register("text/x-pascal", 3);
        register("text/x-tcl", 3);
        register("text/x-tex", 3);
        register("application/x-latex", 3);
        register("application/x-texinfo", 3);
        register("application/atom+xml",3);
        register("application/ecmascript", 3);
        register("application/json", 3);
        register("application/javascript", 3);
        register("application/xml", 3);
        register("text/javascript", 3);
        register("application/x-javascript", 3);
        register("application/mac-binhex40", 4);
        register("application/rar", 4);
        register("application/zip", 4);
        register("application/java-archive", 4);
        register("application/x-apple-diskimage", 4);
        register("application/x-debian-package", 4);
        register("application/x-gtar", 4);
        register("application/x-iso9660-image", 4);
        register("application/x-lha", 4);
        register("application/x-lzh", 4);
        register("application/x-lzx", 4);
        register("application/x-stuffit", 4);
        register("application/x-tar", 4);
        register("application/x-webarchive", 4);
        register("application/x-webarchive-xml", 4);
        register("application/gzip", 4);
        register("application/x-7z-compressed", 4);
        register("application/x-deb", 4);
        register("application/x-rar-compressed", 4);

        // Codes 5, 6 and 7 resolve to ic_doc_contact_am, ic_doc_event_am and ic_doc_font.
        register("text/x-vcard", 5);
        register("text/vcard", 5);

        register("text/calendar", 6);
        register("text/x-vcalendar", 6);

        register("application/x-font", 7);
        register("application/font-woff", 7);
        register("application/x-font-woff", 7);
        register("application/x-font-ttf", 7);

        // Code 0 resolves to ic_doc_image, the same code the image-category fallback gives
        // unregistered image types.
        register("application/vnd.oasis.opendocument.graphics", 0);
        register("application/vnd.oasis.opendocument.graphics-template", 0);
        register("application/vnd.oasis.opendocument.image", 0);
        register("application/vnd.stardivision.draw", 0);
        register("application/vnd.sun.xml.draw", 0);
        register("application/vnd.sun.xml.draw.template", 0);
        register("image/jpeg", 0);
        register("image/png", 0);

        // Codes 8, 9, 16 and 21 resolve to the pdf, presentation, spreadsheet and doc drawables.
        register("application/pdf", 8);

        register("application/vnd.ms-powerpoint", 9);
        register("application/vnd.openxmlformats-officedocument.presentationml.presentation", 9);
        register("application/vnd.openxmlformats-officedocument.presentationml.template", 9);
        register("application/vnd.openxmlformats-officedocument.presentationml.slideshow", 9);
        register("application/vnd.stardivision.impress", 9);
        register("application/vnd.sun.xml.impress", 9);
        register("application/vnd.sun.xml.impress.template", 9);
        register("application/x-kpresenter", 9);
        register("application/vnd.oasis.opendocument.presentation", 9);

        register("application/vnd.oasis.opendocument.spreadsheet", 16);
        register("application/vnd.oasis.opendocument.spreadsheet-template", 16);
        register("application/vnd.ms-excel", 16);
        register("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", 16);
        register("application/vnd.openxmlformats-officedocument.spreadsheetml.template", 16);
        register("application/vnd.stardivision.calc", 16);
        register("application/vnd.sun.xml.calc", 16);
        register("application/vnd.sun.xml.calc.template", 16);
        register("application/x-kspread", 16);

        register("application/msword", 21);
        register("application/vnd.openxmlformats-officedocument.wordprocessingml.document", 21);
        register("application/vnd.openxmlformats-officedocument.wordprocessingml.template", 21);
        register("application/vnd.oasis.opendocument.text", 21);
        register("application/vnd.oasis.opendocument.text-master", 21);
        register("application/vnd.oasis.opendocument.text-template", 21);
        register("application/vnd.oasis.opendocument.text-web", 21);
        register("application/vnd.stardivision.writer", 21);
        register("application/vnd.stardivision.writer-global", 21);
        register("application/vnd.sun.xml.writer", 21);
        register("application/vnd.sun.xml.writer.global", 21);
        register("application/vnd.sun.xml.writer.template", 21);
        register("application/x-abiword", 21);
        register("application/x-kword", 21);

        // text/plain gets 17 (ic_doc_text_am), and the two application types after it get 1, the
        // video drawable.
        register("text/plain", 17);
        register("application/x-quicktimeplayer", 1);
        register("application/x-shockwave-flash", 1);
    }

    /**
     * Returns a type code, not a drawable; pass it to getIconResource to get the resource id.
     */
    public static int getIconForMimeType(String filePath)
    {
        // A null path skips the MIME lookup and, like an unknown MIME type, gives 21.
        String mime = (filePath!=null) ? FileMimeUtils.getMimeType(new File(filePath)) : null;
        if (mime==null) return 21;
        String extension = VideoderUtils.getFileExtension(filePath);
        // An exact table entry beats the category fallback, e.g. text/html gives 3 from the table,
        // where the text category alone would give 17.
        Integer i = mimeIcons.get(mime);
        int icon;
        if (i!=null) return i;
        // Broad categories
        String category = mime.split("/")[0];
        // Types outside the four media categories go to the extension check, which gives 22
        // (ic_doc_closed_caption) when isOneOf matches and 21 otherwise.
        if ("audio".equals(category))
            icon = 20;
        else if ("image".equals(category))
            icon = 0;
        else if ("text".equals(category))
            icon = 17;
        else if ("video".equals(category))
            icon = 1;
        else if (AppUtils.StringUtils.isOneOf(extension, new String[]{"", "", ""}))
            icon = 22;
        else
            icon = 21;
        return icon;
    }

    /**
     * Codes with no case below, such as 18, return -99 and not a drawable id.
     */
    public static int getIconResource(@FileType int fileType) {
        int res;
        switch (fileType) {
            case 21:
                res = R.drawable.ic_doc_doc_am;
                break;
            case 20:
                res = R.drawable.ic_doc_audio_am;
                break;
            case 1:
                res = R.drawable.ic_doc_video_am;
                break;
            case 6:
                res = R.drawable.ic_doc_event_am;
                break;
            case 0:
                res = R.drawable.ic_doc_image;
                break;
            case 16:
                res = R.drawable.ic_doc_spreadsheet_am;
                break;
            case 9:
                res = R.drawable.ic_doc_presentation;
                break;
            case 8:
                res = R.drawable.ic_doc_pdf;
                break;
            case 4:
                res = R.drawable.ic_doc_compressed;
                break;
            case 5:
                res = R.drawable.ic_doc_contact_am;
                break;
            case 7:
                res = R.drawable.ic_doc_font;
                break;
            case 3:
                res = R.drawable.ic_doc_codes;
                break;
            case 17:
                res = R.drawable.ic_doc_text_am;
                break;
            case 19:
                res = R.drawable.ic_doc_apk_white;
                break;
            case 2:
                res = R.drawable.ic_doc_certificate;
                break;
            case 22:
                res = R.drawable.ic_doc_closed_caption;
                break;
            default:
                res = -99;
                break;
        }
        return res;
    }
}
