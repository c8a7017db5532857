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
     * Each field stays null until its matching ...Shared() method first runs. From then on it
     * holds the one instance that method returns.
     */
    private static AppRequestOptions centerCropOptions;
    private static AppRequestOptions fitCenterOptions;
    private static AppRequestOptions centerInsideOptions;
    private static AppRequestOptions circleCropOptions;
    private static AppRequestOptions noTransformationOptions;
    private static AppRequestOptions noAnimationOptions;

    @CheckResult
    @NonNull
    public static AppRequestOptions circleCropOptionsShared() {
        // Built on the first call and kept in a static field. Every later call returns the same
        // object, so all callers share it.
        if (circleCropOptions == null) {
            circleCropOptions =
                    new AppRequestOptions()
                            .m()
                            .b();
        }
        return circleCropOptions;
    }

    /**
     * Each static ...Of factory starts from a new AppRequestOptions. The result is never one of
     * the shared instances and differs from a fresh object only by the one call made.
     */
    @CheckResult
    @NonNull
    public static AppRequestOptions opacityOf(
            @FloatRange(from = 0, to = 1) float value) {
        return new AppRequestOptions().sizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions skipMemoryCacheOf(boolean skip) {
        return new AppRequestOptions().G0(skip);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions decodeTypeOf(@NonNull Class<?> clazz) {
        return new AppRequestOptions().decode(clazz);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions timeoutOf(
            @IntRange(from = 0) int value) {
        // The non-negative range is checked by lint only; value reaches I0 unchanged at run time.
        return new AppRequestOptions().I0(value);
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
        return new AppRequestOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return new AppRequestOptions().encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions encodeQualityOf(@IntRange(from = 0, to = 100) int value) {
        // The 0 to 100 range is enforced by lint only; out-of-range values are passed on
        // unchanged.
        return new AppRequestOptions().w(value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions placeholderResourceOf(
            @DrawableRes int placeholderResourceId) {
        return new AppRequestOptions().x(placeholderResourceId);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions placeholderDrawableOf(@Nullable Drawable placeholderDrawable) {
        return new AppRequestOptions().y(placeholderDrawable);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions centerCropOptionsShared() {
        if (centerCropOptions == null) {
            centerCropOptions =
                    new AppRequestOptions()
                            .B()
                            .b();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions decodeFormatOf(@NonNull com.bumptech.glide.load.b_2 format) {
        return new AppRequestOptions().C(format);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions frameOf(
            @IntRange(from = 0) long value) {
        // value is a frame time in microseconds, matching frame's frameTimeMicros parameter.
        return new AppRequestOptions().frame(value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions noAnimationOptionsShared() {
        if (noAnimationOptions == null) {
            noAnimationOptions =
                    new AppRequestOptions().s().b();
        }
        return noAnimationOptions;
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions noTransformationOptionsShared() {
        if (noTransformationOptions == null) {
            noTransformationOptions =
                    new AppRequestOptions().t().b();
        }
        return noTransformationOptions;
    }

    @CheckResult
    @NonNull
    public static <T> AppRequestOptions optionOf(
            @NonNull Option<T> option, @NonNull T value) {
        // T ties the option to its value type, so a mismatched value fails at compile time.
        return new AppRequestOptions().set(option, value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions errorResourceOf(int value) {
        return new AppRequestOptions().u0(value);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions overrideSizeOf(int width, int height) {
        return new AppRequestOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions fallbackResourceOf(
            @DrawableRes int fallbackResourceId) {
        return new AppRequestOptions().w0(fallbackResourceId);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions fallbackDrawableOf(@Nullable Drawable fallbackDrawable) {
        return new AppRequestOptions().x0(fallbackDrawable);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions transformOf(@NonNull Transformation<Bitmap> transformation) {
        return new AppRequestOptions().J0(transformation);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions priorityOf(@NonNull Priority priority) {
        return new AppRequestOptions().priority(priority);
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions centerInsideOptionsShared() {
        if (centerInsideOptions == null) {
            centerInsideOptions =
                    new AppRequestOptions()
                            .i()
                            .b();
        }
        return centerInsideOptions;
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions fitCenterOptionsShared() {
        if (fitCenterOptions == null) {
            fitCenterOptions =
                    new AppRequestOptions()
                            .j()
                            .b();
        }
        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static AppRequestOptions signatureOf(@NonNull com.bumptech.glide.load.f_2 signature) {
        return new AppRequestOptions().E0(signature);
    }

    /**
     * Every override below calls the superclass method and casts its result to this type, so
     * chained calls keep this type with no cast at the call site. The cast requires the superclass
     * to return an object whose runtime class is AppRequestOptions. Anything else throws
     * ClassCastException.
     */
    @CheckResult
    @Override
    public AppRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.apply(other);
    }

    @NonNull
    @Override
    public AppRequestOptions k0() {
        return (AppRequestOptions) super.k0();
    }

    @CheckResult
    @Override
    public AppRequestOptions l0(boolean cloneUnderTransformationLock) {
        return (AppRequestOptions) super.l0(cloneUnderTransformationLock);
    }

    @CheckResult
    @Override
    public AppRequestOptions clone() {
        // The cast holds as long as the superclass clone keeps the runtime class, as Object.clone
        // does.
        return (AppRequestOptions) super.clone();
    }

    @CheckResult
    @Override
    public AppRequestOptions m0() {
        return (AppRequestOptions) super.m0();
    }

    @CheckResult
    @Override
    public AppRequestOptions n0() {
        return (AppRequestOptions) super.n0();
    }

    @NonNull
    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @CheckResult
    @Override
    public AppRequestOptions o0() {
        return (AppRequestOptions) super.o0();
    }

    @CheckResult
    @Override
    public AppRequestOptions p0() {
        return (AppRequestOptions) super.p0();
    }

    @CheckResult
    @Override
    public AppRequestOptions i() {
        return (AppRequestOptions) super.i();
    }

    @CheckResult
    @Override
    public AppRequestOptions j() {
        return (AppRequestOptions) super.j();
    }

    @CheckResult
    @Override
    public AppRequestOptions m() {
        return (AppRequestOptions) super.m();
    }

    @CheckResult
    @Override
    public AppRequestOptions decode(@NonNull Class<?> clazz) {
        return (AppRequestOptions) super.decode(clazz);
    }

    @CheckResult
    @Override
    public AppRequestOptions p() {
        return (AppRequestOptions) super.p();
    }

    @CheckResult
    @Override
    public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @Override
    public AppRequestOptions s() {
        return (AppRequestOptions) super.s();
    }

    @CheckResult
    @Override
    public AppRequestOptions t() {
        return (AppRequestOptions) super.t();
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
    public AppRequestOptions w(@IntRange(from = 0, to = 100) int quality) {
        return (AppRequestOptions) super.w(quality);
    }

    @CheckResult
    @Override
    public AppRequestOptions x(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.x(resourceId);
    }

    @CheckResult
    @Override
    public AppRequestOptions y(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.y(drawable);
    }

    @CheckResult
    @Override
    public AppRequestOptions z(@DrawableRes int errorId) {
        return (AppRequestOptions) super.z(errorId);
    }

    @CheckResult
    @Override
    public AppRequestOptions A(@Nullable Drawable errorDrawable) {
        return (AppRequestOptions) super.A(errorDrawable);
    }

    @CheckResult
    @Override
    public AppRequestOptions B() {
        return (AppRequestOptions) super.B();
    }

    @CheckResult
    @Override
    public AppRequestOptions C(@NonNull com.bumptech.glide.load.b_2 decodeFormat) {
        return (AppRequestOptions) super.C(decodeFormat);
    }

    @CheckResult
    @Override
    public AppRequestOptions frame(
            @IntRange(from = 0) long frameTimeMicros) {
        return (AppRequestOptions) super.frame(frameTimeMicros);
    }

    @CheckResult
    @Override
    public AppRequestOptions G0(boolean isMemoryCacheable) {
        return (AppRequestOptions) super.G0(isMemoryCacheable);
    }

    @CheckResult
    @Override
    public AppRequestOptions theme(@Nullable Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @CheckResult
    @Override
    public AppRequestOptions I0(@IntRange(from = 0) int value) {
        return (AppRequestOptions) super.I0(value);
    }

    @CheckResult
    @Override
    @NonNull
    public AppRequestOptions J0(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.J0(transformation);
    }

    /**
     * Y ties the resource class to its transformation, so a transformation for one type cannot be
     * passed with another class.
     */
    @CheckResult
    @Override
    @NonNull
    public <Y> AppRequestOptions M0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (AppRequestOptions) super.M0(resourceClass, transformation);
    }

    @Override
    @NonNull
    public <Y> AppRequestOptions t0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (AppRequestOptions) super.t0(resourceClass, transformation);
    }

    @SafeVarargs
    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions O0(@NonNull Transformation<Bitmap>... transformations) {
        return (AppRequestOptions) super.O0(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final AppRequestOptions P0(@NonNull Transformation<Bitmap>... transformations) {
        return (AppRequestOptions) super.P0(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions Q0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.Q0(isTransformationRequired);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions R0(boolean allowHardwareConfig) {
        return (AppRequestOptions) super.R0(allowHardwareConfig);
    }

    @CheckResult
    @Override
    public AppRequestOptions r0(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.r0(transformation);
    }

    @CheckResult
    @Override
    public AppRequestOptions u0(int value) {
        return (AppRequestOptions) super.u0(value);
    }

    @CheckResult
    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @CheckResult
    @Override
    public AppRequestOptions w0(@DrawableRes int value) {
        return (AppRequestOptions) super.w0(value);
    }

    @CheckResult
    @Override
    public AppRequestOptions x0(@Nullable Drawable value) {
        return (AppRequestOptions) super.x0(value);
    }

    @CheckResult
    @Override
    public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @CheckResult
    @Override
    public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @CheckResult
    @Override
    public AppRequestOptions E0(@NonNull com.bumptech.glide.load.f_2 key) {
        return (AppRequestOptions) super.E0(key);
    }

    /**
     * The 0 to 1 range is checked by lint only, not at run time.
     */
    @CheckResult
    @Override
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }
}
