/*
 * Measures the surface to the largest size within the offered space that keeps the video's aspect
 * ratio, and falls back to the default measure while either video dimension is still 0.
 */
package com.torvarix.videoplayback;

import android.content.Context;
import android.view.SurfaceView;

/** The surface a video plays on, sized to the video's shape within the room it gets. */
public class VideoSurfaceView extends SurfaceView {
    public int videoWidth;
    public int videoHeight;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // The cross-multiplied comparison avoids division: a 1920x1080 video in 1000x1000
            // gives 1920000 > 1080000, so height becomes 1000*1080/1920 = 562.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
