/*
 * RecyclerView adapter that shows a list of DeviceType records, one row each with an icon, a name
 * and an on/off switch. onCreateViewHolder inflates a row and hands the holder a reference to this
 * adapter, and onBindViewHolder passes through bindItem to the holder's bind. The switch writes
 * "1" or "0" straight into the record's deviceUse, so the shared items list holds the current
 * state. Tapping the title passes the row position to the subclass's onItemClick.
 */
package app.device.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.device.mode.DeviceType;
import util.DeviceIcons;
import app.network.DebugLog;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

public abstract class DeviceListAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to DeviceType at bind time. The caller's list object is
     * kept, so switch changes show up in it, and its size is the row count.
     */
    public ArrayList items;

    public DeviceListAdapter(ArrayList arrayList) {
        DebugLog.log("##### ModeListAdapter data size : " + arrayList.size());
        items = arrayList;
    }

    /**
     * Receives the row position that was stored as a string tag on the tapped title view.
     */
    public abstract void onItemClick(int position);

    /**
     * An element at this position that is not a DeviceType throws ClassCastException on the cast
     * below.
     */
    public void bindItem(DeviceViewHolder holder, int position) {
        DebugLog.log("##### ModeListAdapter onBindViewHolder position : " + position);

        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder modeViewHolder = holder;
            modeViewHolder.bind((DeviceType)items.get(position), position);
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.log("##### ModeListAdapter onCreateViewHolder!!");
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int view_id = LayoutRes.deviceListItem;

        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(view_id, parent, false);
        DeviceViewHolder viewHolder = new DeviceViewHolder(view, context, this);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        DebugLog.log("##### ModeListAdapter mList size : " + items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder above, so the cast holds.
        bindItem( (DeviceViewHolder)holder, position);
    }

    protected static class DeviceViewHolder extends RecyclerView.ViewHolder {

        private DeviceType item;
        /**
         * Kept so a title tap can reach the subclass's onItemClick.
         */
        private DeviceListAdapter adapter;
        TextView titleView;
        ImageView iconView;
        TextView nameView;
        Switch switchView;
        ImageView chevronView;
        public Context context;

        DeviceViewHolder(View parent, Context context, DeviceListAdapter adapter) {
            super(parent);
            this.adapter = adapter;
            titleView = parent.findViewById(ResourceIds.itemTitle);
            iconView = parent.findViewById(ResourceIds.itemIcon);
            nameView = parent.findViewById(ResourceIds.itemName);
            switchView = parent.findViewById(ResourceIds.deviceSwitch);
            chevronView = parent.findViewById(ResourceIds.chevronIcon);
            this.context = context;
            DebugLog.log("##### ViewHolderModeItem!");
        }

        public void bind(DeviceType data, int position) {
            this.item = data;
            DebugLog.log("##### Device_Type data.Device_Type : " + data.deviceType + ", data.Device_Type_Nm : " + data.deviceName);
            int iconRes = DeviceIcons.getDeviceIcon(data.deviceType);
            // A result of -1 means no icon for this type, and the view keeps whatever background
            // it already had.
            if (iconRes != -1) {
                iconView.setBackgroundResource(iconRes);
            }
            // For type code 1402 the name is replaced with a localized string, and the record's
            // deviceName itself is overwritten.
            if (TextUtils.equals(data.deviceType, "1402")) {
                data.deviceName = context.getString(StringRes.deviceType1402Name);
            }
            nameView.setText(data.deviceName);
            // Position is stored as a string and parsed back to an int in the title click handler.
            switchView.setTag(position + "");
            // Detach the listener of a recycled holder so it does not touch the previous item
            switchView.setOnCheckedChangeListener(null);
            // Only "1" means in use and gives a checked switch; any other value gives unchecked.
            if (data.deviceUse.equals("1")) {
                switchView.setChecked(true);
            } else {
                switchView.setChecked(false);
            }
            titleView.setTag(position + "");
            // Attached only after setChecked, so binding does not fire it. Later toggles by the
            // user write to the record captured here.
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        data.deviceUse = "1";
                    } else {
                        data.deviceUse = "0";
                    }
                    DebugLog.log("b : " + b);
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = Integer.parseInt((String) v.getTag());
                    adapter.onItemClick(p);
                }
            });
        }
    }
}
