/*
 * Shows the terms agreement screen, with up to four items keyed by the flags "1", "3", "4" and
 * "5", and sends the user on to login, certification or registration. onCreate binds the views and
 * asks the server for the agreement list, and applyAgreeItem hides each item the server already
 * marks "Y" and pre-checks its box. Each click on a checkbox keeps the agree-all box and the Next
 * button colour in step with the same required-item rule that gates Next. Each network reply
 * arrives in onResponse under the action code it was sent with. When the agreement is posted and
 * succeeds, the chain runs login, then the version check, then the home screen or an update
 * prompt. A single dialog field stops error dialogs from stacking.
 */
package com.kd.One.Login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.One.Main.HomeMainActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.ApiUrls.NetworkCall;
import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.BaseActivity2;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;
import app.network.SaveConfigPrefs;
import app.network.ServiceItem;
import app.network.ServiceRequest;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import com.google.gson.Gson;

import dialog.LoadingDialog;
import dialog.MessageDialog;

public class AgreeCheckActivity extends BaseActivity2 implements OnClickListener, ResponseListener {
	
	private LoadingDialog loader;
	
	private ImageView backButton;
	private CheckBox serviceCheck;
	private CheckBox personalInfoCheck;
	private CheckBox agreeAllCheck;
	private TextView agreeAllText;
	private TextView serviceLink;
	private TextView personalInfoLink;
	private Button nextButton;
	/**
	 * The one message dialog on screen, or null. Each error path builds a dialog only while this
	 * is null, so a reply that comes while a dialog is open shows nothing. Each button listener
	 * dismisses the dialog and sets this back to null so the next error can show.
	 */
	private MessageDialog dialog;
	
	/**
	 * Holds the complex, the encrypted user id, password and appCertify, loginStatus, the
	 * pending-agreement marker and the certify state that this screen reads.
	 */
	private HomeNetPrefs prefs;

	/**
	 * Read on Next for SAVE_ID and SAVE_PW; when both are non-empty (and bypassSaved is false)
	 * Next goes to CertifyActivity.
	 */
	private SaveConfigPrefs saveIdStore;

	/**
	 * Passed to each NetworkCall made by this screen.
	 */
	private String tag = "AgreeCheckActivity";
	/**
	 * Maps Provision_Flag ("1", "3", "4" or "5") to the AgreeItem that the agreement list returned
	 * for it. A flag the list did not bring (or a list that failed) reads as a required item not
	 * yet agreed, so its box must be checked before Next.
	 */
	private HashMap agreeItems = new HashMap() {
		// The default item is built fresh on each call and never stored, so containsKey stays
		// false for that flag. After clear() every flag reads as this default again until the list
		// puts it back.
		@Override
		public Object get(Object flag) {
			if (containsKey(flag)) return super.get(flag);
			AgreeItem item = new AgreeItem();
			item.setProvisionFlag((String) flag);
			item.setAgreeType("1");
			item.setProvisionYn("N");
			return item;
		}
	};
	/**
	 * One row per flag (1, 3, 4, 5); applyAgreeItem hides a row whose item is already "Y".
	 */
	LinearLayout serviceRow;
	LinearLayout personalInfoRow;
	LinearLayout yearRow;
	LinearLayout dormancyRow;
	/**
	 * These two boxes can also be toggled through their text labels, which flip the box and replay
	 * its click.
	 */
	CheckBox yearCheck;
	CheckBox dormancyCheck;
	TextView yearText;
	TextView dormancyText;

	/**
	 * Read from the launching intent. When true, the list request sends two empty strings, and
	 * Next skips the pending, saved-login and certify routes and always goes to RegistActivity.
	 */
	boolean bypassSaved = false;
	/**
	 * Checked after a successful agreement post: when true, the user goes to CertifyActivity with
	 * pwChange instead of the login request.
	 */
	boolean pendingPwChange = false;

