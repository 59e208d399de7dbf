/*
 * Hosts fragments in the content_frame container and gives subclasses shared helpers: fragment
 * swaps, back-stack clearing, snackbars anchored to that container, status bar tinting from color
 * resource ids, and one progress dialog kept in a field. showProgress builds that dialog lazily
 * and hideProgress dismisses and clears it, so the two are used in show-then-hide pairs. A
 * subclass must set a layout containing content_frame before any fragment or snackbar helper runs.
 */
package com.fenvivio.dronebuddy.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.views.fragments.BaseFragment;

/**
 * Multi-content activity
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends AppCompatActivity {

    /**
     * Null when no progress is on screen; only showProgress sets it and only hideProgress clears
     * it.
     */
    private ProgressDialog mProgressDialog;


    /**
     * Replace the fragment and add to the back stack based on the parameter
     *
     * @param addToBackStack True, if you want to add the new fragment to the stack
     */
    public void replaceFragment(Fragment fragmentToReplace, boolean addToBackStack) {

        try {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragmentToReplace);

            if (addToBackStack)
                transaction.addToBackStack(null);

            // commitAllowingStateLoss lets the swap happen even after the activity saved its
            // state, at the cost that the change can be dropped if the activity is later restored;
            // any exception is printed and the swap skipped.
            transaction.commitAllowingStateLoss();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Replace the fragment
     *
     * @param fragmentToReplace non null fragment
     */
    public void replaceFragment(@NonNull Fragment fragmentToReplace, String backStackName) {

        try {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragmentToReplace)
                    .addToBackStack(backStackName)
                    .commitAllowingStateLoss();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Util method to clear the back stack
     */
    public void clearBackFragments() {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and the immediate
            // variant finishes before returning; it throws if state is already saved, which the
            // catch absorbs.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    public void dismissDialog(Dialog dialog) {
        UiUtils.dismissDialog(dialog);
    }


    public ProgressDialog createProgressDialog(String message) {

        return UiUtils.createProgressDialog(this, message);
    }


    public synchronized void showSnackBar(String message) {
        Snackbar.make(findViewById(R.id.content_frame), message, Snackbar.LENGTH_LONG).show();
    }


    /**
     * Util method to get current fragment in the container
     *
     * @return Current fragment
     */
    protected BaseFragment getCurrentFragment() {
        // Null if the container is empty; any fragment there must extend BaseFragment or the cast
        // fails.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }


    /**
     * Returns a color resource id, not a color value, which is the form changeStatusBarColor
     * takes.
     */
    public int backgroundColorNormal() {
        return R.color.background_dark_navy;
    }

    public int backgroundColorPro() {
        return R.color.defaultBackgroundPro;
    }

    public void changeStatusBarColor(int color) {
        Window window = getWindow();
        window.setStatusBarColor(UiUtils.getColor(this, color));
    }


    public void showProgress(String msg) {
        UiUtils.hideKeyboard(this);
        // The message is used only when a new dialog is built; while one exists, later calls just
        // show it again.
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog(msg);
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void showProgress(int msgId) {
        showProgress(getString(msgId));
    }

    public void hideProgress() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.hide();
                mProgressDialog.dismiss();
                // Clearing the field lets the next showProgress build a fresh dialog with its own
                // message.
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
