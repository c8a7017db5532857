package com.cyvelor.appslocker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The factory is built with the context Glide passes in; ApplicationInfo and Drawable are
        // the two classes given to prepend.
        registry.prepend(ApplicationInfo.class, Drawable.class, new AppIconLoaderFactory(context));
    }
}
