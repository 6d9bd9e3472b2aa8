/*
 * Shows order payment lines from three parallel lists, name, price and id, all read at the same
 * row index. The row count comes from the name list only. getView writes each list's element,
 * converted with toString, into one text view of a recycled or newly inflated row.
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

public class OrderSummarypaymentListAdapter extends BaseAdapter {

    /**
     * The price and id lists must be at least as long as name, since getView indexes all three by
     * the same position.
     */
    private ArrayList name;
    private ArrayList price;
    private ArrayList id;


    private LayoutInflater inflater = null;
    private  Activity activity;

    public OrderSummarypaymentListAdapter(Activity gactivity, ArrayList gpackName, ArrayList gprice, ArrayList gid) {
        activity = gactivity;
        name = gpackName;
        price = gprice;
        id = gid;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return name.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the row data; callers look up name, price and id by
        // that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as is. All three texts are overwritten on each call, so values
        // from its earlier row never remain.
        if (convertView == null)
            vi = inflater.inflate(R.layout.order_payment_item_style, null);
        TextView txtname = (TextView)vi.findViewById(R.id.textView27);
        String masg = name.get(position).toString();
        txtname.setText(masg);

        TextView txtprice = (TextView) vi.findViewById(R.id.textView28);
        String pacprice = price.get(position).toString();
        txtprice.setText(pacprice);

        TextView txtid = (TextView) vi.findViewById(R.id.textView29);
        String pacid = id.get(position).toString();
        txtid.setText(pacid);

        return vi;
    }
}
