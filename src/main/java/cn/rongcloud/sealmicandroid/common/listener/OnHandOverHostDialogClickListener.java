/*
 * Agree and refuse callbacks for a hand-over-host dialog, each passed the HandOverHostMessage it
 * concerns.
 */
package cn.rongcloud.sealmicandroid.common.listener;

import cn.rongcloud.sealmicandroid.im.message.HandOverHostMessage;

public interface OnHandOverHostDialogClickListener {

    void onAgree(HandOverHostMessage message);

    void onRefuse(HandOverHostMessage message);
}
