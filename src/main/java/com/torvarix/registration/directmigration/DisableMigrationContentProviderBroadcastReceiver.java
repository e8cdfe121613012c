/*
 * Receives a broadcast and takes no action, because onReceive has an empty body.
 */
package com.torvarix.registration.directmigration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DisableMigrationContentProviderBroadcastReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
    }
}
