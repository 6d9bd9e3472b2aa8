/*
 * Shows payment history rows from three parallel lists, amount, invoice number and transaction
 * date, read at the same row index. The row count follows the amount list. Each getView call sets
 * the three texts of a recycled or newly inflated row from that index.
 */
package com.calviza.beIN.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calviza.beIN.R;

import java.util.ArrayList;

public class PaymentHistoryListAdapter extends BaseAdapter {

    /**
     * The amount list sets the row count, so the invoice and date lists must hold at least as many
     * entries or getView throws IndexOutOfBoundsException.
     */
    private ArrayList amount;
    private ArrayList invoiceNumber;
    private ArrayList transactionDate;
    private LayoutInflater inflater = null;
    private  Activity activity;


    public PaymentHistoryListAdapter(Activity gactivity, ArrayList gamount, ArrayList  ginvoiceNumber, ArrayList  gtransactionDate) {
        activity = gactivity;
        amount = gamount;
        invoiceNumber = ginvoiceNumber;
        transactionDate = gtransactionDate;

        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return amount.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than row data, so the caller reads the lists at that
        // index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflation happens only when no recycled row is passed in. Every text is rewritten below,
        // so reuse leaves no stale values.
        if (convertView == null)
            vi = inflater.inflate(R.layout.payment_history_item, null);
        TextView txtinvoice = (TextView)vi.findViewById(R.id.textView54);
        String inv = invoiceNumber.get(position).toString();
        txtinvoice.setText(inv);

        TextView txtamount = (TextView)vi.findViewById(R.id.textView55);
        String amou = amount.get(position).toString();
        txtamount.setText(amou);

        TextView txtDate = (TextView)vi.findViewById(R.id.textView50);
        // The date is shown exactly as its toString gives it; no formatting or parsing happens
        // here.
        String tradate = transactionDate.get(position).toString();
        txtDate.setText(tradate);

        return vi;
    }
}
