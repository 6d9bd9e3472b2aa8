/*
 * Lists subscription packages from nine parallel lists read at the same row index. The row count
 * follows the name list. getView fills the text views of a recycled or newly inflated row from
 * that index in the lists. It then sets a monthly label unless the duration text is exactly "1".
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

public class SubscriptionPackageListAdapter extends BaseAdapter {

    /**
     * Every list read in getView must be at least as long as name, since all are indexed by the
     * same position.
     */
    private ArrayList name;
    private ArrayList price;
    private ArrayList offer;
    private ArrayList description;
    private ArrayList id;
    private ArrayList promo;
    private ArrayList isAddOn;
    private ArrayList addOnPackages;
    private  ArrayList duration;

    private LayoutInflater inflater = null;
    private  Activity activity;

    /**
     * All parameters are raw ArrayLists, so passing two in the wrong order still compiles and only
     * shows up as wrong text in the rows.
     */
    public SubscriptionPackageListAdapter(Activity gactivity, ArrayList gpackName, ArrayList gprice, ArrayList goffer, ArrayList gdescription, ArrayList gid, ArrayList gpromo, ArrayList gisAddOn, ArrayList gaddOnPackages, ArrayList gduration) {
        activity = gactivity;
        name = gpackName;
        price = gprice;
        offer = goffer;
        description = gdescription;
        id = gid;
        promo = gpromo;
        isAddOn = gisAddOn;
        addOnPackages = gaddOnPackages;
        duration = gduration;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return name.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than package data, so callers read the lists at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as is, and the texts below are overwritten on each call.
        if (convertView == null)
            vi = inflater.inflate(R.layout.package_item_style, null);
        // The cast to TextView must match the widget type in the layout, whatever the id is
        // called, or it throws ClassCastException.
        TextView txtname = (TextView)vi.findViewById(R.id.imageView14);
        String masg = name.get(position).toString();
        txtname.setText(masg);
        TextView txtprice = (TextView) vi.findViewById(R.id.textView19);
        String pacprice = price.get(position).toString();
        txtprice.setText(pacprice);

        TextView txtoffer = (TextView) vi.findViewById(R.id.textView5);

        TextView txtdescrip = (TextView)vi.findViewById(R.id.textView20);
        String descrip = description.get(position).toString();
        txtdescrip.setText(descrip);

        TextView txtid = (TextView)vi.findViewById(R.id.textView1);
        String packid = id.get(position).toString();
        txtid.setText(packid);

        TextView txtpromo = (TextView)vi.findViewById(R.id.textView6);
        String promomonths = promo.get(position).toString();
        txtpromo.setText(promomonths);

        TextView txtisAddon = (TextView)vi.findViewById(R.id.textView7);
        String addons = isAddOn.get(position).toString();
        txtisAddon.setText(addons);

        TextView txtaddOnPackages = (TextView)vi.findViewById(R.id.textView8);
        String addonpackage = addOnPackages.get(position).toString();
        txtaddOnPackages.setText(addonpackage);


        TextView txtduration = (TextView) vi.findViewById(R.id.textView9);
        // Duration is compared as a string, so "1" hides the label while "01" or " 1" still shows
        // it.
        String packageDuration = duration.get(position).toString();
        txtduration.setText(packageDuration);
        TextView txtMonthly = (TextView) vi.findViewById(R.id.textView19b);
        // Single-period packages show no "monthly" label
        if(packageDuration.equals("1")){
            // Clearing the text leaves the view's visibility unchanged. Setting text in both
            // branches keeps a recycled row from keeping the previous package's label.
            txtMonthly.setText("");
        }else {
            // The label comes from a string resource, so it follows the app's current language.
            txtMonthly.setText(activity.getString(R.string.monthly));
        }

        return vi;
    }
}
