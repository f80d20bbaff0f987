/*
 * Static helpers that build and show dialogs: confirmation alerts with one or two buttons, which
 * report clicks through DialogClickBack, and a list dialog anchored to the bottom of the screen,
 * which reports the chosen item through DialogSelectClickBack. The alert helpers share the static
 * aDialog. Each one dismisses the alert still showing, then creates, stores and shows a new one,
 * so a new alert replaces the old one. The list dialog uses ListDialogAdapter, which adds an
 * optional title row at position 0 and shifts the items down by one; the item click handler undoes
 * that shift before reporting.
 */
package com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jallalix.lib.R;

import java.util.List;

public class Dialog {

    /**
     * Holds the alert dialog shown most recently. Each showTopicDialogs call replaces it; button
     * handlers dismiss the dialog that was clicked.
     */
    public static AlertDialog aDialog;


    /**
     * define is called from the positive button and cancel from the negative one; the
     * single-button variant only ever calls define.
     */
    public interface DialogClickBack {
        public void define();

        public void cancel();
    }

    /**
     * index is the position in the caller's list, not the row position, so a title row does not
     * shift it.
     */
    public interface DialogSelectClickBack {
        public void select(String selectText, int index);
    }

    /**
     * 弹出提示框
     *
     * @param message
     * @param mContext
     */
    public static AlertDialog showTopicDialogs(String message, Context mContext,
                                               final DialogClickBack dialogClickBack) {

        // Delegates to the two-button variant with a fixed title and fixed labels for both
        // buttons.
        return showTopicDialogs("提示", message, "确定", "取消", mContext, dialogClickBack);

    }

    /**
     * 弹出提示框
     *
     * @param title
     * @param message
     * @param btn1
     * @param mContext
     */
    public static AlertDialog showTopicDialogs(String title, String message,
                                               String btn1, String btn2, Context mContext,
                                               final DialogClickBack dialogClickBack) {
        // Dismisses the previous alert before the field is overwritten, since afterwards nothing
        // here refers to it and it would stay on screen.
        if (aDialog != null && aDialog.isShowing()) {
            aDialog.dismiss();
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // setCancelable(false) stops the back key and outside taps from closing the alert, so the
        // user can only close it with a button.
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(btn1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // The callback may be null; the button then only closes the
                                // dialog.
                                if (dialogClickBack != null) {
                                    dialogClickBack.define();
                                }
                                // Dismisses the clicked dialog, not the static field, which may
                                // already hold an alert the callback opened.
                                dialog.dismiss();
                            }
                        }).setNegativeButton(btn2, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogClickBack != null) {
                    dialogClickBack.cancel();
                }
                dialogInterface.dismiss();
            }
        });
        // The same instance is stored and returned, so the caller can dismiss it and the next call
        // here will replace it.
        aDialog = builder.create();
        aDialog.show();
        return aDialog;
    }

    /**
     * 弹出提示框
     *
     * @param title
     * @param message
     * @param btn1
     * @param mContext
     */
    public static AlertDialog showTopicDialogs(String title, String message,
                                               String btn1, Context mContext,
                                               final DialogClickBack dialogClickBack) {
        if (aDialog != null && aDialog.isShowing()) {
            aDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // With no negative button and no cancel, btn1 is the user's only way to close this alert.
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(btn1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (dialogClickBack != null) {
                                    dialogClickBack.define();
                                }
                                dialog.dismiss();
                            }
                        });
        aDialog = builder.create();
        aDialog.show();
        return aDialog;
    }

    /**
     * 列表弹框
     *
     * @param message
     */
    public static android.app.Dialog showListDialogs(List<String> message, Context context,
                                                     final DialogSelectClickBack dialogSelectClickBack) {
        // A null title means no header row, so row positions match list indexes.
        return showListDialogs(message, null, context, dialogSelectClickBack);
    }

    /**
     * 列表弹框
     *
     * @param message
     */
    public static android.app.Dialog showListDialogs(final List<String> message, final String title, Context context,
                                                     final DialogSelectClickBack dialogSelectClickBack) {

        // Unlike the alerts, this dialog is not kept in aDialog, so the alert helpers never
        // dismiss it and each call shows a new one.
        final android.app.Dialog dialog = new android.app.Dialog(context, R.style.dialog2);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_list, null);
        ListView listView = (ListView) view.findViewById(R.id.dialog_select_listView);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_select_btn);
        // The adapter and the click handler both receive the same list and title, and both must
        // apply the same title offset.
        listView.setAdapter(new ListDialogAdapter(message, context, title));
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A null or empty title counts as no title, and the tapped position is the list
                // index.
                if (title == null || title.equals("")) {
                    dialog.dismiss();
                    dialogSelectClickBack.select(message.get(position), position);
                } else {
                    // 第一项是标题，不可选
                    if (position > 0) {
                        // With title "T" and list [A, B], the rows are T, A, B; tapping row 2
                        // reports ("B", 1). Tapping the title row reports nothing and leaves the
                        // dialog open.
                        dialogSelectClickBack.select(message.get(position - 1), position - 1);
                        dialog.dismiss();
                    }
                }


            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // The window is placed at the bottom of the screen and uses the dialogWindowAnim animation
        // style.
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        return dialog;
    }

    /**
     * getItem returns null and getItemId returns 0, so the click handler reads text from its own
     * list instead of from the adapter.
     */
    public static class ListDialogAdapter extends BaseAdapter {
        private List<String> list;
        private Context context;
        private String title;

        public ListDialogAdapter(List<String> list, Context context, String title) {
            this.list = list;
            this.context = context;
            this.title = title;
        }

        @Override
        public int getCount() {
            // The title adds one row: three items with a title give 4 rows. An empty title is
            // treated as no title.
            return title != null && !title.equals("") ? list.size() + 1 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored.
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_select_list_item, null);
            TextView tv = (TextView) v.findViewById(R.id.dialog_select_list_item_tv);
            // The title row gets grey text at size 18, which setTextSize(float) reads as sp.
            if (title != null && !title.equals("") && position == 0) {
                tv.setText(title);
                tv.setTextColor(0xff898989);
                tv.setTextSize(18);
            } else {
                if (title != null && !title.equals("")) {
                    // position - 1 maps the row back to the list index once the title row has
                    // taken position 0.
                    tv.setText(list.get(position - 1));
                } else {
                    tv.setText(list.get(position));
                }
            }
            return v;
        }

    }

}
