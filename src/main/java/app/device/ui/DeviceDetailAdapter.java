/*
 * Shows a device's detail list in a RecyclerView, optionally grouped under switchable header rows.
 * The constructor walks deviceList.details once, builds one DeviceInfo header per group key and
 * records the adapter position of each header, so headers and headerPositions share an index.
 * getItemCount, getItemViewType and findDataIndex use those two lists to translate between adapter
 * positions and detail indexes. Tapping a header or item switch writes new status strings straight
 * into the shared DeviceDetail objects, and the Handler then schedules the redraws. Device type
 * "140B" groups by groupId plus subId and collapses rows of switched-off headers; "1402" shows
 * details with no header rows.
 */
package app.device.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import app.device.mode.DeviceDetail;
import app.device.mode.DeviceInfo;
import app.device.mode.DeviceType;

import app.network.DebugLog;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import util.DeviceIcons;

/**
 * Abstract only for onRowClick, which a subclass implements to react to a tap on an item row;
 * because the raw Adapter type is used, holders are cast in onBindViewHolder.
 */
public abstract class DeviceDetailAdapter extends RecyclerView.Adapter {
    // Adapter positions at which header rows are shown
    public ArrayList headerPositions = new ArrayList();

    /**
     * One DeviceInfo per group key, in first-appearance order; entry i describes the header shown
     * at headerPositions.get(i), and both the header click handler and updateHeaderState rely on
     * that pairing.
     */
    public ArrayList headers;

    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder.
     */
    public final int headerViewType = 0;
    public final int itemViewType = 1;
    /**
     * Source of every row; its details list is read by index on each bind, and the switch handlers
     * change its DeviceDetail objects in place.
     */
    public DeviceType deviceList;
    /**
     * When true (type "140B"), groups are keyed by groupId and subId, and item rows follow their
     * header's on/off state.
     */
    private boolean compositeKey;
    /**
     * When true (type "1402"), header positions are still recorded but ignored: no header rows are
     * counted or shown, and adapter positions equal detail indexes.
     */
    private boolean flatList;
    /**
     * Used to defer notifyItemChanged and notifyDataSetChanged until after the current click
     * callback has returned.
     */
    private Handler handler;

    public DeviceDetailAdapter(DeviceType DeviceList, Handler handler) {
        headers = new ArrayList();

        this.deviceList = DeviceList;
        this.handler = handler;

        // Both flags are reset first, so any device type other than the two checked below gets
        // plain grouping by groupId with its headers shown.
        setCompositeKey(false);
        setFlatList(false);

        // Type codes are compared as strings; TextUtils.equals also accepts a null deviceType
        // without throwing.
        if (TextUtils.equals(deviceList.deviceType, "140B")) {
            setCompositeKey(true);
        } else if (TextUtils.equals(deviceList.deviceType, "1402")) {
            setFlatList(true);
        }

        LinkedHashMap<String, DeviceInfo> headerMap = new LinkedHashMap<>();

        // Details are visited in list order; each status must be non-null because equals is called
        // on it.
        for (int i = 0; i < DeviceList.details.size(); i++) {
            DeviceDetail data = (DeviceDetail) DeviceList.details.get(i);
            DebugLog.log("Device_Detail_List[" + i + "] : groupId:" + data.groupId + ", subId:" + data.subId + ", Device_Remark:" + data.remark);
            // Example: groupId "3" and subId "1" give key "3_1" for composite lists and "3"
            // otherwise, so under "140B" details sharing a groupId but differing in subId get
            // separate headers.
            String _key = isCompositeKey() ? (data.groupId + "_" + data.subId) : data.groupId;
            boolean _checked = data.status.equals("On");

            if (!headerMap.containsKey(_key)) {
                // A header row is inserted before the first detail of each group
                headerPositions.add(i + headerMap.size());

                DeviceInfo _headerData = new DeviceInfo();
                _headerData.populate(DeviceList, data);

                // The header starts from the first detail's on/off state, and the else branch only
                // ever turns it on, so a header ends enabled exactly when at least one detail of
                // its group is "On", whatever its statusType.
                _headerData.enabled = _checked;

                headerMap.put(_key, _headerData);
            }
            else {
                if (_checked) {
                    DeviceInfo _headerData = headerMap.get(_key);
                    if (_headerData != null) {
                        _headerData.enabled = _checked;
                    }
                }
            }
        }

        // The header list is rebuilt from the map's values on every construction, in the order the
        // groups first appear, which is the order of headerPositions.
        headers.clear();
        if (headerMap.size() > 0) {
            Collection<DeviceInfo> headerValues = headerMap.values();
            headers.addAll(headerValues);
        }
    }

