package cn.rongcloud.sealmicandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.common.listener.OnChatRoomTopBarClickListener;

/**
 * Top bar of the chat room: back, room name, online count (opens the member list), line-up, room
 * manager (host only) and notice.
 */
public class ChatRoomTopBar extends LinearLayout {

    private final TextView back;
    private final TextView name;
    private final TextView online;
    private final TextView lineUp;
    private final TextView manager;
    private final TextView notice;

    public ChatRoomTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        back = add(R.string.back);
        name = add(0);
        name.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        online = add(0);
        lineUp = add(R.string.line_up);
        manager = add(R.string.room_manager);
        notice = add(R.string.notice);
    }

    private TextView add(int text) {
        TextView view = new TextView(getContext(), null, 0, R.style.BarText);
        if (text != 0) {
            view.setText(text);
        }
        addView(view);
        return view;
    }

    public void setOnChatRoomTopBarClickListener(OnChatRoomTopBarClickListener listener, OnClickListener members) {
        back.setOnClickListener(listener::back);
        lineUp.setOnClickListener(v -> listener.lineUpDialog());
        manager.setOnClickListener(v -> listener.settingRoomDialog());
        notice.setOnClickListener(v -> listener.noticeDialog());
        online.setOnClickListener(members);
    }

    public void setRoomName(CharSequence roomName) {
        name.setText(roomName);
    }

    /** The online count, and for the host the room manager and the number of seat requests. */
    public void show(int onlineCount, boolean host, int requests) {
        online.setText(getResources().getString(R.string.online, onlineCount));
        manager.setVisibility(host ? VISIBLE : GONE);
        lineUp.setText(host && requests > 0 ? getResources().getString(R.string.line_up_count, requests)
                : getResources().getString(R.string.line_up));
    }
}
