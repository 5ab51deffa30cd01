/*
 * Shows one household's energy usage for a chosen utility type, either as a monthly bar chart or
 * list comparing two consecutive years, or as a daily line chart or list for one month. Radio
 * buttons, the mode label, the date label and a date picker dialog each update shared fields
 * (selectedType, periodUnit, startDateTime, endDateTime, selectedDate) and then call requestUsage.
 * requestUsage starts a network call with this fragment as listener, and onResponse handles the
 * reply. onResponse refills four parallel lists from the JSON reply and writes the summary
 * figures. It then rebuilds either the bar chart and month rows or the line chart and day rows,
 * depending on the mode label, whose text (like the view-type label's) serves as the fragment's
 * state.
 */
package app.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kd.One.Main.MainApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.AppConfig;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ListAxisFormatter;
import app.network.ResponseListener;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.resources.StyleRes;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import dialog.MessageDialog;

/**
 * Serves as the click listener for the three header labels, the checked-change listener for the
 * six utility radio buttons, and the response listener for its own network calls.
 */
public class UsageChartFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResponseListener {

	/**
	 * Tag handed to every NetworkCall this fragment starts.
	 */
	private String requestTag = "NewGraphFragment";
	
	// UI references.
	private TextView dateTextView, modeTextView, viewTypeTextView;
	
	private TextView unitTextView, minTextView, maxTextView, averageTextView, infoTextView;

	private RadioButton electricityRadioButton, gasRadioButton, waterRadioButton, hotWaterRadioButton, heatingRadioButton, coolingRadioButton;
	
	private TextView firstColumnTextView, secondColumnTextView, thirdColumnTextView, fourthColumnTextView;
	
	private LinearLayout monthChartLayout;
	private TextView chartLastYearTextView, chartThisYearTextView;
	private BarChart barChart;
	
	private LinearLayout monthListLayout;
	private TextView monthHeaderTextView, lastYearHeaderTextView, thisYearHeaderTextView, compareHeaderTextView;
	
	private LinearLayout monthRowsLayout, dayChartLayout;
	private LineChart lineChart;
	
	private LinearLayout dayListLayout, dayRowsLayout;
	
	private HomeNetPrefs prefs;
	private MessageDialog messageDialog;
	
	/**
	 * Type names sent as the first request parameter; onCheckedChanged copies one of them into
	 * selectedType.
	 */
	private String electricityType = "Electricity";
	private String gasType = "Gas";
	private String waterType = "Water";
	private String hotWaterType = "Hotwater";
	private String heatingType = "Heating";
	private String coolingType = "Cooling";
	
	/**
	 * Period units sent as the last request parameter; the mode toggle in onClick switches
	 * periodUnit between them.
	 */
	private String monthUnit = "Month";
	private String dayUnit = "Day";	
	
	/**
	 * Request state shared by the handlers. onCreateView sets all but selectedType, and the
	 * electricity radio button then sets selectedType. The picker stores "yyyy" in selectedDate
	 * for a year and "yyyy-MM" for a month, and setupLineChart reads the year and month from it.
	 */
	private String selectedType = "", periodUnit = "", startDateTime = "", endDateTime = "", selectedDate = "";
	
	/**
	 * Lower bound for the year picker; it is itself excluded, since yearLabels stops one year
	 * after it.
	 */
	private int firstYear = 2014;
	
	/**
	 * Parallel lists filled by onResponse: index i of dateList ("yyyy-MM-dd"), amountList (Float)
	 * and unitList (String) describe the same record, in reply order. The charts and rows read
	 * them in place.
	 */
	private ArrayList dateList = new ArrayList();
	private ArrayList dateCopyList = new ArrayList();
	private ArrayList amountList = new ArrayList();
	private ArrayList unitList = new ArrayList();
	
	/**
	 * Picker labels, each a month number followed by a one-character suffix; showDatePicker relies
	 * on single-digit labels being two characters long and two-digit ones three.
	 */
	private String[] monthLabels = {"1월", "2월", "3월", "4월", "5월", "6월", "7월", "8월", "9월", "10월", "11월", "12월"};
	/**
	 * Sized as the current year minus firstYear. onCreateView fills index 0 with the current year
	 * and counts down, so with current year Y the last entry is firstYear + 1 and a higher picker
	 * index means an earlier year.
	 */
	private String[] yearLabels = new String [Integer.parseInt(AppUtils2.yearFormat.format(new Date(System.currentTimeMillis()))) - firstYear];
	
	/**
	 * The mode label's text is the only record of the period mode; onClick flips it between the
	 * monthly and daily labels.
	 */
	private boolean isMonthMode() {
		return modeTextView.getText().equals(getString(StringRes.label_monthly));
	}
	
	/**
	 * Builds one line data set from dateList and amountList with one x position per day, padding
	 * days without a record with zero. lineDataArray is the day-label list from setupLineChart;
	 * each label is a day number plus the day suffix, and its size caps how many days can be
	 * plotted.
	 */
	private LineData buildLineData(ArrayList lineDataArray) {
		LineData d = new LineData();
		
		ArrayList entryArray = new ArrayList();
		
		// With no records the entry list stays empty, but a data set is still returned for the
		// chart.
		if (dateList.size() > 0) {
			// The span runs from the first of the first record's month to the last record's day;
			// the matching below expects records in ascending day order with at most one per day.
			String startDate = ((String) dateList.get(0)).substring(0, 8) + "01";
			String endDate = ((String) dateList.get(dateList.size() - 1)).substring(0, 10);
			
			// The plus one counts both ends, so that records from day 01 through day 04 need four
			// x positions.
			long dateInterval = AppUtils2.daysBetween(startDate, endDate) + 1;
			
			// A span longer than the label list would index past it, so no entries are built and a
			// toast is shown instead.
			if (dateInterval > (lineDataArray == null ? 0 : lineDataArray.size())) {
				Toast.makeText(getContext(), "Exceed day size!", Toast.LENGTH_SHORT).show();
			} else {
				// useIndex walks dateList while i walks the days. Example: records for days 01, 02
				// and 04 yield x 0 and 1 with their amounts, x 2 with 0, and x 3 with the third
				// amount, after which useIndex equals the list size.
				int useIndex = 0;
				
				for (int i = 0; i < dateInterval; i++) {
					// Once every record is placed, later days get no entry, so the line ends at
					// the last reported day rather than dropping to zero.
					if (useIndex < dateList.size()) {
						// Strips the day suffix from the label (a "5" label becomes 5) and
						// compares the result with characters 8-9 of the record date ("05" becomes
						// 5).
						if (Integer.parseInt(((String) lineDataArray.get(i)).replace(getString(StringRes.suffix_day), "")) == Integer.parseInt(((String) dateList.get(useIndex)).substring(8, 10))) {
							entryArray.add(new Entry((float) i, ((Float) amountList.get(useIndex)).floatValue()));
							useIndex++;
						} else {
							entryArray.add(new Entry(i, 0.0f));
						}
					}
				}
			}
		}
		
		LineDataSet set = new LineDataSet(entryArray, "");
		
		set.setDrawCircles(false);
		
		set.setColor(getActivity().getResources().getColor(ColorRes.chart_line));
		set.setLineWidth(1.0f);
		set.setCircleColor(getActivity().getResources().getColor(ColorRes.chart_line));
		
		set.setMode(LineDataSet.Mode.LINEAR);
		
		// Value drawing stays on but with text size zero, and both highlight indicators are off.
		set.setDrawValues(true);
		
		set.setValueTextSize(0.0f);
		
		set.setDrawHorizontalHighlightIndicator(false);
		set.setDrawVerticalHighlightIndicator(false);
		
		d.addDataSet(set);
		
		return d;
	}
	
