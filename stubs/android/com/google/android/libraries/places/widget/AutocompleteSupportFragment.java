// Stand-in for the Google Places SDK's AutocompleteSupportFragment (Google's places service is not here): a search field (android.R.id.input) whose query android.location.Geocoder looks up, and the matches (android.R.id.list) to pick from.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> fields = Arrays.asList(Place.Field.values());
    private String country;
    private PlaceSelectionListener listener;
    private ArrayAdapter<Place> adapter;

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        fields = placeFields;
        return this;
    }

    public AutocompleteSupportFragment setCountry(String countryCode) {
        country = countryCode;
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener placeSelectionListener) {
        listener = placeSelectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(inflater.getContext());
        query.setId(android.R.id.input);
        query.setSingleLine();
        query.setHint(android.R.string.search_go);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Searches only when the keyboard's search action is pressed, not on each keystroke as the
        // SDK's predictions do, and lists up to five Geocoder matches inline instead of opening an
        // overlay.
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onPlaceSelected(adapter.getItem(position));
        });
        root.addView(query);
        root.addView(list);
        return root;
    }

    private void search(String text) {
        Geocoder geocoder = new Geocoder(getContext());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, 5, new Geocoder.GeocodeListener() {
                @Override public void onGeocode(List<Address> addresses) { show(addresses); }
                @Override public void onError(String message) { fail(message); }
            });
        } else {
            try {
                show(geocoder.getFromLocationName(text, 5));
            } catch (IOException e) {
                fail(e.getMessage());
            }
        }
    }

    private void show(List<Address> addresses) {
        final List<Place> places = new ArrayList<>();
        for (Address address : addresses) {
            // Matches whose country code Geocoder leaves unknown are kept even when a country is
            // set, so the limit is looser than the SDK's.
            if (country == null || address.getCountryCode() == null || country.equalsIgnoreCase(address.getCountryCode())) {
                places.add(new Place(address, fields));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            adapter.clear();
            adapter.addAll(places);
        });
    }

    private void fail(final String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, message));
        });
    }
}
