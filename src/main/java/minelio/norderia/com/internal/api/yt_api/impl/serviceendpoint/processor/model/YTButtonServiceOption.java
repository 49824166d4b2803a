/*
 * Describes a single-action button with a title, subtext, icon and data string, and moves it
 * between JSON and Android Parcels. Several getters are aliases: the identifier reads the data,
 * the text and the confirm button text read the title, and the confirm text reads the subtext. It
 * is nested inside YTServiceOption, which writes and reads it through both formats.
 */
package minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class YTButtonServiceOption implements Parcelable{

    private String title;
    private String subtext;
    private String icon;
    private String data;

    public YTButtonServiceOption(){

    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getSubtext() {
        return subtext;
    }

    // The action's data names it, e.g. "add_to_watch_later".
    public String getIdentifier() {
        return data;
    }

    public String getText() {
        return title;
    }

    // The question asked before the action runs.
    public String getConfirmText() {
        return subtext;
    }

    /**
     * Returns the same title as getText.
     */
    public String getConfirmButtonText() {
        return title;
    }


    public static final Creator<YTButtonServiceOption> CREATOR = new Creator<YTButtonServiceOption>() {
        @Override
        public YTButtonServiceOption createFromParcel(Parcel in) {
            return new YTButtonServiceOption(in);
        }

        @Override
        public YTButtonServiceOption[] newArray(int size) {
            return new YTButtonServiceOption[size];
        }
    };



    /**
     * Fields are read in the same order writeToParcel writes them. Changing one order without the
     * other shifts every later string into the wrong field.
     */
    protected YTButtonServiceOption(Parcel in) {
        title = in.readString();
        subtext = in.readString();
        icon = in.readString();
        data = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtext);
        dest.writeString(icon);
        dest.writeString(data);
    }

    /**
     * Key names match those read by the JSON constructor, so a written object can be parsed back
     * by it.
     */
    public void writeJson(JSONObject jsonObject) throws JSONException {

        jsonObject.put("title", title);
        jsonObject.put("subtext", subtext);
        jsonObject.put("icon", icon);
        jsonObject.put("data", data);
    }

    public YTButtonServiceOption(JSONObject jsonObject) {
        // Missing keys become empty strings, not null.
        title = jsonObject.optString("title");
        subtext = jsonObject.optString("subtext");
        icon = jsonObject.optString("icon");
        data = jsonObject.optString("data");
    }
}
