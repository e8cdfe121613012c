package app.core.payments.pin.crypto;

import app.core.payments.PaymentsSetup;
import app.core.payments.device.DeviceIdProvider;
import app.core.system.Clock;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the payloads of the PIN requests and sends them. */
public class PinCryptoHelper {
    public final Clock clock = Clock.getInstance();
    public final PaymentsSetup iqSender = PaymentsSetup.getInstance();

    /**
     * @return the payload: JSON of the operation, the PIN, the new PIN (or none), the PIN key's id and,
     * when withTime is true, the time in seconds
     */
    public static byte[] buildPayload(String operation, Boolean withTime, String pin, long epochSeconds, String keyId,
            String newPin, Object unused) {
        try {
            // JSONObject drops a key put with null, so a null new PIN leaves new_pin out.
            JSONObject json = new JSONObject().put("op", operation).put("pin", pin).put("new_pin", newPin).put("key_id", keyId);
            // A null withTime counts as false, and then no time is sent.
            if (Boolean.TRUE.equals(withTime)) {
                json.put("ts", epochSeconds);
            }
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the id of this device's PIN key: the device's id. */
    public String getKeyId() {
        // Read on every call, not cached. It equals the device id sent with payment requests.
        return DeviceIdProvider.getInstance().getDeviceId();
    }
}
