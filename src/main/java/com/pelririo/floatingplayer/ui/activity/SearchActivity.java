/*
 * The first query comes in as an intent extra and is used twice: once as the title and once to
 * build the SearchFragment. Later queries go to that same fragment through onSubmitSearchQuery.
 * The activity never builds a new fragment for them.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.ui.fragment.SearchFragment;

/**
 * Search results screen. The toolbar shows the query, and its own search view sends a new query to
 * the hosted SearchFragment.
 */
public class SearchActivity extends BaseActivity implements SearchFragment.OnFragmentInteractionListener, SearchView.OnQueryTextListener {

    public static final String ARG_SEARCH_QUERY = "arg_search_query";
    private MenuItem searchViewMenuItem;

    public static Intent getNewActivityIntent(Context context, String query) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(ARG_SEARCH_QUERY, query);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupToolbar();
        setupBackButton();
        String query = getIntent().getStringExtra(ARG_SEARCH_QUERY);
        setTitleText(query);
        // On recreation the restored fragment is kept, so a fragment is built from the intent's
        // query only on first creation.
        SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        if (fragment == null) {
            fragment = SearchFragment.newInstance(query);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu);
        // The item is kept so a submitted query can collapse the search view.
        searchViewMenuItem = menu.findItem(R.id.search);
        // The cast only works if the search item in menu_main uses the support SearchView as its
        // action view.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit does nothing, but still returns true so the SearchView skips its default
        // submit handling.
        if (!TextUtils.isEmpty(query)) {
            SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
            // If no fragment is found, the query is dropped and the title stays, but the view
            // still collapses.
            if (fragment != null) {
                fragment.onSubmitSearchQuery(query);
                setTitleText(query);
            }
            // searchViewMenuItem is always set at this point, because this listener is attached in
            // onCreateOptionsMenu together with it.
            MenuItemCompat.collapseActionView(searchViewMenuItem);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling; only submitted
        // queries are acted on.
        return false;
    }

    /**
     * An empty or missing query leaves the toolbar's default label.
     */
    private void setTitleText(String query) {
        if (!TextUtils.isEmpty(query) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(query);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Gives the closing screen a fade, the same as CategorisedActivity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
