/*
 * Publishes a list of launchable activities, sorted by label and without this app's own package,
 * as LiveData. The constructor records the own package name and the PackageManager, then calls
 * loadAppInfo. loadAppInfo cancels any running LoadAppsTask and starts a new one on the thread
 * pool. The task queries launcher activities in doInBackground, pairs each label with its
 * ResolveInfo and sorts the pairs by label. In onPostExecute it sets the result on the LiveData
 * from the main thread.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import java.lang.ref.SoftReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppLiveData extends MutableLiveData<List<Pair<String, ResolveInfo>>> {
    private String selfPkgName;
    private PackageManager packageManager;

    public AppLiveData(Context ctx) {
        selfPkgName = ctx.getPackageName();
        packageManager = ctx.getPackageManager();

        loadAppInfo();
    }

    /**
     * Only the most recently started task is kept, and loadAppInfo cancels the previous one, so an
     * older, slower query cannot post its list after a newer one.
     */
    LoadAppsTask task;

    public void loadAppInfo() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }

        task = new LoadAppsTask(this, packageManager, selfPkgName);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class LoadAppsTask extends AsyncTask<Void, Void, List<Pair<String, ResolveInfo>> >
    {
        /**
         * Soft references let the task run without keeping the LiveData alive; if the LiveData has
         * been collected by the time the task finishes, the result is dropped.
         */
        private SoftReference<AppLiveData> appLiveDataRef;
        private SoftReference<PackageManager> packageManagerRef;
        private String selfPkgName;

        public LoadAppsTask(AppLiveData liveData, PackageManager packageManager, String selfPkgName) {
            appLiveDataRef = new SoftReference<>(liveData);
            packageManagerRef = new SoftReference<>(packageManager);
            this.selfPkgName = selfPkgName;
        }

        @Override
        protected List<Pair<String, ResolveInfo>> doInBackground(Void... v) {
            PackageManager pm = packageManagerRef.get();
            List<ResolveInfo> availableActivities = null;

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // If the PackageManager was collected, the query is skipped and an empty list is
            // published.
            if (pm != null)
                availableActivities = pm.queryIntentActivities(intent, 0);

            List<Pair<String, ResolveInfo>> apps;

            if (availableActivities == null) {
                // empty, not null
                apps = new ArrayList<Pair<String, ResolveInfo>>();
            } else {
                apps = new ArrayList<Pair<String, ResolveInfo>>(availableActivities.size());

                for (ResolveInfo pi : availableActivities) {
                    // ignore this app
                    String appName = pi.loadLabel(pm).toString();
                    // Keeps only entries whose package name is set and differs from selfPkgName;
                    // for example, this app's own launcher entry is left out so it cannot be
                    // listed for locking.
                    if (pi.activityInfo.packageName != null && !pi.activityInfo.packageName.equals(selfPkgName)) {
                        apps.add(new Pair<>(appName, pi));
                    }
                }

                // sort the apps by name
                Collections.sort(apps, new LocalStringComparer());
            }

            return apps;
        }

        @Override
        protected void onPostExecute(List<Pair<String, ResolveInfo>> res) {
            AppLiveData liveData = appLiveDataRef.get();
            // setValue is allowed here because onPostExecute runs on the main thread.
            if (liveData != null)
                liveData.setValue(res);
        }

        private class LocalStringComparer implements Comparator<Pair<String, ResolveInfo>> {
            @Override
            public int compare(final Pair<String, ResolveInfo> s1, final Pair<String, ResolveInfo> s2) {
                // entries without a name compare as equal
                if (s1.first == null || s2.first == null)
                    return 0;

                // locale-aware comparison, plain string order as fallback
                final Collator collator = Collator.getInstance(Locale.getDefault());
                if (collator != null)
                    return collator.compare(s1.first, s2.first);
                else
                    return s1.first.compareTo(s2.first);
            }
        }
    }
}
