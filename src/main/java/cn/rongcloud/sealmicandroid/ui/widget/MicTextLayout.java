/*
 * TextView subclass for the label under a mic seat, adding nothing beyond the inflation
 * constructor.
 */
package cn.rongcloud.sealmicandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Label under a mic seat.
 */
public class MicTextLayout extends TextView {

    public MicTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
