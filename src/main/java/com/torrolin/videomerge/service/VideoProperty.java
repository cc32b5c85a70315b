/*
 * Holds the parameters for two source videos and one destination. These cover source paths, sizes,
 * durations and frame times, output size, HDR flags and transfer types, overlay geometry, a
 * watermark flag, a play mode, audio and video info lists, and a nested list of further
 * VideoProperty objects. Callers set values one at a time through setters and read them through
 * getters, and no field is checked against or derived from another. The object is passed as a
 * Parcelable. writeToParcel emits every field in a fixed order, and the Parcel constructor reads
 * them back in exactly that order, with CREATOR joining the two.
 */
package com.torrolin.videomerge.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennotro.audioeditor.AudioInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoProperty implements Parcelable {


    private String source_Path1,source_Path2;
    private String dest_path;
    private int mode;
    /**
     * The two per-video durations start at 0 and read as 0 until set. total_duration is never
     * computed from them here.
     */
    private long total_duration,video1Duration=0,video2Duration=0;
    private int source_width1,source_height1;
    private int source_width2,source_height2;
    private int video_width,video_height;
    private long video1FrameTime, video2FrameTime;
    private ArrayList<AudioInfo> audioInfoArrayList;
    private ArrayList<VideoInfo> videoInfoArrayList;
    private PlayMode playMode;
    /**
     * Unlike the other fields this one is package-private. Its elements are parcelled recursively,
     * each by its own writeToParcel.
     */
    List<VideoProperty> videoPropertyList ;
    private boolean showWaterMark;
    /**
     * This starts at 0, as do the canvas and overlay values below, and a zero passes through a
     * parcel round trip unchanged.
     */
    private int container_width = 0;
    /**
     * These flags travel through the parcel as single bytes, 1 for true and 0 for false.
     */
    private boolean isHdrFirstVideo, isHdrSecondVideo;
    private int hdrFirstTransferType, hdrSecondTransferType;
    private int canvasWidth = 0, canvasHeight = 0;
    /**
     * No relation between these raw overlay values and the final ones on the next line is
     * enforced; each is stored and parcelled as given.
     */
    private float overlayRotation = 0, overlayWidth = 0, overlayHeight = 0, centerX = 0, centerY = 0;
    private float overlayFinalWidth = 0, overlayFinalHeight = 0, overlayFinaX = 0, overlayFinaY = 0;

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public ArrayList<AudioInfo> getAudioInfoArrayList() {
        return audioInfoArrayList;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public int getContainer_width() {
        return container_width;
    }

    public String getDest_path() {
        return dest_path;
    }

    public int getHdrFirstTransferType() {
        return hdrFirstTransferType;
    }

    public int getHdrSecondTransferType() {
        return hdrSecondTransferType;
    }

    public int getMode() {
        return mode;
    }

    public float getOverlayFinaX() {
        return overlayFinaX;
    }

    public float getOverlayFinaY() {
        return overlayFinaY;
    }

    public float getOverlayFinalHeight() {
        return overlayFinalHeight;
    }

    public float getOverlayFinalWidth() {
        return overlayFinalWidth;
    }

    public float getOverlayHeight() {
        return overlayHeight;
    }

    public float getOverlayRotation() {
        return overlayRotation;
    }

    public float getOverlayWidth() {
        return overlayWidth;
    }

    /**
     * playMode must have been set before this is called, because name() is called on it. It
     * returns the constant's name, while the setter takes the enum; PlayMode.valueOf turns the
     * result back into the enum.
     */
    public String getPlayMode() {
        return playMode.name();
    }

    public String getSource_Path1() {
        return source_Path1;
    }

    public String getSource_Path2() {
        return source_Path2;
    }

    public int getSource_height1() {
        return source_height1;
    }

    public int getSource_height2() {
        return source_height2;
    }

    public int getSource_width1() {
        return source_width1;
    }

    public int getSource_width2() {
        return source_width2;
    }

    public long getTotal_duration() {
        return total_duration;
    }

    public long getVideo1Duration() {
        return video1Duration;
    }

    public long getVideo1FrameTime() {
        return video1FrameTime;
    }

    public long getVideo2Duration() {
        return video2Duration;
    }

    public long getVideo2FrameTime() {
        return video2FrameTime;
    }

    public ArrayList<VideoInfo> getVideoInfoArrayList() {
        return videoInfoArrayList;
    }

    public List<VideoProperty> getVideoPropertyList() {
        return videoPropertyList;
    }

    public int getVideo_height() {
        return video_height;
    }

    public int getVideo_width() {
        return video_width;
    }

    public boolean isHdrFirstVideo() {
        return isHdrFirstVideo;
    }

    public boolean isHdrSecondVideo() {
        return isHdrSecondVideo;
    }

    public boolean isShowWaterMark() {
        return showWaterMark;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here.
     */
    public void setAudioInfoArrayList(ArrayList<AudioInfo> audioInfoArrayList) {
        this.audioInfoArrayList = audioInfoArrayList;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setContainer_width(int container_width) {
        this.container_width = container_width;
    }

    public void setDest_path(String dest_path) {
        this.dest_path = dest_path;
    }

    public void setHdrFirstTransferType(int hdrFirstTransferType) {
        this.hdrFirstTransferType = hdrFirstTransferType;
    }

    public void setHdrFirstVideo(boolean hdrFirstVideo) {
        isHdrFirstVideo = hdrFirstVideo;
    }

    public void setHdrSecondTransferType(int hdrSecondTransferType) {
        this.hdrSecondTransferType = hdrSecondTransferType;
    }

    public void setHdrSecondVideo(boolean hdrSecondVideo) {
        isHdrSecondVideo = hdrSecondVideo;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOverlayFinaX(float overlayFinaX) {
        this.overlayFinaX = overlayFinaX;
    }

    public void setOverlayFinaY(float overlayFinaY) {
        this.overlayFinaY = overlayFinaY;
    }

    public void setOverlayFinalHeight(float overlayFinalHeight) {
        this.overlayFinalHeight = overlayFinalHeight;
    }

    public void setOverlayFinalWidth(float overlayFinalWidth) {
        this.overlayFinalWidth = overlayFinalWidth;
    }

    public void setOverlayHeight(float overlayHeight) {
        this.overlayHeight = overlayHeight;
    }

    public void setOverlayRotation(float overlayRotation) {
        this.overlayRotation = overlayRotation;
    }

    public void setOverlayWidth(float overlayWidth) {
        this.overlayWidth = overlayWidth;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public void setShowWaterMark(boolean showWaterMark) {
        this.showWaterMark = showWaterMark;
    }

    public void setSource_Path1(String source_Path1) {
        this.source_Path1 = source_Path1;
    }

    public void setSource_Path2(String source_Path2) {
        this.source_Path2 = source_Path2;
    }

    public void setSource_height1(int source_height1) {
        this.source_height1 = source_height1;
    }

    public void setSource_height2(int source_height2) {
        this.source_height2 = source_height2;
    }

    public void setSource_width1(int source_width1) {
        this.source_width1 = source_width1;
    }

    public void setSource_width2(int source_width2) {
        this.source_width2 = source_width2;
    }

    public void setTotal_duration(long total_duration) {
        this.total_duration = total_duration;
    }

    public void setVideo1Duration(long video1Duration) {
        this.video1Duration = video1Duration;
    }

    public void setVideo1FrameTime(long video1FrameTime) {
        this.video1FrameTime = video1FrameTime;
    }

    public void setVideo2Duration(long video2Duration) {
        this.video2Duration = video2Duration;
    }

    public void setVideo2FrameTime(long video2FrameTime) {
        this.video2FrameTime = video2FrameTime;
    }

    public void setVideoInfoArrayList(ArrayList<VideoInfo> videoInfoArrayList) {
        this.videoInfoArrayList = videoInfoArrayList;
    }

    public void setVideoPropertyList(List<VideoProperty> videoPropertyList) {
        this.videoPropertyList = videoPropertyList;
    }

    public void setVideo_height(int video_height) {
        this.video_height = video_height;
    }

    public void setVideo_width(int video_width) {
        this.video_width = video_width;
    }

    /**
     * Checks the output size, not either source size. For example, 1920x1081 gives true because
     * 1081 % 2 is 1, and 1920x1080 gives false. An unset 0x0 also gives false, since 0 % 2 is 0.
     */
    public boolean isWidthHeightOdd(){
        if (video_width %2!=0 || video_height %2!=0)
            return true;
        else
            return false;
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and the Parcel constructor also passes
     * it to createTypedArrayList to rebuild the nested videoPropertyList.
     */
    public static final Creator<VideoProperty> CREATOR = new Creator<VideoProperty>() {
        @Override
        public VideoProperty createFromParcel(Parcel in) {
            return new VideoProperty(in);
        }

        @Override
        public VideoProperty[] newArray(int size) {
            return new VideoProperty[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of writes here is a contract with the Parcel constructor. Adding, removing or
        // reordering a field means making the same change there, or every later read picks up the
        // wrong bytes.
        parcel.writeString(source_Path1);
        parcel.writeString(source_Path2);
        parcel.writeString(dest_path);
        parcel.writeInt(mode);
        parcel.writeLong(total_duration);
        parcel.writeInt(source_width1);
        parcel.writeInt(source_height1);
        parcel.writeLong(video1Duration);
        parcel.writeInt(source_width2);
        parcel.writeInt(source_height2);
        parcel.writeLong(video2Duration);
        parcel.writeInt(video_width);
        parcel.writeInt(video_height);
        parcel.writeLong(video1FrameTime);
        parcel.writeLong(video2FrameTime);
        // writeTypedList writes a count and then each element; a null list is written as -1 and
        // read back as null.
        parcel.writeTypedList(audioInfoArrayList);
        parcel.writeTypedList(videoInfoArrayList);
        // The enum goes out by name, so playMode must be non-null here.
        parcel.writeString(playMode.name());
        // Each nested VideoProperty is written by this same method, so the nested objects must
        // also have playMode set.
        parcel.writeTypedList(videoPropertyList);
        // Booleans are written as one byte each, and the reader treats any nonzero byte as true.
        parcel.writeByte((byte) (showWaterMark ? 1 : 0));
        parcel.writeInt(container_width);
        parcel.writeByte((byte) (isHdrFirstVideo ? 1 : 0));
        parcel.writeByte((byte) (isHdrSecondVideo ? 1 : 0));
        parcel.writeInt(hdrFirstTransferType);
        parcel.writeInt(hdrSecondTransferType);
        parcel.writeInt(canvasWidth);
        parcel.writeInt(canvasHeight);
        parcel.writeFloat(overlayRotation);
        parcel.writeFloat(overlayWidth);
        parcel.writeFloat(overlayHeight);
        parcel.writeFloat(centerX);
        parcel.writeFloat(centerY);
        parcel.writeFloat(overlayFinalWidth);
        parcel.writeFloat(overlayFinalHeight);
        parcel.writeFloat(overlayFinaX);
        parcel.writeFloat(overlayFinaY);
    }

    /**
     * Every field keeps its default, and playMode stays null until setPlayMode is called.
     */
    public VideoProperty() {
    }

    /**
     * This constructor reads fields in exactly the order writeToParcel writes them; it does no
     * validation.
     */
    protected VideoProperty(Parcel in) {
        this.source_Path1 = in.readString();
        this.source_Path2 = in.readString();
        this.dest_path = in.readString();
        this.mode = in.readInt();
        this.total_duration = in.readLong();
        this.source_width1 = in.readInt();
        this.source_height1 = in.readInt();
        this.video1Duration = in.readLong();
        this.source_width2 = in.readInt();
        this.source_height2 = in.readInt();
        this.video2Duration = in.readLong();
        this.video_width = in.readInt();
        this.video_height = in.readInt();
        this.video1FrameTime = in.readLong();
        this.video2FrameTime = in.readLong();
        this.audioInfoArrayList = in.createTypedArrayList(AudioInfo.CREATOR);
        this.videoInfoArrayList = in.createTypedArrayList(VideoInfo.CREATOR);
        // valueOf throws IllegalArgumentException if the stored name does not match a constant of
        // PlayMode.
        this.playMode = PlayMode.valueOf(in.readString());
        // Reading recurses through CREATOR, which calls this constructor once for each nested
        // element.
        this.videoPropertyList = in.createTypedArrayList(VideoProperty.CREATOR);
        this.showWaterMark = in.readByte()!=0;
        this.container_width = in.readInt();
        this.isHdrFirstVideo = in.readByte()!=0;
        this.isHdrSecondVideo = in.readByte()!=0;
        this.hdrFirstTransferType = in.readInt();
        this.hdrSecondTransferType = in.readInt();
        this.canvasWidth = in.readInt();
        this.canvasHeight = in.readInt();
        this.overlayRotation = in.readFloat();
        this.overlayWidth = in.readFloat();
        this.overlayHeight = in.readFloat();
        this.centerX = in.readFloat();
        this.centerY = in.readFloat();
        this.overlayFinalWidth = in.readFloat();
        this.overlayFinalHeight = in.readFloat();
        this.overlayFinaX = in.readFloat();
        this.overlayFinaY = in.readFloat();
    }
}
