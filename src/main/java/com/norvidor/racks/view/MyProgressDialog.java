/*
 * Dialog in the CustomProgressDialog style whose content is my_progress_layout; the private
 * constructor means instances come only from createDialog, and both setMessage forms write into
 * its message view.
 */
package com.norvidor.racks.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.norvidor.racks.R;

public class MyProgressDialog extends Dialog {

    private MyProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.my_progress_layout);
    }

    public static MyProgressDialog createDialog(Context context) {
        return new MyProgressDialog(context);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }
}
