/*
 * Lets the user compose a text-only status on a colored background in a chosen font, then queues
 * it as a message to the status broadcast and closes. onCreate wires the views: the color and font
 * buttons cycle through the StatusTextStyles arrays and announce the new name, the entry gets a
 * text watcher and a length filter, and an emoji popup and a GIF/emoji search panel share the
 * entry. Link previews arrive through showLinkPreview and are kept in linkPreview, which
 * sendStatus attaches to the outgoing message. Of the composer's state, only the background color
 * is written to the saved instance state. Touch, key and back handling let the search panel and
 * emoji popup act on input before the default behavior does.
 */
package com.torvarix;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvarix.emoji.search.EmojiSearchContainer;
import com.torvarix.gif_search.GifSearchContainer;
import app.core.util.Log;

import app.core.BaseActivity;
import app.core.ChevronDrawable;
import app.core.CommitContentHandler;
import app.core.CommitContentTracker;
import app.core.ConversationFlags;
import app.core.EditorActionHandler;
import app.core.EmojiPopupDismissListener;
import app.core.LinkPreviewCancelListener;
import app.core.LinkPreviewThumbListener;
import app.core.settings.AppPreferences;
import app.core.RowInflater;
import app.core.ScreenMetrics;
import app.core.SearchResultListener;
import app.core.SearchStateListener;
import app.core.SendClickListener;
import app.core.StatusEmojiListener;
import app.core.StatusLengthFilter;
import app.core.StatusManager;
import app.core.StatusTextWatcher;
import app.core.WebPageInfo;
import app.core.data.ChatObserver;
import app.core.data.IntentFactory;
import app.core.data.PrivacyManager;
import app.core.data.TransactionFactory;
import app.core.download.MediaDownloader;
import app.core.ContactManager;
import app.core.emoji.DraftStore;
import app.core.emoji.EmojiPopupWindow;
import app.core.emoji.PresenceManager;
import app.core.emoji.SearchPanel;
import app.core.emoji.StatusSettings;
import app.core.emoji.WebPreviewLoader;
import app.core.jid.StatusBroadcast;
import app.core.media.EmojiLoader;
import app.core.mentions.MentionsCache;
import app.core.message.types.TextMessage;
import app.core.preview.WebPagePreviewBinder;
import app.core.status.composer.StatusComposerUtils;
import app.core.style.status.text.StatusTextStyles;
import app.core.TextFormatter;
import app.core.emoji.EmojiCache;
import app.core.text.EmojiTextUtils;
import app.core.text.QuotedMessages;
import app.core.util.AsyncExecutor;
import app.core.util.Checks;
import app.core.util.LinkTextUtil;
import app.core.util.TaskExecutor;

