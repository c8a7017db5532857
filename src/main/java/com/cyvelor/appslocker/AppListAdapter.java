/*
 * Shows installed apps in a RecyclerView with a lock switch on each row, optionally headed by a
 * rate-the-app prompt row. The caller's list of (label, ResolveInfo) pairs is kept in allApps.
 * applyFilter rebuilds filteredApps from it whenever the filter, the data or the prompt flag
 * changes, and every adapter callback indexes filteredApps. Lock state is read from and written to
 * LockedAppsStore, so toggleLock and onBindViewHolder agree on it. The rate row is a sentinel pair
 * holding RATE_APP_KEY and a null ResolveInfo; its buttons call back through RateViewHolder into
 * the onRate methods, which record the answer in AppSettings.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.skins.SkinSettings;
import com.cyvelor.common.widget.OnItemClickListener;
import com.cyvelor.common.widget.SwitchButton;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Label of the sentinel pair for the rate row; getItemViewType recognises that row by an exact
     * match on this string.
     */
    private static final String RATE_APP_KEY = "com.cyvelor.applocker.RATE_APP_NAME";

    /**
     * Rows as displayed: the matching entries from allApps, plus the sentinel at index 0 when
     * showRateItem is set. Every position passed to a method refers to this list.
     */
    List<Pair<String, ResolveInfo>> filteredApps = new ArrayList<>();
    /**
     * Holds the list passed in by reference rather than a copy, so release clearing it also
     * empties the caller's list.
     */
    List<Pair<String, ResolveInfo>> allApps;
    /**
     * Held softly so the adapter does not keep the context alive; methods that need it return
     * early, or return false, once get() yields null.
     */
    SoftReference<Context> contextRef;
    OnItemClickListener itemClickListener;
    String filterText = null;

    boolean showRateItem = false;

    public AppListAdapter(@NonNull List<Pair<String, ResolveInfo>> data, Context context, OnItemClickListener onItemClickListener, boolean showRateItem) {
        contextRef = new SoftReference<>(context);
        itemClickListener = onItemClickListener;
        allApps = data;
        this.showRateItem = showRateItem;
        applyFilter();
    }

    /**
     * Matching is a case-insensitive substring test using Locale.ROOT; for example, filter "cam"
     * keeps a row labelled "Camera". While a filter is set, rows with an empty label are dropped;
     * with a null or empty filter they are kept. This method does not notify the RecyclerView.
     */
    private void applyFilter() {
        filteredApps.clear();
        if (!TextUtils.isEmpty(filterText)) {
            for (Pair<String, ResolveInfo> data : allApps) {
                if (!TextUtils.isEmpty(data.first)) {
                    if (data.first.toLowerCase(Locale.ROOT).indexOf(filterText.toLowerCase(Locale.ROOT)) >= 0) {
                        filteredApps.add(data);
                    }
                }
            }
        } else {
            for (Pair<String, ResolveInfo> data : allApps)
                filteredApps.add(data);
        }
        // The sentinel is added after filtering, so it shows even when no app matches, and it is
        // never filtered out itself.
        if (showRateItem) {
            // The rate prompt is shown as the first row
            filteredApps.add(0, new Pair<>(RATE_APP_KEY, null));
        }
    }

    @Override
    public int getItemCount() {
        return filteredApps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the rate row and type 1 is every app row; a null label also counts as an app
        // row.
        if (filteredApps.get(position).first == null || !filteredApps.get(position).first.equals(RATE_APP_KEY)) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getPackageNameAt(int position) {
        // Returns null for the rate row, whose ResolveInfo is null.
        if (filteredApps.get(position).second == null) return null;
        else
            return filteredApps.get(position).second.activityInfo.applicationInfo.packageName;
    }

    /**
     * A "later" answer only adds one to the stored main-screen entry count; the review prompt is
     * not disabled here.
     */
    void onRateLater() {
        Context context = contextRef.get();
        if (context == null) return;
        AppSettings.setEnterMainCount(context, AppSettings.getEnterMainCount(context) + 1);
    }

    /**
     * Stores the review prompt as disabled.
     */
    void onRateNo() {
        Context context = contextRef.get();
        if (context == null) return;
        AppSettings.setPromptReviewEnabled(context, false);
    }

    void onRateNow() {
        Context context = contextRef.get();
        if (context == null) return;
        CommonUtilities.openAppRating(context);
        AppSettings.setPromptReviewEnabled(context, false);
    }

    /**
     * Drops the listener and empties both lists, so no rows show until updateApps supplies a new
     * list.
     */
    public void release() {
        itemClickListener = null;
        filterText = null;
        allApps.clear();
        filteredApps.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Context context = contextRef.get();
        if (context == null) return;

        // Only app rows are bound, because the rate row's layout takes no data.
        if (getItemViewType(position) != 0) {
            final AppViewHolder appHolder = (AppViewHolder) holder;
            final Pair<String, ResolveInfo> appInfo = filteredApps.get(position);
            final String packageName = appInfo.second.activityInfo.applicationInfo.packageName;

            appHolder.name.setText(appInfo.first);
            appHolder.name.setTextColor(SkinSettings.getListTextColor(context, SkinSettings.SKIN_BLACK));
            Glide.with(context).load(appInfo.second.activityInfo.applicationInfo).into(appHolder.icon);
            // The switch is set in both cases because a recycled holder keeps the previous row's
            // checked state.
            if (LockedAppsStore.isAppLocked(context, packageName)) {
                appHolder.lockSwitch.setChecked(true);
            } else {
                appHolder.lockSwitch.setChecked(false);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 from getItemViewType gets the rate layout, wired back to this adapter; any
        // other type gets an app row.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rate_us, parent, false);
            return new RateViewHolder(itemView, this);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.apps_locker_list_item, parent, false);

            return new AppViewHolder(itemView, itemClickListener);
        }
    }

    /**
     * Unlike updateApps and setFilter, hideRateItem and showRateItem notify the RecyclerView
     * themselves, since adding or removing the sentinel shifts every position by one.
     */
    void hideRateItem() {
        showRateItem = false;
        applyFilter();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list by reference and refilters without notifying, so the rows redraw only
     * after a notify call.
     */
    public void updateApps(List<Pair<String, ResolveInfo>> data) {
        allApps = data;
        applyFilter();
    }

    /**
     * A null or empty filter shows all apps.
     */
    public void setFilter(String filter) {
        filterText = filter;
        applyFilter();
    }

    public void showRateItem() {
        showRateItem = true;
        applyFilter();
        notifyDataSetChanged();
    }

    /**
     * Returns the new locked state. False is also returned when the context is gone or the row
     * holds no app (the rate row), so false does not always mean unlocked.
     */
    public boolean toggleLock(int position) {
        final Context context = contextRef.get();
        if (context == null) return false;

        if (filteredApps.get(position).second == null) return false;

        final String packageName = filteredApps.get(position).second.activityInfo.applicationInfo.packageName;
        boolean locked = true;
        // Flips the stored state: a locked package is removed from the store, any other package is
        // added, and the new state is returned.
        if (LockedAppsStore.isAppLocked(context, packageName)) {
            locked = false;
            LockedAppsStore.removeLockedApp(context, packageName);
        } else {
            LockedAppsStore.addLockedApp(context, packageName);
        }

        // Rebinds just this row so its switch reflects the store.
        notifyItemChanged(position);

        return locked;
    }

    /**
     * Holds the adapter softly and handles all three prompt buttons, hiding the rate row before
     * recording the chosen answer.
     */
    private static class RateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SoftReference<AppListAdapter> adapterRef;

        RateViewHolder(@NonNull View itemView, AppListAdapter adapter) {
            super(itemView);
            adapterRef = new SoftReference<>(adapter);

            itemView.findViewById(R.id.tv_action).setOnClickListener(this);
            itemView.findViewById(R.id.tv_maybe_later).setOnClickListener(this);
            itemView.findViewById(R.id.tv_no_thanks).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AppListAdapter adapter = adapterRef.get();
            if (adapter == null) return;

            // Hiding happens before the switch, so the row goes away whichever button was pressed;
            // an unmatched id only hides it.
            adapter.hideRateItem();
            switch (v.getId()) {
                case R.id.tv_action:
                    adapter.onRateNow();
                    break;
                case R.id.tv_no_thanks:
                    adapter.onRateNo();
                    break;
                case R.id.tv_maybe_later:
                    adapter.onRateLater();
                    break;
            }
        }
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView name;
        public SwitchButton lockSwitch;
        OnItemClickListener clickListener;

        AppViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);

            this.icon = itemView.findViewById(R.id.app_icon);
            this.name = itemView.findViewById(R.id.app_name);
            this.lockSwitch = itemView.findViewById(R.id.lock_check_box);
            clickListener = listener;

            itemView.setOnClickListener(this);
            itemView.setBackgroundResource(R.drawable.list_selector);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Clicks are ignored while the holder is not bound to a position (NO_POSITION).
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    clickListener.onItemClick(v, pos);
            }
        }
    }
}
