/*
 * Lets Glide load a Drawable from an ApplicationInfo. The factory builds a DrawableModelLoader,
 * and that loader's load data keys each request on the ApplicationInfo and hands the actual
 * fetching to AppIconFetcher. Both hold the context given to the factory.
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

public class DrawableModelLoaderFactory implements ModelLoaderFactory<ApplicationInfo, Drawable> {
    private final Context mContext;

    DrawableModelLoaderFactory(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ModelLoader<ApplicationInfo, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new DrawableModelLoader(mContext);
    }

    @Override
    public void teardown() {}

    static class DrawableModelLoader implements ModelLoader<ApplicationInfo, Drawable> {
        private final Context mContext;
        public DrawableModelLoader(Context context) {
            mContext = context;
        }

        @Nullable
        @Override
        public LoadData<Drawable> buildLoadData(@NonNull ApplicationInfo applicationInfo, int width, int height, @NonNull Options options) {
            // The cache key is an ObjectKey over the ApplicationInfo, so cache reuse depends on
            // that object's equals and hashCode; width, height and options are not used.
            return new LoadData<>(new ObjectKey(applicationInfo), new AppIconFetcher(mContext, applicationInfo));
        }

        @Override
        public boolean handles(@NonNull ApplicationInfo applicationInfo) {
            return true;
        }
    }
}
