/*
 * Shows category items in a RecyclerView, each row with a title and a thumbnail, and reports row
 * taps to a Callback. The adapter works directly on the list given to its constructor, and
 * addItems refills that list in place. onBindViewHolder fills the single row layout from the item
 * at the bound position.
 */
package com.pelririo.floatingplayer.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.youtube.category.CategoryItem;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * This is the caller's own list, kept by reference, so addItems also changes the list the
     * caller passed in.
     */
    private final List<CategoryItem> mValues;
    private final Callback mListener;
    private final RequestManager requestManager;

    public CategoryAdapter(List<CategoryItem> items, Callback listener, RequestManager requestManager) {
        mValues = items;
        mListener = listener;
        this.requestManager = requestManager;
    }

    /**
     * Replaces all contents rather than appending. If the adapter was empty, it reports a range
     * insert from 0; for example, 0 old items and 5 new ones give notifyItemRangeInserted(0, 5).
     * Otherwise old and new rows are not matched, so it requests a full rebind.
     */
    public void addItems(List<CategoryItem> categoryItemList) {
        int size = mValues.size();
        mValues.clear();
        mValues.addAll(categoryItemList);

        if (size > 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(0, categoryItemList.size());
        }
    }

    public int getSize() {
        return mValues.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // An empty title is set to "" rather than skipped, so a recycled row never keeps the
        // previous row's text.
        if (!TextUtils.isEmpty(holder.mItem.getSnippet().getTitle()))
            holder.titleTextView.setText(holder.mItem.getSnippet().getTitle());
        else
            holder.titleTextView.setText("");

        // Loads whatever getCustomThumbResId returns, with disk caching turned off.
        requestManager
                .load(holder.mItem.getSnippet().getCustomThumbResId())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .crossFade()
                .into(holder.thumbImageView);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it follows later moves; it can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                if (null != mListener)
                    mListener.onClickItem(holder.mItem, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView titleTextView;
        public final ImageView thumbImageView;
        public CategoryItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
        }
    }

    public interface Callback {
        void onClickItem(CategoryItem categoryItem, int position);
    }
}
