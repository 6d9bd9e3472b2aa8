/*
 * Binds one summary row by reusing the package card (PackageViewHolderLand) under a section
 * heading. initData first fills the card from the item's GeneralItem, then replaces the text for
 * services and applies summary styling. It then decides whether the edit control is visible, hides
 * the image, and makes "more" open a details dialog.
 */
package com.calviza.beIN.ui.subscribe.summary;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.ui.subscribe.packages.GeneralItem;
import com.calviza.beIN.ui.subscribe.packages.PackageDetailsDialogFragment;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;
import com.calviza.beIN.util.StaticMethods;

public class SummaryViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public PackageViewHolderLand viewHolderLand;

    private void initView(View view) {
        title = view.findViewById(R.id.sum_title);
        viewHolderLand = new PackageViewHolderLand(view);
    }

    public SummaryViewHolder(View view) {
        super(view);
        initView(view);
    }

    public void initData(SummaryItem item, FragmentManager fragmentManager, boolean desableEdit) {
        // Concatenating with "" turns a null title into the text "null" instead of failing.
        title.setText("" + item.getTitle());
        final GeneralItem generalItem = item.getGeneralItem();
        // This must run first, because the service branch and summaryStyle below overwrite what it
        // sets.
        viewHolderLand.initData(generalItem, false);

        // For services, the card shows sDesc4 with its bold HTML processed into the body and the
        // description as the card title.
        if (item.getGeneralItem() instanceof ServiceItem) {


            ServiceItem serviceItem = (ServiceItem) item.getGeneralItem();

            Context context = viewHolderLand.content.getContext();

            viewHolderLand.content.setText(StaticMethods.changeBoldHtmlInsideText(context, serviceItem.getsDesc4()));

            viewHolderLand.title.setText(serviceItem.getDescription() + "");


        }
        // Summary styling is applied after the data so it affects the final text.
        viewHolderLand.summaryStyle(false);


        // With editing disabled, both controls are hidden unless the item asks for them. For
        // example, desableEdit true with showEditIcon false hides them, desableEdit true with
        // showEditIcon true shows the edit button, and desableEdit false always shows it.
        if (desableEdit) {


            viewHolderLand.selectedIc.setVisibility(View.GONE);
            viewHolderLand.selectBtn.setVisibility(View.GONE);


            if (item.isShowEditIcon()) {
                viewHolderLand.selectedIc.setVisibility(View.VISIBLE);
                viewHolderLand.selectBtn.setVisibility(View.VISIBLE);
                viewHolderLand.selectedIc.setImageResource(R.drawable.edit_white);
                // Both branches style the control identically: an edit icon, dark text and the
                // localized edit label.
                viewHolderLand.selectBtn.setTextColor(Color.parseColor("#2B2932"));
                viewHolderLand.selectBtn.setText(title.getContext().getResources().getString(R.string.edit));

            }


        } else {
            viewHolderLand.selectedIc.setVisibility(View.VISIBLE);
            viewHolderLand.selectBtn.setVisibility(View.VISIBLE);
            viewHolderLand.selectedIc.setImageResource(R.drawable.edit_white);
            viewHolderLand.selectBtn.setTextColor(Color.parseColor("#2B2932"));
            viewHolderLand.selectBtn.setText(title.getContext().getResources().getString(R.string.edit));
        }

        // The image is hidden in every summary row.
        viewHolderLand.img.setVisibility(View.GONE);
        viewHolderLand.more.setOnClickListener(v -> {
            // Opens the details dialog for this row's item under the fragment tag "d".
            PackageDetailsDialogFragment.newInstance(generalItem, false).show(fragmentManager, "d");
        });


    }
}
