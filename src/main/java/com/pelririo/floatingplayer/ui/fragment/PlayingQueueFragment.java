/*
 * Shows the playing queue as a list of videos, with progress, retry and empty-state views around
 * it. The fragment is the view for a presenter that loads the queue and runs each queue action.
 * The presenter is created and started together in onActivityCreated, then destroyed and set to
 * null in onDetach, so callbacks check it first. Row taps play the video, and row menu items are
 * forwarded to the presenter. Deleting a row or clearing the queue from the toolbar updates the
 * adapter list at once and then tells the presenter. When the presenter asks which playlist to add
 * to, a chooser or a new-name prompt is shown and the answer goes back to the presenter.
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
import android.view.Menu;
import android.view.MenuInflater;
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
import com.pelririo.floatingplayer.ui.contract.PlayingQueueContract;
import com.pelririo.floatingplayer.ui.presenter.PlayingQueuePresenter;

import java.util.ArrayList;
import java.util.List;

public class PlayingQueueFragment extends Fragment implements PlayingQueueContract.View, VideoFeedAdapter.Callback {
    /**
     * Row preselected in the playlist chooser, meaning the first playlist passed in.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;
    /**
     * Index picked in the chooser, stored and used within the same selection callback.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    private VideoFeedAdapter adapter;
    private PlayingQueueContract.Presenter presenter;

    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;

    public interface OnFragmentInteractionListener {

    }

    public PlayingQueueFragment() {
    }

    public static PlayingQueueFragment newInstance() {
        PlayingQueueFragment fragment = new PlayingQueueFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_queue, container, false);
        Context context = view.getContext();
        // Without this call the host never calls onCreateOptionsMenu, and the clear-queue action
        // would not appear.
        setHasOptionsMenu(true);

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The menu resource is passed so each row's popup shows the queue-specific actions handled
        // in onClickFeedMenu.
        adapter = new VideoFeedAdapter(new ArrayList<FeedItem>(), this, Glide.with(this),R.menu.menu_playing_queue_item);
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) presenter.onClickRetryView();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is started once here, right after creation. There is no onStart override,
        // so returning to this screen does not trigger a reload by itself.
        presenter = new PlayingQueuePresenter(getActivity(), this);
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_playing_queue, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clear queue is consumed only while a presenter exists. Other menu ids go to the default
        // handling.
        boolean consumed = false;
        if (item.getItemId() == R.id.clearQueue) {
            if (presenter != null) {
                // The size is read before clearing so the removal notice covers every old row; for
                // example, 5 rows give notifyItemRangeRemoved(0, 5).
                int size = adapter.getValues().size();
                adapter.getValues().clear();
                adapter.notifyItemRangeRemoved(0, size);
                // The empty message is shown right away instead of waiting for the presenter to
                // report an empty queue.
                showNoItemsFoundView();
                presenter.onClickClearQueue();
                consumed = true;
            }
        } else {
            // Any item other than clear queue, such as menu items the host adds, gets the
            // framework's default result.
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /* View */

    @Override
    public void loadData(List<FeedItem> datas) {
        // Skips data that arrives before onCreateView has created the adapter.
        if (adapter != null) {
            adapter.addItems(datas);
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
    public void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPlaylistChooserDialog(final FeedItem selectedItem, final List<PlaylistItem> list) {
        if (list.size() == 0) {
            showDialogNewPlaylist(selectedItem);
        } else {
            CharSequence[] items = new CharSequence[list.size()];
            int count = 0;
            for (PlaylistItem item : list) {
                items[count] = item.getName();
                ++count;
            }
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_add_to_playlist)
                    .items(items)
                    .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (presenter == null) return false;
                            selectedPlaylistItemIndex = which;
                            presenter.onClickAddToSelectedPlaylist(selectedItem,list.get(selectedPlaylistItemIndex));
                            return true;
                        }
                    })
                    .positiveText(R.string.dialog_button_add)
                    .negativeText(R.string.dialog_button_cancel)
                    .neutralText(R.string.dialog_buton_create)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (presenter != null) showDialogNewPlaylist(selectedItem);
                        }
                    })
                    .show();
        }
    }

    private void showDialogNewPlaylist(final FeedItem selectedItem){
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getString(R.string.dialog_title_new_playlist));
        final View view = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_create),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            String name = nameEditText.getText().toString().trim();
                            if (!TextUtils.isEmpty(name)) {
                                presenter.onClickAddToNewPlaylist(selectedItem, name);
                            } else {
                                showToast(getString(R.string.toast_error_empty_playlist_name));
                            }
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.setView(view);
        dialog.show();
    }

    @Override
    public void startPopupVideoPlayer() {
        ChatHeadService.startService(getActivity());
    }

    @Override
    public void moveViewItem(int fromPosition, int toPosition) {
        if (presenter != null && adapter != null) {
            // Only tells the RecyclerView that a row moved; this method itself leaves
            // adapter.getValues() in its old order.
            adapter.notifyItemMoved(fromPosition, toPosition);
        }
    }

    /* callback */

    @Override
    public void onClickItem(FeedItem feedItem, int position) {
        // A row tap plays that video at once, the same as the "play now" menu item.
        if (presenter != null) presenter.onClickPlayNow(feedItem);
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int position) {
        boolean consumed = false;
        if (presenter != null) {
            switch (menuItem.getItemId()) {
                case R.id.playNext:
                    // Unlike the other actions, play next also receives the adapter's current list
                    // and the row position, so the presenter sees the queue as it is displayed.
                    presenter.onClickPlayNext(adapter.getValues(), feedItem, position);
                    consumed = true;
                    break;
                case R.id.playNow:
                    presenter.onClickPlayNow(feedItem);
                    consumed = true;
                    break;
                case R.id.addToQueue:
                    presenter.onClickAddToQueue(feedItem);
                    consumed = true;
                    break;
                case R.id.addToPlayList:
                    presenter.onClickAddToPlayList(feedItem);
                    consumed = true;
                    break;
                case R.id.delete:
                    // The row is removed from the backing list before the notice, so position must
                    // still match its index in getValues().
                    adapter.getValues().remove(position);
                    adapter.notifyItemRemoved(position);
                    // Deleting the last row shows the empty message; for example, one row deleted
                    // leaves size 0.
                    if (adapter.getValues().size() == 0) showNoItemsFoundView();
                    // The presenter is told only after the list has already changed, so the screen
                    // does not wait on it.
                    presenter.onClickDeleteFromQueue(feedItem);
                    consumed = true;
                    break;
                case R.id.addToFavorite:
                    presenter.onClickAddToFavorite(feedItem);
                    consumed = true;
                    break;
            }
        }
        return consumed;
    }
}
