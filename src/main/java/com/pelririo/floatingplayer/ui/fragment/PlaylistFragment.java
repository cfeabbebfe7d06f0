/*
 * Shows the user's playlists in a vertical list and acts as the view side of PlaylistContract,
 * with a PlaylistPresenter deciding what to show. onCreateView builds the list, the progress,
 * retry and empty-state views, and an adapter that reports taps and menu picks back to this
 * fragment. onActivityCreated then creates the presenter, which is told to start on each onStart
 * and is destroyed and dropped on detach. The presenter drives the screen through loadData and the
 * show/hide methods. Taps open PlaylistSubActivity for the chosen playlist, and item menus ask the
 * presenter to play, queue or delete it.
 */
package com.pelririo.floatingplayer.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.activity.PlaylistSubActivity;
import com.pelririo.floatingplayer.ui.adapter.PlaylistAdapter;
import com.pelririo.floatingplayer.ui.contract.PlaylistContract;
import com.pelririo.floatingplayer.ui.presenter.PlaylistPresenter;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements PlaylistAdapter.Callback, PlaylistContract.View {

    public interface OnListFragmentInteractionListener {

    }
    /**
     * Set in onCreateView; loadData skips its call while this is still null, and the delete menu
     * action edits its list directly.
     */
    private PlaylistAdapter adapter;

    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;

    /**
     * Null before onActivityCreated and after onDetach; the retry, tap and menu callbacks test it
     * so events outside that window do nothing.
     */
    private PlaylistContract.Presenter presenter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlaylistFragment() {
    }


    public static PlaylistFragment newInstance() {

        PlaylistFragment fragment = new PlaylistFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment lifecycle runs onCreateView before this, so the adapter and status views
        // already exist when the presenter is built.
        presenter = new PlaylistPresenter(getActivity(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible again, for example after returning from a
        // playlist's detail screen, not only once.
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is destroyed before the field is cleared, so callbacks that arrive after
        // detach hit the null guards.
        presenter.onDestroy();
        presenter = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        // Set the adapter
        Context context = view.getContext();

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The Glide request manager is bound to this fragment, so thumbnail loads follow the
        // fragment's lifecycle.
        adapter = new PlaylistAdapter(new ArrayList<PlaylistItem>(), this, Glide.with(this));
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onClickRetryView();
                }
            }
        });

        return view;
    }




    @Override
    public void loadData(List<PlaylistItem> data) {
        if (adapter != null) {
            adapter.addItems(data);
        }
    }

    @Override
    public void startPopupVideoPlayer() {
        ChatHeadService.startService(getActivity());
    }



    @Override
    public void showProgressView() {
        // Each of the four state methods sets all three status views, so the latest call alone
        // decides what shows.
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
    public void onClickItem(PlaylistItem playlistItem, int position) {
        if (presenter != null) {
            // Opens the detail screen with the tapped playlist's id and name, then replaces the
            // default activity transition with a fade.
            startActivity(
                    PlaylistSubActivity.getNewActivityIntent(getActivity(),
                            playlistItem.getId(),
                            playlistItem.getName()));
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, PlaylistItem playlistItem, int position) {
        boolean result = false;
        if (presenter != null) {
            switch (menuItem.getItemId()) {
                case R.id.playAll:
                    presenter.onClickPlayAllFromPlaylist(playlistItem.getId());
                    result = true;
                    break;
                case R.id.addAllToQueue:
                    presenter.onClickAddAllToQueue(playlistItem.getId());
                    result = true;
                    break;
                case R.id.delete:
                    // The row is removed locally before the presenter is told, so the list updates
                    // at once; with three rows, deleting position 1 animates that row out and
                    // leaves two, and only an emptied list switches to the no-items view.
                    adapter.getValues().remove(position);
                    adapter.notifyItemRemoved(position);
                    if (adapter.getValues().size() == 0) {
                        showNoItemsFoundView();
                    }
                    presenter.onClickDeletePlaylist(playlistItem);
                    result = true;
                    break;
            }
        }
        // False when the presenter is gone or the id matches no case, so the menu event is left
        // unconsumed.
        return result;
    }


}
