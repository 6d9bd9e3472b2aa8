/*
 * Shows the contact-centre list with pull-to-refresh. onCreateView wires the views, creates the
 * adapter over an empty list, logs a visit event and loads the list. getContactsList fetches the
 * entries and reorders them: regular numbers first, then a chat entry built from stored app
 * constants, then type "2" social entries. It then passes the country and the items to the
 * adapter, in that order. getCountry looks up a country matching the device ISO with direct sale
 * allowed, then reloads the list.
 */
package com.calviza.beIN.ui.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.GetContactUs;
import com.calviza.beIN.R;
import com.calviza.beIN.api.v2.CountriesLookup;
import com.calviza.beIN.beans.AppConstants;
import com.calviza.beIN.beans.ContactCenterResponse;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class ContactUsFragment extends BaseFragment implements View.OnClickListener {

    private TextView title;
    private LinearLayout faqBtn;
    private ContactAdapter mAdapter;
    /**
     * The same key is written by newInstance and read back in onCreate.
     */
    private static String ARG_country = "country";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CountryLookupItem country;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the country stays null, and the adapter falls back to its "ZZZ" entry.
        if (getArguments() != null) {
            country = getArguments().getParcelable(ARG_country);
        }
    }

    public static ContactUsFragment newInstance(CountryLookupItem country) {
        ContactUsFragment fragment = new ContactUsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_country, country);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // Views must be bound before the adapter and refresh setup, and the adapter must exist
        // before getContactsList's response arrives.
        initView(view);
        initContactsNumbers();
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.contact_us);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark);
        // A pull reloads only the contact list, never the country.
        swipeRefreshLayout.setOnRefreshListener(this::getContactsList);

        getContactsList();
        return view;
    }

    private void getCountry() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startRefreshing();
            CountriesLookup request = new CountriesLookup();
            request.setOnResponseListener(response -> {
                try {
                    if (response != null && response.isSuccess()) {
                        String countryISO = StaticMethods.getCountryIso(getActivity());
                        ArrayList<CountryLookupItem> countries = response.getData();
                        // There is no break, so when several countries match, the last one wins.
                        for (int i = 0; i < countries.size(); i++) {
                            CountryLookupItem item = countries.get(i);
                            // Direct sale is compared against the exact string "true".
                            if (item.getISO2().equalsIgnoreCase(countryISO)
                                    && item.getIsDirectSaleAllowed().equals("true")) {
                                country = item;
                            }
                        }
                        getContactsList();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

        } else {
            noInternetConnection();
        }
    }

    private void getContactsList() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startRefreshing();
            GetContactUs request = new GetContactUs();
            request.setOnResponseListener(response -> {
                // The spinner stops on any response, including a null one.
                stopRefreshing();
                if (response != null) {

                    if (response.isSuccess()) {
                        AppConstants appConstant = LocalStorageManager.getInstance().getAppConstant();

                        String whatsAppNumber = appConstant.getWhatsapp_support_mobile();
                        String arabic = appConstant.getWhatsapp_support_ar();
                        String english = appConstant.getWhatsapp_support_en();
                        ArrayList<ContactCenterResponse> items;
                        items = response.getData();
                        // The "whatsUp" id is the value the adapter checks to give this entry its
                        // chat icon and send-link action.
                        ContactCenterResponse whatsApp = new ContactCenterResponse(
                                "whatsUp", english, arabic, whatsAppNumber, "3");

                        ArrayList<ContactCenterResponse> numbers = new ArrayList<>();
                        ArrayList<ContactCenterResponse> socialAccount = new ArrayList<>();

                        // Order: regular numbers, then WhatsApp, then social accounts (type "2")
                        for (int i = 0; i < items.size(); i++) {
                            ContactCenterResponse contactCenterResponse = items.get(i);
                            if (contactCenterResponse.getType().equals("2"))
                                socialAccount.add(contactCenterResponse);
                            else numbers.add(contactCenterResponse);
                        }

                        // The response list is reused. numbers and socialAccount already hold the
                        // items, so clearing it first loses nothing.
                        items.clear();
                        items.addAll(numbers);
                        items.add(whatsApp);
                        items.addAll(socialAccount);

                        // The country must be set first, because selection is only computed inside
                        // setContactItems.
                        mAdapter.setCountry(country);
                        mAdapter.setContactItems(items);

                    } else {
                        // An unsuccessful response shows its message; a null response changes
                        // nothing.
                        showWarningMessage(response.getMessage());
                    }
                }
            });

        } else {
            noInternetConnection();
        }
    }

    private void stopRefreshing() {
        // Start and stop both wait 100 ms, so a stop posted after a start also runs after it.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 100);
    }

    private void startRefreshing() {

        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);
    }


    /**
     * The adapter starts empty and shows nothing until the first response arrives.
     */
    private void initContactsNumbers() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        ArrayList<ContactCenterResponse> mArrayList = new ArrayList<>();
        mAdapter = new ContactAdapter(mArrayList, getActivity());
        recyclerView.setAdapter(mAdapter);
    }

    private void initView(View v) {

        title = v.findViewById(R.id.textView);
        faqBtn = v.findViewById(R.id.faq_btn);
        recyclerView = v.findViewById(R.id.recycler_view);
        faqBtn.setOnClickListener(this);
        title.setOnClickListener(this);

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);


    }

    @Override
    public void onClick(View v) {
        // FAQ opens the string-resource URL inside the activity's shared container; tapping the
        // title acts as back.
        if (faqBtn == v) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.faq_web);
            String url = getString(R.string.faq_url);
            WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.Screen.ContactUs, url);
            switchContent(fragment, ContactUsActivity.containerID, true);
        } else if (title == v)
            getActivity().onBackPressed();

    }
}
