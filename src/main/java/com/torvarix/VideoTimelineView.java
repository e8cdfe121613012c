/*
 * Draws a strip of square frame thumbnails, dims the parts outside the trim span, and draws white
 * handles at the span's edges plus a playback line. It turns drags that start near a handle into
 * new trim times. Frames load on the first draw after the view has a size: one per height-sized
 * square, from a background task that hands each frame to the UI thread. Times map to x in
 * proportion to durationMs over the width. Callers set videoFile, durationMs and the trim fields
 * directly, before the view is drawn.
 */
package com.torvarix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.util.AsyncExecutor;
import app.core.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A video's timeline: a strip of its frames, the trimmed span between two handles that a drag moves
 * (the span at most the max trim), and the playback position.
 */
public class VideoTimelineView extends View {
    /** Hears the trim as a handle moves, and when the drag ends. */
    public interface TrimListener {
        void onTrimChanged(long startMs, long endMs);

        void onTrimFinished();
    }

    /** The playback that the timeline shows and moves. */
    public interface VideoPlayback {
        long getPosition();

        void seekTo(long ms);
    }

    public static final int START_HANDLE = 1;
    public static final int END_HANDLE = 2;

    /**
     * Frames are read from this file; while it is null, the strip stays empty.
     */
    public File videoFile;
    /** The frames loaded so far; null until they are asked for. */
    public List<Bitmap> frames;
    /**
     * doInBackground checks isCancelled before each frame, so cancelling this task stops any
     * further frames.
     */
    public AsyncTask<Void, Bitmap, Void> thumbnailTask;
    /**
     * When it is 0, toX puts every time at x 0, and every touch maps to 0 ms.
     */
    public long durationMs;
    public long trimStartMs;
    public long trimEndMs;
    /** The handle being dragged, 0 for none. */
    public int activeHandle;
    private long maxTrimMs = Long.MAX_VALUE;
    private TrimListener trimListener;
    private VideoPlayback videoPlayback;
    private final Paint paint = new Paint();

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxTrim(long ms) {
        maxTrimMs = ms;
    }

    public void setTrimListener(TrimListener listener) {
        trimListener = listener;
    }

    public void setVideoPlayback(VideoPlayback playback) {
        videoPlayback = playback;
    }

    private float toX(long ms) {
        // A straight proportion: with width 600 and a duration of 60000 ms, 15000 ms gives x 150.
        return durationMs == 0 ? 0 : (float) ms * getWidth() / durationMs;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Frames are requested only while frames is null and the view has a size. The count is how
        // many squares of side height fit in the width, at least 1; for example, 600×100 gives 6.
        if (frames == null && videoFile != null && getWidth() > 0 && getHeight() > 0) {
            loadFrames(Math.max(1, getWidth() / getHeight()));
        }
        int height = getHeight();
        for (int i = 0; frames != null && i < frames.size(); i++) {
            // Each frame is scaled into the i-th square, so the list order is the on-screen order.
            canvas.drawBitmap(frames.get(i), null, new Rect(i * height, 0, (i + 1) * height, height), null);
        }
        // Translucent black over the parts that the trim cuts off.
        paint.setColor(Color.argb(160, 0, 0, 0));
        canvas.drawRect(0, 0, toX(trimStartMs), height, paint);
        canvas.drawRect(toX(trimEndMs), 0, getWidth(), height, paint);
        // The handles sit inside the span, each a sixth of the height wide.
        float handleWidth = height / 6f;
        paint.setColor(Color.WHITE);
        canvas.drawRect(toX(trimStartMs), 0, toX(trimStartMs) + handleWidth, height, paint);
        canvas.drawRect(toX(trimEndMs) - handleWidth, 0, toX(trimEndMs), height, paint);
        if (videoPlayback != null) {
            float position = toX(videoPlayback.getPosition());
            // A 2-pixel white line at the playback position.
            canvas.drawRect(position - 1, 0, position + 1, height, paint);
        }
    }

    /** Loads the frames, one per square of the strip, in the background. */
    private void loadFrames(final int count) {
        // Set before the task starts, so later draws do not start it again, and onProgressUpdate
        // has a list to add to.
        frames = new ArrayList<>();
        final String path = videoFile.getAbsolutePath();
        // Frame times are in microseconds, evenly spaced from 0. For example, 60000 ms and 6
        // frames give steps of 10,000,000 µs, so frames are taken at 0 s, 10 s, and so on up to 50
        // s.
        final long stepUs = durationMs * 1000 / count;
        thumbnailTask = new AsyncTask<Void, Bitmap, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < count && !isCancelled(); i++) {
                    // publishProgress hands each frame to onProgressUpdate on the UI thread.
                    publishProgress(MediaFileUtils.getVideoFrame(path, i * stepUs));
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Bitmap... frame) {
                // A frame that failed to load is skipped, so each later frame is drawn one square
                // further left.
                if (frame[0] != null) {
                    frames.add(frame[0]);
                    invalidate();
                }
            }
        };
        AsyncExecutor.getInstance().execute(thumbnailTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch x as a time, using the same proportion as toX: x 300 of 600 over 60000 ms gives
        // 30000.
        long ms = getWidth() == 0 ? 0 : (long) (event.getX() * durationMs / getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(event.getX() - toX(trimStartMs));
                float toEnd = Math.abs(event.getX() - toX(trimEndMs));
                // A press more than the view's height away from both handles grabs neither, and
                // the event is not consumed. Otherwise the nearer handle wins, and END wins a tie.
                activeHandle = Math.min(toStart, toEnd) > getHeight() ? 0 : toStart < toEnd ? START_HANDLE : END_HANDLE;
                return activeHandle != 0;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle == START_HANDLE) {
                    // The start stays within [max(0, end − maxTrim), end]. For example, with end
                    // 40000 and maxTrim 30000, a drag to 5000 gives 10000.
                    trimStartMs = Math.min(Math.max(ms, Math.max(0, trimEndMs - maxTrimMs)), trimEndMs);
                } else if (activeHandle == END_HANDLE) {
                    // The end stays no earlier than the start and no later than the duration or
                    // start + maxTrim.
                    trimEndMs = Math.max(Math.min(ms, Math.min(durationMs, trimStartMs + maxTrimMs)), trimStartMs);
                } else {
                    return false;
                }
                if (videoPlayback != null) {
                    // Playback seeks to the handle that moved.
                    videoPlayback.seekTo(activeHandle == START_HANDLE ? trimStartMs : trimEndMs);
                }
                if (trimListener != null) {
                    trimListener.onTrimChanged(trimStartMs, trimEndMs);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onTrimFinished is reported only when the gesture had grabbed a handle.
                boolean dragged = activeHandle != 0;
                activeHandle = 0;
                if (dragged && trimListener != null) {
                    trimListener.onTrimFinished();
                }
                return dragged;
            default:
                // Other actions are consumed only while a handle is being dragged.
                return activeHandle != 0;
        }
    }
}
