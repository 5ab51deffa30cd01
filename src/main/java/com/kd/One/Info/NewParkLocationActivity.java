/*
 * Shows a paged list of parking records, each with a car number, a parking location and a parking
 * time, fetched one page at a time. onCreate builds the views and an empty adapter, then requests
 * page 1; the more button raises the page number and requests the next page. onResponse parses the
 * JSON reply, appends its rows, and attaches the adapter on the first page with rows, only
 * notifying it afterwards. Server errors, empty pages and missing replies are reported through a
 * single message dialog held in a field, and its listeners stay, leave the screen or log out.
 */
package com.kd.One.Info;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.CarSummaryListAdapter;

import app.model.CarSummaryItem;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.text.SimpleDateFormat;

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

public class NewParkLocationActivity extends BaseActivity implements OnClickListener,ResponseListener {
	private String tag = NewParkLocationActivity.class.getSimpleName();
	private ListView listView;
	private Button moreButton;
	private CarSummaryListAdapter adapter;
	private ImageView backButton;
	private LoadingDialog loadingDialog;
	private LinearLayout emptyLayout;
	/**
	 * One-based page number sent as text with each request. It steps back when a page brings no
	 * rows or fails, so that page is requested again; earlier pages remain in the adapter.
	 */
	private int page = 1;
	/**
	 * The one message dialog on screen: onResponse shows a dialog only while this is null, and
	 * each listener resets it to null on dismissal.
	 */
	private MessageDialog dialog;
	private HomeNetPrefs requestHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_new_park_location);
		AppUtils2.setupActivity(this);
		requestHelper = new HomeNetPrefs(this);
		loadingDialog = new LoadingDialog(this);
		
		initViews();
		// Created before the first request so onResponse can always add to it. It is attached to
		// the list only once a page has rows.
		adapter = new CarSummaryListAdapter(this);
		loadData(ApiUrls.parkLocationCallListCode);
	}
	
	void initViews() {
		backButton = (ImageView) findViewById(ResourceIds.park_back);
		emptyLayout = (LinearLayout) findViewById(ResourceIds.park_empty);
		listView = (ListView) findViewById(ResourceIds.park_list);
		moreButton = (Button) findViewById(ResourceIds.park_more);
		
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

	}
	
	void loadData(String code) {
		
		if(code.equals(ApiUrls.parkLocationCallListCode)){
			// The page goes out as decimal text, so page 4 sends "4"; the reply comes back to
			// onResponse with the same code.
			new ApiUrls.NetworkCall(this, this, tag, code).execute( page +"");
		}
	}
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	public void onResponse(String code, String result) {
		if(result != null){
			try {
				JSONObject object = new JSONObject(result);
				
				// Any code other than success goes to the error dialogs below.
				if(AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)){
					JSONArray dataArray = new JSONArray();
					if(object.has("Resources")){
						dataArray = object.getJSONArray("Resources");
					}
					
					// Only an empty first page shows the empty layout; an empty later page leaves
					// earlier records visible.
					if(dataArray.length() == 0 && page == 1){
						emptyLayout.setVisibility(View.VISIBLE);
					}
					
					int size = dataArray.length();
					if(size > 0){
						for(int i=0; i<size; i++){
							JSONObject obj = dataArray.getJSONObject(i);
							CarSummaryItem item = new CarSummaryItem();
							// Each record takes its car number, location and time from the row's
							// Car_No, Parking_Location and Parking_Time fields.
							item.setCarNumber(AppUtils2.getJsonString(obj, "Car_No"));
							item.setLocation(AppUtils2.getJsonString(obj, "Parking_Location"));
							// Parking_Time is rewritten into the given date-time pattern before it
							// is shown.
							item.setTime(AppUtils2.formatDate(AppUtils2.getJsonString(obj, "Parking_Time"), "yyyy-MM-dd HH:mm:ss"));
							adapter.addItem(item);
						}
						
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						
						// The adapter is attached once, on the first page with rows. Later pages only
						// notify it, so the new rows are appended.
						if(listView.getAdapter() == null){
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						// Steps back so the same page is requested again: page 2 comes back empty,
						// page returns to 1, and the next tap asks for 2 again.
						page--;
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.park_location_title), getResources().getString(StringRes.no_result_message), dismissDialogListener);
							dialog.show();
						}
					}
					
				}else{
					// Access denied gives a dialog that logs the user out; other error codes give
					// one that closes the screen.
					if(AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)){
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.access_denied_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), loginDialogListener);
							dialog.show();
						}
					}else{
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.park_location_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), backDialogListener);
							dialog.show();
						}
					}
				}
			} catch (JSONException e) {
				// An unreadable first page shows the empty layout, the same as a first page with
				// no rows.
				if(page == 1){
					emptyLayout.setVisibility(View.VISIBLE);
				}
				// Step back so the next tap on more requests this page again.
				page--;
				
				if(dialog == null){
					dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.park_location_title), getResources().getString(StringRes.no_result_message), dismissDialogListener);
					dialog.show();
				}
			}
		}else{
			// A null result means no response arrived, so this dialog's button leaves the screen.
			if(dialog == null){
				dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.park_location_title), getString(StringRes.no_response_message), backDialogListener);
				dialog.show();
			}
		}
	}
	
	private OnClickListener dismissDialogListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clearing the field lets onResponse show the next dialog.
			dialog.dismiss();
			dialog = null;
		}
	};
	
	private OnClickListener backDialogListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cleared before leaving so no stale dialog blocks the guard.
			dialog.dismiss();
			dialog = null;
			onBackPressed();
		}
	};
	
	private OnClickListener loginDialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			dialog = null;
			MainApplication.logout(NewParkLocationActivity.this);
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == ResourceIds.park_back){
			onBackPressed();
		}else if(id == ResourceIds.park_more){
			// Raised before loadData because loadData reads the field when it builds the request.
			page++;
			
			loadData(ApiUrls.parkLocationCallListCode);
		}
	}
}
