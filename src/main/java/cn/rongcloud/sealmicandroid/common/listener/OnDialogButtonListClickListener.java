/*
 * Single callback that identifies the pressed dialog button by its name string.
 */
package cn.rongcloud.sealmicandroid.common.listener;

public interface OnDialogButtonListClickListener {

    void onClick(String buttonName);
}
