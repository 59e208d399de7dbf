/*
 * Signs a user in or up with Firebase email and password from two buttons on one form. Both
 * buttons call authenticate, which checks the fields, shows progress and starts the auth task.
 * onAuthComplete then hides progress and either shows the failure as a message or, on success,
 * records the email in the user's Firestore document, saves the local user, runs onLoginFinished
 * and posts a login-changed event. Subclasses reuse initUi with their own layout and override
 * onLoginFinished to choose where the user goes next.
 */
package com.fenvivio.dronebuddy.views.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.MessageEvent;
import com.fenvivio.dronebuddy.views.fragments.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Email and password sign-in to an existing account, or sign-up for a new one.
 */
public class LoginFragment extends BaseFragment {

    private static final String TAG = "LoginFragment";
    /**
     * This argument key is read in this class's onLoginFinished, so instances that use that method
     * must come from newInstance(boolean); FirstLoginFragment overrides the method.
     */
    private static final String IN_TABS = "IN_TABS";

    private EditText mEmailEditText;
    private EditText mPasswordEditText;

    /**
     * @param inTabs true for the second tab; false when opened from settings, which it leaves
     *               after signing in.
     */
    public static LoginFragment newInstance(boolean inTabs) {
        Bundle args = new Bundle();
        args.putBoolean(IN_TABS, inTabs);

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initUi(view);
        return view;
    }

    /**
     * Protected so that a subclass inflating another layout can bind the same views; that layout
     * must contain all four ids.
     */
    protected void initUi(View view) {
        mEmailEditText = view.findViewById(R.id.edit_text_email);
        mPasswordEditText = view.findViewById(R.id.edit_text_password);
        view.findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticate(false);
            }
        });
        view.findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticate(true);
            }
        });
    }

    /**
     * Signs in to an existing account, or with newAccount creates one for the email.
     */
    private void authenticate(boolean newAccount) {
        // The email is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        final String email = mEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(R.string.fragment_login_fill_fields);
            return;
        }

        showProgress(R.string.loading);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Sign-in and sign-up differ only in which Firebase call creates the task; both then share
        // the same completion path.
        Task<AuthResult> authTask = newAccount ? auth.createUserWithEmailAndPassword(email, password)
                : auth.signInWithEmailAndPassword(email, password);
        authTask.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                onAuthComplete(task, email);
            }
        });
    }

    private void onAuthComplete(Task<AuthResult> task, String email) {
        // Progress is hidden before either branch, so it never stays on screen after a failure.
        hideProgress();
        if (!task.isSuccessful()) {
            // On a failed task, the exception's message is shown to the user as it stands.
            showMessage(task.getException().getMessage());
            return;
        }

        // Merge keeps a returning user's profile; ProfileActivity reads this document.
        FirebaseUser user = task.getResult().getUser();
        Map<String, Object> item = new HashMap<>();
        item.put("email", email);
        // The write is not awaited: sign-in carries on whether or not it succeeds.
        FirebaseFirestore.getInstance()
                .collection("User")
                .document(user.getUid())
                .set(item, SetOptions.merge());

        UserManager.getInstance().saveCurrentUser(getActivity());
        // Back first, so the tabs have their view again when the event rebuilds their pages.
        onLoginFinished();
        EventBus.getDefault().post(MessageEvent.type(MessageEvent.Type.LoginStatusChanged));
    }

    protected void onLoginFinished() {
        // Inside the tabs nothing happens here; the screen changes only through the
        // LoginStatusChanged event posted afterwards.
        if (!getArguments().getBoolean(IN_TABS)) {
            goBack();
        }
    }

    @Override
    public String getNetworkTag() {
        return TAG;
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }
}
