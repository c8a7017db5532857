/*
 * Binds the app list to rows that show a label, an icon and a lock indicator, and turns row clicks
 * into position callbacks. The lock state shown is read from AppsLockerSettings at bind time.
 * toggleLockState flips it in the same store and calls notifyItemChanged, so the row rebinds with
 * the new image. Glide loads each icon from the entry's ApplicationInfo.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvelor.common.skins.SkinSettings;
import com.cyvelor.common.widget.OnItemClickListener;

import java.util.List;

public class AppsLockerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Pair<String, ResolveInfo> > mApps;

    Context context;
    OnItemClickListener mListener;

    public AppsLockerAdapter(List<Pair<String, ResolveInfo> > apps, Context context, OnItemClickListener listener) {
        this.context = context;
        mListener = listener;
        mApps = apps;
    }

    /**
     * Only swaps the reference and calls no notify method, so the caller must refresh the view
     * itself.
     */
    public void setData(List<Pair<String, ResolveInfo> > apps) {
        mApps = apps;
    }

    // ViewHolder pattern
    private static class AppItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView mName;
        public ImageView mCheckBox;
        public ImageView mIcon;
        OnItemClickListener mItemClickListener;

        AppItemHolder(View view, OnItemClickListener listener) {
            super(view);
            mIcon = view.findViewById(R.id.app_icon);
            mName = view.findViewById(R.id.app_name);
            mCheckBox = view.findViewById(R.id.lock_check_box);

            mItemClickListener = listener;
            view.setOnClickListener(this);
            view.setBackgroundResource(R.drawable.list_selector);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives NO_POSITION while the row is being removed or before
                // layout, and such clicks are dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    mItemClickListener.onItemClick(view, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so its layout params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_locker_list_item, parent, false);
        return new AppItemHolder(itemView, mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppItemHolder appHolder = (AppItemHolder)holder;
        Pair<String, ResolveInfo> p = mApps.get(position);
        String appName = p.first;
        String appPackage = p.second.activityInfo.applicationInfo.packageName;

        appHolder.mName.setText(appName);
        appHolder.mName.setTextColor(SkinSettings.getListTextColor(context, SkinSettings.SKIN_BLACK));
        // async loading
        Glide.with(context).load(p.second.activityInfo.applicationInfo).into(appHolder.mIcon);

        // The lock state is looked up by package name, so every launcher entry of one package
        // shows the same state.
        if (AppsLockerSettings.isAppLocked(context, appPackage))
            appHolder.mCheckBox.setImageResource(R.drawable.check_box_lock);
        else
            appHolder.mCheckBox.setImageResource(R.drawable.check_box_unlock);
    }

    /**
     * Returns null for an entry without a label, the same rule toggleLockState uses.
     */
    public String getCurrentPkgName(int position) {
        if (mApps.get(position).first == null)
            return null;

        return mApps.get(position).second.activityInfo.applicationInfo.packageName;
    }
    // release all the objects referenced by this, prepare for being used by gc
    public void release() {
        // Clears the list object that was passed in, so the caller's reference also sees it empty;
        // binding or toggling after this would fail.
        context = null;
        mListener = null;
        mApps.clear();
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }


    // return is locked
    public boolean toggleLockState(int position) {
        // an entry without a name is not an app
        if (mApps.get(position).first == null)
            return false;

        String appPackage = mApps.get(position).second.activityInfo.applicationInfo.packageName;

        // Returns true only when this call added the lock: an unlocked package becomes locked and
        // gives true, and a locked one is removed and gives false.
        boolean locked = false;
        if (AppsLockerSettings.isAppLocked(context, appPackage))
            AppsLockerSettings.removeAppForLock(context, appPackage);
        else {
            AppsLockerSettings.addAppForLock(context, appPackage);
            locked = true;
        }

        // Only this row is refreshed, even when other rows share the package.
        notifyItemChanged(position);
        return locked;
    }
}
