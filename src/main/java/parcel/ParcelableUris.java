/*
 * Mutable holder of an ArrayList of Uris that can be passed through Intent extras as a Parcelable.
 * The list is written as a typed list and rebuilt with Uri's own CREATOR.
 */
package parcel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** The list of picked media Uris handed between screens under the "ParcelableUri" extra. */
public class ParcelableUris implements Parcelable {
    private ArrayList<Uri> uris;

    /**
     * Starts with an empty list, so getUris does not return null for a new instance.
     */
    public ParcelableUris() {
        this(new ArrayList<>());
    }

    public ParcelableUris(ArrayList<Uri> uris) {
        // Keeps the caller's list by reference, so later changes to it show through getUris.
        this.uris = uris;
    }

    protected ParcelableUris(Parcel in) {
        uris = in.createTypedArrayList(Uri.CREATOR);
    }

    public ArrayList<Uri> getUris() {
        return uris;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(uris);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableUris> CREATOR = new Creator<ParcelableUris>() {
        @Override
        public ParcelableUris createFromParcel(Parcel in) {
            return new ParcelableUris(in);
        }

        @Override
        public ParcelableUris[] newArray(int size) {
            return new ParcelableUris[size];
        }
    };
}
