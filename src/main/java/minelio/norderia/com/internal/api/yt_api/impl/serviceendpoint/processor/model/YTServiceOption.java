/*
 * Bundles an optional plain button option, an optional toggle option and an integer type, and
 * converts the bundle to and from JSON and Android Parcels. Each format delegates to the nested
 * option classes, so their own JSON and Parcel code decides the inner layout. Both nested options
 * can be set, just one, or neither, and the type is read and written independently of which is
 * present. ServiceResult creates it from a reply, and the request wrappers write it back under
 * "option".
 */
package minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class YTServiceOption implements Parcelable{

    private YTButtonServiceOption buttonServiceOption;
    private YTToggleButtonServiceOption toggleButtonServiceOption;
    private int type;


    public YTButtonServiceOption getButtonServiceOption() {
        return buttonServiceOption;
    }

    public YTToggleButtonServiceOption getToggleButtonServiceOption() {
        return toggleButtonServiceOption;
    }

    public int getType() {
        return type;
    }


    public static final Creator<YTServiceOption> CREATOR = new Creator<YTServiceOption>() {
        @Override
        public YTServiceOption createFromParcel(Parcel in) {
            return new YTServiceOption(in);
        }

        @Override
        public YTServiceOption[] newArray(int size) {
            return new YTServiceOption[size];
        }
    };

    /**
     * The read order must match writeToParcel: the button, then the toggle, then the type.
     */
    protected YTServiceOption(Parcel in) {
        buttonServiceOption = in.readParcelable(YTButtonServiceOption.class.getClassLoader());
        toggleButtonServiceOption = in.readParcelable(YTToggleButtonServiceOption.class.getClassLoader());
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null and writes a marker that readParcelable turns back into
        // null, so an absent option survives the round trip.
        dest.writeParcelable(buttonServiceOption, flags);
        dest.writeParcelable(toggleButtonServiceOption, flags);
        dest.writeInt(type);
    }

    public void writeJson(JSONObject jsonObject) throws JSONException {

       // Each nested option is written only when set, so an absent one leaves its key out, and the
       // JSON constructor reads it back as null.
       if(buttonServiceOption != null){
           JSONObject option = new JSONObject();
           buttonServiceOption.writeJson(option);
           jsonObject.put("buttonServiceOption", option);
       }
       if(toggleButtonServiceOption != null){
           JSONObject option = new JSONObject();
           toggleButtonServiceOption.writeJson(option);
           jsonObject.put("toggleButtonServiceOption", option);
       }

       // The type is always written, and the JSON constructor falls back to 0 when the key is
       // absent.
       jsonObject.put("type", type);
    }

    public YTServiceOption(JSONObject jsonObject) {
        JSONObject option = jsonObject.optJSONObject("buttonServiceOption");
        buttonServiceOption = option == null ? null : new YTButtonServiceOption(option);

        option = jsonObject.optJSONObject("toggleButtonServiceOption");
        toggleButtonServiceOption = option == null ? null : new YTToggleButtonServiceOption(option);

        type = jsonObject.optInt("type");
    }
}
