/*
 * A list adapter that shows contact-centre entries, each with a name, a number or link, an icon
 * and a tap action. The name switches to its Arabic form when the stored language is "ar".
 * setContactItems marks at most one entry as selected, which changes its colours and icon. It
 * picks the first entry whose country ISO equals the stored country's ISO2, or else the first
 * whose ISO is "ZZZ". setCountry only stores the country, so it has to be called before
 * setContactItems for a new country to affect the selection. Taps open a link, open a chat send
 * URL (falling back to the app store page), or open the dialer.
 */
package com.calviza.beIN.ui.contact;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.ContactCenterResponse;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.util.LocalStorageManager;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {

    private ArrayList<ContactCenterResponse> contactItems;
    private CountryLookupItem country;
    private final Context context;

    /**
     * Replaces the list reference and clears every selected flag first. After this, no more than
     * one item is selected, because each search loop breaks at its first match. Example: with
     * country ISO2 "QA" and item ISOs [null, "AE", "QA", "QA"], only the third item is selected.
     */
    public void setContactItems(ArrayList<ContactCenterResponse> contactItems) {
        this.contactItems = contactItems;
        for (ContactCenterResponse item : this.contactItems)
            item.setSelected(false);
        boolean selected = false;
        if (this.country != null) {
            for (int i = 0; i < this.contactItems.size(); i++) {
                ContactCenterResponse contactItem = this.contactItems.get(i);
                boolean isEquals;
                // A null ISO counts as no match, so equals is never called on null.
                if (contactItem.getCountry_iso() == null)
                    isEquals = false;
                else isEquals = contactItem.getCountry_iso().equals(country.getISO2());
                if (country != null && isEquals) {
                    contactItem.setSelected(true);
                    selected = true;
                    break;
                }
            }
        }

        // Fall back to the generic "ZZZ" entry when no item matches the country
        if (!selected) {
            // Only runs when the country is null or nothing matched. A null ISO throws inside the
            // try and counts as no match. " zzz " matches after trim and the case-insensitive
            // compare.
            for (int i = 0; i < this.contactItems.size(); i++) {
                ContactCenterResponse contactItem = this.contactItems.get(i);
                String zzzText = context.getString(R.string.other_txt).trim();
                boolean isEquals;
                try {
                    isEquals = contactItem.getCountry_iso().trim().equalsIgnoreCase("ZZZ");
                } catch (Exception e) {
                    e.printStackTrace();
                    isEquals = false;
                }
                if (isEquals) {
                    contactItem.setSelected(true);
                    break;
                }
            }
        }
        // The selection can move to any row, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    /**
     * No selection pass runs here; the items keep whatever selected flags they arrive with.
     */
    public ContactAdapter(ArrayList<ContactCenterResponse> contactItems, Context context) {
        this.contactItems = contactItems;
        this.context = context;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_contact_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ContactCenterResponse contactItem = contactItems.get(position);

        // This local context, taken from the row view, shadows the field and is used to resolve
        // colours.
        Context context = holder.contactName.getContext();
        String name = contactItem.getName();


        if (LocalStorageManager.getInstance().getCurrentLanguage().equals("ar"))
            name = contactItem.getName_ar();
        holder.contactName.setText("" + name);
        // The compare uses the displayed name, which is the Arabic one under "ar".
        if (name.equalsIgnoreCase("Twitter")) {
            holder.phoneNo.setText("https://twitter.com");
        } else {
            holder.phoneNo.setText("" + contactItem.getNumber());
        }

        // Style precedence: the "whatsUp" id sets only the icon, then a selected item, then type
        // "2" social entries, then the default call style.
        if (contactItem.getId().equalsIgnoreCase("whatsUp")) {
            holder.icon.setImageResource(R.drawable.whats_app_ic_2);
        } else {
            if (contactItem.isSelected()) {
                holder.contactName.setTextColor(context.getResources().getColor(R.color.contact_color_1));
                holder.phoneNo.setTextColor(context.getResources().getColor(R.color.contact_color_1));
                holder.icon.setImageResource(R.drawable.call_ic_2);
            } else if (contactItem.getType().equals("2")) {
                holder.contactName.setTextColor(context.getResources().getColor(R.color.contact_color));
                holder.phoneNo.setTextColor(context.getResources().getColor(R.color.contact_color));
                // The icon is looked up from the non-localized name, so Arabic text does not
                // change it.
                holder.icon.setImageResource(getIcon(contactItem.getName()));
            } else {
                holder.contactName.setTextColor(context.getResources().getColor(R.color.contact_color));
                holder.phoneNo.setTextColor(context.getResources().getColor(R.color.contact_color));
                holder.icon.setImageResource(R.drawable.ic_icon_call);
            }
        }

        // The listener is replaced on every bind, so a recycled row always acts on the item it
        // currently shows.
        holder.root.setOnClickListener(v -> {
            // Type "2" entries hold a link in their number field, which is opened with
            // ACTION_VIEW.
            if (contactItem.getType().equalsIgnoreCase("2") && !contactItem.getId().equalsIgnoreCase("whatsUp")) {
                try {
                    Uri uri = Uri.parse("" + contactItem.getNumber());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    holder.root.getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e("TAG", e.getMessage());
                }
            } else if (contactItem.getId().equalsIgnoreCase("whatsUp")) {
                try {
                    Log.d("setOnClickListener", "setOnClickListener 1: ");
                    // Spaces and plus signs are stripped from the number. Example: "+974 5555
                    // 1234" becomes "97455551234".
                    final String urlStr = "https://api.whatsapp.com/send?phone=" + contactItem.getNumber().replace(" ", "").replace("+", "");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(urlStr));
                    // Launched from the adapter's own context rather than from the view's context.
                    this.context.startActivity(i);
                } catch (Exception e) {
                    Log.d("setOnClickListener", "setOnClickListener 2: ");
                    // Any exception from building or launching the send link falls through to the
                    // store page for the chat app.
                    Uri uri = Uri.parse("market://details?id=" + "com.whatsapp");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    v.getContext().startActivity(goToMarket);

                    e.printStackTrace();
                }
            } else {
                // ACTION_DIAL only pre-fills the dialer, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contactItem.getNumber()));
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * getPackageInfo acts as an install probe. If it throws NameNotFoundException, only a toast is
     * shown. Otherwise a plain-text share containing a single space, limited to that package, is
     * sent through a chooser.
     */
    public void onClickWhatsApp(String phone) {

        PackageManager pm = context.getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, " ");
            context.startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Case-insensitive name match; any other name gets the default call icon.
     */
    private static int getIcon(String name) {
        if (name.equalsIgnoreCase("Instagram"))
            return R.drawable.ic_instagram;
        else if (name.equalsIgnoreCase("Facebook"))
            return R.drawable.ic_facebook;
        else if (name.equalsIgnoreCase("Twitter"))
            return R.drawable.ic_twitter;
        else return R.drawable.ic_icon_call;
    }


    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return contactItems != null ? contactItems.size() : 0;
    }


    public ArrayList<ContactCenterResponse> getContactItems() {
        return contactItems;
    }

    /**
     * The refresh redraws the rows, but the selected flags stay as they were until setContactItems
     * runs again.
     */
    public void setCountry(CountryLookupItem country) {
        this.country = country;
        notifyDataSetChanged();
    }

    public CountryLookupItem getCountry() {
        return country;
    }

    /**
     * Non-static inner class that caches the row's views once, when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout root;
        public TextView contactName;
        public TextView phoneNo;
        private ImageView icon;

        private void initView(View view) {
            contactName = (TextView) view.findViewById(R.id.contact_name);
            root = view.findViewById(R.id.root);
            phoneNo = view.findViewById(R.id.textView4);
            icon = view.findViewById(R.id.imageView7);
        }

        public MyViewHolder(View view) {
            super(view);
            initView(view);
        }
    }
}
