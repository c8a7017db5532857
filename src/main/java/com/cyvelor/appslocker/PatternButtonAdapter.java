/*
 * Lists the pattern lock button styles from PatternLockSettings and shows the focus mark only on
 * the style whose index is saved in settings. The saved index is read on every bind, so a new
 * selection shows once the affected rows are rebound. Taps go to the listener with the holder's
 * adapter position. Images load through Glide with its default caching.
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

public class PatternButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<PatternLockSettings.PatternLockResourceIds> items = PatternLockSettings.getPatternData();
    Context context;
    OnItemClickListener listener;

    public PatternButtonAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PatternButtonViewHolder h = (PatternButtonViewHolder) holder;
        PatternLockSettings.PatternLockResourceIds item = items.get(position);
        Glide.with(context)
                .load(item.normal)
                .into(h.icon);

        // Compared with the bind position, so a saved index outside the list marks no item.
        int idx = PatternLockSettings.getPatternLockButtonIndex(context);

        if (idx == position) {
            h.focus.setVisibility(View.VISIBLE);
        } else {
            h.focus.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pattern_button_style, parent, false);

        return new PatternButtonViewHolder(view, listener);
    }

    private static class PatternButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView icon;
        public AppCompatImageView focus;
        OnItemClickListener listener;

        PatternButtonViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);

            icon = itemView.findViewById(R.id.button_image);
            focus = itemView.findViewById(R.id.button_focus);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }

    }

}
