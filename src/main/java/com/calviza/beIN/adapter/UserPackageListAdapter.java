/*
 * Shows a user's packages from three parallel lists, name, start date and end date, read at the
 * same row index. The name list decides the row count. getView fills three text views of a
 * recycled or newly inflated row from that index.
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

public class UserPackageListAdapter extends BaseAdapter {

    /**
     * The start and end date lists must be at least as long as name, or getView throws for the
     * rows past their end.
     */
    private ArrayList name;
    private ArrayList startDate;
    private ArrayList endDATE;

    private LayoutInflater inflater = null;
    private  Activity activity;

    public UserPackageListAdapter(Activity gactivity, ArrayList gpackName, ArrayList gpackStartDate,  ArrayList gpackEndDate) {
        activity = gactivity;
        name = gpackName;
        startDate = gpackStartDate;
        endDATE = gpackEndDate;

        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return name.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the package, so callers look up the three lists by that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflation happens only when no recycled row is given. All three texts are rewritten
        // below, so reuse shows no stale data.
        if (convertView == null)
            vi = inflater.inflate(R.layout.user_package_item_style, null);
        TextView txtname = (TextView)vi.findViewById(R.id.textView54);
        String masg = name.get(position).toString();
        txtname.setText(masg);

        TextView txtstartDate = (TextView)vi.findViewById(R.id.textView55);
        String startpackDate = startDate.get(position).toString();
        txtstartDate.setText(startpackDate);

        TextView txtendDate = (TextView)vi.findViewById(R.id.textView50);
        // The end date is shown exactly as its toString gives it; no formatting or date check
        // happens here.
        String endpackdate = endDATE.get(position).toString();
        txtendDate.setText(endpackdate);

        return vi;
    }
}
