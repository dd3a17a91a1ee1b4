/*
 * Extends Glide's RequestManager so every request-building call hands back this module's own typed
 * builders: ImageRequest for requests and GlideRequests for the manager itself. Each override
 * calls the inherited method and casts the result. The request casts hold because the inherited
 * builders create their requests through as, which is overridden here to create ImageRequest.
 * Options stored on the manager are likewise kept as ImageRequestOptions by setRequestOptions, so
 * defaults set through either setter end up as that subclass.
 */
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    /**
     * Hands all four collaborators to RequestManager unchanged; the inherited code uses the
     * lifecycle to start, pause and clear this manager's requests.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> ImageRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Passes the inherited fields glide and context through unchanged, together with the requested
        // resource class, so any resource type can get an ImageRequest of that class.
        return new ImageRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) {
        // The inherited call returns this same manager, so the cast only narrows the type and
        // keeps chained calls on GlideRequests; synchronized matches the inherited method.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @Override
    @NonNull
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    @Override
    @NonNull
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Bitmap> asBitmap() {
        // The as-variants follow one pattern: the inherited method picks the resource class and
        // decode options, and this line only restores the ImageRequest type.
        return (ImageRequest<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    public ImageRequest<GifDrawable> asGif() {
        return (ImageRequest<GifDrawable>) super.asGif();
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> asDrawable() {
        return (ImageRequest<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // Every load overload starts from a Drawable request and sets the given model on it; the
        // annotations allow a null model, which Glide reports as a failed load.
        return (ImageRequest<Drawable>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable Drawable drawable) {
        return (ImageRequest<Drawable>) super.load(drawable);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable String string) {
        return (ImageRequest<Drawable>) super.load(string);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable Uri uri) {
        return (ImageRequest<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable File file) {
        return (ImageRequest<Drawable>) super.load(file);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (ImageRequest<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable URL url) {
        return (ImageRequest<Drawable>) super.load(url);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable byte[] model) {
        return (ImageRequest<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    public ImageRequest<Drawable> load(@Nullable Object model) {
        // Catch-all for model types without a dedicated overload; Glide picks the loader from the
        // model's runtime class.
        return (ImageRequest<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    public ImageRequest<File> asFile() {
        return (ImageRequest<File>) super.asFile();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequest<File> download(@Nullable Object model) {
        // Returns a File request for the model, giving the cached data on disk rather than a
        // decoded image.
        return (ImageRequest<File>) super.download(model);
    }

    @CheckResult
    @NonNull
    public ImageRequest<File> downloadOnly() {
        return (ImageRequest<File>) super.downloadOnly();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Plain options are applied onto a fresh ImageRequestOptions, so the stored defaults
        // always have the subclass type; options already of that type pass straight through.
        if (toSet instanceof ImageRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(toSet));
        }
    }
}
