/*
 * Image view for a mic seat's avatar; its alpha and background show whether the seat is taken and
 * whether its user speaks.
 */
package cn.rongcloud.sealmicandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rongcloud.sealmicandroid.R;

/**
 * Avatar of a mic seat: dimmed while free, framed while its user speaks.
 */
public class CustomDynamicAvatar extends ImageView {

    public CustomDynamicAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three dp in pixels, e.g. 6 px at density 2; the padding leaves the border where the
        // background shows as a frame.
        int frame = (int) (3 * getResources().getDisplayMetrics().density);
        setPadding(frame, frame, frame, frame);
    }

    public void setState(boolean taken, boolean speaking) {
        setAlpha(taken ? 1f : 0.4f);
        setBackgroundResource(speaking ? R.color.hot : 0);
    }
}
