package com.cloud.constellation.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.f_2;
import com.bumptech.glide.g.g;
import com.bumptech.glide.g.h;
import com.bumptech.glide.m;
import com.bumptech.glide.n;

import java.io.File;
import java.net.URL;

/**
 * Subclass that re-declares the inherited request-building methods with ImageRequest and
 * GlideRequests return types, so chained calls keep this package's typed API without casts at the
 * call site.
 */
public class GlideRequests extends n {

    public GlideRequests(@NonNull f_2 glide, @NonNull com.bumptech.glide.d.h lifecycle, @NonNull com.bumptech.glide.d.m requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> ImageRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Passes the inherited fields a and b through unchanged, together with the requested
        // resource class, so any resource type can get an ImageRequest of that class.
        return new ImageRequest<>(a, this, resourceClass, b);
    }

    @NonNull
    public synchronized GlideRequests applyRequestOptions(@NonNull h options) {
        // Returns the result cast back to GlideRequests so option calls can be chained; the cast
        // holds only while the base method returns this manager.
        return (GlideRequests) super.b(options);
    }

    @NonNull
    public synchronized GlideRequests applyThumbnailOptions(@NonNull h options) {
        return (GlideRequests) super.c(options);
    }

    @NonNull
    public GlideRequests addListener(g<Object> requestListener) {
        return (GlideRequests) super.a(requestListener);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Bitmap> asBitmap() {
        // Only the raw ImageRequest type is checked at runtime, so this throws ClassCastException
        // if the base method returns anything else; the Bitmap type argument itself is unchecked.
        return (ImageRequest<Bitmap>) super.g();
    }

    @CheckResult
    @NonNull
    public ImageRequest<com.bumptech.glide.load.c.e.c> asGif() {
        return (ImageRequest<com.bumptech.glide.load.c.e.c>) super.h();
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> asDrawable() {
        return (ImageRequest<Drawable>) super.i();
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (ImageRequest<Drawable>) super.b(bitmap);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable Drawable drawable) {
        return (ImageRequest<Drawable>) super.b(drawable);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable String string) {
        // Every load overload yields a Drawable request; for Bitmap, GIF or File results start
        // from as(Class) or one of the as* methods instead.
        return (ImageRequest<Drawable>) super.b(string);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable Uri uri) {
        return (ImageRequest<Drawable>) super.b(uri);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable File file) {
        return (ImageRequest<Drawable>) super.b(file);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // A boxed Integer selects this overload rather than load(Object); null is allowed by the
        // annotation.
        return (ImageRequest<Drawable>) super.b(resourceId);
    }

    @Deprecated
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable URL url) {
        // Deprecated like the base method it wraps, and unlike the other loaders its result is not
        // marked @NonNull.
        return (ImageRequest<Drawable>) super.b(url);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable byte[] model) {
        return (ImageRequest<Drawable>) super.b(model);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable Object model) {
        return (ImageRequest<Drawable>) super.b(model);
    }

    @CheckResult
    @NonNull
    public ImageRequest<File> asFile() {
        return (ImageRequest<File>) super.j();
    }

    @CheckResult
    @NonNull
    public ImageRequest<File> downloadOnly(@Nullable Object model) {
        // Same model handling as load, but the request produces a File instead of a Drawable.
        return (ImageRequest<File>) super.c(model);
    }

    @CheckResult
    @NonNull
    public ImageRequest<File> downloadOnly() {
        return (ImageRequest<File>) super.k();
    }

    // Overrides of the base request manager that route to the methods above,
    // so callers of the base type also receive ImageRequest instances.

    @Override
    @CheckResult
    @NonNull
    public m a(@NonNull Class resourceClass) {
        // Raw Class parameter, so the resource type of the returned request is unchecked.
        return as(resourceClass);
    }

    @Override
    @NonNull
    public n a(g requestListener) {
        return addListener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable Drawable drawable) {
        return load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable Uri uri) {
        return load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable File file) {
        return load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public Object a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return load(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable String string) {
        return load(string);
    }

    @Override
    @Deprecated
    @CheckResult
    public Object a(@Nullable URL url) {
        return load(url);
    }

    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable byte[] model) {
        return load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public m b(@Nullable Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public m b(@Nullable Drawable drawable) {
        return load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public m b(@Nullable Uri uri) {
        return load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public m b(@Nullable File file) {
        return load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public m b(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return load(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public m b(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public m b(@Nullable String string) {
        return load(string);
    }

    @Override
    @Deprecated
    @CheckResult
    public m b(@Nullable URL url) {
        return load(url);
    }

    @Override
    @CheckResult
    @NonNull
    public m b(@Nullable byte[] model) {
        return load(model);
    }

    @Override
    @NonNull
    public n b(@NonNull h options) {
        return applyRequestOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public m c(@Nullable Object model) {
        return downloadOnly(model);
    }

    @Override
    @NonNull
    public n c(@NonNull h options) {
        return applyThumbnailOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public m g() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public m h() {
        return asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public m i() {
        return asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public m j() {
        return asFile();
    }

    @Override
    @CheckResult
    @NonNull
    public m k() {
        return downloadOnly();
    }

    @Override
    protected void a(@NonNull h toSet) {
        // Options that are already ImageRequestOptions pass through as is; any other options are
        // merged into a fresh ImageRequestOptions first, so this manager only ever hands
        // ImageRequestOptions to the base.
        if (toSet instanceof ImageRequestOptions) {
            super.a(toSet);
        } else {
            super.a(new ImageRequestOptions().a(toSet));
        }
    }
}
