/*
 * Shows the user's heating devices as a two-level tree and sends control requests for them.
 * sendRequest starts a NetworkCall for a request code, and onResponse dispatches on the same
 * codes. A list response is parsed into one DeviceInfo per group and per device, sorted, and
 * wrapped in header (type 0) and device (type 1) nodes for TreeListAdapter. Each header's on/off
 * state is derived from its devices. Actions from the list go back through sendRequest, and every
 * non-list response triggers a fresh list request. The single dialog field is shared by all error
 * paths and listeners.
 */
package com.kd.One.Control;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.list.TreeListAdapter;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import model.DeviceInfo;
import constants.StatusValues;
import dialog.LoadingDialog;
import dialog.MessageDialog;

public class NewHeatingActivity extends BaseActivity implements View.OnClickListener, ResponseListener
{
  /**
   * Passed to every NetworkCall alongside the request code; the request code, not this field, is
   * what onResponse compares against.
   */
  private String tag = "NewHeatingActivity";

  /**
   * Flat list of group entries (empty sub id) and device entries, rebuilt on every list response
   * before the tree nodes are made from it.
   */
  private ArrayList<DeviceInfo> devices = new ArrayList<>();
  private RecyclerView recyclerView;
  private TreeListAdapter adapter;

  private HomeNetPrefs prefs;
  private LoadingDialog loadingDialog;
  /**
   * At most one message dialog exists at a time: every show site checks for null, and every button
   * listener sets it back to null, so an error arriving while a dialog is open is not shown.
   */
  private MessageDialog dialog;

  private void addDevice(DeviceInfo deviceInfo)
  {
    if (devices != null && deviceInfo != null)
    {
      devices.add(deviceInfo);
    }
  }

  private void clearDevices()
  {
    if (devices != null)
    {
      devices.clear();
    }
  }

