/*
 * Shows one video page of a media preview pager. onViewCreated loads the file and its details from
 * the host, fits a trim range to a size cap and recipient limits, and binds a timeline, a player
 * view and a doodle layer; on the page that opens the pager, a still frame stands in while the
 * enter transition runs. Playback goes through play, pause, togglePlayback and
 * restartFromTrimStart, which share the player, the play button and lastPosition. Trim bounds,
 * gifEnabled and needsTranscode feed updateSizeAndDuration, which re-estimates the sent size.
 * onViewCreated must run before the other callbacks because it creates the player and finds the
 * views they use.
 */
package com.torvarix.gallerypicker;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import c.a.f.DurationFormatter;
import androidx.core.view.ViewCompat;

import com.torvarix.R;
import com.torvarix.VideoTimelineView;
import com.torvarix.videoplayback.VideoSurfaceView;
import app.core.util.Log;
import app.core.util.MediaFileUtils;

import d.g.B.DoodleController;
import d.g.B.b.Doodle;
import app.core.ConversationFlags;
import d.g.OrientationSettings;
import d.g.PlaybackCoordinator;
import app.core.RowInflater;
import d.g.TranscodeSettings;
import d.g.TrimWarner;
import app.core.util.Checks;
import d.g.Ha.VideoPlayer;
import app.core.text.EmptyChecker;
import d.g.L.InsetsHelper;
import d.g.M.HideControlsRunnable;
import d.g.M.PlayButtonClickListener;
import d.g.M.PlayerClickListener;
import d.g.M.PreviewTransition;
import d.g.M.TimelineTrimListener;
import d.g.M.TimelineVideoPlayback;
import d.g.M.TransitionEndListener;
import d.g.M.TransitionStartListener;
import d.g.M.VideoPreviewHandler;
import app.core.jid.ChatJid;
import app.core.jid.StatusBroadcast;
import d.g.Z.l.TranscodeUtils;
import app.core.ui.common.UiUtils;
import d.g.t.ToastHelper;
import app.core.system.locale.SettingsStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class VideoPreviewFragment
extends MediaPreviewFragment {
    public View videoControls;
    public ImageView gifToggle;
    public TextView sizeText;
    public TextView durationText;
    public TextView trimInfoText;
    public View trimInfoContainer;
    public VideoTimelineView timelineView;
    public boolean gifEnabled;
    /**
     * Longest trim allowed, in milliseconds. It starts as the full duration and onViewCreated may
     * lower it for the size cap and for a single duration-limited recipient.
     */
    public long maxTrimMs;
    public File videoFile;
    public MediaFileUtils.VideoDetails videoInfo;
    public boolean needsTranscode;
    /**
     * Trim bounds in milliseconds from the start of the video. Together they drive the size
     * estimate, the timeline handles and the GIF toggle's visibility.
     */
    public long trimStart;
    public long trimEnd;
    /**
     * Cap on the longer side used by the transcode size estimate. onViewCreated resets it to
     * min(640, longer video side).
     */
    public int maxDimension = 640;
    /**
     * Stays -1 until the first pause or completion. Then it holds the paused position, or the full
     * duration after playback completes.
     */
    public long lastPosition = -1L;
    public VideoPlayer player;
    public View previewContainer;
    public final TrimWarner trimWarner = TrimWarner.getInstance();
    public final OrientationSettings orientationHelper = OrientationSettings.getInstance();
    public final ConversationFlags mediaLimits = ConversationFlags.getInstance();
    public final ToastHelper toastHelper = ToastHelper.getInstance();
    public final TranscodeUtils transcodeUtils = TranscodeUtils.getInstance();
    public final SettingsStore strings = SettingsStore.getInstance();
    /**
     * Built in the constructor because it needs this fragment. play reposts it, and onDestroyView
     * removes any pending post.
     */
    public final Runnable hideControlsTask;
    public View playButton;

    public VideoPreviewFragment() {
        this.hideControlsTask = new HideControlsRunnable(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return RowInflater.inflate(this.strings, layoutInflater, R.layout.video_preview_page, viewGroup, false);
    }

    @Override
    public MediaPreviewFragment.PreviewHandler createPreviewHandler() {
        return new VideoPreviewHandler(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A player must not exist yet. onDestroyView nulls it, so a recreated view passes this
        // check.
        Checks.checkState(this.player == null);
        MediaPreviewFragment.Host host = this.getPreviewHost();
        this.videoFile = host.getFile(this.mediaItem);
        this.videoInfo = host.getVideoDetails(this.mediaItem);
        // The host may not have cached details, so they are read from the file itself. A read
        // failure is only logged.
        if (this.videoInfo == null) {
            try {
                this.videoInfo = new MediaFileUtils.VideoDetails(this.videoFile);
            }
            catch (MediaFileUtils.InvalidVideoException e) {
                Log.e("videopreview/bad video", e);
            }
        }
        this.player = VideoPlayer.create(this.getContext(), this.videoFile.getAbsolutePath(), false);
        ImageView previewImage = (ImageView)view.findViewById(R.id.preview);
        this.previewContainer = view.findViewById(R.id.preview_container);
        // Only the page the pager opened on takes part in the enter transition. The live player is
        // hidden at alpha 0 and the still preview is shown under the item's transition name so the
        // shared element can be matched.
        if (this.mediaItem.equals(host.getCurrentItem())) {
            this.player.getView().setAlpha(0.0f);
            this.previewContainer.setVisibility(0);
            ViewCompat.setTransitionName(previewImage, this.mediaItem.toString());
            Bitmap bitmap;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(this.videoFile.getAbsolutePath());
                // Frame at time 0 from the retriever. Any exception, or a NoSuchMethodError, falls
                // back to the file thumbnail helper.
                bitmap = mediaMetadataRetriever.getFrameAtTime(0L);
            }
            catch (Exception | NoSuchMethodError throwable) {
                Log.e("videopreview/getvideothumb", throwable);
                bitmap = MediaFileUtils.getVideoThumbnail(this.videoFile.getAbsolutePath());
            }
            try { mediaMetadataRetriever.release(); } catch (IOException ignored) {}
            if (bitmap != null) {
                previewImage.setImageBitmap(bitmap);
            }
            // Started only after the preview bitmap is set, so the transition animates the real
            // first frame.
            androidx.core.app.ActivityCompat.startPostponedEnterTransition(this.getActivity());
        }
        this.gifEnabled = host.isGifEnabled(this.mediaItem);
        boolean transcodeRequired;
        try {
            transcodeRequired = this.transcodeUtils.needsTranscode((byte)3, this.videoFile);
        }
        catch (IOException e) {
            Log.e("transcodeutils/needtranscodemedia exception", e);
            // If the check fails, a transcode is assumed. This keeps the size estimate off the
            // unchanged-file path.
            transcodeRequired = true;
        }
        this.needsTranscode = transcodeRequired;
        this.trimStart = 0L;
        this.trimEnd = this.videoInfo.durationMs;
        // Example: 1920x1080 gives min(640, 1920) = 640; 480x360 gives 480.
        this.maxDimension = Math.min(640, Math.max(this.videoInfo.width, this.videoInfo.height));
        this.maxTrimMs = this.videoInfo.durationMs;
        List<ChatJid> recipients = host.getRecipients();
        boolean singleLimitedRecipient = false;
        boolean containsLimitedJid = false;
        // An empty recipient list leaves both flags false. The first flag needs exactly one
        // recipient that is duration limited. The second is set when the status broadcast jid is
        // among the recipients.
        if (!recipients.isEmpty()) {
            singleLimitedRecipient = recipients.size() == 1 ? EmptyChecker.isDurationLimited(recipients.get(0)) : false;
            containsLimitedJid = recipients.contains(StatusBroadcast.jid);
        }
        this.videoControls = view.findViewById(R.id.video_controls);
        this.playButton = view.findViewById(R.id.play);
        this.playButton.setOnClickListener(new PlayButtonClickListener(this));
        this.sizeText = (TextView)view.findViewById(R.id.size);
        this.durationText = (TextView)view.findViewById(R.id.duration);
        this.trimInfoText = (TextView)view.findViewById(R.id.trim_info);
        this.trimInfoContainer = view.findViewById(R.id.trim_info_container);
        this.gifToggle = (ImageView)view.findViewById(R.id.video_gif_toggle);
        // This first estimate covers the whole video, because trimEnd still equals the duration.
        long estimatedSize = this.updateSizeAndDuration();
        int maxSizeMb = ConversationFlags.maxVideoSizeMb;
        // Shorten the allowed trim so that the estimated size fits the size limit
        if (estimatedSize > maxSizeMb * 1048576L) {
            // Multiplies before dividing to keep long precision. Example: a 60000 ms video
            // estimated at 32 MB against a 16 MB cap gives 60000*16 MB/32 MB = 30000 ms.
            this.maxTrimMs = this.videoInfo.durationMs * maxSizeMb * 1048576L / estimatedSize;
        }
        // Over the media-limit trim cap, only a single limited recipient actually shortens
        // maxTrimMs. Either flag shows the warning.
        if (this.maxTrimMs > this.mediaLimits.getMaxVideoTrimMs()) {
            if (singleLimitedRecipient) {
                this.maxTrimMs = this.mediaLimits.getMaxVideoTrimMs();
            }
            if (singleLimitedRecipient || containsLimitedJid) {
                this.trimWarner.show(this.getContext());
            }
        }
        // The trim end is moved to the capped length, a trim range saved by the host overrides both
        // ends, and the size is computed again.
        this.trimEnd = this.maxTrimMs;
        // x is the saved start and y the saved end, both in milliseconds.
        Point trimRange = host.getTrimRange(this.mediaItem);
        if (trimRange != null) {
            this.trimStart = trimRange.x;
            this.trimEnd = trimRange.y;
        }
        // Refreshes the size and duration labels for the final trim. The returned size is not
        // needed here.
        this.updateSizeAndDuration();
        // Bind the video to the timeline and reset its trim handles
        VideoTimelineView timeline = (VideoTimelineView)view.findViewById(R.id.timeline_view);
        this.timelineView = timeline;
        File file = this.videoFile;
        long videoDurationMs = this.videoInfo.durationMs;
        timeline.videoFile = file;
        timeline.frames = null;
        // A thumbnail task still running for a previous file is cancelled, and cached frames are
        // dropped, so the strip is rebuilt for this file.
        AsyncTask<Void, Bitmap, Void> thumbnailTask = timeline.thumbnailTask;
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
            timeline.thumbnailTask = null;
        }
        if (file != null) {
            // A zero duration from the details is replaced by the duration read from the file's
            // metadata.
            if (videoDurationMs == 0L) {
                MediaMetadataRetriever durationRetriever = new MediaMetadataRetriever();
                durationRetriever.setDataSource(file.getAbsolutePath());
                timeline.durationMs = Long.parseLong(durationRetriever.extractMetadata(9));
                try { durationRetriever.release(); } catch (IOException ignored) {}
            } else {
                timeline.durationMs = videoDurationMs;
            }
        } else {
            timeline.durationMs = 0L;
        }
        // The timeline is first reset to the full range, then its handles take the fragment's trim
        // bounds.
        timeline.trimStartMs = 0L;
        timeline.trimEndMs = timeline.durationMs;
        timeline.invalidate();
        this.timelineView.trimStartMs = this.trimStart;
        this.timelineView.trimEndMs = this.trimEnd;
        this.timelineView.invalidate();
        // In GIF mode the trim is capped at 31127 ms, and also at maxTrimMs whichever is shorter.
        this.timelineView.setMaxTrim(this.gifEnabled ? Math.min(this.maxTrimMs, 31127L) : this.maxTrimMs);
        this.timelineView.setTrimListener(new TimelineTrimListener(this));
        this.timelineView.setVideoPlayback(new TimelineVideoPlayback(this));
        // On completion the position is marked as the end and the play button fades in over 200
        // ms. In GIF mode playback starts again from the trim start.
        this.player.completionListener = completedPlayer -> {
            this.lastPosition = this.videoInfo.durationMs;
            this.timelineView.invalidate();
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200L);
            this.playButton.startAnimation(animation);
            this.playButton.setVisibility(0);
            if (this.gifEnabled) {
                this.restartFromTrimStart();
            }
        };
        // Only a VideoSurfaceView gets explicit video dimensions and transition listeners. For
        // rotated video the sides are swapped, so 1920x1080 becomes 1080x1920.
        if (this.player.getView() instanceof VideoSurfaceView) {
            VideoSurfaceView surfaceView = (VideoSurfaceView)this.player.getView();
            int width = this.videoInfo.isRotated(this.orientationHelper) ? this.videoInfo.height : this.videoInfo.width;
            int height = this.videoInfo.isRotated(this.orientationHelper) ? this.videoInfo.width : this.videoInfo.height;
            Log.i("videoview/setVideoDimensions: " + width + "x" + height);
            surfaceView.videoWidth = width;
            surfaceView.videoHeight = height;
            TransitionStartListener startListener = new TransitionStartListener(this);
            TransitionEndListener endListener = new TransitionEndListener(this, surfaceView);
            PreviewTransition transition = host.getTransition();
            if (transition != null) {
                transition.setListeners(startListener, endListener);
            }
        }
        String doodleJson = host.getDoodle(this.mediaItem);
        // With no saved doodle, the drawing bounds and crop both match the oriented video size.
        // Otherwise the doodle is loaded from JSON; a parse error is only logged and the doodle is
        // still installed.
        if (doodleJson == null) {
            RectF bounds = new RectF(0.0f, 0.0f, (float)(this.videoInfo.isRotated(this.orientationHelper) ? this.videoInfo.height : this.videoInfo.width), (float)(this.videoInfo.isRotated(this.orientationHelper) ? this.videoInfo.width : this.videoInfo.height));
            this.doodleHolder.doodleView.setBitmapRect(bounds);
            this.doodleHolder.doodleView.setCropRect(bounds);
        } else {
            Doodle doodle = new Doodle();
            try {
                doodle.load(doodleJson, this.getContext(), this.doodleStore, this.mediaLimits, this.strings, this.doodleOptions);
            }
            catch (JSONException jSONException) {
                Log.e("videopreview/error-loading-doodle", jSONException);
            }
            DoodleController controller = this.doodleHolder;
            controller.doodleView.setDoodle(doodle);
            controller.refresh(false);
        }
        ViewGroup playerContainer = (ViewGroup)view.findViewById(R.id.video_player);
        // MATCH_PARENT in both directions with CENTER gravity, so the player view fills the
        // container.
        playerContainer.addView(this.player.getView(), new FrameLayout.LayoutParams(-1, -1, 17));
        this.player.seekTo((int)this.trimStart + 1);
        View colorPickerContainer = view.findViewById(R.id.color_picker_container);
        // Doubles only the top padding of the color picker container.
        colorPickerContainer.setPadding(colorPickerContainer.getPaddingLeft(), colorPickerContainer.getPaddingTop() << 1, colorPickerContainer.getPaddingRight(), colorPickerContainer.getPaddingBottom());
        playerContainer.setOnClickListener(new PlayerClickListener(this));
        // On the opening page the content stays invisible until onEnterTransitionEnd fades it in.
        if (this.mediaItem.equals(host.getCurrentItem())) {
            View root = this.rootView;
            Checks.checkNotNull(root);
            root.findViewById(R.id.content).setVisibility(4);
        }
    }

    /**
     * Removes the pending hide-controls post before stopping, so it cannot run after the player is
     * dropped. Nulling the player lets a new view pass the check in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer != null) {
            videoPlayer.getView().removeCallbacks(this.hideControlsTask);
            this.player.stop();
            this.player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoPlayer videoPlayer = this.player;
        videoPlayer.seekTo(videoPlayer.getCurrentPosition());
    }

    /**
     * Only GIF mode starts playing when its page is selected. Leaving the page always pauses.
     */
    @Override
    public void onPageSelected() {
        if (this.gifEnabled) {
            this.play();
        }
    }

    @Override
    public void onPageUnselected() {
        this.pause();
    }

    /**
     * Swaps the still preview for the live player. Content fades in over 300 ms while the preview
     * fades out over 200 ms. The player's alpha returns to 1, undoing the 0 set in onViewCreated.
     */
    @Override
    public void onEnterTransitionEnd() {
        View root = this.rootView;
        Checks.checkNotNull(root);
        View content = root.findViewById(R.id.content);
        content.setVisibility(0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300L);
        content.startAnimation(alphaAnimation);
        this.previewContainer.setVisibility(4);
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200L);
        this.previewContainer.startAnimation(alphaAnimation);
        this.player.getView().setAlpha(1.0f);
        this.player.getView().setVisibility(0);
    }

    /**
     * The crop control is hidden before the base class sets up its controls.
     */
    @Override
    public void initControls(View view) {
        view.findViewById(R.id.crop).setVisibility(8);
        super.initControls(view);
        this.gifToggle.setImageResource(this.gifEnabled ? R.drawable.ic_gif_on : R.drawable.ic_gif_off);
        // Flips GIF mode and stores it on the host. Turning it on caps the trim and restarts
        // playback, which then loops. Turning it off restores maxTrimMs, pauses and rewinds to the
        // trim start. Both branches re-estimate the size, because GIF mode changes the estimate.
        this.gifToggle.setOnClickListener(clickedView -> {
            VideoPreviewFragment.this.gifEnabled = !VideoPreviewFragment.this.gifEnabled;
            VideoPreviewFragment.this.getPreviewHost().setGifEnabled(VideoPreviewFragment.this.mediaItem, VideoPreviewFragment.this.gifEnabled);
            if (VideoPreviewFragment.this.gifEnabled) {
                VideoPreviewFragment.this.gifToggle.setImageResource(R.drawable.ic_gif_on);
                VideoPreviewFragment.this.timelineView.setMaxTrim(Math.min(VideoPreviewFragment.this.maxTrimMs, 31127L));
                VideoPreviewFragment.this.restartFromTrimStart();
                UiUtils.showToast(VideoPreviewFragment.this.getActivity(), VideoPreviewFragment.this.toastHelper, VideoPreviewFragment.this.strings.getString(R.string.gif_selected));
            } else {
                VideoPreviewFragment.this.gifToggle.setImageResource(R.drawable.ic_gif_off);
                VideoPreviewFragment.this.timelineView.setMaxTrim(VideoPreviewFragment.this.maxTrimMs);
                if (VideoPreviewFragment.this.player.isPlaying()) {
                    VideoPreviewFragment.this.pause();
                }
                VideoPreviewFragment.this.player.seekTo((int)VideoPreviewFragment.this.trimStart);
                UiUtils.showToast(VideoPreviewFragment.this.getActivity(), VideoPreviewFragment.this.toastHelper, VideoPreviewFragment.this.strings.getString(R.string.video_selected));
            }
            VideoPreviewFragment.this.updateSizeAndDuration();
        });
        ImageView imageView = this.gifToggle;
        // Checked once, at setup. Example: a 30000 ms trim shows the toggle; a 40000 ms trim hides
        // it (GONE).
        int visibility = this.trimEnd - this.trimStart <= 31127L ? 0 : 8;
        imageView.setVisibility(visibility);
    }

    /**
     * Reverses onEnterTransitionEnd. The still preview returns while the player is stopped and
     * hidden along with the content.
     */
    @Override
    public void onExitTransitionStart() {
        this.previewContainer.setVisibility(0);
        this.player.stop();
        this.player.getView().setVisibility(4);
        View view = this.rootView;
        Checks.checkNotNull(view);
        view.findViewById(R.id.content).setVisibility(4);
    }

    @Override
    public void hideOverlays() {
        this.insetsHelper.hide();
    }

    /**
     * Returns the estimated bytes to send for the current trim and mode, and writes the duration
     * and size labels.
     */
    public final long updateSizeAndDuration() {
        long durationMs = this.trimEnd - this.trimStart;
        // Trims shorter than one second are estimated and shown as one second.
        if (durationMs < 1000L) {
            durationMs = 1000L;
        }
        long size;
        // The original file is sent unchanged; otherwise the size is scaled by duration or estimated from the bitrate
        if (!this.needsTranscode && this.trimStart == 0L && this.trimEnd == this.videoInfo.durationMs && this.videoFile.length() <= ConversationFlags.maxVideoSizeMb * 1048576L) {
            size = this.videoFile.length();
        } else if (TranscodeSettings.getMode() == 1) {
            if (!this.needsTranscode && !this.videoInfo.requiresTranscode(this.gifEnabled ? (byte)13 : (byte)3)) {
                // Scales the file size by the trimmed share. Example: a 20 MB, 60000 ms file
                // trimmed to 15000 ms gives 5 MB.
                size = this.videoFile.length() * durationMs / this.videoInfo.durationMs;
            } else {
                int width = this.videoInfo.width;
                int height = this.videoInfo.height;
                int scaledWidth;
                int scaledHeight;
                // The longer side is scaled to maxDimension and the other side keeps the aspect
                // ratio. Example: 1280x720 with 640 gives 640x360.
                if (width >= height) {
                    scaledWidth = this.maxDimension;
                    scaledHeight = height * scaledWidth / width;
                } else {
                    scaledHeight = this.maxDimension;
                    scaledWidth = width * scaledHeight / height;
                }
                // Bits per second, converted to bytes for the whole seconds of the trim. GIF
                // counts 2 per pixel with no audio term. Example: 640x360 GIF over 10000 ms gives
                // 640*360*2*10/8 = 576000 bytes. Seconds are truncated, so 1500 ms counts as 1 s.
                size = (long)((scaledWidth * scaledHeight * (this.gifEnabled ? 2.0f : TranscodeUtils.estimateBitrate(scaledWidth, scaledHeight, durationMs, 9)) + (this.gifEnabled ? 0.0f : 96000.0f)) * (float)(durationMs / 1000L) / 8.0f);
            }
        } else {
            // Outside transcode mode 1, the size is always the trimmed share of the file size.
            size = this.videoFile.length() * durationMs / this.videoInfo.durationMs;
        }
        this.durationText.setText(DurationFormatter.formatDuration(this.strings, durationMs / 1000L));
        this.sizeText.setText(UiUtils.formatFileSize(this.strings, size));
        return size;
    }

    /**
     * Pauses first if playing, so the play button and lastPosition are updated before the seek and
     * restart.
     */
    public final void restartFromTrimStart() {
        if (this.player.isPlaying()) {
            this.pause();
        }
        this.player.seekTo((int)this.trimStart);
        this.play();
    }

    /**
     * Returns whether playback was running. It always records the position, stops doodle
     * animations, releases keep-screen-on and fades the play button in.
     */
    @Override
    public boolean pause() {
        boolean wasPlaying = this.player.isPlaying();
        this.player.pause();
        this.lastPosition = this.player.getCurrentPosition();
        this.doodleHolder.doodleView.pauseAnimations();
        this.player.getView().setKeepScreenOn(false);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200L);
        this.playButton.startAnimation(animation);
        this.playButton.setVisibility(0);
        return wasPlaying;
    }

    public final void togglePlayback() {
        if (this.player.isPlaying()) {
            this.pause();
        } else {
            this.player.getView().setBackgroundDrawable(null);
            // A position within 2000 ms of the trim end restarts from the trim start. Example:
            // trimEnd 10000 with position 8500 seeks back.
            if (this.player.getCurrentPosition() > this.trimEnd - 2000L) {
                this.player.seekTo((int)this.trimStart);
            }
            this.play();
        }
    }

    @Override
    public Bitmap getPreviewBitmap() {
        // Uses the player's current frame, or the file thumbnail when none is available.
        Bitmap bitmap = this.player.getCurrentFrame();
        if (bitmap == null) {
            bitmap = MediaFileUtils.getVideoThumbnail(this.videoFile.getAbsolutePath());
        }
        return bitmap;
    }

    @Override
    public void play() {
        // Other media is paused first. The still preview is removed (GONE), and looping follows
        // GIF mode.
        PlaybackCoordinator.pauseOtherMedia();
        this.previewContainer.setVisibility(8);
        this.player.setLooping(this.gifEnabled);
        this.player.start();
        this.doodleHolder.doodleView.resumeAnimations();
        this.player.getView().setKeepScreenOn(true);
        // Removing before posting leaves only one hide-controls post queued, due 50 ms after each
        // play.
        this.player.getView().removeCallbacks(this.hideControlsTask);
        this.player.getView().postDelayed(this.hideControlsTask, 50L);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200L);
        this.playButton.startAnimation(alphaAnimation);
        this.playButton.setVisibility(4);
    }

    /**
     * Claims the touch when the doodle layer takes it or a timeline handle is being dragged,
     * meaning activeHandle is nonzero.
     */
    @Override
    public boolean handlesTouch(float x, float y) {
        boolean doodleTouched = this.doodleHolder.handlesTouch(x, y);
        boolean timelineTouched = true;
        if (doodleTouched) return true;
        if (this.timelineView.activeHandle == 0) {
            timelineTouched = false;
        }
        if (timelineTouched) return true;
        return false;
    }

    @Override
    public void setInsets(Rect rect) {
        View root = this.rootView;
        if (root != null) {
            // The doodle decoration gets the full insets. The insets helper keeps only the top and
            // bottom, with zero sides.
            View doodleDecoration = root.findViewById(R.id.doodle_decoration);
            if (doodleDecoration != null) {
                doodleDecoration.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
            InsetsHelper helper = this.insetsHelper;
            if (!rect.equals(helper.insets)) {
                helper.insets = new Rect(0, rect.top, 0, rect.bottom);
            }
        }
        if (this.rootView != null) {
            View controls = this.videoControls;
            int left = rect.left;
            int top = rect.top;
            // The controls are padded by the insets plus one action bar height at both top and
            // bottom. The trim info gets the insets without a bottom.
            int paddedTop = this.getResources().getDimensionPixelSize(R.dimen.actionbar_height) + top;
            int right = rect.right;
            int bottom = rect.bottom;
            controls.setPadding(left, paddedTop, right, this.getResources().getDimensionPixelSize(R.dimen.actionbar_height) + bottom);
            this.trimInfoContainer.setPadding(rect.left, rect.top, rect.right, 0);
        }
    }
}
