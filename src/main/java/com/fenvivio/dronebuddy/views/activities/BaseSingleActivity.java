package com.fenvivio.dronebuddy.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.utils.UiUtils;

/**
 * The subclasses required to display UI and handle the actions in the views
 */
public abstract class BaseSingleActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private View toolBarView;

    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built without a default
        // action bar, leaving room for the toolbar.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not once. Subclasses must call setContentView with a layout holding
        // R.id.toolbar in onCreate.
        initUi();
    }

    private void initUi() {

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The custom title view stands in for the app's label, and replaces the previous start's.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        removeCustomToolbar(toolBarView);

        setNavBar();
        // toolBarView stays null when getToolBarTitle returns null, so nothing is added.
        addNavBar(toolBarView);
    }


    /**
     * NOTE: Only one custom toolbar should be added to the action bar, adding multiple views
     * will add the duplicate
     *
     * @param customToolbarView View to set in the available space
     */
    public void addNavBar(View customToolbarView) {
        if (customToolbarView != null) {
            mToolbar.addView(customToolbarView);
        }
    }

    /**
     * Util method to remove the custom toolbar from the view
     *
     * @param customToolbarView Toolbar to remove
     */
    public void removeCustomToolbar(View customToolbarView) {
        if (customToolbarView != null) {
            mToolbar.removeView(customToolbarView);
        }
    }

    /**
     * Util method to show the action bar
     */
    public void showActionBar() {
        // Only valid after initUi has made the toolbar the action bar.
        getSupportActionBar().show();
    }


    /**
     * Util method to hide the action bar
     */
    public void hideActionBar() {
        getSupportActionBar().hide();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default, which would pop the fragment back stack first. Back always closes
        // the activity.
        finish();
    }

    /**
     * Returning null skips the custom title view entirely.
     */
    public abstract String getToolBarTitle();

    public abstract boolean showBackButton();


    public void changeStatusBarColor(int color) {
        Window window = getWindow();
        window.setStatusBarColor(UiUtils.getColor(this, color));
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


    protected void setNavBar() {

        String title = getToolBarTitle();
        // A null title builds no custom view.
        if (title != null) {
            toolBarView = View.inflate(this, R.layout.toolbar, null);
            TextView txtToolbarTitle = toolBarView.findViewById(R.id.txt_toolbar_title);
            txtToolbarTitle.setText(getToolBarTitle());


            View btnBack = toolBarView.findViewById(R.id.btn_back);
            if (!showBackButton()) {
                // GONE rather than INVISIBLE so the button takes no space in the title bar.
                btnBack.setVisibility(View.GONE);
            } else {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through onBackPressed, so subclasses overriding it change this
                        // button too.
                        onBackPressed();
                    }
                });
            }
        }
    }

}
