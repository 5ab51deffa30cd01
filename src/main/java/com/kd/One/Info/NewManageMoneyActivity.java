/*
 * Shows a month's expenses by item: each row has a name, the current-month price and the change
 * from the previous month, plus overall totals with an up or down arrow. onCreate builds the
 * views, fills the list of selectable years and requests the current month. Tapping the date opens
 * a bottom-sheet picker; confirming stores the chosen year and month and requests that month
 * again. onResponse clears the item list, sums the three price fields over all rows, adds one
 * inflated row view per item and shows the totals. Server errors and unreadable or missing replies
 * go through a single message dialog held in a field.
 */
package com.kd.One.Info;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.text.NumberFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.resources.StyleRes;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import dialog.MessageDialog;

public class NewManageMoneyActivity extends BaseActivity implements OnClickListener,ResponseListener {
	
	private String tag = NewManageMoneyActivity.class.getSimpleName();
	
	private HomeNetPrefs requestHelper;
	private MessageDialog dialog;
	private ImageView backButton;
	private TextView dateText;
	private LinearLayout itemContainer,emptyLayout;
	/**
	 * Year and month as text. loadData joins them into the request value; they start at the
	 * current month and change only when the picker is confirmed.
	 */
	private String selectedMonth;
	private String selectedYear;
	private TextView totalPriceText,currentTotalText,increaseText;
	/**
	 * Sums over the rows of the latest successful reply. They are reset to zero at the start of
	 * each one, so changing the month does not add to the old totals.
	 */
	private int currentTotal,previousTotal,increaseTotal;
	private ImageView arrowImage;
	
