/*
 * Inflates view_titlebar into itself and fills the middle title from the android:title attribute
 * of the XML tag. Callers can turn the right title into a button with its own text and click
 * listener.
 */
package cn.rongcloud.sealmicandroid.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.rongcloud.sealmicandroid.databinding.ViewTitlebarBinding;

/**
 * Title bar of a screen: view_titlebar, with the middle title taken from android:title.
 */
public class CustomTitleBar extends RelativeLayout {

    private final ViewTitlebarBinding binding;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = ViewTitlebarBinding.inflate(LayoutInflater.from(context), this, true);
        // The array asks for the single attribute android.R.attr.title, so index 0 reads it; an
        // absent title gives null text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        binding.tvMiddleTitle.setText(a.getText(0));
        a.recycle();
    }

    /** Shows the right title as a button. */
    public void setRightTitle(CharSequence text, OnClickListener listener) {
        binding.tvRightTitle.setText(text);
        binding.tvRightTitle.setOnClickListener(listener);
    }
}
