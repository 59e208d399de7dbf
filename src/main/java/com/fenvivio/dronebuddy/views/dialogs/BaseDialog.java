/*
 * Base for themed dialogs that act as the view of a presenter; the generics tie the view type V to
 * the presenter type P that drives it. The constructor makes the dialog its own dismiss listener,
 * and setupPresenter attaches it to a presenter. The presenter then drives progress and toast
 * messages through the BaseView methods. On dismiss, the progress dialog is closed and the
 * presenter's work under getNetworkTag is stopped. isActive reports whether the dialog is still
 * showing.
 */
package com.fenvivio.dronebuddy.views.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fenvivio.dronebuddy.contracts.BaseContract;
import com.fenvivio.dronebuddy.utils.UiUtils;

/**
 * Themed dialog that is the view of its presenter. Dismissing it stops the presenter's requests
 * sent under getNetworkTag(); subclasses overriding onDismiss must call super.
 */
@SuppressWarnings("deprecation")
public abstract class BaseDialog<V extends BaseContract.BaseView, P extends BaseContract.BasePresenter<V>> extends Dialog
        implements BaseContract.BaseView, DialogInterface.OnDismissListener {

    protected P presenter;
    private ProgressDialog mProgressDialog;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // A later setOnDismissListener call by a caller or subclass replaces this listener, and
        // the cleanup in onDismiss would then no longer run.
        setOnDismissListener(this);
    }

    public abstract String getNetworkTag();

    /**
     * The subclass must implement V, since it attaches itself as the view.
     */
    @SuppressWarnings("unchecked")
    public void setupPresenter(P presenter) {
        this.presenter = presenter;
        this.presenter.attachView((V) this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        hideProgress();
        // presenter is null when setupPresenter was never called, so dismissing such a dialog only
        // hides progress.
        if (presenter != null) {
            presenter.stop(getNetworkTag());
        }
    }

    @Override
    public void showProgress(String message) {
        // The progress dialog is created once and reused. A later call with another message keeps
        // the first message until hideProgress clears the field.
        if (mProgressDialog == null) {
            mProgressDialog = UiUtils.createProgressDialog(getContext(), message);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void showProgress(int messageRes) {
        showProgress(getContext().getString(messageRes));
    }

    @Override
    public void hideProgress() {
        UiUtils.dismissDialog(mProgressDialog);
        // Clearing the field makes the next showProgress build a new dialog that carries its own
        // message.
        mProgressDialog = null;
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMessage(int messageId) {
        showMessage(getContext().getString(messageId));
    }

    @Override
    public boolean isActive() {
        return isShowing();
    }
}
