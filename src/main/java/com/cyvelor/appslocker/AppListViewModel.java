/*
 * Holds one InstalledAppsLiveData per view model, built from the application context so the list
 * survives activity recreation.
 */
package com.cyvelor.appslocker;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class AppListViewModel extends AndroidViewModel {
    private InstalledAppsLiveData appList;

    public AppListViewModel(@NonNull Application application) {
        super(application);
        appList = new InstalledAppsLiveData(application);
    }

    /**
     * Returns the same instance on every call; nothing is loaded until a caller invokes
     * loadInstalledApps on it.
     */
    public InstalledAppsLiveData getAppList() {
        return appList;
    }
}
