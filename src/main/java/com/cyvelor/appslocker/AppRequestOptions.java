/*
 * Gives Glide request options a fluent API that keeps its own type: each override calls the
 * RequestOptions method and casts the result back, and each static ...Of factory starts from a new
 * instance with one setting applied. Six ...OptionsShared methods build an instance on first call,
 * keep it in a static field and return that same object afterwards. Because those instances are
 * auto-cloned, chaining onto them yields copies and the stored defaults stay as built. Calls chain
 * freely, for example priorityOf(Priority.HIGH).centerCrop().override(64).
 */
package com.cyvelor.appslocker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Extension of {@link RequestOptions} whose methods return this type,
 * with static factories and shared, locked instances of common options.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Each stays null until its ...OptionsShared method first runs, then keeps that instance for
     * later calls.
     */
    private static AppRequestOptions fitCenterOptions;
    private static AppRequestOptions centerInsideOptions;
    private static AppRequestOptions centerCropOptions;
    private static AppRequestOptions circleCropOptions;
    private static AppRequestOptions noTransformationOptions;
    private static AppRequestOptions noAnimationOptions;

    @CheckResult
    @NonNull
    public static AppRequestOptions circleCropOptionsShared() {
        // Only the first call constructs; every later call returns the same cached object.
        if (circleCropOptions == null) {
            circleCropOptions =
                    new AppRequestOptions()
                            .circleCrop()
                            .autoClone();
        }
        return circleCropOptions;
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions opacityOf(
            @FloatRange(from = 0, to = 1) float value) {
        // Sets Glide's size multiplier: with 0.5 and a 200x100 target the image is loaded at
        // 100x50; Glide rejects values outside 0 to 1 with IllegalArgumentException.
        return new AppRequestOptions().sizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions skipMemoryCacheOf(boolean skip) {
        // true keeps the result out of the memory cache only; disk caching is chosen separately
        // through diskCacheStrategyOf.
        return new AppRequestOptions().skipMemoryCache(skip);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions decodeTypeOf(@NonNull Class<?> clazz) {
        // Fixes the resource class Glide decodes into, for example Bitmap.class.
        return new AppRequestOptions().decode(clazz);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions timeoutOf(
            @IntRange(from = 0) int value) {
        // The non-negative range is checked by lint only; value reaches timeout unchanged at run
        // time.
        return new AppRequestOptions().timeout(value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions diskCacheStrategyOf(
            @NonNull DiskCacheStrategy strategy) {
        return new AppRequestOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        // Decides how a larger source is scaled down toward the requested size while decoding.
        return new AppRequestOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        // Format used when Glide writes transformed bitmaps to the disk cache.
        return new AppRequestOptions().encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions encodeQualityOf(@IntRange(from = 0, to = 100) int value) {
        // Quality from 0 to 100 for that same disk-cache encoding.
        return new AppRequestOptions().encodeQuality(value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions errorResourceOf(
            @DrawableRes int errorResourceId) {
        // Shown when the load fails; setting the resource form clears a previously set error
        // drawable, and the drawable form clears the resource.
        return new AppRequestOptions().error(errorResourceId);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions errorDrawableOf(@Nullable Drawable errorDrawable) {
        return new AppRequestOptions().error(errorDrawable);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions fitCenterOptionsShared() {
        if (fitCenterOptions == null) {
            fitCenterOptions =
                    new AppRequestOptions()
                            .fitCenter()
                            .autoClone();
        }
        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions decodeFormatOf(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        // Bitmap config preference, for example PREFER_RGB_565 uses two bytes per pixel instead of
        // four for ARGB_8888.
        return new AppRequestOptions().format(format);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions frameOf(
            @IntRange(from = 0) long value) {
        // Frame time in microseconds for video sources: 1000000 asks for the frame near the
        // one-second mark.
        return new AppRequestOptions().frame(value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions noAnimationOptionsShared() {
        if (noAnimationOptions == null) {
            noAnimationOptions =
                    new AppRequestOptions().dontAnimate().autoClone();
        }
        return noAnimationOptions;
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions noTransformationOptionsShared() {
        if (noTransformationOptions == null) {
            noTransformationOptions =
                    new AppRequestOptions().dontTransform().autoClone();
        }
        return noTransformationOptions;
    }

    @CheckResult
    @NonNull
    public static <T> AppRequestOptions optionOf(
            @NonNull Option<T> option, @NonNull T value) {
        // Stores value under option in the request's Options, which also feed into the resource
        // cache key.
        return new AppRequestOptions().set(option, value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions overrideOf(int value) {
        // One value sets both sides: overrideOf(96) loads at 96x96 regardless of the target view's
        // size.
        return new AppRequestOptions().override(value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions overrideSizeOf(int width, int height) {
        return new AppRequestOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions placeholderResourceOf(
            @DrawableRes int placeholderResourceId) {
        // Shown while the load is in progress, before the result or error appears.
        return new AppRequestOptions().placeholder(placeholderResourceId);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions placeholderDrawableOf(@Nullable Drawable placeholderDrawable) {
        return new AppRequestOptions().placeholder(placeholderDrawable);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions transformOf(@NonNull Transformation<Bitmap> transformation) {
        // Applied as a required transformation, so a load whose resource type cannot take it fails
        // instead of skipping it.
        return new AppRequestOptions().transform(transformation);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions priorityOf(@NonNull Priority priority) {
        return new AppRequestOptions().priority(priority);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions centerCropOptionsShared() {
        if (centerCropOptions == null) {
            centerCropOptions =
                    new AppRequestOptions()
                            .centerCrop()
                            .autoClone();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions centerInsideOptionsShared() {
        if (centerInsideOptions == null) {
            centerInsideOptions =
                    new AppRequestOptions()
                            .centerInside()
                            .autoClone();
        }
        return centerInsideOptions;
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions signatureOf(@NonNull com.bumptech.glide.load.Key signature) {
        // The signature is mixed into cache keys, so changing it makes earlier cached results for
        // the same model miss.
        return new AppRequestOptions().signature(signature);
    }

    @CheckResult
    @Override
    public AppRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        // Merges only the fields explicitly set in other into this object; fields other leaves
        // unset keep their current values.
        return (AppRequestOptions) super.apply(other);
    }

    @NonNull
    @Override
    public AppRequestOptions lock() {
        // Returns this after locking; later changes throw IllegalStateException unless autoClone
        // is also enabled.
        return (AppRequestOptions) super.lock();
    }

    @CheckResult
    @Override
    public AppRequestOptions onlyRetrieveFromCache(boolean flag) {
        // With true, a load not found in the caches fails instead of fetching from the source.
        return (AppRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    @Override
    public AppRequestOptions clone() {
        // The copy is unlocked and has auto-clone off, so it can be changed even when this object
        // is locked.
        return (AppRequestOptions) super.clone();
    }

    @CheckResult
    @Override
    public AppRequestOptions optionalCenterCrop() {
        // optional variants apply the transformation only when it fits the resource type and
        // otherwise leave it out, unlike required centerCrop.
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @NonNull
    @Override
    public AppRequestOptions autoClone() {
        // Also locks; after this each modifying call returns a changed clone instead of throwing.
        return (AppRequestOptions) super.autoClone();
    }

    @CheckResult
    @Override
    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @CheckResult
    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @CheckResult
    @Override
    public AppRequestOptions centerCrop() {
        // Scales to fill and crops the overflow: 200x100 into 50x50 scales by max(0.25, 0.5) to
        // 100x50, then keeps the middle 50x50.
        return (AppRequestOptions) super.centerCrop();
    }

    @CheckResult
    @Override
    public AppRequestOptions centerInside() {
        // Only shrinks an image larger than the target and keeps all of it visible; a smaller
        // image stays at its size.
        return (AppRequestOptions) super.centerInside();
    }

    @CheckResult
    @Override
    public AppRequestOptions circleCrop() {
        // Centre-crops and then masks the result to a circle, leaving the corners transparent.
        return (AppRequestOptions) super.circleCrop();
    }

    @CheckResult
    @Override
    public AppRequestOptions decode(@NonNull Class<?> clazz) {
        return (AppRequestOptions) super.decode(clazz);
    }

    @CheckResult
    @Override
    public AppRequestOptions disallowHardwareConfig() {
        // Keeps bitmaps out of Bitmap.Config.HARDWARE, which is needed when their pixels must be
        // read or drawn in software.
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    @CheckResult
    @Override
    public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @Override
    public AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    @CheckResult
    @Override
    public AppRequestOptions dontTransform() {
        // Removes any transformation set earlier in the chain.
        return (AppRequestOptions) super.dontTransform();
    }

    @CheckResult
    @Override
    public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @Override
    public AppRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (AppRequestOptions) super.encodeFormat(format);
    }

    @CheckResult
    @Override
    public AppRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (AppRequestOptions) super.encodeQuality(quality);
    }

    @CheckResult
    @Override
    public AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @CheckResult
    @Override
    public AppRequestOptions error(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    @CheckResult
    @Override
    public AppRequestOptions fallback(@DrawableRes int resourceId) {
        // fallback is shown when the model itself is null, whereas error covers loads that were
        // started and failed.
        return (AppRequestOptions) super.fallback(resourceId);
    }

    @CheckResult
    @Override
    public AppRequestOptions fallback(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.fallback(drawable);
    }

    @CheckResult
    @Override
    public AppRequestOptions fitCenter() {
        // Scales to fit inside the target and keeps the aspect ratio: 200x100 into 50x50 becomes
        // 50x25.
        return (AppRequestOptions) super.fitCenter();
    }

    @CheckResult
    @Override
    public AppRequestOptions format(@NonNull com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (AppRequestOptions) super.format(decodeFormat);
    }

    @CheckResult
    @Override
    public AppRequestOptions frame(
            @IntRange(from = 0) long frameTimeMicros) {
        return (AppRequestOptions) super.frame(frameTimeMicros);
    }

    @CheckResult
    @Override
    public AppRequestOptions skipMemoryCache(boolean flag) {
        // true keeps the result out of the memory cache for this request.
        return (AppRequestOptions) super.skipMemoryCache(flag);
    }

    @CheckResult
    @Override
    public AppRequestOptions theme(@Nullable Resources.Theme theme) {
        // Theme used to resolve drawable resources such as placeholders and error images.
        return (AppRequestOptions) super.theme(theme);
    }

    @CheckResult
    @Override
    public AppRequestOptions timeout(@IntRange(from = 0) int value) {
        return (AppRequestOptions) super.timeout(value);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @Override
    @NonNull
    public <Y> AppRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // Registers transformation only for resources of resourceClass, leaving other resource
        // types untouched.
        return (AppRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    @NonNull
    public <Y> AppRequestOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (AppRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @SafeVarargs
    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (AppRequestOptions) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final AppRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Behaves like the varargs transform above.
        return (AppRequestOptions) super.transforms(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions useAnimationPool(boolean flag) {
        // true decodes animated resources on Glide's separate animation thread pool.
        return (AppRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        // true runs source fetches on an unbounded pool instead of the default source executor.
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @Override
    public AppRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // Unlike transform, resource types that cannot take this transformation load unchanged
        // instead of failing.
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    @CheckResult
    @Override
    public AppRequestOptions override(int value) {
        return (AppRequestOptions) super.override(value);
    }

    @CheckResult
    @Override
    public AppRequestOptions override(int width, int height) {
        // Fixed target size in pixels that replaces the size measured from the view.
        return (AppRequestOptions) super.override(width, height);
    }

    @CheckResult
    @Override
    public AppRequestOptions placeholder(@DrawableRes int value) {
        return (AppRequestOptions) super.placeholder(value);
    }

    @CheckResult
    @Override
    public AppRequestOptions placeholder(@Nullable Drawable value) {
        return (AppRequestOptions) super.placeholder(value);
    }

    @CheckResult
    @Override
    public AppRequestOptions priority(@NonNull Priority priority) {
        // Relative order in Glide's request queue; higher priorities are started sooner.
        return (AppRequestOptions) super.priority(priority);
    }

    @CheckResult
    @Override
    public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @CheckResult
    @Override
    public AppRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @CheckResult
    @Override
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // Values outside 0 to 1 throw IllegalArgumentException in Glide; the annotation only adds
        // a lint check.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }
}
