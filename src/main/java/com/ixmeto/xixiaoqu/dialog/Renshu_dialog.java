/*
 * Collects a typed value from one text field and hands control to a DialogListener when its button
 * is tapped. onClick first copies the field's text into renshu and then forwards the clicked view.
 * The listener can therefore read the new value at once through getrenshu().
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmeto.xixiaoqu.R;

public class Renshu_dialog extends Dialog implements View.OnClickListener {
    private DialogListener listener;
    Context context;
    String renshu;
    private EditText renshu_edit;
    private Button renshu_button;

    public Renshu_dialog(Context context) {
        super(context);
    }

    public Renshu_dialog(Context context, int theme, DialogListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renshu_dialog);
        renshu_edit = (EditText) findViewById(R.id.renshu);
        renshu_button = (Button) findViewById(R.id.renshu_button);
        renshu_button.setOnClickListener(this);

    }

    public interface DialogListener {

        void onClick(View v);

    }


    @Override
    public void onClick(View v) {
        renshu = renshu_edit.getText().toString();
        listener.onClick(v);
    }
    /**
     * Returns the text captured at the last button tap, or null if the button has not been tapped
     * yet.
     */
    public String getrenshu(){
        return renshu;
    }

}
