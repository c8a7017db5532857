/*
 * Supplies Glide with an installed app's icon: loadData asks the package manager for the icon of
 * the ApplicationInfo given at construction and hands it straight to the callback on the calling
 * thread. It reports a local source and does nothing on cleanup or cancel, since no stream or
 * pending job is opened.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

public class AppIconFetcher implements DataFetcher<Drawable> {

    private final ApplicationInfo appInfo;
    private final Context context;

    public AppIconFetcher(Context context, ApplicationInfo appInfo) {
        this.appInfo = appInfo;
        this.context = context;
    }


    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(
            @NonNull final Priority priority,
            @NonNull final DataFetcher.DataCallback<? super Drawable> callback) {
        // Exceptions from this call are not caught, so they propagate out of loadData instead of
        // reaching callback.onLoadFailed.
        Drawable drawable = context.getPackageManager().getApplicationIcon(appInfo);
        callback.onDataReady(drawable);
    }
}
