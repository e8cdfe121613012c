package com.torvarix.gallerypicker;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.jid.ChatJid;
import app.core.util.MediaFileUtils;

import com.torvarix.R;

import d.g.B.DoodleController;
import d.g.B.DoodleView;
import d.g.L.InsetsHelper;
import d.g.M.PreviewTransition;

import java.io.File;
import java.util.List;

/** A page of the media preview: one picture or video, given as the argument "uri", in a screen that is its Host. */
public abstract class MediaPreviewFragment extends Fragment {
    /** The preview screen: what it knows of each item, the recipients and the screen's transition. */
    public interface Host {
        /**
         * getPreviewHost casts the activity to Host, so every page must live in an activity that
         * implements it.
         */
        File getFile(Uri item);

        /** @return the details the screen read, or null for none. */
        MediaFileUtils.VideoDetails getVideoDetails(Uri item);

        Uri getCurrentItem();

        boolean isGifEnabled(Uri item);

        void setGifEnabled(Uri item, boolean enabled);

        List<ChatJid> getRecipients();

        /** @return the trim from x to y ms, or null for none yet. */
        Point getTrimRange(Uri item);

        void setTrimRange(Uri item, Point range);

        PreviewTransition getTransition();

        /** @return the doodle's JSON, or null for none. */
        String getDoodle(Uri item);
    }

    /** The screen's handle on a page: it tells the page when it is paged to and away from. */
    public static class PreviewHandler {
        public final MediaPreviewFragment page;

        public PreviewHandler(MediaPreviewFragment page) {
            this.page = page;
        }

        /**
         * Routes selection changes to the page's hooks.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                page.onPageSelected();
            } else {
                page.onPageUnselected();
            }
        }
    }

    public Uri mediaItem;
    public View rootView;
    public DoodleController doodleHolder;
    /** What the doodle draws with beyond its strokes: nothing in this build. */
    public Object doodleStore;
    public Object doodleOptions;
    public InsetsHelper insetsHelper;
    public PreviewHandler previewHandler;

    public abstract PreviewHandler createPreviewHandler();

    public Host getPreviewHost() {
        return (Host) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "uri" argument is required. It is read before createPreviewHandler, so a handler can
        // already use mediaItem.
        mediaItem = getArguments().getParcelable("uri");
        previewHandler = createPreviewHandler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The page's view is expected to hold a DoodleView under doodle_view.
        doodleHolder = new DoodleController((DoodleView) view.findViewById(R.id.doodle_view));
        insetsHelper = new InsetsHelper(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so rootView, doodleHolder and insetsHelper are already set
        // when controls are built.
        initControls(getView());
    }

    /** Sets up the page's controls once its view and state are there. */
    public void initControls(View view) {
    }

    public void onPageSelected() {
    }

    public void onPageUnselected() {
    }

    public void onEnterTransitionEnd() {
    }

    public void onExitTransitionStart() {
    }

    public void hideOverlays() {
    }

    /** @return whether it was playing */
    public boolean pause() {
        return false;
    }

    public Bitmap getPreviewBitmap() {
        return null;
    }

    public void play() {
    }

    public boolean handlesTouch(float x, float y) {
        return false;
    }

    public void setInsets(Rect insets) {
    }
}
