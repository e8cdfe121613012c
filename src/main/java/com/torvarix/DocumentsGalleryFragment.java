/*
 * Shows a chat's shared documents in a list grouped into date sections with sticky headers.
 * reloadCursor cancels any running tasks and starts a CursorLoadTask, which runs the document
 * query for the chat and search string on a worker thread. Its onPostExecute swaps the cursor into
 * GalleryAdapter, buckets only the first screenful of rows, then starts a BucketLoadTask that
 * walks the whole result and streams finished buckets into mediaCursorBuckets. The adapter reads
 * section counts and titles from that shared list, and DocumentViewHolder binds each row from the
 * cursor. onActivityCreated must run before reloadCursor or any adapter call, since it sets
 * chatJid, the views and the adapter; onDestroyView closes the cursor and cancels both tasks.
 */
package com.torvarix;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.a.f.Utils;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.util.Log;
import app.core.util.MediaFileUtils;

import app.core.MediaData;
import app.core.MediaGalleryHost;
import app.core.util.TaskExecutor;
import app.core.util.AsyncExecutor;
import app.core.util.Checks;
import app.core.util.DocumentDisplay;
import app.core.util.RichTextFormatter;
import app.core.text.EmptyChecker;
import app.core.media.MessageBucketer;
import app.core.ContactManager;
import app.core.UiGlobals;
import app.core.DocumentLongClickListener;
import app.core.DocumentClickListener;
import app.core.DocumentsChangeObserver;
import app.core.AdapterContentObserver;
import app.core.message.types.LinkMessage;
import app.core.message.types.DocumentMessage;
import app.core.message.MessageRow;
import app.core.ConversationFlags;
import app.core.CursorSectionAdapter;
import app.core.system.locale.SettingsStore;
import app.core.settings.MediaAdmissionPolicy;
import app.core.RowInflater;
import app.core.data.CursorChangeObserver;
import app.core.data.ChatObserver;
import app.core.data.TransactionFactory;
import app.core.data.ErrorHandler;
import app.core.data.MessageStore;
import app.core.MediaMessageCursor;
import app.core.jid.ChatJid;
import app.core.ui.common.UiUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements the gallery listener so the host can push new search text, which ends in
 * reloadCursor, or ask for a refresh, which only rebinds the visible rows.
 */
public class DocumentsGalleryFragment extends Fragment implements MediaGallery.MediaGalleryListener {
    /**
     * Parsed from the host activity's "jid" intent extra in onActivityCreated and null until then;
     * every query task started later copies it.
     */
    public ChatJid chatJid;
    public GalleryAdapter gridAdapter;
    public View emptyView;
    /**
     * The running cursor query. reloadCursor cancels it before replacing it, and onDestroyView
     * cancels and clears it.
     */
    public CursorLoadTask loadTask;
    /**
     * The running full bucketing pass. Each CursorLoadTask result cancels the previous one and
     * starts a fresh one; reloadCursor and onDestroyView cancel it too.
     */
    public BucketLoadTask progressTask;
    public RecyclerView recyclerView;
    public final UiGlobals uiGlobals = UiGlobals.getInstance();
    public final TaskExecutor taskExecutor = AsyncExecutor.getInstance();
    public final ContactManager mediaStore = ContactManager.getInstance();
    public final SettingsStore abPreferences = SettingsStore.getInstance();
    /**
     * setSearchText compares against this to skip reloads when the text is unchanged; the query
     * itself takes its search string from the host's getSearchQuery.
     */
    public String searchText = "";
    /**
     * -1 means no load has finished yet, which keeps updateEmptyState from changing any visibility
     * before the first result; afterwards it holds the row count of the last cursor swapped in.
     */
    public int mediaCursorCount = -1;
    /**
     * Section list shared by the adapter and both load tasks, and changed only in onPostExecute
     * and onProgressUpdate, which run on the main thread. Buckets are in cursor order, and each
     * bucket's count is how many consecutive rows it covers.
     */
    public final ArrayList<MessageBucketer.MessageBucket> mediaCursorBuckets = new ArrayList<>();
    public final ChatObserver chatObserver = ChatObserver.INSTANCE;
    public final MediaAdmissionPolicy mediaAdmissionPolicy = MediaAdmissionPolicy.getInstance();
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so each view creation must be paired with
     * one teardown.
     */
    public final CursorChangeObserver contentObserver = new DocumentsChangeObserver(this);

