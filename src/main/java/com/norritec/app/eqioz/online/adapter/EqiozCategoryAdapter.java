/*
 * Feeds Category entries to a list view from a LinkedList shared with ArrayAdapter, and identifies
 * each entry by its getUxid() string. delete, update, exists and info each walk the list linearly
 * and call equals on stored ids, so those ids must be non-null. Changes made through delete,
 * update and a non-empty addList trigger notifyDataSetChanged, while addFirst does not. Each row
 * shows only the category name.
 */
package com.norritec.app.eqioz.online.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Category;

import java.util.LinkedList;

public class EqiozCategoryAdapter extends ArrayAdapter<Category> {
    private Context mContext;
    int layoutListViewItem;
    public LinkedList<Category> categoryList;

    public EqiozCategoryAdapter(Context context, int layoutItem, LinkedList<Category> models) {
        super(context, layoutItem, models);
        mContext = context;
        layoutListViewItem = layoutItem;
        categoryList = models;
    }

    public void delete(String uxid) {
        for (int i =0; i < categoryList.size(); i++) {
            Category category = categoryList.get(i);
            String categoryUxid = category.getUxid();
            if (categoryUxid.equals(uxid)) {
                categoryList.remove(category);
                // After a removal, i is reduced so the next loop pass looks at the element that
                // moved into this position, which clears every duplicate.
                i--;
            }
        }

        notifyDataSetChanged();
    }

    public void update(Category item) {
        for (int i =0; i < categoryList.size(); i++) {
            Category category = categoryList.get(i);
            String uxid = category.getUxid();
            if (uxid.equals(item.getUxid())) {
                // The first category with the same uxid is swapped for the new object, and the
                // scan ends there.
                categoryList.set(i, item);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String uxid) {
        boolean inside = false;
        for (int i =0; i < categoryList.size(); i++) {
            Category category = categoryList.get(i);
            String categoryUxid = category.getUxid();
            if (categoryUxid.equals(uxid)) {
                inside = true;
                break;
            }
        }

        return inside;
    }

    public Category info(String uxid) {
        // Returned as is when nothing matches, so a lookup miss yields an empty Category rather
        // than null.
        Category category = new Category();
        for (int i =0; i < categoryList.size(); i++) {
            Category categoryG = categoryList.get(i);
            String categoryUxid = categoryG.getUxid();
            if (categoryUxid.equals(uxid)) {
                category = categoryG;
                break;
            }
        }

        return category;
    }

    public void addList(LinkedList<Category> addList) {
        for (int i =0; i < addList.size(); i++) {
            Category category = addList.get(i);
            String uxid = category.getUxid();
            // New categories are appended in the incoming order. Uxids already listed are skipped,
            // whether they were there before or were just added from addList.
            if (!exists(uxid)) {
                categoryList.add(category);
            }
        }

        // Notifies for any non-empty addList, even if every category was a duplicate.
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void addFirst(Category item) {
        // This inserts at the head silently, so the change is visible only after a later
        // notifyDataSetChanged.
        categoryList.addFirst(item);
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Category getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so a category's id changes whenever items before it
        // are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category category = categoryList.get(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View itemView = mInflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = itemView.findViewById(R.id.txtName);

        txtName.setText(category.getName());
        // Selecting the TextView is what allows it to marquee-scroll long names if its ellipsize
        // mode is marquee.
        txtName.setSelected(true);

        return itemView;
    }

}
