/*
 * Holds the signed-in household's configuration in process-wide static fields and answers feature
 * questions from them. loadAccountInfo fills almost every field from the login response JSON and
 * saves tokens and ids through HomeNetPrefs. The query methods (isSupportedDevice,
 * isAllResourcesSet, hasActiveCall) only read those fields, so they return the field defaults
 * until a load has run. loadCallInfo and setGuardInfo each handle their own block of a response.
 * The fields are plain statics with no locking, so readers see whatever the last load wrote.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import dialog.MessageDialog;
import app.resources.LayoutRes;
import app.resources.StringRes;

import com.kd.One.Common.CallInfo;
import com.kd.One.Login.LoginActivity;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppConfig {

    public static String dong;
    public static String community;
    public static String ho = null;
    public static String complex;
    public static String complexName;
    /**
     * Placeholder shown until loadAccountInfo replaces it with Info.User_Nm.
     */
    public static String userNm = "***";
    public static String smartPhone = "***";
    public static String publicIp;
    public static String pushUse;
    public static String communityUrl;
    /**
     * Starts true and is overwritten from HomeNetPrefs.isNotUseWallpad during loadAccountInfo;
     * that method also returns true when the preference was never stored.
     */
    public static boolean notUseWallpad = true;
    /**
     * Set by loadAccountInfo whenever the response has a Sip object; hasActiveCall counts any
     * non-null value as an available call path.
     */
    public static SipAccountInfo callServer;
    /**
     * JSON keys used by the parsing code: loadCallInfo reads callServerInfoKey, and
     * loadAccountInfo reads the other two from the install Info block.
     */
    public static String callServerInfoKey =   "Call_Server_Info";
    public static String entranceHistoryKey =  "Entrance_History";
    public static String extAirInfoKey =       "Ext_Air_Info";
    /**
     * Energy flags from the Ems block; isAllResourcesSet compares them with
     * CommonUtils.emsUseValue.
     */
    public static String electricity;
    public static String gas;
    public static String water;
    public static String hotWater;
    public static String heating;
    public static String cooling;
    public static String manageFee;
    public static String elecCharge;
    public static String entranceHistory;
    public static String freeBoard;
    public static String vote;
    public static String repair;
    public static String extAirInfo;
    public static String parcel;
    public static String parkLocation;
    public static String notice;
    public static String parking;
    public static String emergency;
    /**
     * Device flags from the install Device block; isSupportedDevice compares several of them with
     * CommonUtils.deviceUseValue.
     */
    public static String doorLock;
    public static String elevator;
    public static String light;
    public static String zigbeeStandByPower;
    public static String ventilator;
    public static String gasValve;
    public static String heater;
    public static String aircon;
    public static String curtain;
    public static String batchBreak;
    public static String remote;
    public static String standByPower;
    public static String induction;
    public static String remoteMeterTargetInfo;
    public static String hybrid;
    public static String kWeatherUse;
    public static String envSensor;
    public static String tacLight;
    public static String envDetectSensor;

    public static String modeWeekly;
    /**
     * loadAccountInfo saves both tokens trimmed into HomeNetPrefs, while these statics keep the
     * text exactly as the server sent it.
     */
    public static String accessToken;
    public static String refreshToken;
    public static String visitor;
    /**
     * Parsed by loadCallInfo; it keeps its previous value when parsing fails.
     */
    public static CallInfo callInfo;
    public static String clearCode;

    /** The home tiles' flags, derived from the device flags above by AppUtils2.loadDeviceSettings. */
    public static String lightUse = "", gasUse = "", inductionUse = "", hybridUse = "", batchControlUse = "",
            tacLightUse = "", ventilatorUse = "", coolingUse = "", heatingUse = "", standbyPowerUse = "",
            powerSocketUse = "", elevatorUse = "", doorlockUse = "", airInfoUse = "", environmentDetectUse = "",
            environmentSensorUse = "", communityUse = "";

    public static boolean isSupportedDevice(String devCode) {

        // devCode must not be null, because a switch on a null String throws NullPointerException.
        boolean ret = true;
        // Device codes not listed here are always supported. A listed code is supported only when
        // its configured value equals CommonUtils.deviceUseValue. Codes shared by several
        // devices need only one match.
        switch (devCode) {
            // Elevator 표시
            case "1902": {
                ret = TextUtils.equals(AppConfig.elevator, CommonUtils.deviceUseValue);
                break;
            }

            // 가스밸브, 조리기기 표시
            case "1402": {
                // For example, with gasValve unset but induction equal to deviceUseValue the
                // result is still true.
                if (TextUtils.equals(AppConfig.gasValve, CommonUtils.deviceUseValue) ||
                        TextUtils.equals(AppConfig.induction, CommonUtils.deviceUseValue) ||
                        TextUtils.equals(AppConfig.hybrid, CommonUtils.deviceUseValue)) {
                    ret = true;
                } else {
                    ret = false;
                }
                break;
            }

            // light 표시
            case "1401": {
                ret = TextUtils.equals(AppConfig.light, CommonUtils.deviceUseValue);
                break;
            }

            // 환풍기, 조명타이머 표시
            case "140B": {

                if (TextUtils.equals(AppConfig.ventilator, CommonUtils.deviceUseValue) ||
                        TextUtils.equals(AppConfig.tacLight, CommonUtils.deviceUseValue)) {
                    ret = true;
                } else {
                    ret = false;
                }
                break;
            }

            // 보일러 표시
            case "140C": {
                ret = TextUtils.equals(AppConfig.heater, CommonUtils.deviceUseValue);
                break;
            }

            // 에어컨 표시
            case "1423": {
                ret = TextUtils.equals(AppConfig.aircon, CommonUtils.deviceUseValue);
                break;
            }
        }

        return ret;
    }

    public static boolean isUpdateRequired(JSONObject json) {

        // No JSON, or no App_Version_Nm_Update value, means no update is required.
        if(json == null) {
            return false;
        }

        String ret = CommonUtils.getJsonString(json, "App_Version_Nm_Update");
        if(TextUtils.isEmpty(ret)) {
            return false;
        }

        // Versions are compared by deleting the dots and reading the digits as one integer. The
        // built-in "4.14.04" becomes 41404, so a server value "4.14.05" (41405) requires an update
        // and "4.14.04" does not.
        int currentVersion = Integer.parseInt("4.14.04".replace(".", ""));
        int serverVersion = 0;
        // A server value that cannot be parsed leaves serverVersion at 0, which is below 41404, so
        // no update is forced.
        try {
            serverVersion = Integer.parseInt(ret.replace(".", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentVersion < serverVersion;
    }

    public static boolean isAllResourcesSet() {
        // True only when all six energy flags equal CommonUtils.emsUseValue; a single flag that
        // differs makes the whole result false.
        return TextUtils.equals(AppConfig.electricity, CommonUtils.emsUseValue) &&
                TextUtils.equals(AppConfig.gas,         CommonUtils.emsUseValue) &&
                TextUtils.equals(AppConfig.water,       CommonUtils.emsUseValue) &&
                TextUtils.equals(AppConfig.hotWater,    CommonUtils.emsUseValue) &&
                TextUtils.equals(AppConfig.heating,     CommonUtils.emsUseValue) &&
                TextUtils.equals(AppConfig.cooling,     CommonUtils.emsUseValue);
    }

    public static boolean hasActiveCall() {
        return isNavienCall() || callServer != null;
    }

    public static boolean isNavienCall() {

        if(callInfo!=null && callInfo.isNavienCall()) {
            return true;
        }
        return false;
    }

    public static void loadCallInfo(Gson gson, JSONObject jobj) {
        // A null jobj or malformed JSON text ends in the catch and is only logged, leaving
        // callInfo unchanged. A null gson or empty text also leaves it unchanged.
        try {
            if (jobj.has(callServerInfoKey)) {
                String str = jobj.getString(callServerInfoKey);
                if (gson != null && !TextUtils.isEmpty(str)) {
                    callInfo = (CallInfo) gson.fromJson(str, CallInfo.class);
                }
            }
        } catch (Exception ex) {
            Logger.logError("loadCallInfo error:" + ex.getMessage());
        }
    }

    private static void setIfEmpty(HomeNetPrefs preferences, String prefKey, JSONObject jobj, String jsonKey) {
        //빈값일 때만 저장.
        String userId = preferences.getDecrypted(prefKey);
        // The server value is stored encrypted. An empty server value writes nothing, so the
        // stored entry stays empty.
        if (TextUtils.isEmpty(userId)) {
            userId = CommonUtils.getJsonString(jobj, jsonKey);
            if (!TextUtils.isEmpty(userId)) {
                preferences.putEncryptedString(prefKey, userId);
            }
        }
    }

    public static boolean loadAccountInfo(Context context, JSONObject jsonObject, HomeNetPrefs preferences) {

        // Every failure below, including the guard exceptions thrown on purpose, goes to the
        // single catch, which shows the error dialog and makes the method return false. Fields
        // assigned before the failure keep their new values.
        try {

            JSONArray jResources = null;
            if (jsonObject.has("Resources")) {
                jResources = jsonObject.getJSONArray("Resources");
            }

            // Resources must be present with at least one element; otherwise this line throws and
            // the method goes to the error dialog.
            JSONObject resource = jResources.getJSONObject(0);

            JSONObject info = null;
            if (resource.has("Info")) {
                info = resource.getJSONObject("Info");
            }

            JSONObject sip = null;
            if (resource.has("Sip")) {
                sip = resource.getJSONObject("Sip");
            }

            JSONObject oauth = null;
            if (resource.has("Oauth")) {
                oauth = resource.getJSONObject("Oauth");
            }

            JSONObject installInfo = null;

            if (jsonObject.has("Install_Info_Configure")) {
                // Install_Info_Configure is required in the same way: its first element supplies
                // the Ems, Device, Info, K_Weather and Setup blocks read below.
                installInfo = (JSONObject) jsonObject.getJSONArray("Install_Info_Configure").get(0);
            }

            JSONObject ems = null;
            if (installInfo.has("Ems")) {
                ems = installInfo.getJSONObject("Ems");
            }

            JSONObject device = null;
            if (installInfo.has("Device")) {
                device = installInfo.getJSONObject("Device");
            }

            JSONObject info_configure = null;
            if (installInfo.has("Info")) {
                info_configure = installInfo.getJSONObject("Info");
            }

            JSONObject k_weather = null;
            if (installInfo.has("K_Weather")) {
                k_weather = installInfo.getJSONObject("K_Weather");
            }

            JSONObject setup = null;
            if (installInfo.has("Setup")) {
                setup = installInfo.getJSONObject("Setup");
            }

            // The stored complex name replaces the static field only when it is non-empty; the
            // response is not read for it here.
            String cpn = preferences.getDecrypted("complexName");
            if (!TextUtils.isEmpty(cpn)) {
                complexName = cpn;
            }

            accessToken = CommonUtils.getJsonString(oauth, "Access_Token");
            // An empty token stops the load, and this exception message is added to the dialog
            // text. Non-empty tokens are stored trimmed.
            if (!preferences.setAccessToken(accessToken)) {
                throw new Exception("AccessToken is invalid");
            }

            refreshToken = CommonUtils.getJsonString(oauth, "Refresh_Token");
            if (!preferences.setRefreshToken(refreshToken)) {
                throw new Exception("RefreshToken is invalid");
            }

            // Falls back to the plain-text "complex" preference when the response lacks it; when
            // both are empty, loading fails.
            complex = CommonUtils.getJsonString(info, "Complex");
            if (TextUtils.isEmpty(complex)) {
                complex = preferences.getString("complex");
            }
            if (TextUtils.isEmpty(complex)) {
                throw new Exception("Complex is invalid");
            }

            setIfEmpty(preferences, "userId", info, "User_Id");
            userNm = CommonUtils.getJsonString(info, "User_Nm");
            smartPhone = CommonUtils.getJsonString(info, "Smart_Phone");
            dong = CommonUtils.getJsonString(info, "Dong");
            AppConfig.ho = CommonUtils.getJsonString(info, "Ho");
            publicIp = CommonUtils.getJsonString(info, "Public_Ip");
            pushUse = CommonUtils.getJsonString(info, "Push_Use");
            communityUrl = CommonUtils.getJsonString(info, "Community_URL");

            if(sip!=null) {
                // A new SipAccountInfo is built on each load and replaces any previous callServer.
                // Without a Sip block the previous callServer stays.
                SipAccountInfo sipInfo = new SipAccountInfo();
                sipInfo.setCallIp(CommonUtils.getJsonString(sip, "Call_Ip"));
                sipInfo.setCallPort(CommonUtils.getJsonString(sip, "Call_Port"));
                sipInfo.setLocalCallIp(CommonUtils.getJsonString(sip, "Local_Call_Ip"));
                sipInfo.setLocalCallPort(CommonUtils.getJsonString(sip, "Local_Call_Port"));
                sipInfo.setSecondaryPort(CommonUtils.getJsonString(sip, "Local_Call_Port"));
                callServer = sipInfo;
            }

            electricity = CommonUtils.getJsonString(ems, "Electricity");
            gas         = CommonUtils.getJsonString(ems, "Gas");
            water       = CommonUtils.getJsonString(ems, "Water");
            hotWater    = CommonUtils.getJsonString(ems, "Hot_Water");
            heating     = CommonUtils.getJsonString(ems, "Heating");
            cooling     = CommonUtils.getJsonString(ems, "Cooling");

            visitor             = CommonUtils.getJsonString(info_configure, "Visitor");
            entranceHistory     = CommonUtils.getJsonString(info_configure, entranceHistoryKey);
            notice              = CommonUtils.getJsonString(info_configure, "Notice");
            manageFee           = CommonUtils.getJsonString(info_configure, "Manage_Fee");
            freeBoard           = CommonUtils.getJsonString(info_configure, "Free_Board");
            vote                = CommonUtils.getJsonString(info_configure, "Vote");
            repair              = CommonUtils.getJsonString(info_configure, "Repair");
            remoteMeterTargetInfo = CommonUtils.getJsonString(info_configure, "Remote_Meter_Target_Info");

            parcel              = CommonUtils.getJsonString(info_configure, "Parcel");
            parking             = CommonUtils.getJsonString(info_configure, "Parking");
            emergency           = CommonUtils.getJsonString(info_configure, "Emergency");
            parkLocation        = CommonUtils.getJsonString(info_configure, "Park_Location");
            elecCharge          = CommonUtils.getJsonString(info_configure, "Elec_Charge");
            community           = CommonUtils.getJsonString(info_configure, "Community");
            extAirInfo          = CommonUtils.getJsonString(info_configure, extAirInfoKey);

            doorLock            = CommonUtils.getJsonString(device, "Door_Lock");
            elevator            = CommonUtils.getJsonString(device, "Elevator");
            light               = CommonUtils.getJsonString(device, "Light");
            ventilator          = CommonUtils.getJsonString(device, "Ventilator");
            gasValve            = CommonUtils.getJsonString(device, "Gas_Valve");
            heater              = CommonUtils.getJsonString(device, "Heater");
            aircon              = CommonUtils.getJsonString(device, "Aircon");
            curtain             = CommonUtils.getJsonString(device, "Curtain");
            batchBreak          = CommonUtils.getJsonString(device, "Batch_Break");
            remote              = CommonUtils.getJsonString(device, "Remote");
            standByPower        = CommonUtils.getJsonString(device, "Stand_By_Power");
            induction           = CommonUtils.getJsonString(device, "Induction");
            hybrid              = CommonUtils.getJsonString(device, "Hybrid");
            // kWeatherUse is the only flag read from the K_Weather block, even though it sits
            // among the device flags.
            kWeatherUse         = CommonUtils.getJsonString(k_weather, "K_Weather_Use");
            envSensor           = CommonUtils.getJsonString(device, "Env_Sensor");
            envDetectSensor     = CommonUtils.getJsonString(device, "Env_Detect_Sensor");
            tacLight            = CommonUtils.getJsonString(device, "Tac_Light");
            zigbeeStandByPower  = CommonUtils.getJsonString(device, "Zigbee_Stand_By_Power");

            modeWeekly          = CommonUtils.getJsonString(setup, "ModeWeekly");
            // Taken from stored preferences, not from the response.
            AppConfig.notUseWallpad = preferences.isNotUseWallpad();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The dialog shows the generic login-error text followed by the exception message.
            // Stored credentials are cleared and the login screen is started only when the user
            // confirms.
            MessageDialog confirmDialog = new MessageDialog(context, LayoutRes.dialog_confirm, context.getString(StringRes.dialog_title), context.getString(StringRes.login_info_error) + "\n" + ex.getMessage(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clearLogin removes the user id, password and check value and sets
                    // loginStatus to 0; the stored tokens stay.
                    preferences.clearLogin();
                    Intent intent = new Intent(context, LoginActivity.class);
                    // NEW_TASK lets the activity start even when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            confirmDialog.show();
        }
        return false;
    }

    public static void setGuardInfo(Context context, Gson gson, JSONObject jobj) {

        try {
            // The Guards array is stored as raw JSON text, unencrypted, under the same key in the
            // homenet preferences. A response without the key leaves the stored value untouched.
            if (jobj.has("Guards")) {
                JSONArray jArr = jobj.getJSONArray("Guards");
                String str = jArr.toString();
                HomeNetPrefs preferences = new HomeNetPrefs(context);
                preferences.putString("Guards", str);
            }
        } catch (Exception ex) {
            Logger.logError("setGuardInfo error:" + ex.getMessage());
        }
    }
}
