package com.cloud.constellation.image;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The typed request that GlideRequests hands out: a Glide RequestBuilder of this package.
 */
public class ImageRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    ImageRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
