/*
 * Shows a chat's link messages in a sectioned list that is grouped by age and can be filtered by a
 * search query. When the view is ready, or the query changes, reloadLinks starts a CursorLoadTask
 * that queries the matching link rows on a worker thread. Its onPostExecute hands the cursor to
 * LinksAdapter and builds rough sections for about one screen of rows. It then starts a
 * BucketLoadTask, which walks all rows again and replaces those sections in batches. The sections
 * list is shared by both tasks and the adapter, and it changes only in the main-thread callbacks
 * of those tasks.
 */
package com.torvarix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvarix.conversationrow.ConversationRow;
import app.core.util.Log;

import app.core.contacts.ContactNameProvider;
import app.core.MediaGalleryHost;
import app.core.emoji.EmojiCache;
import app.core.emoji.TextMeasurer;
import app.core.util.AsyncExecutor;
import app.core.util.Checks;
import app.core.util.LinkTextUtil;
import app.core.util.RichTextFormatter;
import app.core.util.TaskExecutor;
import app.core.util.ThumbnailLoader;
import app.core.ItemClickListener;
import app.core.ItemLongClickListener;
import app.core.media.MessageBucketer;
import app.core.SectionClickListener;
import app.core.ChevronDrawable;
import app.core.jid.ChatJid;
import app.core.CursorChangeListener;
import app.core.ThumbnailCallback;
import app.core.ContactManager;
import app.core.message.types.LinkMessage;
import app.core.message.types.RevokedMessage;
import app.core.message.types.TextMessage;
import app.core.message.MessageRow;
import app.core.ConversationFlags;
import app.core.CursorSectionAdapter;
import app.core.system.locale.SettingsStore;
import app.core.RowInflater;
import app.core.data.MessageStore;
import app.core.data.CursorChangeObserver;
import app.core.data.ChatObserver;
import app.core.data.TransactionFactory;
import app.core.data.ErrorHandler;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

public class LinksGalleryFragment extends Fragment implements MediaGallery.MediaGalleryListener {
    public final ContactManager contactManager = ContactManager.getInstance();
    public final TaskExecutor taskExecutor = AsyncExecutor.getInstance();
    public final EmojiCache emojiCache = EmojiCache.getInstance();
    /**
     * Holds the same singleton instance as contactManager.
     */
    public final ContactManager meStore = ContactManager.getInstance();
    public final SettingsStore strings;
    public final ContactNameProvider contactDisplay;
    public final ChatObserver chatObserver;
    public LinksAdapter linksAdapter;
    public ChatJid chatJid;
    public BucketLoadTask bucketLoadTask;
    public CursorLoadTask cursorLoadTask;
    public final TransactionFactory messageStore;
    public final ThumbnailLoader thumbnailLoader;
    /**
     * Starts empty, so setSearchText reloads only when it receives a different, non-empty text.
     */
    public String query = "";
    /**
     * Each entry is one list header, and its count is how many consecutive cursor rows fall under
     * it. The adapter maps cursor positions to sections by these counts, so the counts must add up
     * to the rows the adapter shows.
     */
    public final ArrayList<MessageBucketer.MessageBucket> sections = new ArrayList<>();
    /**
     * Receives this fragment, and is registered with chatObserver only between onActivityCreated
     * and onDestroyView.
     */
    public final CursorChangeObserver cursorChangeListener;

    public LinksGalleryFragment() {
        this.strings = SettingsStore.getInstance();
        this.contactDisplay = ContactNameProvider.getInstance();
        this.messageStore = TransactionFactory.getInstance();
        this.chatObserver = ChatObserver.INSTANCE;
        this.thumbnailLoader = ThumbnailLoader.getInstance();
        this.cursorChangeListener = new CursorChangeListener(this);
    }

    /**
     * Casts the host activity; it throws ClassCastException if the activity does not implement
     * MediaGalleryHost.
     */
    public static MediaGalleryHost getGalleryActivity(LinksGalleryFragment linksGalleryFragment) {
        return (MediaGalleryHost) linksGalleryFragment.getActivity();
    }

