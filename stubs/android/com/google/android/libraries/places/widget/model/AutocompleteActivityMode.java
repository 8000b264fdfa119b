// Stand-in for the Google Places SDK's AutocompleteActivityMode (Google's places service is not here; see AutocompleteActivity).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
