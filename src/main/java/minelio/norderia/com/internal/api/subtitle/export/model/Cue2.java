/*
 * Holds one subtitle cue with a JSON round trip. The cue has its text, start and end times, and
 * layout values for alignment, line, position, size and window colour. Every field but text is
 * final; text stays writable because SubtitleExportTask trims and deduplicates it in place.
 */
package minelio.norderia.com.internal.api.subtitle.export.model;

import android.text.Layout;

import org.json.JSONException;
import org.json.JSONObject;

public class Cue2 {
    public final Layout.Alignment alignment;
    public String text;
    public final long startTime;
    public final long endTime;
    public final float linePosition;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final int positionAnchor;
    public final float size;
    public final boolean windowColorSet;
    public final int windowColor;

    public Cue2(String text, Layout.Alignment alignment, float linePosition, int lineType, int lineAnchor, float position, int positionAnchor, float size, boolean windowColorSet, int windowColor, long startTime, long endTime) {
        this.text = text;
        this.alignment = alignment;
        this.linePosition = linePosition;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.size = size;
        this.windowColorSet = windowColorSet;
        this.windowColor = windowColor;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Missing keys give 0 for the times and ints, false for the flag, the empty string for text,
     * and NaN for the three float fields.
     */
    public Cue2(JSONObject object) {
        this.startTime = object.optLong("startTime");
        this.endTime = object.optLong("endTime");
        this.text = object.optString("text");
        int i = object.optInt("textAlignment", -1);
        // Alignment travels as its enum ordinal, with -1 standing for null. Any other value
        // outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException here.
        this.alignment = i == -1 ? null : Layout.Alignment.values()[i];
        this.linePosition = (float) object.optDouble("line");
        this.lineType = object.optInt("lineType");
        this.lineAnchor = object.optInt("lineAnchor");
        this.position = (float) object.optDouble("position");
        this.positionAnchor = object.optInt("positionAnchor");
        this.size = (float) object.optDouble("size");
        this.windowColorSet = object.optBoolean("windowColorSet");
        this.windowColor = object.optInt("windowColor");
    }

    /**
     * Two keys differ from their field names: "line" holds linePosition and "textAlignment" holds
     * alignment. Both must match the JSON constructor.
     */
    public void toJson(JSONObject object) throws JSONException {
        object.put("startTime", startTime);
        object.put("endTime", endTime);
        object.put("text", text);
        object.put("textAlignment", alignment == null ? -1 : alignment.ordinal());
        object.put("line", linePosition);
        object.put("lineType", (lineType));
        object.put("lineAnchor", (lineAnchor));
        object.put("position", position);
        object.put("positionAnchor", (positionAnchor));
        object.put("size", size);
        object.put("windowColorSet", windowColorSet);
        object.put("windowColor", windowColor);
    }
}
