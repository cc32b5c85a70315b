/*
 * Carries one input video's path, a frame time and two HDR fields between Android components as a
 * Parcelable.
 */
package com.torrolin.videomerge.service;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
    /**
     * Defaults apply only to the no-argument constructor. The Parcel constructor overwrites them,
     * and readString can yield null.
     */
    private String path = "";
    private long videoFrameTime = 0;
    private boolean hdrVideo;
    private int hdrTransferType;


    public int getHdrTransferType() {
        return hdrTransferType;
    }


    public String getPath() {
        return path;
    }

    public long getVideoFrameTime() {
        return videoFrameTime;
    }

    public boolean isHdrVideo() {
        return hdrVideo;
    }

    public void setHdrTransferType(int hdrTransferType) {
        this.hdrTransferType = hdrTransferType;
    }

    public void setHdrVideo(boolean hdrVideo) {
        this.hdrVideo = hdrVideo;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideoFrameTime(long videoFrameTime) {
        this.videoFrameTime = videoFrameTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order path, long, byte, int, and the Parcel constructor must
        // read them in that same order.
        dest.writeString(path);
        dest.writeLong(videoFrameTime);
        // The boolean travels as a byte; any nonzero value reads back as true.
        dest.writeByte((byte) (hdrVideo ? 1 : 0));
        dest.writeInt(hdrTransferType);
    }

    public VideoInfo() {
    }

    public VideoInfo(Parcel in) {
        this.path = in.readString();
        this.videoFrameTime = in.readLong();
        this.hdrVideo = in.readByte() != 0;
        this.hdrTransferType = in.readInt();
    }

    /**
     * Parcel uses this to rebuild instances, for example when one is read from an Intent extra.
     */
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
