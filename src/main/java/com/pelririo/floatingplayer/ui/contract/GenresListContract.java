/*
 * Declares the view and presenter pair for a list of CategoryItem genres. The view shows loading,
 * retry, empty or loaded states, and the presenter adds only a retry action to its lifecycle
 * hooks.
 */
package com.pelririo.floatingplayer.ui.contract;

import com.pelririo.floatingplayer.model.youtube.category.CategoryItem;

import java.util.List;

public interface GenresListContract {

    interface View extends BaseContract.BaseView {
        void showProgressView();
        void showRetryView();
        void showNoItemsFoundView();
        void hideLoadingViews();
        void showToast(String message);
        /**
         * Receives the genres to display.
         */
        void loadData(List<CategoryItem> categoryItemList);
    }

    interface Presenter extends BaseContract.BasePresenter {
        void onClickRetryView();
    }
}
