/*
 * Binds GridItem objects to grid cells that describe receivers. Unlike the list adapters, it
 * extends ArrayAdapter and holds one list of objects. getView caches each cell's views in a
 * ViewHolder stored as the row tag, so findViewById runs only when a cell is first inflated. Every
 * text field of an item is rendered as HTML. The rendered name then selects the cell's image
 * resource.
 */
package com.calviza.beIN.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.bean.GridItem;

import java.util.ArrayList;

public class ReciversGridViewAdapter extends ArrayAdapter<GridItem> {
    /**
     * Must be an Activity, because getView casts it to get a LayoutInflater. Any other Context
     * throws ClassCastException.
     */
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem> mGridData = new ArrayList<GridItem>();

    public ReciversGridViewAdapter(Context mContext, int layoutResourceId, ArrayList<GridItem> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        // Kept in its own field apart from the copy held by ArrayAdapter, because getCount and
        // getView read this field.
        this.mGridData = mGridData;
    }

    /**
     * Updates grid data and refresh grid items.
     */
    public void setGridData(ArrayList<GridItem> mGridData) {

        // Only this field changes, so getCount and getView follow the new list. Inherited
        // ArrayAdapter methods such as getItem keep using the list passed to the constructor.
        this.mGridData = mGridData;
        // Makes the grid query getCount and getView again. Without this call, the grid keeps
        // showing the old cells.
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Overridden so the count tracks mGridData after setGridData has replaced it.
        return mGridData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Passing the parent with attachToRoot false gives the cell layout params from the
            // grid without attaching it, since the grid adds the view itself.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.txtreciverName = (TextView) row.findViewById(R.id.textView9);
            holder.txtreciverId = (TextView) row.findViewById(R.id.textView3);
            holder.txtreciverPrice = (TextView) row.findViewById(R.id.textView10);
            holder.txthomedeliveryPrice = (TextView) row.findViewById(R.id.textView4);
            holder.txtInstallationPrice = (TextView) row.findViewById(R.id.textView5);
            holder.txtreciverDetails = (TextView) row.findViewById(R.id.textView19);
            holder.txtreciverLink = (TextView) row.findViewById(R.id.textView7);
            holder.imgReciver = (ImageView) row.findViewById(R.id.imageView4);
            holder.txtisboxfree = (TextView) row.findViewById(R.id.textView8);

            // Storing the holder as the tag lets a recycled row skip all nine lookups on later
            // calls.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        GridItem item = mGridData.get(position);
        // Each getter's string is parsed as HTML, so tags such as <b> are styled and entities are
        // decoded. Plain strings show as written.
        holder.txtreciverName.setText(Html.fromHtml(item.getReciverName()));
        holder.txtreciverId.setText(Html.fromHtml(item.getReciverId()));
        holder.txtreciverPrice.setText(Html.fromHtml(item.getReciverPrice()));
        holder.txthomedeliveryPrice.setText(Html.fromHtml(item.getDeliveryPrice()));
        holder.txtInstallationPrice.setText(Html.fromHtml(item.getInstallationPrice()));
        holder.txtreciverDetails.setText(Html.fromHtml(item.getReciverDetails()));
        holder.txtreciverLink.setText(Html.fromHtml(item.getReciverlink()));
        holder.txtisboxfree.setText(Html.fromHtml(item.getIsBoxFree()));

        // The match is against the text after HTML rendering, exact and case-sensitive. A name
        // matching none of the four clears the background here.
        if(holder.txtreciverName.getText().toString().equals("beIN HD Box")) {
            holder.imgReciver.setBackgroundResource(R.drawable.beinhdbox);
        }else if(holder.txtreciverName.getText().toString().equals("beIN PVR Box")){
            holder.imgReciver.setBackgroundResource(R.drawable.beinpvebox);
        }else if(holder.txtreciverName.getText().toString().equals("beIN Media Server")) {
            holder.imgReciver.setBackgroundResource(R.drawable.beinmediaserver);
        }else if(holder.txtreciverName.getText().toString().equals("beIN 4K Media Server")) {
            holder.imgReciver.setBackgroundResource(R.drawable.beinbox);
        }else {
            holder.imgReciver.setBackgroundResource(0);
        }

        return row;
    }

    /**
     * Holds the nine views of one cell, found once when the cell is inflated. The fields are
     * package-private so getView can set them directly.
     */
    static class ViewHolder {

        TextView txtreciverName;
        TextView txtreciverId;
        TextView txtreciverPrice;
        TextView txthomedeliveryPrice;
        TextView txtInstallationPrice;
        TextView txtreciverDetails;
        TextView txtreciverLink;
        TextView txtisboxfree;
        ImageView imgReciver;

    }
}
