/*
 * Builds a fixed in-memory list of categories and gives it to the view; nothing is fetched. Each
 * entry pairs a string id with a localized title and a drawable used as its thumbnail. The ids are
 * the same seventeen that CategorisedFeedPresenter.getSearchText turns into search phrases.
 * onStart and the retry click both rebuild the list, and once onDestroy clears the view, later
 * calls do nothing.
 */
package com.pelririo.floatingplayer.ui.presenter;

import android.content.Context;

import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.youtube.category.CategoryItem;
import com.pelririo.floatingplayer.model.youtube.category.Snippet;
import com.pelririo.floatingplayer.ui.contract.CategoryContract;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenter implements CategoryContract.Presenter {

    /**
     * Null after onDestroy; loadCategories checks it, so a start or retry after destroy has no
     * effect.
     */
    private CategoryContract.View view;
    private final Context context;

    public CategoryPresenter(Context context, CategoryContract.View view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onStart() {
        loadCategories();
    }

    /**
     * Builds a new list on every call, so repeated starts or retries never hand the view duplicate
     * entries in one list.
     */
    private void loadCategories() {
        if (view != null) {
            List<CategoryItem> itemList = new ArrayList<>();
            // List order is the order handed to the view. Ids are strings because the feed
            // presenter compares them with equals, so an id added here needs a matching branch
            // there or its search text is empty.
            itemList.add(new CategoryItem()
                    .withId("44")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_trailers))
                            .setCustomThumbResId(R.drawable.trailers)));
            itemList.add(new CategoryItem()
                    .withId("2")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_autos))
                            .setCustomThumbResId(R.drawable.autos_vehicles)));
            itemList.add(new CategoryItem()
                    .withId("10")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_music))
                            .setCustomThumbResId(R.drawable.music)));
            itemList.add(new CategoryItem()
                    .withId("15")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_pets))
                            .setCustomThumbResId(R.drawable.pets_animals)));
            itemList.add(new CategoryItem()
                    .withId("17")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_sports))
                            .setCustomThumbResId(R.drawable.sports)));
            itemList.add(new CategoryItem()
                    .withId("19")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_travel))
                            .setCustomThumbResId(R.drawable.travel_events)));
            itemList.add(new CategoryItem()
                    .withId("20")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_gaming))
                            .setCustomThumbResId(R.drawable.gaming)));

            itemList.add(new CategoryItem()
                    .withId("21")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_video_blog))
                            .setCustomThumbResId(R.drawable.video_blogging)));
            itemList.add(new CategoryItem()
                    .withId("24")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_entertainment))
                            .setCustomThumbResId(R.drawable.entertainmebt)));
            itemList.add(new CategoryItem()
                    .withId("25")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_news))
                            .setCustomThumbResId(R.drawable.news_politics)));
            itemList.add(new CategoryItem()
                    .withId("26")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_style))
                            .setCustomThumbResId(R.drawable.howto_style)));
            itemList.add(new CategoryItem()
                    .withId("28")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_science))
                            .setCustomThumbResId(R.drawable.science_technology)));
            // Entries are not sorted by id: "1" comes after "28", so a new entry goes wherever it
            // should appear in the list, not by its number.
            itemList.add(new CategoryItem()
                    .withId("1")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_film))
                            .setCustomThumbResId(R.drawable.film_animation)));
            itemList.add(new CategoryItem()
                    .withId("32")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_action))
                            .setCustomThumbResId(R.drawable.action_adventure)));
            itemList.add(new CategoryItem()
                    .withId("35")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_documentary))
                            .setCustomThumbResId(R.drawable.documentary)));
            itemList.add(new CategoryItem()
                    .withId("37")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_family))
                            .setCustomThumbResId(R.drawable.family)));
            itemList.add(new CategoryItem()
                    .withId("39")
                    .withSnippet(new Snippet()
                            .withTitle(context.getString(R.string.category_horror))
                            .setCustomThumbResId(R.drawable.horror)));

            // Data is passed before the loading views are hidden, so the list is already set when
            // the progress view goes away.
            view.loadData(itemList);
            view.hideLoadingViews();
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void onClickRetryView() {
        // The list is built from constants, so a retry reproduces exactly the same entries.
        loadCategories();
    }
}