    /**
     * Casts the host activity without a check, so a host that is not a MediaGalleryHost throws
     * ClassCastException, and a detached fragment gives null.
     */
    public static MediaGalleryHost getGalleryActivity(DocumentsGalleryFragment fragment) {
        return (MediaGalleryHost) fragment.getActivity();
    }

    /**
     * Supplies the section hooks from mediaCursorBuckets and the item rows from the current
     * cursor, and owns that cursor between swaps.
     */
    public class GalleryAdapter extends CursorSectionAdapter implements StickyHeadersRecyclerView.SectionedAdapter {
        /**
         * Row count cached each time swapCursor runs: the incoming cursor's count, or 0 when the
         * cursor is removed. getCursorCount returns it.
         */
        public int mediaCursorCount;
        /**
         * Moved from the outgoing cursor to the incoming one in swapCursor; its callbacks are
         * delivered on the main looper.
         */
        public final ContentObserver mediaCursorObserver = new AdapterContentObserver(this, new Handler(Looper.getMainLooper()));

        /**
         * Starts with no cursor, so the list stays empty until CursorLoadTask swaps one in.
         */
        public GalleryAdapter() {
            super(null);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            DocumentViewHolder documentViewHolder = (DocumentViewHolder) viewHolder;
            // A position at or past the cursor's end binds nothing and leaves the holder as it
            // was; a valid position with stale data or a failed move throws instead.
            if (this.cursor != null && i < this.cursor.getCount()) {
                if (this.dataValid) {
                    if (this.cursor.moveToPosition(i)) {
                        bindCursorItem(documentViewHolder, this.cursor);
                        return;
                    }
                    throw new IllegalStateException("couldn't move cursor to position " + i);
                }
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
            DocumentsGalleryFragment fragment = DocumentsGalleryFragment.this;
            Activity activity = fragment.getActivity();
            Checks.checkNotNull(activity);
            // Creating the holder as an inner instance of this fragment gives bindMessage its
            // context, settings and the host's selection state.
            return fragment.new DocumentViewHolder(
                    RowInflater.inflate(fragment.abPreferences, activity.getLayoutInflater(), R.layout.document_media_item, viewGroup, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup viewGroup) {
            Activity activity = DocumentsGalleryFragment.this.getActivity();
            Checks.checkNotNull(activity);
            View inflate = activity.getLayoutInflater().inflate(R.layout.media_gallery_section_row, viewGroup, false);
            // Section headers take no clicks and get the separator colour, which sets them apart
            // from document rows.
            inflate.setClickable(false);
            Context context = DocumentsGalleryFragment.this.getContext();
            Checks.checkNotNull(context);
            inflate.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.gallery_separator));
            return new SectionViewHolder(inflate);
        }

        /**
         * Section i is titled with the toString of bucket i in mediaCursorBuckets.
         */
        @Override
        public void onBindSectionViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ((SectionViewHolder) viewHolder).sectionTitle.setText(DocumentsGalleryFragment.this.mediaCursorBuckets.get(i).toString());
        }

        @Override
        public int getSectionCount() {
            return DocumentsGalleryFragment.this.mediaCursorBuckets.size();
        }

        /**
         * Negating the bucket time gives newer buckets smaller ids; e.g. buckets at 1000 and 2000
         * ms get ids -1000 and -2000, and ids stay distinct as long as bucket times differ.
         */
        @Override
        public long getSectionId(int i) {
            return -DocumentsGalleryFragment.this.mediaCursorBuckets.get(i).getTimeInMillis();
        }

        @Override
        public int getCursorCount() {
            return this.mediaCursorCount;
        }

        @Override
        public void bindCursorItem(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
            DocumentViewHolder documentViewHolder = (DocumentViewHolder) viewHolder;
            // Both casts rely on the cursor being the MediaMessageCursor from CursorLoadTask,
            // already moved to the row, and on the query returning only document messages.
            LinkMessage mediaMessage = ((MediaMessageCursor) cursor).getMessage();
            Checks.checkNotNull(mediaMessage);
            DocumentViewHolder.bindMessage(documentViewHolder, (DocumentMessage) mediaMessage);
        }

