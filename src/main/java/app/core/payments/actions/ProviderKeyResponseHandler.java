/*
 * On success, turns the reply's key child into a PaymentProviderKey, stores it in the fetch
 * action's key store and then hands it to the callback. Errors take ResponseHandler's path to
 * onFailure with the code.
 */
package app.core.payments.actions;

import android.util.Base64;

import app.core.ConnectionContext;
import app.core.payments.IqResponse;
import app.core.payments.ResponseHandler;
import app.core.payments.keys.PaymentProviderKey;
import app.core.payments.ui.ProviderKeyFetchedCallback;
import app.core.protocol.ProtocolNode;

import c.a.f.Utils;

/** The provider key's answer: the key is kept and handed on. */
public class ProviderKeyResponseHandler extends ResponseHandler {
    public final MexicoProviderKeyFetchAction fetchAction;
    public final ProviderKeyFetchedCallback keyCallback;

    public ProviderKeyResponseHandler(MexicoProviderKeyFetchAction fetchAction, ConnectionContext context,
            ProviderKeyFetchedCallback keyCallback) {
        super(keyCallback);
        this.fetchAction = fetchAction;
        this.keyCallback = keyCallback;
    }

    /**
     * Replaces the base success path, so the reply is not passed to PaymentsSetup.store and the
     * callback's onSuccess is not called.
     */
    @Override
    public void onSyncSuccess(IqResponse response) {
        ProtocolNode node = response.node.getChild("key");
        String expiry = node.getAttribute("expiry");
        // A missing expiry stays null, while an unparsable one becomes 0 through parseLong's
        // default. The data attribute is decoded from Base64.
        PaymentProviderKey key = new PaymentProviderKey(node.getAttribute("type"), node.getAttribute("provider"),
                node.getAttribute("version"), Base64.decode(node.getAttribute("data"), Base64.NO_WRAP),
                expiry == null ? null : Utils.parseLong(expiry, 0L));
        fetchAction.keyStore.storeKey(key);
        keyCallback.onKeyFetched(key);
    }
}
