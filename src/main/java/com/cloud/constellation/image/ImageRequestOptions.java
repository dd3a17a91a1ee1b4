package com.cloud.constellation.image;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options GlideRequests keeps as its defaults: Glide's RequestOptions of this package.
 */
public class ImageRequestOptions extends RequestOptions {
}
