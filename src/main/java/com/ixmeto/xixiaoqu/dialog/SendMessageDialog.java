/*
 * Lets the user type a message and then confirm or cancel it. Confirm passes the field's current
 * text to the SendListener from the three-argument constructor and does not close the dialog.
 * Cancel closes the dialog without notifying the listener.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixmeto.xixiaoqu.R;

public class SendMessageDialog extends Dialog implements View.OnClickListener {
    SendListener listener;
    Context context;
    EditText messageView;

    public SendMessageDialog(Context context) {
        super(context);
    }

    public SendMessageDialog(Context context, int theme, SendListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_message_dialog);
        RelativeLayout cancel_exit = (RelativeLayout) findViewById(R.id.cancel_exit);
        cancel_exit.setOnClickListener(this);
        RelativeLayout sure_exit = (RelativeLayout) findViewById(R.id.sure_exit);
        sure_exit.setOnClickListener(this);
        messageView = (EditText) findViewById(R.id.send_message);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_exit:
                // No check is made here, so the listener receives whatever is in the field, even
                // an empty string, and must dismiss the dialog itself if that is wanted.
                listener.confirm(messageView.getText().toString());
                break;
            case R.id.cancel_exit:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface SendListener {
        void confirm(String message);
    }
}
