/*
 * Shows the details of one GeneralItem in a dialog and returns a select tap to the list.
 * newInstance keeps the item and the promotion flag in fields, and onCreate dismisses the dialog
 * when they are gone. onCreateView fills the views from the item and adds the Product-only parts
 * (description header and channels) when the item is a Product. The select button dismisses the
 * dialog, then hands the same item object to the listener set with setOnSelectItemListener.
 */
package com.calviza.beIN.ui.subscribe.packages;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.subscribe.channels.ChannelsDialog;
import com.calviza.beIN.util.StaticMethods;

/**
 * The details of one item: name, full description, price (the price before a discount crossed
 * out), its channels when it is a product that has some, and a select button that hands the item
 * back to the list, which toggles its selection ("Deselect" when it is selected). Without a
 * listener the dialog only shows the item.
 */
public class PackageDetailsDialogFragment extends DialogFragment {
    /**
     * Kept outside the arguments, so it is null after the system recreates the dialog; onCreate
     * and onCreateView both check for that.
     */
    private GeneralItem item;
    private boolean isPromotion;
    private OnSelectItemListener onSelectItemListener;

    public interface OnSelectItemListener {
        void onSelectPackageItem(GeneralItem item);
    }

    /**
     * The item is kept as given (not copied), so the list sees the selection the listener makes
     * on it.
     */
    public static PackageDetailsDialogFragment newInstance(GeneralItem item, boolean isPromotion) {
        PackageDetailsDialogFragment fragment = new PackageDetailsDialogFragment();
        fragment.item = item;
        fragment.isPromotion = isPromotion;
        return fragment;
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost its item: nothing to show.
        if (item == null)
            dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_package_details, container, false);
        if (item == null)
            return view;
        view.findViewById(R.id.promotion_icon).setVisibility(isPromotion ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText(item.getDisplayName());
        String description = item.getDescription();
        // A Product's header goes above the description, separated by a blank line.
        if (item instanceof Product && ((Product) item).getDescriptionHeader() != null)
            description = ((Product) item).getDescriptionHeader() + "\n\n" + description;
        ((TextView) view.findViewById(R.id.content)).setText(StaticMethods.changeBoldHtmlInsideText(getActivity(), description));

        TextView price = view.findViewById(R.id.price);
        TextView priceUnit = view.findViewById(R.id.price_unit);
        TextView unit = view.findViewById(R.id.unit_txt);
        TextView originalPrice = view.findViewById(R.id.original_price);
        // Only the exact price "0" shows the free label and hides the currency and the unit.
        if ("0".equals(item.getPrice())) {
            price.setText(R.string.free);
            priceUnit.setVisibility(View.GONE);
            unit.setVisibility(View.GONE);
        } else {
            price.setText(item.getPrice());
            // A unit of month shows "/ month"; with no unit the text is empty.
            unit.setText(item.getUnit() != null ? "/ " + item.getUnit() : "");
            // A missing or non-numeric discount parses as 0, so no crossed-out price appears.
            double discount = parse(item.getDiscountAmount());
            if (discount > 0) {
                originalPrice.setVisibility(View.VISIBLE);
                // The pre-discount price is price plus discount as doubles: a price of "80" with a
                // discount of "20" shows "100.0" crossed out. A non-numeric price parses as 0,
                // leaving just the discount.
                originalPrice.setText(String.valueOf(parse(item.getPrice()) + discount));
                originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        TextView channels = view.findViewById(R.id.channels);
        // The channels link appears only for a Product with a non-empty channel icon list, and
        // opens that list in ChannelsDialog.
        if (item instanceof Product && ((Product) item).getChannelsIcon() != null && !((Product) item).getChannelsIcon().isEmpty()) {
            channels.setVisibility(View.VISIBLE);
            channels.setOnClickListener(v -> ChannelsDialog.newInstance(((Product) item).getChannelsIcon()).show(getParentFragmentManager(), "channels"));
        }

        TextView selectBtn = view.findViewById(R.id.select_btn);
        // Reads the item's current flag, so the label says Deselect when a tap would clear it.
        selectBtn.setText(item.isSelected() ? R.string.deslect : R.string.select);
        // The listener is read here, so one set after the view is built leaves the button hidden.
        selectBtn.setVisibility(onSelectItemListener != null ? View.VISIBLE : View.GONE);
        selectBtn.setOnClickListener(v -> {
            // Dismisses first, then passes the same item object to the listener, which toggles it
            // in the list.
            dismissAllowingStateLoss();
            if (onSelectItemListener != null)
                onSelectItemListener.onSelectPackageItem(item);
        });
        view.findViewById(R.id.close_btn).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns 0 for null or for a string that is not a number.
     */
    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
