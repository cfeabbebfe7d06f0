/*
 * Shows the genre list for one category. getNewActivityIntent puts the category id and title into
 * the intent as extras, and onCreate reads them back, shows the title on the toolbar when it is
 * non-empty, and passes both to GenresFragment. The activity also keeps the shared toolbar back
 * navigation and reuses a restored fragment after recreation.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.ui.fragment.GenresFragment;

public class GenresActivity extends BaseActivity implements GenresFragment.OnFragmentInteractionListener {

    /**
     * These extra keys are shared by getNewActivityIntent and onCreate, so renaming one has to
     * match in both.
     */
    public static final String ARG_CATEGORY_ID = "arg_category_id";
    public static final String ARG_CATEGORY_TITLE = "arg_category_title";

    public static Intent getNewActivityIntent(Context context, String categoryId, String categoryTitle) {
        Intent intent = new Intent(context, GenresActivity.class);
        intent.putExtra(ARG_CATEGORY_ID, categoryId);
        intent.putExtra(ARG_CATEGORY_TITLE, categoryTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
        setupToolbar();
        setupBackButton();
        String categoryId = getIntent().getStringExtra(ARG_CATEGORY_ID);
        String categoryTitle = getIntent().getStringExtra(ARG_CATEGORY_TITLE);
        // Runs after setupToolbar so the title lands on the toolbar; a missing or empty title
        // leaves the default label.
        if (!TextUtils.isEmpty(categoryTitle) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryTitle);
        }
        // A restored fragment keeps its own arguments, so id and title are passed only when the
        // fragment is first created.
        GenresFragment fragment = (GenresFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        if (fragment == null) {
            fragment = GenresFragment.newInstance(categoryId, categoryTitle);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }

    }


}
