/*
 * Runs the media preview as a ViewPager over the uris in the intent's stream extra, making each
 * page a video or image fragment depending on whether video details could be read for that uri.
 * Pages read and write per-item state through the Host methods: the selection, GIF flags, trim
 * ranges and the video details. Selection, GIF flags and trim ranges survive re-creation through
 * the saved Bundle, while video details are read again every time. On each page change every
 * attached page learns whether it is now current, and the check box and send button follow the
 * current item and the selection.
 */
package com.torvarix.gallerypicker;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.BaseActivity;
import app.core.jid.ChatJid;
import app.core.text.EmptyChecker;
import app.core.util.MediaFileUtils;

import com.torvarix.R;

import d.g.M.PreviewTransition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The media preview: pages over the file uris of EXTRA_STREAM (videos the device can read play, the rest show
 * as pictures), for the recipients of the extra "jids", with each item's doodle JSON in the Bundle extra
 * "doodles" (keyed by uri). Every item starts selected. Send answers RESULT_OK with "jids" and the
 * selection; back answers 1 with the selection when it changed, else RESULT_CANCELED.
 */
public class MediaPreviewActivity extends BaseActivity implements MediaPreviewFragment.Host {
    /**
     * Insertion-ordered, so the returned selection keeps the order in which items were added;
     * unchecking and then rechecking an item moves it to the end.
     */
    private final Set<Uri> selected = new LinkedHashSet<>();
    /**
     * Has an entry only for uris whose details parsed, and containsKey on it picks video pages
     * over image pages.
     */
    private final Map<Uri, MediaFileUtils.VideoDetails> videoDetails = new HashMap<>();
    private final Set<Uri> gifs = new HashSet<>();
    /**
     * Holds entries only for items whose page stored a range; saved under each uri's string form.
     */
    private final Map<Uri, Point> trimRanges = new HashMap<>();
    private final PreviewTransition transition = new PreviewTransition();
    /**
     * The intent's list in pager order; nothing here modifies it, so a pager position indexes it
     * directly.
     */
    private ArrayList<Uri> media;
    private List<ChatJid> recipients;
    private ViewPager pager;
    private CheckBox selectCheck;
    private View send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_preview);
        media = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A fresh start selects every item, while after re-creation the saved selection wins, even
        // when it is empty.
        selected.addAll(savedInstanceState == null ? media : savedInstanceState.getParcelableArrayList("selected"));
        if (savedInstanceState != null) {
            gifs.addAll(savedInstanceState.getParcelableArrayList("gifs"));
            Bundle ranges = savedInstanceState.getBundle("trimRanges");
            // Bundle keys must be strings, so the uris saved as strings are parsed back here.
            for (String uri : ranges.keySet()) {
                trimRanges.put(Uri.parse(uri), ranges.getParcelable(uri));
            }
        }
        recipients = EmptyChecker.fromStrings(ChatJid.class, getIntent().getStringArrayListExtra("jids"));
        // Runs on the main thread for every item during onCreate; each successful parse marks that
        // uri as a video.
        for (Uri uri : media) {
            try {
                videoDetails.put(uri, new MediaFileUtils.VideoDetails(getFile(uri)));
            } catch (MediaFileUtils.InvalidVideoException e) {
                // a picture, or a video that the device cannot read: shown as a picture
            }
        }
        pager = findViewById(R.id.pager);
        // FragmentStatePagerAdapter creates pages on demand and may destroy pages that are off
        // screen, so state that must last is kept in this activity rather than in the pages.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public Fragment getItem(int position) {
                Uri uri = media.get(position);
                MediaPreviewFragment page = videoDetails.containsKey(uri) ? new VideoPreviewFragment() : new ImagePreviewFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("uri", uri);
                page.setArguments(arguments);
                return page;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every attached fragment is treated as a preview page, so the previous page is
                // told it was paged away from and the new one that it is current.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    MediaPreviewFragment page = (MediaPreviewFragment) fragment;
                    page.previewHandler.setSelected(page.mediaItem.equals(media.get(position)));
                }
                showSelection();
            }
        });
        // Holds back the enter transition only when the first page shown is a video; image pages
        // never postpone it.
        if (videoDetails.containsKey(getCurrentItem())) {
            // the video page starts the transition once its first frame shows
            supportPostponeEnterTransition();
        }
        selectCheck = findViewById(R.id.select_check);
        // The click has already flipped the box, so its new state decides whether the current uri
        // is added or dropped.
        selectCheck.setOnClickListener(view -> {
            if (selectCheck.isChecked()) {
                selected.add(getCurrentItem());
            } else {
                selected.remove(getCurrentItem());
            }
            showSelection();
        });
        send = findViewById(R.id.send);
        // Returns the recipients as raw strings, and answer adds the selection to the result.
        send.setOnClickListener(view -> answer(RESULT_OK, new Intent().putStringArrayListExtra("jids", EmptyChecker.toRawStrings(recipients))));
        // Sets the check box and send button for the first page, since no page-change callback has
        // run yet.
        showSelection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("selected", new ArrayList<>(selected));
        outState.putParcelableArrayList("gifs", new ArrayList<>(gifs));
        Bundle ranges = new Bundle();
        for (Map.Entry<Uri, Point> range : trimRanges.entrySet()) {
            ranges.putParcelable(range.getKey().toString(), range.getValue());
        }
        outState.putBundle("trimRanges", ranges);
    }

    /** A drag that the current page takes (on a trim handle) stays with the page: the pager does not swipe. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the current page with a view is asked; when it claims the touch point, the pager
        // may not intercept, and the event is still dispatched as usual.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            MediaPreviewFragment page = (MediaPreviewFragment) fragment;
            if (page.getView() != null && page.mediaItem.equals(getCurrentItem()) && page.handlesTouch(event.getX(), event.getY())) {
                pager.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void showSelection() {
        selectCheck.setChecked(selected.contains(getCurrentItem()));
        // Send is disabled when nothing is selected, for example after unchecking the only item.
        send.setEnabled(!selected.isEmpty());
    }

    private void answer(int result, Intent data) {
        // Every result, a cancel included, carries the current selection under EXTRA_STREAM.
        setResult(result, data.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(selected)));
        // The transition object is told of the exit before the activity finishes after its
        // shared-element transition.
        transition.exitStarted();
        supportFinishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        // Compares as sets, so order is ignored: with items a and b both still selected the result
        // is RESULT_CANCELED, and after unchecking b it is 1.
        answer(selected.equals(new HashSet<>(media)) ? RESULT_CANCELED : 1, new Intent());
    }

    /** The video page has its first frame: the enter transition runs, and then the page shows its controls. */
    @Override
    public void startPostponedEnterTransition() {
        super.startPostponedEnterTransition();
        // Posted, so enterEnded runs on a later main-loop pass after the transition has been
        // started.
        pager.post(transition::enterEnded);
    }

    @Override
    public File getFile(Uri item) {
        // Treats every item as a file uri whose path is used directly.
        return new File(item.getPath());
    }

    @Override
    public MediaFileUtils.VideoDetails getVideoDetails(Uri item) {
        return videoDetails.get(item);
    }

    @Override
    public Uri getCurrentItem() {
        // Maps the pager position back to its uri, so media must not be empty.
        return media.get(pager.getCurrentItem());
    }

    @Override
    public boolean isGifEnabled(Uri item) {
        return gifs.contains(item);
    }

    @Override
    public void setGifEnabled(Uri item, boolean enabled) {
        if (enabled) {
            gifs.add(item);
        } else {
            gifs.remove(item);
        }
    }

    @Override
    public List<ChatJid> getRecipients() {
        return recipients;
    }

    @Override
    public Point getTrimRange(Uri item) {
        return trimRanges.get(item);
    }

    @Override
    public void setTrimRange(Uri item, Point range) {
        trimRanges.put(item, range);
    }

    @Override
    public PreviewTransition getTransition() {
        return transition;
    }

    @Override
    public String getDoodle(Uri item) {
        // Read from the intent on each call; a missing bundle or key gives null.
        Bundle doodles = getIntent().getBundleExtra("doodles");
        return doodles == null ? null : doodles.getString(item.toString());
    }
}
