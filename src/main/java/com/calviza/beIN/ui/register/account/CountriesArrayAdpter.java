/*
 * Spinner adapter for CountryLookupItem entries that inflates simple_spinner_ for both the closed
 * view and the dropdown rows. It sets each row's flag by turning the country name into a mipmap
 * name, the same way AddMobileFragment does. The count comes from the adapter's own list
 * reference.
 */
package com.calviza.beIN.ui.register.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;

import java.util.ArrayList;

public class CountriesArrayAdpter extends ArrayAdapter<CountryLookupItem> {


    /**
     * Kept separately so getCount can report 0 for a null list.
     */
    private final ArrayList<CountryLookupItem> countryLookupItems;

    public CountriesArrayAdpter(Context context, ArrayList<CountryLookupItem> countryLookupItems) {
        super(context, R.layout.simple_spinner_ , countryLookupItems);
        this.countryLookupItems = countryLookupItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return countryLookupItems != null ? countryLookupItems.size() : 0;
    }

    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    /**
     * Reuses convertView when given and inflates the layout otherwise. Only the flag image is set
     * here, e.g. "Saudi Arabia" looks up mipmap "saudi_arabia", and a null item leaves the row's
     * image as it was.
     */
    private View initView(int position, View convertView, ViewGroup parent)  {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.simple_spinner_, parent, false);
        }

        ImageView countryFlagImageView = (ImageView)convertView.findViewById(R.id.country_im);

        CountryLookupItem countryLookupItem = getItem(position);
        if (countryLookupItem != null) {
            String flagName = countryLookupItem.getName().toLowerCase().trim().replace(" ", "_");
            int res = countryFlagImageView.getContext().getResources().getIdentifier("com.calviza.beIN:mipmap/" + flagName, null, null);
            countryFlagImageView.setImageResource(res);
        }
        return convertView;
    }
}
