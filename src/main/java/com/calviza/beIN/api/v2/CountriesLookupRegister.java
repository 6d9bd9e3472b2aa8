package com.calviza.beIN.api.v2;

/**
 * The countries open for account registration: the same request and reply as CountriesLookup,
 * from the registration path.
 */
public class CountriesLookupRegister extends CountriesLookup {

    public CountriesLookupRegister() {
        super("https://mobile.example/app/New_Services/v2/country_lookup_register");
    }
}
