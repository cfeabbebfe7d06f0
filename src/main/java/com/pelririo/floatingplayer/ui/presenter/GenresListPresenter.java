/*
 * Supplies a genre screen with a fixed list of genres, built with no network or database access.
 * Each genre is a category item whose snippet carries a localized title and a drawable thumbnail.
 * The view drives the presenter through onStart and onClickRetryView, which both rebuild the same
 * list, and through onDestroy, which drops the view so later builds are skipped. The view field is
 * the only state that changes. The list is created anew on every build, so the view gets a fresh
 * list each time rather than a shared one.
 */
package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.youtube.category.CategoryItem;
import com.pelririo.floatingplayer.model.youtube.category.Snippet;
import com.pelririo.floatingplayer.ui.contract.GenresListContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Every call to the view happens synchronously on the caller's thread, because nothing here is
 * queued or deferred.
 */
public class GenresListPresenter implements GenresListContract.Presenter {

    /**
     * Used only to resolve the genre title strings, so the titles follow the context's
     * configuration at the moment of each build.
     */
    private final Context context;
    /**
     * Not final because onDestroy nulls it, and every build checks it first.
     */
    private GenresListContract.View view;

    public GenresListPresenter(Context context, GenresListContract.View view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onStart() {
        // Nothing is awaited, so the list reaches the view before this call returns.
        loadGenres();
    }

    /**
     * No feed is fetched. The entries are built in a fixed order and handed to the view in that
     * order.
     */
    private void loadGenres() {
        // With a null view the method returns without building anything, so no string lookups
        // happen after onDestroy.
        if (view != null) {
            // A new list is made per call, so after a retry the view receives a second, separate
            // list of the same 22 entries.
            List<CategoryItem> categoryItemList = new ArrayList<>();
            // This code sets only a snippet title and a custom thumbnail resource id on each
            // entry, so anything reading these items can count on nothing more being set here. The
            // same pattern repeats for all 22 genres.
            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_pop))
                    .setCustomThumbResId(R.drawable.genre_pop)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_rock))
                    .setCustomThumbResId(R.drawable.genre_rock)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_hip_hop))
                    .setCustomThumbResId(R.drawable.genre_hiphop)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_electro))
                    .setCustomThumbResId(R.drawable.genre_electro)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_rap))
                    .setCustomThumbResId(R.drawable.genre_rap)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_reggaeton))
                    .setCustomThumbResId(R.drawable.genre_reggaeton)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_trance))
                    .setCustomThumbResId(R.drawable.genre_trance_music)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_hardcore))
                    .setCustomThumbResId(R.drawable.genre_hardcore)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_african_music))
                    .setCustomThumbResId(R.drawable.genre_african_music)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_latin_pop))
                    .setCustomThumbResId(R.drawable.genre_latin_pop)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_meditation))
                    .setCustomThumbResId(R.drawable.genre_meditation_music)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_jazz))
                    .setCustomThumbResId(R.drawable.genre_jazz)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_asian_music))
                    .setCustomThumbResId(R.drawable.genre_asian_music)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_disco))
                    .setCustomThumbResId(R.drawable.genre_disco)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_indie))
                    .setCustomThumbResId(R.drawable.genre_indie_rock)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_christian))
                    .setCustomThumbResId(R.drawable.genre_christian_music)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_alternative))
                    .setCustomThumbResId(R.drawable.genre_alternative_rock)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_classical))
                    .setCustomThumbResId(R.drawable.genre_classical_music)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_heavy_metal))
                    .setCustomThumbResId(R.drawable.genre_heavy_metal)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_country))
                    .setCustomThumbResId(R.drawable.genre_country)));

            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_arabian_music))
                    .setCustomThumbResId(R.drawable.genre_arabian_music)));

            // Last of the 22 entries. Positions follow this add order, with pop at index 0 and
            // blues at index 21.
            categoryItemList.add(new CategoryItem().withSnippet(new Snippet()
                    .withTitle(context.getString(R.string.genres_blues))
                    .setCustomThumbResId(R.drawable.genre_blues)));

            // Loading views are hidden before the data is handed over, so the list arrives after
            // the loading state is cleared.
            view.hideLoadingViews();
            view.loadData(categoryItemList);
        }
    }

    /**
     * Clearing the view makes later calls to loadGenres do nothing. The context is still
     * held.
     */
    @Override
    public void onDestroy() {
        view = null;
    }

    /**
     * Retry repeats the same local build and yields the same 22 entries as the first start. After
     * onDestroy it does nothing, because the view is null.
     */
    @Override
    public void onClickRetryView() {
        loadGenres();
    }

}