    /**
     * Does nothing when the view has not been created or has been destroyed, because async
     * callbacks may arrive at those times.
     */
    public final void setProgressVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.progress_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionText;

        public SectionViewHolder(View view) {
            super(view);
            this.sectionText = (TextView) view.findViewById(R.id.media_section);
        }
    }

    /**
     * Holds the views of one link row, together with what bindCursorItem last bound to them.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageRow boundMessage;
        /**
         * The URL this row stands for; it is null for revoked messages.
         */
        public String boundLink;
        /**
         * Set only when the bound link was flagged as suspicious; a non-null value also shows the
         * warning indicator.
         */
        public Set<Integer> highlightIds;
        public final TextView messageText;
        public final View messageTextHolder;
        public final ImageView thumb;
        public final TextView title;
        public final TextView url;
        public final TextView suspiciousLinkIndicator;
        public final View starredStatus;

        public MessageViewHolder(View view) {
            super(view);
            this.messageText = (TextView) view.findViewById(R.id.message_text);
            this.messageTextHolder = view.findViewById(R.id.message_text_holder);
            this.starredStatus = view.findViewById(R.id.starred_status);
            this.thumb = (ImageView) view.findViewById(R.id.thumb);
            this.title = (TextView) view.findViewById(R.id.title);
            this.url = (TextView) view.findViewById(R.id.url);
            this.suspiciousLinkIndicator = (TextView) view.findViewById(R.id.suspicious_link_indicator);
            // The listeners receive the holder itself, not a fixed message, so they act on
            // whatever was bound to it most recently.
            this.messageTextHolder.setOnClickListener(new SectionClickListener(this));
            view.setOnClickListener(new ItemClickListener(this));
            view.setOnLongClickListener(new ItemLongClickListener(this));
        }
    }

    /**
     * Recomputes the full section list for one jid and query from a fresh cursor. It publishes the
     * sections in batches so that long histories do not block the list.
     */
    private static class BucketLoadTask extends AsyncTask {
        public final SettingsStore settings = SettingsStore.getInstance();
        public final TransactionFactory messageStore = TransactionFactory.getInstance();
        public final MessageStore cursorLoader = MessageStore.getInstance();
        public final ErrorHandler errorHandler = ErrorHandler.INSTANCE;
        public final MessageBucketer bucketer = new MessageBucketer(this.settings);
        public final WeakReference<LinksGalleryFragment> fragmentRef;
        /**
         * Running total of sections published so far; it is zero only before the first batch,
         * which lets onProgressUpdate know when to drop the rough sections.
         */
        public int loadedCount;
        public final ChatJid jid;
        public final String query;
        /**
         * Non-null only while the query is being built or iterated, and read under the task's lock
         * by cancelLoad.
         */
        public androidx.core.os.CancellationSignal cancellationSignal;

        public BucketLoadTask(LinksGalleryFragment linksGalleryFragment, ChatJid chatJid, String query) {
            this.fragmentRef = new WeakReference<>(linksGalleryFragment);
            this.jid = chatJid;
            this.query = query;
        }

        /**
         * Consecutive rows that map to an equal bucket are merged into one section. For example,
         * row buckets A, A, B, A produce A(2), B(1), A(1). A bucket is moved into the pending list
         * only once a different bucket follows it, so every published section is complete.
         */
        @Override // android.os.AsyncTask
        public Object doInBackground(Object[] param) {
            if (!isCancelled()) {
                synchronized (this) {
                    // Created under the lock so that a concurrent cancelLoad either sees it and
                    // cancels the query, or sees null and relies on the cancelled flag alone.
                    this.cancellationSignal = new androidx.core.os.CancellationSignal();
                }
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList list = new ArrayList();
                // try-with-resources closes this cursor on every path, because it belongs to this
                // task and is never handed to the adapter.
                try (Cursor cursor = this.cursorLoader.queryLinks(this.jid, this.query, this.cancellationSignal)) {
                    MessageBucketer.MessageBucket messageBucket = null;
                    while (cursor.moveToNext() && !isCancelled()) {
                        MessageRow message = this.messageStore.messageReader.readMessage(cursor, this.jid, false);
                        Checks.checkNotNull(message);
                        MessageBucketer.MessageBucket bucket = this.bucketer.getBucket(message.timestamp);
                        if (messageBucket == null || !messageBucket.equals(bucket)) {
                            if (messageBucket != null) {
                                list.add(messageBucket);
                            }
                            // The bucketer's bucket is used as a fresh counter here, so its count
                            // is reset before the first row is counted in it.
                            bucket.count = 0;
                            messageBucket = bucket;
                        }
                        messageBucket.count++;
                        // report finished buckets at most once a second
                        if (!list.isEmpty() && uptimeMillis + 1000 < SystemClock.uptimeMillis()) {
                            uptimeMillis = SystemClock.uptimeMillis();
                            ArrayList list2 = new ArrayList(list);
                            list.clear();
                            publishProgress(new List[] {list2});
                        }
                    }
                    // The still-open bucket is kept only when the walk was not cancelled, because
                    // otherwise its count might cover only part of its rows.
                    if (messageBucket != null && !isCancelled()) {
                        list.add(messageBucket);
                    }
                    // This flush also sends the buckets that the one-second throttle held back.
                    if (!list.isEmpty()) {
                        publishProgress(new List[] {list});
                    }
                } catch (SQLiteDiskIOException e) {
                    // The error is reported and then rethrown, so the task still fails the way it
                    // would without the report.
                    this.errorHandler.reportError(1);
                    throw e;
                } finally {
                    // Cleared under the lock, so cancelLoad never cancels a signal whose query has
                    // already ended.
                    synchronized (this) {
                        this.cancellationSignal = null;
                    }
                }
                Log.i("linksgalleryfragment/all buckets assigned");
            }
            return null;
        }

        /**
         * Runs on the main thread. The first non-empty batch clears the rough sections that
         * CursorLoadTask built; later batches only append. For example, batches of 3 and then 2
         * buckets leave 5 sections and a loadedCount of 5. Nothing happens once the fragment has
         * been collected.
         */
        @Override // android.os.AsyncTask
        public void onProgressUpdate(Object[] param) {
            List[] listArr = (List[]) param;
            LinksGalleryFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                for (List list : listArr) {
                    Log.i("linksgalleryfragment/report bucket " + this.loadedCount + " " + list.size());
                    if (this.loadedCount == 0) {
                        fragment.sections.clear();
                        fragment.linksAdapter.notifyDataSetChanged();
                    }
                    this.loadedCount += list.size();
                    fragment.sections.addAll(list);
                    fragment.linksAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Sets the cancelled flag and interrupts the worker; it also aborts a running database
         * query through the signal when one exists.
         */
        public void cancelLoad() {
            super.cancel(true);
            synchronized (this) {
                if (this.cancellationSignal != null) {
                    this.cancellationSignal.cancel();
                }
            }
        }
    }

    /**
     * Runs the link query off the main thread and hands the resulting cursor to the adapter in
     * onPostExecute. Until that hand-off, this task owns the cursor and must close it on every
     * path that does not reach the adapter.
     */
    private static class CursorLoadTask extends AsyncTask {
        public final WeakReference<LinksGalleryFragment> fragmentRef;
        public final ChatJid jid;
        public final String query;
        public final MessageStore cursorLoader = MessageStore.getInstance();
        /**
         * Owned by this task until swapCursor takes it in onPostExecute.
         */
        public Cursor cursor;
        public int count;
        public androidx.core.os.CancellationSignal cancellationSignal;

        public CursorLoadTask(LinksGalleryFragment linksGalleryFragment, ChatJid chatJid, String query) {
            this.fragmentRef = new WeakReference<>(linksGalleryFragment);
            this.jid = chatJid;
            this.query = query;
        }

        @Override // android.os.AsyncTask
        public Object doInBackground(Object[] param) {
            if (!isCancelled()) {
                synchronized (this) {
                    this.cancellationSignal = new androidx.core.os.CancellationSignal();
                }
                try {
                    this.cursor = this.cursorLoader.queryLinks(this.jid, this.query, this.cancellationSignal);
                    if (this.cursor != null) {
                        try {
                            // Reading the count on the worker thread keeps that query work off the
                            // main thread. If it throws, the cursor is closed first so that it
                            // does not leak, and then the error is rethrown.
                            this.count = this.cursor.getCount();
                            Log.i("linksgalleryfragment/loadInBackground " + this.count);
                        } catch (RuntimeException e) {
                            this.cursor.close();
                            this.cursor = null;
                            throw e;
                        }
                    }
                } finally {
                    synchronized (this) {
                        this.cancellationSignal = null;
                    }
                }
                // A task cancelled during the query closes its own cursor, since onPostExecute
                // does not run after cancellation.
                if (isCancelled() && this.cursor != null) {
                    this.cursor.close();
                    this.cursor = null;
                }
            }
            return null;
        }

        /**
         * The cursor is closed instead of used when the fragment has been collected or has no
         * view.
         */
        @Override // android.os.AsyncTask
        public void onPostExecute(Object result) {
            Cursor cursor;
            LinksGalleryFragment fragment;
            if (this.cursor != null && (fragment = this.fragmentRef.get()) != null) {
                cursor = this.cursor;
                fragment.setProgressVisible(false);
                View view = fragment.getView();
                if (view != null) {
                    Log.i("linksgalleryfragment/onLoadFinished " + this.count);
                    view.findViewById(android.R.id.empty).setVisibility(this.count == 0 ? View.VISIBLE : View.GONE);
                    // A bucket walk for an earlier cursor would otherwise keep publishing sections
                    // that do not match the new cursor.
                    if (fragment.bucketLoadTask != null) {
                        fragment.bucketLoadTask.cancelLoad();
                    }
                    fragment.sections.clear();
                    // only the rows of about one screen are bucketed here; BucketLoadTask then assigns all rows
                    int screenItemCount = view.getHeight() / fragment.getContext().getResources().getDimensionPixelSize(R.dimen.link_preview_thumb_height) + 1;
                    Log.i("linksgalleryfragment/approxScreenItemCount " + screenItemCount);
                    SettingsStore settings = fragment.strings;
                    // These fixed buckets are compared with time.after(), so each must mark
                    // the start of its range: today minus 2, 7 and 28 days.
                    MessageBucketer.MessageBucket recent = new MessageBucketer.MessageBucket(settings, 1, Calendar.getInstance());
                    recent.add(Calendar.DAY_OF_YEAR, -2);
                    MessageBucketer.MessageBucket lastWeek = new MessageBucketer.MessageBucket(settings, 2, Calendar.getInstance());
                    lastWeek.add(Calendar.DAY_OF_YEAR, -7);
                    MessageBucketer.MessageBucket lastMonth = new MessageBucketer.MessageBucket(settings, 3, Calendar.getInstance());
                    lastMonth.add(Calendar.DAY_OF_YEAR, -28);
                    // Rows at or before this point fall into per-year buckets; newer rows past the
                    // 28-day range fall into per-month buckets.
                    Calendar monthsSince = Calendar.getInstance();
                    monthsSince.add(Calendar.DAY_OF_YEAR, -366);
                    // Built by the same adjacent-merge rule as BucketLoadTask, but only over the
                    // first screenItemCount rows, so the list can show headers before the full
                    // walk finishes.
                    MessageBucketer.MessageBucket current = null;
                    int rowCount = 0;
                    while (cursor.moveToNext() && rowCount < screenItemCount) {
                        TransactionFactory store = fragment.messageStore;
                        ChatJid rowJid = fragment.chatJid;
                        Checks.checkNotNull(rowJid);
                        MessageRow message = store.messageReader.readMessage(cursor, rowJid, false);
                        Checks.checkNotNull(message);
                        long timestamp = message.timestamp;
                        Calendar time = Calendar.getInstance();
                        time.setTime(new Date(timestamp));
                        // The checks run from the newest range to the oldest, and the first match
                        // wins. A row from 3 days ago fails the first check and matches lastWeek.
                        // A row from 40 days ago gets a bucket set to the first day of its own
                        // month. The three fixed buckets are shared objects, so adjacent rows in
                        // the same range map to the very same instance.
                        MessageBucketer.MessageBucket rowBucket = time.after(recent) ? recent : time.after(lastWeek) ? lastWeek : time.after(lastMonth) ? lastMonth : time.after(monthsSince) ? new MessageBucketer.MessageBucket(settings, 4, new GregorianCalendar(time.get(Calendar.YEAR), time.get(Calendar.MONTH), 1)) : new MessageBucketer.MessageBucket(settings, 5, new GregorianCalendar(time.get(Calendar.YEAR), 1, 1));
                        if (current == null || !current.equals(rowBucket)) {
                            if (current != null) {
                                fragment.sections.add(current);
                            }
                            // Clears any count left from earlier use of a shared fixed bucket
                            // before this row is counted in it.
                            rowBucket.count = 0;
                            current = rowBucket;
                        }
                        current.count++;
                        rowCount++;
                    }
                    if (current != null) {
                        fragment.sections.add(current);
                    }
                    // From here on the adapter owns the cursor, and the previous cursor is closed
                    // because nothing else refers to it.
                    Cursor oldCursor = fragment.linksAdapter.swapCursor(cursor);
                    if (oldCursor != null) {
                        oldCursor.close();
                    }
                    ChatJid taskJid = fragment.chatJid;
                    Checks.checkNotNull(taskJid);
                    // The walk uses this task's query, so the full sections match the cursor that
                    // was just installed.
                    fragment.bucketLoadTask = new BucketLoadTask(fragment, taskJid, this.query);
                    AsyncExecutor taskExecutor = (AsyncExecutor) fragment.taskExecutor;
                    taskExecutor.execute(fragment.bucketLoadTask, new Void[0]);
                } else {
                    cursor.close();
                }
            } else if (this.cursor != null) {
                this.cursor.close();
            }
        }

        /** Cancelled after the worker's last check: the cursor that onPostExecute would take is closed. */
        @Override // android.os.AsyncTask
        public void onCancelled(Object obj) {
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
        }

        /**
         * Works the same way as BucketLoadTask.cancelLoad; after cancellation onPostExecute is
         * skipped, so doInBackground or onCancelled closes the cursor.
         */
        public void cancelLoad() {
            super.cancel(true);
            synchronized (this) {
                if (this.cancellationSignal != null) {
                    this.cancellationSignal.cancel();
                }
            }
        }
    }

    /**
     * Binds cursor rows as link items and the fragment's sections as sticky headers. The section
     * counts decide which cursor rows fall under each header.
     */
    public class LinksAdapter extends CursorSectionAdapter implements StickyHeadersRecyclerView.SectionedAdapter {

        public LinksAdapter() {
            // The adapter starts without a cursor until CursorLoadTask installs one.
            super(null);
        }

        @Override
        public void bindCursorItem(RecyclerView.ViewHolder holder, Cursor cursor) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            // link_index picks which URL in the message this row stands for, so one message can
            // fill several rows.
            int linkIndex = cursor.getInt(cursor.getColumnIndex("link_index"));
            MessageRow message = messageStore.messageReader.readMessage(cursor, chatJid, false);
            messageViewHolder.boundMessage = message;
            String separator = "";
            String description;
            String text;
            String title;
            String firstUrl;
            String hostUrl;
            // A revoked row shows only the revoked notice as its description and has no link.
            // Because both firstUrl and boundLink are then null, it passes the preview check
            // below.
            if (message instanceof RevokedMessage) {
                messageViewHolder.boundLink = null;
                description = strings.getString(message.key.fromMe ? R.string.revoked_msg_outgoing : R.string.revoked_msg_incoming);
                text = "";
                title = null;
                firstUrl = null;
                hostUrl = null;
            } else {
                if (message instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) message;
                    title = textMessage.title;
                    description = textMessage.description;
                    text = textMessage.getText();
                    firstUrl = LinkTextUtil.findFirstUrl(text);
                    // A text message without a stored preview URL takes its host from the first
                    // URL in its text.
                    if (TextUtils.isEmpty(textMessage.url)) {
                        hostUrl = firstUrl;
                    } else {
                        hostUrl = textMessage.url;
                    }
                } else {
                    if (message instanceof LinkMessage) {
                        LinkMessage linkMessage = (LinkMessage) message;
                        title = linkMessage.getBody();
                        description = linkMessage.snippet;
                        text = linkMessage.getBody();
                        firstUrl = LinkTextUtil.findFirstUrl(text);
                    } else {
                        text = "";
                        title = null;
                        description = null;
                        firstUrl = null;
                    }
                    hostUrl = firstUrl;
                }
                ArrayList<String> urls = LinkTextUtil.findAllUrls(text);
                // For example, link_index 1 in a text with three URLs binds the second URL. If
                // fewer URLs are found than the index needs, the row falls back to the first URL.
                messageViewHolder.boundLink = urls != null && urls.size() > linkIndex ? urls.get(linkIndex) : firstUrl;
            }
            // A message whose whole text is one bare URL with no preview shows a fixed label
            // instead of repeating the URL.
            if (text.equals(firstUrl) && TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
                messageViewHolder.messageText.setText(strings.getString(R.string.view_message));
            } else {
                messageViewHolder.messageText.setText(RichTextFormatter.highlightTerms(LinksGalleryFragment.this.getContext(), TextMeasurer.applyEmoji(text, LinksGalleryFragment.this.getContext(), messageViewHolder.messageText.getPaint(), emojiCache), getGalleryActivity(LinksGalleryFragment.this).getSearchTerms(), strings));
            }
            boolean loadThumbnail;
            // Stored preview data belongs only to the message's first URL. Any other URL of the
            // same message is shown by its own address instead.
            if (TextUtils.equals(firstUrl, messageViewHolder.boundLink) && (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description))) {
                loadThumbnail = true;
            } else {
                // no preview for this link: show the link itself as title
                hostUrl = messageViewHolder.boundLink;
                // The thumbnail is then requested only when the media type is neither 0 nor 15.
                byte mediaType = message.mediaType;
                loadThumbnail = mediaType != 0 && mediaType != 15;
                description = null;
                title = hostUrl;
            }
            Set<Integer> set;
            // The check runs only for incoming messages, and only when the feature flag is on and
            // there is a link.
            if (!message.key.fromMe && ConversationFlags.suspiciousLinksEnabled && messageViewHolder.boundLink != null) {
                set = ConversationRow.getSuspiciousCharacters(strings, contactManager, contactDisplay, messageViewHolder.boundLink, message.getSender());
            } else {
                set = null;
            }
            messageViewHolder.highlightIds = set;
            // A flagged link shows neither a preview image nor a description, only the link icon
            // and the warning indicator.
            if (set != null) {
                loadThumbnail = false;
                description = null;
            }
            // For example, a title of "Docs" and a description of "Guide" give "Docs\nGuide", and
            // the color span covers "\nGuide", from 4 to 10. With no title, the span starts at 0.
            StringBuilder builder = new StringBuilder().append(title == null ? "" : title);
            if (!TextUtils.isEmpty(description)) {
                if (title != null) {
                    separator = "\n";
                }
                separator = separator + description;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(builder.append(separator).toString());
            if (!TextUtils.isEmpty(description)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Integer.MIN_VALUE), title == null ? 0 : title.length(), spannableStringBuilder.length(), 0);
            }
            SpannableStringBuilder spannableStringBuilder2 = (SpannableStringBuilder) RichTextFormatter.highlightTerms(LinksGalleryFragment.this.getContext(), spannableStringBuilder, getGalleryActivity(LinksGalleryFragment.this).getSearchTerms(), strings);
            messageViewHolder.title.setText(spannableStringBuilder2);
            if (loadThumbnail) {
                // The loader receives the holder's view and a callback bound to the holder.
                thumbnailLoader.loadThumbnail(message, messageViewHolder.thumb, new ThumbnailCallback(messageViewHolder));
            } else {
                // The fixed icon styling is set in full each time, because a recycled holder may
                // still carry a loaded thumbnail.
                messageViewHolder.thumb.setVisibility(View.VISIBLE);
                messageViewHolder.thumb.setImageResource(R.drawable.ic_link);
                messageViewHolder.thumb.setBackgroundColor(-3155748);
                messageViewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER);
            }
            String host;
            // Only the host part of the URL is shown. An empty or unparsable URL hides the host
            // line.
            if (!TextUtils.isEmpty(hostUrl)) {
                try {
                    host = new URL(hostUrl).getHost();
                } catch (MalformedURLException unused) {
                    host = null;
                }
            } else {
                host = null;
            }
            if (TextUtils.isEmpty(host)) {
                messageViewHolder.url.setVisibility(View.GONE);
            } else {
                messageViewHolder.url.setText(host);
                messageViewHolder.url.setVisibility(View.VISIBLE);
            }
            messageViewHolder.suspiciousLinkIndicator.setVisibility(messageViewHolder.highlightIds == null ? View.GONE : View.VISIBLE);
            messageViewHolder.starredStatus.setVisibility(message.starred ? View.VISIBLE : View.GONE);
            // Both branches set the foreground and the selected state, because recycled rows must
            // lose the selection look of their earlier item.
            if (getGalleryActivity(LinksGalleryFragment.this).isSelected(message)) {
                ((FrameLayout) messageViewHolder.itemView).setForeground(new ColorDrawable(androidx.core.content.ContextCompat.getColor(LinksGalleryFragment.this.getContext(), R.color.multi_selection)));
                messageViewHolder.itemView.setSelected(true);
            } else {
                ((FrameLayout) messageViewHolder.itemView).setForeground(null);
                messageViewHolder.itemView.setSelected(false);
            }
        }

        @Override
        public long getSectionId(int i) {
            // Negating the timestamp gives newer sections smaller ids; for example, 5000 ms maps
            // to -5000.
            return -sections.get(i).getTimeInMillis();
        }

        @Override
        public int getSectionCount() {
            return sections.size();
        }

        @Override
        public int getSectionItemCount(int i) {
            // This value comes from the count built by the bucket loops, not from the cursor.
            return sections.get(i).count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LinksGalleryFragment.this.getActivity().getLayoutInflater();
            // The root must be a FrameLayout, because bindCursorItem sets the selection foreground
            // on it.
            FrameLayout frameLayout = (FrameLayout) RowInflater.inflate(strings, layoutInflater, R.layout.link_media_item, viewGroup, false);
            frameLayout.findViewById(R.id.link_preview_content).setBackgroundColor(-1184275);
            ((FrameLayout) frameLayout.findViewById(R.id.link_preview_frame)).setForeground(androidx.core.content.ContextCompat.getDrawable(LinksGalleryFragment.this.getContext(), R.drawable.selector_orange_gradient));
            ((ImageView) frameLayout.findViewById(R.id.chevron)).setImageDrawable(new ChevronDrawable(androidx.core.content.ContextCompat.getDrawable(LinksGalleryFragment.this.getContext(), R.drawable.chevron)));
            return new MessageViewHolder(frameLayout);
        }

        @Override
        public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup viewGroup) {
            LayoutInflater layoutInflater = LinksGalleryFragment.this.getActivity().getLayoutInflater();
            View inflate = layoutInflater.inflate(R.layout.media_gallery_section_row, viewGroup, false);
            // Headers are made non-clickable, so taps on them do nothing.
            inflate.setClickable(false);
            inflate.setBackgroundColor(androidx.core.content.ContextCompat.getColor(LinksGalleryFragment.this.getContext(), R.color.gallery_separator));
            return new SectionViewHolder(inflate);
        }

        @Override
        public void onBindSectionViewHolder(RecyclerView.ViewHolder holder, int i) {
            ((SectionViewHolder) holder).sectionText.setText(sections.get(i).toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.links_gallery, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The chat jid comes from the host
        // activity's "jid" intent extra.
        super.onActivityCreated(bundle);
        FragmentActivity activity = getActivity();
        Checks.checkNotNull(activity);
        this.chatJid = ChatJid.fromString(((FragmentActivity) activity).getIntent().getStringExtra("jid"));

        View view = getView();
        Checks.checkNotNull(view);
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.grid);
        // The adapter must exist before reloadLinks, because the task callbacks use linksAdapter
        // right away.
        LinksAdapter linksAdapter2 = new LinksAdapter();
        this.linksAdapter = linksAdapter2;
        grid.setAdapter(linksAdapter2);
        ViewCompat.setNestedScrollingEnabled(grid, true);
        ViewCompat.setNestedScrollingEnabled(getView().findViewById(android.R.id.empty), true);

        // The scroll listener is added only when the host is a MediaGallery.
        if (getActivity() instanceof MediaGallery) {
            grid.addOnScrollListener(((MediaGallery) getActivity()).recyclerListener);
        }
        // Registered here and removed in onDestroyView(), so changes to the chat reach the fragment only while
        // its view exists.
        this.chatObserver.register(this.cursorChangeListener);
        setProgressVisible(true);
        // The progress bar shown here is hidden again in CursorLoadTask.onPostExecute.
        reloadLinks();
    }

    /**
     * Both running tasks are cancelled first, so only the newest load can install a cursor. The
     * new bucket walk is started later from onPostExecute, not from here.
     */
    public final void reloadLinks() {
        if (this.cursorLoadTask != null) {
            this.cursorLoadTask.cancelLoad();
        }
        if (this.bucketLoadTask != null) {
            this.bucketLoadTask.cancelLoad();
        }

        ChatJid jid = this.chatJid;
        Checks.checkNotNull(jid);
        // The query is read from the host activity at call time.
        String searchQuery = ((MediaGalleryHost) getActivity()).getSearchQuery();

        this.cursorLoadTask = new CursorLoadTask(this, jid, searchQuery);
        AsyncExecutor taskExecutor2 = (AsyncExecutor) this.taskExecutor;
        taskExecutor2.execute(this.cursorLoadTask, new Void[0]);
    }

    @Override
    public void setSearchText(String text) {
        // TextUtils.equals treats two nulls as equal, so repeated or unchanged texts do not start
        // a new load.
        if (!TextUtils.equals(this.query, text)) {
            this.query = text;
            reloadLinks();
        }
    }

    @Override
    public void refresh() {
        // Rebinds every visible row, which also re-evaluates selection and search highlighting.
        this.linksAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is unregistered first, so a chat change cannot start a new load while the
        // view is being torn down.
        this.chatObserver.unregister(this.cursorChangeListener);
        // Swapping in null detaches the adapter's cursor so that it can be closed here.
        Cursor oldCursor = this.linksAdapter.swapCursor((Cursor) null);
        if (oldCursor != null) {
            oldCursor.close();
        }
        // The tasks are cancelled and cleared. A CursorLoadTask that already holds a cursor then
        // closes it itself in onCancelled.
        if (this.bucketLoadTask != null) {
            this.bucketLoadTask.cancelLoad();
            this.bucketLoadTask = null;
        }
        if (this.cursorLoadTask != null) {
            this.cursorLoadTask.cancelLoad();
            this.cursorLoadTask = null;
        }
    }
}
