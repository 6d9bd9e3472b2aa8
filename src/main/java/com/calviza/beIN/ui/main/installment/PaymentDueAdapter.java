/*
 * Shows installment month options as selectable cards in a RecyclerView and reports a tap to a
 * listener. The selection lives in each InstallmetMonthsResponse's selected flag, kept to one item
 * by clearing every flag before setting the tapped one. Each bind then restyles its card from that
 * flag. The landscape tablet flag, given together with the list, changes the check mark icons and
 * how unselected cards look.
 */
package com.calviza.beIN.ui.main.installment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.InstallmetMonthsResponse;

import java.util.ArrayList;

public class PaymentDueAdapter extends RecyclerView.Adapter<PaymentDueAdapter.MyViewHolder>
{
    private ArrayList<InstallmetMonthsResponse> installmetArrayList = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;
    private boolean landscapeTablet;

    public PaymentDueAdapter() {}

    public ArrayList<InstallmetMonthsResponse> getInstallmetArrayList()
    {
        return installmetArrayList;
    }

    public void setInstallmetArrayList(ArrayList<InstallmetMonthsResponse> installmetArrayList, boolean isLandscapeTablet)
    {
        // The caller's list reference is kept, so selection flags set here land on the same
        // objects the fragment reads, and every row is redrawn afterwards.
        this.installmetArrayList = installmetArrayList;
        this.landscapeTablet = isLandscapeTablet;
        notifyDataSetChanged();
    }

    public OnItemSelectListener getOnItemSelectListener()
    {
        return onItemSelectListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener)
    {
        this.onItemSelectListener = onItemSelectListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_payment_due_item, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        final Context context = holder.root.getContext();
        final InstallmetMonthsResponse installmetMonthsResponse =
                installmetArrayList.get(position);
        // The check mark starts hidden on every bind because holders are recycled, and only
        // selected rows and landscape tablet rows show it again.
        holder.checkMark.setVisibility(View.GONE);
        if (installmetMonthsResponse.isSelected())
        {
            holder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            if (landscapeTablet)
            {
                holder.checkMark.setImageResource(R.drawable.ic_check_mark_land_selected);
            }
            else
            {
                holder.checkMark.setImageResource(R.drawable.ic_check_mark_4);
            }
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.title.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.price.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.priceUnit.setTextColor(context.getResources().getColor(android.R.color.white));
        }
        else
        {
            // An unselected card gets a white background, and on a landscape tablet it also shows
            // the deselected check icon, with the title colour changed to primary in place of the
            // fixed colour set just above.
            holder.root.setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(Color.parseColor("#2b2932"));
            if (landscapeTablet)
            {
                holder.checkMark.setImageResource(R.drawable.ic_check_mark_land_deselected);
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            holder.price.setTextColor(Color.parseColor("#767382"));
            holder.priceUnit.setTextColor(Color.parseColor("#767382"));
        }
        holder.title.setText(installmetMonthsResponse.getDisplayText());
        String priceString = installmetMonthsResponse.getAmount();
        holder.price.setText(priceString);

        // The row marked as selected comes from getAdapterPosition at click time, while the
        // listener gets the position captured when this row was bound.
        holder.root.setOnClickListener(view ->
        {
            // NO_POSITION means the holder no longer maps to a row, so the tap is ignored.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            clearAllSelected();
            selectItem(holder.getAdapterPosition());
            // A full redraw is needed because the previously selected row, wherever it is, must
            // lose its selected style.
            notifyDataSetChanged();
            if (getOnItemSelectListener() != null)
            {
                getOnItemSelectListener().onItemSelected(position);
            }
        });
        // A price of "0" shows the free text and hides the unit, for example "0" becomes free
        // while "120" stays 120 with its unit.
        if (priceString.equalsIgnoreCase("0"))
        {
            holder.price.setText(R.string.free);
            holder.priceUnit.setVisibility(View.GONE);
        }
        else
        {
            // Unit and price are made visible again because a recycled holder may have hidden the
            // unit for a free row.
            holder.priceUnit.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText("" + priceString);
        }
    }

    private void selectItem(int postion)
    {
        installmetArrayList.get(postion).setSelected(true);
    }

    private void clearAllSelected()
    {
        for (int i = 0; i < installmetArrayList.size(); i++)
        {
            installmetArrayList.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list, which the fragment passes on when the response has no data, counts as
        // empty.
        return installmetArrayList != null ? installmetArrayList.size() : 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public CardView root;
        public TextView price;
        public TextView title;
        public TextView priceUnit;
        public ImageView checkMark;

        private void initView(View v)
        {
            root = (CardView) v.findViewById(R.id.root);
            price = (TextView) v.findViewById(R.id.pmnt_price);
            title = (TextView) v.findViewById(R.id.pmnt_title);
            checkMark = (ImageView) v.findViewById(R.id.check_mark);
            priceUnit = (TextView) v.findViewById(R.id.price_unit);
        }

        public MyViewHolder(View v)
        {
            super(v);
            initView(v);

        }
    }

    public interface OnItemSelectListener
    {
        void onItemSelected(int position);
    }
}
