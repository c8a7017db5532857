/*
 * Supplies a RecyclerView with one row per pattern-lock button style. Each row shows the style's
 * normal-state image, loaded with Glide. A focus overlay appears on the row whose position matches
 * the saved style index. Clicks pass the row view and its adapter position to the listener given
 * at construction.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvelor.common.widget.OnItemClickListener;
import com.cyvelor.patternlock.PatternLockSettings;

import java.util.List;

public class PatternButtonStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    OnItemClickListener mListener;
    List<PatternLockSettings.PatternLockResourceIds> mItems = null;

    public PatternButtonStyleAdapter(Context context, OnItemClickListener listener) {
        super();
        // The item count and order come from this list, which is read once here.
        mItems = PatternLockSettings.getPatternData();
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pattern_button_style, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        PatternLockSettings.PatternLockResourceIds resIds = mItems.get(position);
        // Glide loads the image asynchronously into the recycled view, replacing the picture left
        // from the row's previous binding.
        Glide.with(mContext)
                .load(resIds.normal)
                .into(holder.mButtonImage);
        // The selected index is read from settings on every bind, so after a new style is saved
        // the highlight moves only when rows are rebound. INVISIBLE keeps the overlay's space, so
        // rows don't change size.
        int index = PatternLockSettings.getPatternLockButtonIndex(mContext);
        if (index == position) {
            holder.mButtonFocus.setVisibility(View.VISIBLE);
        } else {
            holder.mButtonFocus.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView mButtonImage;
        public AppCompatImageView mButtonFocus;
        OnItemClickListener mItemClickListener;

        ViewHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            mButtonImage = itemView.findViewById(R.id.button_image);
            mButtonFocus = itemView.findViewById(R.id.button_focus);
            mItemClickListener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Uses the holder's current adapter position at click time rather than the
                // position it was last bound with.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
