/*
 * Builds a Dialog in the BLDialog style from a layout, fills its message and both button texts,
 * shows it and returns it already showing.
 */
package com.norvidor.racks.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvidor.racks.R;

/**
 * Confirm dialog; the listener gets 0 for the confirm button and 1 for the cancel button.
 */
public class BLAlert {

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static Dialog showAlert(Context context, int title, String message, int ok, int cancel,
            OnAlertSelectId listener) {
        // The button labels are string resources here; the title is set after show, so the titled
        // layout must contain dialog_title.
        Dialog dialog = show(context, R.layout.bl_alert_layout, message, context.getString(ok),
                context.getString(cancel), listener);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        return dialog;
    }

    public static Dialog showAlert(Context context, String message, String ok, String cancel,
            OnAlertSelectId listener) {
        // Sets no title, and every text is a plain string rather than a resource id.
        return show(context, R.layout.bl_alert_no_content_layout, message, ok, cancel, listener);
    }

    private static Dialog show(Context context, int layout, String message, String ok, String cancel,
            final OnAlertSelectId listener) {
        final Dialog dialog = new Dialog(context, R.style.BLDialog);
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(message);
        TextView yes = (TextView) dialog.findViewById(R.id.dialog_yes);
        TextView no = (TextView) dialog.findViewById(R.id.dialog_no);
        yes.setText(ok);
        no.setText(cancel);
        // One listener serves both buttons and tells them apart by view id, so any view other than
        // dialog_yes counts as cancel.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs; the listener must not be null,
                // since it is called without a check.
                dialog.dismiss();
                listener.onClick(v.getId() == R.id.dialog_yes ? 0 : 1);
            }
        };
        yes.setOnClickListener(click);
        no.setOnClickListener(click);
        dialog.show();
        return dialog;
    }
}