    private boolean isCompositeKey() {
        return compositeKey;
    }

    /**
     * Recomputes one header's switch after an item toggle. It takes the first header with a
     * matching groupId, sets it enabled when any detail of that group with the same statusType is
     * "On", and schedules a redraw of that header's row; unlike the constructor, only details of
     * the toggled statusType count.
     */
    private void updateHeaderState(String _groupId, String _subId, String _statusType) {
        int _headerIndex = -1;
        for (int i = 0; i < headers.size(); i++) {
            DeviceInfo _headerItem = (DeviceInfo) headers.get(i);
            if (_groupId.equals(_headerItem.groupId)) {
                _headerIndex = i;
                break;
            }
        }
        // A group with no header leaves every state untouched and posts nothing.
        if (_headerIndex == -1) {
            return;
        }

        // The header is on when any detail of the group with this status type is on
        boolean _enabled = false;
        for (int i = 0; i < deviceList.details.size(); i++) {
            DeviceDetail data = (DeviceDetail) deviceList.details.get(i);
            if (_groupId.equals(data.groupId) && _statusType.equals(data.statusType) && data.status.equals("On")) {
                _enabled = true;
                break;
            }
        }
        ((DeviceInfo) headers.get(_headerIndex)).enabled = _enabled;

        if (_headerIndex != -1) {
            // The header's adapter position is read now and captured by the Runnable.
            final int position = (int) headerPositions.get(_headerIndex);
            // Posting through the Handler runs notifyItemChanged on a later message, after the
            // click that triggered it has finished updating the item row's views.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            }, 1);
        }
    }

    // Returns the header index shown at the given adapter position, or -1
    private int indexOfHeader(int position) {
        // Flat lists have no header rows, so every position is an item.
        if (isFlatList()) return -1;

        for (int i = 0; i < headerPositions.size(); i++) {
            if ((int) headerPositions.get(i) == position)
                return i;
        }
        return -1;
    }

    // Maps an adapter position to an index in the detail list, skipping the header rows before it
    private int findDataIndex(int position) {
        // Scans headers from the last one back; the first header found above the position tells
        // how many header rows precede it. Example with headers at 0 and 3: position 4 finds
        // header 1 and returns 4 - 2 = 2, while position 2 skips 3, finds header 0 and returns 1.
        for (int i = headerPositions.size() - 1; i >= 0; i--) {
            int _pos = (int) headerPositions.get(i);

            // For flat lists, positions already equal detail indexes.
            if (isFlatList()) return position;

            if (_pos < position)
                return position - (i+1);
        }

        // Returned when no header precedes the position; onBindViewHolder then binds nothing.
        return -1;
    }

    private void setCompositeKey(boolean compositeKey) {
        this.compositeKey = compositeKey;
    }

    /**
     * Collapses a row by setting its height to 0 rather than removing it, so the item count and
     * position mapping stay unchanged. The visible case installs fresh MATCH_PARENT/WRAP_CONTENT
     * params because a recycled holder may still carry the zero height from an earlier binding.
     */
    private void setItemVisible(ItemViewHolder itemViewHolder, boolean visible) {

        if (itemViewHolder != null) {
            if (visible) {
                itemViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                itemViewHolder.itemView.getLayoutParams().height = 0;
            }
        }
    }

