package cn.rongcloud.sealmicandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Top bar of the chat room.
 */
public class ChatRoomTopBar extends RelativeLayout {

    public ChatRoomTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
