// Stand-in for the image picker library's com.nguyenhoanglam.imagepicker.model.Image (outside
// library that no registry serves; not the real one): written from this app's callers.
package com.nguyenhoanglam.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture from the device's media store, as the picker hands it back.
 */
public class Image implements Parcelable {

    private final long id;
    private final String path;

    public Image(long id, String path) {
        this.id = id;
        this.path = path;
    }

    protected Image(Parcel in) {
        this.id = in.readLong();
        this.path = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
