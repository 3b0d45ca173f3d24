/*
 * Builds the chat room's top bar in code: the room name on a full-width line, then a row of five
 * text buttons of equal width. Clicks go to an OnChatRoomTopBarClickListener, except the online
 * count, which takes its own listener. show refreshes the count, the host-only manager button and
 * the line-up label.
 */
package cn.rongcloud.sealmicandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.common.listener.OnChatRoomTopBarClickListener;

/**
 * Top bar of the chat room: the room name, under it back, online count (opens the member list),
 * line-up, room manager (host only) and notice, sharing the width.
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
        setOrientation(VERTICAL);
        name = add(this, 0);
        LinearLayout row = new LinearLayout(context);
        addView(row);
        // The order of these calls is the left-to-right order of the buttons.
        back = add(row, R.string.back);
        online = add(row, 0);
        lineUp = add(row, R.string.line_up);
        manager = add(row, R.string.room_manager);
        notice = add(row, R.string.notice);
    }

    /**
     * Creates a centred BarText label without padding and appends it to parent. A text of 0 leaves
     * the label blank, as for name and online, which are filled later.
     */
    private TextView add(LinearLayout parent, int text) {
        TextView view = new TextView(getContext(), null, 0, R.style.BarText);
        if (text != 0) {
            view.setText(text);
        }
        view.setGravity(Gravity.CENTER);
        view.setPaddingRelative(0, 0, 0, 0);
        // In the row, width 0 with weight 1 splits the width equally among the buttons; in the
        // vertical bar itself the label spans the full width.
        parent.addView(view, new LayoutParams(parent == this ? LayoutParams.MATCH_PARENT : 0, LayoutParams.WRAP_CONTENT, 1));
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
        // A GONE button takes no space, so for a non-host the other four share the row.
        manager.setVisibility(host ? VISIBLE : GONE);
        // For example, a host with 3 requests sees the line_up_count text for 3. A non-host, or a
        // host with 0 requests, sees plain line_up.
        lineUp.setText(host && requests > 0 ? getResources().getString(R.string.line_up_count, requests)
                : getResources().getString(R.string.line_up));
    }
}
