// Stand-in for the IM kit's chat input bar: a text field and a send button.
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The kit's input bar also has voice, emoji and plugin panels, none of which this one has.
 */
public class RongExtension extends LinearLayout {
    private SendListener sendListener;

    public interface SendListener {
        void onSend(String text);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        EditText edit = new EditText(context);
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        // send hands the typed text to the listener and empties the field
        send.setOnClickListener(v -> {
            if (sendListener != null) {
                sendListener.onSend(edit.getText().toString());
            }
            edit.setText("");
        });
        addView(send);
    }

    public void setSendListener(SendListener listener) {
        sendListener = listener;
    }
}
