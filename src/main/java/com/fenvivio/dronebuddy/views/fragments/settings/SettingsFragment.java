/*
 * Top-level settings menu that routes taps to sub-screens, external apps and links, and changes
 * its look depending on whether the current user is upgraded. The click targets found in initUi
 * are wired once per view. The upgrade and map source entries are wired in onResume, together with
 * the background color and toolbar refresh. The fragment registers with the default EventBus when
 * its view is created and unregisters when the view is destroyed. A status-change event re-runs
 * the background and toolbar refresh on the main thread.
 */
package com.fenvivio.dronebuddy.views.fragments.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.fenvivio.dronebuddy.BuildConfig;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.MessageEvent;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.views.activities.ProfileManagerActivity;
import com.fenvivio.dronebuddy.views.dialogs.PremiumAccessDialog;
import com.fenvivio.dronebuddy.views.fragments.BaseFragment;
import com.fenvivio.dronebuddy.views.fragments.user.LoginFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SettingsFragment";
    /**
     * Set in initUi; initBackgroundColor recolors it and relies on initUi having run first.
     */
    private LinearLayout mLinearLayout;

    /* ============================= LifeCycle ============================= */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        initUi(view);
        // Registration is tied to the view's lifetime and undone in onDestroyView. EventBus
        // rejects registering the same subscriber twice, so this pairing matters when the view is
        // recreated from the back stack.
        EventBus.getDefault().register(this);
        return view;
    }

    /* ============================= UI ============================= */
    private void initUi(View view) {
        mLinearLayout = view.findViewById(R.id.ll_fragment_settings);

        // txt_upgrade and txt_map_source are not wired here; updateUpgradeButtons attaches them on
        // each resume.
        view.findViewById(R.id.txt_units).setOnClickListener(this);
        view.findViewById(R.id.txt_send_feedback).setOnClickListener(this);
        view.findViewById(R.id.txt_write_review).setOnClickListener(this);
        view.findViewById(R.id.txt_facebook).setOnClickListener(this);
        view.findViewById(R.id.txt_website).setOnClickListener(this);
        view.findViewById(R.id.txt_share).setOnClickListener(this);
        view.findViewById(R.id.account).setOnClickListener(this);
    }

    /**
     * Takes colors straight from resources, unlike the other settings screens here, which use
     * backgroundColorPro and backgroundColorNormal from the base class.
     */
    private void initBackgroundColor() {
        if (UserManager.getInstance().getCurrentUser(getActivity()).isUpgraded()) {
            mLinearLayout.setBackgroundColor
                    (getResources().getColor(R.color.defaultBackgroundPro));
        } else {
            mLinearLayout.setBackgroundColor
                    (getResources().getColor(R.color.background_dark_navy));
        }
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }

    @Override
    public String getNetworkTag() {
        return TAG;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    /**
     * =====================      Custom Toolbar     =====================
     */
    private void setCustomToolbar(View view) {
        TextView tvVersion;
        // Exactly one toolbar variant is shown. The other is made INVISIBLE, which keeps its
        // layout space, and only the version label inside the visible variant gets the text.
        if (UserManager.getInstance().getCurrentUser(getActivity()).isUpgraded()) {
            view.findViewById(R.id.layout_toolbar_free).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.layout_toolbar_premium).setVisibility(View.VISIBLE);
            tvVersion = view.findViewById(R.id.tv_version_pro);
            tvVersion.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.layout_toolbar_free).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_toolbar_premium).setVisibility(View.INVISIBLE);
            tvVersion = view.findViewById(R.id.tv_version);
            tvVersion.setVisibility(View.VISIBLE);
        }
        // The search button is hidden in both variants.
        view.findViewById(R.id.btn_search).setVisibility(View.GONE);
        // The version text is the version_number format string filled with the build's
        // VERSION_NAME.
        tvVersion.setText(getString(R.string.version_number, BuildConfig.VERSION_NAME));
    }

    /**
     * =====================      Click Listener     =====================
     */
    @Override
    public void onClick(View v) {
        // Each id maps to one action, and ids without a case are ignored.
        switch (v.getId()) {
            case R.id.txt_units:
                getMainActivity().replaceFragment(UnitsFragment.newInstance(), true);
                break;
            case R.id.txt_send_feedback:
                sendFeedbackMail();
                break;
            case R.id.txt_share:
                share();
                break;
            case R.id.txt_write_review:
                UiUtils.openLink(this, "https://play.google.com/store/apps/details?id=com.fenvivio.dronebuddy");
                break;
            case R.id.txt_facebook:
                openFacebookPage();
                break;
            case R.id.txt_website:
                openWebsitePage();
                break;
            case R.id.txt_upgrade:
                // The flag is checked again at tap time. updateUpgradeButtons removes this
                // listener for upgraded users, so this guards against a status change that
                // happened after the last resume, while the listener is still attached.
                if (!UserManager.getInstance().getCurrentUser(getActivity()).isUpgraded()) {
                    new PremiumAccessDialog(getActivity()).show();
                }
                break;
            case R.id.txt_map_source:
                getMainActivity().replaceFragment(MapSourceFragment.newInstance(), true);
                break;
            case R.id.account:
                /* Open the profile when signed in, otherwise show the login screen. */
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    startActivity(new Intent(getActivity(), ProfileManagerActivity.class));
                } else {
                    getMainActivity().replaceFragment(LoginFragment.newInstance(false), true);
                }
                break;
        }
    }

    private void sendFeedbackMail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"hello@appmaker.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject));
        // The body is the feedback_mail_text format string filled with device model, OS release
        // and app version, in that argument order.
        email.putExtra
                (Intent.EXTRA_TEXT, getString(R.string.feedback_mail_text, Build.MODEL,
                        Build.VERSION.RELEASE, BuildConfig.VERSION_NAME));
        // ActivityNotFoundException is caught so that, when no app can take the intent, the user
        // sees a message instead of a crash.
        try {
            startActivity(Intent.createChooser(email, getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex) {
            showMessage(R.string.there_are_no_email_clients_installed);
        }
    }

    private void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The share text embeds the device model through the share_text format string.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, Build.MODEL));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_drone_buddy)));
    }

    private void openFacebookPage() {
        UiUtils.openLink(this, "https://www.tiktok.com/@appmaker/");
    }

    private void openWebsitePage() {
        UiUtils.openLink(this, "http://appmaker.example");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a sub-screen or another activity picks up a
        // changed upgraded flag.
        initBackgroundColor();
        setCustomToolbar(getView());
        updateUpgradeButtons();
    }

    private void updateUpgradeButtons() {
        // getView is non-null here because onResume follows onCreateView.
        TextView txtUpgrade = getView().findViewById(R.id.txt_upgrade);
        // Upgraded users get the premium label and no click listener, so the txt_upgrade case in
        // onClick is reached only by users who were not upgraded at the last resume.
        if (UserManager.getInstance().getCurrentUser(getActivity()).isUpgraded()) {
            txtUpgrade.setText(getString(R.string.you_are_premium));
            txtUpgrade.setOnClickListener(null);
        } else {
            txtUpgrade.setText(getString(R.string.premium_access));
            txtUpgrade.setOnClickListener(this);
        }
        // The map source entry is wired here rather than in initUi, so it is reattached on every
        // resume.
        getView().findViewById(R.id.txt_map_source).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onCreateView, so no events arrive after
        // the view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only the status-change type is handled. It refreshes the background and toolbar, while
        // the upgrade button text waits for the next onResume.
        if (event.getType() == MessageEvent.Type.AdaptyStatusChanged) {
            initBackgroundColor();
            setCustomToolbar(getView());
        }
    }
}
