/*
 * Runs an FFmpeg encode as a foreground service and reports its progress through a notification
 * and an app-wide broadcast. onStartCommand reads a VideoProperty from the start intent, builds
 * the notification channel and builder, enters the foreground, and hands the property with a
 * response handler to JniUtils.printCyberLogJni. The handler's onProgress turns each FFmpeg line's
 * time, speed and size into a percentage and remaining-time text, which sendProgressBroadcast
 * posts to both the notification and the "myBroadcastMergeVideo" broadcast. On success the output
 * is media-scanned and the notification switched to a finished state; on failure the partial
 * output is deleted. A cancel broadcast, or destruction before completion, ends the whole process.
 */
package com.torrolin.videomerge.service;

import utils.FileUtils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.torrolin.videomerge.JniUtils;
import com.torrolin.videomerge.MainActivity;
import com.torrolin.videomerge.R;
import com.torrolin.videomerge.SavedVideos;

import logging.ErrorLogger;
import errors.ErrorReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields below are shared between onStartCommand, the FFmpeg callbacks, the cancel receiver and
 * onDestroy, all of which run on this one service instance.
 */
public class VideoEncodeService extends Service {
    /** Action of the broadcast that cancels the running encode, with the extra "isCancelled". */
    public static final String ACTION_CANCEL = "cancelMergeVideo";
    /**
     * Assigned in onCreate. onDestroy calls stopProcesses on it, so it must be set by then.
     */
    private FFmpeg ffmpeg;
    VideoProperty videoProperty;
    /**
     * Raw list, replaced by the property's own list on each encode start.
     */
    List videoPropertyList;
    /**
     * Total output length in seconds, the divisor for progress. While it is 0, onProgress sends
     * nothing.
     */
    private float totalDurationSeconds;
    /**
     * Last speed multiplier parsed from FFmpeg output; onStart resets it to 0 for each run.
     */
    private float encodeSpeed = 0;
    private Typeface typeface;
    /**
     * Output path, sent as "pathVideo" in every progress broadcast. After a successful scan it is
     * replaced by the path resolved from the scanned uri.
     */
    private String destPath;
    private NotificationManagerCompat notificationManager;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * One id serves both the progress notification and the foreground notification, so each
     * progress update replaces that same entry.
     */
    int notificationId = 112;
    String channelId = "my_channel_02";
    String durationText;
    /**
     * Set only in onSuccess. onDestroy kills the process whenever it is still false.
     */
    private boolean encodeCompleted = false;
    /**
     * When true, onScanCompleted skips the finished notification, the 100% broadcast and the kill.
     */
    private boolean encodeCancelled = false;
    /**
     * Registered in onCreate and unregistered in onDestroy. On receipt it removes the
     * notification, leaves the foreground and kills the process, so no later FFmpeg callback
     * reaches this instance.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VideoEncodeService.this.encodeCancelled = intent.getBooleanExtra("isCancelled", false);
            VideoEncodeService.this.notificationManager.cancel(VideoEncodeService.this.notificationId);
            VideoEncodeService.this.stopForeground(true);
            VideoEncodeService.this.stopSelf();
            VideoEncodeService.this.killApp();
        }
    };

    /**
     * Wall-clock estimate: media seconds left divided by the speed multiplier, in milliseconds.
     * Example: 120 s left at speed 2.0 gives 60000 ms, formatted "1m 00s". With speed 0, Java
     * float division gives Infinity (or NaN for 0/0), and the long cast turns those into
     * Long.MAX_VALUE or 0.
     */
    private String formatRemainingTime(float remainingSeconds, float encodeSpeed) {
        return formatDuration((long) ((remainingSeconds / encodeSpeed) * 1000));
    }

    /**
     * Expects a uri built from a plain file path, so getPath yields that path. Returns false
     * without a broadcast when no file exists there.
     */
    private boolean deleteVideoFile(Uri uri) {
        File file = new File(uri.getPath());
        if (!file.exists()) {
            return false;
        }
        boolean deleted = file.delete();
        // The scan broadcast is sent even if delete failed, so the media store rechecks the file
        // either way.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return deleted;
    }

