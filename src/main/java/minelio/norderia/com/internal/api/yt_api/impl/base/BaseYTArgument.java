/*
 * Base for request arguments that carry an optional OverrideRestrictedMode. Subclasses write it
 * into their JSON, and it is the only field this class sends through a Parcel.
 */
package minelio.norderia.com.internal.api.yt_api.impl.base;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseYTArgument implements Parcelable{

    /**
     * Stays null unless a subclass or the Parcel constructor sets it. Subclasses leave the JSON
     * key out when it is null.
     */
    protected OverrideRestrictedMode overrideRestrictedMode;

    public BaseYTArgument() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.overrideRestrictedMode, flags);
    }

    protected BaseYTArgument(Parcel in) {
        this.overrideRestrictedMode = in.readParcelable(OverrideRestrictedMode.class.getClassLoader());
    }

    public static final Creator<BaseYTArgument> CREATOR = new Creator<BaseYTArgument>() {
        @Override
        public BaseYTArgument createFromParcel(Parcel source) {
            return new BaseYTArgument(source);
        }

        @Override
        public BaseYTArgument[] newArray(int size) {
            return new BaseYTArgument[size];
        }
    };
}
