/*
 * Shows one scrolling list that mixes playlists, favorite videos and playing-queue videos, with a
 * title row before each section and a message row when a section is empty. Each MyAccountItem
 * carries a type that getItemViewType passes straight through as the view type. onCreateViewHolder
 * picks a layout and ViewHolder subclass for that type, and onBindViewHolder casts the holder back
 * by the same type and fills it. Row taps go to Callback.onClickItem, and the more button opens a
 * PopupMenu whose choices go to Callback.onClickFeedMenu. The item list is the caller's own,
 * refilled in place by addItems.
 */
package com.pelririo.floatingplayer.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.MyAccountItem;

import java.util.List;

public class MyAccountAdapter extends RecyclerView.Adapter<MyAccountAdapter.ViewHolder> {

    /**
     * The caller's list, held by reference; addItems and anyone holding the result of getValues
     * share it.
     */
    private final List<MyAccountItem> mValues;
    private final Callback mListener;
    private final RequestManager requestManager;

    public MyAccountAdapter(List<MyAccountItem> items, Callback listener, RequestManager requestManager) {
        mValues = items;
        mListener = listener;
        this.requestManager = requestManager;
    }

    /**
     * Replaces all contents rather than appending. An empty adapter gets
     * notifyItemRangeInserted(0, n), so 0 old items and 4 new ones report four inserts; otherwise
     * every row is rebound with notifyDataSetChanged.
     */
    public void addItems(List<MyAccountItem> myAccountItemList) {
        int size = mValues.size();
        mValues.clear();
        mValues.addAll(myAccountItemList);

        if (size > 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(0, myAccountItemList.size());
        }
    }

    public int getSize() {
        return mValues.size();
    }

