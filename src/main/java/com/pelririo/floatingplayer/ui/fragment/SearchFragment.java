/*
 * Shows search results for a keyword as a list and passes user actions to a SearchPresenter, which
 * calls back through the SearchContract.View methods to fill the list and to switch between
 * progress, retry and no-results states. The keyword goes from newInstance into the fragment
 * arguments, and onCreate reads it into query. The presenter is built with that keyword in
 * onActivityCreated, after onCreateView has set up the adapter and status views. Row taps and
 * overflow-menu choices from PopularFeedAdapter reach the presenter only while it exists, that is,
 * from onActivityCreated until onDetach. Adding to a playlist can chain two dialogs: a chooser,
 * then a name prompt for a new playlist.
 */
package com.pelririo.floatingplayer.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.adapter.PopularFeedAdapter;
import com.pelririo.floatingplayer.ui.contract.SearchContract;
import com.pelririo.floatingplayer.ui.presenter.SearchPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment
        implements PopularFeedAdapter.Callback, SearchContract.View {
    private static final String ARG_SEARCH_KEYWORD = "arg_search_keyword";
    /**
     * Row preselected in the playlist chooser, and the starting value of
     * selectedPlaylistItemIndex.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;
    private PopularFeedAdapter adapter;
    private SearchPresenter presenter;
    /**
     * Keyword read from the arguments in onCreate and given to the presenter when it is built. It
     * stays null if no arguments were set. Later searches go through onSubmitSearchQuery and do
     * not change this field.
     */
    private String query;
    /**
     * Index of the last row picked in the playlist chooser; only the chooser's selection callback
     * writes it.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;
    /**
     * Status widgets bound in onCreateView. Each show or hide method below sets all three, so at
     * most one of them is visible at a time.
     */
    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;

    public SearchFragment() {
    }

    /**
     * The keyword goes into the argument bundle rather than a field because the system restores
     * arguments when it recreates the fragment through the empty constructor.
     */
    public static SearchFragment newInstance(String keyword) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment created without newInstance has no arguments, so query stays null.
        if (getArguments() != null) {
            query = getArguments().getString(ARG_SEARCH_KEYWORD);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        Context context = view.getContext();
        // Glide requests tied to this fragment's lifecycle; the adapter uses them for row images.
        RequestManager requestManager = Glide.with(this);

        progressBar1 = view.findViewById(R.id.progressBar1);
        retryButton1 = view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter starts with an empty list, and results arrive later through loadData.
        final List<FeedItem> feedItemList = new ArrayList<>();
        adapter = new PopularFeedAdapter(feedItemList, this, requestManager);
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry tap before the presenter exists, or after onDetach, does nothing.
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
        // This runs after onCreateView, so the adapter and status views that the presenter drives
        // through the View methods are already bound when onStart is called.
        presenter = new SearchPresenter(getActivity(), this, query);
        presenter.onStart();
    }

    /**
     * Old results are cleared first, so none show while the new query loads. If there is no
     * presenter yet, nothing is cleared or sent.
     */
    public void onSubmitSearchQuery(String query) {
        if (null != presenter) {
            adapter.clearItems();
            presenter.onSubmitSearchQuery(query);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is released and nulled, so callbacks that arrive later see null and return
        // early.
        presenter.onDestroy();
        presenter = null;
    }

    //  --------------------------------------------------------------------------------
    //  --------------------------SearchContract.View functions-------------------------
    //  --------------------------------------------------------------------------------

    @Override
    public void loadData(List<FeedItem> data) {
        // Replaces what is shown. Calls made before onCreateView are ignored.
        if (null != adapter) {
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
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPlaylistChooserDialog(final FeedItem feedItem,
                                          final List<PlaylistItem> playlistItemList) {
        // With no playlists there is nothing to choose from, so the new-playlist prompt opens
        // directly.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
        } else {
            // Names are copied in list order, so the dialog's row index maps straight back to
            // playlistItemList. For example, picking the third row gives which = 2, and
            // playlistItemList.get(2) is the playlist that gets the item.
            CharSequence[] playlistNameArray = new CharSequence[playlistItemList.size()];
            int index = 0;
            for (final PlaylistItem playlistItem : playlistItemList) {
                playlistNameArray[index] = playlistItem.getName();
                index++;
            }

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_add_to_playlist)
                    .items(playlistNameArray)
                    .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which,
                                                   CharSequence text) {
                            // Returning false refuses the selection once the presenter is gone, so
                            // no playlist is added.
                            if (null == presenter) {
                                return false;
                            }
                            selectedPlaylistItemIndex = which;

                            PlaylistItem selectedPlaylistItem =
                                    playlistItemList.get(selectedPlaylistItemIndex);
                            presenter.onClickAddToSelectedPlaylist(feedItem, selectedPlaylistItem);
                            return true;
                        }
                    })
                    .positiveText(R.string.dialog_button_add)
                    .negativeText(R.string.dialog_button_cancel)
                    .neutralText(R.string.dialog_buton_create)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            // The Create button on the chooser opens the name prompt for the same
                            // item, but only while a presenter exists.
                            if (presenter != null) {
                                showDialogNewPlaylist(feedItem);
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void startPopupVideoPlayer() {
        ChatHeadService.startService(getActivity());
    }

    /**
     * Builds a one-field name prompt. On Create, a non-empty trimmed name goes to the presenter
     * together with the item; otherwise a toast asks for a name.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));
        View view = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = view.findViewById(R.id.nameEditText);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.dialog_button_create),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (null == presenter) {
                            return;
                        }

                        // Whitespace is trimmed first. For example, "  Rock " becomes "Rock",
                        // while "   " becomes empty and leads to the error toast instead of a new
                        // playlist.
                        String playlistName = nameEditText.getText().toString().trim();
                        if (!TextUtils.isEmpty(playlistName)) {
                            presenter.onClickAddToNewPlaylist(feedItem, playlistName);
                        } else {
                            showToast(getString(R.string.toast_error_empty_playlist_name));
                        }
                    }
                });

        // Cancel only closes the dialog, and its listener adds no other action.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        alertDialog.setView(view);
        alertDialog.show();
    }

    //  --------------------------------------------------------------------------------
    //  ------------------------PopularFeedAdapter.Callback functions-------------------
    //  --------------------------------------------------------------------------------

    @Override
    public void onClickItem(FeedItem feedItem, int position) {
        // Tapping a row plays the item right away, the same as the Play now menu entry.
        if (null == presenter) {
            return;
        }
        presenter.onClickPlayNow(feedItem);
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, final FeedItem feedItem, int position) {
        if (null == presenter) {
            return false;
        }

        // Each known menu id is forwarded to the presenter and reported as handled. An unknown id
        // falls through and returns false.
        switch (menuItem.getItemId()) {
            case R.id.addToFavorite:
                presenter.onClickAddToFavorite(feedItem);
                return true;
            case R.id.addToPlayList:
                presenter.onClickAddToPlayList(feedItem);
                return true;
            case R.id.addToQueue:
                presenter.onClickAddToQueue(feedItem);
                return true;
            case R.id.playNext:
                presenter.onClickPlayNext(feedItem);
                return true;
            case R.id.playNow:
                presenter.onClickPlayNow(feedItem);
                return true;
        }
        return false;
    }

    public interface OnFragmentInteractionListener {
    }
}
