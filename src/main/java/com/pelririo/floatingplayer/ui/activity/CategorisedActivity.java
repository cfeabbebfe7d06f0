/*
 * Opens the feed of one category: the launching intent carries the category id and title, onCreate
 * shows the title in the toolbar and hosts a CategorisedFeedFragment built from both, and finish
 * fades the screen out.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.ui.fragment.CategorisedFeedFragment;

public class CategorisedActivity extends BaseActivity implements CategorisedFeedFragment.OnFragmentInteractionListener {

    public static final String ARG_CATEGORY_ID = "arg_category_id";
    public static final String ARG_CATEGORY_TITLE = "arg_category_title";

    /**
     * The id picks the feed's query and the title is shown in the toolbar.
     */
    public static Intent getNewActivityIntent(Context context, String categoryId, String categoryTitle) {
        Intent intent = new Intent(context, CategorisedActivity.class);
        intent.putExtra(ARG_CATEGORY_ID, categoryId);
        intent.putExtra(ARG_CATEGORY_TITLE, categoryTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorised);
        setupToolbar();
        setupBackButton();
        String categoryId = getIntent().getStringExtra(ARG_CATEGORY_ID);
        String categoryTitle = getIntent().getStringExtra(ARG_CATEGORY_TITLE);
        // An empty or missing title keeps the toolbar's default label, and the null check skips
        // the title when there is no support action bar.
        if (!TextUtils.isEmpty(categoryTitle) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryTitle);
        }
        CategorisedFeedFragment fragment = (CategorisedFeedFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // After recreation the fragment manager has already restored the fragment in
        // contentContainer, so a new one is made only on first creation; replacing it every time
        // would drop the restored fragment's state.
        if (fragment == null) {
            fragment = CategorisedFeedFragment.newInstance(categoryId, categoryTitle);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, this gives the closing screen a fade instead of the
        // default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
