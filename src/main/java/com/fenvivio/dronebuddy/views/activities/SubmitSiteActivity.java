/*
 * Collects a user's description of a map location and writes it as a new Firestore document.
 * onCreate reads the position and address from the launching intent and keeps them in fields. The
 * submit button calls submitSite, which checks the name and builds a SubmitSite from the form, the
 * stored position, a geohash, the submitter's uid and a pending status, then writes it. The
 * activity closes only when the write succeeds; on failure it logs the error and stays open with
 * the input intact.
 */
package com.fenvivio.dronebuddy.views.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.models.SubmitSite;

/**
 * The form for a site picked on the map. Started with the extras lat, lng and address; the saved
 * site waits in FlyingSites for review.
 */
public class SubmitSiteActivity extends BaseSingleActivity {
    private static final String TAG = SubmitSiteActivity.class.getSimpleName();

    private EditText nameEdit;
    private EditText infoEdit;
    private EditText urlEdit;
    private EditText typesEdit;
    private double lat;
    private double lng;
    private String address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_site);
        // A missing extra falls back to 0, for both lat and lng.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        // Null when no address lookup had returned when Next was pressed.
        address = getIntent().getStringExtra("address");

        nameEdit = findViewById(R.id.siteNameEdit);
        infoEdit = findViewById(R.id.siteInfoEdit);
        urlEdit = findViewById(R.id.siteUrlEdit);
        typesEdit = findViewById(R.id.siteTypesEdit);
        ((TextView) findViewById(R.id.siteAddress)).setText(address);
        ((TextView) findViewById(R.id.siteCoordinates)).setText(lat + ", " + lng);

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSite();
            }
        });
    }

    private void submitSite() {
        // Only the name is required. Trimming makes a name of only spaces count as empty; the
        // other text fields are stored as typed, untrimmed.
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            nameEdit.setError(getString(R.string.submit_site_name_required));
            return;
        }
        // document() makes the new id up front, so the site can carry it as documentId.
        DocumentReference siteRef = FirebaseFirestore.getInstance().collection("FlyingSites").document();
        SubmitSite site = new SubmitSite();
        site.setName(name);
        site.setSite_info(infoEdit.getText().toString());
        site.setSite_url(urlEdit.getText().toString());
        // Types typed as free text are normalised by joinTypes before storing.
        site.setTypes(joinTypes(typesEdit.getText().toString()));
        site.setLatitude(lat);
        site.setLongtitude(lng);
        site.setAddress(address);
        site.setDocumentId(siteRef.getId());
        // The geohash is computed from the same lat and lng as the stored coordinates, for
        // GeoFire-style location queries. If either pair changes, both must change together.
        site.setGeohash(GeoFireUtils.getGeoHashForLocation(new GeoLocation(lat, lng)));
        // FirebaseAuth.getUid returns null when no user is signed in, and the field is then
        // written as null.
        site.setSubmitUserUid(FirebaseAuth.getInstance().getUid());
        // A new site starts with no favourites.
        site.setFavoriteNum(0);
        // The maps show only "approved" sites.
        site.setReviewStatus("pending");

        // finish runs only in the success listener, so the form stays on screen until the write
        // has gone through.
        siteRef.set(site)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                });
    }

    /**
     * "FPV,Racing , " gives "FPV, Racing".
     */
    private String joinTypes(String text) {
        // Trace of "FPV,Racing , ": the split gives "FPV", "Racing " and " ". The blank piece is
        // skipped and "Racing " is trimmed. Empty input splits into a single empty piece and
        // yields "".
        StringBuilder types = new StringBuilder();
        for (String type : text.split(",")) {
            if (!type.trim().isEmpty()) {
                // The separator goes before every kept piece except the first, so the result never
                // starts or ends with a comma.
                if (types.length() > 0) {
                    types.append(", ");
                }
                types.append(type.trim());
            }
        }
        return types.toString();
    }

    @Override
    public String getToolBarTitle() {
        return "Submit a site";
    }

    @Override
    public boolean showBackButton() {
        return true;
    }
}