        @Override
        public int getSectionItemCount(int i) {
            // Counts come from the bucketing loops, so until BucketLoadTask reports, the counts
            // over all buckets add up only to the rows bucketed so far, which can be fewer than
            // the cursor count.
            return DocumentsGalleryFragment.this.mediaCursorBuckets.get(i).count;
        }

        /**
         * The content observer and cached count are refreshed even when the same cursor is passed
         * again; only the data-set observer, _id column and notify step are skipped in that case.
         */
        @Override
        public Cursor swapCursor(Cursor cursor) {
            Cursor cursor2 = this.cursor;
            if (cursor2 != null) {
                cursor2.unregisterContentObserver(this.mediaCursorObserver);
            }
            if (cursor != null) {
                cursor.registerContentObserver(this.mediaCursorObserver);
                this.mediaCursorCount = cursor.getCount();
            } else {
                this.mediaCursorCount = 0;
            }
            // Returning null for the same cursor keeps callers, which close any non-null result,
            // from closing the cursor still in use.
            if (cursor == cursor2) {
                return null;
            }
            if (!(cursor2 == null || this.dataSetObserver == null)) {
                cursor2.unregisterDataSetObserver(this.dataSetObserver);
            }
            this.cursor = cursor;
            if (cursor != null) {
                if (this.dataSetObserver != null) {
                    cursor.registerDataSetObserver(this.dataSetObserver);
                }
                // Throws if the cursor has no _id column, after this.cursor has already been
                // replaced.
                this.rowIdColumn = cursor.getColumnIndexOrThrow("_id");
                this.dataValid = true;
                this.notifyDataSetChanged();
            } else {
                this.rowIdColumn = -1;
                this.dataValid = false;
                this.notifyDataSetChanged();
            }
            // The old cursor is handed back open, and both callers in this class close it.
            return cursor2;
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView sectionTitle;

        public SectionViewHolder(View view) {
            super(view);
            this.sectionTitle = (TextView) view.findViewById(R.id.media_section);
        }
    }

    /**
     * Walks every matching document on a worker thread and groups consecutive rows into buckets by
     * timestamp through MessageBucketer, publishing closed buckets in batches. Its first batch
     * replaces the screenful that onPostExecute bucketed.
     */
    private static class BucketLoadTask extends AsyncTask<Void, List<MessageBucketer.MessageBucket>, Void> {
        /**
         * Non-null only while the query is being built and read; the task's lock lets cancelTask,
         * on another thread, cancel it safely against the set and clear in doInBackground.
         */
        public androidx.core.os.CancellationSignal cancellationSignal;
        /**
         * Buckets reported so far, touched only in onProgressUpdate; 0 marks the first batch,
         * which clears the fragment's provisional buckets.
         */
        public int count;
        public final ConversationFlags database = ConversationFlags.getInstance();
        public final SettingsStore abPreferences = SettingsStore.getInstance();
        public final TransactionFactory contactCache = TransactionFactory.getInstance();
        public final ErrorHandler errorHandler = ErrorHandler.INSTANCE;
        public final MessageStore messageStore = MessageStore.getInstance();
        public final MessageBucketer mediaCursorBucketer;
        /**
         * Held weakly so a task outliving the fragment does not keep it reachable; progress is
         * dropped once it has been collected.
         */
        public final WeakReference<DocumentsGalleryFragment> ref;
        public final ChatJid jid;
        public final String searchText;

