/*
 * Backs a ListView of comments kept in a caller-supplied LinkedList, with uxid-based lookup,
 * update and delete helpers, and calls notifyDataSetChanged after each change. getView inflates
 * its own row layout, caches the views in a ViewHolder stored in the view tag, renders the comment
 * text as HTML with clickable links, and loads any attached image through Picasso while a progress
 * view is shown. Each row is drawn with the left-hand views. Image taps go to the optional
 * OnAction listener; these rows have no info line and no rating button.
 */
package com.norritec.app.eqioz.online.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.mymaterial.widget.ProgressView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public class EqiozCommentCustomerInfoAdapter extends BaseAdapter {

    /**
     * The caller's list itself, shared by reference; changes made to it from outside are not shown
     * until something here triggers a redraw.
     */
    private final LinkedList<Comment> comments;
    private Context context;
    /**
     * Optional listener; each image click checks it for null before calling it.
     */
    OnAction mOnAction;

    public EqiozCommentCustomerInfoAdapter(Context context, LinkedList<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    /**
     * Removes comments whose uxid equals the argument, then redraws once whether or not anything
     * was removed.
     */
    public void delete(String commentUxid){
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            String commentUxidD = comment.getUxid();
            if(commentUxidD.equals(commentUxid)){
                comments.remove(comment);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * Swaps in the new object at the first position whose uxid matches, keeping the row where it
     * was; without a match only the redraw happens.
     */
    public void update(Comment comment){
        for (int i = 0; i < comments.size(); i++) {
            Comment commentU = comments.get(i);
            String commentUxidD = commentU.getUxid();
            if(commentUxidD.equals(comment.getUxid())){
                comments.set(i, comment);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as one stored comment has this uxid.
     */
    public boolean exists(String commentUxid) {
        boolean exists = false;
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            String commentUxidX = comment.getUxid();
            if(commentUxidX.equals(commentUxid)){
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Falls back to an empty new Comment rather than null when no uxid matches, so callers can
     * read fields without a null check.
     */
    public Comment info(String commentUxid){
        Comment comment = new Comment();
        for (int i = 0; i < comments.size(); i++) {
            Comment commentG = comments.get(i);
            String commentUxidG = commentG.getUxid();
            if(commentUxidG.equals(commentUxid)){
                comment = commentG;
                break;
            }
        }
        return comment;
    }

    /**
     * Returns null when the list is empty, otherwise the element at index 0.
     */
    public Comment getFirstItem(){
        int commentCount = getCount();
        Comment comment = null;
        if (commentCount > 0) {
            comment = comments.get(0);
        }

        return comment;
    }

    //getLastItem
    public Comment getLastItem(){
        // Reads index size minus one, for example index 4 in a list of five, and returns null on
        // an empty list.
        int commentCount = getCount();
        Comment comment = null;
        if (commentCount > 0) {
            comment = comments.get(commentCount - 1);
        }

        return comment;
    }

    /**
     * Puts the comment at the top of the list, unlike add, which appends it at the bottom.
     */
    public void addFirst(Comment comment){
        comments.addFirst(comment);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Comment getItem(int position) {
        return comments != null ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted above or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Comment comment = getItem(position);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Inflation and view lookup happen only for new rows; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.eqioz_a_comment_customer_info_adapter, null);

            holder = createViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean isRight = false;

        if(isRight){

            setTextViewHTML(holder.txtMessageRight, comment.getText());
            if(!TextUtils.isEmpty(comment.getImage())){
                holder.imgMessageRight.setVisibility(View.GONE);
                holder.progressViewRight.setVisibility(View.VISIBLE);

                final ViewHolder imageHolder = holder;
                Picasso
                        .with(context)
                        .load(EqiozConfig.APP_HOST_IMAGE_COMMENT + comment.getImage())
                        .error(R.drawable.no_image)
                        .placeholder(R.drawable.no_image)
                        .into(holder.imgMessageRight, new Callback() {
                            @Override
                            public void onSuccess() {
                                imageHolder.imgMessageRight.setVisibility(View.VISIBLE);
                                imageHolder.progressViewRight.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                imageHolder.imgMessageRight.setVisibility(View.VISIBLE);
                                imageHolder.progressViewRight.setVisibility(View.GONE);
                            }
                        });
            }else{
                holder.imgMessageRight.setVisibility(View.GONE);
                holder.progressViewRight.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(comment.getText())){
                holder.txtMessageRight.setVisibility(View.VISIBLE);
            }else{
                holder.txtMessageRight.setVisibility(View.GONE);
            }

            holder.imgMessageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnAction != null){
                        mOnAction.onImageClick(comment);
                    }
                }
            });

            holder.contentRight.setVisibility(View.VISIBLE);
            holder.contentLeft.setVisibility(View.GONE);
        }else{

            // Text is set before the visibility check below, so an empty text still passes through
            // setTextViewHTML.
            setTextViewHTML(holder.txtMessageLeft, comment.getText());
            // With an image name present, the image stays hidden and the spinner runs until
            // Picasso reports success or error; either outcome shows the image, which on error
            // holds the no_image drawable.
            if(!TextUtils.isEmpty(comment.getImage())){
                holder.imgMessageLeft.setVisibility(View.GONE);
                holder.progressViewLeft.setVisibility(View.VISIBLE);

                final ViewHolder imageHolder = holder;
                Picasso
                        .with(context)
                        .load(EqiozConfig.APP_HOST_IMAGE_COMMENT + comment.getImage())
                        .error(R.drawable.no_image)
                        .placeholder(R.drawable.no_image)
                        .into(holder.imgMessageLeft, new Callback() {
                            @Override
                            public void onSuccess() {
                                imageHolder.imgMessageLeft.setVisibility(View.VISIBLE);
                                imageHolder.progressViewLeft.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                imageHolder.imgMessageLeft.setVisibility(View.VISIBLE);
                                imageHolder.progressViewLeft.setVisibility(View.GONE);
                            }
                        });
            }else{
                // Reset explicitly because this row may have been recycled from a comment that had
                // an image.
                holder.imgMessageLeft.setVisibility(View.GONE);
                holder.progressViewLeft.setVisibility(View.GONE);
            }

            // Hides the text bubble for comments that contain only an image.
            if(!TextUtils.isEmpty(comment.getText())){
                holder.txtMessageLeft.setVisibility(View.VISIBLE);
            }else{
                holder.txtMessageLeft.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind so the tap reports the comment now in this
            // row.
            holder.imgMessageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnAction != null){
                        mOnAction.onImageClick(comment);
                    }
                }
            });

            // The opposite container is hidden so a recycled row shows only one bubble.
            holder.contentLeft.setVisibility(View.VISIBLE);
            holder.contentRight.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void add(final Comment comment) {
        comments.add(comment);
        notifyDataSetChanged();
    }

    /**
     * Adds the whole batch at the end in its given order and redraws once.
     */
    public void add(List<Comment> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Runs once per inflated row and caches the left and right views, so rebinding needs no
     * further findViewById calls.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.progressViewLeft = (ProgressView) v.findViewById(R.id.progressViewLeft);
        holder.imgMessageLeft = (ImageView) v.findViewById(R.id.imgMessageLeft);
        holder.txtMessageLeft = (TextView) v.findViewById(R.id.txtMessageLeft);
        holder.contentLeft = (LinearLayout) v.findViewById(R.id.contentLeft);

        holder.progressViewRight = (ProgressView) v.findViewById(R.id.progressViewRight);
        holder.imgMessageRight = (ImageView) v.findViewById(R.id.imgMessageRight);
        holder.txtMessageRight = (TextView) v.findViewById(R.id.txtMessageRight);
        holder.contentRight = (LinearLayout) v.findViewById(R.id.contentRight);

        return holder;
    }

    private static class ViewHolder {
        public ProgressView progressViewLeft;
        public ImageView imgMessageLeft;
        public TextView txtMessageLeft;
        public LinearLayout contentLeft;

        public ProgressView progressViewRight;
        public ImageView imgMessageRight;
        public TextView txtMessageRight;
        public LinearLayout contentRight;
    }

    /**
     * Converts newlines to <br /> before parsing, since HTML treats raw newlines as spaces, and
     * chooses the fromHtml overload by API level, with FROM_HTML_MODE_LEGACY from API 24 on.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(html.replace("\n", "<br />"), Html.FROM_HTML_MODE_LEGACY);
        }else {
            sequence = Html.fromHtml(html.replace("\n", "<br />"));
        }
        text.setText(sequence);

        // Without LinkMovementMethod, links in the parsed HTML would be displayed but would not
        // respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setLinksClickable(true);
        text.setAutoLinkMask(Linkify.ALL);
    }

    /**
     * An interface describing reactions to comment actions.
     */
    public interface OnAction {
        /**
         * Is called when the image of a comment is clicked
         * @param comment comment corresponding to clicked image view
         */
        void onImageClick(Comment comment);

    }

    /**
     * Replaces any earlier listener; null turns image taps into no-ops.
     */
    public void setAction(OnAction onAction){
        mOnAction = onAction;
    }

}
