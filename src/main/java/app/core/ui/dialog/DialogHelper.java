package app.core.ui.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/** Shows dialogs that belong to a fragment: the fragment hears when each shows and when it goes. */
public final class DialogHelper {
    private DialogHelper() {
    }

    /** A fragment that hears of its dialogs: shown (true) and dismissed (false). */
    public interface Listener {
        /**
         * Despite the name, this is called for both events; showing tells which one.
         */
        void onDialogDismissed(DialogFragment dialog, boolean showing);
    }

    public static void show(Fragment host, DialogFragment dialog) {
        // The child manager makes the host the dialog's parent fragment, which is how tellHost
        // finds it.
        dialog.show(host.getChildFragmentManager(), null);
    }

    /** A dialog shown by {@link #show}: it tells its host fragment when it shows and when it goes. */
    public abstract static class HostedDialogFragment extends DialogFragment {
        @Override
        public void onStart() {
            super.onStart();
            // onStart runs on every start, so the host may hear true again after the app returns
            // to the foreground.
            tellHost(true);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            tellHost(false);
        }

        private void tellHost(boolean showing) {
            // A host that is not a Listener, or no parent at all, hears nothing.
            if (getParentFragment() instanceof Listener) {
                ((Listener) getParentFragment()).onDialogDismissed(this, showing);
            }
        }
    }
}
