/*
 * Holds City entries in a LinkedList behind an ArrayAdapter and finds entries by comparing
 * getInfoId() strings in a linear scan. The same list object is handed to ArrayAdapter and kept as
 * cityList. getCount, getItem and getView all read cityList. delete, update and a non-empty
 * addList call notifyDataSetChanged so the bound list view redraws, but addFirst does not. Every
 * stored City needs a non-null id, because the scans call equals on it.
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
import com.norritec.app.eqioz.online.model.City;

import java.util.LinkedList;

public class CitySelectAdapter extends ArrayAdapter<City> {
    private Context mContext;
    int layoutListViewItem;
    public LinkedList<City> cityList;

    public CitySelectAdapter(Context context, int layoutItem, LinkedList<City> models) {
        super(context, layoutItem, models);
        mContext = context;
        layoutListViewItem = layoutItem;
        cityList = models;
    }

    public void delete(String infoId) {
        for (int i =0; i < cityList.size(); i++) {
            City city = cityList.get(i);
            String info_id = city.getInfoId();
            if (info_id.equals(infoId)) {
                // Removing shifts later entries left by one, so the element after this one now
                // sits at index i.
                cityList.remove(city);
                // Stepping i back makes the loop re-check that slot, so every entry with the id is
                // removed, not only the first.
                i--;
            }
        }

        notifyDataSetChanged();
    }

    public void update(City item) {
        for (int i =0; i < cityList.size(); i++) {
            City city = cityList.get(i);
            String info_id = city.getInfoId();
            if (info_id.equals(item.getInfoId())) {
                // Only the first matching entry is replaced. With no match the list is unchanged,
                // but observers are still notified.
                cityList.set(i, item);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String infoId) {
        boolean inside = false;
        for (int i =0; i < cityList.size(); i++) {
            City city = cityList.get(i);
            String info_id = city.getInfoId();
            if (info_id.equals(infoId)) {
                inside = true;
                break;
            }
        }

        return inside;
    }

    public City info(String infoId) {
        // Never returns null: without a match the caller gets a fresh City from its no-arg
        // constructor.
        City city = new City();
        for (int i =0; i < cityList.size(); i++) {
            City cityG = cityList.get(i);
            String info_id = cityG.getInfoId();
            if (info_id.equals(infoId)) {
                city = cityG;
                break;
            }
        }

        return city;
    }

    public void addList(LinkedList<City> addList) {
        for (int i =0; i < addList.size(); i++) {
            City city = addList.get(i);
            String info_id = city.getInfoId();
            // exists scans cityList as it grows, so an id repeated inside addList is added once.
            // For example, A,B plus A,C,C gives A,B,C.
            if (!exists(info_id)) {
                cityList.add(city);
            }
        }

        // Fires whenever addList is non-empty, even if every item was already present.
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void addFirst(City item) {
        cityList.addFirst(item);
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public City getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted at the front or
        // deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        City city = cityList.get(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View itemView = mInflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = itemView.findViewById(R.id.txtName);

        txtName.setText(city.getInfoName());
        // A TextView must be selected for marquee scrolling to run when its ellipsize mode is
        // marquee.
        txtName.setSelected(true);

        return itemView;
    }

}
