package app.core.payments.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.BaseActivity;
import app.core.bloks.BloksCallback;
import app.core.bloks.BloksCallbackRegistry;

import com.torvarix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the bloks UI host (an outside engine drawing server-defined screens): a screen shows its
 * name, the back stack holds screens by name; an action runs with the initial parameters joined to its
 * map, its callback kept under its name. Holds the engine's loader and the device's biometrics too.
 */
public class PaymentsBloksActivity extends BaseActivity {
    public final BloksLoader bloksLoader = BloksLoader.instance;
    public final Biometrics biometrics = new Biometrics();
    public boolean bloksLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bloks_activity);
        BloksCallbackRegistry.instance.callbacks.clear();
        BloksCallbackRegistry.instance.setInitialParams(new HashMap<>());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (bloksLoaded && savedInstanceState == null) {
            showFirstScreen();
        }
    }

    public void showFirstScreen() {
        showScreen(getIntent().getStringExtra("screen_name"));
    }

    public void showScreen(String name) {
        if (!TextUtils.isEmpty(name)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, createScreenFragment(name))
                    .addToBackStack(name).commit();
            BloksCallbackRegistry.instance.onScreenChanged();
        }
    }

    public Fragment createScreenFragment(String name) {
        Screen screen = new Screen();
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        screen.setArguments(arguments);
        return screen;
    }

    public String resolveCase(Map<String, String> map, String value) {
        return "";
    }

    public void performAsyncRequestAction(String action, Map<String, String> map, BloksCallback callback) {
        callback.respond("");
    }

    public void launchForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** @return the callback that gets the action's answers. */
    public Answers runAction(String action, Map<String, String> values) {
        Map<String, String> map = new HashMap<>(BloksCallbackRegistry.instance.initialParams);
        map.putAll(values);
        Answers callback = registerCallback(action);
        performAsyncRequestAction(action, map, callback);
        return callback;
    }

    /** A screen's callback under the name ("backpress": its back handler). */
    public Answers registerCallback(String name) {
        Answers callback = new Answers();
        BloksCallbackRegistry.instance.callbacks.put(name, callback);
        return callback;
    }

    /** A screen's callback: the answers it got, in order. */
    public static class Answers implements BloksCallback {
        public final List<String> results = new ArrayList<>();
        public final List<Map<String, String>> values = new ArrayList<>();

        @Override
        public void respond(String result) {
            respondWith(result, null);
        }

        @Override
        public void respondWith(String result, Map<String, String> values) {
            results.add(result);
            this.values.add(values);
        }
    }

    /** A screen: its name. */
    public static class Screen extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText(getArguments().getString("name"));
            return view;
        }
    }

    /** The engine's loader: ready after its first load, which ends on the main thread. */
    public static class BloksLoader {
        public static final BloksLoader instance = new BloksLoader();
        private boolean initialized;

        public boolean isInitialized() {
            return initialized;
        }

        public boolean isReady() {
            return initialized;
        }

        public void initialize(Activity activity, boolean preload, BloksInitCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                initialized = true;
                callback.onInitialized();
            });
        }
    }

    /** The device's biometrics: whether a sensor can be used, and the payments' biometric state (1 = set). */
    public static class Biometrics {
        public boolean available;
        public int state;

        public boolean isAvailable() {
            return available;
        }

        public int getState() {
            return state;
        }
    }
}
