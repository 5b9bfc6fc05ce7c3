/*
 * Builds one Dialog holding a ProgressBar on the first show and reuses it on every later show and
 * hide. Each show replaces the OnLoading, so a cancel reaches only the latest one given, and
 * show() with no argument silences it. A touch outside does not close it, but back cancels it.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a request runs. The user may cancel it with back; OnLoading then
 * hears of it. hide() closes it without a call.
 */
public class Loading {

    private final Context mContext;
    private android.app.Dialog mDialog;
    private OnLoading mOnLoading;

    public Loading(Context context) {
        this.mContext = context;
    }

    public void show() {
        show(null);
    }

    public void show(OnLoading onLoading) {
        mOnLoading = onLoading;
        // The cancel listener is set only here, once, and reads mOnLoading when a cancel happens,
        // so it always reaches the latest callback.
        if (mDialog == null) {
            mDialog = new android.app.Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ProgressBar progressBar = new ProgressBar(mContext);
            // 24 dp in pixels: at density 2.0 this is 48 px.
            int padding = (int) (24 * mContext.getResources().getDisplayMetrics().density);
            progressBar.setPadding(padding, padding, padding, padding);
            mDialog.setContentView(progressBar);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mOnLoading != null) {
                        mOnLoading.onDismiss();
                    }
                }
            });
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * dismiss, unlike a cancel, does not run the cancel listener, so onDismiss is not called.
     */
    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnLoading {
        /** The user cancelled the loading. */
        void onDismiss();
    }
}
