package com.torvarix;

import androidx.appcompat.app.AppCompatActivity;

import d.g.t.ToastHelper;

/** The AppCompat parent of the app's screens. */
public class DialogToastActivity extends AppCompatActivity {
    public final ToastHelper toaster = ToastHelper.getInstance();
}
