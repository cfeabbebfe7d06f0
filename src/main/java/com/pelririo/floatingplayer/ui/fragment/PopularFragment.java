/*
 * Shows a feed of FeedItem videos supplied by PopularFeedPresenter and acts as the view side of
 * PopularFeedContract. onCreateView builds the list, status views and adapter; onActivityCreated
 * then creates and starts the presenter, which feeds the list through loadData and switches the
 * progress, retry and empty-state views. Taps and row menus go to the presenter for playing,
 * queueing, favouriting or adding to a playlist. Adding to a playlist runs through a chooser
 * dialog or a name-entry dialog, whose choice is returned to the presenter. Every user callback
 * checks the presenter first, since it is null before onActivityCreated and after onDetach.
 */
package com.pelririo.floatingplayer.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.pelririo.floatingplayer.ui.contract.PopularFeedContract;
import com.pelririo.floatingplayer.ui.presenter.PopularFeedPresenter;

import java.util.ArrayList;
import java.util.List;

public class PopularFragment
        extends BaseFragment
        implements PopularFeedContract.View, PopularFeedAdapter.Callback {

    public interface OnListFragmentInteractionListener {
    }

    /**
     * Holds the fully qualified class name for other code to refer to this fragment by.
     */
    public static final String TAG = PopularFragment.class.getName();

    private PopularFeedContract.Presenter presenter;
    private PopularFeedAdapter adapter;

    private ProgressBar progressBar1;
    private Button retryButton1;

    private static final int DEFAULT_PLAYLIST_INDEX = 0;
    /**
     * Records the index chosen in the playlist chooser, starting from the same index the dialog
     * preselects.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    private TextView noItemsFoundTextView1;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PopularFragment() {
    }

    public static PopularFragment newInstance() {
        return new PopularFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_list, container, false);

        // Set the adapter
        Context context = view.getContext();

        // Bound to this fragment, so image requests made through the adapter follow its lifecycle.
        RequestManager glideRequestManager = Glide.with(this);

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        List<FeedItem> feedItemList = new ArrayList<>();
        // The adapter starts with an empty list; loadData fills it later.
        adapter = new PopularFeedAdapter(feedItemList, this, glideRequestManager);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lifecycle guarantees onCreateView has already run, so the views and adapter exist
        // when the presenter starts.
        presenter = new PopularFeedPresenter(getActivity(), this);
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroy comes before clearing, and once cleared every presenter-guarded callback becomes
        // a no-op.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void loadData(List<FeedItem> data) {
        if (adapter != null) {
            // Ignored while the adapter is null, so data arriving before onCreateView is not kept.
            adapter.addItems(data);
        }
    }

    @Override
    public void showProgressView() {
        // All three status views are set in each state method, so exactly the state last requested
        // is visible.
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
    public void showPlaylistChooserDialog(final FeedItem feedItem, final List<PlaylistItem> playlistItemList) {
        // An empty playlist list skips the chooser, because there would be no row to select.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
        } else {
            // The names keep list order, so the dialog index picks the matching PlaylistItem: with
            // playlists A, B and C, index 2 means C.
            CharSequence[] playlistNameArray = new CharSequence[playlistItemList.size()];
            int i = 0;
            for (PlaylistItem item : playlistItemList) {
                playlistNameArray[i] = item.getName();
                i++;
            }
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_add_to_playlist)
                    .items(playlistNameArray)
                    .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            boolean result = false;
                            if (presenter != null) {
                                selectedPlaylistItemIndex = which;
                                // Index 0 is preselected, so confirming without touching the list
                                // adds to the first playlist.
                                presenter.onClickAddToSelectedPlaylist(feedItem, playlistItemList.get(selectedPlaylistItemIndex));
                                result = true;
                            }
                            return result;
                        }
                    })
                    .positiveText(R.string.dialog_button_add)
                    .negativeText(R.string.dialog_button_cancel)
                    .neutralText(R.string.dialog_buton_create)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (presenter != null) {
                                // The Create button switches from picking an existing playlist to
                                // naming a new one for the same video.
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
     * Builds a one-field dialog; only a non-empty trimmed name reaches the presenter, paired with
     * the video.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));
        View dialogView = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = (EditText) dialogView.findViewById(R.id.nameEditText);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    // "  Mix " is sent as "Mix", while an entry of spaces trims to empty and is
                    // rejected below.
                    String name = nameEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        presenter.onClickAddToNewPlaylist(feedItem, name);
                    } else {
                        // The dialog still closes, since AlertDialog buttons dismiss it, so the
                        // user must reopen it to try again.
                        showToast(getString(R.string.toast_error_empty_playlist_name));
                    }

                }
            }
        });

        // The listener is empty; the button exists only to dismiss the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    @Override
    public void onClickItem(FeedItem feedItem, int position) {
        if (presenter != null) {
            // Tapping a row plays the video immediately, matching the Play now menu entry.
            presenter.onClickPlayNow(feedItem);
        }
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int position) {
        boolean result = false;
        if (presenter != null) {
            // This feed has no delete case, so a delete id falls through and returns false like
            // any other unmatched id.
            switch (menuItem.getItemId()) {
                case R.id.playNow:
                    presenter.onClickPlayNow(feedItem);
                    result = true;
                    break;
                case R.id.playNext:
                    presenter.onClickPlayNext(feedItem);
                    result = true;
                    break;
                case R.id.addToQueue:
                    presenter.onClickAddToQueue(feedItem);
                    result = true;
                    break;
                case R.id.addToPlayList:
                    presenter.onClickAddToPlayList(feedItem);
                    result = true;
                    break;
                case R.id.addToFavorite:
                    presenter.onClickAddToFavorite(feedItem);
                    result = true;
                    break;
            }
        }
        // True only when a case matched and the presenter was available to receive it.
        return result;
    }
}
