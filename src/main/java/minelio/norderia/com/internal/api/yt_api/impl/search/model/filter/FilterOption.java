/*
 * Holds one filter choice read from a JSON object: a name, an application string and three flags.
 */
package minelio.norderia.com.internal.api.yt_api.impl.search.model.filter;

import org.json.JSONObject;

public class FilterOption {

    private String name;
    private String applicationInfo;
    private boolean enabled;
    private boolean selected;
    private boolean removable;

    public FilterOption(){

    }
    public FilterOption(JSONObject raw) {
        // Missing keys give empty strings and false flags rather than null, because optString and
        // optBoolean fall back to those. Only the no-argument constructor leaves the strings null.
        name = raw.optString("name");
        applicationInfo = raw.optString("applicationInfo");
        enabled = raw.optBoolean("enabled");
        selected = raw.optBoolean("selected");
        removable = raw.optBoolean("removable");
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getApplicationInfo() {
        return applicationInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isRemovable() {
        return removable;
    }
}
