/*
 * Holds one clip's source path, display name, start, end and crop times, enable flag, video size
 * and media flags, and carries them between Android components through Parcel. writeToParcel and
 * the protected Parcel constructor are a matched pair: fields are written and read in one fixed
 * order with the same types. Adding, removing or reordering a field in one without the other
 * shifts every later value. CREATOR is how the platform rebuilds an instance from a parcel, for
 * example after the list adapter puts one in a Bundle for the trimming screen.
 */
package com.fennotro.audioeditor;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioInfo implements Parcelable {
    /**
     * Stays -1 until setId is called, and is written to the parcel like any other field.
     */
    private int id = -1;
    private String path ="";
    private String audioName ="";
    /**
     * The list row formats startTime and endTime with ItemViewHolder.formatTime, which reads them
     * as milliseconds. It uses cropEndTime minus cropStartTime as the seekbar's gap.
     */
    private long startTime=0, endTime=0, cropStartTime=0, duration=0, cropEndTime=0, startAudioTime=0;
    /**
     * An int rather than a boolean: the adapter stores 1 when the row's checkbox is checked and 0
     * when it is cleared. The row treats any value other than 1 as disabled.
     */
    private int isEnable = 1;
    private int videoWidth =-1, videoHeight=-1;
    /**
     * The list row uses this flag to choose between showing the select checkbox and showing the
     * delete button.
     */
    private boolean isVideo =false;
    private boolean showInfo= true;
    private boolean hasAudio = true;
    private long videoFrameTime = 0, videoDuration = 0 , audioDuration = 0;
    private boolean isHdr =false;

    public AudioInfo() {

    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getAudioName() {
        return audioName;
    }

    public long getCropEndTime() {
        return cropEndTime;
    }

    public long getCropStartTime() {
        return cropStartTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getStartAudioTime() {
        return startAudioTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int isEnable() {
        return isEnable;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setCropEndTime(long cropEndTime) {
        this.cropEndTime = cropEndTime;
    }

    public void setCropStartTime(long cropStartTime) {
        this.cropStartTime = cropStartTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEnable(int enable) {
        isEnable = enable;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public void setStartAudioTime(long startAudioTime) {
        this.startAudioTime = startAudioTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getVideoFrameTime() {
        return videoFrameTime;
    }

    public void setVideoFrameTime(long videoFrameTime) {
        this.videoFrameTime = videoFrameTime;
    }

    public boolean isHdr() {
        return isHdr;
    }

    public void setHdr(boolean hdr) {
        isHdr = hdr;
    }

    /**
     * Used by the platform to rebuild instances from a parcel; newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only ints, longs, strings and bytes, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as single bytes of 1 or 0. The constructor below must read the same nineteen
     * values in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(audioName);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(cropStartTime);
        dest.writeLong(duration);
        dest.writeLong(cropEndTime);
        dest.writeLong(startAudioTime);
        dest.writeInt(isEnable);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeByte((byte) (showInfo ? 1 : 0));
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeLong(videoDuration);
        dest.writeLong(audioDuration);
        dest.writeLong(videoFrameTime);
        dest.writeByte((byte) (isHdr ? 1 : 0));
    }

    /**
     * Reads the fields back in writeToParcel's order, and any byte other than 0 becomes true. A
     * path or name written as null comes back as null rather than the empty default.
     */
    protected AudioInfo(Parcel in){
        id = in.readInt();
        path = in.readString();
        audioName = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        cropStartTime = in.readLong();
        duration = in.readLong();
        cropEndTime = in.readLong();
        startAudioTime = in.readLong();
        isEnable = in.readInt();
        isVideo = in.readByte() != 0;
        showInfo = in.readByte() != 0;
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        hasAudio = in.readByte() != 0;
        videoDuration = in.readLong();
        audioDuration = in.readLong();
        videoFrameTime  = in.readLong();
        isHdr = in.readByte() != 0;
    }

}
