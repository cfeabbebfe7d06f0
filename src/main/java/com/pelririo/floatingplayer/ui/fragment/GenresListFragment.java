/*
 * Shows the available video categories in a two-column grid and hands a tapped category to the
 * hosting activity through OnFragmentInteractionListener. onAttach takes the host as that
 * listener, and onCreateView builds the grid, adapter and status views. onActivityCreated then
 * creates a GenresListContract presenter and calls onStart so it can fill the grid via loadData
 * and switch between the progress, retry and empty views. onDetach destroys the presenter and
 * drops both references, after which retry and item taps are ignored.
 */
package com.pelririo.floatingplayer.ui.fragment;

import android.content.Context;
import android.os.Bundle;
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
import com.pelririo.floatingplayer.ui.adapter.CategoryAdapter;
import com.pelririo.floatingplayer.ui.contract.GenresListContract;
import com.pelririo.floatingplayer.ui.presenter.GenresListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class GenresListFragment extends Fragment implements GenresListContract.View, CategoryAdapter.Callback {

    /**
     * Fully qualified class name, usable as a fragment or log tag.
     */
    public static final String TAG = GenresListFragment.class.getName();

    private OnFragmentInteractionListener mListener;
    private CategoryAdapter adapter;
    private TextView noItemsFoundTextView1;
    private ProgressBar progressBar1;
    private Button retryButton1;
    private GenresListContract.Presenter presenter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GenresListFragment() {
    }

    public static GenresListFragment newInstance() {
        GenresListFragment fragment = new GenresListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes OnFragmentInteractionListener a requirement on the host; an activity that
        // does not implement it fails here with a ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genres_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Fixed at two items per row, whatever the screen width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        List<CategoryItem> categoryItemList = new ArrayList<>();
        // Starts empty and is filled by loadData; taps come back through onClickItem.
        adapter = new CategoryAdapter(categoryItemList, this, Glide.with(this));
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no presenter, before onActivityCreated or after onDetach, the retry tap is
                // ignored.
                if (presenter != null) {
                    presenter.onClickRetryView();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created after the grid and status views exist, so whatever the presenter pushes from
        // onStart has views to land on.
        presenter = new GenresListPresenter(getActivity(), this);
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDestroy();
        // Clearing the listener keeps onClickItem from reaching an activity this fragment has
        // left.
        mListener = null;
        presenter = null;
    }

    @Override
    public void loadData(List<CategoryItem> data) {
        // Items replace the list. Data delivered before the adapter exists is dropped.
        if (adapter != null) {
            adapter.addItems(data);
        }
    }

    @Override
    public void showProgressView() {
        // Each status method leaves at most one of the progress bar, retry button and empty text
        // visible, and all of them rely on the fields set in onCreateView.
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
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickItem(CategoryItem categoryItem, int position) {
        // This fragment does not open the category itself; the host decides what follows, and with
        // no host attached the tap is dropped.
        if (mListener != null) {
            mListener.onClickGenresItem(categoryItem);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the tapped category from onClickItem.
         */
        void onClickGenresItem(CategoryItem categoryItem);
    }
}
