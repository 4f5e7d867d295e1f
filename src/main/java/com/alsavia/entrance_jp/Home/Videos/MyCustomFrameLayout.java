package com.alsavia.entrance_jp.Home.Videos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around the YouTube player. It takes every touch from its children, so a tap over the
 * player reaches this frame's click listener.
 */
public class MyCustomFrameLayout extends FrameLayout {

    public MyCustomFrameLayout(Context context) {
        super(context);
    }

    public MyCustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
