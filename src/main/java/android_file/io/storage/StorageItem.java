package android_file.io.storage;

import android.os.Parcel;
import android.os.Parcelable;

import android_file.io.LocalFile;

/**
 * A storage volume of the device: its root directory, a label to show and its type.
 */
public class StorageItem implements Parcelable {
    public static final int TYPE_INTERNAL = 1;
    public static final int TYPE_REMOVABLE = 2;

    private final LocalFile rootDirectory;
    private final String label;
    private final int type;

    public StorageItem(LocalFile rootDirectory, String label, int type) {
        this.rootDirectory = rootDirectory;
        this.label = label;
        this.type = type;
    }

    public LocalFile getRootDirectory() {
        return rootDirectory;
    }

    public String getTitle() {
        return label;
    }

    /**
     * {@link #TYPE_INTERNAL} for the primary shared storage, {@link #TYPE_REMOVABLE} for a card.
     */
    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageItem && type == ((StorageItem) other).type
                && rootDirectory.equals(((StorageItem) other).rootDirectory);
    }

    @Override
    public int hashCode() {
        return rootDirectory.hashCode() * 31 + type;
    }

    /**
     * Parcelled as the root path, the label and the type, so a page fragment can take it as an argument.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rootDirectory.getAbsolutePath());
        dest.writeString(label);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StorageItem> CREATOR = new Creator<StorageItem>() {
        @Override
        public StorageItem createFromParcel(Parcel in) {
            return new StorageItem(new LocalFile(in.readString()), in.readString(), in.readInt());
        }

        @Override
        public StorageItem[] newArray(int size) {
            return new StorageItem[size];
        }
    };
}
