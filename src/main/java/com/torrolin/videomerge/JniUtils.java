/*
 * Bridges Java callers to functions in the native library loaded by the static initializer. Every
 * public static method except printCyberLogJni forwards its arguments unchanged to a private
 * native counterpart and returns what it gives back. printCyberLogJni first resolves a watermark
 * width and image file, then hands that file path to native code together with the FFmpeg instance
 * and its response handler. Two instance getBytes overloads read a raw resource into a byte array,
 * and isRectContainsPoint turns an android.graphics.Rect hit test into 1 or 0.
 */
package com.torrolin.videomerge;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.fennotro.audioeditor.AudioInfo;
import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.torrolin.videomerge.service.VideoInfo;
import com.torrolin.videomerge.service.VideoProperty;

import java.io.InputStream;

import video.VideoMode;

import logging.ErrorLogger;

/**
 * Thin static wrappers over functions in 'native-lib'. They only pass arguments through, except
 * printCyberLogJni, which first writes a watermark image as a PNG file.
 */
public class JniUtils {

    // Loads the 'native-lib' library.
    static {
        // Runs once when the class is initialized, so each native method is bound before any
        // wrapper can run. If the library cannot be loaded, class initialization fails and no
        // member of this class can be used.
        System.loadLibrary("native-lib");
    }

    // function to call native jni function
    public static String stringFromJni(Context context) {
        return stringFromJNI(context);
    }
    /**
     * The two overloads choose the native lookup by resource name or by integer id, and the
     * returned bytes come straight from native code.
     */
    public static byte[] decryptResourceJni(Context context, String arrName) {
        return decryptResByNameJNI(context, arrName);
    }
    public static byte[] decryptResourceJni(Context context, int arrName) {
        return decryptResByIdJNI(context, arrName);
    }
    public static int[] getInputDimensionsJni(Context context, int style, int width1, int height1, int width2, int height2, int canvasWidth, int canvasHeight){
        return getInputDimensionsJNI(context, style,width1, height1, width2, height2, canvasWidth, canvasHeight);
    };
    public static int[] getInputDimensionsWithoutBlackBarsJni(Context context, int style, int width1, int height1, int width2, int height2){
        return getInputDimensionsWithoutBlckBarsJNI(context, style,width1, height1, width2, height2);
    };
    public static int getRealRotationJni(int rotation){
        return getRealRotationJNI(rotation);
    }
    /**
     * The watermark width is resolved first. In VideoMode.FULL_WIDTH the caller's givenWidth is
     * replaced by the video width from videoProperty, so a caller passing 720 for a 1080-wide
     * video gets a 1080-wide watermark. In any other mode givenWidth is used as passed.
     */
    public static void printCyberLogJni(Context context,  VideoProperty videoProperty, FFmpeg ffmpeg, ExecuteBinaryResponseHandler ffmpegExecuteAsyncCommandHandler, String logLabel, boolean isWatermarkEnabled, int givenWidth){
        Log.d("ishdr", videoProperty.isHdrFirstVideo() + "" + videoProperty.isHdrSecondVideo());
        String watermarkPath = "";
        if(isWatermarkEnabled){

            if(videoProperty.getMode()==VideoMode.FULL_WIDTH){
                givenWidth = videoProperty.getVideo_width();
            }
            watermarkPath = ImageUtil.createWatermarkBitmap(context,givenWidth);
            // A null or empty path from createWatermarkBitmap falls back to a blank watermark of
            // the same width instead of passing the empty result on.
            if (watermarkPath==null||watermarkPath.isEmpty()){
                watermarkPath = ImageUtil.createBlankWatermarkBitmap(context, givenWidth);
            }
        }
        else{
            if(videoProperty.getMode()==VideoMode.FULL_WIDTH){
                givenWidth = videoProperty.getVideo_width();
            }
            // With the watermark disabled, a blank watermark file is still created rather than the
            // argument being left empty.
            watermarkPath = ImageUtil.createBlankWatermarkBitmap(context, givenWidth);
        }
        Log.d("ishdrafter",videoProperty.isHdrFirstVideo()+"  "+videoProperty.isHdrSecondVideo());

        // The HDR flags are logged before and after the watermark step. Then everything, including
        // the resolved path, goes to the native side, and this method itself returns nothing.
        printCyberLogJNI( context,  videoProperty,  ffmpeg,  ffmpegExecuteAsyncCommandHandler,logLabel, watermarkPath);
    }

