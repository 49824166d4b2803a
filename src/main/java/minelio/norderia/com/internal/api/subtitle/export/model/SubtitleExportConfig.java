/*
 * Holds the input for SubtitleExportTask: the cues to write, plus a folder, base name and
 * extension that the task joins as folder/name.extension. It can be built directly or from JSON
 * and written back. The direct constructor keeps the given list by reference, so the task's edits
 * to cue text show through this config.
 */
package minelio.norderia.com.internal.api.subtitle.export.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleExportConfig {
    private List<Cue2> cues;
    private String outputFileLocation;
    private String outputFileName;
    private String outputFileExtension;

    public SubtitleExportConfig(List<Cue2> cues, String outputFileLocation, String outputFileName, String outputFileExtension) {
        this.cues = cues;
        this.outputFileLocation = outputFileLocation;
        this.outputFileName = outputFileName;
        this.outputFileExtension = outputFileExtension;
    }

    public List<Cue2> getCues() {
        return cues;
    }

    public String getOutputFileLocation() {
        return outputFileLocation;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public String getOutputFileExtension() {
        return outputFileExtension;
    }

    /**
     * A missing "cues" array leaves cues null, and entries that are not objects are skipped, so
     * the list may be shorter than the array. Missing strings read as empty.
     */
    public SubtitleExportConfig(JSONObject object) {
        JSONArray array = object.optJSONArray("cues");
        if (array != null) {
            cues = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                JSONObject j = array.optJSONObject(i);
                if (j != null) {
                    cues.add(new Cue2(j));
                }
            }
        }

        outputFileLocation = object.optString("outputFileLocation");
        outputFileName = object.optString("outputFileName");
        outputFileExtension = object.optString("outputFileExtension");
    }

    /**
     * cues is written only when non-null, so a null list reads back as null and an empty list as
     * an empty one.
     */
    public void toJson(JSONObject object) throws JSONException {
        if (cues != null) {
            JSONArray array = new JSONArray();
            for (Cue2 cue : cues) {
                JSONObject cueObject = new JSONObject();
                cue.toJson(cueObject);
                array.put(cueObject);
            }
            object.put("cues", array);
        }
        object.put("outputFileLocation", outputFileLocation);
        object.put("outputFileName", outputFileName);
        object.put("outputFileExtension", outputFileExtension);
    }
}
