/*
 * Lets Glide load ApplicationInfo models as drawables: the factory builds an AppIconModelLoader,
 * and that loader pairs each request with an AppIconFetcher and a cache key built from the same
 * ApplicationInfo. Width, height and options are not used in building the load, and the loader
 * claims every ApplicationInfo it is offered.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public class AppIconLoaderFactory implements ModelLoaderFactory<ApplicationInfo, Drawable> {

    private final Context context;

    AppIconLoaderFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ModelLoader<ApplicationInfo, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new AppIconModelLoader(context);
    }

    @Override
    public void teardown() {
    }

    static class AppIconModelLoader implements ModelLoader<ApplicationInfo, Drawable> {

        private final Context context;

        public AppIconModelLoader(Context context) {
            this.context = context;
        }

        @Nullable
        @Override
        public ModelLoader.LoadData<Drawable> buildLoadData(
                @NonNull final ApplicationInfo appInfo,
                final int width,
                final int height,
                @NonNull final Options options) {
            // ObjectKey wraps the ApplicationInfo object itself, so whether two requests share a
            // cached result depends on that object's equals and hashCode.
            return new ModelLoader.LoadData<>(
                    new ObjectKey(appInfo),
                    new AppIconFetcher(context, appInfo)
            );
        }

        @Override
        public boolean handles(@NonNull ApplicationInfo appInfo) {
            // Accepting every model means Glide never skips this loader for an ApplicationInfo it
            // is offered.
            return true;
        }
    }
}
