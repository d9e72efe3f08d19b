/*
 * Parcelable media-file entry whose identity is its path and whose natural order puts the newest
 * dateAdded first. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, with speed and volume between dateAdded and duration, or every later field is misread.
 */
package com.torvolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumFile implements Parcelable,Comparable<AlbumFile> {

    private String path;
    private String thumbnailPath;
    private String name;
    private long dateAdded;
    private long duration;
    private long size;
    private String mimeType;
    private int mediaType;
    private float speed;
    private float volume;
    private boolean selected;
    private boolean enabled;

    public AlbumFile() {
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when both paths are non-null and match; otherwise it falls back to Object
        // identity.
        if (obj != null && obj instanceof AlbumFile) {
            String objPath = ((AlbumFile) obj).getPath();
            if (path != null && objPath != null)
                return path.equals(objPath);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal non-null paths give equal hashes, and a null path uses the
        // identity hash.
        return path != null ? path.hashCode() : super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.name);
        dest.writeLong(this.dateAdded);
        dest.writeFloat(this.speed);
        dest.writeFloat(this.volume);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
        dest.writeString(this.mimeType);
        dest.writeInt(this.mediaType);
        // Each boolean travels as one byte, 1 for true; the reader counts any non-zero byte as
        // true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    protected AlbumFile(Parcel in) {
        this.path = in.readString();
        this.thumbnailPath = in.readString();
        this.name = in.readString();
        this.dateAdded = in.readLong();
        this.speed = in.readFloat();
        this.volume = in.readFloat();
        this.duration = in.readLong();
        this.size = in.readLong();
        this.mimeType = in.readString();
        this.mediaType = in.readInt();
        this.selected = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AlbumFile> CREATOR = new Parcelable.Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel source) {
            return new AlbumFile(source);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };

    @Override
    public int compareTo(AlbumFile o) {
        // Descending by dateAdded: a newer o gives a positive diff, so newer files sort first. The
        // long difference is clamped before the int cast; e.g. a diff of 3000000000 returns
        // 2147483647 instead of casting to a negative int.
        long diff = o.getDateAdded() - getDateAdded();
        if (diff > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else if (diff < -Integer.MAX_VALUE) {
            return -Integer.MAX_VALUE;
        } else {
            return (int) diff;
        }
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getPath() {
        return path;
    }
}
