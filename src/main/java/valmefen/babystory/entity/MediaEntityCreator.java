/*
 * Rebuilds a MediaEntity from a Parcel by reading its eight fields in a fixed order, and allocates
 * typed arrays for Parcelable bulk reads.
 */
package valmefen.babystory.entity;

import android.os.Parcel;
import android.os.Parcelable;

class MediaEntityCreator implements Parcelable.Creator {

    @Override
    public MediaEntity createFromParcel(Parcel in) {
        MediaEntity obj = new MediaEntity();
        // The order of the int and string reads must match the write side exactly, or every later
        // field gets a shifted value.
        obj.id = in.readInt();
        obj.title = in.readString();
        obj.url = in.readString();
        obj.duration = in.readInt();
        obj.author = in.readString();
        obj.imageUrl = in.readString();
        obj.type = in.readInt();
        obj.localPath = in.readString();
        return obj;
    }

    @Override
    public MediaEntity[] newArray(int size) {
        return new MediaEntity[size];
    }
}
