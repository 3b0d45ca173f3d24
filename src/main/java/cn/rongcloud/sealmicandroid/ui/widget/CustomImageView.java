/*
 * ImageView subclass for room card images that only passes its XML attributes on to ImageView.
 */
package cn.rongcloud.sealmicandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of a room card.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
