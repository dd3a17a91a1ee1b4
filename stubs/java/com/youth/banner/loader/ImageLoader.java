// Stand-in for com.youth.banner.loader.ImageLoader (youth5201314 Banner library, not served): the base
// that a banner's image loader extends; the subclass shows one image of the banner in an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
