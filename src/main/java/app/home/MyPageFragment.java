/*
 * Builds the my-page menu. onCreateView finds five menu rows, loads config, shows the push setting
 * row only for a pushUse of "Y" and makes this fragment the click listener. onClick maps the view
 * id to one of five activities and turns off the tapped row before starting it. onResume turns all
 * five rows back on. Together they form a tap-to-resume guard against opening a screen twice.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.network.AppConfig;
import app.network.AppUtils2;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import com.kd.One.Login.AgreeActivity;
import com.kd.One.MyPage.NewInformationActivity;
import com.kd.One.MyPage.NewPushSettingActivity;
import com.kd.One.MyPage.NewUserInfoChangeActivity;
import com.kd.One.MyPage.NewVersionCheckActivity;

public class MyPageFragment extends Fragment implements View.OnClickListener {
    /**
     * The rows are kept as fields so that onClick and onResume can switch their enabled state
     * after onCreateView returns.
     */
    private LinearLayout userInfoItem;
    private LinearLayout pushSettingItem;
    private LinearLayout versionItem;
    private LinearLayout informationItem;
    private LinearLayout agreeItem;
    private String fragmentName = "NewMyPageFragment";


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View _layout =
                inflater.inflate(LayoutRes.MY_PAGE_FRAGMENT, container, false);

        // Each result is assigned to a LinearLayout field, so a view of another type under these
        // ids fails with ClassCastException.
        userInfoItem = _layout.findViewById(ResourceIds.userInfoChangeMenu);
        pushSettingItem = _layout.findViewById(ResourceIds.pushSettingMenu);
        versionItem = _layout.findViewById(ResourceIds.versionCheckMenu);
        informationItem = _layout.findViewById(ResourceIds.informationMenu);
        agreeItem = _layout.findViewById(ResourceIds.agreeMenu);
        AppUtils2.loadConfig(getActivity());
        // Only the exact, case-sensitive string "Y" shows the item; a null pushUse hides it.
        // It is checked after loadConfig runs above, so the loaded value decides this result.
        if ("Y".equals(AppConfig.pushUse)) {
            pushSettingItem.setVisibility(View.VISIBLE);
        } else {
            pushSettingItem.setVisibility(View.GONE);
        }
        // Listeners are attached whatever the visibility is. A push row left GONE cannot be
        // tapped, so its listener has no effect while it is hidden.
        userInfoItem.setOnClickListener(this);
        pushSettingItem.setOnClickListener(this);
        versionItem.setOnClickListener(this);
        informationItem.setOnClickListener(this);
        agreeItem.setOnClickListener(this);

        return _layout;
    }

    // Each item is disabled while its screen opens and enabled again in onResume
    @Override public void onClick(View v) {
        // Disabling the tapped item first blocks repeat taps from opening its screen twice until
        // onResume runs. An unknown id does nothing.
        int id = v.getId();
        // Each branch assigns the intent and starts it. An id outside the five leaves it
        // unassigned.
        Intent intent;
        if (id == ResourceIds.userInfoChangeMenu) {
            userInfoItem.setEnabled(false);
            intent = new Intent(getActivity(), NewUserInfoChangeActivity.class);
            startActivity(intent);
        }
        else if (id == ResourceIds.pushSettingMenu) {
            pushSettingItem.setEnabled(false);
            intent = new Intent(getActivity(), NewPushSettingActivity.class);
            startActivity(intent);
        }
        else if (id == ResourceIds.versionCheckMenu) {
            versionItem.setEnabled(false);
            intent = new Intent(getActivity(), NewVersionCheckActivity.class);
            startActivity(intent);
        }
        else if (id == ResourceIds.informationMenu) {
            informationItem.setEnabled(false);
            intent = new Intent(getActivity(), NewInformationActivity.class);
            startActivity(intent);
        }
        else if (id == ResourceIds.agreeMenu) {
            agreeItem.setEnabled(false);
            intent = new Intent(getActivity(), AgreeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * This also runs on first display, after onCreateView, so every row starts enabled. On return
     * from any opened screen it re-enables all five rows, not only the one that was tapped.
     */
    @Override public void onResume() {
        super.onResume();
        userInfoItem.setEnabled(true);
        pushSettingItem.setEnabled(true);
        versionItem.setEnabled(true);
        informationItem.setEnabled(true);
        agreeItem.setEnabled(true);
    }
}
