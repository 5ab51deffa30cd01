/*
 * Shows a two-page screen for managing modes and weekly reservations, loading both lists and the
 * device base information from the server and deleting checked entries. onCreate binds the views,
 * builds the pager and its two pages, then sends the three load requests. onResponse routes each
 * reply by its request code into the static collections, which the page adapters are built over. A
 * pager tag marks delete mode, and the state field records which page is showing; setState and
 * setDeleteMode keep the tabs, buttons and adapters in step with both. A successful delete, or a
 * successful return from an add or modify screen, triggers a reload of the affected list.
 */
package com.kd.One.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.device.mode.DeviceDetail;
import app.device.mode.DeviceType;
import app.device.mode.ModeInfo;
import app.device.mode.ModeInfoCollection;
import app.device.mode.ModeInfoList;
import app.device.mode.Schedule;
import app.device.mode.ScheduleList;
import app.device.ui.ModeListAdapter;
import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.DebugLog;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.network.BaseActivity2;

import com.kd.One.mode.view.custom.CustomPager;

import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModeMainActivity extends BaseActivity2 implements ResponseListener
{
	/**
	 * Static, so it outlives any one instance; onCreate clears it before reloading. Indices 0 to 3
	 * are never offered for deletion, and the add limit of 8 counts all entries.
	 */
	public static ModeInfoCollection modeInfoList = new ModeInfoCollection();
	/**
	 * Device types and their details; the source for collectModeKeys and collectModeIds and for
	 * the device list handed to the add-mode screen.
	 */
	public static ModeInfoList modeBaseInfo = new ModeInfoList();
	/**
	 * Schedules shown on the reservation page; a schedule whose hasName flag is set counts as
	 * checked for deletion.
	 */
	public static ScheduleList reservationList = new ScheduleList();

	private ImageView backButton;
	private ImageView deleteButton;
	private TextView titleText;

	private TextView modeTabText;
	private View modeTabIndicator;
	private TextView reservationTabText;
	private View reservationTabIndicator;

	private View modeTab;
	private View reservationTab;

	private CustomPager pager;

	/**
	 * 0 while the mode page is showing and 1 for the reservation page; it changes only through
	 * setState, which the pager's page-change listener drives.
	 */
	private int state = 0;
	/**
	 * Holds the two inflated page views in pager order, so a list index equals a pager position.
	 */
	private ArrayList pages = new ArrayList();

	private RecyclerView modeRecyclerView;
	private TextView addModeButton;
	private TextView cancelModeButton;
	private TextView deleteModeButton;
	private ModeAdapter modeAdapter;

	private RecyclerView reservationRecyclerView;
	private TextView addReservationButton;
	private TextView cancelReservationButton;
	private TextView reservationDeleteText;
	private ReservationAdapter reservationAdapter;

	private ModePagerAdapter pagerAdapter;

	/**
	 * Clearing the field matters because every code path that shows a dialog first checks that
	 * dialog is null; a stale reference would block all later dialogs.
	 */
	private View.OnClickListener dismissListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			dialog = null;
		}
	};

	/**
	 * Sends one object per checked schedule, holding its mode code and weekly sequence, plus the
	 * complex and both tokens. The reply comes back to onResponse under wReservationDeleteCode,
	 * which reloads the list on success.
	 */
	private View.OnClickListener deleteReservationListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			dialog = null;
			JSONArray m_jArray = new JSONArray();
			Schedule m_MDReservation;

			for (int i = 0; i < reservationList.schedules.size(); i++)
			{
				m_MDReservation = reservationList.schedules.get(i);
				if (m_MDReservation.hasName)
				{
					JSONObject jGroup_i = new JSONObject();
					// If a put throws, the exception is ignored and the object is still appended
					// with whatever fields were already set.
					try
					{
						jGroup_i.put("Mode_Info_Cd", m_MDReservation.modeCode);
						jGroup_i.put("Weekly_Seq", m_MDReservation.weeklySeq);
					}
					catch (Exception e)
					{
					}
					m_jArray.put(jGroup_i);
				}
			}

			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("Complex", AppConfig.complex);
				jsonObject.put("Access_Token", AppConfig.accessToken);
				jsonObject.put("Refresh_Token", AppConfig.refreshToken);
				jsonObject.put("Weekly_Info_List", m_jArray);
			}
			catch (Exception e)
			{
				DebugLog.log("parsing error : " + e.toString());
			}
			DebugLog.log("Delete : " + m_jArray.toString());
			new ApiUrls.NetworkCall(ModeMainActivity.this, ModeMainActivity.this, getClass().getName(), ApiUrls.wReservationDeleteCode).execute(jsonObject.toString());
		}
	};

	/**
	 * Sends a plain array of mode codes. The loop starts at index 4, the same bound
	 * hasCheckedModes uses, so the first four modes are never sent even if flagged.
	 */
	private View.OnClickListener deleteModeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			dialog = null;
			JSONArray m_jArray = new JSONArray();
			ModeInfo m_MDMode;

			for (int i = 4; i < modeInfoList.modeInfos.size(); i++)
			{
				m_MDMode = modeInfoList.modeInfos.get(i);
				if (m_MDMode.enabled)
				{
					m_jArray.put(m_MDMode.modeCode);
				}
			}

			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("Complex", AppConfig.complex);
				jsonObject.put("Access_Token", AppConfig.accessToken);
				jsonObject.put("Refresh_Token", AppConfig.refreshToken);
				jsonObject.put("Mode_Info_List", m_jArray);
			}
			catch (Exception e)
			{
				DebugLog.log("parsing error : " + e.toString());
			}
			DebugLog.log("Delete : " + m_jArray.toString());
			new ApiUrls.NetworkCall(ModeMainActivity.this, ModeMainActivity.this, getClass().getName(), ApiUrls.wModeDeleteCode).execute(jsonObject.toString());
		}
	};

	/**
	 * Cancelling drops delete mode only if the pager tag is still set, then closes the dialog.
	 */
	private View.OnClickListener cancelDeleteListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (isDeleteMode())
			{
				ModeMainActivity.this.setDeleteMode(false);
			}
			dialog.dismiss();
			dialog = null;
		}
	};

	/**
	 * Both pages are built eagerly in the constructor. Building the mode page first makes it
	 * position 0 and the reservation page position 1, which selectPage and setState depend on. The
	 * constructor also assigns the page button fields, so anything that touches them must run
	 * after it.
	 */
	public class ModePagerAdapter extends PagerAdapter
	{
		public ModePagerAdapter()
		{
			addModePage();
			addReservationPage();
		}

		private void addModePage()
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; the view is attached to the pager only in
			// instantiateItem.
			View page = inflater.inflate(LayoutRes.modePage, null);

			modeAdapter = new ModeAdapter(modeInfoList.modeInfos);
			modeRecyclerView = page.findViewById(ResourceIds.modeRecyclerView);
			modeRecyclerView.setHasFixedSize(true);
			modeRecyclerView.setLayoutManager(new LinearLayoutManager(ModeMainActivity.this.getBaseContext(), LinearLayoutManager.VERTICAL, false));
			modeRecyclerView.setAdapter(modeAdapter);

			addModeButton = page.findViewById(ResourceIds.addModeButton);
			cancelModeButton = page.findViewById(ResourceIds.cancelModeButton);
			deleteModeButton = page.findViewById(ResourceIds.deleteModeButton);
			addModeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// With 8 or more modes a one-button notice is shown instead of opening the add
					// screen.
					if (modeInfoList.modeInfos.size() >= 8)
					{
						if (dialog == null)
						{
							dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogOneButton, ModeMainActivity.this.getString(StringRes.dialogTitle), ModeMainActivity.this.getString(StringRes.modeLimitMessage), dismissListener);
							dialog.show();
						}
					}
					else
					{
						openAddMode();
					}
				}
			});

			cancelModeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ModeMainActivity.this.setDeleteMode(false);
				}
			});

			deleteModeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (hasCheckedModes())
					{
						// The top delete button is hidden before the confirm dialog opens; the
						// pager tag stays set until cancel or the reload's response calls
						// setDeleteMode(false).
						setPagingEnabled(true);
						setDeleteButtonVisible(false);
						if (dialog == null)
						{
							dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogTwoButton, ModeMainActivity.this.getString(StringRes.dialogTitle), ModeMainActivity.this.getString(StringRes.deleteModeMessage), ModeMainActivity.this.getString(StringRes.cancel), ModeMainActivity.this.getString(StringRes.confirm), cancelDeleteListener, deleteModeListener);
							dialog.show();
						}
					}
					else
					{
						if (dialog == null)
						{
							dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogOneButton, ModeMainActivity.this.getString(StringRes.dialogTitle), ModeMainActivity.this.getString(StringRes.noModeSelectedMessage), dismissListener);
							dialog.show();
						}
					}
				}
			});
			pages.add(page);
		}

		private void addReservationPage()
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View page = inflater.inflate(LayoutRes.reservationPage, null);

			reservationRecyclerView = page.findViewById(ResourceIds.reservationRecyclerView);
			addReservationButton = page.findViewById(ResourceIds.addReservationButton);
			cancelReservationButton = page.findViewById(ResourceIds.cancelReservationButton);
			reservationDeleteText = page.findViewById(ResourceIds.deleteReservationButton);
			reservationAdapter = new ReservationAdapter(reservationList.schedules);
			reservationRecyclerView.setHasFixedSize(true);
			reservationRecyclerView.setLayoutManager(new LinearLayoutManager(ModeMainActivity.this.getBaseContext(), LinearLayoutManager.VERTICAL, false));
			reservationRecyclerView.setAdapter(reservationAdapter);

			addReservationButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openAddReservation();
				}
			});
			cancelReservationButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setDeleteMode(false);
				}
			});

			reservationDeleteText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (hasCheckedReservations())
					{
						setPagingEnabled(true);
						setDeleteButtonVisible(false);
						// Unlike the mode page, the reservation page restores its normal button
						// row before asking for confirmation.
						addReservationButton.setVisibility(View.VISIBLE);
						cancelReservationButton.setVisibility(View.GONE);
						reservationDeleteText.setVisibility(View.GONE);
						if (dialog == null)
						{
							dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogTwoButton, ModeMainActivity.this.getString(StringRes.dialogTitle), ModeMainActivity.this.getString(StringRes.deleteReservationMessage), ModeMainActivity.this.getString(StringRes.cancel), ModeMainActivity.this.getString(StringRes.confirm), cancelDeleteListener, deleteReservationListener);
							dialog.show();
						}
					}
					else
					{
						if (dialog == null)
						{
							dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogOneButton, ModeMainActivity.this.getString(StringRes.reservationDialogTitle), ModeMainActivity.this.getString(StringRes.noReservationSelectedMessage), dismissListener);
							dialog.show();
						}
					}
				}
			});
			pages.add(page);
		}

		@Override
		public int getCount()
		{
			// Always two, since only the constructor adds pages.
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Each page view is its own key, so the object returned from instantiateItem is the
			// view itself.
			return (view == object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The stored view is reused at each call rather than inflated again.
			View v = (View) pages.get(position);
			container.addView(v);

			return v;
		}
	}

	/**
	 * Changing the item fires onPageSelected, which calls setState; values other than 0 and 1 are
	 * ignored.
	 */
	private void selectPage(int page)
	{
		if (page == 0)
		{
			pager.setCurrentItem(0);
		}
		else if (page == 1)
		{
			pager.setCurrentItem(1);
		}
	}

	/**
	 * On the mode page the four fixed modes are subtracted: 6 modes give 6 - 4 = 2, so it returns
	 * true, while 4 modes give 0 and false. On the reservation page any item makes it true.
	 */
	private boolean hasDeletableItems()
	{
		int count = getCurrentItemCount();
		// The first four modes are not counted as deletable
		if (getState() == 0)
		{
			count -= 4;
		}
		return (count > 0);
	}

	/**
	 * Builds one key per device detail by joining the type, group id and sub id with underscores;
	 * for example, type 3, group 1 and sub 2 give "3_1_2".
	 */
	private HashSet collectModeKeys()
	{
		HashSet set = new HashSet();
		if (modeBaseInfo != null && modeBaseInfo.modes != null)
		{
			for (DeviceType type : modeBaseInfo.modes)
			{
				if (type.details != null)
				{
					for (DeviceDetail detail : type.details)
					{
						String key = type.deviceType + "_" + detail.groupId + "_" + detail.subId;
						if (!TextUtils.isEmpty(key))
						{
							set.add(key);
						}
					}
				}
			}
		}
		// Returns null rather than an empty set; filterModeInfo tests for null to decide whether
		// to filter.
		return (set.size() > 0) ? set : null;
	}

	/**
	 * Collects the deviceType of each base entry, giving null when there are none; openModifyMode
	 * can therefore pass null on.
	 */
	private HashSet collectModeIds()
	{
		HashSet set = new HashSet();
		if (modeBaseInfo != null && modeBaseInfo.modes != null)
		{
			for (DeviceType type : modeBaseInfo.modes)
			{
				set.add(type.deviceType);
			}
		}
		return (set.size() > 0) ? set : null;
	}

	/**
	 * Reads the count from the adapter of the current page and gives 0 if that adapter is not
	 * built yet.
	 */
	private int getCurrentItemCount()
	{
		int itemCount = 0;
		if (getState() == 0)
		{
			if (modeAdapter != null)
			{
				itemCount = modeAdapter.getItemCount();
			}
		}
		else if (getState() == 1)
		{
			if (reservationAdapter != null)
			{
				itemCount = reservationAdapter.getItemCount();
			}
		}
		DebugLog.log("state(" + getState() + ") getItemCount : " + itemCount);
		return itemCount;
	}

	private int getState()
	{
		return state;
	}

	private boolean hasCheckedModes()
	{
		boolean hasCheckedMode = false;
		// Starts at index 4 to match deleteModeListener, so a flag on one of the first four modes
		// never enables deletion.
		for (int i = 4; i < modeInfoList.modeInfos.size(); i++)
		{
			ModeInfo modeInfo = modeInfoList.modeInfos.get(i);
			if (modeInfo.enabled)
			{
				hasCheckedMode = true;
				break;
			}
		}
		DebugLog.log("hasCheckedModeCount :" + hasCheckedMode);
		return hasCheckedMode;
	}

	private boolean hasCheckedReservations()
	{
		boolean hasCheckedReservation = false;
		// A schedule counts as checked when its hasName flag is set; the loop stops at the first
		// match.
		for (int i = 0; i < reservationList.schedules.size(); i++)
		{
			Schedule schedule = reservationList.schedules.get(i);
			if (schedule.hasName)
			{
				hasCheckedReservation = true;
				break;
			}
		}
		DebugLog.log("hasCheckedReservationCount :" + hasCheckedReservation);
		return hasCheckedReservation;
	}

	private boolean hasModeInfo()
	{
		return (modeInfoList != null && modeInfoList.modeInfos.size() > 0);
	}

	// Delete mode is marked by a tag on the pager
	private boolean isDeleteMode()
	{
		// Any non-null tag counts; setDeleteMode stores either "DEL_MODE" or null.
		return (pager != null && pager.getTag() != null);
	}

	private void openAddMode()
	{
		// The add path passes every base device type, an empty mode code and "1". Request code
		// 1001 makes onActivityResult reload the mode list.
		ModeAddAndModifyActivity.setModeDevices(modeBaseInfo.modes, "", "1", null);
		launchForResult(ModeAddAndModifyActivity.class, 1001);
	}

	private void openModifyMode(int idx)
	{
		// The modify path passes that mode's own devices, its code, "0" and the set of base device
		// types. It runs before the launch, and the mode name goes in the "MODE_" extra.
		ModeAddAndModifyActivity.setModeDevices(modeInfoList.modeInfos.get(idx).devices, modeInfoList.modeInfos.get(idx).modeCode, "0", collectModeIds());
		Intent m_s_modfiy = new Intent(ModeMainActivity.this, ModeAddAndModifyActivity.class);
		m_s_modfiy.putExtra("MODE_", modeInfoList.modeInfos.get(idx).modeName);
		startActivityForResult(m_s_modfiy, 1001);
	}

	private void openAddReservation()
	{
		// Request code 1002 makes onActivityResult reload the reservation list.
		launchForResult(ReservationAddAndModifyActivity.class, 1002);
	}

	private void openModifyReservation(int idx)
	{
		DebugLog.log("mMDReservationList.mList.get(_idx).Weekly_Seq : " + reservationList.schedules.get(idx).weeklySeq);
		// The schedule, its mode code and its weekly sequence are handed over through a static
		// setter before the launch; the modify flag travels as an extra.
		ReservationAddAndModifyActivity.setReservationData(reservationList.schedules.get(idx), reservationList.schedules.get(idx).modeCode, reservationList.schedules.get(idx).weeklySeq);
		Intent m_s_modfiy = new Intent(ModeMainActivity.this, ReservationAddAndModifyActivity.class);
		m_s_modfiy.putExtra("RESERVATION_", reservationList.schedules.get(idx).modeName);
		m_s_modfiy.putExtra("RESERVATION_MODIFY", true);
		startActivityForResult(m_s_modfiy, 1002);
	}

	private void initViews()
	{
		// bindViews must run first because setupPager uses the pager, tabs and header buttons it
		// finds.
		bindViews();
		setupPager();
	}

	private void filterModeInfo()
	{
		// Runs after both the base-info response and the mode-list response, so whichever arrives
		// second filters the modes against the other. It is skipped while either side is still
		// empty.
		if (hasModeInfo() && collectModeKeys() != null)
		{
			modeInfoList.removeInvalidDevices(collectModeIds(), collectModeKeys());
		}
	}

	private void setDeleteMode(boolean deleteMode)
	{
		if (pager != null)
		{
			// The tag is the only record of delete mode; isDeleteMode reads it back.
			pager.setTag(deleteMode ? "DEL_MODE" : null);
		}

		// Both tabs are disabled during delete mode so the page cannot be switched while items are
		// checked.
		modeTab.setEnabled(!deleteMode);
		reservationTab.setEnabled(!deleteMode);

		int currState = getState();
		if (deleteMode)
		{
			setPagingEnabled(false);
			setDeleteButtonVisible(false);
			// Only the current page's buttons are swapped; setState hides the other page's
			// delete-mode buttons.
			if (currState == 0)
			{
				addModeButton.setVisibility(View.GONE);
				cancelModeButton.setVisibility(View.VISIBLE);
				deleteModeButton.setVisibility(View.VISIBLE);
				// The delete action starts disabled until something is checked; the adapters'
				// check callbacks re-enable it.
				deleteModeButton.setEnabled(hasCheckedModes());
				modeAdapter.refreshChecked(true, false);
			}
			else if (currState == 1)
			{
				addReservationButton.setVisibility(View.GONE);
				cancelReservationButton.setVisibility(View.VISIBLE);
				reservationDeleteText.setVisibility(View.VISIBLE);
				reservationDeleteText.setEnabled(hasCheckedReservations());
				reservationAdapter.updateAll(true, false);
			}
		}
		else
		{
			setPagingEnabled(true);
			// The top delete button appears only if there is something deletable, excluding the
			// four fixed modes on the mode page.
			setDeleteButtonVisible(hasDeletableItems());
			if (currState == 0)
			{
				addModeButton.setVisibility(View.VISIBLE);
				cancelModeButton.setVisibility(View.GONE);
				deleteModeButton.setVisibility(View.GONE);
				// For example, with 8 modes 8 < 8 is false, so adding is disabled; reservations
				// use a limit of 20 below.
				addModeButton.setEnabled(modeAdapter.getItemCount() < 8);
				modeAdapter.refreshChecked(false, false);
			}
			else if (currState == 1)
			{
				addReservationButton.setVisibility(View.VISIBLE);
				cancelReservationButton.setVisibility(View.GONE);
				reservationDeleteText.setVisibility(View.GONE);
				addReservationButton.setEnabled(reservationAdapter.getItemCount() < 20);
				reservationAdapter.updateAll(false, false);
			}
		}
	}

	private void setPagingEnabled(boolean enabled)
	{
	}

	private void setDeleteButtonVisible(boolean visible)
	{
		// The null check covers calls made before bindViews has found the button.
		View deleteBtn = deleteButton;
		if (deleteBtn != null)
		{
			deleteBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void setState(int state)
	{
		DebugLog.log("setState state : " + state);
		this.state = state;
		if (state == 0)
		{
			// Page 0 gets the selected colours on its tab and the normal colours on the
			// reservation tab; page 1 below does the reverse.
			modeTabText.setTextColor(ContextCompat.getColor(this, ColorRes.tabSelected));
			modeTabIndicator.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tabSelected));
			reservationTabText.setTextColor(ContextCompat.getColor(this, ColorRes.tabTextNormal));
			reservationTabIndicator.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tabIndicatorNormal));
			// Hides the other page's delete-mode buttons here, because setDeleteMode only resets
			// the current page.
			cancelReservationButton.setVisibility(View.GONE);
			reservationDeleteText.setVisibility(View.GONE);
			addModeButton.setVisibility(View.VISIBLE);
		}
		else if (state == 1)
		{
			modeTabText.setTextColor(ContextCompat.getColor(this, ColorRes.tabTextNormal));
			modeTabIndicator.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tabIndicatorNormal));
			reservationTabText.setTextColor(ContextCompat.getColor(this, ColorRes.tabSelected));
			reservationTabIndicator.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tabSelected));
			cancelModeButton.setVisibility(View.GONE);
			deleteModeButton.setVisibility(View.GONE);
			addReservationButton.setVisibility(View.VISIBLE);
		}
		// Switching pages therefore always leaves delete mode and re-evaluates the add and delete
		// buttons.
		setDeleteMode(false);
	}

	private void setupPager()
	{
		// The adapter must exist before setState(0) below, since setState touches buttons the
		// adapter constructor assigns.
		pagerAdapter = new ModePagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setDuration(300);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				setState(position);
			}
		});

		// Called directly so the first tab and its buttons are styled at start-up.
		setState(0);

		modeTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectPage(0);
			}
		});

		reservationTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectPage(1);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// The header delete button only enters delete mode; the actual deletion starts from the
		// page's own delete action.
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setDeleteMode(true);
			}
		});
	}

	private void bindViews()
	{
		backButton = findViewById(ResourceIds.backButton);
		deleteButton = findViewById(ResourceIds.deleteButton);

		titleText = findViewById(ResourceIds.titleText);
		// Set from a string resource id rather than a literal.
		titleText.setText(StringRes.modeTitle);

		modeTabText = findViewById(ResourceIds.modeTabText);
		modeTabIndicator = findViewById(ResourceIds.modeTabIndicator);

		reservationTabText = findViewById(ResourceIds.reservationTabText);
		reservationTabIndicator = findViewById(ResourceIds.reservationTabIndicator);

		pager = findViewById(ResourceIds.pager);

		modeTab = findViewById(ResourceIds.modeTab);
		reservationTab = findViewById(ResourceIds.reservationTab);
	}


	@Override
	public void onResponse(String c, String output)
	{
		DebugLog.log("processFinish In : " + c);
		if (c.equals(ApiUrls.wModeInfoListCode))
		{
			// The mode list and reservation list responses stop the loading indicator.
			dismissLoading();
			if (output != null)
			{
				DebugLog.log("WEEKLY_MODE_INFO_LIST : " + output);
				String resultCode;
				try
				{
					JSONObject jsonObject = new JSONObject(output.toString());
					resultCode = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);
					if (resultCode.equals(ApiUrls.resultCodeSuccess))
					{
						if (jsonObject.has("Resources"))
						{
							JSONArray jArray = jsonObject.getJSONArray("Resources");
							modeInfoList.parseModeInfos(jArray);
							DebugLog.log("##### mModeInfo size : " + modeInfoList.modeInfos.size());
						}
					}

					// Runs even when the result code is not the success code, filtering whatever
					// modes are already held.
					filterModeInfo();
				}
				catch (Exception e)
				{
					DebugLog.log("error " + c + " : " + e.toString());
				}
				finally
				{
					// In finally, so the list refreshes even when parsing throws.
					modeAdapter.notifyDataSetChanged();
				}

				// After a delete-and-reload this ends delete mode and restores the normal buttons.
				setDeleteMode(false);
			}
			else
			{
				if (dialog == null)
				{
					dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogOneButton, ModeMainActivity.this.getString(StringRes.dialogTitle), ModeMainActivity.this.getString(StringRes.requestFailedMessage), dismissListener);
					dialog.show();
				}
			}
		}

		else if (c.equals(ApiUrls.wModeBaseInfoCode))
		{
			if (output != null)
			{
				DebugLog.log("WEEKLY_MODE_BASE_INFO : " + output);
				String resultCode;
				try
				{
					JSONObject jsonObject = new JSONObject(output.toString());
					resultCode = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);
					if (resultCode.equals(ApiUrls.resultCodeSuccess))
					{
						if (jsonObject.has("Resources"))
						{
							JSONArray jArray = jsonObject.getJSONArray("Resources");
							modeBaseInfo.parseModes(jArray);
							DebugLog.log("##### mModeBaseInfo size : " + modeBaseInfo.modes.size());
						}
					}

					// With 8 or more base entries the add button is marked selected.
					if (modeBaseInfo.modes.size() >= 8)
					{
						addModeButton.setSelected(true);
					}

					filterModeInfo();
					modeAdapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					DebugLog.log("error " + c + " : " + e.toString());
				}
			}
			else
			{
				if (dialog == null)
				{
					dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogOneButton, ModeMainActivity.this.getString(StringRes.dialogTitle), ModeMainActivity.this.getString(StringRes.requestFailedMessage), dismissListener);
					dialog.show();
				}
			}
		}

		else if (c.equals(ApiUrls.wModeDeleteCode))
		{
			if (output != null)
			{
				DebugLog.log("WEEKLY_MODE_DELETE : " + output);
				try
				{
					JSONObject jsonObject = new JSONObject(output.toString());
					String resultCode = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);
					if (resultCode.equals(ApiUrls.resultCodeSuccess))
					{
						// On success the mode list is reloaded; a non-success code leaves the
						// screen unchanged without a message.
						showLoading();
						loadData(ApiUrls.wModeInfoListCode);
					}
				}
				catch (Exception e)
				{
					DebugLog.log("error " + c + " : " + e.toString());
				}
			}
			else
			{
				if (dialog == null)
				{
					dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogOneButton, ModeMainActivity.this.getString(StringRes.dialogTitle), ModeMainActivity.this.getString(StringRes.requestFailedMessage), dismissListener);
					dialog.show();
				}
			}
		}

		else if (c.equals(ApiUrls.wReservationListCode))
		{
			dismissLoading();
			if (output != null)
			{
				DebugLog.log("WEEKLY_RESERVATION_LIST : " + output);
				try
				{
					JSONObject jsonObject = new JSONObject(output.toString());
					String resultCode = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);
					if (resultCode.equals(ApiUrls.resultCodeSuccess))
					{
						if (jsonObject.has("Resources"))
						{
							JSONArray jArray = jsonObject.getJSONArray("Resources");
							reservationList.parseSchedules(jArray);
							DebugLog.log("##### mMDReservationList size : " + reservationList.schedules.size());
						}
						// The notify is posted to the handler with a 1 ms delay, so it runs on a
						// later pass of its queue instead of inside this callback.
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								reservationAdapter.notifyDataSetChanged();
							}
						}, 1);
					}
				}
				catch (Exception e)
				{
					DebugLog.log("error " + c + " : " + e.toString());
				}
				// Reached even after a parse error, so delete mode always ends once a reservation
				// list reply arrives.
				setDeleteMode(false);
			}
			else
			{
				if (dialog == null)
				{
					dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogOneButton, ModeMainActivity.this.getString(StringRes.dialogTitle), ModeMainActivity.this.getString(StringRes.requestFailedMessage), dismissListener);
					dialog.show();
				}
			}
		}

		else if (c.equals(ApiUrls.wReservationDeleteCode))
		{
			if (output != null)
			{
				DebugLog.log("WEEKLY_RESERVATION_DELETE : " + output);
				try
				{
					JSONObject jsonObject = new JSONObject(output.toString());
					String resultCode = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);
					if (resultCode.equals(ApiUrls.resultCodeSuccess))
					{
						// Shows loading, and the reload's reply in the reservation-list branch
						// dismisses it.
						showLoading();
						loadData(ApiUrls.wReservationListCode);
					}
				}
				catch (Exception e)
				{
					DebugLog.log("error " + c + " : " + e.toString());
				}
			}
			else
			{
				if (dialog == null)
				{
					dialog = new MessageDialog(ModeMainActivity.this, LayoutRes.dialogOneButton, ModeMainActivity.this.getString(StringRes.dialogTitle), ModeMainActivity.this.getString(StringRes.requestFailedMessage), dismissListener);
					dialog.show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled add or modify screen triggers no reload.
		if (resultCode == -1)
		{
			if (requestCode == 1001)
			{
				loadData(ApiUrls.wModeInfoListCode);
			}
			else if (requestCode == 1002)
			{
				loadData(ApiUrls.wReservationListCode);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first leaves delete mode; only a second press closes the screen.
		if (isDeleteMode())
		{
			setDeleteMode(false);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityModeMain);

		// Views and adapters are set up before any request is sent, since onResponse updates them.
		initViews();

		// The collections are static, so contents from an earlier visit are cleared before the
		// fresh load.
		modeInfoList.clearModeInfos();
		modeBaseInfo.clearModes();
		reservationList.clearSchedules();
		// Base info, mode list and reservation list are each requested; onResponse handles every
		// reply by its code.
		loadData(ApiUrls.wModeBaseInfoCode);
		loadData(ApiUrls.wModeInfoListCode);
		loadData(ApiUrls.wReservationListCode);
	}

	 /**
	  * Only the three list codes start a request, sent with no body; any other code does nothing.
	  */
	 void loadData(String c)
	{
		String className = getClass().getName();
		if (c.equals(ApiUrls.wModeInfoListCode))
		{
			new ApiUrls.NetworkCall(ModeMainActivity.this, ModeMainActivity.this, className, c).execute();
		}
		else if (c.equals(ApiUrls.wModeBaseInfoCode))
		{
			new ApiUrls.NetworkCall(ModeMainActivity.this, ModeMainActivity.this, className, c).execute();
		}
		else if (c.equals(ApiUrls.wReservationListCode))
		{
			new ApiUrls.NetworkCall(ModeMainActivity.this, ModeMainActivity.this, className, c).execute();
		}
	}

	/**
	 * Outside delete mode a tap opens the modify screen for that mode; in delete mode it only
	 * redraws the row.
	 */
	private class ModeAdapter extends ModeListAdapter
	{
		public ModeAdapter(ArrayList items)
		{
			super(items);
		}

		@Override
		public void onItemClick(int idx)
		{
			DebugLog.log("mClick idx : " + idx);
			if (!isDeleteMode())
			{
				openModifyMode(idx);
			}
			else
			{
				notifyItemChanged(idx);
			}
		}

		@Override
		public void onCheckedItemsChanged(ArrayList checkedItems)
		{
			// Re-checks the model flags through hasCheckedModes instead of reading the list it is
			// given.
			deleteModeButton.setEnabled(hasCheckedModes());
		}
	}

	/**
	 * Reservation rows work the same way: a tap opens the modify screen normally and only redraws
	 * the row in delete mode.
	 */
	private class ReservationAdapter extends app.device.ui.ReservationAdapter
	{
		public ReservationAdapter(ArrayList items)
		{
			super(items);
		}

		@Override
		public void onItemClick(int idx)
		{
			if (!isDeleteMode())
			{
				openModifyReservation(idx);
			}
			else
			{
				notifyItemChanged(idx);
			}
		}

		@Override
		public void onItemsUpdated(ArrayList checkedItems)
		{
			// The delete action is re-enabled from the schedules' hasName flags rather than from
			// the list it is given.
			reservationDeleteText.setEnabled(hasCheckedReservations());
		}
	}

}
