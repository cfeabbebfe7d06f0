/*
 * Holds the lifecycle hooks for presenters and an empty marker interface for views.
 */
package com.pelririo.floatingplayer.ui.contract;

public interface BaseContract {

    interface BasePresenter {
        void onStart();
        void onDestroy();
    }
    interface BaseView {
    }
}
