/*
 * Shows a notice screen and reports the user's choice back to the caller through the activity
 * result. The confirm button finishes with RESULT_OK. The cancel button opens a two-button popup
 * whose confirm finishes with RESULT_FIRST_USER and whose cancel only closes the popup. Back, from
 * the system or from the back image, sets RESULT_CANCELED. The shared popupDialog field keeps at
 * most one popup open and lets onDestroy dismiss it.
 */
package com.kd.One.Login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.network.BaseActivity2;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.MessageDialog;

public class RenewalNoticeActivity extends BaseActivity2 {
    MessageDialog popupDialog;
    /**
     * Closes the popup and clears the field so the cancel button can open a fresh one.
     */
    View.OnClickListener cancelListener = (View v) -> {
        if (null != popupDialog) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    };
    /**
     * Differs from the plain confirm button's RESULT_OK, so the caller can tell the two paths
     * apart.
     */
    View.OnClickListener confirmListener = (View v) -> {
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityRenewalNotice);
        ((TextView) findViewById(ResourceIds.contentTitle)).setText(
                StringRes.renewalNoticeTitle);
        ((TextView) findViewById(ResourceIds.contentSubtitle)).setText(
                StringRes.renewalNoticeContent);
        ((ImageView) findViewById(ResourceIds.backLayout)).setOnClickListener(
                (View v) -> {
                    onBackPressed();
                });
        ((Button) findViewById(ResourceIds.cancelButton)).setOnClickListener(
                (View v) -> {
                    // The null test keeps repeated taps from stacking popups.
                    if (null == popupDialog) {
                        popupDialog = new MessageDialog(this,
                                LayoutRes.twoButtonPopupLayout,
                                getString(StringRes.renewalPopupTitle),
                                getString(StringRes.renewalPopupMessage),
                                getString(StringRes.renewalPopupCancel),
                                getString(StringRes.renewalPopupConfirm),
                                cancelListener,
                                confirmListener);
                        popupDialog.show();
                    }
                });
        ((Button) findViewById(ResourceIds.confirmButton)).setOnClickListener(
                (View v) -> {
                    setResult(Activity.RESULT_OK);
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != popupDialog) {
            popupDialog.dismiss();
        }

    }
}
