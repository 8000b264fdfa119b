// Stand-in for the Google Places SDK's full-screen AutocompleteActivity (Google's places service is not here): hosts the AutocompleteSupportFragment stand-in and returns the chosen Place.
package com.google.android.libraries.places.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteActivity extends FragmentActivity {
    public static final int RESULT_ERROR = 2;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutocompleteSupportFragment fragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new AutocompleteSupportFragment().setPlaceFields((List<Place.Field>) getIntent().getSerializableExtra("fields"))
                    .setCountry(getIntent().getStringExtra("country"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        fragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                setResult(RESULT_OK, new Intent().putExtra("place", place));
                finish();
            }

            @Override
            public void onError(Status status) {
                setResult(RESULT_ERROR, new Intent().putExtra("status", status));
                finish();
            }
        });
    }
}
