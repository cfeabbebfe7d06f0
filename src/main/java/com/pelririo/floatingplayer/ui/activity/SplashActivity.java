package com.pelririo.floatingplayer.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher entry, and the screen the crash handler restarts into. It has no layout: it opens the
 * main screen and finishes at once.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(MainActivity.getNewActivityIntent(this));
        finish();
    }
}
