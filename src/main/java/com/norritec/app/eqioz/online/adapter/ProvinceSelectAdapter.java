/*
 * Feeds a spinner or list with provinces from a LinkedList shared with the caller, showing each
 * province's name in the given row layout. Provinces are matched by their info id in delete,
 * update, exists, info and addList, each by a linear scan. addList uses exists to skip ids already
 * held, and most mutators call notifyDataSetChanged. addFirst does not, so the caller must notify
 * after using it.
 */
package com.norritec.app.eqioz.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Province;

import java.util.LinkedList;

public class ProvinceSelectAdapter extends ArrayAdapter<Province> {

    private Context mContext;
    int layoutListViewItem;
    /**
     * Same list object handed to ArrayAdapter's constructor; getCount, getItem and getView read it
     * directly.
     */
    public LinkedList<Province> provinceList;

    public ProvinceSelectAdapter(Context context, int layoutListViewItem, LinkedList<Province> provinceList) {
        super(context, layoutListViewItem, provinceList);
        this.mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.provinceList = provinceList;
    }

    public void delete(String provinceId) {
        // Removes every province with the given id; i-- steps back so the element shifted into the
        // freed index is checked too.
        for (int i = 0; i < provinceList.size(); i++) {
            Province province  = provinceList.get(i);
            String provinceInfoId = province.getInfoId();
            if (provinceInfoId.equals(provinceId)) {
                provinceList.remove(province);
                i--;
            }
        }
        notifyDataSetChanged();
    }

    public void update(Province province) {
        for (int i = 0; i < provinceList.size(); i++) {
            Province provinceG   = provinceList.get(i);
            String   provinceId  = provinceG.getInfoId();
            if (provinceId.equals(province.getInfoId())) {
                provinceList.set(i,province);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String provinceId) {
        boolean found = false;
        for (int i = 0; i < provinceList.size(); i++) {
            Province province = provinceList.get(i);
            String provinceInfoId = province.getInfoId();
            if (provinceInfoId.equals(provinceId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns an empty new Province rather than null when no id matches, so callers must check its
     * fields to tell a miss.
     */
    public Province info(String provinceId) {
        Province province = new Province();
        for (int i = 0; i < provinceList.size(); i++) {
            Province provinceG   = provinceList.get(i);
            String provinceInfoId  = provinceG.getInfoId();
            if (provinceInfoId.equals(provinceId)) {
                province = provinceG;
                break;
            }
        }
        return province;
    }

    /**
     * Because exists checks the adapter's list after each add, duplicates inside the incoming list
     * are also added only once. The notify fires for any non-empty input, even when nothing new
     * was added.
     */
    public void addList(LinkedList<Province> list) {
        for (int i = 0; i < list.size(); i++) {
            Province province   = list.get(i);
            String provinceInfoId = province.getInfoId();
            if (!exists(provinceInfoId)) {
                this.provinceList.add(province);
            }
        }
        if (list.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void addFirst(Province province) {
        this.provinceList.addFirst(province);
    }

    @Override
    public int getCount() {
        return this.provinceList.size();
    }

    @Override
    public Province getItem(int position) {
        return this.provinceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Province province = provinceList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new row on every call and ignores convertView; the row layout must contain a
        // TextView with id txtName.
        View view = inflater.inflate(this.layoutListViewItem, parent, false);

        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        txtName.setText(province.getInfoName());
        txtName.setSelected(true);

        return view;
    }
}
