/*
 * Top-bar callbacks: back receives the clicked view, and three dialog requests take no arguments.
 */
package cn.rongcloud.sealmicandroid.common.listener;

import android.view.View;

public interface OnChatRoomTopBarClickListener {

    void back(View v);

    void lineUpDialog();

    void settingRoomDialog();

    void noticeDialog();
}
