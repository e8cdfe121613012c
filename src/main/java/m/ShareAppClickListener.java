/*
 * Runs a share-or-open action from the AllSettings screen through a loop whose next step is picked
 * by hashing a state string. Some states build an Intent with an action, a type and a text extra,
 * where the text joins a localized string with the result of utils.dbsf; another state starts the
 * built intent, and another starts an intent for a fixed URI. The stored index decides which next
 * state follows the state that switches on it: 0 goes one way and any other value goes the other.
 */
package m;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torvarix.strings.dobhac;
import com.torvarix.yo.yo;
import com.torvarix.youbasha.task.utils;
import com.torvarix.youbasha.ui.YoSettings.AllSettings;

/**
 * Implements both listener interfaces, so one instance can serve a view and a dialog button.
 */
public final class ShareAppClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Copied into which and tested only as 0 versus any other value.
     */
    public final int index;
    /**
     * The Context that every startActivity call in the loop uses.
     */
    public final AllSettings settings;

    public ShareAppClickListener(AllSettings allSettings, int index) {
        this.index = index;
        this.settings = allSettings;
    }

    /** The same action from a dialog's button. */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Passing a null View is harmless, because the view handler never reads its parameter, so
        // both entry points act the same.
        onClick((View) null);
    }

    @Override
    public final void onClick(View view) {
        // State machine driven by the hash of the current state string.
        String str = "\u06d8\u06e0\u06d7\u06e7\u06d7\u06d8\u06e8\u06e4\u06d6\u06d8\u06df\u06ec\u06d6\u06da\u06df\u06d8\u06e6\u06ec\u06d6\u06ec\u06e8\u06dc";
        // Stays 0 until the state that copies index runs.
        int which = 0;
        // These locals start null and are set by their own states, so a state that uses one
        // (sb.append, intent.setType, context.startActivity) throws NullPointerException if the
        // state that assigns it has not run first.
        StringBuilder sb = null;
        Intent intent = null;
        String extra = null;
        Context context = null;
        while (true) {
            // Each pass hashes str, XORs the hash with two constants and jumps to the matching
            // case; each case does one step and assigns the next state string.
            switch (str.hashCode() ^ 0x1f0 ^ 0x70363d33) {
                case -1331675675:
                    // The action string comes from dobhac looked up by a long key.
                    intent.setAction(dobhac.getString(-8992028876627097343L));
                    str = "\u06e0\u06e4\u06d6\u06d8\u06dc\u06e8\u06e2\u06da\u06df\u06eb\u06df\u06d8\u06eb\u06da\u06eb\u06d6\u06e0\u06df\u06e6\u06e7\u06e2\u06e5\u06d8";
                    break;
                case -1311505046:
                    // Stores the assembled text under the key that the state at 378 reads from
                    // dobhac.
                    intent.putExtra(extra, sb.toString());
                    str = "\u06e2\u06d6\u06e8\u06e0\u06dc\u06e5\u06d8\u06d9\u06eb\u06d7\u06eb\u06d7\u06da\u06d8\u06da\u06da\u06e4\u06ec\u06e7\u06e0\u06d9\u06e8\u06d8\u06db";
                    break;
                case -1214916601:
                    // A new builder is made on each run, so text from earlier clicks never carries
                    // over.
                    sb = new StringBuilder();
                    str = "\u06ec\u06dc\u06eb\u06e4\u06db\u06e8\u06d8\u06e2\u06e1\u06eb\u06e7\u06db\u06db\u06e1\u06db\u06d6\u06e7\u06e8\u06e6\u06d8\u06e7\u06e6\u06d8\u06d8";
                    break;
                case -1192396745:
                    // Starts a separate intent whose action comes from dobhac and whose data is a
                    // fixed URI parsed from the literal.
                    context.startActivity(new Intent(dobhac.getString(-8992030491534800639L), Uri.parse("https://share.example/app/")));
                    str = "\u06d8\u06ec\u06d6\u06d8\u06e7\u06d8\u06e8\u06ec\u06ec\u06e5\u06ec\u06e0\u06d7\u06d6\u06d6\u06d8\u06dc\u06e1\u06e1\u06d8";
                    break;
                case -1114428038:
                    // Only moves to the next state.
                    str = "\u06d6\u06d9\u06eb\u06d7\u06e4\u06d7\u06df\u06e1\u06d8\u06e4\u06d9\u06d6\u06d8\u06e8\u06e2\u06e5\u06d8\u06e6\u06ec\u06d8\u06d8\u06d9\u06da\u06d9";
                    break;
                case -1044115780: {
                    int c = AllSettings.defaultIndex;
                    str = "\u06d8\u06db\u06df\u06d9\u06e5\u06e7\u06d8\u06d9\u06d8\u06ec\u06df\u06e4\u06e0\u06d7\u06e6\u06e6\u06e8\u06d7\u06d8\u06e2\u06e6\u06e5\u06d8\u06d9\u06d9\u06ec";
                    break;
                }
                case -735882254:
                    sb.append(yo.getString("Sam_Rivers_Frinds"));
                    str = "\u06eb\u06d7\u06dc\u06d8\u06e1\u06e1\u06e1\u06d8\u06ec\u06d8\u06d6\u06db\u06dc\u06e8\u06e7\u06e7\u06e7\u06d7\u06d6\u06e2\u06dc\u06dc\u06e5\u06d8\u06d6\u06d7\u06d7\u06d6\u06d9\u06dc\u06d8";
                    break;
                case -288847210:
                case -91070980:
                    // The only exits from the loop.
                    return;
                case -221063271:
                    which = this.index;
                    str = "\u06d6\u06dc\u06e2\u06ec\u06e6\u06e8\u06db\u06e4\u06e8\u06d8\u06da\u06e8\u06d8\u06e1\u06e0\u06eb";
                    break;
                case -113948806:
                    str = "\u06e7\u06d9\u06dc\u06d7\u06e1\u06d9\u06da\u06e4\u06e7\u06e7\u06e2\u06e8\u06e6\u06dc\u06e2\u06e5\u06e6\u06d7";
                    break;
                case 70188020:
                    context.startActivity(intent);
                    str = "\u06da\u06dc\u06e5\u06d8\u06ec\u06da\u06e0\u06e4\u06d6\u06e2\u06d7\u06df\u06e5\u06d8\u06da\u06e1\u06e4\u06d8\u06e8";
                    break;
                case 554415433:
                    // Appends the text that utils.dbsf returns for the encoded literal and the
                    // argument 2.
                    sb.append(utils.dbsf("YUhSMGNITTZMeTkzZDNjME5ESXdNVFl1WTI5dEwyRmliMkZzYkdsMGFDOD0=", 2));
                    str = "\u06ec\u06e1\u06e5\u06d8\u06e4\u06df\u06d9\u06e8\u06df\u06dc\u06d8\u06e8\u06d6\u06df\u06e4\u06dc\u06d6\u06e8\u06df\u06db\u06eb\u06da\u06d7\u06d6\u06e5\u06d8\u06d8";
                    break;
                case 562745985:
                    // Index 0 and any other value lead to different next states.
                    switch (which) {
                        case 0:
                            str = "\u06df\u06d7\u06d6\u06d8\u06d7\u06e7\u06e6\u06d8\u06e0\u06e0\u06e6\u06d8\u06e1\u06e5\u06d8\u06d8\u06d8\u06e2\u06dc\u06d6\u06ec\u06e1";
                            break;
                        default:
                            str = "\u06e2\u06d6\u06d9\u06e0\u06e6\u06dc\u06d8\u06d7\u06e6\u06e4\u06e4\u06e2\u06e5\u06d8\u06db\u06d9\u06d6\u06d8\u06da\u06d8\u06d7\u06e6\u06e5";
                            break;
                    }
                    break;
                case 567568657:
                    // A fresh intent on each run, so extras from earlier clicks never carry over.
                    intent = new Intent();
                    str = "\u06e6\u06dc\u06e5\u06e4\u06d6\u06e7\u06d8\u06ec\u06df\u06d9\u06e2\u06d7\u06d8\u06e1\u06eb\u06df";
                    break;
                case 815640732:
                    intent.setType(dobhac.getString(-8992029641131276031L));
                    str = "\u06db\u06e0\u06e0\u06dc\u06e0\u06d7\u06d8\u06e7\u06e1\u06d8\u06d6\u06e8\u06df\u06d6\u06df\u06e1\u06df\u06e1\u06d6\u06e5\u06e6\u06e8\u06d8\u06e7\u06db\u06e7";
                    break;
                case 902815474:
                    str = "\u06df\u06e4\u06e5\u06d8\u06e4\u06df\u06d7\u06e1\u06da\u06d9\u06df\u06e0\u06e1\u06d8\u06e1\u06d8\u06d9\u06e8\u06e0\u06d6\u06da\u06e5\u06ec\u06da\u06db\u06eb";
                    break;
                case 1230501871:
                    extra = dobhac.getString(-8992028992591214335L);
                    str = "\u06e1\u06dc\u06e2\u06e7\u06d6\u06e8\u06eb\u06e0\u06e5\u06e6\u06d9\u06d7\u06ec\u06e4\u06db\u06db\u06d9\u06df";
                    break;
                case 1239058915:
                    // getClass() makes a null context fail here with NullPointerException, before
                    // any startActivity call.
                    context.getClass();
                    str = "\u06d9\u06d6\u06e5\u06d8\u06e5\u06e5\u06dc\u06d8\u06e8\u06d8\u06e6\u06d8\u06e8\u06da\u06ec\u06ec\u06e2\u06d8\u06d9\u06d7";
                    break;
                case 1439317134:
                    // The AllSettings activity becomes the context that starts the intents.
                    context = settings;
                    str = "\u06eb\u06e0\u06d9\u06db\u06e0\u06e7\u06e5\u06e8\u06df\u06da\u06db\u06db\u06eb\u06ec\u06dc\u06e4\u06e7";
                    break;
                case 1734015176: {
                    int c = AllSettings.defaultIndex;
                    str = "\u06e8\u06e8\u06e1\u06e0\u06d8\u06e7\u06d8\u06eb\u06d9\u06e4\u06dc\u06e5\u06e7\u06d7\u06eb\u06e5\u06e0\u06d9\u06ec\u06dc\u06e8";
                    break;
                }
                case 1880031007:
                    context.getClass();
                    str = "\u06df\u06df\u06e8\u06e2\u06e7\u06d8\u06d8\u06e2\u06eb\u06dc\u06d8\u06db\u06e2\u06d6\u06e4\u06eb\u06da\u06db\u06e4\u06e5\u06d8";
                    break;
                default:
                    break;
            }

        }
    }
}
