/*
 * Adapts the banner widget's image loading to Glide: the banner passes each source object and
 * target ImageView, and Glide loads it into that view.
 */
package com.cloud.constellation.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .into(imageView);
    }
}