    public boolean isFlatList() {
        return flatList;
    }

    public void setFlatList(boolean flatList) {
        this.flatList = flatList;
    }

    @Override
    public int getItemCount() {
        // Example: 3 details in 2 groups give 5 rows; the same details in a flat list give 3.
        int _total = deviceList.details.size() + (isFlatList() ? 0 : headerPositions.size());

        DebugLog.log("##### Device_Detail_List getItemCount _total : " + _total);

        return _total;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are told apart from items only by whether the position appears in
        // headerPositions.
        return (indexOfHeader(position) == -1) ? itemViewType : headerViewType;
    }

    @Override
    public RecyclerView.ViewHolder 
    onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        RecyclerView.ViewHolder holder;

        if (viewType == headerViewType) {
            View view = LayoutInflater.from(context)
                    .inflate(LayoutRes.device_detail_header, parent, false);
            // Both holder types get the adapter so their click handlers can reach headers,
            // deviceList and the handler.
            holder = new HeaderViewHolder(view, context, this);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(LayoutRes.device_detail_item, parent, false);
            holder = new ItemViewHolder(view, context, this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's class, chosen in onCreateViewHolder from getItemViewType, picks the binding
        // path.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder _headerViewHolder = ((HeaderViewHolder) holder);

            int _headerIndex = indexOfHeader(position);

            if (_headerIndex != -1) {
                // The header index passed here becomes the tag that the header's click handler
                // reads back.
                _headerViewHolder.bind((DeviceInfo) headers.get(_headerIndex), _headerIndex);
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder _itemViewHolder = ((ItemViewHolder) holder);

            int _index = findDataIndex(position);
            if (_index != -1) {

                DeviceDetail data = (DeviceDetail) deviceList.details.get(_index);

                boolean _visible = true;
                // Only composite lists hide rows; for other lists visibility is never touched, so
                // their holders keep full height.
                if (isCompositeKey()) {
                    // Rows of a switched-off header are collapsed
                    for (DeviceInfo headerInfo: (ArrayList<DeviceInfo>) headers) {
                        // A detail with no matching header stays visible.
                        if (TextUtils.equals(headerInfo.groupId, data.groupId)) {
                            if (TextUtils.equals(headerInfo.subId, data.subId)) {
                                _visible = headerInfo.enabled;
                            }
                        }
                    }
                    setItemVisible(_itemViewHolder, _visible);
                    // A hidden row is not bound, so its views keep whatever the recycled holder
                    // last showed; at height 0 they take no space.
                    if (!_visible) {
                        return;
                    }
                }
                _itemViewHolder.bind(data, _index);
            }
        }
    }


    /**
     * Receives the detail index stored in the row's tag, not the adapter position.
     */
    public abstract void onRowClick(int position);

    /**
     * Static, so it reaches adapter state only through the adapter passed to its constructor.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        Switch switchHeader;
        TextView tvBtnSwitch;
        TextView tvHeaderTitle;
        RelativeLayout rlHeaderRow;
        RelativeLayout rlHeaderSub;
        RelativeLayout rlHeaderExtra;
        private DeviceDetailAdapter adapter;
        private DeviceInfo headerData;

        HeaderViewHolder(View itemView, Context context, DeviceDetailAdapter adapter) {
            super(itemView);
            this.adapter = adapter;

            rlHeaderRow = itemView.findViewById(ResourceIds.rl_row);
            rlHeaderSub = itemView.findViewById(ResourceIds.rl_header_sub);
            rlHeaderExtra = itemView.findViewById(ResourceIds.rl_header_extra);
            switchHeader = itemView.findViewById(ResourceIds.switch_header);
            tvBtnSwitch = itemView.findViewById(ResourceIds.tv_btn_switch);
            tvHeaderTitle = itemView.findViewById(ResourceIds.tv_header_title);

            tvBtnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String _tag = (String) v.getTag();
                    DebugLog.log("Header tvBtnSwitch _tag : " + _tag);

                    // The tag holds the header index set in bind, so it indexes headers, not
                    // adapter rows.
                    int _pos = Integer.parseInt(_tag);

                    DeviceInfo _item = (DeviceInfo) adapter.headers.get(_pos);
                    // Taps on headers of type "1402" are ignored.
                    if (TextUtils.equals(_item.deviceTypeName, "1402"))
                        return;

                    // The switch is flipped in code rather than by its own touch handling;
                    // isChecked ends up holding the new state.
                    boolean isChecked = false;
                    if (switchHeader.isChecked()) {
                        switchHeader.setChecked(false);
                    }
                    else {
                        switchHeader.setChecked(true);
                        isChecked = true;
                    }

                    // The header's enabled flag changes at once, so the next redraw of both the
                    // header and, for composite lists, its item rows reads the new state.
                    _item.enabled = false;
                    String path = "Off";
                    if (isChecked) {
                        _item.enabled = true;
                        path = "On";
                    }
                    DebugLog.log("##### _item.Type : " + _item.deviceTypeName + " isChecked" + isChecked);
                    // Each device type drives a different statusType within the header's group:
                    // "1401" writes On/Off into OnOffStatus details, and "140C" into Heating
                    // details.
                    if (TextUtils.equals(_item.deviceTypeName, "1401")) {
                        for (int i = 0; i < adapter.deviceList.details.size(); i++) {
                            DeviceDetail detail = (DeviceDetail) adapter.deviceList.details.get(i);
                            if (_item.groupId.equals(detail.groupId)) {
                                if (detail.statusType.equals("OnOffStatus")) {
                                    detail.status = path;
                                }
                            }
                        }
                    }
                    else if (TextUtils.equals(_item.deviceTypeName, "140C")) {
                        for (int i = 0; i < adapter.deviceList.details.size(); i++) {
                            DeviceDetail detail = (DeviceDetail) adapter.deviceList.details.get(i);
                            if (_item.groupId.equals(detail.groupId)) {
                                if (detail.statusType.equals("Heating")) {
                                    detail.status = path;
                                }
                            }
                        }
                    }
                    else if (TextUtils.equals(_item.deviceTypeName, "1402")) {
                        for (int i = 0; i < adapter.deviceList.details.size(); i++) {
                            DeviceDetail detail = (DeviceDetail) adapter.deviceList.details.get(i);
                            if (_item.groupId.equals(detail.groupId)) {
                                if (detail.statusType.equals("GasValveStatus")) {
                                    if (path.equals("On")) {
                                        detail.status = "Open";
                                    }
                                    else {
                                        detail.status = "Close";
                                    }
                                }
                                else if (detail.statusType.equals("InductionStatus")) {
                                    detail.status = path;
                                }
                            }
                        }
                    }
                    else if (TextUtils.equals(_item.deviceTypeName, "140B")) {
                        // For "140B", both groupId and subId must match, mirroring the composite
                        // key the constructor used, and only PowerStatus details change.
                        for (int i = 0; i < adapter.deviceList.details.size(); i++) {
                            DeviceDetail detail = (DeviceDetail) adapter.deviceList.details.get(i);
                            if (TextUtils.equals(_item.groupId, detail.groupId) && TextUtils.equals(_item.subId, detail.subId)) {
                                if (detail.statusType.equals("PowerStatus")){
                                    detail.status = path;
                                }
                            }
                        }
                    }
                    // A full notifyDataSetChanged, posted 30 ms later, rebinds every row so the
                    // changed statuses show and, for composite lists, rows under a switched-off
                    // header collapse.
                    adapter.handler.postDelayed(adapter.refreshTask, 30);
                }
            });

        }

        /**
         * Stores the header index as a string tag on both the switch and its text button, and sets
         * the switch from enabled; switchHeader has no change listener, so binding writes nothing
         * back into the data.
         */
        public void bind(DeviceInfo header, int position) {
            DebugLog.log("ViewHolderModeDeviceHeader Header data : " + header.groupId + ", _pos : " + position);

            headerData = header;

            switchHeader.setTag("" + position);
            tvBtnSwitch.setTag("" + position);

            boolean isChecked = false;
            if (header.enabled) {
                isChecked = true;
                switchHeader.setChecked(isChecked);
            }
            else {
                switchHeader.setChecked(isChecked);
            }

            tvHeaderTitle.setText(header.displayRemark);
        }
    }

