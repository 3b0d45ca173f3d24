/*
 * RelativeLayout subclass used as a room card's root, adding nothing beyond the inflation
 * constructor.
 */
package cn.rongcloud.sealmicandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of a room card.
 */
public class CustomRelativeLayout extends RelativeLayout {

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