public class TextStatusComposerActivity extends BaseActivity implements FirstStatusConfirmationDialogFragment.Host {
   /**
    * Indexed by the position of backgroundColor within StatusTextStyles.backgroundColors, so its
    * entries must stay in the same order as that array; a color added there without a name here
    * would make the lookup index past the end of this array.
    */
   public static final int[] COLOR_NAMES = new int[]{R.string.color_name_medium_red_violet, R.string.color_name_wasabi, R.string.color_name_sundance, R.string.color_name_scarlett, R.string.color_name_brandy_rose, R.string.color_name_bright_sun, R.string.color_name_earls_green, R.string.color_name_prelude, R.string.color_name_ce_soir, R.string.color_name_mona_lisa, R.string.color_name_emerald, R.string.color_name_bittersweet, R.string.color_name_summer_sky, R.string.color_name_maya_blue, R.string.color_name_scorpion, R.string.color_name_bali_hai, R.string.color_name_maya_blue_1, R.string.color_name_vivid_violet, R.string.color_name_monte_carlo, R.string.color_name_elephant, R.string.color_name_polo_blue};
   /**
    * Indexed by the position of fontStyle within StatusTextStyles.fontStyles, with the same
    * ordering rule as COLOR_NAMES.
    */
   public static final int[] FONT_NAMES = new int[]{R.string.font_name_sans_serif, R.string.font_name_serif, R.string.font_name_bryndan_write, R.string.font_name_norican, R.string.font_name_oswald};
   /**
    * Holds a style value taken from StatusTextStyles.fontStyles, not an index; the click handlers
    * look up its position to move to the next or previous style.
    */
   public int fontStyle;
   /**
    * The current color int: it is painted as the window background, copied into the sent status,
    * and saved in onSaveInstanceState.
    */
   public int backgroundColor;
   public MentionableEntry entry;
   public View controlsView;
   public SearchPanel searchPanel;
   public final Handler mainHandler;
   public final ContactManager contactManager;
   public final TaskExecutor messageFactory;
   public final AppPreferences settingsStore;
   public final PresenceManager presenceManager;
   public final AppPreferences userPrefs;
   public final EmojiLoader emojiLoader;
   public final EmojiCache contactHelper;
   public final ConversationFlags mediaTools;
   public final WebPreviewLoader webPreviewLoader;
   public final PrivacyManager privacyManager;
   public final StatusManager statusManager;
   public final StatusSettings statusSettings;
   public final QuotedMessages quotedMessages;
   public final MentionsCache mentionsCache;
   public final TextFormatter textFormatter;
   public final TransactionFactory keyboardHelper;
   public final ChatObserver sharedLocations;
   public final DraftStore draftStore;
   public final IntentFactory intentFactory;
   public final MediaDownloader mediaDownloader;
   public TextEmojiLabel privacyText;
   public ImageButton emojiPickerButton;
   public EmojiPopupWindow emojiPopup;
   public View linkPreviewView;
   public ViewGroup linkPreviewContainer;
   public TextView fontPickerButton;
   public ImageButton sendButton;
   public final EmojiPicker.Listener emojiPickerListener;
   /**
    * Set on a down event inside the controls band while the search panel is open, so that only a
    * matching up event closes the panel.
    */
   public boolean touchStarted;
   /**
    * Reused buffer for getLocationOnScreen, so dispatchTouchEvent allocates nothing per event;
    * index 1 holds the y coordinate.
    */
   public final int[] screenLocation;
   /**
    * showLinkPreview only accepts a preview whose url equals this value.
    */
   public String previewUrl;
   /**
    * The preview currently shown, or null; sendStatus passes it into the created message.
    */
   public WebPageInfo linkPreview;
   public Runnable deferredAction;
   public String textSnapshot;
   public int pendingInt;

   /**
    * Looks up every collaborator from its shared instance up front; many of them are used only to
    * build the EmojiPopupWindow in onCreate. backgroundColor starts at the default so that the
    * first cycleBackgroundColor in onCreate steps from it.
    */
   public TextStatusComposerActivity() {
      this.fontStyle = 0;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.contactManager = ContactManager.getInstance();
      this.messageFactory = AsyncExecutor.getInstance();
      this.settingsStore = AppPreferences.getInstance();
      this.presenceManager = PresenceManager.getInstance();
      this.userPrefs = AppPreferences.getInstance();
      this.emojiLoader = EmojiLoader.getInstance();
      this.contactHelper = EmojiCache.getInstance();
      this.mediaTools = ConversationFlags.getInstance();
      this.webPreviewLoader = WebPreviewLoader.getInstance();
      this.privacyManager = PrivacyManager.getInstance();
      this.statusManager = StatusManager.getInstance();
      this.statusSettings = StatusSettings.instance;
      this.quotedMessages = QuotedMessages.getInstance();
      this.mentionsCache = MentionsCache.getInstance();
      this.textFormatter = TextFormatter.getInstance();
      this.keyboardHelper = TransactionFactory.getInstance();
      this.sharedLocations = ChatObserver.INSTANCE;
      this.draftStore = DraftStore.getInstance();
      this.intentFactory = IntentFactory.getInstance();
      this.mediaDownloader = MediaDownloader.getInstance();
      this.emojiPickerListener = new StatusEmojiListener(this);
      this.backgroundColor = StatusTextStyles.defaultBackgroundColor();
      this.screenLocation = new int[2];
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // FLAG_TRANSLUCENT_STATUS exists from API 19, and the flag is set before super.onCreate and
      // before the content view is attached.
      if (Build.VERSION.SDK_INT >= 19) {
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      }

      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.text_status_composer);
      // A fresh start advances one step from the default, so a new composer opens on the color
      // after the default; a recreated one restores the saved color and repaints the window with
      // it.
      if (savedInstanceState == null) {
         this.cycleBackgroundColor();
      } else {
         this.backgroundColor = savedInstanceState.getInt("background_color");
         this.getWindow().setBackgroundDrawable(new ColorDrawable(this.backgroundColor));
      }

