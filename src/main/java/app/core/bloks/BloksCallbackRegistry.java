package app.core.bloks;

import java.util.HashMap;
import java.util.Map;

/** The bloks screens' callbacks by action name, and the parameters every action starts with. */
public class BloksCallbackRegistry {
    public static final BloksCallbackRegistry instance = new BloksCallbackRegistry();
    public final Map<String, BloksCallback> callbacks = new HashMap<>();
    public Map<String, String> initialParams = new HashMap<>();

    public void setInitialParams(Map<String, String> params) {
        // The given map is kept, not copied, so the caller's later changes to it show here.
        initialParams = params;
    }

    /** A new screen drops the back handler that the previous one registered. */
    public void onScreenChanged() {
        // Only "backpress" is removed; every other action's callback stays registered.
        callbacks.remove("backpress");
    }
}
