/*
 * Wraps a MediaPlayer, prepared synchronously in the constructor, and a VideoSurfaceView whose
 * surface callbacks attach and detach the player's display. start registers the player with
 * PlaybackCoordinator before playing, and completion is passed to completionListener together with
 * this wrapper. stop releases the MediaPlayer once and sets stopped; after that, seekTo, pause,
 * the surface callbacks and the position queries do nothing or return 0 or false.
 */
package d.g.Ha;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;

import app.core.util.Log;
import app.core.util.MediaFileUtils;

import com.torvarix.videoplayback.VideoSurfaceView;

import d.g.PlaybackCoordinator;

import java.io.IOException;

/** Plays a video file through Android's MediaPlayer on its own surface view. Once stopped it does nothing more. */
public class VideoPlayer implements SurfaceHolder.Callback {
    public interface CompletionListener {
        void onCompletion(VideoPlayer player);
    }

    public CompletionListener completionListener;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final VideoSurfaceView view;
    private final String path;
    private boolean stopped;

    private VideoPlayer(Context context, String path, boolean looping) {
        this.path = path;
        view = new VideoSurfaceView(context);
        // Registering the callback before the surface exists lets surfaceCreated hand the holder
        // to the player once the surface appears.
        view.getHolder().addCallback(this);
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready; an IOException is only logged, so the
            // constructor still returns, with an unprepared player.
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e("videoplayer/cannot-open " + path, e);
        }
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnCompletionListener(player -> {
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        });
    }

    public static VideoPlayer create(Context context, String path, boolean looping) {
        return new VideoPlayer(context, path, looping);
    }

    public View getView() {
        return view;
    }

    public void seekTo(int ms) {
        if (!stopped) {
            mediaPlayer.seekTo(ms);
        }
    }

    public void start() {
        PlaybackCoordinator.setPlaying(this);
        mediaPlayer.start();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return !stopped && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return stopped ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    /** Ends playback for good and frees the player. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            // release frees the native player; the flag keeps later calls from touching the
            // released MediaPlayer, which would throw IllegalStateException.
            mediaPlayer.release();
        }
    }

    /** @return the frame at the playback position, or null when the file gives none. */
    public Bitmap getCurrentFrame() {
        // The position is in milliseconds and is scaled to microseconds: 2500 ms becomes 2500000.
        return MediaFileUtils.getVideoFrame(path, getCurrentPosition() * 1000L);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!stopped) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!stopped) {
            // Detaching the display when the surface is destroyed keeps the player from rendering
            // to a surface that is gone.
            mediaPlayer.setDisplay(null);
        }
    }
}
