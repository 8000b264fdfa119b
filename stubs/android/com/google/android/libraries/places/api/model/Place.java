// Stand-in for the Google Places SDK's Place (Google's places service is not here): an address found by android.location.Geocoder, with only the fields asked for.
package com.google.android.libraries.places.api.model;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public class Place implements Serializable {
    public enum Field { ID, NAME, ADDRESS, LAT_LNG }

    private final String name;
    private final String address;
    private final Double lat;
    private final Double lng;

    public Place(Address found, List<Field> fields) {
        String line = found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : null;
        name = !fields.contains(Field.NAME) ? null : found.getFeatureName() != null ? found.getFeatureName() : line;
        address = fields.contains(Field.ADDRESS) ? line : null;
        boolean located = fields.contains(Field.LAT_LNG) && found.hasLatitude() && found.hasLongitude();
        lat = located ? found.getLatitude() : null;
        lng = located ? found.getLongitude() : null;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return lat == null ? null : new LatLng(lat, lng);
    }

    /** As the SDK's: null when the place has no third-party attributions (a Geocoder address has none). */
    public List<String> getAttributions() {
        return null;
    }

    @Override
    public String toString() {
        return name != null ? name : String.valueOf(address);
    }
}
