package com.norritec.mymaterial.listener;

/**
 * Told when the user scrolls a ListView to one of its ends.
 */
public interface ListViewListener {
    /** The list was scrolled up to its first item. */
    void onUpScrolling();

    /** The list was scrolled down to its last item. */
    void onDownScrolling();
}