    /**
     * Inner, non-static class, so it can call the outer adapter's private isFlatList directly.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private DeviceDetail item;
        TextView tvItemName;
        public Context context;
        RelativeLayout rlRow;
        RelativeLayout rlStatusRow;
        ImageView ivIndicator;
        TextView tvValue;
        TextView tvStatus;
        LinearLayout llSettingA;
        LinearLayout llSettingB;
        RelativeLayout rlControl;
        Switch switchItem;
        View divider;
        private View.OnClickListener rowClickListener;
        TextView tvBtnSwitch;

        private DeviceDetailAdapter adapter;

        ItemViewHolder(View itemView, Context context, DeviceDetailAdapter adapter) {
            super(itemView);
            this.context = context;

            this.adapter = adapter;

            rlRow = itemView.findViewById(ResourceIds.rl_row);
            // The listener is kept in rowClickListener so bind can reattach it after a WindPower
            // binding has cleared it.
            rlRow.setOnClickListener(rowClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the detail index written by bind, so onRowClick gets an index
                    // into deviceList.details.
                    String _tag = (String) v.getTag();
                    int _pos = Integer.parseInt(_tag);
                    DebugLog.log("rlBtnRow _tag : " + _pos);
                    adapter.onRowClick(_pos);
                }
            });

            rlStatusRow = itemView.findViewById(ResourceIds.rl_status_row);
            // Applied once when the holder is created; bind never changes this background.
            if (isFlatList()) {
                rlStatusRow.setBackgroundColor(this.context.getResources().getColor(ColorRes.row_background));
            }

            tvItemName = itemView.findViewById(ResourceIds.tv_item_name);
            llSettingA = itemView.findViewById(ResourceIds.ll_setting_a);
            llSettingB = itemView.findViewById(ResourceIds.ll_setting_b);
            tvValue = itemView.findViewById(ResourceIds.tv_item_value);
            ivIndicator = itemView.findViewById(ResourceIds.iv_indicator);
            divider = itemView.findViewById(ResourceIds.div_top_setting);
            rlControl = itemView.findViewById(ResourceIds.rl_control);
            tvStatus = itemView.findViewById(ResourceIds.tv_item_status);
            switchItem = itemView.findViewById(ResourceIds.switch_item);
            tvBtnSwitch = itemView.findViewById(ResourceIds.tv_btn_switch);

            tvBtnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before the first bind carry no tag and are ignored.
                    if (v.getTag() == null) return;
                    String _tag = (String) v.getTag();
                    DebugLog.log("Item tvBtnSwitch _tag : " + _tag);

                    int _pos = Integer.parseInt(_tag);

                    // The tag is already a detail index, so the DeviceDetail is read directly
                    // without position mapping.
                    DeviceDetail detail = (DeviceDetail) adapter.deviceList.details.get(_pos);

                    // Taps on gas valve and induction rows are ignored.
                    if (TextUtils.equals(detail.statusType, "GasValveStatus") || TextUtils.equals(detail.statusType, "InductionStatus"))
                        return;

                    // As in the header, the switch is flipped in code, and isChecked (0 or 1)
                    // records its new state.
                    int isChecked = 0;
                    if (switchItem.isChecked()) {
                        switchItem.setChecked(false);
                    }
                    else {
                        switchItem.setChecked(true);
                        isChecked = 1;
                    }

                    // The shared detail gets "On" or "Off", the label and its color change at
                    // once, and updateHeaderState then recomputes the group header from the new
                    // statuses.
                    if (detail.statusType.equals("OnOffStatus")) {
                        divider.setVisibility(View.INVISIBLE);
                        llSettingB.setVisibility(View.INVISIBLE);
                        rlControl.setVisibility(View.VISIBLE);

                        if (isChecked == 1) {
                            detail.status = "On";
                            tvStatus.setText(StringRes.power_on);
                            tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_on));
                        }
                        else {
                            detail.status = "Off";
                            tvStatus.setText(StringRes.power_off);
                            tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_off));
                        }

                        adapter.updateHeaderState(detail.groupId, detail.subId, detail.statusType);
                    }
                    else if (detail.statusType.equals("Heating")) {
                        if (isChecked == 1) {
                            detail.status = "On";
                            tvStatus.setText(StringRes.heating_on);
                            tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_on));
                            divider.setVisibility(View.VISIBLE);
                            llSettingB.setVisibility(View.VISIBLE);
                            rlControl.setVisibility(View.VISIBLE);

                            adapter.updateHeaderState(detail.groupId, detail.subId, detail.statusType);
                        } else {
                            detail.status = "Off";
                            tvStatus.setText(StringRes.heating_off);
                            tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_off));
                            divider.setVisibility(View.INVISIBLE);
                            llSettingB.setVisibility(View.INVISIBLE);
                            rlControl.setVisibility(View.VISIBLE);

                            adapter.updateHeaderState(detail.groupId, detail.subId, detail.statusType);
                        }
                    }
                    else if (detail.statusType.equals("PowerStatus") || detail.statusType.equals("Mode")) {
                        // These rows are not toggled here
                    } else if (detail.statusType.equals("GasValveStatus")) {
                        DebugLog.log("TYPE_GAS_VALVE_STATUS!!");
                        divider.setVisibility(View.INVISIBLE);
                        llSettingB.setVisibility(View.INVISIBLE);
                        rlControl.setVisibility(View.VISIBLE);

                        if (isChecked == 1) {
                            detail.status = "On";
                            tvStatus.setText(StringRes.switch_on);
                            tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_on));
                        } else {
                            detail.status = "Off";
                            tvStatus.setText(StringRes.switch_off);
                            tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_off));
                        }
                        adapter.updateHeaderState(detail.groupId, detail.subId, detail.statusType);

                    } else if (detail.statusType.equals("InductionStatus")) {
                        divider.setVisibility(View.INVISIBLE);
                        llSettingB.setVisibility(View.INVISIBLE);
                        rlControl.setVisibility(View.VISIBLE);

                        if (isChecked == 1) {
                            detail.status = "On";
                            tvStatus.setText(StringRes.switch_on);
                            tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_on));
                        } else {
                            detail.status = "Off";
                            tvStatus.setText(StringRes.switch_off);
                            tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_off));
                        }
                        adapter.updateHeaderState(detail.groupId, detail.subId, detail.statusType);
                    }
                }
            });
        }

        /**
         * Writes the detail index into the tags of the row, text button and switch, then sets
         * views by statusType. The switch and control area are made visible and the row click
         * listener reattached first, because a recycled holder may earlier have been bound to a
         * PowerStatus or WindPower detail that hid or cleared them; status types with no branch
         * below get only these resets.
         */
        public void bind(DeviceDetail data, int position) {
            this.item = data;

            tvItemName.setText(data.remark);

            rlRow.setTag("" + position);
            tvBtnSwitch.setTag("" + position);
            switchItem.setTag("" + position);
            switchItem.setVisibility(View.VISIBLE);
            rlControl.setVisibility(View.VISIBLE);
            rlRow.setOnClickListener(rowClickListener);

            if (data.statusType.equals("OnOffStatus")) {
                if (data.status.equals("On")) {
                    switchItem.setChecked(true);
                    tvStatus.setText(StringRes.power_on);
                    tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_on));
                } else {
                    switchItem.setChecked(false);
                    tvStatus.setText(StringRes.power_off);
                    tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_off));
                }
                divider.setVisibility(View.INVISIBLE);
                llSettingB.setVisibility(View.INVISIBLE);
            } else if (data.statusType.equals("Heating")) {
                if (data.status.equals("On")) {
                    switchItem.setChecked(true);
                    tvStatus.setText(StringRes.heating_on);
                    tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_on));
                    divider.setVisibility(View.VISIBLE);
                    llSettingB.setVisibility(View.VISIBLE);
                } else {
                    switchItem.setChecked(false);
                    tvStatus.setText(StringRes.heating_off);
                    tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_off));
                    divider.setVisibility(View.INVISIBLE);
                    llSettingB.setVisibility(View.INVISIBLE);
                }
                rlControl.setVisibility(View.VISIBLE);
                // Heating rows also show the detail's temperature followed by a degree sign.
                tvValue.setText(data.temperature + "°");
            } else if (data.statusType.equals("PowerStatus")) {
                // PowerStatus rows show a fixed name and the mode name in place of the remark, and
                // have no switch.
                tvItemName.setText(StringRes.ventilation_power);
                divider.setVisibility(View.GONE);
                llSettingB.setVisibility(View.GONE);
                rlControl.setVisibility(View.VISIBLE);
                tvStatus.setText(DeviceIcons.getModeName(context, data.mode));

                switchItem.setVisibility(View.GONE);
            } else if (data.statusType.equals("WindPower")) {
                tvItemName.setText(StringRes.wind_power);
                // A WindPower status of "0" or "Off" is rewritten to "1" in the shared detail
                // itself, so both the value shown and any later reader of the detail see "1".
                if (TextUtils.equals(data.status, "0") || TextUtils.equals(data.status, "Off")) {
                    DebugLog.log("TYPE_VENTILATION_POWER_STATUS _data.Status : " + data.status + "-> 1");
                    data.status = "1";
                }
                tvValue.setText(data.status);
                divider.setVisibility(View.GONE);
                rlControl.setVisibility(View.GONE);
                // When deviceList reports WindPower as not valid, the row loses its click listener
                // and shows its value greyed with no indicator; the next bind reattaches the
                // listener before this check runs again.
                boolean isValidItem = adapter.deviceList.isWindModeValid("WindPower");
                if (!isValidItem) {
                    rlRow.setOnClickListener(null);
                }
                tvValue.setTextColor(context.getResources().getColor(isValidItem ? ColorRes.text_value : ColorRes.text_off));
                ivIndicator.setVisibility(isValidItem ? View.VISIBLE : View.INVISIBLE);
            } else if (data.statusType.equals("GasValveStatus")) {
                // Gas valve rows use "Open" rather than "On" for the checked state; any other
                // value shows as closed.
                if (data.status.equals("Open")) {
                    switchItem.setChecked(true);
                    tvStatus.setText(StringRes.gas_valve_open);
                    tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_on));
                } else {
                    switchItem.setChecked(false);
                    tvStatus.setText(StringRes.gas_valve_closed);
                    tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_off));
                }
                divider.setVisibility(View.INVISIBLE);
                llSettingB.setVisibility(View.INVISIBLE);
            } else if (data.statusType.equals("InductionStatus")) {
                if (data.status.equals("On")) {
                    switchItem.setChecked(true);
                    tvStatus.setText(StringRes.induction_on);
                    tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_on));
                } else {
                    switchItem.setChecked(false);
                    tvStatus.setText(StringRes.induction_off);
                    tvStatus.setTextColor(context.getResources().getColor(ColorRes.text_off));
                }
                divider.setVisibility(View.INVISIBLE);
                llSettingB.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posted by the header click handler; each post that runs triggers a full rebind of every row.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
}
