/*
 * Shows a sequence of guide pages in a RecyclerView, one guid_item image per drawable resource id
 * in the list given through setIntegers. Only the last page gets a click listener, which reports
 * its position to the listener set through setItemClickListener.
 */
package com.brirerel.rongledai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirerel.rongledai.R;

import java.util.ArrayList;

public class GuidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional; clicks are ignored while it is null.
     */
    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ArrayList<Integer> getIntegers() {
        return mIntegers;
    }

    private ArrayList<Integer> mIntegers;
    private Context mContext;

    public GuidAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the list reference without notifying the adapter, so the caller must set it before
     * the first layout or call a notify method afterwards.
     */
    public void setIntegers(ArrayList<Integer> integers) {
        mIntegers = integers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.guid_item, parent, false);
        return new GuidAdapter.ViewHolder(inflate);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.guide_img);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        GuidAdapter.ViewHolder viewHolder = (GuidAdapter.ViewHolder) holder;
        // Each list value must be a drawable resource id.
        viewHolder.mImageView.setImageResource(mIntegers.get(position));
        // only the last guide page reacts to clicks
        if (position == mIntegers.size() - 1) {
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        } else {
            // Clearing the listener matters because holders are recycled: a view that once showed
            // the last page would otherwise keep firing clicks for it.
            viewHolder.mImageView.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound before setIntegers is called.
        if (mIntegers == null) {
            return 0;
        }
        return mIntegers.size();
    }
}
