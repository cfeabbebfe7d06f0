/*
 * Shows the favourites list fragment under a toolbar with a back button, and closes with a fade
 * animation; other screens open it through getNewActivityIntent.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.ui.fragment.FavListFragment;

public class FavListActivity extends BaseActivity implements FavListFragment.OnListFragmentInteractionListener {

    public static Intent getNewActivityIntent(Context context) {
        return new Intent(context, FavListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_list);
        setupToolbar();
        setupBackButton();

        // After recreation the fragment manager restores the old fragment, so a new one is added
        // only on a fresh start; this keeps duplicates from stacking.
        FavListFragment fragment = (FavListFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        if (fragment == null) {
            fragment = FavListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Applied in finish, so the fade also runs when leaving through the toolbar back button,
        // which calls onBackPressed.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }




}
