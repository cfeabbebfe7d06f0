/*
 * Lists playlists, each row with a name, an item count, a thumbnail and a more button.
 * onBindViewHolder fills a row from the PlaylistItem at its position. A row tap goes to
 * Callback.onClickItem, and the more button opens a PopupMenu built from menu_playlist whose
 * choices go to Callback.onClickFeedMenu. The list is the caller's own and addItems refills it in
 * place, so the caller and the adapter always see the same items.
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
import com.pelririo.floatingplayer.model.PlaylistItem;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    /**
     * The caller's list, held by reference and shared with anyone holding the result of getValues.
     */
    private final List<PlaylistItem> mValues;
    private final Callback mListener;
    private final RequestManager requestManager;

    public PlaylistAdapter(List<PlaylistItem> items, Callback listener, RequestManager requestManager) {
        mValues = items;
        mListener = listener;
        this.requestManager = requestManager;
    }

    /**
     * Replaces all contents rather than appending. From empty it reports
     * notifyItemRangeInserted(0, n), so 3 new items give three inserts; otherwise it rebinds every
     * row.
     */
    public void addItems(List<PlaylistItem> playlistItemList) {
        int size = mValues.size();
        mValues.clear();
        mValues.addAll(playlistItemList);

        if (size > 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(0, playlistItemList.size());
        }
    }

    public int getSize() {
        return mValues.size();
    }

    /**
     * Returns the live list, not a copy; a direct change needs a matching notify call before the
     * rows update.
     */
    public List<PlaylistItem> getValues() {
        return mValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder playlistItemView, int position) {
        playlistItemView.mItem = mValues.get(position);

        playlistItemView.titleTextView.setText(playlistItemView.mItem.getName());
        // The count is shown as a plain number, so 12 becomes "12".
        playlistItemView.countTextView.setText(String.valueOf(playlistItemView.mItem.getCount()));
        // The popup opens even without a listener; its entries then do nothing and report
        // unhandled.
        playlistItemView.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, playlistItemView.mItem, R.menu.menu_playlist, playlistItemView.getAdapterPosition());
            }
        });
        playlistItemView.moreButtonImageView
                .setImageResource(R.drawable.ic_more);

        // With no thumbnail URL, Glide.clear cancels any pending load on the recycled ImageView
        // and empties it, so the previous row's picture does not remain.
        if (!TextUtils.isEmpty(playlistItemView.mItem.getThumbMedium())) {
            requestManager
                    .load(playlistItemView.mItem.getThumbMedium())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .crossFade()
                    .into(playlistItemView.thumbImageView);
        } else {
            Glide.clear(playlistItemView.thumbImageView);
        }

        // The position is read when the tap happens, so it stays current after moves and can be
        // RecyclerView.NO_POSITION (-1) during removal.
        playlistItemView.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener)
                    mListener.onClickItem(playlistItemView.mItem, playlistItemView.getAdapterPosition());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView titleTextView;
        public final View moreButton;
        public final ImageView thumbImageView;
        public final TextView countTextView;
        public final ImageView moreButtonImageView;
        public PlaylistItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            moreButton = view.findViewById(R.id.moreButton);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
            countTextView = (TextView) view.findViewById(R.id.countTextView);
            moreButtonImageView = (ImageView) view.findViewById(R.id.moreButtonImageView);
        }
    }

    /**
     * Inflates menuResId into a PopupMenu anchored on the tapped view. The position passed is the
     * one captured when the popup opened. A choice returns the listener's result, or false when
     * there is no listener.
     */
    private void showPopup(View v, final PlaylistItem playlistItem, final int menuResId, final int position) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuResId, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return (null != mListener) && mListener.onClickFeedMenu(item, playlistItem, position);
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface Callback {
        void onClickItem(PlaylistItem playlistItem, int position);

        /**
         * Returns true when the chosen menu entry was handled.
         */
        boolean onClickFeedMenu(MenuItem menuItem, PlaylistItem playlistItem, int position);
    }
}
