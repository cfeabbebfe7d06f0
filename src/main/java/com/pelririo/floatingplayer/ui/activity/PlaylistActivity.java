/*
 * Screen that hosts PlaylistFragment in its content container, below a toolbar with a back button,
 * and fades out whenever it closes.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.ui.fragment.PlaylistFragment;

public class PlaylistActivity extends BaseActivity implements PlaylistFragment.OnListFragmentInteractionListener {

    public static Intent getNewActivityIntent(Context context) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        setupToolbar();
        setupBackButton();
        // After recreation the restored fragment is found here; only a first launch creates and
        // places a new one, which avoids stacking duplicates.
        PlaylistFragment fragment = (PlaylistFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        if (fragment == null) {
            fragment = PlaylistFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, however triggered, replaces the default close animation with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