	/**
	 * Lower bound of the year list; the list runs from the current year down to startYear + 1, so
	 * startYear itself is never offered.
	 */
	private int startYear = 2018;
	/**
	 * The month picker shows these strings, and the picker index maps straight into this array:
	 * index 0 is "01" and index 11 is "12".
	 */
	private String[] months = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
	/**
	 * Filled newest first in initViews; the year picker's index maps straight into this array.
	 */
	private String[] years;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_new_manage_money);
		AppUtils2.setupActivity(this);
		requestHelper = new HomeNetPrefs(this);

		initViews();
		loadData(ApiUrls.expensesCallListCode);
	}
	
	void initViews() {
		backButton = (ImageView) findViewById(ResourceIds.money_back);
		dateText = (TextView) findViewById(ResourceIds.money_date);
		itemContainer = (LinearLayout) findViewById(ResourceIds.money_item_container);
		emptyLayout = (LinearLayout) findViewById(ResourceIds.money_empty);
		totalPriceText = (TextView) findViewById(ResourceIds.money_total_price);
		currentTotalText = (TextView) findViewById(ResourceIds.money_current_total);
		increaseText = (TextView) findViewById(ResourceIds.money_increase);
		arrowImage = (ImageView) findViewById(ResourceIds.money_arrow);
		
		backButton.setOnClickListener(this);
		dateText.setOnClickListener(this);
		
		// The current year is read by formatting the current time with the shared year format and
		// parsing that text as an int.
		int currentYear = Integer.parseInt(AppUtils2.loginYearFormat.format(new Date(System.currentTimeMillis())));
		
		// One slot per year after startYear: a current year of startYear + 3 gives three slots.
		years = new String[currentYear - startYear];
		
		// years from the current one down to the year after startYear
		int max = currentYear;
		while(max > startYear){
			// currentYear - max is 0 on the first pass, so index 0 holds the current year and each
			// later index is one year earlier.
			years[currentYear - max] = "" + max;
			max--;
		}
		
		// Formatted with the same year format as the years entries, so showDatePicker can find it
		// by string comparison.
		selectedYear = AppUtils2.loginYearFormat.format(new Date(System.currentTimeMillis()));
		selectedMonth = AppUtils2.loginMonthFormat.format(new Date(System.currentTimeMillis()));
		
		dateText.setText(selectedYear + getString(StringRes.year_suffix) + " " + selectedMonth + getString(StringRes.month_suffix));
	}
	
	void loadData(String code) {
		if(code.equals(ApiUrls.expensesCallListCode)){
			// Year and month are joined with no separator and sent as one string.
			new ApiUrls.NetworkCall(this, this, tag, code).execute( selectedYear + selectedMonth);
		}
	}

	@Override
	public void onResponse(String code, String result) {
		if(result != null){
			try {
				JSONObject object = new JSONObject(result);
				
				if(AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)){
					
					// Each reply replaces the whole month's view, so old rows are removed and the
					// totals are reset before the new rows are counted.
					itemContainer.removeAllViews();
					currentTotal = 0;
					previousTotal = 0;
					increaseTotal = 0;
					
					JSONArray dataArray = new JSONArray();
					if(object.has("Resources")){
						dataArray = object.getJSONArray("Resources");
					}
					
					// With no rows the totals stay at zero and are still written out below.
					if(dataArray.length() == 0){
						emptyLayout.setVisibility(View.VISIBLE);
					}else{
						emptyLayout.setVisibility(View.GONE);
					}
					
					// Each row adds its three prices to the totals and appends its own view, so
					// rows appear in reply order.
					for(int i=0; i<dataArray.length(); i++){
						JSONObject obj = dataArray.getJSONObject(i);
						currentTotal = currentTotal + AppUtils2.getJsonInt(obj, "Current_Month_Price");
						previousTotal = previousTotal + AppUtils2.getJsonInt(obj, "Previous_Month_Price");
						increaseTotal = increaseTotal + AppUtils2.getJsonInt(obj, "Increase_Price");
						
						addItemView(AppUtils2.getJsonString(obj, "Item_Type"),AppUtils2.getJsonInt(obj, "Current_Month_Price"),AppUtils2.getJsonInt(obj, "Previous_Month_Price"),AppUtils2.getJsonInt(obj, "Increase_Price"));
					}
					
					// Uses the default locale's grouping, so 12345 is shown as "12,345" where
					// commas group digits.
					NumberFormat format = NumberFormat.getInstance();
					currentTotalText.setText("" + format.format(currentTotal));
					increaseText.setText("" + format.format(increaseTotal));
					
					// The sign of the summed change picks the arrow: changes of 500 and -700 sum
					// to -200, which shows the decrease icon; a sum of zero hides the arrow.
					if(increaseTotal < 0){
						/**
						 * 감액
						 */
						
						arrowImage.setImageResource(DrawableIds.icon_decrease);
						arrowImage.setVisibility(View.VISIBLE);
					}else if(increaseTotal > 0){
						/**
						 * 증액
						 */
						arrowImage.setImageResource(DrawableIds.icon_increase);
						arrowImage.setVisibility(View.VISIBLE);
					}else{
						arrowImage.setVisibility(View.INVISIBLE);
					}
					
				}else{
					// An access-denied code gets a dialog that logs out; any other error code gets
					// one that closes the screen.
					if(AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)){
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.access_denied_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), loginDialogListener);
							dialog.show();
						}
					}else{
						if(dialog == null){
							dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.manage_money_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), backDialogListener);
							dialog.show();
						}
					}
				}
			} catch (JSONException e) {
				// malformed responses are reported like a missing response
				if(dialog == null){
					dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.manage_money_title), getString(StringRes.no_response_message), backDialogListener);
					dialog.show();
				}
			}
		}else{
			if(dialog == null){
				dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.manage_money_title), getString(StringRes.no_response_message), backDialogListener);
				dialog.show();
			}
		}
	}
	
	/**
	 * Inflates one row with no parent, fills in the item name, current price tt and change it,
	 * then appends the row to itemContainer.
	 */
	void addItemView(String name,int tt,int pt,int it){
		View addView = new View(this);
		LayoutInflater inflater = getLayoutInflater();
		addView = inflater.inflate(LayoutRes.item_manage_money, null);
		
		TextView nameText = (TextView) addView.findViewById(ResourceIds.money_item_name);
		TextView tText = (TextView) addView.findViewById(ResourceIds.money_item_price);
		TextView iText = (TextView) addView.findViewById(ResourceIds.money_item_increase);
		ImageView arrowIcon = (ImageView) addView.findViewById(ResourceIds.money_item_arrow);
		
		nameText.setText(name);
		
		NumberFormat format = NumberFormat.getInstance();
		tText.setText("" + format.format(tt));
		iText.setText("" + format.format(it));
		
		// Same sign rule as the totals: a negative change shows the decrease icon, a positive one
		// the increase icon, and zero hides the arrow.
		if(it < 0){
			arrowIcon.setImageResource(DrawableIds.icon_decrease);
		}else if(it > 0){
			arrowIcon.setImageResource(DrawableIds.icon_increase);
		}else{
			arrowIcon.setVisibility(View.INVISIBLE);
		}
		
		itemContainer.addView(addView);
	}
	
	private OnClickListener backDialogListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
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
			MainApplication.logout(NewManageMoneyActivity.this);
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.money_back) {
			onBackPressed();
		}
		else if(id == ResourceIds.money_date){
			showDatePicker();
		}
	}
	
	void showDatePicker(){
		// This local dialog hides the message-dialog field, so the picker is not counted by the
		// single-dialog guard in onResponse.
		final Dialog dialog = new BottomSheetDialog(this, StyleRes.bottom_sheet_dialog_theme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pickerView = inflater.inflate(LayoutRes.dialog_date_picker, null);
		TextView titleText = (TextView) pickerView.findViewById(ResourceIds.picker_title);
		final NumberPicker yearPicker = (NumberPicker) pickerView.findViewById(ResourceIds.picker_year);
		LinearLayout monthContainer = (LinearLayout) pickerView.findViewById(ResourceIds.picker_month_layout);
		final NumberPicker monthPicker = (NumberPicker) pickerView.findViewById(ResourceIds.picker_month);
		Button confirmButton = (Button) pickerView.findViewById(ResourceIds.picker_confirm);
		Button cancelButton = (Button) pickerView.findViewById(ResourceIds.picker_cancel);
		
		// Wrapping is off so scrolling stops at the newest and the oldest year, and at "01" and
		// "12".
		yearPicker.setWrapSelectorWheel(false);
		monthPicker.setWrapSelectorWheel(false);
		
		yearPicker.setMinValue(0);
		monthPicker.setMinValue(0);
		
		// With displayed values set, the picker's value is an index, from 0 to length - 1, into
		// years or months.
		yearPicker.setMaxValue(years.length - 1);
		yearPicker.setDisplayedValues(years);
		
		titleText.setText(getString(StringRes.date_picker_title));
		monthContainer.setVisibility(View.VISIBLE);
		monthPicker.setMaxValue(months.length - 1);
		monthPicker.setDisplayedValues(months);
		
		// Preselects the current choice; if no entry matches, the picker stays at index 0.
		for(int i=0; i<years.length; i++){
			if(selectedYear.equals(years[i])){
				yearPicker.setValue(i);
				break;
			}
		}
		
		for(int i=0; i<months.length; i++){
			if(selectedMonth.equals(months[i])){
				monthPicker.setValue(i);
				break;
			}
		}
		
		dialog.setContentView(pickerView);
		dialog.show();
		
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are array indices, turned back into text below.
				int year = yearPicker.getValue();
				int month = monthPicker.getValue();
				
				// Stored before loadData runs, because loadData builds the request from these
				// fields.
				selectedYear = years[year];
				selectedMonth = months[month];
				
				dateText.setText(years[year] + getString(StringRes.year_suffix) + " " + months[month] + getString(StringRes.month_suffix));
				loadData(ApiUrls.expensesCallListCode);
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
