/*
 * IntentService runs onHandleIntent on its worker thread, one intent at a time. Each intent's
 * extras give the location, the receiver and the detail flag. Geocoder is asked for at most one
 * address, which getFullAddress or getPlaceName turns into a single line. The line goes back
 * through the ResultReceiver, or a failure code is sent when the line is empty.
 */
package com.fenvivio.dronebuddy.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes ADDRESS_LOCATION_KEY and answers RECEIVER_KEY with Activity.RESULT_OK and
 * RESULT_ADDRESS_KEY: the full address when NEED_DETAIL_KEY is true, else a short place name such
 * as "London, England". FAILURE_RESULT with no data when nothing is found.
 */
@SuppressWarnings("deprecation")
public class FetchAddressIntentService extends IntentService {
    private static final String TAG = "FetchAddressService";

    private static final String RECEIVER_KEY = "RECEIVER_KEY";
    private static final String ADDRESS_LOCATION_KEY = "ADDRESS_LOCATION_KEY";
    private static final String NEED_DETAIL_KEY = "NEED_DETAIL_KEY";
    private static final String RESULT_ADDRESS_KEY = "RESULT_ADDRESS_KEY";
    private static final int FAILURE_RESULT = Activity.RESULT_FIRST_USER;

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras must be present: a missing location throws at getLatitude, and a missing
        // receiver throws at send.
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER_KEY);
        Location location = intent.getParcelableExtra(ADDRESS_LOCATION_KEY);
        boolean needDetail = intent.getBooleanExtra(NEED_DETAIL_KEY, false);

        List<Address> addresses = null;
        try {
            // The IOException (no network or geocoder backend) and the IllegalArgumentException
            // (latitude outside -90..90 or longitude outside -180..180) are both caught here, so
            // addresses stays null and the caller gets the failure code.
            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Geocoder failed", e);
        }

        String text = null;
        // A null or empty result leaves text null.
        if (addresses != null && !addresses.isEmpty()) {
            text = needDetail ? getFullAddress(addresses.get(0)) : getPlaceName(addresses.get(0));
        }
        // isEmpty covers null and "". For example, an address with no locality, admin area or
        // country joins to "" and is reported as a failure.
        if (TextUtils.isEmpty(text)) {
            receiver.send(FAILURE_RESULT, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(RESULT_ADDRESS_KEY, text);
            receiver.send(Activity.RESULT_OK, bundle);
        }
    }

    private String getFullAddress(Address address) {
        List<String> lines = new ArrayList<>();
        // getMaxAddressLineIndex is the last valid index, hence the <=. It is -1 when there are no
        // lines, so the loop is skipped and the join gives "".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        return TextUtils.join(", ", lines);
    }

    private String getPlaceName(Address address) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(address.getLocality())) {
            parts.add(address.getLocality());
        }
        if (!TextUtils.isEmpty(address.getAdminArea())) {
            parts.add(address.getAdminArea());
        }
        // The country is used only when neither locality nor admin area exists. Locality "Lyon"
        // with admin area "Auvergne-Rhône-Alpes" gives "Lyon, Auvergne-Rhône-Alpes"; with only the
        // country "France" set, the result is "France".
        if (parts.isEmpty() && !TextUtils.isEmpty(address.getCountryName())) {
            parts.add(address.getCountryName());
        }
        return TextUtils.join(", ", parts);
    }
}
