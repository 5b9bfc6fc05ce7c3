/*
 * Backs an order list of Transaction objects held in the LinkedList given to the constructor, with
 * uxid-keyed delete, update, lookup and de-duplicating append, each a linear scan that calls
 * equals on every stored uxid. Every mutating method except addFirst notifies the view. getView
 * renders one row per order with its number, rupiah total, date and either its shipping code or
 * its own code, and a tap on that code copies the same value to the clipboard.
 */
package com.norritec.app.eqioz.online.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Transaction;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class EqiozOrderAdapter extends ArrayAdapter<Transaction> {

    private Context                 mContext;
    int                             layoutListViewItem;
    public LinkedList<Transaction>  transactionList;

    public EqiozOrderAdapter(Context context, int textViewResourceId,
                             LinkedList<Transaction> objects) {
        super(context, textViewResourceId, objects);
        mContext            = context;
        layoutListViewItem  = textViewResourceId;
        transactionList     = objects;
    }

    /**
     * Removes every entry with a matching uxid, then notifies once, even when none matched.
     */
    public void delete(String ordUxid) {
        for (int i=0; i< transactionList.size(); i++) {
            Transaction transaction = transactionList.get(i);
            String      ordUxidD = transaction.getUxid();
            if (ordUxidD.equals(ordUxid)) {
                transactionList.remove(transaction);
                // Steps back because the next element has shifted into index i; e.g. deleting x
                // from [x, x, y]: i=0 removes the first x, i drops to -1, the loop raises it to 0
                // and the second x is checked and removed too.
                i--;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first matching uxid is replaced, in place; notification happens even without a
     * match.
     */
    public void update(Transaction transaction) {
        for (int i=0; i< transactionList.size(); i++) {
            Transaction transactionU = transactionList.get(i);
            String      ordUxidD = transactionU.getUxid();
            if (ordUxidD.equals(transaction.getUxid())) {
                transactionList.set(i, transaction);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String ordUxid) {
        boolean retVal = false;
        for (int i=0; i< transactionList.size(); i++) {
            Transaction transaction = transactionList.get(i);
            String      ordUxidX = transaction.getUxid();
            if (ordUxidX.equals(ordUxid)) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /**
     * A miss returns a new empty Transaction, never null.
     */
    public Transaction info(String ordUxid) {
        Transaction transaction = new Transaction();
        for (int i=0; i< transactionList.size(); i++) {
            Transaction transactionG = transactionList.get(i);
            String      ordUxidG = transactionG.getUxid();
            if (ordUxidG.equals(ordUxid)) {
                transaction = transactionG;
                break;
            }
        }

        return transaction;
    }

    /**
     * Skips uxids already present, including repeats inside addList itself, because exists scans
     * the list as it grows.
     */
    public void addList(LinkedList<Transaction> addList) {
        for (int i=0; i< addList.size(); i++) {
            Transaction transactionA = addList.get(i);
            String      ordUxidA = transactionA.getUxid();
            if (!exists(ordUxidA)) {
                transactionList.add(transactionA);
            }
        }

        // Notifies for any non-empty input, whether or not something was appended.
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public Transaction getFirstItem() {
        Transaction transaction = null;
        int ordCount    = getCount();
        if (ordCount > 0) {
                transaction = transactionList.get(0);
        }
        return transaction;
    }

    public Transaction getLastItem() {
        Transaction transaction = null;
        int ordCount    = getCount();
        if (ordCount > 0) {
            transaction = transactionList.get(ordCount - 1);
        }

        return transaction;
    }

    /**
     * No notify here; a caller must trigger one for the new first row to appear.
     */
    public void addFirst(Transaction transaction) {
        transactionList.addFirst(transaction);
    }

    @Override
    public int getCount() {
        return transactionList.size();
    }

    @Override
    public Transaction getItem(int position) {
        return transactionList.get(position);
    }

    /**
     * Position doubles as the id, so ids shift across inserts and deletes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener created below can capture this row's transaction.
        final Transaction transaction     = transactionList.get(position);

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is ignored.
        View viewList           = inflater.inflate(layoutListViewItem, parent, false);
        TextView txtNo          = (TextView) viewList.findViewById(R.id.txtNo);
        TextView txtTotal       = (TextView) viewList.findViewById(R.id.txtTotal);
        TextView txtDate        = (TextView) viewList.findViewById(R.id.txtDate);
        TextView txtCode        = (TextView) viewList.findViewById(R.id.txtCode);

        // Change Color.
        String baseColor        = EqiozUtils.getColor(mContext);
        int colPrimaryDark      = EqiozUtils.getColorPrimaryDark(baseColor);
        // The number uses the dark shade and the total the black shade, both derived from the same
        // base colour string.
        int colPrimaryBlack     = EqiozUtils.getColorPrimaryBlack(baseColor);
        txtNo.setTextColor(colPrimaryDark);
        txtTotal.setTextColor(colPrimaryBlack);

        txtNo.setText("Nomor " + transaction.getOrderNumber());
        txtTotal.setText("Rp. " + StringFunc.toRupiah(transaction.getTotal()));
        txtCode.setText(transaction.getCode());
        // A non-empty shipping code takes precedence over the order code and is shown with a RESI
        // prefix.
        if (!TextUtils.isEmpty(transaction.getShippingCode())) {
            txtCode.setText("RESI " + transaction.getShippingCode());
        }
        txtCode.setSelected(true);

        txtDate.setText(TimeFunc.getDateTime(transaction.getTimestamp()));

        // Listener
        txtCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the display choice so the copied value matches the visible code, without
                // the RESI prefix.
                String code = transaction.getCode();
                if (!TextUtils.isEmpty(transaction.getShippingCode())) {
                    code = transaction.getShippingCode();
                }
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // KODE is only the clip's label; the clipboard content is the code itself.
                ClipData clip = ClipData.newPlainText("KODE", code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, "Dicopy ke Clipboard!", Toast.LENGTH_SHORT).show();
            }
        });
        return viewList;
    }
}
