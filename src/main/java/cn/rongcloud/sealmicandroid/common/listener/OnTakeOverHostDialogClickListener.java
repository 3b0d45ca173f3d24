/*
 * Agree and refuse callbacks for a take-over-host dialog, each passed the TakeOverHostMessage it
 * concerns.
 */
package cn.rongcloud.sealmicandroid.common.listener;

import cn.rongcloud.sealmicandroid.im.message.TakeOverHostMessage;

public interface OnTakeOverHostDialogClickListener {

    void onAgree(TakeOverHostMessage message);

    void onRefuse(TakeOverHostMessage message);
}
