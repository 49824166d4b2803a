/*
 * Describes a two-state button: a title and subtext for the default state, another pair for the
 * toggled state, a data string, and the current toggled flag, which setToggled can change. The
 * text and confirmation getters are aliases over the four title and subtext strings, each picking
 * the default or the toggled pair. Like the plain button option, it converts to and from JSON and
 * Android Parcels and sits inside YTServiceOption.
 */
package minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class YTToggleButtonServiceOption implements Parcelable{

    private String defaultTitle;
    private String toggledTitle;
    private String defaultSubText;
    private String toggledSubText;
    private String data;
    private boolean toggled;

    public YTToggleButtonServiceOption(){

    }
    public String getDefaultTitle() {
        return defaultTitle;
    }

    public String getToggledTitle() {
        return toggledTitle;
    }

    public String getDefaultSubText() {
        return defaultSubText;
    }

    public String getToggledSubText() {
        return toggledSubText;
    }

    public String getData() {
        return data;
    }

    // The action's data names it, e.g. "like_video".
    public String getIdentifier() {
        return data;
    }

    public String getDefaultText() {
        return defaultTitle;
    }

    public String getToggledText() {
        return toggledTitle;
    }

    /**
     * The confirm text for the toggled state is its subtext. getUntoggledConfirmText does the same
     * for the default state.
     */
    public String getToggledConfirmText() {
        return toggledSubText;
    }

    public String getUntoggledConfirmText() {
        return defaultSubText;
    }

    /**
     * Each state's confirm button text is that state's title, so this equals getToggledText, and
     * the untoggled version equals getDefaultText.
     */
    public String getToggledConfirmButtonText() {
        return toggledTitle;
    }

    public String getUntoggledConfirmButtonText() {
        return defaultTitle;
    }

    public boolean isToggled() {
        return toggled;
    }

    /**
     * Only this instance changes. The new state reaches JSON or a Parcel the next time it is
     * written.
     */
    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }


    public static final Creator<YTToggleButtonServiceOption> CREATOR = new Creator<YTToggleButtonServiceOption>() {
        @Override
        public YTToggleButtonServiceOption createFromParcel(Parcel in) {
            return new YTToggleButtonServiceOption(in);
        }

        @Override
        public YTToggleButtonServiceOption[] newArray(int size) {
            return new YTToggleButtonServiceOption[size];
        }
    };


    /**
     * The order must match writeToParcel exactly, with the flag read last as a single byte.
     */
    protected YTToggleButtonServiceOption(Parcel in) {
        defaultTitle = in.readString();
        toggledTitle = in.readString();
        defaultSubText = in.readString();
        toggledSubText = in.readString();
        data = in.readString();
        // Any nonzero byte reads as true, while writeToParcel writes only 1 or 0.
        toggled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultTitle);
        dest.writeString(toggledTitle);
        dest.writeString(defaultSubText);
        dest.writeString(toggledSubText);
        dest.writeString(data);
        dest.writeByte((byte) (toggled ? 1 : 0));
    }


    public void writeJson(JSONObject jsonObject) throws JSONException {

        jsonObject.put("defaultTitle", defaultTitle);
        jsonObject.put("toggledTitle", toggledTitle);
        jsonObject.put("defaultSubText", defaultSubText);
        jsonObject.put("toggledSubText", toggledSubText);
        jsonObject.put("data", data);
        // The flag is written under "isToggled", not "toggled", and the JSON constructor reads the
        // same key.
        jsonObject.put("isToggled", toggled);

    }

    public YTToggleButtonServiceOption(JSONObject jsonObject) {
        defaultTitle = jsonObject.optString("defaultTitle");
        toggledTitle = jsonObject.optString("toggledTitle");
        defaultSubText = jsonObject.optString("defaultSubText");
        toggledSubText = jsonObject.optString("toggledSubText");
        data = jsonObject.optString("data");
        // A missing "isToggled" reads as false.
        toggled = jsonObject.optBoolean("isToggled");
    }
}
