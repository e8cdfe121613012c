/*
 * Positions the camera controls (shutter, flash, switch-camera, recording hint and
 * select-multiple) by hand after FrameLayout has done its own layout. When the bounds are taller
 * than wide, the controls form a row along the bottom. Otherwise they form a column on the right
 * edge for rotations 0 and 90, and on the left edge for the other rotations. While the view is
 * attached, an orientation listener lays the controls out again when the display flips directly
 * between the two landscape rotations, because the bounds keep the same size in that case.
 */
package com.torvarix.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torvarix.R;

public class CameraLayout extends FrameLayout {
    /**
     * The child controls are looked up once, on the first layoutChildren call. They stay null
     * until then.
     */
    public View shutterButton;
    public View flashButton;
    public View switchCameraButton;
    public View recordingHint;
    /**
     * The default display, read in the constructor. Both onLayout and the listener take the
     * current rotation from it.
     */
    public Display display;
    public OrientationListener orientationListener;
    public View selectMultipleButton;

    private class OrientationListener extends OrientationEventListener {

        /**
         * Seeded from the display at construction, so the first callback compares against a real
         * rotation rather than zero.
         */
        public int lastRotation;

        public OrientationListener(Context context) {
            super(context);
            lastRotation = display.getRotation();
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The sensor angle passed in is not used; only the display's rotation decides whether
            // to lay out again.
            int rotation = display.getRotation();
            if (rotation != -1) {
                // A direct flip between the two landscape rotations gets laid out again here
                if ((lastRotation == Surface.ROTATION_90 && rotation == Surface.ROTATION_270) ||
                        (lastRotation == Surface.ROTATION_270 && rotation == Surface.ROTATION_90)) {
                    Point size = new Point();
                    display.getSize(size);
                    // Lays out with origin 0,0 and the display size, so only the width and height
                    // matter. For example, 2280x1080 gives a content box of 2280 by 1080 minus
                    // padding.
                    layoutChildren(rotation, 0, 0, size.x, size.y);
                }
            }
            // Updated on every callback, so the next flip is compared with the latest rotation.
            lastRotation = rotation;
        }
    }

