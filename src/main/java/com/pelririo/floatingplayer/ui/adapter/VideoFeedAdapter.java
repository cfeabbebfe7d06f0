/*
 * Fills a RecyclerView with video rows from a list of FeedItem objects, showing the title, channel
 * name, view count, a clock-style duration and a Glide-loaded thumbnail. It matches the
 * popular-feed adapter except for two things: it inflates item_list_video, and the popup menu
 * resource comes from the caller, so each screen can offer its own actions. addItems swaps the
 * caller's list contents in place and then notifies. Binding wires the row tap and the more
 * button's menu picks to the Callback, with the item and its adapter position.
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
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;

import java.util.List;

public class VideoFeedAdapter extends RecyclerView.Adapter<VideoFeedAdapter.ViewHolder> {

    /**
     * This is the caller's list itself; addItems changes it in place.
     */
    private final List<FeedItem> mValues;
    /**
     * May be null; taps and menu picks are then ignored.
     */
    private final Callback mListener;
    private final RequestManager requestManager;
    /**
     * Menu resource inflated into each popup, chosen by the screen that creates the adapter.
     */
    private final int menuResId;

    public VideoFeedAdapter(List<FeedItem> items, Callback listener,
                            RequestManager requestManager, int menuResId) {
        mValues = items;
        mListener = listener;
        this.requestManager = requestManager;
        this.menuResId = menuResId;
    }

    /**
     * Replaces, not appends. Starting from 0 items and given 15, it reports
     * notifyItemRangeInserted(0, 15); any earlier content leads to notifyDataSetChanged.
     */
    public void addItems(List<FeedItem> feedItemList) {
        int size = mValues.size();
        mValues.clear();
        mValues.addAll(feedItemList);
        if(size > 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(0, feedItemList.size());
        }
    }

    public int getSize() {
        return mValues.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound item for its click listeners. Empty texts become "" so
        // recycled rows lose stale text.
        holder.mItem = mValues.get(position);
        if (!TextUtils.isEmpty(holder.mItem.getSnippet().getTitle())) {
            holder.titleTextView.setText(holder.mItem.getSnippet().getTitle());
        } else {
            holder.titleTextView.setText("");
        }
        if (!TextUtils.isEmpty(holder.mItem.getSnippet().getChannelTitle())) {
            holder.userNameTextView.setText(holder.mItem.getSnippet().getChannelTitle());
        } else {
            holder.userNameTextView.setText("");
        }
        // Statistics may be null and is checked; the snippet and the content details must be
        // non-null.
        if (holder.mItem.getStatistics() != null &&
                !TextUtils.isEmpty(holder.mItem.getStatistics().getViewCount())) {
            holder.viewCountTextView.setText(String.format("%s views",
                    holder.mItem.getStatistics().getViewCount()));
        } else {
            holder.viewCountTextView.setText("");
        }
        // The rule order matters: "PT2H" gains "0M" from the hour rule and then "0S" from the "M$"
        // rule, ending as "2:0:0". "PT45S" gains "0M" from the T rule, ending as "0:45". A row
        // with no duration hides the view.
        if (!TextUtils.isEmpty(holder.mItem.getContentDetails().getDuration())) {
            holder.durationTextView.setVisibility(View.VISIBLE);
            // ISO 8601 duration to clock form: "PT4M13S" becomes "4:13" and "PT1H2M30S" becomes
            // "1:2:30". Parts are not zero-padded; a missing minutes or seconds part is filled with
            // 0 first, so "PT5M" becomes "5:0" and "PT1H5S" becomes "1:0:5".
            holder.durationTextView.setText(holder.mItem.getContentDetails().getDuration()
                    .replaceAll("H(?!\\d+M)", "H0M")
                    .replaceAll("M$", "M0S")
                    .replaceAll("T(?=\\d+S)", "T0M")
                    .replace("PT", "")
                    .replace("H", ":")
                    .replace("M", ":")
                    .replace("S", ""));
        } else {
            holder.durationTextView.setVisibility(View.GONE);
        }
        // Needs non-null thumbnails with a medium entry. With an empty URL, Glide.clear drops any
        // earlier request on the recycled view.
        if (!TextUtils.isEmpty(holder.mItem.getSnippet().getThumbnails().getMedium().getUrl())) {
            requestManager.load(holder.mItem.getSnippet().getThumbnails().getMedium().getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumbImageView);
        } else {
            Glide.clear(holder.thumbImageView);
        }
        // Rebound on each bind. The position comes from getAdapterPosition when the click happens,
        // which may be RecyclerView.NO_POSITION during a pending layout.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onClickItem(holder.mItem, holder.getAdapterPosition());
                }
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    showPopup(v, holder.mItem, holder.getAdapterPosition());
                }
            }
        });
        holder.moreButtonImageView.setImageResource(R.drawable.ic_more);
    }

    /**
     * Inflates menuResId into a popup anchored at the tapped view. The click result is the
     * listener's answer, or false with no listener. position was captured when the more button was
     * tapped.
     */
    private void showPopup(View v, final FeedItem feedItem, final int position) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuResId, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return mListener != null && mListener.onClickFeedMenu(item, feedItem, position);
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the live list; edits made through it need a separate notify call to show.
     */
    public List<FeedItem> getValues() {
        return mValues;
    }

    /**
     * onClickFeedMenu returns true when the menu item was handled.
     */
    public interface Callback {
        void onClickItem(FeedItem feedItem, int position);
        boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int position);
    }

    /**
     * Looks up every child view once per inflated row, so the item_list_video layout must supply
     * all these IDs; mItem changes on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView titleTextView;
        public final TextView userNameTextView;
        public final TextView viewCountTextView;
        public final TextView durationTextView;
        public final ImageView thumbImageView;
        public final View moreButton;
        public final ImageView moreButtonImageView;
        public FeedItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            userNameTextView = (TextView) view.findViewById(R.id.userNameTextView);
            viewCountTextView = (TextView) view.findViewById(R.id.viewCountTextView);
            durationTextView = (TextView) view.findViewById(R.id.durationTextView);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
            moreButton = view.findViewById(R.id.moreButton);
            moreButtonImageView = (ImageView) view.findViewById(R.id.moreButtonImageView);
        }
    }
}
