package com.norritec.mymaterial.app;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog window. Made by a Builder it holds a title, a content layout and a row of up to three
 * action buttons (neutral on the left, negative and positive on the right); made directly it shows
 * whatever is given to setContentView.
 */
public class Dialog extends AppCompatDialog {

    private Button mPositive;
    private Button mNegative;
    private Button mNeutral;

    public Dialog(Context context, int style) {
        super(context, style);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Sets the width and height of the dialog's window (MATCH_PARENT, WRAP_CONTENT or pixels). */
    public void layoutParams(int width, int height) {
        getWindow().setLayout(width, height);
    }

    public void cancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** Sets what an action does; only an action the Builder gave a text is shown. */
    public void positiveActionClickListener(View.OnClickListener listener) {
        mPositive.setOnClickListener(listener);
    }

    public void negativeActionClickListener(View.OnClickListener listener) {
        mNegative.setOnClickListener(listener);
    }

    public void neutralActionClickListener(View.OnClickListener listener) {
        mNeutral.setOnClickListener(listener);
    }

    private Button action(LinearLayout row, CharSequence text) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        row.addView(button);
        return button;
    }

    /** Lays out the title, the inflated content and the action row, which stays on screen. */
    private void frame(CharSequence title, int layoutId, CharSequence positive, CharSequence negative,
                       CharSequence neutral) {
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleView);

        if (layoutId != 0) {
            View content = LayoutInflater.from(context).inflate(layoutId, root, false);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding / 2, 0, padding / 2, padding / 2);
        mNeutral = action(row, neutral);
        View space = new View(context);
        row.addView(space, new LinearLayout.LayoutParams(0, 0, 1f));
        mNegative = action(row, negative);
        mPositive = action(row, positive);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    public static class Builder {

        private final int mStyle;
        private CharSequence mTitle;
        private CharSequence mPositive;
        private CharSequence mNegative;
        private CharSequence mNeutral;
        private int mLayoutId;

        public Builder(int style) {
            this.mStyle = style;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder positiveAction(CharSequence text) {
            mPositive = text;
            return this;
        }

        public Builder negativeAction(CharSequence text) {
            mNegative = text;
            return this;
        }

        public Builder neutralAction(CharSequence text) {
            mNeutral = text;
            return this;
        }

        public Builder contentView(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        /** Makes the dialog, then hands it to onBuildDone with its content in place. */
        public Dialog build(Context context) {
            Dialog dialog = new Dialog(context, mStyle);
            dialog.frame(mTitle, mLayoutId, mPositive, mNegative, mNeutral);
            onBuildDone(dialog);
            return dialog;
        }

        /** Called once the content is inflated, so its views can be found and set up. */
        protected void onBuildDone(Dialog dialog) {
        }
    }
}
