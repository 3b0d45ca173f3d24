/*
 * Builds an AlertDialog from text and two runnables. Whether refuse is null decides both the
 * positive button's label and whether a negative button exists.
 */
package cn.rongcloud.sealmicandroid.common.factory.dialog.base;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.sealmicandroid.R;

/**
 * A message with agree and refuse buttons, or only OK when there is nothing to refuse.
 */
public class ConfirmDialogFactory implements SealMicDialogFactory {

    private final String text;
    private final Runnable agree;
    private final Runnable refuse;

    public ConfirmDialogFactory(String text, Runnable agree, Runnable refuse) {
        this.text = text;
        this.agree = agree;
        this.refuse = refuse;
    }

    @Override
    public Dialog buildDialog(FragmentActivity activity) {
        // The positive button always runs agree, so agree must not be null. When refuse is null,
        // that button is labelled OK, as for a plain notice.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(text)
                .setPositiveButton(refuse == null ? android.R.string.ok : R.string.agree, (dialog, which) -> agree.run());
        if (refuse != null) {
            builder.setNegativeButton(R.string.refuse, (dialog, which) -> refuse.run());
        }
        return builder.create();
    }
}
