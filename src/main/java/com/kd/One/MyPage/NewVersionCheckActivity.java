/*
 * Shows the installed app version next to the latest version reported by the server, and lets the
 * user open the app's store page when the server version is higher. onCreate binds the views and
 * sends a version-check request, and the asynchronous result comes back through onResponse under
 * the same request code. The messageDialog field is shared between onResponse and the two dialog
 * listeners, and it keeps at most one error dialog open at a time.
 */
package com.kd.One.MyPage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.MessageDialog;

public class NewVersionCheckActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
	private ImageView backButton;
	/**
	 * Null means no dialog is showing. Each dialog listener resets it to null after dismissing, so
	 * a later failure can open a new dialog.
	 */
	private MessageDialog messageDialog;
	private TextView currentVersionText;
	private TextView latestVersionText;
	private Button updateButton;
	/**
	 * Its "complex" entry supplies the URL for the version request.
	 */
	private HomeNetPrefs urlBuilder;
	private String logTag = NewVersionCheckActivity.class.getSimpleName();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activityNewVersionCheck);

		AppUtils2.setupActivity(this);
		urlBuilder = new HomeNetPrefs(this);
		bindViews();
		// The result is delivered later to onResponse, which fills in both version labels.
		requestVersion(ApiUrls.versionCheckCode);
	}

	void bindViews() {
		backButton = findViewById(ResourceIds.backButton);
		currentVersionText = findViewById(ResourceIds.currentVersionText);
		latestVersionText = findViewById(ResourceIds.latestVersionText);
		updateButton = findViewById(ResourceIds.updateButton);

		backButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
	}


	void requestVersion(String versionCheckCode) {
		// Only the version-check code sends a request, and any other code does nothing.
		if (versionCheckCode.equals(ApiUrls.versionCheckCode)) {
			new ApiUrls.NetworkCall(NewVersionCheckActivity.this, this, logTag, versionCheckCode).execute(urlBuilder.getString("complex"));
		}
	}

	@Override
	public void onResponse(String code, String responseValue) {
		if (code.equals(ApiUrls.versionCheckCode)) {
			if (responseValue != null) {
				try {
					JSONObject responseObject = new JSONObject(responseValue);
					if (AppUtils2.getJsonString(responseObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
						JSONArray resourcesList;
						if (responseObject.has("Resources")) {
							resourcesList = responseObject.getJSONArray("Resources");
						} else {
							resourcesList = new JSONArray();
						}

						// If the response has no "Resources" array, the empty array makes this
						// call throw a JSONException. The catch below swallows it, so the labels
						// and the button stay as they were.
						final JSONObject resourcesObject = resourcesList.getJSONObject(0);

						currentVersionText.setText(getString(StringRes.currentVersionPrefix) + "4.14.04");
						latestVersionText.setText(getString(StringRes.latestVersionPrefix) + AppUtils2.getJsonString(resourcesObject, "App_Version_Nm"));

						// Versions are compared as integers with the dots removed
						int currentVersionCode = Integer.parseInt("4.14.04".replace(".", ""));
						int receivedVersionCode = Integer.parseInt(AppUtils2.getJsonString(resourcesObject, "App_Version_Nm").replace(".", ""));
						// For example, a server value of "4.14.05" becomes 41405, which is greater
						// than 41404. The button is then enabled, relabelled and recoloured.
						if (currentVersionCode < receivedVersionCode) {
							updateButton.setEnabled(true);
							updateButton.setText(getString(StringRes.updateLabel));
							AppUtils2.setBackgroundTint(updateButton, androidx.core.content.ContextCompat.getColorStateList(this, ColorRes.updateButtonBackground));
							updateButton.setTextColor(getResources().getColor(ColorRes.updateButtonText));
						} else {
							// Only the enabled state changes here, and the label and colours are
							// left as the layout set them.
							updateButton.setEnabled(false);
						}
					} else {
						// An access-denied result gets a dialog whose button logs the user out.
						// Any other error code gets a dialog whose button leaves this screen. Both
						// dialogs show the server's error-name text.
						if (AppUtils2.getJsonString(responseObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
							if (messageDialog == null) {
								messageDialog = new MessageDialog(this, LayoutRes.dialogMessage, getString(StringRes.accessDeniedTitle), AppUtils2.getJsonString(responseObject, ApiUrls.errorNameKey), updateClickListener);
								messageDialog.show();
							}
						} else {
							if (messageDialog == null) {
								messageDialog = new MessageDialog(this, LayoutRes.dialogMessage, getString(StringRes.errorTitle), AppUtils2.getJsonString(responseObject, ApiUrls.errorNameKey), exitClickListener);
								messageDialog.show();
							}
						}
					}
				} catch (JSONException ignored) {
				}
			} else {
				// A null response body is treated as a network failure.
				if (messageDialog == null) {
					messageDialog = new MessageDialog(this, LayoutRes.dialogMessage, getString(StringRes.errorTitle), getString(StringRes.networkErrorMessage), exitClickListener);
					messageDialog.show();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == ResourceIds.backButton) {
			onBackPressed();
		} else if (viewId == ResourceIds.updateButton) {
			final String appPackageName = getPackageName();
			try {
				// This first tries the store app's market scheme. If no activity can handle that
				// scheme, it falls back to the web page for the same package.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		}
	}

	private View.OnClickListener exitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The dialog is dismissed and cleared before the screen closes, so the shared field
			// never points to a dismissed dialog.
			messageDialog.dismiss();
			messageDialog = null;
			onBackPressed();
		}
	};

	private View.OnClickListener updateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			messageDialog.dismiss();
			messageDialog = null;
			// After dismissing the access-denied dialog, the user is logged out through the
			// application class.
			MainApplication.logout(NewVersionCheckActivity.this);
		}
	};
}