      View sendButtonView = this.findViewById(R.id.send);
      Checks.checkNotNull(sendButtonView);
      this.sendButton = (ImageButton)sendButtonView;
      // The send button starts in its inactive look; below it is animated to active only when the
      // launching intent carries non-blank text.
      StatusComposerUtils.animateSendButton(this.sendButton, false, false);
      this.sendButton.setImageDrawable(new ChevronDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.input_send)));
      this.sendButton.setOnClickListener(new SendClickListener(this));
      View channelPickerBtn = this.findViewById(R.id.color_picker_btn);
      // A click steps forward through backgroundColors, wrapping from the last color to the first,
      // and announces the new color's name through StatusComposerUtils.announce.
      channelPickerBtn.setOnClickListener((v) -> {
         this.cycleBackgroundColor();
         String formatted = this.strings.getString(COLOR_NAMES[StatusTextStyles.indexOf(StatusTextStyles.backgroundColors, this.backgroundColor)]);
         StatusComposerUtils.announce(this, this.textFormatter, formatted);
      });
      // A long click steps backward: at position i the new color is backgroundColors[i - 1], and a
      // position of 0 or below is replaced by the array length so it wraps; e.g. with 5 colors,
      // position 0 becomes 5 and picks position 4, the last color.
      channelPickerBtn.setOnLongClickListener((v) -> {
         int index = StatusTextStyles.indexOf(StatusTextStyles.backgroundColors, this.backgroundColor);
         if (index <= 0) {
            index = StatusTextStyles.backgroundColors.length;
         }

         this.backgroundColor = StatusTextStyles.backgroundColors[index - 1];
         this.getWindow().setBackgroundDrawable(new ColorDrawable(this.backgroundColor));
         String formatted = this.strings.getString(COLOR_NAMES[StatusTextStyles.indexOf(StatusTextStyles.backgroundColors, this.backgroundColor)]);
         StatusComposerUtils.announce(this, this.textFormatter, formatted);
         return true;
      });
      this.fontPickerButton = (TextView)this.findViewById(R.id.font_picker_btn);
      this.fontPickerButton.setOnClickListener((v) -> {
         // Moves to the next font style with wrap-around; e.g. with 5 styles, position 4 gives (4
         // + 1) % 5 = 0. The same typeface is set on both the button and the entry, so the button
         // shows its label in the chosen font.
         this.fontStyle = StatusTextStyles.fontStyles[(StatusTextStyles.indexOf(StatusTextStyles.fontStyles, this.fontStyle) + 1) % StatusTextStyles.fontStyles.length];
         Typeface font = StatusTextStyles.getTypeface(this, this.fontStyle);
         this.fontPickerButton.setTypeface(font);
         this.entry.setTypeface(font);
         String formatted = this.strings.getString(FONT_NAMES[StatusTextStyles.indexOf(StatusTextStyles.fontStyles, this.fontStyle)]);
         StatusComposerUtils.announce(this, this.textFormatter, formatted);
      });
      this.fontPickerButton.setOnLongClickListener((v) -> {
         // The backward step mirrors the color long click: position 0 wraps to the last style.
         int index = StatusTextStyles.indexOf(StatusTextStyles.fontStyles, this.fontStyle);
         if (index <= 0) {
            index = StatusTextStyles.fontStyles.length;
         }

         this.fontStyle = StatusTextStyles.fontStyles[index - 1];
         Typeface font = StatusTextStyles.getTypeface(this, this.fontStyle);
         this.fontPickerButton.setTypeface(font);
         this.entry.setTypeface(font);
         String formatted = this.strings.getString(FONT_NAMES[StatusTextStyles.indexOf(StatusTextStyles.fontStyles, this.fontStyle)]);
         StatusComposerUtils.announce(this, this.textFormatter, formatted);
         return true;
      });
      this.privacyText = (TextEmojiLabel)this.findViewById(R.id.privacy_text);
      this.privacyText.setText(StatusComposerUtils.getPrivacyText(this.privacyManager, this.strings));
      this.linkPreviewContainer = (ViewGroup)this.findViewById(R.id.web_page_preview_container);
      View fwdView = this.findViewById(R.id.entry);
      Checks.checkNotNull(fwdView);
      this.entry = (MentionableEntry)fwdView;
      StatusTextWatcher textWatcher = new StatusTextWatcher(this);
      this.entry.addTextChangedListener(textWatcher);
      this.entry.setFilters(new InputFilter[]{new StatusLengthFilter(this)});
      // Text shared in through Intent.EXTRA_TEXT prefills the entry; text that is empty or only
      // whitespace counts as absent and leaves the send button disabled.
      Intent intent = this.getIntent();
      String textExtra = intent.getStringExtra("android.intent.extra.TEXT");
      if (textExtra != null && TextUtils.getTrimmedLength(textExtra) != 0) {
         StatusComposerUtils.animateSendButton(this.sendButton, true, true);
         String url = LinkTextUtil.findFirstUrl(textExtra);
         // When the shared text contains a URL, a trailing space is appended before the text is
         // set.
         if (!TextUtils.isEmpty(url)) {
            textExtra = textExtra + " ";
         }

         this.entry.setText(textExtra);
      } else {
         this.sendButton.setEnabled(false);
         StatusComposerUtils.animateSendButton(this.sendButton, false, false);
      }

      this.entry.requestFocus();
      EditorActionHandler entryListener = new EditorActionHandler(this);
      this.entry.setOnEditorActionListener(entryListener);
      CommitContentTracker accessor = new CommitContentTracker();
      this.entry.setOnCommitContentListener(new CommitContentHandler(this, accessor));
      this.controlsView = this.findViewById(R.id.controls);
      View emojiBtn = this.findViewById(R.id.emoji_picker_btn);
      Checks.checkNotNull(emojiBtn);
      this.emojiPickerButton = (ImageButton)emojiBtn;
      // The popup receives the entry, the emoji button and the R.id.main layout; it must exist
      // before the search panel is built, because SearchPanel takes it as an argument.
      this.emojiPopup = new EmojiPopupWindow(this, this.contactManager, this.chatLocks, this.messageFactory, this.presenceManager, this.userPrefs, this.emojiLoader, this.contactHelper, this.mediaTools, this.webPreviewLoader, this.chatCache, this.statusSettings, this.quotedMessages, this.mentionsCache, this.textFormatter, this.strings, this.keyboardHelper, this.sharedLocations, this.draftStore, this.intentFactory, this.messageCache, this.mediaDownloader, (EmojiPopupLayout)this.findViewById(R.id.main), this.emojiPickerButton, this.entry, null, null, null);
      this.emojiPopup.setListener(this.emojiPickerListener);
      this.emojiPopup.setOnDismissListener(new EmojiPopupDismissListener(this));
      GifSearchContainer gifContainer = (GifSearchContainer)this.findViewById(R.id.gif_search_container);
      EmojiSearchContainer emojiContainer = (EmojiSearchContainer)this.findViewById(R.id.emoji_search_container);
      this.searchPanel = new SearchPanel(gifContainer, emojiContainer, this.emojiPopup, this, this.contactHelper);
      this.searchPanel.stateListener = new SearchStateListener(this);
      this.searchPanel.resultListener = new SearchResultListener(this);
   }

   // Each newline in the range weighs 49 on top of the measured length.
   public static int measureTextOffset(CharSequence sequence, int start, int end) {
      int offset = EmojiTextUtils.measure(sequence, start, end);
      int newlines = 0;
      int count = sequence.length();
      // The range is passed to EmojiTextUtils.measure before these bounds are checked; a start
      // below 0, an end past the length or a start after the end throws IndexOutOfBoundsException.
      // Example: "a\nb\n" over 0..4 counts 2 newlines and adds 98 to the measured value, while an
      // empty range adds nothing.
      if (start >= 0 && end <= count && start <= end) {
         while(start < end) {
            if (sequence.charAt(start) == '\n') {
               ++newlines;
            }

            ++start;
         }

         return newlines * 49 + offset;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public static void showCharacterLimitExceeded(TextStatusComposerActivity activity) {
      // Reports the 700-character limit, passing 700 both as the plural count and as the format
      // argument.
      activity.showMessage(activity.strings.getPlural(R.plurals.status_update_exceeds_character_limit, 700L, new Object[]{Integer.valueOf(700)}));
   }

   /**
    * Advances to the next background color with wrap-around and repaints the window; both onCreate
    * and the color button click call it.
    */
   public final void cycleBackgroundColor() {
      this.backgroundColor = StatusTextStyles.backgroundColors[(StatusTextStyles.indexOf(StatusTextStyles.backgroundColors, this.backgroundColor) + 1) % StatusTextStyles.backgroundColors.length];
      this.getWindow().setBackgroundDrawable(new ColorDrawable(this.backgroundColor));
   }

   /**
    * A null preview, or one without content, clears linkPreview and hides the container. A
    * non-null preview whose url differs from previewUrl falls through both branches and leaves the
    * shown preview and linkPreview unchanged.
    */
   public void showLinkPreview(WebPageInfo preview) {
      if (preview == null) {
         this.linkPreview = null;
         this.hidePreview();
      } else if (TextUtils.equals(this.previewUrl, preview.url)) {
         if (preview.hasContent()) {
            this.linkPreview = preview;
            Log.i("textstatus/showlinkpreview");
            // The preview view is inflated once and kept, and later previews rebind the same view.
            // Its cancel button and thumbnail get their listeners only here, and the progress
            // indicator is hidden because this branch runs only for a preview that has content.
            if (this.linkPreviewView == null) {
               LayoutInflater inflater = this.getLayoutInflater();
               View detailsView = RowInflater.inflate(this.strings, inflater, R.layout.web_page_preview, null, false);
               com.torvarix.yo.Conversation.pageDescColor(detailsView);
               this.linkPreviewView = detailsView;
               this.linkPreviewContainer.addView(this.linkPreviewView);
               View detailsText = this.linkPreviewView.findViewById(R.id.title);
               // The title gets 24 dp of padding converted to pixels; e.g. at density 2.0 that is
               // 48 px.
               RowInflater.setPadding(this.strings, detailsText, 0, (int)(ScreenMetrics.instance.density * 24.0F));
               this.linkPreviewView.findViewById(R.id.progress).setVisibility(View.GONE);
               View clearButton = this.linkPreviewView.findViewById(R.id.cancel);
               clearButton.setVisibility(View.VISIBLE);
               clearButton.setOnClickListener(new LinkPreviewCancelListener(this));
               View thumb = this.linkPreviewView.findViewById(R.id.thumb);
               thumb.setOnClickListener(new LinkPreviewThumbListener(this, thumb));
            }

            // The slide-in runs only when the container was hidden: it
            // starts two of its own heights below its place and decelerates to its place over 160
            // ms.
            if (this.linkPreviewContainer.getVisibility() != View.VISIBLE) {
               this.linkPreviewContainer.setVisibility(View.VISIBLE);
               TranslateAnimation slide = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 2.0F, 1, 0.0F);
               slide.setDuration(160L);
               slide.setInterpolator(new DecelerateInterpolator());
               this.linkPreviewContainer.startAnimation(slide);
            }

            // Invite detection reads linkPreview.url, which at this point equals preview.url.
            boolean isInviteLink = !TextUtils.isEmpty(AcceptInviteLinkActivity.getInviteCode(Uri.parse(this.linkPreview.url)));

            // The displayed URL prefers canonicalUrl and falls back to url when canonicalUrl is
            // null or empty.
            String canonicalUrl = TextUtils.isEmpty(preview.canonicalUrl) ? preview.url : preview.canonicalUrl;

            byte[] thumb = preview.thumbnail;
            // mediaType stays -1 when the preview has no media object.
            int mediaType = -1;
            if (preview.media != null) {
               mediaType = preview.media.type;
            }

            WebPagePreviewBinder.bind(this.linkPreviewView, preview.title, preview.description, canonicalUrl, thumb, isInviteLink, false, null, mediaType, this.strings, false);
         } else {
            this.linkPreview = null;
            this.hidePreview();
         }
      }

   }

   /**
    * Slides the container out over 160 ms, from its place to two of its own heights below. When
    * the container is already not visible, nothing happens, so repeated calls start no further
    * animation.
    */
   public final void hidePreview() {
      if (this.linkPreviewContainer.getVisibility() == View.VISIBLE) {
         this.linkPreviewContainer.setVisibility(View.GONE);
         TranslateAnimation slide = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 2.0F);
         slide.setDuration(160L);
         this.linkPreviewContainer.startAnimation(slide);
      }

   }

   /**
    * There are three outcomes. Text that StatusComposerUtils.isSendable rejects shows a toast. A
    * first status not yet confirmed opens FirstStatusConfirmationDialogFragment, whose host
    * callback onStatusConfirmed calls this method again. Otherwise the status is built, stored and
    * queued, and the activity finishes.
    */
   public final void sendStatus() {
      String text = this.entry.getText().toString().trim();
      if (!StatusComposerUtils.isSendable(this, this.textFormatter, text)) {
         this.toaster.show(R.string.cannot_send_empty_text_message, Toast.LENGTH_LONG);
      } else if (!this.privacyManager.hasConfirmedFirstStatus()) {
         this.showDialogFragment(new FirstStatusConfirmationDialogFragment());
      } else {
         // The send button is disabled first, so further taps are ignored while the activity
         // finishes.
         this.sendButton.setEnabled(false);
         StatusComposerUtils.animateSendButton(this.sendButton, true, false);
         StatusManager manager = this.statusManager;
         // The trimmed text is normalized and converted with StatusTextStyles.toStatusText, then
         // addressed to StatusBroadcast.jid with the manager clock's current time and the current
         // link preview.
         String stringWithFonts = EmojiTextUtils.normalize(text);
         int backgroundColor = this.backgroundColor;
         int fontStyle = this.fontStyle;
         WebPageInfo linkPreview = this.linkPreview;
         TextMessage message = manager.messageFactory.createTextMessage(StatusBroadcast.jid, StatusTextStyles.toStatusText(stringWithFonts), manager.clock.now(), linkPreview, null, null);
         manager.prepare(message);
         // Color and font travel in a TextData that is attached after prepare; the message is then
         // stored before it is handed to the send queue.
         TextData textData = new TextData();
         textData.backgroundColor = backgroundColor;
         textData.textColor = -1;
         textData.fontStyle = fontStyle;
         message.setTextData(textData);
         manager.messageStore.addMessage(message);
         manager.sendQueue.send(message, 0L, 1);
         this.toaster.show(R.string.sending_status, Toast.LENGTH_SHORT);
         this.finish();
      }
   }

   @Override
   public void onStatusConfirmed() {
      // Reruns sendStatus, which checks the text and the confirmation state again.
      this.sendStatus();
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // While the search panel is open, a touch released inside the vertical band of the controls
      // view closes the panel, if it also went down there. That up event returns false without
      // reaching super, so the views below never receive it. Only rawY is compared, so the x
      // position does not matter. Actions 0 and 1 are ACTION_DOWN and ACTION_UP.
      if (this.searchPanel.isOpen()) {
         this.controlsView.getLocationOnScreen(this.screenLocation);
         if (ev.getRawY() >= (float)this.screenLocation[1] && ev.getRawY() < (float)(this.screenLocation[1] + this.controlsView.getHeight())) {
            if (ev.getAction() == 0) {
               this.touchStarted = true;
            } else if (ev.getAction() == 1 && this.touchStarted) {
               this.searchPanel.close(true);
               this.touchStarted = false;
               return false;
            }
         }
      }

      return super.dispatchTouchEvent(ev);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // resultCode -1 is Activity.RESULT_OK; the activity closes only for that result on request
      // code 1.
      if (requestCode == 1 && resultCode == -1) {
         this.finish();
      }

   }

   @Override
   public void onBackPressed() {
      // The search panel handles the back press first; the default back action runs only when
      // handleBack returns false.
      if (!this.searchPanel.handleBack()) {
         super.onBackPressed();
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // emojiPopup is assigned only in onCreate, hence the null check before releasing it.
      if (this.emojiPopup != null) {
         this.emojiPopup.release();
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // A printable key typed while the entry is shown but unfocused first focuses the entry, then
      // dispatches the same event again so the entry receives it.
      if (event.isPrintingKey() && this.entry.isShown() && !this.entry.hasFocus()) {
         this.entry.requestFocus();
         this.dispatchKeyEvent(event);
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      // Key codes 82 and 4 are KEYCODE_MENU and KEYCODE_BACK; releasing either while the emoji
      // popup shows dismisses it.
      if ((keyCode == 82 || keyCode == 4) && this.emojiPopup.isShowing()) {
         this.emojiPopup.dismiss();
         return false;
      } else {
         return super.onKeyUp(keyCode, event);
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // onCreate reads the color back under the same key and repaints the window with it.
      outState.putInt("background_color", this.backgroundColor);
   }

   @Override
   public void onStart() {
      super.onStart();
      // OR-ing with 1 makes the mode 3 (SOFT_INPUT_STATE_ALWAYS_HIDDEN) while the emoji popup
      // shows and 5 (SOFT_INPUT_STATE_ALWAYS_VISIBLE) otherwise; the keyboard is shown explicitly
      // only in the second case.
      this.getWindow().setSoftInputMode((this.emojiPopup.isShowing() ? 2 : 4) | 1);
      if (!this.emojiPopup.isShowing()) {
         this.entry.showKeyboard(true);
      }

   }
}