        public BucketLoadTask(DocumentsGalleryFragment documentsGalleryFragment, ChatJid chatJid, String searchText) {
            this.mediaCursorBucketer = new MessageBucketer(this.abPreferences);
            this.ref = new WeakReference<>(documentsGalleryFragment);
            this.jid = chatJid;
            this.searchText = searchText;
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // A task cancelled before it starts skips the query and returns at once.
            if (!isCancelled()) {
                synchronized (this) {
                    this.cancellationSignal = new androidx.core.os.CancellationSignal();
                }
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList<MessageBucketer.MessageBucket> arrayList = new ArrayList<>();
                try {
                    // queryDocuments receives the signal that cancelTask cancels, so a long query
                    // can be stopped while it runs.
                    MediaMessageCursor mediaCursor = new MediaMessageCursor(this.database, this.contactCache, this.jid, this.messageStore.queryDocuments(this.jid, this.searchText, this.cancellationSignal));
                    try {
                        // bucket is the open bucket; it joins arrayList only when a row falls into
                        // a different one, so arrayList holds closed buckets only.
                        MessageBucketer.MessageBucket bucket = null;
                        if (mediaCursor.moveToFirst()) {
                            while (!isCancelled()) {
                                LinkMessage message = mediaCursor.getMessage();
                                Checks.checkNotNull(message);
                                MessageRow messageRow = (MessageRow) message;
                                MessageBucketer.MessageBucket current = this.mediaCursorBucketer.getBucket(messageRow.timestamp);
                                // Consecutive rows in an equal bucket extend it; e.g. rows mapping
                                // to A, A, B close A with count 2 and open B at 1, and an A after
                                // B starts a new entry.
                                if (bucket == null || !bucket.equals(current)) {
                                    if (bucket != null) {
                                        arrayList.add(bucket);
                                    }
                                    // The count is reset on the bucket taken from getBucket before
                                    // this row is counted into it.
                                    current.count = 0;
                                    bucket = current;
                                }
                                bucket.count++;
                                // Report finished buckets at most once per second.
                                if (!arrayList.isEmpty() && 1000L + uptimeMillis < SystemClock.uptimeMillis()) {
                                    uptimeMillis = SystemClock.uptimeMillis();
                                    // A copy is published and arrayList cleared, so
                                    // onProgressUpdate gets a list this thread no longer changes.
                                    ArrayList<MessageBucketer.MessageBucket> finished = new ArrayList<>(arrayList);
                                    arrayList.clear();
                                    publishProgress(finished);
                                }
                                if (!mediaCursor.moveToNext()) {
                                    break;
                                }
                            }
                        }
                        // A cancelled pass drops the still-open bucket but still hands any closed
                        // ones collected since the last report to publishProgress.
                        if (bucket != null && !isCancelled()) {
                            arrayList.add(bucket);
                        }
                        if (!arrayList.isEmpty()) {
                            publishProgress(arrayList);
                        }
                    } catch (Throwable th) {
                        // On any failure the cursor is closed before rethrowing; an error from
                        // close itself is swallowed so the first error is the one that propagates.
                        try {
                            mediaCursor.close();
                        } catch (Throwable ignored) {
                        }
                        throw th;
                    }
                    mediaCursor.close();
                } catch (SQLiteDiskIOException e) {
                    // Disk I/O errors go to errorHandler and are then rethrown, so the task still
                    // fails.
                    this.errorHandler.reportError(1);
                    throw e;
                } finally {
                    // Cleared in finally so a later cancelTask never cancels a signal whose query
                    // has already ended.
                    synchronized (this) {
                        this.cancellationSignal = null;
                    }
                }
                Log.i("documentsgalleryfragment/all buckets assigned");
            }
            return null;
        }

        /**
         * Interrupts the task and also cancels the query in flight through the signal, if one is
         * set at that moment.
         */
        public void cancelTask() {
            super.cancel(true);
            synchronized (this) {
                if (this.cancellationSignal != null) {
                    this.cancellationSignal.cancel();
                }
            }
        }

