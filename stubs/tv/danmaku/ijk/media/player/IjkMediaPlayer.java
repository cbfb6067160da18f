/*
 * Keeps playback as plain fields driven through one main-looper handler. The fetch thread hands
 * its result to PreparedTask; start and seekTo reschedule the single CompletionTask for the time
 * left, and pause or release cancel it. Unlike the native ijkplayer class, nothing is decoded, so
 * the HTTP answer alone decides between prepared and error.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for ijkplayer's native tv.danmaku.ijk.media.player.IjkMediaPlayer (not served here). It shows
 * no picture and plays no sound: prepareAsync fetches the media url over HTTP with the given headers on a
 * thread; a 200 answer whose body states "duration_ms=&lt;n&gt;" prepares it with that duration, anything
 * else is an error. While started, its position advances with the main looper's clock
 * (SystemClock.uptimeMillis) and it completes when the position reaches the duration. Callbacks come on
 * the main looper.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CompletionTask completionTask = new CompletionTask(this);

    public String path;
    public Map<String, String> headers;

    public OnPreparedListener preparedListener;
    public OnCompletionListener completionListener;
    public OnInfoListener infoListener;
    public OnErrorListener errorListener;

    public boolean prepared;
    public boolean playing;
    public boolean released;
    public long duration;
    /** The position (ms) when started or seeked last, or while paused. */
    public long position;
    /** The main looper's clock when position was taken. */
    public long startTime;

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    @Override
    public void prepareAsync() {
        new Thread(new FetchTask(this, path, headers)).start();
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startTime = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completionTask);
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, Math.min(msec, duration));
        startTime = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
        // the data at the new position is buffered at once here
        handler.post(new InfoTask(this, MEDIA_INFO_BUFFERING_START));
        handler.post(new InfoTask(this, MEDIA_INFO_BUFFERING_END));
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - startTime);
    }

    @Override
    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        preparedListener = null;
        completionListener = null;
        infoListener = null;
        errorListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        handler.postDelayed(completionTask, duration - position);
    }

    /** Reads the media url on a thread and reports the result on the main looper. */
    public static class FetchTask implements Runnable {

        public final IjkMediaPlayer player;
        public final String path;
        public final Map<String, String> headers;

        public FetchTask(IjkMediaPlayer player, String path, Map<String, String> headers) {
            this.player = player;
            this.path = path;
            this.headers = headers;
        }

        @Override
        public void run() {
            long durationMs = -1;
            int code = -1;
            try {
                // Unlike the native player, which also opens local files, this stub fails on a
                // path that is not an http or https URL: the exception is logged and ends as an
                // error callback with extra -1. A 200 answer without a duration_ms line is also an
                // error, with extra 200.
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith("duration_ms=")) {
                            durationMs = Long.parseLong(line.substring("duration_ms=".length()).trim());
                        }
                    }
                    reader.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.handler.post(new PreparedTask(player, durationMs, code));
        }
    }

    /** Prepares the player with the fetched duration, or reports the failed fetch as an error. */
    public static class PreparedTask implements Runnable {

        public final IjkMediaPlayer player;
        public final long durationMs;
        public final int code;

        public PreparedTask(IjkMediaPlayer player, long durationMs, int code) {
            this.player = player;
            this.durationMs = durationMs;
            this.code = code;
        }

        @Override
        public void run() {
            if (player.released) {
                return;
            }
            if (durationMs < 0) {
                if (player.errorListener != null) {
                    player.errorListener.onError(player, MEDIA_ERROR_UNKNOWN, code);
                }
                return;
            }
            player.duration = durationMs;
            player.prepared = true;
            if (player.preparedListener != null) {
                player.preparedListener.onPrepared(player);
            }
        }
    }

    public static class InfoTask implements Runnable {

        public final IjkMediaPlayer player;
        public final int what;

        public InfoTask(IjkMediaPlayer player, int what) {
            this.player = player;
            this.what = what;
        }

        @Override
        public void run() {
            if (player.infoListener != null) {
                player.infoListener.onInfo(player, what, 0);
            }
        }
    }

    public static class CompletionTask implements Runnable {

        public final IjkMediaPlayer player;

        public CompletionTask(IjkMediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            player.position = player.duration;
            player.playing = false;
            if (player.completionListener != null) {
                player.completionListener.onCompletion(player);
            }
        }
    }
}