	/**
	 * Must run after setContentView, or findViewById finds no views. Every clickable view is sent
	 * to this activity's onClick, which chooses a branch by view id.
	 */
	void initViews () {
		backButton = (ImageView) findViewById (ResourceIds.back_btn);
		serviceCheck = (CheckBox) findViewById (ResourceIds.agree_service_chb);
		personalInfoCheck = (CheckBox) findViewById (ResourceIds.agree_personal_info_chb);
		agreeAllCheck = (CheckBox) findViewById (ResourceIds.agree_chb);
		agreeAllText = (TextView) findViewById (ResourceIds.agree_txt);
		serviceLink = (TextView) findViewById (ResourceIds.agree_service);
		personalInfoLink = (TextView) findViewById (ResourceIds.agree_personal_info);
		nextButton = (Button) findViewById (ResourceIds.button_next);
		serviceRow = (LinearLayout) findViewById (ResourceIds.service_layout);
		personalInfoRow = (LinearLayout) findViewById (ResourceIds.personal_info_layout);
		yearRow = (LinearLayout) findViewById (ResourceIds.check_year_layout);
		dormancyRow = (LinearLayout) findViewById (ResourceIds.dormancy_layout);
		yearCheck = (CheckBox) findViewById (ResourceIds.ch_check_year);
		dormancyCheck = (CheckBox) findViewById (ResourceIds.ch_dormancy);
		yearText = (TextView) findViewById (ResourceIds.ch_year_txt);
		dormancyText = (TextView) findViewById (ResourceIds.ch_dormancy_txt);

		backButton.setOnClickListener (this);
		nextButton.setOnClickListener (this);
		serviceCheck.setOnClickListener (this);
		personalInfoCheck.setOnClickListener (this);
		agreeAllCheck.setOnClickListener (this);
		agreeAllText.setOnClickListener (this);
		serviceLink.setOnClickListener (this);
		personalInfoLink.setOnClickListener (this);
		yearCheck.setOnClickListener (this);
		dormancyCheck.setOnClickListener (this);
		yearText.setOnClickListener (this);
		dormancyText.setOnClickListener (this);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new LoadingDialog(this);
		// prefs is created before requestAction runs in this method, because each request reads
		// the complex and user id from it.
		prefs = new HomeNetPrefs(this);
		saveIdStore = new SaveConfigPrefs(getBaseContext());
		setContentView(LayoutRes.activity_agree);
		
		// Binds the views before the list request, because the reply writes into these rows and
		// boxes.
		initViews ();

		// Read before the list request because it decides which arguments that request sends.
		bypassSaved = getIntent().getBooleanExtra(AppUtils2.EXTRA_BYPASS_SAVED, false);
		// The click handlers look up agreeItems by the flags "1", "3", "4" and "5"; a flag this
		// response leaves out reads as required and not yet agreed.
		requestAction (ApiUrls.provisionAgreeListCode);
	}
	
	/**
	 * Starts one network call chosen by action code, with this activity as listener, so the reply
	 * comes back to onResponse under the same code. A code that matches none of the four branches
	 * starts nothing.
	 */
	void requestAction (String action) {
		if (action.equals (ApiUrls.provisionAgree2Code)) {

			// Body of the agreement post: complex, decrypted user id, and one item per flag to
			// record. For example, with box 1 checked and "N" on the server, box 3 checked and
			// already "Y", box 4 unchecked, and box 5 checked but missing from the list, the items
			// are "1" and "5".
			ServiceRequest request = new ServiceRequest ();
			request.setComplex (prefs.getString ("complex"));
			request.setUserId (prefs.getDecrypted ("userId"));
			if (serviceCheck.isChecked() && !((AgreeItem)agreeItems.get("1")).getProvisionYn().equals("Y")) {
				request.getItems().add (new ServiceItem("1"));
			}
			if (personalInfoCheck.isChecked() && !((AgreeItem)agreeItems.get("3")).getProvisionYn().equals("Y")) {
				request.getItems().add (new ServiceItem("3"));
			}
			if (yearCheck.isChecked() && !((AgreeItem)agreeItems.get("4")).getProvisionYn().equals("Y")) {
				request.getItems().add (new ServiceItem("4"));
			}
			if (dormancyCheck.isChecked() && !((AgreeItem)agreeItems.get("5")).getProvisionYn().equals("Y")) {
				request.getItems().add (new ServiceItem("5"));
			}
			// When no box adds a flag (for instance every checked item is already "Y" on the
			// server), the flags of all checked boxes are sent instead.
			if (request.getItems().size() <= 0) {
				if (serviceCheck.isChecked()) request.getItems().add (new ServiceItem("1"));
				if (personalInfoCheck.isChecked()) request.getItems().add (new ServiceItem("3"));
				if (yearCheck.isChecked()) request.getItems().add (new ServiceItem("4"));
				if (dormancyCheck.isChecked()) request.getItems().add (new ServiceItem("5"));
			}
			// Serialised to JSON with Gson; the reply is handled in onResponse under
			// provisionAgree2Code.
			new NetworkCall (this, this, tag, action).execute (new Gson().toJson (request));
			return;
		}
		if (action.equals (ApiUrls.versionCheckCode)) {
			// The version check sends only the complex.
			new NetworkCall (this, this, tag, action).execute (prefs.getString ("complex"));
			return;
		}
		if (action.equals (ApiUrls.loginProcessCode)) {
			// The login sends the stored user id, password, complex and appCertify, the three
			// secret values decrypted from prefs.
			new NetworkCall (this, this, tag, action).execute (prefs.getDecrypted ("userId"),
					prefs.getDecrypted ("userPw"),
					prefs.getString ("complex"),
					prefs.getDecrypted ("appCertify"));
					return;
		}
		if (action.equals (ApiUrls.provisionAgreeListCode)) {
			// In bypass mode the list is asked for with two empty strings instead of the complex
			// and the user id.
			if (bypassSaved) {
				new NetworkCall (this, this, tag, action).execute ("", "");
			} else new NetworkCall (this, this, tag, action).execute (prefs.getString ("complex"), prefs.getDecrypted ("userId"));
		}
	}
	
	
	private OnClickListener dismissListener;
	private OnClickListener marketListener;
	private OnClickListener homeListener;
	private OnClickListener closeListener;
	private OnClickListener certifyListener;

