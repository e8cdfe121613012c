package com.torvarix;

import androidx.appcompat.app.AppCompatActivity;

/** The AppCompat parent of the app's screens. */
public class DialogToastActivity extends AppCompatActivity {
}