    public static FFmpeg printLogJni (Context context, FFmpeg ffmpeg, String logLabel){
        return  printLogJNI(context,  ffmpeg, logLabel);
    }
    public static int[] getResizeDimensJni(Context context, float inputWidth, float inputHeight, float givenWidth, float givenHeight){
        return getResizeDimensJNI(context, inputWidth, inputHeight,givenWidth, givenHeight);
    }
    public static int getCurrentGridJni( int layoutPosition, int gridWidth, int gridHeight, int aspectRatioType){
        return getCurrentGridJNI( layoutPosition,gridWidth, gridHeight, aspectRatioType);
    }

    public static int[] getNewXYJni(int currentVideoCanvasPosition, int[] widths, int[] heights, int[] positions){
        return getNewXYJNI( currentVideoCanvasPosition,widths, heights, positions);
    }

    public static String[] multiAudioVideoLoopCommand(Context context, long totalDurationMs,
                                                      AudioInfo[] audioArr, VideoProperty videoProperty,
                                                      VideoInfo[] videoArr, String outputPath, String watermarkPath) {
        return multiAudioVideoLoopCommandJNI(context,totalDurationMs, audioArr, videoProperty, videoArr, outputPath,watermarkPath);
    }
    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */

    private static native String stringFromJNI(Context context);
    private static native byte[] decryptResByNameJNI(Context context, String arrName);
    private static native byte[] decryptResByIdJNI(Context context, int arrName);
    private static native int[] getInputDimensionsJNI(Context context, int style, int width1, int height1, int width2, int height2, int canvasWidth, int canvasHeight);
    private static native int[] getInputDimensionsWithoutBlckBarsJNI(Context context, int style, int width1, int height1, int width2, int height2);
    private static native int getRealRotationJNI(int rotation);
    private static native void printCyberLogJNI(Context context,VideoProperty videoProperty, FFmpeg ffmpeg, ExecuteBinaryResponseHandler ffmpegExecuteAsyncCommandHandler, String logLabel, String watermarkPath);
    private static native FFmpeg printLogJNI(Context context, FFmpeg ffmpeg, String logLabel);
    private static native int[] getResizeDimensJNI(Context context, float inputWidth, float inputHeight, float width, float height);
    private static native int getCurrentGridJNI(int layoutPosition, int videoWidth, int videoHeight, int canvasSize);
    private static native int[] getNewXYJNI(int currentVideoCanvasPosition, int[] widths, int[] heights, int[] positions);
    private static native String[] multiAudioVideoLoopCommandJNI(Context context, long totalDurationMs,
                                                                 AudioInfo[] audioArr, VideoProperty videoProperty,
                                                                 VideoInfo[] videoArr, String outputPath, String watermarkPath);

    /**
     * Looks the name up as a "raw" resource in the app's own package. An unknown name yields id 0,
     * which makes openRawResource throw. Any exception is printed and reported through
     * ErrorLogger, so callers always get an array (empty if the resource could not be opened) and
     * never null.
     */
    public byte[] getBytes(Context context, String name) {
        byte[] buffer = new byte[0];
        try {
            int resouceId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            try (InputStream inputStream = context.getResources().openRawResource(resouceId)) {
                buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.recordException(e, "Exception");
        }
        return buffer;
    }
    /**
     * Same as the name overload, but it takes the resource id directly, so no identifier lookup
     * happens. An invalid id throws inside the try, and the empty array is returned.
     */
    public byte[] getBytes(Context context, int name) {
        byte[] buffer = new byte[0];
        try {
            try (InputStream inputStream = context.getResources().openRawResource((name))) {
                buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.recordException(e, "Exception");

        }
        return buffer;
    }
    /**
     * The arguments are left, top, right, bottom, then the point's x and y. Rect.contains counts
     * the left and top edges as inside but not the right and bottom, and an empty rect contains
     * nothing. For Rect(0, 0, 100, 50), point (99, 49) gives 1 while (100, 10) gives 0.
     */
    public int isRectContainsPoint(int first, int second, int third, int fourth, int fifth, int sixth){
        Rect rect =  new Rect(first, second, third, fourth);
        if (rect.contains(fifth, sixth)) { return 1;}
        else {
            return 0;}
    }
}
