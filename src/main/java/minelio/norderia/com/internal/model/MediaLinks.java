/*
 * Plain holder for a primary and a secondary URL, each also kept as a list of URLs. Setters store
 * the given values as they are, with no copying or validation, so getPrimaryUrls returns the very
 * list that was passed to setPrimaryUrls.
 */
package minelio.norderia.com.internal.model;

import java.util.ArrayList;

public class MediaLinks {
    private String primaryUrl;
    private String secondaryUrl;
    private ArrayList<String> primaryUrls;
    private ArrayList<String> secondaryUrls;

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public void setPrimaryUrl(String primaryUrl) {
        this.primaryUrl = primaryUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public void setSecondaryUrl(String secondaryUrl) {
        this.secondaryUrl = secondaryUrl;
    }

    public ArrayList<String> getPrimaryUrls() {
        return primaryUrls;
    }

    public void setPrimaryUrls(ArrayList<String> primaryUrls) {
        this.primaryUrls = primaryUrls;
    }

    public void setSecondaryUrls(ArrayList<String> secondaryUrls) {
        this.secondaryUrls = secondaryUrls;
    }
}