	/**
	 * Opens a bottom-sheet picker. Type 1 shows year and month wheels for daily mode, and type 2
	 * shows only the year wheel for monthly mode. Pressing OK resets the summary figures,
	 * recomputes the date fields and sends a new request.
	 */
	void showDatePicker(final int type) {
		final Dialog dateDialog = new BottomSheetDialog(getActivity(), StyleRes.bottom_sheet_theme);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(LayoutRes.dialog_date_picker, null);
		
		TextView titleTextView = (TextView) dialogView.findViewById(ResourceIds.picker_title_text);
		final NumberPicker yearNumberPicker = (NumberPicker) dialogView.findViewById(ResourceIds.year_picker);
		final NumberPicker monthNumberPicker;
		
		LinearLayout monthPickerLayout = (LinearLayout) dialogView.findViewById(ResourceIds.month_picker_layout);
		
		monthNumberPicker = (NumberPicker) dialogView.findViewById(ResourceIds.month_picker);
		
		Button okButton = (Button) dialogView.findViewById(ResourceIds.ok_button);
		Button cancelButton = (Button) dialogView.findViewById(ResourceIds.cancel_button);
		
		yearNumberPicker.setWrapSelectorWheel(false);
		monthNumberPicker.setWrapSelectorWheel(false);
		
		// These are indices into yearLabels and monthLabels rather than year or month numbers;
		// year index 0 is the current year.
		final int minYearIndex = 0, minMonthIndex = 0;
		
		yearNumberPicker.setMinValue(minYearIndex);
		monthNumberPicker.setMinValue(minMonthIndex);
		
		yearNumberPicker.setMaxValue(yearLabels.length - 1);
		yearNumberPicker.setDisplayedValues(yearLabels);
		
		// The current date label ("yyyy" or "yyyy-MM") preselects the wheels; type 1 reads
		// characters 5-6 from it, so it needs the "yyyy-MM" form.
		String currentDate = dateTextView.getText().toString();
		
		if (type == 1) {
			titleTextView.setText(getString(StringRes.title_select_month));
			
			monthPickerLayout.setVisibility(View.VISIBLE);
			
			monthNumberPicker.setMaxValue(monthLabels.length - 1);
			monthNumberPicker.setDisplayedValues(monthLabels);
			
			for (int i = 0; i < yearLabels.length; i++) {
				if (yearLabels[i].equals(currentDate.substring(0, 4))) {
					yearNumberPicker.setValue(i);
				}
			}
			
			for (int i = 0; i < monthLabels.length; i++) {
				// Pads the label's number to two digits, so a "3" label becomes "03" and matches
				// the "MM" part of the date label.
				String monthText = monthLabels[i].replace("월", "");
				if (monthText.length() == 1) {
					monthText = "0" + monthText;
				}
				if (monthText.equals(currentDate.substring(5, 7))) {
					monthNumberPicker.setValue(i);
				}
			}
		} else if (type == 2) {
			titleTextView.setText(getString(StringRes.title_select_year));
			
			monthPickerLayout.setVisibility(View.GONE);
			
			for (int i = 0; i < yearLabels.length; i++) {
				if (yearLabels[i].equals(currentDate.substring(0, 4))) {
					yearNumberPicker.setValue(i);
				}
			}
		}
		
		dateDialog.setContentView(dialogView);
		dateDialog.show();
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Index into yearLabels, so 0 means the current year.
				int yearIndex = yearNumberPicker.getValue();
				
				if (type == 1) {
					(minTextView).setText("0.00");
					(maxTextView).setText("0.00");
					(averageTextView).setText("0.00");
					
					int monthIndex = monthNumberPicker.getValue();
					String monthString = "";
					// A two-character label is a single-digit month, so a "3" label gives "03". A
					// three-character label keeps its first two characters, giving "10", "11" or
					// "12".
					if (monthLabels[monthIndex].length() == 2) {
						monthString = "0" + monthLabels[monthIndex].substring(0, 1);
					} else {
						monthString = monthLabels[monthIndex].substring(0, 2);
					}
					
					selectedDate = yearLabels[yearIndex] + "-" + monthString;
					
					dateTextView.setText(selectedDate);
					// The daily range starts at midnight on the first of the chosen month.
					startDateTime = dateTextView.getText().toString() + "-01T00:00:00";
					
					// For the current month the range stops at the end of today; for any other
					// month it runs to the month's last day from getDaysInMonth.
					if (dateTextView.getText().equals(AppUtils2.yearFormat.format(new Date(System.currentTimeMillis())) + "-" + AppUtils2.monthFormat.format(new Date(System.currentTimeMillis())))) {
						endDateTime = dateTextView.getText().toString() + "-" + AppUtils2.dayFormat.format(new Date(System.currentTimeMillis())) + "T23:59:59";
					} else {
						endDateTime = dateTextView.getText().toString() + "-" + getDaysInMonth(dateTextView.getText().toString().substring(0, 4), dateTextView.getText().toString().substring(5, 7)) + "T23:59:59";
					}
					
					requestUsage(ApiUrls.usedCallListCode);
					
					dateDialog.dismiss();
				} else if (type == 2) {
					(minTextView).setText("0.00");
					(maxTextView).setText("0.00");
					(averageTextView).setText("0.00");

					// Monthly mode covers the chosen year and the one before, so the start is the
					// first day of the previous year. The last-year and this-year labels are
					// rewritten to match, and setupBarChart and addMonthRow later use the
					// last-year label to split records by year.
					dateTextView.setText(yearLabels[yearIndex]);
					selectedDate = yearLabels[yearIndex];
					startDateTime = (Integer.parseInt(dateTextView.getText().toString()) - 1) + "-01-01T00:00:00";
					(lastYearHeaderTextView).setText((Integer.parseInt(dateTextView.getText().toString()) - 1) + "년");
					(chartLastYearTextView).setText((Integer.parseInt(dateTextView.getText().toString()) - 1) + "년");
					(thisYearHeaderTextView).setText(dateTextView.getText().toString() + "년");
					(chartThisYearTextView).setText(dateTextView.getText().toString() + "년");
					
					// The range ends today for the current year, and otherwise on the last day of
					// December of the chosen year.
					if (dateTextView.getText().equals(AppUtils2.yearFormat.format(new Date(System.currentTimeMillis())))) {
						endDateTime = dateTextView.getText().toString() + "-" + AppUtils2.monthFormat.format(new Date(System.currentTimeMillis())) + "-" + AppUtils2.dayFormat.format(new Date(System.currentTimeMillis())) + "T23:59:59";
					} else {
						endDateTime = dateTextView.getText().toString() + "-12-" + getDaysInMonth(dateTextView.getText().toString().substring(0, 4), "12") + "T23:59:59";
					}
					
					requestUsage(ApiUrls.usedCallListCode);
					
					dateDialog.dismiss();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.dismiss();
			}
		});
	}
	
	/**
	 * Styles the daily line chart, builds its x labels and data, and scales both axes to the data.
	 * selectedDate must be "yyyy-MM" here because the label count is the number of days in that
	 * month.
	 */
	void setupLineChart(LineChart chart) {
		chart.getDescription().setEnabled(false);
		
		chart.setBackgroundColor(Color.WHITE);
		
		chart.setDrawGridBackground(false);

		// The right axis is disabled; only the left axis shows values, starting at zero.
		YAxis yAxis = chart.getAxisRight();
		yAxis.setDrawGridLines(false);
		yAxis.setAxisMinimum(0f);
		yAxis.setEnabled(false);
		yAxis.setTextColor(getActivity().getResources().getColor(ColorRes.axis_text));
		
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setAxisMinimum(0f);
		leftAxis.setEnabled(true);
		leftAxis.setGridColor(getActivity().getResources().getColor(ColorRes.grid_line));
		leftAxis.setTextColor(getActivity().getResources().getColor(ColorRes.axis_text));
		
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisMinimum(0f);
		xAxis.setGranularity(1f);
		xAxis.setTextColor(getActivity().getResources().getColor(ColorRes.axis_text));
		
		ArrayList xVals = new ArrayList();
		// One label per day: a 30-day month gets 30 labels, each the day number plus the day
		// suffix.
		int daysInMonth = Integer.parseInt(getDaysInMonth(selectedDate.substring(0, 4), selectedDate.substring(5, 7))); 		
		for (int i = 1; i <= daysInMonth; i++) { 
			xVals.add(i + getString(StringRes.suffix_day)); 
		}
		xAxis.setValueFormatter(new ListAxisFormatter(xVals));
		
		// The same label list bounds buildLineData, which refuses a record span longer than the
		// month.
		LineData data = buildLineData(xVals);
		
		chart.getLegend().setEnabled(false);
		chart.setData(data);
		
		chart.getXAxis().setDrawGridLines(false);
		chart.getAxisRight().setDrawAxisLine(false);
		chart.getAxisLeft().setDrawGridLines(true);
		
		chart.setExtraBottomOffset(30.0f);
		
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);
		
		// x stops at the last plotted day, and the y maximum leaves 5 units of headroom above the
		// largest value.
		xAxis.setAxisMaximum(data.getXMax() + 0f);
		leftAxis.setAxisMaximum(data.getYMax() + 5f);
		
		chart.invalidate();
	}
	
	/**
	 * Draws two twelve-month bar series, the previous year and the shown year, as grouped bars.
	 * When the chart already holds data sets, they are reused.
	 */
	void setupBarChart(BarChart chart) {
		((BarChart) chart).getDescription().setEnabled(false);

		((BarChart) chart).setPinchZoom(false);
		((BarChart) chart).setTouchEnabled(false);
		((BarChart) chart).setDrawBarShadow(false);
		((BarChart) chart).setDrawGridBackground(false);

		((BarChart) chart).getLegend().setEnabled(false);

		XAxis xAxis = ((BarChart) chart).getXAxis();
		xAxis.setGranularity(1f);
		xAxis.setCenterAxisLabels(true);
		xAxis.setTextColor(getActivity().getResources().getColor(ColorRes.axis_text));
		
		YAxis leftAxis = ((BarChart) chart).getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setSpaceTop(35f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGridColor(getActivity().getResources().getColor(ColorRes.grid_line));
        leftAxis.setTextColor(getActivity().getResources().getColor(ColorRes.axis_text));
        ((BarChart) chart).getAxisRight().setEnabled(false);

		((BarChart) chart).setScaleEnabled(false);
		((BarChart) chart).setPinchZoom(false);

		// Both series are prefilled with zero bars for months 0-11 so every month has a slot even
		// when the reply lacks it; set() then replaces slots by month index.
		final ArrayList<BarEntry> previousYearYAxis = new ArrayList<BarEntry>();
		final ArrayList<BarEntry> currentYearYAxis = new ArrayList<BarEntry>();
		
		for (int i = 0; i < 12; i++) { 
			previousYearYAxis.add(new BarEntry(i, 0));
			currentYearYAxis.add(new BarEntry(i, 0));
		}
		
		// A record whose year equals the last-year label goes to the previous-year series, and
		// every other record goes to the current-year series. A later record for the same month
		// and series replaces an earlier one.
		for (int i = 0; i < dateList.size(); i++) {
			int month = AppUtils2.monthIndex(((String) dateList.get(i)).substring(5, 7));
			if (((String) dateList.get(i)).substring(0, 4).equals((chartLastYearTextView).getText().toString().substring(0, 4))) {
				previousYearYAxis.set(month, new BarEntry(month, (Float) amountList.get(i)));
			} else {
				currentYearYAxis.set(month, new BarEntry(month, (Float) amountList.get(i)));
			}
		}
		
		// Caps the axis at the largest amount across both years; with no records the cap is left
		// unchanged.
		if (amountList != null) {
			if (amountList.size() > 0) {
				(leftAxis).setAxisMaximum((Float) Collections.max(amountList));
			}
		}

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {
			xVals.add(i + getString(StringRes.suffix_month));
		}

		BarDataSet set1, set2;

		// Reusing the sets assumes the chart already holds both at indices 0 and 1. Otherwise new
		// sets are built, with the bar colour for the previous year and the line colour for the
		// current year.
		if (((BarChart) chart).getData() != null && ((BarData) ((BarChart) chart).getData()).getDataSetCount() > 0) {
			set1 = (BarDataSet) ((BarData) ((BarChart) chart).getData()).getDataSetByIndex(0);
			set2 = (BarDataSet) ((BarData) ((BarChart) chart).getData()).getDataSetByIndex(1);
			(set1).setValues(previousYearYAxis);
			(set2).setValues(currentYearYAxis);
			((BarData) ((BarChart) chart).getData()).notifyDataChanged();
			((BarChart) chart).notifyDataSetChanged();
		} else {
			set1 = new BarDataSet(previousYearYAxis, "");
			set1.setColor(getActivity().getResources().getColor(ColorRes.chart_bar));
			set2 = new BarDataSet(currentYearYAxis, "");
			set2.setColor(getActivity().getResources().getColor(ColorRes.chart_line));

			BarData data = new BarData(set1, set2);
			data.setDrawValues(false);

			((BarChart) chart).setData(data);
			((BarChart) chart).setFitBars(true);
		}

		xAxis.setValueFormatter(new ListAxisFormatter(xVals));

		((BarChart) chart).getBarData().setBarWidth(0.2f);
		((BarChart) chart).getXAxis().setLabelCount(12);
		((BarChart) chart).getXAxis().setGranularityEnabled(true);
		
		((BarChart) chart).setExtraBottomOffset(30.0f);
		
		(((BarChart) chart).getXAxis()).setAxisMinimum(0);

		(((BarChart) chart).getXAxis()).setDrawGridLines(false);
		(((BarChart) chart).getAxisLeft()).setDrawGridLines(true);

		((BarChart) chart).getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		
		// Group width is two bars of 0.2 plus no bar space plus 0.6 group space, giving 1.0.
		// Twelve groups therefore span x 0 to 12, and each group sits on one month label.
		float groupSpace = 0.6F;
		float barSpace = 0.0F;

		float startYear = 0;
		// endYear is the x extent of all twelve groups, not a year.
		float endYear = startYear + (12 * ((BarData) ((BarChart) chart).getBarData()).getGroupWidth(groupSpace, barSpace));
		((BarChart) chart).getXAxis().setAxisMaximum(endYear);
		((BarChart) chart).groupBars(startYear, groupSpace, barSpace);

		((BarChart) chart).notifyDataSetChanged();

		((BarChart) chart).invalidate();
	}
	
	// int day, float amount
	void addDayRow(String day, float amount) {
		// Appends one row to the day list. day is the two-character day of month from a record
		// date; values below 10 have their zeros removed, so "05" shows as "5" plus the suffix.
		if(getActivity() == null) return;
		
		View userView = new View(getActivity());
        LayoutInflater vi = getLayoutInflater();
        userView = vi.inflate(LayoutRes.item_usage_day, null);
        
        TextView dateTextView = (TextView) userView.findViewById(ResourceIds.day_text);
        TextView priceTextView = (TextView) userView.findViewById(ResourceIds.day_amount_text);
        
        if (Integer.parseInt(day) < 10) {
        	dateTextView.setText(day.replace("0", "") + "일");
        } else {
        	dateTextView.setText(day + getString(StringRes.suffix_day));
        }
        
        // The amount is shown with two decimals, for example 3.456 as "3.46".
        priceTextView.setText("" + String.format("%.2f", amount));
        
        (dayRowsLayout).addView(userView);
	}
	
	// int month
	void addMonthRow(int month) {
		// Appends the comparison row for one month, numbered 1-12, by scanning every record for
		// that month.
		if(getActivity() == null) return;
		
		// Both amounts default to 0, so a month missing from one year compares against zero, and a
		// month missing from both lands in the equal case.
		float lastYearAmount = 0, thisYearAmount = 0;
		
		View userView = new View(getActivity());
        LayoutInflater vi = getLayoutInflater();
        userView = vi.inflate(LayoutRes.item_usage_month, null);
		
        TextView monthTextView = (TextView) userView.findViewById(ResourceIds.row_month_text);
        TextView lastYearTextView = (TextView) userView.findViewById(ResourceIds.row_last_year_text);
        TextView thisYearTextView = (TextView) userView.findViewById(ResourceIds.row_this_year_text);
        TextView compareTextView = (TextView) userView.findViewById(ResourceIds.row_compare_text);
        ImageView compareImageView = (ImageView) userView.findViewById(ResourceIds.row_compare_image);
        
        monthTextView.setText(month + getString(StringRes.suffix_month));
        
        // Records from the last-year label's year fill the last-year column, and records from any
        // other year fill the this-year column; when several match, the last one wins.
        for (int i = 0; i < dateList.size(); i++) {
        	if (((String) dateList.get(i)).substring(0, 4).equals((lastYearHeaderTextView).getText().toString().substring(0, 4))) {
        		// The result of monthIndex is compared with month - 1, just as setupBarChart uses
        		// it as a slot 0-11.
        		if (AppUtils2.monthIndex(((String) dateList.get(i)).substring(5, 7)) == month - 1) {
                	lastYearAmount = (Float) amountList.get(i);
                	lastYearTextView.setText(String.format("%.2f", (Float) amountList.get(i)));
        		}
        	} else {
        		if (AppUtils2.monthIndex(((String) dateList.get(i)).substring(5, 7)) == month - 1) {
        			thisYearAmount = (Float) amountList.get(i);
                	thisYearTextView.setText(String.format("%.2f", (Float) amountList.get(i)));
        		}
        	}
        }
        
        // A drop from last year shows the absolute difference with a down icon in the bar colour,
        // so 12.50 last year and 10.00 this year give "2.50". A rise uses the up icon and the line
        // colour, and equal amounts show "0" and hide the icon.
        if(lastYearAmount > thisYearAmount) {
        	compareTextView.setText(String.format("%.2f", Math.abs(lastYearAmount - thisYearAmount)));
    		compareImageView.setImageResource(DrawableIds.ic_trending_down);
    		compareTextView.setTextColor(getActivity().getResources().getColor(ColorRes.chart_bar));
    	} else if(lastYearAmount == thisYearAmount) {
    		compareTextView.setText("0");
    		compareImageView.setVisibility(View.GONE);
    		compareTextView.setTextColor(getActivity().getResources().getColor(ColorRes.axis_text));
    	} else {
    		compareTextView.setText(String.format("%.2f", Math.abs(lastYearAmount - thisYearAmount)));
    		compareImageView.setImageResource(DrawableIds.ic_trending_up);
    		compareTextView.setTextColor(getActivity().getResources().getColor(ColorRes.chart_line));
    	}
        
        (monthRowsLayout).addView(userView);
	}
	
	/**
	 * Sends the shared fields in the order type, start, end, period unit, passing this fragment as
	 * listener; any other code is ignored.
	 */
	void requestUsage(String apiCode) {
		if(apiCode.equals(ApiUrls.usedCallListCode)) {
			new ApiUrls.NetworkCall(getActivity(), this, requestTag, apiCode).execute(selectedType, startDateTime, endDateTime, periodUnit);
		}
	}
	
	@Override
	public void onResponse(String code, String response) {
		// Request Energy Usage List
		if (code.equals(ApiUrls.usedCallListCode)) {
			// The sum and average cover only records whose date contains the year of endDateTime,
			// so in monthly mode the previous year's months are left out of the figures.
			float sumAmount = 0.0f, avgAmount = 0.0f;
			
			if (response != null) {
				try {
					// The lists are cleared before parsing, so charts and rows built below show
					// only this reply's records.
					dateList.clear();
					dateCopyList.clear();
					amountList.clear();
					unitList.clear();
					
					ArrayList tmpClear = new ArrayList();
					
					String dateString = "";
					
					JSONObject jObject = new JSONObject(response);
					
					String errorCode = AppUtils2.getJsonString(jObject, ApiUrls.errorCodeKey);
					
					if (errorCode.equals(ApiUrls.resultCodeSuccess)) {
						JSONArray jArray = null;
						
						// A missing "Resources" array takes the same path as an empty one.
						if (jObject.has("Resources")) {
							jArray = jObject.getJSONArray("Resources");
						}
						
						int fillCounter = 0;
						
						int jArrayNumber = jArray == null ? 0 : jArray.length();
						if (jArrayNumber > 0) {
							for (int i = 0; i < jArrayNumber; i++) {
								JSONObject jObjectObject = jArray.getJSONObject(i);
								
								// Start_Time is reformatted to "yyyy-MM-dd"; later code reads the
								// year from characters 0-3, the month from 5-6 and the day from
								// 8-9.
								dateString = AppUtils2.formatDate(AppUtils2.getJsonString(jObjectObject, "Start_Time"), "yyyy-MM-dd");
								dateList.add(dateString);
								dateCopyList.add(dateString);
								
								// Every record is stored whatever its year, but only end-year
								// records feed the minimum, maximum and average. With end-year
								// amounts 4, 6 and 8, the figures are 4.00, 8.00 and 6.00.
								if (dateString.contains(endDateTime.substring(0, 4))) {
									fillCounter++;
									sumAmount += Float.valueOf(AppUtils2.getJsonString(jObjectObject, "Amount")).floatValue();
									tmpClear.add(Float.valueOf(AppUtils2.getJsonString(jObjectObject, "Amount")));
								}
								
								amountList.add(Float.valueOf(AppUtils2.getJsonString(jObjectObject, "Amount")));
								unitList.add(AppUtils2.getJsonString(jObjectObject, "Unit"));
							}
							
							// fillCounter prevents division by zero when no record falls in the
							// end year.
							if(fillCounter != 0) {
								avgAmount = sumAmount / fillCounter;
								
								(averageTextView).setText(String.format("%.2f", avgAmount));
							}
							
							// The unit label is taken from the first record only.
							if(unitList.size() > 0) {
								(unitTextView).setText(getString(StringRes.label_unit) + " : " + (String) unitList.get(0));
								
								// When there are records but none in the end year, the three
								// figures drop back to "0.00".
								if(tmpClear.size() > 0) {
									(minTextView).setText(String.format("%.2f", Collections.min(tmpClear)));
									(maxTextView).setText(String.format("%.2f", Collections.max(tmpClear)));
								} else {
									(minTextView).setText("0.00");
									(maxTextView).setText("0.00");
									(averageTextView).setText("0.00");
								}
							}
							
							// Each rebuild is skipped once the fragment is detached, since it
							// needs the activity for resources and row inflation.
							if (modeTextView.getText().equals(getString(StringRes.label_monthly))) {
								if(getActivity() != null && this.isAdded()) {
									this.setupBarChart(barChart);
									
									(monthRowsLayout).removeAllViews();
									
									if (amountList.size() > 0) {
										for (int i = 1; i <= 12; i++) {
											if(getActivity() != null && this.isAdded()) {
												this.addMonthRow(i);
											}
										}
									}
								}
							} else {
								if(getActivity() != null && this.isAdded()) {
									this.setupLineChart(lineChart);
									
									(dayRowsLayout).removeAllViews();
									
									if (amountList.size() > 0) {
										// Day rows are added from the last record to the first, so
										// the latest day appears on top.
										for (int i = dateList.size() - 1; i >= 0; i--) {
											if(getActivity() != null && this.isAdded()) {
												this.addDayRow(((String) dateList.get(i)).substring(8, 10), (Float) amountList.get(i));
											}
										}
									}
								}
							}
						} else {
							// With no records, one dialog is shown (an open dialog suppresses new
							// ones), the figures become "-", both row lists are cleared and the
							// active chart is redrawn empty.
							if (messageDialog == null) {
								messageDialog = new MessageDialog
										(
												getActivity(),
												LayoutRes.dialog_message,
												getString(StringRes.title_alert),
												getString(StringRes.message_no_data),
												closeDialogListener
								);
								messageDialog.show();
							}
							
							(unitTextView).setText(getString(StringRes.label_unit));
							(minTextView).setText("-");
							(maxTextView).setText("-");
							(averageTextView).setText("-");
							
							(monthRowsLayout).removeAllViews();
							(dayRowsLayout).removeAllViews();
							
							if (isMonthMode()) {
								if(getActivity() != null && this.isAdded()) {
									setupBarChart(barChart);
								}
							} else {
								if(getActivity() != null && this.isAdded()) {
									setupLineChart(lineChart);
								}
							}
						}
					} else if (AppUtils2.getJsonString(jObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
						if (messageDialog == null) {
							messageDialog = new MessageDialog
									(
											getActivity(),
											LayoutRes.dialog_message,
											getString(StringRes.title_auth_error),
											AppUtils2.getJsonString(jObject, ApiUrls.errorNameKey),
											logoutDialogListener
							);
							messageDialog.show();
						}
					} else {
						if (messageDialog == null) {
							messageDialog = new MessageDialog
									(
											getActivity(),
											LayoutRes.dialog_message,
											getString(StringRes.title_alert),
											AppUtils2.getJsonString(jObject, ApiUrls.errorNameKey),
											closeDialogListener
							);
							messageDialog.show();
						}
					}
				} catch (JSONException e) {
					;
				}
			} else {
				if (messageDialog == null) {
					messageDialog = new MessageDialog
							(
									getActivity(),
									LayoutRes.dialog_message,
									getString(StringRes.title_alert),
									getString(StringRes.message_network_error),
									closeDialogListener
					);
					messageDialog.show();
				}
			}
		}
	}
	
	/**
	 * Clearing messageDialog lets the next response open a new dialog; while one is open, later
	 * ones are not shown.
	 */
	private View.OnClickListener closeDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			messageDialog.dismiss();
			messageDialog = null;
			return;
		}
	};
	
	/**
	 * Same as closeDialogListener, then logs the user out through MainApplication.
	 */
	private View.OnClickListener logoutDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			messageDialog.dismiss();
			messageDialog = null;
			
			MainApplication.logout(getActivity());
			
			return;
		}
	};
	
	/**
	 * Returns the day count of the given month as a string, shifting month 1-12 to Calendar's
	 * zero-based value. Setting day 1 first keeps a late day of today's date from rolling the
	 * month over; month "02" yields "28" or "29" depending on the year.
	 */
	public String getDaysInMonth(String year, String month) {
		int yearInt = Integer.valueOf(year).intValue();
		
		int MonthInt = Integer.valueOf(month).intValue();
		Calendar mycal = Calendar.getInstance();
		mycal.set(Calendar.DAY_OF_MONTH, 1);
		mycal.set(Calendar.YEAR, yearInt);
		mycal.set(Calendar.MONTH, MonthInt - 1);
		
		return String.valueOf(mycal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Handles all six utility radio buttons the same way: checking one sets its checked colour and
	 * selectedType and sends a request. Unchecking only restores the unchecked colour, so only the
	 * checked transition sends a request.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int viewId = buttonView.getId();
		
		if (viewId == ResourceIds.electricity_radio) {
			if (isChecked) {
				electricityRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_checked));
				
				selectedType = electricityType;
				
				requestUsage(ApiUrls.usedCallListCode);
			} else {
				electricityRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_unchecked));
			}
		} else if (viewId == ResourceIds.gas_radio) {
			if (isChecked) {
				gasRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_checked));
				
				selectedType = gasType;
				
				requestUsage(ApiUrls.usedCallListCode);
			} else {
				gasRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_unchecked));
			}
		} else if (viewId == ResourceIds.water_radio) {
			if (isChecked) {
				waterRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_checked));
				
				selectedType = waterType;
				
				requestUsage(ApiUrls.usedCallListCode);
			} else {
				waterRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_unchecked));
			}
		} else if (viewId == ResourceIds.hot_water_radio) {
			if (isChecked) {
				hotWaterRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_checked));
				
				selectedType = hotWaterType;
				
				requestUsage(ApiUrls.usedCallListCode);
			} else {
				hotWaterRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_unchecked));
			}
		} else if (viewId == ResourceIds.heating_radio) {
			if (isChecked) {
				heatingRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_checked));
				
				selectedType = heatingType;
				
				requestUsage(ApiUrls.usedCallListCode);
			} else {
				heatingRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_unchecked));
			}
		} else if (viewId == ResourceIds.cooling_radio) {
			if (isChecked) {
				coolingRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_checked));
				
				selectedType = coolingType;
				
				requestUsage(ApiUrls.usedCallListCode);
			} else {
				coolingRadioButton.setTextColor(getActivity().getResources().getColor(ColorRes.radio_unchecked));
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		// Select Date
		if (viewId == ResourceIds.date_text) {
			// Monthly mode opens the year-only picker (type 2); daily mode opens the
			// year-and-month picker (type 1).
			if (isMonthMode()) {
				showDatePicker(2);
			} else {
				showDatePicker(1);
			}
		} else if (viewId == ResourceIds.mode_text) {
			if (isMonthMode()) {
				(firstColumnTextView).setText(getString(StringRes.header_day_first));
				(secondColumnTextView).setText(getString(StringRes.header_day_second));
				(thirdColumnTextView).setText(getString(StringRes.header_day_third));
				(fourthColumnTextView).setText(getString(StringRes.header_day_fourth));
				(modeTextView).setText(getString(StringRes.label_daily));
				// Switching to daily mode changes the column headers, period unit and visible
				// layout, and turns the date into a month of the shown year.
				periodUnit = dayUnit;
				
				(minTextView).setText("0.00");
				(maxTextView).setText("0.00");
				(averageTextView).setText("0.00");
				
				if (viewTypeTextView.getText().equals(getString(StringRes.label_graph))) {
					(monthChartLayout).setVisibility(View.GONE);
					(monthListLayout).setVisibility(View.GONE);
					(dayChartLayout).setVisibility(View.VISIBLE);
					(dayListLayout).setVisibility(View.GONE);
				} else {
					(monthChartLayout).setVisibility(View.GONE);
					(monthListLayout).setVisibility(View.GONE);
					(dayChartLayout).setVisibility(View.GONE);
					(dayListLayout).setVisibility(View.VISIBLE);
				}
				
				// A four-character date is a year, so it becomes that year with the current month,
				// for example year Y with month "07" gives "Y-07".
				if (selectedDate.length() == 4) {
					selectedDate = dateTextView.getText().toString() + "-" + AppUtils2.monthFormat.format(new Date(System.currentTimeMillis()));
					dateTextView.setText(selectedDate);
				} else {
					dateTextView.setText(selectedDate);
				}
				
				// Same month range as the picker's type 1: from the first of the month to today
				// for the current month, otherwise to the month's last day.
				startDateTime = dateTextView.getText().toString() + "-01T00:00:00";
				
				if (dateTextView.getText().equals(AppUtils2.yearFormat.format(new Date(System.currentTimeMillis())) + "-" + AppUtils2.monthFormat.format(new Date(System.currentTimeMillis())))) {
					endDateTime = dateTextView.getText().toString() + "-" + AppUtils2.dayFormat.format(new Date(System.currentTimeMillis())) + "T23:59:59";
				} else {
					endDateTime = dateTextView.getText().toString() + "-" + getDaysInMonth(dateTextView.getText().toString().substring(0, 4), dateTextView.getText().toString().substring(5, 7)) + "T23:59:59";
				}
				
				requestUsage(ApiUrls.usedCallListCode);
			} else {
				(modeTextView).setText(getString(StringRes.label_monthly));
				(secondColumnTextView).setText(getString(StringRes.header_month_second));
				(thirdColumnTextView).setText(getString(StringRes.header_month_third));
				(fourthColumnTextView).setText(getString(StringRes.header_month_fourth));
				(firstColumnTextView).setText(getString(StringRes.header_month_first));
				// Switching to monthly mode restores the monthly headers and period unit, then
				// rebuilds the two-year range.
				periodUnit = monthUnit;
				
				(minTextView).setText("0.00");
				(maxTextView).setText("0.00");
				(averageTextView).setText("0.00");
				
				if (viewTypeTextView.getText().equals(getString(StringRes.label_graph))) {
					(monthChartLayout).setVisibility(View.VISIBLE);
					(monthListLayout).setVisibility(View.GONE);
					(dayChartLayout).setVisibility(View.GONE);
					(dayListLayout).setVisibility(View.GONE);
				} else {
					(monthChartLayout).setVisibility(View.GONE);
					(monthListLayout).setVisibility(View.VISIBLE);
					(dayChartLayout).setVisibility(View.GONE);
					(dayListLayout).setVisibility(View.GONE);
				}
				
				// Trims "yyyy-MM" to its year, because the monthly range and labels parse the
				// whole text as a year.
				if(dateTextView.getText().length() > 4) {
					dateTextView.setText(dateTextView.getText().toString().substring(0, 4));
				}
				
				// The monthly range starts on the first day of the year before the shown year. It
				// ends today for the current year, otherwise on the shown year's last day.
				startDateTime = (Integer.parseInt(dateTextView.getText().toString()) - 1) + "-01-01T00:00:00";
				
				if (dateTextView.getText().equals(AppUtils2.yearFormat.format(new Date(System.currentTimeMillis())))) {
					endDateTime = dateTextView.getText().toString() + "-" + AppUtils2.monthFormat.format(new Date(System.currentTimeMillis())) + "-" + AppUtils2.dayFormat.format(new Date(System.currentTimeMillis())) + "T23:59:59";
				} else {
					endDateTime = dateTextView.getText().toString() + "-12-" + getDaysInMonth(dateTextView.getText().toString().substring(0, 4), "12") + "T23:59:59";
				}
				
				(lastYearHeaderTextView).setText((Integer.parseInt(dateTextView.getText().toString()) - 1) + "년");
				(chartLastYearTextView).setText((Integer.parseInt(dateTextView.getText().toString()) - 1) + "년");
				(thisYearHeaderTextView).setText(dateTextView.getText().toString() + "년");
				(chartThisYearTextView).setText(dateTextView.getText().toString() + "년");
				
				requestUsage(ApiUrls.usedCallListCode);
			}
		} else if (viewId == ResourceIds.view_type_text) {
			// Flips between graph and list for the current mode; in every branch exactly one of
			// the four layouts is left visible.
			if (viewTypeTextView.getText().equals(getString(StringRes.label_graph))) {
				viewTypeTextView.setText(getString(StringRes.label_list));
				if (isMonthMode()) {
					(monthChartLayout).setVisibility(View.GONE);
					(monthListLayout).setVisibility(View.VISIBLE);
					(dayChartLayout).setVisibility(View.GONE);
					(dayListLayout).setVisibility(View.GONE);
				} else {
					(monthChartLayout).setVisibility(View.GONE);
					(monthListLayout).setVisibility(View.GONE);
					(dayChartLayout).setVisibility(View.GONE);
					(dayListLayout).setVisibility(View.VISIBLE);
				}
			} else {
				viewTypeTextView.setText(getString(StringRes.label_graph));
				if (isMonthMode()) {
					(monthChartLayout).setVisibility(View.VISIBLE);
					(monthListLayout).setVisibility(View.GONE);
					(dayChartLayout).setVisibility(View.GONE);
					(dayListLayout).setVisibility(View.GONE);
				} else {
					(monthChartLayout).setVisibility(View.GONE);
					(monthListLayout).setVisibility(View.GONE);
					(dayChartLayout).setVisibility(View.VISIBLE);
					(dayListLayout).setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Inflates the layout, binds views and listeners, fills the year labels and sets the initial
	 * monthly range. Checking the electricity button comes last, because its checked-change
	 * handler sends the first request and needs every other field already set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shared Data
		prefs = new HomeNetPrefs(getActivity());
		
		View root = inflater.inflate(LayoutRes.fragment_usage_graph, container, false);
		
		dateTextView = (TextView) root.findViewById(ResourceIds.date_text);
		modeTextView = (TextView) root.findViewById(ResourceIds.mode_text);
		viewTypeTextView = (TextView) root.findViewById(ResourceIds.view_type_text);
		
		unitTextView = (TextView) root.findViewById(ResourceIds.unit_text);
		
		minTextView = (TextView) root.findViewById(ResourceIds.min_text);
		maxTextView = (TextView) root.findViewById(ResourceIds.max_text);
		averageTextView = (TextView) root.findViewById(ResourceIds.average_text);
		infoTextView = (TextView) root.findViewById(ResourceIds.info_text);
		
		electricityRadioButton = (RadioButton) root.findViewById(ResourceIds.electricity_radio);
		gasRadioButton = (RadioButton) root.findViewById(ResourceIds.gas_radio);
		waterRadioButton = (RadioButton) root.findViewById(ResourceIds.water_radio);
		hotWaterRadioButton = (RadioButton) root.findViewById(ResourceIds.hot_water_radio);
		heatingRadioButton = (RadioButton) root.findViewById(ResourceIds.heating_radio);
		coolingRadioButton = (RadioButton) root.findViewById(ResourceIds.cooling_radio);
		
		firstColumnTextView = (TextView) root.findViewById(ResourceIds.first_column_text);
		secondColumnTextView = (TextView) root.findViewById(ResourceIds.second_column_text);
		thirdColumnTextView = (TextView) root.findViewById(ResourceIds.third_column_text);
		fourthColumnTextView = (TextView) root.findViewById(ResourceIds.fourth_column_text);
		
		dateTextView.setOnClickListener(this);
		modeTextView.setOnClickListener(this);
		viewTypeTextView.setOnClickListener(this);
		
		// AppUtils2.init runs before deviceType is read below.
		AppUtils2.init(getActivity());
		
		// A radio button whose AppConfig value equals the device type is hidden.
		if (AppConfig.electricity.equals(AppUtils2.deviceType)) {
			(electricityRadioButton).setVisibility(View.GONE);
		}
		
		if (AppConfig.gas.equals(AppUtils2.deviceType)) {
			(gasRadioButton).setVisibility(View.GONE);
		}
		
		if (AppConfig.water.equals(AppUtils2.deviceType)) {
			(waterRadioButton).setVisibility(View.GONE);
		}
		
		if (AppConfig.hotWater.equals(AppUtils2.deviceType)) {
			(hotWaterRadioButton).setVisibility(View.GONE);
		}
		
		if (AppConfig.heating.equals(AppUtils2.deviceType)) {
			(heatingRadioButton).setVisibility(View.GONE);
		}
		
		if (AppConfig.cooling.equals(AppUtils2.deviceType)) {
			(coolingRadioButton).setVisibility(View.GONE);
		}
		
		if (AppConfig.electricity.equals(AppUtils2.deviceType) && AppConfig.gas.equals(AppUtils2.deviceType)
				&& AppConfig.water.equals(AppUtils2.deviceType) && AppConfig.hotWater.equals(AppUtils2.deviceType)
				&& AppConfig.heating.equals(AppUtils2.deviceType) && AppConfig.cooling.equals(AppUtils2.deviceType)) {
			(electricityRadioButton).setVisibility(View.VISIBLE);
			(gasRadioButton).setVisibility(View.VISIBLE);
			(waterRadioButton).setVisibility(View.VISIBLE);
		}
		
		// These chart and list views are bound before the radio listeners are attached, so they
		// exist by the time the first request's reply is handled.
		monthChartLayout = (LinearLayout) root.findViewById(ResourceIds.month_chart_layout);
		chartLastYearTextView = (TextView) root.findViewById(ResourceIds.chart_last_year_text);
		chartThisYearTextView = (TextView) root.findViewById(ResourceIds.chart_this_year_text);
		
		barChart = (BarChart) root.findViewById(ResourceIds.bar_chart);
		
		monthListLayout = (LinearLayout) root.findViewById(ResourceIds.month_list_layout);
		monthHeaderTextView = (TextView) root.findViewById(ResourceIds.month_header_text);
		lastYearHeaderTextView = (TextView) root.findViewById(ResourceIds.last_year_header_text);
		thisYearHeaderTextView = (TextView) root.findViewById(ResourceIds.this_year_header_text);
		compareHeaderTextView = (TextView) root.findViewById(ResourceIds.compare_header_text);
		
		monthRowsLayout = (LinearLayout) root.findViewById(ResourceIds.month_rows_layout);
		
		dayChartLayout = (LinearLayout) root.findViewById(ResourceIds.day_chart_layout);
		
		lineChart = (LineChart) root.findViewById(ResourceIds.line_chart);
		
		dayListLayout = (LinearLayout) root.findViewById(ResourceIds.day_list_layout);
		
		dayRowsLayout = (LinearLayout) root.findViewById(ResourceIds.day_rows_layout);
		
		// Add Event
		electricityRadioButton.setOnCheckedChangeListener(this);
		gasRadioButton.setOnCheckedChangeListener(this);
		waterRadioButton.setOnCheckedChangeListener(this);
		hotWaterRadioButton.setOnCheckedChangeListener(this);
		heatingRadioButton.setOnCheckedChangeListener(this);
		coolingRadioButton.setOnCheckedChangeListener(this);
		
		// Fills yearLabels from the current year downward: index 0 holds the current year and
		// index k the year k before it, stopping before firstYear.
		for (int i = Integer.parseInt(AppUtils2.yearFormat.format(new Date(System.currentTimeMillis()))); i > firstYear; i--) {
			yearLabels[Integer.parseInt(AppUtils2.yearFormat.format(new Date(System.currentTimeMillis()))) - i] = "" + i;
		}
		
		// 1. Set Current Date
		dateTextView.setText(AppUtils2.yearFormat.format(new Date(System.currentTimeMillis())));

		// 2. Set Start Date
		Calendar cal2 = Calendar.getInstance();
		// The initial range runs from the first day of last year to the end of today, matching
		// monthly mode.
		cal2.add(Calendar.YEAR, -1);
		// selectedDate holds last year while the date label shows this year; switching to daily
		// mode builds its month from the label, not from this value.
		selectedDate = AppUtils2.yearFormat.format(cal2.getTime());
		
		// 3. Set Graph Start Date
		startDateTime = AppUtils2.yearFormat.format(cal2.getTime()) + "-01-01T00:00:00";
		
		// 4. Set Graph End Date
		endDateTime = AppUtils2.yearFormat.format(new Date(System.currentTimeMillis())) + "-" + AppUtils2.monthFormat.format(new Date(System.currentTimeMillis())) + "-" + AppUtils2.dayFormat.format(new Date(System.currentTimeMillis())) + "T23:59:59";
		
		// 5. Set Mode
		periodUnit = monthUnit;
		
		// 6. Set Date View
		(lastYearHeaderTextView).setText((Integer.parseInt(dateTextView.getText().toString()) - 1) + getString(StringRes.suffix_year));
		(chartLastYearTextView).setText((Integer.parseInt(dateTextView.getText().toString()) - 1) + getString(StringRes.suffix_year));
		(thisYearHeaderTextView).setText(dateTextView.getText().toString() + getString(StringRes.suffix_year));
		(chartThisYearTextView).setText(dateTextView.getText().toString() + getString(StringRes.suffix_year));
		
		// 7. Select Radio Button

		(electricityRadioButton).setChecked(true);
		
		return root;
	}
}
