/*
 * Screen for one playlist: it reads the playlist id and name from its intent, shows the name as
 * the toolbar title and hosts a PlaylistSubFragment built from the id. getNewActivityIntent is the
 * way in, because the extras keys are private to this class.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.ui.fragment.PlaylistSubFragment;

public class PlaylistSubActivity extends BaseActivity implements PlaylistSubFragment.OnFragmentInteractionListener {

    /**
     * Intent extra keys, private to this class, so callers must build the intent with
     * getNewActivityIntent.
     */
    private static final String ARG_PLAYLIST_ID = "arg_playlist_id";
    private static final String ARG_PLAYLIST_NAME = "arg_playlist_name";

    /**
     * Packs the id as a long and the title as a string under the two keys read back in onCreate.
     */
    public static Intent getNewActivityIntent(Context context, long id, String title) {
        Intent intent = new Intent(context, PlaylistSubActivity.class);
        intent.putExtra(ARG_PLAYLIST_ID, id);
        intent.putExtra(ARG_PLAYLIST_NAME, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_sub);
        setupToolbar();
        setupBackButton();
        // The title is set only when an action bar exists and the name extra is non-empty;
        // otherwise the toolbar keeps its default title.
        if (getSupportActionBar() != null && !TextUtils.isEmpty(getIntent().getStringExtra(ARG_PLAYLIST_NAME))) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(ARG_PLAYLIST_NAME));
        }
        PlaylistSubFragment fragment = (PlaylistSubFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        if (fragment == null) {
            // The id is read only when creating a new fragment; if the intent lacks it, -1 is
            // passed. A restored fragment keeps the id it was built with.
            fragment = PlaylistSubFragment.newInstance(getIntent().getLongExtra(ARG_PLAYLIST_ID, -1));
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Fades out on every finish, matching the other hosted screens.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
