/*
 * Shows a paged list of notices, each with a title, a date and its contents, fetched from the
 * server one page at a time. onCreate builds the views and an empty adapter, then requests page 1;
 * the more button raises the page number and requests the next page. onResponse parses the JSON
 * reply, appends its rows to the adapter, and attaches the adapter on the first page that has
 * rows, notifying it after that. Errors, empty pages and missing replies go through a single
 * message dialog held in a field, whose listeners stay, leave the screen or log out.
 */
package com.kd.One.Info;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.NoticeListAdapter;

import app.model.NoticeItem;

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

public class NewNoticeActivity extends BaseActivity implements OnClickListener,ResponseListener {
	private String tag = NewNoticeActivity.class.getSimpleName();
	private ListView listView;
	private Button moreButton;
	private NoticeListAdapter adapter;
	private ImageView backButton;
	private LinearLayout emptyLayout;
	/**
	 * One-based page number sent as text with each request. It steps back when a page brings no
	 * rows or fails, so that page is requested again; earlier pages stay in the adapter.
	 */
	private int page = 1;
	/**
	 * The one message dialog on screen: onResponse shows a dialog only while this is null, and
	 * each listener sets it back to null on dismissal.
	 */
	private MessageDialog dialog;
	private HomeNetPrefs requestHelper;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_new_notice);
		AppUtils2.setupActivity(this);
		requestHelper = new HomeNetPrefs(this);
		loadingDialog = new LoadingDialog(this);
		
		initViews();
		// The adapter exists before the first request and is attached to the list only once a
		// page has rows.
		adapter = new NoticeListAdapter(this);
		loadData(ApiUrls.noticeCallListCode);
	}
	
	void initViews() {
		backButton = (ImageView) findViewById(ResourceIds.notice_back);
		emptyLayout = (LinearLayout) findViewById(ResourceIds.notice_empty);
		listView = (ListView) findViewById(ResourceIds.notice_list);
		moreButton = (Button) findViewById(ResourceIds.notice_more);
		
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

	}
	
	void loadData(String code) {
		
		if(code.equals(ApiUrls.noticeCallListCode)){
			// The page goes out as decimal text, so page 2 sends "2"; the reply returns to
			// onResponse with the same code.
			new ApiUrls.NetworkCall(this, this, tag, code).execute( page +"");
		}
	}
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public void onResponse(String code, String result) {
		if(result != null){
			try {
				JSONObject object = new JSONObject(result);
				
				// Any code other than success falls through to the error dialogs below.
				if(AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)){
					JSONArray dataArray = new JSONArray();
					if(object.has("Resources")){
						dataArray = object.getJSONArray("Resources");
					}
					
					// Only an empty first page shows the empty layout; an empty later page keeps
					// the rows already shown.
					if(dataArray.length() == 0 && page == 1){
						emptyLayout.setVisibility(View.VISIBLE);
					}
					
					if(dataArray.length() != 0){
						for(int i=0; i<dataArray.length(); i++){
							JSONObject obj = dataArray.getJSONObject(i);
							NoticeItem item = new NoticeItem();
							item.setTitle(AppUtils2.getJsonString(obj, "Notice_Board_Title"));
							// Reg_Time is reformatted with dateFormat, so only year, month and day
							// are shown.
							item.setDate(AppUtils2.formatDate(AppUtils2.getJsonString(obj, "Reg_Time"), dateFormat));
							item.setContents(AppUtils2.getJsonString(obj, "Notice_Board_Contents"));
							item.setExpanded(0);
							adapter.addItem(item);
						}
						
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						
						// The adapter is attached once, on the first page with rows. Later pages only
						// notify it, so the appended rows appear.
						if(listView.getAdapter() == null){
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						// Steps back so the same page is asked for again: page 3 comes back empty,
						// page returns to 2, and the next tap requests 3 again.
						page--;
						// 조회된 결과가 없습니다.
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.notice_title), getResources().getString(StringRes.no_result_message), dismissDialogListener);
							dialog.show();
						}
					}
				}else{
					// Access denied gives a dialog that logs the user out; other error codes give
					// one that leaves the screen.
					if(AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)){
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.access_denied_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), loginDialogListener);
							dialog.show();
						}
					}else{
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.notice_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), backDialogListener);
							dialog.show();
						}
					}
				}
			} catch (JSONException e) {
				// An unreadable reply is handled like an empty page: page steps back and the
				// dialog only dismisses.
				if(page == 1){
					emptyLayout.setVisibility(View.VISIBLE);
				}
				page--;
				
				if(dialog == null){
					dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.notice_title), getResources().getString(StringRes.no_result_message), dismissDialogListener);
					dialog.show();
				}
			}
		}else{
			// A null result means no response arrived, and this dialog's button closes the screen.
			if(dialog == null){
				dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.notice_title), getString(StringRes.no_response_message), backDialogListener);
				dialog.show();
			}
		}
	}
	
	private OnClickListener backDialogListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cleared before leaving so the guard in onResponse is not left blocked.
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
			MainApplication.logout(NewNoticeActivity.this);
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == ResourceIds.notice_back){
			onBackPressed();
		}else if(id == ResourceIds.notice_more){
			// Raised before loadData, which reads the field when it builds the request.
			page++;
			
			loadData(ApiUrls.noticeCallListCode);
		}
	}
}
