// Stand-in for the marquee library's com.gongwen.marqueen.SimpleMF (not served): makes one TextView per
// item of its data, for a SimpleMarqueeView to flip through.
package com.gongwen.marqueen;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleMF<E extends CharSequence> {
    private final Context context;
    private final List<TextView> views = new ArrayList<>();

    public SimpleMF(Context context) {
        this.context = context;
    }

    public void setData(List<E> data) {
        views.clear();
        for (E item : data) {
            TextView textView = new TextView(context);
            textView.setText(item);
            views.add(textView);
        }
    }

    List<TextView> getMarqueeViews() {
        return views;
    }
}