    /**
     * Ends the whole app process, including any activities running in it, not just this service.
     */
    private void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Passes on only lines with one of these keywords; null or blank lines are dropped. A match is
     * logged at error level only when it contains "error" or "failed".
     */
    private void logFfmpegLine(String line) {
        if (line == null || line.trim().isEmpty()) {
            return;
        }
        String lowerCaseLine = line.toLowerCase();
        if (lowerCaseLine.contains("error") || lowerCaseLine.contains("failed") || lowerCaseLine.contains("invalid")
                || lowerCaseLine.contains("unable") || lowerCaseLine.contains("conversion failed")
                || lowerCaseLine.contains("zscale") || lowerCaseLine.contains("tonemap")
                || lowerCaseLine.contains("filter") || lowerCaseLine.contains("stream mapping")
                || lowerCaseLine.contains("input #") || lowerCaseLine.contains("output #")
                || lowerCaseLine.contains("stream #") || lowerCaseLine.contains("frame=")
                || lowerCaseLine.contains("time=")) {
            logFfmpegOutput("Progress", line, lowerCaseLine.contains("error") || lowerCaseLine.contains("failed"));
        }
    }

    /**
     * Splits the text into 3000-character pieces, numbered from 1, so no single logcat entry gets
     * too long. Example: 7000 characters log as [1], [2] and [3] with 3000, 3000 and 1000
     * characters. An empty string logs nothing, while null logs "section: null".
     */
    private void logFfmpegOutput(String section, String output, boolean isError) {
        if (output == null) {
            if (isError) {
                Log.e("VM_FFMPEG", section + ": null");
            } else {
                Log.i("VM_FFMPEG", section + ": null");
            }
            return;
        }

        int maxLength = 3000;
        int chunk = 1;
        for (int start = 0; start < output.length(); start += maxLength) {
            String message = section + "[" + chunk + "]: " + output.substring(start, Math.min(output.length(), start + maxLength));
            if (isError) {
                Log.e("VM_FFMPEG", message);
            } else {
                Log.i("VM_FFMPEG", message);
            }
            chunk++;
        }
    }

    /**
     * Truncates to whole seconds, and leading zero units are dropped. Examples: 3725000 ms gives
     * "1h 02m 05s", 65000 gives "1m 05s", 5000 gives "05s", and 3600000 gives "1h 00m 00s". Hours
     * are not capped.
     */
    public static String formatDuration(long durationMillis) {
        long totalSeconds = durationMillis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        // Both branches give two-digit, zero-padded minutes and seconds.
        String minutesStr = minutes == 0 ? "00" : (minutes < 10) ? "0" + minutes : "" + minutes;
        String secondsStr = seconds == 0 ? "00" : (seconds < 10) ? "0" + seconds : "" + seconds;

        if (hours > 0) {
            return hours + "h " + minutesStr + "m " + secondsStr + "s";
        } else if (minutes > 0) {
            return minutes + "m " + secondsStr + "s";
        } else {
            return secondsStr + "s";
        }
    }

    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * At 100 or more the notification is left alone, because the success path builds its own
     * finished notification. errorMessage is empty unless a failure passes FFmpeg's output or an
     * error code.
     */
    private void sendProgressBroadcast(String message, int progress, String errorCode) {
        if (progress < 100) {
            updateProgressNotification(message, progress);
        }
        try {
            Intent intent = new Intent("myBroadcastMergeVideo");
            intent.putExtra("progress", progress);
            intent.putExtra("max", 100);
            intent.putExtra("time", message);
            intent.putExtra("errorMessage", errorCode);
            intent.putExtra("pathVideo", this.destPath);
            getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(this, e, "Exception");
        }
    }

