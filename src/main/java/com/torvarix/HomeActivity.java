package com.torvarix;

import android.os.Bundle;

import app.core.BaseActivity;

import com.torvarix.yo.yo;

/** The app's home, its launcher screen; registers itself with the settings layer. */
public class HomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        yo.Homeac = this;
    }
}
