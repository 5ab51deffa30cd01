/*
 * Shows a paged list of items for this screen, each with a title and a registration time, fetched
 * from the server one page at a time. onCreate builds the views and an empty adapter, then
 * requests page 1; each tap on the more button raises the page number and requests the next page.
 * onResponse parses the JSON reply, appends its rows to the adapter, and either attaches the
 * adapter or refreshes it. Errors and empty pages are reported through a single message dialog
 * held in a field, and the dialog's button listeners decide whether to stay, leave the screen or
 * log out.
 */
package com.kd.One.Info;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.GoOutListAdapter;

import app.model.GoOutItem;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import dialog.LoadingDialog;
import dialog.MessageDialog;

public class NewGoOutActivity extends BaseActivity implements OnClickListener,ResponseListener {
	private String tag = NewGoOutActivity.class.getSimpleName();
	private ListView listView;
	private Button moreButton;
	private GoOutListAdapter adapter;
	private ImageView backButton;
	private LoadingDialog loadingDialog;
	private LinearLayout emptyLayout;
	/**
	 * One-based page number sent with each request. It steps back when a page brings no rows or
	 * fails, so that page is requested again; rows from earlier pages stay in the adapter.
	 */
	private int page = 1;
	/**
	 * The one message dialog on screen. Every branch of onResponse shows a dialog only while this
	 * is null, and each listener sets it back to null on dismissal, so a later response can show a
	 * new one.
	 */
	private MessageDialog dialog;
	private HomeNetPrefs requestHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_new_go_out);
		AppUtils2.setupActivity(this);
		requestHelper = new HomeNetPrefs(this);
		loadingDialog = new LoadingDialog(this);
		initViews();
		// Created before the first request so onResponse always has an adapter to add rows to.
		adapter = new GoOutListAdapter(this);
		
		loadData(ApiUrls.crimeCallListCode);
	}
	
	void initViews() {
		backButton = (ImageView) findViewById(ResourceIds.go_out_back);
		emptyLayout = (LinearLayout) findViewById(ResourceIds.go_out_empty);
		listView = (ListView) findViewById(ResourceIds.go_out_list);
		moreButton = (Button) findViewById(ResourceIds.go_out_more);
		
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

	}
	
	void loadData(String code) {
		
		if(code.equals(ApiUrls.crimeCallListCode)){
			// The page goes out as decimal text, so page 3 sends "3"; the reply arrives in
			// onResponse with the same code.
			new ApiUrls.NetworkCall(this, this, tag, code).execute( page +"");
		}
	}

	@Override
	public void onResponse(String code, String result) {
		if(result != null){
			try {
				JSONObject object = new JSONObject(result);
				
				if(AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)){
					JSONArray dataArray = new JSONArray();
					if(object.has("Resources")){
						dataArray = object.getJSONArray("Resources");
					}
					
					// Only an empty first page shows the empty layout; an empty later page leaves
					// earlier rows on screen.
					if(dataArray.length() == 0 && page == 1){
						emptyLayout.setVisibility(View.VISIBLE);
					}
					
					int size = dataArray.length();
					if(size > 0){
						for(int i=0; i<size; i++){
							JSONObject obj = dataArray.getJSONObject(i);
							GoOutItem item = new GoOutItem();
							item.setTitle(AppUtils2.getJsonString(obj, "Title"));
							// Reg_Date is rewritten into the given date-time pattern before it is
							// shown.
							item.setDate(AppUtils2.formatDate(AppUtils2.getJsonString(obj, "Reg_Date"), "yyyy-MM-dd HH:mm:ss"));
							adapter.addItem(item);
						}
						
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						// Page 1 attaches the adapter; later pages only notify it, so the new rows
						// appear below the old ones.
						if(page == 1){
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						// Steps back so the next tap on more asks for the same page: page 2 comes
						// back empty, page returns to 1, and the next tap requests 2 again.
						page--;
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.go_out_title), getResources().getString(StringRes.no_result_message), dismissDialogListener);
							dialog.show();
						}
					}
					
				}else{
					// An access-denied code gets a dialog whose button logs the user out; any
					// other code gets one that closes the screen.
					if(AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)){
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.access_denied_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), loginDialogListener);
							dialog.show();
						}
					}else{
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.go_out_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), backDialogListener);
							dialog.show();
						}
					}
				}
			} catch (JSONException e) {
				// A reply that cannot be parsed is treated like an empty page: page steps back and
				// the screen stays open.
				if(page == 1){
					emptyLayout.setVisibility(View.VISIBLE);
				}
				page--;
				
				if(dialog == null){
					dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.go_out_title), getResources().getString(StringRes.no_result_message), dismissDialogListener);
					dialog.show();
				}
			}
		}else{
			// A null result means no response arrived, so the dialog's button leaves the screen.
			if(dialog == null){
				dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.go_out_title), getString(StringRes.no_response_message), backDialogListener);
				dialog.show();
			}
		}
	}
	
	private OnClickListener backDialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The field is cleared before leaving so no stale dialog blocks the guard in
			// onResponse.
			dialog.dismiss();
			dialog = null;
			onBackPressed();
		}
	};

	private OnClickListener dismissDialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			dialog = null;
		}
	};
	
	private OnClickListener loginDialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			dialog = null;
			MainApplication.logout(NewGoOutActivity.this);
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == ResourceIds.go_out_back){
			onBackPressed();
		}else if(id == ResourceIds.go_out_more){
			// Raised before loadData because loadData reads the field when it builds the request.
			page++;
			
			loadData(ApiUrls.crimeCallListCode);
		}
	}
}