        /**
         * Runs on the main thread. The first batch empties the provisional buckets from
         * onPostExecute, then each batch is appended and the adapter rebinds; e.g. batches of 3
         * then 2 buckets leave count at 5 and five sections.
         */
        @Override
        public void onProgressUpdate(List<MessageBucketer.MessageBucket>... listArr) {
            DocumentsGalleryFragment documentsGalleryFragment = this.ref.get();
            if (documentsGalleryFragment != null) {
                for (List<MessageBucketer.MessageBucket> list : listArr) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("documentsgalleryfragment/report bucket ");
                    sb.append(this.count);
                    sb.append(" ");
                    sb.append(list.size());
                    Log.i(sb.toString());
                    if (this.count == 0) {
                        documentsGalleryFragment.mediaCursorBuckets.clear();
                        documentsGalleryFragment.gridAdapter.notifyDataSetChanged();
                    }
                    this.count += list.size();
                    documentsGalleryFragment.mediaCursorBuckets.addAll(list);
                    documentsGalleryFragment.gridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs the document query for one chat and search string on a worker thread and holds the
     * resulting cursor until onPostExecute hands it to the adapter or closes it, or onCancelled
     * closes it.
     */
    private static class CursorLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Owned by this task until onPostExecute passes it on; the failure and cancellation paths
         * below close and null it.
         */
        public MediaMessageCursor cursor;
        /**
         * Read once on the worker thread; onPostExecute copies it into the fragment's
         * mediaCursorCount.
         */
        public int count;
        public androidx.core.os.CancellationSignal cancellationSignal;
        public final ConversationFlags database = ConversationFlags.getInstance();
        public final TransactionFactory contactCache = TransactionFactory.getInstance();
        public final MessageStore messageStore = MessageStore.getInstance();
        public final WeakReference<DocumentsGalleryFragment> ref;
        public final ChatJid jid;
        public final String searchText;

        public CursorLoadTask(DocumentsGalleryFragment documentsGalleryFragment, ChatJid chatJid, String searchText) {
            this.ref = new WeakReference<>(documentsGalleryFragment);
            this.jid = chatJid;
            this.searchText = searchText;
        }

        @Override
        public Void doInBackground(Void... ap) {
            if (!isCancelled()) {
                synchronized (this) {
                    this.cancellationSignal = new androidx.core.os.CancellationSignal();
                }
                try {
                    this.cursor = new MediaMessageCursor(this.database, this.contactCache, this.jid, this.messageStore.queryDocuments(this.jid, this.searchText, this.cancellationSignal));
                    try {
                        // getCount runs on the worker; if it throws, the cursor is closed and
                        // dropped before the error is rethrown.
                        this.count = this.cursor.getCount();
                        StringBuilder sb = new StringBuilder();
                        sb.append("documentsgalleryfragment/loadInBackground ");
                        sb.append(this.count);
                        Log.i(sb.toString());
                    } catch (RuntimeException e) {
                        this.cursor.close();
                        this.cursor = null;
                        throw e;
                    }
                } finally {
                    synchronized (this) {
                        this.cancellationSignal = null;
                    }
                }
                // Cancellation that arrives while the query runs closes the cursor here, so
                // onCancelled later finds it null.
                if (isCancelled()) {
                    MediaMessageCursor mediaCursor = this.cursor;
                    if (mediaCursor != null) {
                        mediaCursor.close();
                        this.cursor = null;
                    }
                }
            }
            return null;
        }

        public void cancelTask() {
            super.cancel(true);
            synchronized (this) {
                if (this.cancellationSignal != null) {
                    this.cancellationSignal.cancel();
                }
            }
        }

        @Override
        public void onPostExecute(Void result) {
            // Each branch below either swaps the cursor into the adapter or closes it.
            if (this.cursor != null) {
                DocumentsGalleryFragment documentsGalleryFragment = this.ref.get();
                if (documentsGalleryFragment != null) {
                    MediaMessageCursor mediaCursor = this.cursor;
                    documentsGalleryFragment.showProgress(false);
                    View view = documentsGalleryFragment.getView();
                    // With no view, such as after teardown, the cursor is closed instead of swapped in.
                    if (view != null) {
                        Log.i("documentsgalleryfragment/onLoadFinished " + this.count);
                        // Setting the count before updateEmptyState moves it off -1, so from here
                        // the empty view or the list is shown.
                        documentsGalleryFragment.mediaCursorCount = this.count;
                        documentsGalleryFragment.updateEmptyState();
                        // Cancels the bucket pass for the earlier result before the list is
                        // rebuilt for this one.
                        if (documentsGalleryFragment.progressTask != null) {
                            documentsGalleryFragment.progressTask.cancelTask();
                        }
                        documentsGalleryFragment.mediaCursorBuckets.clear();
                        // Only the rows that fit on one screen are bucketed here; BucketLoadTask does the full pass.
                        int viewHeight = view.getHeight();
                        Context context = documentsGalleryFragment.getContext();
                        Checks.checkNotNull(context);
                        // Rows that fit in the view plus one; e.g. a 1000 px view with 64 px rows
                        // gives 1000 / 64 + 1 = 16. A view with height 0 gives 1.
                        int screenItemCount = (viewHeight / context.getResources().getDimensionPixelSize(R.dimen.small_list_row_height)) + 1;
                        Log.i("documentsgalleryfragment/approxScreenItemCount " + screenItemCount);
                        SettingsStore settingsStore = documentsGalleryFragment.abPreferences;
                        // recent, lastWeek and lastMonth are single objects reused for every
                        // matching row, while month and year buckets are new objects per row, so
                        // equals decides whether consecutive rows share one.
                        MessageBucketer.MessageBucket recent = new MessageBucketer.MessageBucket(settingsStore, 1, Calendar.getInstance());
                        // These are cut-offs 2, 7 and 28 days back. A row
                        // newer than a cut-off falls into that shared bucket.
                        recent.add(Calendar.DAY_OF_YEAR, -2);
                        MessageBucketer.MessageBucket lastWeek = new MessageBucketer.MessageBucket(settingsStore, 2, Calendar.getInstance());
                        lastWeek.add(Calendar.DAY_OF_YEAR, -7);
                        MessageBucketer.MessageBucket lastMonth = new MessageBucketer.MessageBucket(settingsStore, 3, Calendar.getInstance());
                        lastMonth.add(Calendar.DAY_OF_YEAR, -28);
                        Calendar monthsSince = Calendar.getInstance();
                        // A plain cut-off 366 days back: newer rows get a bucket dated the first
                        // of their month, older rows a year bucket.
                        monthsSince.add(Calendar.DAY_OF_YEAR, -366);
                        MessageBucketer.MessageBucket current = null;
                        if (mediaCursor.moveToFirst()) {
                            int rowCount = 0;
                            while (true) {
                                MessageRow messageRow = mediaCursor.getMessage();
                                Checks.checkNotNull(messageRow);
                                long timestamp = messageRow.timestamp;
                                // The tests below run from the newest cut-off to the oldest, so
                                // each row lands in the tightest bucket that covers it.
                                Calendar time = Calendar.getInstance();
                                time.setTime(new Date(timestamp));
                                // The year bucket uses month
                                // index 1, as written.
                                MessageBucketer.MessageBucket rowBucket = time.after(recent) ? recent : time.after(lastWeek) ? lastWeek : time.after(lastMonth) ? lastMonth : time.after(monthsSince) ? new MessageBucketer.MessageBucket(settingsStore, 4, new GregorianCalendar(time.get(Calendar.YEAR), time.get(Calendar.MONTH), 1)) : new MessageBucketer.MessageBucket(settingsStore, 5, new GregorianCalendar(time.get(Calendar.YEAR), 1, 1));
                                // Same grouping as BucketLoadTask; e.g. rows from yesterday,
                                // yesterday and five days ago give recent with count 2, then
                                // lastWeek at 1.
                                if (current == null || !current.equals(rowBucket)) {
                                    if (current != null) {
                                        documentsGalleryFragment.mediaCursorBuckets.add(current);
                                    }
                                    rowBucket.count = 0;
                                    current = rowBucket;
                                }
                                current.count++;
                                rowCount++;
                                // Stops at the end of the cursor or after screenItemCount rows,
                                // whichever comes first; e.g. with 16 rows fitting and 100 results
                                // only the first 16 are bucketed now.
                                if (!mediaCursor.moveToNext() || rowCount >= screenItemCount) {
                                    break;
                                }
                            }
                        }
                        // The still-open bucket is added last, so the list covers exactly the rows
                        // visited.
                        if (current != null) {
                            documentsGalleryFragment.mediaCursorBuckets.add(current);
                        }
                        // The adapter now owns this cursor; the one it replaces is closed here,
                        // while a null return means nothing was replaced.
                        Cursor oldCursor = documentsGalleryFragment.gridAdapter.swapCursor(mediaCursor);
                        if (oldCursor != null) {
                            oldCursor.close();
                        }
                        // The full pass uses the same chat and search string as this query, so its
                        // buckets match the cursor's rows.
                        documentsGalleryFragment.progressTask = new BucketLoadTask(documentsGalleryFragment, documentsGalleryFragment.chatJid, this.searchText);
                        ((AsyncExecutor) documentsGalleryFragment.taskExecutor).execute(documentsGalleryFragment.progressTask, new Void[0]);
                    } else {
                        mediaCursor.close();
                    }
                } else {
                    // The fragment has been collected, so no adapter takes the cursor and it is
                    // closed here.
                    this.cursor.close();
                }
            }
        }

        /** Cancelled after the worker's last check: the cursor that onPostExecute would take is closed. */
        @Override
        public void onCancelled(Void voidR) {
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
        }
    }

    /**
     * Holder for one document row; its click and long-click listeners are given the holder, so
     * they can read whichever message was bound last.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on each bind, so it tracks the row the holder currently shows.
         */
        public DocumentMessage message;
        public final ImageView icon;
        public final TextView title;
        public final TextView date;
        public final TextView size;
        public final View sizeBullet;
        public final TextView info;
        public final View infoBullet;
        public final TextView type;
        public final View starredStatus;

        public DocumentViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.title = (TextView) view.findViewById(R.id.title);
            this.date = (TextView) view.findViewById(R.id.date);
            this.size = (TextView) view.findViewById(R.id.size);
            this.sizeBullet = view.findViewById(R.id.bullet_size);
            this.info = (TextView) view.findViewById(R.id.info);
            this.infoBullet = view.findViewById(R.id.bullet_info);
            this.type = (TextView) view.findViewById(R.id.type);
            this.starredStatus = view.findViewById(R.id.starred_status);
            view.setOnClickListener(new DocumentClickListener(this));
            view.setOnLongClickListener(new DocumentLongClickListener(this));
        }

