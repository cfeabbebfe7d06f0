// Stand-in for AppThemeEngine's ATEActivity: a small working replacement written from the project's
// callers (not the library's code).
package com.afollestad.appthemeengine;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

/**
 * An activity themed from the Config of its key: the key's theme is set before the activity is
 * created, the status bar (API 21+) follows the key, and the support toolbar gets the primary
 * colour. An activity whose key was marked changed after it was created recreates itself when it
 * resumes.
 */
public class ATEActivity extends AppCompatActivity {

    private String createdKey;
    private int seenChangedMark;

    /**
     * The Config key this activity is themed with; read once, before the activity is created.
     */
    public String getATEKey() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        createdKey = getATEKey();
        if (createdKey != null) {
            int theme = Config.activityTheme(this, createdKey);
            if (theme != 0) {
                setTheme(theme);
            }
            seenChangedMark = Config.changedMark(this, createdKey);
        }
        super.onCreate(savedInstanceState);
        if (createdKey != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            colorSystemBars();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (createdKey != null) {
            int mark = Config.changedMark(this, createdKey);
            if (mark != seenChangedMark) {
                // Remembered first, so this instance asks for one recreation only; the new
                // instance reads the current mark when it is created.
                seenChangedMark = mark;
                recreate();
            }
        }
    }

    /**
     * The toolbar set as action bar takes the key's primary colour.
     */
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (toolbar != null && createdKey != null) {
            toolbar.setBackgroundColor(Config.primaryColor(this, createdKey));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void colorSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Config.coloredStatusBar(this, createdKey)
                ? Config.primaryColorDark(this, createdKey) : Color.BLACK);
        if (Config.coloredNavigationBar(this, createdKey)) {
            window.setNavigationBarColor(Config.primaryColor(this, createdKey));
        }
    }
}
