/*
 * Rebuilds a Download from a Parcel by reading its six fields in a fixed order, and allocates
 * typed arrays for Parcelable bulk reads.
 */
package valmefen.babystory.entity;

import android.os.Parcel;
import android.os.Parcelable;

class DownloadCreator implements Parcelable.Creator {

    @Override
    public Download createFromParcel(Parcel in) {
        Download download = new Download();
        // The reads must follow the order the fields were written; one mismatch shifts every later
        // field into the wrong slot.
        download.url = in.readString();
        download.title = in.readString();
        download.saveAs = in.readString();
        download.total = in.readInt();
        download.progress = in.readInt();
        download.state = in.readInt();
        return download;
    }

    @Override
    public Download[] newArray(int size) {
        return new Download[size];
    }
}
