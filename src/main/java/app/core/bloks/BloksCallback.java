package app.core.bloks;

import java.util.Map;

/** The bloks screen's answer channel for one action or case. */
public interface BloksCallback {
    /**
     * respond carries only the result; respondWith adds named values.
     */
    void respond(String result);

    void respondWith(String result, Map<String, String> values);
}
