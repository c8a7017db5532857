/*
 * Static shortcuts onto Glide's global instance: getting it, configuring or replacing it, tearing
 * it down, finding cache directories, and getting request managers bound to an activity, fragment,
 * view or context. The request-manager methods cast the result of Glide.with to GlideRequests, so
 * they throw ClassCastException unless Glide is configured to create that type.
 */
package com.cyvelor.appslocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Final helper class for Glide.
 */
public final class GlideUtils {

    /**
     * Private so no instance can be made; every member is static.
     */
    private GlideUtils() {
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        // Glide's default cache directory, or null when it cannot be located.
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getCacheFileFor(@NonNull Context context, @NonNull String key) {
        // key is used as the cache directory name, giving a subdirectory of the app's cache
        // directory, or null when that cannot be located.
        return Glide.getPhotoCacheDir(context, key);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
        // The configuration in builder affects only requests made after this call.
        Glide.init(context, builder);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    @Deprecated
    public static void setGlideInstance(Glide glide) {
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void clearGlideInstance() {
        // Drops the global instance so the next Glide.get builds a fresh one.
        Glide.tearDown();
    }

    @NonNull
    public static GlideRequests requestManagerForActivity(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @Deprecated()
    @NonNull
    public static GlideRequests requestManagerForFragment(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests requestManagerForContext(@NonNull Context context) {
        // For an activity context Glide follows that activity's lifecycle; other contexts get the
        // application-wide request manager.
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests requestManagerForView(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }

    @NonNull
    public static GlideRequests requestManagerForSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests requestManagerForSupportActivity(@NonNull FragmentActivity fragmentActivity) {
        return (GlideRequests) Glide.with(fragmentActivity);
    }

}
