package com.torvarix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.system.ContextHolder;

import d.g.t.ToastHelper;

/** The AppCompat parent of the app's screens. */
public class DialogToastActivity extends AppCompatActivity {
    public final ToastHelper toaster = ToastHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ContextHolder.getInstance().context = getApplicationContext();
        super.onCreate(savedInstanceState);
    }
}