    public CameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Must run before the listener is built, because the OrientationListener constructor reads
        // display.getRotation(). Swapping these two lines would throw a NullPointerException.
        display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        orientationListener = new OrientationListener(context);
    }

    public final void layoutChildren(int rotation, int l, int t, int r, int b) {
        // The children with these ids must already be inflated. If one is missing, findViewById
        // returns null and the measurement calls below throw.
        if (shutterButton == null) {
            shutterButton = findViewById(R.id.shutter);
            flashButton = findViewById(R.id.flash_btn);
            switchCameraButton = findViewById(R.id.switch_camera_btn);
            recordingHint = findViewById(R.id.recording_hint);
            selectMultipleButton = findViewById(R.id.select_multiple);
        }
        // Uses the sizes from the last measure pass. Nothing here measures the children again.
        final int shutterSize = shutterButton.getMeasuredWidth();
        final int shutterHeight = shutterButton.getMeasuredHeight();
        shutterButton.getPaddingTop();
        int shutterPb = shutterButton.getPaddingBottom();

        int flashWidth = flashButton.getMeasuredWidth();
        int flashHeight = flashButton.getMeasuredHeight();
        int switchCameraWidth = switchCameraButton.getMeasuredWidth();
        int switchCameraHeight = switchCameraButton.getMeasuredHeight();
        int recordingHintWidth = recordingHint.getMeasuredWidth();
        int recordingHintHeight = recordingHint.getMeasuredHeight();

        // The content box in the view's own coordinates. For example, l=0, r=1080 and padding 0
        // give scrollLeft 0 and scrollRight 1080.
        int scrollLeft = getPaddingLeft();
        int scrollRight = r - l - (getPaddingRight());
        int scrollTop = getPaddingTop();
        int scrollBottom = b - t - (getPaddingBottom());

        int d;
        if (scrollBottom - scrollTop > scrollRight - scrollLeft) {
            // Taller than wide: controls in a row along the bottom
            recordingHint.layout(scrollRight+scrollLeft-recordingHintWidth>>1, scrollBottom-recordingHintHeight-(shutterPb>>1), scrollRight+scrollLeft+recordingHintWidth>>1, scrollBottom-(shutterPb>>1));
            // The shutter is centred horizontally and stacked directly above the recording hint.
            shutterButton.layout(scrollRight+scrollLeft-shutterSize>>1, scrollBottom-shutterHeight-recordingHintHeight, scrollRight+scrollLeft+shutterSize>>1, scrollBottom-recordingHintHeight);

            // d is a quarter of the width left beside the shutter. With width 1080 and shutter
            // 200, d is 220, so flash is centred at x=220 and switch-camera at x=860, both level
            // with the shutter's centre.
            d = (scrollRight-scrollLeft-shutterSize)>>2;
            switchCameraButton.layout(scrollRight-d-(switchCameraWidth>>1), scrollBottom-(shutterHeight>>1)-(switchCameraHeight>>1)-recordingHintHeight, scrollRight-d+(switchCameraWidth>>1), scrollBottom-(shutterHeight>>1)+(switchCameraHeight>>1)-recordingHintHeight);
            flashButton.layout(scrollLeft+d-(flashWidth>>1), scrollBottom-(shutterHeight>>1)-(flashHeight>>1)-recordingHintHeight, scrollLeft+d+(flashWidth>>1), scrollBottom-(shutterHeight>>1)+(flashHeight>>1)-recordingHintHeight);

        } else {
            // A strip for select-multiple is reserved below the column unless the button is GONE,
            // so an INVISIBLE button still takes its space.
            if (selectMultipleButton.getVisibility() != View.GONE) {
                scrollBottom -= selectMultipleButton.getMeasuredHeight();
            }
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                // The shutter sits flush with the right edge and is centred vertically in the
                // height left after the reserved strip.
                shutterButton.layout(scrollRight - shutterSize, scrollTop + scrollBottom - shutterHeight >> 1, scrollRight, scrollTop + scrollBottom + shutterHeight >> 1);
                // d is a quarter of the leftover height. With 1080 high and a 200 shutter, d is
                // 220: switch-camera is centred at y=220 and flash at y=860, both on the shutter's
                // vertical centre line.
                d = (scrollBottom - scrollTop - shutterHeight) >> 2;
                switchCameraButton.layout(scrollRight - (shutterSize >> 1) - (switchCameraWidth >> 1), scrollTop + d - (switchCameraHeight >> 1), scrollRight - (shutterSize >> 1) + (switchCameraWidth >> 1), scrollTop + d + (switchCameraHeight >> 1));
                flashButton.layout(scrollRight - (shutterSize >> 1) - (flashWidth >> 1), scrollBottom - d - (flashHeight >> 1), scrollRight - (shutterSize >> 1) + (flashWidth >> 1), scrollBottom - d + (flashHeight >> 1));
                if (selectMultipleButton.getVisibility() == View.VISIBLE) {
                    int selectMultipleWidth = selectMultipleButton.getMeasuredWidth();
                    // Fills the reserved strip that starts at the reduced scrollBottom, centred
                    // under the shutter column.
                    selectMultipleButton.layout(scrollRight - (selectMultipleWidth >> 1) - (shutterSize >> 1), scrollBottom, scrollRight - (shutterSize >> 1) + (selectMultipleWidth >> 1), scrollBottom + selectMultipleButton.getMeasuredHeight());
                }
            } else {
                // Mirror image of the branch above, with the column against the left edge.
                shutterButton.layout(scrollLeft, scrollTop + scrollBottom - shutterHeight >> 1, scrollLeft + shutterSize, scrollTop + scrollBottom + shutterHeight >> 1);
                d = (scrollBottom - scrollTop - shutterHeight) >> 2;
                switchCameraButton.layout(scrollLeft + (shutterSize >> 1) - (switchCameraWidth >> 1), scrollTop + d - (switchCameraHeight >> 1), scrollLeft + (shutterSize >> 1) + (switchCameraWidth >> 1), scrollTop + d + (switchCameraHeight >> 1));
                flashButton.layout(scrollLeft + (shutterSize >> 1) - (flashWidth >> 1), scrollBottom - d - (flashHeight >> 1), scrollLeft + (shutterSize >> 1) + (flashWidth >> 1), scrollBottom - d + (flashHeight >> 1));
                if (selectMultipleButton.getVisibility() != View.GONE) {
                    int selectMultipleWidth = selectMultipleButton.getMeasuredWidth();
                    selectMultipleButton.layout(scrollLeft + (shutterSize >> 1) - (selectMultipleWidth >> 1), scrollBottom, scrollLeft + (shutterSize >> 1) + (selectMultipleWidth >> 1), scrollBottom + selectMultipleButton.getMeasuredHeight());
                }
            }
            // Centred horizontally and ending at the reduced scrollBottom, so it stays above any
            // select-multiple strip.
            recordingHint.layout(scrollRight + scrollLeft - recordingHintWidth >> 1, scrollBottom - recordingHintHeight, scrollRight + scrollLeft + recordingHintWidth >> 1, scrollBottom);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Enabled only while attached and paired with disable on detach, so no callbacks arrive
        // for a detached view.
        orientationListener.enable();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        orientationListener.disable();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // FrameLayout places the children first. These calls then override the positions of the
        // controls. Only r-l and b-t matter to layoutChildren.
        layoutChildren(display.getRotation(), l, t, r, b);
    }
}
