/*
 * Publishes a list of launcher activities, each paired with its display label, leaving out this
 * app's own package and sorted by label. loadInstalledApps cancels any running LoadAppsTask and
 * starts a new one on the shared thread pool. The task queries the package manager in the
 * background and sorts the result, and onPostExecute sets the value on the main thread. The task
 * reaches the live data and package manager only through soft references, so a collected target
 * yields an empty list or no update at all.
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

public class InstalledAppsLiveData extends MutableLiveData<List<Pair<String, ResolveInfo>>> {
    private String ownPackage;
    private PackageManager packageManager;
    LoadAppsTask loadTask;

    public InstalledAppsLiveData(Context context) {
        ownPackage = context.getPackageName();
        packageManager = context.getPackageManager();
    }

    /**
     * A second call while a load is running cancels the earlier task, and a cancelled AsyncTask
     * skips onPostExecute, so only the newest result reaches observers.
     */
    public void loadInstalledApps() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadAppsTask(this, packageManager, ownPackage);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class LoadAppsTask extends AsyncTask<Void, Void, List<Pair<String, ResolveInfo>>> {
        private SoftReference<InstalledAppsLiveData> liveDataRef;
        private SoftReference<PackageManager> packageManagerRef;
        private String ownPackage;

        public LoadAppsTask(InstalledAppsLiveData liveData, PackageManager packageManager, String ownPackageName) {
            liveDataRef = new SoftReference<InstalledAppsLiveData>(liveData);
            packageManagerRef = new SoftReference<>(packageManager);
            ownPackage = ownPackageName;
        }

        @Override
        protected List<Pair<String, ResolveInfo>> doInBackground(Void... voids) {
            // If the package manager has been collected, pm is null and packages stays null, so an
            // empty list is published instead of failing.
            PackageManager pm = packageManagerRef.get();

            List<ResolveInfo> packages = null;
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (pm != null) {
                packages = pm.queryIntentActivities(mainIntent, 0);
            }

            List<Pair<String, ResolveInfo>> installedApps;
            if (packages == null) {
                installedApps = new ArrayList<Pair<String, ResolveInfo>>();
            } else {
                installedApps = new ArrayList<Pair<String, ResolveInfo>>(packages.size());
                for (ResolveInfo app : packages) {
                    final String appName = app.loadLabel(pm).toString();
                    final String pkgName = app.activityInfo.packageName;
                    // Entries with no package name or belonging to this app are dropped; several
                    // launcher activities from one package each keep their own entry.
                    if (pkgName != null && !pkgName.equals(ownPackage)) {
                        installedApps.add(new Pair<String, ResolveInfo>(appName, app));
                    }
                }

                Collections.sort(installedApps, new LabelComparator());
            }
            return installedApps;
        }

        @Override
        protected void onPostExecute(List<Pair<String, ResolveInfo>> pairs) {
            InstalledAppsLiveData liveData = liveDataRef.get();
            if (liveData != null) {
                liveData.setValue(pairs);
            }
        }

        private class LabelComparator implements Comparator<Pair<String, ResolveInfo>> {
            @Override
            public int compare(Pair<String, ResolveInfo> lhs, Pair<String, ResolveInfo> rhs) {
                // A null label compares as equal to everything.
                if (lhs.first == null || rhs.first == null) {
                    return 0;
                }
                // Locale-aware collation orders labels the way the user's language expects. The
                // compareTo fallback orders by UTF-16 code units, so every uppercase letter sorts
                // before every lowercase one.
                Collator collator = Collator.getInstance(Locale.getDefault());
                if (collator != null)
                    return collator.compare(lhs.first, rhs.first);
                return lhs.first.compareTo(rhs.first);
            }
        }
    }
}
