/*
 * Writes a list of subtitle cues to a file in SRT form on a ThreadedTask and reports the outcome
 * as an ExportResult. export resolves the target as location/name.extension, empties it, builds
 * the SRT text and writes it. It then judges success only by whether that path now holds a
 * non-empty file; any other outcome gives error code 1. buildSrt rewrites the text of the cue
 * objects in the config's own list, so callers see the trimmed and deduplicated text afterwards.
 */
package minelio.norderia.com.internal.api.subtitle.export;

import android.content.Context;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.subtitle.export.model.Cue2;
import minelio.norderia.com.internal.api.subtitle.export.model.ExportErrorInfo;
import minelio.norderia.com.internal.api.subtitle.export.model.ExportResult;
import minelio.norderia.com.internal.api.subtitle.export.model.ExportSuccess;
import minelio.norderia.com.internal.api.subtitle.export.model.SubtitleExportConfig;
import minelio.norderia.com.internal.libs.response.ThreadedTask;
import minelio.norderia.com.internal.libs.text.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SubtitleExportTask extends ThreadedTask {
    public SubtitleExportTask(Context context, SubtitleExportConfig arg) {
        super(context, arg);
    }

    @Override
    protected Object compute() {
        return export();
    }

    protected ExportResult export() {
        try {
            File newFile = new File(((SubtitleExportConfig) arg).getOutputFileLocation(),
                ((SubtitleExportConfig) arg).getOutputFileName() + "." + ((SubtitleExportConfig) arg).getOutputFileExtension());
            // Any earlier file is removed and an empty one created before the text is built, so a
            // failed or empty build leaves an empty file rather than stale content.
            newFile.delete();
            newFile.getParentFile().mkdirs();
            newFile.createNewFile();
            String srt = buildSrt(((SubtitleExportConfig) arg).getCues());
            // An empty or null cue list yields an empty string, which is not written, so the
            // length check below falls through to the error result.
            if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{srt})) {
                writeFile(newFile, srt);
            }
            File temp = new File(((SubtitleExportConfig) arg).getOutputFileLocation(),
                ((SubtitleExportConfig) arg).getOutputFileName() + "." + ((SubtitleExportConfig) arg).getOutputFileExtension());
            // Success rests on the file itself. A missing file, a zero-length file or any
            // exception above all end in ExportErrorInfo(1).
            if (temp.exists() && temp.length() > 0) {
                return new ExportResult(new ExportSuccess());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ExportResult(new ExportErrorInfo(1));
    }

    /**
     * Deletes and recreates the file again, then writes the whole string in the platform default
     * charset. Errors while closing are swallowed, but errors while opening or appending reach
     * export's catch.
     */
    private void writeFile(File f, String content) throws Exception {
        OutputStreamWriter overwrite = null;
        FileOutputStream out = null;
        try {
            f.delete();
            f.createNewFile();
            out = new FileOutputStream(f);
            overwrite = new OutputStreamWriter(out);
            overwrite.append(content);
        } finally {
            try {
                if (overwrite != null) {
                    overwrite.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }


    private String buildSrt(List<Cue2> cueList) throws Exception {
        String srt = "";
        // This first pass trims spaces, newlines, carriage returns and commas from both ends of
        // every non-empty text, so the repeat check below compares trimmed lines.
        if (cueList != null && cueList.size() > 0) {
            for (Cue2 cue : cueList) {
                if (!StringUtils.isEmpty(cue.text)) {
                    cue.text = StringUtils.strip(cue.text, " \n\r,");
                }
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cueList.size(); ++i) {
                Cue2 cue = cueList.get(i);
                int newIndex = i + 1;
                if (i > 0) {
                    // Drop text that repeats the last line of the previous cue
                    try {
                        // A null text on either cue throws inside this try, and the check is
                        // skipped for that cue.
                        String[] lastCueTextLines = cueList.get(i - 1).text.split("\n");
                        String lastCueLastLine = StringUtils.strip(lastCueTextLines[lastCueTextLines.length - 1], "\n\r ,");
                        // The previous cue's text was already deduplicated in the earlier
                        // iteration. For example, with previous text "Hello\nWorld" and current
                        // text "World\nHow are you", the last line is "World". The pattern removes
                        // "World\n", leaving "How are you". Every occurrence of the line is
                        // removed, not only the leading one, and if nothing is left the text stays
                        // unchanged.
                        if (cue.text.startsWith(lastCueLastLine)) {
                            String incorrectFormatText = cue.text
                                .replaceAll("[\\n]*?" + Pattern.quote(lastCueLastLine) + "[\\n]*", "");
                            incorrectFormatText = StringUtils.strip(incorrectFormatText, " \n,\r");
                            if (incorrectFormatText != null && incorrectFormatText.length() > 0) {
                                cue.text = incorrectFormatText;
                            }
                        }
                    } catch (Exception ex) {
                        //ignore
                    }
                }
                // Each block holds the 1-based index, the start and end times joined by " --> ",
                // the text and a blank line, in list order without sorting.
                sb.append(String.valueOf(newIndex)).append("\n");
                sb.append(formatTimestamp(cue.startTime));
                sb.append(" --> ");
                sb.append(formatTimestamp(cue.endTime)).append("\n");
                sb.append(cue.text).append("\n\n");
            }
            srt = sb.toString();
        }
        return srt;
    }

    // time is given in microseconds
    private String formatTimestamp(long time) {
        // For example, 3723456000 gives 3723456 ms and 3723 s, which prints as 01:02:03,456. Hours
        // wrap modulo 24, so 25 hours prints as 01, and Locale.US keeps the digits ASCII.
        long millis = time / 1000;
        long seconds = millis / 1000;
        long hours = (seconds / 3600) % 24;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours, minutes, secs, millis % 1000);
    }
}
