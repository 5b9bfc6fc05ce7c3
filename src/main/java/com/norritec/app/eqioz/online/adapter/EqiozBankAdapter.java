/*
 * Lists Bank entries for a list view and keys every lookup on getBankNumber() strings, compared by
 * a linear scan over bankList. bankList is the same list object passed to ArrayAdapter, and the
 * count, item and view overrides read it directly. Mutating helpers call notifyDataSetChanged,
 * except addFirst. Each row shows name, owner and number, with two colours derived from the
 * current colour setting. Stored banks need non-null numbers, since equals is called on each one.
 */
package com.norritec.app.eqioz.online.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Bank;

import java.util.LinkedList;

public class EqiozBankAdapter extends ArrayAdapter<Bank> {
    private Context mContext;
    int layoutListViewItem;
    public LinkedList<Bank> bankList;

    public EqiozBankAdapter(Context context, int layoutItem, LinkedList<Bank> models) {
        super(context, layoutItem, models);
        mContext = context;
        layoutListViewItem = layoutItem;
        bankList = models;
    }

    public void delete(String bankNumber) {
        for (int i =0; i < bankList.size(); i++) {
            Bank bank = bankList.get(i);
            String bank_number = bank.getBankNumber();
            if (bank_number.equals(bankNumber)) {
                bankList.remove(bank);
                // The index is stepped back after a removal so the entry that slid into slot i is
                // examined too. Without it, back-to-back duplicates would survive.
                i--;
            }
        }

        notifyDataSetChanged();
    }

    public void update(Bank item) {
        for (int i =0; i < bankList.size(); i++) {
            Bank bank = bankList.get(i);
            String bank_number = bank.getBankNumber();
            if (bank_number.equals(item.getBankNumber())) {
                // Replaces the first bank with the same number and stops. Later duplicates keep
                // their old data.
                bankList.set(i, item);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String bankNumber) {
        boolean inside = false;
        for (int i =0; i < bankList.size(); i++) {
            Bank bank = bankList.get(i);
            String bank_number = bank.getBankNumber();
            if (bank_number.equals(bankNumber)) {
                inside = true;
                break;
            }
        }

        return inside;
    }

    public Bank info(String bankNumber) {
        // With no matching number, a new empty Bank is returned instead of null, so callers cannot
        // tell "missing" from a real entry except through exists.
        Bank bank = new Bank();
        for (int i =0; i < bankList.size(); i++) {
            Bank bankG = bankList.get(i);
            String bank_number = bankG.getBankNumber();
            if (bank_number.equals(bankNumber)) {
                bank = bankG;
                break;
            }
        }

        return bank;
    }

    public void addList(LinkedList<Bank> addList) {
        for (int i =0; i < addList.size(); i++) {
            Bank bank = addList.get(i);
            String bank_number = bank.getBankNumber();
            // Numbers already present are skipped, including ones added earlier in this same loop.
            if (!exists(bank_number)) {
                bankList.add(bank);
            }
        }

        // Notifies even when nothing new was added, as long as addList had items.
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public Bank getFirstItem() {
        // Returns null for an empty list instead of letting LinkedList.get throw.
        Bank bank = null;
        int bankCount = getCount();
        if (bankCount > 0) {
            bank = bankList.get(0);
        }
        return bank;
    }

    public Bank getLastItem() {
        Bank bank = null;
        int bankCount = getCount();
        if (bankCount > 0) {
            // The last index is count minus one; for example, 3 banks gives index 2.
            bank = bankList.get(bankCount - 1);
        }
        return bank;
    }

    public void addFirst(Bank item) {
        // No notify here, so the new head shows only after a later notifyDataSetChanged.
        bankList.addFirst(item);
    }

    @Override
    public int getCount() {
        return bankList.size();
    }

    @Override
    public Bank getItem(int position) {
        return bankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bank bank = bankList.get(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call. Passing parent with false gives layout params
        // without attaching the row.
        View itemView = mInflater.inflate(layoutListViewItem, parent, false);

        TextView txtBankName = itemView.findViewById(R.id.txtBankName);
        TextView txtBankOwner = itemView.findViewById(R.id.txtBankOwner);
        TextView txtBankNumber = itemView.findViewById(R.id.txtBankNumber);

        // The colour string from EqiozUtils.getColor is mapped to the two ints used for the bank
        // name and number text.
        String CurrentColor = EqiozUtils.getColor(mContext);

        int colPrimaryDark = EqiozUtils.getColorPrimaryDark(CurrentColor);
        int colPrimaryBlack = EqiozUtils.getColorPrimaryBlack(CurrentColor);

        txtBankName.setTextColor(colPrimaryDark);
        txtBankNumber.setTextColor(colPrimaryBlack);

        txtBankName.setText(bank.getBankName());
        txtBankName.setSelected(true);

        txtBankOwner.setText(bank.getBankOwner());

        txtBankNumber.setText(bank.getBankNumber());

        return itemView;
    }

}
