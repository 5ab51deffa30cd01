/*
 * Builds the home menu screen. onCreateView inflates the layout and finds thirteen menu items,
 * sends their clicks to this fragment, and loads configuration through AppUtils2. It then hides
 * every item whose AppConfig value differs from AppUtils2.currentService and tags every item with
 * true. When AppConfig.notUseWallpad is false, disableItem clears the tag on eight of the items
 * and dims them. onClick reads that tag to decide between the feature-unavailable notice and
 * starting the activity matched to the view id. A separate button opens ExoplayerMainActivity
 * directly.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.network.AppConfig;
import app.network.AppUtils2;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import com.kd.One.Info.DoorInOutHistoryActivity;
import com.kd.One.Info.ECarChargingActivity;
import com.kd.One.Info.NewBoardActivity;
import com.kd.One.Info.NewCarActivity;
import com.kd.One.Info.NewDeliveryActivity;
import com.kd.One.Info.NewEnergyActivity;
import com.kd.One.Info.NewGoOutActivity;
import com.kd.One.Info.NewManageMoneyActivity;
import com.kd.One.Info.NewNoticeActivity;
import com.kd.One.Info.NewParkLocationActivity;
import com.kd.One.Info.NewRepairActivity;
import com.kd.One.Info.NewVisitorActivity;
import com.kd.One.Info.NewVoteActivity;
import com.kd.One.naviencall.exoplayer.ExoplayerMainActivity;

public class HomeFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Each field is a click target, and its tag also serves as a usable flag: onClick treats a
     * non-null tag as usable and a null tag as disabled.
     */
    private ViewGroup noticeItem, goOutItem, visitorItem, doorHistoryItem, carItem, deliveryItem, voteItem,
            parkLocationItem, repairItem, manageManageMoneyItemPlaceholder, boardItem, energyItem,
            eCarChargingItem;
    private String fragmentName = "NewAlarmFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View _layout =
                inflater.inflate(LayoutRes.HOME_FRAGMENT, container, false);
        noticeItem = _layout.findViewById(ResourceIds.noticeMenu);
        goOutItem = _layout.findViewById(ResourceIds.goOutMenu);
        visitorItem = _layout.findViewById(ResourceIds.visitorMenu);
        doorHistoryItem = _layout.findViewById(ResourceIds.doorHistoryMenu);
        carItem = _layout.findViewById(ResourceIds.carMenu);
        deliveryItem = _layout.findViewById(ResourceIds.deliveryMenu);
        voteItem = _layout.findViewById(ResourceIds.voteMenu);
        parkLocationItem = _layout.findViewById(ResourceIds.parkLocationMenu);
        repairItem = _layout.findViewById(ResourceIds.repairMenu);
        manageManageMoneyItemPlaceholder = _layout.findViewById(ResourceIds.manageMoneyMenu);
        boardItem = _layout.findViewById(ResourceIds.boardMenu);
        energyItem = _layout.findViewById(ResourceIds.energyMenu);
        eCarChargingItem = _layout.findViewById(ResourceIds.eCarChargingMenu);

        HomeFragment2 fragment = this;
        // The exoplayer button gets its own listener rather than onClick, so no tag check applies
        // to it and disableItem never touches it.
        _layout.findViewById(ResourceIds.exoplayerButton)
                .setOnClickListener(v -> fragment.openExoplayer(v));

        // All thirteen items share this fragment as their listener, and onClick tells them apart
        // by view id.
        noticeItem.setOnClickListener(this);
        goOutItem.setOnClickListener(this);
        visitorItem.setOnClickListener(this);
        doorHistoryItem.setOnClickListener(this);
        carItem.setOnClickListener(this);
        deliveryItem.setOnClickListener(this);
        voteItem.setOnClickListener(this);
        parkLocationItem.setOnClickListener(this);
        repairItem.setOnClickListener(this);
        manageManageMoneyItemPlaceholder.setOnClickListener(this);
        boardItem.setOnClickListener(this);
        energyItem.setOnClickListener(this);
        eCarChargingItem.setOnClickListener(this);

        // This call comes before the checks below, which read AppConfig values and
        // AppUtils2.currentService.
        AppUtils2.loadConfig(getActivity());

        // Each check keeps an item visible only when its AppConfig value equals
        // AppUtils2.currentService exactly. For example, the notice item stays only when
        // AppConfig.notice equals it. These checks call equals on the AppConfig value, so a null
        // value there throws NullPointerException.
        if (!AppConfig.notice.equals(AppUtils2.currentService)) {
            noticeItem.setVisibility(View.GONE);
        }
        if (!AppConfig.emergency.equals(AppUtils2.currentService)) {
            goOutItem.setVisibility(View.GONE);
        }
        if (!AppConfig.visitor.equals(AppUtils2.currentService)) {
            visitorItem.setVisibility(View.GONE);
        }
        // TextUtils.equals accepts null on either side and counts two nulls as equal, so this
        // check does not throw on a null AppConfig.entranceHistory.
        if (!TextUtils.equals(AppConfig.entranceHistory, AppUtils2.currentService)) {
            doorHistoryItem.setVisibility(View.GONE);
        }
        if (!AppConfig.parking.equals(AppUtils2.currentService)) {
            carItem.setVisibility(View.GONE);
        }
        if (!AppConfig.parcel.equals(AppUtils2.currentService)) {
            deliveryItem.setVisibility(View.GONE);
        }
        if (!AppConfig.vote.equals(AppUtils2.currentService)) {
            voteItem.setVisibility(View.GONE);
        }
        if (!AppConfig.parkLocation.equals(AppUtils2.currentService)) {
            parkLocationItem.setVisibility(View.GONE);
        }
        if (!AppConfig.repair.equals(AppUtils2.currentService)) {
            repairItem.setVisibility(View.GONE);
        }
        if (!AppConfig.manageFee.equals(AppUtils2.currentService)) {
            manageManageMoneyItemPlaceholder.setVisibility(View.GONE);
        }
        if (!AppConfig.freeBoard.equals(AppUtils2.currentService)) {
            boardItem.setVisibility(View.GONE);
        }
        if (!AppConfig.remoteMeterTargetInfo.equals(AppUtils2.currentService)) {
            energyItem.setVisibility(View.GONE);
        }
        if (!AppConfig.elecCharge.equals(AppUtils2.currentService)) {
            eCarChargingItem.setVisibility(View.GONE);
        }

        // Tags are set even on items hidden above, because visibility and the usable flag are set
        // independently of each other.
        noticeItem.setTag(true);
        goOutItem.setTag(true);
        visitorItem.setTag(true);
        doorHistoryItem.setTag(true);
        carItem.setTag(true);
        deliveryItem.setTag(true);
        voteItem.setTag(true);
        parkLocationItem.setTag(true);
        repairItem.setTag(true);
        manageManageMoneyItemPlaceholder.setTag(true);
        boardItem.setTag(true);
        energyItem.setTag(true);
        eCarChargingItem.setTag(true);
        // When notUseWallpad is false, the eight items listed below lose their tag. Notice, vote,
        // repair, the management fee item and board stay usable.
        if (!AppConfig.notUseWallpad) {
            disableItem(goOutItem);
            disableItem(visitorItem);
            disableItem(doorHistoryItem);
            disableItem(carItem);
            disableItem(deliveryItem);
            disableItem(parkLocationItem);
            disableItem(energyItem);
            disableItem(eCarChargingItem);
        }
        return _layout;
    }

    private void openExoplayer(View v) {
        startActivity(new Intent(getActivity(),
                ExoplayerMainActivity.class));
    }

    // Marks the item as unavailable: a null tag makes onClick show a message instead of opening it
    private void disableItem(ViewGroup item) {
        if (item == null) {
            return;
        }

        item.setTag(null);
        // Both marks are looked up among the item's descendants. INVISIBLE keeps the enabled
        // mark's space in the layout, so the row does not shift when the disabled mark shows.
        item.findViewById(ResourceIds.disabledMark).setVisibility(View.VISIBLE);
        item.findViewById(ResourceIds.enabledMark).setVisibility(View.INVISIBLE);
        // Only direct children that are LinearLayouts fade to 30% opacity. Other direct children
        // keep their alpha.
        for (int i = 0, count = item.getChildCount(); i < count; ++i) {
            View child = item.getChildAt(i);
            if (child instanceof LinearLayout) {
                child.setAlpha(0.3f);
            }
        }
    }

    @Override public void onClick(View v) {
        // A null tag means disableItem ran on this view, so the unavailable notice is shown and
        // nothing opens.
        if (v.getTag() == null) {
            AppUtils2.showFeatureUnavailable(getContext());
            return;
        }

        // The intent stays null when the id matches no branch, and in that case nothing starts.
        Intent intent = null;
        int id = v.getId();
        if (id == ResourceIds.noticeMenu) {
            intent = new Intent(getActivity(), NewNoticeActivity.class);
        }
        else if (id == ResourceIds.goOutMenu) {
            intent = new Intent(getActivity(), NewGoOutActivity.class);
        }
        else if (id == ResourceIds.visitorMenu) {
            intent = new Intent(getActivity(), NewVisitorActivity.class);
        }
        else if (id == ResourceIds.doorHistoryMenu) {
            intent = new Intent(getActivity(), DoorInOutHistoryActivity.class);
        }
        else if (id == ResourceIds.carMenu) {
            intent = new Intent(getActivity(), NewCarActivity.class);
        }
        else if (id == ResourceIds.deliveryMenu) {
            intent = new Intent(getActivity(), NewDeliveryActivity.class);
        }
        else if (id == ResourceIds.voteMenu) {
            intent = new Intent(getActivity(), NewVoteActivity.class);
        }
        else if (id == ResourceIds.parkLocationMenu) {
            intent = new Intent(getActivity(), NewParkLocationActivity.class);
        }
        else if (id == ResourceIds.repairMenu) {
            intent = new Intent(getActivity(), NewRepairActivity.class);
        }
        else if (id == ResourceIds.manageMoneyMenu) {
            intent = new Intent(getActivity(), NewManageMoneyActivity.class);
        }
        else if (id == ResourceIds.boardMenu) {
            intent = new Intent(getActivity(), NewBoardActivity.class);
        }
        else if (id == ResourceIds.energyMenu) {
            intent = new Intent(getActivity(), NewEnergyActivity.class);
        }
        else if (id == ResourceIds.eCarChargingMenu) {
            intent = new Intent(getActivity(), ECarChargingActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }
}
