package com.calviza.beIN.start;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for the start and the tests (a Robolectric shadow of Geocoder): the
 * country of a position, from a small table of boxes around the countries the stand-in knows;
 * nowhere else has an address.
 */
@Implements(Geocoder.class)
public class TableGeocoder {
    /** Country code, latitude from/to, longitude from/to. */
    private static final Object[][] BOXES = {
            {"QA", 24.4, 26.2, 50.7, 51.7},
            {"AE", 22.6, 26.1, 51.7, 56.4},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        for (Object[] box : BOXES) {
            if (addresses.size() < maxResults && latitude >= (double) box[1] && latitude <= (double) box[2]
                    && longitude >= (double) box[3] && longitude <= (double) box[4]) {
                Address address = new Address(Locale.ENGLISH);
                address.setCountryCode((String) box[0]);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                addresses.add(address);
            }
        }
        return addresses;
    }
}
