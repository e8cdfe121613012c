package com.torvarix;

import android.os.Bundle;

import app.core.BaseActivity;

import com.torvarix.yo.yo;

/** The app's home, its launcher screen: the chats list. Registers itself with the settings layer. */
public class HomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        yo.Homeac = this;
        // On recreation the fragment manager restores the chats fragment itself; adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationsFragment()).commit();
        }
    }
}