    /**
     * The receiver goes on the application context, so onDestroy must unregister it from that same
     * context.
     */
    public void onCreate() {
        super.onCreate();
        this.typeface = Typeface.createFromAsset(getResources().getAssets(), "ROBOTO-REGULAR_0.TTF");
        this.videoPropertyList = new ArrayList();
        // The field is still null here; the returned instance becomes the one every later call
        // uses.
        this.ffmpeg = JniUtils.printLogJni(this, this.ffmpeg, "FFMPEG Integration Log");
        ContextCompat.registerReceiver(getApplicationContext(), this.cancelReceiver, new IntentFilter(ACTION_CANCEL), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Stops FFmpeg first. If the encode did not complete (failure, cancel or a system stop), the
     * process is killed and the lines below may not run. IllegalArgumentException is caught for a
     * receiver that is not registered.
     */
    public void onDestroy() {
        this.ffmpeg.stopProcesses();
        if (!this.encodeCompleted) {
            killApp();
        }
        try {
            getApplicationContext().unregisterReceiver(this.cancelReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The "Notification" extra marks a check-only start: if no encode was set up in this instance
     * (notificationManager is null), the service stops and kills the process. On API 33+ this
     * happens only when notification permission is granted. Any other non-null intent starts a new
     * encode.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean isBackground = intent.getBooleanExtra("Notification", false);
            if (isBackground) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && this.notificationManager == null) {
                        stopForeground(true);
                        stopSelf();
                        killApp();
                    }
                } else if (this.notificationManager == null) {
                    stopForeground(true);
                    stopSelf();
                    killApp();
                }
            } else {
                // The start intent must carry "videoProperty"; without it the next line throws.
                this.videoProperty = intent.getParcelableExtra("videoProperty");
                this.videoPropertyList = this.videoProperty.getVideoPropertyList();
                this.destPath = this.videoProperty.getDest_path();
                // Milliseconds to seconds, e.g. 90500 becomes 90.5.
                this.totalDurationSeconds = this.videoProperty.getTotal_duration() / 1000.0f;
                durationText = String.valueOf(this.totalDurationSeconds);

                this.notificationManager = NotificationManagerCompat.from(this);
                // Channels are required from API 26. Sound and vibration are off so the frequent
                // progress updates stay silent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = getResources().getString(R.string.app_name);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(this.channelId, name, importance);
                    mChannel.enableVibration(false);
                    mChannel.setVibrationPattern(null);
                    mChannel.setSound(null, null);
                    this.notificationManager.createNotificationChannel(mChannel);
                }
                // This one builder is reused for every progress update and for the finished
                // notification, so settings from earlier calls carry over.
                this.notificationBuilder = new NotificationCompat
                        .Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher_background)
                        .setTicker(this.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setSound(null);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Shows the notification at once instead of after the API 31+
                        // foreground-service delay.
                        this.notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                    }
                    this.notification = this.notificationBuilder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    this.notificationManager.notify(this.notificationId, this.notification);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    ErrorReporter.logException(this, e, "Exception");
                }
                // Uses the same id as the notify above, so the foreground notification is that
                // same entry.
                startForeground(this.notificationId, this.notification);

