/*
 * Shows the user's favorite videos in a vertical list and turns taps on rows and row menus into
 * calls on a FavListContract presenter. The presenter in turn drives this view through loadData,
 * the progress, retry and empty views, toasts and the playlist dialogs. onCreateView builds the
 * views and adapter first, and onActivityCreated then creates the presenter and calls onStart, so
 * data pushed from then on finds an adapter ready. onDetach destroys the presenter and clears the
 * field, and every click path checks it for null, so taps arriving after detach are ignored.
 * Adding a video to a playlist goes through a chooser over existing playlists or a name prompt for
 * a new one.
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
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.adapter.VideoFeedAdapter;
import com.pelririo.floatingplayer.ui.contract.FavListContract;
import com.pelririo.floatingplayer.ui.presenter.FavListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class FavListFragment extends Fragment implements FavListContract.View, VideoFeedAdapter.Callback {

    /**
     * Index preselected in the playlist chooser each time it opens, and the starting value of
     * selectedPlaylistItemIndex.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;

    private VideoFeedAdapter adapter;
    private TextView noItemsFoundTextView1;
    private ProgressBar progressBar1;
    private Button retryButton1;

    /**
     * Written on each accepted chooser selection and read right after to fetch the matching
     * PlaylistItem; the chooser itself always reopens at DEFAULT_PLAYLIST_INDEX regardless of this
     * value.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX; // default

    /**
     * Exists only between onActivityCreated and onDetach; callbacks that can fire outside that
     * window check it for null first.
     */
    private FavListContract.Presenter presenter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavListFragment() {
    }

    /**
     * Takes no arguments, so no Bundle is set and the presenter is built from just the activity
     * and this view.
     */
    public static FavListFragment newInstance() {
        FavListFragment fragment = new FavListFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the adapter and status views already exist when onStart lets
        // the presenter push data and view states.
        presenter = new FavListPresenter(getActivity(), this);
        presenter.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_list,
                container, false);

        // Set the adapter
        Context context = view.getContext();

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list that loadData fills later; the menu resource given here
        // supplies each row's menu, whose item ids onClickFeedMenu handles, and row taps come back
        // through onClickItem.
        adapter = new VideoFeedAdapter(
                new ArrayList<FeedItem>(),
                this,
                Glide.with(this),
                R.menu.menu_favorite_feed
        );
        recyclerView.setAdapter(adapter);

        // A retry tap before onActivityCreated or after onDetach finds no presenter and does
        // nothing.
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
    public void onDetach() {
        super.onDetach();
        // The presenter is shut down and then dropped; from here on every null-checked callback in
        // this class becomes a no-op.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void loadData(List<FeedItem> data) {
        // loadData replaces the list through addItems. Data delivered before
        // onCreateView creates the adapter is dropped, not queued.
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
        // The four status methods each leave at most one of the progress bar, retry button and
        // empty text visible, so the states never overlap; they need onCreateView to have run, as
        // the view fields are unset before that.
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
    public void showPlaylistChooserDialog(final FeedItem feedItem, final List<PlaylistItem> playlistItemList) {
        // With no playlists there is nothing to choose from, so the user goes straight to naming a
        // new one.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
        } else {
            // Names are copied in list order, so the index the dialog reports maps back to the
            // same position; for playlists [Rock, Jazz], picking Jazz gives which = 1 and
            // playlistItemList.get(1).
            CharSequence[] playlistNameArray = new CharSequence[playlistItemList.size()];

            int i = 0;
            for (PlaylistItem playlistItem : playlistItemList) {
                playlistNameArray[i] = playlistItem.getName();
                ++i;
            }

            // The positive button confirms the single choice, the negative one closes the dialog,
            // and the neutral one switches to the new-playlist prompt for the same video.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_add_to_playlist)
                    .items(playlistNameArray)
                    .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (presenter != null ) {
                                // The return value tells the dialog whether the selection is
                                // accepted; with no presenter nothing can be added, so it is
                                // refused.
                                selectedPlaylistItemIndex = which;

                                presenter.onClickAddToSelectedPlaylist(feedItem, playlistItemList.get(selectedPlaylistItemIndex));

                                return true;
                            } else {
                                return false;
                            }
                        }
                    })
                    .positiveText(R.string.dialog_button_add)
                    .negativeText(R.string.dialog_button_cancel)
                    .neutralText(R.string.dialog_buton_create)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (presenter != null) {
                                showDialogNewPlaylist(feedItem);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Prompts for a name in the dialog_single_input layout and, on confirm, passes the video and
     * that name to presenter.onClickAddToNewPlaylist.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));

        View dialogView = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = (EditText) dialogView.findViewById(R.id.nameEditText);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    // Spaces are trimmed first, so "  Mix  " becomes "Mix", while input of only
                    // spaces becomes empty and gets a toast instead of reaching the presenter.
                    String name = nameEditText.getText().toString().trim();

                    if (!TextUtils.isEmpty(name)) {
                        presenter.onClickAddToNewPlaylist(feedItem, name);
                    } else {
                        showToast(getString(R.string.toast_error_empty_playlist_name));
                    }
                }
            }
        });

        // Cancel needs no action: the AlertDialog closes itself after any of its buttons.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();
    }


    @Override
    public void onClickItem(FeedItem feedItem, int position) {
        if (presenter != null) {
            presenter.onClickPlayNow(feedItem);
        }
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int position) {
        // Returns true only when a presenter exists and the menu id is one handled here; false
        // reports the click as unhandled.
        if (presenter == null) {
            return false;
        } else {
            switch (menuItem.getItemId()) {
                case R.id.addToPlayList:
                    presenter.onClickAddToPlayList(feedItem);
                    return true;
                case R.id.playNext:
                    presenter.onClickPlayNext(feedItem);
                    return true;
                case R.id.addToQueue:
                    presenter.onClickAddToQueue(feedItem);
                    return true;
                case R.id.playNow:
                    presenter.onClickPlayNow(feedItem);
                    return true;
                // The row leaves the adapter's list and is animated out before the presenter hears
                // of it, so the screen updates at once; position must still be a valid index into
                // that list. Deleting position 0 of a one-item list leaves size 0, and the empty
                // view is shown.
                case R.id.delete:
                    // remove the content directly
                    adapter.getValues().remove(position);
                    adapter.notifyItemRemoved(position);

                    if (adapter.getValues().size() == 0) {
                        showNoItemsFoundView();
                    }

                    presenter.onClickDeleteFromFavorite(feedItem);
                    return true;
                default:
                    return false;
            }
        }
    }

    public interface OnListFragmentInteractionListener {
    }
}
