/*
 * Base for the app's screens. It holds a presenter, a progress dialog created on demand and an
 * optional custom toolbar, and it routes UI actions to the host activity through ActionCallback.
 * onStart builds the toolbar and hands it to the activity. onStop takes the toolbar back, hides
 * the keyboard and progress, and stops the presenter under getNetworkTag. Subclasses supply the
 * network tag and the toolbar title, and a null title means no toolbar is inflated. onStart and
 * onStop call getActionInstance without a null check, so the host activity must implement
 * ActionCallback.
 */
package com.fenvivio.dronebuddy.views.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.contracts.BaseContract;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.views.activities.MainActivity;

/**
 * Base {@link Fragment}. Activities that contain this fragment are expected to implement the
 * {@link ActionCallback} interface.
 */
public abstract class BaseFragment<P extends BaseContract.BasePresenter> extends Fragment implements BaseContract.BaseView {
    private static final String TAG = "BaseFragment";

    /**
     * Set only through setPresenter, which also attaches this view. It stays null for screens
     * without one, which onStop checks.
     */
    protected P presenter;
    /**
     * Created on the first showProgress and reused until hideProgress dismisses it and sets it
     * back to null.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Stays null when getToolBarTitle returns null, in which case null is what onStart and onStop
     * hand to the activity.
     */
    protected View mToolbar;

    public abstract String getNetworkTag();

    public abstract String getToolBarTitle();

    public boolean showBackButton() {
        return false;
    }

    public BaseFragment() {

    }

    public void hideKeyboardIfShown() {
        UiUtils.hideKeyboard(getActivity());
    }

    /**
     * Null when the fragment is detached or hosted by a different activity type.
     */
    public MainActivity getMainActivity() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity());
        }

        return null;
    }

    public ActionCallback getActionInstance() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActionCallback) {
            return (ActionCallback) activity;
        }

        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        setToolbar();
        getActionInstance().addCustomToolbar(mToolbar);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboardIfShown();
        hideProgress();
        getActionInstance().removeCustomToolbar(mToolbar);
        if (presenter != null) {
            presenter.stop(getNetworkTag());
        }

    }

    @Override
    public void showProgress(String message) {
        // Only works under MainActivity. The message is used only when the dialog is first
        // created. A second call with another message reuses the existing dialog and keeps its old
        // text.
        if (getMainActivity() != null) {
            UiUtils.hideKeyboard(getActivity());
            if (mProgressDialog == null) {
                mProgressDialog = getActionInstance().createProgressDialog(message);
            }
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        }
    }

    @Override
    public void showProgress(int messageRes) {
        // The int overload checks for the callback host, while the String overload checks for
        // MainActivity.
        if (getActionInstance() != null) {
            showProgress(getString(messageRes));
        }
    }

    @Override
    public void hideProgress() {
        // Any exception from hide or dismiss is printed and swallowed so that onStop can continue.
        // The field is then left as it was.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.hide();
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String message) {
        if (getActionInstance() != null) {
            getActionInstance().showSnackBar(message);
        }
    }

    @Override
    public void showMessage(int messageId) {
        if (getActivity() != null) {
            showMessage(getString(messageId));
        }
    }

    /**
     * presenter must be non-null, since attachView is called on it right away.
     */
    public void setPresenter(P presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public boolean isActive() {
        // Active means currently added to an activity.
        return isAdded();
    }

    protected void setToolbar() {

        // Only null skips the toolbar. An empty title, as CurrentLocationFragment returns, still
        // inflates one with blank text.
        if (getToolBarTitle() != null) {
            mToolbar = View.inflate(getActivity(), R.layout.toolbar, null);
            TextView mToolbarTitle = mToolbar.findViewById(R.id.txt_toolbar_title);
            mToolbarTitle.setText(getToolBarTitle());

            View mBackButton = mToolbar.findViewById(R.id.btn_back);
            // The back button is hidden unless a subclass overrides showBackButton to return true.
            if (!showBackButton()) {
                mBackButton.setVisibility(View.GONE);
            } else {
                mBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActionInstance().onBackPressed();
                    }
                });
            }
        }
    }

    public int backgroundColorPro() {
        return UiUtils.getColor(getActivity(), R.color.defaultBackgroundPro);
    }

    public int backgroundColorNormal() {
        return UiUtils.getColor(getActivity(), R.color.background_dark_navy);
    }

    public boolean canBack() {
        return true;
    }

    public void goBack() {
        getActionInstance().onBackPressed();
    }

    public void changeStatusBarColor(int color) {
        getActionInstance().changeStatusBarColor(color);
    }

    /**
     * Contract the host activity must implement, covering navigation, dialogs, the toolbar,
     * snackbars and status bar colour for every BaseFragment.
     */
    public interface ActionCallback {
        void onBackPressed();

        ProgressDialog createProgressDialog(String message);

        void dismissDialog(Dialog dialog);

        void addCustomToolbar(View toolbar);

        void removeCustomToolbar(View toolbar);

        void showSnackBar(String message);

        void changeStatusBarColor(int colorId);
    }
}
