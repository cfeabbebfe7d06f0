/*
 * Shows a vertical list of feed items for one category and turns row taps and row menu choices
 * into presenter calls. newInstance stores the category id and title as arguments, and onCreate
 * reads them. onCreateView builds the views and an empty adapter, then onActivityCreated builds
 * the presenter with any list saved by onSaveInstanceState and starts it. The presenter drives the
 * view back through loadData, the four loading-state methods, toasts, the playlist dialogs and
 * startPopupVideoPlayer. onDetach destroys the presenter and clears the field, and each click
 * handler that uses the presenter checks for null first.
 */
package com.pelririo.floatingplayer.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.pelririo.floatingplayer.ui.contract.CategorisedFeedContract;
import com.pelririo.floatingplayer.ui.presenter.CategorisedFeedPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class CategorisedFeedFragment extends Fragment implements PopularFeedAdapter.Callback, CategorisedFeedContract.View {

    /**
     * Serves both as the preselected row in the playlist chooser and as the starting value of
     * selectedPlaylistItemIndex.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;
    private static final String ARG_CATEGORY_ID = "arg_category_id";
    private static final String ARG_CATEGORY_TITLE = "arg_category_title";
    /**
     * Bundle key for the adapter's items written in onSaveInstanceState and read back in
     * onActivityCreated, so a recreated fragment hands the earlier list to the presenter.
     */
    private static final String ARG_DATA = "arg_data";
    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;
    private String categoryId;
    private String categoryTitle;
    private CategorisedFeedContract.Presenter presenter;
    private PopularFeedAdapter adapter;
    /**
     * Holds the row last picked in the playlist chooser; it indexes playlistItemList, whose order
     * matches the dialog's item order.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    public CategorisedFeedFragment() {
    }

    /**
     * Puts the id and title into the fragment arguments rather than fields, because the arguments
     * bundle is what onCreate reads when the fragment is rebuilt.
     */
    public static CategorisedFeedFragment newInstance(String categoryId, String categoryTitle) {
        CategorisedFeedFragment fragment = new CategorisedFeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_CATEGORY_TITLE, categoryTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, categoryId and categoryTitle stay null and reach the presenter as
        // null.
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            categoryTitle = getArguments().getString(ARG_CATEGORY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categorised_list, container, false);

        // Set the adapter


        Context context = view.getContext();
        // The Glide request manager is bound to this fragment, so image loads in the adapter
        // follow the fragment's lifecycle.
        RequestManager glide = Glide.with(this);
        progressBar1 = view.findViewById(R.id.progressBar1);
        retryButton1 = view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = view.findViewById(R.id.noItemFoundTextView1);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty; rows arrive only through loadData once the presenter runs.
        List<FeedItem> values = new ArrayList<>();
        adapter = new PopularFeedAdapter(values, this, glide);
        recyclerView.setAdapter(adapter);

        // Retry is ignored when no presenter exists, that is, before onActivityCreated or after
        // onDetach.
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
        // The presenter is created here, after onCreateView, so that its onStart callbacks find
        // the progress, retry and empty views already bound.
        super.onActivityCreated(savedInstanceState);
        List<FeedItem> values = new ArrayList<>();
        // On a fresh start the presenter gets an empty list; after recreation it gets whatever
        // onSaveInstanceState stored under ARG_DATA.
        if (savedInstanceState != null) {
            values = savedInstanceState.getParcelableArrayList(ARG_DATA);
        }
        presenter = new CategorisedFeedPresenter(getActivity(), this, categoryId, values, categoryTitle);

        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Assumes onActivityCreated ran earlier and set presenter; clearing it afterwards makes
        // later dialog or click callbacks return without acting.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (adapter != null) {
            // The cast holds only if the adapter's value list is an ArrayList of Parcelable
            // FeedItem objects; the save is skipped when no adapter was built.
            savedInstanceState.putParcelableArrayList(ARG_DATA, (ArrayList<? extends Parcelable>) adapter.getValues());
        }
    }

    @Override
    public void loadData(List<FeedItem> data) {
        if (adapter != null) {
            // Items are appended through addItems, so repeated calls grow the list instead of
            // replacing it.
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
    public void showPlaylistChooserDialog(final FeedItem feedItem, final List<PlaylistItem> playlistItemList) {
        // With no playlists, for example an empty list, the chooser is skipped and the
        // create-playlist dialog opens at once.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
        } else {
            // playlistNames is filled in the same order as playlistItemList, so the dialog's
            // `which` index picks the matching PlaylistItem.
            CharSequence[] playlistNames = new CharSequence[playlistItemList.size()];
            int index = 0;
            for (PlaylistItem playlistItem : playlistItemList) {
                playlistNames[index++] = playlistItem.getName();
            }
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_add_to_playlist)
                    .items(playlistNames)
                    .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (presenter == null) {
                                return false;
                            }
                            // Adds the item to the picked playlist; with two playlists and the
                            // second chosen, which is 1 and playlistItemList.get(1) is sent.
                            selectedPlaylistItemIndex = which;
                            presenter.onClickAddToSelectedPlaylist(feedItem, playlistItemList.get(selectedPlaylistItemIndex));
                            return true; // allow selection
                        }
                    })
                    .positiveText(R.string.dialog_button_add)
                    .negativeText(R.string.dialog_button_cancel)
                    .neutralText(R.string.dialog_buton_create).onNeutral(new MaterialDialog.SingleButtonCallback() {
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

    @Override
    public void startPopupVideoPlayer() {
        // Starts the floating player service with the activity as context.
        ChatHeadService.startService(getActivity());
    }

    /**
     * Builds a one-field dialog; a name that is empty after trimming, such as "   ", shows a toast
     * instead of reaching the presenter.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));
        View dialogContent = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = dialogContent.findViewById(R.id.nameEditText);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_button_create),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter == null) {
                            return;
                        }
                        String name = nameEditText.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            presenter.onClickAddToNewPlaylist(feedItem, name);
                        } else {
                            showToast(getString(R.string.toast_error_empty_playlist_name));
                        }
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    // Does nothing on click; the dialog button still dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.setView(dialogContent);
        alertDialog.show();
    }


    @Override
    public void onClickItem(FeedItem item, int position) {
        if (presenter != null) {
            presenter.onClickPlayNow(item);
        }
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int position) {
        if (presenter == null) {
            return false;
        }
        final int id = menuItem.getItemId();
        switch (id) {
            case R.id.playNow:
                presenter.onClickPlayNow(feedItem);
                return true;
            case R.id.playNext:
                presenter.onClickPlayNext(feedItem);
                return true;
            case R.id.addToQueue:
                presenter.onClickAddToQueue(feedItem);
                return true;
            case R.id.addToFavorite:
                presenter.onClickAddToFavorite(feedItem);
                return true;
            case R.id.addToPlayList:
                presenter.onClickAddToPlayList(feedItem);
                return true;
            default:
                return false;
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
