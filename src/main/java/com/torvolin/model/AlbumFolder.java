/*
 * Parcelable folder with a name, a selected flag and a list of AlbumFile entries. The list is
 * written with writeTypedList and rebuilt with AlbumFile.CREATOR, so each entry uses AlbumFile's
 * own parcel format; name, list and flag must be read back in the order they are written.
 */
package com.torvolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumFolder implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.files);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public AlbumFolder() {
    }

    protected AlbumFolder(Parcel in) {
        this.name = in.readString();
        this.files = in.createTypedArrayList(AlbumFile.CREATOR);
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AlbumFolder> CREATOR = new Parcelable.Creator<AlbumFolder>() {
        @Override
        public AlbumFolder createFromParcel(Parcel source) {
            return new AlbumFolder(source);
        }

        @Override
        public AlbumFolder[] newArray(int size) {
            return new AlbumFolder[size];
        }
    };

    private String name;
    /**
     * Starts empty rather than null, so a new folder parcels as an empty list.
     */
    private ArrayList<AlbumFile> files = new ArrayList<>();
    private boolean selected;


}
