/*
 * Immutable record of a picked audio file that can travel in an Intent or Bundle as a Parcelable.
 * writeToParcel writes path, duration and name in that order, and the Parcel constructor reads
 * them back in the same order. CREATOR is what the framework calls to rebuild instances and arrays
 * on the receiving side.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio file picked in SelectAudio: its path, duration in milliseconds and display name.
 */
public class AudioSelectionResult implements Parcelable {
    private final String path;
    private final long duration;
    private final String name;

    public AudioSelectionResult(String path, long duration, String name) {
        this.path = path;
        this.duration = duration;
        this.name = name;
    }

    /**
     * Reads must match writeToParcel exactly (string, long, string); changing the order on one
     * side only would put values into the wrong fields.
     */
    protected AudioSelectionResult(Parcel in) {
        path = in.readString();
        duration = in.readLong();
        name = in.readString();
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioSelectionResult> CREATOR = new Creator<AudioSelectionResult>() {
        @Override
        public AudioSelectionResult createFromParcel(Parcel in) {
            return new AudioSelectionResult(in);
        }

        @Override
        public AudioSelectionResult[] newArray(int size) {
            return new AudioSelectionResult[size];
        }
    };
}
