/*
 * Renders watermark images into the app cache and builds, logs and starts ffmpeg commands that
 * merge videos with mixed-in audio and the watermark. createWatermarkBitmap finds a text size
 * through getOptimumTextSize, binarySearch and onTestSize, which uses isValidWordWrap to reject
 * splits inside words. It then draws a scaled logo square on the left with the text beside it and
 * returns the path of the written PNG. executeAddWmCommand keeps the audio entries isMixedIn
 * accepts, gets the argument array from JniUtils.multiAudioVideoLoopCommand, logs it through
 * logCommand and logLongMessage, and passes it to FFmpeg.execute with the caller's handler.
 * loadFFMpegBinary supplies the FFmpeg instance and starts loading its binary.
 */
package com.torrolin.videomerge;

import util.DensityUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.fennotro.audioeditor.AudioInfo;
import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.fennotro.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.fennotro.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.torrolin.videomerge.service.VideoEncodeService;
import com.torrolin.videomerge.service.VideoInfo;
import com.torrolin.videomerge.service.VideoProperty;

import loader.OnFFmpegLoadedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import logging.ErrorLogger;
import errors.ErrorReporter;

public class ImageUtil {
    public static final int REQ_CODE_PURCHASE_PREMIUM = 9761;
    /**
     * Log tag shared by the command logging and the execute path, so one filter shows the whole
     * ffmpeg run.
     */
    private static final String TAG_FFMPEG = "VM_FFMPEG";

    /**
     * Returns the largest size in [start, end - 1] for which onTestSize reports a fit (-1),
     * assuming the fitting sizes form a prefix of the range. A fit moves start past the probe; a
     * miss moves end below the probe and records end as the candidate. Example with start 5, end 8
     * and sizes up to 6 fitting: end becomes 7, probe 6 fits so start becomes 7, then probe 7
     * misses so end and the result become 6. If even start misses, the result is start - 1.
     */
    private static int binarySearch(int start, int end, String text, RectF availableSpace, TextPaint paint) {
        int mid = start;
        end = end - 1;
        while (start <= end) {
            int probe = (start + end) >>> 1;
            int test = onTestSize(probe, text, availableSpace, paint);
            if (test < 0) {
                mid = start;
                start = probe + 1;
            } else {
                mid = probe;
                if (test <= 0)
                    break;
                end = probe - 1;
                mid = end;
            }
        }
        return mid;
    }

    /**
     * Counts entries that are enabled, have audio and end after they start. The result sizes the
     * audio array built in executeAddWmCommand.
     */
    private int checkArrayListSize(ArrayList<AudioInfo> audioInfoArrayList) {
        int audioSize = audioInfoArrayList.size();
        for (int i = 0; i < audioInfoArrayList.size(); i++) {
            if (!isMixedIn(audioInfoArrayList.get(i))) {
                audioSize--;
            }
        }
        return audioSize;
    }

    /** The entries that checkArrayListSize counts and executeAddWmCommand copies. */
    private static boolean isMixedIn(AudioInfo info) {
        // isEnable must equal exactly 1, and an entry whose start time equals its end time is
        // rejected as well.
        return (info.isEnable() == 1) && (info.getStartTime() < info.getEndTime()) && (info.isHasAudio());
    }

