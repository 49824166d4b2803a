/*
 * Collects ffmpeg's output lines from stdout and stderr, keeping a bounded tail of each. It parses
 * the "Duration:" and "time=" stamps in them to compute a completion percentage. Lines arrive
 * through addLine, in FfmpegTask from two reader threads, and most methods synchronize on the
 * instance. The line getters return the live lists themselves. Callers can also store their own
 * progress counter and done flag, which are kept apart from the parsed percentage.
 */
package com.synovel.core;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConversionResult {

    private static int DEFAULT_MAX_LINES = 10;

    private String lastLine;
    /**
     * Both stay -1 until a matching stamp is parsed; getProgress reports 0 while either is
     * non-positive.
     */
    private int currentTime = -1;
    private int duration = -1;
    private int counter = 0;
    private boolean done = false;
    private int maxLines = DEFAULT_MAX_LINES;

    private LinkedList<String> normalLines = new LinkedList<String>();
    private LinkedList<String> errorLines = new LinkedList<String>();

    public synchronized void addLine(String str, boolean error) {
        lastLine = str;
        if (str != null) {
            if (error) {
                errorLines.add(str);
                trimLines(errorLines);
            } else {
                normalLines.add(str);
                trimLines(normalLines);
            }
            parseTimes();
        }
    }

    public synchronized int getPercent() {
        return counter;
    }
    public synchronized void setProgress(int counter) {
        this.counter = counter;
    }
    public synchronized boolean isSuccessful() {
        return done;
    }
    public synchronized void setBusy(boolean done) {
        this.done = done;
    }
    public List<String> getNormalLines() {
        return normalLines;
    }
    public List<String> getErrorLines() {
        return errorLines;
    }
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
    private synchronized void parseTimes() {
        Matcher durMatcher = Pattern.compile("Duration: (..):(..):(..)\\.(..)").matcher(lastLine);
        if (durMatcher.find()) {
            duration = parseTime(durMatcher);
        }
        Matcher currentMatcher = Pattern.compile("time=(..):(..):(..)\\.(..)").matcher(lastLine);
        if (currentMatcher.find()) {
            currentTime = parseTime(currentMatcher);
        }
    }

    private synchronized int parseTime(Matcher matcher) {
        int hours = Integer.parseInt(matcher.group(1));
        int minutes = Integer.parseInt(matcher.group(2));
        int seconds = Integer.parseInt(matcher.group(3));
        int hseconds = Integer.parseInt(matcher.group(4));
        int total = (int) ((long) hours * 60 * 60) + (minutes * 60) + seconds;
        // Hundredths above 50 round the seconds up: "01:02:03.75" gives 3600 + 120 + 3 + 1 = 3724.
        return (hseconds > 50) ? total+1 : total;
    }
    public synchronized int getProgress() {
        if (currentTime > 0 && duration > 0) {
            // For example, currentTime 30 with duration 120 gives 25.0, which is truncated to 25.
            float progress = (float) currentTime / (float) duration * 100;
            return (int) progress;
        }
        return 0;
    }

    /**
     * True once ffmpeg has reported the input duration, so getProgress is a real percentage.
     */
    public synchronized boolean isDeterminate() {
        return duration > 0;
    }

    /**
     * Removes a single oldest line per add, so a list settles at maxLines entries; lowering
     * maxLines later shrinks it by only one line per add.
     */
    private void trimLines(LinkedList<String> list) {
        if (list.size() > maxLines) {
            list.removeFirst();
        }
    }
}
