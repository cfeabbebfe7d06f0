/*
 * Shows the account screen as one list of mixed rows: section titles, playlists, favorite videos
 * and queued videos. A separate state area shows progress, retry or an empty message. The fragment
 * is the presenter's view. The presenter is created in onActivityCreated and started in each
 * onStart. It pushes rows through loadData and screen state through the show methods. onDetach
 * destroys it and sets it to null, which is why the callbacks check it first. Adapter callbacks
 * route taps and row menus by row type to activities or presenter actions. When the presenter
 * needs a playlist choice, the fragment shows a chooser or a name prompt and passes the answer
 * back.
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
import com.pelririo.floatingplayer.model.MyAccountItem;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.activity.FavListActivity;
import com.pelririo.floatingplayer.ui.activity.PlayingQueueActivity;
import com.pelririo.floatingplayer.ui.activity.PlaylistActivity;
import com.pelririo.floatingplayer.ui.activity.PlaylistSubActivity;
import com.pelririo.floatingplayer.ui.adapter.MyAccountAdapter;
import com.pelririo.floatingplayer.ui.contract.MyAccountContract;
import com.pelririo.floatingplayer.ui.presenter.MyAccountPresenter;

import java.util.ArrayList;
import java.util.List;

public class MyAccountFragment extends Fragment implements MyAccountContract.View, MyAccountAdapter.Callback {
    public static final String TAG = MyAccountFragment.class.getName();

    /**
     * Row preselected in the playlist chooser; 0 is the first playlist in the list the presenter
     * passes in.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;
    private MyAccountAdapter adapter;
    private MyAccountContract.Presenter presenter;
    /**
     * Chooser index picked by the user; it is written on each selection and read back at once in
     * the same callback.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    /**
     * State views: each show method makes at most one of these three visible, and hideLoadingViews
     * hides all of them so the list shows alone.
     */
    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;

    /**
     * Declares no methods, and nothing in this class refers to it.
     */
    public interface OnFragmentInteractionListener {

    }

    public MyAccountFragment() {
    }

    /**
     * Creates the fragment without an arguments bundle; its data all comes from the presenter once
     * the activity exists.
     */
    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the FragmentManager, which adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        Context context = view.getContext();

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty and rows arrive later through loadData. Glide.with(this) ties
        // image loading to this fragment's lifecycle.
        adapter = new MyAccountAdapter(new ArrayList<MyAccountItem>(), this, Glide.with(this));
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is null before onActivityCreated and after onDetach, so a retry tap in
                // those windows does nothing.
                if (presenter != null) presenter.onClickRetryView();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView so that getActivity() returns the host. onStart
        // calls presenter without a null check and relies on this having run first.
        presenter = new MyAccountPresenter(getActivity(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returning from the activities this screen opens, so the
        // presenter gets a chance to reload each time.
        presenter.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment shown again after a hide transaction gets no onStart, so this path reloads
        // through refreshUI instead.
        if (!hidden) {
            refreshUI();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, presenter is null, and every guarded callback, dialog button and retry tap
        // becomes a no-op.
        presenter.onDestroy();
        presenter = null;
    }

    /* View */

    @Override
    public void loadData(List<MyAccountItem> datas) {
        // Guards against the presenter delivering data before onCreateView has built the adapter;
        // addItems receives the presenter's list as given.
        if (adapter != null) {
            adapter.addItems(datas);
        }
    }

    @Override
    public void showProgressView() {
        // Shows only the spinner while a load is in progress.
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
        // Uses the host activity as context, so it needs the fragment to be attached when called.
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * callback
     */

    @Override
    public void onClickItem(MyAccountItem item, int position) {
        if (presenter != null) {
            // A playlist row opens that playlist. Favorite and queue rows hold a video; their
            // delete actions remove it from favorites and from the queue. The three title rows
            // open the playlists, favorites and queue screens. Any other type ignores the tap.
            switch (item.getType()) {
                // A playlist row opens its own screen, keyed by the playlist id with its name
                // passed for display, using a fade in and fade out transition.
                case MyAccountItem.TYPE_PLAYLIST:
                    startActivity(PlaylistSubActivity.getNewActivityIntent(getActivity(), item.getPlaylistItem().getId(),item.getPlaylistItem().getName()));
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                // Tapping a favorite or queue row does the same as its "play now" menu action.
                case MyAccountItem.TYPE_FAVORITE:
                    presenter.onClickPlayNow(item.getFeedItem());
                    break;
                case MyAccountItem.TYPE_PLAY_QUEUE:
                    presenter.onClickPlayNow(item.getFeedItem());
                    break;
                // Title rows open their full-list screen only when isShowMore is true; otherwise
                // the tap falls through and is ignored.
                case MyAccountItem.TYPE_TITLE_PLAYLIST:
                    if (item.isShowMore()){
                        startActivity(PlaylistActivity.getNewActivityIntent(getActivity()));
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                    break;
                case MyAccountItem.TYPE_TITLE_FAVORITE:
                    if (item.isShowMore()){
                        startActivity(FavListActivity.getNewActivityIntent(getActivity()));
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                    break;
                case MyAccountItem.TYPE_TITLE_QUEUE:
                    if (item.isShowMore()){
                        startActivity(PlayingQueueActivity.getNewActivityIntent(getActivity()));
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, MyAccountItem item, int position) {
        // Stays false unless a menu id known for the row's type was handled, and also when
        // presenter is already null, so the caller can fall back to default handling.
        boolean consumed = false;
        if (presenter != null) {
            switch (item.getType()) {
                case MyAccountItem.TYPE_PLAYLIST:
                    switch (menuItem.getItemId()) {
                        case R.id.playAll:
                            presenter.onClickPlayAllFromPlaylist(item.getPlaylistItem().getId());
                            consumed = true;
                            break;
                        case R.id.addAllToQueue:
                            presenter.onClickAddAllToQueue(item.getPlaylistItem().getId());
                            consumed = true;
                            break;
                        case R.id.delete:
                            // The row leaves the adapter's backing list and the RecyclerView is
                            // notified before the presenter deletes the playlist, so the list
                            // updates without waiting. position must still be the row's index in
                            // getValues().
                            adapter.getValues().remove(position);
                            adapter.notifyItemRemoved(position);
                            presenter.onClickDeletePlaylist(item.getPlaylistItem());
                            consumed = true;
                            break;
                    }
                    break;
                case MyAccountItem.TYPE_FAVORITE:
                    switch (menuItem.getItemId()) {
                        case R.id.playNext:
                            presenter.onClickPlayNext(item.getFeedItem());
                            consumed = true;
                            break;
                        case R.id.playNow:
                            presenter.onClickPlayNow(item.getFeedItem());
                            consumed = true;
                            break;
                        case R.id.addToQueue:
                            presenter.onClickAddToQueue(item.getFeedItem());
                            consumed = true;
                            break;
                        case R.id.addToPlayList:
                            presenter.onClickAddToPlayList(item.getFeedItem());
                            consumed = true;
                            break;
                        case R.id.delete:
                            // Same order as the playlist delete: the adapter row is dropped first,
                            // then the presenter removes the video from favorites.
                            adapter.getValues().remove(position);
                            adapter.notifyItemRemoved(position);
                            presenter.onClickDeleteFromFavorite(item.getFeedItem());
                            consumed = true;
                            break;
                    }
                    break;
                case MyAccountItem.TYPE_PLAY_QUEUE:
                    switch (menuItem.getItemId()) {
                        case R.id.playNext:
                            presenter.onClickPlayNext(item.getFeedItem());
                            consumed = true;
                            break;
                        case R.id.playNow:
                            presenter.onClickPlayNow(item.getFeedItem());
                            consumed = true;
                            break;
                        case R.id.addToFavorite:
                            presenter.onClickAddToFavorite(item.getFeedItem());
                            consumed = true;
                            break;
                        case R.id.addToPlayList:
                            presenter.onClickAddToPlayList(item.getFeedItem());
                            consumed = true;
                            break;
                        case R.id.delete:
                            // The adapter row is dropped first, then the presenter removes the
                            // video from the queue; no empty view is shown here even if this was
                            // the last row.
                            adapter.getValues().remove(position);
                            adapter.notifyItemRemoved(position);
                            presenter.onClickDeleteFromQueue(item.getFeedItem());
                            consumed = true;
                            break;
                    }
                    break;
            }
        }
        return consumed;
    }

    @Override
    public void showPlaylistChooserDialog(final FeedItem selectedItem, final List<PlaylistItem> list) {
        // With no playlists there is nothing to choose, so the user goes straight to the prompt
        // that names a new one.
        if (list.size() == 0) {
            showDialogNewPlaylist(selectedItem);
        } else {
            // Names are copied in list order, so the dialog's index matches the list index; for
            // example, which = 2 selects list.get(2).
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
                            // Returning false when the fragment is detached refuses the selection,
                            // so the presenter is never called with a stale view.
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
                            // The neutral button lets the user create a new playlist for the same
                            // video instead of picking an existing one.
                            if (presenter != null) showDialogNewPlaylist(selectedItem);
                        }
                    })
                    .show();
        }
    }

    /**
     * Builds an AlertDialog around a single text field and hands a non-empty trimmed name to the
     * presenter.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem){
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getString(R.string.dialog_title_new_playlist));
        final View view = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_create),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            // Trimming makes a name of only spaces count as empty, so it gets the
                            // error toast instead of creating a playlist. The dialog closes either
                            // way, because AlertDialog buttons dismiss it.
                            String name = nameEditText.getText().toString().trim();
                            if (!TextUtils.isEmpty(name)) {
                                presenter.onClickAddToNewPlaylist(feedItem, name);
                            } else {
                                showToast(getString(R.string.toast_error_empty_playlist_name));
                            }
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    // Left empty because the dialog dismisses itself when a button is pressed;
                    // nothing else needs undoing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.setView(view);
        dialog.show();
    }

    @Override
    public void refreshUI() {
        // Reloads by reusing the retry path. There is no null check, so it must only be called
        // while the presenter exists, as onHiddenChanged does while the fragment is attached.
        presenter.onClickRetryView();
    }

    @Override
    public void startPopupVideoPlayer() {
        // Called by the presenter through the view contract once playback should start. It starts
        // the floating player service with the host activity as context.
        ChatHeadService.startService(getActivity());
    }
}
