/*
 * Pairs an Uploader with a list of YTServiceOption entries and carries the pair through Android
 * Parcels and JSON. Either part may be null: the no-argument constructor leaves both null, and the
 * JSON constructor leaves each null when its key is absent. toJson then omits that key. The
 * Uploader travels as a nested Parcelable or JSON object, and the options as a typed list or JSON
 * array.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploaderWithOptionsWrapper implements Parcelable {

    public static final Creator<UploaderWithOptionsWrapper> CREATOR = new Creator<UploaderWithOptionsWrapper>() {
        @Override
        public UploaderWithOptionsWrapper createFromParcel(Parcel parcel) {
            return new UploaderWithOptionsWrapper(parcel);
        }

        @Override
        public UploaderWithOptionsWrapper[] newArray(int i) {
            return new UploaderWithOptionsWrapper[i];
        }
    };
    private Uploader uploader;
    private List<YTServiceOption> options;

    public UploaderWithOptionsWrapper(Uploader uploader, List<YTServiceOption> options){
        this.uploader = uploader;
        this.options = options;
    }

    public UploaderWithOptionsWrapper() {

    }

    protected UploaderWithOptionsWrapper(Parcel in) {
        // Reads in the order that writeToParcel writes: the uploader first, then the options. The
        // Uploader class loader lets the nested Parcelable be instantiated.
        uploader = in.readParcelable(Uploader.class.getClassLoader());
        options = in.createTypedArrayList(YTServiceOption.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(uploader, flags);
        parcel.writeTypedList(options);
    }

    public Uploader getUploader() {
        return uploader;
    }

    /**
     * getItems and getData return the same Uploader as getUploader.
     */
    public Uploader getItems() {
        return uploader;
    }

    public Uploader getData() {
        return uploader;
    }

    public List<YTServiceOption> getOptions() {
        return options;
    }

    public UploaderWithOptionsWrapper(JSONObject object){
        JSONObject uploaderObj = object.optJSONObject("uploader");
        // The nested object goes through Uploader's JSON constructor, which does not run its id
        // and URL checks.
        uploader = uploaderObj == null ? null : new Uploader(uploaderObj);
        JSONArray optionsArr = object.optJSONArray("options");
        if(optionsArr != null){
            options = new ArrayList<>();
            for(int i = 0; i<optionsArr.length(); i++){
                // Option entries that are not JSON objects are dropped.
                JSONObject obj = optionsArr.optJSONObject(i);
                if(obj != null){
                    options.add(new YTServiceOption(obj));
                }
            }
        }
    }

    public void toJson(JSONObject object) throws JSONException {
        if(uploader != null) {
            JSONObject uploaderObj = new JSONObject();
            uploader.toJson(uploaderObj);
            object.put("uploader", uploaderObj);
        }
        if(options != null){
            JSONArray optionsArr = new JSONArray();
            for(YTServiceOption option: options){
                JSONObject obj = new JSONObject();
                // Options serialize through writeJson, while the uploader uses toJson.
                option.writeJson(obj);
                optionsArr.put(obj);
            }
            object.put("options", optionsArr);
        }
    }
}
