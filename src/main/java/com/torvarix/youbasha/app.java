package com.torvarix.youbasha;

import android.app.Application;

import com.torvarix.yo.yo;

import app.core.contacts.ContactSync;
import app.core.system.ContextHolder;

import okhttp3.OkHttpClient;

/** The app's Application: sets the app context and the settings layer up and starts the contact sync at start; holds the one shared HTTP client. */
public class app extends Application {
    private static OkHttpClient okHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.getInstance().context = this;
        yo.yo(this);
        ContactSync.getInstance().start(this);
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