	/**
	 * Built once on first use and shared by each dialog that takes it; it closes the dialog and
	 * clears the field so a later error can show.
	 */
	private OnClickListener dismissAction () {
		if (dismissListener == null) dismissListener = new OnClickListener () {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		};
		
		return dismissListener;
	}

	/**
	 * Opens this app's store page with the market scheme. If no app handles that,
	 * ActivityNotFoundException is caught and the same package id is opened as a web URL.
	 */
	private OnClickListener marketAction () {
		if (marketListener == null) marketListener = new OnClickListener () {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				String pakageId = getPackageName();
				try {
					startActivity (new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pakageId)));
				} catch (ActivityNotFoundException e) {
					startActivity (new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pakageId)));
				}
			}
		};

		return marketListener;
	}

	/**
	 * The "later" button of the update dialog: sets loginStatus to 1 and opens the home screen
	 * with this screen's extras copied and the CLEAR_TOP and CLEAR_TASK flags set.
	 */
	private OnClickListener homeAction () {
		if (homeListener == null) homeListener = new OnClickListener () {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				prefs.putInt ("loginStatus", 1);
				Intent intent = new Intent(AgreeCheckActivity.this, HomeMainActivity.class);
				AppUtils2.copyExtras (getIntent(), intent);
				intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity (intent);
			}
		};

		return homeListener;
	}

	/**
	 * Used by the agreement-failure dialogs; it closes the dialog and clears the field so a later
	 * error can show.
	 */
	private OnClickListener closeAction () {
		if (closeListener == null) closeListener = new OnClickListener () {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		};

		return closeListener;
	}

	/**
	 * Used for the command-error and retry codes of the login reply: closes the dialog and opens
	 * CertifyActivity, leaving this screen on the stack.
	 */
	private OnClickListener certifyAction () {
		if (certifyListener == null) certifyListener = new OnClickListener () {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				Intent intent = new Intent (AgreeCheckActivity.this, CertifyActivity.class);
				startActivity (intent);
			}
		};

		return certifyListener;
	}

	@Override
	public void onResponse(String response_type, String response) {
		if (!TextUtils.isEmpty(response)) {
			Logger.logError (response);
		}
		
		if (response_type.equals (ApiUrls.loginProcessCode)) {
			if (response != null) {
				try {
					JSONObject object = new JSONObject (response);
					String code = AppUtils2.getJsonString(object, ApiUrls.errorCodeKey);
					// Only a code that isLoginSuccess accepts goes on toward the version check;
					// each other code below chooses a dialog.
					if (AppUtils2.isLoginSuccess (code, prefs)) {
						// loadAccountInfo can stop the flow by returning false. Only when it
						// returns true does the version check follow.
						if (!AppConfig.loadAccountInfo (this, object, prefs)) return;
						requestAction (ApiUrls.versionCheckCode);
					}
					else if (TextUtils.equals (code, ApiUrls.resultCodeServerError)) {
						if (dialog == null) {
							dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
									AppUtils2.getJsonString(object, ApiUrls.errorNameKey), dismissAction ());
							dialog.show();
						}
					}
					else if (TextUtils.equals (code, ApiUrls.resultCodeUserError)) {
						if (dialog == null) {
							dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
									AppUtils2.getJsonString(object, ApiUrls.errorNameKey), dismissAction ());
							dialog.show();
						}
					}
					else if (TextUtils.equals (code, ApiUrls.resultCodeGroupError)) {
						if (dialog == null) {
							dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
									AppUtils2.getJsonString(object, ApiUrls.errorNameKey), dismissAction ());
							dialog.show();
						}
					}
					else if (TextUtils.equals (code, ApiUrls.resultCodeCommandError)) {
						if (dialog == null) {
							dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
								AppUtils2.getJsonString(object, ApiUrls.errorNameKey), certifyAction ());
							dialog.show();
						}
					}
					else if (TextUtils.equals (code, ApiUrls.resultCodeRetry)) {
						if (dialog == null) {
							dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
									getString (StringRes.msg_recertify), certifyAction ());
							dialog.show();
						}
					}
					else {
						if (!TextUtils.isEmpty(AppUtils2.getJsonString(object, ApiUrls.errorNameKey))) {
							if (dialog == null) {
								dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
										AppUtils2.getJsonString(object, ApiUrls.errorNameKey), dismissAction ());
								dialog.show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (dialog == null) {
						dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
								getString (StringRes.msg_network_error), dismissAction ());
						dialog.show();
					}
				}
			} else {
				// A null response, as for the other replies, shows the network error dialog.
				if (dialog == null) {
					dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
							getString (StringRes.msg_network_error), dismissAction ());
					dialog.show();
				}
			}
		}
		else if (response_type.equals (ApiUrls.versionCheckCode)) {
			if (response != null) {
				try {
					JSONObject object = new JSONObject (response);
					String code = AppUtils2.getJsonString(object, ApiUrls.errorCodeKey);
					if (code.equals (ApiUrls.resultCodeSuccess)) {
						// Resources is optional; only its first element is passed to
						// isUpdateRequired.
						JSONArray resources = object.has("Resources") ?
							object.getJSONArray ("Resources") : null;
						if (resources != null && resources.length () > 0 && AppConfig.isUpdateRequired (resources.getJSONObject (0))) {
							// Two-button update prompt: "later" runs homeAction and "go" runs
							// marketAction.
							if (dialog == null) {
								dialog = new MessageDialog(this, LayoutRes.dialog_two_button, getString (StringRes.update_title),
										getString (StringRes.update_message),
										getString (StringRes.update_later),
										getString (StringRes.update_go),
										homeAction(), marketAction ());
								dialog.show ();
							}
						} else {
							// No update needed: marks the login done, opens home with the same
							// extras and flags, and finishes this screen.
							prefs.putInt ("loginStatus", 1);
							Intent intent = new Intent(this, HomeMainActivity.class);
							AppUtils2.copyExtras (getIntent(), intent);
							intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity (intent);
							finish ();
						}
					} else {
						// A non-success version code also goes straight home, the same as the
						// no-update case.
						prefs.putInt ("loginStatus", 1);
						Intent intent = new Intent(this, HomeMainActivity.class);
						AppUtils2.copyExtras (getIntent(), intent);
						intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity (intent);
						finish ();
					}
				} catch (JSONException e) {
					// A malformed version reply is only printed; the user stays on this screen.
					e.printStackTrace();
				}
			} else {
				if (dialog == null) {
					dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
							getString (StringRes.msg_network_error), dismissAction ());
					dialog.show();
				}
			}
		}
		else if (response_type.equals (ApiUrls.provisionAgree2Code)) {
			if (response != null) {
				try {
					JSONObject object = new JSONObject(response);
					String code = AppUtils2.getJsonString(object, ApiUrls.errorCodeKey);
					if (code.equals (ApiUrls.resultCodeSuccess)) {
						// Success removes the pending-agreement marker from prefs, so a later Next
						// press no longer posts the agreement again but takes one of the other
						// routes.
						prefs.remove (ApiUrls.resultCodeInputError);
						if (pendingPwChange) {
							Intent intent = new Intent(this, CertifyActivity.class);
							intent.putExtra ("pwChange", true);
							startActivity(intent);
						} else requestAction (ApiUrls.loginProcessCode);
					} else {
						// A failure code shows the server's error name under the agree-failed
						// title.
						if (dialog == null) {
							dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.title_agree_failed),
									AppUtils2.getJsonString(object, ApiUrls.errorNameKey),
									closeAction ());
							dialog.show();
						}
					}
				} catch (JSONException e) {
					// Malformed JSON and a null reply both show the local agree-failed message
					// with closeAction.
					if (dialog == null) {
						dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
								getString (StringRes.msg_agree_failed), closeAction ());
						dialog.show();
					}
				}
			} else {
				if (dialog == null) {
					dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
							getString (StringRes.msg_agree_failed), closeAction ());
					dialog.show();
				}
			}
		}
		else if (response_type.equals (ApiUrls.provisionAgreeListCode)) {
			if (response != null) {
				try {
					JSONObject object = new JSONObject(response);
					String errorCode = AppUtils2.getJsonString(object, ApiUrls.errorCodeKey);
					// The map is replaced only on a success code with Resources. Otherwise it
					// keeps its current entries, which at start means every flag reads as required
					// and not yet agreed.
					if (errorCode.equals (ApiUrls.resultCodeSuccess)) {

						if (object.has ("Resources")) {
							JSONArray resources = object.getJSONArray ("Resources");
							// Cleared before refilling so a flag this reply leaves out goes back
							// to the default item.
							agreeItems.clear ();
							for (int i = 0; i < resources.length(); i++) {
								JSONObject agree = resources.getJSONObject (i);
								AgreeItem item = new AgreeItem();
								item.setProvisionFlag (AppUtils2.getJsonString(agree, "Provision_Flag"));
								item.setAgreeType (AppUtils2.getJsonString(agree, "Agree_Type"));
								item.setProvisionYn (AppUtils2.getJsonString(agree, "Provision_Yn"));
								// Keyed by the Provision_Flag string. If a flag comes twice, the
								// later entry replaces the earlier one and its applyAgreeItem call
								// runs last.
								agreeItems.put (item.getProvisionFlag (), item);
								// Flags other than 1, 3, 4 and 5 are stored but change no view.
								applyAgreeItem (item);

								if (item.getAgreeType ().equals ("1")) {
									item.getProvisionYn ().equals ("Y");
								}
							}
						}
					}
				} catch (JSONException e) {
					if (dialog == null) {
						dialog = new MessageDialog(this, LayoutRes.dialog_single_button, getString (StringRes.dialog_title),
								getString (StringRes.msg_network_error), dismissAction ());
						dialog.show();
					}
				}
			}
		}
	}

	/**
	 * For flag 1, 3, 4 or 5, hides the row and checks the box when Provision_Yn is "Y", and
	 * otherwise shows the row and unchecks the box. Checking the hidden box lets the required-item
	 * check on Next pass for items the server already has. For example, flag "4" with "Y" makes
	 * yearRow GONE, yearCheck checked and yearText the active colour. The boxes are set without
	 * callOnClick, so the agree-all box and the Next colour are not recomputed here.
	 */
	private void applyAgreeItem (AgreeItem item) {
		switch (item.getProvisionFlag ()) {
			case "1" : {
				serviceRow.setVisibility (item.getProvisionYn ().equals ("Y") ? View.GONE : View.VISIBLE);
				serviceCheck.setChecked (item.getProvisionYn ().equals ("Y"));
				break;
			}
			case "3" : {
				personalInfoRow.setVisibility (item.getProvisionYn ().equals ("Y") ? View.GONE : View.VISIBLE);
				personalInfoCheck.setChecked (item.getProvisionYn ().equals ("Y"));
				break;
			}
			case "4" : {
				yearRow.setVisibility (item.getProvisionYn ().equals ("Y") ? View.GONE : View.VISIBLE);
				yearCheck.setChecked (item.getProvisionYn ().equals ("Y"));
				yearText.setTextColor (ContextCompat.getColor(this, item.getProvisionYn ().equals ("Y") ? ColorRes.active : ColorRes.inactive));
				break;
			}
			case "5" : {
				dormancyRow.setVisibility (item.getProvisionYn ().equals ("Y") ? View.GONE : View.VISIBLE);
				dormancyCheck.setChecked (item.getProvisionYn ().equals ("Y"));
				dormancyText.setTextColor (ContextCompat.getColor(this, item.getProvisionYn ().equals ("Y") ? ColorRes.active : ColorRes.inactive));
				break;
			}
		}
	}
	
	/**
	 * Holds one entry of the agreement list: the flag, Agree_Type (the click handlers treat "1" as
	 * required) and Provision_Yn (they treat "Y" as already agreed).
	 */
	public static class AgreeItem {
		private String provisionFlag;
		private String agreeType;
		private String provisionYn;

		public void setProvisionFlag(String provisionFlag) {
			this.provisionFlag = provisionFlag;
		}

		public String getProvisionFlag() {
			return provisionFlag;
		}

		public void setProvisionYn(String provisionYn) {
			this.provisionYn = provisionYn;
		}

		public String getProvisionYn() {
			return provisionYn;
		}

		public void setAgreeType(String agreeType) {
			this.agreeType = agreeType;
		}

		public String getAgreeType() {
			return agreeType;
		}
	}

	@Override
	public void onClick (View v) {
		if (v.getId () == ResourceIds.back_btn) {
			onBackPressed();
		} 
		else if (v.getId () == ResourceIds.button_next) {
			// Next does nothing while any item whose Agree_Type is "1" is unchecked. For example,
			// if the list gives flag "5" Agree_Type "2", dormancyCheck may stay unchecked and Next
			// still proceeds.
			if ((!serviceCheck.isChecked () && ((AgreeItem)agreeItems.get("1")).getAgreeType ().equals ("1"))
					|| (!personalInfoCheck.isChecked () && ((AgreeItem)agreeItems.get("3")).getAgreeType ().equals ("1"))
					|| (!yearCheck.isChecked () && ((AgreeItem)agreeItems.get("4")).getAgreeType ().equals ("1"))
					|| (!dormancyCheck.isChecked () && ((AgreeItem)agreeItems.get("5")).getAgreeType ().equals ("1"))) {
				return;
			} else {
				Intent intent;
				String saveId = saveIdStore.getString("SAVE_ID");
				String savePw = saveIdStore.getString("SAVE_PW");
				// Routes are tried in order: the pending-agreement marker in prefs, then a saved
				// id and password, then a required certify state, each skipped when bypassSaved is
				// true; the last route is registration.
				if (prefs.getString (ApiUrls.resultCodeInputError).equals (AppUtils2.PROVISION_PENDING) && !bypassSaved) {
					// Posts only the agreement; on success onResponse continues with login or the
					// password-change screen.
					requestAction (ApiUrls.provisionAgree2Code);
				}
				else if (!saveId.isEmpty() && !savePw.isEmpty() && !bypassSaved) {
					intent = new Intent(this, CertifyActivity.class);
					// Each extra is true only for a box checked now whose item is not already "Y",
					// so it names just the newly agreed items. pwChange is set, and this screen
					// finishes.
					intent.putExtra("mRegistChbService", (serviceCheck.isChecked () && !((AgreeItem)agreeItems.get("1")).getProvisionYn ().equals ("Y")));
					intent.putExtra("mRegistChbPersonalInfo", (personalInfoCheck.isChecked () && !((AgreeItem)agreeItems.get("3")).getProvisionYn ().equals ("Y")));
					intent.putExtra("ch_check_year", (yearCheck.isChecked () && !((AgreeItem)agreeItems.get("4")).getProvisionYn ().equals ("Y")));
					intent.putExtra("ch_dormancy", (dormancyCheck.isChecked () && !((AgreeItem)agreeItems.get("5")).getProvisionYn ().equals ("Y")));
					intent.putExtra ("pwChange", true);
					startActivity(intent);
					finish ();
				} else if (prefs.getString (AppUtils2.KEY_CERTIFY_STATE).equals (AppUtils2.CERTIFY_STATE_REQUIRED) && !bypassSaved) {
					// Same extras and finish as the saved-login route, taken when the certify
					// state in prefs equals CERTIFY_STATE_REQUIRED.
					intent = new Intent(this, CertifyActivity.class);
					intent.putExtra("mRegistChbService", (serviceCheck.isChecked () && !((AgreeItem)agreeItems.get("1")).getProvisionYn ().equals ("Y")));
					intent.putExtra("mRegistChbPersonalInfo", (personalInfoCheck.isChecked () && !((AgreeItem)agreeItems.get("3")).getProvisionYn ().equals ("Y")));
					intent.putExtra("ch_check_year", (yearCheck.isChecked () && !((AgreeItem)agreeItems.get("4")).getProvisionYn ().equals ("Y")));
					intent.putExtra("ch_dormancy", (dormancyCheck.isChecked () && !((AgreeItem)agreeItems.get("5")).getProvisionYn ().equals ("Y")));
					intent.putExtra ("pwChange", true);
					startActivity(intent);
					finish ();
				}
				else {
					// Registration gets the raw checked state of each box, including boxes
					// pre-checked for items already "Y", and this screen is not finished, so back
					// returns here.
					intent = new Intent(this, RegistActivity.class);
					intent.putExtra("mRegistChbService", serviceCheck.isChecked());
					intent.putExtra("mRegistChbPersonalInfo", personalInfoCheck.isChecked());
					intent.putExtra("ch_check_year", yearCheck.isChecked());
					intent.putExtra("ch_dormancy", dormancyCheck.isChecked());
					startActivity(intent);
				}
			}
		}
		else if (v.getId () == ResourceIds.agree_service_chb) {
			// Checking a box turns the agree-all box on only when the other three are also
			// checked; unchecking any box turns agree-all off.
			if (serviceCheck.isChecked ()) {
				serviceCheck.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				serviceLink.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				if (personalInfoCheck.isChecked () && yearCheck.isChecked () && dormancyCheck.isChecked ()) {
					agreeAllCheck.setChecked(true);
					agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				}
			} else {
				serviceCheck.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				serviceLink.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				agreeAllCheck.setChecked(false);
			}
			// The Next colour follows the same rule that gates Next, so its colour shows whether a
			// press will go through.
			if ((!serviceCheck.isChecked () && ((AgreeItem)agreeItems.get("1")).getAgreeType ().equals ("1"))
					|| (!personalInfoCheck.isChecked () && ((AgreeItem)agreeItems.get("3")).getAgreeType ().equals ("1"))
					|| (!yearCheck.isChecked () && ((AgreeItem)agreeItems.get("4")).getAgreeType ().equals ("1"))
					|| (!dormancyCheck.isChecked () && ((AgreeItem)agreeItems.get("5")).getAgreeType ().equals ("1"))) {
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.inactive));
			} else {
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.button_active));
			}
		}
		else if (v.getId () == ResourceIds.agree_personal_info_chb) {
			if (personalInfoCheck.isChecked ()) {
				personalInfoCheck.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				personalInfoLink.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				if (serviceCheck.isChecked () && yearCheck.isChecked () && dormancyCheck.isChecked ()) {
					agreeAllCheck.setChecked(true);
					agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				}
			} else {
				personalInfoCheck.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				personalInfoLink.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				agreeAllCheck.setChecked(false);
			}
			if ((!serviceCheck.isChecked () && ((AgreeItem)agreeItems.get("1")).getAgreeType ().equals ("1"))
					|| (!personalInfoCheck.isChecked () && ((AgreeItem)agreeItems.get("3")).getAgreeType ().equals ("1"))
					|| (!yearCheck.isChecked () && ((AgreeItem)agreeItems.get("4")).getAgreeType ().equals ("1"))
					|| (!dormancyCheck.isChecked () && ((AgreeItem)agreeItems.get("5")).getAgreeType ().equals ("1"))) {
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.inactive));
			} else {
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.button_active));
			}
		}
		else if (v.getId () == ResourceIds.ch_year_txt) {
			// The label flips the box, then callOnClick runs the listener without toggling again,
			// so the ch_check_year branch below sees the new state and updates colours.
			yearCheck.setChecked(!yearCheck.isChecked ());
			yearCheck.callOnClick ();
		}
		else if (v.getId () == ResourceIds.ch_check_year) {
			if (yearCheck.isChecked ()) {
				yearText.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				if (serviceCheck.isChecked () && personalInfoCheck.isChecked () && dormancyCheck.isChecked ()) {
					agreeAllCheck.setChecked(true);
					agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				}
			} else {
				yearText.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				agreeAllCheck.setChecked(false);
			}
			if ((!serviceCheck.isChecked () && ((AgreeItem)agreeItems.get("1")).getAgreeType ().equals ("1"))
					|| (!personalInfoCheck.isChecked () && ((AgreeItem)agreeItems.get("3")).getAgreeType ().equals ("1"))
					|| (!yearCheck.isChecked () && ((AgreeItem)agreeItems.get("4")).getAgreeType ().equals ("1"))
					|| (!dormancyCheck.isChecked () && ((AgreeItem)agreeItems.get("5")).getAgreeType ().equals ("1"))) {
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.inactive));
			} else {
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.button_active));
			}
		}
		else if (v.getId () == ResourceIds.ch_dormancy_txt) {
			// Same as the year label: flip once, then replay the box's click branch.
			dormancyCheck.setChecked(!dormancyCheck.isChecked ());
			dormancyCheck.callOnClick ();
		}
		else if (v.getId () == ResourceIds.ch_dormancy) {
			if (dormancyCheck.isChecked ()) {
				dormancyText.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				if (serviceCheck.isChecked () && personalInfoCheck.isChecked () && yearCheck.isChecked ()) {
					agreeAllCheck.setChecked(true);
					agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				}
			} else {
				dormancyText.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				agreeAllCheck.setChecked(false);
			}
			if ((!serviceCheck.isChecked () && ((AgreeItem)agreeItems.get("1")).getAgreeType ().equals ("1"))
					|| (!personalInfoCheck.isChecked () && ((AgreeItem)agreeItems.get("3")).getAgreeType ().equals ("1"))
					|| (!yearCheck.isChecked () && ((AgreeItem)agreeItems.get("4")).getAgreeType ().equals ("1"))
					|| (!dormancyCheck.isChecked () && ((AgreeItem)agreeItems.get("5")).getAgreeType ().equals ("1"))) {
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.inactive));
			} else {
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.button_active));
			}
		}
		else if (v.getId () == ResourceIds.agree_txt) {
			// The label flips agree-all and replays its click branch, which pushes the new state
			// to all four boxes.
			agreeAllCheck.setChecked(!agreeAllCheck.isChecked ());
			agreeAllCheck.callOnClick ();
		}
		else if (v.getId () == ResourceIds.agree_chb) {
			// Checking agree-all checks all four boxes and turns Next active, since no required
			// item is left unchecked.
			if (agreeAllCheck.isChecked()) {
				agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				serviceCheck.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				personalInfoCheck.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				serviceLink.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				personalInfoLink.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				serviceCheck.setChecked(true);
				personalInfoCheck.setChecked(true);
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.button_active));
				yearCheck.setChecked(true);
				dormancyCheck.setChecked(true);
				dormancyText.setTextColor (ContextCompat.getColor(this, ColorRes.active));
				yearText.setTextColor (ContextCompat.getColor(this, ColorRes.active));
			} else {
				// Unchecking agree-all turns Next inactive and sets each box back to its server
				// state rather than unchecked.
				agreeAllCheck.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				serviceCheck.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				personalInfoCheck.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				serviceLink.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				personalInfoLink.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				nextButton.setBackgroundColor (ContextCompat.getColor(this, ColorRes.inactive));

				// For example, if flag 1 is "Y" on the server, serviceCheck stays checked (its row
				// is hidden), while a flag with no list entry reads as "N" and is unchecked.
				serviceCheck.setChecked(((AgreeItem)agreeItems.get("1")).getProvisionYn ().equals ("Y"));
				personalInfoCheck.setChecked(((AgreeItem)agreeItems.get("3")).getProvisionYn ().equals ("Y"));
				yearCheck.setChecked(((AgreeItem)agreeItems.get("4")).getProvisionYn ().equals ("Y"));
				dormancyCheck.setChecked(((AgreeItem)agreeItems.get("5")).getProvisionYn ().equals ("Y"));

				dormancyText.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
				yearText.setTextColor (ContextCompat.getColor(this, ColorRes.inactive));
			}
		}
		else if (v.getId () == ResourceIds.agree_service) {
			// Opens the terms text in view mode. EXTRA_SHOW_HEADER marks that it was opened from
			// this screen.
			Intent intent = new Intent(this, AgreeActivity.class);
			// FLAG_TAB1 selects the service terms; the personal-info link below uses FLAG_TAB3 and
			// also sets EXTRA_PERSONAL_INFO.
			intent.putExtra(AppUtils2.EXTRA_TYPE, AppUtils2.FLAG_TAB1);
			intent.putExtra(AppUtils2.EXTRA_AGREE_MODE, AppUtils2.AGREE_MODE_VIEW);
			intent.putExtra(AppUtils2.EXTRA_SHOW_HEADER, true);
			startActivity(intent);
		}
		else if (v.getId () == ResourceIds.agree_personal_info) {
			Intent intent = new Intent(this, AgreeActivity.class);
			intent.putExtra(AppUtils2.EXTRA_TYPE, AppUtils2.FLAG_TAB3);
			intent.putExtra(AppUtils2.EXTRA_AGREE_MODE, AppUtils2.AGREE_MODE_VIEW);
			intent.putExtra(AppUtils2.EXTRA_SHOW_HEADER, true);
			intent.putExtra(AppUtils2.EXTRA_PERSONAL_INFO, true);
			startActivity(intent);
		}
	}
}
