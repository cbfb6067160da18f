/*
 * Wraps an IjkMediaPlayer in a view that tracks two states: currentState, what the player is
 * doing, and targetState, what callers asked for. setVideoPath replaces the player and starts
 * preparing it asynchronously. start, pause and seekTo act at once only when the player is
 * prepared; otherwise they are recorded so that PlayerListener.onPrepared can apply them.
 * PlayerListener receives the player's callbacks and updates both states before calling the
 * listeners set on the view.
 */
package com.views.medias;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player view of the detail screen: plays a url through an IjkMediaPlayer with the headers that
 * setHeader gave, and keeps a seek or start asked for before the player is prepared until it is.
 */
public class IjkVideoView extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    /**
     * Null before the first setVideoPath and after any release.
     */
    public IMediaPlayer mediaPlayer;
    public Map<String, String> headers;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    /**
     * A position in ms to seek to once the player is prepared; 0 means no seek is pending.
     */
    public int seekWhenPrepared;

    public IMediaPlayer.OnPreparedListener preparedListener;
    public IMediaPlayer.OnCompletionListener completionListener;
    public IMediaPlayer.OnInfoListener infoListener;
    public IMediaPlayer.OnErrorListener errorListener;

    public final PlayerListener playerListener = new PlayerListener(this);

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setHeader(Map<String, String> headers) {
        this.headers = headers;
    }

    public void releaseHeader() {
        headers = null;
    }

    public void setVideoPath(String path) {
        // release(false) keeps targetState, so a start asked for before this call still plays the
        // new source once it is prepared.
        release(false);
        seekWhenPrepared = 0;
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(playerListener);
        mediaPlayer.setOnCompletionListener(playerListener);
        mediaPlayer.setOnInfoListener(playerListener);
        mediaPlayer.setOnErrorListener(playerListener);
        // headers are read here, so setHeader must be called before setVideoPath.
        mediaPlayer.setDataSource(path, headers);
        // The listeners are attached before prepareAsync so the prepared callback cannot be
        // missed.
        mediaPlayer.prepareAsync();
        currentState = STATE_PREPARING;
    }

    public boolean isInPlaybackState() {
        // Prepared, playing, paused and completed count as playback states; preparing, idle and
        // error do not.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Recorded even when the player is not ready, so onPrepared can start playback later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Before preparation the seek is kept, replacing any earlier pending one, and
            // onPrepared applies it.
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 stands for an unknown duration while no source is ready.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    /** Releases the player but keeps the state asked for (the next setVideoPath plays on). */
    public void releaseServicePlayer() {
        release(false);
    }

    public void stopPlayback() {
        release(true);
    }

    /** Drops the listeners and the player. */
    public void clean() {
        preparedListener = null;
        completionListener = null;
        infoListener = null;
        errorListener = null;
        release(true);
    }

    /**
     * With clearTargetState false, a requested start survives the release; with true it is
     * forgotten, as in stopPlayback and clean.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
        }
        if (clearTargetState) {
            targetState = STATE_IDLE;
        }
    }

    /** Takes the player's callbacks: keeps the state, applies the pending seek and start, passes them on. */
    public static class PlayerListener implements IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener {

        public final IjkVideoView view;

        public PlayerListener(IjkVideoView view) {
            this.view = view;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The state changes first, so the seekTo and start below act at once instead of being
            // stored again.
            view.currentState = STATE_PREPARED;
            if (view.preparedListener != null) {
                view.preparedListener.onPrepared(mp);
            }
            // The caller's listener runs before the pending seek and start are applied.
            if (view.seekWhenPrepared != 0) {
                view.seekTo(view.seekWhenPrepared);
            }
            if (view.targetState == STATE_PLAYING) {
                view.start();
            }
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            view.currentState = STATE_COMPLETED;
            // COMPLETED passes isInPlaybackState, so start and seekTo keep acting on the finished
            // player.
            view.targetState = STATE_COMPLETED;
            if (view.completionListener != null) {
                view.completionListener.onCompletion(mp);
            }
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return view.infoListener != null && view.infoListener.onInfo(mp, what, extra);
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            view.currentState = STATE_ERROR;
            // After an error, no playback call acts until setVideoPath creates a new player. The
            // result is false when no error listener is set.
            view.targetState = STATE_ERROR;
            return view.errorListener != null && view.errorListener.onError(mp, what, extra);
        }
    }
}
