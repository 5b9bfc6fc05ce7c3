/*
 * Shows an AlertDialog with the given message and sends the answer to an OnConfirm. The positive
 * button calls onYes, while the negative button and any cancel, such as back, call onNo. Each open
 * call builds and shows a new dialog, so calling it twice stacks two questions.
 */
package com.norritec.mymaterial.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks a yes/no question. Cancelling the question counts as no.
 */
public class Confirm {

    private final Context mContext;

    public Confirm(Context context) {
        this.mContext = context;
    }

    public void open(String message, final OnConfirm onConfirm) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.onYes();
                    }
                })
                .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.onNo();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Without this, a dismissal by back would call neither method.
                        onConfirm.onNo();
                    }
                })
                .show();
    }

    public interface OnConfirm {
        void onYes();

        void onNo();
    }
}
