/*
 * Lists the number lock button styles supplied by PatternLockSettings and marks the style whose
 * index is saved as selected. Each bind loads the style's normal image with Glide and compares its
 * position with the stored index, read fresh from settings. The adapter keeps no selection of its
 * own, so the mark moves only after the affected rows are rebound. Taps are forwarded to the
 * OnItemClickListener with the holder's adapter position.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvelor.common.widget.OnItemClickListener;
import com.cyvelor.patternlock.PatternLockSettings;

import java.util.List;

/**
 * Grid of number lock styles. Only the item at the saved selected index shows its focus mark.
 */
public class NumberButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<PatternLockSettings.NumLockResourceIds> items = PatternLockSettings.getNumData();
    Context context;
    OnItemClickListener clickListener;

    public NumberButtonAdapter(Context context, OnItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PatternButtonViewHolder patternBtnHolder = (PatternButtonViewHolder) holder;
        final PatternLockSettings.NumLockResourceIds pb = items.get(position);
        // DiskCacheStrategy.NONE makes Glide skip its disk cache for these images.
        Glide.with(context).load(pb.normal).diskCacheStrategy(DiskCacheStrategy.NONE).into(patternBtnHolder.icon);
        // Reading the index on every bind lets a notify call alone move the focus mark after a new
        // selection is saved.
        if (PatternLockSettings.getNumLockButtonIndex(context) == position)
            patternBtnHolder.focusMark.setVisibility(View.VISIBLE);
        else
            patternBtnHolder.focusMark.setVisibility(View.INVISIBLE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pattern_button_style, parent, false);

        return new PatternButtonViewHolder(itemView, clickListener);
    }

    private static class PatternButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView icon, focusMark;
        OnItemClickListener clickListener;

        PatternButtonViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);

            icon = itemView.findViewById(R.id.button_image);
            focusMark = itemView.findViewById(R.id.button_focus);
            clickListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The position is passed unchanged and is NO_POSITION (-1) when the holder no
                // longer maps to an item.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
