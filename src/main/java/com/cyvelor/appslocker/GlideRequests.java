/*
 * Acts as the app's Glide request manager, handing out GlideRequest builders in place of plain
 * RequestBuilder. Every builder is created in as. The asBitmap, asDrawable, asFile, asGif,
 * download and load overrides call the superclass and narrow the result with a cast. Default
 * options given to setDefaultRequestOptions reach setRequestOptions, which always stores them as
 * AppRequestOptions so later option handling meets a single type.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Request manager whose factory methods all return GlideRequest. The casts in asBitmap, asDrawable,
 * asFile, asGif, download, downloadOnly, load(Object)
 * and the load overloads hold only while the superclass builds its requests through as, which is
 * overridden below.
 */
public class GlideRequests extends RequestManager {

    /**
     * Lifecycle pauses and resumes this manager's requests with its host, and treeNode links it to
     * the managers of child fragments.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                               @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Options that are not already the app's own type are wrapped in it before being stored.
    @SuppressWarnings("unchecked")
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that already have the app's type are stored as given, with nothing copied.
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            // Otherwise an empty AppRequestOptions takes in every option set on toSet, so nothing
            // is lost by the rewrap.
            super.setRequestOptions(new AppRequestOptions().apply(toSet));
        }
    }

    /**
     * The listener is added to each request this manager starts afterwards. The method returns
     * this manager so calls can be chained.
     */
    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    /**
     * Synchronized on this manager, so it does not interleave with setDefaultRequestOptions or with
     * other synchronized methods of the same instance.
     */
    @NonNull
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // The only place this manager constructs GlideRequest builders. Fields glide and context
        // are passed through to the four-argument constructor unchanged.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Decodes to Bitmap. For an animated source that means a single frame.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (com.cyvelor.appslocker.GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * Base for every load overload below, which each amount to asDrawable().load(model).
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> asFile() {
        return (com.cyvelor.appslocker.GlideRequest<File>) super.asFile();
    }

    /**
     * Decodes only GIF sources, and any other source makes the load fail.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (com.cyvelor.appslocker.GlideRequest<GifDrawable>) super.asGif();
    }

    /**
     * asFile with download-only options: it fetches the model's source to the cache and yields the
     * cached file.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (com.cyvelor.appslocker.GlideRequest<File>) super.download(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> downloadOnly() {
        return (com.cyvelor.appslocker.GlideRequest<File>) super.downloadOnly();
    }

    /**
     * Bitmap, Drawable and byte array models need no fetch, so only their decoding and caching
     * options apply.
     */
    @CheckResult
    @Override
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.load(bitmap);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.load(drawable);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.load(uri);
    }

    @SuppressWarnings("deprecation")
    @CheckResult
    @Override
    @NonNull
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * Any model type a registered loader can handle, with the match checked when the load runs.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.load(model);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.load(string);
    }

    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.load(url);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (com.cyvelor.appslocker.GlideRequest<Drawable>) super.load(model);
    }

    /**
     * Replaces the defaults outright, whereas applyDefaultRequestOptions merges into them.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.setDefaultRequestOptions((RequestOptions) options);
    }
}
