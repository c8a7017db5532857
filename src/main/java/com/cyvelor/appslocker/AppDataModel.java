/*
 * Owns one AppLiveData built from the Application, and building the model starts the background
 * app-list load.
 */
package com.cyvelor.appslocker;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class AppDataModel extends AndroidViewModel {
    private AppLiveData appLiveData;

    public AppLiveData getAppLiveData() {
        return appLiveData;
    }

    public AppDataModel(Application app) {
        super(app);
        appLiveData = new AppLiveData(app);
    }
}
