/*
 * Shows the videos of one playlist, chosen by id, and acts as the view side of
 * PlaylistSubContract. The id arrives through the fragment arguments, is read in onCreate and is
 * handed to the PlaylistSubPresenter built in onActivityCreated. That presenter is started at once
 * and fills the list through loadData and the status methods. Taps and each row's menu are
 * forwarded to the presenter to play, queue, favourite, add to another playlist or remove from
 * this one. Adding to a playlist goes through a chooser dialog, or a name-entry dialog, whose
 * result is passed back to the presenter.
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
import com.pelririo.floatingplayer.ui.contract.PlaylistSubContract;
import com.pelririo.floatingplayer.ui.presenter.PlaylistSubPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link PlaylistSubFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlaylistSubFragment extends Fragment implements PlaylistSubContract.View, VideoFeedAdapter.Callback {

    /**
     * Argument keys shared with callers that build this fragment's Bundle; newInstance writes only
     * the id key.
     */
    public static final String ARG_PLAYLIST_ID = "arg_playlist_id";
    public static final String ARG_PLAYLIST_NAME = "arg_playlist_name";

    /**
     * Without arguments this keeps the long default 0, and that value is what reaches the
     * presenter.
     */
    private long playlistId;

    public interface OnFragmentInteractionListener {
    }

    private VideoFeedAdapter adapter;

    private ProgressBar progressBar1;
    private Button retryButton1;

    private static final int DEFAULT_PLAYLIST_INDEX = 0;
    /**
     * Holds the index last picked in the playlist chooser; it starts at the same index the chooser
     * preselects.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    private TextView noItemsFoundTextView1;

    private PlaylistSubContract.Presenter presenter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlaylistSubFragment() {
        // Required empty public constructor
    }

    /**
     * Putting the id in the arguments Bundle rather than a constructor keeps it when the framework
     * recreates the fragment through the empty constructor.
     */
    public static PlaylistSubFragment newInstance(long playlistId) {
        PlaylistSubFragment fragment = new PlaylistSubFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PLAYLIST_ID, playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Must run before onActivityCreated, which passes playlistId to the presenter's
            // constructor.
            playlistId = getArguments().getLong(ARG_PLAYLIST_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onStart, so loading happens once per activity creation; the
        // views from onCreateView already exist by now.
        presenter = new PlaylistSubPresenter(getActivity(), this, playlistId);
        presenter.onStart();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playlist_sub, container, false);

        // Set the adapter
        Context context = view.getContext();

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The menu resource given to the adapter supplies the per-row options whose item ids
        // onClickFeedMenu dispatches, including delete.
        adapter = new VideoFeedAdapter(new ArrayList<FeedItem>(), this, Glide.with(this), R.menu.menu_playlist_feed);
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
    public void onDetach() {
        super.onDetach();
        // The presenter is destroyed before the field is cleared, so any later callback sees null
        // and does nothing.
        presenter.onDestroy();
        presenter = null;
    }


    @Override
    public void loadData(List<FeedItem> data) {
        // Skipped when the adapter has not been created yet, so early data is not stored anywhere.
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
        // Every state method sets all three status views, so no earlier state leaks into the next.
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
        // With no playlists there is nothing to choose, so the user goes straight to creating one.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
        } else {
            // Names are copied in list order, so a dialog index maps straight to the same
            // PlaylistItem; for playlists A and B, index 1 means B.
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
                                // which is the chosen row's index; with the presenter gone nothing
                                // is sent and false is returned.
                                selectedPlaylistItemIndex = which;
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
                                // The neutral Create button leaves the chooser and opens the name
                                // dialog for the same video.
                                showDialogNewPlaylist(feedItem);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks for a playlist name; a non-empty name is sent to the presenter together with the video
     * to add.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));
        // Inflated with no parent because the AlertDialog supplies the frame it sits in.
        View dialogView = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = (EditText) dialogView.findViewById(R.id.nameEditText);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    // Trimming means "  Road trip " is sent as "Road trip", and a blank or
                    // space-only entry becomes empty.
                    String name = nameEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        presenter.onClickAddToNewPlaylist(feedItem, name);
                    } else {
                        // AlertDialog dismisses on any of its buttons, so an empty name only shows
                        // this toast and adds nothing.
                        showToast(getString(R.string.toast_error_empty_playlist_name));
                    }

                }
            }
        });

        // Only the button label matters; pressing it simply closes the dialog.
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
            // A plain tap does the same as the Play now menu entry.
            presenter.onClickPlayNow(feedItem);
        }
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int position) {
        boolean result = false;
        if (presenter != null) {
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
                case R.id.delete:
                    // Removes the row from the adapter's list before telling the presenter, so the
                    // screen changes at once; the last deletion flips to the no-items view.
                    adapter.getValues().remove(position);
                    adapter.notifyItemRemoved(position);
                    if (adapter.getValues().size() == 0) {
                        showNoItemsFoundView();
                    }
                    presenter.onClickDeleteFromPlaylist(feedItem);
                    result = true;
                    break;
            }
        }
        // Stays false for an unknown id or when the presenter is gone, leaving the menu event
        // unconsumed.
        return result;
    }
}
