/*
 * Screen that hosts PlayingQueueFragment in its content container, below a toolbar with a back
 * button, and fades out whenever it closes.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.ui.fragment.PlayingQueueFragment;

public class PlayingQueueActivity extends BaseActivity implements PlayingQueueFragment.OnFragmentInteractionListener {

    public static Intent getNewActivityIntent(Context context) {
        Intent intent = new Intent(context, PlayingQueueActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_queue);
        setupToolbar();
        setupBackButton();
        // On recreation the FragmentManager has already restored the fragment, so a new one is
        // created and placed only when none is found in the container.
        PlayingQueueFragment fragment = (PlayingQueueFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        if (fragment == null) {
            fragment = PlayingQueueFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Swaps the default close animation for a fade on every finish, including back presses
        // that end here.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
