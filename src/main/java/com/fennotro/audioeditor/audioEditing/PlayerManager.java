/*
 * Drives ExoPlayer playback of one audio URL. buildMediaSource chooses DASH, SmoothStreaming, HLS
 * or progressive loading from the URI's inferred type, using two data source factories made once
 * in the constructor. contentPosition is the only state kept from one player to the next: the next
 * prepare seeks to it, and reset and getPosition both refresh it.
 */
package com.fennotro.audioeditor.audioEditing;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.fennotro.audioeditor.R;

/**
 * Wraps one SimpleExoPlayer. prepare creates it, and reset or release frees it. play, pause and
 * seekTo need prepare first, since player is null after reset or release.
 */
final class PlayerManager {
    private SimpleExoPlayer player;
    private final DataSource.Factory mediaDataSourceFactory;
    private final DataSource.Factory manifestDataSourceFactory;
    /**
     * Milliseconds. getPosition also updates this field, so a later prepare seeks to whichever
     * value reset or getPosition read last.
     */
    private long contentPosition;
    PlayerControlView playerControlView;

    public PlayerManager(Context context) {

        // Both factories use a user agent built from the app name. Only the media factory gets a
        // DefaultBandwidthMeter as its transfer listener.
        manifestDataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)));

        mediaDataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)), new DefaultBandwidthMeter());
    }

    public void prepare(Context context, PlayerView playerView, String audioUrl) {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(new DefaultTrackSelector(trackSelectionFactory)).build();

        playerControlView = new PlayerControlView(context);
        playerControlView.setShowMultiWindowTimeBar(true);
        playerView.setPlayer(player);

        // Uri.parse accepts any string, and the loading path is chosen from the parsed URI in
        // buildMediaSource.
        Uri audioUri = Uri.parse(audioUrl);
        MediaSource mediaSource = buildMediaSource(audioUri);

        // Seeks before prepare so playback resumes where reset() left off. This is 0 on the first
        // prepare.
        player.seekTo(contentPosition);
        player.prepare(mediaSource);
        // The player is prepared paused and stays silent until play is called.
        player.setPlayWhenReady(false);
        player.setVolume(1);
        // With repeat off, playback stops at the end of the media.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        playerView.setShowMultiWindowTimeBar(false);
    }

    /**
     * Seeking first means each play starts at leftPos. For example, play(5000) after a pause at
     * 9000 starts at 5000.
     */
    public void play(long leftPos) {
        player.seekTo(leftPos);
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }


    /**
     * Saves the position before releasing so the next prepare resumes there. release() below keeps
     * the last saved value unchanged.
     */
    public void reset() {
        if (player != null) {
            contentPosition = player.getContentPosition();
            player.release();
            player = null;
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }


    /**
     * Returns milliseconds. When there is no player it returns the last saved value, which is 0 if
     * none has been read yet.
     */
    public long getPosition() {
        if (player != null)
            contentPosition = player.getContentPosition();
        return contentPosition;
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type comes from the URI path's extension. For example, a path ending in .m3u8 gives
        // TYPE_HLS, and an .mp3 gives TYPE_OTHER.
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming load their manifest through manifestDataSourceFactory
                // and their media chunks through mediaDataSourceFactory.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                // Any type other than the four handled above ends here and throws, so prepare
                // fails before the player is given a source.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

}
