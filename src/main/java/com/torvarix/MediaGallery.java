package com.torvarix;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseActivity;
import app.core.MediaGalleryHost;
import app.core.message.MessageRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The media of one chat (extra "jid"): documents and links tabs, a search field over both, the selected messages. */
public class MediaGallery extends BaseActivity implements MediaGalleryHost {
    /** The app's FileProvider, through which other apps open media files. */
    public static final String FILE_AUTHORITY = "com.torvarix.fileprovider";
    /** Scrolling a tab's list hides the keyboard of the search field. */
    public final RecyclerView.OnScrollListener recyclerListener = new RecyclerView.OnScrollListener() {
        // Only the start of a finger drag hides the keyboard; settling and idle states leave it as
        // it is.
        @Override
        public void onScrollStateChanged(RecyclerView view, int state) {
            if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    };
    /**
     * Starts empty, so before any typing the tabs see no filter.
     */
    private String searchQuery = "";
    /**
     * Holds keys rather than rows, so a selection survives the tabs reloading their rows. It lives
     * only in this field and is not kept across recreation.
     */
    private final Set<MessageRow.Key> selected = new HashSet<>();

    /** What each tab does for the gallery. */
    public interface MediaGalleryListener {
        /** The search text changed: the tab reloads with getSearchQuery(). */
        void setSearchText(String query);

        /** The selection changed: the tab redraws its rows. */
        void refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_gallery);
        // Tabs are added only on first create; after recreation the fragment manager brings them
        // back with their tags and shown or hidden state.
        if (savedInstanceState == null) {
            Fragment links = new LinksGalleryFragment();
            // Documents shows first and links is added hidden. The tags "documents" and "links"
            // are the ones showTab looks up.
            getSupportFragmentManager().beginTransaction().add(R.id.gallery_container, new DocumentsGalleryFragment(), "documents")
                    .add(R.id.gallery_container, links, "links").hide(links).commit();
        }
        findViewById(R.id.documents_tab).setOnClickListener(view -> showTab("documents", "links"));
        findViewById(R.id.links_tab).setOnClickListener(view -> showTab("links", "documents"));
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Trimmed, so a query of only spaces counts as empty.
                searchQuery = text.toString().trim();
                // Every tab reloads, the hidden one too, so switching tabs shows results for the
                // current query.
                for (MediaGalleryListener tab : tabs()) {
                    tab.setSearchText(searchQuery);
                }
            }
        });
    }

    private void showTab(String shown, String hidden) {
        FragmentManager fragments = getSupportFragmentManager();
        fragments.beginTransaction().show(fragments.findFragmentByTag(shown)).hide(fragments.findFragmentByTag(hidden)).commit();
    }

    /**
     * Built fresh from the fragment manager on each call, so tabs restored after recreation are
     * found too.
     */
    private List<MediaGalleryListener> tabs() {
        List<MediaGalleryListener> tabs = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaGalleryListener) {
                tabs.add((MediaGalleryListener) fragment);
            }
        }
        return tabs;
    }

    @Override
    public String getSearchQuery() {
        return searchQuery;
    }

    @Override
    public List<String> getSearchTerms() {
        // "red  car" gives ["red", "car"]; an empty query gives one empty term, [""].
        return Arrays.asList(searchQuery.split("\\s+"));
    }

    @Override
    public boolean isSelected(MessageRow message) {
        return selected.contains(message.key);
    }

    /** While any message is selected, taps select too. */
    public boolean isInSelectionMode() {
        return !selected.isEmpty();
    }

    /** Selects the message or unselects it, and the tabs redraw. */
    public void toggleSelection(MessageRow message) {
        // remove returns false when the key was absent, so one call flips the state.
        if (!selected.remove(message.key)) {
            selected.add(message.key);
        }
        for (MediaGalleryListener tab : tabs()) {
            tab.refresh();
        }
    }
}
