package cn.rongcloud.sealmicandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Avatar of a mic seat.
 */
public class CustomDynamicAvatar extends ImageView {

    public CustomDynamicAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
