/*
 * Builds a plain AlertDialog list from the button names given at construction and passes the
 * tapped name, not its index, to the listener.
 */
package cn.rongcloud.sealmicandroid.common.factory.dialog.base;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.sealmicandroid.common.listener.OnDialogButtonListClickListener;

/**
 * A list of buttons; a tap closes it and reports the button's name.
 */
public class ButtonListDialogFactory implements SealMicDialogFactory {

    private final OnDialogButtonListClickListener listener;
    private final String[] buttons;

    public ButtonListDialogFactory(OnDialogButtonListClickListener listener, String... buttons) {
        this.listener = listener;
        this.buttons = buttons;
    }

    @Override
    public Dialog buildDialog(FragmentActivity activity) {
        // which is the tapped row's index into buttons. An AlertDialog item list closes the dialog
        // on a tap by itself.
        return new AlertDialog.Builder(activity)
                .setItems(buttons, (dialog, which) -> listener.onClick(buttons[which])).create();
    }
}
