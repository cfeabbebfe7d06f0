/*
 * Shows the category list in a two-column grid and hands a clicked category to the host activity,
 * sometimes after an interstitial ad. onCreateView builds the views and an empty adapter, and
 * onActivityCreated creates and starts the presenter, which fills the list through loadData and
 * switches the progress, retry and empty views. A click is forwarded at once when there is no
 * network or ChatHeadService reports that it is running. Otherwise showAd loads an ad, and its
 * listener forwards the category once the ad closes or is skipped. onDetach destroys the presenter
 * and drops both the presenter and the listener.
 */
package com.pelririo.floatingplayer.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.youtube.category.CategoryItem;
import com.pelririo.floatingplayer.net.NetworkUtil;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.adapter.CategoryAdapter;
import com.pelririo.floatingplayer.ui.contract.CategoryContract;
import com.pelririo.floatingplayer.ui.presenter.CategoryPresenter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment can implement the {@link OnListFragmentInteractionListener}
 * interface to receive item clicks.
 */
public class CategoryFragment extends Fragment implements CategoryContract.View, CategoryAdapter.Callback {

    /**
     * Uses the fully qualified class name as the tag.
     */
    public static final String TAG = CategoryFragment.class.getName();

    /**
     * Set only when the host context implements OnListFragmentInteractionListener; otherwise
     * clicks reach no one.
     */
    private OnListFragmentInteractionListener mListener;
    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;
    private CategoryContract.Presenter presenter;
    private CategoryAdapter adapter;
    /**
     * Replaced with a fresh instance on each click that goes through showAd.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Ad unit identifier assigned to each interstitial built in showAd.
     */
    private static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CategoryFragment() {
    }

    @SuppressWarnings("unused")
    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);

        // Set the adapter

        Context context = view.getContext();
        progressBar1 = view.findViewById(R.id.progressBar1);
        retryButton1 = view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = view.findViewById(R.id.noItemFoundTextView1);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        List<CategoryItem> values = new ArrayList<>();
        adapter = new CategoryAdapter(values, this, Glide.with(this));
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onClickRetryView();
                }
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created after the views exist, so its first calls can switch the
        // loading views.
        presenter = new CategoryPresenter(getActivity(), this);
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Assumes onActivityCreated already set presenter; after this the retry click becomes a
        // no-op.
        presenter.onDestroy();
        mListener = null;
        presenter = null;
    }

    @Override
    public void loadData(List<CategoryItem> data) {
        if (adapter != null) {
            adapter.addItems(data);
        }
    }

    @Override
    public void showProgressView() {
        progressBar1.setVisibility(View.VISIBLE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingViews() {
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showNoItemsFoundView() {
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.VISIBLE);

    }

    @Override
    public void showRetryView() {
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.VISIBLE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickItem(CategoryItem item, int position) {
        // With no connection, or with ChatHeadService running, the category is forwarded directly;
        // with a connection and no running service, the ad path is taken first.
        if (!NetworkUtil.isNetworkConnected(getActivity())
                || ChatHeadService.isIsRunning()) {
            if (mListener != null) {
                mListener.onListFragmentInteraction(item);
            }
        } else {
            showAd(item);
        }
    }

    /**
     * Builds a new InterstitialAd on every call. The listener forwards the clicked category either
     * when the ad closes or when showInterstitial skips the ad, as it does when the ad fails to load.
     */
    private void showAd(final CategoryItem categoryItem) {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(INTERSTITIAL_ID);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Forwards the category only after the user dismisses a shown ad.
                if (mListener != null) {
                    mListener.onListFragmentInteraction(categoryItem);
                }
            }

            @Override
            public void onAdLoaded() {
                showInterstitial(categoryItem);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Not loaded, so showInterstitial forwards the category without the ad.
                showInterstitial(categoryItem);
            }
        });
        // Loading is asynchronous; the result arrives in onAdLoaded or onAdFailedToLoad above.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitial(CategoryItem categoryItem) {
        // The service check repeats here because the service may have started between the click
        // and the end of the ad load; in that case, or when no ad is loaded, the category is
        // forwarded without showing anything.
        if (mInterstitialAd.isLoaded()
                && !ChatHeadService.isIsRunning()) {
            mInterstitialAd.show();
        } else {
            if (mListener != null) {
                mListener.onListFragmentInteraction(categoryItem);
            }
        }
    }

    /**
     * Implemented by activities that contain this fragment to receive
     * the category item that was clicked.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Receives the clicked category, either directly or after the ad flow.
         */
        void onListFragmentInteraction(CategoryItem item);
    }
}