        /**
         * Sets every view on each call, picking visibility field by field, so a recycled holder
         * keeps nothing from its previous row.
         */
        public static void bindMessage(DocumentViewHolder documentViewHolder, DocumentMessage message) {
            documentViewHolder.message = message;
            documentViewHolder.icon.setImageDrawable(DocumentDisplay.getIcon(documentViewHolder.outerFragment().getContext(), message));
            // Title order: the message title with the host's search terms highlighted, else the
            // formatted file name, else the untitled string.
            if (TextUtils.isEmpty(message.title)) {
                documentViewHolder.title.setText(!TextUtils.isEmpty(message.fileName) ? EmptyChecker.formatFileName(message.fileName)
                        : documentViewHolder.outerFragment().abPreferences.getString(R.string.untitled_document));
            } else {
                documentViewHolder.title.setText(RichTextFormatter.highlightTerms(documentViewHolder.outerFragment().getContext(), message.title, DocumentsGalleryFragment.getGalleryActivity(documentViewHolder.outerFragment()).getSearchTerms(), documentViewHolder.outerFragment().abPreferences));
            }
            MediaData mediaData = message.mediaData;
            Checks.checkNotNull(mediaData);
            File file = mediaData.file;
            // Size and its bullet show only when a local file is set; the size is read from disk
            // with File.length, which gives 0 for a missing file.
            if (file != null) {
                documentViewHolder.size.setText(UiUtils.formatFileSize(documentViewHolder.outerFragment().abPreferences, file.length()));
                documentViewHolder.size.setVisibility(View.VISIBLE);
                documentViewHolder.sizeBullet.setVisibility(View.VISIBLE);
            } else {
                documentViewHolder.size.setVisibility(View.GONE);
                documentViewHolder.sizeBullet.setVisibility(View.GONE);
            }
            // A page count of 0 hides the info text and its bullet.
            if (message.pageCount != 0) {
                documentViewHolder.info.setVisibility(View.VISIBLE);
                documentViewHolder.infoBullet.setVisibility(View.VISIBLE);
                documentViewHolder.info.setText(DocumentDisplay.getInfoText(documentViewHolder.outerFragment().abPreferences, message));
            } else {
                documentViewHolder.info.setVisibility(View.GONE);
                documentViewHolder.infoBullet.setVisibility(View.GONE);
            }
            // The type label is the MIME type's extension, upper-cased in Locale.US so it doesn't
            // change with the device locale; if that is empty, the file name's extension is used
            // instead.
            String upperCase = MediaFileUtils.getExtensionFromMimeType(message.mimeType).toUpperCase(Locale.US);
            if (TextUtils.isEmpty(upperCase) && !TextUtils.isEmpty(message.fileName)) {
                String fileName = message.fileName;
                Checks.checkNotNull(fileName);
                upperCase = EmptyChecker.getExtension(fileName).toUpperCase(Locale.US);
            }
            documentViewHolder.type.setText(upperCase);
            // The date shows only when a local file is set; the call with true fills the content
            // description, and without a file both are blanked.
            if (file != null) {
                documentViewHolder.date.setText(Utils.formatDate(documentViewHolder.outerFragment().abPreferences, message.timestamp, false));
                documentViewHolder.date.setContentDescription(Utils.formatDate(documentViewHolder.outerFragment().abPreferences, message.timestamp, true));
            } else {
                TextView textView2 = documentViewHolder.date;
                textView2.setText("");
                textView2.setContentDescription("");
            }
            documentViewHolder.starredStatus.setVisibility(message.starred ? View.VISIBLE : View.GONE);
            // Rows the host has selected get the multi-selection colour and selected state; others
            // get the selector background back, which clears a colour left by an earlier bind.
            if (DocumentsGalleryFragment.getGalleryActivity(documentViewHolder.outerFragment()).isSelected(message)) {
                View itemView = documentViewHolder.itemView;
                Context context = documentViewHolder.outerFragment().getContext();
                Checks.checkNotNull(context);
                itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.multi_selection));
                documentViewHolder.itemView.setSelected(true);
            } else {
                documentViewHolder.itemView.setBackgroundResource(R.drawable.selector_orange_gradient);
                documentViewHolder.itemView.setSelected(false);
            }
        }

