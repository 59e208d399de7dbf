/*
 * Gives each fragment-hosting screen the activity_container layout and a toolbar set as the action
 * bar, and lets hosted fragments put their own view on that toolbar through the ActionCallback
 * methods. Subclasses call super.onCreate first, then place their first fragment in content_frame.
 */
package com.fenvivio.dronebuddy.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.views.fragments.BaseFragment;

public class FragmentContainerActivity extends BaseActivity implements BaseFragment.ActionCallback {
    private static final String TAG = "MainActivity";

    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window uses it from the start.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Runs after setContentView; before it, the toolbar lookup would return null.
        initUi();
    }

    private void initUi() {

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The fragments' custom title views stand in for the app's label.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    @Override
    public void addCustomToolbar(View customToolbarView) {
        // Null views are ignored; a view that already has a parent cannot be added again, so
        // fragments pair this with removeCustomToolbar.
        if (customToolbarView != null) {
            mToolbar.addView(customToolbarView);
        }
    }


    @Override
    public void removeCustomToolbar(View customToolbarView) {
        if (customToolbarView != null) {
            mToolbar.removeView(customToolbarView);
        }
    }

    public void showActionBar() {
        getSupportActionBar().show();
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }


    @Override
    public void onBackPressed() {
        // Back closes the whole activity instead of popping fragments, so the back-stack entries
        // added by subclasses are never returned to with this key.
        finish();
    }

    @Override
    public void changeStatusBarColor(int color) {
        Window window = getWindow();
        window.setStatusBarColor(UiUtils.getColor(this, color));
    }


    @Override
    public void dismissDialog(Dialog dialog) {
        UiUtils.dismissDialog(dialog);
    }


    @Override
    public ProgressDialog createProgressDialog(String message) {

        return UiUtils.createProgressDialog(this, message);
    }


    @Override
    public synchronized void showSnackBar(String message) {
        Snackbar.make(findViewById(R.id.content_frame), message, Snackbar.LENGTH_LONG).show();
    }

}