                ExecuteBinaryResponseHandler ffmpegCallback = new ExecuteBinaryResponseHandler() {

                    public void onStart() {
                        Log.i("VM_FFMPEG", "onStart: FFmpeg processing started, output=" + VideoEncodeService.this.destPath
                                + ", mode=" + VideoEncodeService.this.videoProperty.getMode()
                                + ", totalDurationMs=" + VideoEncodeService.this.videoProperty.getTotal_duration());
                        // Keeps a speed from an earlier run out of this run's estimates.
                        VideoEncodeService.this.encodeSpeed = 0;
                    }

                    // Reads elapsed time, speed and output size from an FFmpeg progress line
                    @Override
                    public void onProgress(String s) {
                        VideoEncodeService.this.logFfmpegLine(s);
                        try {
                            String sizeMatch;
                            // Example line: "frame=100 size=  512kB time=00:01:30.50 speed=2.0x"
                            // gives time "00:01:30.50", speed "2.0" and size "  512kB "
                            // (whitespace and "kB" are stripped to 512). Size text with other unit
                            // letters leaves characters that make parseInt throw, and the catch
                            // below then drops that line.
                            Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                            Pattern speedPattern = Pattern.compile("(?<=speed=)[+-]?([0-9]*[.])?[0-9]+");
                            Pattern sizePattern = Pattern.compile("(?<=size=)[(\\w+ ?)_]*[kB](\\s|$)");
                            int encodedSizeKb = 0;
                            // Horizon 0 searches the whole line. The result is null when "time="
                            // is absent, and empty when no digits follow it.
                            String encodedTime = new Scanner(s).findWithinHorizon(timePattern, 0);

                            Matcher speedMatcher = speedPattern.matcher(s);
                            if (speedMatcher.find()) {
                                String speedMatch = speedMatcher.group(0);
                                VideoEncodeService.this.encodeSpeed = Float.parseFloat(speedMatch);
                            }

                            Matcher sizeMatcher = sizePattern.matcher(s);
                            if (sizeMatcher.find()) {
                                sizeMatch = sizeMatcher.group(0);
                                encodedSizeKb = Integer.parseInt(sizeMatch.replaceAll("\\s", "").replaceAll("kB", ""));
                            }
                            // The speed parsed above is kept even when this line has no usable
                            // time.
                            if (encodedTime == null || encodedTime.equals("")) {
                                return;
                            }

                            String[] encodedTimeParts = encodedTime.split(":");
                            // Guards the division below.
                            if (VideoEncodeService.this.totalDurationSeconds == 0.0f) {
                                return;
                            }
                            // Hours and minutes parse as ints, seconds as a float. Example:
                            // 00:01:30.50 with 181 s total gives 90.5 / 181 = 0.5, so 50%. It
                            // needs three colon-separated parts, or the index throws into the
                            // catch.
                            float progressPercentage = (((((float) Integer.parseInt(encodedTimeParts[0])) * 3600.0f) + (((float) Integer.parseInt(encodedTimeParts[1])) * 60.0f)) + Float.parseFloat(encodedTimeParts[2])) / VideoEncodeService.this.totalDurationSeconds;
                            float encodedSeconds = (((float) (Integer.parseInt(encodedTimeParts[0]) * 3600)) + ((float) (Integer.parseInt(encodedTimeParts[1]) * 60))) + Float.parseFloat(encodedTimeParts[2]);
                            // Math.abs keeps the remainder positive when the encoded time passes
                            // the total. Example: total 181, encoded 90.5, speed 2.0 gives 90.5 /
                            // 2 = 45.25 s, shown as "45s".
                            String remainingTime = VideoEncodeService.this.formatRemainingTime(Math.abs(VideoEncodeService.this.totalDurationSeconds - encodedSeconds), VideoEncodeService.this.encodeSpeed);
                            // sizeMatch is reused as the message. Until a positive size appears,
                            // the message is a please-wait text instead of an estimate.
                            if (encodedSizeKb <= 0) {
                                sizeMatch = VideoEncodeService.this.getResources().getString(R.string.encoding) + "-" + VideoEncodeService.this.getResources().getString(R.string.please_wait_a_minute);
                            } else {
                                sizeMatch = VideoEncodeService.this.getResources().getString(R.string.remaining_time) + " - " + remainingTime;
                            }
                            // The cast truncates, so 0.999 becomes 99.
                            VideoEncodeService.this.sendProgressBroadcast(sizeMatch, (int) (progressPercentage * 100.0f), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(VideoEncodeService.this, e, "Exception");
                        } catch (Error e) {
                            e.printStackTrace();
                            ErrorReporter.logException(VideoEncodeService.this, e, "Exception");
                        }
                    }

                    // Reports progress 50 with FFmpeg's output as the error text, then deletes the
                    // partial file. stopSelf leads to onDestroy, which kills the process because
                    // encodeCompleted is still false.
                    public void onFailure(String s) {
                        Log.e("VM_FFMPEG", "onFailure: FFmpeg failed");
                        VideoEncodeService.this.logFfmpegOutput("Failure", s, true);
                        VideoEncodeService.this.sendProgressBroadcast("Failed", 50, s);
                        if (VideoEncodeService.this.destPath != null) {
                            VideoEncodeService.this.deleteVideoFile(Uri.parse(VideoEncodeService.this.destPath));
                        }
                        VideoEncodeService.this.stopSelf();
                    }

                    public void onSuccess(String s) {
                        Log.i("VM_FFMPEG", "onSuccess: FFmpeg completed, output=" + VideoEncodeService.this.destPath);
                        VideoEncodeService.this.logFfmpegOutput("Success", s, false);
                        // Set before the scan starts, so the stopSelf from onFinish does not kill
                        // the process while the scan is still pending.
                        VideoEncodeService.this.encodeCompleted = true;
                        // The rest of the success work runs in the scan callback, once the media
                        // store knows the file.
                        MediaScannerConnection.scanFile(VideoEncodeService.this.getApplicationContext(), new String[]{VideoEncodeService.this.destPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                VideoEncodeService.this.destPath = FileUtils.getPath(VideoEncodeService.this, uri, new ErrorLogger());
                                VideoEncodeService.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                VideoEncodeService.this.stopForeground(true);
                                try {
                                    // After a cancel, the finished notification, the 100%
                                    // broadcast and the kill are all skipped here.
                                    if (!VideoEncodeService.this.encodeCancelled) {
                                        VideoEncodeService.this.stopForeground(true);
                                        Intent resultIntent = new Intent(VideoEncodeService.this, SavedVideos.class);
                                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity
                                        // from a service context.
                                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        resultIntent.putExtra("way", "notification");
                                        resultIntent.putExtra("open", false);
                                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(VideoEncodeService.this);
                                        stackBuilder.addParentStack(SavedVideos.class);
                                        stackBuilder.addNextIntent(resultIntent);
                                        // Both the content tap and the share action use this same
                                        // PendingIntent.
                                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        VideoEncodeService.this.notificationBuilder.setContentIntent(pendingIntent);
                                        VideoEncodeService.this.notificationBuilder.addAction(R.drawable.share, VideoEncodeService.this.getString(R.string.share), pendingIntent);
                                        // setProgress(0, 0, false) removes the progress bar from
                                        // the finished notification.
                                        VideoEncodeService.this.notificationBuilder.setContentText(VideoEncodeService.this.getResources().getString(R.string.video_encoded)).setProgress(0, 0, false);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            VideoEncodeService.this.notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                                        }
                                        // From API 33, posting needs POST_NOTIFICATIONS. Without
                                        // it only the notification is skipped; the broadcast below
                                        // still goes out.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                            if (ContextCompat.checkSelfPermission(VideoEncodeService.this.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                                NotificationManagerCompat manager = VideoEncodeService.this.notificationManager;
                                                manager.notify("video", VideoEncodeService.this.notificationId, VideoEncodeService.this.notificationBuilder.build());
                                            }
                                        } else {
                                            NotificationManagerCompat manager = VideoEncodeService.this.notificationManager;
                                            manager.notify("Video", VideoEncodeService.this.notificationId, VideoEncodeService.this.notificationBuilder.build());
                                        }
                                        // Progress 100 makes sendProgressBroadcast skip the
                                        // progress notification, so the finished one posted above
                                        // stays.
                                        VideoEncodeService.this.sendProgressBroadcast(VideoEncodeService.this.getResources().getString(R.string.video_encoded), 100, "");
                                        VideoEncodeService.this.stopSelf();
                                        VideoEncodeService.this.killApp();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorReporter.logException(VideoEncodeService.this, e, "Exception");
                                } catch (Error e) {
                                    e.printStackTrace();
                                    ErrorReporter.logException(VideoEncodeService.this, e, "Exception");
                                }
                            }
                        });
                    }

                    // Runs after either success or failure.
                    public void onFinish() {
                        Log.i("VM_FFMPEG", "onFinish: FFmpeg callback finished, completed=" + VideoEncodeService.this.encodeCompleted);
                        VideoEncodeService.this.stopSelf();
                    }
                };
                Log.i("come", "come1" + this.videoProperty.getContainer_width());
                Log.i("VM_FFMPEG", "Preparing FFmpeg command, mode=" + this.videoProperty.getMode()
                        + ", playMode=" + this.videoProperty.getPlayMode()
                        + ", watermark=" + this.videoProperty.isShowWaterMark()
                        + ", output=" + this.videoProperty.getDest_path());
                // The encode is started here; results arrive only through the handler's callbacks
                // above.
                JniUtils.printCyberLogJni(this, this.videoProperty, this.ffmpeg, ffmpegCallback, "FFMPEG Cyber Log Instantiation", this.videoProperty.isShowWaterMark(), this.videoProperty.getContainer_width());
            }
        }
        // After the process is killed, the last start Intent is delivered again. A null Intent
        // does nothing.
        return START_REDELIVER_INTENT;
    }

    /**
     * A false result is handled like an FFmpeg failure, with error code "FFmpegLoadFailed". True
     * does nothing.
     */
    public void handleFfmpegLoad(boolean loaded) {
        if (!loaded) {
            sendProgressBroadcast("Failed", 50, "FFmpegLoadFailed");
            if (this.destPath != null) {
                deleteVideoFile(Uri.parse(this.destPath));
            }
            stopSelf();
        }
    }

    /**
     * Needs notificationBuilder, notification and notificationManager from onStartCommand; if any
     * is still null, the catch logs it and no update is posted. Tapping the notification opens
     * MainActivity with "progress" set to true.
     */
    protected void updateProgressNotification(String message, int progress) {
        try {
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("progress", true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // FLAG_UPDATE_CURRENT makes each update refresh the earlier intent.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            this.notificationBuilder.setContentIntent(pendingIntent);
            this.notification.flags |= Notification.FLAG_AUTO_CANCEL;
            this.notificationBuilder.setProgress(100, progress, false);
            this.notificationBuilder.setContentText(message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                this.notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            }
            // On API 33+ updates are posted only with notification permission; the encode
            // continues either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    this.notificationManager.notify(this.notificationId, this.notificationBuilder.build());
                }
            } else {
                this.notificationManager.notify(this.notificationId, this.notificationBuilder.build());
            }
        } catch (Exception e) {

            e.printStackTrace();
            ErrorReporter.logException(this, e, "Exception");
        } catch (Error e) {

            e.printStackTrace();
            ErrorReporter.logException(this, e, "Exception");
        }
    }
}