        private DocumentsGalleryFragment outerFragment() {
            return DocumentsGalleryFragment.this;
        }
    }

    /**
     * Reloads only when the text changes; e.g. setting "abc" twice runs one query.
     */
    @Override
    public void setSearchText(String text) {
        if (!TextUtils.equals(this.searchText, text)) {
            this.searchText = text;
            reloadCursor();
        }
    }

    /**
     * Rebinds rows without a new query, so bindMessage reads selection and search terms from the
     * host again.
     */
    @Override
    public void refresh() {
        this.gridAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.documents_gallery, viewGroup, false);
    }

    /**
     * Builds the list and starts the first load; chatJid is set first because reloadCursor passes
     * it to the task.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentActivity activity = getActivity();
        Checks.checkNotNull(activity);
        this.chatJid = ChatJid.fromString(activity.getIntent().getStringExtra("jid"));
        View view = getView();
        Checks.checkNotNull(view);
        this.emptyView = view.findViewById(android.R.id.empty);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.grid);
        this.gridAdapter = new GalleryAdapter();
        this.recyclerView.setAdapter(this.gridAdapter);
        ViewCompat.setNestedScrollingEnabled(this.recyclerView, true);
        ViewCompat.setNestedScrollingEnabled(getView().findViewById(android.R.id.empty), true);
        if (getActivity() instanceof MediaGallery) {
            this.recyclerView.addOnScrollListener(((MediaGallery) getActivity()).recyclerListener);
        }
        this.chatObserver.register(this.contentObserver);
        // The spinner stays until CursorLoadTask's onPostExecute hides it.
        showProgress(true);
        reloadCursor();
    }

    public final void showProgress(boolean visible) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.progress_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Cancels both tasks before starting a new query; a cancelled AsyncTask gets onCancelled
     * instead of onPostExecute, so an older search's result is never swapped in after a newer one
     * starts.
     */
    public final void reloadCursor() {
        if (this.loadTask != null) {
            this.loadTask.cancelTask();
        }
        if (this.progressTask != null) {
            this.progressTask.cancelTask();
        }
        this.loadTask = new CursorLoadTask(this, this.chatJid, ((MediaGalleryHost) getActivity()).getSearchQuery());
        ((AsyncExecutor) this.taskExecutor).execute(this.loadTask, new Void[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies visibility on resume, reading the admission policy again.
        updateEmptyState();
    }

    /**
     * While the count is -1 the layout's own visibility stays; after that, the empty view shows
     * when the policy disallows media or there are no rows (e.g. count 0), and the list shows
     * otherwise.
     */
    public final void updateEmptyState() {
        if (this.mediaCursorCount != -1) {
            if (!this.mediaAdmissionPolicy.isAllowed() || this.mediaCursorCount <= 0) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
                return;
            }
            this.emptyView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes onActivityCreated: the observer goes, the adapter's cursor is closed, and both tasks
     * are cancelled and cleared. A cancelled CursorLoadTask closes its own cursor in
     * doInBackground or onCancelled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.chatObserver.unregister(this.contentObserver);
        Cursor oldCursor = this.gridAdapter.swapCursor(null);
        if (oldCursor != null) {
            oldCursor.close();
        }
        BucketLoadTask bucketTask = this.progressTask;
        if (bucketTask != null) {
            bucketTask.cancelTask();
            this.progressTask = null;
        }
        CursorLoadTask cursorTask = this.loadTask;
        if (cursorTask != null) {
            cursorTask.cancelTask();
            this.loadTask = null;
        }
    }
}
