// Stand-in for the Google Places SDK (a web service that can't be had here): a Geocoder address
// as a prediction. The full text is the first address line (or the feature, locality, admin
// area and country joined); the primary text is its part before the first ", ", the secondary
// text the rest.
package com.google.android.libraries.places.api.model;

import android.location.Address;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.List;

public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;

    public AutocompletePrediction(Address address) {
        placeId = address.getLatitude() + "," + address.getLongitude();
        if (address.getMaxAddressLineIndex() >= 0) {
            fullText = address.getAddressLine(0);
        } else {
            List<String> parts = new ArrayList<>();
            for (String part : new String[]{address.getFeatureName(), address.getLocality(), address.getAdminArea(), address.getCountryName()}) {
                if (part != null && !parts.contains(part)) {
                    parts.add(part);
                }
            }
            fullText = TextUtils.join(", ", parts);
        }
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        int comma = fullText.indexOf(", ");
        return new SpannableString(comma < 0 ? fullText : fullText.substring(0, comma));
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        int comma = fullText.indexOf(", ");
        return new SpannableString(comma < 0 ? "" : fullText.substring(comma + 2));
    }
}
