/*
 * Backs an inbox list of Comment objects kept in the LinkedList given to the constructor, with
 * lookups and edits keyed by uxid. Every lookup is a linear scan that calls equals on each stored
 * uxid, so stored items need non-null uxids. Methods that change the list notify the view, except
 * addFirst, so a caller that prepends must notify itself. getView builds a fresh row per position
 * and styles read and unread messages differently.
 */
package com.norritec.app.eqioz.online.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class EqiozInboxAdapter extends ArrayAdapter<Comment> {

    private Context             mContext;
    int                         layoutListViewItem;
    /**
     * The constructor hands this same list to ArrayAdapter; getCount and getItem are overridden
     * below to read it directly.
     */
    public LinkedList<Comment>  commentList;

    public EqiozInboxAdapter(Context context, int textViewResourceId,
                              LinkedList<Comment> objects) {
        super(context, textViewResourceId, objects);
        mContext            = context;
        layoutListViewItem  = textViewResourceId;
        commentList         = objects;
    }

    /**
     * Removes entries whose uxid equals commentUxid and always notifies, even when nothing matched.
     * Stored uxids must be non-null because equals is called on them.
     */
    public void delete(String commentUxid) {
        for (int i=0; i< commentList.size(); i++) {
            Comment comment = commentList.get(i);
            String      commentUxidD = comment.getUxid();
            if (commentUxidD.equals(commentUxid)) {
                commentList.remove(comment);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the first element with the same uxid, keeping its position; with no match the
     * list is unchanged but observers are still notified.
     */
    public void update(Comment comment) {
        for (int i=0; i< commentList.size(); i++) {
            Comment commentU = commentList.get(i);
            String      commentUxidD = commentU.getUxid();
            if (commentUxidD.equals(comment.getUxid())) {
                commentList.set(i, comment);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null commentUxid gives false, since String.equals(null) is false.
     */
    public boolean exists(String commentUxid) {
        boolean retVal = false;
        for (int i=0; i< commentList.size(); i++) {
            Comment comment = commentList.get(i);
            String      commentUxidX = comment.getUxid();
            if (commentUxidX.equals(commentUxid)) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /**
     * Never returns null: a miss gives a new empty Comment, so a miss is detected with exists
     * rather than a null check.
     */
    public Comment info(String commentUxid) {
        Comment comment = new Comment();
        for (int i=0; i< commentList.size(); i++) {
            Comment commentG = commentList.get(i);
            String      commentUxidG = commentG.getUxid();
            if (commentUxidG.equals(commentUxid)) {
                comment = commentG;
                break;
            }
        }

        return comment;
    }

    /**
     * Appends each incoming item whose uxid is not yet present; since exists scans the growing
     * list, a uxid repeated inside addList is added once, e.g. [a, b, a] onto [b] yields [b, a].
     */
    public void addList(LinkedList<Comment> addList) {
        for (int i=0; i< addList.size(); i++) {
            Comment commentA = addList.get(i);
            String      commentUxidA = commentA.getUxid();
            if (!exists(commentUxidA)) {
                commentList.add(commentA);
            }
        }

        // Notifies for any non-empty input, even when every item was a duplicate and nothing was
        // appended.
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null on an empty list instead of throwing; getLastItem below follows the same rule.
     */
    public Comment getFirstItem() {
        Comment comment = null;
        int commentCount    = getCount();
        if (commentCount > 0) {
            comment = commentList.get(0);
        }
        return comment;
    }

    public Comment getLastItem() {
        Comment comment = null;
        int commentCount    = getCount();
        if (commentCount > 0) {
            comment = commentList.get(commentCount - 1);
        }

        return comment;
    }

    /**
     * Prepends without notifyDataSetChanged, so the new row only appears after a later notify.
     */
    public void addFirst(Comment comment) {
        commentList.addFirst(comment);
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Comment getItem(int position) {
        return commentList.get(position);
    }

    /**
     * Ids are positions, so an item's id changes when items are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment           = commentList.get(position);

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is not reused; each call inflates a new row from the layout id given to the
        // constructor.
        View viewList           = inflater.inflate(layoutListViewItem, parent, false);
        TextView txtTitle       = (TextView) viewList.findViewById(R.id.txtTitle);
        TextView txtMessage     = (TextView) viewList.findViewById(R.id.txtMessage);
        TextView txtDate        = (TextView) viewList.findViewById(R.id.txtDate);

        // Change Color.
        String baseColor = EqiozUtils.getColor(mContext);
        // The title colour is derived from the base colour string EqiozUtils.getColor returns for
        // this context, so rows follow the current theme whenever they are built.
        int colPrimaryDark = EqiozUtils.getColorPrimaryDark(baseColor);
        txtTitle.setTextColor(colPrimaryDark);

        // A userRead value of exactly "0" marks the message unread and bolds title and date; any
        // other value shows them in italics. getUserRead must be non-null.
        if (comment.getUserRead().equals("0")) {
            txtTitle.setTypeface(null, Typeface.BOLD);
            txtDate.setTypeface(null, Typeface.BOLD);
        }
        else {
            txtTitle.setTypeface(null,Typeface.ITALIC);
            txtDate.setTypeface(null, Typeface.ITALIC);
        }
        txtTitle.setText(comment.getTitle());
        txtMessage.setText(comment.getText());
        // Any non-empty image replaces the message text with a fixed label, so the image itself is
        // not shown in the list.
        if (!TextUtils.isEmpty(comment.getImage())) {
            txtMessage.setText("Pesan bergambar");
        }
        // Selecting the view lets a marquee ellipsize set in the layout scroll the text.
        txtMessage.setSelected(true);
        txtDate.setText(TimeFunc.getDateTime(comment.getTimestamp()));
        return viewList;
    }
}
