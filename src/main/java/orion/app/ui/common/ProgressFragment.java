/*
 * Gives fragments a spinner dialog that can't be cancelled, built once the activity exists and
 * shown with a loading or an updating message. showLoading and showUpdating do nothing until
 * onActivityCreated has built the dialog. The dialog is dismissed on destroy.
 */
package orion.app.ui.common;

import android.app.ProgressDialog;
import android.os.Bundle;

import orion.app.R;
import orion.lib.core.BaseFragment;

public class ProgressFragment extends BaseFragment {
    protected ProgressDialog progressDialog;


    private void createProgressDialog() {
        // Any earlier dialog is dismissed first, so recreating it doesn't leave an old one
        // showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.message_loading));
        progressDialog.setCancelable(false);
    }

    protected void showLoading() {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.message_loading));
            showDialog();
        }

    }

    protected void showUpdating() {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.Commons_Updating));
            showDialog();
        }
    }

    private void showDialog() {
        // The dialog is never shown twice, so the show calls can safely be repeated.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }
}
