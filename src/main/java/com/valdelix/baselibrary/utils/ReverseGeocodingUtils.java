/*
 * Turns a location fix into a Country by asking the platform Geocoder for one address and taking
 * its country code. Errors are logged and give null, just as an unknown place does.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ReverseGeocodingUtils {

    private static Geocoder geocoder;

    /**
     * The country of the fix, its ISO code as id, or null when the geocoder knows none.
     */
    public static Country getCountry(Context context, Location location) {
        if (location == null) {
            return null;
        }
        // Built lazily once and kept in a static field on the application context with the English
        // locale; later calls reuse it, whatever context they pass.
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext(), Locale.ENGLISH);
        }
        try {
            // getFromLocation is a synchronous call, and at most one result is asked for.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                return new Country(addresses.get(0).getCountryCode());
            }
        } catch (IOException | IllegalArgumentException e) {
            // Geocoder throws IllegalArgumentException for a latitude or longitude out of range,
            // so a bad fix ends here and returns null.
            LogUtils.e(e);
        }
        return null;
    }
}
