/*
 * Edits the signed-in user's profile, held in the Firestore User collection under the user's id.
 * The form is filled from a UserProfile extra named user or, lacking one, from a read of that
 * document. Saving copies the fields back into the profile object, adds a device name, and merges
 * it into the document. A successful save posts a ShowTab event on the default EventBus and closes
 * the screen.
 */
package com.fenvivio.dronebuddy.views.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.models.MessageEvent;
import com.fenvivio.dronebuddy.models.UserProfile;
import com.kyleduo.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;

/**
 * ProfileActivity displays the user's profile and allows the user to edit it. If
 * the user's information is not passed in the intent it will fetch it from Firebase.
 */
public class ProfileActivity extends BaseSingleActivity {
    private static final String TAG = ProfileActivity.class.getSimpleName();


    private EditText nameEdit;
    private EditText emailEdit;
    private EditText cityEdit;
    private EditText modelEdit;
    private EditText bioEdit;
    private FirebaseFirestore db;
    private FirebaseAuth auth;
    private DocumentReference mUserRef;
    private Button saveButton;
    private SwitchButton jobInfoSwitch;

    /**
     * Null until the extra or the fetch supplies one, or until saveProfile creates a new one;
     * saveProfile edits this same object.
     */
    private UserProfile user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (UserProfile) getIntent().getSerializableExtra("user");
        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // Needs a signed-in user, since the document path is the auth uid.
        mUserRef = db.collection("User").document(auth.getUid());

        setContentView(R.layout.activity_profile);

        nameEdit = findViewById(R.id.name);
        emailEdit = findViewById(R.id.email);
        cityEdit = findViewById(R.id.city);
        modelEdit = findViewById(R.id.model);
        bioEdit = findViewById(R.id.shortBio);
        jobInfoSwitch = findViewById(R.id.jobSwitch);
        saveButton = findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        // The extra is shown at once; otherwise the fields fill in only when the asynchronous read
        // completes.
        if (user != null) {
            updateUI();
        } else {
            fetchUser();
        }
    }

    private void updateUI() {
        // Field mapping, kept the same in saveProfile: city shows droneBase and the bio field
        // shows socialLink.
        nameEdit.setText(user.getDisplayName());
        emailEdit.setText(user.getEmail());
        cityEdit.setText(user.getDroneBase());
        modelEdit.setText(user.getDroneModel());
        bioEdit.setText(user.getSocialLink());
        jobInfoSwitch.setChecked(user.isEnableJob());
    }

    private void fetchUser() {
        DocumentReference docRef = db.collection("User").document(auth.getCurrentUser().getUid());
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    // A missing document leaves user null, so a later save builds a new profile.
                    if (document.exists()) {
                        Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                        user = document.toObject(UserProfile.class);
                        updateUI();
                    }
                } else {
                    // A failed read is only logged; the form stays empty and can still be saved.
                    Log.d(TAG, "get failed with ", task.getException());
                }
            }
        });
    }

    /**
     * Uses the user from the intent or from a fetch that found the document, else a new profile
     * made of the fields.
     */
    private void saveProfile() {
        if (user == null) {
            user = new UserProfile();
        }
        user.setDisplayName(nameEdit.getText().toString());
        user.setEmail(emailEdit.getText().toString());
        user.setDroneBase(cityEdit.getText().toString());
        user.setDroneModel(modelEdit.getText().toString());
        user.setSocialLink(bioEdit.getText().toString());
        user.setEnableJob(jobInfoSwitch.isChecked());
        // The device name is refreshed on every save, not taken from the form.
        user.setDeviceName(getDeviceName());

        // merge keeps any document fields that the profile object does not write, so data stored
        // by other code survives the save.
        mUserRef.set(user, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Posted before finish so listeners can switch tabs. On failure the
                        // activity stays open and the error is shown.
                        EventBus.getDefault().post(MessageEvent.type(MessageEvent.Type.ShowTab));
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Saving the profile failed", e);
                        Toast.makeText(ProfileActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The case-insensitive check avoids repeating the maker: manufacturer "maker" with model
        // "Maker X1" gives "Maker X1", while model "X1" gives "Maker X1" through the else branch.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        // Null or empty input gives an empty string; otherwise only the first character changes,
        // so "x1" becomes "X1" and "X1" is returned unchanged.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Fixed title shown in BaseSingleActivity's custom toolbar view; returning null there would
     * skip inflating that view entirely.
     */
    @Override
    public String getToolBarTitle() {
        return "Update Profile";
    }

    /**
     * The back button finishes the activity through the base class's onBackPressed.
     */
    @Override
    public boolean showBackButton() {
        return true;
    }
}
