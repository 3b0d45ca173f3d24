/*
 * Package-private contract for building a Dialog tied to a given FragmentActivity.
 */
package cn.rongcloud.sealmicandroid.common.factory.dialog.base;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

interface SealMicDialogFactory {

    Dialog buildDialog(FragmentActivity activity);
}
