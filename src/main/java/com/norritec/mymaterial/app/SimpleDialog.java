package com.norritec.mymaterial.app;

/**
 * The simple dialog: a title, a content layout and up to three actions, made by its Builder.
 */
public class SimpleDialog {

    public static class Builder extends Dialog.Builder {

        /** style is the dialog's theme. */
        public Builder(int style) {
            super(style);
        }
    }
}
