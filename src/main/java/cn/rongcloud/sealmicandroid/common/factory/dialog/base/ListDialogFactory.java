/*
 * Builds an AlertDialog that shows the given row views stacked in a scrolling column under the
 * title, with a neutral button when extra is set. The rows are views the caller made beforehand,
 * so the views of one factory go into one dialog.
 */
package cn.rongcloud.sealmicandroid.common.factory.dialog.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * A titled list of rows (views made for the activity), with an extra button when named.
 */
public class ListDialogFactory implements SealMicDialogFactory {

    private final String title;
    private final List<View> rows;
    private final String extra;
    private final Runnable onExtra;

    public ListDialogFactory(String title, List<View> rows, String extra, Runnable onExtra) {
        this.title = title;
        this.rows = rows;
        this.extra = extra;
        this.onExtra = onExtra;
    }

    @Override
    public Dialog buildDialog(FragmentActivity activity) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // A view can have only one parent, so a second buildDialog call on the same factory would
        // add already attached rows again, and Android throws IllegalStateException.
        for (View row : rows) {
            list.addView(row);
        }
        // ScrollView holds a single child, hence the LinearLayout wrapper around the rows.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(scroll);
        // When extra is null, no button is added and onExtra may be null; otherwise onExtra must
        // be non-null, since a click runs it.
        if (extra != null) {
            builder.setNeutralButton(extra, (dialog, which) -> onExtra.run());
        }
        return builder.create();
    }
}
