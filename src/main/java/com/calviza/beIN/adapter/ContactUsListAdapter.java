/*
 * Backs a contact list with three parallel lists read at the same row index: country names, phone
 * numbers and country ISO codes. The list view gets the row count from the country list alone,
 * then calls getView for each visible row. getView fills three text views from that index and
 * highlights the row whose trimmed ISO code equals utils.Country_ISO. It then picks an English or
 * Arabic typeface from the current locale. The number and ISO lists must each be at least as long
 * as the country list, or getView throws for positions past the shorter list's end.
 */
package com.calviza.beIN.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviza.Utils.utils;
import com.calviza.beIN.R;

import java.util.ArrayList;

public class ContactUsListAdapter extends BaseAdapter {

    /**
     * Entry i of each of these lists describes row i, and each element is shown through its
     * toString.
     */
    private ArrayList country;
    private ArrayList mobileNumber;
    private ArrayList countryISO;
    private LayoutInflater inflater = null;
    private  Activity activity;


    /**
     * Keeps references to the caller's lists rather than copies, so the caller's changes to them
     * appear at the next redraw.
     */
    public ContactUsListAdapter(Activity gactivity, ArrayList gCountryName, ArrayList gNumber, ArrayList gcountryISO) {
        activity = gactivity;
        country = gCountryName;
        mobileNumber = gNumber;
        countryISO = gcountryISO;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return country.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the row's data, so callers must index the lists
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as is. Every text, colour and icon below is set again on each
        // call, so no values from an earlier row remain.
        if (convertView == null)
            vi = inflater.inflate(R.layout.contact_us_item_style, null);
        TextView txtname = (TextView)vi.findViewById(R.id.textView89);
        String masg = country.get(position).toString();
        txtname.setText(masg);
        TextView txtmobile = (TextView)vi.findViewById(R.id.textView90);
        String mobilenumb = mobileNumber.get(position).toString();
        txtmobile.setText(mobilenumb);

        TextView txtISO = (TextView)vi.findViewById(R.id.textView91);
        String ciso = countryISO.get(position).toString();
        txtISO.setText(ciso);
        ImageView img =  (ImageView)vi.findViewById(R.id.imageView5);

        // Highlight the entry for the user's current country
        if(ciso.trim().equals(utils.Country_ISO)){
            // The ISO value is trimmed before comparing, so " QA " matches "QA", but the match is
            // case-sensitive. A null Country_ISO never matches.
            txtname.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            txtmobile.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            img.setBackgroundResource(R.drawable.contactblue);
        }else {
            // Resetting colours and icon here is needed because a recycled row may still carry the
            // highlight from an earlier matching row.
            txtname.setTextColor(activity.getResources().getColor(R.color.main_font));
            txtmobile.setTextColor(activity.getResources().getColor(R.color.main_font));
            img.setBackgroundResource(R.drawable.contacticon);
        }

        // The locale's string form, such as "en_US", is tested below with a substring check, so
        // any locale string containing "en" selects the English font and all others select the
        // Arabic one.
        String lang = String.valueOf(activity.getResources().getConfiguration().locale);
        // Both fonts are loaded from the app's assets by file name on every call, whichever one is
        // then used.
        Typeface type_ar = Typeface.createFromAsset(activity.getAssets(), "beIN Arabic Normal.ttf");
        Typeface type_en = Typeface.createFromAsset(activity.getAssets(), "RobotoCondensed-Regular.ttf");
        if (lang.contains("en")){

            txtname.setTypeface(type_en, Typeface.BOLD);
            txtmobile.setTypeface(type_en, Typeface.BOLD);
        }
        else
        {
            // Only the name and number views get the locale font. The ISO view keeps the font set
            // in its layout.
            txtname.setTypeface(type_ar, Typeface.BOLD);
            txtmobile.setTypeface(type_ar, Typeface.BOLD);
        }

        return vi;
    }
}