  /**
   * Handles two kinds of response: the device list, which rebuilds the tree, and any other code,
   * which is treated as a control result and followed by a list reload.
   */
  @Override
  public void onResponse(String TAG, String value)
  {
    JSONObject jsonObject = null;

    if (TAG.equals(ApiUrls.heatCallListCode))
    {
      if (value != null)
      {
        try
        {
          // Cleared first so a reload replaces the previous entries instead of appending to them.
          clearDevices();

          jsonObject = new JSONObject(value);
          String errorCode = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);

          if (errorCode.equals(ApiUrls.resultCodeSuccess))
          {
            JSONArray resourceArray = null;

            if (jsonObject.has("Resources"))
            {
              resourceArray = jsonObject.getJSONArray("Resources");
            }

            // Keys are the bare group id for the group entry and "group_sub" for each device, e.g.
            // Group_Id "1", Sub_Id "2" gives keys "1" and "1_2", so one group entry and one device
            // entry.
            Map<String, DeviceInfo> deviceMap = new HashMap<>();

            if (resourceArray != null)
            {
              for (int i = 0; i < resourceArray.length(); i++)
              {
                JSONObject deviceJsonObject = resourceArray.getJSONObject(i);

                String groupId = AppUtils2.getJsonString(deviceJsonObject, "Group_Id");

                // Elements with an empty Group_Id are skipped entirely and create neither a group
                // nor a device entry.
                if (TextUtils.isEmpty(groupId) == false)
                {
                  // The first element seen for a group also creates its synthetic group entry,
                  // with an empty sub id and a fixed localized name.
                  if (deviceMap.containsKey(groupId) == false)
                  {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setGroupId(groupId);
                    deviceInfo.setSubId("");
                    deviceInfo.setName(getString(StringRes.group_name));

                    deviceMap.put(groupId, deviceInfo);

                    addDevice(deviceInfo);
                  }

                  DeviceInfo deviceInfo = null;
                  // Each JSON element carries one status, so several elements share a key and are
                  // merged into one DeviceInfo; e.g. three "1_2" elements with SettingTemp,
                  // CurrentTemp and Mode fill three fields of the same object.
                  String key = AppUtils2.getJsonString(deviceJsonObject, "Group_Id") + "_" + AppUtils2.getJsonString(deviceJsonObject, "Sub_Id");

                  if (deviceMap.containsKey(key) == true)
                  {
                    deviceInfo = deviceMap.get(key);
                  }
                  else
                  {
                    deviceInfo = new DeviceInfo();
                    deviceInfo.setGroupId(groupId);
                    deviceInfo.setSubId(AppUtils2.getJsonString(deviceJsonObject, "Sub_Id"));
                    deviceInfo.setName(AppUtils2.getJsonString(deviceJsonObject, "Device_Remark"));

                    deviceMap.put(key, deviceInfo);

                    addDevice(deviceInfo);
                  }

                  // Status_Type values not matched below are ignored; the element still creates
                  // its entries.
                  String statusType = AppUtils2.getJsonString(deviceJsonObject, "Status_Type");

                  if (TextUtils.equals(statusType, "Reservation") == true)
                  {
                    deviceInfo.setReservation(AppUtils2.getJsonString(deviceJsonObject, "Status"));
                  }
                  else if (TextUtils.equals(statusType, "SettingTemp") == true)
                  {
                    deviceInfo.setSettingTemp(AppUtils2.getJsonString(deviceJsonObject, "Status"));
                  }
                  else if (TextUtils.equals(statusType, "CurrentTemp") == true)
                  {
                    deviceInfo.setCurrentTemp(AppUtils2.getJsonString(deviceJsonObject, "Status"));
                  }
                  else if (TextUtils.equals(statusType, "Float") == true)
                  {
                    deviceInfo.setFloat(AppUtils2.getJsonString(deviceJsonObject, "Status"));
                  }
                  else if (TextUtils.equals(statusType, "SettingMax") == true)
                  {
                    deviceInfo.setSettingMax(AppUtils2.getJsonString(deviceJsonObject, "Status"));
                  }
                  else if (TextUtils.equals(statusType, "SettingMin") == true)
                  {
                    deviceInfo.setSettingMin(AppUtils2.getJsonString(deviceJsonObject, "Status"));
                  }
                  else if (TextUtils.equals(statusType, "HotWater") == true)
                  {
                    deviceInfo.setHotWater(AppUtils2.getJsonString(deviceJsonObject, "Status"));
                  }
                  else if (TextUtils.equals(statusType, "Heating") == true)
                  {
                    deviceInfo.setHeating(AppUtils2.getJsonString(deviceJsonObject, "Status"));
                  }
                  else if (TextUtils.equals(statusType, "Mode") == true)
                  {
                    deviceInfo.setMode(AppUtils2.getJsonString(deviceJsonObject, "Status"));
                  }
                }
              }
            }

            int deviceCount = devices.size();

            // Each accepted element adds at least a group entry and a device entry, so the count
            // is never 1; this is false only when no element was accepted, which shows the
            // no-device dialog.
            if (deviceCount > 1)
            {
              List<TreeListAdapter.TreeNode> dataList = new ArrayList<TreeListAdapter.TreeNode>();

              // The summary loop further down looks only at nodes directly after each header, so
              // the order produced here decides which devices count toward a header.
              devices.sort(new Comparator<DeviceInfo>()
                           {
                             @Override
                             public int compare(DeviceInfo lhs, DeviceInfo rhs)
                             {
                               return lhs.getSortKey().compareTo(rhs.getSortKey());
                             }
                           }
              );

              for (int i = 0; i < deviceCount; i++)
              {
                DeviceInfo device = devices.get(i);

                if (device != null)
                {
                  // A group entry yields a header node labelled with the title and group id.
                  if (TextUtils.isEmpty(device.getSubId()) == true)
                  {
                    TreeListAdapter.TreeNode node = new TreeListAdapter.TreeNode(0, getString(StringRes.title) + " " + device.getGroupId(), device);
                    dataList.add(node);
                  }

                  // Every entry, group entries included, also gets a type 1 node keyed group_sub;
                  // for a group entry the key ends with the underscore, e.g. "1_".
                  TreeListAdapter.TreeNode node = new TreeListAdapter.TreeNode(1, device.getGroupId() + "_" + device.getSubId(), device);
                  dataList.add(node);
                }
              }

              int dataCount = dataList.size();

              // Group header state is derived from the sub devices that follow it
              for (int i = 0; i < dataCount; i++)
              {
                TreeListAdapter.TreeNode node = dataList.get(i);

                // For each header, scan forward and collect the non-empty hot water, heating and
                // mode values of the following type 1 nodes of the same group.
                if (node.type == 0)
                {
                  List<String> hotWaterList = new ArrayList<String>();
                  List<String> heatingList = new ArrayList<String>();
                  List<String> goOutList = new ArrayList<String>();

                  for (int j = i + 1; j < dataCount; j++)
                  {
                    if (i == j)
                    {
                      break;
                    }
                    else
                    {
                      TreeListAdapter.TreeNode subNode = dataList.get(j);

                      if (subNode.type == 1 && TextUtils.equals(node.item.getGroupId(), subNode.item.getGroupId()))
                      {
                        if (TextUtils.isEmpty(subNode.item.getHotWater()) == false)
                        {
                          hotWaterList.add(subNode.item.getHotWater());
                        }

                        if (TextUtils.isEmpty(subNode.item.getHeating()) == false)
                        {
                          heatingList.add(subNode.item.getHeating());
                        }

                        if (TextUtils.isEmpty(subNode.item.getMode()) == false)
                        {
                          goOutList.add(subNode.item.getMode());
                        }
                      }
                      else
                      {
                        // The scan stops at the first node that is a header or belongs to another
                        // group.
                        break;
                      }
                    }
                  }

                  // With no collected values of a kind, the header shows STATE_OFF for it.
                  String hotWaterValue = (hotWaterList.size() > 0 ? StatusValues.STATE_ON : StatusValues.STATE_OFF);
                  String heatingValue = (heatingList.size() > 0 ? StatusValues.STATE_ON : StatusValues.STATE_OFF);
                  String goOutValue = (goOutList.size() > 0 ? StatusValues.STATE_ON : StatusValues.STATE_OFF);

                  // OFF takes precedence over DISABLED, which takes precedence over ON. For
                  // example, [ON, DISABLED] gives DISABLED, [DISABLED, OFF] gives OFF, and any
                  // other non-empty values give ON.
                  if (hotWaterList.contains(StatusValues.STATE_OFF) == true)
                  {
                    hotWaterValue = StatusValues.STATE_OFF;
                  }
                  else if (hotWaterList.contains(StatusValues.STATE_DISABLED) == true)
                  {
                    hotWaterValue = StatusValues.STATE_DISABLED;
                  }

                  // Heating and mode have no disabled state here; a single OFF among the devices
                  // makes the header OFF.
                  if (heatingList.contains(StatusValues.STATE_OFF) == true)
                  {
                    heatingValue = StatusValues.STATE_OFF;
                  }

                  if (goOutList.contains(StatusValues.STATE_OFF) == true)
                  {
                    goOutValue = StatusValues.STATE_OFF;
                  }

                  // Storing the summary on the group entry matters because the header's group-wide
                  // actions send these fields through sendRequest.
                  node.item.setHotWater(hotWaterValue);
                  node.item.setHeating(heatingValue);
                  node.item.setMode(goOutValue);
                }
              }

              adapter.setItems(dataList);
            }
            else
            {
              if (dialog == null)
              {
                dialog = new MessageDialog(NewHeatingActivity.this, LayoutRes.message_dialog, getString(StringRes.title), getString(StringRes.no_device), backListener);
                dialog.show();
              }
            }

            // The loading dialog is closed on every parsed outcome, including the no-device case.
            loadingDialog.close();
          }
          else if (AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied))
          {
            loadingDialog.close();

            if (dialog == null)
            {
              dialog = new MessageDialog(NewHeatingActivity.this, LayoutRes.message_dialog, getString(StringRes.access_denied_title), AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), logoutListener);
              dialog.show();
            }
          }
          else
          {
            loadingDialog.close();

            if (dialog == null)
            {
              dialog = new MessageDialog(this, LayoutRes.message_dialog, getString(StringRes.title), AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), backListener);
              dialog.show();
            }
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();

          loadingDialog.close();

          if (dialog == null)
          {
            dialog = new MessageDialog(this, LayoutRes.message_dialog, getString(StringRes.title), getString(StringRes.network_error), backListener);
            dialog.show();
          }
        }
      }
      else
      {
        // A null list body is also reported as a network error.
        if (dialog == null)
        {
          dialog = new MessageDialog(this, LayoutRes.message_dialog, getString(StringRes.title), getString(StringRes.network_error), backListener);
          dialog.show();
        }
      }
    }
    else
    {
      try
      {
        // A toast is shown only for a successful control result; failures are only logged.
        if (TAG.equals(ApiUrls.heatPowerControlCode) == true || TAG.equals(ApiUrls.heatHotWaterControlCode) == true
            || TAG.equals(ApiUrls.heatGoOutControlCode) == true
            || TAG.equals(ApiUrls.heatReservationControlCode) == true
            || TAG.equals(ApiUrls.heatTargetTempControlCode) == true || TAG.equals(ApiUrls.heatAllPowerControlCode) == true
            || TAG.equals(ApiUrls.heatAllHotWaterControlCode) == true || TAG.equals(ApiUrls.heatAllGoOutControlCode) == true)
        {
          if (value != null)
          {
            jsonObject = new JSONObject(value);
            String errorCode = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);

            if (errorCode.equals(ApiUrls.resultCodeSuccess))
            {
              AppUtils2.showSuccessToast(this, getLayoutInflater());
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // Runs for any code other than the list code, success or not, so the tree always reflects
      // the server's state after a control attempt.
      sendRequest(ApiUrls.heatCallListCode, null);
    }
  }

  /**
   * An empty sub id marks a group entry. Most actions then use the group-wide request code,
   * otherwise the single-device one, and each sends the value currently held on the DeviceInfo.
   */
  private TreeListAdapter.ItemListener itemListener = new TreeListAdapter.ItemListener()
  {

    @Override
    public void onGroupAction(DeviceInfo deviceInfo)
    {
      if (deviceInfo == null)
      {
        return;
      }

      if (TextUtils.isEmpty(deviceInfo.getSubId()) == true)
      {
        sendRequest(ApiUrls.heatAllGoOutControlCode, deviceInfo);
      }
      else
      {
        sendRequest(ApiUrls.heatGoOutControlCode, deviceInfo);
      }
    }

    @Override
    public void onFavoriteAction(DeviceInfo deviceInfo)
    {
      if (deviceInfo == null)
      {
        return;
      }

      // A disabled hot water state shows a dialog instead of sending a request; closeListener
      // keeps the user on this screen.
      if (TextUtils.equals(deviceInfo.getHotWater(), StatusValues.STATE_DISABLED) == true)
      {
        if (dialog == null)
        {
          dialog = new MessageDialog(NewHeatingActivity.this, LayoutRes.message_dialog, getString(StringRes.title), getString(StringRes.hot_water_disabled), closeListener);
          dialog.show();
        }
      }
      else
      {
        if (TextUtils.isEmpty(deviceInfo.getSubId()) == true)
        {
          sendRequest(ApiUrls.heatAllHotWaterControlCode, deviceInfo);
        }
        else
        {
          sendRequest(ApiUrls.heatHotWaterControlCode, deviceInfo);
        }
      }
    }

    @Override
    public void onToggleAction(DeviceInfo deviceInfo)
    {
      if (deviceInfo == null)
      {
        return;
      }

      if (TextUtils.isEmpty(deviceInfo.getSubId()) == true)
      {
        sendRequest(ApiUrls.heatAllPowerControlCode, deviceInfo);
      }
      else
      {
        sendRequest(ApiUrls.heatPowerControlCode, deviceInfo);
      }
    }

    // There is no group-wide temperature code, so a group entry sends the single-device code with
    // an empty sub id.
    @Override
    public void onSubmit(DeviceInfo deviceInfo)
    {
      if (deviceInfo == null)
      {
        return;
      }

      sendRequest(ApiUrls.heatTargetTempControlCode, deviceInfo);
    }
  };

  /**
   * Dismisses the dialog and clears the field before leaving, so a later error could show a new
   * dialog.
   */
  private View.OnClickListener backListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      dialog.dismiss();
      dialog = null;

      onBackPressed();
    }
  };
  /**
   * Dismisses the dialog without leaving the screen, used for notices the user can continue past.
   */
  private View.OnClickListener closeListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      dialog.dismiss();
      dialog = null;
    }
  };

  /**
   * Used only for the access-denied response.
   */
  private View.OnClickListener logoutListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      dialog.dismiss();
      dialog = null;

      MainApplication.logout(NewHeatingActivity.this);
    }
  };

  @Override
  public void onClick(View v)
  {
    // Only the back button is routed here; the list's buttons report through itemListener.
    int id = v.getId();

    if (id == ResourceIds.back_button)
    {
      onBackPressed();
    }
  }

  /**
   * The loading dialog and the adapter must exist before the first request, because onResponse
   * closes the one and fills the other.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(LayoutRes.activity_new_heating);

    AppUtils2.setupActivity(this);

    prefs = new HomeNetPrefs(this);

    loadingDialog = new LoadingDialog(NewHeatingActivity.this);

    setupViews();

    // Initial load. onResponse fills the adapter when the response arrives.
    sendRequest(ApiUrls.heatCallListCode, null);
  }

  void setupViews()
  {
    findViewById(ResourceIds.back_button).setOnClickListener(this);

    adapter = new TreeListAdapter(this, itemListener);
    recyclerView = (RecyclerView)findViewById(ResourceIds.recycler_view);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // With no item animator, replacing the whole node list on each reload does not run change
    // animations.
    recyclerView.setItemAnimator(null);
  }

  /**
   * Maps a request code to its arguments: the list code sends none, single-device codes send group
   * id, sub id and a value, and group-wide codes send group id and a value. deviceInfo must be
   * non-null for every code except the list code. An unmatched code sends nothing and produces no
   * response.
   */
  void sendRequest(String TAG, DeviceInfo deviceInfo)
  {
    if (TAG.equals(ApiUrls.heatCallListCode))
    {
      // A new NetworkCall is built for every request, with this activity as the response listener.
      ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, tag, TAG);
      networkCall.execute();
    }
    else if (TAG.equals(ApiUrls.heatPowerControlCode))
    {
      ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, tag, TAG);
      networkCall.execute(deviceInfo.getGroupId(), deviceInfo.getSubId(), deviceInfo.getHeating());
    }
    else if (TAG.equals(ApiUrls.heatHotWaterControlCode))
    {
      ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, tag, TAG);
      networkCall.execute(deviceInfo.getGroupId(), deviceInfo.getSubId(), deviceInfo.getHotWater());
    }
    else if (TAG.equals(ApiUrls.heatGoOutControlCode))
    {
      ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, tag, TAG);
      networkCall.execute(deviceInfo.getGroupId(), deviceInfo.getSubId(), deviceInfo.getMode());
    }
    else if (TAG.equals(ApiUrls.heatReservationControlCode))
    {
      ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, tag, TAG);
      // Reservation control sends an empty value rather than a field of the DeviceInfo.
      networkCall.execute(deviceInfo.getGroupId(), deviceInfo.getSubId(), "");
    }
    else if (TAG.equals(ApiUrls.heatTargetTempControlCode))
    {
      ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, tag, TAG);
      // The target temperature is sent from getSettingTemp, which the SettingTemp status fills
      // when the list is parsed.
      networkCall.execute(deviceInfo.getGroupId(), deviceInfo.getSubId(), deviceInfo.getSettingTemp());
    }
    else if (TAG.equals(ApiUrls.heatAllPowerControlCode))
    {
      ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, tag, TAG);
      // Group-wide power sends the header's derived heating summary, so a group that shows ON
      // sends ON as its current state.
      networkCall.execute(deviceInfo.getGroupId(), deviceInfo.getHeating());
    }
    else if (TAG.equals(ApiUrls.heatAllHotWaterControlCode))
    {
      ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, tag, TAG);
      // Group-wide hot water sends the derived hot water summary, which onFavoriteAction blocks
      // when it is DISABLED.
      networkCall.execute(deviceInfo.getGroupId(), deviceInfo.getHotWater());
    }
    else if (TAG.equals(ApiUrls.heatAllGoOutControlCode))
    {
      ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, tag, TAG);
      // Group-wide mode sends the summary built from the devices' Mode values.
      networkCall.execute(deviceInfo.getGroupId(), deviceInfo.getMode());
    }
  }
}
