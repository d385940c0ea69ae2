/*
 * Builds the menu from alert_dialog_menu_layout, puts a title row on top when a title is given,
 * fills content_list with the items and shows the dialog pinned to the bottom of the window at
 * full width.
 */
package com.norvidor.racks.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.racks.R;

/**
 * Bottom list dialog; the listener gets the chosen item's index. An empty title or exit text
 * leaves that row out; the exit row cancels the dialog.
 */
public class BLListAlert {

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static void showAlert(Context context, String title, String[] items, OnAlertSelectId listener) {
        // This short form always shows an exit row labelled with the cancel string and sets no
        // cancel listener.
        showAlert(context, title, items, context.getString(R.string.cancel), listener, null);
    }

    public static void showAlert(Context context, String title, String[] items, String exit,
            final OnAlertSelectId listener, DialogInterface.OnCancelListener cancelListener) {
        final Dialog dialog = new Dialog(context, R.style.BLDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_menu_layout, null);
        if (!TextUtils.isEmpty(title)) {
            // Inflated against the layout for its layout params but not attached, then added at
            // index 0 so it sits above everything else.
            TextView titleView = (TextView) inflater.inflate(R.layout.alert_dialog_menu_list_layout_title, layout, false);
            titleView.setText(title);
            layout.addView(titleView, 0);
        }
        ListView listView = (ListView) layout.findViewById(R.id.content_list);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.alert_dialog_menu_list_layout, R.id.popup_text, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The title row lives outside the ListView, so position is the index into items,
                // e.g. the third item gives 2.
                listener.onClick(position);
            }
        });
        TextView exitView = (TextView) layout.findViewById(R.id.cancel_text);
        if (TextUtils.isEmpty(exit)) {
            // GONE removes the row together with its space.
            exitView.setVisibility(View.GONE);
        } else {
            exitView.setText(exit);
            exitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel rather than dismiss, so cancelListener runs; picking an item only
                    // dismisses, so cancelListener does not run then.
                    dialog.cancel();
                }
            });
        }
        // A null cancelListener is allowed and sets none; the back key also cancels the dialog and
        // reaches this listener.
        dialog.setOnCancelListener(cancelListener);
        dialog.setContentView(layout);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