    /**
     * Returns the live list, not a copy, so a direct change needs a matching notify call before
     * the RecyclerView shows it.
     */
    public List<MyAccountItem> getValues() {
        return mValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The favorite and queue types share the video layout and differ only in the popup menu
        // chosen on tap. The three titles share one layout, and so do the three empty messages.
        // Any other type falls through and throws, so every type an item can carry must be listed
        // here.
        ViewHolder holder = null;

        switch (viewType) {
            case MyAccountItem.TYPE_PLAYLIST:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_playlist, parent, false);
                holder = new PlaylistItemView(view1);
                break;
            case MyAccountItem.TYPE_FAVORITE:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_video, parent, false);
                holder = new VideoItemView(view2);
                break;
            case MyAccountItem.TYPE_PLAY_QUEUE:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_video, parent, false);
                holder = new VideoItemView(view3);
                break;
            case MyAccountItem.TYPE_TITLE_PLAYLIST: // section titles
            case MyAccountItem.TYPE_TITLE_FAVORITE:
            case MyAccountItem.TYPE_TITLE_QUEUE:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_my_account, parent, false);
                holder = new TitleView(view4);
                break;
            case MyAccountItem.TYPE_EMPTY_PLAYLIST: // empty sections
            case MyAccountItem.TYPE_EMPTY_FAV_LIST:
            case MyAccountItem.TYPE_EMPTY_QUEUE:
                View view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_no_feed_found, parent, false);
                holder = new NoItemsFoundView(view5);
                break;
        }

        if (holder != null) {
            return holder;
        }
        throw new UnsupportedOperationException("No matching found!");
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem is set first because every listener below reads holder.mItem when tapped instead
        // of capturing the item.
        holder.mItem = mValues.get(position);

        switch (holder.getItemViewType()) {
            case MyAccountItem.TYPE_PLAYLIST:
                // The cast holds because onCreateViewHolder built a PlaylistItemView for this same
                // view type.
                final PlaylistItemView playlistItemView = (PlaylistItemView) holder;
                playlistItemView.titleTextView.setText(holder.mItem.getPlaylistItem().getName());
                playlistItemView.countTextView.setText(String.valueOf(holder.mItem.getPlaylistItem().getCount()));
                // This popup opens even when there is no listener; choosing an entry then just
                // returns false.
                playlistItemView.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(v, holder.mItem, R.menu.menu_playlist, holder.getAdapterPosition());
                    }
                });

                // DiskCacheStrategy.SOURCE keeps the downloaded original. With no URL, Glide.clear
                // cancels any load still tied to the recycled ImageView and empties it, so the
                // previous row's image never shows.
                if (!TextUtils.isEmpty(holder.mItem.getPlaylistItem().getThumbMedium())) {
                    requestManager
                            .load(holder.mItem.getPlaylistItem().getThumbMedium())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .centerCrop()
                            .crossFade()
                            .into(playlistItemView.thumbImageView);
                } else {
                    Glide.clear(playlistItemView.thumbImageView);
                }
                // The more icon is set on every bind, not only when the holder is created.
                playlistItemView.moreButtonImageView.setImageResource(R.drawable.ic_more);
                break;

            case MyAccountItem.TYPE_FAVORITE:
            case MyAccountItem.TYPE_PLAY_QUEUE:
                final VideoItemView videoItemView = (VideoItemView) holder;

                videoItemView.moreButtonImageView.setImageResource(R.drawable.ic_more);

                // Each text is set to "" when empty so a recycled row never keeps old text.
                // getSnippet and getContentDetails are dereferenced directly, so favorite and
                // queue items must carry them.
                if (!TextUtils.isEmpty(holder.mItem.getFeedItem().getSnippet().getTitle()))
                    videoItemView.titleTextView.setText(holder.mItem.getFeedItem().getSnippet().getTitle());
                else
                    videoItemView.titleTextView.setText("");

                if (!TextUtils.isEmpty(holder.mItem.getFeedItem().getSnippet().getChannelTitle()))
                    videoItemView.userNameTextView.setText(holder.mItem.getFeedItem().getSnippet().getChannelTitle());
                else
                    videoItemView.userNameTextView.setText("");

                // The view count is shown exactly as given, for example "1200" becomes "1200
                // views", with no digit grouping.
                if (null != holder.mItem.getFeedItem().getStatistics() && !TextUtils.isEmpty(holder.mItem.getFeedItem().getStatistics().getViewCount()))
                    videoItemView.viewCountTextView.setText(String.format("%s views", holder.mItem.getFeedItem().getStatistics().getViewCount()));
                else
                    videoItemView.viewCountTextView.setText("");

                // VISIBLE is set back explicitly because this holder may be recycled from a row
                // whose duration was hidden with GONE.
                if (!TextUtils.isEmpty(holder.mItem.getFeedItem().getContentDetails().getDuration())) {
                    videoItemView.durationTextView.setVisibility(View.VISIBLE);
                    // Turns an ISO 8601 duration into colon form by replacing the letters. For
                    // example, "PT1H2M3S" becomes "1:2:3" and "PT4M13S" becomes "4:13". Parts are
                    // not zero-padded; a missing minutes or seconds part is filled with 0 first, so
                    // "PT5M" becomes "5:0" and "PT1H5S" becomes "1:0:5".
                    String duration = holder.mItem.getFeedItem().getContentDetails().getDuration();
                    // Adds "0M" when an hour is not followed by minutes. For example, "PT2H"
                    // becomes "PT2H0M", the next step makes it "PT2H0M0S", and it ends as "2:0:0".
                    // This step must run first, or a bare hour would get no seconds.
                    duration = duration.replaceAll("H(?!\\d+M)", "H0M");
                    // Adds "0S" when the string ends at minutes, so "PT5M" becomes "PT5M0S".
                    duration = duration.replaceAll("M$", "M0S");
                    // Adds "0M" when seconds follow T directly, so "PT7S" becomes "PT0M7S" and is
                    // shown as "0:7".
                    duration = duration.replaceAll("T(?=\\d+S)", "T0M");
                    // From here the replacements are literal, not regexes. For example, "PT1H0M5S"
                    // loses "PT", H and M become colons and S is dropped, giving "1:0:5".
                    duration = duration.replace("PT", "");
                    duration = duration.replace("H", ":");
                    duration = duration.replace("M", ":");
                    duration = duration.replace("S", "");
                    videoItemView.durationTextView.setText(duration);
                } else
                    videoItemView.durationTextView.setVisibility(View.GONE);
                // The thumbnails and medium-size objects are dereferenced without checks; only an
                // empty URL falls back to clearing the ImageView.
                if (!TextUtils.isEmpty(holder.mItem.getFeedItem().getSnippet().getThumbnails().getMedium().getUrl())) {
                    requestManager
                            .load(holder.mItem.getFeedItem().getSnippet().getThumbnails().getMedium().getUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .centerCrop()
                            .crossFade()
                            .into(videoItemView.thumbImageView);
                } else {
                    Glide.clear(videoItemView.thumbImageView);
                }
                videoItemView.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is chosen from the item's type read at tap time: queue items
                        // get menu_playing_queue_item and favorites get menu_favorite_feed. No
                        // popup opens when there is no listener.
                        if (null != mListener) {
                            if (MyAccountItem.TYPE_PLAY_QUEUE == holder.mItem.getType())
                                showPopup(v, holder.mItem, R.menu.menu_playing_queue_item, holder.getAdapterPosition());
                            else if (MyAccountItem.TYPE_FAVORITE == holder.mItem.getType())
                                showPopup(v, holder.mItem, R.menu.menu_favorite_feed, holder.getAdapterPosition());
                        }
                    }
                });
                break;

            //Section Titles
            case MyAccountItem.TYPE_TITLE_PLAYLIST:
                TitleView playlistTitleView = (TitleView) holder;
                playlistTitleView.titleTextView.setText(R.string.title_playlists);
                // The title's more button is shown only when the item asks for it through
                // isShowMore; this adapter sets no listener on it.
                playlistTitleView.moreButton.setVisibility(holder.mItem.isShowMore() ? View.VISIBLE : View.GONE);
                break;

            case MyAccountItem.TYPE_TITLE_FAVORITE:
                TitleView favoriteTitleView = (TitleView) holder;
                favoriteTitleView.titleTextView.setText(R.string.title_favorites);
                favoriteTitleView.moreButton.setVisibility(holder.mItem.isShowMore() ? View.VISIBLE : View.GONE);
                break;
            case MyAccountItem.TYPE_TITLE_QUEUE:
                TitleView playingQueueTitleView = (TitleView) holder;
                playingQueueTitleView.titleTextView.setText(R.string.title_playing_queue);
                playingQueueTitleView.moreButton.setVisibility(holder.mItem.isShowMore() ? View.VISIBLE : View.GONE);
                break;

            //Section Empty viewType
            case MyAccountItem.TYPE_EMPTY_PLAYLIST:
                NoItemsFoundView emptyPlaylistView = (NoItemsFoundView) holder;
                emptyPlaylistView.messageTextView.setText(R.string.error_msg_no_playlist_found);
                break;

            case MyAccountItem.TYPE_EMPTY_FAV_LIST:
                NoItemsFoundView emptyFavView = (NoItemsFoundView) holder;
                emptyFavView.messageTextView.setText(R.string.error_msg_no_favorites_found);
                break;

            case MyAccountItem.TYPE_EMPTY_QUEUE:
                NoItemsFoundView emptyQueueView = (NoItemsFoundView) holder;
                emptyQueueView.messageTextView.setText(R.string.error_msg_no_queue_items_found);
                break;
        }

        // Every row type gets this listener, including title and empty-message rows, so
        // onClickItem must accept all types; the position is read at tap time.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener)
                    mListener.onClickItem(holder.mItem, holder.getAdapterPosition());
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type, so it must be one of the TYPE_ constants or
        // onCreateViewHolder throws.
        return mValues.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Base holder for every row type, keeping the root view and the bound item; each subclass adds
     * the views of its own layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public MyAccountItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }

    public class PlaylistItemView extends ViewHolder {
        public final TextView titleTextView;
        public final View moreButton;
        public final ImageView thumbImageView;
        public final TextView countTextView;
        public final ImageView moreButtonImageView;

        public PlaylistItemView(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            moreButton = view.findViewById(R.id.moreButton);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
            countTextView = (TextView) view.findViewById(R.id.countTextView);
            moreButtonImageView = (ImageView) view.findViewById(R.id.moreButtonImageView);
        }
    }

    /**
     * Holder for the item_list_video layout, used by both favorite and queue rows.
     */
    public class VideoItemView extends ViewHolder {
        public final TextView titleTextView;
        public final TextView userNameTextView;
        public final TextView viewCountTextView;
        public final TextView durationTextView;
        public final ImageView thumbImageView;
        public final View moreButton;
        public final ImageView moreButtonImageView;

        public VideoItemView(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            userNameTextView = (TextView) view.findViewById(R.id.userNameTextView);
            viewCountTextView = (TextView) view.findViewById(R.id.viewCountTextView);
            durationTextView = (TextView) view.findViewById(R.id.durationTextView);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
            moreButton = view.findViewById(R.id.moreButton);
            moreButtonImageView = (ImageView) view.findViewById(R.id.moreButtonImageView);
        }
    }

    /**
     * Holder for section title rows, shared by all three title types.
     */
    public class TitleView extends ViewHolder {
        public final TextView titleTextView;
        public final View moreButton;

        public TitleView(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            moreButton = view.findViewById(R.id.moreButton);
        }
    }

    public class NoItemsFoundView extends ViewHolder {
        public final TextView messageTextView;

        public NoItemsFoundView(View view) {
            super(view);
            messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        }
    }

    /**
     * Builds a PopupMenu anchored on the tapped view and fills it from menuResId. The position it
     * passes is the one read when the popup opened, not when an entry is chosen. The click returns
     * the listener's answer, or false with no listener, so the menu treats that choice as
     * unhandled.
     */
    private void showPopup(View v, final MyAccountItem myAccountItem, final int menuResId, final int position) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuResId, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return (null != mListener) && mListener.onClickFeedMenu(item, myAccountItem, position);
            }
        });
        popup.show();
    }


    public interface Callback {
        void onClickItem(MyAccountItem myAccountItem, int position);

        /**
         * Returns true when the chosen menu entry was handled.
         */
        boolean onClickFeedMenu(MenuItem menuItem, MyAccountItem myAccountItem, int position);
    }
}