    /**
     * Writes a 1x1 PNG whose single pixel is fully transparent to blank_watermark.png in the cache
     * directory and returns its absolute path, or null if any exception is thrown; an earlier file
     * of that name is overwritten.
     */
    public static String createBlankWatermarkBitmap(Context context, int videoWidth) {


        Bitmap blankBitmap = null;
        FileOutputStream fos = null;

        try {

            blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            blankBitmap.eraseColor(0);

            File blankFile = new File(context.getCacheDir(), "blank_watermark.png");
            fos = new FileOutputStream(blankFile);
            blankBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();

            return blankFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled on both the success and the failure path, after compress has
            // already written it out.
            if (blankBitmap != null && !blankBitmap.isRecycled()) {
                blankBitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String createWatermarkBitmap(Context context, int videoWidth) {
        Bitmap logoBitmap = null, logoWithMargin = null,
                watermarkBitmap = null;
        FileOutputStream fos = null;
        // Each step appends to logs, and the whole string is attached to any recorded exception,
        // showing how far creation got.
        String logs = ""; // Initialize empty log string

        try {
            logs += "Started watermark creation\n";

            // Watermark width: a third of the video width, at least 100dp
            int maxWidth = Math.max(videoWidth / 3, (int) dpToPx(context, 100));
            logs += "width-" + maxWidth;

            // Define watermark dimensions
            int watermarkHeight = (int) (maxWidth * 0.2f);
            // The text area leaves out a square of side watermarkHeight, which the logo occupies
            // at the left.
            int watermarkWidth = maxWidth - watermarkHeight;
            logs += "Height1: " + watermarkHeight + ", Width1: " + watermarkWidth + "\n";

            Rect rectangle = new Rect(0, 0, watermarkWidth, watermarkHeight);
            String text = context.getResources().getString(R.string.label_wtr_text);
            logs += "Text on canvas: " + text + "\n";

            // create TextPaint object to draw text on bitmap background
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.density = context.getResources().getDisplayMetrics().density;

            // Resize text according to rectangle size
            RectF rectangleF = new RectF(rectangle.left, rectangle.top, rectangle.width(), rectangle.height());
            // Candidate sizes run from 5 to 2499 because binarySearch treats end as exclusive; the
            // search leaves textPaint at its last probed size, which the next line replaces.
            int optimalTextSize = getOptimumTextSize(5, 2500, text, rectangleF, textPaint);
            // set the text size
            textPaint.setTextSize(optimalTextSize);
            textPaint.setColor(Color.WHITE);
            textPaint.setShadowLayer(0, 0, 0, Color.WHITE);

            logs += "Text size: " + optimalTextSize + "\n";

            // The layout uses the same width, alignment, spacing and padding setting as
            // onTestSize, so the drawn text matches the size that was measured.
            StaticLayout mTextLayout = new StaticLayout(text, textPaint, rectangle.width(),
                    Layout.Alignment.ALIGN_NORMAL, 1, 0.0f, true);
            logs += "StaticLayout created with height: " + mTextLayout.getHeight() + "\n";

            // Draw logo
            int dp1 = Math.round(dpToPx(context, 1));
            int marginPx = Math.round(dpToPx(context, 0));
            logs += "dp1: " + dp1 + ", marginPx: " + marginPx + "\n";

            // logo image resource
            Bitmap srcLogoBitmap = BitmapFactory.decodeResource(context.getResources(), 2131689473);
            // With marginPx at 0 the product is 0, so the logo is scaled to the full
            // watermarkHeight.
            int logoScaleSize = watermarkHeight - dp1 * marginPx;

            if (srcLogoBitmap == null) {
                logs += "Logo resource not found!\n";
            }

            logs += "Logo decoded successfully\n";
            logoBitmap = Bitmap.createScaledBitmap(srcLogoBitmap, logoScaleSize, logoScaleSize, true);
            logs += "Logo scaling to: " + logoScaleSize +"\n margin"+ marginPx;

            int logoWithMarginWidth = watermarkHeight - dp1;
            logs += "logoWithMargin: Width - " + logoWithMarginWidth+" height - "+logoWithMarginWidth+"\n";

            logoWithMargin = Bitmap.createBitmap(logoWithMarginWidth, logoWithMarginWidth, Bitmap.Config.ARGB_8888);
            logs += "scaledLogo: logoOriginal-"+srcLogoBitmap + " logoSize-" + logoScaleSize + "scaledLogo-"+ logoBitmap;

            Canvas canvasLogo = new Canvas(logoWithMargin);
            canvasLogo.drawColor(Color.TRANSPARENT);
            logs += "Logo with margin created\n";
            canvasLogo.drawBitmap(logoBitmap, marginPx, marginPx, null); // Draw logo with margin

            // Combine the text + logo
            watermarkBitmap = Bitmap.createBitmap(maxWidth, rectangle.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(watermarkBitmap);

            canvas.save();
            float textHeight = mTextLayout.getHeight();
            // Centres the text block vertically; vSpace is negative when the laid-out text is
            // taller than the strip.
            float vSpace = (rectangle.height() - textHeight) / 2;
            canvas.translate(rectangle.left + watermarkHeight, vSpace);
            mTextLayout.draw(canvas);
            // Restoring drops the translation, so the logo is drawn at the top-left corner.
            canvas.restore();
            canvas.drawBitmap(logoWithMargin, 0, 0, null);
            logs += "Canvas drawing complete\n";

            // Intermediate bitmaps are freed here; watermarkBitmap is still needed for compress
            // and is recycled in finally.
            srcLogoBitmap.recycle();
            logoBitmap.recycle();
            logoWithMargin.recycle();
            // Save the watermark
            File cacheDir = context.getCacheDir();
            File watermarkFile = new File(cacheDir, "watermark.png");

            // A failed delete is only logged; opening the FileOutputStream then truncates the old
            // file anyway.
            if (watermarkFile.exists() && !watermarkFile.delete()) {
                Log.w("Watermark", "Could not delete existing watermark file");
            }

            fos = new FileOutputStream(watermarkFile);
            watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            return watermarkFile.getAbsolutePath();

        } catch (OutOfMemoryError e) {
            new ErrorLogger().recordException(e, "OutOfMemoryError " + logs);
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            new ErrorLogger().recordException(e, "OutOfMemoryError " + logs);
            e.printStackTrace();
            return "";
        } finally {
            if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
                watermarkBitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static float dpToPx(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    private void generateCommandForCMD(String[] command) {
        StringBuilder res = new StringBuilder();
        res.append("ffmpeg ");
        for (String c : command)
            res.append(c + " ");

        Log.i("CommandOutputbuilder", "" + res.toString());

        for (int j = 0; j < command.length; j++) {

        }
    }

    private static int getOptimumTextSize(int start, int end, String text, RectF availableSpace, TextPaint paint) {
        return binarySearch(start, end, text, availableSpace, paint);
    }

    /**
     * Prints the command as one shell-style line: arguments containing spaces are wrapped in
     * double quotes, and null arguments appear as the word null, so a missing value shows up in
     * the log.
     */
    private void logCommand(String[] command) {
        if (command == null) {
            Log.w(TAG_FFMPEG, "Command is null");
            return;
        }

        StringBuilder commandBuilder = new StringBuilder("ffmpeg");
        for (String part : command) {
            commandBuilder.append(' ');
            if (part == null) {
                commandBuilder.append("null");
            } else if (part.contains(" ")) {
                commandBuilder.append('"').append(part).append('"');
            } else {
                commandBuilder.append(part);
            }
        }

        Log.i(TAG_FFMPEG, "Command arg count=" + command.length);
        logLongMessage("Command", commandBuilder.toString());
    }

    /**
     * Splits the message into numbered chunks of at most 3000 characters so that no single log
     * entry is too long. Example: 7000 characters give parts [1] 0-3000, [2] 3000-6000 and [3]
     * 6000-7000; an empty message logs nothing.
     */
    private void logLongMessage(String label, String message) {
        if (message == null) {
            Log.i(TAG_FFMPEG, label + ": null");
            return;
        }

        int maxLogLength = 3000;
        int offset = 0;
        int part = 1;
        while (offset < message.length()) {
            int end = Math.min(message.length(), offset + maxLogLength);
            Log.i(TAG_FFMPEG, label + "[" + part + "]: " + message.substring(offset, end));
            offset = end;
            part++;
        }
    }

    /**
     * Returns -1 when the text laid out at suggestedSize fits availableSpace and 1 otherwise; it
     * never returns 0. The size is set on the caller's paint, so the paint keeps the last probed
     * size.
     */
    private static int onTestSize(int suggestedSize, String text, RectF availableSpace, TextPaint paint) {
        paint.setTextSize(suggestedSize);
        RectF used = new RectF();
        StaticLayout layout = new StaticLayout(text, paint, (int) availableSpace.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

        used.bottom = layout.getHeight();
        int textWidth = -1;
        for (int i = 0; i < layout.getLineCount(); i++) {
            int index = layout.getLineEnd(i);
            // The last line is skipped because its end is the end of the text, where charAt(index)
            // would be out of range.
            if (i < layout.getLineCount() - 1) {
                // A break not preceded by a space or hyphen means StaticLayout had to split a
                // word, which counts as not fitting at this size.
                if ((index > 0) && (!isValidWordWrap(text.charAt(index - 1), text.charAt(index)))) {
                    // this means no wordwrap
                    return 1;
                }
            }
            if (textWidth < layout.getLineRight(i) - layout.getLineLeft(i)) {
                textWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
            }
        }

        used.right = textWidth;
        used.offsetTo(0, 0);
        // contains compares edges inclusively, so text exactly as wide or as tall as the space
        // still fits.
        return availableSpace.contains(used) ? -1 : 1;
    }

    /**
     * Builds and starts the merge; outcomes are reported through binaryResponseHandler, directly
     * via onFailure and onFinish if ffmpeg is already running a command.
     */
    public void executeAddWmCommand(Context context,
                                    VideoProperty videoProperty,
                                    FFmpeg ffmpeg,
                                    ExecuteBinaryResponseHandler binaryResponseHandler,
                                    String watermarkPath) {

        String outPutName = videoProperty.getDest_path();
        ArrayList<String> videoPathArrayList = new ArrayList();
        ArrayList<AudioInfo> audioInfoArrayList = videoProperty.getAudioInfoArrayList();
        // Get the app's folder in the user's public movies directory.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), context.getResources().getString(R.string.app_name));
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs is only logged and shown as a toast; the command is still built and
            // run.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("", context.getResources().getString(R.string.failed_to_create_directory));
                Toast.makeText(context, context.getResources().getString(R.string.failed_to_create_directory), Toast.LENGTH_LONG).show();
            }
        }

        long tsLong = System.currentTimeMillis();
        File finalFilePath = new File(outPutName);
        // An existing destination file is never overwritten: the output moves to merge_video_ plus
        // the current milliseconds and .mp4 in the app's movies folder.
        if (finalFilePath.exists()) {
            finalFilePath = new File(mediaStorageDir, "merge_video_" + tsLong + ".mp4");
        }
        //check none null and valid data before looping.
        int audioSize = checkArrayListSize(audioInfoArrayList);
        Log.i("audioSize", "" + audioSize);
        int videoSize = videoProperty.getVideoInfoArrayList().size();
        VideoInfo videoInfo[] = new VideoInfo[videoSize];
        videoProperty.getVideoInfoArrayList().toArray(videoInfo);
        AudioInfo audioInfo[] = new AudioInfo[audioSize];
        int audIncrement = 0;
        // Copies the entries isMixedIn accepts, in list order; because checkArrayListSize counts
        // with the same test, audIncrement ends at audioSize and no slot stays null.
        for (int i = 0; i < audioInfoArrayList.size(); i++) {
            AudioInfo info = audioInfoArrayList.get(i);
            if (isMixedIn(info)) {
                audioInfo[audIncrement] = new AudioInfo();
                audioInfo[audIncrement] = audioInfoArrayList.get(i);
                audIncrement++;
            }
        }

        Log.i("audioSize1 ", "" + audioSize);

        // The filtered audio array and the possibly redirected output path are passed, not the raw
        // list or getDest_path.
        String[] command = JniUtils.multiAudioVideoLoopCommand(context,
                videoProperty.getTotal_duration(),
                audioInfo,
                videoProperty,
                videoInfo,
                finalFilePath.getPath(),
                watermarkPath);

        logCommand(command);
        //executing method execute of library
        try {
            Log.i(TAG_FFMPEG,
                    "executeAddWmCommand: ffmpeg.execute start"
                            + ", mode=" + videoProperty.getMode()
                            + ", output=" + finalFilePath.getPath()
                            + ", videoCount=" + videoSize
                            + ", audioCount=" + audioSize);
            ffmpeg.execute(command, binaryResponseHandler);
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG_FFMPEG, "executeAddWmCommand: ffmpeg.execute failed to start", e);
            e.printStackTrace();
            ErrorReporter.logException(context, e, "Exception");
            // When another command is running, the handler is told of the failure and then of the
            // finish, so a caller waiting on onFinish is not left waiting.
            binaryResponseHandler.onFailure(e.getMessage());
            binaryResponseHandler.onFinish();
        }
    }

    /**
     * A null ffmpeg is replaced by FFmpeg.getInstance(context). The returned reference is the one to keep,
     * and it is returned even when an exception was caught.
     */
    public FFmpeg loadFFMpegBinary(Context context, FFmpeg ffmpeg) {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(context);
            }
            ffmpeg.loadBinary(new OnFFmpegLoadedListener() {
                @Override
                public void onLoaded() {
                    Log.d("video", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // When the device cannot run ffmpeg, a VideoEncodeService or MergeVideo context is
            // told with false; any other context only gets the error report.
            if (context instanceof VideoEncodeService) {
                ((VideoEncodeService) context).handleFfmpegLoad(false);
            } else if (context instanceof MergeVideo) {
                ((MergeVideo) context).handlePremiumState(false);
            }
            ErrorReporter.logException(context, e, "Exception");
        } catch (Exception e) {
            Log.d("video", "Exception no controlada : " + e);
            ErrorReporter.logException(context, e, "Exception");
        }

        return ffmpeg;
    }

    /**
     * Only a space or hyphen before the break makes it a word wrap; the character after the break
     * is not inspected.
     */
    private static boolean isValidWordWrap(char before, char after) {
        if (before == ' ' || before == '-')
            return true;
        else
            return false;
    }
}
