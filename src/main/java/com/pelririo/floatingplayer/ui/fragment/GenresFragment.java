/*
 * Shows the videos of one category in a vertical list and routes row taps and row-menu choices to
 * a GenresContract presenter built for that category. newInstance stores the category id and title
 * in the arguments Bundle, onCreate reads them back, and onActivityCreated passes them to the
 * presenter before calling onStart. By then onCreateView has built the adapter and status views
 * that the presenter drives through loadData, the progress, retry and empty views, toasts and the
 * playlist dialogs. onDetach destroys the presenter and clears the field, so later taps do
 * nothing. Choosing a playlist uses a chooser over existing playlists, falling back to a name
 * prompt for a new one.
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
import com.pelririo.floatingplayer.ui.contract.GenresContract;
import com.pelririo.floatingplayer.ui.presenter.GenresPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GenresFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GenresFragment extends Fragment implements PopularFeedAdapter.Callback, GenresContract.View {

    /**
     * Index preselected in the playlist chooser each time it opens, and the starting value of
     * selectedPlaylistItemIndex.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;

    // the fragment initialization parameters
    private static final String ARG_CATEGORY_ID = "arg_category_id";
    /**
     * Keys shared by newInstance and onCreate; the values come back only if both sides use the
     * same constants.
     */
    private static final String ARG_CATEGORY_TITLE = "arg_category_title";

    /**
     * Handed to the presenter in onActivityCreated; null when the fragment was created without
     * arguments.
     */
    private String categoryId;
    private String categoryTitle;

    private PopularFeedAdapter adapter;
    private TextView noItemsFoundTextView1;
    private ProgressBar progressBar1;
    private Button retryButton1;
    private GenresContract.Presenter presenter;

    /**
     * Set on each accepted chooser selection and used at once to pick the PlaylistItem; the
     * chooser still opens at DEFAULT_PLAYLIST_INDEX every time.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX; // default

    public GenresFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static GenresFragment newInstance(String categoryId, String categoryTitle) {
        GenresFragment fragment = new GenresFragment();
        // Keeping the values in the arguments Bundle lets the framework restore them when it
        // recreates the fragment through the empty constructor, for example after a rotation.
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_CATEGORY_TITLE, categoryTitle);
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

        // Without arguments, as with the bare constructor, both fields stay null and the presenter
        // receives nulls.
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            categoryTitle = getArguments().getString(ARG_CATEGORY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genres, container, false);

        Context context = view.getContext();
        // Glide request manager bound to this fragment's lifecycle, passed to the adapter for row
        // images.
        RequestManager glide = Glide.with(this);

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<FeedItem> feedItemList = new ArrayList<>();
        // Starts empty and is filled by loadData; row taps return through onClickItem and menu
        // choices through onClickFeedMenu.
        adapter = new PopularFeedAdapter(feedItemList, this, glide);
        recyclerView.setAdapter(adapter);

        // A retry tap with no presenter, before onActivityCreated or after onDetach, does nothing.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreate has already read the arguments and onCreateView has built the views, so the
        // presenter gets the category and onStart has screens to update.
        presenter = new GenresPresenter(getActivity(), this, categoryId, categoryTitle);
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is shut down, then the reference is cleared, which turns every
        // null-checked callback below into a no-op.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void loadData(List<FeedItem> data) {
        if (adapter != null) {
            // Items replace the list through addItems. Data delivered before onCreateView creates
            // the adapter is dropped.
            adapter.addItems(data);
        }
    }

    @Override
    public void showProgressView() {
        // Each status method leaves at most one of progress bar, retry button and empty text
        // visible; all of them need the fields set in onCreateView.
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
        // An empty playlist list skips the chooser and opens the name prompt directly.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
        } else {
            // Names keep list order so the chooser index maps straight back; with [Rock, Jazz],
            // choosing Jazz yields which = 1 and playlistItemList.get(1).
            CharSequence[] playlistNameArray = new CharSequence[playlistItemList.size()];

            int i = 0;
            for (PlaylistItem playlistItem : playlistItemList) {
                playlistNameArray[i] = playlistItem.getName();
                ++i;
            }

            // Positive confirms the single choice, negative just closes, and neutral opens the
            // new-playlist prompt for the same video.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_add_to_playlist)
                    .items(playlistNameArray)
                    .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (presenter != null ) {
                                // Returning false when the presenter is gone tells the dialog the
                                // selection was not accepted.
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

    @Override
    public void startPopupVideoPlayer() {
        ChatHeadService.startService(getActivity());
    }

    /**
     * Asks for a playlist name through the dialog_single_input layout and, on confirm, hands the
     * video and name to presenter.onClickAddToNewPlaylist.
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
                    // Trimming turns "  Mix  " into "Mix" and blank input into an empty string,
                    // which shows a toast and never reaches the presenter.
                    String name = nameEditText.getText().toString().trim();

                    if (!TextUtils.isEmpty(name)) {
                        presenter.onClickAddToNewPlaylist(feedItem, name);
                    } else {
                        showToast(getString(R.string.toast_error_empty_playlist_name));
                    }
                }
            }
        });

        // Nothing to do: the AlertDialog dismisses itself after a button press.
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
        // Returns true only for a handled menu id with a live presenter; anything else is reported
        // as unhandled.
        if (presenter == null) {
            return false;
        } else {
            switch (menuItem.getItemId()) {
                // Each handled id maps to one presenter call; this list, unlike the favorites
                // list, offers adding to favorites and has no delete.
                case R.id.addToFavorite:
                    presenter.onClickAddToFavorite(feedItem);
                    return true;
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
                default:
                    return false;
            }
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
