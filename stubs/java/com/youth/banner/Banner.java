// Stand-in for com.youth.banner.Banner (youth5201314 Banner library, not served): the app only keeps a
// field of this type, so this is a plain FrameLayout that can be declared in a layout.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
